package com.velbevik.view.travel;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScratchVoyageTest {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/scratch-log.txt"));
        AppDriver d = new AppDriver(System.out);
        d.launch();
        AppSession.startToHome(d, System.out);
        for (String v : System.getProperty("xvoy", "voyage").split(",")) VoyageFixture.putVoyage(d.app(), v);
        android.database.Cursor c = com.velbevik.dao.TripDao.getInstance(d.app()).rawQuery(System.getProperty("xsql", "select * from ZGROUPANCILLARY"), null);
        while (c != null && c.moveToNext()) { StringBuilder b = new StringBuilder("row: "); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' '); System.out.println(b); }
        VoyageFixture.openVoyage(d);
        d.show("voyage");
        for (String s : System.getProperty("xsteps", "My trip|back").split("\\|")) {
            if (s.equals("vclick")) { android.view.View vb = d.topDialog().findViewById(ar.gob.buenosaires.baturismo.R.id.validateBtn); vb.performClick(); try { Class<?> sm = Class.forName("android.support.design.widget.SnackbarManager"); java.lang.reflect.Method gi = sm.getDeclaredMethod("getInstance"); gi.setAccessible(true); Object m = gi.invoke(null); java.lang.reflect.Field f1 = sm.getDeclaredField("currentSnackbar"); f1.setAccessible(true); System.out.println("VCLICK current=" + f1.get(m)); org.robolectric.shadows.ShadowLooper.idleMainLooper(); System.out.println("VCLICK after idle current=" + f1.get(m)); } catch (Exception e) { System.out.println(e); } continue; }
            if (s.equals("snack")) { for (android.app.Dialog dd : d.dialogs()) { android.view.View cl = dd.findViewById(ar.gob.buenosaires.baturismo.R.id.myCoordinatorLayout); if (cl != null) { android.support.design.widget.Snackbar sb = android.support.design.widget.Snackbar.make(cl, "probe", 0); sb.show(); System.out.println("SNACK shown? " + sb.isShownOrQueued() + " view parent " + sb.getView().getParent()); org.robolectric.shadows.ShadowLooper.idleMainLooper(); System.out.println("SNACK after idle " + sb.isShownOrQueued() + " parent " + sb.getView().getParent() + " attached " + sb.getView().isAttachedToWindow()); } } continue; }
            if (s.startsWith("wait:")) d.passTime(Long.parseLong(s.substring(5))); else
            d.step(s);
            d.show(s);
            try { Class<?> sm = Class.forName("android.support.design.widget.SnackbarManager"); java.lang.reflect.Method gi = sm.getDeclaredMethod("getInstance"); gi.setAccessible(true); Object m = gi.invoke(null); java.lang.reflect.Field f1 = sm.getDeclaredField("currentSnackbar"); f1.setAccessible(true); java.lang.reflect.Field f2 = sm.getDeclaredField("nextSnackbar"); f2.setAccessible(true); System.out.println("SBM current=" + f1.get(m) + " next=" + f2.get(m)); } catch (Exception e) { System.out.println("SBM " + e); }
            for (android.app.Dialog dd : d.dialogs()) { android.view.View cl = dd.findViewById(ar.gob.buenosaires.baturismo.R.id.myCoordinatorLayout); if (cl instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) cl; for (int i = 0; i < g.getChildCount(); i++) System.out.println("coord child " + g.getChildAt(i) + " vis=" + g.getChildAt(i).getVisibility()); } }
        }
        d.close();
    }
}
