/*
 * Drives one long scenario through a launched app that stays logged in. It covers the socket
 * heartbeat, recovery from dropped connections, loss and return of the network, a push sent from
 * another account's session, and a forced logout when the same account logs in again. Two accounts
 * each get one switch before launch, and the list must show the switch of the account remembered
 * last. The steps share state (SocketClient statics, BaseApplication, the running SocketService)
 * and run in order, so each step relies on the one before it.
 */
package com.callatro.sig.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.command.SocketClient;
import com.callatro.sig.mesh.server.MeshServer;
import com.callatro.sig.mesh.service.SocketService;
import com.callatro.sig.mesh.ui.activity.main.MainActivity;
import com.callatro.sig.mesh.ui.activity.user.LoginActivity;
import com.telink.sig.mesh.light.MeshSimulation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The socket session kept in the background by SocketService. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSessionTest {
    private static final String PWD = "abc12345";
    private AppDriver driver;

    @After
    public void close() {
        driver.close();
    }

    /**
     * Scans every notification posted through the shadowed NotificationManager for one whose title
     * extra equals the given title. Ids and order do not matter.
     */
    private boolean notified(String title) {
        for (Notification n : shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sessionBeatsComesBackAfterADropOrNetworkLossFollowsOtherMembersAndEndsWhenLoggedInElsewhere() throws Exception {
        // Clears the simulated devices so that switches from earlier tests do not show up.
        MeshSimulation.reset();
        AppDriver.remember("jtwothreeb", PWD);
        // beach keeps the id addSwitches returns; it is used later as the meshId this account
        // shares.
        int beach = AppDriver.addSwitches("jtwothreeb", PWD, 0, "A4:C1:38:00:23:02");
        AppDriver.remember("jtwothreea", PWD);
        AppDriver.addSwitches("jtwothreea", PWD, 0, "A4:C1:38:00:23:01");
        driver = new AppDriver().launch();
        assertTrue(driver.reach(MainActivity.class, 8000));
        assertTrue(driver.runUntil(5000, () -> driver.texts().contains("A4:C1:38:00:23:01")));

        // heartbeat: control 20 five seconds after login (then every 20 s), answered by the server's ping
        long ping = SocketClient.lastHeartBeatTime;
        // Passes only on a heartbeat recorded after the snapshot taken just above.
        assertTrue(driver.runUntil(8000, () -> SocketClient.lastHeartBeatTime > ping));

        // the connection drops: once the reachability probe answers, the app reconnects and resumes its session (control 10)
        String clientId = BaseApplication.getInstance().getClientId();
        // The client id read before the drop lets the test tell a resumed session apart, since
        // BaseApplication holds a different id afterwards.
        MeshServer.dropConnections();
        assertTrue(driver.runUntil(2000, () -> !SocketClient.isConnected()));
        // Keeps the running SocketService instance so the test can later check that it did not
        // stop itself.
        Service service = driver.running.get(SocketService.class.getName()).get();
        // the first reconnect drops too before the app logs in on it (its onConnected waits for the main looper)
        driver.run(200);
        // Waits in real time rather than looper time, because the socket reconnects off the main
        // looper. It waits at most 15 s for SocketClient to report connected.
        for (long end = System.currentTimeMillis() + 15000; !SocketClient.isConnected() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The pause and the second drop happen before the main looper runs again, so the app has
        // not yet logged in on this connection.
        Thread.sleep(200);
        MeshServer.dropConnections();
        // Passes only once a later connection is up and the client id differs from the one held
        // before the first drop.
        assertTrue(driver.runUntil(15000, () -> SocketClient.isConnected() && !clientId.equals(BaseApplication.getInstance().getClientId())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // past both login timeouts: the session stays
        // isStoppedBySelf staying false shows the login timeouts did not make the service give up.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // network lost: the bar shows and the session ends; back on line the app logs in again and the bar goes
        View bar = driver.top.findViewById(R.id.ll_netdisconnet);
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network alone does not notify the app, so the broadcast carries a
        // disconnected Wi-Fi info as the system would.
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
        // The service's class name leaving driver.running shows that the session ended.
        assertTrue(driver.runUntil(2000, () -> bar.getVisibility() == View.VISIBLE && !driver.running.containsKey(SocketService.class.getName())));
        shadowOf(cm).setActiveNetworkInfo(online);
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        // Both the bar hiding and SocketClient connecting again must happen within 8 s.
        assertTrue(driver.runUntil(8000, () -> bar.getVisibility() == View.GONE && SocketClient.isConnected()));

        // another member shares a home: the server's notice is shown and the homes are fetched again
        try (AppDriver.Session b = new AppDriver.Session("jtwothreeb", PWD)) {
            // The other account sends request 14 naming this account, and try-with-resources
            // closes that session right after.
            b.request(14, "meshId", beach, "shareUserName", "jtwothreea", "push_title", "Home shared",
                    "push_desc", "jtwothreeb shares a home with you", "push_time", "2024-05-01 10:00:00");
        }
        // Two homes means the shared home was fetched in addition to the account's own.
        assertTrue(driver.runUntil(3000, () -> notified("Home shared") && BaseApplication.getInstance().getMeshHomes().size() == 2));

        // the same account logs in on another phone: the server ends this session (control 2 type 4), the login screen opens
        new AppDriver.Session("jtwothreea", PWD).close();
        assertTrue(driver.reach(LoginActivity.class, 5000));
        // The extra is both named and valued logout_force, which marks the forced logout.
        assertEquals("logout_force", driver.top.getIntent().getStringExtra("logout_force"));
    }
}
