/*
 * Runs the travel screens' actions that need the database, the network or the shared settings off
 * the main thread, then navigates or shows a dialog with the result. Almost every action is an
 * anonymous AsyncTask that captures the activity and the click arguments, loads a visit JSON,
 * offer URL or GuideState in doInBackground, and acts on it in onPostExecute only when the
 * activity is not finishing. The menu and list click handlers write AppSettings on the calling
 * thread first, then chain into handleItemClick, loadAndShowVoyage or openSection. openSection
 * runs last and picks the screen from the clicked view id. Visit lookups go through
 * DestinationQueries by local journal id or by remote visit id, and loadVoyageJson adds a network
 * fallback.
 */
package com.velbevik.view.travel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.services.download.VoyageSync;
import com.velbevik.location.LocationCache;
import com.velbevik.model.ActiveItemStore;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.Trip;
import com.velbevik.model.TripJournal;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.b.JournalPlace;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.BaseParseActivity;
import com.velbevik.view.fragment.travel.PoiSource;
import com.velbevik.view.fragment.travel.AirlineCheckInLinks;
import com.velbevik.view.fragment.travel.CheckInAutofill;
import com.velbevik.view.fragment.travel.CruiseDetailFragment;
import com.velbevik.view.fragment.travel.FlightDetailDialog;
import com.velbevik.view.fragment.travel.TransportDetailDialog;
import com.velbevik.view.fragment.travel.TransportInfoDialog;
import com.velbevik.view.fragment.travel.TravelPickerDialog;
import com.velbevik.view.travel.guide.VoyageGuideAdapter;
import com.velbevik.view.travel.tracking.LocationPermissionTask;
import com.velbevik.view.web.WebViewDialogFragment;

import org.json.JSONObject;

/**
 * Collection of async tasks initiated by the travel UI — DB reads,
 * navigation gates, dialog shows.
 *
 * <p>Most actions follow the same shape: capture activity references +
 * primitive args in an anonymous {@link AsyncTask}, do the DB work in
 * {@code doInBackground}, do the UI in {@code onPostExecute}, usually
 * guarded by {@code !isFinishing()}.
 */
public class TravelActions {

    /**
     * Creates a journal entry from a captured photo and then opens the trip screen; progress id 93
     * covers the whole run.
     */
    static void saveTripFromUri(final BaseMtripActivity activity, final Uri photoUri) {
        // The JournalPlace result is not read by onPostExecute, so navigation happens whether or
        // not the save succeeded.
        new AsyncTask<Void, Void, JournalPlace>() {
            @Override
            protected JournalPlace doInBackground(Void... aVoid) {
                // Returns null when any step of the save throws.
                return saveTrip();
            }

            // The entry is attached to the current main journal, and after saving, the main
            // journal is set again from the saved place's tag.
            private JournalPlace saveTrip() {
                try {
                    // Blocks this background thread for 1.5 s before any database work begins.
                    Thread.sleep(1500L);
                    // loadMainJournal is called with true and the entry takes that journal's
                    // idLocal; if no journal comes back, the dereference throws and the catch
                    // below handles it.
                    JournalPlace place = new JournalPlace(1, TripJournal.loadMainJournal(true, TripDao.getInstance(activity.getApplicationContext())).idLocal);
                    // The entry's source is a freshly generated local PNG file name, which
                    // saveEntryWithImage receives along with the photo URI.
                    place.source = CommonUtils.randomLocalPngName();

                    // Coordinates are set only when the cache returns a location; otherwise the
                    // entry keeps its default latitude and longitude.
                    Location loc = LocationCache.getInstance().getFreshLocation();
                    if (loc != null) {
                        place.setLatitude(loc.getLatitude());
                        place.setLongitude(loc.getLongitude());
                    }

                    // The returned place replaces the local one, so the tag read on the next line
                    // comes from the saved entry.
                    place = JournalEntryQueries.saveEntryWithImage(place, photoUri, activity.getApplicationContext(), activity, TripDao.getInstance(activity.getApplicationContext()));
                    // Makes the saved entry's journal the main one, which the trip screen opened
                    // in onPostExecute then shows.
                    TripJournal.setMainJournal(place.tag, TripDao.getInstance(activity.getApplicationContext()));
                    return place;

                } catch (Exception ex) {
                    // Failures are logged with the false flag and the method falls through to
                    // return null.
                    AppUtils.logThrowable(ex, false);
                }
                // Reached only after an exception.
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Skips showing progress when the activity is already closing.
                if (activity.isFinishing()) return;
                // Progress id 93 must match the hideProgress call in onPostExecute.
                activity.showProgress(93);
            }

            @Override
            protected void onPostExecute(JournalPlace result) {
                // If the activity finished meanwhile, neither the progress hide nor the navigation
                // runs.
                if (activity.isFinishing()) return;
                activity.hideProgress(93);
                // Runs even when the save returned null.
                AppNavigator.openTripScreen(activity, false);
            }
        }.execute();
    }

