package com.drarezo.contacts.activity

/**
 * Intent extra keys; whoever puts and whoever reads these extras must use these exact strings.
 */
const val UID_EXTRA = "uid"

const val APPKEY_EXTRA = "appkey"

const val DEPT_ID_EXTRA = "deptId"
