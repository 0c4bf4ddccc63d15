package com.drarezo.contacts.model

import android.content.Context

import com.drarezo.contacts.R
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

/**
 * A person's card: mobile and mail are its basic fields; department, position and employee id
 * complete it. Fields named in the card info's hiddenFields (as OrganizationUser names them) keep
 * their line but not their value.
 */
class UserVCardModel(context: Context, user: OrganizationUser, info: VCardExtInfo) : VCardModel() {
    private val hidden = info.hiddenFields.orEmpty()
    private val mobile = field(context, R.string.p_contacts_vcard_mobile, "mobile", user.mobile)
    private val baseFields = listOf(mobile, VCardMailField(context.getString(R.string.p_contacts_vcard_email), user.mail, "mail" in hidden))
    private val allFields = listOf(
            field(context, R.string.p_contacts_vcard_department, "departmentPathName", user.departmentPathName ?: user.departmentname),
            field(context, R.string.p_contacts_vcard_position, "positionname", user.positionname)) +
            baseFields + field(context, R.string.p_contacts_vcard_emp_id, "empId", user.empId)

    override val phoneItem: List<VCardField> = listOf(mobile).filter { it.visible() && !it.value.isNullOrEmpty() }

    override fun getFields(baseMode: Boolean): List<VCardField> = if (baseMode) baseFields else allFields

    private fun field(context: Context, label: Int, name: String, value: String?) =
            VCardField(context.getString(label), value, name in hidden)
}
