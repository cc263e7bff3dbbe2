/*
 * Base activity that owns the in-app billing helper and setup shared by its subclasses. onCreate
 * checks the launching intent for notification extras; when one known shape matches, it normalises
 * them and passes the intent to NotificationIntentService. It then creates the IabHelper and calls
 * the overridable initServices, which requests sync work depending on the concrete screen type. A
 * purchase starts in addToCart and ends in mBuyFinishedListener, which records the product, resets
 * databases in the background and reopens the splash screen. onActivityResult gives the helper
 * first chance at results, and onDestroy disposes it.
 */
package com.velbevik.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.velbevik.AppNavigator;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.inapp.billing.IabHelper;
import com.velbevik.inapp.billing.IabResult;
import com.velbevik.inapp.billing.Inventory;
import com.velbevik.inapp.billing.ProductResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.browse.BaseGuideBrowserListActivity;
import com.velbevik.view.guide.GuideActivity;
import com.velbevik.view.map.BaseMapViewActivity;
import com.velbevik.view.more.MorePanelListActivity;
import com.velbevik.view.poi.BaseBrowsePoiActivity;

import java.util.Locale;

public abstract class BaseInAppActivity extends FragmentActivity
{
  /**
   * Created in onCreate and disposed in onDestroy. Each billing call first checks that it is
   * non-null and not disposed.
   */
  private IabHelper mHelper;

