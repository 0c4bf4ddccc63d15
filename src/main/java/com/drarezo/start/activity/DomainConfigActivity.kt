/*
 * Lets the user set a login domain, stored in ConfigBean under config_username_domain, and offers
 * static helpers that join it to or strip it from usernames with a caret. onCreate fills the field
 * from the stored value and wires the throttled save button; save stores the trimmed text and
 * closes the screen. The helpers read the stored domain on every call and return the username
 * unchanged while none is set.
 */
package com.drarezo.start.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import butterknife.BindView
import butterknife.ButterKnife

import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.egxt.R
import com.drarezo.util.ToastUtils
import com.drarezo.widget.McButton
import com.branoro.activity.McBaseActivity
import com.branoro.bean.ConfigBean

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

/**
 * description:域名设置
 */
class DomainConfigActivity : McBaseActivity() {
    @BindView(R.id.domain_config_et)
    lateinit var configET: TextInputEditText
    @BindView(R.id.save)
    lateinit var saveBtn: McButton

    companion object {
        private const val USERNAME_DOMAIN = "config_username_domain"
        /**
         * Joins username and domain: with domain corp, alice becomes alice^corp.
         */
        private const val CONNECTOR = "^"

        @JvmStatic
        fun hasConfigured(): Boolean {
            val configBean = ConfigBean.getInstance()
            val registerDomain = configBean.get(USERNAME_DOMAIN)
            return !(registerDomain == null || registerDomain.isEmpty())
        }

        @JvmStatic
        fun userNameNoDomain(username: String): String {
            val configBean = ConfigBean.getInstance()
            val registerDomain = configBean.get(USERNAME_DOMAIN)
            if (registerDomain == null || registerDomain.isEmpty()) {
                return username
            }
            // replace removes every occurrence of the caret plus domain, not only a trailing one.
            return username.replace(CONNECTOR + registerDomain, "")
        }

        @JvmStatic
        fun userNameWithDomain(username: String): String {
            val configBean = ConfigBean.getInstance()
            val registerDomain = configBean.get(USERNAME_DOMAIN)
            if (registerDomain == null || registerDomain.isEmpty()) {
                return username
            }
            return username + CONNECTOR + registerDomain
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domain_config)
        ButterKnife.bind(this)
        setToolbarTitle(R.string.p_start_config)
        RxView.clicks(saveBtn)
                .compose(bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .doOnNext {
                    save()
                }
                .subscribe()
        val configBean = ConfigBean.getInstance()
        val registerDomain = configBean.get(USERNAME_DOMAIN)
        if (registerDomain != null && registerDomain.isNotEmpty()) {
            configET.setText(registerDomain)
            // Puts the cursor after the prefilled domain.
            configET.setSelection(registerDomain.length)
        }
    }

    fun save() {
        val domain = configET.text.toString().trim()
        // Empty or whitespace-only input is not saved; the field's hint is shown as a toast
        // instead and the screen stays open.
        if (!domain.isBlank()) {
            val configBean = ConfigBean.getInstance()
            configBean.config(USERNAME_DOMAIN, domain)
            finish()
        } else {
            ToastUtils.showShort(this, configET.hint)
        }
    }
}
