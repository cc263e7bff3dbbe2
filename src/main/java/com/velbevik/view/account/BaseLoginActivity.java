package com.velbevik.view.account;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CityDownloader;
import com.velbevik.action.MtripActions;
import com.velbevik.http.HttpResult;
import com.velbevik.api.AccountApi;
import com.velbevik.api.GuideApi;
import com.velbevik.api.GuideCatalog;
import com.velbevik.dao.DownloadDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.GuideState;
import com.velbevik.dao.guide.sync.GuideConfig;
import com.velbevik.model.Ancillary;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Trip;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.web.LoginRequiredDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen with email/password authentication and an optional booking activation mode.
 */
@SuppressLint("StaticFieldLeak") public class BaseLoginActivity extends BaseMtripActivity implements LoginRequiredDialog.LoginListener {

    /**
     * The button that starts the login.
     */
    protected WaitingButton validateButton;

    /**
     * The email address (or user name) to authenticate.
     */
    protected EditTextMtrip emailField;
    /**
     * The password or other verification.
     */
    protected EditTextMtrip passwordField;
    /**
     * The button to send a password reminder.
     */
    protected WaitingButton forgotPasswordButton;
    /**
     * The layout with the password/forgot button.
     */
    protected View passwordLayout;
    /**
     * The layout with the email address/user name.
     */
    protected View nameLayout;
    /**
     * The layout with the saved bookings to choose.
     */
    private View bookingRefLayout;
    /**
     * The main view.
     */
    View mainLayout;
    /**
     * Whether the activity was started to activate a booking.
     */
    private boolean bookingMode;
    /**
     * A field to input the booking ID.
     */
    private EditTextMtrip bookingIdField;

    /**
     * Reacts to the broadcast matching the filter below; fbMode 122 resets the app to its default
     * guide and then routes to ads, the guide or the trip.
     */
    private final BroadcastReceiver fbModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the activity is closing; skip work whose results would
            // target a dead screen.
            if (isFinishing()) {
                return;
            }
            final int fbMode = intent.getIntExtra("fbMode", -1);
            if (fbMode == 122) {
                new AsyncTask<Void, Void, GuideState>() { // update the default guide
                    boolean showLayout = true;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    // Database and settings work runs off the main thread; a null state means
                    // loading failed and was logged.
                    @Override protected GuideState doInBackground(Void... params) {
                        return loadDefaultGuide();
                    }

                    @Override
                    protected void onPostExecute(GuideState state) {
                        super.onPostExecute(state);
                        try {
                            if (isFinishing()) {
                                return;
                            }
                            // Navigate only when the guide is usable now: fully downloaded or not
                            // needing an update.
                            if (state != null && (state.isAllReady() || !state.needsUpdate())) {
                                new AsyncTask<Void, Void, Boolean[]>() {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // Message 95 is sent before the check and again after
                                        // navigation, bracketing the background work.
                                        sendEmptyHandlerMessage(95);
                                    }

                                    @Override protected Boolean[] doInBackground(Void... params) {
                                        return checkVoyageStatus();
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean[] promoFlags) {
                                        super.onPostExecute(promoFlags);
                                        // checkVoyageStatus returns a two-element array, so
                                        // indexes 0 and 1 are always present; index 0 wins over
                                        // index 1.
                                        if (promoFlags[0]) {
                                            AppNavigator.openAds(BaseLoginActivity.this);
                                        } else if (!promoFlags[1]) {
                                            AppNavigator.startGuideActivity(BaseLoginActivity.this);
                                        } else {
                                            AppNavigator.openTrip(BaseLoginActivity.this, true);
                                        }
                                        sendMessageWithArg(95);
                                    }

                                    private Boolean[] checkVoyageStatus() {
                                        try {
                                            AppState.getState(getApplicationContext()).reset(getApplicationContext());
                                            return VoyageQueries.getPromoFlags(TripDao.getInstance(getApplicationContext()));
                                        } catch (Exception e) {
                                            AppUtils.logThrowable(e, false);
                                        }
                                        // On failure both flags are false, which routes to the
                                        // guide activity.
                                        return new Boolean[]{false, false};
                                    }
                                }.execute();
                            }

                            // if the local guide is out of date
                            if (state != null && !state.isAllReady() && showLayout) {
                                // download it in background
                                CityDownloader.startCityUpdate(BaseLoginActivity.this, state.guideName, false, -1, false);
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }

                    // the app will always be for a certain city
                    private GuideState loadDefaultGuide() {
                        try {
                            Context applicationContext = getApplicationContext();
                            TripDao tripDao = TripDao.getInstance(applicationContext);
                            // Takes the first config key; an empty list throws and the method
                            // returns null.
                            String defaultGuide = GuideCatalog.getConfigKeys("buenos_aires_buenos_aires", applicationContext).get(0);
                            AppSettings.saveAppName(defaultGuide, applicationContext);
                            AppSettings.setCategoryPoiTranslated(false, applicationContext);
                            AppSettings.setFilterCityPoiTranslated(false, applicationContext);
                            DestinationQueries.clearDestinations(tripDao);
                            if (AppPreferences.isUserRegistered(applicationContext)) {
                                prefs.clearUserData(applicationContext, tripDao);
                            }
                            GuideQueries.selectGuide(defaultGuide, TripDao.getInstance(getApplicationContext()));
                            DownloadDao downloadDao = DownloadDao.getInstance(applicationContext);
                            GuideConfig.deactivateSubjects(downloadDao);
                            com.velbevik.dao.entity.Ancillary.deactivateAll(downloadDao);
                            return CityDownloader.buildCityStatus(applicationContext, defaultGuide, false, -1, false, true, true);
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                        return null;
                    }
                }.execute();
            }
        }
    };

