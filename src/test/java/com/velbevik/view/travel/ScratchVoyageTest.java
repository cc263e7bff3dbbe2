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
        AppDriver d = new AppDriver(System.out);
        d.launch();
        AppSession.startToHome(d, System.out);
        VoyageFixture.putVoyage(d.app(), "voyage");
        for (String s : System.getProperty("xsteps", "My trip|back").split("\\|")) {
            d.step(s);
            d.show(s);
        }
        d.close();
    }
}
