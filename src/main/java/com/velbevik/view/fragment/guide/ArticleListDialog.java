/*
 * Full-screen dialog that hosts an ArticleListFragment and routes back presses through it. show()
 * first calls dismissTag with the tag it then shows under, and passes the title, session key, mode
 * and parent intent as arguments. onActivityCreated adds the list fragment under its class-name
 * tag, handing it the same arguments. The system back key and the on-screen back button both ask
 * the list fragment's hasOptions() first. That call consumes the back when it can step up one
 * level of the article tree, and the dialog closes only when it cannot.
 */
package com.velbevik.view.fragment.guide;

import android.app.Dialog;
import android.content.Intent;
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

/**
 * Dialog para mostrar arboles sin categorias
 */
public class ArticleListDialog extends BaseDialog {

    public static void show(FragmentManager supportFragmentManager, String title, String facebookSession, final Intent parentIntent, final int copyMode) {
        // Uses the same tag that show() passes below, so an earlier instance can be found by it.
        dismissTag(supportFragmentManager, ArticleListDialog.class.toString());
        final ArticleListDialog moreDialog = new ArticleListDialog();
        moreDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle bundle = new Bundle();
        bundle.putString("title_key", title);
        // The list fragment reads this key as the root query for its article list.
        bundle.putString("facebook-session", facebookSession);
        bundle.putInt("MODE_KEY", copyMode);
        bundle.putParcelable("KY_PARENT_INTENT", parentIntent);

        moreDialog.setArguments(bundle);
        moreDialog.show(supportFragmentManager, ArticleListDialog.class.toString());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Found by the class-name tag that onActivityCreated uses when adding it. If it is
                // missing or is not a StateProvider, back dismisses normally.
                final Fragment listFragment = getChildFragmentManager().findFragmentByTag(ArticleListFragment.class.toString());
                if (listFragment instanceof MtripBaseFragment.StateProvider) {
                    if (((MtripBaseFragment.StateProvider) listFragment).hasOptions()) {
                        // Returning without calling super keeps the dialog open, because the
                        // fragment has already moved to a parent level.
                        return;
                    }
                }
                super.onBackPressed();
            }
        };
        dialog.setCancelable(true);

        // disable dialog title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // transparent background
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_tree_article_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView descTitle = (TextView) view.findViewById(R.id.titleDescription);
        descTitle.setText(getArguments().getString("title_key"));

        view.findViewById(R.id.backBtn).setOnClickListener(new DialogBackClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentManager childManager = getChildFragmentManager();
        // The tag check keeps a second list fragment from being added when the child manager has
        // restored an earlier one after recreation.
        if (childManager.findFragmentByTag(ArticleListFragment.class.toString()) == null) {
            final ArticleListFragment bodyFragment = new ArticleListFragment();
            childManager.beginTransaction().replace(R.id.search_article_container, bodyFragment,
                    ArticleListFragment.class.toString()).commit();
            bodyFragment.setArguments(getArguments());
        }
    }
}
