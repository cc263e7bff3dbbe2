/*
 * Gives activities Facebook sharing through the Facebook SDK. initServices creates the callback
 * manager and the share dialog, checks which dialogs can show, and registers the login callback.
 * If any of that throws, initFailed is set and the guarded entry points return early. Review,
 * visit and journal-note Open Graph stories, photos and links are built with SDK builders and sent
 * through the share dialog when it can show, or through ShareApi otherwise. publishOrLogin and
 * shareLinkChecked log in first when there is no access token; loginCallback then resumes with the
 * code kept in requestCode. Offline, publishOrLogin saves the link post through TripDao instead.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.compass.FacebookHelper.ShareCallback;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.TravelGuideUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class BaseFacebookActivity extends BaseMtripActivity
{
  /**
   * Created in initServices and shared by the login manager and the share dialog. onActivityResult
   * feeds it so that login and dialog results reach their callbacks. It stays null if setup throws
   * before it is created, and it is cleared in onDestroy.
   */
  private CallbackManager callbackManager;

  private ShareDialog shareDialog;

  /**
   * Comes from MessageDialog.canShow for photo content. sharePhoto reads it to choose between the
   * share dialog and ShareApi.
   */
  protected boolean photoDialogAvailable;

  /**
   * Comes from ShareDialog.canShow for link content. The story and link shares read it to choose
   * between the share dialog and ShareApi.
   */
  protected boolean shareDialogAvailable;

  /**
   * Request code of the current share or login, -1 until a method stores one. loginCallback reads
   * it after login to pick which link to share.
   */
  public int requestCode = -1;

  /**
   * Builds a review story for a point of interest. og:url and og:image are added only when
   * non-blank, so a missing website or image leaves that property out. The result goes to
   * sharerCallback, and any exception is logged and swallowed; requestCode is left unchanged.
   */
  public final void shareReview(final String poiName, final String poiWebsiteUrl, final String imageUrl)
  {
    try
    {
      final ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder().putString("og:type", ":point_of_interest").putString("og:title",
          poiName);
      if (!CommonUtils.isBlank(poiWebsiteUrl))
      {
        objectBuilder.putString("og:url", poiWebsiteUrl);
      }
      if (!CommonUtils.isBlank(imageUrl))
      {
        objectBuilder.putString("og:image", imageUrl);
      }
      final ShareOpenGraphObject object = objectBuilder.build();
      final ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType(":review").putObject("point_of_interest", object).build();
      final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("point_of_interest").setAction(action).build();
      if (shareDialogAvailable)
      {
        // The callback is registered with callbackManager before show so that this share's outcome
        // is delivered to it.
        shareDialog.registerCallback(callbackManager, sharerCallback);
        shareDialog.show(content);
      }
      else
      {
        // With no usable dialog, the content is posted directly through ShareApi, with no UI
        // shown.
        ShareApi.share(content, sharerCallback);
      }
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
  }

  /**
   * Builds a story like shareReview but with the visit action, an optional start time and the
   * caller's callback, and it stores requestCode. It has no try/catch, so builder or share
   * exceptions reach the caller.
   */
  @SuppressWarnings("boxing")
  public final void shareVisit(final int requestCode, final Date visitDate, final String poiWebsiteUrl, final String poiName, final String imageUrl,
      final ShareCallback callback)
  {
    this.requestCode = requestCode;
    final ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder().putString("og:type", ":point_of_interest").putString("og:title",
        poiName);
    if (!CommonUtils.isBlank(imageUrl))
    {
      objectBuilder.putString("og:image", imageUrl);
    }
    if (!CommonUtils.isBlank(poiWebsiteUrl))
    {
      objectBuilder.putString("og:url", poiWebsiteUrl);
    }
    if (visitDate != null)
    {
      // Formats the time as ISO-8601 with a numeric zone offset, for example ending in +0100 for a
      // zone one hour east of UTC. Locale.US keeps the digits ASCII whatever the device locale is.
      objectBuilder.putString("point_of_interest:start_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(visitDate));
    }

    final ShareOpenGraphObject object = objectBuilder.build();

    final ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType(":visit").putObject("point_of_interest", object).build();
    final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("point_of_interest").setAction(action).build();
    if (shareDialogAvailable)
    {
      shareDialog.registerCallback(callbackManager, callback);
      shareDialog.show(content);
    }
    else
    {
      ShareApi.share(content, callback);
    }
  }

  /**
   * Like shareVisit for a journal note: the visit story carries the note as its description and
   * reports to the given callback.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final void publishStory(final int requestCode, final String description, final String poiWebsiteUrl, final String poiName,
      final String imageUrl, final FacebookCallback callback)
  {
    // Storing the code here lets later results be matched to this publish.
    this.requestCode = requestCode;
    final ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder().putString("og:type", ":point_of_interest").putString("og:title",
        poiName);
    if (!CommonUtils.isBlank(description))
    {
      objectBuilder.putString("og:description", description);
    }
    if (!CommonUtils.isBlank(imageUrl))
    {
      objectBuilder.putString("og:image", imageUrl);
    }
    if (!CommonUtils.isBlank(poiWebsiteUrl))
    {
      objectBuilder.putString("og:url", poiWebsiteUrl);
    }
    // The raw callback type lets any FacebookCallback be passed, which is why unchecked warnings
    // are suppressed.
    final ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType(":visit").putObject("point_of_interest", objectBuilder.build()).build();
    final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("point_of_interest").setAction(action).build();
    if (shareDialogAvailable)
    {
      shareDialog.registerCallback(callbackManager, callback);
      shareDialog.show(content);
    }
    else
    {
      ShareApi.share(content, callback);
    }
  }

  /**
   * Default callback for shareReview, sharePhoto and shareBundle. Cancel and success do nothing.
   * An error shows a cancel dialog with the generic message, adding the exception's message after
   * a blank line when an exception is given. onDestroy sets this field to null.
   */
  FacebookCallback<Sharer.Result> sharerCallback = new FacebookCallback<Sharer.Result>()
  {
    @Override
    public void onCancel()
    {
    }

    @Override
    public void onError(final FacebookException e)
    {
      if (e != null)
      {
        AppNavigator.showCancelDialog(BaseFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
            + "\n\n" + e.getMessage());
      }
      else
      {
        AppNavigator.showCancelDialog(BaseFacebookActivity.this,
            getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
      }
    }

    @SuppressWarnings("boxing")
    @Override
    public void onSuccess(final Sharer.Result result)
    {
    }
  };

  /**
   * Wraps one bitmap in photo content. A null image only stores requestCode and shares nothing.
   */
  public final void sharePhoto(final Bitmap image, final int requestCode)
  {
    FacebookCallback<Sharer.Result> cb = sharerCallback;
    this.requestCode = requestCode;
    if (image != null)
    {
      final SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
      final ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
      photos.add(photo);
      final SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();
      if (photoDialogAvailable)
      {
        // This check matters after onDestroy, which sets sharerCallback to null.
        if (cb != null)
        {
          shareDialog.registerCallback(callbackManager, cb);
        }
        shareDialog.show(content);
      }
      else
      {
        ShareApi.share(content, cb);
      }
    }
  }

  /**
   * Set when Facebook setup in initServices throws. isFacebookUsable returns its negation, and
   * publishOrLogin, shareLinkChecked and onActivityResult skip Facebook work once it is true.
   */
  private boolean initFailed = false;

  @Override
  protected void initServices(final Bundle savedInstanceState)
  {
    // The base setup runs first, and Facebook setup is attempted only while no earlier failure is
    // recorded.
    super.initServices(savedInstanceState);
    if (isFacebookUsable())
    {
      final String logtag = getClass().getName();
      final EmptyHolder emptyH = new EmptyHolder();
      try
      {
        // The order matters: the login callback below is registered with this manager, and the
        // share methods register with it too.
        callbackManager = CallbackManager.Factory.create();
        photoDialogAvailable = MessageDialog.canShow(SharePhotoContent.class);
        shareDialogAvailable = ShareDialog.canShow(ShareLinkContent.class);
        shareDialog = new ShareDialog(this);
        final LoginManager lMan = LoginManager.getInstance();
        lMan.registerCallback(callbackManager, loginCallback);
      }
      catch (final ExceptionInInitializerError e)
      {
        // Both catch blocks mark the setup as failed. They show the error message in a dialog only
        // when the app's version code is above 1.
        initFailed = true;
        if (AppUtils.getVersionCode(getApplicationContext()) > 1)
        {
          AppNavigator.showCancelDialogSix(BaseFacebookActivity.this, e.getMessage());
        }
      }
      catch (final Throwable e)
      {
        initFailed = true;
        if (AppUtils.getVersionCode(getApplicationContext()) > 1)
        {
          AppNavigator.showCancelDialogSix(BaseFacebookActivity.this, e.getMessage());
        }
      }
    }
  }

  /**
   * With a network, it shares the link for requestCode, logging in first if needed. Offline,
   * onSubjectSelected saves the post for later. It does nothing when Facebook setup failed.
   */
  public final void publishOrLogin(final int requestCode)
  {
    if (!isFacebookUsable())
    {
      return;
    }
    if (AppUtils.isNetworkConnected(getApplicationContext()))
    {
      if (!isLoggedIn())
      {
        logIn(requestCode);
      }
      else
      {
        shareLink(requestCode);
      }
    }
    else
    {
      onSubjectSelected(requestCode);
    }
  }

  public boolean isFacebookUsable()
  {
    return !initFailed;
  }

  /**
   * Any current access token counts as logged in; the token's expiry is not checked here.
   */
  public static boolean isLoggedIn()
  {
    return getCurrentToken() != null;
  }

  private static String getCurrentToken()
  {
    final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
    if (currentAccessToken != null)
    {
      return currentAccessToken.getToken();
    }
    return null;
  }

  /**
   * requestCode is stored first because the login result arrives later through loginCallback,
   * which reads the field. Only read permissions are asked for, and the native app is preferred
   * with a fallback.
   */
  private void logIn(final int requestCode)
  {
    this.requestCode = requestCode;
    LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
    LoginManager.getInstance().logInWithReadPermissions(BaseFacebookActivity.this, Arrays.asList("public_profile", "email"));
  }

  /**
   * Success shares the pending link. Cancel still shares when a token exists, for example when a
   * user who is already logged in dismisses the login. Errors show the same dialog as share
   * errors.
   */
  FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>()
  {
    @Override
    public void onError(final FacebookException exception)
    {
      if (exception != null)
      {
        AppNavigator.showCancelDialog(BaseFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later)
            + "\n\n" + exception.getMessage());
      }
      else
      {
        AppNavigator.showCancelDialog(BaseFacebookActivity.this,
            getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
      }
    }

    @Override
    public void onSuccess(final LoginResult loginResult)
    {
      shareLink(BaseFacebookActivity.this.requestCode);
    }

    @Override
    public void onCancel()
    {
      final boolean isLoggedIn = BaseFacebookActivity.isLoggedIn();
      if (isLoggedIn)
      {
        shareLink(BaseFacebookActivity.this.requestCode);
      }
    }
  };

  /**
   * Builds the link bundle for request code 303, 315 or 311 and passes it to shareBundle. Any
   * other code does nothing.
   */
  protected void shareLink(final int requestCode)
  {
    final Bundle b = new Bundle();
    final Context ctx = getApplicationContext();
    if (requestCode == 303)
    {
      b.putString("link", "https://" + TravelGuideUtils.getUserProfileUrl(ctx));
      b.putString("caption", "travelnotes.example");
      b.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
      shareBundle(b, requestCode);
      return;
    }
    else
      if (requestCode == 315)
      {
        b.putString("link", "https://" + TravelGuideUtils.getItineraryUrl(TripDao.getInstance(getApplicationContext())));
        b.putString("caption", "travelnotes.example");
        b.putString("message", getString(R.string.Check_out_my_itinerary__));
        shareBundle(b, requestCode);
        return;
      }
      else
        if (requestCode == 311)
        {
          // For 311, a failure while filling the bundle is logged and the bundle is still shared
          // with whatever was set. A missing link gives content with no URL.
          try
          {
            b.putString("link", "https://" + TravelGuideUtils.getTripShareUrl(TripDao.getInstance(getApplicationContext())));
            b.putString("caption", "travelnotes.example");
            b.putString("description", "");
            b.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
          }
          catch (final Exception e)
          {
            AppUtils.logThrowable(e, false);
          }
          shareBundle(b, requestCode);
          return;
        }
  }

  /**
   * Offline path. It builds the same bundles as shareLink, saves them through TripDao under
   * link_dashboard, link_itinerary or link_journal, and shows a notice toast. Other codes do
   * nothing, and exceptions are logged.
   */
  protected void onSubjectSelected(final int requestCode)
  {
    try
    {
      final Bundle b = new Bundle();
      final Context ctx = getApplicationContext();
      if (requestCode == 303)
      {
        b.putString("link", "https://" + TravelGuideUtils.getUserProfileUrl(ctx));
        b.putString("caption", "travelnotes.example");
        b.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
        TripDao.getInstance(getApplicationContext()).savePost("link_dashboard", b);
        TravelGuideUtils.showNoticeToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
        return;
      }
      else
        if (requestCode == 315)
        {
          b.putString("link", "https://" + TravelGuideUtils.getItineraryUrl(TripDao.getInstance(getApplicationContext())));
          b.putString("caption", "travelnotes.example");
          b.putString("message", getString(R.string.Check_out_my_itinerary__));
          TripDao.getInstance(getApplicationContext()).savePost("link_itinerary", b);
          TravelGuideUtils.showNoticeToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
          return;
        }
        else
          if (requestCode == 311)
          {
            b.putString("link", "https://" + TravelGuideUtils.getTripShareUrl(TripDao.getInstance(getApplicationContext())));
            b.putString("caption", "travelnotes.example");
            b.putString("description", "");
            b.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
            TripDao.getInstance(getApplicationContext()).savePost("link_journal", b);
            TravelGuideUtils.showNoticeToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
            return;
          }
    }
    catch (final Exception e)
    {
      AppUtils.logThrowable(e, false);
    }
  }

  public final void shareBundle(final Bundle params, final int requestCode)
  {
    shareBundleTo(params, sharerCallback, requestCode);
  }

  /**
   * Stores requestCode, then reads only the link entry of the bundle. The content URL is set only
   * when that entry is non-blank.
   */
  private void shareBundleTo(final Bundle params, FacebookCallback<Sharer.Result> cb, final int requestCode)
  {
    this.requestCode = requestCode;
    final String link = params.getString("link");
    final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

    if (!CommonUtils.isBlank(link))
    {
      builder.setContentUrl(Uri.parse(link));
    }

    ShareLinkContent content = builder.build();
    if (shareDialogAvailable)
    {
      shareDialog.registerCallback(callbackManager, cb);
      shareDialog.show(content);
    }
    else
    {
      ShareApi.share(content, cb);
    }
  }

  /**
   * Like publishOrLogin, but with no offline fallback: when checkNetworkOrShowError returns false,
   * nothing is shared or saved.
   */
  public final void shareLinkChecked(final int requestCode)
  {
    if (!isFacebookUsable())
    {
      return;
    }
    if (checkNetworkOrShowError(R.string.No_network_is_detected))
    {
      if (!isLoggedIn())
      {
        logIn(requestCode);
      }
      else
      {
        shareLink(requestCode);
      }
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    if (isFacebookUsable())
    {
      // The callback manager gets the result first so that login and share callbacks fire, then
      // the superclass chain handles it.
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Drops the SDK objects and the anonymous callbacks, which reference this activity, so they
    // can be collected.
    callbackManager = null;
    shareDialog = null;
    loginCallback = null;
    sharerCallback = null;
  }
}
