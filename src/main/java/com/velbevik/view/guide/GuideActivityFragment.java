/*
 * Builds the guide home screen. Loader 0 queries the screen items from TripDao in the background,
 * and onLoadFinished wraps the cursor in a GuideCellsAdapter on a recycler list that leaves
 * scrolling to the surrounding NestedScrollView. Dialog callbacks for names, points of interest,
 * geofences and guide updates call reloadLoader to requery. The scroll offset is saved in onPause
 * under KY_KEY_SCROLL_STATE and restored once after the next load through ScrollRestorer. The
 * augmented-reality button runs the camera check when enabled and checkAndOpenAr when disabled,
 * while InfoLoadTask sets its state through updateLocalInfo.
 */
package com.velbevik.view.guide;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.velbevik.AppNavigator;
import com.velbevik.action.GuideLauncher;
import com.velbevik.action.MtripActions;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.component.NestedScrollViewParallaxAnim;
import com.velbevik.view.component.OnClickWhenDisableLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.CategoryListFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.GeofenceSettingsDialog;
import com.velbevik.view.fragment.subjects.OtherSubjectsDialog;
import com.velbevik.view.fragment.subjects.SubjectSessionDialog;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.fragment.dialogs.GuideSyncDialog;
import com.velbevik.view.fragment.dialogs.ItinerarySaveDialog;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.preview.PreviewBannerFragment;
import com.velbevik.view.guide.tasks.InfoLoadTask;
import com.velbevik.view.guide.tasks.ItemToggleTask;
import com.velbevik.view.loader.CursorLoaderBase;

