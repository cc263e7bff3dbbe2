/*
 * Loads a cursor of POIs off the UI thread, using the subclass's query and saved filters, then
 * pages through it with one detail fragment per row. Preferences keyed by the concrete activity
 * class and app name (and by subject id for filters) hold the subject, sort option, dates, page
 * position and POI id, so a reopened screen resumes on the same page. Page changes update those
 * preferences, toggle the share buttons and log the view. Scroll offsets feed applyScrollAlpha,
 * which recolors the banner and buttons. Button clicks, dialog answers and import events are
 * routed to the fragment of the visible page.
 */
package com.velbevik.view.poi;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.CursorQuery;
import com.velbevik.session.AppSession;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.CityRepository;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.task.ShareTask;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseFacebookActivity;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.BackgroundTask;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.fragment.accommodation.TripFormCallback;
import com.velbevik.view.fragment.dialog.ShareOptionsDialog;
import com.velbevik.view.fragment.itinerary.VoyageItemViews;
import com.velbevik.view.fragment.poi.detail.PoiDetailPageFragment;
import com.velbevik.view.fragment.poi.detail.PoiPageFragments.PoiPageFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Pager of POI detail pages with a bottom bar of share, Facebook share, postcard and back buttons
 * whose colors fade while the page is scrolled.
 */
@Deprecated
public abstract class BaseBrowsePoiActivity extends BaseFacebookActivity implements  View.OnClickListener ,ScrollViewParallaxAnim.ScrollChangedListener , TripFormCallback ,ShareOptionsDialog.OnOptionSelectedListener, ActivityCallbacks {
	
	/**
	 * Subject id used in the filter keys and the query. -1 means not yet resolved, and
	 * initPoiState then loads it from preferences on the loader thread.
	 */
	protected int currentId = -1;
	
	PoiPagerAdapter pagerAdapter;
	ViewPager viewPager;
	/**
	 * True while the pager is not idle. It starts true, so shareLink does nothing until the loader
	 * has attached the adapter and cleared it.
	 */
	boolean pageDragging = true;
	protected Location location;
	private View waitingView;
	private TextView shareFacebookButton;
	private TextView shareButton;
	private TextView postcardButton;
	private TextView backButton;
	private View bannerView;
	
	
	/**
	 * RGB parts of the top bar color, recombined with a scroll-driven alpha for the banner
	 * background.
	 */
	private int topBarR, topBarG, topBarB;
	/**
	 * RGB of the shadow behind the bottom buttons; the alpha is chosen separately each time.
	 */
	private int shadowR, shadowG, shadowB;
	/**
	 * RGB of the bottom bar text color, used once the banner is at least half opaque.
	 */
	private int bottomBarR, bottomBarG, bottomBarB;
	private int pressedColor;
	private int lightGreyColor;
	
	/**
	 * State sets for the button ColorStateLists: pressed, then not enabled (a negative attribute
	 * matches when the state is absent), then an empty set that matches anything. Because the
	 * first matching entry wins, the empty set must stay last.
	 */
	int [][]  colorStates = new int[][]{
	        new int[]{android.R.attr.state_pressed}, 
	        new int[]{-android.R.attr.state_enabled},
	        new int[]{} 
	};
	
	@Override
	final public void onImportResult(Integer idImportAction, Integer status, String messageCode) {
		// Hands the import result to a dialog runnable on the UI thread, so it can touch views
		// whichever thread reports it.
		runOnUiThread(new PoiDialogRunnable(this,idImportAction, status, messageCode));
	}
	
	@Override
	final public void onImportStarted(int idImportAction) {
		currentFragment().onImportStarted(idImportAction);
	}
	
	final  synchronized PoiPageFragment currentFragment() {
		return logIn(viewPager.getCurrentItem());
	}
	
	final public synchronized PoiPageFragment  logIn(int posNumber) {
		// Asks the adapter for the fragment at that position. The result can be null, so callers
		// check it, and the adapter must already exist; it is set only after the loader finishes.
		PoiPageFragment poiPageFragment 
			= (PoiPageFragment) pagerAdapter.getFragment(posNumber);
		
		return poiPageFragment;
	}
	
