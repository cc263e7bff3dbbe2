/*
 * Runs the start screen for loading a voyage: initServices binds the views, configures a
 * one-button boom menu and sizes the header logo, then starts two background loads whose results
 * are applied on the UI thread. LoadVoyageTask looks up the booking, create-voyage and merge-user
 * offers and reveals the matching buttons, while loadVoyageInfo builds the welcome name, the group
 * logo and the days-to-next-trip text. Settings and data callbacks rerun these loads without the
 * logo, and the search toggle swaps the top bar. View fields are shared between these steps and
 * nulled in onDestroy, so late callbacks check isFinishing and the fields first.
 */
package com.velbevik.view.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.MtripActions;
import com.velbevik.model.Ancillary;
import com.velbevik.model.Description;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.VoyageQueries;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment.SettingsCallback;
import com.velbevik.view.fragment.setting.MorePanelDialog;
import com.velbevik.view.fragment.travel.ApprovalTravelFragment.ApprovalStateListener;
import com.velbevik.view.fragment.travel.TripListFragment.TripListCallbacks;
import com.velbevik.view.fragment.travel.addtravel.AddTravelDialog;
import com.velbevik.view.fragment.travel.addtravel.TravelCreateFragment.TravelActionListener;
import com.velbevik.view.travel.info.VoyageInfo;
import com.velbevik.view.web.FullScreenWebDialog;
import com.velbevik.view.web.LoginRequiredDialog;
import com.velbevik.view.web.LoginRequiredDialog.LoginListener;
import com.velbevik.view.web.WebPageDialog;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.io.File;

