/*
 * Drives an Android app under Robolectric in place of both the person and the system. It keeps its
 * own back stack of ActivityControllers alongside the intents that started them, plus a set of
 * covered activities that are already paused and stopped. idle() takes in one round of what the
 * app asked for: looper posts, started services, enqueued jobs, permission requests, new
 * activities and finished ones with their results. settle() repeats idle() with drawn animation
 * frames and a moving device clock until the app is quiet. Every public action (click, type, pull,
 * tap, back, push, geofences, notifications) ends with a settle. The constructor must run first,
 * since it sets up the device state.
 */
package com.velbevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays a person's and a device's part for the app under Robolectric: starts the launcher, follows
 * the activities that the app starts (a back stack of them), gives results back, grants the
 * permissions the app asks for, and clicks, types and presses back. Used by the start command
 * ({@link AppSession}) and by the tests that walk the app from its start.
 */
public class AppDriver {
    /** The activities started so far, the front one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept parallel to stack: index i holds the intent that started stack[i]. pop() and idle()
     * remove from both lists together, and the intent is later handed back as the request when a
     * result is delivered.
     */
    private final List<Intent> starts = new ArrayList<>();
    private final PrintStream out;
    /**
     * Counter for the number prefix of screenshots; show() increments it after each use.
     */
    private int shots;
    /**
     * The permission request last answered. Requests are compared by identity, so one request is
     * granted only once, however many times idle() runs.
     */
    private ShadowActivity.PermissionsRequest answeredPermissions;

    public AppDriver(PrintStream out) {
        this.out = out;
        // view animations are played by drawing the screen (frame), as on a device
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // Work enqueued under an earlier driver is dropped; the lock is the list object itself.
        synchronized (DeviceJobScheduler.WORK) {
            DeviceJobScheduler.WORK.clear();
        }
        // the device's storage: 4 GB free inside and outside (ANDROID_DATA names the data partition)
        Environment.getDataDirectory().mkdirs();
        Environment.getExternalStorageDirectory().mkdirs();
        // With the three counts at 1,000,000 blocks, the whole partition reads as free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // no Play services: their advertising-id service can't be bound (the Facebook SDK asks for it)
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Providers are created before anything is launched, so an activity's onCreate can already
        // query them.
        installProviders();
        installSensors();
        // no Play services on this device: its advertising-id service can't be bound
        shadowOf(app()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the app's servers: the stand-in answers them on this machine (stubs/server); without
        // it the app runs as if offline
        try {
            // If the server fails to start, the error is printed and construction goes on, so the
            // driver still works without it.
            server.ServerStandIn.start();
        } catch (Exception e) {
            out.println("server stand-in not started: " + e);
        }
    }

    /** The device's camera, GPS and compass: its features, and the accelerometer and magnetometer that make the compass. */
    private void installSensors() {
        // Declares each hardware feature present, so hasSystemFeature checks in the app return
        // true.
        for (String feature : new String[] {PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_ANY,
                PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_LOCATION_GPS, PackageManager.FEATURE_SENSOR_COMPASS,
                PackageManager.FEATURE_SENSOR_ACCELEROMETER}) {
            shadowOf(app().getPackageManager()).setSystemFeature(feature, true);
        }
        android.hardware.SensorManager sm = (android.hardware.SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer and a magnetic-field sensor so getDefaultSensor finds them.
        for (int type : new int[] {android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(type));
        }
    }

    /** Creates the manifest's content providers, as the system does when the app's process starts. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            // The providers array is null when the manifest declares none; the loop below treats
            // that as empty.
            ProviderInfo[] providers = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                // create(p) gives each provider its manifest ProviderInfo, authority included, as
                // the system does.
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Checked exceptions are wrapped in an unchecked one, so a broken manifest fails the
            // run at once.
            throw new IllegalStateException(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives Robolectric's device a GPS position, as the start command's -Dlocation does. */
    public void setLocation(double lat, double lon) {
        // Both the GPS and network providers get the same fix with 10 m accuracy. Each is enabled,
        // set as last known, and pushed to any listening code through simulateLocation.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch);
    }

    /** Starts an activity of the app from an intent, on top of the stack. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // The component is expected to be set; follow() resolves implicit intents to a class
            // before calling this method.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int flags = intent.getFlags();
            // CLEAR_TASK closes every activity in the stack, top first, before the new one is
            // created.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    pop();
                }
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // The search runs from the top. With stack [A, B, C] and B started with CLEAR_TOP,
                // C is popped. Without SINGLE_TOP, B is popped too and a new B is pushed, giving
                // [A, B']. With SINGLE_TOP, the old B gets onNewIntent and stays, giving [A, B].
                // If no match is found, it falls through to a normal start.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == cls) {
                        while (stack.size() > i + 1) {
                            pop();
                        }
                        if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                            // standard launch mode: the old instance is finished and a new one made
                            pop();
                            break;
                        }
                        Activity top = stack.get(i).get();
                        // setIntent comes first, so the activity's getIntent() already returns the
                        // new intent while onNewIntent runs.
                        top.setIntent(intent);
                        stack.get(i).newIntent(intent);
                        // The activity is started and resumed only if it had been stopped;
                        // remove() returns true just in that case.
                        if (stopped.remove(stack.get(i))) {
                            stack.get(i).start().resume();
                        }
                        return top;
                    }
                }
            }
            // The covered front activity is paused and stopped once. Membership in stopped stops
            // close() and home() from repeating those calls.
            if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
                stopped.add(stack.get(stack.size() - 1).pause().stop());
            }
            out.println("start:    " + cls.getName());
            // Building with the intent makes it the new activity's getIntent().
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            starts.add(intent);
            // setup() runs create, start, post-create, resume and visible. The idle() after it
            // follows anything the activity started during those calls, and may recurse into
            // start().
            c.setup();
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void pop() {
        // The top entries of both lists are removed together, keeping them index-aligned.
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        starts.remove(starts.size() - 1);
        try {
            // A failure while closing is only printed, so clearing the stack in a loop still goes
            // on.
            close(c);
        } catch (RuntimeException e) {
            out.println("closing " + c.get().getClass().getSimpleName() + ": " + e);
        }
    }

    /** The activities below the front one, which were paused and stopped when another covered them. */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

    /** Ends an activity as the system does: pause and stop unless a covering one did, then destroy. */
    private void close(ActivityController<? extends Activity> c) {
        // An activity that was covered already went through pause and stop, so only destroy is
        // left for it.
        if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
    }

    /** The activity in front, or null once all are closed. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialogs showing now, the newest last. */
    public List<Dialog> dialogs() {
        // Dialogs that were shown but have since been dismissed are left out. A dialog listed more
        // than once keeps only its first place.
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !shown.contains(d)) {
                shown.add(d);
            }
        }
        return shown;
    }

