/*
 * Full-screen help dialog with a close icon and a call button. showContactHelp passes the
 * class-name tag to dismissTag and then shows a fresh instance under that same tag with empty
 * arguments. onViewCreated wires both buttons to listeners that hold this dialog, and
 * onActivityCreated logs a view event once the activity exists.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class ContactHelpDialog extends BaseDialog  {

    public ContactHelpDialog() {
    }


    public static void showContactHelp(FragmentManager manager) {

        dismissTag(manager, ContactHelpDialog.class.toString());

        ContactHelpDialog contactDialog = new ContactHelpDialog();
        contactDialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        contactDialog.setArguments(args);
        contactDialog.show(manager, ContactHelpDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_help_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners keep this fragment and read its context and strings only when clicked, not
        // at wiring time.
        view.findViewById(R.id.closeIcon).setOnClickListener(new ContactHelpDismissListener(this));
        view.findViewById(R.id.callBtn).setOnClickListener(new ContactHelpCallListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Contact-Help");
    }


}
