/*
 * Implements WaitingButton's task hooks for deleting one transport. onBeforeTask disables the
 * delete button. computeResult calls TransportApi and then resyncs the voyage. isSuccessful reads
 * the HttpResult back on the dialog side, notifies a FormCallback and dismisses the dialog.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;

import com.velbevik.action.VoyageImporter;
import com.velbevik.api.TransportApi;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.accommodation.TransportFormFragment.FormCallback;

import org.json.JSONObject;

/**
 * Deletes the transport on the server, then resyncs its voyage. The work runs under the
 * WaitingButton, with the delete button disabled while it runs; a failed delete enables it again.
 */
final class WaitingDeleteListener implements WaitingButton.WaitingTask {
    final TransportDetailDialog fragment;
    final JSONObject transport;
    final Context context;

    WaitingDeleteListener(TransportDetailDialog fragment, JSONObject transport, Context context) {
        this.fragment = fragment;
        this.transport = transport;
        this.context = context;
    }

    @Override
    public final void onBeforeTask() {
        fragment.deleteButton.setEnabled(false);
    }

    @Override
    public final Object computeResult() {
        Object result = null;
        try {
            int voyageId = transport.optInt("voyage_id");
            // Missing "voyage_id" or "id" values become 0. The resync runs whenever any result
            // object comes back, including a refused delete.
            if ((result = TransportApi.deleteTransport(context, voyageId, transport.optInt("id"))) != null) {
                VoyageImporter.syncVoyageById(voyageId, ((BaseMtripActivity) fragment.getActivity()));
            }
        } catch (Exception e) {
            // On an exception the result stays null, so isSuccessful re-enables the delete button.
            AppUtils.logThrowable(e, true);
        }
        return result;
    }


    @Override
    public final boolean isSuccessful(Object result) {
        // When the dialog is already closed, no view or callback is touched.
        if (fragment.isFragmentGone()) {
            return false;
        }
        // Offline or refused, the delete call still returns a result, only not a successful one.
        if (result == null || !((HttpResult<?>) result).isSuccess()) {
            fragment.deleteButton.setEnabled(true);
            return false;
        }
        // Stays disabled because the dialog is about to be dismissed.
        fragment.deleteButton.setEnabled(false);

        // A parent fragment implementing FormCallback is notified in preference to the activity.
        // If neither implements it, the dialog is only dismissed.
        if (fragment.getParentFragment() instanceof FormCallback) {
            FormCallback cb = (FormCallback) fragment.getParentFragment();
            transport.optString("transport_type");
            cb.onDeleted();
        } else if (fragment.getActivity() instanceof FormCallback) {
            FormCallback cb = (FormCallback) fragment.getActivity();
            transport.optString("transport_type");
            cb.onDeleted();
        }
        fragment.dismiss();

        return false;
    }

    @Override
    public final boolean canStart() {
        return true;
    }

}
