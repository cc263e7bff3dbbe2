/*
 * Shows a two-entry picker that asks whether to type a contact by hand or take one from the device
 * contacts, and hands the pick back with the row position it was opened for. showChoices stores
 * that position in the arguments, and notifyItemSelected reads it again when the superclass
 * reports a pick. It passes both to the first ChoiceListener it finds, trying the parent fragment
 * before the activity. loadItems supplies the two entries and createListAdapter draws them with a
 * custom row layout.
 */
package com.velbevik.view.fragment.travel.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.adapter.ItemAdapter;
import com.velbevik.view.data.ListItem;
import com.velbevik.view.fragment.dialog.AsyncPickerDialogFragment;

import java.util.Arrays;
import java.util.List;

public class ContactChoiceDialog extends AsyncPickerDialogFragment {
    public interface ChoiceListener {
        void onChoiceSelected(int parentPosition, int contactSelection);
    }

    public static void showChoices(FragmentManager fragmentManager,
                                   int parentPosition) {
        // dismissTag gets the same class-name tag that show uses below, so an earlier instance of
        // this picker is looked up before a new one is added.
        dismissTag(fragmentManager, ContactChoiceDialog.class.toString());
        ContactChoiceDialog dialog = new ContactChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("parentPosition", parentPosition);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, ContactChoiceDialog.class.toString());
    }

    @Override
    protected final int getSelectionType() {
        return 100;
    }

    @Override
    protected final void notifyItemSelected(int position, int selection) {
        Bundle arguments = getArguments();
        // Without arguments there is no parent position to report, so the pick is dropped.
        if (arguments == null) {
            return;
        }

        // If neither the parent fragment nor the activity implements ChoiceListener, the selection
        // is ignored.
        if (getParentFragment() instanceof ChoiceListener) {
            ((ChoiceListener) getParentFragment()).onChoiceSelected(
                    arguments.getInt("parentPosition"), selection);
        } else if (getActivity() instanceof ChoiceListener) {
            ((ChoiceListener) getActivity()).onChoiceSelected(
                    arguments.getInt("parentPosition"), selection);
        }
    }

    @Override
    protected final ArrayAdapter<ListItem> createListAdapter(List perks) {
        return new ItemAdapter(perks, false, getContext()) {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                try {
                    ItemAdapter.ItemViewHolder holder;
                    // A new row is inflated and its holder kept as the view tag. The title colour
                    // is set only here because recycled rows keep it.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater)
                                parent.getContext().getApplicationContext().
                                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(getLayoutResource(), parent, false);
                        holder = new ItemAdapter.ItemViewHolder(convertView);
                        holder.titleView.setTextColor(AppUtils.getColorStateList(getContext(),
                                R.drawable._txt_icon_dark_gray_color));
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemAdapter.ItemViewHolder) convertView.getTag();
                    }

                    ListItem item = getItem(position);
                    if (item != null) {
                        holder.subtitleView.setText(item.subtitle);
                        holder.titleView.setText(item.label);
                        // Highlighted items get selectedColor on the subtitle and the others get
                        // defaultColor. It is set on every bind because a recycled row may carry
                        // the other colour.
                        holder.subtitleView.setTextColor(item.highlighted ? selectedColor : defaultColor);
                    }
                } catch (Exception ex) {
                    // A binding failure is logged and the row view is still returned, so one bad
                    // item does not stop the list from drawing.
                    AppUtils.logThrowable(ex, false);
                }
                return convertView;
            }

            @Override
            public final int getLayoutResource() {
                return R.layout.list_view_v3_item;
            }
        };
    }

    @Override
    protected final List<ListItem> loadItems() {
        // The order fixes the list positions: manual entry first, device contacts second.
        return Arrays.asList(
                new ListItem("=", getString(R.string.Add_a_contact_manually), 10),
                new ListItem("R", getString(R.string.Add_from_contacts), 101));
    }
}
