/*
 * Picker dialog of share options. Its selection type and item ids are the values the album
 * activity's onItemSelected switches on. show() sets SHOW_EDIT_BTN, so loadItems lists the
 * postcard item, then share, then a third item that depends on whether MessageDialog can show
 * photo content. createListAdapter supplies an ItemAdapter that reuses rows through a view holder
 * and colors each title by its selected state.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.velbevik.AppNavigator;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.ItemAdapter;
import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ShareOptionsDialog extends AsyncPickerDialogFragment<ItemAdapter> {

    public static void show(FragmentManager manager) {
        // Dismisses any dialog under the same tag that show then uses, before the new one is
        // added.
        dismissTag(manager, ShareOptionsDialog.class.toString());
        String tag = ShareOptionsDialog.class.toString();
        final ShareOptionsDialog dialog = new ShareOptionsDialog();
        final Bundle args = new Bundle();
        // Always true here, so the postcard option is listed whenever the dialog comes from
        // show().
        args.putBoolean("SHOW_EDIT_BTN", true);
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    @Override
    protected final ArrayAdapter<ListItem> createListAdapter(List<ListItem> items) {
        return new ItemAdapter(items, false, getContext()) {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row carries its holder in its tag. A new row is inflated, gets its
                // holder and has its icon color set once before the holder is stored.
                View rowView = convertView;
                ItemAdapter.ItemViewHolder holder = null;
                try {
                    if (rowView != null)
                        holder = (ItemAdapter.ItemViewHolder) rowView.getTag();
                    else {
                        final LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = layoutInflater.inflate(R.layout.list_view_v3_item, parent, false);
                        holder = new ItemAdapter.ItemViewHolder(rowView);
                        holder.iconView.setTextColor(AppUtils.getColorStateList(ShareOptionsDialog.this.getContext(), R.drawable._txt_icon_dark_gray_color));
                        rowView.setTag(holder);
                    }
                    ListItem item = getItem(position);
                    // A null item leaves the row with whatever text it had. Selected items use
                    // selectedColor and the rest use defaultColor.
                    if (item != null) {
                        holder.titleView.setText(item.title);
                        holder.iconView.setText(item.icon);
                        holder.titleView.setTextColor(item.selected ? selectedColor : defaultColor);
                    }
                } catch (Exception ex) {
                    // Any exception is logged, and the row is still returned as it stands.
                    AppUtils.logThrowable(ex, false);
                }
                return rowView;
            }

            @Override
            public final int getLayoutId() {
                // Matches the layout that getView inflates.
                return R.layout.list_view_v3_item;
            }
        };
    }

    @Override
    protected final List<ListItem> loadItems() {
        List<ListItem> items = new ArrayList<>();
        Bundle args = getArguments();
        // Defaults to false when the flag is missing, and then the list starts with the share
        // item.
        final boolean showEdit = args.getBoolean("SHOW_EDIT_BTN", false);
        // edit
        if (showEdit) {
            ListItem editItem = new ListItem("g", getString(R.string.Send_as_postcard), 12111111);
            items.add(editItem);
        }
        // share
        ListItem shareItem = new ListItem("\u00f6", getString(R.string.Share), 12111112);
        items.add(shareItem);
        // send
        try {
            final boolean canShow = MessageDialog.canShow(SharePhotoContent.class);
            // When MessageDialog can show photo content, the third item is Facebook with id
            // 12111113, which the activity sends to publishOrLogin(304). Otherwise it is "More"
            // with 12111112, the same id as Share, so it goes down the storage-permission share
            // path.
            ListItem sendItem = new ListItem(canShow ? "W" : "I", canShow ? getString(R.string.Facebook) : getString(R.string.More), canShow ? 12111113 : 12111112);
            items.add(sendItem);
        } catch (Exception ex) {
            // If the capability check throws, the error message is emailed and the list keeps only
            // the items already added.
            AppNavigator.sendErrorEmail((BaseMtripActivity) getActivity(), ex.getMessage());
        }
        return items;
    }

    @Override
    protected final int getSelectionType() {
        // The activity's onItemSelected acts only when the type equals this value.
        return 1046;
    }
}
