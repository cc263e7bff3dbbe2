/*
 * Shows a poi's header, the user's own review and all reviews of the poi, with write, edit and
 * skip-line buttons. onActivityCreated starts two independent loads. Loader 0 turns the review
 * query into a cursor bound through a new ReviewAdapter. ReviewLoadTask reads the poi and the
 * user's review in the background and sends UI changes through publishProgress codes 1 to 4, and
 * it also sets poiTypeId for SkipLineClickListener. If the poi cannot be loaded, the enclosing
 * dialog is dismissed or the activity goes back.
 */
package com.velbevik.view.fragment.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.share.widget.ShareButton;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.Review;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BaseShareFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

public final class ReviewListFragment extends BaseShareFragment implements LoaderManager.LoaderCallbacks, ReviewWriteFragment.ReviewSavedListener {

	private StickyListHeadersRecyclerGridView reviewList;

	private ShareButton shareButton;

	/**
	 * Package-visible so ReviewEditClickListener and ReviewLoadTask can read it.
	 */
	int poiId;
	/**
	 * Stays 0 until ReviewLoadTask has loaded the poi; SkipLineClickListener reads whatever value
	 * it holds at click time.
	 */
	int poiTypeId;

	private DateFormat dateFormat;
	/**
	 * Set by ReviewLoadTask to the text of the user's own review once it is fetched.
	 */
	private String userReviewText = "";

	/**
	 * Binds each review row from the cursor. Column indexes are looked up once in the constructor,
	 * so a null cursor leaves them all at 0.
	 */
	private final class ReviewAdapter extends CursorRecyclerAdapter {

		private int nameColumn;
		private int textColumn;
		private int dateColumn;
		private int sourceTypeColumn;


		private ReviewAdapter(Cursor c) {
			super(c);

			if(c != null) {
				nameColumn = c.getColumnIndex("ZREVIEW_ZNAME");
				textColumn = c.getColumnIndex("ZREVIEW_ZTEXT");
				dateColumn = c.getColumnIndex("ZCREATEDAT");
				sourceTypeColumn = c.getColumnIndex("ZSOURCETYPE_ZIDMTRIP");
			}
		}


		@Override
		public void bindCursorToHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
			ReviewViewHolder h = (ReviewViewHolder)holder;
			h.commentText.setText(cursor.getString(textColumn));

			h.postedDateText.setText("");
			// The source icon shows only when the source type column equals 0x1f. Any other value
			// sets it to GONE, so a recycled row never keeps an icon from its previous binding.
			h.sourceTypeIcon.setVisibility(cursor.getInt(sourceTypeColumn) == 0x1f ? View.VISIBLE : View.GONE);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView= inflater.inflate(R.layout.guide_users_review_row, parent, false);

			return new ReviewViewHolder(convertView);
		}


		final class ReviewViewHolder extends RecyclerView.ViewHolder {

			TextView commentText;

			TextView postedDateText;

			View sourceTypeIcon;


			public ReviewViewHolder(View itemView) {
				super(itemView);

				initialize(itemView);
			}


