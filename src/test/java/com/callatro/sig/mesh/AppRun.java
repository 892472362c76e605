package com.callatro.sig.mesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app's Application, then AppStart as the launcher starts it, against the server
 * stand-in; the main looper runs for -Dapp.runMs; prints the screen reached and its texts, saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().launch();
        driver.run(Long.getLong("app.runMs", 3000L));
        System.out.println("Screen reached: " + driver.top.getClass().getSimpleName());
        System.out.println("Texts shown: " + driver.texts());
        System.out.println("Screenshot: " + driver.screenshot("app-run").getAbsolutePath());
    }
}
