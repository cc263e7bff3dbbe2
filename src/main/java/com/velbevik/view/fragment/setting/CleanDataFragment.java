/*
 * Shows a full-screen dialog that lists the guides available for the selected SKU and lets the
 * user wipe each guide's stored data. GuideLoader reads the list off the main thread under loader
 * id 0, and onLoadFinished binds it to GuideItemsAdapter or shows the empty view. A row's
 * WaitingButton either deletes the guide directly or, when the guide needs confirmation, opens a
 * dialog tagged 955 whose positive answer runs the same deleteGuideData in an AsyncTask. Both
 * deletion paths end by restarting loader 0 so the list is rebuilt, and dismissing the dialog
 * sends the download-finished broadcast.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Guide;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class CleanDataFragment extends com.velbevik.view.fragment.dialog.BaseDialog implements android.support.v4.app.LoaderManager.LoaderCallbacks, BaseDialog.DialogListener {

    private StickyListHeadersRecyclerGridView recyclerView;

    /**
     * Dismisses any dialog already shown under this class's tag before showing a new one, so at
     * most one instance is open through this method. The arguments bundle is empty.
     */
    public static void show(android.support.v4.app.FragmentManager fragmentManager){
        dismissTag(fragmentManager, CleanDataFragment.class.toString());
        CleanDataFragment dialog = new CleanDataFragment();
        dialog.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        android.os.Bundle args = new android.os.Bundle();
        dialog.setArguments(args);
        dialog.show(fragmentManager, CleanDataFragment.class.toString());
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_voyage_edit_activity, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backBtn).setOnClickListener(new CleanDataDismissListener(this));
        recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
        recyclerView.setEmptyView(view.findViewById(R.id.emptyView));
        UtilsRecyclerView.setupList(recyclerView, getContext(), false, 3);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Clean-data");
        // initLoader reattaches to an existing loader with id 0 if there is one, and
        // GuideLoader.onStartLoading then forces a fresh query on every start.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public android.support.v4.content.Loader<java.util.ArrayList<Guide>> onCreateLoader(int id, android.os.Bundle args){
        return new GuideLoader(getContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object result){
        java.util.ArrayList<Guide> data = (java.util.ArrayList<Guide>) result;
        // Results can arrive after the view or activity is gone, so binding is skipped in that
        // case.
        if(recyclerView != null && !isActivityUnavailable()){
            // A null result, which loadGuides returns after any exception, is treated the same as
            // an empty list.
            if(data != null && !data.isEmpty()) {
                recyclerView.hideEmptyView();
                recyclerView.setAdapter(new GuideItemsAdapter(data));
            } else {
                recyclerView.setAdapter(null);
                recyclerView.showEmptyView();
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter so the list no longer holds the result that the loader is discarding.
        if(recyclerView != null && !isActivityUnavailable()) {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDismiss(final android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        com.velbevik.dao.services.download.VoyageSync.sendFinishedBroadcast(getContext());
    }

    /**
     * Declared static so it keeps only the context it is given and no reference to the fragment.
     */
    private static final class GuideLoader extends android.support.v4.content.AsyncTaskLoader {

        GuideLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground(){
            return loadGuides();
        }

        private java.util.ArrayList<Guide> loadGuides(){
            // Any exception from the DAO or the catalog is logged and turned into a null result,
            // never thrown to the loader.
            try{
                return GuideCatalog.loadAvailableGuides(getContext(), GuideQueries.getSelectedSku(TripDao.getInstance(getContext())));
            } catch(Exception e){
                AppUtils.logThrowable(e, false);
            }
            return null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }
    }

    /**
     * Returns false without touching anything when guideId is blank. Otherwise it deletes the
     * guide's database rows, then its map file and its route directory, and resets the per-guide
     * encrypted flag. If any step throws, the remaining steps are skipped, the error is logged,
     * and the method still returns true.
     */
    private static boolean deleteGuideData(String guideId, Context context){
        if(!CommonUtils.isBlank(guideId)){
            try{
                TripDao tripDao = TripDao.getInstance(context);
                GuideQueries.deleteGuide(tripDao, guideId);
                AppPreferences prefs = AppPreferences.getInstance(context);
                AppPaths appPaths = AppPaths.getInstance(context);
                // Creates the database directory if it is absent; mkdirs does nothing when the
                // directory already exists.
                final String modelPath = appPaths.getDbDir() + '/';
                new java.io.File(modelPath).mkdirs();
                new java.io.File(appPaths.getMapPath(guideId)).delete();
                CommonUtils.deleteRecursively(new java.io.File(appPaths.getRoutePath(guideId)));
                // The preference key is the fixed prefix followed by the guide id, so each guide
                // has its own flag.
                prefs.putBooleanEncrypted("KY_DO_NOT_CHECK_WIKI_n".concat(String.valueOf(guideId)), false);
            } catch (Exception e){
                AppUtils.logThrowable(e, false);
            }
            return true;
        }
        return false;
    }


    private final class GuideItemViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public final TextView titleView;
        /**
         * Not final, because onBindViewHolder sets it on every bind; the button task reads it when
         * it runs, so a recycled row acts on the guide it is currently showing.
         */
        public String guideId;
        public final android.view.View clearButton;

        public GuideItemViewHolder(final android.view.View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.poiTitleTV);
            clearButton = view.findViewById(R.id.clearDataBtn);
            final WaitingButton waitingButton = (WaitingButton) view.findViewById(R.id.waitingClearDataBtn);
            // The task runs in this order: canStart, then onBeforeTask, computeResult and
            // isSuccessful if canStart returns true. When it returns false, deletion is left to
            // the confirmation dialog and onPositive.
            waitingButton.setWaitingTask(new WaitingButton.WaitingTask() {
                @Override
                public boolean canStart() {
                    final Context ctx = getContext();
                    AppSettings.getInstance(ctx);
                    // ask for confirmation first; deletion then runs from onPositive
                    if (AppPreferences.isAlwaysShowAccommodation(AppSettings.getGuideKey(ctx, guideId), ctx)) {
                        AppNavigator.showDialogWithTitle(
                                getChildFragmentManager(),
                                getString(R.string.Delete),
                                getString(R.string.Cancel),
                                getString(R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__),
                                955, guideId);
                        // Returning false keeps the button task from running, so the guide is not
                        // deleted unless the user confirms.
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean isSuccessful(Object result) {
                    // Rebuilds the list so the cleared guide's row reflects the deletion.
                    getLoaderManager().restartLoader(0, null, CleanDataFragment.this);
                    AnalyticsLogger.logUserAction("delete guide");
                    return false;
                }

                @Override
                public void onBeforeTask() {
                    // Disables clear for this row while deletion runs; onBindViewHolder enables it
                    // again.
                    clearButton.setEnabled(false);
                }

                @Override
                public Object computeResult() {
                    deleteGuideData(guideId, getContext());
                    return true;
                }
            });
        }
    }

    @Override
    public final void onPositive(int tag, final String guideId, Object data) {
        if(tag == 955) {
            if(guideId != null && guideId.length() > 0) {
                new AsyncTask() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ((com.velbevik.view.BaseMtripActivity) getActivity()).sendEmptyHandlerMessage(95);
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        deleteGuideData(guideId, getContext());
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute((Boolean) result);
                        // The task can finish after the fragment has lost its activity; in that
                        // case the message, toast and list refresh are all skipped.
                        if (!isActivityUnavailable()) {
                            ((com.velbevik.view.BaseMtripActivity) getActivity()).sendMessageWithArg(95);
                            TravelGuideUtils.showNoticeToastResource(
                                    (com.velbevik.view.BaseMtripActivity) getActivity(), R.string.Done);
                            getLoaderManager().restartLoader(0, null, com.velbevik.view.fragment.setting.CleanDataFragment.this);
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Cancelling the confirmation does nothing, and the guide keeps its data.
     */
    @Override
    public final void onNegative(int tag, String id, Object data) {
    }

    @Override
    public final void onDismissed(int tag) {
    }

    private final class GuideItemsAdapter extends android.support.v7.widget.RecyclerView.Adapter {

        private final java.util.ArrayList<Guide> items;

        private GuideItemsAdapter(java.util.ArrayList<Guide> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public GuideItemViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new GuideItemViewHolder(android.view.LayoutInflater.from(getContext())
                    .inflate(R.layout.guide_in_app_items_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position) {
            final GuideItemViewHolder holder = (GuideItemViewHolder) viewHolder;
            Guide item;
            // A position outside the list gives a null item, and that row is hidden.
            if(position >= 0 && items != null && position < items.size()){
                item = items.get(position);
            } else {
                item = null;
            }
            if(item == null){
                // GONE keeps a row without a guide from taking up space in the grid.
                holder.itemView.setVisibility(android.view.View.GONE);
            } else {
                holder.itemView.setVisibility(android.view.View.VISIBLE);
                // The guide's shortName is the id passed to deleteGuideData and to the
                // confirmation dialog.
                holder.guideId = item.shortName;
                holder.titleView.setText(item.title);
                // Enabled again here because the previous bind of a recycled holder may have left
                // the button disabled by onBeforeTask.
                holder.clearButton.setEnabled(true);
            }
        }
    }

}