    public Dialog topDialog() {
        List<Dialog> d = dialogs();
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    /** Services started so far, by class, while they run. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Enqueued jobs at work, each on its own thread as the system runs them. */
    private final List<Thread> jobs = new ArrayList<>();

    /** Starts the services that the app asked for and runs the work it enqueued, as the system would. */
    @SuppressWarnings("unchecked")
    private boolean runServices() throws ReflectiveOperationException {
        // Three phases: drain services started with startService, start a thread per enqueued work
        // item, then reap the job threads that have ended. Any of these counts as a change.
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            changed = true;
            ComponentName cn = intent.getComponent();
            // An intent with no component is only reported, but it still counts as a change.
            if (cn == null) {
                out.println("service:  not resolved " + intent);
                continue;
            }
            ServiceController<? extends Service> c = services.get(cn.getClassName());
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent).create();
                services.put(cn.getClassName(), c);
            }
            out.println("service:  " + cn.getShortClassName() + " " + (intent.getExtras() != null ? intent.getExtras() : ""));
            c.withIntent(intent).startCommand(0, services.size());
            // A service that stopped itself is destroyed and forgotten, so the next start creates
            // it afresh.
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(cn.getClassName()).destroy();
            }
        }
        Object[] work;
        while ((work = DeviceJobScheduler.next()) != null) {
            changed = true;
            // Each work entry is read as a pair: the JobInfo at 0 and the JobWorkItem at 1.
            JobInfo job = (JobInfo) work[0];
            final Intent jobIntent = ((JobWorkItem) work[1]).getIntent();
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
            // Every work item gets its own newly created service instance, and its onHandleWork
            // runs on a separate thread, off the main looper.
            final ServiceController<? extends Service> c = Robolectric.buildService(cls, jobIntent).create();
            final Method handle = findMethod(cls, "onHandleWork");
            out.println("job:      " + cls.getSimpleName() + " " + (jobIntent.getExtras() != null ? jobIntent.getExtras() : ""));
            Thread t = new Thread(() -> {
                try {
                    handle.invoke(c.get(), jobIntent);
                } catch (ReflectiveOperationException e) {
                    // getCause() unwraps the InvocationTargetException, so the message shows what
                    // onHandleWork itself threw.
                    out.println("job failed: " + e.getCause());
                }
            }, "job " + cls.getSimpleName());
            t.start();
            jobs.add(t);
        }
        // A job that has finished counts as a change, so settle() takes one more busy round for
        // the results it posted.
        for (Iterator<Thread> it = jobs.iterator(); it.hasNext(); ) {
            if (!it.next().isAlive()) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Searches from the class up through its superclasses and returns the first declared
     * one-argument method with that name. setAccessible lets a protected method be invoked.
     */
    private static Method findMethod(Class<?> cls, String name) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 1) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /** Runs the main looper once and takes in what the app asked for since. */
    public boolean idle() {
        // The looper is idled before services, so posts that start them run first, and again
        // after, so posts the services made run too.
        ShadowLooper.idleMainLooper();
        boolean changed = false;
        try {
            changed = runServices();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
        Activity front = front();
        if (front != null) {
            ShadowActivity sa = shadowOf(front);
            ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same object until the app asks again,
            // hence the identity check.
            if (asked != null && asked != answeredPermissions) {
                // The person allows what the app asks for.
                answeredPermissions = asked;
                shadowOf(app()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every permission reads as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                out.println("allows:   " + String.join(", ", asked.requestedPermissions));
                changed = true;
            }
        }
        Intent next;
        // Started activities are taken one at a time, and the looper is idled after each, so what
        // one starts is seen before the next is handled.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            changed = true;
            follow(next);
            ShadowLooper.idleMainLooper();
        }
        // Activities that finished leave the stack; the one below the front gets its result.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> done = stack.get(i);
            if (!done.get().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasFront = i == stack.size() - 1;
            // The starting intent and the shadow are taken before removal, so the result code and
            // data can still be read after close.
            Intent startedBy = starts.get(i);
            ShadowActivity sd = shadowOf(done.get());
            stack.remove(i);
            starts.remove(i);
            try {
                close(done);
            } catch (RuntimeException e) {
                out.println("closing " + done.get().getClass().getSimpleName() + ": " + e);
            }
            out.println("closed:   " + done.get().getClass().getName());
            if (wasFront && !stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                deliver(below.get(), startedBy, sd.getResultCode(), sd.getResultIntent());
                stopped.remove(below.start().resume());
            }
            ShadowLooper.idleMainLooper();
        }
        return changed;
    }

    /**
     * Used both for results from the app's own activities and for cancelled outside intents.
     */
    private void deliver(Activity to, Intent startedBy, int code, Intent data) {
        try {
            shadowOf(to).receiveResult(startedBy, code, data);
        } catch (RuntimeException e) {
            // it was not started for a result
        }
    }

    private void follow(Intent next) {
        Activity front = front();
        // The permission screen intent is dropped here because the grant happens in idle().
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // the system's permission screen: idle() answers the request itself
            return;
        }
        ComponentName component = next.getComponent();
        if (component == null) {
            // An implicit intent that resolves to one of the app's own activities is made
            // explicit, so start() can load its class.
            ResolveInfo info = app().getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                next = new Intent(next).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                component = next.getComponent();
            }
        }
        // Only intents that are still implicit after resolution are offered to the camera and
        // gallery answers.
        if (component == null && answerPicture(front, next)) {
            return;
        }
        // && binds before ||: it goes outside when there is no component, or when the package is
        // foreign and the class can't be loaded. A library activity whose class is on the
        // classpath is therefore started in-process, even under another package name.
        if (component == null || !app().getPackageName().equals(component.getPackageName()) && !isAppClass(component.getClassName())) {
            // Another app (browser, dialer, share sheet, store): the person comes back without a result.
            out.println("outside:  " + next + (next.getDataString() != null ? " " + next.getDataString() : "")
                    + (next.getExtras() != null ? " " + next.getExtras() : ""));
            // The intent is recorded in outside, and the front activity gets RESULT_CANCELED with
            // no data.
            outside.add(next);
            if (front != null) {
                deliver(front, next, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        start(next);
    }

    /** The picture file that the person takes with the camera or picks in the gallery; null: they cancel. */
    public File picture;

    /** Makes the picture a plain PNG of one colour, as a test's run supplies it. */
    public File usePicture(int color) throws IOException {
        // Each call makes a new 64x48 temporary PNG and replaces the previous picture file.
        picture = File.createTempFile("picture", ".png");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return picture;
    }

    /** Answers a camera or gallery intent with the picture: the camera writes it to the output URI asked for. */
    private boolean answerPicture(Activity front, Intent next) {
        boolean capture = MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction());
        // String.valueOf turns a null type into "null", so a pick intent without a MIME type never
        // matches.
        boolean pick = (Intent.ACTION_GET_CONTENT.equals(next.getAction()) || Intent.ACTION_PICK.equals(next.getAction()))
                && String.valueOf(next.getType()).startsWith("image/");
        // Returning false leaves the intent to follow(), which treats it as an outside app with a
        // cancelled result.
        if (picture == null || front == null || !capture && !pick) {
            return false;
        }
        Intent result = new Intent();
        try {
            if (capture) {
                // Capture writes the bytes to the EXTRA_OUTPUT URI and returns an empty result
                // intent; a pick returns the file URI as the result's data.
                try (OutputStream o = app().getContentResolver().openOutputStream((Uri) next.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    Files.copy(picture.toPath(), o);
                }
            } else {
                result.setData(Uri.fromFile(picture));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.println("answers:  " + next.getAction() + " with " + picture);
        // An answered intent is recorded in outside too, just as a cancelled one is.
        outside.add(next);
        deliver(front, next, Activity.RESULT_OK, result);
        return true;
    }

    /** Intents handed to other apps, oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * True when the class loads on this classpath, whatever its package.
     */
    private boolean isAppClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether background tasks (AsyncTask's pool) are still at work. */
    private boolean busy() {
        if (!jobs.isEmpty()) {
            return true;
        }
        // The instanceof check is needed because THREAD_POOL_EXECUTOR is typed as an Executor; any
        // other executor counts as idle.
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        }
        return false;
    }

    /** Lets the app work until it is quiet (nothing started, no task running) for a moment, at most ms. */
    public void settle(long ms) {
        // Every change or busy round resets quietSince. After more than 400 ms of quiet, a message
        // due within 1.5 s is run and the quiet timer restarts; if none is due, it returns. Each
        // loop passes 50 ms, so about nine quiet loops end the call. ms caps the wall time in any
        // case.
        long end = System.currentTimeMillis() + ms;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            frame();
            if (idle() || busy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                if (!runDueSoon()) {
                    return;
                }
                quietSince = System.currentTimeMillis();
            }
            pass(50);
        }
    }

    /**
     * Draws the front screen and its dialogs at the device's time while a view animation runs on
     * them, as a device's frames do: the animation moves on, and when it ends the view's own end
     * hook runs (the host's animation runner ends it without that hook).
     */
    private void frame() {
        Activity front = front();
        if (front == null) {
            return;
        }
        List<View> windows = new ArrayList<>();
        windows.add(front.getWindow().getDecorView());
        for (Dialog d : dialogs()) {
            windows.add(d.getWindow().getDecorView());
        }
        for (View decor : windows) {
            // Only windows with an animation still running are drawn, so static screens cost no
            // bitmap.
            if (!animating(decor)) {
                continue;
            }
            try {
                // The drawing time is set to the device's uptime, so the animation measures its
                // progress against the clock that pass() advances. A missing field, or an
                // unattached view with null attach info, skips that window.
                Field info = View.class.getDeclaredField("mAttachInfo");
                info.setAccessible(true);
                Object attachInfo = info.get(decor);
                Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException | NullPointerException e) {
                continue;
            }
            // The bitmap is thrown away after drawing; its size is at least 1x1 because
            // createBitmap rejects zero dimensions.
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            ended(decor);
        }
    }

    /** A view whose animation the frame ended gets the end hook that a device's parent calls, and loses the animation. */
    private static void ended(View v) {
        // The animation is cleared before the hook runs, so the next frame neither sees it again
        // nor calls the hook a second time. The whole tree is walked, children included.
        if (v.getAnimation() != null && v.getAnimation().hasEnded()) {
            try {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                v.setAnimation(null);
                end.invoke(v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ended(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * True as soon as any view in the tree has an animation that has not ended.
     */
    private static boolean animating(View v) {
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (animating(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Works on until an activity of the class is in front, at most ms; answers no dialog. */
    public Activity waitFor(Class<? extends Activity> cls, long ms) {
        // It polls every 50 ms. Once a matching activity is in front, it settles with the full ms
        // again, so a call can take up to about twice ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (front() != null && cls.isInstance(front())) {
                settle(ms);
                return front();
            }
            pass(50);
        }
        return null;
    }

    /**
     * The callback at the head of the main queue at the previous check; it is static, so it is
     * shared by all drivers.
     */
    private static Runnable lastViewPost;

    /** Whether the next message is a view's own post that came round again: a spinner's endless ticks, not work. */
    private static boolean endlessAnimation() {
        // It reads the head of the main MessageQueue by reflection. The result is true only if
        // that message is a Runnable posted to a ViewRootHandler and is the same Runnable as at
        // the last check. A first sighting is recorded and returns false.
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
            head.setAccessible(true);
            android.os.Message m = (android.os.Message) head.get(android.os.Looper.getMainLooper().getQueue());
            if (m == null || m.getCallback() == null || !m.getTarget().getClass().getName().endsWith("ViewRootHandler")) {
                return false;
            }
            boolean again = m.getCallback() == lastViewPost;
            lastViewPost = m.getCallback();
            return again;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Moves the device's clock on to a message that the main thread has due within 1.5 s, and runs it. */
    private static boolean runDueSoon() {
        // A next time of 0 is taken as nothing scheduled. If a message is due at uptime + 1200 ms,
        // the wait is 1200, the looper is advanced by that much and it runs. A message already
        // overdue gives a negative wait, which max clamps to 0.
        long next = shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        long wait = next - android.os.SystemClock.uptimeMillis();
        if (next == 0 || wait > 1500 || endlessAnimation()) {
            return false;
        }
        ShadowLooper.idleMainLooper(Math.max(0, wait), java.util.concurrent.TimeUnit.MILLISECONDS);
        return true;
    }

    /** Lets ms go by, on the device's clock too, so that messages posted with a delay come due. */
    private static void pass(long ms) {
        // The real sleep gives job and AsyncTask threads time to run. The device clock then moves
        // on by the same amount, so the two stay roughly in step.
        sleep(ms);
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The views to search, top window first: the dialogs (newest first), then the front activity. */
    public List<View> windows() {
        // Dialogs are listed newest first, so searches and taps reach the window a person would
        // see on top.
        List<View> roots = new ArrayList<>();
        List<Dialog> d = dialogs();
        for (int i = d.size() - 1; i >= 0; i--) {
            roots.add(d.get(i).getWindow().getDecorView());
        }
        if (front() != null) {
            roots.add(front().getWindow().getDecorView());
        }
        return roots;
    }

    /** The first shown view whose text or resource name matches, in the top window that has one. */
    public View find(String what) {
        // Each window is searched for an exact match, then a substring match, before moving to the
        // next window. A partial match in a dialog therefore wins over an exact one in the
        // activity below.
        for (View root : windows()) {
            View v = find(root, what, true);
            if (v == null) {
                v = find(root, what, false);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String what, boolean exact) {
        // A view that is not VISIBLE hides its whole subtree, and so does one lying off the screen
        // like a pager's other pages.
        if (v.getVisibility() != View.VISIBLE || besideTheScreen(v)) {
            return null;
        }
        if (matches(v, what, exact)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view lies wholly left or right of its window, as a pager's other pages do. */
    private static boolean besideTheScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int width = v.getRootView().getWidth();
        // With a root 1080 px wide, a view at x = 1080 or one ending at x ≤ 0 is beside the
        // screen. A view of zero width never counts as beside.
        return v.getWidth() > 0 && width > 0 && (at[0] >= width || at[0] + v.getWidth() <= 0);
    }

    private static boolean matches(View v, String what, boolean exact) {
        // getId() > 0 skips NO_ID (-1). An id that names no resource is not matched by name, but
        // the view's text is still checked.
        if (v.getId() > 0) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(what)) {
                    return true;
                }
            } catch (RuntimeException e) {
                // an id that no resource names
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (text == null) {
            return false;
        }
        String s = text.toString().trim();
        // The text is trimmed before comparing: " Save " exactly matches "save" ignoring case. In
        // substring mode, an empty search never matches.
        return exact ? s.equalsIgnoreCase(what) : s.toLowerCase().contains(what.toLowerCase()) && !what.isEmpty();
    }

    /** Finds the view, scrolling the lists and scroll views on until it shows (or they end). */
    public View seek(String what) {
        View v = find(what);
        // The top window is scrolled at most 20 times, and the search stops early once nothing
        // moves any more.
        for (int page = 0; v == null && page < 20 && scrollOn(); page++) {
            v = find(what);
        }
        return v;
    }

    /** Clicks what a person sees under the text or resource name: a view, a list row, a menu item. */
    public boolean click(String what) {
        View v = seek(what);
        if (v == null) {
            // When no view matches, the options menu is tried, so a toolbar action can be clicked
            // by its title.
            return clickMenu(what);
        }
        // the row of a list, or the nearest clickable view around it
        View row = v;
        // It climbs from the found view to find the list child (row) that contains it, stopping at
        // the first AdapterView.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(row);
                // A clickable view between the match and the row takes the normal click path.
                // Otherwise the row gets performItemClick, but only if the list knows its
                // position.
                if (!clickable(v, row) && pos != AdapterView.INVALID_POSITION) {
                    // a disabled row takes no tap
                    if (list.getAdapter() instanceof android.widget.ListAdapter
                            && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(pos)) {
                        settle(1000);
                        return true;
                    }
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    settle(10000);
                    return true;
                }
                break;
            }
            row = (View) p;
        }
        // It climbs to the nearest clickable ancestor, but never past a list, falling back to the
        // found view itself.
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isClickable()) {
            target = v;
        }
        if (shadowOf(v).getOnTouchListener() != null) {
            // a view that listens to touches gets the finger's down and up
            long now = android.os.SystemClock.uptimeMillis();
            // Both events are dispatched at (1, 1) inside the view, at the same device time.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            target.performClick();
        }
        settle(10000);
        // Settling comes first, so a pager's scroll has started before endScrolls drives it to its
        // end.
        endScrolls();
        return true;
    }

    /** Ends the smooth scrolls that the click started (a pager moving to its tab), as the next frames drawn would. */
    private void endScrolls() {
        // 600 ms on the clock lets the scroller's duration run out. Two rounds of computeScroll on
        // every window then move the views to the end position, and the settle lets any
        // page-change callbacks run.
        pass(600);
        for (int frame = 0; frame < 2; frame++) {
            for (View root : windows()) {
                computeScroll(root);
            }
        }
        settle(2000);
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Whether a clickable view stands between v and the row (then that view takes the click). */
    private static boolean clickable(View v, View row) {
        // It walks up from v to the row, inclusive, and stops at the first clickable view.
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.isClickable()) {
                return true;
            }
            if (x == row) {
                return false;
            }
        }
        return false;
    }

    /** Scrolls the top window's lists and scroll views one page on; false when none moved. */
    private boolean scrollOn() {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return false;
        }
        // Only the top window is scrolled, the one find() searches first.
        boolean moved = scrollOn(roots.get(0));
        ShadowLooper.idleMainLooper();
        return moved;
    }

    private static boolean scrollOn(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        boolean moved = false;
        // canScrollVertically(1) means there is more content below. Each page moves the height
        // less 10 px, so 10 px overlap, and at least 1 px. Measuring and laying out again makes
        // the new position visible to find() at once.
        if (v.canScrollVertically(1)) {
            if (v instanceof AbsListView) {
                ((AbsListView) v).scrollListBy(Math.max(1, v.getHeight() - 10));
            } else if (v instanceof ScrollView) {
                ((ScrollView) v).pageScroll(View.FOCUS_DOWN);
            } else {
                v.scrollBy(0, Math.max(1, v.getHeight() - 10));
            }
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            moved = true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children are scrolled even after their parent moved, so nested scrolling views
                // also advance.
                moved |= scrollOn(g.getChildAt(i));
            }
        }
        return moved;
    }

    private boolean clickMenu(String what) {
        Activity front = front();
        if (front == null) {
            return false;
        }
        Menu menu = shadowOf(front).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only visible items whose whole title matches, ignoring case, are chosen; the first
            // one found is selected.
            if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(what)) {
                front.onOptionsItemSelected(item);
                settle(10000);
                return true;
            }
        }
        return false;
    }

    /** Types text into the view with that resource name (or text). */
    public boolean type(String what, String text) {
        // Unlike click(), this uses find() without scrolling, so the field must already be on
        // screen.
        View v = find(what);
        if (v instanceof ViewGroup && !(v instanceof TextView)) {
            // A compound view that matched by name hands over to its first EditText; null if it
            // has none.
            v = firstEditText(v);
        }
        if (!(v instanceof TextView)) {
            return false;
        }
        // Focus comes before setText, so focus listeners run before the text watchers see the new
        // text.
        v.requestFocus();
        ((TextView) v).setText(text);
        settle(5000);
        return true;
    }

    /** Pulls the view with that resource name (or text) down with a finger, as a person refreshes a list. */
    public boolean pull(String what) {
        View v = find(what);
        if (v == null) {
            return false;
        }
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger goes down at y = 1 and moves in 10 px steps to the bottom, with event times
        // growing with y. For a height of 50, moves are sent at 11, 21, 31 and 41, and the up at
        // 50.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int y = 11; y < v.getHeight(); y += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + v.getHeight(), MotionEvent.ACTION_UP, x, v.getHeight(), 0));
        // a pulled refresh layout tells its listener when its spinner has sprung into place, an
        // animation that Robolectric does not draw: the harness tells it
        if (v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing()) {
            try {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle(10000);
        return true;
    }

    /** The first text field inside a compound field view (e.g. a label and its EditText). */
    private static View firstEditText(View v) {
        if (v instanceof android.widget.EditText) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The person waits: the device's clock moves on by ms (timeouts, delayed messages), then the app settles. */
    public void passTime(long ms) {
        // The main looper's clock moves by ms, but System.currentTimeMillis does not, so the gap
        // is added to wallClockAhead for RTC alarms.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        wallClockAhead += ms;
        ringAlarms();
        settle(5000);
    }

    /** The person presses the device's home button: the front activity goes to the background. */
    public void home() {
        // The front activity is paused and stopped but stays on the stack, so back() or a new
        // start can bring it round again.
        if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
            stopped.add(stack.get(stack.size() - 1).pause().stop());
        }
        settle(2000);
    }

    /**
     * The device restarts: its alarms and unpersisted jobs are gone, and the system broadcasts
     * BOOT_COMPLETED, which reaches the receivers that the manifest registers for it.
     */
    public void reboot() {
        ((android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancelAll();
        // Each open activity's own AlarmManager is cleared too, since each context keeps its own
        // alarms here.
        for (ActivityController<? extends Activity> c : stack) {
            ((android.app.AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE)).cancelAll();
        }
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // Persisted jobs survive the restart; all others are cancelled.
            if (!job.isPersisted()) {
                jobs.cancel(job.getId());
            }
        }
        // The broadcast is sent, and the settle afterwards lets the receivers run.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle(5000);
    }

    /** How far passTime has moved the device's wall clock (RTC alarms) ahead of the machine's. */
    private long wallClockAhead;

    /**
     * The device's alarm clock: the alarms whose time has come go off (a fired one is dropped).
     * The device has one alarm clock; Robolectric keeps one per context, so the open activities'
     * alarms ring too.
     */
    private void ringAlarms() {
        ringAlarms(app());
        // The stack is copied because an alarm's receiver may start or finish activities while
        // they are being iterated.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ringAlarms(c.get());
        }
    }

    private void ringAlarms(Context context) {
        android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm list is copied because firing one can remove it from the scheduled list.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(shadowOf(am).getScheduledAlarms())) {
            boolean elapsed = a.getType() == android.app.AlarmManager.ELAPSED_REALTIME
                    || a.getType() == android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP;
            // ELAPSED alarms are compared with the device clock that the looper advances, and RTC
            // alarms with real time plus wallClockAhead. For example, after passTime(3600000), an
            // RTC alarm set 30 minutes ahead fires.
            if (a.getTriggerAtMs() <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis() + wallClockAhead)) {
                shadowOf(am).fireAlarm(a);
            }
        }
    }

    /** Presses the device's back button: the top dialog, else the front activity. */
    public void back() {
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
        } else if (front() != null) {
            front().onBackPressed();
        }
        settle(10000);
    }

    /** Turns the device's network on or off (flight mode), as the step "offline" does. */
    public void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        // without a network the device's requests fail too: the proxy then points at a closed port
        if (!online && System.getProperty("https.proxyPort") != null && !"1".equals(System.getProperty("https.proxyPort"))) {
            serverPort = System.getProperty("https.proxyPort");
            System.setProperty("https.proxyPort", "1");
        } else if (online && serverPort != null) {
            System.setProperty("https.proxyPort", serverPort);
        }
    }

    private static String serverPort;

    /** Taps the top window at x, y (pixels of the screenshot), as a finger does: down, then up. */
    public void tap(float x, float y) {
        // The coordinates are taken in the top window's own pixels. Each event is recycled once
        // dispatched.
        View root = windows().get(0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        settle(10000);
    }

    /**
     * Hands a data message to the app's messaging service (the manifest's FirebaseMessagingService),
     * as Firebase Cloud Messaging does when a push arrives.
     */
    @SuppressWarnings("unchecked")
    public void push(Map<String, String> data) {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_SERVICES);
            // Every manifest service that extends FirebaseMessagingService gets the message, each
            // through a newly created instance.
            for (ServiceInfo s : info.services) {
                Class<?> cls = Class.forName(s.name);
                if (FirebaseMessagingService.class.isAssignableFrom(cls)) {
                    out.println("push:     " + data);
                    ((FirebaseMessagingService) Robolectric.buildService((Class<? extends Service>) cls).create().get())
                            .onMessageReceived(new RemoteMessage(data));
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle(5000);
    }

    /**
     * Runs one step of the start command: "back", "offline", "@x,y" (a tap there),
     * "push:key=value&key=value", "geofence:id,id" (the device enters those geofences),
     * "notification:text" (a tap on that notification), "id=text" or a view's text or resource name.
     */
    public boolean step(String step) {
        out.println("step:     " + step);
        if (step.equals("back")) {
            back();
            return true;
        }
        if (step.startsWith("pull ")) {
            return pull(step.substring(5));
        }
        if (step.equals("launch")) {
            // the person starts the app again from the launcher
            launch();
            settle(5000);
            return true;
        }
        if (step.equals("offline")) {
            setOnline(false);
            return true;
        }
        if (step.startsWith("@")) {
            // "@120,340" taps at x 120, y 340; spaces around the numbers are trimmed.
            String[] xy = step.substring(1).split(",");
            tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            return true;
        }
        if (step.startsWith("geofence:")) {
            // a place's geofence has the place's row id: a name stands for it
            String[] ids = step.substring(9).split(",");
            for (int i = 0; i < ids.length; i++) {
                // An id that is not all digits is looked up as a place name; with no matching row,
                // the name is passed on unchanged.
                if (!ids[i].matches("\\d+")) {
                    try (android.database.Cursor c = com.velbevik.dao.TripDao.getInstance(app())
                            .rawQuery("SELECT Z_PK FROM ZPOI WHERE ZNAME = ?", new String[] {ids[i]})) {
                        ids[i] = c.moveToFirst() ? c.getString(0) : ids[i];
                    }
                }
            }
            enterGeofences(ids);
            return true;
        }
        if (step.startsWith("notification:")) {
            return openNotification(step.substring(13));
        }
        if (step.startsWith("push:")) {
            Map<String, String> data = new HashMap<>();
            for (String pair : step.substring(5).split("&")) {
                int at = pair.indexOf('=');
                // Pairs without a key are dropped; "a=b=c" gives key "a" and value "b=c", and "a="
                // gives an empty value.
                if (at > 0) {
                    data.put(pair.substring(0, at), pair.substring(at + 1));
                }
            }
            push(data);
            return true;
        }
        int eq = step.indexOf('=');
        boolean done = eq > 0 ? type(step.substring(0, eq), step.substring(eq + 1)) : click(step);
        if (!done) {
            out.println("          nothing shown matches \"" + step + "\"");
        }
        return done;
    }

    /** Prints the front activity and the dialogs over it as view trees. */
    public void dump() {
        Activity front = front();
        out.println("screen:   " + (front == null ? "none" : front.getClass().getName()));
        if (front != null) {
            // The content view is printed rather than the decor view, which leaves out the window
            // chrome; the decor view is the fallback when there is none.
            View content = front.findViewById(android.R.id.content);
            dump(content != null ? content : front.getWindow().getDecorView(), "  ");
        }
        for (Dialog d : dialogs()) {
            out.println("dialog:");
            dump(d.getWindow().getDecorView(), "  ");
        }
        for (android.service.notification.StatusBarNotification n : notificationManager().getActiveNotifications()) {
            out.println("notification: " + n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " / " + n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    private android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the shown notification whose title or text holds the words, as a tap on it does. */
    public boolean openNotification(String what) {
        for (android.service.notification.StatusBarNotification n : notificationManager().getActiveNotifications()) {
            android.os.Bundle extras = n.getNotification().extras;
            // A missing title or text joins in as the text "null", so only the words of the one
            // that exists can be searched. The first match that has a content intent is opened.
            String shown = extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (shown.toLowerCase().contains(what.toLowerCase()) && n.getNotification().contentIntent != null) {
                try {
                    n.getNotification().contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    return false;
                }
                settle(10000);
                return true;
            }
        }
        return false;
    }

    /**
     * The device's geofencing (Play services) reports that it entered the geofences with these
     * request ids, at the device's position: the app's geofence receiver gets the event.
     */
    public void enterGeofences(String... requestIds) {
        ArrayList<byte[]> fences = new ArrayList<>();
        for (String id : requestIds) {
            // Each geofence has a 100 m circle at 0, 0, never expires (-1) and uses the enter
            // transition. It is parcelled and marshalled to bytes for the geofence list extra.
            android.os.Parcelable fence = (android.os.Parcelable) new com.google.android.gms.location.Geofence.Builder()
                    .setRequestId(id).setCircularRegion(0, 0, 100).setExpirationDuration(-1)
                    .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER).build();
            android.os.Parcel parcel = android.os.Parcel.obtain();
            fence.writeToParcel(parcel, 0);
            fences.add(parcel.marshall());
            parcel.recycle();
        }
        Intent event = new Intent(app(), com.velbevik.services.GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // The triggering location comes from the GPS last-known fix, the one setLocation sets, and
        // is left out if there is none.
        Location here = ((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (here != null) {
            event.putExtra("com.google.android.location.intent.extra.triggering_location", here);
        }
        out.println("geofence: entered " + String.join(", ", requestIds));
        // The receiver is called directly on the main thread, and the settle afterwards lets its
        // work run.
        new com.velbevik.services.GeofenceBroadcastReceiver().onReceive(app(), event);
        settle(10000);
    }

    private void dump(View v, String indent) {
        // GONE views and their subtrees are skipped; INVISIBLE ones are still printed, with a
        // marker.
        if (v == null || v.getVisibility() == View.GONE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + v.getId();
            }
        }
        // A TextView shows its text and a WebView its page; any other view shows its content
        // description if it has one.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? webViewText((WebView) v)
                : v.getContentDescription() != null ? " (" + v.getContentDescription() + ")" : "";
        String hidden = v.getVisibility() == View.INVISIBLE ? " (invisible)" : "";
        out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]" + hidden);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** A web view's page: the URL it loaded, or the start of the text of the HTML given to it. */
    private static String webViewText(WebView v) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf(v).getLastLoadDataWithBaseURL();
        if (shadowOf(v).getLastLoadedUrl() == null && data != null && data.data != null) {
            // The head section and all tags become spaces and runs of whitespace collapse, so
            // "<p>Hi</p>\n<b>you</b>" reads "Hi you". The text is cut to its first 200 characters.
            String text = data.data.replaceAll("(?s)<head>.*?</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            return " text=\"" + text.substring(0, Math.min(200, text.length())) + "\"";
        }
        return " url=" + shadowOf(v).getLastLoadedUrl();
    }

    /** Draws the front activity with its dialogs over it into target/screenshots/NAME.png. */
    public File screenshot(String name) throws IOException {
        Activity front = front();
        if (front == null) {
            return null;
        }
        View decor = front.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through areas the activity leaves transparent.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            // Each dialog first lays a 0x99 black scrim over what is drawn so far, so a second
            // dialog darkens the screen again.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Dialogs are centred; in a 1080 px screen, a 900 px dialog is drawn from x = 90.
            // Negative offsets are clamped to 0.
            canvas.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            dv.draw(canvas);
            canvas.restore();
        }
        // The system property screenshot.dir overrides the output folder.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return file;
    }

    /** Prints the screen and writes the next numbered screenshot. */
    public void show(String name) throws IOException {
        dump();
        // Runs of characters that file names may not hold become "_": show("Log in!") first writes
        // "00-Log_in_.png".
        File f = screenshot(String.format("%02d-%s", shots++, name.replaceAll("[^A-Za-z0-9_.-]+", "_")));
        out.println("screenshot " + f);
    }

    /** Closes every activity left, and the services. */
    public void close() {
        // All activities are closed top first, then every service still held is destroyed and the
        // map cleared.
        while (!stack.isEmpty()) {
            pop();
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
    }
}