  public static boolean isTrialMode()
  {
    return false;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    // Pass on the activity result to the helper for handling
    if (mHelper == null || isBillingDisabled() || !mHelper.handleActivityResult(requestCode, resultCode, data))
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public boolean isBillingDisabled()
  {
    return false;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    // Any exception, including one from super.onCreate or initServices, is logged and the splash
    // screen is opened without finishing this activity.
    try
    {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      if (intent != null)
      {
        boolean ok = false;
        String notificationType = null;
        String threadId = null;
        // The shapes are tested in order, each only if none before matched: voyageID with
        // threadID, then voyage_id with transport_id, then voyage_id alone, then a positive
        // fbMode.
        if (!CommonUtils.isBlank(intent.getStringExtra("voyageID")) && !CommonUtils.isBlank(intent.getStringExtra("threadID")))
        {
          notificationType = "123124356";
          threadId = intent.getStringExtra("threadID");
          ok = true;
        }
        if (!ok)
        {
          if (!CommonUtils.isBlank(intent.getStringExtra("voyage_id")) && !CommonUtils.isBlank(intent.getStringExtra("transport_id")))
          {
            notificationType = "1231243569";
            threadId = intent.getStringExtra("transport_id");
            ok = true;
          }
        }
        if (!ok)
        {
          if (!CommonUtils.isBlank(intent.getStringExtra("voyage_id")))
          {
            notificationType = "1231435694";
            threadId = "";
            ok = true;
          }
        }

        // A notice or risk alert of the push service carries its own mode and payload.
        if (!ok && intent.getIntExtra("fbMode", -1) > 0 && intent.hasExtra("BRODCAST_INFO_NOTIFICATION_RD"))
        {
          notificationType = String.valueOf(intent.getIntExtra("fbMode", -1));
          threadId = "";
          ok = true;
        }

        // Forward the notification extras of the launching intent to the notification service
        if (ok)
        {
          // An existing notification id is kept; otherwise a random id from 0 to 19 is chosen.
          intent.putExtra("BRODCAST_INFO_NOTIFICATION_ID",
              intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", new java.util.Random().nextInt(20)));
          // notificationType always holds digits by now, so parseInt succeeds; for the fbMode
          // shape it writes back the original mode.
          intent.putExtra("fbMode", Integer.parseInt(notificationType));
          // Only the first shape reads voyageID and threadID. The others use voyage_id and the
          // threadId chosen above, which is the transport id or an empty string.
          intent.putExtra("BRODCAST_INFO_VI_INTENT", "123124356".equals(notificationType) ? intent.getStringExtra("voyageID") : intent
              .getStringExtra("voyage_id"));
          intent.putExtra("BRODCAST_INFO_TI_INTENT", "123124356".equals(notificationType) ? intent.getStringExtra("threadID") : threadId);
          NotificationIntentService.scheduleNotification(this, intent);
        }
      }

      final String logtag = getClass().getName();
      final EmptyHolder emptyH = new EmptyHolder();

      // The billing helper connects to the store when a purchase or the inventory is asked for.
      mHelper = new IabHelper(this);
      // Subclass overrides of initServices run here, after mHelper exists.
      initServices(savedInstanceState);
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, false);
      AppNavigator.openSplashScreenNoFinish(this);
    }
  }

  protected final boolean isStandardScreen()
  {
    // False for progress, ads and splash-container screens.
    return !(this instanceof BaseProgressActivity) && !(this instanceof GuideAdsActivity) && !(this instanceof GuideContainerSplashScreenActivity);
  }

  /**
   * Browse-POI screens may request an initial sync and start auto sync, depending on user
   * preferences. Every screen except the splash container, browse-POI, guide browser list and map
   * view requests a settings sync.
   */
  protected void initServices(final Bundle savedInstanceState)
  {
    final Context ctx = getApplicationContext();
    if (this instanceof BaseBrowsePoiActivity)
    {
      if (AppPreferences.isUserAskSync(ctx))
      {
        AutoSyncLauncher.requestInitialSync(this);
      }
      if (AppPreferences.isUserAskSyncJ(ctx))
      {
        AutoSyncLauncher.startAutoSync(this);
      }
    }

    if (!(this instanceof GuideContainerSplashScreenActivity) && !(this instanceof BaseBrowsePoiActivity)
        && !(this instanceof BaseGuideBrowserListActivity) && !(this instanceof BaseMapViewActivity))
    {
      AutoSyncLauncher.requestSettingsSync(ctx);
    }
  }

  protected void showError(final String msg)
  {
    // Only the more panel and guide screens react, with a generic toast; msg itself is not
    // displayed.
    if (this instanceof MorePanelListActivity || this instanceof GuideActivity)
    {
      TravelGuideUtils.showMessageToastText(this, getString(R.string.An_error_has_occured__please_try_later));
    }
  }

  @Override
  protected void onDestroy()
  {
    final String logtag = getClass().getName();
    final EmptyHolder emptyH = new EmptyHolder();

    try
    {
      super.onDestroy();

      // Disposal happens after super.onDestroy, and mHelper is then set to null. The purchase
      // listener checks mHelper, so a late callback returns early.
      if (mHelper != null)
      {
        mHelper.dispose();
        mHelper = null;
      }
      mQueryFinishedListener = null;
      mBuyFinishedListener = null;
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    getScreenName();
  }

  protected String getScreenName()
  {
    return ScreenNames.toScreenName(getClass().getSimpleName());
  }

  public final void setLocale(final Locale locale)
  {
    applyLocale(locale, getResources());
  }

  public static void applyLocale(final Locale locale, Resources res)
  {
    Configuration conf = res.getConfiguration();
    // The configuration changes only when the language differs, compared case-insensitively. A
    // change of country alone, such as fr_FR to fr_CA, is ignored. The Resources configuration
    // object is changed in place before it is applied.
    if (locale != null && !locale.getLanguage().equalsIgnoreCase(conf.locale.getLanguage()))
    {
      conf.locale = locale;
      conf.setLayoutDirection(locale);
      res.updateConfiguration(conf, res.getDisplayMetrics());
    }
  }

  @SuppressWarnings("unchecked")
  public final <T extends View> T findAndHideView(final int viewId)
  {
    // The view is cast to the caller's expected type. A wrong type shows up as a
    // ClassCastException where the result is used.
    T res = (T) super.findViewById(viewId);
    if (res != null)
    {
      res.setVisibility(View.GONE);
    }
    return res;
  }

  /**
   * Sets up the helper and queries the inventory. Returns null when billing is disabled, the
   * helper is missing or disposed, or the query throws, in which case the exception is logged.
   */
  public final Inventory getInventory()
  {
    if (isBillingDisabled())
    {
      return null;
    }

    try
    {
      if (mHelper != null && !mHelper.isDisposed())
      {
        if (mHelper != null)
        {
          mHelper.ensureSetup();
        }
        return mHelper.queryInventory();
      }
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, true);
    }

    return null;
  }

  public final void restartActivity()
  {
    startActivity(getIntent());
    finish();
  }

  protected final void restartApp()
  {
    int mPendingIntentId = 0;

    Intent mStartActivity = getIntent();

    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0. The alarm
    // relaunches the current intent one second later, after System.exit has ended the process.
    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000L, mPendingIntent);
    System.exit(0);
  }

