/*
 * Static navigation helper for the app's Android screens: it builds Intents and dialog fragments,
 * and before many screen starts it writes the values the next screen needs into AppPreferences or
 * the shared AppSession. Most preference keys are a prefix, the target class name and
 * AppSettings.getAppName() joined by underscores, so each screen reads only its own values. Most
 * activity starts go through startActivityForClass into launchIntent, which starts the target,
 * finishes the caller when asked and turns off the transition animation. The camera and gallery
 * paths check runtime permissions first, store the capture file path in preferences and start
 * external activities under the PHOTO_TAKEN and PICK_IMAGE request codes. The email reports are
 * built on an AsyncTask's background thread and started on the UI thread; the methods after the
 * marker comment mostly forward to the ones above them.
 */
package com.velbevik;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.ar.AugmentedRealityActivity;
import com.velbevik.session.AppSession;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.mode.BrowseSource;
import com.velbevik.mode.ContextType;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.mode.InfoType;
import com.velbevik.mode.LocationSource;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.BookingDateActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.SavedItemsActivity;
import com.velbevik.view.SuggestedItineraryActivity;
import com.velbevik.view.account.TravelLoginActivity;
import com.velbevik.view.album.BaseAlbumPictureFullScreenActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.dialog.AddPoiDialogFragment;
import com.velbevik.view.fragment.dialog.AddToTripDialog;
import com.velbevik.view.fragment.dialog.CategoryPickerFragment;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.MessageDialog;
import com.velbevik.view.fragment.dialog.ModalDialog;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;
import com.velbevik.view.fragment.dialog.RouteUserDialog;
import com.velbevik.view.fragment.dialog.MessageInputDialog;
import com.velbevik.view.fragment.dialog.WaitingDialog;
import com.velbevik.view.fragment.guide.ArticleListDialog;
import com.velbevik.view.fragment.guide.GuideInfoDialog;
import com.velbevik.view.fragment.map.PoiPictureDialog;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.poiphoto.PoiAlbumDialog;
import com.velbevik.view.fragment.search.SearchFragment;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalTravelActivity;
import com.velbevik.view.map.CruiseItineraryMapActivity;
import com.velbevik.view.map.CruiseRouteMapActivity;
import com.velbevik.view.map.GuideBrowserMapActivity;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;
import com.velbevik.view.map.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.map.GuideBrowserMapOnMyWayActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.map.TripMapSwitchActivity;
import com.velbevik.view.more.HelpListActivity;
import com.velbevik.view.more.MorePanelListActivity;
import com.velbevik.view.more.MoreSearchPoiListActivity;
import com.velbevik.view.postcard.PostCardActivity;
import com.velbevik.view.postcard.PostCardJournalActivity;
import com.velbevik.view.postcard.WriteYourMessageActivity;
import com.velbevik.view.settings.GeneralInfoActivity;
import com.velbevik.view.settings.TransportMapActivity;
import com.velbevik.view.travel.GuideAboutYourVoyageActivity;
import com.velbevik.view.travel.GuideLoadVoyageActivity;
import com.velbevik.view.travel.GuideVoyageActivity;
import com.velbevik.view.travel.GuideYourAgencyActivity;
import com.velbevik.view.travel.document.GuideVoyageDocumentsActivity;
import com.velbevik.view.trip.LoadTripActivity;
import com.velbevik.view.trip.MyTripActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripActivitySwitchActivity;
import com.velbevik.view.trip.TripGeniusActivity;
import com.velbevik.view.trip.TripSettingActivity;
import com.velbevik.view.web.InfoTabWebViewActivity;
import com.velbevik.view.web.InternalWebViewActivity;
import com.velbevik.view.web.WebViewDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AppNavigator 
{
    /**
     * Failure code returned by openBrowserUrl and openExternalUrl when starting the view intent
     * throws; 0 means the URL was refused before any start, and -1 means the activity was started.
     */
    private static final int ERROR = -9;
    /**
     * Request code of the storage-space warning from showStorageWarning; it has package access so
     * other classes in com.velbevik can match the dialog's answer.
     */
    static final int STORAGE = 654;
    /**
     * Request code under which openBookingDate starts BookingDateActivity; the caller's
     * onActivityResult receives the booking result under this value.
     */
    public static final int BOOK_DATE = 41;
    /**
     * Request code used by openTripGeniusFromFragment, so the result of TripGeniusActivity comes
     * back to the starting fragment under 30.
     */
    public static final int FORWARD = 30;
    /**
     * Request code for WriteYourMessageActivity from openWriteMessage(Activity, String); the
     * caller is not finished, so it receives the result.
     */
    public static final int WRITE_MESSAGE = 80;
    /**
     * Request code of the image picker; it is also passed to the storage permission checks, so a
     * permission callback and the pick result can be told apart by this value.
     */
    public static final int PICK_IMAGE = 81;
    /**
     * Request code of the camera capture intent, used by all three photo methods
     * (takePhotoFromMtripFragment writes it as the literal 84).
     */
    public static final int PHOTO_TAKEN = 84;
    /**
     * Mail recipient of the error and feedback reports; the storage warning also puts it into its
     * message text.
     */
    private static final String DEVELOPER_GUIDE_EMAIL = "contact@tourguide.example";

    /**
     * Replaces whatever fragment is in searchContentVG with a new SearchFragment tagged with its
     * class name, and pushes the change on the back stack so Back removes the search.
     */
    public static void showSearchFragment(FragmentManager fragmentManager)
    {
        SearchFragment searchFragment = new SearchFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.searchContentVG, searchFragment, SearchFragment.class.getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // commit() only schedules the transaction; executing pending transactions now means the
        // fragment is attached, and can be found by its tag, as soon as this method returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Returns false when it has popped a back-stack entry (the back press is handled here) and
     * true when the stack is empty, so the caller goes on with its own back or exit handling.
     */
    public static boolean popBackStackOrExit(Activity activity, FragmentManager fragmentManager)
    {
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            // The pop is asynchronous, so the fragment is still present when this returns; the
            // keyboard is hidden right away so it does not stay over the screen underneath.
            fragmentManager.popBackStack();
            AppUtils.hideKeyboard(activity);
            return false;
        }

        return true;
    }

    /**
     * Cancel/OK confirmation; the user's choice is delivered under dialogId to whatever listens on
     * the activity's support fragment manager.
     */
    public static void showCancelOkDialog(FragmentActivity fragmentActivity, String dialogMsg, int dialogId)
    {
        showDialogWithButtons(fragmentActivity, fragmentActivity.getString(R.string.Cancel), fragmentActivity.getString(R.string.OK), dialogMsg, dialogId);
    }

    public static void showDialogWithButtons(FragmentActivity fragmentActivity, String dialogCancelButton, String dialogOkButton, String dialogMsg, int dialogId)
    {
        showDialogWithTitle(fragmentActivity.getSupportFragmentManager(), dialogCancelButton, dialogOkButton, dialogMsg, dialogId, null);
    }

    /**
     * Passes nonModal true with no red negative button, so every caller of this path gets a
     * MessageDialog; custData is carried to the dialog and comes back with the answer.
     */
    public static void showDialogWithTitle(FragmentManager fragmentManager, String negative, String positive, String text, int requestCode, String custData)
    {
        showDialogFull(fragmentManager, negative, positive, text, requestCode, custData, true, "loading", false);
    }

    /**
     * The flag nonModal picks MessageDialog when true and ModalDialog when false. Only ModalDialog
     * receives name.
     */
    public static void showDialogFull(FragmentManager fragmentManager, String negative, String positive, String text, int requestCode, String custData, boolean nonModal, String name, boolean redNegativeButton)
    {
        if (!nonModal)
        {
            ModalDialog.showModal(fragmentManager, negative, positive, text, requestCode, redNegativeButton, custData, name);
            return;
        }
        MessageDialog.showMessage(fragmentManager, negative, positive, text, requestCode, redNegativeButton, custData);
    }

    /**
     * Asks whether to abort the required one-time download; the answer comes back under request
     * code 560.
     */
    public static void showAbortDownloadDialog(FragmentActivity fragmentActivity)
    {
        showCancelOkDialog(fragmentActivity, fragmentActivity.getString(R.string.This_one_time_download_is_required_to_run_the_guide___Are_you_sure_you_want_to_abort_the_download__), 560);
    }

    /**
     * Any exception thrown while showing the dialog is logged, not rethrown, so a failed dialog
     * never ends the caller's flow.
     */
    public static void showOkDialog(FragmentManager fragmentManager, String positive, String text, int requestCode)
    {
        try
        {
            MessageDialog.showMessage(fragmentManager, positive, text, requestCode);
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
    }

    /**
     * Variant with a title and a single OK button, taking the fragment manager from the activity;
     * like showOkDialog it logs and swallows failures.
     */
    public static void showOkDialogSafe(FragmentActivity fragmentActivity, String text, String title)
    {
        try
        {
            MessageDialog.showMessage(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.OK), text, title);
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
    }

    /**
     * One-button dialog whose only button reads Cancel, sent under request code 2.
     */
    public static void showCancelDialog(FragmentActivity fragmentActivity, String dialogTitleMsg)
    {
        showOkDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.Cancel), dialogTitleMsg, 2);
    }

    /**
     * Only selectionId and the given fragment manager reach the picker; the activity is not passed
     * on.
     */
    public static void showChooserDialog(BaseMtripActivity baseMtripActivity, int selectionId, FragmentManager fragmentManager)
    {
        baseMtripActivity.getApplicationContext();
        CategoryPickerFragment.open(fragmentManager, selectionId);
    }

    public static void openStoreLink(String pckname, BaseMainMtripActivity baseMtripActivity)
    {
        if (AppUtils.isPackageInstalled(pckname, baseMtripActivity.getApplicationContext()))
        {
            AppUtils.launchApp(pckname, baseMtripActivity, true);
        }
        else openBrowserUrl(new StringBuilder("market://details?id=").append(pckname).toString(), baseMtripActivity);
    }

    /**
     * Returns 0 without side effects when there is no connection or the URL is not valid, -1 after
     * the view intent is started, and ERROR (-9) when starting it throws, e.g. when no app can
     * handle the URL.
     */
    public static int openBrowserUrl(String url, BaseMainMtripActivity baseMtripActivity)
    {
        Exception exception;
        try
        {
            // The connectivity check runs before URL validation, so when offline a bad URL also
            // gets 0; whatever checkInternetConnection does for the user happens first.
            if (!baseMtripActivity.checkInternetConnection()) return 0;
            if (!AppUtils.isValidUrl(url)) return 0;
            baseMtripActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return -1;
        }
        catch (Exception e)
        {
            exception = e;
        }
        // Reached only from the catch block, because each path through the try returns; the user
        // sees the no-browser toast, then the exception is logged.
        TravelGuideUtils.showNoticeToastResource(baseMtripActivity, R.string.noBrowerFound);
        AppUtils.logThrowable(exception, false);
        return ERROR;
    }

    /**
     * Converts the HTML text to a Spanned and hands only its plain character text to the input
     * dialog, so markup is dropped; blank text, or HTML that throws while parsing, yields an empty
     * string.
     */
    public static void showInfoTypeDialog(String text, InfoType infoType, FragmentManager fragmentManager, String dialogTitleMsg)
    {
        Spanned spanned = null;
        Exception exception;
        if (!CommonUtils.isBlank(text)) 
        {
            try
            {
                spanned = AppUtils.fromHtml(text);
            }
            catch (Exception e)
            {
                exception = e;
                AppUtils.logThrowable(exception, false);
            }
        }

        // infoType.code lets the dialog, and whoever receives its result, tell which kind of info
        // is being edited.
        MessageInputDialog.showDialog(fragmentManager, dialogTitleMsg, spanned != null ? spanned.toString() : "", infoType.code);
    }

    /**
     * Does nothing unless the host reports a connection; with a camera it offers a
     * camera-or-gallery choice, and without one it goes straight to the gallery picker.
     */
    public static void openPhotoSource(LocationPermissionFragment locationPermissionFragment, Context context)
    {
        // The fragment's activity is cast to BaseMtripActivity, so this may only be called from a
        // fragment hosted by such an activity; any other host throws ClassCastException.
        if (!((BaseMtripActivity) locationPermissionFragment.getActivity()).checkConnection()) return;
        if (AppUtils.hasCamera(context))
        {
            PhotoSourceDialog.showDialog(locationPermissionFragment.getChildFragmentManager(), false);
        }
        else pickImageFragment(locationPermissionFragment);
    }

    /**
     * Status values: STATE_PERMISSION_ON_GOING means a request is pending and its callback takes
     * over, STATE_PERMISSION_REFUSED shows a prompt pointing to the app's settings, and any other
     * value opens the picker.
     */
    public static void pickImageFragment(LocationPermissionFragment locationPermissionFragment)
    {
        switch (locationPermissionFragment.checkStoragePermission())
        {
            case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
                return;
            case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
            {
                // The settings prompt answers under request code 1447, the same code every storage
                // prompt in this class uses, so one handler serves them all.
                showDialogWithTitle(locationPermissionFragment.getChildFragmentManager(), locationPermissionFragment.getString(R.string.Cancel), locationPermissionFragment.getString(R.string.Settings), locationPermissionFragment.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, locationPermissionFragment.getString(R.string.app_icone_name)), 1447, null);
                return;
            }
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        locationPermissionFragment.startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Only the trip id, title, url, background and isFromTrip come from the caller; every other
     * argument of the seventeen-argument WebViewDialogFragment.show is fixed for this dialog.
     */
    public static void showWebDialogForTrip(int tid, FragmentActivity fragmentActivity, String title, String url, int bkg, boolean isFromTrip)
    {
        WebViewDialogFragment.show(fragmentActivity.getSupportFragmentManager(), tid, title, true, null, null, false, -18, url, isFromTrip, bkg, false, false, null, true, false, false);
    }


    /**
     * Same return codes as openBrowserUrl, but it skips the connectivity check and shows no toast
     * on failure, so it works from a plain Context such as a service or application context.
     */
    public static int openExternalUrl(String url, Context context)
    {
        Exception exception;
        try
        {
            if (!AppUtils.isValidUrl(url)) return 0;
            context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(url)));
            return -1;
        }
        catch (Exception e)
        {
            exception = e;
        }
        AppUtils.logThrowable(exception, false);
        return ERROR;
    }

    /**
     * Shows a WaitingDialog with the given message, title and type; the last argument is always an
     * empty string.
     */
    public static void showInfoDialog(FragmentManager fragmentManager, String msg, String title, int type)
    {
        WaitingDialog.showWaiting(fragmentManager, msg, title, type, "");
    }

    /**
     * runOnUiThread runs the ToastRunnable at once when called on the UI thread and posts it
     * otherwise, so this may be called from a background thread.
     */
    public static void showToastOnUiThread(FragmentActivity fragmentActivity)
    {
        fragmentActivity.runOnUiThread(new ToastRunnable(fragmentActivity));
    }


    /**
     * Opens GuideActivity and finishes the caller.
     */
    public static void startGuideActivity(Context context)
    {
        startActivityForClass(context, GuideActivity.class, true);
    }

    /**
     * The Intent is built on the application context, but launchIntent still casts the context
     * passed in to Activity, so callers must pass an Activity.
     */
    private static void startActivityForClass(Context context, Class<?> cls, boolean finish)
    {
        Intent intent = new Intent(context.getApplicationContext(), cls);
        launchIntent(context, finish, intent);
    }

    /**
     * Starts the intent, then finishes the caller when finish is true, then turns off the
     * transition animation; the caller's own flags on the intent are replaced by the setFlags
     * calls here.
     */
    public static void launchIntent(Context context, boolean finish, Intent intent)
    {
        try
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        catch (NumberFormatException exception)
        {
            AppUtils.logThrowable(exception, false);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try
        {
            // NoClassDefFoundError means a class the target screen needs could not be loaded; the
            // Google Maps fallback is tried instead of letting the error end the app.
            context.startActivity(intent);
        }
        catch (NoClassDefFoundError error)
        {
            showGoogleApiFallback(context);
        }

        // Cast to Activity: a Context that is not an Activity throws ClassCastException here,
        // after the start has already been attempted.
        Activity activity = (Activity)context;
        if(finish)
        {
            activity.finish();
        }

        // overridePendingTransition(0, 0) must come after startActivity and finish to suppress
        // both the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }

    // Warns and goes back when the activity could not be loaded without Google Maps
    private static boolean showGoogleApiFallback(Context context)
    {
        // When Google Maps is installed it does nothing and returns false; otherwise it warns (for
        // a FragmentActivity), goes back (for a BaseMainMtripActivity) and returns true.
        if(!AppUtils.isGoogleMapsInstalled(context.getApplicationContext()))
        {
            if(context instanceof FragmentActivity)
            {
                showGoogleApiError((FragmentActivity)context);
            }

            // Going back removes the screen whose target could not be loaded, so the user is not
            // left on a half-working page.
            if(context instanceof BaseMainMtripActivity)
            {
                ((BaseMainMtripActivity)context).onBackPressed();
            }

            return true;
        }

        return false;
    }

    /**
     * Short toast with the missing-Google-API message; used by showGoogleApiFallback and callable
     * on its own.
     */
    public static void showGoogleApiError(Activity activity)
    {
        Toast.makeText(activity, R.string.can_t_find_google_api, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the filtered PoiDialogFragment for the given code, with the remaining filter arguments
     * fixed.
     */
    public static void showCodeDialog(int code, FragmentManager fragmentManager)
    {
        PoiDialogFragment.showFiltered(fragmentManager, 1520040, -1, code, 0, null, null, null);
    }

    /**
     * Stores the coupon list's subject and selected categories in preferences keyed by
     * GuideBrowserCouponListActivity's class name and the app name, then opens that list and
     * finishes the caller.
     */
    public static void saveCouponCategory(Context context, int id, List<Integer> idCats)
    {
        AppPreferences prefs = AppPreferences.getInstance(context.getApplicationContext());

        // A subject id of 0 or less is not written, so the list keeps whatever subject it had
        // stored before.
        if (id > 0)
        {
            String name = GuideBrowserCouponListActivity.class.getName();
            AppSettings.getInstance(context.getApplicationContext());
            prefs.putInt("KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName(), id);
        }

        // The categories are joined with commas under a key that includes id, e.g. id 3 and [4, 9]
        // store "4,9" under current_category_key_<class>_3_<app>; with id -1 the key contains
        // _-1_.
        if (idCats != null)
        {
            String name = GuideBrowserCouponListActivity.class.getName();
            AppSettings.getInstance(context.getApplicationContext());
            prefs.putString("current_category_key_" + name + "_" + id + "_" + AppSettings.getAppName(), CommonUtils.joinWithComma(idCats));
        }

        // startActivityNoResult finishes the current screen, so this call always leaves the
        // caller.
        startActivityNoResult(context, GuideBrowserCouponListActivity.class);
    }

    /**
     * Marks the intent with request_code -1 and starts it through startActivityForResultAndFinish.
     */
    private static void startActivityNoResult(Context context, Class<?> activity)
    {
        Intent i = new Intent(context.getApplicationContext(), activity);
        i.putExtra("request_code", -1);
        startActivityForResultAndFinish(context, true, -1, i);
    }

    /**
     * Starts the activity for result with request code -1, then finishes the caller and turns off
     * the transition animation.
     */
    private static void startActivityForResultAndFinish(Context context, boolean finish, int code, Intent i)
    {
        Activity activity = (Activity)context;
        activity.startActivityForResult(i, -1);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Sets the session browse source to ADD_TO_MY_TRIP and stores subjectId under the on-my-way
     * list's key before opening that list and finishing the caller.
     */
    public static void openOnMyWayList(int subjectId, Context context)
    {
        // AppSession is a process-wide singleton, so this browse source stays in effect for every
        // screen that reads it until something else overwrites it.
        AppSession.getInstance().browseSource = BrowseSource.ADD_TO_MY_TRIP;
        AppPreferences prefs = AppPreferences.getInstance(context.getApplicationContext());
        String name = GuideBrowserOnMyWayListActivity.class.getName();
        AppSettings.getInstance(context.getApplicationContext());
        prefs.putInt("KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName(), subjectId);
        startActivityNoResult(context, GuideBrowserOnMyWayListActivity.class);
    }

    /**
     * Same as openOnMyWayList but for the near-accommodation list, with the stored subject set to
     * -1.
     */
    public static void openNearAccommodationList(Context context)
    {
        AppSession.getInstance().browseSource = BrowseSource.ADD_TO_MY_TRIP;
        AppPreferences prefs = AppPreferences.getInstance(context.getApplicationContext());
        String name = GuideBrowserNearAccomodationListActivity.class.getName();
        AppSettings.getInstance(context.getApplicationContext());
        prefs.putInt("KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName(), -1);
        startActivityNoResult(context, GuideBrowserNearAccomodationListActivity.class);
    }

    /**
     * Sets the ADD_TO_MY_TRIP browse source but, unlike openNearAccommodationList, leaves the
     * stored subject as it was and goes through launchIntent.
     */
    public static void openNearAccommodationListScreen(Context context)
    {
        AppSession.getInstance().browseSource = BrowseSource.ADD_TO_MY_TRIP;
        startActivityForClass(context, GuideBrowserNearAccomodationListActivity.class, true);
    }

    /**
     * Opens the check-in list and finishes the caller.
     */
    public static void openCheckInList(Context context)
    {
        startActivityForClass(context, GuideBrowserCheckInListActivity.class, true);
    }

    /**
     * Saves the routing mode's value in map-mode slot 2 and then opens the matching map screen.
     */
    public static void openRouteMap(RoutageMode routeMode, BaseMtripActivity activity)
    {
        AppPreferences.setMapModeFor(2, routeMode.value, activity.getApplicationContext());
        openMapByMode(activity, true, routeMode);
    }

    /**
     * Reads the saved routing mode, falling back to EXPLORATION's value when none is stored,
     * converts it back with fromValue and opens that map.
     */
    public static void openExplorationMap(Activity activity)
    {
        openMapByMode(activity, true, RoutageMode.fromValue(AppPreferences.getRoutageMode(activity, RoutageMode.EXPLORATION.value)));
    }

    /**
     * ROUTAGE opens MapViewRoutingActivity and every other mode opens MapViewActivity, through
     * startActivityForClass.
     */
    public static void openMapByMode(Activity activity, boolean finish, RoutageMode mode)
    {
        Class<?> cls = null;

        try
        {
            // A null mode compares unequal to ROUTAGE, so it opens MapViewActivity rather than
            // throwing.
            if (mode == RoutageMode.ROUTAGE)
            {
                cls = MapViewRoutingActivity.class;
            }
            else
            {
                cls = MapViewActivity.class;
            }
            startActivityForClass(activity, cls, true);
        }
        catch (NoClassDefFoundError ex)
        {
            // Catches load failures that escape outside launchIntent's own handler, e.g. from
            // loading the map class itself.
            showGoogleApiFallback(activity);
        }
    }

    /**
     * Puts the end point under KGE and the start point under KGS, each as returned by
     * GeoPoint.j(), and opens the cruise route map without finishing the caller.
     */
    public static void openCruiseRoute(org.mapsforge.core.model.GeoPoint start, org.mapsforge.core.model.GeoPoint end, FragmentActivity activity)
    {
        Intent i = new Intent(activity.getApplicationContext(), CruiseRouteMapActivity.class);
        i.putExtra("KGE", end.j());
        i.putExtra("KGS", start.j());
        launchIntent(activity, false, i);
    }

    /**
     * Sets every routing preference the map screen reads for a route from a coordinate:
     * destination POI, geolocation flag, mode, start latitude and longitude, no start POI (-1) and
     * no direction (-1).
     */
    public static void openRouteFromLocation(int poiId, org.mapsforge.core.model.GeoPoint startPoint, RoutageMode mode, FragmentActivity activity, boolean isGeolocEnabled)
    {
        Context context = activity.getApplicationContext();
        AppPreferences.setEndPoiId(poiId, context);
        AppPreferences.setGeoLocEnabled(isGeolocEnabled, context);
        AppPreferences.setMapModeFor(2, mode.value, context);
        // Coordinates are stored as floats, so about seven significant digits of the double
        // latitude and longitude are kept.
        AppPreferences.setStartLat((float)startPoint.getLatitude(), context);
        AppPreferences.setStartLon((float)startPoint.getLongitude(), context);
        // -1 for the start POI leaves the coordinates written just above as the only start of the
        // route.
        AppPreferences.setStartPoiId(-1, context);
        AppPreferences.setCurrentDirection(-1, context);
        AppPreferences.setMapModeFor(2, mode.value, activity.getApplicationContext());
        openMapByMode(activity, true, mode);
    }

    /**
     * Counterpart of openRouteFromLocation for a route between two POIs: geolocation is off, the
     * start POI is set and any stored start coordinates are cleared.
     */
    public static void openMapWithSettings(int poiId, int startPoiId, RoutageMode mode, FragmentActivity activity)
    {
        Context context = activity.getApplicationContext();
        AppPreferences.setEndPoiId(poiId, context);
        AppPreferences.setGeoLocEnabled(false, context);
        AppPreferences.setMapModeFor(2, mode.value, context);
        AppPreferences.setStartPoiId(startPoiId, context);
        // Clearing the coordinates keeps a start point stored by an earlier openRouteFromLocation
        // from being used together with the start POI.
        AppPreferences.clearStartCoords(context);
        AppPreferences.setMapModeFor(2, mode.value, context);
        openMapByMode(activity, true, mode);
    }

    /**
     * Stores the mode like openRouteMap, chooses the map class as openMapByMode does, and passes
     * the POI to centre on as an extra instead of through preferences.
     */
    public static void openMapForPoi(RoutageMode routeMode, Activity activity, int poiId)
    {
        AppPreferences.setMapModeFor(2, routeMode.value, activity.getApplicationContext());
        Class<?> cls;
        if (routeMode == RoutageMode.ROUTAGE)
        {
            cls = MapViewRoutingActivity.class;
        }
        else
        {
            cls = MapViewActivity.class;
        }
        Intent i = new Intent(activity, cls);
        // The map reads ID_POI_KEY_TO_CENTER from the intent; the caller is finished after the
        // start.
        i.putExtra("ID_POI_KEY_TO_CENTER", poiId);
        launchIntent(activity, true, i);
    }

    /**
     * FORCE_DL is passed to the voyage loading screen unchanged; the caller is finished.
     */
    public static void openLoadVoyage(Context context, boolean forceDl)
    {
        Intent intent = new Intent(context, GuideLoadVoyageActivity.class);
        intent.putExtra("FORCE_DL", forceDl);
        launchIntent(context, true, intent);
    }

    /**
     * The int argument travels under the facebook-session extra key, the same key other screens
     * use for a String.
     */
    public static void openVoyageDocuments(FragmentActivity activity, int voyageDocuments)
    {
        Intent i = new Intent(activity, GuideVoyageDocumentsActivity.class);
        i.putExtra("facebook-session", voyageDocuments);
        launchIntent(activity, true, i);
    }

    public static void openVoyage(Context context)
    {
        startActivityForClass(context, GuideVoyageActivity.class, true);
    }

    /**
     * Opens LoadTripActivity while the caller stays on the stack.
     */
    public static void openLoadTrip(Context context)
    {
        startActivityForClass(context, LoadTripActivity.class, false);
    }

    /**
     * Passes the caller's intent to LoadTripActivity under KY_PARENT_INTENT and finishes the
     * caller.
     */
    public static void openLoadTripWithIntent(Context context, Intent parent)
    {
        Intent i = new Intent(context, LoadTripActivity.class);
        i.putExtra("KY_PARENT_INTENT", parent);
        launchIntent(context, true, i);
    }

    /**
     * Opens the splash screen while keeping the calling screen.
     */
    public static void openSplashScreenNoFinish(Context context)
    {
        startActivityForClass(context, GuideContainerSplashScreenActivity.class, false);
    }

    /**
     * Opens the splash screen and finishes the caller.
     */
    public static void openSplashScreen(Activity activity)
    {
        startActivityForClass(activity, GuideContainerSplashScreenActivity.class, true);
    }

    /**
     * Builds a MAIN/LAUNCHER intent for the splash screen and passes it to launchIntent without
     * finishing the caller.
     */
    public static void openLauncher(Context context)
    {
        Intent intent = new Intent(context, GuideContainerSplashScreenActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(context, false, intent);
    }

    /**
     * Starts the login screen with the given mode under MODE_KEY and finishes the caller.
     */
    public static void openTravelLogin(Context context, int mode)
    {
        Intent i = new Intent(context, TravelLoginActivity.class);
        i.putExtra("MODE_KEY", mode);
        launchIntent(context, true, i);
    }

    /**
     * Asks the activity for camera permission under request code 12, then creates an empty file
     * for the capture and starts the camera for result under PHOTO_TAKEN.
     */
    public static void takePhoto(BaseMtripActivity baseMtripActivity)
    {
        // 12 is the permission request code. STATE_PERMISSION_ON_GOING and STATE_PERMISSION_DENIED
        // return and leave the follow-up to the permission callback, STATE_PERMISSION_REFUSED shows
        // the settings prompt, and any other status goes on to capture.
        switch (baseMtripActivity.requestCameraPermission(12))
        {
            case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
            case LocationPermissionFragment.STATE_PERMISSION_DENIED:
                return;
            case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
                showDialogWithTitle(baseMtripActivity.getSupportFragmentManager(), baseMtripActivity.getString(R.string.Cancel), baseMtripActivity.getString(R.string.Settings), baseMtripActivity.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, baseMtripActivity.getString(R.string.app_icone_name)), 1446, null);
                return;
        }
        // The capture is written under the app's data directory; ensureDirectory creates it if it
        // is missing before the file is made.
        String dataDir = AppPaths.getInstance(baseMtripActivity).getDataDir();
        // The timestamp gives each capture its own name, e.g. millis 12345 give
        // <dataDir>/camera_12345.jpg.
        String fileName = String.format(new StringBuilder().append(dataDir).append("/camera_%d.jpg").toString(), System.currentTimeMillis());
        CommonUtils.ensureDirectory(dataDir);
        try
        {
            // A failure to create the empty file is only logged; the camera is still started with
            // the same path.
            new File(fileName).createNewFile();
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }

        // The capture result does not carry this path, so it is kept under C_IMAGE_FILE_NAME_ for
        // the code that handles PHOTO_TAKEN; each new capture overwrites it.
        AppPreferences.getInstance(baseMtripActivity.getApplicationContext()).putString("C_IMAGE_FILE_NAME_", fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // "output" is MediaStore.EXTRA_OUTPUT; the URI comes from AppUtils.getFileUri on the file
        // just created.
        intent.putExtra("output", AppUtils.getFileUri(baseMtripActivity.getApplicationContext(), new File(fileName)));
        baseMtripActivity.startActivityForResult(intent, PHOTO_TAKEN);
    }

    /**
     * Fragment form of takePhoto: it checks the camera permission itself and asks the fragment to
     * request it, so the permission answer arrives in the fragment's callback under code 12.
     */
    public static void takePhotoFromFragment(LocationPermissionFragment locationPermissionFragment) 
    {
        // STATE_PERMISSION_ACCEPTED means go ahead. Any other value returns before capture.
        int permissionStatus = LocationPermissionFragment.STATE_PERMISSION_ACCEPTED;
        int CAMERA_PERMISSION = 12;
        // Runtime permissions exist only from Android 6.0 (API 23, VERSION_CODES.M); below that,
        // the manifest grant is enough and capture goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(locationPermissionFragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) 
        {
            locationPermissionFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            permissionStatus = LocationPermissionFragment.STATE_PERMISSION_ON_GOING;
        }
        switch (permissionStatus) 
        {
            case LocationPermissionFragment.STATE_PERMISSION_ACCEPTED:
                break;
            default:
                return;
        }
        // From here on it matches takePhoto, with the fragment's context used for paths and
        // preferences.
        String dir = AppPaths.getInstance(locationPermissionFragment.getContext()).getDataDir();
        String imgFile = String.format(new StringBuilder().append(dir).append("/camera_%d.jpg").toString(), new Object[]{Long.valueOf(System.currentTimeMillis())});
        CommonUtils.ensureDirectory(dir);
        try 
        {
            new File(imgFile).createNewFile();
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }

        // Same key as takePhoto, so one result handler finds the file whichever path started the
        // capture.
        AppPreferences.getInstance(locationPermissionFragment.getContext()).putString("C_IMAGE_FILE_NAME_", imgFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("output", AppUtils.getFileUri(locationPermissionFragment.getContext(), new File(imgFile)));
        locationPermissionFragment.startActivityForResult(intent, PHOTO_TAKEN);
    }

    /**
     * Same capture flow as takePhotoFromFragment, for MtripBaseFragment, and the result arrives in
     * that fragment.
     */
    public static void takePhotoFromMtripFragment(MtripBaseFragment mtripBaseFragment)
    {
        // The starting status is PERMISSION_GRANTED (0). Only STATE_PERMISSION_ON_GOING stops the
        // capture, so any other value goes on.
        int permissionStatus = PackageManager.PERMISSION_GRANTED;
        int CAMERA_PERMISSION = 12;
        // On API 23 and later without the camera grant, the fragment requests it under code 12 and
        // the method returns; the capture is not retried here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(mtripBaseFragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            mtripBaseFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            permissionStatus = LocationPermissionFragment.STATE_PERMISSION_ON_GOING;
        }
        switch (permissionStatus)
        {
            case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
                return;
        }
        String dataDir = AppPaths.getInstance(mtripBaseFragment.getContext()).getDataDir();
        String fileName = String.format((new StringBuilder()).append(dataDir).append("/camera_%d.jpg").toString(), new Object[]
                {
                        Long.valueOf(System.currentTimeMillis())
                });
        CommonUtils.ensureDirectory(dataDir);
        try
        {
            (new File(fileName)).createNewFile();
        }
        catch (Exception exception)
        {
            AppUtils.logThrowable(exception, false);
        }
        AppPreferences.getInstance(mtripBaseFragment.getContext()).putString("C_IMAGE_FILE_NAME_", fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("output", AppUtils.getFileUri(mtripBaseFragment.getContext(), new File(fileName)));
        // 84 is the value of PHOTO_TAKEN.
        mtripBaseFragment.startActivityForResult(intent, 84);
    }

    /**
     * Sets the session browse source, stores the category for the source-specific list key and the
     * tag key, then opens GuideBrowserListActivity through launchIntent.
     */
    @Deprecated
    public static void openBrowseList(Context ctx, boolean isFinish, BrowseSource source, int category, int tagKey)
    {
        AppSession.getInstance().browseSource = source;
        AppPreferences prefs = AppPreferences.getInstance(ctx.getApplicationContext());

        // The source name sits between the prefix and the class name, e.g. category 5 is stored
        // under KY_CURRENT_SUBJECT_<source>_<class>_<app>; with category 0 or less, or a null
        // source, nothing is stored.
        if (category > 0 && source != null)
        {
            String sourceName = source.toString();
            String name = GuideBrowserListActivity.class.getName();
            AppSettings.getInstance(ctx.getApplicationContext());
            prefs.putInt("KY_CURRENT_SUBJECT_" + sourceName + "_" + name + "_" + AppSettings.getAppName(), category);
        }

        String name = GuideBrowserListActivity.class.getName();
        AppSettings.getInstance(ctx.getApplicationContext());
        // The tag key is written every time, including -1 or 0, so a stale tag from an earlier
        // browse is always replaced.
        prefs.putInt("KY_KEY_TAG_" + name + "_" + AppSettings.getAppName(), tagKey);
        Intent i = new Intent(ctx, GuideBrowserListActivity.class);
        launchIntent(ctx, isFinish, i);
    }

    /**
     * Stores a positive id as the pass-tour list's subject, then opens the list and finishes the
     * caller.
     */
    public static void openPassTourList(int id, Context context)
    {
        AppPreferences prefs = AppPreferences.getInstance(context.getApplicationContext());
        if (id > 0)
        {
            String name = GuideBrowserListPassTourActivity.class.getName();
            AppSettings.getInstance(context.getApplicationContext());
            prefs.putInt("KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName(), id);
        }
        launchIntent(context, true, new Intent(context, GuideBrowserListPassTourActivity.class));
    }

    /**
     * Opens the browser map and finishes the caller.
     */
    public static void openMapBrowser(Context mapBrowser)
    {
        startActivityForClass(mapBrowser, GuideBrowserMapActivity.class, true);
    }

    /**
     * Reorders the arguments into AddPoiDialogFragment.show's order: manager, myId, myCat, tripId,
     * then type and isFromPassTour.
     */
    public static void showSelectionDialog(int type, int myId, int myCat, int tripId, FragmentManager fragmentManager, boolean isFromPassTour)
    {
        AddPoiDialogFragment.show(fragmentManager, myId, myCat, tripId, type, isFromPassTour);
    }

    public static void openSuggestedItinerary(Context context)
    {
        startActivityForClass(context, SuggestedItineraryActivity.class, true);
    }

    /**
     * Runs OpenCurrentTripTask on the dao and activity as an AsyncTask with no parameters.
     */
    public static void executeDaoTask(FragmentActivity fragmentActivity, BaseDao dao)
    {
        new OpenCurrentTripTask(dao, fragmentActivity).execute(new Void[0]);
    }

    /**
     * The IS_MAP_MODE preference picks the trip map or the trip list; finish is passed to
     * whichever screen opens.
     */
    public static void openTripMapOrTrip(Context context, boolean finish)
    {
        if (AppPreferences.getInstance(context).getBooleanPref("IS_MAP_MODE"))
        {
            startActivityForClass(context, TripMapActivity.class, finish);
        }
        else
        {
            openTrip(context, finish);
        }
    }

    /**
     * Records that the itinerary was opened before starting TripActivity, so the flag is already
     * set while that screen starts.
     */
    public static void openTrip(Context context, boolean finish)
    {
        AppPreferences.getInstance(context).putBoolean("KEY_IS_ITINERARY_OPENNED", true);
        startActivityForClass(context, TripActivity.class, finish);
    }

    public static void openTripMap(Context context, boolean finish)
    {
        startActivityForClass(context, TripMapActivity.class, true);
    }

    public static void openTripMapSwitch(Context context)
    {
        startActivityForClass(context, TripMapSwitchActivity.class, true);
    }

    public static void openCheckInMap(Context context)
    {
        startActivityForClass(context, GuideBrowserMapCheckInActivity.class, true);
    }

    public static void openNearAccommodationMap(Context context)
    {
        startActivityForClass(context, GuideBrowserMapNearMyAccomodationActivity.class, true);
    }

    public static void openOnMyWayMap(Context context)
    {
        startActivityForClass(context, GuideBrowserMapOnMyWayActivity.class, true);
    }

    /**
     * Always finishes the caller and lets openTripMapOrTrip choose between map and list.
     */
    public static void openTripFromPreferences(Context ctx)
    {
        AppPreferences.getInstance(ctx.getApplicationContext());
        openTripMapOrTrip(ctx, true);
    }

    /**
     * Shows the routing choice dialog for a POI unless a download is in progress, in which case
     * only a toast is shown.
     */
    public static void showRouteUserDialog(int poiId, int previousId, int subjectId, Activity activity, boolean accoBtn, boolean previousBtn, ContextType dialogContext, FragmentManager fragmentManager)
    {
        // The download service is checked first, so no dialog can start while data is still being
        // fetched.
        if (DownloadManadgerCTIntentService.isDownloading(activity.getApplicationContext()))
        {
            TravelGuideUtils.showMessageToast(activity, R.string.Downloading_data);
            return;
        }
        // The dialog reads these keys from its arguments; dialogContext is passed as its
        // toString() under MODE_KEY.
        Bundle args = new Bundle();
        args.putBoolean("show_acco_btn", accoBtn);
        args.putBoolean("show_previous_btn", previousBtn);
        args.putInt("end_location_id", poiId);
        args.putInt("previous_location_id", previousId);
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        args.putString("MODE_KEY", dialogContext.toString());
        RouteUserDialog.show(fragmentManager, args);
    }

    /**
     * Two buttons, Cancel and OK, with a title; the choice comes back under id.
     */
    public static void showTwoButtonDialog(FragmentManager fragmentManager, String title, String text, int id, Context context)
    {
        MessageDialog.showMessage(fragmentManager, context.getString(R.string.Cancel), context.getString(R.string.OK), title, text, id);
    }

    /**
     * AddToTripDialog is shown without arguments, so the POI id is handed over in preferences
     * under a key built from the dialog's class name and the app name.
     */
    public static void savePoiAndShowDialog(int poiId, Fragment fragment)
    {
        Context ctx = fragment.getActivity().getApplicationContext();
        AppPreferences prefs = AppPreferences.getInstance(ctx);
        String name = AddToTripDialog.class.getName();
        AppSettings.getInstance(ctx);
        prefs.putInt("id_poi_key_of_br_" + name + "_" + AppSettings.getAppName(), poiId);
        AddToTripDialog.showAddToTripDialog(fragment.getChildFragmentManager());
    }

    /**
     * Request code -1 means no result is wanted, so the plain launchIntent path is used; any other
     * value starts TripGenius for result with that code.
     */
    public static void openTripGenius(Activity activity, boolean finish, int req)
    {
        if (req == -1)
        {
            startActivityForClass(activity, TripGeniusActivity.class, finish);
            return;
        }
        Intent i = new Intent(activity, TripGeniusActivity.class);
        startActivityForResultWithFinish(activity, finish, req, i);
    }

    /**
     * Starts for result under req, finishes the caller when asked, and turns off the transition
     * animation, in that order.
     */
    private static void startActivityForResultWithFinish(Activity activity, boolean finish, int req, Intent i)
    {
        activity.startActivityForResult(i, req);
        if (finish)
        {
            activity.finish();
        }

        activity.overridePendingTransition(0, 0);
    }

    /**
     * The fragment, not its activity, starts TripGenius, so the result arrives in the fragment
     * under FORWARD.
     */
    public static void openTripGeniusFromFragment(Fragment fragment)
    {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TripGeniusActivity.class), FORWARD);
    }

    /**
     * Opens the POI's photo album dialog in the fragment's child manager.
     */
    public static void showPoiDialogForFragment(Fragment fragment, int poiId)
    {
        PoiAlbumDialog.showForPoi(fragment.getChildFragmentManager(), poiId);
    }

    /**
     * Shorthand for showDatePickerWithRange with auto-validation off and -1 for both the minimum
     * and the maximum date.
     */
    public static void showDatePicker(FragmentManager fragmentManager, boolean first, long initial)
    {
        showDatePickerWithRange(fragmentManager, first, initial, false, -1L, -1L);
    }

    /**
     * Passes the first-day flag, the initial time and the range bounds to ActionFragment as
     * arguments.
     */
    public static void showDatePickerWithRange(FragmentManager fragmentManager, boolean first, long initial, boolean autoValidate, long minDate, long maxDate)
    {
        ActionFragment pick = new ActionFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("KY_IS_FIRST_DAY", first);
        arguments.putLong("KY_d", initial);
        arguments.putBoolean("auto_validate", autoValidate);
        arguments.putLong("minDate", minDate);
        arguments.putLong("maxDate", maxDate);
        pick.setArguments(arguments);
        // Class.toString() prefixes "class ", so the tag is "class " plus the full class name, not
        // the plain name.
        pick.show(fragmentManager, ActionFragment.class.toString());
    }

    public static void openTripActivitySwitch(Context context)
    {
        startActivityForClass(context, TripActivitySwitchActivity.class, true);
    }

    public static void openTripSettings(Context context)
    {
        startActivityForClass(context, TripSettingActivity.class, true);
    }

    /**
     * Starts augmented reality for result under -1 and finishes the caller.
     */
    public static void openAugmentedReality(Activity activity)
    {
        Intent i = new Intent(activity, AugmentedRealityActivity.class);
        startActivityForResultWithFinish(activity, true, -1, i);
    }

    /**
     * With a non-null fragment the activity argument is replaced by the fragment's activity and
     * the fragment receives the result; otherwise the given activity is used, and it must then be
     * non-null.
     */
    public static void openLocateOnMap(Fragment fragment, Activity activity, double lat, double lng, int zoom, int tripId, int tile, LocationSource mode)
    {
        if(fragment != null)
        {
            activity = fragment.getActivity();
        }
        // tripId is saved as the end POI id in preferences before the location screen opens.
        AppPreferences.setEndPoiId(tripId, activity.getApplicationContext());
        Intent locate = new Intent(activity, LocateOnMapActivity.class);
        Bundle args = new Bundle();
        args.putDouble("center_latitude_key", lat);
        args.putDouble("center_longitude_key", lng);
        args.putInt("com.velbevik.osm.views.zoom", zoom);
        args.putInt("com.velbevik.osm.views.tile", tile);
        args.putString("MODE_KEY", mode.toString());
        args.putInt("c_s_picture", -1);
        locate.putExtras(args);
        if(fragment != null)
        {
            // Same request code 0x39b as the other two locate methods, so one result handler
            // serves all of them.
            fragment.startActivityForResult(locate, 0x39b);
        }
        else
        {
            activity.startActivityForResult(locate, 0x39b);
        }
    }

    /**
     * Activity variant without the tile extra; uid goes under c_s_picture and the caller is not
     * finished.
     */
    public static void openLocateMap(LocationSource mode, double lat, double lng, int zoom, Activity activity, int uid)
    {
        Intent i = new Intent(activity, LocateOnMapActivity.class);
        Bundle args = new Bundle();
        args.putDouble("center_latitude_key", lat);
        args.putDouble("center_longitude_key", lng);
        args.putInt("com.velbevik.osm.views.zoom", zoom);
        args.putString("MODE_KEY", mode.toString());
        args.putInt("c_s_picture", uid);
        i.putExtras(args);
        startActivityForResultWithFinish(activity, false, 0x39b, i);
    }

    /**
     * Fragment variant of openLocateMap; the result goes to the fragment under 0x39b.
     */
    public static void openLocateMapFromFragment(LocationSource mode, double lat, double lng, int zoom, Fragment fragment, int uid)
    {
        Intent i = new Intent(fragment.getActivity(), LocateOnMapActivity.class);
        Bundle args = new Bundle();
        args.putDouble("center_latitude_key", lat);
        args.putDouble("center_longitude_key", lng);
        args.putInt("com.velbevik.osm.views.zoom", zoom);
        args.putString("MODE_KEY", mode.toString());
        args.putInt("c_s_picture", uid);
        i.putExtras(args);
        fragment.startActivityForResult(i, 0x39b);
    }

    public static void openHelp(Context context)
    {
        startActivityForClass(context, HelpListActivity.class, true);
    }

    public static void openMorePanel(Context context)
    {
        startActivityForClass(context, MorePanelListActivity.class, true);
    }

    /**
     * Opens general info with a title and session, with MODE_KEY set to false, and finishes the
     * caller.
     */
    public static void openGeneralInfo(Context context, String title, String session)
    {
        Intent intent = new Intent(context, GeneralInfoActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("facebook-session", session);
        intent.putExtra("MODE_KEY", false);
        launchIntent(context, true, intent);
    }

    public static void showContentDialog(FragmentManager fragmentManager, String dialogTitleMsg, String dialogMsgText, boolean isInteractive, int bkgPicture, boolean isUpdate)
    {
        GuideInfoDialog.showGuideInfo(fragmentManager, dialogTitleMsg, dialogMsgText, isInteractive, bkgPicture, isUpdate);
    }

    /**
     * Opens the article list with the given parent intent and without its article background,
     * keeping the caller.
     */
    public static void openArticleList(Context context, String title, String session, Intent intent)
    {
        Intent i = new Intent(context, GuideTreeArticleListActivity.class);
        i.putExtra("title_key", title);
        i.putExtra("facebook-session", session);
        i.putExtra("KY_PARENT_INTENT", intent);
        i.putExtra("showArticleBkg", false);
        launchIntent(context, false, i);
    }

    /**
     * Shows the article list dialog with title, text, intent and background picture.
     */
    public static void showActionDialog(FragmentManager fragmentManager, String dialogTitleMsg, String dialogMsgText, Intent intent, int bkgPicture)
    {
        ArticleListDialog.show(fragmentManager, dialogTitleMsg, dialogMsgText, intent, bkgPicture);
    }

    /**
     * Opens the postcard screen for a POI with the mode's name and the parent intent, and finishes
     * the caller.
     */
    public static void openPostCardWithIntent(int poiId, Context context, GuideBrowserMode mode, Intent parent)
    {
        Intent i = new Intent(context, PostCardActivity.class);
        i.putExtra("ID_POI_KEY", poiId);
        i.putExtra("MODE_KEY", mode.toString());
        i.putExtra("KY_PARENT_INTENT", parent);
        launchIntent(context, true, i);
    }

    /**
     * Same as openPostCardWithIntent, plus an image file name for the card.
     */
    public static void openPostCardWithFile(int poiId, Context context, String fileName, GuideBrowserMode mode, Intent parent)
    {
        Intent i = new Intent(context, PostCardActivity.class);
        i.putExtra("ID_POI_KEY", poiId);
        i.putExtra("MODE_KEY", mode.toString());
        i.putExtra("file_name_key", fileName);
        i.putExtra("KY_PARENT_INTENT", parent);
        launchIntent(context, true, i);
    }

    /**
     * Opens the journal postcard screen without a parent intent, keeping the caller.
     */
    public static void openPostCardJournal(int poiId, Context context, String fileName, GuideBrowserMode mode)
    {
        Intent i = new Intent(context, PostCardJournalActivity.class);
        i.putExtra("ID_POI_KEY", poiId);
        i.putExtra("MODE_KEY", mode.toString());
        i.putExtra("file_name_key", fileName);
        launchIntent(context, false, i);
    }

    /**
     * PICK_IMAGE is passed to the permission check, so a permission request started here answers
     * under the same code the picker result uses.
     */
    public static void pickImageFromFragment(MtripBaseFragment fragment)
    {
        // Same status handling as pickImageFragment: STATE_PERMISSION_ON_GOING returns,
        // STATE_PERMISSION_REFUSED shows the settings prompt, and anything else opens the picker.
        switch(fragment.checkStoragePermission(PICK_IMAGE))
        {
            case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
                return;
            case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
                showDialogWithTitle(fragment.getChildFragmentManager(), fragment.getString(R.string.Cancel), fragment.getString(R.string.Settings), fragment.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, fragment.getString(R.string.app_icone_name)), 1447, null);
                return;
        }
        // The picker result goes to the fragment under PICK_IMAGE.
        Intent it = new Intent();
        it.setType("image/*");
        it.setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(it, PICK_IMAGE);
    }

    /**
     * Passes the earlier message text for editing; the result returns under WRITE_MESSAGE to the
     * caller, which stays open.
     */
    public static void openWriteMessage(Activity activity, String message)
    {
        Intent i = new Intent(activity, WriteYourMessageActivity.class);
        i.putExtra("previous_message_key", message);
        startActivityForResultWithFinish(activity, false, WRITE_MESSAGE, i);
    }

    /**
     * KY_AUTO_CLOSE false is passed with the ads screen; the caller is finished.
     */
    public static void openAds(Context context)
    {
        Intent i = new Intent(context.getApplicationContext(), GuideAdsActivity.class);
        i.putExtra("KY_AUTO_CLOSE", false);
        launchIntent(context, true, i);
    }

    /**
     * Opens the voyage text screen keeping the caller; the intent is built on the application
     * context.
     */
    public static void openAboutVoyage(Context context, String text, String title)
    {
        Intent i = new Intent(context.getApplicationContext(), GuideAboutYourVoyageActivity.class);
        i.putExtra("title_key", title);
        i.putExtra("KY_TEXT", text);
        launchIntent(context, false, i);
    }

    /**
     * Uses the eleven-argument form of WebViewDialogFragment.show, passing the caller's values
     * into it in a fixed order.
     */
    public static void showWebDialogNoTitle(FragmentManager fragmentManager, String html, String title, String data, int bkg, boolean isClose, boolean load)
    {
        WebViewDialogFragment.show(fragmentManager, -1, data, false, html, title, isClose, bkg, false, load, false);
    }

    /**
     * The web view screen gets the data, url and title, with -1 for the background and loading and
     * the best-app option off; the caller is finished.
     */
    public static void openInfoWebView(Context context, String data, String title, String url) 
    {
        Intent webView = new Intent(context.getApplicationContext(), InfoTabWebViewActivity.class);
        webView.putExtra("data_web_view_key", data);
        webView.putExtra("url_web_view_key", url);
        webView.putExtra("title_key", title);
        webView.putExtra("KW_VIEW_BKG", -1);
        webView.putExtra("is_load_web_view_key", false);
        webView.putExtra("show_best_app", false);
        launchIntent(context, true, webView);
    }

    /**
     * Activity shorthand for showWebDialogNoTitle with isClose and load both false.
     */
    public static void showDialogTwoLines(FragmentActivity fragmentActivity, String html, String title, String data, int bkg)
    {
        showWebDialogNoTitle(fragmentActivity.getSupportFragmentManager(), html, title, data, bkg, false, false);
    }

    /**
     * Only the url, title and load flag vary; every other WebViewDialogFragment argument is fixed.
     */
    public static void showWebDialogNoLink(FragmentManager fragmentManager, String title, String url, boolean load)
    {
        WebViewDialogFragment.show(fragmentManager, -1, url, true, null, title, false, -18, null, false, -1, load, false, null, true, false, false);
    }

    /**
     * Opens the internal web view with loading on, the share and terms features off, no extra
     * header and the top and bottom bars kept.
     */
    public static void openInternalWebView(BaseMainMtripActivity activity, boolean finish, String title, String url)
    {
        Intent i = new Intent(activity.getApplicationContext(), InternalWebViewActivity.class);
        i.putExtra("url_web_view_key", url);
        i.putExtra("title_key", title);
        i.putExtra("is_load_web_view_key", true);
        i.putExtra("ALL_EXT_B", true);
        i.putExtra("SHOW_CP_T_C", false);
        i.putExtra("HAS_SHARE_FEATURE", false);
        i.putExtra("WEB_VIEW_EXTRA_HEADER", (Serializable)null);
        i.putExtra("WEB_VIEW_REMOVE_TOP_BOTTOM_BAR", false);
        launchIntent(activity, finish, i);
    }

    /**
     * Passes the cruise id under ZDS_CRUISEID and finishes the caller.
     */
    public static void openCruiseItinerary(Activity activity, int cruiseId)
    {
        Intent i = new Intent(activity.getApplicationContext(), CruiseItineraryMapActivity.class);
        i.putExtra("ZDS_CRUISEID", cruiseId);
        launchIntent(activity, true, i);
    }

    /**
     * Forwards to sendDeviceInfoEmail.
     */
    public static void sendDeviceInfoReport(Activity activity)
    {
        sendDeviceInfoEmail(activity);
    }

    public static void openJournal(Activity activity, boolean finish)
    {
        startActivityForClass(activity, GuideTripJournalActivity.class, finish);
    }

    public static void openJournalTravel(Activity activity, boolean finish) 
    {
        startActivityForClass(activity, GuideTripJournalTravelActivity.class, finish);
    }

    /**
     * Runs DeviceReportMailTask with the activity and true as an AsyncTask with no parameters.
     */
    public static void sendDeviceInfoEmail(Activity activity)
    {
        new DeviceReportMailTask(activity, true).execute(new Void[0]);
    }

    public static void openMoreSearchPoiList(Activity activity)
    {
        startActivityForClass(activity, MoreSearchPoiListActivity.class, true);
    }

    /**
     * Opens the transport map keeping the caller on the stack.
     */
    public static void openTransportMap(Activity activity)
    {
        Intent i = new Intent(activity, TransportMapActivity.class);
        launchIntent(activity, false, i);
    }

    /**
     * Activity form of the picker: storage permission is requested through BaseMainMtripActivity
     * under PICK_IMAGE, with the same status handling as pickImageFragment.
     */
    public static void pickImageActivity(FragmentActivity activity)
    {
        int storagePermission = BaseMainMtripActivity.requestStoragePermission(PICK_IMAGE, activity);
        switch(storagePermission)
        {
            case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
                return;
            case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
                showDialogWithTitle(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel), activity.getString(R.string.Settings), activity.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, activity.getString(R.string.app_icone_name)), 1447, null);
                return;
        }
        Intent it = new Intent();
        it.setType("image/*");
        it.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(it, PICK_IMAGE);
    }

    /**
     * The full-screen activity is passed in as a class, and its name keys the two preferences, so
     * each viewer subclass reads only its own values.
     */
    public static void openFullScreenPictures(Context context, int selectedPoiId, int myId, Class<? extends BaseAlbumPictureFullScreenActivity> fullScreenActivity)
    {
        Intent fullScreen = new Intent(context, fullScreenActivity);
        AppPreferences prefs = AppPreferences.getInstance(context);
        AppSettings.getInstance(context.getApplicationContext());
        String key = AppSettings.getAppName();
        prefs.putInt("id_poi_key_of_br_" + fullScreenActivity.getName() + "_" + key, myId);
        prefs.putInt("current_selection_" + fullScreenActivity.getName() + "_" + key, selectedPoiId);
        // KY_POI_LIST is set to null, so the viewer gets no POI list from the intent.
        fullScreen.putExtra("KY_POI_LIST", (int[]) null);
        launchIntent(context, false, fullScreen);
    }

    /**
     * Opens the agency screen keeping the caller.
     */
    public static void openAgency(Context context)
    {
        startActivityForClass(context, GuideYourAgencyActivity.class, false);
    }

    /**
     * Opens saved items and finishes the caller.
     */
    public static void openSavedItems(Context context)
    {
        startActivityForClass(context, SavedItemsActivity.class, true);
    }

    /**
     * Forwards every value to PoiPictureDialog in the activity's support fragment manager.
     */
    public static void showPoiPictureDialog(FragmentActivity activity,  int poiId, int pictureUrl, RoutageMode mode, boolean isFromBookingDate, int myId)
    {
        PoiPictureDialog.showPoiPicture(activity.getSupportFragmentManager(),  poiId, pictureUrl, mode, isFromBookingDate, myId);
    }

    /**
     * Starts the booking page for result under BOOK_DATE without finishing the caller, passing the
     * url under LINK_KEY.
     */
    public static void openBookingDate(Activity activity, String session, String url)
    {
        Intent i = new Intent(activity, BookingDateActivity.class);
        i.putExtra("LINK_KEY", url);
        i.putExtra("facebook-session", session);
        startActivityForResultWithFinish(activity, false, BOOK_DATE, i);
    }


    /**
     * Builds an error-report email on a background thread and starts it on the UI thread; nothing
     * happens if building fails or the activity is finishing.
     */
    public static void sendErrorEmail(final Activity activity, final String message)
    {
        new AsyncTask<Void, Void, Intent>()
        {
            protected final Intent doInBackground(Void[] params)
            {
                return buildEmailIntent();
            }

            // onPostExecute runs on the UI thread; the activity is checked for null and for
            // finishing, because it may have closed while the report was built.
            protected final void onPostExecute(Intent result)
            {
                super.onPostExecute(result);

                if(result != null)
                {
                    try
                    {
                        if(activity != null)
                        {
                            if(!activity.isFinishing())
                            {
                                activity.startActivity(result);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtils.logThrowable(ex, false);
                    }
                }
            }

            // Runs on the background thread; any exception, including the one a null activity
            // causes at getApplicationContext, is logged and turns into a null result.
            private Intent buildEmailIntent()
            {
                try
                {
                    Context appCtx = activity.getApplicationContext();
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps and puts
                    // the address in the recipient field.
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", DEVELOPER_GUIDE_EMAIL, null));

                    String guide = appCtx.getString(R.string.Guide);
                    AppSettings.getInstance(appCtx);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, guide
                            + " " + AppSettings.getAppName());

                    String content = appCtx.getString(R.string.Error) + ": \n\n "
                            + message + "\n\n";

                    // The body starts with 18 newlines, then the error text, then the device
                    // information from buildDeviceInfo.
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"
                                    + content + buildDeviceInfo(appCtx));

                    return emailIntent;
                }
                catch (Exception ex)
                {
                    AppUtils.logThrowable(ex, false);
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Builds a plain-text report of the OS, device, network state, free storage, current local and
     * GMT time and app version; each value is one line of the form "label : value".
     */
    static String buildDeviceInfo(Context context)
    {
        String text;
        text = "\nMy devices information : \n" +
                " \nSystem version : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";

        text += "\nAndroid version : " + android.os.Build.VERSION.SDK_INT;
        text += "\nDevice info : " + android.os.Build.DEVICE + "/" + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

        // The WIFI line shows isNetworkAvailable's result as " ON " or " OFF "; the link speed is
        // printed as returned.
        boolean wifiAvailable = AppUtils.isNetworkAvailable(context);
        text += "\nWIFI Status : " + (wifiAvailable ? " ON " : " OFF ");
        text += "\nWIFI Speed : " + AppUtils.getWifiLinkSpeed(context);

        boolean isConnected = AppUtils.isNetworkConnected(context);
        text += "\nConnection status : " + (isConnected ? " ON " : " OFF ");

        boolean isReachable = AppUtils.isInternetReachable(context);
        text += "\nInternet access : " + (isReachable ? " ON " : " OFF ");

        text += "\nInternal memory free : " + CommonUtils.formatSize(AppUtils.getFreeInternalBytes());
        text += "\nExternal memory free : " + CommonUtils.formatSize(AppUtils.getFreeExternalBytes());
        text += "\n\nApplication info : \n";

        // One formatter in the default locale and time zone is used for every date, e.g.
        // "05/03/2021  14:07:09", with two spaces before the time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
        text += "\nDate : " + sdf.format(Calendar.getInstance().getTime());
        // The GMT date is formatted with the same default-time-zone formatter, so the line shows
        // currentGmtDate's value read in the device's zone.
        text += "\nDate (GMT) : " + sdf.format(CommonUtils.currentGmtDate());

        // If package info cannot be read, the error is logged and the report ends without the
        // version and install dates.
        try
        {
            PackageInfo pckInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            text += "\nVersion : " + pckInfo.versionName;
            text += "\nFDate : " + sdf.format(new Date(pckInfo.firstInstallTime));
            text += "\nUDate : " + sdf.format(new Date(pckInfo.lastUpdateTime));
        }
        catch (Exception e)
        {
            AppUtils.logThrowable(e, false);
        }

        return text;
    }

    /**
     * Same flow as sendErrorEmail, without an error section in the body.
     */
    public static void sendFeedbackEmail(final Activity activity)
    {
        new AsyncTask<Void, Void, Intent>()
        {
            protected final Intent doInBackground(Void[] params)
            {
                return buildEmailIntent();
            }

            @Override
            protected final void onPostExecute(Intent result)
            {
                super.onPostExecute(result);

                if(result != null)
                {
                    try
                    {
                        if(activity != null)
                        {
                            if(!activity.isFinishing())
                            {
                                activity.startActivity(result);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        AppUtils.logThrowable(ex, false);
                    }
                }
            }

            private Intent buildEmailIntent()
            {
                try
                {
                    Context appCtx = activity.getApplicationContext();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", DEVELOPER_GUIDE_EMAIL, null));

                    String guide = appCtx.getString(R.string.Guide);
                    AppSettings.getInstance(appCtx);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, guide
                            + " " + AppSettings.getAppName());

                    // The body is the 18 newlines, a few more blank lines and the device
                    // information, leaving room for the user's text.
                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                            "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"
                                    + "  \n\n\n\n"
                                    + buildDeviceInfo(appCtx));

                    return emailIntent;
                }
                catch (Exception ex)
                {
                    AppUtils.logThrowable(ex, false);
                }

                return null;
            }
        }.execute();
    }

    /**
     * One-button dialog labelled Cancel, request code 6.
     */
    public static void showCancelDialogSix(FragmentActivity fragmentActivity, String dialogMsg)
    {
        showOkDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.Cancel), dialogMsg, 6);
    }

    /**
     * One-button OK dialog under request code 1; the message forms further down forward here.
     */
    public static void showOkDialogOne(FragmentActivity fragmentActivity, String dialogMsg)
    {
        showOkDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.OK), dialogMsg, 1);
    }

    /**
     * Fills the storage warning's format arguments with 2 as the required amount, the free
     * external megabytes and the contact address, and shows it under STORAGE.
     */
    public static void showStorageWarning(FragmentActivity activity)
    {
        long megaBytes = AppUtils.getFreeExternalMegabytes();
        String message = activity.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__, 2L, megaBytes, DEVELOPER_GUIDE_EMAIL);
        showOkDialog(activity.getSupportFragmentManager()
                , activity.getString(R.string.OK)
                , message
                , STORAGE);
    }

    /**
     * Runs StartCityDownloadTask with the application context, the activity and the map flag.
     */
    public static void cacheOfflineData(BaseMtripActivity baseActivity, boolean downloadMap)
    {
        Context appCtx = baseActivity.getApplicationContext();
        new StartCityDownloadTask(appCtx, baseActivity, downloadMap).execute();
    }


    // The forms under which the screens call the navigation above.

    public static void launch(Context context, int mode)
    {
        // Opens the login screen with the given mode.
        openTravelLogin(context, mode);
    }

    /** Back from the journal: to the exploration map, as from the journal list and the info screen. */
    public static void navigateBack(Activity activity)
    {
        openExplorationMap(activity);
    }

    /**
     * Called once storage access is granted: the activity picker runs again and now passes the
     * permission check.
     */
    public static void onStoragePermissionGranted(FragmentActivity activity)
    {
        pickImageActivity(activity);
    }

    /**
     * Forwards to the deprecated openBrowseList, as do the next two methods.
     */
    public static void openBrowserList(Context ctx, boolean isFinish, BrowseSource source, int category, int tagKey)
    {
        openBrowseList(ctx, isFinish, source, category, tagKey);
    }

    public static void openGuideSource(Context ctx, boolean isFinish, BrowseSource source, int category, int tagKey)
    {
        openBrowseList(ctx, isFinish, source, category, tagKey);
    }

    public static void openTripGeniusForSource(Context ctx, boolean isFinish, BrowseSource source, int category, int tagKey)
    {
        openBrowseList(ctx, isFinish, source, category, tagKey);
    }

    /**
     * Forwards to the LocationPermissionFragment capture path.
     */
    public static void openCameraFromFragment(LocationPermissionFragment fragment)
    {
        takePhotoFromFragment(fragment);
    }

    public static void openGalleryFromFragment(LocationPermissionFragment fragment)
    {
        pickImageFragment(fragment);
    }

    /**
     * Overload for MtripBaseFragment; Java chooses between the two openGalleryFromFragment forms
     * by the argument's static type at compile time.
     */
    public static void openGalleryFromFragment(MtripBaseFragment fragment)
    {
        pickImageFromFragment(fragment);
    }

    public static void openPhotoPicker(MtripBaseFragment fragment)
    {
        pickImageFromFragment(fragment);
    }

    public static void pickPhotoFromGallery(MtripBaseFragment fragment)
    {
        pickImageFromFragment(fragment);
    }

    public static void openPhotoCapture(MtripBaseFragment fragment)
    {
        takePhotoFromMtripFragment(fragment);
    }

    public static void takeCameraPhoto(MtripBaseFragment fragment)
    {
        takePhotoFromMtripFragment(fragment);
    }

    public static void showPhotoSourceDialog(LocationPermissionFragment fragment, Context context)
    {
        openPhotoSource(fragment, context);
    }

    public static void openPhotoSourceChooser(LocationPermissionFragment fragment, Context context)
    {
        openPhotoSource(fragment, context);
    }

    /**
     * Forwards to showChooserDialog, as showClaimPoi below does.
     */
    public static void openCategory(BaseMtripActivity activity, int selectionId, FragmentManager fragmentManager)
    {
        showChooserDialog(activity, selectionId, fragmentManager);
    }

    public static void showClaimPoi(BaseMtripActivity activity, int selectionId, FragmentManager fragmentManager)
    {
        showChooserDialog(activity, selectionId, fragmentManager);
    }

    /** The category picker of the subject. */
    public static void openSelectionOptions(FragmentActivity activity, int subjectId, Intent parent)
    {
        // Same picker as showChooserDialog, opened in the activity's support manager; parent is
        // not passed to it.
        CategoryPickerFragment.open(activity.getSupportFragmentManager(), subjectId);
    }

    /**
     * Forwards to showWebDialogForTrip, as openWebWithScript below does.
     */
    public static void openCheckIn(int tid, FragmentActivity activity, String title, String url, int bkg, boolean isFromTrip)
    {
        showWebDialogForTrip(tid, activity, title, url, bkg, isFromTrip);
    }

    public static void openWebWithScript(int tid, FragmentActivity activity, String title, String url, int bkg, boolean isFromTrip)
    {
        showWebDialogForTrip(tid, activity, title, url, bkg, isFromTrip);
    }

    /** Opens the current trip; see executeDaoTask. */
    public static void openCurrentTrip(FragmentActivity activity, BaseDao dao)
    {
        // Each of the following dao methods also forwards unchanged to executeDaoTask.
        executeDaoTask(activity, dao);
    }

    public static void openTripFromDao(FragmentActivity activity, BaseDao dao)
    {
        executeDaoTask(activity, dao);
    }

    public static void openMainActivity(FragmentActivity activity, BaseDao dao)
    {
        executeDaoTask(activity, dao);
    }

    public static void openTripPlanner(FragmentActivity activity, BaseDao dao)
    {
        executeDaoTask(activity, dao);
    }

    public static void openTripSetup(FragmentActivity activity, BaseDao dao)
    {
        executeDaoTask(activity, dao);
    }

    public static void showBookingUnavailable(FragmentActivity activity, BaseDao dao)
    {
        executeDaoTask(activity, dao);
    }

    /**
     * Finishing form of the splash screen.
     */
    public static void openDataRefresh(Activity activity)
    {
        openSplashScreen(activity);
    }

    /**
     * Non-finishing form of the splash screen.
     */
    public static void showDownloadProgress(Context context)
    {
        openSplashScreenNoFinish(context);
    }

    /**
     * This and the three methods below all forward unchanged to showRouteUserDialog, including its
     * download check.
     */
    public static void openDirections(int poiId, int previousId, int subjectId, Activity activity, boolean accoBtn, boolean previousBtn, ContextType dialogContext, FragmentManager fragmentManager)
    {
        showRouteUserDialog(poiId, previousId, subjectId, activity, accoBtn, previousBtn, dialogContext, fragmentManager);
    }

    public static void openPoiDetail(int poiId, int previousId, int subjectId, Activity activity, boolean accoBtn, boolean previousBtn, ContextType dialogContext, FragmentManager fragmentManager)
    {
        showRouteUserDialog(poiId, previousId, subjectId, activity, accoBtn, previousBtn, dialogContext, fragmentManager);
    }

    public static void openPoiInTrip(int poiId, int previousId, int subjectId, Activity activity, boolean accoBtn, boolean previousBtn, ContextType dialogContext, FragmentManager fragmentManager)
    {
        showRouteUserDialog(poiId, previousId, subjectId, activity, accoBtn, previousBtn, dialogContext, fragmentManager);
    }

    public static void openRouteWithContext(int poiId, int previousId, int subjectId, Activity activity, boolean accoBtn, boolean previousBtn, ContextType dialogContext, FragmentManager fragmentManager)
    {
        showRouteUserDialog(poiId, previousId, subjectId, activity, accoBtn, previousBtn, dialogContext, fragmentManager);
    }

    public static void openExternalLink(BaseMainMtripActivity activity, boolean finish, String title, String url)
    {
        // Forwards to openInternalWebView.
        openInternalWebView(activity, finish, title, url);
    }

    public static void openGuide(Context context)
    {
        startGuideActivity(context);
    }

    /** A trip without dates starts on the "my trip" screen (dates, then Trip Genius or places). */
    public static void openMyTrip(Context context, Trip trip)
    {
        // trip must not be null; with dates the trip map or list opens, otherwise MyTripActivity,
        // and both finish the caller.
        if (trip.hasDates())
        {
            openTripMapOrTrip(context, true);
        }
        else
        {
            openTripMyTrip(context);
        }
    }

    public static void openTripMyTrip(Context context)
    {
        // Opens MyTripActivity and finishes the caller.
        startActivityForClass(context, MyTripActivity.class, true);
    }

    /** The trip's journal: its callers have just made a journal the main one, as TravelMenuActivity does before openJournalTravel. */
    public static void openTripScreen(Context context, boolean finish)
    {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        openJournalTravel((Activity) context, finish);
    }

    public static void openTripItinerary(Context context, boolean finish)
    {
        openTrip(context, finish);
    }

    public static void openMap(Context context)
    {
        // Casts the context to Activity before opening the exploration map.
        openExplorationMap((Activity) context);
    }

    public static void openMetroMap(Activity activity)
    {
        openTransportMap(activity);
    }

    public static void openMore(Context context)
    {
        openMorePanel(context);
    }

    public static void openShare(Context context, String title, String session)
    {
        openGeneralInfo(context, title, session);
    }

    /** The guides' in-app store, where a guide is bought or restored. */
    public static void openUpgrade(Context context)
    {
        // finish is false, so the calling screen stays below the store.
        startActivityForClass(context, GuideIAMtripActivity.class, false);
    }

    public static void openLocationPicker(LocationSource mode, double lat, double lng, int zoom, Fragment fragment, int uid)
    {
        // Forwards to openLocateMapFromFragment, as openPictureLocation below does.
        openLocateMapFromFragment(mode, lat, lng, zoom, fragment, uid);
    }

    public static void openPictureLocation(LocationSource mode, double lat, double lng, int zoom, Fragment fragment, int uid)
    {
        openLocateMapFromFragment(mode, lat, lng, zoom, fragment, uid);
    }

    public static void openRouteOnMap(Fragment fragment, Activity activity, double lat, double lng, int zoom, int tripId, int tile, LocationSource mode)
    {
        // Forwards to openLocateOnMap with the same argument order.
        openLocateOnMap(fragment, activity, lat, lng, zoom, tripId, tile, mode);
    }

    public static void openJournalEntry(FragmentActivity activity, int poiId, int pictureUrl, RoutageMode mode, boolean isFromBookingDate, int myId)
    {
        // This and the two methods below forward to showPoiPictureDialog.
        showPoiPictureDialog(activity, poiId, pictureUrl, mode, isFromBookingDate, myId);
    }

    public static void openPoiLocation(FragmentActivity activity, int poiId, int pictureUrl, RoutageMode mode, boolean isFromBookingDate, int myId)
    {
        showPoiPictureDialog(activity, poiId, pictureUrl, mode, isFromBookingDate, myId);
    }

    public static void openPoiRoute(FragmentActivity activity, int poiId, int pictureUrl, RoutageMode mode, boolean isFromBookingDate, int myId)
    {
        showPoiPictureDialog(activity, poiId, pictureUrl, mode, isFromBookingDate, myId);
    }

    public static void openMorePictures(int poiId, Context context, String fileName, GuideBrowserMode mode, Intent parent)
    {
        // Forwards to openPostCardWithFile, which finishes the caller.
        openPostCardWithFile(poiId, context, fileName, mode, parent);
    }

    public static void openPoiForResult(int poiId, Context context, GuideBrowserMode mode, Intent parent)
    {
        openPostCardWithIntent(poiId, context, mode, parent);
    }

    public static void requestErrorReport(Activity activity, String message)
    {
        // Forwards to sendErrorEmail.
        sendErrorEmail(activity, message);
    }

    public static void showAddPoi(int type, int myId, int myCat, int tripId, FragmentManager fragmentManager, boolean isFromPassTour)
    {
        // Forwards to showSelectionDialog, as the showMessageDialog overload with the same
        // parameters does.
        showSelectionDialog(type, myId, myCat, tripId, fragmentManager, isFromPassTour);
    }

    public static void showMessageDialog(int type, int myId, int myCat, int tripId, FragmentManager fragmentManager, boolean isFromPassTour)
    {
        showSelectionDialog(type, myId, myCat, tripId, fragmentManager, isFromPassTour);
    }

    public static void showMessageDialog(FragmentActivity activity, String message)
    {
        // The String overload of showMessageDialog shows a one-button OK dialog, unlike the int
        // overload above.
        showOkDialogOne(activity, message);
    }

    public static void showMessage(FragmentActivity activity, String message)
    {
        showOkDialogOne(activity, message);
    }

    public static void showConfirmDialog(FragmentManager fragmentManager, String negative, String positive, String text, int requestCode, String data)
    {
        // Forwards to showDialogWithTitle, as showSettingsDialog below does.
        showDialogWithTitle(fragmentManager, negative, positive, text, requestCode, data);
    }

    public static void showSettingsDialog(FragmentManager fragmentManager, String negative, String positive, String text, int requestCode, String data)
    {
        showDialogWithTitle(fragmentManager, negative, positive, text, requestCode, data);
    }

    public static void showInfoSection(String text, InfoType infoType, FragmentManager fragmentManager, String title)
    {
        showInfoTypeDialog(text, infoType, fragmentManager, title);
    }

    public static void showAddToTripDialog(int poiId, Fragment fragment)
    {
        savePoiAndShowDialog(poiId, fragment);
    }

    public static void openRoutageMap(Activity activity, boolean finish, RoutageMode mode)
    {
        // Forwards to openMapByMode, as the openRoutageDetail overload with the same parameters
        // does.
        openMapByMode(activity, finish, mode);
    }

    public static void openRoutageDetail(Activity activity, boolean finish, RoutageMode mode)
    {
        openMapByMode(activity, finish, mode);
    }

    public static void openRoutageDetail(RoutageMode mode, Activity activity, int poiId)
    {
        // The overload taking a POI id opens the map centred on that POI.
        openMapForPoi(mode, activity, poiId);
    }

    public static void openRoutageMode(RoutageMode mode, BaseMtripActivity activity)
    {
        // Forwards to openRouteMap, which also saves the mode.
        openRouteMap(mode, activity);
    }

    public static void openRoute(int poiId, org.mapsforge.core.model.GeoPoint startPoint, RoutageMode mode, FragmentActivity activity, boolean isGeolocEnabled)
    {
        // Forwards to openRouteFromLocation, as openRouteToLocation below does.
        openRouteFromLocation(poiId, startPoint, mode, activity, isGeolocEnabled);
    }

    public static void openRouteToLocation(int poiId, org.mapsforge.core.model.GeoPoint startPoint, RoutageMode mode, FragmentActivity activity, boolean isGeolocEnabled)
    {
        openRouteFromLocation(poiId, startPoint, mode, activity, isGeolocEnabled);
    }

    public static void openRouteToPoi(int poiId, int startPoiId, RoutageMode mode, FragmentActivity activity)
    {
        // Forwards to openMapWithSettings.
        openMapWithSettings(poiId, startPoiId, mode, activity);
    }

    public static int openRouteUrl(String url, BaseMainMtripActivity activity)
    {
        // Returns openBrowserUrl's code unchanged, as showDirections below does.
        return openBrowserUrl(url, activity);
    }

    public static int showDirections(String url, BaseMainMtripActivity activity)
    {
        return openBrowserUrl(url, activity);
    }

    public static void showSearch(FragmentManager fragmentManager)
    {
        // Forwards to showSearchFragment.
        showSearchFragment(fragmentManager);
    }

    public static void showWebDialog(FragmentManager fragmentManager, String title, String url, boolean load)
    {
        // Forwards to showWebDialogNoLink.
        showWebDialogNoLink(fragmentManager, title, url, load);
    }

    public static void showHtmlContent(FragmentManager fragmentManager, String html, String title, String data, int bkg, boolean isClose, boolean load)
    {
        // This and showHtmlPage forward to showWebDialogNoTitle with the caller's flags.
        showWebDialogNoTitle(fragmentManager, html, title, data, bkg, isClose, load);
    }

    public static void showHtmlPage(FragmentManager fragmentManager, String html, String title, String data, int bkg, boolean isClose, boolean load)
    {
        showWebDialogNoTitle(fragmentManager, html, title, data, bkg, isClose, load);
    }

    public static void showHtmlContent(FragmentActivity activity, String html, String title, String data, int bkg)
    {
        // Activity overload: isClose and load are both false.
        showDialogTwoLines(activity, html, title, data, bkg);
    }

    public static void openSubjectScreen(int id, Context context)
    {
        // Forwards to openPassTourList, which stores only a positive id.
        openPassTourList(id, context);
    }

    public static void showOkDialog(FragmentActivity activity, String message)
    {
        // Activity overload of showOkDialog: an OK dialog under request code 1.
        showOkDialogOne(activity, message);
    }

    /** The screens' error messages (callers pass a BaseMtripActivity): an OK dialog; WriteYourMessageActivity is for any other Activity. */
    public static void openWriteMessage(BaseMtripActivity activity, String message)
    {
        // Overload resolution is static: a call whose argument is declared as BaseMtripActivity
        // reaches this OK dialog, while one declared as plain Activity opens
        // WriteYourMessageActivity.
        showOkDialogOne(activity, message);
    }

    /** Opens the booking page of the url. */
    public static void openWriteMessage(Activity activity, String session, String url)
    {
        // Three-argument overload that opens the booking page for result under BOOK_DATE.
        openBookingDate(activity, session, url);
    }

    /** Caches the offline data of the trip's guide, map included. */
    public static void cacheOfflineData(BaseMtripActivity baseActivity, BaseDao dao)
    {
        // Always passes true for downloadMap; the dao argument is not passed on.
        cacheOfflineData(baseActivity, true);
    }

    public static void takePhotoFromFragment(MtripBaseFragment fragment)
    {
        // MtripBaseFragment overload; a LocationPermissionFragment argument selects the other
        // takePhotoFromFragment.
        takePhotoFromMtripFragment(fragment);
    }
}