	@Override
	final protected void shareLink( int idPOI) {
		
		// Facebook publishing is skipped while a swipe is under way or the activity is closing, so
		// it never targets a page that is leaving.
		final boolean notScrolling = !pageDragging; 
		if (notScrolling && !isFinishing()) {
			PoiPageFragment fragment 
				= currentFragment();
			
			if(fragment != null) {
				fragment.publishOnFacebook (idPOI);
			}
		}
	}
	

	private int targetPage;
	private int selectedPage;
	/**
	 * Attached only after the adapter is set. It tracks the swipe target, persists the selected
	 * page and drives the dragging flag.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int newPage, float ratio, int offsetSlide) {
		
			// targetPage follows the page the swipe leans toward: past a 5% offset it is the next
			// page, otherwise the left page. Example: on page 3 with ratio 0.3 it becomes 4; at
			// ratio 0.02 it falls back to 3.
			if(newPage == selectedPage) {
				
				if(ratio > 0.05) {
					if((newPage+1) != targetPage) {
						targetPage = newPage + 1;
						return;
					}
				}else if (newPage != targetPage) {
					targetPage = newPage;
					return;
				}
			} else {
				
				if(ratio > 0.05) {
					if((newPage+1) != targetPage) {
						targetPage = newPage + 1;
						return;
					}
				}else if (newPage != targetPage) {
					targetPage = newPage;
					return;
				}
			}
			
		}
		
		@Override
		public void onPageSelected(final int newPage) {
			// A null fragment skips the preference and button updates, but the bar colors are
			// still reapplied below.
			final PoiPageFragment fragment = logIn(newPage);
			final int dbId;
			if(fragment != null) {
				
				if(shareButton != null &&  shareFacebookButton != null) {
					
					Poi poi  = fragment.getPoi();
					if(poi != null) {
						
						AnalyticsLogger.logActivityView("POI-SWIPE");
						dbId = poi.dbId;
						// Saving the POI id and position lets the loader's onPostExecute reopen
						// the pager on this page next time.
						prefs.putInt( getPoiIdKey(), dbId);
						prefs.putInt(getCurrentPositionKey(), newPage);
						prefs.putInt(getSelectionKey(), newPage);
						// POIs with poiId of zero or less hide both share buttons; the Facebook
						// button also needs shareDialogAvailable.
						boolean mustEnable = poi.poiId > 0;
						shareButton.setVisibility( mustEnable == true ? View.VISIBLE :  View.GONE);
						shareFacebookButton.setVisibility( mustEnable == true  && shareDialogAvailable ? View.VISIBLE :  View.GONE);
						
						if(poi.poiId > 0) {
							
							// Records the view off the UI thread; a failure is only logged, so
							// swiping goes on.
							new BackgroundTask(){
								@Override
								protected Void doInBackground() {
									try {
										
										Poi.trackPoiView(TripDao.getInstance(getApplicationContext()), dbId, BaseBrowsePoiActivity.this);
									} catch (Exception e) {
										
										AppUtils.logThrowable(e, false);
									}
									return null;
								}
							}.execute();
						}
					}
				}
				
			}
			// Clamped at zero so applyScrollAlpha never gets a negative offset here.
			int offsetY = Math.max(0, viewPager.getVerticalScrollbarPosition()) ;
			applyScrollAlpha(offsetY);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging and settling both count as a swipe in progress; only idle clears the flag.
			pageDragging = (state != ViewPager.SCROLL_STATE_IDLE);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Any exception from a handler is logged, and the guide activity is opened in place of
		// this screen.
		try {
			
			if(!isFinishing()) {
				
				// The back button has its own BackClickListener, so only the three share-side ids
				// are handled here.
				switch(v.getId()) {
				
					case R.id.shareFacebookBtn:
						onClickShareFacebook();
						break;
					case R.id.shareBtn2:
						onClickShare();
						break;
					case R.id.postcardBtn2:
						onClickPostcard();
						break;
				}
			}
		} catch(Exception e) {
			
			AppUtils.logThrowable(e, false);
			AppNavigator.startGuideActivity(this);
		}
	}
	
	private void onClickPostcard() {
		PoiPageFragment fragment = currentFragment();
		Poi poi  = fragment.getPoi();
		// Only a loaded POI opens the postcard screen, which receives this activity's own intent.
		if(poi != null) {
			Intent data = getIntent();
			AppNavigator.openPoiForResult(poi.dbId, this, AppSession.getInstance().getGuideMode(), data);
		} 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// RESULT_OK for request codes 645 or 923 starts a route toward the end POI id kept in app
		// preferences; every other result goes to the parent.
		if(resultCode == RESULT_OK &&
				(requestCode ==  645 
				|| requestCode == 923)
		) {
			int itemId = AppPreferences.getEndPoiId(getApplicationContext());
			MapPoiHelper.startRouteFromIntent( data, itemId, this);
		} else {
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy() {
		// Closes the adapter held in the field and the one attached to the pager, then nulls the
		// views, listener and colorStates. applyScrollAlpha returns early once any of them is
		// null.
		super.onDestroy();
		if(pagerAdapter != null) {
			pagerAdapter.close();
			pagerAdapter = null;
		}
		if(viewPager != null) {
			
			PoiPagerAdapter adapter = (PoiPagerAdapter)viewPager.getAdapter();
			if(adapter != null) {
				adapter.close();
			}
		}
		viewPager = null;
		pageChangeListener = null;
		location = null;
		waitingView = null;
		shareButton = null;
		backButton = null;
		shareFacebookButton = null;
		postcardButton = null;
		bannerView = null;
		colorStates = null;
	}
	
	
	@Override
	protected void initServices(Bundle savedInstanceState) {
		// Builds the screen and starts the cursor loader. The views and colors set here must exist
		// before the loader's onPostExecute or any scroll callback uses them.
		super.initServices(savedInstanceState);
		
		AnalyticsLogger.logActivityView("POI");
		setContentView(R.layout.guide_html_poi_pager_activity );
		bannerView = findViewById(R.id.bannerPoiViewFL);
		// The banner swallows every touch so taps over it do not reach the page below, and it
		// stays transparent until the page is scrolled.
		bannerView.setOnTouchListener(TouchBlocker.instance);
		bannerView.setBackgroundColor(Color.TRANSPARENT);
		
		// Only the RGB bytes are kept, because Color.argb later supplies an alpha derived from the
		// scroll position.
		int color = AppUtils.getColorValue(getApplicationContext(), R.color.topBarBkgColor);
		topBarR = (color >> 16) & 0xFF; // Extract the red component
		topBarG = (color >> 8) & 0xFF; // Extract the green component
		topBarB =  (color >> 0) & 0xFF; // Extract the blue component
		
		int shadowColor = AppUtils.getColorValue(getApplicationContext(), R.color.darkGreyColor_shadow);
		shadowR = (shadowColor >> 16) & 0xFF; // Extract the red component
		shadowG = (shadowColor >> 8) & 0xFF; // Extract the green component
		shadowB =  (shadowColor >> 0) & 0xFF; // Extract the blue component
		
		int bottomBarFg = AppUtils.getColorValue(getApplicationContext(), R.color.bottomBarTextIconColor);
		bottomBarR = (bottomBarFg >> 16) & 0xFF; // Extract the red component
		bottomBarG = (bottomBarFg >> 8) & 0xFF; // Extract the green component
		bottomBarB = (bottomBarFg >> 0) & 0xFF; // Extract the blue component
		
		pressedColor = AppUtils.getColorValue(getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
		lightGreyColor = AppUtils.getColorValue(getApplicationContext(), R.color.ultraLightGreyColor);
		
		waitingView = findViewById(R.id.waitingV);
		if(waitingView != null) {
			waitingView.setVisibility(View.VISIBLE);
		}
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		shareFacebookButton = (TextView)findViewById(R.id.shareFacebookBtn);
		shareFacebookButton.setVisibility( shareDialogAvailable ?  View.VISIBLE : View.GONE );
		shareFacebookButton.setOnClickListener(this);
		shareButton = (TextView)findViewById(R.id.shareBtn2);
		shareButton.setOnClickListener(this);
		postcardButton = (TextView)findViewById(R.id.postcardBtn2);
		backButton = (TextView)findViewById(R.id.backBtn);
		backButton.setOnClickListener(new BackClickListener(this));
		// Buttons start with a half-opaque shadow, the same as the largest inside alpha that
		// applyScrollAlpha allows (127).
		int alpha = 127;
		alpha = Math.abs(alpha);
		shareFacebookButton.setBackgroundColor(Color.argb(alpha, shadowR, shadowG, shadowB));
		shareButton.setBackgroundColor(Color.argb(alpha,shadowR, shadowG, shadowB));
		postcardButton.setBackgroundColor(Color.argb(alpha,shadowR, shadowG, shadowB));
		backButton.setBackgroundColor(Color.argb(alpha,shadowR, shadowG, shadowB));
		// Pressed, disabled and default text colors follow the order of colorStates; the default
		// is white before any scroll.
		ColorStateList csl = new ColorStateList(
				colorStates,
                new int[]{pressedColor, lightGreyColor, Color.WHITE}
        );
		shareFacebookButton.setTextColor(csl);
		shareButton.setTextColor(csl);
		postcardButton.setTextColor(csl);
		backButton.setTextColor(csl);
		
		postcardButton.setOnClickListener(this);
		
		// Loads the cursor off the UI thread while the waiting view is shown. A null result means
		// the activity is finishing or loading failed.
		new BackgroundTask() {

			@Override
			protected void onPreExecute() {
				if(waitingView != null) {
					waitingView.setVisibility(View.VISIBLE);
				}
			};
			
			@Override
			protected Cursor doInBackground() {
				return loadCursor();
			}
			private Cursor loadCursor() {
				new EmptyHolder();
				new EmptyHolder();
				
				try {
					// Resolves currentId first, because the option, date and municipality keys
					// below embed it.
					initPoiState();
					Trip template = Trip.getCurrentTemplate(TripDao.getInstance(getApplicationContext()));
					
					// Each isFinishing check drops the work early if the activity closed during
					// the previous database step.
					if(isFinishing()) {
						return null;
					}
					
					// A blank saved sort option is replaced by a default based on whether the trip
					// template has dates and whether the subject is an event. That default is then
					// saved for later runs.
					String opt = prefs.getString(getOptCompKey()); 
					SubjectDetails sub = SubjectItem.getSubjectDetails(TripDao.getInstance(getApplicationContext()), currentId);
					if(CommonUtils.isBlank(opt)) {
						boolean hasDates = template.hasDates();
						opt = TravelGuideUtils.getTripSortKey(hasDates, sub.isEvent() );
						prefs.putString(getOptCompKey(), opt);
					}
					Date startDate = null;
					Date endDate = null;
					// Only the two date-based sort options build a range, from the saved start and
					// end times (-1 when absent) and the template. Other options leave both dates
					// null.
					if("trip_dates".equalsIgnoreCase(opt) || "ac_date".equalsIgnoreCase(opt) ) {
						long startDateL = prefs.getLongPref(getStartDateKey(), -1);
						long endDateL = prefs.getLongPref(getEndDateKey(), -1);
						boolean isEvent = sub.isEvent();
						Date [] arr = TravelGuideUtils.getDateRange(startDateL, endDateL, template );
						startDate = arr[0];
						endDate = arr[1];
					
					}
					
					if(isFinishing()) {
						return null;
					}
					// The saved tag, municipality and interest list narrow the query; missing
					// values fall back to -1 or an empty string.
					final int keyTagTo = prefs.getIntPref(getKeyTag(), -1);
					
					String municipality = prefs.getStringWithDefault(getMunicipalityKey(), "");
					String interest = prefs.getStringWithDefault(getSubtitle(), "");
					ArrayList<Integer> keyTags = CommonUtils.parseIntList(interest, null);
					
					
					// The concrete subclass decides what to query through getCurrentToken. The
					// shared filters, trip day number and template row id are passed along to it.
					Cursor cursor = getCurrentToken().query( keyTags , currentId, opt, startDate, endDate, TripDao.getInstance(getApplicationContext()), 0, prefs.getStringWithDefault(getMessageKey(), ""),  template.currentDayNumber, null, keyTagTo ,  municipality
							, sub , template.rowId, false
							);
					
					if(isFinishing()) {
						return null;
					}
					
					cursor = AppUtils.rewindCursor(cursor);
					return cursor;
				} catch (Exception e) {
					
					// Any failure is logged and yields null, which hides the waiting view and
					// leaves the pager without an adapter.
					AppUtils.logThrowable(e, false);
				}
				return null;
				
			}
			
			@Override
			protected void onPostExecute(Object result) {
				Cursor cursor = (Cursor) result;
				
				getClass().getName();
				new EmptyHolder();
				// A closing activity gets no adapter, so no fragments are created for it.
				if(isFinishing()) {
					return ;
				}
				
				try {
					
					if(cursor == null) {
						if(waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}
					} else {
						
						// Restores the last saved page, or the first when none was saved.
						// setCurrentItem without animation jumps straight to it.
						final int startPoint =  prefs.getIntPref(getCurrentPositionKey(),0);
						boolean takeFirstCurrentDayNumber = getIntent().getBooleanExtra("takeFirstCurrentDayNumber", false);
						pagerAdapter =  new PoiPagerAdapter(
								getSupportFragmentManager(), cursor, 
								takeFirstCurrentDayNumber
								);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(startPoint, false);
						// Both trackers start on the restored page so onPageScrolled compares
						// against it.
						selectedPage = startPoint;
						targetPage = startPoint;
						if(waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}
						// Clearing the flag lets shareLink act now that pages exist.
						pageDragging = false;
						startLocationService(3992, false);
						// Removing before adding keeps the listener registered once even if this
						// runs again.
						viewPager.removeOnPageChangeListener(pageChangeListener);
						viewPager.addOnPageChangeListener( pageChangeListener);
					}
				} catch (Exception e) {
					
					AppUtils.logThrowable(e, false);
				}
				
			}
		}.execute();
	}
	
	/**
	 * Creates one detail fragment per cursor row.
	 */
	private static final class PoiPagerAdapter  extends CursorPagerAdapter {
		
