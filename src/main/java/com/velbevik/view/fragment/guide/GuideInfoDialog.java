/*
 * Shows a full-screen dialog that hosts a SearchArticleFragment and passes the dialog's own
 * arguments to it. Both the hardware back key (onBackPressed) and the on-screen back button
 * (BackButtonListener) look up that child by its class tag. They close the dialog only when the
 * child is missing, is not a StateProvider, or reports no options.
 */
package com.velbevik.view.fragment.guide;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class GuideInfoDialog extends BaseDialog{

    /**
     * autoReplacement is stored as KEY_BACK_TO_MORE and isSearchMode as KEY_FILTER_BY_CITY, and
     * SearchArticleFragment receives both through the shared bundle.
     */
    public static void showGuideInfo(FragmentManager fm, String titleKey, String queryKey, boolean autoReplacement, int mode, boolean isSearchMode) {
        dismissTag(fm, GuideInfoDialog.class.toString());
        GuideInfoDialog dialog = new GuideInfoDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle arg = new Bundle();
        arg.putString("title_key", titleKey);
        arg.putString("KY_DATA", queryKey);
        arg.putInt("MODE_KEY", mode);
        arg.putBoolean("KEY_BACK_TO_MORE", autoReplacement);
        arg.putBoolean("KEY_FILTER_BY_CITY", isSearchMode);
        dialog.setArguments(arg);
        dialog.show(fm, GuideInfoDialog.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog subclass is needed to intercept the back key before the default
        // dismissal.
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public final void onBackPressed() {
                Fragment f = getChildFragmentManager().findFragmentByTag(SearchArticleFragment.class.toString());
                if(f instanceof MtripBaseFragment.StateProvider) {
                    // When the search fragment reports options, the back key is consumed here and
                    // the dialog stays open.
                    if(((MtripBaseFragment.StateProvider) f).hasOptions()){
                        return;
                    }
                }
                super.onBackPressed();
            }
        };
        dialog.setCancelable(true);
        // requestFeature must run before any content is set on the window, which is why it is done
        // while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout supply the visible
        // background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_general_info_panel_list_activity_guide_activity, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        ((TextView) root.findViewById(R.id.titleDescription)).setText(getArguments().getString("title_key"));
        root.findViewById(R.id.backBtn).setOnClickListener(new BackButtonListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The tag check prevents a second search fragment when the child fragment manager has
        // restored one.
        if (null == fm.findFragmentByTag(SearchArticleFragment.class.toString())) {
            Fragment fragment = new SearchArticleFragment();
            fm.beginTransaction().replace(R.id.search_article_container, fragment, SearchArticleFragment.class.toString()).commit();
            // commit only schedules the transaction, so the arguments are still set before the
            // fragment is attached.
            fragment.setArguments(getArguments());
        }
    }
}
