/*
 * Shows the current voyage as a scrolling guide list with a fading header, a floating action menu
 * and a ship-location row, and routes list, dialog, form and permission callbacks to other screens
 * and services. Every loader id goes through onCreateLoader, which reads the destination cursor
 * and builds a Voyage off the main thread. onLoadFinished then sets up the menu, feeds
 * VoyageGuideAdapter, restores a saved scroll position and updates the ship row. Two local
 * broadcast receivers, registered in onResume and unregistered in onPause, turn service status
 * codes into dialogs, loader restarts and per-item download updates. Most edit callbacks end in
 * refreshVoyage, and the scroll position saved on pause is used once by the next load.
 */
package com.velbevik.view.travel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.location.LocationServices;
import com.velbevik.AppNavigator;
import com.velbevik.action.MtripActions;
import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.DownloadServiceStarter;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.dao.services.LocationService;
import com.velbevik.model.Currency;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.UserProfile;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.services.CruiseReceiver;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseLocationActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.waiting.DotProgressView;
import com.velbevik.view.datepicker.MapLauncher;
import com.velbevik.view.fragment.accommodation.AddAccommodationDialog;
import com.velbevik.view.fragment.accommodation.AddCarDialog;
import com.velbevik.view.fragment.accommodation.TransportFormFragment;
import com.velbevik.view.fragment.accommodation.TripFormCallback;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.fragment.dialog.VoyageShareOptionsDialog;
import com.velbevik.view.fragment.flight.FlightSearchDialog;
import com.velbevik.view.fragment.journal.JournalNoteEditFragment;
import com.velbevik.view.fragment.map.ScheduleRouteDialog;
import com.velbevik.view.fragment.contact.VoyageMenuDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.setting.GeneralSettingsFragment;
import com.velbevik.view.fragment.setting.MorePanelDialog;
import com.velbevik.view.fragment.travel.TravelPickerDialog;
import com.velbevik.view.fragment.travel.TransportOptionDialog;
import com.velbevik.view.fragment.travel.addtravel.AddTravelDialog;
import com.velbevik.view.fragment.travel.addtravel.TravelCreateFragment;
import com.velbevik.view.fragment.travel.flightalert.FlightAlertInvitationDialog;
import com.velbevik.view.fragment.travel.notification.NotificationViewFragment;
import com.velbevik.view.loader.ResultLoader;
import com.velbevik.view.weather.WeatherDialog;
import com.velbevik.view.travel.guide.item.BaseItemViewHolder;
import com.velbevik.view.travel.guide.VoyageGuideAdapter;
import com.velbevik.view.travel.tracking.LocationPermissionTask;
import com.velbevik.view.travel.tracking.TrackingPromptHost;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.io.File;
import java.text.NumberFormat;

