/*
 * Shows a dialog listing point-of-interest tags as filter items and saves the user's changes to
 * them. The static show methods dismiss any dialog under the same tag and open a new one whose
 * arguments carry the subject, pass-tour flag, tag id and an optional POI id; onCreate copies the
 * flag and POI id into fields. Loader id 0 builds a TagLoader that picks one of three queries on a
 * worker thread and turns the rows into TagItems. Toggling a tag writes ZISSELECTED to the ztag
 * table, and range edits go to AppPreferences. Both paths then call the listener's reloadData.
 */
package com.velbevik.view.fragment.browse.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiTagSelection;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.ArrayList;

public class TagFilterFragment extends DisplayModeDialog {

    /**
     * Taken from the is_pass_tour argument. It is package-visible so that DisplayAllClickListener
     * can read it.
     */
    boolean passTour;
    /**
     * POI id from the poi_for_skip_the_line argument. It is -1 when the short show overload is
     * used, and TagLoader only runs the related-POI query when it is above 0.
     */
    int skipLinePoi;

    public static void show(FragmentManager fragmentManager, int subjectId, boolean isPassTour, int tagId) {
        // Passes -1 as the POI id, so the loader falls back to the pass-tour or subject query.
        TagFilterFragment.show(fragmentManager, subjectId, isPassTour, tagId, -1);
    }

