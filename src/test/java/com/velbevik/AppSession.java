package com.velbevik;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a unit test (the name does not match Surefire's patterns): "starts the app" under Robolectric.
 * Resolves the LAUNCHER activity from the manifest, starts it, prints its view tree and
 * writes a screenshot. Run it through {@link RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity for " + app.getPackageName(), launch);
        ResolveInfo info = pm.resolveActivity(launch, 0);
        String className = launch.getComponent().getClassName();
        System.out.println("package:  " + app.getPackageName());
        System.out.println("launcher: " + className + " (label: " + info.loadLabel(pm) + ")");

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, launch).setup()) {
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            System.out.println("title:    " + activity.getTitle());
            View decor = activity.getWindow().getDecorView();
            dump(activity.findViewById(android.R.id.content), "  ");
            File png = screenshot(decor, "app");
            System.out.println("started " + className + "; screenshot at " + png);

            // The launcher's background tasks hand on to the next screen: wait for it, then show it.
            // A dialog on the way is shown and answered with its positive button, as a person would.
            Intent next = null;
            Dialog answered = null;
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != answered && dialog.isShowing()) {
                    answered = dialog;
                    System.out.println("dialog:");
                    dump(dialog.getWindow().getDecorView(), "  ");
                    screenshot(dialog.getWindow().getDecorView(), "dialog");
                    View positive = dialog.findViewById(android.R.id.button1);
                    if (positive != null) {
                        System.out.println("clicks:   \"" + ((TextView) positive).getText() + "\"");
                        positive.performClick();
                        continue;
                    }
                }
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    // An outside app (e.g. the store): the person comes back from it without a result.
                    System.out.println("outside:  " + next);
                    Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
                    next = null;
                }
                if (next == null) {
                    Thread.sleep(100);
                }
            }
            if (next == null || next.getComponent() == null) {
                System.out.println("next:     none started");
                return;
            }
            String nextName = next.getComponent().getClassName();
            System.out.println("next:     " + nextName);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(nextName);
            try (ActivityController<? extends Activity> nextController =
                    Robolectric.buildActivity(nextClass, next).setup()) {
                ShadowLooper.idleMainLooper();
                Activity shown = nextController.get();
                dump(shown.findViewById(android.R.id.content), "  ");
                System.out.println("started " + nextName + "; screenshot at "
                        + screenshot(shown.getWindow().getDecorView(), "next"));
            }
        }
    }

    /** Draws a window's decor view into a bitmap and writes it as PNG under target/screenshots. */
    static File screenshot(View decor, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void dump(View v, String indent) {
        String id = v.getId() != View.NO_ID && v.getId() > 0
                ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
