/*
 * Drives the app under Robolectric as a device and its user would. launch grants permissions and
 * starts the launcher activity. runUntil then advances the main looper in 20 ms steps, builds each
 * activity and service the app asks for, and unwinds finished screens. start, back, services and
 * closeScreens keep the back stack, its intents and the running-service map in step. Static
 * helpers use HTTP and an encrypted socket to register accounts, share homes and add switch nodes
 * before launch. Only one driver is current at a time.
 */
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
import android.widget.Toast;

import com.callatro.sig.mesh.bean.mesh.MeshHomeDetail;
import com.callatro.sig.mesh.bean.mesh.Node;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.util.MeshConfigConverter;
import com.callatro.sig.mesh.util.SecurePrefs;
import com.callatro.sig.mesh.util.crypto.Crypto;
import com.telink.sig.mesh.model.DeviceBindState;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.NodeInfo;
import com.telink.sig.mesh.util.MeshUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * The screen the user sees. start and back set it; reach, texts and screenshot read it.
     */
    public Activity top;
    /**
     * Keyed by service class name; insertion order is the order listRunning reports to the
     * ActivityManager shadow.
     */
    public final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /** The back stack (last = top) with the intent that started each screen. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack: intents.get(i) started stack.get(i), and the two lists always grow and
     * shrink together.
     */
    private final List<Intent> intents = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts a form to the user API of the server stand-in (m=user, a=that); returns the answer. */
    public static String post(String action, String form) throws Exception {
        // The action goes in the query string and the form in the body; writing to the output
        // stream sends the request as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8888/webApi/?m=user&a=" + action).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes Scanner return the whole response body as one token.
        return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Registers an account on the server stand-in (the register form's user-name request) and saves it as the remembered login. */
    public static void remember(String name, String password) throws Exception {
        // The server's answer is not checked, so a name that is already registered is still saved
        // as remembered.
        post("register", "way=2&user_name=" + name + "&user_pwd=" + password);
        SecurePrefs.putString(app(), "UserName", name);
        SecurePrefs.putString(app(), "Password", password);
    }

    /** The driver of the last launch: a test that launches ends what an earlier test left open, as a new process would. */
    private static AppDriver current;

    /** Starts the app as the launcher does, with the permissions the user grants. */
    public AppDriver launch() {
        // A different driver still holding screens from an earlier launch is ended first, so two
        // sets of controllers never run side by side.
        if (current != null && current != this) {
            current.end();
        }
        current = this;
        Application app = app();
        // Granted up front, so the app's checks for these permissions succeed from the first
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // The same intent the launcher sends; start finds the activity class from its component.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    /** The user closes the app (every screen and service ends; the devices and the server keep their state) and starts it again. */
    public AppDriver restart() {
        // Order matters. close destroys the screens and lets the looper deliver the service stops
        // they cause, end destroys any service still running, and services handles whatever start
        // or stop requests are still queued before the new launch.
        close();
        end();
        services();
        return launch();
    }

    /** Builds and shows the activity an intent names, as the system would; it becomes the top screen. */
    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The screen underneath is paused and stopped before the new one is set up, so
                // only the new screen ends up resumed.
                stack.get(stack.size() - 1).pause().stop();
            }
            // setup takes the new activity through create, start, postCreate, resume and visible.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            intents.add(intent);
            top = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The ActivityManager shadow now reports this screen as the top of the single running
        // task.
        foreground(top);
        return this;
    }

    /** Destroys the screens that finished; the screen they uncover gets the top one's result and comes back, as on a device. */
    private void back() {
        // The old top and its intent are kept before anything is removed, so the uncovered screen
        // can receive the old top's result.
        ActivityController<? extends Activity> was = stack.get(stack.size() - 1);
        Intent request = intents.get(intents.size() - 1);
        // Walks from the top down and never removes the last screen, so the stack always keeps one
        // entry. Finished screens below the top go too, e.g. stack A, B, C with B and C finishing
        // leaves A.
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                // Only the old top is still resumed, so only it needs pausing and stopping before
                // destroy; lower screens were stopped when covered.
                if (c == was) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                intents.remove(i);
            }
        }
        ActivityController<? extends Activity> now = stack.get(stack.size() - 1);
        // The top screen is unchanged unless it finished; otherwise the uncovered screen restarts,
        // gets the result and resumes.
        if (now != was) {
            now.restart();
            try {
                // request is the intent that started the finished top screen; the result code and
                // data are delivered to the uncovered screen under it.
                shadowOf(now.get()).receiveResult(request, shadowOf(was.get()).getResultCode(), shadowOf(was.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity, or by another screen: no result for this one
            }
            now.resume();
            top = now.get();
            foreground(top);
        }
    }

    private static void foreground(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Creates the services the app starts and destroys those it stops, as the system would. */
    private void services() {
        // At most one started service is taken per call. runUntil calls this every cycle, so
        // queued starts are handled one per cycle, and a class already in running gets no new
        // controller.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started != null && !running.containsKey(started.getComponent().getClassName())) {
            try {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = Robolectric.buildService(cls, started);
                running.put(cls.getName(), c);
                listRunning();   // the system lists a service as running before its onCreate
                c.create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // All queued stops are drained at once; a stop for a service never created here is
        // ignored.
        for (Intent stopped; (stopped = shadowOf(app()).getNextStoppedService()) != null; ) {
            if (running.containsKey(stopped.getComponent().getClassName())) {
                running.remove(stopped.getComponent().getClassName()).destroy();
            }
        }
        // Refreshed after every change, so the ActivityManager shadow's running list matches the
        // map.
        listRunning();
    }

    /**
     * One RunningServiceInfo per map entry, with only the component set.
     */
    private void listRunning() {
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
        // Wall-clock deadline; each cycle also sleeps 20 ms of real time, so background threads
        // get time to run between looper steps.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Moves the main looper's clock 20 ms forward and runs everything that became due,
            // delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // One started activity per cycle; an intent without a component is taken from the
            // queue and ignored, since start finds the class through the component.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            // Runs every cycle, so a screen that calls finish is unwound in the same cycle.
            back();
            services();
            // Checked after the screen and service updates, so the condition sees the new top.
            if (done.getAsBoolean()) {
                return true;
            }
            // The deadline is checked after done, so a condition that already holds returns true
            // even with ms 0.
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
        // The condition never holds, so this always runs until the deadline and drops the false
        // result.
        runUntil(ms, () -> false);
    }

    /** Leaves the app, as swiping it away does: every open screen is destroyed, then the services they stop. */
    public void close() {
        closeScreens();
        // Ten rounds give the stops posted by destroyed screens, and any stops those cause, time
        // to reach services.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            services();
        }
    }

    private void closeScreens() {
        // Goes top to bottom; only the top is still resumed, so only it is paused and stopped
        // before destroy.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
            com.callatro.sig.mesh.base.ActivityStack.getInstance().removeActivity(stack.get(i).get());   // the process's list goes with it
        }
        stack.clear();
        intents.clear();
    }

    /** Destroys the screens and services this driver left, without handling the app that runs now. */
    private void end() {
        closeScreens();
        // Services still running are destroyed directly rather than waiting for the app to stop
        // them.
        for (ServiceController<? extends Service> c : running.values()) {
            c.destroy();
        }
        running.clear();
    }

    /** Waits until the top screen is of the given class. */
    public boolean reach(Class<? extends Activity> cls, long ms) {
        // A matching screen that is already finishing doesn't count, since back removes it on the
        // next cycle.
        return runUntil(ms, () -> cls.isInstance(top) && !top.isFinishing());
    }

    /** The texts the top screen shows. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // Depth-first from the decor view, so texts come in layout-tree order.
        collect(top.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that isn't VISIBLE hides its whole subtree, so nothing under it is collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Text comes before hint. A hint is used only for an empty view and is bracketed, e.g.
            // hint Password gives [Password].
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

    /** The text of the last toast shown (the app's custom toast view or a plain one), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t == null ? null : t.getView();
        // The custom text view is looked up by id; when the toast has no view or no such id, the
        // shadow's plain toast text is returned.
        TextView custom = v == null ? null : (TextView) v.findViewById(R.id.toast_custom_tv);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Saves a PNG of the top screen under target/screenshots. */
    public File screenshot(String name) throws Exception {
        View root = top.getWindow().getDecorView();
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is at least 1 px.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File out = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots when missing; name is used as the file name unchanged.
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        return out;
    }

    /**
     * Puts panel switches (3 elements with on/off and scheduler servers, time server on the first; 2 keys) into the account's home number homeIndex (control 3 order) the way the
     * provisioning screen does: the node the app's MeshConfigConverter builds, sent as control 7 over a socket session
     * of that account (call it before launch: a second session logs the first out). The Telink simulation learns them
     * when the app reattaches the nodes. Returns the meshId of the home.
     */
    public static int addSwitches(String name, String password, int homeIndex, String... macs) throws Exception {
        // Defaults: no group, firmware type 1, two keys.
        return addSwitches(name, password, homeIndex, 0, 1, macs);
    }

    /** The same, with the keys subscribed to that group address (0: none), of firmware type 1 or 2 (2: reached through the mesh from another type-2 switch). */
    public static int addSwitches(String name, String password, int homeIndex, int group, int type, String... macs) throws Exception {
        return addSwitches(name, password, homeIndex, group, type, 2, macs);
    }

    /** The same, with 1 key (the middle element), 2 (the outer two) or 3; 0 gives a device with no on/off server (one sensor element). */
    public static int addSwitches(String name, String password, int homeIndex, int group, int type, int keys, String... macs) throws Exception {
        try (Session s = new Session(name, password)) {
            // homeIndex picks an entry of the data array in the control 3 reply; control 4 then
            // gives that home's detail, which the address search needs.
            int meshId = s.request(3).getJSONArray("data").getJSONObject(homeIndex).getIntValue("meshId");
            MeshHomeDetail detail = CommandMessages.parseMeshHomeDetail(s.request(4, "meshId", meshId).toJSONString());
            for (String mac : macs) {
                DeviceInfo d = new DeviceInfo();
                d.macAddress = mac;
                // Chosen from detail, which gains each new node below, so two macs in one call
                // never get the same address.
                d.meshAddress = MeshConfigConverter.findNextUnicastAddress(detail);
                d.deviceKey = MeshUtils.generateRandom(16);
                d.bindState = DeviceBindState.BOUND;
                // type goes in byte 1 and keys in byte 6; the other bytes are fixed.
                d.setFirmwareVersion(new byte[]{1, (byte) type, 3, 5, 0, 0, (byte) keys, 0, 0});
                d.subList = group == 0 ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(group));
                d.nodeInfo = new NodeInfo();
                d.nodeInfo.cpsData = new NodeInfo.CompositionData();
                d.nodeInfo.cpsData.cid = 0x0211;
                d.nodeInfo.cpsData.pid = 0x0102;
                d.nodeInfo.cpsData.features = 7;
                d.nodeInfo.cpsData.elements = new ArrayList<>();
                // keys 0 builds one element and any other count builds three, e.g. keys 1 still
                // has three elements; the key count itself goes only into the firmware bytes.
                for (int i = 0; i < (keys == 0 ? 1 : 3); i++) {
                    NodeInfo.Element e = new NodeInfo.Element();
                    e.index = i;
                    // With keys 0 the single element lists one model; otherwise element 0 lists
                    // three models and the others two each.
                    e.sigModels = new ArrayList<>(keys == 0 ? java.util.Arrays.asList(0x1100) : i == 0 ? java.util.Arrays.asList(0x1000, 0x1200, 0x1206) : java.util.Arrays.asList(0x1000, 0x1206));
                    // Kept equal to the model list's length.
                    e.sigNum = e.sigModels.size();
                    d.nodeInfo.cpsData.elements.add(e);
                }
                // Built by the app's own converter from the device info and the home's detail.
                Node node = MeshConfigConverter.createNode(d, detail, false);
                s.request(7, "node", com.alibaba.fastjson.JSON.toJSON(node));
                // Added so the next mac's address search sees this node as taken.
                detail.getNodes().add(node);
            }
            return meshId;
        }
    }

    /** A socket session of an account on the server stand-in (control 1 done), as another member's phone holds one. */
    public static final class Session implements java.io.Closeable {
        private final java.net.Socket socket;
        private final java.io.BufferedReader in;
        /**
         * One object reused for every request: request overwrites control and adds fields, so
         * fields from an earlier request stay in later ones.
         */
        private final com.alibaba.fastjson.JSONObject message;

        public Session(String name, String password) throws Exception {
            // Logs in over HTTP first to get the token that the socket login message carries.
            String token = com.alibaba.fastjson.JSON.parseObject(post("login", "way=2&user_name=" + name + "&user_pwd=" + password)).getString("loginToken");
            socket = new java.net.Socket("127.0.0.1", 8870);
            in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            message = com.alibaba.fastjson.JSON.parseObject(CommandMessages.buildLoginRequest(name, password, token, ""));
            // Sends the login and waits for the reply with the same control, so the session is
            // logged in before any request.
            AppDriver.request(socket, in, message);
        }

        /** Sends the request of that control with these fields (name, value, ...) added; returns its reply. */
        public com.alibaba.fastjson.JSONObject request(int control, Object... fields) throws Exception {
            message.put("control", control);
            // Fields come in name, value pairs; a last name without a value is skipped.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                message.put((String) fields[i], fields[i + 1]);
            }
            return AppDriver.request(socket, in, message);
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }

    /** The owner shares home number homeIndex (control 3 order) with the guest account, as control 14 over a socket session of the owner. */
    public static void share(String owner, String password, int homeIndex, String guest) throws Exception {
        try (Session session = new Session(owner, password)) {
            // The nested control 3 request runs first to find the meshId; the same session then
            // sends control 14.
            session.request(14, "meshId", session.request(3).getJSONArray("data").getJSONObject(homeIndex).getIntValue("meshId"), "shareUserName", guest);
        }
    }

    private static com.alibaba.fastjson.JSONObject request(java.net.Socket socket, java.io.BufferedReader in, com.alibaba.fastjson.JSONObject message) throws Exception {
        // Each request is one line: the message wrapped by buildSecureTransfer, followed by a
        // newline.
        socket.getOutputStream().write((CommandMessages.buildSecureTransfer(message.toJSONString()) + "\n").getBytes(StandardCharsets.UTF_8));
        while (true) {
            // Each reply line is JSON whose security field holds the encrypted reply, decrypted
            // and parsed here.
            com.alibaba.fastjson.JSONObject reply = com.alibaba.fastjson.JSON.parseObject(Crypto.decrypt(com.alibaba.fastjson.JSON.parseObject(in.readLine()).getString("security")));
            // Replies with another control are read and dropped; the loop returns only on a reply
            // with the same control.
            if (reply.getIntValue("control") == message.getIntValue("control")) {
                return reply;
            }
        }
    }
}
