package com.callatro.sig.mesh;

import android.content.Context;

import com.callatro.sig.mesh.base.BaseTinkerApplication;
import com.callatro.sig.mesh.server.MeshServer;
import com.callatro.sig.mesh.util.SecurePrefs;

/**
 * The app's own Application (Tinker shell → BaseApplication), run against the server stand-in on this machine:
 * before the app reads its settings, the stand-in is started and the setting local_ip_address points at it.
 */
public class LocalServerApp extends BaseTinkerApplication {
    @Override
    protected void attachBaseContext(Context base) {
        try {
            // A BindException means the ports are already taken, which the catch below treats as a
            // server already running in this JVM.
            MeshServer.start(8888, 8870, null);
        } catch (java.net.BindException startedByAnotherSandbox) {
            // each Robolectric sandbox (another @GraphicsMode, SDK...) loads the classes anew: the server the first
            // one started in this JVM serves this one too
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
        // Written before super.attachBaseContext so that the setting is in place when the app
        // reads it.
        SecurePrefs.putString(base, "local_ip_address", "127.0.0.1");
        super.attachBaseContext(base);
    }
}
