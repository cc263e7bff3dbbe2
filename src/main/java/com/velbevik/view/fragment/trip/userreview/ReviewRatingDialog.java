package com.velbevik.view.fragment.trip.userreview;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.UserReview;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.http.HttpResult;
import com.velbevik.model.PoiReviewQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.RatingBarWithView;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class ReviewRatingDialog extends BaseDialog
        implements LoaderManager.LoaderCallbacks<UserReview>, BaseDialog.DialogListener {

    private UserReview review;
    private EditText commentInput;
    private RatingBarWithView ratingBar;
    private TextView poiNameView;
    private View validateButton;
    private WaitingButton waitingButton;

    public static void showDialog(final FragmentManager fragmentManager, final int poiIdLocal) {
        dismissTag(fragmentManager, ReviewRatingDialog.class.toString());

        final ReviewRatingDialog reviewRatingDialog = new ReviewRatingDialog();
        reviewRatingDialog.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL,
                R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle bundle = new Bundle();
        bundle.putInt("ID_POI_KEY", poiIdLocal);
        reviewRatingDialog.setArguments(bundle);

        reviewRatingDialog.show(fragmentManager, ReviewRatingDialog.class.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Rate review activity");
        getLoaderManager().initLoader(0, null, ReviewRatingDialog.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        review = null;
        commentInput = null;
        ratingBar = null;
        poiNameView = null;
        validateButton = null;
        waitingButton = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_review_activity_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new DismissClickListener(this));

        poiNameView = (TextView) view.findViewById(R.id.poiNameTextView);
        commentInput = (EditText) view.findViewById(R.id.reviewET);
        ratingBar = (RatingBarWithView) view.findViewById(R.id.ratingBarWV);
        validateButton = view.findViewById(R.id.validateBtn);
        validateButton.setEnabled(true);
        waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
        waitingButton.setAutoEndLoading(false);

        waitingButton.setWaitingTask(new WaitingButton.WaitingTask() {
            @Override
            public void onBeforeTask() {
            }

            @Override
            public boolean canStart() {
                if (ratingBar.getRatingPosition() < 0) {
                    ((BaseMtripActivity) getActivity())
                            .showMessage(R.string.Please_rate_this_place_by_taping_on_the_stars);
                    return false;
                }
                final String comment = commentInput.getText().toString();
                if (comment == null || comment.length() <= 0) {
                    TravelGuideUtils.showNoticeToast(
                            getActivity(),
                            getString(R.string.The_description_must_have_at_least_decimalValue__characters, 1));
                    return false;
                }
                return true;
            }

            @Override
            public Object computeResult() {
                return saveReview();
            }

            @Override
            public boolean isSuccessful(Object response) {
                return onTaskFinished((HttpResult<String>) response);
            }

            private HttpResult<String> saveReview() {
                final HttpResult<String> result = new HttpResult<>();
                this.getClass().getName();
                new EmptyHolder();
                try {
                    final long nowTime = CommonUtils.currentGmtDate().getTime();
                    if (review.createdAt < 1) {
                        review.createdAt = nowTime;
                    }
                    review.updatedAt = nowTime;
                    review.text = commentInput.getText().toString();
                    review.rating = Math.max(0, ratingBar.getRatingPosition()) + 1;
                    review.user_id = AppPreferences.getInstance(getContext()).loadUserData(getContext()).userId;
                    TripDao.getInstance(getContext());
                    AppState.isFeatureEnabled();
                    review.voyage_id = -1;
                    DownloadDao.getInstance(getContext()).save(review, true);
                    result.code = 201;
                }
                catch (final Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return result;
            }

            private boolean onTaskFinished(final HttpResult<String> result) {
                if (isDialogGone()) {
                    return false;
                }
                try {
                    if (result != null && result.isSuccess() && AppUtils.isNetworkConnected(getContext())) {
                        AutoSyncLauncher.requestExtendedSync(getContext());
                        TravelGuideUtils.showNoticeToast(getActivity(), getString(R.string.Done));
                    }
                    dismiss();
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return false;
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<UserReview> onCreateLoader(final int i, final Bundle bundle) {
        return new AsyncTaskLoader<UserReview>(getContext()) {
            @Override
            public final UserReview loadInBackground() {
                return loadReview();
            }

            private UserReview loadReview() {
                final UserReview userReview = new UserReview();

                Cursor cursor = null;
                try {
                    cursor = PoiReviewQueries.getPoiReviewCursor(
                            TripDao.getInstance(getContext()), getArguments().getInt("ID_POI_KEY"));
                    if (cursor != null && cursor.moveToFirst()) {
                        userReview.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME_TRADUCTION"));
                        userReview.text = cursor.getString(cursor.getColumnIndex("ZA_USER_REVIEW"));
                        userReview.poiIdShare = cursor.getInt(cursor.getColumnIndex("ZA_ZIDSHARE"));
                        userReview.rating = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
                        userReview.user_id = cursor.getInt(cursor.getColumnIndex("ZR_ZIDSHARE"));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
                return userReview;
            }

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(final Loader<UserReview> loader, final UserReview rawResult) {
        // Check for the fragment lifecycle before attempting to update the UI
        if (isDialogGone()) {
            return;
        }
        review = rawResult;
        if (review == null) {
            ratingBar.setRating(-1f);
            poiNameView.setText("");
            return;
        }
        ratingBar.setRating(Math.max(0, review.rating) - 1f);
        commentInput.setText(CommonUtils.orEmpty(review.text));
        poiNameView.setText(CommonUtils.orEmpty(review.name));
    }

    @Override
    public void onLoaderReset(final Loader<UserReview> loader) {
        if (isDialogGone()) {
            return;
        }
    }

    @Override
    public final void onPositive(int dialogId, String dialogTag, Object payload) {
    }

    @Override
    public final void onNegative(int dialogId, String dialogTag, Object payload) {
    }

    @Override
    public final void onDismissed(int dialogId) {
    }
}
