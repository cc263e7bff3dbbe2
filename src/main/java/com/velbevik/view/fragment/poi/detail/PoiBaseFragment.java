/*
 * Base fragment for one point-of-interest detail page: it reads the page number and dialog mode
 * from its arguments, asks the subclass to load the poi, keeps the distance to it current from
 * location fixes, and routes photo import, sharing, routing and Facebook results back into that
 * poi. The lifecycle order matters: onCreate reads arguments and preferences, onCreateView
 * inflates the subclass layout, onViewCreated binds views, and onActivityCreated triggers the
 * load. UI work is posted to a shared handler as numbered messages, and onDestroy cancels the load
 * task, drops the handler and recycles the shown bitmap. The row builders return Object arrays
 * whose first element is a row type code.
 */
package com.velbevik.view.fragment.poi.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.FacebookException;
import com.velbevik.AppNavigator;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.download.ImageUrls;
import com.velbevik.model.CityRepository;
import com.velbevik.model.Currency;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.Review;
import com.velbevik.model.Trip;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.session.AppSession;
import com.velbevik.social.facebook.FacebookPublishCallback;
import com.velbevik.task.ImportMapTask;
import com.velbevik.task.ShareTask;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseFacebookActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;
import com.velbevik.view.fragment.poiphoto.PoiPhotoFragment;
import com.velbevik.view.loader.CustomAsyncTask;
import com.velbevik.view.web.WebHtmlHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the layout id, view binding and poi loading; this class handles the dialog,
 * photo, import and page callbacks from the interfaces it implements.
 */
