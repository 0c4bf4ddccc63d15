package com.drarezo.contacts.choose.item

/** A person picked in the contact chooser: their account, app key and name. */
data class UserSelectedItem(val uid: String, val appKey: String?, val name: String) : SelectedItem
