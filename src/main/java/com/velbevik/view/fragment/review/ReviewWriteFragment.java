/*
 * Lets the user pick a star rating, give a name and write a review for one poi, then saves them.
 * Loader 0 (PoiLoader) reads any existing review to prefill the poi name, stars and text.
 * UserNameLoadTask fills the name field from stored user data, or from the Facebook profile when
 * none is usable. saveReview checks the input and starts ReviewSubmitTask, which on success
 * notifies the parent fragment or activity through ReviewSavedListener and closes the fragment.
 */
package com.velbevik.view.fragment.review;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.velbevik.tools.MessageHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.PoiRating;
import com.velbevik.model.Review;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.RatingBarWithView;
import com.velbevik.view.fragment.BaseShareFragment;
import com.velbevik.view.fragment.login.LoginSelectionFragment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class ReviewWriteFragment extends BaseShareFragment implements LoaderManager.LoaderCallbacks, LoginSelectionFragment.LoginSelectionListener {

	private TextView poiNameView;
    EditText nameEditText;
	RatingBarWithView ratingBar;
	EditText reviewEditText;

	private View loginLayout;

	/**
	 * Called only after a save succeeds. ReviewWriteDialog forwards it, and ReviewListFragment
	 * reloads its header on it.
	 */
	public interface ReviewSavedListener {
    	void onReviewSaved();
    }

	/**
	 * -10 when the arguments lack ID_POI_KEY. Stays 0 when there are no arguments at all.
	 */
	int poiId;
	/**
	 * Argument keys shared with both dialogs, which put these values into the Bundle this fragment
	 * receives.
	 */
	static final String ID_POI_KEY = "ID_POI_KEY";
	static final String SHOW_LIST_ON_SAVE = "SHOW_LIST_ON_SAVE";


	// ///////////////////////
	// START LIFECYCLE
	// ///////////////////////
	@Override
	public final void onDestroy() {
		super.onDestroy();

        nameEditText = null;
		poiNameView = null;
		ratingBar = null;
		reviewEditText = null;

		loginLayout = null;
	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		if(b != null) {
			poiId = b.getInt(ID_POI_KEY, -10);
		}
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_rate_review_new_activity, container, false);
	}


	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.backBtn).setOnClickListener(new ShowTripClickListener(this));

		this.loginLayout = view.findViewById(R.id.logInLL);
		// The login block starts hidden, and onLoginResult hides it again after a successful
		// login.
		loginLayout.setVisibility(View.GONE);

        nameEditText = (EditText)view.findViewById(R.id.nameET);

		poiNameView = (TextView)view.findViewById(R.id.poiNameTextView);

		ratingBar = (RatingBarWithView)view.findViewById(R.id.ratingBarWV);
		reviewEditText = (EditText)view.findViewById(R.id.reviewET);

		view.findViewById(R.id.saveBtn).setOnClickListener(new ReloadClickListener(this));
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AnalyticsLogger.logActivityView("Rate");

        // The name prefill and the review load run independently of each other.
        prefillName();
		getLoaderManager().initLoader(0, null, this);
	}
	// ///////////////////////
	// END LIFECYCLE
	// ///////////////////////


	private void prefillName() {
        if(isActivityGone()) {
            return;
        }

		new UserNameLoadTask(this).execute();
	}


	@Override
	public final Loader<Review> onCreateLoader(int id, Bundle args) {
		return new PoiLoader(getContext(), poiId);
	}


	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		final Review review = (Review)data;

		if(ratingBar != null && poiNameView != null && reviewEditText != null && !isActivityGone()) {
			if(review == null) {
				poiNameView.setText("");
				// -1 is the bar position for no star chosen, which saveReview rejects.
				ratingBar.setRating(-1);
				reviewEditText.setText("");

			} else {
				poiNameView.setText(review.poiName);

				// Stored ratings are one-based and the bar is zero-based. For example, a stored 4
				// shows as position 3, and a stored 0 or negative rating becomes -1.
				ratingBar.setRating(Math.max(0f, review.rating) - 1);

				// Blank stored text leaves the field with whatever it already holds.
				if(!CommonUtils.isBlank(review.text)) {
					reviewEditText.setText(review.text);
				}
			}
		}
	}


	@Override
	public final void onLoaderReset(Loader loader) {
		if(ratingBar != null && poiNameView != null && reviewEditText != null && !isActivityGone()) {
			poiNameView.setText("");
			ratingBar.setRating(-1);
			reviewEditText.setText("");
		}
	}


	@Override
	public final void onLoginResult(final int result, final int requestCode) {
		// Only request code 54, with the user now registered, refreshes the name and hides the
		// login block.
		if(requestCode == 54 &&
				loginLayout != null &&
				!isActivityGone() &&
				AppPreferences.isUserRegistered(getContext())) {

			prefillName();
			loginLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Checks the rating, then the name, then the text, and shows a message and stops at the first
	 * failure. A position below 0 means no star was picked. Each text check needs at least one
	 * character, matching the 1 passed into the message strings.
	 */
	static void saveReview(ReviewWriteFragment fragment) {
		float ratingPosition = fragment.ratingBar.getRatingPosition();

		if(ratingPosition < 0f) {
			((BaseMtripActivity)fragment.getActivity()).showMessage(R.string.Please_rate_this_place_by_taping_on_the_stars);
			return;
		}

		String userName = fragment.nameEditText.getText().toString();

		if(userName.length() <= 0) {
			MessageHelper.showMessage((BaseMtripActivity)fragment.getActivity(),
					fragment.getString(R.string.You_must_specify_your_name_or_nickname_of_at_least_decimalValue__characters, Integer.valueOf(1)));
			return;
		}

		String reviewText = fragment.reviewEditText.getText().toString();

		if(reviewText.length() <= 0) {
			MessageHelper.showMessage((BaseMtripActivity)fragment.getActivity(),
					fragment.getString(R.string.The_description_must_have_at_least_decimalValue__characters, Integer.valueOf(1)));
			return;
		}

		// The current inputs are copied into the task here, so later edits in the form do not
		// change what is saved.
		new ReviewSubmitTask(fragment, fragment.poiId, ratingPosition, reviewText, userName).execute();
	}


	static final class ReviewSubmitTask extends AsyncTask {

		final WeakReference<ReviewWriteFragment> fragmentRef;

		final int poiId;
		final float rating;
		final String reviewText;
        final String userName;


		ReviewSubmitTask(ReviewWriteFragment fragment, int poiId, float rating, String reviewText, String userName) {
			fragmentRef = new WeakReference<ReviewWriteFragment>(fragment);
			this.poiId = poiId;
			this.rating = rating;
			this.reviewText = reviewText;
            this.userName = userName;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ReviewWriteFragment fragment = fragmentRef.get();

			// showError(95) here pairs with showMessageId(95) in onPostExecute, using the same id
			// before and after the save.
			fragment.showError(95);
		}


		@Override
		protected Object doInBackground(Object[] params) {
			return submitReview();
		}


		private Integer submitReview(){
			// The result is -1, or -2 when saving fails, so requestInitialSync in onPostExecute
			// is never reached by this task.
			Integer result = -1;

			try {
				ReviewWriteFragment fragment = fragmentRef.get();

				if(fragment == null || fragment.isActivityGone()) {
					return result;
				}

				TripDao dao = TripDao.getInstance(fragment.getContext());

		        // The zero-based bar position is stored one-based, so position 3 saves 4.
		        int saved = PoiRating.saveRating(dao, poiId, Math.max(0f, rating) + 1);

                // The name is stored before the review is posted, so it is kept even when posting
                // fails.
                AppPreferences.setUserName(userName, fragment.getContext());

                // Both saves log and swallow their own errors: -9 and false mean they failed.
                if(!Review.postReview(poiId, reviewText, fragment.getContext()) || saved == -9) {
                	result = -2;
                }

		    } catch(Exception e) {
		        AppUtils.logThrowable(e, false);
		        result = -2;
		    }

		    return result;
		}


		@Override
		protected void onPostExecute(Object result) {
			result = (Integer)result;
			super.onPostExecute(result);

			ReviewWriteFragment fragment = fragmentRef.get();

			if(fragment != null && !fragment.isActivityGone()) {
				if(((Integer)result).intValue() == 1) {
					AutoSyncLauncher.requestInitialSync(fragment.getContext());
				}

				fragment.showMessageId(95);

				// If saving failed, the editor stays open and the listener is not notified.
				if(((Integer)result).intValue() == -2) {
					((BaseMtripActivity)fragment.getActivity()).showMessage(R.string.An_error_has_occured__please_try_later);
					return;
				}

				// The parent fragment takes precedence over the activity, so inside
				// ReviewWriteDialog only the dialog is told, and it forwards the event.
				if(fragment.getParentFragment() instanceof ReviewSavedListener){
		    		((ReviewSavedListener)fragment.getParentFragment()).onReviewSaved();

		    	} else if(fragment.getActivity() instanceof ReviewSavedListener){
		    		((ReviewSavedListener)fragment.getActivity()).onReviewSaved();
		    	}

				fragment.closeFragment();
			}
		}
	}


	/**
	 * Reads the stored review for the poi. Failures are logged and delivered as null, which
	 * onLoadFinished shows as an empty form.
	 */
	static final class PoiLoader extends AsyncTaskLoader {

		final int poiId;


		PoiLoader(Context context, int poiId) {
			super(context);

			this.poiId = poiId;
		}


		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			// AsyncTaskLoader does not load by itself, so every start forces a fresh read instead
			// of reusing earlier data.
			forceLoad();
		}


		@Override
	    public Review loadInBackground() {
			Review result;

			try {
				result = loadPoi();

			} catch(Exception e) {
				AppUtils.logThrowable(e, false);
				result = null;
			}

			return result;
		}


		private Review loadPoi() {
			Review result;

			TripDao dao = TripDao.getInstance(getContext());

			result = Review.fetchReview(poiId, dao);

			return result;
		}
	}

	static final class UserNameLoadTask extends AsyncTask {

		final WeakReference<ReviewWriteFragment> fragmentRef;


		UserNameLoadTask(ReviewWriteFragment fragment) {
			fragmentRef = new WeakReference<ReviewWriteFragment>(fragment);
		}


		@Override
		protected Object doInBackground(Object[] params) {
			return fetchUserName();
		}


		@Override
		protected void onPostExecute(Object result) {
			result = (String) result;
			super.onPostExecute(result);

			ReviewWriteFragment fragment = fragmentRef.get();

			if(fragment != null && fragment.nameEditText != null && !fragment.isActivityGone()) {
				String userName = (String) result;

				// A null name, or an empty one while an access token exists, triggers a Graph "me"
				// request whose callback receives this fragment. Otherwise the stored name is
				// shown.
				if(userName == null || (userName.length() <= 0 && BaseShareFragment.hasAccessToken())) {
					GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new ProfileJsonCallback(fragment)).executeAsync();

				} else {
					fragment.nameEditText.setText(userName);
				}
			}
		}

		private String fetchUserName() {
			String userName;

			try {
				// If the fragment is already gone, get() returns null and the resulting exception
				// is caught, giving null. onPostExecute then finds no fragment and does nothing.
				Context context = fragmentRef.get().getContext();
				AppPreferences prefs = AppPreferences.getInstance(context);

				userName = prefs.loadUserData(context).photoPath;

			} catch(Exception e) {
				userName = null;
				AppUtils.logThrowable(e, false);
			}

			return userName;
		}


		/**
		 * Skips the update when the activity is gone or the object is null. optString gives an
		 * empty string when the profile has no name, which clears the field.
		 */
		static void setProfileName(ReviewWriteFragment fragment, JSONObject object) {
			if(!fragment.isActivityGone() && object != null) {
				try {
					fragment.nameEditText.setText(object.optString("name"));
				} catch(Exception e) {
					// the name field is simply left as it is
				}
			}
		}
	}
}
