/*
 * Runs two scheduling jobs in the background through the JobIntentService queue: enqueueAction
 * packs an integer action into an intent, and onHandleWork later reads it back and schedules
 * either flight check-ins or the review alarm.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.velbevik.dao.TripDao;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.services.UserReviewReceiver;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class EventIntentService extends JobIntentService
{

    public EventIntentService()
    {
    }

    /**
     * All work for this class goes through job id 10, since JobIntentService expects one fixed id
     * per service class.
     */
    public static void enqueueAction(Context context, int action)
    {
        Intent i = new Intent(context, EventIntentService.class);
        i.putExtra("action", action);
        enqueueWork(context, EventIntentService.class, 10, i);
    }

    public static long secondsFromNow(long time)
    {
        AppUtils.noOp();
        // The GMT zone does not change getTime(), which returns the current instant as epoch
        // milliseconds in any zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return CommonUtils.secondsBetween(calendar.getTime().getTime(), time);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        if(intent == null)
        {
            return;
        }
        // A missing extra yields -1, which, like every value other than 10 and 11, does nothing.
        int action = intent.getIntExtra("action", -1);
        if(action != 10)
        {
            if(action == 11)
            {
                UserReviewReceiver.scheduleReviewAlarm(getApplicationContext());
            }
            return;
        }
        CheckingFlightReceiver.scheduleCheckIns(TripDao.getInstance(getApplicationContext()));
    }
}
