/*
 * Click listener bound to one GroupInfo item. The constructor captures the activity and the item,
 * and each click hands both to the activity's static sendMail helper, whatever view was clicked.
 */
package com.velbevik.view.travel;

import android.view.View;

import com.velbevik.model.GroupInfo;

final class AgencyDetailClickListener
        implements android.view.View.OnClickListener
{
    private final GuideYourAgencyActivity activity;
    private final GroupInfo item;

    public AgencyDetailClickListener(GuideYourAgencyActivity guideyouragencyactivity, GroupInfo groupinfo)
    {
        activity = guideyouragencyactivity;
        item = groupinfo;
    }

    @Override
    public final void onClick(View view)
    {
        GuideYourAgencyActivity.sendMail(activity, item);
    }
}
