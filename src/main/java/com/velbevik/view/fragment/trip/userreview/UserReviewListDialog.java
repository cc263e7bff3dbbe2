package com.velbevik.view.fragment.trip.userreview;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class UserReviewListDialog extends BaseDialog {

    public static void showDialog(final FragmentManager fragmentManager) {
        dismissTag(fragmentManager, UserReviewListDialog.class.toString());

        final UserReviewListDialog userReviewDialog = new UserReviewListDialog();
        userReviewDialog.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL,
                R.style.Theme_Mtrip_Dialog_FullScreen);
        userReviewDialog.setArguments(new Bundle());

        userReviewDialog.show(fragmentManager, UserReviewListDialog.class.toString());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_review_activity_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final UserReviewListFragment userReviewListFragment = (UserReviewListFragment)
                getChildFragmentManager().findFragmentByTag(UserReviewListFragment.class.toString());
        if (userReviewListFragment == null) {
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            final UserReviewListFragment newListFragment = new UserReviewListFragment();
            newListFragment.setArguments(getArguments());
            fragmentTransaction.add(
                    R.id.fragment_container_edit,
                    newListFragment,
                    UserReviewListFragment.class.toString());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("User review list dialog");
        NotificationHelper.cancelNotification(getContext(), 13241);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
