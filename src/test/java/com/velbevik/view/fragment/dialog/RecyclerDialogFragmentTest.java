/*
 * Checks that a RecyclerDialogFragment runs its loadData off the main thread and then fills its
 * list with the adapter built from that data, also after the host activity is recreated.
 * NamesDialog returns three fixed names and records the thread that loaded them. Each test shows
 * the dialog, then polls: it idles the main looper so posted work is delivered, and sleeps so the
 * loading thread can finish. That repeats until the adapter or the load thread appears, and the
 * assertions follow.
 */
package com.velbevik.view.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A list dialog loads its rows off the main thread and shows them through its adapter. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerDialogFragmentTest {

    /**
     * A minimal subclass whose load result can be counted: three names become three rows of blank
     * views, and loadThread shows where loading ran.
     */
    public static class NamesDialog extends RecyclerDialogFragment {
        /**
         * Volatile because it is written on the loading thread and read on the test thread.
         */
        volatile Thread loadThread;

        @Override
        protected Object loadData() {
            loadThread = Thread.currentThread();
            return Arrays.asList("Ann", "Bob", "Cy");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected RecyclerView.Adapter createAdapter(Object data) {
            // The cast holds because createAdapter is handed what loadData returned, a List of
            // String.
            final List<String> names = (List<String>) data;
            return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    // The row count is the only thing the tests read from the adapter, so binding
                    // does nothing.
                    return names.size();
                }
            };
        }
    }

    @Test
    public void rowsAreLoadedInTheBackgroundAndShown() throws InterruptedException {
        final DialogHostActivity host = Robolectric.buildActivity(DialogHostActivity.class).setup().get();
        final NamesDialog dialog = new NamesDialog();
        dialog.show(host.getSupportFragmentManager(), "names");
        // Runs the show transaction now, so the dialog's views and its recyclerView exist before
        // polling begins.
        host.getSupportFragmentManager().executePendingTransactions();
        // At most 100 rounds of idle plus a 20 ms sleep, about two seconds, before the assertion
        // gives up.
        for (int i = 0; i < 100 && dialog.recyclerView.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, dialog.recyclerView.getAdapter().getItemCount());
        // The load ran on some thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), dialog.loadThread);
    }

    @Test
    public void afterARotationTheRowsAreLoadedForTheNewDialog() throws InterruptedException {
        final ActivityController<DialogHostActivity> host = Robolectric.buildActivity(DialogHostActivity.class).setup();
        new NamesDialog().show(host.get().getSupportFragmentManager(), "names");
        host.get().getSupportFragmentManager().executePendingTransactions();
        // Recreation destroys the activity and builds a new one, whose fragment manager restores
        // the dialog under the same tag as a new NamesDialog instance.
        host.recreate();
        final NamesDialog dialog = (NamesDialog) host.get().getSupportFragmentManager().findFragmentByTag("names");
        // Polls the restored instance, so a non-null loadThread proves a load ran for the new
        // dialog and not only for the one shown before recreation.
        for (int i = 0; i < 100 && dialog.loadThread == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(dialog.loadThread);
    }
}