/**
 * Implements the loader callbacks and every dialog, form and tracking callback used on this
 * screen, so their results come straight back to this activity; most of them end by reloading the
 * voyage.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
  public class GuideVoyageActivity extends BaseLocationActivity implements LoaderManager.LoaderCallbacks, ScrollViewParallaxAnim.ScrollChangedListener, AddAccommodationDialog.ResultListener, TransportFormFragment.FormCallback, TripFormCallback, VoyageShareOptionsDialog.OptionListener, PickerDialogFragment.ItemSelectionListener, FlightSearchDialog.SearchCallback, JournalNoteEditFragment.OnEntrySavedListener, ScheduleRouteDialog.OnScheduleDismissListener, GeneralSettingsFragment.SettingsCallback, TravelCreateFragment.TravelActionListener, FlightAlertInvitationDialog.OnDoneListener, TravelPickerDialog.TravelSelectListener, TrackingPromptHost, LocationPermissionTask.TrackingHost, com.nightonke.boommenu.OnBoomListener {
  // Loader ids passed to restartLoader. onCreateLoader ignores the id and builds the same voyage
  // loader for each, so the id only changes what onLoadFinished does afterwards: the list ids
  // start a catalog load, and VOYAGE_LOADER may offer share options and stops the progress dots
  // whenever data arrives.
  private static final int J_LOADER = 0;
  private static final int J_LIST_LOADER = 2;
  private static final int P_LIST_LOADER = 3;
  private static final int SHARE_LOADER = 4;
  private static final int VOYAGE_LOADER = 5;

  // Id used by refreshVoyage and restartVoyageLoader. It has no branch of its own in
  // onLoadFinished, so its progress dots stop only when the first column of the current row is
  // positive.
  private static final int VOYAGE_LOADER2 = 20;

  // True at start and again whenever a background load begins; onLoadFinished sets it false. While
  // it is true, downloadReceiver does not forward intents to item views.
  private boolean loading = true;

  private DotProgressView loadingProgress;
  private SwipeRefreshLayout swipeRefresh;
  // Filters for the two local receivers. Both receivers are registered in onResume and
  // unregistered in onPause, so broadcasts sent while the activity is paused are not seen here.
  private IntentFilter mainFilter = new IntentFilter("ba7.ar.gob.buenosaires.baturismo");
  private IntentFilter downloadFilter = new IntentFilter("ba1.ar.gob.buenosaires.baturismo");
  // Maps the integer "fbMode" extra to a UI reaction. An intent without the extra reads -1 and
  // matches no branch, and broadcasts arriving after finish() are dropped.
  private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
	@Override
    public final void onReceive(Context context, Intent intent) {
      if (isFinishing()) return;

      int mode = intent.getIntExtra("fbMode", -1);
      getClass().getName();
      new EmptyHolder((byte) 0);
      if (mode == 1616) {
        // Set before leaving so that onPause does not overwrite the stored scroll position with
        // this screen's position.
        suppressScrollSave = true;

        AppNavigator.openLoadVoyage(GuideVoyageActivity.this, false);

      } else if (mode == 124) {
        // Mode 124 only turns the pull-to-refresh spinner on; later modes that go through
        // hideProgress turn it off again.
        setSwipeRefreshing(true);

      } else if (mode == 121121) {
        // Dialog id 7 is not one of the ids matched in onPositive or onNegative here, so its
        // answers go to the base class handlers.
        showDialog(AppHelper.getSettingsString(context), getString(R.string.try_again), getString(R.string.You_are_not_connected_to_the_Internet), 7);

        hideProgress();

        restartLoader(VOYAGE_LOADER);

      } else if (mode == 121) {
        // The generic error toast appears only when the network check passes; either way the
        // progress is cleared and the voyage reloads.
        if (checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet))
          TravelGuideUtils.showNoticeToastResource(GuideVoyageActivity.this, R.string.An_error_has_occured__please_try_later);

        hideProgress();

        restartLoader(VOYAGE_LOADER);

      } else if (mode == 122) {
        // resetAndRestart is hideProgress followed by restartLoader with the given id.
        resetAndRestart(VOYAGE_LOADER);

      } else if (mode == 554) {
        // The boolean extra picks which list loader reloads: true gives J_LIST_LOADER, false or a
        // missing extra gives P_LIST_LOADER.
        boolean isJournal = intent.getBooleanExtra("voy_id1", false);

        hideProgress();

        int newLoaderId = isJournal ? J_LIST_LOADER : P_LIST_LOADER;

        restartLoader(newLoaderId);

      } else if (mode == 502) {
        if (recyclerView != null) {
          // Stores the current position only when it is past the top and no positive position is
          // stored yet, so an earlier saved position wins. Example: current 12 with stored 0
          // stores 12; current 12 with stored 5 keeps 5. The restarted load then scrolls there and
          // removes the key.
          int position = recyclerView.getCurrentPosition();

          if (position > 0 && prefs.getInt("KY_KEY_SCROLL_STATE_TRAVEL") <= 0)
            prefs.putInt("KY_KEY_SCROLL_STATE_TRAVEL", position);
        }

        hideProgress();

        restartLoader(VOYAGE_LOADER);

      } else if (mode == 501) {
        // The share loader restarts without hideProgress, so the spinner and the progress dots are
        // left as they are.
        getSupportLoaderManager().restartLoader(SHARE_LOADER, null, GuideVoyageActivity.this);

      } else if (mode == 500) {
        // Loader id 1 has no named constant; like any id it builds the voyage loader, and
        // onLoadFinished applies only its generic steps to it.
        resetAndRestart(1);
      }

    }};

  
  // Page animation for a ViewPager. Pages at -1 or less, or 1 or more, are moved one page width
  // per unit and made invisible; the centred page at 0 is opaque in place; pages in between are
  // shifted against their offset and faded linearly. Example: position 0.5 on a 400 px page gives
  // translationX -200 and alpha 0.5, and position -0.25 gives +100 and alpha 0.75.
  public static final class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override public final void transformPage(View view, float position) {
        if (position <= -1) {
          view.setTranslationX(view.getWidth() * position);
          view.setAlpha(0f);

        } else if (position >= 1) {
          view.setTranslationX(view.getWidth() * position);
          view.setAlpha(0f);

        } else if (position == 0) {
          view.setTranslationX(view.getWidth() * position);
          view.setAlpha(1f);

        } else {
          view.setTranslationX(view.getWidth() * -position);
          view.setAlpha(1 - Math.abs(position));
        }

    }

  }

  // When true, onPause skips saving the list position. Each path here that opens the
  // voyage-loading screen sets it first, as does disableScrollSave.
  private boolean suppressScrollSave = false;

  // Package-visible list read by downloadReceiver, onPause and the static helpers below. onDestroy
  // sets it to null, so the callbacks that can run late check it first.
  StickyListHeadersRecyclerGridView recyclerView;


  // Handles download-service status codes, then passes the same intent to each visible item holder
  // so rows can update their own download state. Any exception inside is logged instead of
  // propagating out of onReceive.
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      try {
        if (isFinishing()) return;

        int mode = intent.getIntExtra("fbMode", -1);

        switch (mode) {
          case 121: {
            // Modes 121, 126, 126126126, 130 and 131 each re-enable the My Trips row; 133 and
            // 121121 only show a dialog.
            if (myTripLayout != null) myTripLayout.setEnabled(true);

            String errMsg;

            // Reading the extra is guarded on its own so a failure still shows the dialog, only
            // without the detail line. A missing extra yields the text "null" followed by a
            // newline, not an exception.
            try {
              errMsg = intent.getStringExtra("BRODCAST_INFO_INTENT") + "\n";

            } catch (Exception e) {
              AppUtils.logThrowable(e, false);
              errMsg = "";
            }

            // Dialog id 2110 is answered in onNegative, which restarts the download sync if a
            // download is still running and then forces a sync; the file name extra goes along as
            // the dialog data.
            AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Contact_us), getString(R.string.try_again), getString(R.string.There_was_an_error_while_downloading_the__STRING__file___Please_try_again___If_it_continues_please_contact_us_at_STRING, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"), "contact@guides.example") + "\n" + errMsg, 2110, intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"));

            break;
          }
          case 126:
          case 126126126:
            if (myTripLayout != null) myTripLayout.setEnabled(true);

            break;
          case 133:
            AppNavigator.showOkDialog(getSupportFragmentManager(), getString(R.string.OK), getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + "\n" + getString(R.string.Please_contact_your_agency), R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
            break;
          case 121121:
            // Same offline dialog as mainReceiver mode 121121, built from the application context.
            showDialog(AppHelper.getSettingsString(getApplicationContext()), getString(R.string.try_again), getString(R.string.You_are_not_connected_to_the_Internet), 7);

            break;
          case 130:
            if (myTripLayout != null) myTripLayout.setEnabled(true);

            AppNavigator.showOkDialogOne(GuideVoyageActivity.this, intent.getStringExtra("BRODCAST_INFO_INTENT"));

            break;
          case 131:
            if (myTripLayout != null) myTripLayout.setEnabled(true);

            showDownloadError(intent);

            break;
        }

        // forwards the download state to the visible item views
        if (!isFinishing() && !isStarted) {
          // isStarted is cleared in onResume and set by resetAdapter, onDestroy and setLoading, so
          // forwarding happens only while the list is live and not being reset.
          if (recyclerView != null) {
            // One extra row past the last visible one is included when it exists as a child.
            // Example: first 5 and last 8 with 10 children gives rows 5 to 9, child indexes 0 to
            // 4; with 5 children the range stays 5 to 8, indexes 0 to 3.
            int top = recyclerView.getFirstVisiblePosition();
            int bot = recyclerView.getLastVisiblePosition();
            int guard = bot + 1;

            if (guard < recyclerView.getChildCount()) bot = guard;

            for (int i = top; !isFinishing() && i <= bot; ++i) {
              int idx = i - top;

              // The child index is the row's offset from the first visible position. The loop
              // stops at the first index outside the attached children, or as soon as a load
              // starts or the list is reset.
              if (idx < recyclerView.getChildCount() && !loading && !isStarted) {
                View view = recyclerView.getChildAt(idx);
                if (view != null) {
                  Object tag = view.getTag();
                  // Only views tagged with a BaseItemViewHolder receive the intent; other views
                  // are skipped.
                  if (tag instanceof BaseItemViewHolder) ((BaseItemViewHolder) tag).handleIntent(intent);
                }

              } else break;
            }

            // Mode 122 also redraws the whole list after the holders have handled the intent.
            if (intent.getIntExtra("fbMode", -1) == 122) recyclerView.postInvalidate();

          }

        }

      } catch (Exception e) {
        AppUtils.logThrowable(e, false);
      }

    }
  };

  // Header colour parts and text colours, filled once in initServices and read by onScrollChanged
  // and the boom menu builders.
  private int headerRed;
  private int headerGreen;
  private int headerBlue;
  private int headerColor;
  private int darkGreyColor;
  private int lightGreyColor;
  private int textColorSecondary;
  // State sets for the header text colours, in this order: pressed, disabled, then default (the
  // empty set). The colour arrays built in onScrollChanged must keep the same order.
  private final int[][] colorStates = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {-android.R.attr.state_enabled}, new int[] {},};private TextView uploadGuideBtn;
  private TextView myTripTitle;
  private VoyageGuideAdapter.MenuHolder menuHolder;
  private View headerView;
private View myTripLayout;
  SwitchButton remenberShipSwitch;
  private View remenberShipLayout;
  private TextView remenberShipBtn;
  private TextView directionToShipBtn;
  private TextView settingsText;
  // Written by the loader's background thread before it returns a result, then handed to the
  // adapter when onLoadFinished first creates it.
  private Currency currentCurrency;
  private Currency defaultCurrency;
  private NumberFormat numberFormat;
  private ColorStateList normalColors;
  private ColorStateList pressedColors;
  private BoomMenuButton boomMenu;
// Builds the voyage loader for every id; the id and bundle are ignored. Its result pairs the
// destination cursor with the Voyage read from it, or is null when the query gives no row or
// throws, and onLoadFinished treats null as nothing to show.
@SuppressLint("StaticFieldLeak")

@Override public Loader<ResultLoader.LoaderResult<Voyage>> onCreateLoader(int i, Bundle bundle) {
      return new ResultLoader(getApplicationContext()) {
        @Override public final Object loadInBackground() {
          return loadVoyage();
        }

        private ResultLoader.LoaderResult<Voyage> loadVoyage() {
          // Marks loading so downloadReceiver stops touching item views until onLoadFinished
          // clears the flag.
          GuideVoyageActivity.this.loading = true;
          getClass().getName();
          new EmptyHolder();

          try {
            TripDao tourDao = TripDao.getInstance(GuideVoyageActivity.this.getApplicationContext());

            Cursor cursor = DestinationQueries.queryDestinationList(tourDao);

            // moveToFirst leaves the cursor on its first row, which readTravel reads from. A null
            // or empty cursor ends the load with a null result.
            if (cursor != null && cursor.moveToFirst()) {
              GuideVoyageActivity.this.currentCurrency = Currency.getCurrent(tourDao);

              // Without a current currency the number format is null, and the adapter receives
              // null.
              if (GuideVoyageActivity.this.currentCurrency != null)
                GuideVoyageActivity.this.numberFormat = TravelGuideUtils.getCurrencyFormatForCode(GuideVoyageActivity.this.currentCurrency.name, tourDao.appContext);
              else
                GuideVoyageActivity.this.numberFormat = null;

              GuideVoyageActivity.this.defaultCurrency = Currency.findDefault(tourDao);

              Voyage voyage = VoyageQueries.readTravel(tourDao.appContext, cursor);
              return new ResultLoader.LoaderResult<>(cursor, voyage);
            }

            return null;
          } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            return null;
          }
        }

        // forceLoad makes every start of this loader run a new background load.
        @Override protected final void onStartLoading() {
          forceLoad();
          super.onStartLoading();
        }
      };
  }

  // Called when the loader's data is released: the adapter drops its cursor and the menu is
  // hidden, so neither keeps using the old result.
  @Override public void onLoaderReset(Loader loader) {
    if (isFinishing()) return;

    if (guideAdapter != null) guideAdapter.swapCursor(null);

    if (menuHolder != null) menuHolder.hide();

  }
private VoyageGuideAdapter guideAdapter;
private int mainColor;
private int mainColorPressed;
private TextView boomMenuIcon;

// Applies a load result: picks the boom menu layout, creates or updates the adapter, restores a
// saved scroll position once and runs id-specific follow-ups. The finally block stops the progress
// dots and updates the ship row and white mode, and it runs on every exit, including the early
// returns below.
@Override public void onLoadFinished(Loader loader, Object object) {
    ResultLoader.LoaderResult<Voyage> loaderResult = (ResultLoader.LoaderResult<Voyage>)object;

    getClass().getName();
    loader.getId();
    new EmptyHolder((byte) 0);

    try {
      // swipeRefresh is null before initServices has run and after onDestroy has cleared the
      // views.
      if (isFinishing() || swipeRefresh == null) return;

      loading = false;

      // A null result clears the list and hides both menus; the finally block then also hides the
      // ship row.
      if (loaderResult == null) {
        if (guideAdapter != null) guideAdapter.swapCursor(null);

        if (menuHolder != null) menuHolder.hide();

        if (boomMenu != null) boomMenu.setVisibility(View.GONE);

        return;
      }

      Voyage voyage = loaderResult.data;

      if (!isFinishing() && boomMenu != null && voyage != null) {
        Context appContext = getApplicationContext();
        // The user owns the voyage when it is downloaded and its count equals the stored share
        // user id; only owners get the Edit button.
        boolean isDownloadUser = voyage.downloaded && voyage.count == AppPreferences.getUserIdShare(appContext);

        // Restricted reference codes never see the menu; otherwise non-owners see it only for
        // archived voyages.
        if (UserProfile.isNotTravelerOrLeader(voyage.referenceCode)) 
        	boomMenu.setVisibility(View.GONE);
        
        else if (!isDownloadUser && !voyage.archived) 
        	boomMenu.setVisibility(View.GONE);
        		
        else {
          boomMenu.setVisibility(View.VISIBLE);

          // Owners get a two-piece layout for Add and Edit, others a single piece for Add. The
          // piece and button layouts must match the number of builders added below.
          if (isDownloadUser) {
            boomMenuIcon.setText(R.string.edit_icon);
            boomMenu.setPiecePlaceEnum(PiecePlaceEnum.DOT_2_1);
            boomMenu.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
          } else {
            boomMenuIcon.setText(":");
            boomMenu.setPiecePlaceEnum(PiecePlaceEnum.DOT_1);
            boomMenu.setButtonPlaceEnum(ButtonPlaceEnum.SC_1);
          }

          // Builders are cleared first because this runs on every load and would otherwise stack
          // duplicate buttons.
          boomMenu.clearBuilders();

          Typeface typeface = FontManager.getStyledFont(R.style.Headline, appContext);

          // Non-owners also get a plain click listener on the menu.
          if (!isDownloadUser)
            boomMenu.setOnClickListener(new GuideVoyageEditListener(this));

          int anInt = AppUtils.ICON_SIZE_PX;

          // Button ids reuse the label string resource ids, which onClicked switches on.
          boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder().iconText(":").iconTypeface(typeface).normalColor(mainColor).highlightedColor(mainColorPressed).normalTextRes(R.string.Add).buttonId(R.string.Add).buttonSize(anInt));

          if (isDownloadUser)
            boomMenu.addBuilder(new com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton.Builder().iconText(getString(R.string.edit_icon)).iconTypeface(typeface).normalColor(mainColor).highlightedColor(mainColorPressed).normalTextRes(R.string.Edit).buttonId(R.string.Edit).buttonSize(anInt));
        }
      }

      // The adapter is created once, with the currency fields the loader set; later loads only
      // pass the new result through setVoyageResult.
      if (guideAdapter == null) {
        guideAdapter = new VoyageGuideAdapter(loaderResult.cursor, voyage, getApplicationContext(), actionListener, currentCurrency, defaultCurrency, numberFormat);

        recyclerView.setAdapter(guideAdapter);
      } else guideAdapter.setVoyageResult(loaderResult);

      // A stored position is used once: a smooth scroll starts now, a task with the same position
      // follows after 100 ms, and the key is removed. An empty result leaves the key in place for
      // a later load.
      int savedPosition = prefs.getInt("KY_KEY_SCROLL_STATE_TRAVEL");

      if (savedPosition > 0 && loaderResult.getCount() > 0) {

        recyclerView.smoothScrollToPosition(savedPosition);

        recyclerView.postDelayed(new GuideVoyageDelayedListener(this, savedPosition), 100);

        prefs.remove("KY_KEY_SCROLL_STATE_TRAVEL");
      }

      // Each finish of a list loader starts a catalog load.
      if (loader.getId() == P_LIST_LOADER || loader.getId() == J_LIST_LOADER)
        TravelActions.startCatalogLoad(this);

      if (loader.getId() == J_LIST_LOADER && loaderResult.data != null)
        try {
          VoyageImporter.noOpStart();
        } catch (Exception e) {
          AppUtils.logThrowable(e, false);
        }

      // The share options dialog is offered only after VOYAGE_LOADER, to the voyage owner, when
      // neither a refresh nor a download is running and the result has fewer than two rows.
      if (loader.getId() == VOYAGE_LOADER && loaderResult.data != null && loaderResult.data.downloaded && loaderResult.data.count == AppPreferences.getUserIdShare(getApplicationContext()) && !swipeRefresh.isRefreshing() && !DownloadManadgerCTIntentService.isDownloading(getApplicationContext()) && loaderResult.getCount() < 2)
        VoyageShareOptionsDialog.showShareOptionsIfAbsent(getSupportFragmentManager());

    } finally {
      // Since && binds tighter than ||, the dots stop when data exists and either the current
      // row's first column is positive or this is VOYAGE_LOADER. Example: id 20 with a first
      // column of 0 leaves the dots running.
      if (loaderResult != null && loaderResult.data != null && (loaderResult.getCount() > 0 && loaderResult.cursor != null && loaderResult.cursor.getInt(0) > 0 || loader.getId() == VOYAGE_LOADER)) {
        if (this.loadingProgress != null) this.loadingProgress.stop();
      }

      // The ship row shows only when the voyage has a map; on the normal path getVoyage already
      // returns the voyage set above.
      this.updateShipLocationUi(loaderResult != null && loaderResult.data != null && loaderResult.data.hasMap);

      NotificationViewFragment.broadcastWhiteMode(loaderResult != null && loaderResult.data != null && loaderResult.data.hasImageSlots(), this.getApplicationContext());
    }
  }

  // Receives item events from VoyageGuideAdapter and sends them to dialogs, TravelActions and
  // loaders. onDestroy sets it to null after detaching the adapter.
  private VoyageGuideAdapter.VoyageActionListener actionListener = new VoyageGuideAdapter.VoyageActionListener() {
    @Override public final void onResult(boolean loaded) {
      if (isFinishing()) return;

      // Reloads first; when loaded is true the delete question follows, and onPositive answers it
      // with a restore sync. A silent download starts in both cases.
      restartVoyageLoader();

      if (loaded)
        AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Delete), getString(R.string.NO), getString(R.string.Do_you_want_to_delete_guides_and_maps__), R.string.Do_you_want_to_delete_guides_and_maps__, null);


      DownloadServiceStarter.startSilentDownload(getApplicationContext(), false, true);

      getApplicationContext();

      new EventParamsBuilder().putBoolean("value", !loaded).putString("content_type", "offline_data_download");


    }
	  
	// A refresh request from the list opens the flight alert invitation dialog.
	@Override public final void onRefresh() {
	 FlightAlertInvitationDialog.show(getSupportFragmentManager());
	  
	}

    @Override public final void onMenuItem(VoyageMenuItem item) {
      // Regular items are refused for restricted users, who get the travelers-only message from
      // blockIfTraveler instead.
      if (item.isRegular() && blockIfTraveler()) return;

      if (item.isMessageAgency()) {
        VoyageGuideAdapter adapter = guideAdapter;
        VoyageImporter.noOpStart();
      }

      MapLauncher.handleMenuItem(GuideVoyageActivity.this, item);
    }

    @Override public final void onMenuMore(int type) {
      // Needs both an adapter and its voyage; the restricted flag for the reference code is passed
      // along with the menu items.
      if (isFinishing() || guideAdapter == null) return;

      Voyage voyage = guideAdapter.getVoyage();

      if (voyage == null) return;

      VoyageMenuDialog.show(getSupportFragmentManager(), type, voyage.getMenuItems(), UserProfile.isNotTravelerOrLeader(voyage.referenceCode));

    }

    @Override public final void onRetry() {
      AppNavigator.showAbortDownloadDialog(GuideVoyageActivity.this);

    }

    @Override public final void onItemAction(View view, VoyageGuideAdapter.GuideItemHolder holder, int position) {
      TravelActions.onGuideItemClick(view, holder, position, GuideVoyageActivity.this);

    }

    @Override public final void onOptionAction(View view, VoyageGuideAdapter.CruiseStopHolder holder) {
      TravelActions.onFlightItemClick(view, holder, GuideVoyageActivity.this);
    }

    // WeatherDialog gets the coordinates plus a key joined by an underscore; latitude 10.5 and
    // longitude 20.25 give the key "10.5_20.25".
    @Override public final void onMapAction(org.mapsforge.core.model.GeoPoint location) {
      if (!location.i()) return;

      WeatherDialog.show(getSupportFragmentManager(), location.getLatitude(), location.getLongitude(), location.getLatitude() + "_" + location.getLongitude());
    }

    @Override public final void onSurveyClick() {
      TravelActions.showSatisfactionSurvey(GuideVoyageActivity.this);

    }

    @Override public final void onTransportOptionClick(int tripId, int id, int stage, int position, int total, boolean isReturn, int menuId, String category) {

      TravelActions.startGuideDownload(tripId, id, stage, position, total, isReturn, menuId, category, GuideVoyageActivity.this);

    }

    @Override public final void onMapClick(int tripId) {
      TravelActions.showTripInfoById(GuideVoyageActivity.this, tripId);

    }

    @Override public final void onMoreOptions(int tripId) {
      TransportOptionDialog.show(getSupportFragmentManager(), tripId);

    }

    @Override public final void onTripClick(View view, VoyageGuideAdapter.TripItemHolder holder) {
      TravelActions.onVoyageItemClick(view, holder, GuideVoyageActivity.this);

    }

    @Override public final void onBook(String tripName, int tripId) {
      TravelActions.showLoadedText(GuideVoyageActivity.this, tripName, tripId);

    }

    @Override public final void onExcursion(String voyagerName, String businessId, int event) {
      TravelActions.showTemplateDialog(GuideVoyageActivity.this, voyagerName, businessId, event);

    }

    @Override public final void onDetails(String tripName, int poiId) {
      GuideVoyageActivity activity = GuideVoyageActivity.this;
      TravelActions.showTransportDetails(activity, activity.getSupportFragmentManager(), tripName, poiId);

    }

    @Override public final void onBookExcursion(int guideId, String language) {
      TravelActions.showFragmentText(GuideVoyageActivity.this, guideId, language);
    }
    
    @Override public final int getTopMargin() {
      // Height of the header as last measured, which is 0 before the first measure pass; 1 once
      // onDestroy has cleared the header.
      return headerView == null ? 1 : headerView.getMeasuredHeight();
    }
    
    @Override public final void openCruiseItinerary(int cruiseId) {
	      // The adapter and its cursor are released before leaving for the cruise itinerary.
	      resetAdapter();
	      AppNavigator.openCruiseItinerary(GuideVoyageActivity.this, cruiseId);
	      }
    
    @Override public final void onColors(ColorStateList colorStates) {
      // The colours apply only while all three header texts still exist.
      if (isFinishing() || myTripTitle == null || uploadGuideBtn == null || settingsText == null) return;

      myTripTitle.setTextColor(colorStates);
      uploadGuideBtn.setTextColor(colorStates);
      settingsText.setTextColor(colorStates);

    }
    
  };

  // Tears down the list: hides the ship row, destroys J_LOADER, sets isStarted so downloadReceiver
  // stops forwarding, detaches and closes the adapter, and removes the cruise map fragment if
  // attached. It must run before onDestroy, which nulls remenberShipLayout.
  public final void resetAdapter() {
    remenberShipLayout.setVisibility(View.GONE);

    getSupportLoaderManager().destroyLoader(J_LOADER);
    isStarted = true;

    if (recyclerView != null) recyclerView.setAdapter(null);

    if (guideAdapter != null) {
      // The cursor handed over by the loader is closed here; the next onLoadFinished builds a
      // fresh adapter because guideAdapter is null.
      guideAdapter.closeCursor();
      guideAdapter = null;
    }

    Fragment cruiseFragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP_CRUISE");

    if (cruiseFragment != null) getSupportFragmentManager().beginTransaction().remove(cruiseFragment).commit();

  }

  @Override public final void onEntrySaved(String action, long timestamp, boolean success) {
    TravelActions.setActiveVoyage(this, action);
  }

  // Fades the header background and recolours the header texts as the list scrolls by y pixels;
  // bound is four header heights. Example with a 50 px header: bound 200, y 100 gives background
  // alpha 127, and any y above 200 gives the opaque headerColor. Negative y counts as 0.
  @Override public final void onScrollChanged(int y) {
    if (headerView == null) return;

    headerView.setTranslationY(recyclerView.getScrollY());
    int bound = 4 * headerView.getHeight();

    if (y > bound) headerView.setBackgroundColor(headerColor);
    else {
      int alpha = (int) ((float) Math.min(Math.max(y, 0), bound) / bound * 255.0F);
      headerView.setBackgroundColor(Color.argb(alpha, headerRed, headerGreen, headerBlue));
    }

    // When the adapter has a voyage, the text colours are left to onColors from the adapter.
    if (guideAdapter != null && guideAdapter.hasVoyage()) return;

    // alpha_ picks the text scheme: below 127 the default text is dark grey, from 127 on it is
    // white. alpha__ fades the dark grey as y goes from 60 to half the bound. Example with bound
    // 200: y 50 gives alpha_ 63 and clamped 60, so 255 minus 153 gives 102; any y of 60 or less
    // gives the same 102.
    int alpha_ = Math.max(0, Math.min(255, (int) ((float) Math.min(y, bound) / bound * 255.0F)));
    int limit = bound / 2;
    float clamped = Math.min(Math.max(y, 60), limit);
    float limitF = limit;
    int alpha__ = Math.max(0, Math.min(255, 255 - (int) (clamped / limitF * 255.0F)));
    ColorStateList colors;

    if (alpha_ < 127) {
      // Pressed and disabled colours stay fixed; only the default colour changes with scroll,
      // never below alpha 35.
      colors = new ColorStateList(colorStates, new int[] {darkGreyColor, lightGreyColor, Color.argb(Math.max(35, alpha__), darkGreyColor >> 16 & 255, darkGreyColor >> 8 & 255, darkGreyColor >> 0 & 255)});
    } else {
      // White alpha grows as y nears the bound. Example with bound 200: y 100 gives a factor of
      // 255 and whiteAlpha 0, raised to the floor of 30; y 200 clamps to 60, gives 153 and
      // whiteAlpha 102.
      int whiteAlpha = 255 - Math.max(0, Math.min(255, (int) (Math.min(Math.max(bound - y, 60), limit) / limitF * 255.0F)));
      colors = new ColorStateList(colorStates, new int[] {darkGreyColor, lightGreyColor, Color.argb(Math.max(30, whiteAlpha), 255, 255, 255)});
    }

    if (myTripTitle != null) myTripTitle.setTextColor(colors);

    uploadGuideBtn.setTextColor(colors);

    settingsText.setTextColor(colors);


  }

  @Override public final void onDone() {
    refreshVoyage();
  }

  // Clears the adapter's caches before restarting loader 20, so the reload starts with empty
  // caches.
  private void refreshVoyage() {
    if (guideAdapter != null) guideAdapter.clearCaches();

    getSupportLoaderManager().restartLoader(VOYAGE_LOADER2, null, this);
  }

  @Override public final void onLocationResult(int result, int requestCode, Location location) {
    // Only results for requests made with the menu item layout id as request code are handled
    // here.
    if (requestCode != R.layout.voyage_menu_item_layout || isFinishing() || isLocationAvailable(location)) return;

    MapLauncher.loadPoiFromLocation(this, TripDao.getInstance(getApplicationContext()), location.getLatitude(), location.getLongitude());

  }

  // Releases the loader, the adapter cursor and all view and helper references, and sets isStarted
  // so any forwarding loop stops. The receivers were already unregistered by onPause.
  @Override protected void onDestroy() {
    super.onDestroy();

    getSupportLoaderManager().destroyLoader(J_LOADER);
    isStarted = true;

    if (recyclerView != null) {
      recyclerView.setAdapter(null);
      recyclerView = null;
    }

    if (guideAdapter != null) {
      guideAdapter.closeCursor();
      guideAdapter = null;
    }
    
    swipeRefresh = null;
    
    downloadFilter = null;
    mainFilter = null;
    downloadReceiver = null;
      
    uploadGuideBtn = null;
    loadingProgress = null;
    myTripTitle = null;
    settingsText = null;
    myTripLayout = null;
    menuHolder = null;
    headerView = null;
    actionListener = null;
    remenberShipSwitch = null;
    directionToShipBtn = null;
    remenberShipLayout = null;
    remenberShipBtn = null;
    currentCurrency = null;
    defaultCurrency = null;
    numberFormat = null;
    normalColors = null;
    pressedColors = null;
    boomMenu = null;
    boomMenuIcon = null;
  }

  @Override protected void onResume() {
    super.onResume();

    // Allows downloadReceiver to forward to item views again.
    this.isStarted = false;

    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.getApplicationContext());

    instance.registerReceiver(this.mainReceiver, mainFilter);
    instance.registerReceiver(this.downloadReceiver, downloadFilter);
  }

  @Override protected void onPause() {
    super.onPause();

    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.getApplicationContext());

    instance.unregisterReceiver(this.downloadReceiver);
    instance.unregisterReceiver(this.mainReceiver);

    // Saves the position for the next load unless a navigation away has set suppressScrollSave.
    if (!suppressScrollSave && recyclerView != null) prefs.putInt("KY_KEY_SCROLL_STATE_TRAVEL", recyclerView.getCurrentPosition());
  }

  // A non-positive id goes through onFormValidated; otherwise the id is passed to
  // MtripActions.deleteTour.
  @Override public final void onTravelCreated(int id) {
    if (id <= 0) {
      onFormValidated();
      return;
    }

    MtripActions.deleteTour(id, this);
  }

  // A non-positive id goes through onFormValidated; otherwise a server sync starts and the voyage
  // reloads locally.
  @Override public final void onTravelUpdated(int id) {
    if (id <= 0) {
      onFormValidated();
      return;
    }

    syncVoyages();
    refreshVoyage();
  }

  // Sets suppressScrollSave before opening the voyage-loading screen with true.
  @Override public final void onFormValidated() {
    suppressScrollSave = true;

    AppNavigator.openLoadVoyage(this, true);
  }

  @Override public final void onTravelSelected(int tripId, String name, boolean edituee, int stars, int attendees, int local_id, int totalcount, String client_id) {
    // Taps from the trip containers bypass the traveler restriction. A missing voyage counts as
    // not restricted.
    if ((R.id.trip_container_o_trips_2 == tripId || R.id.myTripRL == tripId) || !blockIfTraveler())
      TravelActions.handleItemClick(this, tripId, name, edituee, stars, attendees, local_id, totalcount, client_id, getVoyage() != null && UserProfile.isNotTravelerOrLeader(getVoyage().referenceCode));
  }

  // Returns true and shows the travelers-only message when a voyage exists and its reference code
  // is restricted; with no voyage it returns false.
  private boolean blockIfTraveler() {
    if (getVoyage() != null && UserProfile.isNotTravelerOrLeader(getVoyage().referenceCode)) {
      TravelActions.showTravelersOnlyMessage(this);
      return true;
    } else return false;
  }

  @Override public final void onItemSelected(int state, int source) {
  }

  // If the network check fails the swipe spinner is stopped here; otherwise a forced sync starts
  // with all three flags set.
  final void syncVoyages() {
    if (!checkNetworkOrShowError(R.string.No_network_is_detected)) {
      setSwipeRefreshing(false);
    } else AutoSyncLauncher.startForcedSync(getApplicationContext(), true, true, true);
  }

  // Button ids are the label string ids set in onLoadFinished: Add opens share options, Edit opens
  // the travel dialog, and other ids are ignored.
  @Override public final void onClicked(com.nightonke.boommenu.BoomButtons.BoomButton button) {
    switch (button.getId()) {
      case R.string.Add:
    	  VoyageShareOptionsDialog.showShareOptions(getSupportFragmentManager());
        break;

      case R.string.Edit:
        AddTravelDialog.showDialog(getSupportFragmentManager(), false);
        break;
    }
  }

  @Override public final void onBackAction() {
    suppressScrollSave = true;

    AppNavigator.openLoadVoyage(this, false);

  }

  // Callers set isStarted directly, which gates forwarding in downloadReceiver.
  @Override public final void setLoading(boolean started) {
    this.isStarted = started;
  }

  // Request 115 only restarts location tracking. Request 81 needs an OK result with data and saves
  // the returned URI; 84 needs OK and rebuilds the URI from a stored file name. Both 81 and 84
  // first mark a new journal entry.
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 115) {
      LocationService.start(this, true, 3992);

      return;
    }

    Context appContext = getApplicationContext();

    if (requestCode == 81) {
      if (resultCode == RESULT_OK && data != null) {
        AppPreferences.getInstance(appContext).putBoolean("PREF_IS_NEW_JOURNAL", true);

        TravelActions.saveTripFromUri(this, data.getData());
        return;
      }

    } else if (requestCode == 84 && resultCode == RESULT_OK) {
      AppPreferences.getInstance(appContext).putBoolean("PREF_IS_NEW_JOURNAL", true);

      // The file name is read from preferences under "C_IMAGE_FILE_NAME_".
      Uri uri = AppUtils.getFileUri(appContext, new File(prefs.getString("C_IMAGE_FILE_NAME_")));

      TravelActions.saveTripFromUri(this, uri);
    }


  }

  // Builds the screen. The header colour is split into RGB once so onScrollChanged can rebuild it with
  // a changing alpha.
  @Override public final void initServices(Bundle savedInstanceState) {
    super.initServices(savedInstanceState);

    AnalyticsLogger.logActivityView("Travel");

    setContentView(R.layout.guide_voyage_activity);

    Context context = getApplicationContext();
    headerView = findViewById(R.id.headerLL);
    darkGreyColor = AppUtils.getColorValue(context, R.color.darkGreyColor);
    textColorSecondary = AppUtils.getColorValue(context, R.color.darkGreyColor);
    lightGreyColor = AppUtils.getColorValue(context, R.color.ultraLightGreyColor);
    int color = AppUtils.getColorValue(context, R.color.topBarBkgColor);
    headerRed = color >> 16 & 255;
    headerGreen = color >> 8 & 255;
    headerBlue = color >> 0 & 255;
    headerColor = Color.argb(255, headerRed, headerGreen, headerBlue);
    mainColor = AppUtils.getColorValue(context, R.color.mainColor);
    mainColorPressed = AppUtils.getColorValue(context, R.color.mainColor_pressed);
    loadingProgress = findViewById(R.id.loadingViewProgress);
    java.util.Locale currentLocale = AppPreferences.getCurrentLocale(context);
    setLocale(currentLocale);
    settingsText = findViewById(R.id.settingTv);
    // Each click listener is a helper class holding this activity.
    settingsText.setOnClickListener(new GuideVoyageBackListener(this));
    swipeRefresh = findViewById(R.id.swiperefresh);
    // The spinner is offset by 24 dp converted to pixels for this screen's density.
    swipeRefresh.setProgressViewOffset(false, 0, AppUtils.scaleToDensity(24, getResources().getDisplayMetrics()));
    swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
    swipeRefresh.setColorSchemeResources(R.color.mainColor);
    swipeRefresh.setOnRefreshListener(new GuideVoyageRefreshListener(this));
    swipeRefresh.setDistanceToTriggerSync(prefs.swipeTriggerDistance);
    recyclerView = findViewById(R.id.recyclerViewList);
    // Pull-to-refresh is enabled only while the first row is fully visible, or while a refresh is
    // already running so it can finish. The cast needs a LinearLayoutManager or a subclass on the
    // list.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public final void onScrolled(RecyclerView view, int dx, int dy) {
        boolean enabled = ((LinearLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;

        swipeRefresh.setEnabled(enabled || swipeRefresh.isRefreshing());
      }
    });
    // The parallax listener on the view pager header calls back into onScrollChanged through
    // setParallaxListener(this).
    recyclerView.addOnScrollListener((new StickyListHeadersRecyclerGridView.ParallaxScrollListener(
            findViewById(R.id.poinOfInterestVP))).setParallaxListener(this));
    recyclerView.setNestedScrollingEnabled(false);
    UtilsRecyclerView.setupList(recyclerView, context, false, 33);
    uploadGuideBtn = findViewById(R.id.uploadGuideBtn);
    myTripTitle = findViewById(R.id.myTripTitleTv);
    myTripLayout = findViewById(R.id.myTripLL);
    myTripLayout.setOnClickListener(new GuideVoyageShareListener(this));
    myTripLayout.setEnabled(true);
    remenberShipLayout = findViewById(R.id.remenber_ship_location_ll);
    remenberShipBtn = findViewById(R.id.remenberShipBtn);
    remenberShipBtn.setOnClickListener(new GuideVoyageMapListener(this));
    remenberShipSwitch = findViewById(R.id.remenberShipLocationSB);
    remenberShipSwitch.setOnClickListener(new GuideVoyageCallListener(this));
    directionToShipBtn = findViewById(R.id.directionToShipBtn);
    directionToShipBtn.setOnClickListener(new GuideVoyageWebListener(this));
    boomMenu = findViewById(R.id.bmb);
    boomMenuIcon = findViewById(R.id.bmbIcon);
    // The menu stays hidden until onLoadFinished decides who may see it.
    if (boomMenu != null) {
      boomMenu.setVisibility(View.GONE);

      AppUtils.alwaysTrue();
      boomMenu.setOnBoomListener(this);
    }

    // The ship row starts hidden; the first load decides whether it shows.
    updateShipLocationUi(false);
    // Starts the first load with id 20.
    restartVoyageLoader();


    EventIntentService.enqueueAction(context, 11);
  }

  // Null until the first successful load creates the adapter, and again after resetAdapter or
  // onDestroy.
  @Override public final Voyage getVoyage() {
    if (guideAdapter == null) return null;

    return guideAdapter.getVoyage();
  }

  private void restartVoyageLoader() {
    this.getSupportLoaderManager().restartLoader(VOYAGE_LOADER2, null, this);
  }

  final void locateMe() {
    int locationStatus = requestLocationPermission(true, 52);

    // STATE_PERMISSION_ON_GOING and STATE_PERMISSION_DENIED end the request here.
    // STATE_PERMISSION_REFUSED asks the user to turn on the permission in settings.
    if (locationStatus == LocationPermissionFragment.STATE_PERMISSION_ON_GOING || locationStatus == LocationPermissionFragment.STATE_PERMISSION_DENIED) return;

    if (locationStatus == LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
      Context applicationContext = getApplicationContext();
      AppNavigator.showDialogWithTitle(getSupportFragmentManager(), applicationContext.getString(R.string.Cancel), applicationContext.getString(R.string.Settings), applicationContext.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, applicationContext.getString(R.string.app_icone_name)), 1445, null);

    } else {
      // A true result from the GPS check stops here. Otherwise message 95 is sent, the last fused
      // location is requested and the route dialog opens at once; onLastLocation later hides
      // progress with the same id 95.
      if (checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) return;

      sendEmptyHandlerMessage(95);
      LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation().addOnSuccessListener(this, new GuideVoyageLocationListener(this));

      ScheduleRouteDialog.showDialog(getSupportFragmentManager(), -500.0, -500.0, -1L);
    }

  }

  public final void disableScrollSave() {
    suppressScrollSave = true;
  }

  private void setSwipeRefreshing(boolean swipe) {
    if (swipeRefresh != null) swipeRefresh.setRefreshing(swipe);
  }

  // Every id restarts with these same callbacks, so onCreateLoader builds the voyage loader for
  // it.
  final void restartLoader(int step) {
    getSupportLoaderManager().restartLoader(step, null, this);
  }

  // Dialog ids here are the question string resource ids; unmatched ids go to the base class. The
  // "UTA" values 2 and 3 record the positive and negative answers to the tracking question.
  @Override public final void onPositive(int mode, String action, Object data) {
    if (mode == R.string.Do_you_want_to_delete_guides_and_maps__) {
      AutoSyncLauncher.requestRestoreSync(this);

    } else if (mode == R.string.Do_you_want_to_proceed_now__) {
      AppPreferences.getInstance(getApplicationContext()).putLong("LAST_TIM_POPUP", System.currentTimeMillis());
    } else if (mode == R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__) {
    	prefs.putInt("UTA", 2);
    } else super.onPositive(mode, action, data);
  }

  // A negative answer to the proceed-now question disables VoyageImporter services and reloads,
  // but only when the network check passes.
  @Override public final void onNegative(int dialogId, String message, Object objectData) {
    if (dialogId == R.string.Do_you_want_to_proceed_now__) {
      if (checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
        VoyageImporter.setServicesEnabled(this, false);

        refreshVoyage();
      }

    } else if (dialogId == R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__) {
    	prefs.putInt("UTA", 3);
    	 
        LocationService.start(this, true, 3992);
    } else if (dialogId == 2110) {
      // 2110 is the download-error dialog raised by downloadReceiver mode 121.
      if (DownloadManadgerCTIntentService.isDownloading(getApplicationContext())) {
        DownloadServiceStarter.startSyncDownload(getApplicationContext(), true);
      }

      AutoSyncLauncher.startForcedSync(getApplicationContext(), false, false, false);

    } else super.onNegative(dialogId, message, objectData);
  }
  
  // A grant of 51 or 5151 starts location tracking, 12 opens the camera and 553 opens the map. A
  // denial of 12 points the user to settings with dialog 1446; other denials do nothing here.
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first grant result is checked.
    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (requestCode == 51 || requestCode == 5151) {
        LocationService.start(this, true, 3992);

      } else if (requestCode == 12) {
        AppNavigator.takePhoto(this);

      } else if (requestCode == 553) {
        MapLauncher.openMapFromLocation(this);
      }

    } else if (requestCode == 12) {
      showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1446);
    }

  }

  // Needs network first. Matching ignores case: "PLANE" opens flight search with no login check;
  // "accommodation" opens the add dialog only when logged in; any other non-empty type opens the
  // car dialog with that type, also only when logged in. An empty type does nothing.
  @Override public final void onOptionSelected(String type) {
    if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) return;

    if ("Plane".equalsIgnoreCase(type)) {
      FlightSearchDialog.showDialog(getSupportFragmentManager());
      return;
    }

    if ("accommodation".equalsIgnoreCase(type)) {
      if (AppPreferences.isUserLoggedIn(this)) AddAccommodationDialog.showAddDialog(getSupportFragmentManager());

    } else if (!CommonUtils.isEmpty(type) && AppPreferences.isUserLoggedIn(this)) {
      AddCarDialog.showAddDialog(getSupportFragmentManager(), -1, type, null);
    }
  }

  // Restarts VOYAGE_LOADER directly, so the adapter caches are kept, unlike refreshVoyage.
  @Override public final void onFlightSaved() {
    restartLoader(VOYAGE_LOADER);
  }

  // This and the callbacks below show a confirmation toast where there is one and then reload
  // through refreshVoyage.
  @Override public final void onSearchDismissed() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.The_flight_has_been_created));

    refreshVoyage();
  }

  @Override public final void getParentCallback() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.The_flight_has_been_updated));

    refreshVoyage();
  }

  @Override public final void onFormCleared() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.The_accommodation_has_been_created));

    refreshVoyage();
  }

  @Override public final void onStepSelected(int index) {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.The_accommodation_has_been_updated));

    refreshVoyage();
  }

  @Override public final void onFormSubmitted() {
    refreshVoyage();
  }

  @Override public final void onAdded() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.Done));

    refreshVoyage();
  }

  @Override public final void onUpdated() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.Done));

    refreshVoyage();
  }

  @Override public final void onDeleted() {
    TravelGuideUtils.showNoticeToast(this, getString(R.string.Done));

    refreshVoyage();
  }

  @Override public final void release() {
    AddAccommodationDialog.showAddDialog(getSupportFragmentManager());
  }

  // Texts are set again from resources so they match the current settings, then formats are
  // updated, a sync starts and the voyage reloads.
  @Override public final void onSettingsChanged() {
    if (myTripTitle != null) myTripTitle.setText(R.string.My_Trips);

    if (remenberShipBtn != null) remenberShipBtn.setText(R.string.Remember_Ship_Location);

    if (directionToShipBtn != null) directionToShipBtn.setText(R.string.Directions_to_ship);

    if (guideAdapter != null) guideAdapter.updateFormats(this.getBaseContext());

    syncVoyages();
    refreshVoyage();
  }

  // Hidden without a map. With one, the switch and the directions button follow hasValidMap of the
  // current voyage.
  private void updateShipLocationUi(boolean hasLocation) {
    if (!hasLocation) {
      remenberShipLayout.setVisibility(View.GONE);
      return;
    }

    remenberShipLayout.setVisibility(View.VISIBLE);

    if (getVoyage() != null && getVoyage().hasValidMap()) {
      remenberShipSwitch.setChecked(true);

      directionToShipBtn.setVisibility(View.VISIBLE);

    } else {
      remenberShipSwitch.setChecked(false);

      directionToShipBtn.setVisibility(View.GONE);
    }
  }

  public final void resetAndRestart(int loaderType) {
    hideProgress();

    restartLoader(loaderType);
  }

  // Puts the screen in its idle state: dots stopped, My Trips enabled, spinner off. Each view is
  // null-checked, so it can run after onDestroy.
  public final void hideProgress() {
    if (loadingProgress != null) loadingProgress.stop();

    if (myTripLayout != null) myTripLayout.setEnabled(true);


    setSwipeRefreshing(false);
  }

  // Every start forces a sync unless a download is already running.
  @Override protected void onStart() {
    super.onStart();

    if (!DownloadManadgerCTIntentService.isDownloading(this.getApplicationContext()))
    	AutoSyncLauncher.startForcedSync(this.getApplicationContext(), false, false, false);
  }

  static void showSettings(GuideVoyageActivity activity) {
    MorePanelDialog.showPanel(activity.getSupportFragmentManager());
  }

  // While a download runs, the pull gesture only stops the spinner; otherwise it syncs.
  static void onRefreshRequested(GuideVoyageActivity activity) {
    if (!DownloadManadgerCTIntentService.isDownloading(activity.getApplicationContext())) {
      activity.syncVoyages();
      return;
    }

    activity.setSwipeRefreshing(false);
  }

  static void openMyTrips(GuideVoyageActivity activity) {
    activity.disableScrollSave();
    TravelActions.downloadGuides(activity);
  }

  // With the switch on and a valid stored map, the route dialog opens at the ship location with
  // the saved time; in every other case the user's own location is looked up.
  static void onRememberShipClicked(GuideVoyageActivity activity) {
    if (activity.remenberShipSwitch.isChecked()) {
      Voyage voyage = activity.getVoyage();

      if (voyage != null && voyage.hasValidMap()) {
        org.mapsforge.core.model.GeoPoint shipLocation = voyage.shipLocation;
        ScheduleRouteDialog.showDialog(activity.getSupportFragmentManager(), shipLocation.getLatitude(), shipLocation.getLongitude(), activity.prefs.getLong("key.SAVE_TIME"));
      } else {
        activity.locateMe();
      }
    } else activity.locateMe();
  }

  // With a valid map, the switch clears the stored ship stop, cancels the cruise alarm and reloads
  // so the row updates; otherwise it starts locating.
  static void onRememberShipSwitchClicked(GuideVoyageActivity activity) {
    Voyage voyage = activity.getVoyage();

    if (voyage != null && voyage.hasValidMap()) {
      VoyageQueries.clearUserShipStop(TripDao.getInstance(activity.getApplicationContext()));
      CruiseReceiver.cancelCruiseAlarm(activity.getApplicationContext());
      activity.restartLoader(VOYAGE_LOADER);
      return;
    }

    activity.locateMe();
  }

  // Opens directions to the stored ship location only when a voyage is loaded.
  static void openDirectionsToShip(GuideVoyageActivity activity) {
    Voyage voyage = activity.getVoyage();

    if (voyage != null) MtripActions.openDirections(activity, voyage.shipLocation);
  }

  // Hides progress 95 sent by locateMe. A valid fix opens the route dialog at the user's position;
  // otherwise a toast says no location was found.
  static void onLastLocation(GuideVoyageActivity activity, Location location) {
    activity.hideProgress(95);

    if (GeoUtils.isValidLocation(location)) {
      ScheduleRouteDialog.showDialog(activity.getSupportFragmentManager(), location.getLatitude(), location.getLongitude(), activity.prefs.getLong("key.SAVE_TIME"));
      return;
    }

    TravelGuideUtils.showNoticeToast(activity, activity.getString(R.string.We_are_unable_to_find_your_location));
  }

  // Runs from a delayed task, so it checks for finishing and for a nulled list, and logs any
  // failure.
  static void restoreScrollPosition(GuideVoyageActivity activity, int position) {
    try {
      if (!activity.isFinishing()) {
        StickyListHeadersRecyclerGridView view = activity.recyclerView;

        if (view != null) view.setSelectionNew(position);
      }
    } catch (Exception e) {
      AppUtils.logThrowable(e, false);
    }
  }

  // Same dialog as the menu's Add button.
  static void showAddOptions(GuideVoyageActivity activity) {
    VoyageShareOptionsDialog.showShareOptions(activity.getSupportFragmentManager());
  }
}
