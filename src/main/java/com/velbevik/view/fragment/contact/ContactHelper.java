/*
 * Reads one ZDESTINATIONS row by its ZIDMTRIP id and shows each non-blank column as a label and
 * value in a dialog list. loadData builds the list of ClipboardItem, createAdapter casts its data
 * argument back to that list and binds it through ClipboardHolder, and a tap hands the holder's
 * item to CopyToClipboardTask.
 */
package com.velbevik.view.fragment.contact;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.RecyclerDialogFragment;

import java.util.ArrayList;

/**
 * Lists a transport's travel details (booking pages ask for them); a tap on a row copies its text
 * to the clipboard.
 */
public class ContactHelper extends RecyclerDialogFragment {

    private static final String KY_TRANSPORT_ID = "TRANSPORT_ID";

    /** Column of the transport row and the label shown above its value. */
    private static final String[] COLUMNS = {"ZNAME", "ZIDENTIFIER", "ZAIRLINE_COMPANY", "ZDEPARTURE_CITY",
            "ZDEPARTURE_IATA", "ZARRIVAL_CITY", "ZARRIVAL_IATA"};
    private static final int[] LABELS = {R.string.Name, R.string.Booking_reference, R.string.Company,
            R.string.Departure, R.string.Departure, R.string.Arrival, R.string.Arrival};

    public static void showContactDialog(FragmentManager fm, int transportId) {
        BaseDialog.dismissTag(fm, ContactHelper.class.toString());
        final ContactHelper dialog = new ContactHelper();
        final Bundle args = new Bundle();
        args.putInt(KY_TRANSPORT_ID, transportId);
        dialog.setArguments(args);
        dialog.show(fm, ContactHelper.class.toString());
    }

    @Override
    protected final Object loadData() {
        final ArrayList<ClipboardItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Columns are selected in COLUMNS order, so cursor index i is COLUMNS[i]; a missing
            // transport id argument is sent as -1.
            cursor = TripDao.getInstance(getContext()).rawQuery("SELECT " + TextUtils.join(", ", COLUMNS)
                            + " FROM ZDESTINATIONS WHERE ZIDMTRIP = ?",
                    new String[]{String.valueOf(getArguments().getInt(KY_TRANSPORT_ID, -1))});
            // Only the first matching row is read; no match leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    final String text = cursor.getString(i);
                    // Blank values get no row, so the list can be shorter than COLUMNS: a blank
                    // ZAIRLINE_COMPANY drops the Company row.
                    if (!CommonUtils.isBlank(text)) {
                        items.add(new ClipboardItem(getString(LABELS[i]), text));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the items gathered so far are still returned.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return items;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final RecyclerView.Adapter createAdapter(Object data) {
        final ArrayList<ClipboardItem> items = (ArrayList<ClipboardItem>) data;
        return new RecyclerView.Adapter<ClipboardHolder>() {
            @Override
            public ClipboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ClipboardHolder(ContactHelper.this,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_copy_item, parent, false));
            }

            @Override
            public void onBindViewHolder(ClipboardHolder holder, int position) {
                // The holder keeps the bound item for its click handler.
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    static final class ClipboardItem {
        final String label;
        final String text;

        ClipboardItem(String label, String text) {
            this.label = label;
            this.text = text;
        }
    }

    static final class ClipboardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ContactHelper owner;
        private final TextView labelView;
        private final TextView textView;
        /**
         * The item last bound; a recycled holder gets a new one on each bind.
         */
        private ClipboardItem item;

        ClipboardHolder(ContactHelper owner, View view) {
            super(view);
            this.owner = owner;
            labelView = (TextView) view.findViewById(R.id.itemTitleTV);
            textView = (TextView) view.findViewById(R.id.itemToBeShareTV);
            view.setOnClickListener(this);
        }

        void bind(ClipboardItem item) {
            this.item = item;
            labelView.setText(item.label);
            textView.setText(item.text);
        }

        @Override
        public void onClick(View view) {
            final ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copying is handed to CopyToClipboardTask with this holder, the item, the clipboard
            // manager and the clicked view.
            new CopyToClipboardTask(this, item, clipboard, view).execute();
        }
    }
}
