/*
 * Base screen for nearby lists: a row of colored subject tabs above a ViewPager that holds one
 * list page per subject. setupViews wires the buttons, then loads subjects on a background task
 * through prepareData and loadSubjects, which subclasses supply. Back on the main thread it builds
 * the pager adapter and the tabs and sets loaded. Page changes and tab clicks both recolor the
 * tabs, scroll the tab strip and update subjectId. Heading updates are stored in scrollOffset and
 * reach each page through the adapter's getItemPosition.
 */
package com.velbevik.view.fragment.nearby;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.location.LocationCache;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.poi.list.PoiListFragment;

import java.util.ArrayList;
import java.util.Locale;

public abstract class NearbyBaseFragment extends LocationTrackingFragment implements MtripBaseFragment.StateProvider {

	/**
	 * Both come from the arguments in onCreate; subjectId then follows the selected page or the
	 * clicked tab.
	 */
	protected int poiId, subjectId;
	HorizontalScrollView subjectScroll;
	ViewPager viewPager;
	ViewGroup subjectsContainer;
	/**
	 * Index of the page that is mostly on screen while the pager scrolls, kept by onPageScrolled.
	 */
	int currentPage;
	/**
	 * True while the pager is dragging or settling. It starts true, so isAttached reports true
	 * until the first idle state.
	 */
	boolean scrolling = true;
	protected Location currentLocation;
	public SubjectPagerAdapter pagerAdapter;
	/**
	 * Set only after a non-null subject list has been bound to the pager; setupViews returns early
	 * once it is true.
	 */
	protected boolean loaded = false;
	/**
	 * initialPosition starts as the CURRENT_POSITION_POI argument and then follows each selected
	 * page; lastSelectedPage is set from it when the pager is bound.
	 */
	int lastSelectedPage, initialPosition;

	abstract PoiListFragment createPageFragment(SubjectItem item);

	protected abstract void onMapRequested();

	/**
	 * gives a chance to do some preparation before loading the subjects
	 */
	protected boolean prepareData() {
		return true;
	}

	/**
	 * Runs on the background thread right after prepareData; an exception that escapes makes the
	 * task deliver null, which closes the screen.
	 */
	protected abstract ArrayList<SubjectItem> loadSubjects();

