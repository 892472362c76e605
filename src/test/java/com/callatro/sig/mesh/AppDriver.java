package com.callatro.sig.mesh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.sig.mesh.util.SecurePrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app as a user would: grants what the user allows, starts each screen the app starts, runs the main looper. */
public final class AppDriver {
    public Activity top;
    public final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers an account on the server stand-in (the register form's user-name request) and saves it as the remembered login. */
    public static void remember(String name, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888/webApi/?m=user&a=register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("way=2&type=1&user_name=" + name + "&user_pwd=" + password).getBytes(StandardCharsets.UTF_8));
        c.getInputStream().close();
        SecurePrefs.putString(app(), "UserName", name);
        SecurePrefs.putString(app(), "Password", password);
    }

    /** Starts the app as the launcher does, with the permissions the user grants. */
    public AppDriver launch() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** Builds and shows the activity an intent names, as the system would; it becomes the top screen. */
    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        foreground(top);
        return this;
    }

    private static void foreground(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Creates the services the app starts and destroys those it stops, as the system would. */
    private void services() {
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null && !running.containsKey(started.getComponent().getClassName())) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = Robolectric.buildService(cls, started).create().startCommand(0, 1);
                running.put(cls.getName(), c);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent stopped = shadowOf(app()).getNextStoppedService();
        if (stopped != null && running.containsKey(stopped.getComponent().getClassName())) {
            running.remove(stopped.getComponent().getClassName()).destroy();
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Runs the main looper and background work for up to ms, following each screen the app starts, until done. */
    public boolean runUntil(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            services();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void run(long ms) {
        runUntil(ms, () -> false);
    }

    /** Waits until the top screen is of the given class. */
    public boolean reach(Class<? extends Activity> cls, long ms) {
        return runUntil(ms, () -> cls.isInstance(top) && !top.isFinishing());
    }

    /** The texts the top screen shows. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the top screen under target/screenshots. */
    public File screenshot(String name) throws Exception {
        View root = top.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        return out;
    }
}
