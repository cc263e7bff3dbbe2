/*
 * A bottom tab bar with five rows: guide, my trip, map, share and more. onCreate resolves the
 * colours, onCreateView inflates the bar, and onViewCreated looks up every row, label, icon and
 * selector strip, gives each row a click listener holding this fragment, and highlights the tab
 * that matches the hosting activity's class. Highlighting gives one tab the normal colour, its
 * selector strip and the larger icon style, and gives the other four the unselected colour and the
 * medium icon style. The static click handlers highlight their tab first and then navigate through
 * AppNavigator. When the disabled flag is set, every stage returns early and an empty layout is
 * shown.
 */
package com.velbevik.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.SuggestedItineraryActivity;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.map.BaseTripMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.more.MorePanelListActivity;
import com.velbevik.view.settings.GeneralInfoActivity;
import com.velbevik.view.trip.MyTripActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.web.InfoTabWebViewActivity;

public class ToolBarFragment extends MtripBaseFragment  {
	
	
	/**
	 * Clickable row containers; highlightTab also sets their backgrounds.
	 */
	private View guideRow;
	private View myTripRow;
	private View mapRow;
	private View shareRow;
	private View moreRow;
	private TextView guideText;
	private TextView myTripText;
	private TextView mapText;
	private TextView shareText;
	private TextView moreText;
	/**
	 * Icon views whose colour and text style follow the selected tab.
	 */
	private IconTextView guideIcon;
	private IconTextView myTripIcon;
	private IconTextView mapIcon;
	private IconTextView shareIcon;
	private IconTextView moreIcon;
	/**
	 * Selector strips under each tab. itinerarySelector belongs to the my-trip row.
	 */
	private View guideSelector;
	private View mapSelector;
	private View shareSelector;
	private View moreSelector;
	private View itinerarySelector;
	/**
	 * Background for the selected row. It is set to 0, the same value the unselected rows receive,
	 * so rows look the same whichever tab is chosen.
	 */
	private int bkgColor;
	private int colorNormal;
	private int colorUnselected;
	/**
	 * When true, no views are looked up and highlightTab does nothing.
	 */
	private boolean disabled;
	
