package com.velbevik.view.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.component.ExclusiveToggles;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.zentatec.ngx.search.SKSearchResult;

/**
 * Displays a fragment that lists POIs and streets that match a user search query.
 */
public class SearchFragment extends MtripBaseFragment {

    /**
     * Callbacks for the search results.
     */
    public interface SearchListener {

        /**
         * Called when a place is selected.
         * @param placeId id of the selected place
         * @param position position of the selected row
         * @param subjectId subject id of the selected place
         * @param query search query
         */
        void onPlaceSelected(
                int placeId,
                int position,
                int subjectId,
                String query);

        /**
         * Called when a search result is selected.
         * @param searchResult the selected search result
         * @param query search query
         */
        void onSearchResultSelected(
                SKSearchResult searchResult,
                String query);

        /**
         * Returns the current search query.
         * @return current search query
         */
        String getQuery();
    }

    /**
     * Package visible so the toggle touch listeners can switch pages directly.
     */
    ViewPager pager;

    private String query;
    
    private ExclusiveToggles toggleGroup;
    
    private final class SearchPagerAdapter extends FragmentPagerAdapter {
    	
    	public SearchPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	@Override
        public final Fragment getItem(int i) {
    		switch (i) {
    			case 0 :
    				return PoiListFragment.newInstance(query);
    			case 1 :
    				return SearchStreetFragment.newInstance(query);
    		}
            return PoiListFragment.newInstance(query);
        }
        
        @Override
        public final int getCount() {
        	// When online only the POI page exists; the street page is offered only when offline.
        	if (isOnline()) {
        		return 1;
        	}
            return 2;
        }
        
        @Override
        public final int getItemPosition(Object object) {
            if (object instanceof SearchRefreshable) {
                ((SearchRefreshable) object).refreshList();
            }
            return super.getItemPosition(object);
        }
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.search_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {    	
    	super.onViewCreated(view, savedInstanceState);
    	// The toggle selector is hidden when online because the pager then has a single page.
    	if (isOnline()) {
    		view.findViewById(R.id.selector).setVisibility(View.GONE);
    	}
    	// The search callback must already be available when the view is created, since the query
    	// is read here before the pager exists.
    	query = getSearchCallback().getQuery();
    	toggleGroup = new ExclusiveToggles((ToggleButton) view.findViewById(R.id.firstTB), (ToggleButton) view.findViewById(R.id.secondTB));
    	pager = (ViewPager) view.findViewById(R.id.poinOfInterestVP);
    	toggleGroup.setFirstOnTouchListener(new ToggleLeftTouchListener(this));
        toggleGroup.setSecondOnTouchListener(new ToggleRightTouchListener(this));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Uses the child fragment manager so the page fragments belong to this fragment.
    	pager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
    	// avoid registering the listener twice
    	pager.removeOnPageChangeListener(pageListener);
    	pager.addOnPageChangeListener(pageListener);
    	// The last chosen page survives in activityData; with no stored value the POI page is
    	// chosen.
    	boolean isPoiPageSelected = activityData.getBoolean("KY_IS_POI_SEARCH", true);
    	toggleGroup.setFirstChecked(isPoiPageSelected);
    	// Page 1 exists only when offline; when online the pager keeps to page 0.
    	pager.setCurrentItem(isPoiPageSelected ? 0 : 1);
    }    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	query = null;
    	toggleGroup = null;
    	pager = null;
    	pageListener = null;
    }

    public final void refresh() {
    	refreshPager();
    }
    
    /**
     * Does nothing once the activity is gone, the pager is cleared, or no adapter is set yet.
     */
    private void refreshPager() {
    	if (!isActivityGone() && pager != null) {
        	
        	PagerAdapter adapter = pager.getAdapter();
        	
        	if (adapter == null) {
        		return;
        	}
        	
        	// Triggers getItemPosition for each page, which is where pages refresh their lists.
        	adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Page listener used for updating the toggle buttons state when the POI/Street pager changes page.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public final void onPageScrollStateChanged(int state) {

        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int position) {
            // refresh the contents of the pager
            refreshPager();
            // The first toggle is checked only on page 0.
            toggleGroup.setFirstChecked(position == 0);
        }
    };
    
    public interface SearchRefreshable {
    	void refreshList();
    }
}
