/*
 * Builds an airport guide screen: a horizontal row of symbol tabs, one per subject, above a
 * ViewPager whose pages are subject fragments supplied by a subclass, plus an around-me and a
 * near-my-gate toggle. loadSubjects runs once the view exists. It loads the airport bounding box
 * and subject list in a background task, then on the main thread builds the pager adapter, the tab
 * row and the page listener. Tabs and pages stay in step through highlightSubject and keys stored
 * in activityData. Touching a toggle rewrites the distance flags in activityData and calls
 * reloadContent, which restarts the visible page's loader and sends the parent fragment a new
 * anchor.
 */
package com.velbevik.view.fragment.airport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import biz.laenger.android.vpbs.BottomSheetUtils;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Subject;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.component.ExclusiveToggleBar;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.airport2.AirportFragment;
import com.velbevik.view.fragment.airport2.AirportFragment.Listener;
import com.velbevik.view.fragment.airport2.AirportListFragment;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;

/**
 * Base Airport fragment that includes GPS functionality and inflates an
 * icon-based menu with dynamic loading of the selected option's content fragment.
 * <p/>
 * Subclass must implement {@link #getSubjects()} to return a list of icon-based
 * menu elements and {@link AirportGuideListFragment#createSubjectFragment(SubjectItem)} to
 * create the correspondent fragment for each element in the list.
 */
