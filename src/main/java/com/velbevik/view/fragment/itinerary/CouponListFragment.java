/*
 * Supplies the coupon list variant of a POI pager: it picks the cursor source from poiDialogMode
 * and builds the string keys that the superclass uses to store search, message, date, option,
 * category, selection, position and municipality state. Each key combines poiDialogMode with the
 * app name from AppSettings, and most also include subjectId, so state stays separate per mode,
 * subject and app. Refresh requests are passed up to a Refreshable parent.
 */
package com.velbevik.view.fragment.itinerary;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.ItemCursorFactory;
import com.velbevik.action.SingleIdCursorFactory;
import com.velbevik.action.VisitStatusCursorFactory;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.fragment.poi.detail.PoiCouponPagerFragment;
import com.velbevik.view.fragment.poi.detail.Refreshable;

public final class CouponListFragment extends PoiCouponPagerFragment implements Refreshable {

	@Override
	protected Class<?> getSubjectType() {
		return GuideBrowserCouponListActivity.class;
	}

	@Override
	public CursorQuery createCursorQuery() {
		// The mode picks the cursor: 15200405 queries the single poiId, 15200430 queries by
		// mPoiKey, and any other mode, 1520040 among them, falls through to
		// VisitStatusCursorFactory.
		if(poiDialogMode == 15200405){
			return new SingleIdCursorFactory(poiId);
		}else if (poiDialogMode == 15200430){
			return new ItemCursorFactory(mPoiKey);
		}else{
			return new VisitStatusCursorFactory();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the inherited location field only after the superclass has finished its own
		// teardown.
		location = null;
	}

	@Override
	public String getSearchOpenKey() {
		return "is_search_open" + poiDialogMode + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getMessageKey(){
		return "mess" + poiDialogMode + "_" + AppSettings.getInstance(getContext()).getAppName();
	}
	@Override
	public String getStartDateKey(){
		// A subjectId of -1 gives an empty key, and the other subject-scoped keys follow the same
		// rule. Otherwise, mode 9100, subject 7 and app name "X" give
		// "optComp_new_startdate_9100_7_X".
		if (subjectId == -1) {
			return "";
		}
		return "optComp_new_startdate_" + poiDialogMode + "_" +  subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}
	
	@Override
	public String getEndDateKey(){
		if (subjectId == -1) {
			return "";
		}
		return "optComp_new_enddate_" + poiDialogMode + "_" +  subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}
	@Override
	public String getOptionsKey(){
		if (subjectId == -1) {
			return "";
		}
		return "optComp_new_" + poiDialogMode + "_" +  subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getLabel() {
		if (subjectId == -1) {
			return "";
		}
		return "current_category_key_" + poiDialogMode + "_" +  subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getCurrentSelectionKey(){
		if (subjectId == -1) {
			return "";
		}
		return "current_selection_" + poiDialogMode + "_" +  subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getBrPoiIdKey(){
		// Keyed by the activity class name instead of subjectId, so this key never comes back
		// empty and is shared by all subjects in the same mode.
		return "id_poi_key_of_br_" + poiDialogMode + "_" + GuideBrowserCouponListActivity.class.getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getCurrentPositionKey(){
		return "CURRENT_POSITION_POI_" + poiDialogMode + "_" +
				GuideBrowserCouponListActivity.class.getName() + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public String getMunicipalityKey(){
		if(this.subjectId == -1)
			return "";
		return "current_municipality_key_" + poiDialogMode + "_" + subjectId + "_" + AppSettings.getInstance(getContext()).getAppName();
	}

	@Override
	public boolean hasOptions() {
		// Opening the selection options screen is a side effect of this query; the method still
		// reports false.
		AppNavigator.openSelectionOptions(getActivity(), subjectId, null);
		
		return false;
	}

	@Override
	public boolean isDataReady() {
		return false;
	}

	@Override
	public void refreshView() {
		// Without a Refreshable parent the call does nothing.
		if(getParentFragment() instanceof Refreshable){
			((Refreshable) getParentFragment()).refreshView();
		}
	}
}
