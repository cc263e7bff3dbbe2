/*
 * Builds one label per day of the current trip and hands the list to ListNavigator, which keeps
 * the items and the position. Every change of position ends in showCurrent, which copies the
 * current label into the date label. Backward moves fire onDateScrolled and forward moves fire
 * onDateSettled; onDateChosen is not called here. The trip is read once, in the constructor, so
 * later trip changes are not seen.
 */
package com.velbevik.view.datepicker;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.model.Trip;
import com.velbevik.view.component.navigation.ListNavigator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Steps through the days of the current trip with the previous/next buttons of the given view,
 * showing the day in its date label. A step back is reported as scrolled, a step on as settled;
 * positions are zero-based.
 */
public final class DateStrip extends ListNavigator<String> {

    public interface DateStripListener {
        void onDateScrolled(int position);

        void onDateSettled(int position);

        void onDateChosen(int position);

        /** The days are shown. */
        default void onDatesLoaded() {
        }
    }

    private final DateStripListener listener;
    private final TextView dateLabel;
    private final Trip trip;

    /**
     * @param notifyLoaded      tell the listener once the days are shown
     * @param startOnCurrentDay start on the trip's current day rather than its first
     */
    public DateStrip(View view, BaseDao dao, DateStripListener listener, boolean notifyLoaded, boolean startOnCurrentDay) {
        super(view.findViewById(R.id.previousDateBtn), view.findViewById(R.id.nextDateBtn));
        this.listener = listener;
        this.dateLabel = (TextView) view.findViewById(R.id.dateTV);
        this.trip = Trip.getCurrent(dao);
        // currentDayNumber is one-based, so day 3 starts the strip at position 2. Without a trip,
        // or when the flag is off, the strip starts at 0.
        setItems(dayLabels(view.getContext()), startOnCurrentDay && trip != null ? trip.currentDayNumber - 1 : 0);
        if (notifyLoaded && listener != null) {
            listener.onDatesLoaded();
        }
    }

    /** "Day 1", "Day 2", ... with the date after it for a trip with dates. */
    private ArrayList<String> dayLabels(Context context) {
        ArrayList<String> labels = new ArrayList<>();
        // No trip counts as one day, and the Math.max below keeps at least one label even for a
        // day count of 0, so the navigator never gets an empty list.
        int days = trip == null ? 1 : (int) trip.getDayCount();
        for (int i = 0; i < Math.max(1, days); i++) {
            // Labels read like "Day 2". For a trip with dates, " - " and the date in the locale's
            // short-month form follow.
            String label = context.getString(R.string.Day) + " " + (i + 1);
            Date date = getDateAt(i);
            if (date != null) {
                label += " - " + DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            }
            labels.add(label);
        }
        return labels;
    }

    /** The date of the zero-based day, or null for a trip without dates. */
    public Date getDateAt(int index) {
        if (trip == null || !trip.hasDates() || index < 0) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(trip.getStartDayMillis());
        // Calendar rolls over months in the default time zone, so a start on January 30 with index
        // 3 gives February 2, keeping the start's time of day.
        cal.add(Calendar.DAY_OF_MONTH, index);
        return cal.getTime();
    }

    public int getSelectedIndex() {
        // Returns -1 until items have been set.
        return items == null ? -1 : getPosition();
    }

    public void selectIndex(int index) {
        // Reuses the current list, so only the position and the label change.
        setItems(items, index);
    }

    @Override
    public void setItems(ArrayList<String> days, int pos) {
        super.setItems(days, pos);
        // super runs first so that getItem reads the new position.
        showCurrent();
    }

    private void showCurrent() {
        if (dateLabel != null && getItem() != null) {
            dateLabel.setText(getItem());
        }
    }

    @Override
    protected void onMovedBackward() {
        showCurrent();
        if (listener != null) {
            listener.onDateScrolled(getPosition());
        }
    }

    @Override
    protected void onMovedForward() {
        showCurrent();
        if (listener != null) {
            listener.onDateSettled(getPosition());
        }
    }

    @Override
    protected void updateButtonState(View buttonView, boolean enabled) {
        applyButtonState(buttonView, enabled);
    }

    /**
     * A text button also switches between activeColor and inactiveColor. Every button is enabled
     * or disabled, so a disabled end button takes no clicks.
     */
    @Override
    protected void applyButtonState(View buttonView, boolean enabled) {
        if (buttonView instanceof TextView) {
            ((TextView) buttonView).setTextColor(enabled ? activeColor : inactiveColor);
        }
        buttonView.setEnabled(enabled);
    }
}
