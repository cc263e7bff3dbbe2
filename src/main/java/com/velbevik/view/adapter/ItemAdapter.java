/*
 * Builds picker rows from ListItem values with the view holder pattern: a row view is inflated
 * once, tagged with its holder and reused. The two text colours are resolved once, in the
 * constructor. Items whose visible flag is false are disabled. Each row's id is its item's itemId,
 * so an item click reports the item rather than the position.
 */
package com.velbevik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.data.ListItem;

import java.util.List;

/**
 * List adapter of picker items: each row shows the item's icon glyph and its title, the title in
 * the selected colour when the item is selected.
 */
public class ItemAdapter extends ArrayAdapter<ListItem> {
    protected final int selectedColor;
    protected final int defaultColor;

    public ItemAdapter(List<ListItem> items, boolean showSubtitle, Context context) {
        super(context, 0, items);
        this.selectedColor = AppUtils.getColor(context, R.color.mainColor);
        this.defaultColor = AppUtils.getColor(context, R.color.darkGreyColor);
    }

    public int getLayoutId() {
        return R.layout.list_view_v3_item;
    }

    /**
     * Subclasses can override getLayoutId to change the row layout; the holder still expects
     * iconITV and itemBtn1 in it.
     */
    public int getLayoutResource() {
        return getLayoutId();
    }

    /** An item that can't be had now (visible false, shown in the default colour) takes no tap. */
    @Override
    public boolean isEnabled(int position) {
        ListItem item = getItem(position);
        return item == null || item.visible;
    }

    /** A row's id is its item's id: pickers report it as the choice. */
    @Override
    public long getItemId(int position) {
        ListItem item = getItem(position);
        // A null item falls back to its position; for example, position 4 gives id 4.
        return item != null ? item.itemId : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row keeps its holder in its tag, so findViewById runs only once per row
            // view.
            holder = (ItemViewHolder) convertView.getTag();
        }
        ListItem item = getItem(position);
        // With a null item, a recycled row keeps showing its old content.
        if (item != null) {
            holder.iconView.setText(item.icon);
            holder.titleView.setText(item.title);
            holder.titleView.setTextColor(item.selected ? selectedColor : defaultColor);
        }
        return convertView;
    }

    public static class ItemViewHolder {
        public final TextView iconView;
        public final TextView titleView;
        public final TextView subtitleView;

        public ItemViewHolder(View view) {
            iconView = (TextView) view.findViewById(R.id.iconITV);
            titleView = (TextView) view.findViewById(R.id.itemBtn1);
            // The row's subtitle is its glyph.
            subtitleView = iconView;
        }
    }
}