  @Override
  public void finish()
  {
    super.finish();
  }

  IabHelper.QueryInventoryListener mQueryFinishedListener = new IabHelper.QueryInventoryListener()
  {
  };

  /**
   * Returns early if the helper is disposed or the activity is finishing. Response 7 is treated as
   * already owned and handled as a success. Response -1005 returns without any message or splash
   * screen. Other failures are logged and show errors, and -1011 shows one extra. Every path that
   * reaches the try ends by opening the splash screen.
   */
  IabHelper.PurchaseListener mBuyFinishedListener = new IabHelper.PurchaseListener()
  {
    @Override
    public void onPurchaseFinished(final IabResult result, final ProductResult productResult)
    {
      if (mHelper == null || mHelper.isDisposed())
      {
        return;
      }

      if (isFinishing())
      {
        return;
      }

      boolean productIsalreadyOwned = result.getResponse() == 7;

      if (result.isFailure() && !productIsalreadyOwned)
      {
        // When productResult is null, the logged key falls back to the response code and message
        // joined by a bar.
        AnalyticsLogger.logPurchase2(productResult != null ? productResult.getProductId() : result.getResponse() + "|" + result.getMessage(), false);
        if (result.getResponse() == -1005)
        {
          return;
        }
        if (result.getResponse() == -1011)
        {
          String msg = "can't connect to Google Place service";
          showError(msg);
        }
      }

      try
      {
        if (result.isFailure() && !productIsalreadyOwned)
        {
          showError("Error purchasing: " + result);
        }
        else
        // purchase successful
        {
          if (productIsalreadyOwned)
          {
            AnalyticsLogger.logPurchase2(productResult.getProductId() + "|" + result.getMessage(), true);
          }
          else
          {
            AnalyticsLogger.logPurchase2(productResult.getProductId(), true);
          }
          final Context ctx = getApplicationContext();
          // Success stores the product id with the value 3 and clears the translated-category flag
          // before the databases are reset.
          AppPreferences.setListPoiAroundMe(productResult.getProductId(), "3", ctx);
          AppSettings.setCategoryPoiTranslated(false, ctx);
          AsyncTask<Void, Void, Void> initAsync = new AsyncTask<Void, Void, Void>()
          {
            @Override
            protected Void doInBackground(final Void... v)
            {
              AppPreferences.resetDatabases(BaseInAppActivity.this.getApplicationContext());
              return null;
            }
          };
          // The reset runs in the background, so onPurchased below can run before it finishes.
          initAsync.execute();

          onPurchased(productResult.getProductId());
        }
      }
      catch (final Exception e)
      {
        AppUtils.logThrowableWithMessage(e, true, result.getResponse() + "|" + result.getMessage());
      }
      finally
      {
        AppNavigator.openSplashScreen(BaseInAppActivity.this);
      }
    }
  };

  /**
   * Hook for subclasses, called with the purchased product id once the database reset has been
   * started.
   */
  public void onPurchased(final String packName)
  {

  }

  /** Told when restoring the purchased products fails. */
  public void onRestoreFailed(final String message)
  {

  }

  /**
   * Sets up the helper, launches the purchase flow with mBuyFinishedListener, and then logs an
   * add-to-cart event to Answers. Exceptions are logged, and nothing happens when billing is
   * disabled or the helper is missing or disposed.
   */
  protected void addToCart(final String productId, final boolean subscription)
  {
    if (isBillingDisabled())
    {
      return;
    }
    try
    {
      if (mHelper != null && !mHelper.isDisposed())
      {
        if (mHelper != null)
        {
          mHelper.ensureSetup();
        }

        mHelper.launchPurchaseFlow(this, productId, mBuyFinishedListener);

        Answers.getInstance().logAddToCart(new AddToCartEvent().putItemId(productId));
      }
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, true);
    }
  }
}
