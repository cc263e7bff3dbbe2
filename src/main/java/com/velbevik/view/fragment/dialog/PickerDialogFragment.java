package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

/**
 * A list picker.
 *
 * @param <T> the adapter type
 */
public abstract class PickerDialogFragment<T extends BaseAdapter> extends MessageDialog
        implements AdapterView.OnItemClickListener {

    /**
     * List view layout.
     */
    protected int getDatabase() {
        return R.layout.list_view_v3;
    }

    /**
     * The list adapter. Must be set at {@link #isDataReady()}.
     */
    protected T adapter;

    /**
     * The selection type that will be called back on listener after user clicks an item of the list.
     */
    protected abstract int getSelectionType();

    /**
     * If you have your list data ready to be displayed, return the list adapter here.
     * If you are loading your data asynchronously, then return null for now, and update the list later.
     * Custom adapters must implement {@code getItemId()}, returning the id of the data item selected.
     *
     * @return list data, or null
     */
    protected abstract T isDataReady();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list layout is inflated with the themed builder context, so list rows get the dialog
        // style.
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        final LayoutInflater inflater = (LayoutInflater)
                builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(getDatabase(), null);
        final ListView lv = (ListView) v.findViewById(R.id.listView);
        adapter = isDataReady();
        // When the adapter holds exactly one item, the list is hidden and never wired up.
        // onActivityCreated then selects that item and dismisses without the user choosing.
        if (null != adapter && adapter.getCount() == 1) {
            v.setVisibility(View.INVISIBLE);
        } else {
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
        }
        final AlertDialog dialog = builder.setView(v).create();
        dialog.setOnShowListener(new PickerShowListener(this, dialog));
        return dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This auto-select only works for adapters that are ready in onCreateDialog. A null
        // adapter that is filled later never gets here.
        if (null != adapter && adapter.getCount() == 1) {
            // The parent fragment takes priority over the activity as the listener. If neither
            // implements it, the selection is dropped but the dialog still closes.
            if (getParentFragment() instanceof ItemSelectionListener) {
                    ((ItemSelectionListener) getParentFragment())
                            .onItemSelected(getSelectionType(), (int) adapter.getItemId(0));
            } else if (getActivity() instanceof ItemSelectionListener) {
                    ((ItemSelectionListener) getActivity())
                            .onItemSelected(getSelectionType(), (int) adapter.getItemId(0));
            }

            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    /**
     * Notifies the registered ItemSelectionListener about the clicked item, then dismisses.
     *
     * @param parent   the list view
     * @param view     the view clicked
     * @param position the selected position
     * @param id       the item id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        if (getParentFragment() instanceof ItemSelectionListener) {
                ((ItemSelectionListener) getParentFragment())
                        .onItemSelected(getSelectionType(), (int) id);
        } else if (getActivity() instanceof ItemSelectionListener) {
                ((ItemSelectionListener) getActivity()).onItemSelected(getSelectionType(), (int) id);
        }
        // Dismiss runs even when no listener was found.
        dismiss();
    }

    /**
     * Notify attached observers that underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public final void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Simple interface that offers a way to notify the {@link PickerDialogFragment}
     * that the user has selected an item.
     */
    public interface ItemSelectionListener {

        /**
         * Notifies the subscribed that the user has chosen one item.
         *
         * @param type the selection type
         * @param id   the item id
         */
        void onItemSelected(int type, int id);
    }
}
