package com.drarezo.decorate

import com.branoro.bean.UserAppAccess
import com.drarezo.muc.api.MucSdk

/** The organisation's watermark: the signed-in user's name and employee number ("" when signed out). */
fun getWaterMarkOrg(): String {
    val user = MucSdk.curUserInfo() ?: return ""
    return listOfNotNull(user.name, user.employeeNumber).filter { it.isNotEmpty() }.joinToString(" ")
}

/** The watermark of images the user sees and saves (their name and employee number), when they carry one. */
fun getImageWaterMark(): String = if (UserAppAccess.hasImageWaterMark()) getWaterMarkOrg() else ""
