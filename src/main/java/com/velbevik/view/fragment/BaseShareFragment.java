/*
 * Wraps the Facebook SDK for subclasses. onActivityCreated builds the callback manager and share
 * dialog and registers the login callback; if any of that throws, Facebook stays marked
 * unavailable for this fragment. shareWithLogin is the main entry point. Offline it stores the
 * post through TripDao for later. Without a token it logs in first and lets the login callback
 * call shareContent, and otherwise it calls shareContent directly. shareContent turns request
 * codes 303, 315 and 311 into a link bundle, and the share methods show it through ShareDialog
 * when possible or post it with ShareApi. The requestCode field carries the current code across
 * these asynchronous callbacks to onShareDone and onShareCancelled.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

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
import com.velbevik.compass.FacebookHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class BaseShareFragment  extends MtripBaseFragment{

    /**
     * Set when initialisation in onActivityCreated throws. shareWithLogin and onActivityResult
     * test it through isFacebookAvailable.
     */
    private boolean facebookUnavailable = false;

    /**
     * Both flags are computed in onActivityCreated from MessageDialog.canShow and
     * ShareDialog.canShow. When a flag is false, the matching share methods post through ShareApi
     * instead of showing a dialog.
     */
    protected boolean canSharePhoto;
    protected boolean canShareLink;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * A login started by shareWithLogin resumes the pending share here, using the requestCode
     * stored before login began.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            shareContent(requestCode);
        }

        @Override
        public void onCancel() {
            // A cancelled login still shares when a current access token exists.
            if (hasAccessToken()) {
                shareContent(requestCode);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (error != null) {
                AppNavigator.showCancelDialog(getActivity(), getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later) + "\n\n" + error.getMessage());
            } else {
                AppNavigator.showCancelDialog(getActivity(), getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
            }
        }
    };

    /**
     * Holds the request code of the share in progress, -1 until the first one. shareWithLogin
     * writes it before login and each share method writes it. Both callbacks read it, so a later
     * share overwrites what an earlier pending result will report.
     */
    public int requestCode = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFacebookAvailable()) {
            // The callback manager passes login and share-dialog results on to the registered
            // callbacks, so it needs every activity result. It exists only when initialisation
            // succeeded, hence the availability check.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the SDK objects and both callbacks, which all refer back to this fragment.
        callbackManager = null;
        shareDialog = null;
        loginCallback = null;
        shareCallback = null;
    }

    public boolean isFacebookAvailable(){
        return !facebookUnavailable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isFacebookAvailable()) {
            return;
        }
        // Catching Throwable also covers Error subclasses, not only exceptions. Any failure here
        // turns Facebook off and is reported by error email.
        try {
            callbackManager = CallbackManager.Factory.create();
            canSharePhoto = MessageDialog.canShow(SharePhotoContent.class);
            canShareLink = ShareDialog.canShow(ShareLinkContent.class);
            shareDialog = new ShareDialog(this);
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        } catch (Throwable ex) {
            facebookUnavailable = true;
            AppNavigator.sendErrorEmail((BaseMtripActivity)getActivity(), ex.getMessage());
        }
    }

    public final void shareWithLogin(int requestCode){
        if (!isFacebookAvailable()) {
            return;
        }
        // Without a network the post is queued for later and no login is attempted.
        if ((AppUtils.isNetworkConnected(getContext()))){
            if (!hasAccessToken()) {
                // Stored so the login callback knows which content to share once login returns.
                this.requestCode = requestCode;
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                // Login asks only for read permissions. The share itself goes through ShareDialog
                // or ShareApi.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                return;
            } else {
                shareContent(requestCode);
            }
        }else {
            shareContentInBackground(requestCode);
        }

    }

    /**
     * True when the SDK has a current access token with a non-null token string.
     */
    public static boolean hasAccessToken() {
        return getCurrentToken() != null;
    }

    /**
     * The default share callback, used by shareBundle and sharePhoto. Its success and cancel paths
     * report the stored requestCode to the subclass hooks.
     */
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            onShareDone(requestCode);
        }

        @Override
        public void onCancel() {
            onShareCancelled(requestCode);
        }

        @Override
        public void onError(FacebookException error) {
            if (error != null) {
                AppNavigator.showCancelDialog(getActivity(), getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later) + "\n\n" + error.getMessage());
            } else {
                AppNavigator.showCancelDialog(getActivity(), getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
            }
        }
    };

    /** The share started with this request code went through. */
    protected void onShareDone(int requestCode) {
    }

    /** The share started with this request code was cancelled. */
    protected void onShareCancelled(int requestCode) {
    }

    protected void shareContent(int requestCode) {
        Bundle params = new Bundle();
        final Context context = getContext();
        if (requestCode == 303) {
            params.putString("link", "https://" + TravelGuideUtils.getUserProfileUrl(context));
            params.putString("caption", "journey.example");
            params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
            shareBundle(params, requestCode);
        } else if (requestCode == 315) {
            params.putString("link", "https://" + TravelGuideUtils.getItineraryUrl(TripDao.getInstance(getContext())));
            params.putString("caption", "journey.example");
            params.putString("message", getString(R.string.Check_out_my_itinerary__));
            shareBundle(params, requestCode);
        } else if (requestCode == 311) {
            // For 311, a failure while building the bundle is logged and the bundle is still
            // shared. If it fails before the link is put, the share carries no content URL.
            try {
                params.putString("link", "https://" + TravelGuideUtils.getTripShareUrl(TripDao.getInstance(getContext())));
                params.putString("caption", "journey.example");
                params.putString("description", "");
                params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
            } catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
            }
            shareBundle(params, requestCode);
        }
    }



    /**
     * The offline counterpart of shareContent. It builds the same bundles for 303, 315 and 311,
     * saves each with TripDao.savePost under its own key, then shows a toast that the post will go
     * out on Wifi. Other codes do nothing, and any failure is logged.
     */
    protected void shareContentInBackground(int requestCode) {
        try {
            Bundle params = new Bundle();
            final Context context = getContext();
            if (requestCode == 303) {
                params.putString("link", "https://" + TravelGuideUtils.getUserProfileUrl(context));
                params.putString("caption", "journey.example");
                params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
                TripDao.getInstance(getContext()).savePost("link_dashboard", params);
                TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
            } else if (requestCode == 315) {
                params.putString("link", "https://" + TravelGuideUtils.getItineraryUrl(TripDao.getInstance(getContext())));
                params.putString("caption", "journey.example");
                params.putString("message", getString(R.string.Check_out_my_itinerary__));
                TripDao.getInstance(getContext()).savePost("link_itinerary", params);
                TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
            } else if (requestCode == 311) {
                params.putString("link", "https://" + TravelGuideUtils.getTripShareUrl(TripDao.getInstance(getContext())));
                params.putString("caption", "journey.example");
                params.putString("description", "");
                params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
                TripDao.getInstance(getContext()).savePost("link_journal", params);
                TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
    }

    /**
     * Returns null when the SDK has no current access token, otherwise that token's string.
     */
    public static String getCurrentToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        } else {
            return accessToken.getToken();
        }
    }


    public void shareBundle(final Bundle params, int requestCode){
        shareBundleWithCallback(params, shareCallback, requestCode);
    }

    /**
     * Stores requestCode for the callback, then builds link content from the link entry alone; a
     * blank link gives content without a URL. With canShareLink, the callback is registered on the
     * dialog before show, so the result returns through onActivityResult and the callback manager.
     */
    public final void shareBundleWithCallback(final Bundle params, FacebookCallback<Sharer.Result> shareCallback, int requestCode){
        this.requestCode = requestCode;
        String link = params.getString("link");
        ShareLinkContent.Builder sbuilder = new ShareLinkContent.Builder();
        if (!CommonUtils.isBlank(link)) {
            sbuilder.setContentUrl(Uri.parse(link));
        }
        ShareLinkContent shareLinkContent = sbuilder.build();
        if (canShareLink) {
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(shareLinkContent);
        } else {
            ShareApi.share(shareLinkContent, shareCallback);
        }
    }

    /**
     * A null bitmap shares nothing and reports nothing, though requestCode is still updated.
     */
    public final void sharePhoto(final Bitmap img, int requestCode){
        FacebookCallback<Sharer.Result> shareCallback = this.shareCallback;
        this.requestCode = requestCode;
        if (img != null) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(img).build();
            ArrayList<SharePhoto> photos = new ArrayList<>();
            photos.add(photo);
            SharePhotoContent photoContent = new SharePhotoContent.Builder().setPhotos(photos).build();
            if (canSharePhoto) {
                if (shareCallback !=null){
                    shareDialog.registerCallback(callbackManager, shareCallback);
                }
                shareDialog.show(photoContent);
            } else {
                ShareApi.share(photoContent, shareCallback);
            }
        }
    }

    /**
     * Shares a visit action on a point_of_interest Open Graph object. The image, url and start
     * time are added only when present, and the start time uses the US locale with a numeric zone
     * offset. The supplied callback, not the shareCallback field, gets the result.
     */
    public final void shareOpenGraphPoi(int requestCode, Date startDate, String url, String image, String title, FacebookHelper.ShareCallback shareCallback) {
        this.requestCode = requestCode;
        ShareOpenGraphObject.Builder object = new ShareOpenGraphObject.Builder().putString("og:type", ":point_of_interest").putString("og:title", title);
        if (!CommonUtils.isBlank(image)) {
            object.putString("og:image", image);
        }
        if (!CommonUtils.isBlank(url)) {
            object.putString("og:url", url);
        }
        if (startDate != null) {
            object.putString("point_of_interest:start_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(startDate));
        }
        ShareOpenGraphObject poi = object.build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType(":visit").putObject("point_of_interest", poi).build();
        ShareOpenGraphContent opengraphContent = new ShareOpenGraphContent.Builder().setPreviewPropertyName("point_of_interest").setAction(action).build();
        if (canShareLink) {
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(opengraphContent);
        } else {
            ShareApi.share(opengraphContent, shareCallback);
        }
    }


    protected boolean shareUnsupported(int type){
        // Shows message 93 and returns false for any type.
        showMessageId(93);
        return false;
    }

    public final void closeShareDialog(){
        // Dismisses the enclosing dialog when this fragment sits inside one; otherwise it asks the
        // activity to go back.
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismiss();
        } else {
            ((BaseMtripActivity) getActivity()).onBackAction();
        }
    }
}