		private final boolean takeFirstDay;

		public PoiPagerAdapter(FragmentManager fm, Cursor cursor, boolean takeFirstDay) {
			super(fm, cursor);
			this.takeFirstDay = takeFirstDay;
		}

		@Override
		public final Fragment createFragment(Cursor cursor) {
			// The first column holds the POI id passed to the detail fragment; the type passed is
			// always -1 here.
			int id = cursor.getInt(0);
			int columnIndex = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
			
			int fbType = -1;
			
			PoiDetailPageFragment fragment = PoiDetailPageFragment.newInstance( id, fbType, false);
			return  fragment;
		}
	}
	
	
	/**
	 * Each preference key combines a prefix, the concrete class from getActivityClass and the app
	 * name, so each browse screen keeps separate state. The filter keys also add currentId;
	 * example: currentId 12 gives optComp_new_<class>_12_<app>.
	 */
	@Override
	public final String getSubjectKey() {
		
		String mKey = getActivityClass().getName() ;
		
		return "KY_CURRENT_SUBJECT_" + mKey + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String getMessageKey() {
		String mKey = getActivityClass().getName() ;
		return "mess_" + mKey + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String getStartDateKey() {
		String mKey = getActivityClass().getName() ;
		// Embeds currentId, so it must be built after initPoiState has resolved the subject;
		// before that the key holds -1.
		return "optComp_new_startdate_" + mKey + "_" +currentId +"_" + AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String getEndDateKey() {
		String mKey = getActivityClass().getName() ;
		return "optComp_new_enddate_" + mKey + "_" +currentId +"_" + AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String	getOptCompKey() {
		String mKey = getActivityClass().getName() ;
		return "optComp_new_" + mKey + "_" +currentId +"_" + AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String getSelectionKey() {
		String mKey = getActivityClass().getName() ;
		return "current_selection_" + mKey + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public String getPoiIdKey() {
		String key = getActivityClass().getName() ;
		return "id_poi_key_of_br_" + key + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getCurrentPositionKey() {
		String key = getActivityClass().getName() ;
		return "CURRENT_POSITION_POI_" + key + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	public final String getKeyTag() {
		String mKey = getActivityClass().getName() ;
		return "KY_KEY_TAG_" + mKey + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getMunicipalityKey() {
		String mKey = getActivityClass().getName() ;
		return "current_municipality_key_" + mKey + "_"+currentId +"_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	@Override
	final public void onNegative(int idx, String key, Object data) {
		
		// For the prompt about showing the location in Maps, the negative answer opens the map URL
		// in the browser. This happens only with a network connection and a loaded POI; other
		// dialogs go to the parent.
		if(idx == R.string.Do_you_want_to_show_this_location_in_the_Maps_application__) {
			
			PoiPageFragment fragment 
				= currentFragment();
			
			if(fragment != null) {
				
				Poi poi = fragment.getPoi();
				if(checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet) && poi != null) {
					
					AppNavigator.openBrowserUrl(MapPoiHelper.buildMapUrlForPoint(poi), this);
				}
			}
		} else {
			super.onNegative(idx, key, data);
		}
	}
	
	@Override
	public final void onScrollChanged(int offset) {
		applyScrollAlpha(offset);
	}
	
	private void applyScrollAlpha(int offset) {
		
		if(!isFinishing()) {
			
			if(shareButton != null && postcardButton != null && backButton != null && colorStates != null && bannerView != null && shareFacebookButton != null) {
				
				// The fade distance is four button heights. Example: height 50 gives transparent
				// 200; offset 100 gives ratio 0.5 and banner alpha 127, and offset 200 or more
				// gives 255.
				int animHeight = postcardButton.getHeight();
				int transparent = animHeight * 4;
				// Before layout the height is 0 and these divisions give NaN, which casts to int
				// 0. The banner then stays transparent, the shadow is capped at 127 and the text
				// is opaque white.
				float ratio = Math.min(offset, transparent) / (float)transparent;
				int backgroundAlpha = (int)(255 *ratio);
				backgroundAlpha = Math.max(0, Math.min(255, backgroundAlpha)) ;
				
								
				// The offset is floored at 60, so shadow and text are already partly faded at the
				// top. Example with transparent 200: offset 0 uses 60, halfRatio 0.6, and
				// insideAlpha and fgAlpha 102; offset 100 or more gives 0.
				int min = Math.max(offset, 60);
				float halfRatio = Math.min(min , transparent/2) / (float)(transparent/2);
				int insideAlpha = 	255 - (int) (255*halfRatio); // from max to 0
				insideAlpha = Math.max(0, Math.min(127, insideAlpha)) ;
				int fgAlpha = 	255 - (int) (255*halfRatio);
				fgAlpha  = Math.max(0, Math.min(255, fgAlpha)) ;
				
				bannerView .setBackgroundColor(  Color.argb(backgroundAlpha, topBarR, topBarG, topBarB));
				ColorStateList csl;
				// Below half banner opacity the text stays white with alpha at least 35. Past it,
				// the text switches to the bottom bar color, with alpha rising as the offset nears
				// transparent.
				if( backgroundAlpha < 127) {
					csl = new ColorStateList(
							colorStates,
				            new int[]{pressedColor, lightGreyColor, Color.argb(Math.max(35, fgAlpha), 255, 255, 255)}
				    );
				} else {
					int target = 0;
					
					// Example with transparent 200: offset 100 gives smallRatio 1, alpha 255,
					// target 0 and fg 30; offset 200 gives smallRatio 0.6, target 102 and fg 102.
					float smallRatio = Math.min( Math.max(transparent - offset, 60), transparent/2) / (float)(transparent/2);
					int alpha = (int) ((smallRatio * 255));
					alpha = Math.max(0, Math.min(255, alpha)) ;
					target = 255 - alpha;
					int fg = Math.max(30, target);
					
					csl =  new ColorStateList(
							colorStates,
				            new int[]{pressedColor, lightGreyColor, Color.argb(fg, 
				            		bottomBarR,
				            		bottomBarG,
				            		bottomBarB
				            		)}
				    );
				}
				shareFacebookButton.setTextColor(csl);
				shareButton.setTextColor(csl);
				postcardButton.setTextColor(csl);
				backButton.setTextColor(csl);
				// The shadow uses insideAlpha, clamped to 127 above, so it never goes past half
				// opacity.
				int lightColor = Color.argb(insideAlpha,shadowR, shadowG, shadowB);
				shareFacebookButton.setBackgroundColor(lightColor);
				shareButton.setBackgroundColor(lightColor);
				postcardButton.setBackgroundColor( lightColor);
				backButton.setBackgroundColor( lightColor);
			}
		}
	}
	
	@Override
	public void onBackAction() {
		
	}
	
	@Override
	public final void onFormCleared() {
		
	}
	

	
	@Override
	public final void onStepSelected(int idStep) {
		AppNavigator.openVoyage(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the waiting view whenever the activity stops.
		View view = waitingView;
		if(waitingView != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onFormSubmitted() {
		onBackAction();
	} 
	
	@Override
	public final boolean isFacebookUsable() {
		return true;
	}
	
	
	/**
	 * Runs on the loader thread before the query. Location is filled from the cache only if
	 * missing, and currentId from the saved subject only if still -1; if it stays -1, the
	 * activity's saved keys are cleared and the guide activity is opened.
	 */
	protected final void initPoiState() {
		try {
			
			if(location == null) {
				location = LocationCache.getInstance().getFreshLocation();
			}
			
			if(currentId == -1)
				currentId = this.prefs.getIntOrZero(getSubjectKey());
			
			if(currentId == -1) {
				prefs.removeKeys(getSubjectKey(), "is_search_open_"+ 
						getActivityClass().getName()
						+ "_"+ AppSettings.getInstance(getApplicationContext()).getAppName(), getMessageKey() 
						, getSubjectKey(), 
						  getCurrentPositionKey()
						,getPoiIdKey()
						, getSelectionKey()
						);	
				AppNavigator.startGuideActivity(this);
			}
		}catch(Exception e) {
			// Failures are only logged; the loader continues with whatever state was already set.
			AppUtils.logThrowable(e, false);
		}
	}
	
	@Override
	public final void onOptionSelected(int optionIndex) {
		
		// Share options act on the POI of the visible page; nothing happens without a fragment or
		// POI.
		PoiPageFragment fragment = currentFragment();
		if (fragment == null) {
		    return;
		}
		Poi poi = fragment.getPoi();
		if (poi == null) {
		    return;
		}
		VoyageItemViews.shareVoyage(this, null, poi, optionIndex);
	}
	
	@Override
	public final void onLocationAction() {
		super.onLocationAction();
		CityDownloader.startDefaultCityUpdate(this);
	}
	
	final protected  void onClickShare() {
		// The POI is captured before the task, so the share uses the page visible at click time.
		final Poi poi = currentFragment().getPoi();
		new AsyncTask(){
			@Override
			protected  Boolean doInBackground(Object[] params) {
				
				return false;
			}
			protected void onPostExecute(Object result) {
				final Boolean canShowChooser = (Boolean) result;
				super.onPostExecute(canShowChooser);
				// Result handling is skipped if the activity is closing or no POI was loaded.
				if(!isFinishing() && poi != null) {
					
					if(canShowChooser) {
						ShareOptionsDialog.show(getSupportFragmentManager(), poi.dbId );
					} else {
						trackPoiShareEvent(poi);
						// Shares with the POI id, a "city | category" title, the description (a
						// single space when null), the name and the picture.
						new ShareTask( BaseBrowsePoiActivity.this).execute(poi.poiId, CityRepository.getCityName(TripDao.getInstance(getApplicationContext()), poi.dbId) + " | " + poi.categoryName, poi.description == null ? " " : poi.description , poi.name,  poi.picture);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Logs the share as an email share to both tracking helpers.
	 */
	private void trackPoiShareEvent(Poi poi) {
		getApplicationContext();
		ScreenNames.trackContentView("poi", "email", poi.poiId);
		TrackingHelper.sendEvent("poi", "share - email", poi.name, false, false, getApplicationContext());
	}

	/**
	 * Concrete class used in every preference key, letting subclasses keep separate state.
	 */
	protected abstract Class<?> getActivityClass();
	
	protected void onClickShareFacebook() {
		getApplicationContext();
		// Tracks the Facebook share, then leaves publishing to the inherited publishOrLogin. It
		// needs a loaded POI on the current page.
		ScreenNames.trackContentView("poi", "facebook", currentFragment().getPoi().poiId);
		TrackingHelper.sendEvent("poi", "share - facebook", currentFragment().getPoi().name, false, false, getApplicationContext());
		publishOrLogin(302);
	}
	/**
	 * Supplies the query that picks which POIs appear in the pager; it is called on the loader
	 * thread.
	 */
	public  abstract CursorQuery getCurrentToken() ;
	
	
	@Override
	public final String getSubtitle() {
		// The loader uses this value as the preference key for the interest list.
		return null;
	}
}
