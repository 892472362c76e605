/*
 * Starts the app as the launcher would, lets its main looper run for a set time, then prints the
 * class of the front screen, the texts it shows and the path of a saved screenshot. When app.user
 * is set, the credentials are first written to SecurePrefs so that the start finds a remembered
 * login.
 */
package com.callatro.sig.mesh;

import com.callatro.sig.mesh.util.SecurePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app's Application, then AppStart as the launcher starts it, against the server
 * stand-in; the main looper runs for -Dapp.runMs; prints the screen reached and its texts, saves a screenshot.
 * -Dapp.user and -Dapp.password give a remembered login, as a user who ticked "remember password" left it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        // Without app.user nothing is written, so the stored prefs decide the start. A missing
        // app.password is stored as an empty string.
        if (System.getProperty("app.user") != null) {
            SecurePrefs.putString(AppDriver.app(), "UserName", System.getProperty("app.user"));
            SecurePrefs.putString(AppDriver.app(), "Password", System.getProperty("app.password", ""));
        }
        AppDriver driver = new AppDriver().launch();
        // Long.getLong falls back to 3000 ms when app.runMs is unset or not a number.
        driver.run(Long.getLong("app.runMs", 3000L));
        System.out.println("Screen reached: " + driver.top.getClass().getSimpleName());
        System.out.println("Texts shown: " + driver.texts());
        System.out.println("Screenshot: " + driver.screenshot("app-run").getAbsolutePath());
    }
}
