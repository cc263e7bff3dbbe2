/*
 * Shadows the platform's JobScheduler implementation so that each enqueue is also recorded in
 * WORK. WORK is a first-in, first-out list that next empties one item at a time. Adding and taking
 * both hold the list's lock.
 */
package com.velbevik;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The device's job scheduler, keeping the work that the app enqueues (Robolectric's own drops it),
 * so that {@link AppDriver} can run it as the system would. Registered in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /** Enqueued work not yet taken: the job and its work item. */
    static final List<Object[]> WORK = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[] {job, work});
        }
        // Robolectric's own enqueue still runs and supplies the return value.
        return super.enqueue(job, work);
    }

    /** Takes the oldest enqueued work, or null. */
    static Object[] next() {
        synchronized (WORK) {
            // Oldest first: index 0 holds the earliest enqueue.
            return WORK.isEmpty() ? null : WORK.remove(0);
        }
    }
}
