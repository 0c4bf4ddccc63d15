package com.drarezo.favorites

/** A screen whose list can be in multi-select mode. */
interface Selectable {
    fun enableSelect(enable: Boolean)
}
