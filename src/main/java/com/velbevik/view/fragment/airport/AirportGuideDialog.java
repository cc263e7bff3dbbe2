/*
 * Full-screen dialog that shows an airport guide: a map child fragment above a draggable bottom
 * sheet that holds the guide list. showAirportGuide packs the flight details into the arguments,
 * and both child fragments receive those same arguments. As the AirportFragment.Listener, the
 * dialog passes events between the children: list position, panel close and point taps go to the
 * map, and anchor changes go to the list. On resume, if departure is no more than 30 minutes past,
 * the title shows delay and time-to-departure text; a one-shot RefreshTask then starts a
 * RepeatingTask that keeps rewriting it through UpdateDelayRunnable. Otherwise the banner is
 * hidden.
 */
package com.velbevik.view.fragment.airport;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.RepeatingTask;
import com.velbevik.view.fragment.airport2.AirportFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.impl.FlightMapFragment;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class AirportGuideDialog extends BaseDialog implements AirportFragment.Listener {

    private GuideListFragment mGuideFragment;
    private BaseMapFragment   mapFragment;
    private TextView          titleView;


    /**
     * Used only by updateDelayText to read departure_date as local time with no zone pattern; a
     * string whose start doesn't match throws ParseException there.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Does nothing until RefreshTask starts it; onPause stops it, and onDestroy stops it and drops
     * the reference.
     */
    RepeatingTask refreshTask = new RepeatingTask(new UpdateDelayRunnable(this));


    /**
     * The dialog and its child fragments read these argument keys by name (GuideListFragment reads
     * gate, iata and is_arrival), so a key renamed here must also be renamed where it is read.
     */
    public static void showAirportGuide(FragmentManager fragMan, String iata,
                                        String delay_info, String estimatedDepartureGate, String departure_date,
                                        String gate, String terminal, boolean isArrival, int previous_flight_id) {
        // Uses the same tag as the show call below, so an earlier guide shown under that tag is
        // the one targeted before the new one appears.
        dismissTag(fragMan, AirportGuideDialog.class.toString());

        AirportGuideDialog frag = new AirportGuideDialog();

        frag.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle bundle = new Bundle();
        bundle.putString("iata", iata);
        bundle.putString("delay_info", delay_info);
        bundle.putString("estimated_departureGate", estimatedDepartureGate);
        bundle.putString("departure_date", departure_date);
        bundle.putString("gate", gate);
        bundle.putString("terminal", terminal);
        bundle.putBoolean("is_arrival", isArrival);
        bundle.putInt("previous_flight_id", previous_flight_id);
        frag.setArguments(bundle);
        frag.show(fragMan, AirportGuideDialog.class.toString());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.airport_guide_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();

        // Example: a 2000-pixel screen gives a starting height of 1000 for both the map and the
        // sheet, a peek of 500 and a cap of 1500 on map height.
        final int screenHeight = AppPreferences.getInstance(getContext()).screenHeight;
        final int initialSheetHeight = screenHeight / 2;
        final int sheetPeekHeight = screenHeight / 4;
        final int mapMaxHeight = screenHeight - sheetPeekHeight;

        final View mapContainer = view.findViewById(R.id.airport_map_fragment_container);
        final CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initialSheetHeight);
        mapContainer.setLayoutParams(lp);

        // After re-creation the child manager may already hold the map under this tag, and reusing
        // it avoids adding a second copy to the container.
        mapFragment = (BaseMapFragment) fm.findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (mapFragment == null) {
            mapFragment = new FlightMapFragment();
            mapFragment.setArguments(getArguments());
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (mapFragment.isAdded()) {
            ft.show(mapFragment);
        }
        else {
            ft.add(R.id.airport_map_fragment_container, mapFragment, "CURRENT_FRAGMENT_MAP");
        }

        final View bottomSheet = view.findViewById(R.id.airport_guide_fragment_container);

        bottomSheet.getLayoutParams().height = initialSheetHeight;

        final ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(sheetPeekHeight);
        behavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onSlide(final View bottomSheet) {
                // Here we set mapcontainer height
                final int sheetTop = bottomSheet.getTop();
                // The map reaches down to the sheet's top edge but never past mapMaxHeight: with
                // the numbers above, a sheet top of 1700 gives 1500 and a top of 800 gives 800.
                final int nh = Math.min(mapMaxHeight, sheetTop);

                mapContainer.setLayoutParams(new CoordinatorLayout.LayoutParams(
                        mapContainer.getMeasuredWidth(), nh));
            }
        });


        behavior.invalidateScrollingChild();


        // Same lookup-or-create step as for the map, so a restored guide list is reused rather
        // than duplicated.
        mGuideFragment = (GuideListFragment) fm.findFragmentByTag("CURRENT_FRAGMENT_GUIDE");
        if (mGuideFragment == null) {
            mGuideFragment = new GuideListFragment();
            mGuideFragment.setArguments(getArguments());
        }

        if (mGuideFragment.isAdded()) {
            ft.show(mGuideFragment);
        }
        else {
            ft.add(R.id.airport_guide_fragment_container, mGuideFragment, "CURRENT_FRAGMENT_GUIDE");
        }

        ft.commit();
        // Runs the transaction at once, so both children are attached before the title and back
        // button are wired and before any listener call can reach them.
        fm.executePendingTransactions();

        titleView = (TextView) view.findViewById(R.id.titleTV);

        view.findViewById(R.id.backBtn).setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logTransportView("Airport");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the title refresh while the dialog is not in front; onResume schedules it again.
        if (this.refreshTask != null) this.refreshTask.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.refreshTask != null) this.refreshTask.stop();
        this.refreshTask = null;

        // Drops the references to the children and the formatter once the dialog is destroyed.
        this.mapFragment = null;
        this.mGuideFragment = null;
        this.dateFormat = null;
    }


    @Override
    public void onResume() {
        super.onResume();


        final View view = getView();

        if (view != null) {
            final String kDeparture_date = getArguments().getString("departure_date");

            boolean doTicking = false;

            // Ticks only while now is before departure plus 30 minutes. For a 10:00 departure,
            // resuming at 10:20 ticks and resuming at 10:31 hides the banner; a blank date also
            // hides it.
            if (!CommonUtils.isBlank(kDeparture_date) &&
                    new DateTime().isBefore(DateTime.parse(kDeparture_date, ISODateTimeFormat.dateTimeParser()).plusMinutes(30))) {
                doTicking = true;
            }

            if (doTicking) {
                // Fills the title at once, so it isn't empty while the timer waits for its first
                // run.
                updateDelayText();

                final int refreshInterval = 59;

                final Calendar cal = Calendar.getInstance();
                final int minute = cal.get(Calendar.MINUTE);
                // The delay is 59 minus the current minute, so at minute 20 it is 39; the single
                // RefreshTask run then starts refreshTask.
                final int delay = refreshInterval - minute;

                new Timer().schedule(new RefreshTask(this), delay);
            }
            else
                view.findViewById(R.id.airport_banner).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the banner title from the arguments. It shows the delay info alone when departure is
     * far off or no estimated gate is known, and otherwise one sentence with delay, time left and
     * gate. Any failure is logged and leaves the title unchanged.
     */
    final void updateDelayText() {
        try {
            final Bundle args = getArguments();

            final String kDelayInfo = args.getString("delay_info");
            String dur;
            // Departure duration
            try
            {
                final Date date = this.dateFormat.parse(args.getString("departure_date"));
                final long now = System.currentTimeMillis();

                final long diff = CommonUtils.millisDifference(now, date.getTime());

                // Integer division truncates, so 24 h 59 min gives 24 and still shows the
                // countdown; only from 25 whole hours does the title fall back to the delay info
                // alone.
                final long hours = diff / 1000 / 60 / 60;

                if (hours > 24) {
                    this.titleView.setText(AppUtils.fromHtml(WebHtmlHelper.strong(kDelayInfo)));
                    return;
                }
                else
                    dur = AppUtils.formatPeriodNoContext(diff);
            }
            catch (final ParseException ex) {
                AppUtils.logThrowable(ex,false);
                // A blank duration lets the gate sentence still be built when the date can't be
                // parsed.
                dur = " ";
            }

            final String kEstimatedDepartureGate = args.getString("estimated_departureGate");

            if (AppUtils.isBlank(kEstimatedDepartureGate)) {
                this.titleView.setText(AppUtils.fromHtml(WebHtmlHelper.strong(kDelayInfo)));
            }
            else {
                this.titleView.setText(AppUtils.fromHtml(
                        this.getString(R.string.Your_flight_is_STRING_leaving_in_STRING_from_gate_STRING,
                                WebHtmlHelper.strong(kDelayInfo), WebHtmlHelper.strong(dur), WebHtmlHelper.strong(kEstimatedDepartureGate))));
            }
        }
        catch (final Exception ex) {
            AppUtils.logThrowable(ex,false);
        }
    }

    @Override
    public final AirportPoi getCurrentPoint() {
        // Null before the guide child exists and again after onDestroy.
        return this.mGuideFragment != null ? this.mGuideFragment.getCurrentPoint() : null;
    }

    @Override
    public final void onPositionChanged(final int position, final int offset) {
        // Only the page position reaches the map; the scroll offset is not used.
        if (this.mapFragment != null) this.mapFragment.shouldHandleRequest(position);
    }

    @Override
    public final void onAnchorChanged(AirportPoi anchor) {
        if (this.mGuideFragment != null) this.mGuideFragment.onAnchorChanged(anchor);
    }

    @Override
    public final void onPanelClosed() {
        // Tells the map it is no longer visible when the guide panel closes.
        if (this.mapFragment != null) this.mapFragment.onVisibilityChanged(false);
    }

    @Override
    public final void onGeoPointSelected(final org.mapsforge.core.model.GeoPoint geoPoint) {
        if (this.mapFragment != null) this.mapFragment.onItemTap(geoPoint);
    }

    @Override
    public final BoundingBox getMapModel() {
        // The dialog level supplies no bounding box.
        return null;
    }

}
