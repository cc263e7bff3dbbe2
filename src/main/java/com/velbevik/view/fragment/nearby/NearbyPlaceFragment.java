/*
 * Lists the subjects of places near one stored POI, one pager page per subject. prepareData loads
 * the POI named by poiId on the background thread before loadSubjects runs, and both loadSubjects
 * and createPageFragment then use that place. Loading starts as soon as the view is created, and
 * the map opens on the POI's routage view.
 */
package com.velbevik.view.fragment.nearby;

import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.mode.RoutageMode;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.poi.list.PointPoiListFragment;
import com.velbevik.view.fragment.poi.list.PoiListFragment;

import java.util.ArrayList;

public final class NearbyPlaceFragment extends NearbyBaseFragment {
	private Poi place;

	@Override
	protected final void onMapRequested() {
		// Nothing opens until prepareData has loaded the place.
		if (place != null) {
			AppNavigator.openRoutageDetail(RoutageMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE, getActivity(), place.dbId);
		}
	}

	@Override
	protected final boolean prepareData() {
		place = Poi.loadById(poiId, TripDao.getInstance(getContext()));
		// place stays null when no POI matches poiId; loadSubjects then ends in its catch block
		// and returns an empty list.
		return place != null;
	}

	@Override
	protected final ArrayList<SubjectItem> loadSubjects() {
		ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
		Cursor cursor = null;
		try {
			TripDao db = TripDao.getInstance(getContext());
			cursor = SubjectItem.getSubjectsNearbyWithCount(db,
					TripDao.getInstance(getContext()).appContext, place,
					place.dbId);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						SubjectItem subjectItem = new SubjectItem();
						int subjectId = cursor
								.getInt(cursor
										.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
						String subjectColor = cursor
								.getString(cursor
										.getColumnIndex("ZA_MAINCOLOR"));
						String subjectSymbol = cursor.getString(cursor
								.getColumnIndex("ZSYMBOL"));
						int color = CommonUtils.isBlank(subjectColor) ? AppUtils.getColorValue(getContext(), R.color.ultraLightGreyColor)
								: AppUtils.parseColor(subjectColor);

						String symbol =  CommonUtils.isBlank(subjectSymbol) ? UnicodeConstants.unicodeChar
								: subjectSymbol;
						subjectItem.symbol = symbol;
						subjectItem.color = color;
						// ZCATEGORY_COUNT becomes the subject's priority, which is passed on to
						// its page fragment.
						int priority = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_COUNT"));
						subjectItem.priority = priority;
						// count is the cursor's total row count, the same for every item.
						subjectItem.count = cursor.getCount();
						subjectItem.subjectId = subjectId;
						subjects.add(subjectItem);
					} catch (Exception ex) {
						// A bad row is logged and skipped; later rows still load.
						AppUtils.logThrowable(ex, false);
					}
				}
			}
		} catch (Throwable th) {
			AppUtils.logThrowable(th, false);
		} finally {
			AppUtils.closeCursor(cursor);
		}
		return subjects;
	}

	@Override
	final PoiListFragment createPageFragment(SubjectItem subjectItem) {
		return PointPoiListFragment.newInstance(subjectItem.subjectId, place,
				place.dbId, subjectItem.symbol, subjectItem.priority);
	}

	@Override
	public final boolean isDataReady() {
		return false;
	}

	@Override
	public final boolean isGpsEnabled() {
		// Returning false makes isAttached always report true.
		return false;
	}

	@Override
	public final boolean hasOptions() {
		return false;
	}
}
