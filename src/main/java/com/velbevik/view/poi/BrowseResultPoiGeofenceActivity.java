/*
 * Supplies a query for exactly one POI, built from the POI id saved under this class's key, and
 * sends the back action to the launcher. When the intent carries fbMode 399, its _id and subject
 * id are saved and the position reset to 0. This saving happens after the parent setup, which
 * starts the loader, has returned.
 */
package com.velbevik.view.poi;

import android.os.Bundle;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.SingleIdCursorFactory;
import com.velbevik.tools.AppSettings;

/**
 * POI pager showing the single POI whose id is stored under {@link #getPoiIdKey()}.
 */
@Deprecated
public class BrowseResultPoiGeofenceActivity extends BaseBrowsePoiActivity {
	
	@Override
	public final CursorQuery getCurrentToken() {
		int idPoi = prefs.getIntOrZero(getPoiIdKey());
		SingleIdCursorFactory currentToken = new SingleIdCursorFactory(idPoi);
		return currentToken;
	}
	
	@Override
	public final void onBackAction() {
		super.onBackAction();
		AppNavigator.openLauncher(this);
	}
	
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		if(getIntent().getIntExtra("fbMode", -1) == 399 ) {
			prefs.putInt(getPoiIdKey(),  getIntent().getIntExtra("_id", -1));
			prefs.putInt(getSubjectKey(),  getIntent().getIntExtra("ZSUBJECT_ZIDMTRIP", -1));
			prefs.putInt(getCurrentPositionKey(), 0);
		}
	}
	
	@Override
	public final String getPoiIdKey() {
		// Fixed to this class, matching getActivityClass, so the key stays the same in any
		// subclass.
		String key = BrowseResultPoiGeofenceActivity.class.getName() ;
		return "id_poi_key_of_br_" + key + "_"+ AppSettings.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	protected final Class<?> getActivityClass() {
		return BrowseResultPoiGeofenceActivity.class;
	}

}
