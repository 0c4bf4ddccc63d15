package com.drarezo.contacts.model

/**
 * The fields of a card, as a list adapter shows them: the basic ones only (baseMode) or all, each
 * row in its field's layout.
 */
abstract class VCardModel {

    abstract fun getFields(baseMode: Boolean): List<VCardField>?

    /**
     * The numbers the person can be called at (visible and not empty).
     */
    abstract val phoneItem: List<VCardField>

    fun getItem(baseMode: Boolean, position: Int): VCardField? = getFields(baseMode)?.getOrNull(position)

    /**
     * The layout of the row at position.
     */
    fun getViewType(baseMode: Boolean, position: Int): Int? = getItem(baseMode, position)?.layoutId
}
