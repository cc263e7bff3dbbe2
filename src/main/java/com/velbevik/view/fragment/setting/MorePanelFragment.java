/*
 * Builds the panel's list of entries: a weather widget, an optional metro map and currency
 * converter, sync, restore purchased, settings, optional help, about, and the legal links from the
 * database. Loader 0 builds the list in the background on each start and again whenever
 * onGuideUpdated restarts it; onLoadFinished wraps the list in a new MoreItemsAdapter. Each entry
 * is a CategoryArticle whose sourceArticleId selects both its row layout and the action
 * ItemViewHolder.onClick starts. Restore purchased runs an AsyncTask that checks the product in
 * the activity's inventory and, on success, resets the databases and reopens the splash screen.
 */
package com.velbevik.view.fragment.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.inapp.billing.Inventory;
import com.velbevik.inapp.billing.ProductResult;
import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.Currency;
import com.velbevik.model.Description;
import com.velbevik.model.LegalLink;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseInAppActivity;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialogs.GuideSyncDialog;
import com.velbevik.view.fragment.dialogs.GuideUpdateSyncDialog;
import com.velbevik.view.fragment.weather.WeatherFragment;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.web.WebViewDialogFragment;

import java.util.ArrayList;

public class MorePanelFragment extends MtripBaseFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<CategoryArticle>>
        , GuideSyncDialog.OnGuideUpdatedListener {


    /**
     * Set in onViewCreated and cleared in onDestroy. The null checks guard loader callbacks that
     * arrive outside that window.
     */
    private StickyListHeadersRecyclerGridView listView;

    @Override
    public void onLoadFinished(Loader<ArrayList<CategoryArticle>> loader,
                               ArrayList<CategoryArticle> data) {
        ArrayList<CategoryArticle> result = data;
        // A null result, which loadItems returns when anything throws, leaves the current adapter
        // in place. A non-empty list replaces the adapter with a new one.
        if (listView == null || result == null || result.isEmpty()
                || isActivityGone()) {
            return;
        }
        MoreItemsAdapter adapter = new MoreItemsAdapter(result);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setupList(listView, getContext(), false, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader 0 and its data if there is one; otherwise it
        // creates the loader through onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        // Destroys the loader before dropping the list, so no later onLoadFinished reaches a
        // cleared view. listView is null-checked because onDestroy can run without a created view.
        super.onDestroy();
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(0);
        if (listView != null) {
            listView.clearAdapter();
        }
        listView = null;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public Loader<ArrayList<CategoryArticle>> onCreateLoader(int id, final Bundle bundle) {
        // The loader is anonymous and keeps no result of its own, so onStartLoading forces a fresh
        // build each time it starts.
        return new AsyncTaskLoader<ArrayList<CategoryArticle>>(getActivity()) {
            @Override
            public ArrayList<CategoryArticle> loadInBackground() {
                return loadItems();
            }

            // Adds entries in display order, with optional ones depending on database content. Any
            // exception is logged and null is returned, which onLoadFinished ignores.
            private ArrayList<CategoryArticle> loadItems() {
                try {
                    ArrayList<CategoryArticle> articles = new ArrayList<>();
                    // Always first. getItemViewType maps id -107 to view type 2, which hosts a
                    // WeatherFragment instead of a text row.
                    articles.add(new CategoryArticle(-107, "","")); // weather widget
                    final Context context = MorePanelFragment.this.getActivity();
                    final TripDao db = TripDao.getInstance(context);

                    // The map entry (id -3) appears only when TravelGuideUtils.hasCachedFile
                    // reports a cached file in the database.
                    final boolean hasMap = TravelGuideUtils.hasCachedFile(db);
                    if (hasMap) {
                        String title = context.getString(R.string.Metro_Map);
                        CategoryArticle metroMap = new CategoryArticle(-3,
                                title, " Ø ");
                        articles.add(metroMap);
                    }

                    final Currency currencyBase = Currency
                            .findByContextId(db);
                    final Currency currencyCurrent = Currency
                            .getCurrent(db);
                    // The converter entry (id -5) is added only when both a base and a current
                    // currency exist and they differ; if either is missing or both are equal,
                    // there is no entry.
                    if (currencyBase != null && currencyCurrent != null
                            && !currencyCurrent.equals(currencyBase)) {
                        String title = context
                                .getString(R.string.Currency_Converter);
                        CategoryArticle converter = new CategoryArticle(-5,
                                title, " \ue600 ");
                        articles.add(converter);
                    }

                    BaseMainMtripActivity.onListBuilt();

                    String syncTitle = context
                            .getString(R.string.Update_Content___Sync);
                    CharSequence toBeShare = TravelGuideUtils
                            .getLastUpdateText(db);
                    // id -106 maps to view type 1. Its update-header layout shows the last-update
                    // text given as the fourth argument, which onBindViewHolder reads as textHtml.
                    CategoryArticle sync = new CategoryArticle(
                            -106, syncTitle, " N ",
                            toBeShare.toString());
                    articles.add(sync);

                    // id -102 is handled in onClick by the restore-purchases AsyncTask.
                    articles.add(new CategoryArticle(-102,
                            context.getString(R.string.Restore_purchased), " N "));

                    String settingsTitle = context.getString(R.string.Settings);
                    CategoryArticle settings = new CategoryArticle(-100,
                            settingsTitle, " 1 ");
                    articles.add(settings);

                    // Help (id 22) is added only if the database holds at least one article.
                    final boolean hasArticles = CategoryArticle
                            .countArticles(db) > 0;
                    if (hasArticles) {
                        String helpTitle = context.getString(R.string.Help);
                        CategoryArticle help = new CategoryArticle(22,
                                helpTitle, " q ");
                        articles.add(help);
                    }

                    String aboutTitle = context.getString(R.string.About);
                    // About (id 6) has no text here; onClick loads it from Description when
                    // tapped.
                    CategoryArticle about = new CategoryArticle(6, aboutTitle,
                            " t ");
                    articles.add(about);

                    // legal links
                    ArrayList<LegalLink> links = LegalLink.loadAll(TripDao.getInstance(getContext()));
                    // Each legal link's sort order becomes the entry id, which getItemViewType and
                    // onClick compare against their fixed ids. The link itself is passed as the
                    // fourth argument.
                    for (LegalLink lnk : links) {
                        articles.add(new CategoryArticle(lnk.getSortOrder(),
                                lnk.getTitle(getResources()),
                                lnk.getLinkFlag(),
                                lnk.link));
                    }


                    BaseMainMtripActivity.onListBuilt();
                    return articles;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            // Forcing a load on every start means returning to the fragment rebuilds the list, for
            // example refreshing the last-update text.
            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                forceLoad();
            }
        };
    }

    /**
     * Clears the list only while the view and activity still exist.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<CategoryArticle>> loader) {
        if (listView != null && !isActivityGone()) {
            listView.setAdapter(null);
        }
    }

    /**
     * Called through GuideSyncDialog's listener. restartLoader discards the current list and
     * rebuilds it, so the sync entry shows fresh update text.
     */
    @Override
    public final void onGuideUpdated() {
        getLoaderManager().restartLoader(0, null, this);
    }


    /**
     * Adapter over the built list. Each position's id is the entry's sourceArticleId, which drives
     * both the view type and click handling.
     */
    private final class MoreItemsAdapter extends RecyclerView.Adapter {
        private final ArrayList<CategoryArticle> items;

        private MoreItemsAdapter(final ArrayList<CategoryArticle> items) {
            this.items = items;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Type 2 inflates the widget row and attaches a WeatherFragment into its container
            // through the child fragment manager.
            if (viewType == 2) {
                final View itemView =
                        LayoutInflater.from(getContext()).inflate(R.layout.more_panel_list_item_weather, parent, false);

                try {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction =
                            fragmentManager.beginTransaction();

                    Fragment fragment =
                            fragmentManager.findFragmentByTag(WeatherFragment.class.toString());

                    // A WeatherFragment found under the same tag is removed and a new instance is
                    // added in the same transaction, so a recreated widget row always gets a fresh
                    // fragment.
                    final boolean requiresRestart = fragment != null;
                    if (requiresRestart) {
                        transaction.remove(fragment);
                        fragment = new WeatherFragment();
                    }

                    if (fragment == null) {
                        fragment = new WeatherFragment();
                    }
                    if (!fragment.isAdded()) {
                        transaction.add(R.id.fragment_container_weather, fragment, WeatherFragment.class.toString());
                    } else {
                        transaction.show(fragment);
                    }

                    transaction.commit();

                } catch (Exception e) {
                }


                // An anonymous holder is used because the widget row has no binding or click
                // handling.
                return new RecyclerView.ViewHolder(itemView){};
            } else if (viewType == 1) {
                // header update
                final View itemView =
                        LayoutInflater.from(getContext()).inflate(R.layout.more_panel_list_item_update, parent, false);
                return new ItemViewHolder(itemView);

            } else{
                final View itemView =
                        LayoutInflater.from(getContext()).inflate(R.layout.more_panel_list_item, parent, false);
                return new ItemViewHolder(itemView);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 2 rows are left as created. Types 0 and 1 always get an ItemViewHolder from
            // onCreateViewHolder, so the cast below holds.
            final int itemViewType = getItemViewType(position);
            if (itemViewType==2) {
                // widget
                return;
            }
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            CategoryArticle item = getItem(position);
            if(item == null) {
                return;
            }

            // Only the update header writes shareView; the plain rows leave it untouched.
            if (itemViewType == 1) {
                itemHolder.shareView.setText(item.textHtml);
            }

            TextView titleView = itemHolder.titleView;
            String subtitle = item.subtitle;
            // The subtitle supplies the icon view's text and is trimmed of its surrounding spaces.
            // Clearing it otherwise keeps a recycled row from showing a stale icon.
            if (!TextUtils.isEmpty(subtitle)) {
                itemHolder.iconView.setText(subtitle.trim());
            } else {
                itemHolder.iconView.setText("");
            }
            titleView.setText(item.title);
        }

        /**
         * Maps ids to view types: -107 to 2 (widget), -106 to 1 (update header), and every other
         * id, including -1 for a missing item, to 0.
         */
        @Override
        public final int getItemViewType(final int position) {
            final long id = getItemId(position);
            if (id == -107) {
                return 2;
            } else if (id == -106) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * An out-of-range position yields -1.
         */
        @Override
        public final long getItemId(final int position) {
            final CategoryArticle article = getItem(position);
            if (article != null) {
                return article.sourceArticleId;
            }
            return -1;
        }

        @Override
        public final int getItemCount() {
            return items != null ? items.size() : 0;
        }

        private CategoryArticle getItem(final int indexPos) {
            // Bounds and null checks make getItem return null instead of throwing, and every
            // caller tests for that.
            if (indexPos < 0 || items == null || indexPos >= items.size()) {
                return null;
            }
            return items.get(indexPos);
        }

        /**
         * Holder for types 0 and 1. It sets the row background and registers itself as the row's
         * click listener.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView titleView;
            final TextView iconView;
            final TextView shareView;

            ItemViewHolder(final View itemView) {
                super(itemView);
                itemView.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
                iconView = itemView.findViewById(R.id.itemIconIV);
                titleView = itemView.findViewById(R.id.itemTitleTV);
                shareView = itemView.findViewById(R.id.itemToBeShareTV);
                itemView.setOnClickListener(this);
            }

            /**
             * Dispatches on the tapped entry's id, and each branch starts one action and returns.
             * Ids without a branch do nothing, and so does -102 when offline.
             */
            @Override
            public final void onClick(View view) {
                // getLayoutPosition can be -1 during layout changes; getItem then returns null and
                // the tap is ignored.
                final CategoryArticle item = getItem(getLayoutPosition());
                if (item == null) {
                    return;
                }

                // These ids open a web dialog with the entry's textHtml, which for legal-link
                // entries is the link given when the list was built.
                if (item.sourceArticleId == -1000 || item.sourceArticleId == -1002) {
                    WebViewDialogFragment.show(getChildFragmentManager(), item.sourceArticleId, item.textHtml, true, false, false);
                    return;
                } else if (item.sourceArticleId == -1015) {

                    Context context = getActivity();
                    AppNavigator.openTravelLogin(context, 44);
                    return;
                } else if (item.sourceArticleId == -102) {

                    // The restore runs only if checkNetworkOrShowError returns true.
                    if (((BaseMtripActivity) MorePanelFragment.this.getActivity())
                            .checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
                        // Before running, the task sends handler message 95 to the activity. It
                        // then checks the purchase in the background and branches on the returned
                        // status on the main thread.
                        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                if (isActivityGone()) {
                                    return;
                                }
                                showLocationError();
                                // Statuses from checkPurchase: -500 for no inventory or an
                                // exception, 200 for product status 0, -504 for any other status,
                                // and -505 for no product details. -500 shows the error message,
                                // 200 reopens the splash screen, and -504 or -505 shows the app
                                // name from AppSettings.
                                if (result == null || result == -500) {
                                    ((BaseMtripActivity)
                                            MorePanelFragment.this.getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
                                } else if (result == 200) {
                                    Context context = MorePanelFragment.this.getActivity();
                                    AppNavigator.openSplashScreen((Activity) context);
                                } else {
                                    Context context = MorePanelFragment.this.getContext();
                                    AppSettings.getInstance(context);
                                    showMessage(AppSettings.getAppNameFor(context));
                                }
                            }

                            private Integer checkPurchase() {


                                // Stays -500 if the activity has no inventory or anything below
                                // throws.
                                int status = -500;

                                try {
                                    // The cast requires the host to be a BaseInAppActivity. A
                                    // ClassCastException is caught by the handler below and leaves
                                    // the status at -500.
                                    Inventory inventory = ((BaseInAppActivity) MorePanelFragment.this
                                            .getActivity()).getInventory();
                                    if (inventory != null) {
                                        Context mContext = MorePanelFragment.this.getContext();
                                        AppSettings
                                                .getInstance(mContext);
                                        String appPurchaseId = AppSettings.getAppNameFor(mContext);
                                        ProductResult result = inventory
                                                .getProductDetails(appPurchaseId);
                                        if (result != null) {
                                            // For example, product status 0 gives 200, and status
                                            // 1 gives -504.
                                            status = result.getStatus() == 0
                                                    ? 200 : -504;
                                        } else {
                                            status = -505;
                                        }

                                        if (status == 200) {
                                            // The owned guide is recorded as a purchase records
                                            // it; the databases are reset on the background
                                            // thread, before onPostExecute opens the splash screen.
                                            AppPreferences.setListPoiAroundMe(appPurchaseId, "3", mContext);
                                            AppPreferences.resetDatabases(mContext);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                return status;
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                ((BaseMtripActivity) MorePanelFragment.this.getActivity()).sendEmptyHandlerMessage(95);
                            }

                            @Override
                            protected Integer doInBackground(Void... params) {
                                return checkPurchase();
                            }
                        };
                        task.execute();
                        return;
                    }



                } else if (item.sourceArticleId == -1012) {
                    Context context = getActivity();
                    AppNavigator.sendDeviceInfoReport((Activity) context);
                    return;
                } else if (item.sourceArticleId == 1) {
                    AppNavigator.showContentDialog(getChildFragmentManager(),
                            getString(R.string.More_info),
                            "1", true, -1, false);
                    return;
                } else if (item.sourceArticleId == -100) {
                    // open settings
                    SettingsDialog.showSettingsDialog(getChildFragmentManager());
                    return;
                } else if (item.sourceArticleId == -106
                        || item.sourceArticleId == -1067) {
                    GuideUpdateSyncDialog.showDialog(getChildFragmentManager());
                    return;
                } else if (item.sourceArticleId == 409) {
                    Context context = getContext();
                    String pkgName = "com.velbevik.guides";
                    if(AppUtils.isPackageInstalled(pkgName, context)) {
                        AppUtils.launchApp(pkgName, getActivity(), false);
                    } else {
                        AppNavigator.openBrowserUrl("market://details?id=" + pkgName, (BaseMtripActivity) getActivity());
                    }
                    return;
                } else if (item.sourceArticleId == -2) {
                    // open search poi
                    AppNavigator.openMoreSearchPoiList(getActivity());
                    return;
                } else if (item.sourceArticleId == -3) {
                    // open map
                    AppNavigator.openTransportMap(getActivity());
                    return;
                } else if (item.sourceArticleId == -5) {
                    // open currency converter
                    CurrencyConverterDialog.showConverter(getActivity().getSupportFragmentManager());
                    return;
                } else if (item.sourceArticleId == 6) {
                    // open about...
                    final AsyncTask<Void, Void, String> loadTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            final String aboutText = result;
                            if (CommonUtils.isBlank(aboutText) || isActivityGone()) {
                                return;
                            }

                            if (item.sourceArticleId == 6) {
                                TrackingHelper.sendScreenView("Others/About", true, false, getContext());
                            } else if (item.sourceArticleId == 22) {
                                TrackingHelper.sendScreenView("Others/Help", true, false, getContext());
                            } else if (item.sourceArticleId == 1) {
                                TrackingHelper.sendScreenView("Others/GeneralInfos", true, false, getContext());
                            }

                            WebViewDialogFragment
                                    .show(
                                            getChildFragmentManager(),
                                            -1,
                                            "file://" + AppPaths.getInstance(getContext()).getDataDir() + "/files",
                                            false,
                                            aboutText,
                                            getString(R.string.About),
                                            !(getActivity() instanceof GuideVoyageActivity)
                                                    && !(getActivity() instanceof GuideLoadVoyageActivity),
                                            -1, false, false, false);
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            return loadAboutText();
                        }

                        // Returns null when the lookup throws, after logging it; onPostExecute
                        // treats null as blank.
                        private String loadAboutText() {
                            String result = null;
                            try {
                                result = Description.findFirstText(TripDao.getInstance(getContext()));
                            } catch (Exception e) {
                                AppUtils.logThrowable(e, false);

                            }
                            return result;
                        }
                    };
                    loadTask.execute();
                    return;
                } else if (item.sourceArticleId == 22) {
                    // help
                    AppNavigator.openHelp(getActivity());
                    return;
                }
            }

        }
    }



}
