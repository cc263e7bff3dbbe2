/*
 * Turns a tapped trip menu item into an action. handleMenuItem compares the item's URL against
 * fixed app-scheme values and predicates on the item, then opens a dialog, screen, browser, store
 * page or another app, or starts one of this package's background tasks that fetch a link or
 * document first. The first matching branch wins, so branch order settles any overlap. The map
 * branch asks for location permission and, given a fresh fix, resolves an address off the UI
 * thread before starting a tour download. Plain web links get their placeholders filled off the UI
 * thread before being shown.
 */
package com.velbevik.view.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velbevik.AppNavigator;
import com.velbevik.action.TripActions;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpRequests;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.Currency;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.Base64Codec;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.bubble.listener.ThreadInfoDialog;
import com.velbevik.view.fragment.contact.ContactMenuDialog;
import com.velbevik.view.fragment.journal.album.JournalAlbumDialog;
import com.velbevik.view.fragment.dialog.LinkListDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.ShareInfoDialog;
import com.velbevik.view.fragment.dialog.VoyageShareOptionsDialog;
import com.velbevik.view.fragment.dialog.document.DocumentListDialogFragment;
import com.velbevik.view.fragment.expense.ExpenseReportFragment;
import com.velbevik.view.fragment.setting.ContactHelpDialog;
import com.velbevik.view.fragment.setting.MorePanelDialog;
import com.velbevik.view.fragment.travel.PoiSource;
import com.velbevik.view.web.WebViewDialogFragment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous AsyncTask subclasses below, which keep references to
 * the activity while they run; each of their onPostExecute methods checks isFinishing before using
 * it.
 */