			void initialize(View convertView) {
				commentText = (TextView) convertView.findViewById(R.id.commentTV);

				postedDateText = (TextView) convertView.findViewById(R.id.postedDateTV);

				sourceTypeIcon = convertView.findViewById(R.id.sourceTypeITV);
			}
		}

	}


	// ///////////////////////
	// START LIFECYCLE
	// ///////////////////////
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dateFormat = AppUtils.getMonthYearFormat(getContext());

		// No arguments gives -1. Arguments without ID_POI_KEY give the default -10.
		if (getArguments() == null) {
			poiId = -1;

		} else {
			poiId = getArguments().getInt(ReviewWriteFragment.ID_POI_KEY, -10);
		}
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_users_review_activity, container, false);
	}


	View skipLineView;


	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The skip-line block is optional in the layout. When present it starts hidden, and
		// ReviewLoadTask's progress code 2 decides whether it shows.
		skipLineView = view.findViewById(R.id.skipLineInc);
		if(skipLineView != null) {
			skipLineView.findViewById(R.id.skipLineBtn).setOnClickListener(new SkipLineClickListener(this));
			skipLineView.setVisibility(View.GONE);
		}

        shareButton = (ShareButton)view.findViewById(R.id.shareReviewBtn);
        shareButton.setVisibility(View.GONE);

        reviewList = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(reviewList, getContext(), false, 1);

		// One listener serves both buttons, because writing and editing open the same editor
		// dialog.
		ReviewEditClickListener l = new ReviewEditClickListener(this);
        view.findViewById(R.id.writeAReviewBtn).setOnClickListener(l);
        view.findViewById(R.id.editReviewBtn).setOnClickListener(l);
	}


	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 243 with RESULT_OK reloads, and the reload only re-runs ReviewLoadTask
        // for the header and user review; loader 0 is not restarted.
        if(requestCode == 243 && resultCode == Activity.RESULT_OK) {
        	loadReviewData();
        }
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();

		// The adapter is detached before the views are dropped. reviewList is nulled before loader
		// 0 is destroyed, so any onLoaderReset that follows finds it null and does nothing.
		if(reviewList != null) {

			reviewList.setAdapter(null);

			reviewList = null;

		}

		dateFormat = null;
		userReviewText = null;

		skipLineView = null;

		shareButton = null;

		getLoaderManager().destroyLoader(0);
	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loader and the task run independently, so the list can appear before or after the
		// header.
		getLoaderManager().initLoader(0, null, this);
		loadReviewData();
	}
	// ///////////////////////
	// END LIFECYCLE
	// ///////////////////////


	@Override
	protected final void onShareCancelled(int requestCode) {
    }
	@Override
	protected final void onShareDone(int requestCode) {

		// Shares with request codes 300 or 312 are recorded through Review.setFacebookAsk for this
		// poi. Every other code goes to the base class.
		if(requestCode == 300 || requestCode == 312) {
			Review.setFacebookAsk(TripDao.getInstance(getContext()), poiId);

		} else {
			super.onShareDone(requestCode);
		}
	}


	private void loadReviewData() {
		// Each call starts a new task and none cancels an earlier one, so two quick reloads can
		// both publish updates.
		new ReviewLoadTask(this).execute();
	}


	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The query runs off the main thread. Any exception is logged and yields a null cursor,
		// which onLoadFinished still wraps in a ReviewAdapter.
		return new CursorLoaderBase(getActivity()) {

			@Override
			public Cursor loadInBackground() {
				Cursor result;

				try {
					TripDao dao = TripDao.getInstance(ReviewListFragment.this.getContext());
					result = Poi.queryReviews(dao, poiId);
					result = AppUtils.rewindCursor(result);

				} catch (Exception e) {
					result = null;
					AppUtils.logThrowable(e, false);
				}

				return result;
			}
		};
	}


	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		final Cursor cursor = (Cursor)data;

		// A fresh adapter is built for every delivered cursor so its column indexes match that
		// cursor. Nothing is bound once the activity is gone or reviewList was cleared in
		// onDestroy.
		if(!isActivityGone() && reviewList != null) {
			ReviewAdapter adapter = new ReviewAdapter(cursor);
			reviewList.setAdapter(adapter);
		}
	}


	@Override
	public final void onLoaderReset(Loader loader) {
		// Detaches the adapter so the list stops reading the cursor the loader is releasing.
		if(!isActivityGone() && reviewList != null) {
			reviewList.setAdapter(null);
		}
	}


	@Override
	public final void onReviewSaved() {
		loadReviewData();
	}


	/**
	 * Holds the fragment only through a weak reference so a running task does not keep a closed
	 * screen alive. Each step checks again that the fragment exists and its activity is not gone.
	 */
	private static final class ReviewLoadTask extends AsyncTask {

		private final WeakReference<ReviewListFragment> fragmentRef;


		private ReviewLoadTask(ReviewListFragment fragment) {
			this.fragmentRef = new WeakReference<ReviewListFragment>(fragment);
		}


		@Override
		protected Object doInBackground(Object[] params) {

			return fetchPoiData();
		}


		@Override
		protected void onPostExecute(Object result) {
			// A false or null result means the poi could not be shown. The parent dialog is
			// dismissed when there is one; otherwise the hosting activity's onBackAction runs.
			// When the fragment is already gone, nothing happens.
			result = (Boolean)result;
			super.onPostExecute(result);

			ReviewListFragment fragment;

			if(result == null || !(Boolean)result) {
				fragment = fragmentRef.get();

				if(fragment != null && !fragment.isActivityGone()) {
					Fragment f = fragment.getParentFragment();

					if(f instanceof DialogFragment) {
						((DialogFragment)f).dismiss();

					} else {
						((BaseMtripActivity)fragment.getActivity()).onBackAction();
					}
				}
			}
		}

		/**
		 * Publishes code 1 with the poi first, then 3 or 4 when a user review exists, then 2.
		 * Returns true only after all of these. Returns false when the fragment is gone, the poi
		 * is missing or anything throws.
		 */
		private Boolean fetchPoiData() {
			Boolean result;

			try {
				final ReviewListFragment fragment = fragmentRef.get();

				if(fragment == null || fragment.isActivityGone()) {
					result = false;

				} else {
					Poi poi;
					Context context = fragment.getContext();
					TripDao dao = TripDao.getInstance(context);
					poi = Poi.loadPoi(fragment.poiId, dao);

					if(poi == null) {
						result = false;

					} else {
						publishProgress(1, poi);

						// poiTypeId takes the loaded poi's poiId, which the skip-line button later
						// passes to PoiDialogFragment.
						fragment.poiTypeId = poi.poiId;

						Review review = Review.fetchReview(fragment.poiId, dao);

						if(review != null) {
							float userRating = review.rating;
							fragment.userReviewText = review.text;

							// A review with no positive rating and blank text counts as empty. For
							// example, rating 0 with blank text publishes code 4, while rating 3
							// with blank text still publishes code 3.
							if(!(userRating > 0) && CommonUtils.isBlank(review.text)) {
								publishProgress(4);

							} else {
								AppPreferences prefs = AppPreferences.getInstance(context);

								// Code 3 carries, in order, the rating, the review text, the
								// photoPath field of the stored user data and the creation date.
								// onProgressUpdate reads them as values 1 to 4.
								publishProgress(3, userRating, review.text, prefs.loadUserData(context).photoPath, review.createdAt);
							}
						}

						// Code 2 carries true when findFirstRelatedPoi returns a positive value,
						// which makes the skip-line block visible.
						publishProgress(2, dao.findFirstRelatedPoi(poi.poiId) > 0);

						result = true;
					}
				}

			} catch(Exception e) {
				result = false;
				AppUtils.logThrowable(e, false);
			}

			return result;
		}


		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// Any exception in these branches, such as a view id missing from the layout, is
			// caught and logged at the end, so one failed update does not stop later ones.
			try {
				ReviewListFragment fragment = fragmentRef.get();

				if(fragment == null || fragment.isActivityGone()) {
					return;

				} else if(values == null || values.length <= 0 || values[0] == null) {
					return;
				}

				int position = Integer.valueOf(values[0].toString());
				View view = fragment.getView();

				if(view == null) {
					return;

				} else if(position == 1 && values[1] instanceof Poi) {
					Poi poi = (Poi) values[1];

					TextView poiNameView = (TextView)view.findViewById(R.id.titlePoiTV);
					poiNameView.setText(poi.name);

					TextView categoryView = (TextView)view.findViewById(R.id.categoryTV);

					if(poi.categoryName != null) {
						categoryView.setText(poi.categoryName);
					} else {
						categoryView.setVisibility(View.GONE);
					}

					String stringValue = "";

					// With 12 votes the label reads "12 " followed by the rating_s_ string. With 0
					// votes it stays empty.
					if(poi.numberOfVotes > 0) {
						stringValue += poi.numberOfVotes + " " + fragment.getString(R.string.rating_s_);
					}

					TextView numbarRatingTV = (TextView)view.findViewById(R.id.numbarRatingTV);
					numbarRatingTV.setText(stringValue);

					RatingTextView numbarRatingBar = (RatingTextView)view.findViewById(R.id.ratingBarTV);

					if(poi.showRating) {
						numbarRatingBar.setRating(poi.rating);

					} else {
						// INVISIBLE keeps the bar's space in the layout, unlike GONE, which is
						// used for the category.
						numbarRatingBar.setVisibility(View.INVISIBLE);
					}

				} else if(position == 2) {
					if(fragment.skipLineView != null && !fragment.isActivityGone()) {
                        boolean show = false;

						// Any value other than a Boolean leaves the block hidden.
						if(values[1] != null && values[1] instanceof Boolean) {
							show = (Boolean)values[1];
						}

                        fragment.skipLineView.setVisibility(show ? View.VISIBLE : View.GONE);
					}

				} else if(position == 3) {

					view.findViewById(R.id.onUserAlreadyRateOrReviewLL).setVisibility(View.VISIBLE);

					TextView userReviewTV = (TextView)view.findViewById(R.id.userReviewTV);
					// The scrolling movement method lets a long user review scroll inside its
					// TextView.
					userReviewTV.setMovementMethod(new ScrollingMovementMethod());
					userReviewTV.setText(values[2] != null ? values[2].toString() : "");

					RatingTextView userRatingBarTV = (RatingTextView)view.findViewById(R.id.userRatingBarTV);
					userRatingBarTV.setRating(Float.valueOf(values[1].toString()));

					// If values[3] is null, toString throws and the catch clears the posted date
					// text. A null date alone leaves that field unchanged.
					try {
	                    TextView userNameTV = (TextView)view.findViewById(R.id.userNameTV);
	                    userNameTV.setText(values[3].toString());

	                    Date postedDate = (Date)values[4];

	                    if(postedDate != null) {
	                    	DateFormat dateFormat = AppUtils.getMonthYearFormat(fragment.getContext());
		                    TextView postedDateView = (TextView)view.findViewById(R.id.postedDateTV);
		                    postedDateView.setText(String.format("(%s)", dateFormat.format(postedDate)));
		                }
					
					} catch (Exception e) {
						TextView postedDateView = (TextView)view.findViewById(R.id.postedDateTV);
	                    postedDateView.setText("");
	                }

                    // Showing the user's review hides the no-review block; code 4 does the
                    // reverse.
                    view.findViewById(R.id.noRateOrReviewLL).setVisibility(View.GONE);

				} else if(position == 4) {
					view.findViewById(R.id.onUserAlreadyRateOrReviewLL).setVisibility(View.GONE);
					view.findViewById(R.id.noRateOrReviewLL).setVisibility(View.VISIBLE);
				}

			} catch(Exception e) {
				AppUtils.logThrowable(e, false);
			}
		}
	}
}