public class GuideActivityFragment extends MtripBaseFragment
		implements LoaderManager.LoaderCallbacks, View.OnClickListener, NameTextBinder.NameEditListener,
		CategoryPickerFragment.OnCategoryPickedListener, CategoryListFragment.OnCategoryListPickedListener,
		AddPoiDialogFragment.PoiDialogListener, GeofenceSettingsDialog.GeofenceListener,
		SubjectListDialog.SubjectSelectionListener,
		SubjectSessionDialog.OnSubjectSelectedListener, GuideSyncDialog.OnGuideUpdatedListener,
		ItinerarySaveDialog.ItinerarySavedListener {

    NestedScrollView scrollView;
	private StickyListHeadersRecyclerGridView gridView;
	private OnClickWhenDisableLinearLayout augmentedRealityButton;
	
	/**
	 * Receives actions from the list cells. Ordinary actions go to GuideActions together with this
	 * fragment, and the geofence cell either switches geofencing off or opens its settings dialog.
	 */
	private GuideCellsAdapter.ActionListener actionListener = new GuideCellsAdapter.ActionListener() {
		
		@Override
		public final void onAction(int actione, String uiCondition, String title, int more) {
			GuideActions.handleAction(GuideActivityFragment.this, actione, uiCondition, title, more);
		}
		
		@Override
		public final void onGeofenceClick() {
			boolean geofenceEnabled = activityData.getBoolean("IS_GEOFENCE_ACTIVED", false);
			// An active geofence is switched off by clearing the flag, starting LocationService
			// and reloading. An inactive one opens GeofenceSettingsDialog, and its activation
			// comes back through onGeofenceActivated.
			if ( geofenceEnabled ) {
				activityData.putBoolean("IS_GEOFENCE_ACTIVED", false);
				Context appCtx = getActivity();
				Intent intent = new Intent(appCtx, LocationService.class);
				appCtx.startService(intent);
				reloadLoader();
			}
			else {
				GeofenceSettingsDialog.open(getChildFragmentManager());
			}
		}
	};
	
    @Override
	public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        if ( !this.isActivityGone() && this.gridView != null ) {
        	GuideCellsAdapter adapter = new GuideCellsAdapter(cursor, this.actionListener, getContext());
        	this.gridView.setAdapter(adapter);
        	
        	if ( this.scrollView != null ) {
            	// Restore layout
            	int savedScroll = this.activityData.getIntOrZero("KY_KEY_SCROLL_STATE");
    	        if ( savedScroll > 0 && cursor != null && cursor.getCount() > 0) {
    	            this.scrollView.post(new ScrollRestorer(this));
    	        }
        	}
        }
    }
	
    /**
     * Expects an array of at least two entries. Index 0 becomes the local text, and index 1 goes
     * through Boolean.valueOf on its string, so "true" ignoring case enables the augmented-reality
     * button and anything else disables it. A null entry leaves its view unchanged, and nothing
     * happens once the view is gone.
     */
    public final void updateLocalInfo(Object[] infoReturned) {
		View mainView = this.getView();
		if ( mainView == null) {
			return;
		}

		TextView tvPoi = (TextView)mainView.findViewById(R.id.localTV);
		if ( tvPoi != null ) {
			Object objPoi = infoReturned[0];
			if ( objPoi != null ) {
				tvPoi.setText(objPoi.toString());
			}
		}

		if ( this.augmentedRealityButton != null ) {
			Object objEnabledAr = infoReturned[1];
			if ( objEnabledAr != null ) {
				this.augmentedRealityButton.setEnabled(Boolean.valueOf(objEnabledAr.toString()));
			}
		}
    }
	
	@Override
	public final void onPositive(int reasonId, String tag, Object referrer) {
		if ( reasonId == R.string.Are_you_the_provider_owner_of_this_point_of_interest__ ) {
			OtherSubjectsDialog.showOtherSubjects(this.getChildFragmentManager());
		}
		else {
			super.onPositive(reasonId, tag, referrer);
		}
	}
	
	@Override
	public final void onNegative(int cancelTitleId, String tag, Object referrer) {
		if ( cancelTitleId == R.string.Are_you_the_provider_owner_of_this_point_of_interest__ ) {
			OtherSubjectsDialog.showOtherSubjects(this.getChildFragmentManager());
		}
		else {
			super.onNegative(cancelTitleId, tag, referrer);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode == 844 ) {// getting BarcodeData when resultCode returned is 0
			if ( resultCode == CommonStatusCodes.SUCCESS ) {
				if ( data != null ) {
					Barcode barcode = data.getParcelableExtra("Barcode");

					String barcodeValue = barcode.rawValue;
					TrackingHelper.sendEvent("QR code", "scanned url", barcodeValue, false, false, this.getContext());
					
					if ( barcodeValue.startsWith("mtrip://") ) {
						String posKey = barcodeValue.substring(12);
                        TrackingHelper.sendEvent("QR code", "show poi", posKey, false, false, this.getContext());
						PoiDialogFragment.showFromKey(barcodeValue, 61000, (BaseMtripActivity)getActivity());
					}
					else {
						AppNavigator.showWebDialogNoLink(getChildFragmentManager(), "", barcodeValue, false);
					}
				}
			}
			else {
				// Any non-success status is tracked as a cancel, and its status-code name is shown
				// in a toast.
				TrackingHelper.sendEvent("QR code", "cancel", "", false, false, this.getContext());
				TravelGuideUtils.showNoticeToast(getActivity(), CommonStatusCodes.getStatusCodeString(resultCode));
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		
		// Destroys loader 0 and clears the adapter, then nulls the views and the listener. Later
		// callbacks such as onLoadFinished and onLoaderReset then find gridView null and do
		// nothing.
		this.getLoaderManager().destroyLoader(0);
		if ( this.gridView != null ) {
			this.gridView.clearAdapter();
		}
		this.gridView = null;
		this.scrollView = null;
		this.augmentedRealityButton = null;
		this.actionListener = null;
	}
	
	@Override
	public final boolean isEditable() {
		return true;
	}

	@Override
	public final boolean isDismissable() {
		return false;
	}

	@Override
	public final void onGeofenceActivated() {
		this.reloadLoader();
	}
	
	public final void reloadLoader() {
		// restartLoader drops the current query on id 0 and runs onCreateLoader again, so every
		// reload yields a fresh cursor and a new adapter in onLoadFinished.
		this.getLoaderManager().restartLoader(0, null, this); 
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.guide_activity_fragment,
        		container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	String tag = this.getClass().getName();
    	EmptyHolder excContext = new EmptyHolder();

    	this.scrollView = (NestedScrollView) view.findViewById(R.id.parallaxId);

    	this.gridView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
		// define layout for list
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getContext()) {
			@Override
			public final boolean canScrollVertically() {
				// This is the key to getting the parent to scroll,
				// else the parent ScrollView simply wont scroll
				return false;
			}
		};
		this.gridView.setLayoutManager(mLayoutManager);
		UtilsRecyclerView.addGroupSpacing(this.gridView, getResources(), false, 1);

    	
		View localLayout = view.findViewById(R.id.localLL);
    	if ( localLayout != null ) {
    		localLayout.setVisibility(View.GONE);
    	}

		this.augmentedRealityButton = (OnClickWhenDisableLinearLayout) view.findViewById(R.id.augmentedRealityBtn);

		View mainList = view.findViewById(R.id.mainListLayout);
		if ( mainList != null ) {
            // 178 of 255 is about 70 percent opacity; the red, green and blue bytes of
            // guideCellBkg are reused with this alpha.
            int bkgAlpha = 178;

            Context theContext = this.getContext();
            int bkg = AppUtils.getColorValue(theContext, R.color.guideCellBkg);
			mainList.setBackgroundColor(Color.argb(bkgAlpha, (bkg >> 16) & 0xFF, (bkg >> 8) & 0xFF, (bkg >> 0) & 0xFF));
		}

        View banner = view.findViewById(R.id.bannerInclude);
        banner.setBackgroundColor(0);

        // The upgrade banner, while the guide is neither bought nor unlocked by a coupon; it shows
        // itself in online mode (the guide without its offline map).
        Context appContext = getContext();
        AppSettings.getInstance(appContext);
        String product = AppSettings.getAppNameFor(appContext);
        // A PreviewBannerFragment is added only when both preferences are off and no fragment is
        // attached to bannerInclude yet, so a recreated view does not add a second one.
        if (!AppPreferences.isListPoiAroundMe(product, appContext) && !AppPreferences.isAlwaysShowAccommodation(product, appContext)
                && getChildFragmentManager().findFragmentById(R.id.bannerInclude) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.bannerInclude, new PreviewBannerFragment()).commit();
        }

        // featureA decides between attaching a CityAreaSelectorFragment and hiding its container.
        if ( AppState.getState(getContext()).featureA ) {
	        FragmentManager fragmentManager = this.getChildFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        Fragment cityAreaFragment = new CityAreaSelectorFragment();
	        fragmentTransaction.add(R.id.cityAreaFragContainer, cityAreaFragment);
	        fragmentTransaction.commit();
        }
        else {
        	View cityLayout = view.findViewById(R.id.cityAreaFragContainer);
        	cityLayout.setVisibility(View.GONE);
        }
        
    	Activity mainActivity = this.getActivity();

    	// Forward scroll changes to the activity
		if ( mainActivity instanceof ScrollViewParallaxAnim.ScrollChangedListener ) {
            // Forwarding needs both a listening activity and the parallax subclass of the scroll
            // view; otherwise scroll changes are not reported.
            if ( this.scrollView instanceof NestedScrollViewParallaxAnim) {
                ((NestedScrollViewParallaxAnim)this.scrollView).setOnScrollChangedListener(
                        (ScrollViewParallaxAnim.ScrollChangedListener) mainActivity);
            }
		}
		
        // Image size
        ImageView iview = (ImageView)view.findViewById(R.id.headerIV);
        
        ViewGroup.LayoutParams params = iview.getLayoutParams();
        // The header height is a fraction of the screen height: with 1920 pixels and a divisor of
        // 4 it is 480. The image, drawable and background are then cleared, so the header shows
        // nothing.
        params.height = this.activityData.screenHeight / AppPreferences.getImageHeightDivisor();
        
        iview.setImageBitmap(null);
        iview.setImageDrawable(null);
        iview.setBackgroundResource(0);
        iview.setBackgroundColor(0);
        
        // The button has two paths: onClick runs the camera check while it is enabled, and
        // ArAvailabilityCondition runs checkAndOpenAr when the disabled button is clicked.
        this.augmentedRealityButton.setOnClickListener(this);
    	this.augmentedRealityButton.setOnClickWhenEnabledListener(
    			new ArAvailabilityCondition(this));
    	
    	view.findViewById(R.id.favoriteBtn).setOnClickListener(this);
    	view.findViewById(R.id.searchBtn).setOnClickListener(this);
    	view.findViewById(R.id.nearByBtn).setOnClickListener(this);
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // initLoader reuses loader 0 if it already exists, for example after a configuration
        // change, and otherwise creates it.
        this.getLoaderManager().initLoader(0, null, this);
        
        InfoLoadTask infoLoadTask = new InfoLoadTask(this);
		infoLoadTask.execute();
    }
    
	@Override
	public void onPause() {
		super.onPause();

        if ( this.scrollView != null ) {
	        // Save layout
	        int scrollViewY = this.scrollView.getScrollY();
	        // Only a positive offset is written, so scrolling back to the top leaves an earlier
	        // saved value in place until restoreScrollPosition removes it.
	        if ( scrollViewY > 0 ) {
				this.activityData.putInt("KY_KEY_SCROLL_STATE", scrollViewY);
	        }
        }
	}

	@Override
	public void onClick(View vi) {

		// The cast sits outside the try, so a host that is not a BaseMtripActivity throws here;
		// exceptions from the actions inside the try are logged.
		BaseMtripActivity activity = (BaseMtripActivity)getActivity();

		try {
			switch ( vi.getId() ) {
				case R.id.upgradeBtn: {
					Context applicationContext = activity.getApplicationContext();
					AppSettings.getInstance(applicationContext);
					activity.addToCart(AppSettings.getAppNameFor(applicationContext), true);
					break;
				}

				case R.id.favoriteBtn: {
					GuideLauncher.openFavoriteList(activity);
					break;
				}

				case R.id.searchBtn: {
					AppNavigator.openMoreSearchPoiList(activity);
					break;
				}

				case R.id.nearByBtn: {
					MtripActions.checkLocationAndNotify(activity);
					break;
				}

				case R.id.augmentedRealityBtn: {
					MtripActions.checkCameraAr(activity);
					break;
				}
			}
		}
        catch ( Exception e ) {
			AppUtils.logThrowable(e, false);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // loadInBackground runs off the UI thread. Any exception is logged and null is returned,
        // so onLoadFinished then receives a null cursor.
        return new CursorLoaderBase(this.getContext()) {

            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            private Cursor loadCursor() {
                try {
                    TripDao tripDao = TripDao.getInstance(GuideActivityFragment.this.getContext());
                    Cursor cursor = SubjectItem.getScreenItems(tripDao);
                    return cursor;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

        };
	}
	
    @Override
	public void onLoaderReset(Loader loader) {
    	if ( !this.isActivityGone() ) {
	    	if ( this.gridView != null ) {
	    		this.gridView.setAdapter(null);
	    	}
	    }
    }

	@Override
	public final void onNameEdited() {
		this.reloadLoader();
	}

	@Override
	public final void onSubjectSelected(int subjectId) {
		// The picker's choice comes back through the three-argument onCategoryPicked, which opens
		// the selection dialog.
		CategoryPickerFragment.open(getChildFragmentManager(), subjectId);
	}

	@Override
	public final void onCategoryPicked(int groupId, int itemId, boolean resubscribe) {
		AppNavigator.showSelectionDialog(-1, groupId, itemId, -1, getChildFragmentManager(), false);
	}

	@Override
	public final void onItinerarySaved() {

	}

	@Override
	public final void onPoiAdded(int poiId, boolean exclusive) {
		this.reloadLoader();
	}

	@Override
	public final void onPoiDeleted() {
		this.reloadLoader();
	}

	@Override
	public final void onGuideUpdated() {
		this.reloadLoader();
	}

	@Override
	public final void onCategoryPicked(int catListId, int catId) {
		// A pick from a category list toggles that item in the background through ItemToggleTask.
		ItemToggleTask cellsAdapterTask = new ItemToggleTask(this, catListId, catId);
		cellsAdapterTask.execute();
	}

	@Override
	public final void onPositionSelected(int posId) {
		OpenSubjectTask iShareTask = new OpenSubjectTask(this, posId);
		iShareTask.execute();
	}

	/**
	 * Runs when the disabled augmented-reality button is clicked. On Android 6 and later both
	 * camera and fine-location permissions are needed: with both granted, state is 1148. Otherwise
	 * it requests the camera permission, or the location one if the camera is already granted,
	 * under code 54, and sets 1140, which skips the device checks. Before Android 6, state is
	 * 1147. For example, with the camera granted and location denied, it requests location and
	 * returns false.
	 */
	static boolean checkAndOpenAr(GuideActivityFragment fragment) {
		BaseMtripActivity activity = (BaseMtripActivity) fragment.getActivity();

		int state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check whether the Camera permission has been granted
            int cameraPermission = ActivityCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA);
            // True means the camera permission is missing; the location flag below works the same
            // way.
            boolean isCameraPermission = (cameraPermission != PackageManager.PERMISSION_GRANTED);

            int locationPermission = ActivityCompat.checkSelfPermission(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean isLocationPermission = (locationPermission != PackageManager.PERMISSION_GRANTED);

			if ( !isCameraPermission && !isLocationPermission ) {
				state = 1148;
			}
			else {
				// permission hasn't been granted yet
                if (isCameraPermission) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            54);
                }
                else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            54);
                }
				state = 1140;
			}
        } else {
            // permission has been granted, continue as usual
            state = 1147;
        }

		// No permission request pending: check the device before opening augmented reality
		if ( (state != 1140) && (state != 1149 ) ) {
			// Device checks run in order. Without a camera, sendErrorEmail gets the no-camera
			// text. With location services off, the GPS dialog opens with 45535, whose result
			// reruns the camera check in the activity. With full sensor support, checkGpsEnabled
			// gates the camera check. Without it, a dialog explains that the feature is
			// unavailable.
			if ( !AppUtils.hasCamera(activity.getApplicationContext()) ) {
				AppNavigator.sendErrorEmail(activity, activity.getString(R.string.No_camera_available));
			}
			else if ( !AppUtils.isLocationEnabled(activity.getApplicationContext()) ) {
				activity.showGpsDialog(45535);
			}
			else if ( AppUtils.hasFullSensorSupport(activity.getApplicationContext()) ) {
				boolean gpsDisabled = activity.checkGpsEnabled(45535);
				// The camera check runs only when checkGpsEnabled returns false.
				if ( !gpsDisabled ) {
					MtripActions.checkCameraAr(activity);
				}
			}
			else {
				AppNavigator.showDialogWithTitle(activity.getSupportFragmentManager(),
						activity.getString(R.string.Cancel),
						activity.getString(R.string.Settings),
						activity.getString(R.string.We_re_sorry_but_the_Augmented_Reality_feature_is_not_available_as_your_device_does_not_have_GPS_and_or_a_Compass__),
						45535, null);
			}
		}
		// Always false; onDisabledClick hands this value back to the button.
		return false;
	}

	/**
	 * Scrolls smoothly to the saved offset and then removes the key, so a position is restored
	 * only once; a missing key scrolls to 0. Nothing happens when the activity is gone or when the
	 * scroll view or activityData is null.
	 */
	static void restoreScrollPosition(GuideActivityFragment fragment) {
		if ( !fragment.isActivityGone() &&
				fragment.scrollView != null && fragment.activityData != null) {
			fragment.scrollView.smoothScrollTo(0, fragment.activityData.getIntOrZero("KY_KEY_SCROLL_STATE"));
			fragment.activityData.removeKey("KY_KEY_SCROLL_STATE");
		}
	}
}
