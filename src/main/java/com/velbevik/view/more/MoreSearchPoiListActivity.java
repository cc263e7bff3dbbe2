/*
 * Runs a point-of-interest search screen that keeps its search state in preferences under keys
 * built from the class name and app name. Setup clears any earlier state. Picking a search result
 * opens RoutageMode.STREETS and stores the result id and query. Back clears the state again before
 * starting the guide. Selections chain dialogs: a subject opens the category picker, a category
 * opens the selection dialog and a place opens the POI dialog.
 */
package com.velbevik.view.more;

import android.content.Context;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.mode.RoutageMode;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.tripshare.SubjectListDialog;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.search.SearchFragment;
import com.zentatec.ngx.search.SKSearchResult;

public class MoreSearchPoiListActivity extends BaseMtripActivity
		implements CategoryPickerFragment.OnCategoryPickedListener,
				   AddPoiDialogFragment.PoiDialogListener,
				   SubjectListDialog.SubjectSelectionListener,
                   SearchFragment.SearchListener,
                   ActivityCallbacks {

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.more_search_poi_list_activity);
        // Each visit starts from a reset state; the show flag has no effect here because
        // isPoiSearch is false.
        setPoiSearchState(false, -1, true, "");
        TrackingHelper.sendScreenView("Search", true, false, getApplicationContext());
    }
    
    @Override
	public final void onBackAction() {
		setPoiSearchState(false, -1, false, "");
		AppNavigator.startGuideActivity((Context) this);
	}
    
    /**
     * With isPoiSearch true it records the show flag, the street entry and the query text.
     * Otherwise it resets the street entry to -1, sets the map mode with 2 and -1, and removes
     * both keys, so getQuery then returns "".
     */
    private void setPoiSearchState(boolean isPoiSearch, int streetEntry, boolean show, String text){
    	if(isPoiSearch){
    	    prefs.putBoolean("KY_IS_POI_SEARCH", show);
    		AppPreferences.setStreetUserEntry(streetEntry, this.getApplicationContext());
    		prefs.putString(getMessageKey(), text);
    	}else{
            AppPreferences.setStreetUserEntry(-1, this.getApplicationContext());
            AppPreferences.setMapModeFor(2, -1, this.getApplicationContext());
            prefs.removeKeys(new String[]{"KY_IS_POI_SEARCH", getMessageKey()});
    	}
    }
    
    @Override
    public final void onLocationAction() {
    	super.onLocationAction();
    	CityDownloader.startDefaultCityUpdate(this);        
    }

	@Override
	public final void onPoiAdded(int streetId, boolean isShowTutorial) {
		// Reloads the search fragment's results; the street id and tutorial flag are not used.
		SearchFragment searchFragment = (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.searchPoiFragment);
		searchFragment.refresh();
	}
	 
	@Override
	public final void onPlaceSelected(int poiId, int categoryId, int subjectId, String categoryName) {
		PoiDialogFragment.showForCategory(getSupportFragmentManager(), poiId, subjectId, categoryId, categoryName);
	}
			
	@Override
	public final void onCategoryPicked(int subjectId, int categoryId, boolean showTutorial) {
		AppNavigator.showSelectionDialog(-1, subjectId, categoryId, -1, getSupportFragmentManager(), false);	
	}
	
	@Override
	public final void onSubjectSelected(int subjectId) {
		CategoryPickerFragment.open(getSupportFragmentManager(), subjectId);
	}
	
	@Override
	public final void onSearchResultSelected(SKSearchResult lastSkResult, String query) {
		AppNavigator.openRoutageMode(RoutageMode.STREETS, this);
		// The result id is narrowed to int before it is stored as the street entry, and the query
		// is saved so that getQuery returns it later.
		setPoiSearchState(true, (int)lastSkResult.getId(), false, query);
	}
    
	@Override
	public final String getSubjectKey() {
   		// super.getClass() still returns the runtime class, so this key has the same class-name
   		// part as the message and position keys.
   		return "KY_CURRENT_SUBJECT_" + super.getClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
   	}
		
	private String getMessageKey() {
		return "mess_" + this.getClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_" + this.getClass().getName() + "_" + AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getQuery() {
		return prefs.getStringWithDefault(getMessageKey(), "");
	}
	
	@Override
	public final void onPoiDeleted() { 
		
	};
	
	@Override
	public final String getSubtitle() {
		return null;
	}
	
	@Override
	public final String getNoResultsText() {
		return null;
	}
}
