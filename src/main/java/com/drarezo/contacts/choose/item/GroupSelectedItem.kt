package com.drarezo.contacts.choose.item

/** A group picked in the contact chooser. */
data class GroupSelectedItem(val teamId: String, val name: String?) : SelectedItem
