/*
 * Base activity for the app's main screens. It turns dialog button callbacks, told apart by an
 * integer id, into actions such as cancelling notifications, sending error emails, opening system
 * settings or the store, and finishing. It shows dialogs and progress by posting messages to an
 * ActivityMessageHandler instead of showing them directly. It asks for location, camera and
 * storage permissions, and its results handler shows follow-up settings dialogs whose ids come
 * back through onPositive or onNegative. A cached AppPreferences supplies the locale on resume and
 * on configuration change. onDestroy clears the handler and prefs, so calls made after it must
 * allow for nulls.
 */
package com.velbevik.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbevik.AppNavigator;
import com.velbevik.action.ActivityMessageHandler;
import com.velbevik.ar.AugmentedRealityActivity;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.location.LocationCache;
import com.velbevik.services.CruiseReceiver;
import com.velbevik.services.EventVisitReceiver;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.NotificationHelper;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.review.ReviewWriteDialog;
import com.velbevik.view.fragment.dialog.BaseDialog.DialogListener;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.subjects.OtherSubjectsDialog;
import com.velbevik.view.fragment.trip.userreview.UserReviewListDialog;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.poi.BaseBrowsePoiActivity;

import org.json.JSONObject;

/**
 * Many dialog ids lead to a second dialog or a system screen. For example, showDownloadError picks
 * 94 or 2110, and a missing location permission leads to the GPS dialog, then location settings
 * with request 115, then a restart in onActivityResult.
 */
public abstract class BaseMainMtripActivity extends BaseInAppActivity implements DialogListener, ActivityCallback {

  /**
   * Built with this activity at construction time. onDestroy clears it and sets it to null, and
   * the message senders below check for that null.
   */
  public ActivityMessageHandler handler = new ActivityMessageHandler(this);
  /**
   * Filled lazily by getPrefs, first from initServices and again on each resume. It is set back to
   * null in onDestroy.
   */
  public AppPreferences prefs;

  @Override
  public void onDismissed(int id) {
  }

