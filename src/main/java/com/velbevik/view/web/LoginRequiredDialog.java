/*
 * Shows a full-screen dialog with a login button whose label the caller can choose. Each show
 * method builds a new fragment, applies the full-screen theme and shows it under one shared tag.
 * onViewCreated reads the label from the arguments and wires the button.
 */
package com.velbevik.view.web;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.FragmentUtils;

public class LoginRequiredDialog extends WebViewDialogFragment {
    /**
     * Passes an empty message and uses the Access_your_trips string as the button label.
     */
    public static void showDialog(FragmentManager manager, Context context) {
        showWithLoginText(manager, "", getAccessYourTripsText(context));
    }

    public static void showWithLoginText(FragmentManager manager, String message, String loginButtonText) {
        FragmentUtils.dismissTag(manager, com.velbevik.view.web.LoginRequiredDialog.class.toString() + "-1");
        LoginRequiredDialog dialog = new LoginRequiredDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = buildArguments(-1, message, true, null, null, false, -18, null, false, -1, false, false, null, false, false, false);
        // The label is added after buildArguments so that onViewCreated finds it under
        // "login_btn_txt".
        args.putString("login_btn_txt", loginButtonText);
        dialog.setArguments(args);
        dialog.show(manager, com.velbevik.view.web.LoginRequiredDialog.class.toString() + "-1");
    }

    /**
     * Shows the dialog without arguments, so it has the default button text; the login request
     * reaches the listener, the parent fragment or activity, through LoginButtonClickListener.
     */
    public static void show(FragmentManager manager, LoginListener listener) {
        FragmentUtils.dismissTag(manager, com.velbevik.view.web.LoginRequiredDialog.class.toString() + "-1");
        LoginRequiredDialog dialog = new LoginRequiredDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.show(manager, com.velbevik.view.web.LoginRequiredDialog.class.toString() + "-1");
    }

    public static String getAccessYourTripsText(Context context) {
        return context.getString(R.string.Access_your_trips);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain goLoginBtn; if it is missing, findViewById returns null and
        // setOnClickListener throws a NullPointerException.
        TextView loginButton = (TextView)view.findViewById(R.id.goLoginBtn);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));
        Bundle arguments = this.getArguments();
        String buttonText;
        // Dialogs from show() have no arguments and fall back to the resource string, while
        // showWithLoginText always stores the key, so the caller's label is used.
        if (arguments != null) {
            buttonText = arguments.getString("login_btn_txt");
        } else {
            buttonText = this.getString(R.string.Access_your_trips);
        }

        loginButton.setText(buttonText);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.web_view_landing_dialog;
    }

    /**
     * A parent fragment or host activity implements this to receive the login click from
     * LoginButtonClickListener.
     */
    public interface LoginListener {
        void onLoginRequested();
    }
}
