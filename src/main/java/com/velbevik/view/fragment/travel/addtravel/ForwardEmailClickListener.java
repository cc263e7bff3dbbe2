/*
 * Copies the forward email address to the clipboard on click, using the activity of the form held
 * by the task that built this listener, and passes the clicked view along.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.view.View;

import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.email.ForwardEmailView;

final class ForwardEmailClickListener implements View.OnClickListener {

    private final LoadEmailDataTask task;
    private final String email;

    public ForwardEmailClickListener(final LoadEmailDataTask task, final String email) {
        this.task = task;
        this.email = email;
    }

    @Override
    public final void onClick(final View v) {
        ForwardEmailView.copyToClipboard((BaseMtripActivity) task.fragment.getActivity(), email, v);
    }
}
