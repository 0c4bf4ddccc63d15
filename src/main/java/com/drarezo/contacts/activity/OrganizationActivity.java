/*
 * Shows the organisation screen. FragmentUtil.replaceFragment puts an OrganizationFragment into
 * the layout's organization_container on each creation, and the toolbar title is the contacts
 * tab's string.
 */
package com.drarezo.contacts.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FragmentUtil;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.egxt.R;

/**
 * The organisation's tree of departments and people.
 */
public class OrganizationActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), new OrganizationFragment(), R.id.organization_container);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.p_main_tab_contacts;
    }
}
