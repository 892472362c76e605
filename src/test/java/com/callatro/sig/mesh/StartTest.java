package com.callatro.sig.mesh;

import static org.junit.Assert.assertTrue;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.callatro.sig.mesh.util.SecurePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsThroughTinkerAndOpensLoginWhenPasswordIsNotRemembered() {
        assertTrue(BaseApplication.getInstance() != null);
        SecurePrefs.putBoolean(AppDriver.app(), "Rememberpwd", false);
        AppDriver driver = new AppDriver().launch();
        assertTrue(driver.reach(LoginActivity.class, 5000));
    }
}