	@Override
	public void onLocationResult(int ERR_NO, int ERR_MSG_ID,
			Location location) {
		super.onLocationResult(ERR_NO, ERR_MSG_ID, location);
		// A non-null fix updates the shared cache and currentLocation when it differs from either
		// of them. AroundMeFragment sets currentLocation before calling here, so for it the cache
		// comparison decides.
		if (location != null) {
			if (!GeoUtils.sameLocation(currentLocation, location)
					|| !GeoUtils.sameLocation(LocationCache.getInstance().getLastLocation(), location)) {
				LocationCache.getInstance().setLastLocation(location);
				currentLocation = location;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops view and location references so the destroyed fragment no longer holds them.
		currentLocation = null;
		inflater = null;
		if (subjectsContainer != null) {
			subjectsContainer.removeAllViews();
		}
		subjectsContainer = null;
		subjectScroll = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_near_by_activity, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses that wait for data, such as AroundMeFragment, return false and call
		// setupViews themselves.
		if (shouldLoadOnViewCreated()) {
			setupViews();
		}
	}

	public boolean shouldLoadOnViewCreated() {
		return true;
	}

	/**
	 * Returns at once after a successful load or while the view does not exist yet.
	 */
	protected final synchronized void setupViews() {
		if (loaded) {
			return;
		}
		final NearbyBaseFragment fragment = this;
		final View view = getView();
		if (view == null) {
			return;
		}
		view.findViewById(R.id.backBtn).setOnClickListener(
				new BackClickListener(fragment));
		subjectsContainer = (ViewGroup) view
				.findViewById(R.id.icon_subjects_list);
		subjectScroll = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView);
		Context c = getContext();
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		View mapBtn = view.findViewById(R.id.mapBtn);
		// The map button is hidden when isCategoryPoiTranslated holds, but its listener is still
		// attached.
		if (AppSettings.isCategoryPoiTranslated(c)) {
			mapBtn.setVisibility(View.GONE);
		}
		mapBtn.setOnClickListener(new MapClickListener(fragment));
		new AsyncTask<Void, Object, ArrayList<SubjectItem>>() {
			private ArrayList<SubjectItem> loadSubjectsInBackground() {

				getClass().getName();
				EmptyHolder eh = new EmptyHolder();
				try {
					prepareData();
					return loadSubjects();
				} catch (Exception ex) {
					AppUtils.logThrowable(ex, false);
					return null;
				}
			}

			@Override
			protected final ArrayList<SubjectItem> doInBackground(
					Void... params) {
				return loadSubjectsInBackground();

			}

			@Override
			protected final void onPostExecute(ArrayList<SubjectItem> result) {
				super.onPostExecute(result);
				// The task can outlive the activity or this view, so no view is touched once either is gone.
				if (!isActivityGone() && fragment.getView() == view) {
					ArrayList<SubjectItem> subjects = result;
					// A null result closes the screen: inside a dialog the dialog is dismissed,
					// otherwise the guide activity starts. Only AroundMeFragment shows the
					// no-places toast first.
					if (subjects == null) {
						if (fragment instanceof AroundMeFragment) {
							TravelGuideUtils
									.showMessageToast(
											fragment.getActivity(),
											R.string.There_are_no_places_around_your_current_location__);
						}
						if (fragment.getParentFragment() instanceof DialogFragment) {
							((DialogFragment) fragment.getParentFragment())
									.dismiss();
						} else {
							AppNavigator.startGuideActivity(fragment
									.getActivity());
						}
					} else {
						pagerAdapter = fragment.new SubjectPagerAdapter(
								fragment.getChildFragmentManager(),
								result);
						viewPager.setAdapter(pagerAdapter);
						// The tab highlight and the pager both start at initialPosition.
						lastSelectedPage = initialPosition;
						populateSubjects(result, initialPosition);
						viewPager.setCurrentItem(initialPosition);
						// A single subject needs no tab strip, so the strip is hidden and no page
						// listener is added.
						if (result.size() == 1) {
							subjectsContainer.setVisibility(View.GONE);
						} else {
							ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrolled(int position,
										float positionOffset,
										int positionOffsetPixels) {
									// The next page counts as current once more than 5% of it
									// shows; e.g. position 2 with offset 0.3 gives currentPage 3,
									// and offset 0.02 gives 2.
									if (position == lastSelectedPage) {
										if (positionOffset > .05) {
											if (position + 1 != currentPage) {
												currentPage = position + 1;
											}
										} else {
											if (position != currentPage) {
												currentPage = position;
											}
										}
									} else {
										if (positionOffset > .05) {
											if (position + 1 != currentPage) {
												currentPage = position + 1;
											}
										} else {
											if (position != currentPage) {
												currentPage = position;
											}
										}
									}
								}

								@Override
								public void onPageSelected(int position) {
									// The subject comes from the pager's current item; getSubject
									// returns null if that index is past the list, and then
									// nothing is updated but initialPosition.
									SubjectItem subjectItem = pagerAdapter
											.getSubject(viewPager
													.getCurrentItem());
									if (subjectItem != null) {
										int currentId = subjectItem.subjectId;
										// highlight the tab of the selected subject and scroll it into view
										if (currentId != -1 && !isActivityGone()) {
											int tabCount = subjectsContainer
													.getChildCount();
											boolean found = false;
											for (int i = 0; i < tabCount; i++) {
												Object child = subjectsContainer
														.getChildAt(i);
												if (child instanceof TextView) {
													TextView tab = (TextView) child;
													int id = (Integer) tab
															.getTag(R.string.Subject);
													boolean match = id == currentId;
													if (match) {
														found = true;
													}
													int color = match ? (Integer) tab
															.getTag(R.string.hack_tag_sticky)
															: AppUtils
																	.getColorValue(
																			NearbyBaseFragment.this
																					.getContext(),
																			R.color.ultraLightGreyColor);
													tab.setBackgroundColor(color);
													if (match) {
														// The scroll x is the tab's measured width times its
														// index; e.g. index 3 with 60px tabs gives x=180.
														subjectScroll
																.scrollTo(tab
																		.getMeasuredWidth()
																		* i,
																		subjectScroll
																				.getScrollY());
													}
												}
											}
											// When no tab carries the subject id, the first tab is
											// highlighted in its own color and the strip scrolls
											// back to the start.
											if (!found) {
												if (tabCount > 0) {
													TextView tab = (TextView) subjectsContainer
															.getChildAt(0);
													tab.setBackgroundColor((Integer) tab
															.getTag(R.string.hack_tag_sticky));
													subjectScroll
															.scrollTo(
																	0,
																	subjectScroll
																			.getScrollY());
												}
											}
										}
										subjectId = currentId;
									}
									initialPosition = position;
								}

								@Override
								public void onPageScrollStateChanged(int state) {
									new StringBuilder().append(state).append("  <state ");
									AppUtils.noOpJ();
									// Any state other than SCROLL_STATE_IDLE means the pager is
									// moving; isAttached reads this flag.
									scrolling = state != ViewPager.SCROLL_STATE_IDLE;
								}

							};
							viewPager.removeOnPageChangeListener(onPageChangeListener);
							viewPager.addOnPageChangeListener(onPageChangeListener);
						}
						if (!isActivityGone()) {
							// loaded stays false if the activity went away in the meantime, so a
							// later setupViews call would load again.
							loaded = true;
						}
					}
				}
			}

			@Override
			protected final void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				if (values != null && values.length >= 2) {
					if (values[0] != null) {
						try {
							final Integer tt = Integer.valueOf(values[0]
									.toString());
						} catch (Exception e) {
							AppUtils.logThrowable(e, false);
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * shows the subject of the current page on the map, then opens the map
	 */
	void openMap() {
		// The subject is marked on the map only when all three exist and its id is above 0;
		// onMapRequested runs in every case.
		if (pagerAdapter != null && viewPager != null && activityData !=null) {
			SubjectItem item = pagerAdapter.getSubject(viewPager
					.getCurrentItem());
			if (item != null) {
				int currentId = item.subjectId;
				if (currentId > 0) {
					activityData.showItem(BaseMapView.subjectConfigKey(currentId), true);
				}
			}
		}
		onMapRequested();
	}

	private LayoutInflater inflater;

	private boolean hasViewPager;

	/**
	 * Last heading from onHeadingChanged; -1 until one arrives.
	 */
	private float scrollOffset = -1;

	protected final boolean populateSubjects(
			ArrayList<SubjectItem> subjectsList, final int initialPosition) {
		getClass().getName();
		EmptyHolder eh = new EmptyHolder();
		try {
			// Returns false without building tabs when the container is missing or the activity is
			// gone; otherwise returns true, even if single tabs failed.
			if (subjectsContainer == null || isActivityGone()) {
				return false;
			}
			subjectsContainer.removeAllViews();
			DisplayMetrics metrics = this.getResources().getDisplayMetrics();

			// Margin for all four sides of each tab, from scaleToDensity of 10 with the display
			// metrics.
			int dp10InpX = AppUtils.scaleToDensity(10, metrics);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dp10InpX, dp10InpX, dp10InpX, dp10InpX);

			if (subjectsList != null) {
				for (int i = 0; i < subjectsList.size(); i++) {
					if (isActivityGone()) {
						break;
					}
					try {
						SubjectItem item = subjectsList.get(i);
						final int id = item.subjectId;
						final String symbol = item.symbol;
						// The inflater is created once from the activity and reused until
						// onDestroy clears it.
						if (inflater == null) {
							inflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
						}
						final TextView textView = (TextView) inflater
								.inflate(R.layout.guide_browser_around_subject,
										subjectsContainer, false);
						textView.setTextColor(Color.WHITE);
						textView.setText(CommonUtils.isBlank(symbol) ? UnicodeConstants.unicodeChar
										: symbol);
						// Only the tab at initialPosition gets its subject color; e.g. with
						// initialPosition 0 the first tab is colored and the rest are
						// ultraLightGreyColor.
						boolean match = viewPager != null
								&& i == initialPosition;
						int color = match ? item.color : AppUtils
								.getColorValue(getContext(),
										R.color.ultraLightGreyColor);
						textView.setBackgroundColor(color);
						// The view id is set to item.count, which both loaders here fill with the
						// cursor's row count.
						textView.setId(item.count);
						final String name = "CONF_SUBJECT_" + id;
						textView.setOnClickListener(new SubjectClickListener(id, i));
						// The plain tag holds a lowercase key such as conf_subject_12. The keyed
						// tags carry the subject id and its color, which page selection and tab
						// clicks read to find and recolor tabs.
						textView.setTag(name.toLowerCase(Locale.getDefault()));
						textView.setTag(R.string.Subject, Integer.valueOf(id));
						textView.setTag(R.string.hack_tag_sticky,
								Integer.valueOf(item.color));
						subjectsContainer.addView(textView, lp);
					} catch (Exception e) {
						AppUtils.logThrowable(e, false);
					}
				}
			}
		} catch (Throwable ex) {
			AppUtils.logThrowable(ex, false);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys fall back to 0 for the POI id, -1 for the subject, 0 for the start page and
		// false for the pager flag.
		Bundle savedInstance = getArguments();
		if (savedInstance != null) {
			poiId = savedInstance.getInt("ID_POI_KEY");
			subjectId = savedInstance
					.getInt("SUBJECT_ID_MTRIP_1", -1);
			initialPosition = savedInstance.getInt(
					"CURRENT_POSITION_POI", 0);
			hasViewPager = savedInstance
					.getBoolean("KY_HAS_VIEW_PAGER");
		}

	}

	public abstract boolean isGpsEnabled();

	@Override
	public void onHeadingChanged(float f) {
		// notifyDataSetChanged makes the ViewPager call getItemPosition for each page, which
		// passes this heading on. pagerAdapter must already exist.
		scrollOffset = f;
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean hasOptions() {
		return false;
	}

	@Override
	public final boolean isAttached() {
		// True while any of these holds: no GPS, no adapter, not loaded, no location, or the pager
		// moving. It is false only when every one is settled.
		return !isGpsEnabled() || pagerAdapter == null || !loaded
				|| currentLocation == null || scrolling;
	}

	/**
	 * Pages are built by createPageFragment from the subject list, in list order.
	 */
	private final class SubjectPagerAdapter extends FragmentStatePagerAdapter {
		final ArrayList<SubjectItem> subjects;

		public SubjectPagerAdapter(FragmentManager fragmentManager,
				ArrayList<SubjectItem> subjects) {
			super(fragmentManager);
			this.subjects = subjects;
		}

		@Override
		public final Fragment getItem(final int position) {
			// Positions past the end of the list give null instead of a page.
			if (subjects != null && position < subjects.size()) {
				return createPageFragment(subjects.get(position));
			}
			return null;
		}

		@Override
		public final int getCount() {
			if (subjects != null) {
				return subjects.size();
			}
			return 0;
		}

		@Override
		public final int getItemPosition(Object object) {
			// Each live page receives the stored heading here; the super call keeps the page in
			// place rather than recreating it.
			if (object instanceof PoiListFragment) {
				((PoiListFragment) object).onHeadingChanged(scrollOffset);
			}
			return super.getItemPosition(object);
		}

		public final SubjectItem getSubject(int index) {
			SubjectItem subject = null;
			// Returns null for a missing or empty list, or for an index at or past its end.
			if (subjects != null && !subjects.isEmpty()
					&& index < subjects.size()) {
				subject = subjects.get(index);
			}
			return subject;
		}
	}

	/**
	 * Tab click handler that holds the tab's subject id and page index.
	 */
	private final class SubjectClickListener implements View.OnClickListener {
		private final int subjectId;
		private final int position;

		private SubjectClickListener(int subjectId, int position) {
			this.subjectId = subjectId;
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			// Recoloring is skipped for subject id -1, but the pager still moves and subjectId is
			// still set.
			if (subjectId != -1 && !isActivityGone()) {
				int tabCount = subjectsContainer.getChildCount();
				boolean found = false;
				for (int i = 0; i < tabCount; i++) {
					Object child = subjectsContainer.getChildAt(i);
					if (child instanceof TextView) {
						TextView tab = (TextView) child;
						int id = (Integer) tab.getTag(R.string.Subject);
						boolean match = id == subjectId;
						if (match) {
							found = true;
						}
						int color = match ? (Integer) tab
								.getTag(R.string.hack_tag_sticky) : AppUtils
								.getColorValue(getContext(),
										R.color.ultraLightGreyColor);
						tab.setBackgroundColor(color);
						if (match) {
							subjectScroll.scrollTo(tab.getMeasuredWidth() * i,
									subjectScroll.getScrollY());
						}
					}
				}
				if (!found) {
					if (tabCount > 0) {
						TextView tab = (TextView) subjectsContainer
								.getChildAt(0);
						tab.setBackgroundColor((Integer) tab
								.getTag(R.string.hack_tag_sticky));
						subjectScroll.scrollTo(0, subjectScroll.getScrollY());
					}
				}
			}
			// Jumps to the tab's page without the slide animation.
			viewPager.setCurrentItem(position, false);
			NearbyBaseFragment.this.subjectId = subjectId;
		}
	}

}
