/*
 * Opens a dialog that lists ground transport articles for a route. showGroundTransport packs an
 * integer and the route name into the arguments, and onViewCreated hands that same bundle to a
 * GroundTransportListFragment. That fragment reads AR_KEY and AR_KEY2 to load its articles, so the
 * keys written here must match the keys it reads.
 */
package com.velbevik.view.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;

public class GroundTransportDialog extends BaseDialog {
    public static void showGroundTransport(FragmentManager fm, String routeName) {
        // dismissTag is called with the same tag that show uses below.
        dismissTag(fm, GroundTransportDialog.class.toString());
        GroundTransportDialog dialog = new GroundTransportDialog();
        Bundle arg = new Bundle();
        // GroundTransportListFragment passes this integer and the route name, unchanged, to
        // CategoryArticle.loadArticles.
        arg.putInt("AR_KEY", 41);
        arg.putString("AR_KEY2", routeName);
        arg.putBoolean("auto_repl_bl", true);
        dialog.setArguments(arg);
        dialog.show(fm, GroundTransportDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ground_transportation_dialog, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        GroundTransportListFragment fragment =
            (GroundTransportListFragment) getChildFragmentManager().findFragmentByTag(GroundTransportListFragment.class.toString());
        // The tag lookup keeps a second list from being added when the child fragment manager has
        // restored one, for example after a configuration change.
        if (null == fragment) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            fragment = new GroundTransportListFragment();
            fragment.setArguments(getArguments());
            trans.add(R.id.fragment_container, fragment, GroundTransportListFragment.class.toString());
            trans.commit();
        }
    }
}
