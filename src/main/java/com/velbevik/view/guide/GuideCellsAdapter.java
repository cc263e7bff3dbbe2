/*
 * Binds each row of a screen-items cursor to one cell view. While binding, the holder keeps the
 * row's subject id, type, target id and title, so a later tap can report them without reading the
 * cursor again. A null or closed cursor shows no cells. A click on the cell goes to onAction and a
 * click on the geofence switch goes to onGeofenceClick; both are dropped when the adapter was
 * given no listener.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

/**
 * The cells of the guide screen, one a row of the screen-items cursor: the subject's symbol and
 * title on its colour. A tap reports the cell's action; the switch of the geofence cell turns
 * geofencing on or off.
 */
final class GuideCellsAdapter extends RecyclerView.Adapter<GuideCellsAdapter.CellHolder> {

	interface ActionListener {
		void onAction(int id, String name, String actionType, int targetId);

		void onGeofenceClick();
	}

	private final Cursor cursor;
	private final ActionListener listener;
	private final Context context;

	GuideCellsAdapter(Cursor cursor, ActionListener listener, Context context) {
		this.cursor = cursor;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A closed cursor counts as empty, so once the cursor is closed the list asks for no rows
		// to bind.
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	@Override
	public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_cell_item, parent, false));
	}

	@Override
	public void onBindViewHolder(CellHolder holder, int position) {
		// A position the cursor cannot reach leaves the holder with the values from its previous
		// binding.
		if (!cursor.moveToPosition(position)) {
			return;
		}
		holder.id = cursor.getInt(cursor.getColumnIndex("SUBJECT_ID_MTRIP_1"));
		holder.actionType = cursor.getString(cursor.getColumnIndex("SUBJECT_TYPE"));
		holder.targetId = cursor.getInt(cursor.getColumnIndex("ARTICLE_CATGORY_MTRIP"));
		holder.name = cellTitle(cursor);
		holder.titleView.setText(holder.name);
		holder.iconView.setText(cursor.getString(cursor.getColumnIndex("SUBJECT_SYMBOLE")));
		int background = cursor.getInt(cursor.getColumnIndex("subject_bkg_1"));
		int textColor = cursor.getInt(cursor.getColumnIndex("SUBJECT_ICON_COLOR1"));
		// A background of 0 in the row means none is set, so the cell falls back to the
		// guideCellBkg colour resource. The icon and the title share the row's icon colour.
		holder.itemView.setBackgroundColor(background != 0 ? background : AppUtils.getColorValue(context, R.color.guideCellBkg));
		holder.iconView.setTextColor(textColor);
		holder.titleView.setTextColor(textColor);
		// Only a cell whose type is GEOFENCE, in any letter case, shows the switch. Every other
		// cell sets it to GONE, which matters because holders are recycled and may still carry a
		// visible switch.
		holder.geofenceSwitch.setVisibility("GEOFENCE".equalsIgnoreCase(holder.actionType) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The title column holds either the text or a string resource id (0 or less: none, and the
	 * tours cell takes its own title).
	 */
	private String cellTitle(Cursor c) {
		int column = c.getColumnIndex("SUBJECT_1");
		// An integer in the title column is a string resource id; a value of any other type is
		// taken as the title text itself.
		if (c.getType(column) == Cursor.FIELD_TYPE_INTEGER) {
			int resId = c.getInt(column);
			if (resId <= 0 && "tour_activities".equals(c.getString(c.getColumnIndex("SUBJECT_TYPE")))) {
				return context.getString(R.string.Tours_and_activities);
			}
			String name = c.getString(c.getColumnIndex("SUBJECT_331"));
			if ("weather".equals(c.getString(c.getColumnIndex("SUBJECT_TYPE")))) {
				// the weather cell names the guide's city
				AppSettings.getInstance(context);
				name = GuideQueries.getGuideNameBySku(TripDao.getInstance(context), AppSettings.getAppName());
			}
			// With a positive id, the resource is formatted with the name as its argument. A
			// non-positive id gives an empty title, unless it was the tours cell handled above.
			return resId > 0 ? context.getString(resId, name) : "";
		}
		return c.getString(column);
	}

	final class CellHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView iconView;
		final TextView titleView;
		final View geofenceSwitch;
		/**
		 * These values belong to the row last bound to this holder, and onClick reports them as
		 * they stand.
		 */
		int id;
		int targetId;
		String name;
		String actionType;

		CellHolder(View view) {
			super(view);
			iconView = (TextView) view.findViewById(R.id.cellIconTV);
			titleView = (TextView) view.findViewById(R.id.cellTitleTV);
			geofenceSwitch = view.findViewById(R.id.geofenceSwitchBtn);
			// The subjects font is set once when the holder is created, so recycled holders keep
			// it.
			iconView.setTypeface(FontManager.getMtripSubjectsFont(view.getContext()));
			view.setOnClickListener(this);
			geofenceSwitch.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			// The holder listens to both the cell and its switch, so the view that was clicked
			// decides which callback runs.
			if (v == geofenceSwitch) {
				listener.onGeofenceClick();
			} else {
				listener.onAction(id, name, actionType, targetId);
			}
		}
	}
}