	/**
	 * The colours are resolved once here, before onViewCreated calls highlightTab. A disabled
	 * fragment skips this, and its colours stay 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	boolean inJournal = false;
		disabled = inJournal;
    	if(disabled) {
    		return;
    	}
		bkgColor = 0;
		colorNormal = AppUtils.getColorValue(getContext(), R.color.bottomBarTextIconColor);
		colorUnselected = AppUtils.getColorValue(getContext(), R.color.bottomBarTextIconColor_unselected);
	}
	

	/**
	 * Drops the view references. highlightTab reads these views, so it must not run after this
	 * point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		guideRow = null;
		myTripRow = null;
		mapRow = null;
		shareRow = null;
		moreRow = null;
		guideText = null;
		myTripText = null;
		mapText = null;
		shareText = null;
		moreText = null;
		guideIcon = null;
		myTripIcon = null;
		mapIcon = null;
		shareIcon = null;
		moreIcon = null;
		guideSelector = null;
		mapSelector = null;
		shareSelector = null;
		moreSelector = null;
		itinerarySelector = null;
	}

	/**
	 * A disabled fragment gets an empty LinearLayout, so no toolbar ids exist and onViewCreated
	 * returns before any lookup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(disabled) {
    		return new LinearLayout(getContext());
    	}
		return inflater.inflate(R.layout.toolbar_guide_no_journal, container, false);
	}
	
	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		if(disabled) {
			return;
		}
        guideRow = v.findViewById(R.id.guideRL);
		myTripRow = v.findViewById(R.id.myTripRL);
		mapRow = v.findViewById(R.id.mapRL);
		shareRow = v.findViewById(R.id.shareRL);
		moreRow = v.findViewById(R.id.moreRL);
		guideText = (TextView) v.findViewById(R.id.guideTB);
		myTripText = (TextView) v.findViewById(R.id.myTripTB);
		mapText = (TextView) v.findViewById(R.id.mapTB);
		shareText = (TextView) v.findViewById(R.id.shareTB);
		moreText = (TextView)v.findViewById(R.id.moreTB);
		guideIcon = (IconTextView) v.findViewById(R.id.guideIcon);
		myTripIcon = (IconTextView) v.findViewById(R.id.myTripIcon);
		mapIcon = (IconTextView) v.findViewById(R.id.mapIcon);
		shareIcon = (IconTextView) v.findViewById(R.id.shareIcon);
		moreIcon = (IconTextView)v.findViewById(R.id.moreIcon);
		guideSelector = v.findViewById(R.id.selectorGuideIV);
		itinerarySelector = v.findViewById(R.id.selectorItineraryIV);
		mapSelector = v.findViewById(R.id.selectorMapIV);
		shareSelector = v.findViewById(R.id.selectorShareIV);
		moreSelector = v.findViewById(R.id.selectorMoreIV);
		
		// Each listener is given this fragment so it can reach the static handlers below.
		guideRow.setOnClickListener(new ToolBarFirstClickListener(this));
		myTripRow.setOnClickListener(new ToolBarSecondClickListener(this));
		mapRow.setOnClickListener(new ToolBarThirdClickListener(this));
		shareRow.setOnClickListener(new ToolBarFourthClickListener(this));
		moreRow.setOnClickListener(new ToolBarFifthClickListener(this));
		FragmentActivity act = getActivity();
		
		// The first matching branch wins. An activity of none of these classes leaves every row in
		// its layout defaults.
		if (act instanceof GuideActivity) {
			highlightTab(R.id.guideRL);
		} else if (act instanceof SuggestedItineraryActivity || act instanceof MyTripActivity
				|| act instanceof BaseTripMapActivity || act instanceof TripActivity) {
			highlightTab(R.id.myTripRL);
		} else if (act instanceof MapViewActivity || act instanceof MapViewRoutingActivity) {
			highlightTab(R.id.mapRL);
		} else if (act instanceof GeneralInfoActivity || act instanceof GuideTripJournalActivity 
				|| act instanceof GuideTripJournalMainActivity || act instanceof InfoTabWebViewActivity) {
			highlightTab(R.id.shareRL);
		} else if (act instanceof MorePanelListActivity) {
			highlightTab(R.id.moreRL);
		}
	}

	/**
	 * Applies a text style and then the custom font. Before API 23 the context form of
	 * setTextAppearance is needed. The typeface is set afterwards so the style's own typeface
	 * attributes do not replace it.
	 */
	private static void fontNormal(TextView tv, int resId) {
        int sdk = Build.VERSION.SDK_INT;
        if(sdk < Build.VERSION_CODES.M) {
        	tv.setTextAppearance(tv.getContext().getApplicationContext(), resId);
        } else {
        	tv.setTextAppearance(resId);
        }
		tv.setTypeface(FontManager.getMtripFont(tv.getContext().getApplicationContext()));
	}

