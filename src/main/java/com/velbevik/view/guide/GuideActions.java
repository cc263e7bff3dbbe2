/*
 * Dispatches a tapped guide-page cell to what it should do. handleAction first compares the
 * action-type string, ignoring case, against a series of named actions, then tries a
 * "kind###number" form, and only when neither matches falls back to a switch on the numeric id.
 * Most branches run database work in an AsyncTask: doInBackground reads through TripDao, and
 * onPostExecute shows a dialog or screen unless fragment.isActivityGone() reports the host is
 * gone. The helpers showWeather, showAncillaryText, openTagGuide and openArticle follow the same
 * background-then-UI pattern and are reused by the ancillary URL and "###" branches.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.mode.BrowseSource;
import com.velbevik.model.Ancillary;
import com.velbevik.model.CategoryArticle;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.Description;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateTools;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.CategoryListFragment;
import com.velbevik.view.fragment.dialog.GeofenceSettingsDialog;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.subjects.OtherSubjectsDialog;
import com.velbevik.view.fragment.subjects.SubjectSessionDialog;
import com.velbevik.view.fragment.dialogs.GuideSyncDialog;
import com.velbevik.view.fragment.setting.CurrencyConverterDialog;
import com.velbevik.view.weather.WeatherDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state: every call captures the fragment and its arguments as finals inside anonymous
 * tasks, so each task works only with the values it was started with.
 */