  /**
   * The ids mix literal numbers with R.string resource ids in a single if-else chain. The first
   * matching branch wins, and an id that matches nothing is ignored.
   */
  @Override
  public void onPositive(int id, String tag, Object payload) {

    // ***to check which dialog was clicked***
    if (id == 734522534) {
      // The payload is the Intent that raised the notification. Any other payload type skips the
      // cancel step.
      if (payload instanceof Intent) {
        Intent intent = (Intent) payload;

        // -1 is the default when the extra is absent, and only positive ids are cancelled, so an
        // Intent without the extra leaves every notification in place.
        int id2close = intent.getIntExtra(
            "BRODCAST_INFO_NOTIFICATION_ID", -1);
        if (id2close > 0) {
          NotificationHelper.cancelNotification(
              getApplicationContext(), id2close);
        }
      }

    } else if (id == 1254535) {
      // The hook is empty here. The negative button for the same id instead opens the store page
      // and finishes.
      onMarketRedirect();
    } else if (id == 123125
        || id == 12312435
        || id == 11255) {
      // For these ids the tag holds the notification key, and the same key is used as JSON in
      // onNegative.
      NotificationHelper.cancelNotificationByKey(tag,
          getApplicationContext());
    } else if (id == R.string.Do_you_want_to_proceed_now__) {
      // Stores the current epoch milliseconds under "LAST_TIM_POPUP" in the shared preferences
      // instance, not in the cached prefs field.
      AppPreferences
          .getInstance(getApplicationContext())
          .putLong("LAST_TIM_POPUP", System.currentTimeMillis());
    } else if (id == 2110) {
      // Example body: tag "file.zip" gives "file.zip\n2110__" followed by the app name. A blank
      // tag gives just "2110__" and the app name.
      StringBuilder sb = new StringBuilder();
      if (CommonUtils.isBlank(tag)) {
        tag = "";
      } else {
        tag += "\n";
      }
      sb.append(tag).append(id).append("__");
      sb.append(AppSettings.getInstance(getApplicationContext())
              .getAppName());
      AppNavigator.sendErrorEmail(this, sb.toString());
    } else if (id == R.string.An_error_has_occured__please_try_later || id == 1447) {
      StringBuilder sb = new StringBuilder();
      sb.append(id).append("__");
      sb.append(AppSettings.getInstance(getApplicationContext())
              .getAppName());
      AppNavigator.sendErrorEmail(this, sb.toString());
    } else if (id == 2111) {
      StringBuilder sb = new StringBuilder();
      sb.append(id).append("__");
      sb.append(AppSettings.getInstance(getApplicationContext())
              .getAppName());
      AppNavigator.sendErrorEmail(this, sb.toString());
    } else if (id == R.string.error_installing_provider) {
      // Same "id__appName" body as the branches above, plus a fixed line about SSL.
      StringBuilder sb = new StringBuilder();
      sb.append(id).append("__");
      sb.append(AppSettings.getInstance(getApplicationContext())
              .getAppName()).append("\n Device is not secure against SSL exploit ");
      AppNavigator.sendErrorEmail(this, sb.toString());
    } else if (id == 439) {
      // The id 439 button just closes the activity.
      finish();
    } else if (id == 3) {
      try {
        // Opens a mail composer whose subject is the Guide string, a space and the app name, and
        // whose body is the tag. Any exception, such as no app handling mailto, is swallowed, so
        // the button then does nothing.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Guide) + ' '
            + AppSettings.getInstance(getApplicationContext())
            .getAppName());
        intent.putExtra(Intent.EXTRA_TEXT, tag);
        startActivity(intent);
      } catch (Exception ex) {
        // ignored
      }

    } else if (id == 7 || id == 8) {
      // Both the network dialog (7) and id 8 open wireless settings under request code 116.
      // onActivityResult passes that code to the superclass.
      startActivityForResult(
          new Intent(Settings.ACTION_WIRELESS_SETTINGS), 116);
    } else if (id == 94) {
      cancelDownloadClick();
    } else if (id == 344) {
      // The request code is the dialog id, 344. A failure to start the settings screen is logged,
      // not thrown.
      try {
        startActivityForResult(
            new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), id);
      } catch (Exception ex) {
        AppUtils.logThrowable(ex, false);
      }
    } else if (id == 1445) {
      // Reached from the location permission dialog that onRequestPermissionsResult shows for
      // requests 51 and 5151.
      prefs.putInt("UTA", 2);
    } else if (id == 2222) {
      Context context = getApplicationContext();
      // addToCart checks the network and Play services before the purchase goes ahead. Passing
      // true keeps errors silent.
      addToCart(AppSettings.getInstance(getApplicationContext()).getAppNameFor(context), true);
    } else if (id == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
      OtherSubjectsDialog.showOtherSubjects(getSupportFragmentManager());
    } else if (id == 9381 || id == 9382) {
      try {
        StringBuilder sb = new StringBuilder().append(id).append("__");
        sb.append(AppSettings.getInstance(getApplicationContext()).getAppName());
        AppNavigator.sendErrorEmail(this, sb.toString());
      } catch (Exception ex) {
        AppUtils.logThrowable(ex, false);
      }
    }
  }

  /**
   * Uses the same first-match if-else dispatch as onPositive. Ids 9 and ids that match nothing do
   * nothing.
   */
  @Override
  public void onNegative(int id, String tag, Object payload) {
    // ***to check which dialog was clicked***
    if (id == R.string.It_s_time_to_head_back_to_your_ship__) {
      if (payload instanceof Intent) {
        Intent intent = (Intent) payload;
        int id2close = intent.getIntExtra(
            "BRODCAST_INFO_NOTIFICATION_ID", -1);
        if (id2close > 0) {
          NotificationHelper.cancelNotification(
              getApplicationContext(), id2close);
        }
        // The notification is cancelled before the route is shown, and only when the payload is an
        // Intent.
        CruiseReceiver.showCruiseRoute(BaseMainMtripActivity.this, intent);
      }
    } else if (id == 734522534) {
      if (payload instanceof Intent) {
        Intent intent = (Intent) payload;
        int id2close = intent.getIntExtra(
            "BRODCAST_INFO_NOTIFICATION_ID", -1);
        if (id2close > 0) {
          NotificationHelper.cancelNotification(
              getApplicationContext(), id2close);
        }
        EventVisitReceiver.showVisitDetails(this, intent);
      }
    } else if (id == R.string.We_want_to_hear_about_your_day___Please_rate_and_review_today_s_activities__) {
      UserReviewListDialog.showDialog(getSupportFragmentManager());
    } else if (id == 1254535) {
      // Opens the store page for this package and then closes the activity.
      AppNavigator.openBrowserUrl("market://details?id=" + getPackageName(), this);
      finish();
    } else if (id == 123125
        || id == 12312435) {
      // The notification is cancelled before parsing, so it is dismissed even when the tag is not
      // valid JSON. Parse errors are logged.
      if (!CommonUtils.isBlank(tag)) {
        try {
          NotificationHelper.cancelNotificationByKey(tag,
              getApplicationContext());
          // optString returns an empty string when "url" is absent, so the startsWith check below
          // never sees null.
          JSONObject jObject = new JSONObject(tag);
          String url = jObject.optString("url");
          if (url
              .startsWith("mtrip://poi/")) {
            PoiDialogFragment.showFromKey(url, 61000, this);
          } else if (AppUtils.isValidUrl(url)) {
            AppUtils.handleUrl(url, this, -1, true, true);
          }
        } catch (Exception ex) {
          AppUtils.logThrowable(ex, false);
        }
      }
    } else if (id == 3) {
      // Ids 3, 7, 8 and 344 forward to overridable hooks that are empty here, and so does 9382,
      // which shares onPositiveAction with 3.
      onPositiveAction();
    } else if (id == 7) {
      onLocationAction();
    } else if (id == 8) {
      onNegativeAction();
    } else if (id == 9) {
    } else if (id == 344) {
      onSettingsAction();
    } else if (id == 560) {
      // The location settings screen is not involved here. resetDatabase starts a sync download
      // with its flag set to true.
      resetDatabase();
    } else if (id == 94) {
      retryDownloadClick();
    } else if (id == 324) {
      // Starts the system uninstall prompt for this package, then finishes without waiting for the
      // outcome.
      startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
      finish();
    } else if (id == 1445 || id == 1446 || id == 1447 || id == 14489) {
      // Opens this app's details settings page. The dialog id becomes the request code, which
      // onActivityResult hands to the superclass.
      startActivityForResult(
          new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), id);
    } else if (id == 45525) {
      onSubjectSelected(45525);
    } else if (id == 45535) {
      onSubjectSelected(45535);
    } else if (id == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
      OtherSubjectsDialog.showOtherSubjects(getSupportFragmentManager());
    } else if (id == R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings) {
      // The GPS dialog from showGpsDialog uses this string id. Its negative button opens location
      // settings with request 115, and onActivityResult restarts the activity after it.
      onSubjectSelected(115);
    } else if (id == 9381) {
      AppNavigator.openBrowserUrl("market://details?id=" + getPackageName(), this);
      finish();
    } else if (id == 9382) {
      onPositiveAction();
    } else if (id == R.string.Link_will_be_opened_in_STRING__) {
      AppNavigator.openBrowserUrl(tag, this);
    } else if (id == 38) {
      if (!CommonUtils.isBlank(tag)) {
        // The tag must hold a decimal integer for Integer.valueOf. A blank tag skips the dialog.
        ReviewWriteDialog.show(getSupportFragmentManager(), Integer.valueOf(tag), false);
      }
    }
  }

  /**
   * Uses the application context, so the sync is not tied to this activity instance.
   */
  public void resetDatabase() {
    Context cxt = getApplicationContext();
    DownloadServiceStarter.startSyncDownload(cxt, true);
  }

  /**
   * Retry and cancel on dialog 94 end the same way: the result is RESULT_CANCELED and the activity
   * finishes.
   */
  public void retryDownloadClick() {
    new StringBuilder().append(
        "CALL OFF FINISH IN ").append(this.getClass().toString())
        .append(".errorDuringDownloadingTryAgainClick() ");
    AppUtils.noOp();
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * The parameter is only the request code that comes back in onActivityResult. Only 115 triggers
   * a restart there.
   */
  private void onSubjectSelected(int locationResolution) {
    startActivityForResult(new Intent(
        Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationResolution);
  }

  public void cancelDownloadClick() {
    new StringBuilder().append(
        "CALL OFF FINISH IN ").append(this.getClass().toString())
        .append(".errorDuringDownloadingCancelClick() ");
    AppUtils.noOp();
    setResult(RESULT_CANCELED);
    finish();
  }

  public boolean checkInternetConnection() {
    return checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);
  }

  /**
   * Returns true at once when connected. Otherwise it queues a dialog with id 7 and returns false,
   * so callers should stop their work on false.
   */
  public final boolean checkNetworkOrShowError(int networkError) {
    Context context = this.getApplicationContext();
    if (AppUtils.isNetworkConnected(context)) {
      return true;
    } else {
      // The dialog text is the caller's resource string. The buttons are the settings label and
      // "try again".
      showDialog(AppHelper.getSettingsString(context),
          getString(R.string.try_again), getString(networkError),
          7);
      return false;
    }
  }

  public final void showDialog(String btnNegativeTxt, String btnPositiveTxt,
                               String text, int id) {
    showDialogWithTag(btnNegativeTxt, btnPositiveTxt, text, id, "loading");
  }

  /**
   * Every value travels in the Bundle of message 310289. The handler shows the dialog later on its
   * own thread turn, so it is not yet visible when this method returns.
   */
  private void showDialogWithTag(final String btnNegativeTxt,
                                 final String btnPositiveTxt, final String text, final int id,
                                 final String tag) {
    Message msg = this.handler.obtainMessage();
    msg.what = 310289;
    Bundle b = new Bundle();
    b.putString("btnNegativeTxt", btnNegativeTxt);
    b.putString("btnPositiveTxt", btnPositiveTxt);
    b.putString("text", text);
    b.putString("data", null);
    b.putString("tag", tag);
    // The dialog is always cancelable, and showDialog always passes "loading" as its tag.
    b.putBoolean("cancelable", true);
    b.putInt("id", id);
    msg.setData(b);
    this.handler.sendMessage(msg);
  }

  @Override
  protected void initServices(Bundle savedInstanceState) {
    // The superclass runs first, then prefs is loaded, so prefs is set before the locale is read
    // below.
    super.initServices(savedInstanceState);
    getPrefs();
    // Only these four kinds of screen set the locale at service setup. All subclasses set it again
    // in onResume.
    if (this instanceof GuideContainerSplashScreenActivity
        || this instanceof GuideActivity
        || this instanceof AugmentedRealityActivity
        || this instanceof BaseBrowsePoiActivity) {
      setLocale(prefs.locale);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // prefs is null before initServices and after onDestroy, and then the locale is left as it is.
    if (prefs != null) {
      setLocale(prefs.locale);
    }
  }

  public final void showMessage(int onMessageTitle) {
    AppNavigator.showCancelDialog(this, getString(onMessageTitle));
  }

  public final void showErrorMessage(int onMessageError) {
    AppNavigator.showOkDialog(this, getString(onMessageError));
  }

  public final void showMissingInfoError(int error) {
    AppNavigator.showOkDialogSafe(this, getString(error),
        getString(R.string.Missing_informations));
  }

  /**
   * Uses id 344. Positive opens internal storage settings and negative calls onSettingsAction.
   */
  public final void showSettingsDialog(String title) {
    AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Settings),
        getString(R.string.try_again),
        title,
        344, null);
  }

  /**
   * Nothing is shown when offline, because checkInternetConnection has already queued the network
   * dialog.
   */
  public final void showDownloadError(Intent p) {
    if (checkInternetConnection()) {
      // Without an Intent, dialog 94 offers retry or cancel, and both finish the activity with
      // RESULT_CANCELED.
      if (p == null) {
        AppNavigator.showCancelOkDialog(this,
            getString(R.string.There_was_an_error_while_downloading_the_file___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING, "support@mail.example"), 94);
      } else {
        // The file name extra fills the message and also becomes the tag of dialog 2110, so the
        // error email body starts with that name.
        AppNavigator.showDialogWithTitle(getSupportFragmentManager(),
            getString(R.string.Contact_us),
            getString(R.string.try_again),
            getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING,
                p.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), "support@mail.example"),
            2110, p.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));
      }
    }
  }

  /**
   * Every branch treats a null or empty result array as a denial, and only the first result is
   * checked.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Request 14 restarts the app on grant. Request 81 below calls onPermissionsGranted instead.
      // Both show dialog 1447 on denial.
      case 14: {
        if (grantResults == null || grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447);
        } else {
          restartApp();
        }
        return;
      }
      case 81: {
        if (grantResults == null || grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447);
        } else {
          onPermissionsGranted();
        }
        return;
      }
      // Camera denial shows dialog 1446. A grant does nothing here.
      case 12: {
        if (grantResults == null || grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(
              R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1446);
        }
        return;
      }

      // Location denial on 51 always shows dialog 1445, while 5151 below shows it only when a
      // rationale is still offered.
      case 51: {
        if (grantResults == null || grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(
              R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445);
        }
        return;
      }
      case 5151: {
        // only prompt for the settings screen while the system still offers a rationale
        if (grantResults == null || grantResults.length <= 0
            || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.ACCESS_FINE_LOCATION)) {
            showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(
                R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445);
          }
        }
        return;
      }
      default:
        break;
    }
  }

  public void onRefresh() {

  }

  /**
   * Does nothing once the activity is finishing or after onDestroy has nulled the handler. The
   * code travels in arg1 of message 346.
   */
  public final void sendMessageWithArg(int code) {
    if (!isFinishing() && handler != null) {
      Message msg = new Message();
      msg.arg1 = code;
      msg.what = 346;
      handler.sendMessage(msg);
    }
  }

  /**
   * Empty hooks that subclasses override. onNegative calls them for dialog ids 7, 8, 3/9382, 344
   * and 1254535.
   */
  public void onLocationAction() {

  }

  protected void onMarketRedirect() {

  }

  public void onNegativeAction() {

  }

  public void onPositiveAction() {

  }

  public void onSettingsAction() {

  }

  /**
   * Passes the cache's fresh location to isLocationAvailable and returns that method's result as
   * it is.
   */
  public final boolean isLocationValid() {
    Location loc = LocationCache.getInstance().getFreshLocation();
    boolean locValid = isLocationAvailable(loc);
    return locValid;
  }

  /**
   * Returns true only when location permission is missing, and in that case it has just shown the
   * GPS dialog. Returns false when the permission is held.
   */
  public final boolean checkGpsEnabled(int requestCode) {
    if (!AppUtils.hasLocationPermission(this.getApplicationContext())) {
      showGpsDialog(requestCode);
      return true;
    }

    return false;
  }

  /**
   * The request code becomes the dialog id. Callers in this class pass the GPS string id, which
   * onNegative maps to location settings.
   */
  public final void showGpsDialog(int requestCode) {
    AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Cancel),
        getString(R.string.Settings),
        getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings),
        requestCode, null);
  }

  /** Marks a step of a list build; it does nothing. */
  public static void onListBuilt() {
  }

  /** Shows the waiting dialog in the given mode (93 or 95). */
  public final void showProgress(int mode) {
    // The mode is sent as the message's what value. hideProgress sends it instead as arg1 of
    // message 346.
    sendEmptyHandlerMessage(mode);
  }

  /** Dismisses the waiting dialog shown for the given mode. */
  public final void hideProgress(int mode) {
    sendMessageWithArg(mode);
  }

  /**
   * Does nothing after onDestroy, because the handler is null by then.
   */
  public final void sendEmptyHandlerMessage(int what) {
    if (handler != null) {
      handler.sendEmptyMessage(what);
    }
  }

  /**
   * Gives the window a 32-bit RGBA pixel format once it is attached.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Window window = getWindow();
    window.setFormat(PixelFormat.RGBA_8888);
  }

  /**
   * Returns STATE_PERMISSION_ACCEPTED when already granted or below Android M,
   * STATE_PERMISSION_ON_GOING when a request was started, and STATE_PERMISSION_DENIED when missing
   * but isAll is false and no request is made.
   */
  public final int requestLocationPermission(boolean isAll, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) {
        if (isAll) {
          ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        } else {
          return LocationPermissionFragment.STATE_PERMISSION_DENIED;
        }
        return LocationPermissionFragment.STATE_PERMISSION_ON_GOING;
      }
    }
    return LocationPermissionFragment.STATE_PERMISSION_ACCEPTED;
  }

  /**
   * Unlike requestLocationPermission, it always asks when the permission is missing. Below Android
   * M it reports the permission as accepted.
   */
  public final int requestCameraPermission(int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.CAMERA}, requestCode);
        return LocationPermissionFragment.STATE_PERMISSION_ON_GOING;
      }
    }
    return LocationPermissionFragment.STATE_PERMISSION_ACCEPTED;
  }

  /**
   * Storage permission asked with request 81 was granted; screens that wait for it continue here.
   */
  protected void onPermissionsGranted() {
  }

  /**
   * Static so that any Activity can use it. The result goes to that activity's
   * onRequestPermissionsResult, and this class handles codes 14 and 81 there.
   */
  public static int requestStoragePermission(int requestCode, Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return LocationPermissionFragment.STATE_PERMISSION_ON_GOING;
      }
    }
    return LocationPermissionFragment.STATE_PERMISSION_ACCEPTED;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // clearActivity runs before the field is nulled, so queued messages no longer reach this
    // activity.
    if (handler != null) {
      this.handler.clearActivity();
      this.handler = null;
    }
    prefs = null;
  }

  /**
   * Returns true only on SUCCESS.
   */
  protected final boolean checkPlayServices() {
    GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
    int resultCode = instance.isGooglePlayServicesAvailable(this);
    if (resultCode == ConnectionResult.SUCCESS) {
      return true;
    } else {
      if (instance.isUserResolvableError(resultCode)) {
        // The error dialog uses request code 10, which onActivityResult passes to the superclass.
        instance.showErrorDialogFragment(this, resultCode, 10);
      }
      return false;
    }
  }

  @Override
  protected void onResume() {
    getClass().getName();
    new EmptyHolder();

    // Loads prefs, and sets it if it was not yet set, then applies the locale before
    // super.onResume runs.
    AppPreferences prefs = getPrefs();
    setLocale(prefs.locale);

    super.onResume();
  }

  /**
   * Returns false when Google Maps is installed. Otherwise it returns true after showing a toast
   * if the context is a FragmentActivity and pressing back if it is this base type.
   */
  public static boolean checkGoogleApi(Context context) {
    if (AppUtils.isGoogleMapsInstalled(context.getApplicationContext())) {
      return false;
    }
    if (context instanceof FragmentActivity) {
      Toast t = Toast.makeText(context, R.string.can_t_find_google_api,
          Toast.LENGTH_SHORT);
      t.show();
    }

    if (context instanceof BaseMainMtripActivity) {
      BaseMainMtripActivity activity = (BaseMainMtripActivity) context;
      activity.onBackPressed();
    }

    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 115 is the location settings screen; on return the activity restarts after the
    // superclass handles it.
    if (requestCode == 115) {
      super.onActivityResult(requestCode, resultCode, data);
      restartActivity();
    } else if (requestCode == 1001) {
      if (resultCode == RESULT_CANCELED) {
        AppUtils.openPlayStore(
            "com.google.android.gms", this);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final void addToCart(String packageName, boolean silentError) {
    // When offline the network dialog is already queued, so the method just returns.
    if (!checkInternetConnection()) {
      return;
    } else {
      GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
      int resultCode = instance.isGooglePlayServicesAvailable(this);
      if (resultCode == ConnectionResult.SUCCESS) {
        super.addToCart(packageName, silentError);
      } else {
        if (instance.isUserResolvableError(resultCode)) {
          // When Play services are missing and the error cannot be resolved by the user, nothing
          // is shown and the purchase is dropped.
          instance.showErrorDialogFragment(this, resultCode, 1001);
        }
      }
    }
  }

  /**
   * Returns the cached instance, or loads it when it is null and the activity is not finishing. A
   * finishing activity without a cached instance gets null.
   */
  public final AppPreferences getPrefs() {
    if (prefs == null && !isFinishing()) {
      prefs = AppPreferences.getInstance(this
          .getApplicationContext());
    }
    return prefs;
  }

  public final void showMessagePair(int title, int onMessageMissingTitleError) {
    AppNavigator.showOkDialogSafe(this, getString(title),
        getString(onMessageMissingTitleError));
  }

  /**
   * Returns true when it showed the GPS dialog. That happens when location permission is missing,
   * or when permission is held but the location is null. It returns false only when permission is
   * held and a location exists.
   */
  public final boolean isLocationAvailable(Location location) {
    boolean dialogShown = false;
    if (checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) {
      dialogShown = true;
    } else if (location == null) {
      showGpsDialog(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings);
      dialogShown = true;
    }
    return dialogShown;
  }
}