	/**
	 * tabId is a row id, not a selector id, and an unknown id changes nothing. Only the strips and
	 * icon styles are guarded by the guideSelector null check; the rows, labels and icons must
	 * already be set by onViewCreated, or the calls throw.
	 */
	private void highlightTab(final int  tabId) {
		if(disabled) {
			return;
		}
		switch (tabId) {
		case R.id.guideRL:
			if(guideSelector != null) {
				guideSelector.setBackgroundColor(colorNormal);
				// The selected strip takes colorNormal and the rest take 0. The same pattern
				// repeats in each case with a different selected tab.
				itinerarySelector.setBackgroundColor(0);
			    mapSelector.setBackgroundColor(0);
			    shareSelector.setBackgroundColor(0);
			    moreSelector.setBackgroundColor(0);
			    // The selected tab's icon gets iconWhiteBottomBar and the others get
			    // iconWhiteMediumBottomBar.
			    fontNormal(guideIcon, R.style.iconWhiteBottomBar);
				fontNormal(myTripIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(mapIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(shareIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(moreIcon, R.style.iconWhiteMediumBottomBar);
			}
		    guideRow.setBackgroundColor(bkgColor);
		    myTripRow.setBackgroundColor(0);
			mapRow.setBackgroundColor(0);
			shareRow.setBackgroundColor(0);
			moreRow.setBackgroundColor(0);
			// Labels and icons follow the same rule: colorNormal for the selected tab and
			// colorUnselected for the others.
			guideText.setTextColor(colorNormal);
			myTripText.setTextColor(colorUnselected);
			mapText.setTextColor(colorUnselected);
			shareText.setTextColor(colorUnselected);
			moreText.setTextColor(colorUnselected);
		    guideIcon.setTextColor(colorNormal);
		    myTripIcon.setTextColor(colorUnselected);
		    mapIcon.setTextColor(colorUnselected);
		    shareIcon.setTextColor(colorUnselected);
		    moreIcon.setTextColor(colorUnselected);
			break;
		case R.id.myTripRL:
			if(guideSelector != null) {
				guideSelector.setBackgroundColor(0);
				itinerarySelector.setBackgroundColor(colorNormal);
			    mapSelector.setBackgroundColor(0);
			    shareSelector.setBackgroundColor(0);
			    moreSelector.setBackgroundColor(0);
			    fontNormal(guideIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(myTripIcon, R.style.iconWhiteBottomBar);
			    fontNormal(mapIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(shareIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(moreIcon, R.style.iconWhiteMediumBottomBar);
			}
		    guideRow.setBackgroundColor(0);
		    myTripRow.setBackgroundColor(bkgColor);
			mapRow.setBackgroundColor(0);
			shareRow.setBackgroundColor(0);
			moreRow.setBackgroundColor(0);
			guideText.setTextColor(colorUnselected);
			myTripText.setTextColor(colorNormal);
			mapText.setTextColor(colorUnselected);
			shareText.setTextColor(colorUnselected);
			moreText.setTextColor(colorUnselected);
		    guideIcon.setTextColor(colorUnselected);
		    myTripIcon.setTextColor(colorNormal);
		    mapIcon.setTextColor(colorUnselected);
		    shareIcon.setTextColor(colorUnselected);
		    moreIcon.setTextColor(colorUnselected);
			break;
		case R.id.mapRL:
			if(guideSelector != null) {
				guideSelector.setBackgroundColor(0);
			    itinerarySelector.setBackgroundColor(0);
			    mapSelector.setBackgroundColor(colorNormal);
			    shareSelector.setBackgroundColor(0);
			    moreSelector.setBackgroundColor(0);
			    fontNormal(guideIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(myTripIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(mapIcon, R.style.iconWhiteBottomBar);
			    fontNormal(shareIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(moreIcon, R.style.iconWhiteMediumBottomBar);
			}
		    guideRow.setBackgroundColor(0);
		    myTripRow.setBackgroundColor(0);
			mapRow.setBackgroundColor(bkgColor);
			shareRow.setBackgroundColor(0);
			moreRow.setBackgroundColor(0);
			guideText.setTextColor(colorUnselected);
			myTripText.setTextColor(colorUnselected);
			mapText.setTextColor(colorNormal);
			shareText.setTextColor(colorUnselected);
			moreText.setTextColor(colorUnselected);
		    guideIcon.setTextColor(colorUnselected);
		    myTripIcon.setTextColor(colorUnselected);
		    mapIcon.setTextColor(colorNormal);
		    shareIcon.setTextColor(colorUnselected);
		    moreIcon.setTextColor(colorUnselected);
			break;
		case R.id.shareRL:
			if(guideSelector != null) {
				guideSelector.setBackgroundColor(0);
			    itinerarySelector.setBackgroundColor(0);
			    mapSelector.setBackgroundColor(0);
			    shareSelector.setBackgroundColor(colorNormal);
			    moreSelector.setBackgroundColor(0);
			    fontNormal(guideIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(myTripIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(mapIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(shareIcon, R.style.iconWhiteBottomBar);
			    fontNormal(moreIcon, R.style.iconWhiteMediumBottomBar);
			}
		    guideRow.setBackgroundColor(0);
		    myTripRow.setBackgroundColor(0);
			mapRow.setBackgroundColor(0);
			shareRow.setBackgroundColor(bkgColor);
			moreRow.setBackgroundColor(0);
			guideText.setTextColor(colorUnselected);
			myTripText.setTextColor(colorUnselected);
			mapText.setTextColor(colorUnselected);
			shareText.setTextColor(colorNormal);
			moreText.setTextColor(colorUnselected);
		    guideIcon.setTextColor(colorUnselected);
		    myTripIcon.setTextColor(colorUnselected);
		    mapIcon.setTextColor(colorUnselected);
		    shareIcon.setTextColor(colorNormal);
		    moreIcon.setTextColor(colorUnselected);
			break;  
		case R.id.moreRL:
			if(guideSelector != null) {
				guideSelector.setBackgroundColor(0);
			    itinerarySelector.setBackgroundColor(0);
			    mapSelector.setBackgroundColor(0);
			    shareSelector.setBackgroundColor(0);
			    moreSelector.setBackgroundColor(colorNormal);
			    fontNormal(guideIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(myTripIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(mapIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(shareIcon, R.style.iconWhiteMediumBottomBar);
			    fontNormal(moreIcon, R.style.iconWhiteBottomBar);
			}
		    guideRow.setBackgroundColor(0);
		    myTripRow.setBackgroundColor(0);
			mapRow.setBackgroundColor(0);
			shareRow.setBackgroundColor(0);
			moreRow.setBackgroundColor(bkgColor);
			guideText.setTextColor(colorUnselected);
			myTripText.setTextColor(colorUnselected);
			mapText.setTextColor(colorUnselected);
			shareText.setTextColor(colorUnselected);
			moreText.setTextColor(colorNormal);
		    guideIcon.setTextColor(colorUnselected);
		    myTripIcon.setTextColor(colorUnselected);
		    mapIcon.setTextColor(colorUnselected);
		    shareIcon.setTextColor(colorUnselected);
		    moreIcon.setTextColor(colorNormal);
			break;  
		default:
			break;
		}
	}

	/**
	 * Highlighting happens before navigation so the bar reflects the tap at once. The
	 * "KY_KEY_SCROLL_STATE" entry is removed from the shared activityData before the guide opens.
	 */
	static void onGuideClicked(ToolBarFragment fragment) {
		fragment.highlightTab(R.id.guideRL);
		FragmentActivity act = fragment.getActivity();
		fragment.activityData.remove("KY_KEY_SCROLL_STATE");
		AppNavigator.openGuide(act);
	}

	/**
	 * Looks up the current trip through TripDao and passes it to openMyTrip.
	 */
	static void onMyTripClicked(ToolBarFragment fragment) {
		fragment.highlightTab(R.id.myTripRL);
		AppNavigator.openMyTrip(fragment.getActivity(), Trip.getCurrent(TripDao.getInstance(fragment.getContext())));
	}

	static void onMapClicked(ToolBarFragment fragment) {
		fragment.highlightTab(R.id.mapRL);
		AppNavigator.openMap(fragment.getActivity());
	}

	static void onShareClicked(ToolBarFragment fragment) {
		fragment.highlightTab(R.id.shareRL);
		// The two string arguments are passed to openShare as they stand.
		AppNavigator.openShare(fragment.getActivity(), "", "1");
	}

	static void onMoreClicked(ToolBarFragment fragment) {
		fragment.highlightTab(R.id.moreRL);
		AppNavigator.openMore(fragment.getActivity());
	}
}