public abstract class PoiBaseFragment extends LocationTrackingFragment implements View.OnClickListener, ImportMapTask.ImportCallback,
		AddPoiDialogFragment.PoiDialogListener, PhotoSourceDialog.PhotoSourceListener, BaseDialog.DialogListener,
		PoiPageFragments.PoiPageFragment, PoiPhotoFragment.PhotoListener {

	/**
	 * Receives message codes 2, 3, 4 and 5 from the show methods and onHeadingChanged; it is set
	 * to null in onDestroy, which is why the show methods check it first.
	 */
	private PoiPageFragments.UiHandler handler = new PoiPageFragments.UiHandler(this);

	/**
	 * Released in onDestroy after its cache is cleared; most methods here assume it is non-null
	 * once loaded.
	 */
	public Poi poi;
	/**
	 * Comes from the "num" argument, defaulting to 1; it is the key passed to loadPoiById on every
	 * reload.
	 */
	protected int poiNum;
	protected int counter;

	/**
	 * When true, buildDescription looks up the current accommodation's description; otherwise that
	 * method returns null.
	 */
	protected boolean showDescription;
	
	/**
	 * Language of the app locale, read in onCreate and cleared in onDestroy.
	 */
	protected String language;
	/**
	 * Cached by getPoiInfo on first use.
	 */
	private Currency poiInfo;
	/**
	 * Read once in onCreate and passed to each distance update, so a later preference change is
	 * not picked up by this page.
	 */
	private boolean metricUnits;

	/**
	 * Its bitmap is recycled and its callback removed in onDestroy.
	 */
	protected ImageViewWithCallBack photoView;
	/**
	 * Shown by updateMapVisibility only when the poi has no picture.
	 */
	protected View mapView;
	/**
	 * Hidden when the image fails and shown on success only if the poi has a link.
	 */
	protected View bannerView;
	/**
	 * Comes from the "mode_poi_dialog" argument, defaulting to 1000 when there are no arguments.
	 */
	protected int dialogMode;

	/**
	 * Cancelled in both onDetach and onDestroy so a finished background load cannot reach a dead
	 * page.
	 */
	protected CustomAsyncTask<Void, Object, Boolean> loadTask;


	/**
	 * Binds the views of the inflated layout.
	 */
	protected abstract void initViews(View rootView);

	/**
	 * Layout inflated by onCreateView.
	 */
	protected abstract int getLayoutResId();

	/**
	 * Called before the visibility task starts.
	 */
	protected void onLoadStarted() {

	}

	/**
	 * Called after the distance to the poi has been updated.
	 */
	protected void onPoiUpdated() {
		// to override if needed.
	}

	/**
	 * @return true when the page has no located poi, is not ready, not visible or detached.
	 */
	@Override
	public boolean isAttached() {
		// Despite the name, this returns true when the page should ignore scroll and handler work:
		// no poi, no coordinates, not yet ready, hidden, or detached. onHeadingChanged bails
		// out on true.
		return poi == null || !poi.i() || ready || !userVisible || isDetached();

	}
	
	// Photo
	protected ImageCallBack imageCallback = createImageCallback();

	/**
	 * Mirrors setUserVisibleHint; hidden pages skip distance updates.
	 */
	protected boolean userVisible = false;
	/**
	 * Starts true, so isAttached returns true and onLocationResult skips updates until a subclass
	 * sets it to false (trip id 5000 excepted).
	 */
	protected boolean ready = true;

	/**
	 * Receives the result of VisibilityLoadTask, only while the activity is still present.
	 */
	protected void onVisibilityChanged(boolean hasVisitedPoi) {
		// to override if necessary.
	}

	/**
	 * The page number as text, e.g. poiNum 3 gives "3".
	 */
	@Override
	public String toString() {
		return "" + poiNum;
	}

	@Override
	public void setUserVisibleHint(boolean isUserVisibleHint) {
		super.setUserVisibleHint(isUserVisibleHint);
		this.userVisible = isUserVisibleHint;
	}

	/**
	 * Inflated without attaching; the container only supplies layout parameters.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResId(), container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		getClass().getName();
		new EmptyHolder();
		
		// Views are bound only after the superclass has set up the fragment view.
		initViews(rootView);
	}

	/**
	 * Cancels the load task.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (loadTask != null)
			loadTask.cancel();
	}

	@Override
	public final void onPoiAdded(int dbId, boolean entireTrip) {
		loadPoiById(poiNum);
	}
	
	/**
	 * Receives poiNum; called on activity creation, after a poi is added and after a photo change.
	 */
	protected abstract void loadPoiById(int param);

	/**
	 * A deleted poi has no page left, so the host activity is asked to go back.
	 */
	@Override
	public final void onPoiDeleted() {
		((BaseMtripActivity) getActivity()).onBackAction();
	}

	//////////////////////////////////////////////
	// Lifecycle
	//////////////////////////////////////////////

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments were read in onCreate, so poiNum is already set here.
		loadPoiById(poiNum);
	}
	
	@Override
	public final void onLocationResult(int tripId, int tripDirection, Location newLoc) {
		// The superclass sees every fix; the distance update below is filtered.
		super.onLocationResult(tripId, tripDirection, newLoc);
		if (poi != null && newLoc != null) {
			// Updates only for a visible, live page whose ready flag is false, or unconditionally
			// when tripId is 5000. Example: userVisible true, activity present, ready false gives
			// an update; the same page with ready true does not.
			if ((userVisible && !isActivityGone() && !ready) || tripId == 5000) {
				// Distance in meters from the fix to the poi; updateDistance formats it using the
				// unit preference.
				poi.updateDistance(getContext(), GeoUtils.distanceMeters(newLoc.getLatitude(), newLoc.getLongitude(), poi.getLatitude(), poi.getLongitude()), metricUnits);
				onPoiUpdated();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The load task is cancelled first so no result arrives while fields below are being
		// cleared.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		
		new StringBuilder()
		.append("onDestroy poi ")
		.append(poiNum)
		;
		AppUtils.debugTrace();
		language = null;
		// handler is nulled here; showPlaceholder, showImage and showImageLoading check it for
		// null, but onHeadingChanged relies on isAttached returning true once poi is null
		// below.
		handler = null;

		// force image cleanup
		if (photoView != null) {
			// The bitmap is recycled and then removed from the view, so the view never draws a
			// recycled bitmap.
			Drawable drawable = photoView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
				if (oldBitmap != null)
					oldBitmap.recycle();
			}
			photoView.setImageBitmap(null);
			photoView.setImageCallBack(null);
			photoView = null;
		}
		
		// With poi null, isAttached returns true and the image callbacks return early.
		if (poi != null) {
			poi.clearCache();
			poi = null;
		}
		poiInfo = null;
		imageCallback = null;
	}
	/**
	 * Also treats a detached fragment as gone.
	 * @return
	 */
	@Override
	public final boolean isActivityGone() {
		return super.isActivityGone() || isDetached();
	}

	/**
	 * Opens the poi's location in the maps application.
	 */
	@Override
	public void onNegative(int mode, String type, Object param) {
		// Reacts only to the maps confirmation dialog, whose mode is that question's string id,
		// and only while a poi and activity exist.
		if (mode == R.string.Do_you_want_to_show_this_location_in_the_Maps_application__
				&& !isActivityGone() && poi != null) {
			AppNavigator.openBrowserUrl(MapPoiHelper.buildMapUrlForPoint(poi),((BaseMtripActivity) getActivity()));
		}
	}
	
	/**
	 * Handles the results of photo import, sharing and routing requests.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; everything except the early returns for codes 80
		// (Facebook) and 91 is also passed to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			// Codes 81, 83 and 248 import the returned URI into the poi, using the request code as
			// import mode; onImportStarted reacts to 83 and 248.
			if (requestCode == 81
			||	requestCode == 83
			|| 	requestCode == 248 ) {
				if (poi != null) {
					final ImportMapTask fetchImageTask = new ImportMapTask(requestCode, this);
					fetchImageTask.execute(data.getData(), poi.dbId);
				}
			
			} else if (requestCode == 647) {
				((BaseMtripActivity) getActivity()).onRefresh();
			
			} else if (requestCode == 84) {
				if (poi != null) {
					// Code 84 reads back the image file name stored in preferences and imports it
					// with mode 81, so it behaves like a code 81 import.
					final ImportMapTask fetchImageTask = new ImportMapTask(81, this);
					File aFile = new File(((BaseMtripActivity) getActivity()).getPrefs().getString("C_IMAGE_FILE_NAME_"));
					fetchImageTask.execute(AppUtils.getFileUri(getContext(), aFile), poi.dbId);
				}
			
			} else if (requestCode == 80) {
				// The share chooser reports the chosen channel as the intent action; a null intent
				// matches neither branch.
				final String mode = data == null ? null : data.getAction();
				if ("send_by_fbk".equalsIgnoreCase(mode)) {
					((BaseFacebookActivity)getActivity()).publishOrLogin(302);
					return;
				}
				else if ("send_by_mail".equalsIgnoreCase(mode)) {
					final ShareTask shareTask = new ShareTask((BaseMtripActivity) getActivity());
					// Shares the poi id, a "city | category" subject, the description (a single
					// space when null), name and picture.
					shareTask.execute(poi.poiId, CityRepository.getCityName(TripDao.getInstance(getContext()), poi.dbId)+" | "+poi.categoryName,
						poi.description != null ? poi.description : " ", poi.name, poi.picture);
				}
			}
			else if (requestCode == 923) {
				// Starts a route to the end poi saved in preferences.
				MapPoiHelper.startRouteFromIntent(data, AppPreferences.getEndPoiId(getContext()), ((BaseMtripActivity) getActivity()));
			}
			else if (requestCode == 91) {
				((BaseFacebookActivity)getActivity()).publishOrLogin(302);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	////////////////////////////////////////////////////
	//
	//  Lifecycle
	//
	////////////////////////////////////////////////////

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		// getInt returns 0 for a missing key when arguments exist; the defaults 1 and 1000 apply
		// only when there are no arguments at all.
		Bundle bundle = getArguments(); 
		this.poiNum = bundle != null ? bundle.getInt("num") : 1; 
		this.dialogMode = bundle != null ? bundle.getInt("mode_poi_dialog") : 1000; 

		Context context = getContext(); 
		language = AppPreferences.getInstance(context).locale.getLanguage(); 
		metricUnits = AppPreferences.usesMetricUnits(context);
	} 

	@Override 
	public Poi getPoi() { 
		return poi; 
	}

	@Override
	public void onImportResult(Integer mode, Integer poiId, String result) {
		// Shows message 93 whatever the mode, poi id or result.
		showMessageId(93);
	}

	////////////////////////////////////////////
	//
	//	Facebook
	//
	////////////////////////////////////////////

	@Override
	public final void publishOnFacebook(int mode) {
		// Each mode builds its own share payload and returns; other modes do nothing, and any
		// exception, such as a null poi, is logged and not rethrown.
		try {
			// Mode 300 shares link, caption, description, the review text when one exists, a
			// picture redirect built from poiId and "poi name - guide name".
			if (mode == 300) {
				getContext();
				Bundle bundle = new Bundle();
				TripDao.getInstance(getContext());
				bundle.putString("link", TravelGuideUtils.getShareLink(""));
				bundle.putString("caption", TravelGuideUtils.getShareCaption(""));
				bundle.putString("description", TravelGuideUtils.getShareDescription());
				TripDao dao = TripDao.getInstance(getContext());
				Review review = Review.fetchReview(poi.dbId, dao);
				if (review != null) {
					bundle.putString("message", review.text);
				}
				bundle.putString("picture", "https://www.poi-share.example/redirect_to_poi_picture/" + poi.poiId);
				bundle.putString("name", poi.name + " - " + GuideQueries.getSelectedName(true, TripDao.getInstance(getContext())));
				((BaseFacebookActivity) getActivity()).shareBundle(bundle, mode);
				return;
			}
			if (mode == 302) {
				BaseFacebookActivity activity = (BaseFacebookActivity) getActivity();
				getContext();
				Bundle bundle = new Bundle();
				TripDao.getInstance(getContext());
				bundle.putString("link", TravelGuideUtils.getShareLink(""));
				bundle.putString("caption", "");
				// Picture choice: a positive poiId uses the redirect link, otherwise a user photo
				// with a positive id and non-empty URL is used, otherwise no picture is sent.
				if (poi.poiId > 0) {
					bundle.putString("picture", "https://www.poi-share.example/redirect_to_poi_picture/" + poi.poiId);
				} else if (poi.userPhotoId > 0 && !AppUtils.isEmpty((CharSequence) poi.userPhotoUrl)) {
					bundle.putString("picture", poi.userPhotoUrl);
				}
				// Falls back to the guide name alone when the poi title is blank.
				if (!CommonUtils.isBlank(poi.title)) {
					bundle.putString("name", poi.title + " - " + GuideQueries.getSelectedName(true, TripDao.getInstance(getContext())));
				} else {
					bundle.putString("name", GuideQueries.getSelectedName(true, TripDao.getInstance(getContext())));
				}
				activity.shareBundle(bundle, mode);
				return;
			}
			if (mode == 304) {
				String picture = poi.picture;
				((BaseFacebookActivity) getActivity()).sharePhoto(BitmapStore.loadBitmap(picture, getContext()), mode);
				return;
			}
			if (mode == 310) {
				getContext();
				String guideName = GuideQueries.getSelectedName(true, TripDao.getInstance(getContext()));
				Bundle bundle = new Bundle();
				TripDao.getInstance(getContext());
				bundle.putString("link", TravelGuideUtils.getShareLink(""));
				bundle.putString("caption", TravelGuideUtils.getShareCaption(""));
				bundle.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip));
				bundle.putString("picture", "https://www.poi-share.example/redirect_to_poi_picture/" + poi.poiId);
				bundle.putString("name", poi.name + " - " + guideName);
				((BaseFacebookActivity) getActivity()).shareBundle(bundle, mode);
				return;
			}
			// Mode 312 shares only when the poi has a review, with a link made of poiId, content
			// language and the selected guide sku.
			if (mode == 312) {
				TripDao dao = TripDao.getInstance(getContext());
				Review review = Review.fetchReview(poi.dbId, dao);
				if (review != null) {
					BaseFacebookActivity activity = (BaseFacebookActivity) getActivity();
					String message = review.text;
					String link = "https://poi-share.example/redirect_to_poi/" + poi.poiId + "/"
							+ AppPreferences.getContentLocale(getContext()).getLanguage() + "/"
							+ GuideQueries.getSelectedSku(TripDao.getInstance(getContext()));
					String pictureUrl = Poi.getPictureFilePath(TripDao.getInstance(getContext()), poi.poiId);
					new FacebookPublishCallback() {
						@Override
						public final void onCancel() {
							if (PoiBaseFragment.this.isActivityGone()) {
								return;
							}
							Review.setFacebookAsk(TripDao.getInstance(PoiBaseFragment.this.getContext()), PoiBaseFragment.this.poi.dbId);
						}

						@Override
						public final void onError(FacebookException e) {
							if (PoiBaseFragment.this.isActivityGone()) {
								return;
							}
							Review.setFacebookAsk(TripDao.getInstance(PoiBaseFragment.this.getContext()), PoiBaseFragment.this.poi.dbId);
							if (e != null) {
								AppNavigator.showMessage(PoiBaseFragment.this.getActivity(),
										PoiBaseFragment.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
										+ "\n\n" + e.getMessage());
								return;
							}
							AppNavigator.showMessage(PoiBaseFragment.this.getActivity(),
									PoiBaseFragment.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
						}

						@Override
						public final void onSuccess(Object result) {
							if (!PoiBaseFragment.this.isActivityGone()) {
								Review.clearFacebookAsk(TripDao.getInstance(PoiBaseFragment.this.getContext()), PoiBaseFragment.this.poi.dbId);
							}
						}
					};
					activity.shareReview(message, link, pictureUrl);
				}
				return;
			}
			// Mode 314 publishes the first journal note of this poi, linking by the note's routeId
			// rather than the poi id.
			if (mode == 314) {
				Context context = getContext();
				final JournalPlace entry = JournalEntryQueries.getFirstNoteByPoiId(poi.poiId, TripDao.getInstance(getContext()));
				String language = AppPreferences.getContentLocale(context).getLanguage();
				((BaseFacebookActivity) getActivity()).publishStory(mode, entry.description,
						"https://poi-share.example/redirect_to_poi/" + entry.routeId + "/" + language + "/"
						+ GuideQueries.getSelectedSku(TripDao.getInstance(getContext())), entry.title,
						Poi.getPictureFilePath(TripDao.getInstance(getContext()), entry.routeId), new FacebookPublishCallback() {
					@Override
					public final void onError(FacebookException e) {
						if (PoiBaseFragment.this.isActivityGone()) {
							return;
						}
						// When an exception is given, its message is appended to the error text
						// after a blank line.
						if (e != null) {
							AppNavigator.showMessage(PoiBaseFragment.this.getActivity(),
									PoiBaseFragment.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
									+ "\n\n" + e.getMessage());
							return;
						}
						AppNavigator.showMessage(PoiBaseFragment.this.getActivity(),
								PoiBaseFragment.this.getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
					}

					@Override
					public final void onSuccess(Object result) {
						// On success a toast is shown and the note is marked as shared on
						// Facebook.
						if (entry != null && !PoiBaseFragment.this.isActivityGone()) {
							TravelGuideUtils.showToast(PoiBaseFragment.this.getActivity(), R.string.Published_on_Facebook);
							JournalEntryQueries.markSharedOnFacebook(entry.routeId, TripDao.getInstance(PoiBaseFragment.this.getContext()));
						}
					}

					@Override
					public final void onCancel() {}
				});
				return;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	public final void onImportStarted(int mode) {
		// Import modes 83 and 248 show message 93 when they start; mode 81 shows nothing.
		if (mode == 83
		||	mode == 248) {
			showError(93);
		}
	}

	@Override
	public final void onHeadingChanged(float offset) {
		if (isAttached()) {
			return;
		}
		// The heading is posted as message 4 so the handler applies it on its own thread.
		Message message = handler.obtainMessage();
		message.what = 4;
		// The float offset is boxed into the message object for the handler.
		message.obj = offset;
		handler.sendMessage(message);
	}

	@Override
	public final boolean isHostFinishing() {
		// Lets the page helpers ask about the host without knowing this fragment's type.
		return isActivityGone();
	}

	@Override
	public final Context getHostContext() {
		return getContext();
	}

	////////////////////////////////////////////
	//
	//	Photo
	//
	//////////////////////////////////////////// 


	protected final void updateMapVisibility() {
		if (mapView != null) {
			// Example: poiId 0 or a non-blank picture gives GONE; poiId 42 with a blank picture
			// gives VISIBLE.
			mapView.setVisibility(poi != null && poi.poiId > 0 && CommonUtils.isBlank(poi.picture) ? View.VISIBLE : View.GONE) ;
		}
	}

	/**
	 * Called from a field initializer while the object is being built, so an override runs before
	 * any subclass fields are initialized.
	 */
	protected ImageCallBack createImageCallback() {
		return new ImageCallBack() {

			@Override
			public boolean onFailure() {
				// Returns true on every path, including when the page is gone.
				if (isActivityGone() || photoView == null || poi == null)
                    return true;
                if (bannerView != null)
                    bannerView.setVisibility(View.GONE);
                // A failed image shrinks to a quarter of the screen, e.g. 1600 pixels gives 400.
                photoView.getLayoutParams().height = activityData.screenHeight / 4;
                // With no picture, a default background and placeholder are shown; with a picture,
                // the loading state stays up.
                if (CommonUtils.isBlank(poi.picture)) {
                    photoView.setImageBitmap(null);
                    photoView.setBackgroundResource(R.drawable.default_destination_bkg);
                    showPlaceholder();
                } else {
                    showImageLoading();
                }
				return true;
			}

			@Override
			public void onSuccess() {
				if (isActivityGone() || photoView == null || poi == null) {
					return;
				}
                // A blank picture still gets the full height but shows the placeholder instead of
                // the image.
                if (CommonUtils.isBlank(poi.picture)) {
                    photoView.getLayoutParams().height = getImageHeight();
                    showPlaceholder();
                } else {
                    if (bannerView != null
                            && poi != null && poi.hasLink)
                        bannerView.setVisibility(View.VISIBLE);
                    photoView.getLayoutParams().height = getImageHeight();
                    showImage();
                }
			}

		};
	}

	protected final int getImageHeight() {
		// Integer division, e.g. a 1600 pixel screen gives 533.
		return activityData.screenHeight / 3;
	}

	///////////////////////////////////////////////////////////////////////
	// Handling
	///////////////////////////////////////////////////////////////////////

	protected final void showPlaceholder() {
		if (handler != null && !isActivityGone()) {
			// Message 5 shows the placeholder, 3 the image and 2 the loading state; all three stop
			// after onDestroy or once the activity is gone.
			handler.sendEmptyMessage(5);
		}
	}

	protected final void showImage() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(3);
		}
	}

	protected final void showImageLoading() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(2);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Load bg task and data
	///////////////////////////////////////////////////////////////////////

	/**
	 * Whether the current trip has a visit for the poi.
	 */
	protected final boolean isInTrip() {
		// Checks the current trip for a visit to this poi; VisibilityLoadTask uses it in the
		// add-to-trip and accommodation modes.
		return Trip.hasVisitForPoi(poi, TripDao.getInstance(getContext()));
	}

    /**
     * Returns null unless showDescription yields a non-empty accommodation description, or when an
     * exception is logged. Example: 12 rooms give "<br>", a bold colored caption, "<br>", bold
     * "12", "<br>", then the description.
     */
    protected final Spanned buildDescription() {
        try {
            if (isActivityGone())
                return null;

            String accoDescription = "";
            String roomsText = "";
            if (poi.numberOfRooms > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("<br>");
                // The caption color comes from a string resource holding the main color.
                String roomCaption = WebHtmlHelper.colorize(getString(R.string.Number_of_rooms),
                        getResources().getString(R.string.pref_type_text_suggested_main_color_USING_GET_STRING));
                builder.append(WebHtmlHelper.bold(roomCaption));
                builder.append("<br>");
                builder.append(WebHtmlHelper.bold(String.valueOf(poi.numberOfRooms)));
                builder.append("<br>");
                roomsText = builder.toString();
            }
            if (showDescription) {
                Poi accommodation = Poi.findCurrentAccommodation(TripDao.getInstance(getContext()));
                // A missing accommodation gives null, which the check below treats like an empty
                // description.
                accoDescription = accommodation == null ? null : accommodation.description;
            }
            if (accoDescription != null && accoDescription.length() > 0) {
                StringBuilder builder = new StringBuilder();
                if (!CommonUtils.isBlank(roomsText))
                    builder.append(roomsText);
                builder.append(accoDescription);

                return AppUtils.fromHtml(builder.toString());
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    protected final Spanned buildInfoText() {
        try {
            if (isActivityGone())
                return null;
            String totalInfos = "";

            // Cost text is added only when the lookup record exists and the poi has a positive
            // subject id.
            if (getPoiInfo() != null
                    && poi != null
                    && poi.subjectId > 0) {

                String costInfo = poi.getCostsText(TripDao.getInstance(getContext()), getContext());
                if (costInfo != null && costInfo.trim().length() > 0) {
                    totalInfos += costInfo;
                }
            }

            if (totalInfos.length() > 0) {
                // A whitespace-only text becomes empty and is returned as an empty span.
                if (CommonUtils.isBlank(totalInfos))
                    totalInfos = "";

                // One trailing break is removed, e.g. "A<br>B<br>" becomes "A<br>B".
                if (totalInfos.endsWith("<br>")) {
                    try {
                        totalInfos = totalInfos.substring(0, totalInfos.lastIndexOf("<br>"));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }
                return AppUtils.fromHtml(totalInfos);
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

	//////////////////////////////////////////////
	//
	//  getters
	//
	//////////////////////////////////////////////

	public final Currency getPoiInfo() {
		// Looked up lazily and kept until onDestroy; a null result is retried on the next call.
		if (poiInfo == null) {
			poiInfo = Currency.findByContextId(TripDao.getInstance(getContext()));
		}
		return poiInfo;
	}

	//////////////////////////////////
	//
	// analytics
	//
	/////////////////////////////////


	/**
	 * Sends the poi view to the analytics.
	 */
	protected final void trackPoiView() {

		// Sends two screen views: a full path of guide, note, category and name, and a short one
		// with only the note, with different flags.
		if (poi != null && !isActivityGone()) {

			getContext();
			new EventParamsBuilder()
					.putInt("item_id", poi.poiId)
					.putString("item_category", poi.analyticsCategoryName)
					.putString("item_name", poi.name);

			String viewName = poi.guideName+"/Poi_View/" + poi.openingNote+"/"+poi.analyticsCategoryName+"/" + poi.name;
			TrackingHelper.sendScreenView(viewName, false, true, getContext());
			TrackingHelper.sendScreenView("/Poi_View/" + poi.openingNote, true, false, getContext());
		}
	}

	//////////////////////////////////
	//
	// rows
	//
	/////////////////////////////////

	protected final Object[] buildPictureRow() {
		String picture = poi.picture;
		int pictureSize = poi.pictureSize;
		// A sized URL is built only for a non-blank picture with positive size; otherwise the URL
		// element is null.
		String pictureUrl = !CommonUtils.isBlank(picture) && pictureSize > 0 ? ImageUrls.getSizedUrl(pictureSize, picture) : null;
		// Row type 1118 holds picture, caption and sized URL.
		return new Object[]{1118, picture, poi.pictureCaption, pictureUrl};
	}

	protected final Object[] buildPracticalInfoRow() {
		String info = poi.extraInfo;
		// Row type 115; only non-blank text is converted from HTML, otherwise the raw value (null
		// or blank) is kept.
		return new Object[]{115, !CommonUtils.isBlank(info) && info.trim().length() > 0 ? AppUtils.fromHtml(info) : info};
	}

	protected final Object[] buildDescriptionRow() {
		Object description = WebHtmlHelper.toSpanned(poi.description, getContext());
		// Row type 112; a null conversion becomes an empty string.
		return new Object[]{112, description == null ? "" : description};
	}

	/**
	 * Builds the description row as plain text without tags, cut to 2000 characters.
	 */
	protected final Object[] buildShortDescriptionRow(CustomAsyncTask task) {
		// Returns null when the page is gone or the task is cancelled, and an empty row for a
		// blank description or after a logged exception.
		try {
			if (!CommonUtils.isBlank(poi.description)) {
				// The lazy DOTALL pattern removes each tag, even one spanning lines, e.g.
				// "a<b>c</b>" becomes "ac".
				Matcher matcher = Pattern.compile("<.*?>", Pattern.DOTALL).matcher(poi.description);
				StringBuffer buffer = new StringBuffer();
				while (matcher.find()) {
					matcher.appendReplacement(buffer, "");
				}
				matcher.appendTail(buffer);
				String text = WebHtmlHelper.normalizeText(WebHtmlHelper.htmlToText(buffer.toString())).trim();
				if (!isActivityGone() && !task.isCancelled()) {
					// Example: 2500 characters of text keep only the first 2000.
					return new Object[]{112, AppUtils.fromHtml(text.substring(0, Math.min(text.length(), 2000)))};
				}
				return null;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return new Object[]{112, ""};
	}

	///////////////////////////////////////////////
	//
	// 	inner class
	//
	//////////////////////////////////////////////

	protected final class VisibilityLoadTask extends CustomAsyncTask {

		@Override
		protected final void onPreExecute() {
			PoiBaseFragment.this.onLoadStarted();
		}

		@Override
		protected final Object doInBackground() {
			return loadVisibility();
		}
		
		@Override
		protected final void onPostExecute(Object value) {
			// Never null, because loadVisibility returns a Boolean on every path.
			Boolean result = (Boolean) value;
			if (!isActivityGone()) {
				onVisibilityChanged(result.booleanValue());
			}
		}

		/**
		 * True only in the accommodation and add-to-trip browser modes when the trip has a visit
		 * for this poi; every other mode, a missing mode, a gone page or an exception gives false.
		 */
		private Boolean loadVisibility() {
			try {
				if (PoiBaseFragment.this.isActivityGone())
					return false;
				
				GuideBrowserMode appMode = AppSession.getInstance().getGuideMode();
				if (appMode != null) {
					switch (appMode) {
						case GUIDE_BROWSER_ACCO:
						case GUIDE_BROWSER_ADD_TO_MY_TRIP:
						case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
							return PoiBaseFragment.this.isInTrip();

						default:
							return false;
					}
				}
				return false;
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
				return false;
			}
		}
	}

    /**
     * Positive dialog buttons need no action on this page.
     */
    @Override
    public void onPositive(int id, String value, Object param) {
    }

    @Override
    public void onDismissed(int id) {
    }

    /**
     * Reloads the poi.
     */
    @Override
    public final void onPhotoChanged() {
        loadPoiById(poiNum);
    }

    /**
     * called by the photo source dialog
     */
    @Override
    public final void onPhotoSourceSelected(int mode) {
        // 0 opens the photo picker and 1 the camera; any other value is ignored.
        if (mode == 0) {
            AppNavigator.openPhotoPicker(this);
        } else if (mode == 1) {
            AppNavigator.openPhotoCapture(this);
        }
    }

}
