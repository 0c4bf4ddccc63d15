@file:JvmName("MePositionAdapterKt")

package com.drarezo.me.adapter

import com.drarezo.egxt.R

/**
 * 我的职位信息
 */
const val layoutId: Int = R.layout.item_me_position
