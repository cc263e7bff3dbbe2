/*
 * Click handler for the help dialog's call button; it builds a tel: URI from the
 * emergency_phone_call string resource and passes it, with the dialog's context, to
 * AppUtils.dialNumber.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

final class ContactHelpCallListener implements View.OnClickListener {
    private final ContactHelpDialog fragment;

    public ContactHelpCallListener(ContactHelpDialog contactHelp) {
        fragment = contactHelp;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.dialNumber(fragment.getContext(),"tel:" + fragment.getString(R.string.emergency_phone_call));
    }
}
