/*
 * Shows a popup for one guide: its title, a flag for each language when there are several, and
 * buttons whose clicks become numeric action codes for a host. When the activity is created, the
 * dialog sends a tracking event and loads the guide on a background thread. A progress view stays
 * up until the result arrives, and the button texts and visibility are then set from whether the
 * guide is free. Each button click goes through dispatchResult, which hands the code to a
 * GuideDialogListener host and closes the dialog. The view fields are filled in onViewCreated and
 * cleared in onDestroy, so they are only usable between those two calls.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.GuideCatalog;
import com.velbevik.model.Guide;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;

import java.util.ArrayList;

/**
 * This dialog displays the guide title and languages
 */
public class GuideDialog extends LocationPermissionFragment implements View.OnClickListener {
    private TextView restoreButton;
    private TextView addCouponButton;
    private TextView previousButton;
    private TextView titleView;
    private View buyButton;
    private View progressView;
    private ViewGroup flagContainer;
    private final boolean flagPending = false;

    /**
     * Asks BaseDialog.dismissTag to close any dialog registered under the class-name tag, then
     * shows a new instance under that same tag.
     */
    public static void showDialog(FragmentManager aSupportFragmentManager) {
        BaseDialog.dismissTag(aSupportFragmentManager, GuideDialog.class.toString());
        GuideDialog newFragment = new GuideDialog();
        newFragment.show(aSupportFragmentManager, GuideDialog.class.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clean up the view
        if (flagContainer != null) {
            flagContainer.removeAllViews();
            flagContainer = null;
        }
        // These references are set again only when onViewCreated runs for a new view.
        buyButton = null;
        restoreButton = null;
        titleView = null;
        addCouponButton = null;
        previousButton = null;
        progressView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  initialise the dialog
        return inflater.inflate(R.layout.dialog_guide_in_app_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context c = getContext();
        progressView = view.findViewById(R.id.buttonPG);
        // the dialog takes at least two thirds of the screen width
        int dialogWidth = AppPreferences.getInstance(c).screenWidth;
        // Integer division rounds the removed third down: a 1080-pixel screen gives 1080 - 360 =
        // 720, and a 1000-pixel screen gives 1000 - 333 = 667.
        dialogWidth -= dialogWidth / 3;
        view.findViewById(R.id.mainViewRL).setMinimumWidth(dialogWidth);
        // initialise the title
        titleView = (TextView) view.findViewById(R.id.titleTV);
        // initialise the add coupon button
        addCouponButton = (TextView) view.findViewById(R.id.addCouponCodeBtn);
        // set backgound
        addCouponButton.setBackgroundResource(R.drawable._dialog_button_cancel_bkg_light_grey_border_rounded);
        addCouponButton.setOnClickListener(this);
        // find the flag list holder
        flagContainer = (ViewGroup) view.findViewById(R.id.flag_icon_list);
        // trigger event restore purchased
        restoreButton = (TextView) view.findViewById(R.id.restorePurchasedBtn);
        restoreButton.setText(getString(R.string.Restore_purchased));
        restoreButton.setVisibility(View.VISIBLE);
        restoreButton.setOnClickListener(this);
        // trigger event buy
        buyButton = view.findViewById(R.id.buyBtn);
        buyButton.setOnClickListener(this);
        // trigger event previous
        previousButton = (TextView) view.findViewById(R.id.previousBtn);
        previousButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a fixed code for dispatchResult: coupon 40, previous 41, buy 43,
        // restore 44.
        switch (view.getId()) {
            case R.id.previousBtn:
                // The previous code is not sent inside the click. An AsyncTask with an empty
                // background step delivers 41 from onPostExecute, in a later main-thread pass
                // after the background thread returns.
                new AsyncTask<Void, Void, Object>() {

                    @Override
                    protected Object doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute((Void) result);
                        dispatchResult(41);
                    }
                }.execute();
                break;
            case R.id.addCouponCodeBtn:
                dispatchResult(40);
                break;
            case R.id.restorePurchasedBtn:
                // requires an internet connection
                if (((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
                    getContext();
                    new EventParamsBuilder();
                    // add the tracking event to restore button
                    TrackingHelper.sendEvent("Container", "Container_Restore", "", false, false, getContext());
                    // This line is only reached when the network check passed; otherwise nothing
                    // is tracked or sent, and the dialog stays open.
                    dispatchResult(44);
                }
                break;
            case R.id.buyBtn:
                dispatchResult(43);
                break;
        }
    }

    /**
     * The parent fragment is tried first, then the activity; if neither implements
     * GuideDialogListener the code is dropped. The dialog is dismissed in every case, so each
     * dispatched press closes it.
     */
    private void dispatchResult(int aPlanId) {
        if (getParentFragment() instanceof GuideDialogListener) {
            ((GuideDialogListener) getParentFragment()).onGuideAction(aPlanId);
        } else if (getActivity() instanceof GuideDialogListener) {
            ((GuideDialogListener) getActivity()).onGuideAction(aPlanId);
        }
        // close the dialog
        dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reference to context and activity
        final Context context = getContext();
        getContext();
        // analytics event
        final EventParamsBuilder analyticsEvent = new EventParamsBuilder();
        @SuppressWarnings("ConstantConditions")
        String currentApp = AppSettings.getInstance(context).getAppNameFor(context);
        analyticsEvent.putString("item_id", currentApp);
        analyticsEvent.putString("type", "destination");
        analyticsEvent.putString("item_name", AppSettings.getInstance(context).getAppName());
        TrackingHelper.sendEvent("Container", "Container_Popup", AppSettings.getInstance(context).getAppNameFor(context), false, false, context);
        // The steps run in order: onPreExecute shows the progress view on the main thread,
        // doInBackground calls loadGuide off it, and onPostExecute fills the views back on the
        // main thread.
        new AsyncTask<Void, Void, Guide>() {
            @Override
            protected Guide doInBackground(Void... params) {
                return loadGuide();
            }

            @Override
            protected void onPostExecute(final Guide guide) {
                super.onPostExecute(guide);
                //  check the activity is available and active
                if (!isActivityUnavailable()) try {
                    Context context = getContext();
                    boolean free = guide.free;
                    // set the preview buton text to the proper value
                    previousButton.setText(free ? R.string.Download : R.string.Free_preview);
                    // hide the buy and my code button if this is a free guide
                    addCouponButton.setVisibility(free ? View.GONE : View.VISIBLE);
                    buyButton.setVisibility(free ? View.GONE : View.VISIBLE);
                    // get the guide name
                    titleView.setText(guide.getTitle(context));
                    // get the language list
                    ArrayList<String> guideLanguages = guide.getLanguages();
                    // show flags only if there is more than one language
                    if (guideLanguages.size() > 1) {
                        //  inflater for the flag rows
                        LayoutInflater inflater;
                        //noinspection ConstantConditions
                        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // set the margins for the flag rows
                        int margin = AppUtils.scaleToDensity(5, getResources().getDisplayMetrics());
                        // The 5 density-independent units become pixels through
                        // AppUtils.scaleToDensity and are applied on all four sides. This one
                        // LayoutParams instance is shared by every flag row.
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llp.setMargins(margin, margin, margin, margin);
                        // loop thru the language list and create its flags
                        View crv;
                        for (String crl : guideLanguages) {
                            crv = inflater.inflate(R.layout.guide_in_app_items_details_flag_row, null, false);
                            // The flag image is looked up by resource name, the language string
                            // plus "_flag", so "fr" asks for "fr_flag". One row is added per
                            // language, in list order.
                            crv.findViewById(R.id.photoIV).setBackgroundResource(TravelGuideUtils.getDrawableId(crl + "_flag", context));
                            // add the view
                            flagContainer.addView(crv, llp);
                        }
                    } else {
                        // a single language: hide the flag background
                        getView().findViewById(R.id.optionDisplayBackground).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    progressView.setVisibility(View.GONE);
                }
            }

            // load the guide information
            private Guide loadGuide() {
                // Returns the guide that GuideCatalog finds for the fixed id and the current app
                // name. Any exception is logged and becomes a null result, which onPostExecute
                // then receives.
                try {
                    // reference to context and activity
                    final Context context = getContext();
                    String id_guide = "buenos_aires_buenos_aires";
                    String currentApp = AppSettings.getInstance(context).getAppNameFor(context);
                    return GuideCatalog.findGuide(currentApp, id_guide, context);
                } catch (Exception e) {
                    // log the exception
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // show the progress indicator
                progressView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Location results are ignored by this dialog.
     */
    @Override
    public final void onLocationResult(int aRequestCode, int aResultCode, Location aLocation) {
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }

    /**
     * Implemented by a parent fragment or an activity to receive the action codes that
     * dispatchResult sends.
     */
    public interface GuideDialogListener {
        void onGuideAction(int action);
    }
}