    public static void show(FragmentManager fragmentManager, int subjectId, boolean isPassTour, int tagId, int poiId) {
        // The class name serves as the tag for both this dismiss and the show below, so any
        // earlier instance shown through these methods is dismissed first.
        BaseDialog.dismissTag(fragmentManager, TagFilterFragment.class.toString());
        TagFilterFragment frag = new TagFilterFragment();
        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        args.putBoolean("is_pass_tour", isPassTour);
        args.putInt("tag_id_mtrip", tagId);
        args.putInt("poi_for_skip_the_line", poiId);
        frag.setArguments(args);
        frag.show(fragmentManager, TagFilterFragment.class.toString());
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why all
     * input travels in the arguments Bundle.
     */
    public TagFilterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments, passTour stays false and skipLinePoi stays 0, so TagLoader runs the
        // subject query.
        if (bundle != null) {
            this.passTour = bundle.getBoolean("is_pass_tour");
            this.skipLinePoi = bundle.getInt("poi_for_skip_the_line");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // displayAllBtn must exist in the view built by the superclass; otherwise findViewById
        // returns null and this line throws.
        view.findViewById(R.id.displayAllBtn).setOnClickListener(new DisplayAllClickListener(this));
    }

    @Override
    public Loader<ArrayList<TagItem>> onCreateLoader(int mLoaderId, Bundle bundle) {
        // The loader id is ignored. Each restart builds a new TagLoader with the field values
        // current at that moment.
        return new TagLoader(passTour, subjectId, skipLinePoi, getContext());
    }

    @Override
    protected final void onRangeChanged(TagItem tagItem, int startInt, int endInt) {
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        if (tagItem.tagId == -100) {
            appPreferences.putLong("CURR_MIN_NOF", (long) startInt);
            appPreferences.putLong("CURR_MAX_NOF", (long) endInt);
        } else if (tagItem.tagId == -101) {
            appPreferences.putLong("CURR_MIN_SQ", (long) startInt);
            appPreferences.putLong("CURR_MAX_SQ", (long) endInt);
        }
        // The reload runs after the preferences are written, so the listener sees the new bounds.
        final DisplayModeListener listener = getListener();
        if (listener == null) return;
        listener.reloadData();
    }

    @Override
    protected final void onSelectionChanged(TagItem tagItem) {
        final DisplayModeListener listener = getListener();
        if (tagItem != null) {
            final boolean checked = !tagItem.selected;
            final int tagId = tagItem.tagId;
            final BaseDao baseDao = TripDao.getInstance(getContext());
            try {
                ContentValues values = new ContentValues();
                values.put("ZISSELECTED", Integer.valueOf(checked ? 1 : 0));
                // The where clause concatenates the id, so tagId 7 gives "zidmtrip=7".
                baseDao.update("ztag", "zidmtrip=".concat(String.valueOf(tagId)), values);
            } catch (Exception e) {
                // A failed update is logged and not rethrown, so the reload below still runs.
                AppUtils.logThrowable(e, false);
            }
        }
        if (listener != null) {
            listener.reloadData();
        }
    }

    /**
     * Loads the tag list off the main thread. Its fields are a snapshot of the fragment's values
     * taken when the loader is built.
     */
    static final class TagLoader extends AsyncTaskLoader<ArrayList<TagItem>> {

        private final boolean passTour;
        private final int subjectId;
        private final int poiId;


        @Override
        public final ArrayList<TagItem> loadInBackground() {
            return queryTags();
        }

        public TagLoader(boolean isPassTour, int subId, int poiId, final Context context) {
            super(context);
            this.passTour = isPassTour;
            this.subjectId = subId;
            this.poiId = poiId;
        }

        /**
         * Chooses a query in a fixed order: a POI id above 0 first, then the pass-tour flag, then
         * the subject id. Each branch is read the same way: column 0 is the display name, 1 the
         * tag id and 2 the ZISSELECTED value. On any exception, the error is logged and the rows
         * read so far are returned.
         */
        private ArrayList<TagItem> queryTags() {
            getClass().getName();
            new EmptyHolder();
            final ArrayList<TagItem> listTags = new ArrayList<>();
            Cursor cursor = null;
            try {
                final BaseDao baseDao = TripDao.getInstance(this.getContext());
                if (this.poiId > 0) {
                    // tags of the POIs related to the given POI
                    final int nearById = this.poiId;
                    // Lists tags of active, non-hidden POIs linked through ZPOIRELATION to the
                    // given POI, in selected guides of active subjects, where zmodeltag.ztag is
                    // 202. The name falls back from the share translation to the translation to
                    // the raw tag name, and rows are grouped by both tag columns and sorted by
                    // name, case-insensitively.
                    cursor = baseDao.rawQuery(" SELECT "
                            + PoiQueryColumns.coalesceColumn("TAGTRANSLATIONIDSHARE.zname", "(" + PoiQueryColumns.coalesceColumn("TAGTRANSLATION.zname", "TAGTO.zname") + ")")
                            + " AS ZCATEGORYTRANSLATION_zname , TAGTO.zidmtrip , TAGTO.ZISSELECTED FROM zsubject  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  LEFT JOIN ZPOIRELATION ON ZPOIRELATION.zfrompoi=ZPOI.zidmtrip  LEFT JOIN zmodeltag ON (CASE WHEN zmodeltag.ZMODELIDSHARE > 0 THEN zmodeltag.ZMODELIDSHARE = zpoi.zidshare  ELSE zmodeltag.zmodelid = zpoi.zidmtrip END) AND zmodeltag.zmodeltype = 'poi'   left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip  AND MODELTAGTO.zmodeltype='poi'  LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare  AND MODELTAGTOIDSHARE.zmodeltype='poi'  left join ZTAGCONFITEM on ZTAGCONFITEM.ztagconf=zguide.ztagconf and (ZTAGCONFITEM.ztag= MODELTAGTO.ztag or ZTAGCONFITEM.ztag= MODELTAGTOIDSHARE.ztag)  LEFT JOIN ztag TAGTO ON MODELTAGTO.ztag=TAGTO.zidmtrip OR MODELTAGTOIDSHARE.ztag=TAGTO.zidmtrip "
                            + SqlJoins.leftJoinPoiTagTripTranslation("MODELTAGTO.ztag") + SqlJoins.leftJoinPoiShareTagIdShareTranslation("MODELTAGTOIDSHARE.ztag")
                            + " WHERE  zguide.zisselected=1  AND ZTAGCONFITEM.ztag >0  AND zsubject.zisactive = 1  AND TAGTO.zidmtrip>0  AND zpoi.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND ZPOIRELATION.ztopoi ="
                            + nearById
                            + " AND zmodeltag.ztag =202 GROUP BY MODELTAGTO.ztag, MODELTAGTOIDSHARE.ztag  order by ZCATEGORYTRANSLATION_zname COLLATE NOCASE asc",
                            null);

                } else if (this.passTour) {
                    // In pass-tour mode, the subject id is handed to PoiTagSelection instead of
                    // using an inline query.
                    cursor = PoiTagSelection.queryCategoryTags(this.subjectId, baseDao);
                } else {
                    // tags of the active POIs of the subject
                    final int mtripId = this.subjectId;
                    // Lists tags of the subject's active, non-hidden POIs in selected guides,
                    // using the same name fallback. Grouping uses MODELTAGTO.ztag when it is above
                    // 0 and otherwise MODELTAGTOIDSHARE.ztag, so a tag reached either way yields
                    // one row.
                    cursor = baseDao.rawQuery(" SELECT "
                            + PoiQueryColumns.coalesceColumn("TAGTRANSLATIONIDSHARE.zname", "(" + PoiQueryColumns.coalesceColumn("TAGTRANSLATION.zname", "TAGTO.zname") + ")")
                            + " AS ZCATEGORYTRANSLATION_zname , TAGTO.zidmtrip , TAGTO.ZISSELECTED FROM zsubject  left join ZSUBJECTCONFITEM on zsubject.zidmtrip=ZSUBJECTCONFITEM.zsubject  left join zguide on zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  LEFT JOIN zmodeltag MODELTAGTO ON MODELTAGTO.zmodelid=zpoi.zidmtrip AND MODELTAGTO.zmodeltype='poi'  LEFT JOIN zmodeltag MODELTAGTOIDSHARE ON MODELTAGTOIDSHARE.ZMODELIDSHARE=zpoi.zidshare AND MODELTAGTOIDSHARE.zmodeltype='poi'  left join ZTAGCONFITEM on ZTAGCONFITEM.ztagconf=zguide.ztagconf and (ZTAGCONFITEM.ztag= MODELTAGTO.ztag or ZTAGCONFITEM.ztag= MODELTAGTOIDSHARE.ztag)  LEFT JOIN ztag TAGTO ON MODELTAGTO.ztag=TAGTO.zidmtrip OR MODELTAGTOIDSHARE.ztag=TAGTO.zidmtrip "
                            + SqlJoins.leftJoinPoiTagTripTranslation("MODELTAGTO.ztag") + SqlJoins.leftJoinPoiShareTagIdShareTranslation("MODELTAGTOIDSHARE.ztag")
                            + " WHERE zguide.zisselected=1  and ZTAGCONFITEM.ztag >0    and TAGTO.zidmtrip>0  AND zsubject.zidmtrip="
                            + mtripId
                            + " AND zpoi.zsubject=zsubject.zidmtrip  AND ZPOI.ZISACTIVE=1  AND ifnull(zpoi.ZHIDDEN,0) !=1  AND (MODELTAGTO.ztag>0 OR MODELTAGTOIDSHARE.ztag>0) GROUP BY CASE WHEN MODELTAGTO.ztag>0 THEN MODELTAGTO.ztag ELSE MODELTAGTOIDSHARE.ztag END  order by ZCATEGORYTRANSLATION_zname COLLATE NOCASE asc",
                            null);
                }

                // If no cursor was obtained, the loop ends at once and an empty list is returned.
                while (cursor != null && cursor.moveToNext()) {
                    final int tagId = cursor.getInt(1);
                    final String name = cursor.getString(0);

                    // A tag counts as selected only when column 2 is exactly 1.
                    final TagItem tagItem = new TagItem(name, tagId, cursor.getInt(2) == 1);
                    // contains relies on TagItem.equals, so whether two rows for the same tag
                    // collapse into one depends on that method. Each check scans the whole list.
                    if (!listTags.contains(tagItem)) {
                        listTags.add(tagItem);
                    }
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            } finally {
                // The cursor is closed on every path, including when the query threw.
                AppUtils.closeCursor(cursor);
            }
            return listTags;
        }

        @Override
        protected final void onStartLoading() {
            super.onStartLoading();
            // Nothing is cached, so every start of the loader, such as returning to the dialog,
            // runs the query again.
            forceLoad();
        }
    }
}