    /**
     * Action string of the broadcast handled by fbModeReceiver.
     */
    private IntentFilter filter = new IntentFilter("ba7.ar.gob.buenosaires.baturismo");

    @Override
    public final void onPositive(int dialogId, String value, Object data) {
        super.onPositive(dialogId, value, data);
        // 21232331 identifies the support dialog; its action opens a mail composer to the support
        // address.
        if (dialogId == 21232331) { // write to the support address
            try {
                startActivity(new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@guides.example", null)));
                return;
            } catch (Exception e) {
                AppNavigator.showMessage(this, e.getMessage());
                return;
            }
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        // log this to Analytics
        AnalyticsLogger.logActivityView("Login");
        // show the login form
        setContentView(R.layout.guide_mtrip_login);
        mainLayout = findViewById(R.id.layoutMainLL); // get the main view
        // get whether the activity activates a booking
        Intent intent = getIntent();
        // Modes 48976 and 48974686 are the booking-activation modes; onBackAction checks the same
        // two values.
        this.bookingMode = intent != null && (
                intent.getIntExtra("MODE_KEY", -1) == 48976
                        || intent.getIntExtra("MODE_KEY", -1) == 48974686
        );
        // get the booking selection and hide it
        bookingRefLayout = findViewById(R.id.booking_ref_login_ll);
        if (bookingRefLayout != null) {
            bookingRefLayout.setVisibility(View.GONE);
        }
        // isBlank("") holds for an empty string, so initialLoad is always true and the slide
        // animation and blurred background always run.
        boolean initialLoad = this.bookingMode || CommonUtils.isBlank("");
        mainLayout.setVisibility(View.INVISIBLE); // hide the main content temporarily
        if (initialLoad) {
            // get the initial animation we want (a slide from bottom)
            AppUtils.alwaysTrue();
            Animation moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
            mainLayout.startAnimation(moveAnimation); // and start the animation
            // The main layout becomes visible through AnimationStarter after the slide animation's
            // duration.
            new Handler().postDelayed(new AnimationStarter(this), moveAnimation.getDuration());
            final boolean showLayout = initialLoad;

            new AsyncTask<Void, Void, Bitmap>() { // load/transform the bitmap
                @Override protected Bitmap doInBackground(Void... params) {
                    // Blurs the splash bitmap off the main thread; the result becomes the login
                    // background.
                    return MtripActions.blur(AppUtils.getDrawableBitmap(getResources(), R.drawable.mtrip_splash_screen), getApplicationContext());
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    AppHelper.setViewBackground(findViewById(R.id.bkgLoginIV), new BitmapDrawable(getResources(), result));
                    // showLayout equals initialLoad, which is true here, so visibility is left to
                    // AnimationStarter.
                    if (!showLayout) {
                        mainLayout.setVisibility(View.VISIBLE); // show the main layout
                    }
                }
            }.execute();
        }

        // now find the text fields
        if (this.bookingMode) {
            // we can display a different button value
            ((TextView) findViewById(R.id.enterBtn)).setText(TravelGuideUtils.getImportTitleRes());
        }
        emailField = (EditTextMtrip) findViewById(R.id.nameET);
        passwordField = (EditTextMtrip) findViewById(R.id.couponET);
        passwordLayout = findViewById(R.id.passwordLL);
        nameLayout = findViewById(R.id.nameLL);
        bookingIdField = (EditTextMtrip) findViewById(R.id.bookindIdET);

        findViewById(R.id.helpITV).setVisibility(View.GONE);

        findViewById(R.id.bookingNumberLL).setVisibility(View.GONE); // hide the booking number field

        // style the activity for this case
        if (this.bookingMode) {
            View toolBarTopLL = findViewById(R.id.toolBarTopLL);
            if (toolBarTopLL != null) {
                toolBarTopLL.setVisibility(View.VISIBLE);
                findViewById(R.id.backBtn).setOnClickListener(new BackButtonListener(this));
            }
        }

        bookingIdField.setInputType(InputType.TYPE_CLASS_TEXT); // plain text input
        // get the mode we will use
        final int mode = intent != null ? intent.getIntExtra("MODE_KEY", -1) : -1;

        // attach the buttons for the asynchronous calls
        validateButton = (WaitingButton) findViewById(R.id.waitingValidationBtn); // the button that will call the Login API
        forgotPasswordButton = (WaitingButton) findViewById(R.id.waitingForgotPasswordBtn); // for the lost password reminder
        WaitingButton waitingLoginOld = (WaitingButton) findViewById(R.id.waitingRequestDetailsLoginBtn);
        WaitingButton waitingRegisterBtn = (WaitingButton) findViewById(R.id.waitingRegisterBtn);
        validateButton.setWaitingTask(new WaitingButton.WaitingTask() { // the button works asynchronously. here we can pass what it will do
            @Override
            public Object computeResult() {
                // Runs off the main thread inside WaitingButton; it reads the text fields and may
                // make network calls.
                return performLogin(bookingIdField, mode);
            }

            @Override
            public boolean isSuccessful(Object result) {
                // Returning true means the next screen was opened.
                return handleLoginResult((HttpResult<Object>) result, mode);
            }

            @Override
            public boolean canStart() {
                return validateFields();
            }

            @Override
            public void onBeforeTask() {
                disableFields();
            }
        });
        forgotPasswordButton.setWaitingTask(new WaitingButton.WaitingTask() { // send a password reminder
            @Override
            public Object computeResult() {
                // The result is an HTTP-like status: 200 sent, 201 account problem, -1 connection
                // failure, others mean an unknown email.
                return AccountApi.sendPasswordReset(emailField.getText().toString(), getApplicationContext());
            }

            @Override
            public boolean isSuccessful(Object result) {
                Integer resultInt = (Integer) result;
                // Checked before touching views because the reminder may finish after the screen
                // closes.
                if (isFinishing()) {
                    return false;
                }

                if (validateButton != null) {
                    // Re-enables the login button disabled in onBeforeTask, whatever the outcome.
                    validateButton.setEnabled(true);
                }

                String email = emailField.getText().toString();

                if (resultInt == 200) { // reminder sent
                    AppNavigator.showOkDialogOne(BaseLoginActivity.this, getString(
                            R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING,
                            email));
                } else if (resultInt == 201) {
                    AppNavigator.showOkDialogOne(BaseLoginActivity.this, getString(
                            R.string.There_s_an_error_with_your_account__We_can_t_send_the_e_mail__));
                } else if (resultInt == -1) {
                    AppNavigator.showOkDialogOne(BaseLoginActivity.this, getString(
                            R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                            "support@guides.example"));
                } else {
                    AppNavigator.showOkDialogOne(BaseLoginActivity.this, getString(
                            R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
                            email));
                }

                // Always false so the button resets and the user can continue from this screen.
                return false;
            }

            @Override
            public boolean canStart() {
                // Fewer than two characters cannot be a usable email or user name.
                if (emailField == null || emailField.getText().toString().length() < 2) { // password recovery needs the email or username
                    showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
                    return false;
                }

                return true;
            }

            @Override
            public void onBeforeTask() {
                if (validateButton != null) {
                    validateButton.setEnabled(false);
                }
            }
        });

        if (waitingLoginOld != null) { // hide the details button
            waitingLoginOld.setVisibility(View.GONE);
        }

        if (waitingRegisterBtn != null) { // hide registration
            waitingRegisterBtn.setVisibility(View.GONE);
        }
        findViewById(R.id.skipLoginBtn).setVisibility(View.GONE); // hide the skip button

        // transfer the last user information to the dialog fields
        intent = getIntent();
        Context context = getApplicationContext();
        // In booking mode the profile is loaded but the email field stays empty for the booking
        // name.
        if (bookingMode) {
            // only load the user data
            AppPreferences.getInstance(context).loadUserData(context);
        } else if (AppPreferences.isUserRegistered(context)) { // use the currently logged in user as a default
            UserProfile profile = AppPreferences.getInstance(context).loadUserData(context);
            emailField.setText(profile.getEmail(context));
        }

        // submit the login from the keyboard
        ImeActionListener imeListener = new ImeActionListener(this);
        // Makes the keyboard show a send key, which onPasswordEditorAction turns into a login.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        passwordField.setOnEditorActionListener(imeListener);

        // isBlank("") is true, so this dialog never opens as written.
        if (!bookingMode && !CommonUtils.isBlank("")) {
            showLoginDialog();
        }
    }

    @Override
    public final void onBackAction() {
        // let's see whether we are allowed to continue to the main activity
        Intent intent = getIntent();
        if (intent != null) {
            int fbMode = intent.getIntExtra("MODE_KEY", -1);
            // Booking modes go back to the voyage screens instead of closing.
            if (fbMode == 48976) {
                AppNavigator.openLoadVoyage(this, false);
                return;
            } else if (fbMode == 48974686) {
                AppNavigator.openVoyage(this);
                return;
            }
            // check whether we are allowed to bypass the login activity
            boolean hasBypassFlag = intent.getIntExtra("MODE_KEY", -1) == 48976
                    || intent.getIntExtra("MODE_KEY", -1) == 48974686;
            if (!hasBypassFlag && // it is not a booking import
                    !CommonUtils.isBlank("")) {
                showLoginDialog();
                return;
            }
        }
        // go back to the app if you are not allowed to go to the login dialog
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are dropped on destroy so late async callbacks that null-check them don't touch
        // dead views.
        validateButton = null;
        passwordField = null;
        emailField = null;
        forgotPasswordButton = null;
        passwordLayout = null;
        nameLayout = null;
        bookingRefLayout = null;
        mainLayout = null;
        bookingIdField = null;
        filter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(fbModeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(fbModeReceiver);
    }

    /**
     * Stops edits and reminder requests while login runs; restoreFieldsOnError re-enables them.
     */
    protected final void disableFields() {
        forgotPasswordButton.setEnabled(false);
        emailField.setEnabled(false);
        passwordField.setEnabled(false);
    }

    /**
     * Connect to the API to check the authentication information.
     *
     * @return {@link HttpResult#isSuccess() success} if the email and password are valid.
     */
    private HttpResult<Object> performLogin(EditTextMtrip bookingIdField, int mode) {
        // call the API appropriately
        Context applicationContext = getApplicationContext();
        HttpResult<Object> result = new HttpResult<>();

        // first check for the case where we should try to activate the trip
        boolean tryDefaultLogin = true;
        // Booking activation is tried only when a "merge_user" offer exists; its user name and
        // password are the first and last name stored in the profile, compared ignoring case.
        if (this.bookingMode && Ancillary.findOffer("merge_user", false, TripDao.getInstance(getApplicationContext())) != null) {
            // get the user preferences
            AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
            UserProfile defaultProfile = prefs.loadUserData(getApplicationContext());
            String name = CommonUtils.orEmpty(defaultProfile.getFirstName(applicationContext)); // this is a strange case where..
            String lastName = CommonUtils.orEmpty(defaultProfile.getLastName(getApplicationContext())); // ..we put the details in the profile
            HttpResult<Object> activationResult = null; // do the check
            if (!CommonUtils.isBlank(name) || !CommonUtils.isBlank(lastName)) {
                if (name.equalsIgnoreCase(emailField.getText().toString()) // verify the user input
                        && lastName.equalsIgnoreCase(passwordField.getText().toString()) // the password now will be the last name
                        && !bookingIdField.isEmptyText()) {
                    activationResult = (HttpResult) GuideApi.importGuide(bookingIdField.getText().toString(), getApplicationContext());
                }
            }
            // start acting on the result
            if (activationResult != null && activationResult.isOk()) {
                try {
                    JSONObject bodyObj = new JSONObject((String) activationResult.body); // get the body
                    int voyageId = bodyObj.optInt("voyage_id");
                    // A positive voyage_id means activation succeeded; it is stored on the button
                    // and the normal login is skipped with a code of 200.
                    if (voyageId > 0) {
                        validateButton.setTag(voyageId);
                        tryDefaultLogin = false;
                    }
                } catch (JSONException exc) {
                    AppUtils.logThrowable(exc, false);
                }
            }
        }
        // now apply regular API logic. If we were in booking mode we may have already cancelled the check
        // check whether the intent data is the authentication data, or the text fields
        result.code = !tryDefaultLogin ? 200 :
                (
                        ((!CommonUtils.isBlank(emailField.getText().toString()) && !CommonUtils.isBlank(passwordField.getText().toString()))
                                || emailField.getTag() == null
                                || passwordField.getTag() == null)
                                ? (
                                !emailField.isEmptyText() && !passwordField.isEmptyText() ?
                                        AccountApi.emailLogin( // or use the text fields
                                                applicationContext,
                                                emailField.getText().toString(),
                                                passwordField.getText().toString(),
                                                TripDao.getInstance(getApplicationContext())
                                        ) : -1)
                                : AccountApi.branchLogin( // a complete account was set by a branch link
                                applicationContext,
                                emailField.getTag().toString(),
                                passwordField.getTag().toString(),
                                TripDao.getInstance(getApplicationContext())
                        )
                );
        // check whether there are trips to display
        if (mode == 44 && result.isSuccess()) {
            result.body = Trip.hasDisplayableTrips(TripDao.getInstance(getApplicationContext()));
        }
        return result;
    }

    /**
     * Handle the successful or unsuccessful login result.
     *
     * @return true if the user was authenticated and the next screen was opened.
     * @see WaitingButton.WaitingTask#isSuccessful(Object)
     */
    protected final boolean handleLoginResult(HttpResult<Object> result, int mode) {
        boolean finished = false;
        if (isFinishing()) {
            return false;
        }
        try {
            Context applicationContext = getApplicationContext();
            // 200 and 220 both mean authenticated; only modes 44 and 48 open a screen, so other
            // modes keep the activity open.
            if (result.code == 200 || result.code == 220) { // user authenticated

                finished = true;
                if (mode == 44) {
                    if ((Boolean) result.body) { // there are trips to show
                        AppNavigator.openTripFromPreferences(this);
                    } else {
                        // go to the trip choice activity
                        AppNavigator.openLoadTripWithIntent(this, getIntent());
                    }
                } else if (mode == 48) { // import a booking
                    AppNavigator.openLoadTripWithIntent(this, getIntent());
                } else {
                    finished = false; // nothing was opened for this mode
                }

            } else if (result.code == 201) { // wrong password

                // check here whether the login had a branch key
                if (validateButton.getTag(R.string.branch_api_key) != null && Integer.valueOf(validateButton.getTag(R.string.branch_api_key).toString()) == 1) {
                    AppNavigator.showOkDialogSafe(this, getString(
                            R.string.The_invitation_link_has_expired___Please_access_the_app_by_using_the_email_and_password_located_in_the_invitation_email__),
                            getString(R.string.Whoops__));
                } else {
                    AppNavigator.showOkDialogSafe(this, getString(
                            R.string.Sorry__it_appears_the_password_you_entered_for_STRING_is_incorrect,
                            emailField.getText().toString()), getString(R.string.Whoops__));
                }

            } else if (result.code == 203) { // unknown email address

                showMessagePair(R.string.Sorry__it_appears_the_email_address_you_entered_is_incorrect__, R.string.Whoops__);

            } else if (result.code == 230) {

                showMessagePair(R.string.Please_enter_your_name_and_booking_ID_exactly_as_displayed_in_your_booking_confirmation__, R.string.The_information_entered_is_incorrect);

            } else if (result.code == 505) { // the user is not connected at all

                // show the server error dialog
                showDialog(
                        AppHelper.getSettingsString(applicationContext),
                        getString(R.string.try_again),
                        getString(R.string.You_are_not_connected_to_the_Internet),
                        7 // dialog tag
                );
            } else { // There is a server error

                // show the server error dialog
                AppNavigator.showOkDialogSafe(this, getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                        "support@guides.example"),
                        getString(R.string.Whoops__));
            }
        } catch (Exception exc) {
            AppUtils.logThrowable(exc, false);
            finished = false;
        } finally {
            if (restoreFieldsOnError(result)) {
                finished = false;
            }
        }
        return finished;
    }

    /**
     * Shows the login dialog.
     */
    private void showLoginDialog() {
        LoginRequiredDialog.show(getSupportFragmentManager(), this);
    }

    /**
     * Restore the fields to their previous state to allow the user to enter the credentials again.
     *
     * @param result The call result. It shouldn't be valid at this point anyway
     * @return true if we are going to finish the activity immediately. In this case, don't do anything after a call to
     * this method.
     */
    private boolean restoreFieldsOnError(HttpResult<Object> result) {
        if (isFinishing()) {
            return true;
        }
        // only if success, we don't want to change anything
        if (result == null || result.code != 200) { // we got an error
            // Clears the invitation-link flag so a retry isn't taken for a link login.
            validateButton.setTag(R.string.branch_api_key, -1); // reset the authentication
            if (forgotPasswordButton != null) // enable the password reminder
            {
                forgotPasswordButton.setVisibility(View.VISIBLE);
            }
            if (forgotPasswordButton != null) { // enable the password reminder
                forgotPasswordButton.setEnabled(true);
            }
            if (passwordLayout != null) { // and show the password..
                passwordLayout.setVisibility(View.VISIBLE);
            }
            if (nameLayout != null) { // ..and username/email address
                nameLayout.setVisibility(View.VISIBLE);
            }
            if (emailField != null) { // allow editing the email address
                emailField.setEnabled(true);
            }
            if (passwordField != null) { // the password too
                passwordField.setEnabled(true);
            }
        }
        return false; // we didn't finish anything
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
    }

    @Override
    public final void onLoginRequested() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validate the information entered by the user, and show any errors.
     *
     * @return true if the fields have valid values.
     */
    protected final boolean validateFields() {
        boolean error = true;
        // A tag filled from a link replaces typed text, so an empty field is allowed when its tag
        // is set.
        if (!emailField.hasText() && emailField.getTag() == null) {
            showMissingInfoError(R.string.You_must_provide_a_valid_email_address_or_username);
        } else if (!passwordField.hasText() && passwordField.getTag() == null) {
            showMissingInfoError(R.string.You_must_provide_a_valid_password);
        } else {
            error = false;
        }
        // check whether we have network access
        if (error) {
            return false;
        }
        // Reached only when both credentials are present; the network check also shows its own
        // error.
        return checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in);
    }

    /**
     * Starts the login when the send action of the keyboard is used on the password field.
     *
     * @return true if the action was handled.
     */
    boolean onPasswordEditorAction(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Goes through the button so canStart validation and onBeforeTask run just as with a
            // tap.
            validateButton.startLoading(false);
            return true;
        }
        return false;
    }

    void showMainLayout() {
        mainLayout.setVisibility(View.VISIBLE);
    }
}