@SuppressLint("StaticFieldLeak")
public abstract class AirportGuideListFragment extends LocationTrackingFragment
                                               implements LoaderManager.LoaderCallbacks, Listener, MtripBaseFragment.StateProvider, ActivityCallbacks {
	/**
	 * Becomes true only after the background load has populated the pager; loadSubjects returns at
	 * once while it is true.
	 */
	protected boolean       subjectsLoaded = false;
	private LayoutInflater  layoutInflater;
	ViewGroup               subjectsContainer;
	HorizontalScrollView    subjectScroll;
	ViewPager               viewPager;
	/**
	 * Bounding box of the airport named by the "iata" argument, loaded on the background thread;
	 * null until then or if loading fails, and every containment check tests for null first.
	 */
	protected BoundingBox   airport;
	ExclusiveToggleBar      aroundMeToggles;
	public SubjectPagerAdapter pagerAdapter;
	/**
	 * Resolved lazily by getCurrentPoint from the gate arguments; stays null when no gate is
	 * given.
	 */
	protected AirportPoi       gatePoint;
	protected Location         location;
	/**
	 * Last compass heading from onHeadingChanged, -1 until one arrives; getItemPosition pushes it
	 * into each page.
	 */
	private float              offset   = -1f;
	/**
	 * Set by hasOptions after it clears the saved keys, so onPause stops writing the selection
	 * back.
	 */
	private boolean            paused   = false;
	/**
	 * True unless the pager is idle; starting true makes isAttached report true until the first
	 * scroll state change.
	 */
	boolean isScrolling = true;
		
	@Override
	public void onLocationResult(final int preAccuracy, final int postAccuracy, final Location loc) {
		super.onLocationResult(preAccuracy, postAccuracy, loc);
		// Replaces the cached fix only with a non-null location that GeoUtils.sameLocation reports
		// as different.
		if ((loc!=null) && !GeoUtils.sameLocation(location, loc)) {
			location = loc;
		}
	}

	@Override
	public void onPause() {
		if (viewPager==null) {
			super.onPause();
			return;
		}
		// Saves the page under the selection key only for pages after the first, and only until
		// hasOptions has run.
		if (!paused && viewPager.getCurrentItem()>0) {
			activityData.putInt(getCurrentSelectionKey(), viewPager.getCurrentItem());
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		location = null;
		layoutInflater = null;
		if (subjectsContainer!=null) {
			subjectsContainer.removeAllViews();
		}
		subjectsContainer = null;
		subjectScroll = null;
		aroundMeToggles = null;
		airport = null;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
		return inflater.inflate(R.layout.airport_guide_list_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (shouldLoadSubjects()) {
			loadSubjects();
		}
	}

	@Override
	public void onDestroyView() {
		if (viewPager!=null) {
			// Detaches the subject adapter from the pager before the view hierarchy is torn down.
			viewPager.setAdapter(null);
		}
		super.onDestroyView();
	}
	
	/**
	 * Returns silently if the view does not exist yet. It binds the view fields and toggle
	 * listeners synchronously, then hands the slow work to an AsyncTask whose onPostExecute reads
	 * those fields.
	 */
	protected final void loadSubjects() {
		if (subjectsLoaded) return;
		View view = getView();
		if (view==null) return;
		
		// Computed on the calling thread; the background step and the post step both use it to
		// decide whether near-my-gate can apply.
		boolean hasEstimatedDeparture = !CommonUtils.isBlank(getArguments().getString("estimated_departureGate"));
		subjectsContainer  = (ViewGroup) view.findViewById(R.id.icon_subjects_list);
		subjectScroll      = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		viewPager          = (ViewPager) view.findViewById(R.id.viewpager);
		// Wraps the around-me and near-my-gate buttons in one bar; their touches reach
		// onAroundMeTouched and onNearMyGateTouched through the two listener classes.
		aroundMeToggles    = new ExclusiveToggleBar((ToggleButton) view.findViewById(R.id.around_me_tb),
		                                            (ToggleButton) view.findViewById(R.id.near_my_gate_btn));
		aroundMeToggles.setFirstOnTouchListener(new AroundMeTouchListener(this));
		aroundMeToggles.setSecondOnTouchListener(new NearMyGateTouchListener(this));
		
		new AsyncTask() {
			@Override
			protected final Object doInBackground(Object[] objects) { return prepareSubjects(); }
			@Override
			protected final void onPostExecute(Object result) {
				@SuppressWarnings("unchecked")
				ArrayList<SubjectItem> subjects = (ArrayList<SubjectItem>) result;
				super.onPostExecute(subjects);
				
				// If the activity went away while the task ran, nothing is bound and
				// subjectsLoaded stays false.
				if (!isActivityGone()) {
					aroundMeToggles.setFirstChecked(AppPreferences.isAroundMeOn(getContext()));
					// The near-my-gate button is shown only when a departure gate estimate exists
					// and the resolved gate point lies inside the airport box. A gate outside the
					// box, or no box, gives GONE.
					aroundMeToggles.setSecondVisibility(hasEstimatedDeparture && gatePoint!=null && airport!=null && airport.containsPoint(gatePoint)
							? View.VISIBLE : View.GONE);
					updateAroundMeToggles();
					
					// Restores the last page from activityData; a missing key yields 0, the first
					// subject.
					int savedSelection = activityData.getIntOrZero(getCurrentPositionKey());
					
					// The adapter is set before setCurrentItem so the saved position has pages to
					// select, and populateSubjects colours the tab at that same index.
					pagerAdapter = new SubjectPagerAdapter(getChildFragmentManager(), subjects);
					viewPager.setAdapter(pagerAdapter);
					populateSubjects(subjects, savedSelection);
					viewPager.setCurrentItem(savedSelection);

					ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
						// Reads the subject through getCurrentItem and bounds-checks it. With no
						// matching subject no tab is highlighted, but the position is still saved
						// and the parent panel is still closed.
						public void onPageSelected(int position) {
							SubjectPagerAdapter adapter = pagerAdapter;
							int currentItem = viewPager.getCurrentItem();
							SubjectItem item = adapter.subjects!=null && !adapter.subjects.isEmpty() && currentItem<adapter.subjects.size()
							                   ? adapter.subjects.get(currentItem) : null;
							if (item!=null) {
								int subject = item.subjectId;
								highlightSubject(subject);
								activityData.putInt(getCurrentSubjectKey(), subject);
							}
							activityData.putInt(getCurrentPositionKey(), position);
							if (getParentFragment() instanceof Listener) {
								((Listener)getParentFragment()).onPanelClosed();
							}
							// Null until the adapter has set a primary item; in that case nothing
							// is scrolled.
							AirportFragment currentFragment = pagerAdapter.getCurrentFragment();
							if (currentFragment==null) return;
							currentFragment.scrollToRowId(-1);
						}

						@Override
						public void onPageScrollStateChanged(int state) {
							new StringBuilder().append(state).append("  <state ");
							AppUtils.logDebug();
							// Any non-idle state, dragging or settling, counts as scrolling and
							// makes isAttached return true.
							isScrolling = state!=ViewPager.SCROLL_STATE_IDLE;
						}
					};
					viewPager.removeOnPageChangeListener(listener);
					viewPager.addOnPageChangeListener(listener);
					BottomSheetUtils.setupViewPager(viewPager);
					// Checked again because the activity can go away during the setup above.
					if (!isActivityGone()) subjectsLoaded = true;
				}
			}
			
			// Loads the airport box by a SKU built from the lowercased iata argument, so "XYZ"
			// gives "xyz_airport". With a fresh fix inside the box it selects around-me (key2
			// true, key3 false); otherwise key2 is false and key3 follows the gate-inside-airport
			// test. Any exception is logged and yields null, which gives a pager with zero pages
			// and an empty tab row.
			private ArrayList<SubjectItem> prepareSubjects() {
				getClass().getName();
				new EmptyHolder();
				try {
					airport = BoundingBox.loadBySku(CommonUtils.orEmpty(getArguments().getString("iata")).toLowerCase() + "_airport",
					                                TripDao.getInstance(getContext()));
					Location loc = LocationCache.getInstance().getFreshLocation();
					// Called for its side effect: it resolves gatePoint before the gate tests
					// below.
					getCurrentPoint();
					if (loc!=null && airport!=null && airport.containsLocation(loc)) {
						activityData.putBoolean("distance_unit_key2", true);
						activityData.putBoolean("distance_unit_key3", false);
					} else {
						activityData.putBoolean("distance_unit_key2", false);
						activityData.putBoolean("distance_unit_key3", hasEstimatedDeparture && gatePoint!=null && airport!=null && airport.containsPoint(gatePoint));
					}
					ArrayList<SubjectItem> subjects = getSubjects();
					return subjects;
				} catch (final Exception ex) {
					AppUtils.logThrowable(ex, false);
					return null;
				}
			}
			@Override
			protected final void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				if (values == null || values.length < 2 || values[0]==null) {
					return;
				}
				try {
					Integer.valueOf(values[0].toString());
				} catch (final Exception ex) { AppUtils.logThrowable(ex, false); }
			}
		}.execute();
	}
	
	/**
	 * Called from prepareSubjects on the background thread, after airport and gatePoint are set,
	 * so implementations run off the main thread.
	 */
	protected abstract ArrayList<SubjectItem> getSubjects();

	/**
	 * Subclasses may return false to skip the automatic load in onViewCreated and call
	 * loadSubjects themselves.
	 */
	public boolean shouldLoadSubjects() { return true; }
	
	/**
	 * Subclass must provide a fragment for each {@link SubjectItem} in the list.
	 */
	abstract AirportFragment createSubjectFragment(SubjectItem subject);

	/**
	 * No-op loader callbacks: this fragment starts no loader of its own and only restarts those of
	 * its pages.
	 */
	@Override public Loader<ArrayList<Subject>> onCreateLoader(int id, Bundle args) { return null; }
	@Override public void onLoadFinished(Loader loader, Object val) {}
	@Override public void onLoaderReset(Loader loader) {}

	/**
	 * Casts the visible page to AirportListFragment and returns before reaching the parent if no
	 * page is current. The parent then gets a new anchor: the fresh location in around-me mode,
	 * its own current point in near-my-gate mode, otherwise a panel-closed call. Around-me with no
	 * fresh fix sends nothing.
	 */
	final void reloadContent() {
		if (viewPager==null) return;
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter==null) return;
		if (adapter instanceof SubjectPagerAdapter) {
			SubjectPagerAdapter subjectAdapter = (SubjectPagerAdapter) adapter;
			AirportListFragment currentFragment = (AirportListFragment) subjectAdapter.getCurrentFragment();
			if (currentFragment==null) return;
			currentFragment.getLoaderManager().restartLoader(0, null, currentFragment);
		}
		if (getParentFragment() instanceof Listener) {
			if (AppPreferences.isAroundMeOn(getContext())) {
				Location fresh = LocationCache.getInstance().getFreshLocation();
				if (fresh!=null) {
					((Listener)getParentFragment()).onAnchorChanged(new AirportPoi(fresh.getLatitude(), fresh.getLongitude()));
				}
			} else
			if (AppPreferences.isNearMyGateOn(getContext())) {
				((Listener)getParentFragment()).onAnchorChanged(((Listener)getParentFragment()).getCurrentPoint());
			} else {
				((Listener)getParentFragment()).onPanelClosed();
			}
		}
	}

	/**
	 * Resolves the gate once and caches it. A blank gate argument leaves the cache null, so each
	 * later call reads the arguments again.
	 */
	@Override
	public final AirportPoi getCurrentPoint() {

		if (gatePoint ==null) {
			Bundle extras = getArguments();
			String gate = extras.getString("gate");
			if (!CommonUtils.isBlank(gate)) {
				boolean isAFlow = extras.getBoolean("is_arrival");
				String iataCode = extras.getString("iata");
				String terminal = getArguments().getString("terminal");
				gatePoint = AirportPoi.findAirport(gate, iataCode, terminal, isAFlow, TripDao.getInstance(getContext()));
			}
		}
		return gatePoint;
	}
	
	/**
	 * The around-me button is enabled only when the last location lies inside the airport box;
	 * outside it, or with no location or box, it is disabled and unchecked.
	 */
	protected final void updateAroundMeToggles() {
		boolean inside = airport!=null && location!=null && airport.containsLocation(location);
		aroundMeToggles.setFirstEnabled(inside);
		if (!inside) {
			aroundMeToggles.setFirstChecked(false);
		}
	}

	/**
	 * Holds the subject id, used for highlighting and the saved subject key, and the list index,
	 * used to pick the pager page.
	 */
	private final class SubjectClickListener implements View.OnClickListener {
		private final int subjectId;
		private final int index;
	
		public SubjectClickListener(final int subjectId, final int index) {
			super();
			this.subjectId = subjectId;
			this.index = index;
		}
	
		@Override
		public final void onClick(final View view) {
			highlightSubject(subjectId);
			// Jumps to the page without a scroll animation.
			viewPager.setCurrentItem(index, false);
			activityData.putInt(getCurrentSubjectKey(), subjectId);
		}
	}

	/**
	 * Rebuilds the tab row with one TextView per subject. Each shows its symbol, or
	 * UnicodeConstants.unicodeChar when the symbol is blank; only the tab at currentSelection gets
	 * the subject colour and the rest are light grey. The subject id and colour go into keyed tags
	 * that highlightSubject reads back. Returns false only when there is no container or the
	 * activity is gone; a failure in the loop is logged and still returns true.
	 */
	protected final boolean populateSubjects(ArrayList<SubjectItem> subjects, int currentSelection) {
		getClass().getName();
		new EmptyHolder();
		try {
			if (subjectsContainer==null || isActivityGone()) return false;
			subjectsContainer.removeAllViews();
			// A margin of 10 scaled by the display metrics goes around each tab.
			int padding = AppUtils.scaleToDensity(10, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(padding, padding, padding, padding);
			if (subjects!=null) {
				TextView tv;
				// Stops early if the activity goes away mid-loop, leaving a partial row.
				for (int i=0; i<subjects.size() && !isActivityGone(); i++) {
					ViewGroup parent  = subjectsContainer;
					SubjectItem item  = subjects.get(i);
					int subject 	  = item.subjectId;
					String symbol     = item.symbol;
					if (layoutInflater==null) {
						layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					}
					tv = (TextView) layoutInflater.inflate(R.layout.guide_browser_around_subject, subjectsContainer, false);
					tv.setTextColor(Color.WHITE);
					if (CommonUtils.isBlank(symbol)) {
						symbol  = UnicodeConstants.unicodeChar;
					}
					tv.setText(symbol);
					boolean highlight = viewPager!=null && currentSelection==i;
					tv.setBackgroundColor(highlight
					                      ? item.color
					                      : AppUtils.getColorValue(
							                      getContext(), R.color.ultraLightGreyColor));
					tv.setId(item.count);
					String tag = "CONF_SUBJECT_" + subject;
					tv.setOnClickListener(new SubjectClickListener(subject, i));
					// The plain tag is lowercased, so subject 7 gives "conf_subject_7".
					tv.setTag(tag.toLowerCase());
					tv.setTag(R.string.Subject, subject);
					tv.setTag(R.string.hack_tag_sticky, item.color);
					parent.addView(tv, params);
				}
			}
		} catch (final Throwable t) { AppUtils.logThrowable(t, false); }
		return true;
	}

	/**
	 * Keys are scoped by concrete class name and app name, so each subclass keeps its own state in
	 * activityData.
	 */
	@Override
	public final String getCurrentSubjectKey() {
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName();
	}

	public final String getCurrentCategoryKey() {
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		return "current_category_key_" + name + "_" + AppSettings.getAppName();
	}

	/**
	 * Written by onPause and cleared by hasOptions.
	 */
	private String getCurrentSelectionKey() {
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		return "current_selection_" + name + "_" + AppSettings.getAppName();
	}

	/**
	 * Read on load to restore the page and written on every page change.
	 */
	@Override
	public final String getCurrentPositionKey() {
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		return "CURRENT_POSITION_POI_" + name + "_" + AppSettings.getAppName();
	}

	public final String getCurrentMunicipalityKey() {
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		return "current_municipality_key_" + name + "_" + AppSettings.getAppName();
	}

	/**
	 * notifyDataSetChanged makes the pager call getItemPosition for each live page, which is where
	 * the new heading reaches each fragment. This expects pagerAdapter to exist, which is true
	 * once loading has finished.
	 */
	@Override
	public void onHeadingChanged(float heading) {
		offset = heading;
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true while any of these holds: no compass and location support, no adapter, subjects
	 * not loaded, no location, or a moving pager. It returns false only when all are ready and the
	 * pager is idle.
	 */
	@Override
	public final boolean isAttached() {
		return !hasCompassAndLocation()
		       || pagerAdapter==null
		       || !subjectsLoaded
		       || location==null
		       || isScrolling;
	}

	public abstract boolean hasCompassAndLocation();

	/**
	 * Clears the saved position, selection, subject and POI keys, then sets paused so onPause will
	 * not save the selection again; always returns false.
	 */
	@Override
	public final boolean hasOptions() {
		activityData.removeKey(getCurrentPositionKey());
		activityData.removeKey(getCurrentSelectionKey());
		activityData.removeKey(getCurrentSubjectKey());
		String name = getClass().getName();
		AppSettings.getInstance(getContext());
		activityData.removeKey("id_poi_key_of_br_" + name + "_" + AppSettings.getAppName());
		paused = true;
		return false;
	}
	
	public final void selectSubject(int index) {
		if (pagerAdapter==null) return;
		AirportFragment fr = pagerAdapter.getCurrentFragment();
		if (fr==null) return;
		fr.scrollToRowId(index);
	}

	/**
	 * Takes a subject id, not a list index, and ignores -1. It colours the matching tab with its
	 * stored colour and greys the rest. The scroll assumes equal tab widths: the third tab at 80
	 * px scrolls to 160. If no tab matches, the first tab is coloured and the row scrolls to the
	 * start.
	 */
	void highlightSubject(int index) {
		if (index==-1) return;
		if (isActivityGone()) return;
		int  count   = subjectsContainer.getChildCount();

		boolean set = false;
		for (int i=0; i<count; i++) {
			View view = subjectsContainer.getChildAt(i);
			if (view instanceof TextView) {
				TextView tv       = (TextView) view;
				int      subject  = (Integer) tv.getTag(R.string.Subject);
				boolean match     = subject==index;
				set |= match;
				tv.setBackgroundColor(match
						? (Integer) tv.getTag(R.string.hack_tag_sticky)
						: AppUtils.getColorValue(
						getContext(), R.color.ultraLightGreyColor));
				if (match) {
					subjectScroll.scrollTo(tv.getMeasuredWidth() * i, subjectScroll.getScrollY());
				}
			}
		}
		if (!set && count>0) {
			TextView tv = (TextView) subjectsContainer.getChildAt(0);
			tv.setBackgroundColor((Integer) tv.getTag(R.string.hack_tag_sticky));
			subjectScroll.scrollTo(0, subjectScroll.getScrollY());
		}
	}

	/**
	 * Sets around-me to the opposite of the stored preference and clears near-my-gate in
	 * activityData, then reloads. Returning true consumes the touch.
	 */
	boolean onAroundMeTouched() {
		activityData.putBoolean("distance_unit_key2", !AppPreferences.isAroundMeOn(getContext()));
		activityData.putBoolean("distance_unit_key3", false);
		reloadContent();
		return true;
	}

	/**
	 * Clears around-me and sets near-my-gate to the opposite of its stored preference, then
	 * reloads.
	 */
	boolean onNearMyGateTouched() {
		activityData.putBoolean("distance_unit_key2", false);
		activityData.putBoolean("distance_unit_key3", !AppPreferences.isNearMyGateOn(getContext()));
		reloadContent();
		return true;
	}

	/**
	 * Creates a page for each subject on demand and remembers the primary page, so callers can
	 * reach the visible fragment.
	 */
	private final class SubjectPagerAdapter extends FragmentStatePagerAdapter {
		final ArrayList<SubjectItem> subjects;
		private AirportFragment currentFragment;

		public SubjectPagerAdapter(FragmentManager fm, ArrayList<SubjectItem> subjects) {
			super(fm);
			this.subjects = subjects;
		}

		@Override
		public final Fragment getItem(int i) {
			// An out-of-range index or a null list gives null.
			return subjects!=null && i<subjects.size() ? createSubjectFragment(subjects.get(i)) : null;
		}

		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object fragment) {
			if (currentFragment!=fragment) {
				// The primary item is the page the pager currently shows; the cast holds because
				// createSubjectFragment returns AirportFragment.
				currentFragment = (AirportFragment) fragment;
			}
			super.setPrimaryItem(container, position, fragment);
		}

		public final AirportFragment getCurrentFragment() {
			return currentFragment;
		}

		@Override
		public final int getCount() {
			return subjects!=null ? subjects.size() : 0;
		}

		/**
		 * Acts as a hook that pushes the current heading into each page. It returns the superclass
		 * result, POSITION_UNCHANGED, so pages are not recreated.
		 */
		@Override
		public final int getItemPosition(Object fragment) {
			if (fragment instanceof AirportFragment) {
				((AirportFragment) fragment).onHeadingChanged(offset);
			}
			return super.getItemPosition(fragment);
		}
	}

}
