package com.velbevik.view.web;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.view.fragment.contact.ContactHelper;

final class TransportClickListener implements View.OnClickListener {
    private final WebViewDialogFragment fragment;
    private final Bundle arguments;

    /**
     * Instantiates a new Transport click listener.
     *
     * @param defaultWebViewDialogFragment the default web view dialog fragment
     * @param b                            the fragment arguments
     */
    public TransportClickListener(WebViewDialogFragment defaultWebViewDialogFragment, Bundle b) {
        // The argument bundle is kept so the transport id is read on click.
        this.fragment = defaultWebViewDialogFragment;
        this.arguments = b;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager mngr = fragment.getActivity().getSupportFragmentManager();
        // The transport id defaults to -1 when absent; the fragment must still be attached, or
        // getActivity() returns null.
        ContactHelper.showContactDialog(mngr, arguments.getInt("TRANSPORT_ID", -1));
    }
}
