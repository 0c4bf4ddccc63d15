package com.drarezo.contacts.choose.item

/**
 * One pick of the contact chooser (a person, a group, ...). The selection keeps them in a set, so
 * implementations decide equality.
 */
interface SelectedItem
