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
        VoyageFixture.putVoyage(d.app(), "voyage");
        android.database.Cursor c = com.velbevik.dao.TripDao.getInstance(d.app()).rawQuery(System.getProperty("xsql", "select * from ZGROUPANCILLARY"), null);
        while (c != null && c.moveToNext()) { StringBuilder b = new StringBuilder("row: "); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' '); System.out.println(b); }
        VoyageFixture.openVoyage(d);
        d.show("voyage");
        for (String s : System.getProperty("xsteps", "My trip|back").split("\\|")) {
            d.step(s);
            d.show(s);
        }
        d.close();
    }
}
