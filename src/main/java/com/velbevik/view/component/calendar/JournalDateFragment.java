/*
 * Date header for journal entries that steps through the distinct dates holding entries, using
 * previous and next buttons. Loader 0 reads the journal date rows in the background and builds a
 * TimeKey list along with the index of the requested date. onLoadFinished hands that list to the
 * DateSelector, which shows the selected label. Each move updates the label, stores the date in
 * the arguments and activityData, and forwards the new position. loadDate restarts the loader to
 * select another date.
 */
package com.velbevik.view.component.calendar;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.b.TimeKey;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.DateFormats;
import com.velbevik.view.component.navigation.ListNavigator;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JournalDateFragment extends MtripBaseFragment implements LoaderManager.LoaderCallbacks{

	////////////////////////////////////////////////////////////////////////////
	//  ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////

	private DateStrip.DateStripListener listener;
	/**
	 * Created in onViewCreated and cleared in onDestroy. Outside that window the getters return -1
	 * or null and selectDateAt does nothing.
	 */
	private DateSelector<TimeKey> dateSelector;
	private TextView dateLabel;
	/**
	 * Index of the requested date in the last loaded list, or -1 when no row matched. The
	 * background load writes it before delivering the list.
	 */
	private int selectedIndex = -1;

	@Override
	public void onLoadFinished(Loader loader, Object data) {

		final ArrayList<TimeKey> entries = (ArrayList<TimeKey>) data;


		if ((!isActivityGone())) {
			if (dateSelector != null) {
				// A load that found no match (-1) selects the first entry instead.
				dateSelector.setItems(entries,
						Math.max(0, selectedIndex));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	////////////////////////////////////////////////////////////////////////////
	//  METHODS
	////////////////////////////////////////////////////////////////////////////

	public JournalDateFragment() {}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying loader 0 drops its callbacks, so no result arrives after the view references
		// below are cleared.
		getLoaderManager().destroyLoader(0);
		dateLabel = null;
		if (dateSelector != null) {
			dateSelector.clearItems();
			dateSelector = null;
		}
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.journal_date_header, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dateLabel = (TextView) view.findViewById(R.id.dateTV);

		dateSelector = new DateSelector<> (view.findViewById (R.id.previousDateBtn),
				view.findViewById(R.id.nextDateBtn));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Bundle args = new Bundle ();
		final Bundle arguments = getArguments();
		// Without arguments the requested time is 0. If no row's date string equals its formatted
		// day, the first entry ends up selected.
		args.putLong("KEY_DATE_J", arguments != null ? arguments.getLong("KEY_DATE_J") : 0L);
		getLoaderManager().initLoader(0, args, this);
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public Loader<ArrayList<TimeKey>> onCreateLoader(int id, Bundle args) {

		return new AsyncTaskLoader<ArrayList<TimeKey>>(getContext()){

			@Override
			public final ArrayList<TimeKey>  loadInBackground() {
				return loadEntries();
			}

			/**
			 * Load journal entries dates
			 *
			 * @return Loaded date entries
			 */
			private ArrayList<TimeKey> loadEntries() {

				final ArrayList<TimeKey> entries = new ArrayList<>();

				Cursor c = null;

				Long longDate;

				try {
					longDate = args.getLong("KEY_DATE_J");

					if(!isActivityGone() && longDate != null) {
						selectedIndex = -1;
						c = JournalEntryQueries.getJournalDateCursor(TripDao.getInstance(JournalDateFragment.this.getContext()));
						String loadedKeyDate;
						String stringJournalDate;
						final SimpleDateFormat format = DateFormats.newDateOnlyFormat();
						// The requested date and each row's date are compared as strings in the
						// same date-only format, ignoring case.
						stringJournalDate = format.format(longDate);

						final Date currentDate = CommonUtils
								.startOfDayDate(new Date());

						final TimeKey currentTimeKey = new TimeKey(currentDate, "");
						while (c != null && c.moveToNext() && !isActivityGone()) {
							loadedKeyDate = c.getString(c.getColumnIndex("date_journal"));
							try {

								TimeKey t = new TimeKey(format.parse(loadedKeyDate), c.getString(c.getColumnIndex("date_journal_title")));
								// contains relies on TimeKey equality, so a repeated date is added
								// once. The selected index is the position the matching date takes
								// when first added. Example: rows A, A, B with B requested give
								// entries [A, B] and selectedIndex 1.
								if (!entries.contains(t)) {
									if (selectedIndex == -1
											&& stringJournalDate.equalsIgnoreCase(loadedKeyDate)) {
										selectedIndex = entries.size();
									}
									entries.add(t);
								}
							} catch (Exception e) {
								// A row whose date can't be parsed is replaced by today's key,
								// which is added at most once.
								AppUtils.logThrowable(e, false);
								// Lo meto como HOY
								if (!entries.contains(currentTimeKey)) {
									entries.add(currentTimeKey);
								}
							}
						}
						// Sino hay nada agrego como HOY
						if (entries.isEmpty()) {
							// When no row produced an entry, today's key is added so the selector
							// has at least one date.
							entries.add(currentTimeKey);
						}
					}
				} catch (final Exception e) {
					// Any other failure is logged, and the entries collected so far are returned.
					// The cursor is still closed in finally.
					AppUtils.logThrowable(e, false);
				} finally {
					AppUtils.closeCursor(c);
				}

				return entries;
			}

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// AsyncTaskLoader does not start loading by itself, so each start forces a fresh
				// query. No result is cached between starts.
				forceLoad();
			}
		};
	}

	// Forwards a backward move to the listener, the parent fragment or the activity
	public final void onPreviousDate(final int index) {
		// The last fallback casts the activity, so when neither a listener nor the parent handles
		// the event, the activity must implement DateStrip.DateStripListener. A backward move is
		// reported as onDateScrolled.
		if (listener != null) {
			listener.onDateScrolled(index);
		} else if (getParentFragment() instanceof DateStrip.DateStripListener) {
			((DateStrip.DateStripListener)getParentFragment()).onDateScrolled(index);
		} else {
			((DateStrip.DateStripListener) getActivity()).onDateScrolled(index);
		}
	}

	// Forwards a forward move to the listener, the parent fragment or the activity
	public final void onNextDate(final int index) {
		// Same fallback chain as onPreviousDate, but a forward move is reported as onDateSettled.
		if (listener != null) {
			listener.onDateSettled(index);
		} else if (getParentFragment() instanceof DateStrip.DateStripListener) {
			((DateStrip.DateStripListener)getParentFragment()).onDateSettled(index);
		} else {
			((DateStrip.DateStripListener) getActivity()).onDateSettled(index);
		}
	}

	public final int getSelectedIndex() {
		return dateSelector == null ? -1 : dateSelector.getPosition ();
	}

	public final Date getSelectedDate() {
		return dateSelector == null ? null : dateSelector.getItem();
	}

	public final Date getDateAt(final int index) {
		return dateSelector == null ? null : dateSelector.getItems().get(index);
	}

	public final void selectDateAt(final int index) {
		if (dateSelector == null) return;
		dateSelector.setPosition(index);
	}

	// load the dates for the journal entry
	public final void loadDate (final Date date) {
		final Bundle args = new Bundle ();
		// date must be non-null. restartLoader drops any running load, so only the newest
		// requested date drives the selection.
		args.putLong("KEY_DATE_J", date.getTime());
		getLoaderManager().restartLoader(0, args, this);
	}

	private final class DateSelector<T extends TimeKey> extends ListNavigator<T> {

		public DateSelector (final View left, final View right) {
			super (left, right);
		}

		@Override
		public final void setItems(final ArrayList<T> items, final int position) {
			super.setItems(items, position);
			// The label is shown only when position lies inside a non-empty list. An empty list
			// leaves the previous label unchanged.
			if (!isActivityGone() && items != null && items.size() != 0 && items.size() > position) {
				showDate (items.get (position));
			}
		}

		///////////////////////////////////////////////////////////////////////
		//  METHODS
		///////////////////////////////////////////////////////////////////////

		private void showDate (final T timeKey) {
			if (timeKey != null) {

				// The label is the abbreviated weekday and date, prefixed by the entry title when
				// that title isn't blank.
				final String localizedDate = DateUtils.formatDateTime(
						JournalDateFragment.this.getContext(), timeKey.getTime(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
				if ( !CommonUtils.isBlank(timeKey.key)) {
					dateLabel.setText(String.format(
							"%s %s", timeKey.key, localizedDate));
				} else {
					dateLabel.setText(localizedDate);
				}
			}
			final Bundle arguments = getArguments();
			if (arguments != null && timeKey != null) {
				// Storing the time in the arguments lets a later onActivityCreated request this
				// same date again.
				arguments.putLong("KEY_DATE_J", timeKey.getTime());
			}
			activityData.putLong("KY_T_J_D", dateSelector.getItem().getTime());
		}

		@Override
		protected final void bindViews(final View prev, final View next) {
			super.bindViews(prev, next);
			activeColor = AppUtils.getColorValue(JournalDateFragment.this.getContext(), R.color.pref_tint_btn_switch_with_container_off);
			inactiveColor = AppUtils.getColorValue(JournalDateFragment.this.getContext(), R.color.light_light_gray);
		}

		@Override
		public final void onMovedBackward() {
			// The label is updated before the position is forwarded, so receivers see the new date
			// already shown.
			showDate (getItem ());
			onPreviousDate(getPosition());
		}

		@Override
		public final void onMovedForward() {
			showDate (getItem ());
			onNextDate(getPosition());
		}

		@Override
		public final void updateButtonState(final View button,
											 final boolean enabled) {
			button.setEnabled(enabled);
		}

		@Override
		public final void applyButtonState(final View button,
										   final boolean enabled) {
			button.setEnabled(enabled);
		}
	}

}