@SuppressLint("StaticFieldLeak")
public final class MapLauncher {
    /**
     * A null activity returns at once. Scheme values are compared with equalsIgnoreCase, so they
     * match in any letter case. An item that matches no branch does nothing.
     */
    public static void handleMenuItem(BaseMtripActivity baseMtripActivity, VoyageMenuItem voyageMenuItem) {
        if (baseMtripActivity == null) {
            return;
        }
        baseMtripActivity.getApplicationContext();
        new EventParamsBuilder().putString("item_id", voyageMenuItem.name).putString("item_name", voyageMenuItem.name)
            .putString("item_category", "menu_item");
        if ("mtrip://import_trip".equalsIgnoreCase(voyageMenuItem.url)) {
            AppNavigator.openTravelLogin(baseMtripActivity, 48974686);
        } else if (VoyageMenuItem.isWhatsAppLink(voyageMenuItem.url)) {
            // Recognised messaging links open in the browser ahead of every scheme check, so they
            // never reach the generic http branch.
            AppNavigator.openBrowserUrl(voyageMenuItem.url, baseMtripActivity);
        } else {
            if ("mtrip://chatsdk".equalsIgnoreCase(voyageMenuItem.url)) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // A cached Firebase user that is present, is not anonymous and has a non-blank
                // uid goes straight to the chat dialog. Any other user first fetches a
                // custom token from the server.
                if ((user == null || user.isAnonymous() || CommonUtils.isBlank(user.getUid())) ? false : true) {
                    // Opening the dialog directly skips the token request and
                    // FirebaseTokenCallback entirely.
                    ThreadInfoDialog.show(baseMtripActivity.getSupportFragmentManager());
                    return;
                }
                // The callback receives the server reply and signs in with the returned token.
                FirebaseTokenCallback firebaseTokenCallback = new FirebaseTokenCallback(baseMtripActivity);
                Context applicationContext = baseMtripActivity.getApplicationContext();
                try {
                    UserProfile loadUserData = AppPreferences.getInstance(applicationContext).loadUserData(applicationContext);
                    JSONObject headers = new JSONObject();
                    // The Authorization value is the Base64 of the stored address string in UTF-8.
                    // A missing profile throws inside the try and is only logged, so nothing is
                    // shown.
                    headers.put("Authorization", Base64Codec.encode(loadUserData.getAddress(applicationContext).getBytes(StandardCharsets.UTF_8)));
                    headers.put("Content-Type", "application/json");
                    // The body is empty and the method GET; here the headers travel as a JSON
                    // object, unlike the map used by the SSO branches.
                    HttpRequests.sendAsync("https://api.voyager.example/v1/travelers/firebase_auth_token", "", headers, "GET", firebaseTokenCallback, applicationContext);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else if ("mtrip://atriis_sso".equalsIgnoreCase(voyageMenuItem.url)) {
                Context applicationContext = baseMtripActivity.getApplicationContext();
                HashMap headers = new HashMap();
                try {
                    // The Basic credentials go into the headers map handed to the web dialog,
                    // which loads the SSO endpoint with them; if the profile cannot be loaded, the
                    // error is logged and no dialog opens.
                    headers.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(applicationContext).loadUserData(applicationContext).getAddress(applicationContext).getBytes(StandardCharsets.UTF_8)));
                    headers.put("Content-Type", "application/json");
                    WebViewDialogFragment.show(baseMtripActivity.getSupportFragmentManager(), -1, String.format("https://%s/travelers/corporate_sso_auth", "voyager.example"), true, null, "", false, -18, null, false, -1, false, true, headers, true, false, false);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else if ("mtrip://umbrella_sso".equalsIgnoreCase(voyageMenuItem.url) || "mtrip://schiphol_umbrella_sso".equalsIgnoreCase(voyageMenuItem.url)) {
                Context applicationContext = baseMtripActivity.getApplicationContext();
                HashMap headers = new HashMap();
                try {
                    headers.put("Authorization", "Basic " + Base64Codec.encode(AppPreferences.getInstance(applicationContext).loadUserData(applicationContext).getAddress(applicationContext).getBytes(StandardCharsets.UTF_8)));
                    headers.put("Content-Type", "application/json");
                    WebViewDialogFragment.show(baseMtripActivity.getSupportFragmentManager(), -1, String.format("https://%s/v1/travelers/umbrella_sso_auth", "api.voyager.example"), true, null, "", false, -18, null, false, -1, false, true, headers, true, false, false);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else if (voyageMenuItem.isContact()) {
                ContactMenuDialog.show(baseMtripActivity.getSupportFragmentManager());
            } else if (voyageMenuItem.url.startsWith("mtrip://chanel_category")) {
                if (CommonUtils.isBlank(voyageMenuItem.url)) {
                    return;
                }
                // For example, a URL ending in "/42" opens album 42. A non-numeric or missing id
                // throws, and the exception is only logged, so nothing opens.
                try {
                    // the category id follows the prefix and one separator character
                    JournalAlbumDialog.showAlbum(baseMtripActivity.getSupportFragmentManager(), Integer.valueOf(voyageMenuItem.url.substring(24)).intValue());
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else if ("mtrip://expense".equalsIgnoreCase(voyageMenuItem.url)) {
                ExpenseReportFragment.show(baseMtripActivity.getSupportFragmentManager());
            } else if ("mtrip://share_no_social_network".equalsIgnoreCase(voyageMenuItem.url)) {
                ShareInfoDialog.show(baseMtripActivity.getSupportFragmentManager(), true);
            } else if ("mtrip://share".equalsIgnoreCase(voyageMenuItem.url)) {
                ShareInfoDialog.show(baseMtripActivity.getSupportFragmentManager(), false);
            } else if ("mtrip://and_doc".equalsIgnoreCase(voyageMenuItem.url)) {
                new DocumentOpenTask(voyageMenuItem, baseMtripActivity).execute(new Void[0]);
            } else if ("mtrip://settings".equalsIgnoreCase(voyageMenuItem.url)) {
                MorePanelDialog.showPanel(baseMtripActivity.getSupportFragmentManager());
            } else if ("mtrip://load_guides".equalsIgnoreCase(voyageMenuItem.url)) {
                // Loading guides first checks stored voyages off the UI thread.
                new GuidesCheckTask(baseMtripActivity).execute(new Void[0]);
            } else if ("mtrip://agency_info".equalsIgnoreCase(voyageMenuItem.url)) {
                AppNavigator.openAgency(baseMtripActivity);
            } else if (voyageMenuItem.isTourLeader()) {
                // These three tasks show a waiting dialog while their link is fetched and dismiss
                // it once the web dialog is shown.
                new TourLeaderTask(baseMtripActivity).execute(new Void[0]);
            } else if (voyageMenuItem.isSchipholSso()) {
                new SsoLinkTask(voyageMenuItem, baseMtripActivity).execute(new Void[0]);
            } else if ("mtrip://schiphol_sti".equalsIgnoreCase(voyageMenuItem.url)) {
                new StiLinkTask(baseMtripActivity).execute(new Void[0]);
            } else if (voyageMenuItem.isExploreMap()) {
                openMapFromLocation(baseMtripActivity);
            } else if (voyageMenuItem.isShareOptions()) {
                // Share options need a connection; without one the check shows the error and
                // nothing opens.
                if (!baseMtripActivity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
                    return;
                }
                VoyageShareOptionsDialog.showShareOptions(baseMtripActivity.getSupportFragmentManager());
            } else if (voyageMenuItem.isNavigation()) {
                AppHelper.showNavigationScreen(baseMtripActivity);
            } else if (voyageMenuItem.isLinkList()) {
                LinkListDialog.showLinkList(baseMtripActivity.getSupportFragmentManager());
            } else if ("mtrip://elegantresorts_24help".equalsIgnoreCase(voyageMenuItem.url)) {
                ContactHelpDialog.showContactHelp(baseMtripActivity.getSupportFragmentManager());
            } else if (voyageMenuItem.isConcurMobile()) {
                AppUtils.launchApp("com.concur.breeze", baseMtripActivity, false);
            } else if (voyageMenuItem.isAppStoreLink()) {
                HashMap<String, String> parseQueryParams = AppUtils.parseQueryParams(voyageMenuItem.url);
                // Only the "ap" query parameter is used; when it is absent or blank nothing
                // happens.
                if (!CommonUtils.isBlank(parseQueryParams.get("ap"))) {
                    AppNavigator.openStoreLink(parseQueryParams.get("ap"), baseMtripActivity);
                }
            } else if (voyageMenuItem.isGuideDocuments()) {
                DocumentListDialogFragment.showDocumentList(baseMtripActivity.getSupportFragmentManager());
            } else if (voyageMenuItem.isAgency()) {
                AppNavigator.openAgency(baseMtripActivity);
            } else if (voyageMenuItem.isAboutTrip()) {
                new AboutTripTask(baseMtripActivity).execute(new Void[0]);
            } else if (!CommonUtils.isBlank(voyageMenuItem.url) && voyageMenuItem.url.startsWith("https://www.lakeside.example")) {
                Context applicationContext = baseMtripActivity.getApplicationContext();
                String address = AppPreferences.getInstance(applicationContext).loadUserData(applicationContext).getAddress(applicationContext);
                // the placeholder is replaced by the user's auto-login value
                voyageMenuItem.url = voyageMenuItem.url.replace("---autolog---", address);
                // The item's url now holds the substituted value, so the item keeps it after this
                // call and a later tap finds no placeholder to replace.
                openTemplatedUrl(baseMtripActivity, voyageMenuItem);
            } else if (!CommonUtils.isBlank(voyageMenuItem.url) && voyageMenuItem.url.startsWith("http")) {
                openTemplatedUrl(baseMtripActivity, voyageMenuItem);
            }
        }
    }

    /**
     * Asks for location permission with request code 553. The code STATE_PERMISSION_ON_GOING does
     * nothing here, and STATE_PERMISSION_REFUSED shows a dialog pointing the user to settings.
     */
    public static void openMapFromLocation(BaseMtripActivity baseMtripActivity) {
        // The boolean and the request code go to the activity's permission request; any result
        // other than in-progress or refused falls through to the location lookup.
        int requestLocationPermission = baseMtripActivity.requestLocationPermission(true, 553);
        if (requestLocationPermission != LocationPermissionFragment.STATE_PERMISSION_ON_GOING) {
            if (requestLocationPermission == LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
                AppNavigator.showDialogWithTitle(baseMtripActivity.getSupportFragmentManager(), baseMtripActivity.getString(R.string.Cancel), baseMtripActivity.getString(R.string.Settings), baseMtripActivity.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, baseMtripActivity.getString(R.string.app_icone_name)), 1445, null);
                return;
            }
            // A null fresh fix starts the location service instead. A fix the activity reports as
            // not available triggers the address lookup, and any other fix does nothing here.
            Location freshLocation = LocationCache.getInstance().getFreshLocation();
            if (freshLocation == null) {
                baseMtripActivity.startLocationService(R.layout.voyage_menu_item_layout, true);
            } else if (!baseMtripActivity.isLocationAvailable(freshLocation)) {
                loadPoiFromLocation(baseMtripActivity, TripDao.getInstance(baseMtripActivity.getApplicationContext()), freshLocation.getLatitude(), freshLocation.getLongitude());
            }
        }
    }

    /**
     * Fills template placeholders in the item's URL off the UI thread, using the current currency
     * name (empty when none is stored) and the trip's main identifier, then shows the result in a
     * web dialog. Any failure falls back to the item's unfilled URL.
     */
    private static void openTemplatedUrl(final BaseMtripActivity baseMtripActivity, final VoyageMenuItem voyageMenuItem) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String url = voyageMenuItem.url;
                    Currency current = Currency.getCurrent(TripDao.getInstance(baseMtripActivity.getApplicationContext()));
                    return TravelGuideUtils.applyTemplatePlaceholders(baseMtripActivity.getApplicationContext(), url, current != null ? current.name : "", VoyageQueries.getMainIdentifier(TripDao.getInstance(baseMtripActivity.getApplicationContext())));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    if (voyageMenuItem != null) {
                        return voyageMenuItem.url;
                    }
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                super.onPostExecute(url);
                BaseMtripActivity activity = baseMtripActivity;
                // The dialog is skipped if the activity is finishing by the time the lookup ends.
                if (activity != null && !activity.isFinishing()) {
                    AppNavigator.showWebDialogNoLink(baseMtripActivity.getSupportFragmentManager(), "", url, false);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Resolves an address for the given coordinates off the UI thread, then either starts a tour
     * download or explains why not. The result array holds the geocoded value at index 0 and a
     * tour code at index 1, which is always -1 here.
     */
    public static void loadPoiFromLocation(final BaseMtripActivity baseMtripActivity, final TripDao tripDao, final double latitude, final double longitude) {
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                try {
                    Object[] result = new Object[2];
                    result[0] = PoiSource.reverseGeocode(baseMtripActivity.getApplicationContext(), latitude, longitude);
                    AppState.isFeatureEnabled();
                    result[1] = -1;
                    return result;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    // A lookup exception returns null, and onPostExecute then shows nothing.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                BaseMtripActivity activity = baseMtripActivity;
                if (activity != null && !activity.isFinishing() && result != null) {
                    // A null geocode result disables services and shows the download-wait message.
                    // A blank string shows the not-arrived message. A non-blank one starts the
                    // tour download with code -1.
                    if (result[0] == null) {
                        VoyageImporter.setServicesEnabled(baseMtripActivity, false);
                        AppNavigator.showOkDialogOne(baseMtripActivity, baseMtripActivity.getString(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__));
                        return;
                    }
                    String address = result[0].toString();
                    if (!CommonUtils.isBlank(address)) {
                        // Integer.valueOf on the string form turns the stored -1 back into an int.
                        TripActions.startTourDownload(baseMtripActivity, address, Integer.valueOf(result[1].toString()).intValue());
                        return;
                    }
                    AppNavigator.showOkDialogOne(baseMtripActivity, baseMtripActivity.getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__));
                }
            }
        }.execute(new Void[0]);
    }
}