    /**
     * Looks up the "satisfaction_survey" offer and shows it in a web dialog.
     */
    static void showSatisfactionSurvey(final BaseMtripActivity activity) {
        new AsyncTask<Void, Void, Ancillary>() {
            @Override
            protected Ancillary doInBackground(Void... voids) {
                // Null means either that no offer was found or that the lookup threw.
                return loadSurvey();
            }

            private Ancillary loadSurvey() {
                try {
                    // The full class name is used because the entity Ancillary imported above has
                    // the same simple name.
                    return com.velbevik.model.Ancillary.findOffer("satisfaction_survey", false, TripDao.getInstance(activity.getApplicationContext()));

                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return null;
                }
            }

            // Two paths. A template offer is shown straight away, with no check of its URL or of
            // isFinishing. Any other offer needs a non-empty URL and a live activity.
            protected void onPostExecute(Ancillary result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Both branches make the same call; only the guards around it differ.
                    if (result.urlIsTemplate) {
                        AppNavigator.showWebDialog(activity.getSupportFragmentManager(), result.name, result.url, false);
                    } else {
                        // An empty URL here shows nothing.
                        if (!CommonUtils.isEmpty(result.url) && !activity.isFinishing()) {
                            AppNavigator.showWebDialog(activity.getSupportFragmentManager(), result.name, result.url, false);
                        }
                    }
                }
            }
        }.execute();

    }

    /**
     * Loads one visit's JSON and opens the detail dialog that matches its transport_type.
     */
    public static void showTransportDetails(final BaseMtripActivity activity,
                                            final FragmentManager fm,
                                            final String journalId, final int visitIdMtrip) {

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return loadJson();
            }

            private JSONObject loadJson() {
                try {

                    String jsonSrc = "";
                    TripDao dao = TripDao.getInstance(activity.getApplicationContext());
                    // An empty journalId selects the lookup by remote visit id; otherwise the
                    // local journal id wins and visitIdMtrip is only passed on to the dialog.
                    if (CommonUtils.isEmpty(journalId))
                        jsonSrc = DestinationQueries.getVisitsByIdmtrip(dao, visitIdMtrip);
                    else
                        jsonSrc = DestinationQueries.getVisitsByLocalId(dao, journalId);
                    // A blank or malformed string makes the constructor throw, which leads to the
                    // null return below.
                    return new JSONObject(jsonSrc);


                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Nothing is shown when loading failed or the activity is closing.
                if (!activity.isFinishing() && result != null) {
                    // optString yields "" when transport_type is missing, which
                    // showTransportFragment sends to TransportInfoDialog.
                    TravelActions.showTransportFragment(fm, result.toString(), result.optString("transport_type"), visitIdMtrip);
                }
            }
        }.execute();

    }

    /**
     * Logs the transport view event and shows the matching detail
     * fragment for the given transport type.
     */
    public static void showTransportFragment(final FragmentManager fm,
                                             final String transportJsonStr,
                                             final String transportType,
                                             final int visitId) {
        // The view is logged before the branch, so every type is counted, including unknown ones.
        AnalyticsLogger.logTransportView(transportType);

        // Matching ignores case, so "plane" or "PLANE" both open FlightDetailDialog. A null type
        // fails every test and reaches the last branch.
        if ("cruise_type".equalsIgnoreCase(transportType)) {
            CruiseDetailFragment.showDialog(fm, transportJsonStr, visitId);

        } else if ("Plane".equalsIgnoreCase(transportType)) {
            FlightDetailDialog.showDialog(fm, transportJsonStr, visitId);

        } else if ("Car".equalsIgnoreCase(transportType)) {
            TransportDetailDialog.newInstance(fm, transportJsonStr);

        } else {
            // Used for any type other than cruise_type, Plane or Car, including "".
            TransportInfoDialog.showTransport(fm, transportJsonStr);
        }
    }

    /**
     * Loads the voyage JSON of a visit (downloading the voyage when it is not
     * stored yet, see {@link #loadVoyageJson}) and opens its airline check-in
     * page when one is available.
     */
    public static void openVoyageDetail(final BaseParseActivity activity,
                                        final int idmtrip, final int visitId) {
        // Both ids must be positive; otherwise nothing happens and no progress is shown.
        if (idmtrip > 0 && visitId > 0) {
            // Shown on the calling thread before the task starts; the finally block in
            // onPostExecute hides it.
            activity.showProgress(95);
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... voids) {
                    // loadVoyageJson takes (transport id, voyage id), while this method gets
                    // (voyage id, transport id) from its callers, so the ids go in swapped.
                    return loadVoyageJson(activity, visitId, idmtrip);
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    super.onPostExecute(json);
                    // A null JSON returns inside the try, so the finally below still hides
                    // progress 95.
                    if (activity.isFinishing()) return;
                    try {
                        // A failed load means no check-in page is opened.
                        if (json == null) return;
                        Context appCtx = activity.getApplicationContext();
                        // An empty link means the airline has no check-in page, and the web view
                        // is not opened.
                        String urlRes = AirlineCheckInLinks.getCheckInLink(appCtx, json);
                        if (!CommonUtils.isEmpty(urlRes)) {
                            // The autofill script is built from the same visit JSON, so it matches
                            // the page that is opened.
                            String autofillScript = CheckInAutofill.buildAutofillScript(json, appCtx);
                            // The web view receives the visit's "id", or 0 when the field is
                            // missing because optInt defaults to 0.
                            AppNavigator.openWebWithScript(-1, activity, urlRes, autofillScript, json.optInt("id"), false);

                        }
                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    } finally {
                        activity.hideProgress(95);
                        return;
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads the visit JSON from the database; when it is missing, downloads
     * and stores the voyage and reads it again.
     */
    public static JSONObject loadVoyageJson(final BaseParseActivity activity, int idmtrip, int visitId) {
        // Any Throwable, including a parse failure of an empty string when the download fails, is
        // logged and ends in a null return.
        try {
            new EmptyHolder();
            Context appCtx = activity.getApplicationContext();
            TripDao dao = TripDao.getInstance(appCtx);
            // The first read uses only the local database; the network is used only when this
            // comes back empty.
            String visitJson = DestinationQueries.getVisitsByIds(dao, idmtrip, visitId);
            // The download branch runs only for a visit that has no stored JSON.
            if (CommonUtils.isEmpty(visitJson)) {

                // Requests the voyage by visitId alone; -1L is passed as the third argument.
                HttpResult httpRes = GuideApi.getVoyage(appCtx, visitId, -1L);
                if (httpRes != null && httpRes.isSuccess()) {
                    // The response body is read as a String and parsed; the nested "voyage" object
                    // feeds fillVoyageValues, while the whole response goes to saveVoyage.
                    JSONObject httpJson = new JSONObject((String) httpRes.body);
                    JSONObject voyage = httpJson.optJSONObject("voyage");
                    ContentValues addParams = new ContentValues();
                    // The key is built from the visit id, e.g. visitId 42 gives "TIMER_SET_42", so
                    // only that visit's stored timer flag is dropped.
                    AppPreferences.getInstance(appCtx).removeKey("TIMER_SET_".concat(String.valueOf(visitId)));
                    // Pending visit-event and check-in state is cleared before the new voyage data
                    // is stored.
                    EventVisitReceiver.onVisitEventEnd();
                    // Cancels the check-in scheduled for this visit id.
                    CheckingFlightReceiver.cancelCheckIn(appCtx, visitId);
                    // Fills the voyage values for this visit into addParams.
                    VoyageQueries.fillVoyageValues(dao, voyage, visitId, addParams);

                    // The callback ties the save to the activity's lifetime; onProgress ignores
                    // progress updates.
                    int status = VoyageImporter.saveVoyage(dao, httpJson, visitId, false, new ProgressCallback() {
                        @Override
                        public boolean isCancelled() {
                            // True means keep running: the save goes on while the activity is
                            // open.
                            return !activity.isFinishing();
                        }

                        @Override
                        public void onProgress(double[] stats, String message, GuideState guideState) {
                        }
                    });
                    // Only status -10 from saveVoyage lets the method go on; any other status
                    // returns null without writing the file or reading again.
                    if (status != -10) return null;
                    // Skips the file write and the re-read once the activity is closing.
                    if (activity.isFinishing()) return null;
                    // Stores the raw response body at the voyage file path, replacing what was
                    // there.
                    CommonUtils.writeFile(AppPaths.getInstance(appCtx).getVoyageFilePath(), (String) httpRes.body);
                    // The visit JSON is read again after the save, so the method returns the
                    // stored form, not the HTTP body.
                    visitJson = DestinationQueries.getVisitsByIds(dao, idmtrip, visitId);
                    // If the save did not produce a row for these ids, the caller gets null.
                    if (CommonUtils.isEmpty(visitJson)) return null;
                }
            }
            // When the HTTP call failed, visitJson is still empty here and parsing it throws into
            // the catch.
            return new JSONObject(visitJson);
        } catch (Throwable ex) {
            // Throwable is caught, so errors as well as exceptions end in a null return.
            AppUtils.logThrowable(ex, false);
        }
        return null;
    }

    /**
     * Like openVoyageDetail, but shows the in-app transport dialog instead of the airline check-in
     * page.
     */
    public static void openVoyageFragment(final BaseParseActivity activity,
                                          final int idmtrip, final int visitId) {
        // Non-positive ids do nothing, and progress is not shown.
        if (idmtrip > 0 && visitId > 0) {
            activity.showProgress(95);
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... voids) {
                    // Same argument order as openVoyageDetail: (transport id, voyage id).
                    return loadVoyageJson(activity, visitId, idmtrip);
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    super.onPostExecute(json);
                    // When the activity is finishing, progress 95 stays shown; a null JSON returns
                    // inside the try so the finally below hides it.
                    if (activity.isFinishing()) return;
                    try {
                        // With no JSON, nothing opens; the finally block still runs.
                        if (json == null) return;
                        // The JSON's own "id" is passed as the visit id, or 0 if it is absent.
                        TravelActions.showTransportFragment(activity.getSupportFragmentManager(), json.toString(), json.optString("transport_type"), json.optInt("id"));
                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    } finally {
                        activity.hideProgress(95);
                        // The return in finally swallows anything the catch did not handle;
                        // progress 95 is always hidden once this point is reached.
                        return;
                    }
                }
            }.execute();
        }
    }

    /**
     * Resolves an offer URL for the offer id and shoreside id and shows it in a web dialog without
     * a title.
     */
    static void showLoadedText(final BaseMtripActivity activity, final String offerId,
                               final int shoresideId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadText();
            }

            private String loadText() {
                try {
                    // An exception gives "", which onPostExecute treats the same as no URL.
                    return com.velbevik.model.Ancillary.getOfferUrl(offerId,
                            TripDao.getInstance(activity.getApplicationContext()),
                            shoresideId);

                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    return "";
                }
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Shows nothing for an empty URL or a closing activity.
                if (!CommonUtils.isEmpty(result) && !activity.isFinishing()) {
                    AppNavigator.showWebDialog(activity.getSupportFragmentManager(), null, result, false);
                }
            }
        }.execute();
    }

    /**
     * Builds a check-in autofill script from a visit's JSON and opens the web view with it and the
     * given title.
     */
    static void showTemplateDialog(final BaseMtripActivity activity,
                                   final String journalId,
                                   final String title,
                                   final int visitIdMtrip) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadTemplate();
            }

            private String loadTemplate() {
                try {

                    TripDao dao = TripDao.getInstance(activity.getApplicationContext());

                    String jsonSrc = "";
                    // Same choice as showTransportDetails: the local journal id when present,
                    // otherwise the remote visit id.
                    if (CommonUtils.isEmpty(journalId))
                        jsonSrc = DestinationQueries.getVisitsByIdmtrip(dao, visitIdMtrip);
                    else
                        jsonSrc = DestinationQueries.getVisitsByLocalId(dao, journalId);
                    // A blank or malformed result throws here and the method returns null.
                    JSONObject jo = new JSONObject(jsonSrc);
                    // The script is the only value handed to onPostExecute; the JSON itself is
                    // dropped.
                    return CheckInAutofill.buildAutofillScript(jo, activity.getApplicationContext());


                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String template) {
                super.onPostExecute(template);
                // The call is made whenever the activity is alive, including when loading failed
                // and template is null.
                if (!activity.isFinishing()) {
                    // The final true flag differs from openVoyageDetail, which passes false for
                    // the same call.
                    AppNavigator.openWebWithScript(-1, activity, title, template, visitIdMtrip, true);
                }
            }
        }.execute();
    }

    // ── Navigation from main menu ───────────────────────────────────────────

     public static void handleItemClick(final BaseMainMtripActivity activity, int viewId,
                                        final String guideActiveName, boolean changeActiveItem, int legacyId,
                                        final int guideQuery, int adapterPosition,
                                        final int myTripQuery,
                                        String internalName,
                                        boolean hasAcceptedTerms) {

        // Both settings are written on the calling thread before the task, so they are stored
        // before any background step of this click runs.
        AppSettings.saveLegacyCode(legacyId, activity.getApplicationContext());
        AppSettings.saveAppName(guideActiveName, activity.getApplicationContext());

        // The result decides what happens: null leads to the travelers-only notice, the trip
        // screens, or nothing; a GuideState leads to openSection and a possible city update.
        new AsyncTask<Void, Void, GuideState>() {
            @Override
            protected GuideState doInBackground(Void... voids) {
                return loadState();
            }

            private GuideState loadState() {
                try {

                    // A finishing activity skips every database step and ends in a null result.
                    if (activity == null || activity.isFinishing()) return null;

                    if (!CommonUtils.isEmpty(internalName) && !"default".equalsIgnoreCase(internalName)
                            && !"default_new".equalsIgnoreCase(internalName)
                            && !"organized_trip".equalsIgnoreCase(internalName)) {
                        "organized_trip_2".equalsIgnoreCase(internalName);
                    }

                    Context appCtx = activity.getApplicationContext();
                    // The guide is activated in the database whatever branch follows.
                    GuideQueries.activateGuide(guideActiveName, TripDao.getInstance(appCtx));

                    // The state is built only when terms are not accepted or the current trip
                    // belongs to a traveler; other users get null, which onPostExecute turns into
                    // the notice for trip views.
                    if (!hasAcceptedTerms || Trip.getCurrent(TripDao.getInstance(appCtx)).isTraveler) {
                        // && binds tighter than ||. A state is built when changeActiveItem is
                        // false, or when the name is non-empty and not "-1". For example,
                        // changeActiveItem true with name "-1" returns null.
                        if (!changeActiveItem || !CommonUtils.isEmpty(guideActiveName) && !"-1".equalsIgnoreCase(guideActiveName)) {
                            // Clears the shared AppState before the city status is rebuilt for the
                            // new guide.
                            AppState.getInstance(appCtx).reset(appCtx);
                            Trip.getCurrent(TripDao.getInstance(appCtx));
                            // Takes the auto-update preference from AppUtils; the other flags are
                            // fixed for this path.
                            GuideState result = CityDownloader.buildCityStatus(appCtx, guideActiveName,
                                    false, legacyId, false, AppUtils.isAutoUpdateEnabled(appCtx), false);
                            // A guide that is neither fully ready nor usable gets its download
                            // status set to 2.
                            if (!result.isAllReady() && !result.isUsable()) {
                                // Passes status 2 for this guide's download entry.
                                DownloadManadgerCTIntentService.updateDownloadStatus(guideActiveName, appCtx, 2);
                            }
                            return result;
                        }
                        return null;
                    }
                    return null;
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return null;
            }

            // Runs on the main thread. Each early return keeps later branches from opening a
            // second screen.
            protected void onPostExecute(GuideState result) {
                super.onPostExecute(result);

                try {

                    if (activity == null || activity.isFinishing()) return;

                    // The notice appears only for the two trip views when terms are accepted; for
                    // any other view a null result falls through.
                    if (result == null && (R.id.trip_container_o_trips_2 == viewId || R.id.myTripRL == viewId) && hasAcceptedTerms) {
                        showTravelersOnlyMessage(activity);
                        return;
                    }

                    Context appCtx = activity.getApplicationContext();

                    // Precedence matters: an empty name is enough, but "-1" counts only for the
                    // two trip views. For example, name "" with guideRL enters this branch, while
                    // "-1" with guideRL does not.
                    if (result == null && changeActiveItem && (CommonUtils.isEmpty(guideActiveName)
                            || "-1".equalsIgnoreCase(guideActiveName)
                            && (viewId == R.id.myTripRL || viewId == R.id.trip_container_o_trips_2))) {

                        // The flag is set before either trip screen opens.
                        AppSettings.setFilterCityPoiTranslated(true, appCtx);

                        // A trip with dates opens directly; a trip without dates goes to setup.
                        if (Trip.getCurrent(TripDao.getInstance(appCtx)).hasDates()) {
                            AppNavigator.openTrip(activity, true);
                        } else {
                            AppNavigator.openTripSetup(activity, TripDao.getInstance(appCtx));
                        }
                        return;
                    }

                    // Every remaining branch needs a GuideState.
                    if (activity == null || activity.isFinishing() || result == null) return;

                    // Covers a guide that is not usable yet but needs an update.
                    if (!result.isUsable() && result.needsUpdate()) {
                        // The guide view opens only on an active-item change with download data.
                        // Views other than guide and map always open; the others get the finished
                        // broadcast instead.
                        if ((changeActiveItem && R.id.guideRL == viewId && result.hasDownloadData) || (R.id.guideRL != viewId && R.id.mapRL != viewId)) {
                            openSection(activity, result.guideName, viewId, guideQuery);
                        } else {
                            // No section opens on this path; only the broadcast is sent.
                            VoyageSync.sendFinishedBroadcast(activity);
                        }
                    } else {
                        // A usable guide, or one needing no update, always opens its section.
                        openSection(activity, result.guideName, viewId, guideQuery);
                    }

                    // The update starts even after openSection was requested, because openSection
                    // is asynchronous and does not wait.
                    if (!result.isAllReady()) {
                        // Uses the guide name from the state, not the clicked name, so a guide
                        // resolved by buildCityStatus is the one updated.
                        CityDownloader.startCityUpdate(activity, result.guideName, false, legacyId, AppUtils.isAutoUpdateEnabled(appCtx));
                    }
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
            }
        }.execute();
    }

    /**
     * Shows the travelers-only message as a notice toast.
     */
    public static void showTravelersOnlyMessage(Activity activity) {
        TravelGuideUtils.showNoticeToastResource(activity,R.string.This_feature_is_only_available_to_travelers);
    }

    /**
     * Activates the item and clears the saved scroll state off the main thread, then opens the
     * screen for menuId; tripId is used only in the itinerary event parameters.
     */
    static void openSection(final BaseMainMtripActivity activity, final String itemName,
                            final int menuId, final int tripId) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return check();
            }

            // Any failure gives false, and no screen opens.
            private Boolean check() {
                try {
                    // Returns resetScrollState's own result, which is already false on error.
                    return resetScrollState(itemName, TripDao.getInstance(activity.getApplicationContext()));
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Null or false stops navigation, so a failed activation never opens a screen.
                if (activity == null || activity.isFinishing() || result == null || !result) {
                    return;
                }
                Context appCtx = activity.getApplicationContext();

                // Menu ids other than the three listed do nothing.
                switch (menuId) {
                    // Both trip views go to the suggested itinerary.
                    case R.id.myTripRL:
                    case R.id.trip_container_o_trips_2:
                        activity.getApplicationContext();
                        new EventParamsBuilder()
                                .putInt("item_id", tripId)
                                .putString("item_name", "main")
                                .putString("item_category", "itinerary");

                        AppSettings.setFilterCityPoiTranslated(true, appCtx);
                        AppNavigator.openSuggestedItinerary(activity);
                        break;
                    // Map view goes to the exploration map.
                    case R.id.mapRL:
                            activity.getApplicationContext();
                            new EventParamsBuilder()
                                    .putString("item_id", itemName)
                                    .putString("item_name", itemName)
                                    .putString("item_category", "map");

                        AppSettings.setFilterCityPoiTranslated(true, appCtx);
                        AppNavigator.openExplorationMap(activity);
                        break;
                    // Guide view goes to the guide activity.
                    case R.id.guideRL: {
                            activity.getApplicationContext();
                            new EventParamsBuilder()
                                    .putString("item_id", itemName)
                                    .putString("item_name", itemName)
                                    .putString("item_category", "destination");

                        AppSettings.setFilterCityPoiTranslated(true, appCtx);
                        AppNavigator.startGuideActivity(activity);
                        break;
                    }
                }
            }
        }.execute();
    }

    /**
     * Activates the given item and clears the saved scroll state.
     *
     * @param itemName guide/map item identifier
     * @param dao      database accessor
     * @return true on success, false when an error was logged
     */
    static boolean resetScrollState(String itemName, TripDao dao) {
        new EmptyHolder();
        // The guide is activated before the scroll key is removed; if activation throws, the key
        // stays.
        try {
            ActiveItemStore.applyGuideActivation(itemName, dao);
            // Removing "KY_KEY_SCROLL_STATE" makes the next screen start at its default scroll
            // position.
            AppPreferences.getInstance(dao.appContext).removeKey("KY_KEY_SCROLL_STATE");
            return true;
        } catch (Throwable ex) {
            // Throwable is caught, so even errors end in false instead of crashing the worker
            // thread.
            AppUtils.logThrowable(ex, false);
        }
        return false;
    }

    // ── Travel TAB actions ──────────────────────────────────────────────────

    static void startCatalogLoad(GuideVoyageActivity activity) {
        // Starts a LocationPermissionTask bound to this activity.
        new LocationPermissionTask<>(activity).start();
    }

    /**
     * Saves the guide name, the category flag and the legacy code, then activates the guide
     * through ActivateGuideTask with all the click arguments.
     */
    static void startGuideDownload(int idmtrip, int viewId, int legacyCode, int guideQuery,
                                   int myTripQuery, boolean isByKnoow, int status,
                                   String guideActiveName, GuideVoyageActivity activity) {
        // The settings are written on the calling thread before the task is constructed.
        Context appCtx = activity.getApplicationContext();
        AppSettings.saveAppName(guideActiveName, appCtx);
        AppSettings.setCategoryPoiTranslated(false, appCtx);
        AppSettings.saveLegacyCode(legacyCode, appCtx);
        // Every argument of this method is handed to the task.
        new ActivateGuideTask(activity, guideActiveName, legacyCode, guideQuery, myTripQuery, isByKnoow, status, idmtrip, viewId).execute();
    }

    /**
     * Handles a tap on a trip row. It either sets up a new guide or opens an existing one,
     * directly or through a picker.
     */
    static void onVoyageItemClick(View view, VoyageGuideAdapter.TripItemHolder holder,
                                  GuideVoyageActivity activity) {
        Context appCtx = activity.getApplicationContext();

        // A view with no id (-1) is treated as a tap on the trip row.
        int viewId = view.getId() != -1 ? view.getId() : R.id.myTripRL;

        // A row with no string args, or a ghost city, goes through new guide setup.
        boolean createNew = CommonUtils.isEmptyArray(holder.stringArgs) || holder.isGhostCity();

        // In this branch the app name is cleared to "" and the row's currentSpeed is saved as the
        // legacy code before NewGuideSetupTask runs.
        if (createNew) {
            int subGuideIdMtrip = holder.currentSpeed;
            int mUpdateStatus = holder.mediaTitle;
            int mGuideName = holder.dayNumber;
            boolean mat = holder.mainTrip;
            int mAvailableFareLevel = holder.dbId;

            Context guideCtx = activity.getApplicationContext();
            AppSettings.setFilterCityPoiTranslated(true, guideCtx);
            // An empty app name means no guide stays active while the new one is set up.
            AppSettings.saveAppName("", guideCtx);
            AppSettings.setCategoryPoiTranslated(false, guideCtx);
            AppSettings.saveLegacyCode(subGuideIdMtrip, guideCtx);
            // NewGuideSetupTask gets the row's ids as read above, plus the resolved view id.
            new NewGuideSetupTask(subGuideIdMtrip, mUpdateStatus, mGuideName, mat, mAvailableFareLevel, activity, guideCtx, viewId).execute();
        } else {
            // Existing guide: only the category flag and the legacy code change; the app name is
            // left as it is.
            AppSettings.setCategoryPoiTranslated(false, appCtx);
            AppSettings.saveLegacyCode(holder.currentSpeed, appCtx);
            String itemVisitsJson = null;
            // The map view reads packedInfo and the guide view reads guideList; any other view
            // leaves the JSON null, so it goes straight to onTravelSelected.
            if (viewId == R.id.mapRL) {
                itemVisitsJson = holder.packedInfo;
            } else if (viewId == R.id.guideRL) {
                itemVisitsJson = holder.guideList;
            }
            // "_#_" separates entries, so "a_#_b" has 2 parts and opens the picker, while "a" has
            // 1 part and opens directly. Only a main trip can reach the picker.
            if (!holder.mainTrip || CommonUtils.isEmpty(itemVisitsJson) || itemVisitsJson.split("_#_").length <= 1) {
                // The name passed is the first usable string arg, which may be null; the travel
                // type is fixed to "organized_trip_2".
                activity.onTravelSelected(viewId, pickFirstValid(holder.stringArgs), holder.mainTrip, holder.currentSpeed, holder.mediaTitle, holder.dayNumber, holder.dbId, "organized_trip_2");
            } else {
                // The picker receives the packed string unchanged and splits it into choices
                // itself.
                TravelPickerDialog.showPicker(activity.getSupportFragmentManager(), itemVisitsJson, holder.mediaTitle, holder.dayNumber, viewId, "organized_trip_2");
            }

        }
    }

    /**
     * Returns the first entry that is neither empty nor "ghost_city" (case ignored). For example
     * {"", "Ghost_City", "rome"} gives "rome"; a null array or no match gives null.
     */
    private static String pickFirstValid(String[] arr) {
        if (arr == null) {
            return null;
        }
        // Scans in array order, so earlier entries win.
        for (String s : arr) {
            if (!CommonUtils.isEmpty(s) && !"ghost_city".equalsIgnoreCase(s)) {
                return s;
            }
        }

        // Reached when every entry is empty or a ghost city.
        return null;
    }

    /**
     * Handles a tap on a guide row: the hotel button loads an offer URL, toolbar ids are ignored,
     * the info view shows trip info, and other views open or set up the guide.
     */
    static void onGuideItemClick(View view, VoyageGuideAdapter.GuideItemHolder holder,
                                 int myTripQuery, GuideVoyageActivity activity) {
        // A view with no id counts as the trip row, as in onVoyageItemClick.
        int viewId = view.getId() != -1 ? view.getId() : R.id.myTripRL;
        // The hotel button runs OfferUrlTask with the row's SKU and dates, plus myTripQuery.
        if (viewId == R.id.bookYourHotelBtn) {
            new OfferUrlTask(holder.guideSku, activity,
                    myTripQuery, holder.startDate, holder.endDate, holder.dayNumber).execute();

        } else if (viewId != R.id.toolbar_travel && viewId != R.id.top_toolbar_travel) {
            Context appCtx = view.getContext();
            // The info view shows the visit HTML for the row's currentSpeed.
            if (viewId == R.id.infoTV) {
                showTripInfo(holder.currentSpeed, activity);
            } else {
                // The row's view type feeds the ghost-city test below.
                int tp = holder.getItemViewType();

                // Both disjuncts need isGhostCity(). A ghost row takes the setup path when the tap
                // is on guide or map, or when its view type is 2 or 148, or when its guideName is
                // "ghost_city".
                boolean createNew = (holder.isGhostCity() && (viewId == R.id.guideRL || viewId == R.id.mapRL))
                        || (holder.isGhostCity() && (tp == 2 || 148 == tp || "ghost_city".equalsIgnoreCase(holder.guideName)));

                // Ghost rows go through loadAndShowVoyage, which activates the guide and builds a
                // fresh state.
                if (createNew) {
                    // Arguments are passed by position into loadAndShowVoyage's parameters, in the
                    // order shown.
                    loadAndShowVoyage(holder.guideName, viewId, holder.currentSpeed, holder.voyageIdMtrip, holder.dayNumber, holder.isMainTrip, holder.hasSkp, holder.dbId, activity);
                } else {
                    AppSettings.setCategoryPoiTranslated(false, appCtx);
                    AppSettings.saveLegacyCode(holder.currentSpeed, appCtx);
                    String packedInfo = null;
                    if (viewId == R.id.mapRL) {
                        packedInfo = holder.packedInfo;
                    } else if (viewId == R.id.guideRL) {
                        packedInfo = holder.guideListText;
                    }
                    // Same split rule as onVoyageItemClick: only a main trip whose packed text has
                    // two or more "_#_" parts gets the picker.
                    if (!holder.isMainTrip || CommonUtils.isEmpty(packedInfo) || packedInfo.split("_#_").length <= 1) {
                        // A main trip sends its first valid string arg; any other trip sends its
                        // guideName. The boolean is true for a main trip or a row with hasSkp.
                        activity.onTravelSelected(viewId, holder.isMainTrip ? pickFirstValid(holder.stringArgs) : holder.guideName, holder.isMainTrip || holder.hasSkp, holder.currentSpeed, holder.voyageIdMtrip, holder.dayNumber, holder.dbId, holder.travelType);
                    } else {
                        // The picker keeps the row's own travel type, unlike onVoyageItemClick,
                        // which fixes it to "organized_trip_2".
                        TravelPickerDialog.showPicker(activity.getSupportFragmentManager(), packedInfo, holder.voyageIdMtrip, holder.dayNumber, viewId, holder.travelType);
                    }
                }
            }
        }
    }

    /**
     * Shows the stored visit JSON for idmtrip in an untitled web dialog; nothing opens if it is
     * empty.
     */
    private static void showTripInfo(final int idmtrip, final BaseMtripActivity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadInfo();
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            private String loadInfo() {
                String voyageString = "";
                // Has no try/catch, unlike showTripInfoById, which catches and logs.
                voyageString = DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(activity.getApplicationContext()), idmtrip);
                return voyageString;
            }

            @Override
            protected void onPostExecute(String voyageString) {

                // Checked before the super call, so a closing activity returns at once.
                if (activity.isFinishing()){
                    return;
                }

                super.onPostExecute(voyageString);

                // An empty visit string opens nothing.
                if (CommonUtils.isEmpty(voyageString)) return;

                AppNavigator.showWebDialogNoTitle(activity.getSupportFragmentManager(), voyageString, "",
                        "file://" +
                                AppPaths.getInstance(activity.getApplicationContext()).getBaseDir(), -1, false, false);

            }
        }.execute();

    }

    /**
     * Activates a guide, rebuilds the city state, then opens the section and, if needed, starts a
     * city update.
     */
    private static void loadAndShowVoyage(final String guideName, final int viewId, final int legacyId,
                                          final int guideQuery, final int myTripQuery, final boolean hasAcceptedTerms, final boolean isByKnoow,
                                          final int fareLevel, final GuideVoyageActivity activity) {
        // The settings are reset on the calling thread; the empty app name and the saved legacy
        // code are in place before the task starts.
        Context appCtx = activity.getApplicationContext();
        AppSettings.setFilterCityPoiTranslated(true, appCtx);
        AppSettings.saveAppName("", appCtx);
        AppSettings.setCategoryPoiTranslated(false, appCtx);
        AppSettings.saveLegacyCode(legacyId, appCtx);
        // A null state, from an exception or a closing activity, makes onPostExecute do nothing.
        new AsyncTask<Void, Void, GuideState>() {
            @Override
            protected GuideState doInBackground(Void... voids) {
                return loadState();
            }

            @Override
            protected void onPostExecute(GuideState guideState) {
                super.onPostExecute(guideState);
                try {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (guideState == null) {
                        return;
                    }

                    // Opens the section when the guide is fully ready, or when the trip view is
                    // tapped and no edit is needed, or when no update is needed at all.
                    if ((guideState.isAllReady() ||
                            (viewId == R.id.myTripRL && !guideState.needsEdit()))
                            || !guideState.needsUpdate()) {
                        openSection(activity, guideState.guideName, viewId, guideQuery);
                    }

                    // A guide that is not fully ready gets an update. The auto-update flag is
                    // fixed to false here, unlike in handleItemClick.
                    if (!guideState.isAllReady()) {
                        CityDownloader.startCityUpdate(activity, guideState.guideName, false, legacyId, false);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }

            // Runs on the background thread; any failure is logged and returns null.
            private GuideState loadState() {
                try {
                    GuideQueries.activateGuide(guideName, TripDao.getInstance(activity.getApplicationContext()));
                    AppState.getInstance(appCtx).reset(appCtx);
                    // The last flag is true here, while handleItemClick passes false for the same
                    // position.
                    GuideState result = CityDownloader.buildCityStatus(appCtx, guideName, false, legacyId, false, false, true);
                    return result;
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);

                }
                return null;
            }
        }.execute();

    }

    /**
     * Same flow as onGuideItemClick for cruise stop rows, keyed by sku and mtripId, but with no
     * hotel button and no picker.
     */
    static void onFlightItemClick(View view, VoyageGuideAdapter.CruiseStopHolder holder, GuideVoyageActivity activity) {
        // A view with no id counts as the trip row.
        int viewId = view.getId() != -1 ? view.getId() : R.id.myTripRL;
        if (viewId != R.id.toolbar_travel && viewId != R.id.top_toolbar_travel) {
            Context appCtx = view.getContext();
            if (viewId == R.id.infoTV) {
                showTripInfo(holder.currentSpeed, activity);
            } else {
                int tp = holder.getItemViewType();

                // Same ghost test as guide rows, but it compares sku with "ghost_city".
                boolean createNew = (holder.isGhostCity() && (viewId == R.id.guideRL || viewId == R.id.mapRL))
                        || (holder.isGhostCity() && (tp == 2 || 148 == tp || "ghost_city".equalsIgnoreCase(holder.sku)));

                if (createNew) {
                    // Ghost stops go through loadAndShowVoyage with the stop's sku as the guide
                    // name.
                    loadAndShowVoyage(holder.sku, viewId, holder.currentSpeed, holder.mtripId, holder.dayNumber, holder.isMainTrip, holder.hasSkp, holder.dbId, activity);
                } else {
                    AppSettings.setCategoryPoiTranslated(false, appCtx);
                    AppSettings.saveLegacyCode(holder.currentSpeed, appCtx);
                    // Non-ghost stops always go straight to onTravelSelected, even when they
                    // belong to a main trip.
                    activity.onTravelSelected(viewId, holder.isMainTrip ? pickFirstValid(holder.stringArgs) : holder.sku, holder.isMainTrip || holder.hasSkp, holder.currentSpeed, holder.mtripId, holder.dayNumber, holder.dbId, holder.travelType);
                }
            }
        }
    }

    /**
     * Loads the stored visit text for idmtrip and shows it as accommodation info.
     */
    static void showTripInfoById(final GuideVoyageActivity activity, final int idmtrip) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadInfo();
            }

            @Override
            protected void onPostExecute(String txt) {
                super.onPostExecute(txt);
                if (activity.isFinishing() || CommonUtils.isEmpty(txt)) {
                    return;
                }

                // The text is passed to the accommodation dialog as is.
                PoiSource.showAccommodation(activity.getSupportFragmentManager(), txt);
            }

            // Returns null on failure; onPostExecute's empty check then shows nothing.
            private String loadInfo() {
                try {
                    String voyageString = "";
                    voyageString = DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(activity.getApplicationContext()), idmtrip);
                    return voyageString;
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Opens the voyage loader at once when any voyage is stored; otherwise it needs a network
     * connection.
     */
    public static void downloadGuides(final GuideVoyageActivity activity) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return check();
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                // The || short-circuits, so the network check and its error message run only when
                // no voyage is stored.
                if (result || activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides)) {
                    activity.disableScrollSave();
                    AppNavigator.openLoadVoyage(activity, false);
                }
            }

            // Any exception is discarded and counts as "no voyage", which forces the network
            // check.
            private Boolean check() {
                Boolean result = false;
                try {
                    // Result starts as false, so it is never null when onPostExecute unboxes it.
                    result = VoyageQueries.hasAnyVoyage(TripDao.getInstance(activity.getApplicationContext()));
                } catch (Exception ex) {
                }

                // Returns false when the query threw.
                return result;
            }
        }.execute();
    }

    /**
     * Makes the given journal the main one, then opens the trip screen.
     */
    public static void setActiveVoyage(final GuideVoyageActivity activity, final String journalCode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return save();
            }

            private Void save() {
                try {
                    // A failed save is only logged; the trip screen still opens.
                    TripJournal.setMainJournal(journalCode, TripDao.getInstance(activity.getApplicationContext()));
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                return null;
            }

            // Navigates whether or not the background save succeeded, if the activity is alive.
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (!activity.isFinishing()) {
                    // Opens the trip screen with false as its flag, as saveTripFromUri does.
                    AppNavigator.openTripScreen(activity, false);
                }
            }
        }.execute();
    }

    /**
     * Loads the partner's offer URL for an empty offer id, puts the voyage id into it, and shows
     * it in a web dialog.
     */
    public static void showFragmentText(final GuideVoyageActivity activity,
                                        final int businessPartnerId, final String voyageId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadText();
            }

            // Any exception, including one from the replace below, gives "", and no dialog is
            // shown.
            private String loadText() {
                try {

                    String text = com.velbevik.model.Ancillary.getOfferUrl("",
                            TripDao.getInstance(activity.getApplicationContext()),
                            businessPartnerId);
                    // Every "---shoretrips_id---" in the text becomes voyageId. For example,
                    // ".../trips/---shoretrips_id---" with voyageId "77" becomes ".../trips/77".
                    return text.replace("---shoretrips_id---", voyageId);

                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
                // Reached only after a logged exception.
                return "";
            }

            @Override
            protected void onPostExecute(String txt) {
                super.onPostExecute(txt);
                // Empty text or a closing activity opens nothing.
                if (!CommonUtils.isEmpty(txt) && !activity.isFinishing()) {
                    WebViewDialogFragment.show(activity.getSupportFragmentManager(),
                            -1, txt, false, false, false);
                }
            }
        }.execute();
    }
}
