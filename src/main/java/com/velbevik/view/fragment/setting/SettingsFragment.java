/*
 * Full-screen settings dialog that hosts a GeneralSettingsFragment child and relays dialog
 * callbacks to the host activity. showSettings dismisses by the class-name tag, then shows a fresh
 * instance under it. onViewCreated wires the back button, adds the child once and caches the title
 * view. Positive, negative and dismiss events go to the activity cast to BaseMtripActivity, and
 * onSettingsChanged resets the title and passes the event up one level.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class SettingsFragment extends BaseDialog implements BaseDialog.DialogListener, GeneralSettingsFragment.SettingsCallback {

    public SettingsFragment() {
    }

    /**
     * Cached title view; it is nulled in onDestroy so onSettingsChanged can skip it after
     * teardown.
     */
    private TextView titleView;

    public static void showSettings(FragmentManager manager) {

        dismissTag(manager, SettingsFragment.class.toString());


        SettingsFragment settingsFragment;
        settingsFragment = new SettingsFragment();

        settingsFragment.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle args = new Bundle();
        settingsFragment.setArguments(args);
        settingsFragment.show(manager, SettingsFragment.class.toString());


    }

    @Override
    public void onPositive(int id, String tag, Object extra) {
        // The log-out id triggers checkAndReload; every other id goes unchanged to the activity's
        // onPositive. These casts need the host to be a BaseMtripActivity, or a ClassCastException
        // is thrown.
        if (id == R.string.Log_out_from_account) {
            ((BaseMtripActivity) getActivity()).checkAndReload();
        } else {
           ((BaseMtripActivity) getActivity()).onPositive(id, tag, extra);
        }
    }

    @Override
    public void onNegative(int id, String tag, Object extra) {
        ((BaseMtripActivity) getActivity()).onNegative(id, tag, extra);
    }

    @Override
    public void onDismissed(int id) {
        ((BaseMtripActivity) getActivity()).onDismissed(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_container_settings_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backBtn).setOnClickListener(new SettingsDismissListener(this));


        // The child is added only when none exists under its tag, so repeated view creation keeps
        // a single copy.
        GeneralSettingsFragment fragment = (GeneralSettingsFragment) getChildFragmentManager().findFragmentByTag(GeneralSettingsFragment.class.toString());
        if (fragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container_general_settings, new GeneralSettingsFragment(), GeneralSettingsFragment.class.toString());
            // commit() is asynchronous, so the child may not be attached yet when onViewCreated
            // returns.
            transaction.commit();
        }


        // Looked up after the child is added; onSettingsChanged checks for null because a callback can
        // arrive before this line runs or after onDestroy.
        titleView = (TextView) view.findViewById(R.id.titleDescriptionTV);


    }

    @Override
    public void onSettingsChanged() {

        if (titleView != null) {
            titleView.setText(R.string.Settings);
        }

        // A parent fragment that implements the callback takes precedence over the activity; at
        // most one of them receives the event, never both.
        if (getParentFragment() instanceof GeneralSettingsFragment.SettingsCallback) {
            ((GeneralSettingsFragment.SettingsCallback) getParentFragment()).onSettingsChanged();
        } else if (getActivity() instanceof GeneralSettingsFragment.SettingsCallback) {
            ((GeneralSettingsFragment.SettingsCallback) getActivity()).onSettingsChanged();
        }

    }

}
