/*
 * Shows a list picker dialog whose items come from a loader that calls the subclass's loadItems on
 * a background thread. onCreateDialog inflates the layout and keeps the ListView,
 * onActivityCreated starts loader 0, and onLoadFinished either fills the list through
 * createListAdapter or, for a single item, reports that item and posts a message that dismisses
 * the dialog. Every selection goes through notifyItemSelected. onDestroy destroys the loader and
 * drops the handler, so a load that finishes later posts no dismiss.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.adapter.ItemAdapter;
import com.velbevik.view.data.ListItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Abstract loader based list picker.
 * The data is loaded asynchronously.
 * Your implementation needs to return a ready to be displayed list of items.
 * Simply override {@link #loadItems()} and return a formatted list.
 * If the list size is one, then this dialog is dismissed and
 * {@link #notifyItemSelected(int, int)} is called with that item.
 * By default it uses {@link ItemAdapter} to draw sets of list items on screen.
 *
 */
public abstract class AsyncPickerDialogFragment<T extends BaseAdapter> extends MessageDialog
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * An override must still contain a ListView with id listView, because onCreateDialog casts and
     * uses that view directly.
     */
    protected int getLayoutResId() {
        return R.layout.list_view_v3;
    }

    /**
     * Sent to the selection listener along with every chosen item id, so the listener can tell
     * pickers apart.
     */
    protected abstract int getSelectionType();

    /**
     * Field set in {@link #onCreateDialog(Bundle)}.
     */
    protected ListView listView;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflating through the builder's context applies the dialog style's theme to the list
        // layout.
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        final LayoutInflater inflater = (LayoutInflater)
                builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(getLayoutResId(), null);
        // Kept so that the later callbacks onLoadFinished and onLoaderReset can set or clear the
        // adapter; both return early while it is null.
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        final AlertDialog dialog = builder.setView(v).create();
        dialog.setOnShowListener(new MessageDialogShowListener(this, dialog));
        return dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only with an activity attached, since the loader is built from
        // getActivity().
        if (isActivityUnavailable()) return;
        // Id 0 is the id onDestroy destroys. initLoader reuses an existing loader with that id,
        // for example after a configuration change, instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<ListItem>> onCreateLoader(final int id, final Bundle args) {
        return new AsyncTaskLoader<List<ListItem>>(getActivity()) {

            @Override
            protected final void onStartLoading() {
                super.onStartLoading();
                // With no cached result kept, forceLoad runs loadInBackground every time loading
                // starts.
                forceLoad();
            }

            @Override
            public final List<ListItem> loadInBackground() {
                // The class name lookup and the EmptyHolder instance are discarded. loadItems is
                // the only work whose result is used.
                getClass().getName();
                new EmptyHolder();
                return loadItems();
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(final Loader loader, final Object result) {
        final List data = (List) result;
        // Results that arrive after the view is gone or the activity has detached are dropped.
        if (listView == null || isActivityUnavailable()) return;
        // Example: a one-item list skips the list entirely, and that item's itemId is reported
        // before the dialog dismisses itself. A null list, or zero, two or more items, goes to the
        // adapter branch.
        if (data != null && data.size() == 1) {
            final ListItem item = (ListItem) data.get(0);
            if (item != null) {
                notifyItemSelected(getSelectionType(), item.itemId);
                // Dismissal is posted as a message to the handler, so it happens after this
                // callback returns rather than inside it.
                if (messageHandler != null) messageHandler.sendEmptyMessage(0);
            }
        } else {
            // getView may be null here, and then the visibility change is skipped.
            final View v = getView();
            if (v != null) v.setVisibility(View.VISIBLE);
            // A null data list is passed straight to createListAdapter.
            listView.setAdapter(createListAdapter(data));
        }
    }

    /**
     * Loads the items to pick from. Runs on a background thread.
     *
     * @return items
     */
    protected abstract List<ListItem> loadItems();

    /**
     * The parent fragment takes precedence over the activity. If neither implements the listener,
     * the selection is dropped.
     */
    protected void notifyItemSelected(final int selectionType, final int id) {
        if (getParentFragment() instanceof PickerDialogFragment.ItemSelectionListener) {
                ((PickerDialogFragment.ItemSelectionListener) getParentFragment())
                        .onItemSelected(selectionType, id);
        } else if (getActivity() instanceof PickerDialogFragment.ItemSelectionListener) {
                ((PickerDialogFragment.ItemSelectionListener) getActivity())
                        .onItemSelected(selectionType, id);
        }
    }

    /**
     * The adapter's getItemId supplies the id that onItemClick reports, so overrides must return
     * meaningful ids.
     */
    protected ArrayAdapter<ListItem> createListAdapter(final List<ListItem> data) {
        return new ItemAdapter(data, false, getContext());
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        if (listView == null || isActivityUnavailable()) return;
        // Clearing the adapter stops the list from reading data the loader is releasing.
        listView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying loader 0 ends any pending load. Clearing messageHandler means a result that
        // still arrives sends no dismiss message.
        getLoaderManager().destroyLoader(0);
        messageHandler = null;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        // The adapter's long id is narrowed to int, so ids beyond int range wrap.
        notifyItemSelected(getSelectionType(), (int) id);
        dismiss();
    }

    /**
     * Dismisses its dialog on any message. It holds the dialog weakly, so a queued message does
     * not keep a destroyed fragment in memory.
     */
    private static final class DismissHandler extends Handler {

        private final WeakReference<MessageDialog> dialogRef;

        public DismissHandler(final MessageDialog dialog) {
            this.dialogRef = new WeakReference<MessageDialog>(dialog);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final MessageDialog dialog = dialogRef.get();
            // If the dialog has already been collected, the message does nothing.
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that constructs this
     * fragment.
     */
    private DismissHandler messageHandler = new DismissHandler(this);
}