public final class GuideActions {
    /**
     * The order of the checks decides the outcome: the first matching action type returns, and the
     * id switch runs only when none matched. A null actionType fails every equalsIgnoreCase test,
     * because a literal compared to null gives false. id is the cell's subject or guide id, used
     * by the switch, coupon and tag paths; targetId is the record that the named actions look up.
     */
    static void handleAction(final MtripBaseFragment fragment, final int id, final String name, final String actionType, final int targetId) {
        Context context = fragment.getContext();
        if ("ancillary_article_category".equalsIgnoreCase(actionType)) {
            showAncillaryText(fragment, targetId);
            return;
        }
        if ("ancillary_article_list".equalsIgnoreCase(actionType)) {
            // The targetId is passed as a string key together with the cell name as title; no
            // database work happens on this path, so it runs directly on the calling thread.
            AppNavigator.showActionDialog(fragment.getChildFragmentManager(), name, String.valueOf(targetId), null, 100);
            return;
        }
        if ("ancillary_article".equalsIgnoreCase(actionType)) {
            // Loads the article description off the main thread. A failed lookup is logged and
            // becomes null, and the web dialog is then still shown, with null HTML.
            new AsyncTask() {

                protected final Object doInBackground(Object[] objects) {
                    return this.loadDescription();
                }

                protected final void onPostExecute(Object object) {
                    Description description = (Description) object;
                    super.onPostExecute(description);
                    // The task can finish after the screen has closed, so every UI step below is
                    // skipped once the activity is gone.
                    if (fragment.isActivityGone()) {
                        return;
                    }
                    String textHtml = null;
                    if (description != null) {
                        textHtml = description.textHtml;
                    }
                    // Builds a file: URL for the local default graphics directory and hands it to
                    // the dialog as the base for the article HTML.
                    String baseUrl = "file://" + AppPaths.getInstance(fragment.getContext()).getDefaultGraphicsDir();
                    AppNavigator.showWebDialogNoTitle(fragment.getChildFragmentManager(), textHtml, name, baseUrl, -1, true, false);
                }

                private Description loadDescription() {
                    try {
                        return Description.findForArticle(targetId, TripDao.getInstance(fragment.getContext()));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return null;
                    }
                }

            }.execute(new Void[0]);
            return;
        }
        if ("QR_CODE_SCANNER".equalsIgnoreCase(actionType)) {
            TrackingHelper.sendEvent("QR code", "open", "guide_page", false, false, context);
            Intent intent = new Intent(fragment.getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            // The scan result comes back through the fragment's onActivityResult under request
            // code 844, so that code must match on the receiving side.
            fragment.startActivityForResult(intent, 844);
            return;
        }
        if ("weather".equalsIgnoreCase(actionType)) {
            showWeather(fragment);
            return;
        }
        if ("tour_activities".equalsIgnoreCase(actionType)) {
            // The guide's active tours, hosted by the guide's fragment container screen.
            fragment.startActivity(new Intent(context, GuideD1Activity.class).putExtra("facebook-session", 4));
            return;
        }
        if ("GEOFENCE".equalsIgnoreCase(actionType)) {
            GeofenceSettingsDialog.open(fragment.getChildFragmentManager());
            return;
        }
        if ("ZANCILLARY".equalsIgnoreCase(actionType)) {
            // Three steps: onPreExecute calls showError(95), fetchUrl resolves the offer URL in
            // the background, and onPostExecute rewrites the URL and then routes it by its form.
            new AsyncTask() {
                protected final Object doInBackground(Object[] objects) {
                    return this.fetchUrl();
                }

                protected final void onPostExecute(Object object) {
                    String url = (String) object;
                    super.onPostExecute(url);
                    if (!fragment.isActivityGone()) {
                        // Called before any routing, so it runs on every branch below, including
                        // the one that opens nothing.
                        fragment.showLocationError();
                        AppPreferences prefs = AppPreferences.getInstance(fragment.getContext());
                        Locale l = prefs.locale;
                        // Two rewrites come before dispatch. Here the marketplace placeholder
                        // becomes the tours site root, and for an English or Portuguese locale the
                        // language code is appended after a double slash, so "pt" ends the URL
                        // with "//pt".
                        if (url.equalsIgnoreCase("mtrip://market_place_article_buenos_aires")){
                            url = "https://www.ba.tours/";
                            if (l != null && ("en".equalsIgnoreCase(l.getLanguage()) || "pt".equalsIgnoreCase(l.getLanguage()))) {
                                url = "https://www.ba.tours//" + l.getLanguage();
                            }
                        }
                        // For a non-Spanish locale such as "fr", every "lang=es" in the URL
                        // becomes "lang=fr". A null locale or a Spanish one leaves the URL
                        // unchanged.
                        if (url.startsWith("https://turismobuenosairesgob.cst.smartvel.com/index.html?lang=es")){
                            if (l != null && !"es".equalsIgnoreCase(l.getLanguage())) {
                                url = url.replace("lang=es", String.format("lang=%s", l.getLanguage()));
                            }
                        }
                        // The ".pdf" suffix test comes before the scheme prefixes, so any URL
                        // ending that way goes to the PDF viewer whatever its scheme.
                        if (url.endsWith(".pdf")) {
                            GuideLauncher.openPdf((BaseMtripActivity) fragment.getActivity(), url);
                            return;
                        }
                        if (url.startsWith("mtrip://suggested_itineraries")) {
                            AppNavigator.openSuggestedItinerary(fragment.getActivity());
                            return;
                        }
                        if (url.startsWith("luxeguides://")) {
                            // Launches the companion app when its package is installed and
                            // otherwise opens its store listing; both paths end the handling.
                            if (AppUtils.isPackageInstalled("com.luxe.guides", fragment.getContext())) {
                                AppUtils.launchApp("com.luxe.guides", fragment.getActivity(), false);
                                return;
                            }
                            AppNavigator.openStoreLink("market://details?id=com.luxe.guides", (BaseMtripActivity) fragment.getActivity());
                            return;
                        }
                        if (url.startsWith("mtrip://subjects?type=")) {
                            SubjectSessionDialog.showForSession(fragment.getChildFragmentManager(), url.substring("mtrip://subjects?type=".length()));
                            return;
                        }
                        if (url.startsWith("mtrip://tag/")) {
                            openTagGuide(fragment, Integer.valueOf(url.substring("mtrip://tag/".length())), id);
                            return;
                        }
                        if (url.startsWith("mtrip://article/")) {
                            openArticle(fragment, Integer.valueOf(url.substring("mtrip://article/".length())));
                            return;
                        }
                        // This is the fallback for any other non-blank URL. A blank URL, such as
                        // the "" that fetchUrl returns on failure, opens nothing.
                        if (!CommonUtils.isBlank(url)) {
                            AppNavigator.showWebDialogForTrip(-1, (BaseMtripActivity) fragment.getActivity(), url, "", -1, false);
                        }
                    }
                }

                // Any exception while reading the offer or the current trip is logged, and "" is
                // returned instead.
                private String fetchUrl() {
                    try {
                        String url = Ancillary.getOfferUrl("", TripDao.getInstance(fragment.getContext()), targetId);
                        // Only search-result URLs get trip dates appended; every other offer URL
                        // is returned as stored.
                        if (url.startsWith("https://m.booking.com/searchresults")) {
                            Trip trip = Trip.getCurrent(TripDao.getInstance(fragment.getContext()));
                            Calendar cal = Calendar.getInstance();
                            // The trip dates are epoch milliseconds, read back through a Calendar
                            // in the device's default time zone, so the day shown can shift with
                            // that zone.
                            cal.setTimeInMillis(trip.getStartDate());
                            String checkin_monthday = "" + cal.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH is zero-based, so one is added; the month is appended
                            // unpadded. For example, a start of 5 March 2024 gives
                            // checkin_monthday=5 and checkin_year_month=2024-3.
                            String checkin_year_month = "" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
                            cal.setTimeInMillis(trip.getEndDate());
                            String checkout_monthday = "" + cal.get(Calendar.DAY_OF_MONTH);
                            String checkout_year_month = "" + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
                            // append the trip dates to the booking.com search
                            if (!(CommonUtils.isBlank(checkin_monthday) || CommonUtils.isBlank(checkin_year_month)
                                    || CommonUtils.isBlank(checkout_monthday) || CommonUtils.isBlank(checkout_year_month))) {
                                // Every added parameter starts with "&", which assumes the stored
                                // search URL already carries a query string. The final two
                                // parameters are fixed for every request.
                                url += "&checkin_monthday=" + checkin_monthday +
                                        "&checkin_year_month=" + checkin_year_month +
                                        "&checkout_monthday=" + checkout_monthday +
                                        "&checkout_year_month=" + checkout_year_month +
                                        "&do_availability_check=1&order=popularity";
                            }
                        }
                        return url;
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return "";
                    }
                }

                // Runs on the UI thread before doInBackground, so showError(95) is issued before
                // the lookup starts.
                protected void onPreExecute() {
                    super.onPreExecute();
                    fragment.showError(95);
                }

            }.execute(new Void[0]);
            return;
        }
        // Handles actions such as "tag###12", which opens the tag guide for tag 12, or
        // "article###7", which opens the article with mtrip id 7. The kind is matched by a
        // lowercase prefix, so "Tag" also matches. The number is parsed before the kind is
        // checked, and an unknown kind just returns.
        if (!CommonUtils.isBlank(actionType) && actionType.toLowerCase().contains("###")) {
            String[] parts = actionType.split("###");
            int tagId = Integer.valueOf(parts[1]);
            if (parts[0].toLowerCase().startsWith("tag")) {
                openTagGuide(fragment, tagId, id);
            } else if (parts[0].toLowerCase().startsWith("article")) {
                openArticle(fragment, tagId);
            }
            return;
        }
        if ("coupon".equalsIgnoreCase(actionType)) {
            // Runs in two stages. The first task marks category 1 as selected for subject id and
            // asks whether the subject has several categories; a failure is logged and counts as
            // false, which leads to the single-category path.
            new AsyncTask() {
                protected final Object doInBackground(Object[] objects) {
                    return loadCouponState();
                }

                private Boolean loadCouponState() {
                    try {
                        CategoryQueries.setCategorySelectedForSubject(id, 1, TripDao.getInstance(fragment.getContext()));
                        return CategoryQueries.hasMultipleCategories(id, TripDao.getInstance(fragment.getContext()));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                        return false;
                    }
                }

                protected void onPostExecute(Object hasMultiple) {
                    super.onPostExecute(hasMultiple);
                    if (!fragment.isActivityGone()) {
                        fragment.showLocationError();
                        // The Boolean from doInBackground is unboxed here: true opens the category
                        // list, false starts a second lookup of the category summary.
                        if ((boolean) hasMultiple) {
                            CategoryListFragment.open(fragment.getChildFragmentManager(), id);
                        } else {
                            final int targetId;
                            targetId = id;
                            // This inner task is started from the outer onPostExecute, which runs
                            // on the UI thread, as AsyncTask.execute requires.
                            new AsyncTask() {

                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    return loadCategorySummary();
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    super.onPostExecute(result);
                                    if (!fragment.isActivityGone()) {
                                        Object[] res = (Object[]) result;
                                        if (res != null) {
                                            fragment.showLocationError();
                                            // res[0] holds a count. A count of 0 or 1 opens the
                                            // code dialog. Anything higher, for example 3, saves
                                            // the coupon category, with res[2] as the only
                                            // category id. A null summary does nothing.
                                            int count = Integer.valueOf(res[0].toString());
                                            if (count <= 1) {
                                                AppNavigator.showCodeDialog(targetId, fragment.getChildFragmentManager());
                                            } else {
                                                AppNavigator.saveCouponCategory(fragment.getActivity(), targetId, Arrays.asList(Integer.valueOf(res[2].toString())));
                                            }
                                        }
                                    }
                                }

                                private Object[] loadCategorySummary() {
                                    try {
                                        return (CategoryQueries.getCategorySummary(targetId, TripDao.getInstance(fragment.getContext())));
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    ((BaseMtripActivity)fragment.getActivity()).sendEmptyHandlerMessage(95);
                                }

                            }.execute(new Void[0]);

                        }
                    }
                }

                protected void onPreExecute() {
                    super.onPreExecute();
                    ((BaseMtripActivity)fragment.getActivity()).sendEmptyHandlerMessage(95);
                }
            }.execute(new Void[0]);
            return;
        }
        // Preferences are read only for the default branch, which uses them for the stored guide
        // dates.
        AppPreferences prefs = AppPreferences.getInstance(context);
        switch (id) {
            case -5: {
                // The explicit case -5 is chosen before the default branch, so the default's guard
                // against ids of zero or below never sees it.
                CurrencyConverterDialog.showConverter(fragment.getActivity().getSupportFragmentManager());
                break;
            }
            case 900003:
            case 900012:
                showAncillaryText(fragment, targetId);
                break;

            case 900006: {
                ((BaseMtripActivity) fragment.getActivity()).getApplicationContext();
                OtherSubjectsDialog.showOtherSubjects(fragment.getChildFragmentManager());
                break;
            }
            case 900007: {
                if (AppUtils.isPackageInstalled("com.velbevik.guides", context)) {
                    AppUtils.launchApp("com.velbevik.guides", fragment.getActivity(), false);
                } else {
                    AppNavigator.openStoreLink("market://details?id=com.velbevik.guides", (BaseMtripActivity) fragment.getActivity());
                }
                break;
            }
            case 900009: {
                AppSettings.getInstance(context);
                fragment.showMessage(AppSettings.getAppNameFor(context));
                break;
            }
            case 900013:
                // handled elsewhere, must not fall through to the default guide opening
                break;
            case 900014:
                // Continues only when showNoInternetError returns true. While content is still
                // downloading, a wait message is shown. Otherwise, if checkConnection passes, a
                // lost network opens a message dialog with a retry option, and a working network
                // opens the sync dialog.
                if (fragment.showNoInternetError()) {
                    fragment.checkConnectivity();
                    if (DownloadManadgerCTIntentService.isDownloading(((BaseMtripActivity) fragment.getActivity()).getApplicationContext())) {
                        ((BaseMtripActivity) fragment.getActivity()).showErrorMessage(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
                    } else if (!fragment.isActivityGone() && ((BaseMtripActivity) fragment.getActivity()).checkConnection()) {
                        if (!AppUtils.isNetworkConnected(fragment.getContext())) {
                            MessageDialog.showMessage(fragment.getActivity().getSupportFragmentManager(), AppHelper.getSettingsString(fragment.getContext()), fragment.getString(R.string.try_again), fragment.getString(R.string.You_are_not_connected_to_the_Internet), fragment.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__), 7);
                        } else {
                            GuideSyncDialog.showDialog(fragment.getChildFragmentManager());
                        }
                    }
                }
                break;

            default: {
                // Ids of zero or below that match no explicit case do nothing.
                if (id <= 0) {
                    break;
                }
                if (id == GuideLauncher.FAVORITES) {
                    GuideLauncher.openFavoriteList(fragment.getActivity());
                    break;
                }
                AppSettings.getInstance(context);
                // Date keys are built from the guide id and the app suffix, so for id 42 the start
                // key is "optComp_new_startdate_1000_42_" followed by the suffix.
                String startKey = "optComp_new_startdate_1000_" + id + "_" + AppSettings.getKeySuffix();
                AppSettings.getInstance(context);
                String endKey = "optComp_new_enddate_1000_" + id + "_" + AppSettings.getKeySuffix();
                long startDate = prefs.getLong(startKey, -1L);
                long endDate = prefs.getLong(endKey, -1L);
                // drop stored dates that are already in the past
                if ((startDate != -1L || endDate != -1L) && DateTools.getCurrentDateRange()[0].after(new Date(startDate))) {
                    // If only the end date was stored, startDate stays -1, and new Date(-1L) falls
                    // just before 1970, before any current range start, so both keys are removed.
                    prefs.remove(startKey);
                    prefs.remove(endKey);
                }
                // The guide opens whether or not stored dates were cleared.
                GuideLauncher.openGuide(id, fragment.getActivity());
                break;
            }

        }
    }

    /** The weather cell: the forecast at the centre of the guide's area. */
    private static void showWeather(final MtripBaseFragment fragment) {
        AppSettings.getInstance(fragment.getContext());
        // The sku is read on the calling thread and captured as final, so the background lookup
        // and the dialog use the same value.
        final String sku = AppSettings.getAppName();
        new AsyncTask<Void, Void, BoundingBox>() {
            @Override
            protected BoundingBox doInBackground(Void... params) {
                return BoundingBox.loadBySku(sku, TripDao.getInstance(fragment.getContext()));
            }

            @Override
            protected void onPostExecute(BoundingBox box) {
                if (fragment.isActivityGone()) {
                    return;
                }
                // When no bounding box or centre is found, -500 is passed for both coordinates, a
                // value outside any valid latitude or longitude.
                org.mapsforge.core.model.GeoPoint center = box != null ? box.getCenter() : null;
                WeatherDialog.show(fragment.getChildFragmentManager(), center != null ? center.getLatitude() : -500,
                        center != null ? center.getLongitude() : -500, sku);
            }
        }.execute();
    }

    /**
     * Looks up the category name for targetId in the background and always shows the content
     * dialog, keyed by targetId as a string, with that name as its title.
     */
    private static void showAncillaryText(final MtripBaseFragment fragment, final int targetId) {
        new AsyncTask() {

            protected final Object doInBackground(Object[] objects) {
                return this.loadAncillaryText();
            }

            protected final void onPostExecute(Object file) {
                String categoryName = (String) file;
                super.onPostExecute(categoryName);
                if (!fragment.isActivityGone()) {
                    AppNavigator.showContentDialog(fragment.getChildFragmentManager(), categoryName, "" + targetId, false, 100, true);
                }
            }

            // Gives three outcomes: a non-blank name, "" when the stored name is blank, or null
            // when the lookup throws.
            private String loadAncillaryText() {
                try {
                    // The language column expression "LANGUAGE.zcode" is passed through to the
                    // query as written.
                    String categoryName = CategoryArticle.getCategoryName(TripDao.getInstance(fragment.getContext()), targetId, "LANGUAGE.zcode");
                    if (!CommonUtils.isBlank(categoryName)) {
                        return categoryName;
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
                return "";
            }

        }.execute(new Void[0]);
    }

    /**
     * Finds the subject tagged with tagId and opens the guide browser for it, filtered to that
     * tag. A result of -1 falls back to the caller's id, so tag 12 with no tagged subject and id 5
     * opens subject 5 with tag 12.
     */
    static void openTagGuide(final MtripBaseFragment fragment, final int tagId, final int id) {
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseMtripActivity) fragment.getActivity()).sendEmptyHandlerMessage(95);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                Integer subjectId = null;
                if (fragment != null) {
                    subjectId = SubjectItem.findTaggedSubjectId(tagId, TripDao.getInstance(fragment.getContext()));
                }
                return subjectId;
            }

            @Override
            protected void onPostExecute(Object subjectId) {
                super.onPostExecute(subjectId);
                if (!fragment.isActivityGone()) {
                    fragment.showLocationError();
                    AppNavigator.openGuideSource(fragment.getActivity(), true, BrowseSource.GUIDE, ((Integer) subjectId != -1 ? (Integer) subjectId : id), tagId);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * articleTagId is an mtrip id, not a row key: it is first mapped to the ZARTICLE primary key,
     * and the default description is loaded for that key.
     */
    static void openArticle(final MtripBaseFragment fragment, final int articleTagId) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadArticle();
            }

            @Override
            protected void onPostExecute(Object articleDesc) {
                super.onPostExecute(articleDesc);
                if (!fragment.isActivityGone()) {
                    fragment.showLocationError();
                    Description desc = (Description) articleDesc;
                    // The two-line dialog appears only when the description exists and has
                    // non-blank HTML. Otherwise the tap ends silently after showLocationError.
                    if (desc != null && !CommonUtils.isBlank(desc.textHtml)) {
                        String baseUrl = "file://" + AppPaths.getInstance(fragment.getContext()).getDefaultGraphicsDir();
                        int color = -1;
                        AppNavigator.showDialogTwoLines(fragment.getActivity(), desc.textHtml, desc.subject, baseUrl, color);
                    }
                }
            }

            private Description loadArticle() {
                try {
                    // findPkByMtripId translates the external article id into the table key that
                    // Description.findDefaultForArticle expects; any failure in either step is
                    // logged and gives null.
                    int articleId = TripDao.getInstance(fragment.getContext()).findPkByMtripId(articleTagId, "ZARTICLE");
                    return (Description.findDefaultForArticle(articleId, TripDao.getInstance(fragment.getContext())));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseMtripActivity) fragment.getActivity()).sendEmptyHandlerMessage(95);
            }
        }.execute(new Void[0]);
    }
}