@SuppressLint("StaticFieldLeak")
public class GuideLoadVoyageActivity extends BaseMtripActivity implements OnClickListener, SettingsCallback, TravelActionListener,
        ApprovalStateListener, TripListCallbacks, LoginListener{
    /**
     * Shown while search is off and hidden while it is on, together with topBarLayout.
     */
    private View searchHideLayout;
    private View topBarLayout;
    private ImageView headerLogo;
    private TextView welcomeView;
    private TextView timeLeftView;
    private View homeButton;
    /**
     * Starts hidden in initServices and is made visible only when the create-new-voyage offer
     * exists.
     */
    BoomMenuButton boomMenuButton;
    TextView bookPageButton;
    TextView importTravelButton;
    private View welcomeLayout;

    @Override
    public final void onBackAction() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are dropped after super.onDestroy; background tasks that finish later check
        // isFinishing or null fields and skip their view updates.
        this.searchHideLayout = (View) null;
        this.welcomeLayout = (View) null;
        this.headerLogo = (ImageView) null;
        this.timeLeftView = (TextView) null;
        this.welcomeView = (TextView) null;
        this.bookPageButton = (TextView) null;
        this.importTravelButton = (TextView) null;
        this.homeButton = (View) null;
        this.boomMenuButton = (BoomMenuButton) null;
        this.topBarLayout = (View) null;
    }

    @Override
    public final void onSearchToggled(boolean active) {
        // Search callbacks can arrive while the activity is finishing or before initServices has
        // bound the views, so both cases are guarded.
        if(!isFinishing()) {
            if (this.searchHideLayout != null && this.topBarLayout != null) {
                // An active search hides both the top bar and the hideable section; ending the
                // search shows both again and closes the soft keyboard.
                this.topBarLayout.setVisibility(active ? View.GONE : View.VISIBLE);
                this.searchHideLayout.setVisibility(!active ? View.VISIBLE : View.GONE);
                if (!active) {
                    AppUtils.hideKeyboard(this);
                }
            }
        }
    }

    @Override
    public final void onTravelCreated(int tripId) {
        // Passes the id of the newly created trip and this activity to
        // MtripActions.deleteTourAndRefresh.
        MtripActions.deleteTourAndRefresh(tripId, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Clears the stored LAST_TIM_POPUP preference whenever this activity is created, including
        // recreation from saved state.
        this.prefs.removeKey("LAST_TIM_POPUP");
    }

    @Override
    public final void onSettingsChanged() {
        // Settings can change which offers exist and the import button title, so both are
        // reloaded; the voyage info reload passes false, so the current header logo is left as it
        // is.
        loadBookingPages();
        if (importTravelButton != null) {
            this.importTravelButton.setText(TravelGuideUtils.getImportTitleRes());
        }
        loadVoyageInfo(false);
        // The settings change is also forwarded to the fragment held in the guideLoadVoyageRoot
        // container, if one is attached.
        final SettingsCallback f = (SettingsCallback) getSupportFragmentManager().
                findFragmentById(R.id.guideLoadVoyageRoot);
        if (f != null) {
            f.onSettingsChanged();
        }
    }

    private void loadBookingPages() {
        // Each call starts a new task, so several can run at once and whichever finishes last sets
        // the buttons.
        new LoadVoyageTask().execute(new Void[0]);
    }

    /**
     * Loads the booking, create-voyage and merge-user offers and shows their buttons; the buttons'
     * listeners call back into this task.
     */
    final class LoadVoyageTask extends AsyncTask<Void, Void, com.velbevik.dao.entity.Ancillary[]> {
            /**
             * Runs the three offer lookups off the UI thread.
             */
            @Override
            protected final com.velbevik.dao.entity.Ancillary[] doInBackground(Void... unused) {
                return findBookingAncillaries();
            }

            @Override
            protected final void onPostExecute(com.velbevik.dao.entity.Ancillary[] ancillaries) {
                super.onPostExecute(ancillaries);
                // A null array means a lookup failed, and the buttons keep their previous state;
                // otherwise the array always has three slots, and any of them may be null.
                if (!isFinishing() && ancillaries != null) {
                    // The booking button is only ever shown here, never hidden, so it stays
                    // visible after a later load that finds no booking offer.
                    com.velbevik.dao.entity.Ancillary firstAnc = ancillaries[0];
                    if (firstAnc != null) {
                        final GuideLoadItemListener bookingListener =
                                new GuideLoadItemListener(this, firstAnc);
                        bookPageButton.setText(firstAnc.name);
                        bookPageButton.setVisibility(View.VISIBLE);
                        bookPageButton.setOnClickListener(bookingListener);
                    }
                    // A create-new-voyage offer reveals the boom menu that initServices hid.
                    if (ancillaries[1] != null) {
                        boomMenuButton.setVisibility(View.VISIBLE);
                    }
                    // With no merge-user offer the button is hidden again, so a refresh through
                    // getCount can take it away after it was shown.
                    if (ancillaries[2] != null) {
                        importTravelButton.setVisibility(View.VISIBLE);
                        importTravelButton.setOnClickListener(new GuideLoadSetupListener(this));
                    }
                    else {
                        importTravelButton.setVisibility(View.GONE);
                    }
                }
            }

            // 0: booking page, 1: create new voyage, 2: merge user
            private com.velbevik.dao.entity.Ancillary[] findBookingAncillaries() {
                com.velbevik.dao.entity.Ancillary[] ancillaries = null;
                // All three lookups share one try: an exception in any of them discards the
                // results already found and returns null.
                try {
                    ancillaries = new com.velbevik.dao.entity.Ancillary[] {
                            Ancillary.findOffer("booking_page", false,
                                    TripDao.getInstance(getApplicationContext())),
                            Ancillary.findOffer("create_new_voyage", true,
                                    TripDao.getInstance(getApplicationContext())),
                            Ancillary.findOffer("merge_user", true,
                                    TripDao.getInstance(getApplicationContext())) };
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return null;
                }
                return ancillaries;
            }

            // Called by the booking button and the import button.
            void processClickItem(com.velbevik.dao.entity.Ancillary offer) {
                // Shows the offer's url in a WebPageDialog on this activity's support fragment
                // manager.
                WebPageDialog.show(getSupportFragmentManager(), -1, offer.url, false, true, false);
            }

            void finishOrShowDialog() {
                // Launches the AppNavigator target 48976 with this activity as the context.
                AppNavigator.launch((Context) GuideLoadVoyageActivity.this, 48976);
            }
    }

    private void loadVoyageInfo(boolean changeLogo) {
        // The anonymous task reads this copy in both its background and UI steps.
        final boolean loadLogo = changeLogo;
        new AsyncTask<Void, Void, VoyageInfo>() {
            @Override
            protected final VoyageInfo doInBackground(Void... unused) {
                return buildVoyageInfo();
            }

            private VoyageInfo buildVoyageInfo() {
                // VoyageInfo fields are reused: title holds the user's first name, description the
                // logo file name, imageUrl the group's large picture URL and path the next-trip
                // text.
                VoyageInfo info = new VoyageInfo();
                try {
                    TripDao tripDao = TripDao.getInstance(getApplicationContext());
                    // The first name comes from the stored user data, read through the DAO's app
                    // context.
                    info.title = AppPreferences.getInstance(tripDao.appContext).loadUserData(tripDao.appContext).getFirstName(tripDao.appContext);
                    // The logo is looked up only on the load from initServices; onSettingsChanged
                    // and onDataLoaded pass false.
                    if (loadLogo) {
                        GroupInfo agency = GroupInfo.findByGroupId(
                                AppPreferences.getUserIdShare(tripDao.appContext), tripDao);
                        if (agency != null) {
                            String path = AppPaths.getInstance(tripDao.appContext).getGraphicsDir() + "/" + agency.getLogoFileName();
                            File file = new File(path);
                            // The logo counts as available if it is cached in the graphics
                            // directory or a remote picture URL is set; otherwise description
                            // stays null and no logo is shown.
                            if (file.exists() || !CommonUtils.isBlank(agency.pictureBig)) {
                               info.description = agency.getLogoFileName();
                               info.imageUrl = agency.pictureBig;
                            }
                        }
                    }

                    int daysUntilNext = VoyageQueries.getDaysUntilNextTrip(tripDao);
                    // Only a positive day count produces text; zero or a negative count leaves
                    // path null, so onPostExecute hides the time-left view. For 3 days the string
                    // resource is formatted with "3".
                    if (daysUntilNext > 0) {
                        info.path = getString(R.string.Your_next_trip_starts_in_STRING_days, String.valueOf(daysUntilNext));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    // A failure keeps whatever fields were set before it, so the name can still
                    // show even if the countdown lookup throws.
                    return info;
                }
                return info;
            }

            @Override
            protected final void onPostExecute(VoyageInfo voyageInfo) {
                super.onPostExecute(voyageInfo);
                if (!isFinishing() && voyageInfo != null) {
                    // The logo view is only made visible here, and only when a logo file name was
                    // found.
                    if (loadLogo && !CommonUtils.isBlank(voyageInfo.description) && headerLogo != null) {
                        headerLogo.setVisibility(View.VISIBLE);
                        // ImageLoader gets the file name, the remote URL and the graphics
                        // directory, and loads the result into headerLogo.
                        ImageLoader.loadFromUrl(voyageInfo.description, voyageInfo.imageUrl, headerLogo,
                                AppPaths.getInstance(getApplicationContext()).getGraphicsDir());
                    }

                    // Checked again because onDestroy may have nulled these views.
                    if (!isFinishing() &&
                            welcomeView != null &&
                            timeLeftView != null) {
                        // welcomeLayout is shown when either the name or the countdown is present;
                        // it is not hidden here when both are blank.
                        if (!CommonUtils.isBlank(voyageInfo.title)) {
                            welcomeLayout.setVisibility(View.VISIBLE);
                            welcomeView.setVisibility(View.VISIBLE);
                            welcomeView.setText(getString(R.string.Welcome_STRING__, voyageInfo.title));
                        } else {
                            welcomeView.setVisibility(View.GONE);
                        }

                        if (!CommonUtils.isBlank(voyageInfo.path)) {
                            welcomeLayout.setVisibility(View.VISIBLE);
                            timeLeftView.setText(voyageInfo.path);
                            timeLeftView.setVisibility(View.VISIBLE);
                        }
                        else {
                            timeLeftView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }.execute(new Void[0]);
    }

    @Override
    public final void onDataLoaded() {
        // New data can change the next-trip countdown, so the info is rebuilt without reloading
        // the logo.
        loadVoyageInfo(false);
    }

    @Override
    public final void onDataCleared() {
        // With the data cleared the countdown is out of date, so only the time-left view is hidden
        // and the welcome name stays.
        if (!isFinishing() && this.timeLeftView != null) {
            this.timeLeftView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onTravelUpdated(int state) {}

    @Override
    public final void onFormValidated() {}

    @Override
    public void onClick(View v) {
        final String url = "";
        // Only homeBtn is handled; any other view id falls to the default case and does nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.homeBtn:
                // A non-blank url selects the login-required dialog; otherwise the app description
                // HTML is shown.
                if (!CommonUtils.isBlank(url)) {
                    new AsyncTask<Void, Void, com.velbevik.dao.entity.Ancillary>() {
                        @Override
                        protected final com.velbevik.dao.entity.Ancillary doInBackground(Void... unused) {
                            if (GuideLoadVoyageActivity.this != null) {
                                return Ancillary.findOffer("booking_page", false, TripDao.getInstance(getApplicationContext()));
                            }
                            return null;
                        }

                        @Override
                        protected final void onPostExecute(com.velbevik.dao.entity.Ancillary ancillary) {
                            super.onPostExecute(ancillary);
                            if (!isFinishing()) {
                                String path = "";
                                // Without a booking offer, or when the offer url is blank, the
                                // dialog gets an empty path.
                                if (ancillary != null && !CommonUtils.isBlank(ancillary.url)) {
                                    path = ancillary.url;
                                }
                                // Shows the login-required dialog with the access-your-trips text.
                                LoginRequiredDialog.showWithLoginText(getSupportFragmentManager(), path,
                                        LoginRequiredDialog.getAccessYourTripsText(getApplicationContext()));
                            }
                        }
                    }.execute(new Void[0]);
                    return;
                } else {
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected final String doInBackground(Void... unused) {
                            return findDescriptionHtml();
                        }

                        private String findDescriptionHtml() {
                            try {
                                // Lookup errors are logged and give null, which onPostExecute
                                // treats like blank HTML and shows nothing.
                                Description description = Description.findAppDescription(
                                        TripDao.getInstance(getApplicationContext()));
                                if (description != null) {
                                    return description.textHtml;
                                }
                            } catch (Exception e) {
                                AppUtils.logThrowable(e, false);
                            }
                            return null;
                        }

                        @Override
                        protected final void onPostExecute(String html) {
                            super.onPostExecute(html);

                            if (isFinishing()) return;

                            if (!CommonUtils.isBlank(html)) {
                                // The HTML is shown in a full-screen web dialog, with the two
                                // remaining arguments empty.
                                FullScreenWebDialog.showDialog(getSupportFragmentManager(), html, "", "");
                            }
                        }
                    }.execute(new Void[0]);
                }
        }
    }

    @Override
    public final void onLoginRequested() {}

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // The layout is set first because every findViewById below depends on it, and the views
        // are bound before the loads at the end start because their callbacks use these fields.
        setContentView(R.layout.guide_load_voyage_activity);
        this.searchHideLayout = findViewById(R.id.canBeHiddenForSearchLL);
        this.topBarLayout = findViewById(R.id.top_bar_layoutFL);
        AnalyticsLogger.logActivityView("Load travel");
        this.homeButton = findViewById(R.id.homeBtn);
        String url = "";
        // A blank url hides the home button and leaves it without a click listener; otherwise this
        // activity handles its clicks.
        if (CommonUtils.isBlank(url)) {
            this.homeButton.setVisibility(View.GONE);
        } else {
            this.homeButton.setVisibility(View.VISIBLE);
            this.homeButton.setOnClickListener(this);
        }
        this.boomMenuButton = (BoomMenuButton) findViewById(R.id.bmb);
        if (this.boomMenuButton != null) {
            // Hidden until LoadVoyageTask finds a create-new-voyage offer.
            this.boomMenuButton.setVisibility(View.GONE);
            AppUtils.alwaysTrue();
            // One piece and one button placement match the single builder added below.
            PiecePlaceEnum places = PiecePlaceEnum.DOT_1;
            ButtonPlaceEnum buttonPlace = ButtonPlaceEnum.SC_1;
            this.boomMenuButton.setPiecePlaceEnum(places);
            this.boomMenuButton.setButtonPlaceEnum(buttonPlace);
            Context ctx = getApplicationContext();
            Typeface typeface = FontManager.getStyledFont(R.style.Headline, ctx);
            int normalColor = AppUtils.getColorValue(ctx, R.color.mainColor);
            int pressedColor = AppUtils.getColorValue(ctx, R.color.mainColor_pressed);
            // Clicks on the menu button itself go to a GuideLoadRetryListener built with this
            // activity.
            this.boomMenuButton.setOnClickListener(new GuideLoadRetryListener(this));
            // The single button uses the Headline font for its ":" icon text and the main colours
            // for its normal and pressed states, and R.string.Add is both its label and its id.
            com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder detailsBuilder = new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder()
                    .iconText(":").iconTypeface(typeface).normalColor(normalColor).highlightedColor(pressedColor).normalTextRes(R.string.Add);
            detailsBuilder = detailsBuilder.buttonId(R.string.Add);
            this.boomMenuButton.addBuilder(detailsBuilder.buttonSize(AppUtils.ICON_SIZE_PX));
        }
        findViewById(R.id.settingTv).setOnClickListener(new GuideLoadCloseListener(this));
        this.headerLogo = (ImageView) findViewById(R.id.hearderLogoIV);
        this.bookPageButton = (TextView) findViewById(R.id.bookAPageBTN);
        this.importTravelButton = (TextView) findViewById(R.id.importTravelBtn);
        this.welcomeLayout = findViewById(R.id.parentWelcomeLL);
        this.welcomeView = (TextView) findViewById(R.id.welcome_user_tv);
        this.timeLeftView = (TextView) findViewById(R.id.time_left_before_dep_tv);
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
        // Logo height is the larger of a quarter of the screen height and 150 scaled to the
        // display density; on a 1920 px tall screen where 150 scales to 450 px, that is max(480,
        // 450) = 480 px.
        int paddingPx = (int) (preferences.screenHeight * 0.25);
        int minPaddingPx = AppUtils.scaleToDensity(150, getResources().getDisplayMetrics());
        this.headerLogo.getLayoutParams().height = Math.max(paddingPx, minPaddingPx);
        // Width is half the screen width, for example 540 px on a 1080 px wide screen.
        this.headerLogo.getLayoutParams().width = preferences.screenWidth / 2;
        // Only this load fetches the group logo; the booking offers load in parallel with it.
        loadVoyageInfo(true);
        loadBookingPages();
    }

    /**
     * Shows MorePanelDialog on the given activity's support fragment manager.
     */
    static void openSettings(GuideLoadVoyageActivity activity) {
        MorePanelDialog.showPanel(activity.getSupportFragmentManager());
    }

    /**
     * Shows AddTravelDialog on the given activity's support fragment manager, with its flag set to
     * true.
     */
    static void openAddTravel(GuideLoadVoyageActivity activity) {
        AddTravelDialog.showDialog(activity.getSupportFragmentManager(), true);
    }
}
