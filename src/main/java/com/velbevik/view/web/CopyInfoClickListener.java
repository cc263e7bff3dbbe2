/*
 * Click handler for BookingActivity's copy-travel-info button; it opens the contact dialog on the
 * activity's fragment manager with TRANSPORT_ID, or -1 when that extra is absent.
 */
package com.velbevik.view.web;

import android.view.View;

import com.velbevik.view.fragment.contact.ContactHelper;

final class CopyInfoClickListener
        implements View.OnClickListener
{
    private final BookingActivity activity;

    public CopyInfoClickListener(BookingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        int transportId = this.activity.getIntent().getIntExtra("TRANSPORT_ID", -1);
        ContactHelper.showContactDialog(this.activity.getSupportFragmentManager(), transportId);
    }
}
