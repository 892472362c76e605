// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.TelinkApplication, written from its callers.
package com.telink.sig.mesh;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telink.sig.mesh.ble.AdvertisingDevice;
import com.telink.sig.mesh.event.Event;
import com.telink.sig.mesh.event.EventListener;
import com.telink.sig.mesh.event.MeshEvent;
import com.telink.sig.mesh.event.OtaEvent;
import com.telink.sig.mesh.lib.MeshLib;
import com.telink.sig.mesh.model.DeviceInfo;
import com.telink.sig.mesh.model.OtaDeviceInfo;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application side of the mesh SDK, as a Tinker ApplicationLike. MeshService reports to it
 * with Intents (see {@link #deliver(Intent)}): the action picks the hook, the extras carry the
 * event. The hooks turn them into events and dispatch them to the listeners registered for their
 * type. Everything runs on the main thread.
 */
public class TelinkApplication extends DefaultApplicationLike {

    public static final String ACTION_SERVICE_CREATE = "com.telink.sig.mesh.ACTION_SERVICE_CREATE";
    public static final String ACTION_SERVICE_DESTROY = "com.telink.sig.mesh.ACTION_SERVICE_DESTROY";
    public static final String ACTION_MESH_EVENT = "com.telink.sig.mesh.ACTION_MESH_EVENT";
    public static final String ACTION_NOTIFICATION_RSP = "com.telink.sig.mesh.ACTION_NOTIFICATION_RSP";

    public static final String EXTRA_EVENT_TYPE = "com.telink.sig.mesh.EXTRA_EVENT_TYPE";
    public static final String EXTRA_DEVICE_INFO = "com.telink.sig.mesh.EXTRA_DEVICE_INFO";
    public static final String EXTRA_ADVERTISING_DEVICE = "com.telink.sig.mesh.EXTRA_ADVERTISING_DEVICE";
    public static final String EXTRA_OTA_DEVICE_INFO = "com.telink.sig.mesh.EXTRA_OTA_DEVICE_INFO";
    public static final String EXTRA_NOTIFY_RAW = "com.telink.sig.mesh.EXTRA_NOTIFY_RAW";
    public static final String EXTRA_NOTIFY_INFO = "com.telink.sig.mesh.EXTRA_NOTIFY_INFO";

    private static final String SCAN_EVENT_PREFIX = "com.telink.sig.mesh.ScanEvent.";
    private static final String OTA_EVENT_PREFIX = "com.telink.sig.mesh.OTA_";

    protected static Context _context;

    /** the latest instance; MeshService reports to it */
    private static TelinkApplication current;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    /**
     * The SDK's TelinkApplication is an Application itself; here the Application handed over by
     * Tinker becomes the shared context, and the newest instance is the one deliver reports to.
     */
    public TelinkApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        _context = application;
        current = this;
    }

    /**
     * Hands a service Intent to the current application's hook for its action.
     */
    public static void deliver(Intent intent) {
        TelinkApplication app = current;
        if (app == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_SERVICE_CREATE:
                app.onServiceCreated();
                break;
            case ACTION_SERVICE_DESTROY:
                app.onServiceDestroyed();
                break;
            case ACTION_MESH_EVENT:
                app.onMeshEvent(intent);
                break;
            case ACTION_NOTIFICATION_RSP:
                app.onNotificationRsp(intent);
                break;
            default:
                break;
        }
    }

    public MeshLib getMeshLib() {
        return MeshLib.getInstance();
    }

    public void saveLog(String tag) {
    }

    protected void onServiceCreated() {
        dispatchEvent(new MeshEvent(this, MeshEvent.SERVICE_CREATE, null));
    }

    protected void onServiceDestroyed() {
        dispatchEvent(new MeshEvent(this, MeshEvent.SERVICE_DESTROY, null));
    }

    /** Mesh, scan and OTA events: the type is EXTRA_EVENT_TYPE, the payload class follows from it. */
    protected void onMeshEvent(Intent event) {
        String type = event.getStringExtra(EXTRA_EVENT_TYPE);
        if (type == null) {
            return;
        }
        if (type.startsWith(SCAN_EVENT_PREFIX)) {
            AdvertisingDevice device = event.getParcelableExtra(EXTRA_ADVERTISING_DEVICE);
            dispatchEvent(new com.telink.sig.mesh.event.ScanEvent(this, type, device));
        } else if (type.startsWith(OTA_EVENT_PREFIX)) {
            dispatchEvent(new OtaEvent(this, type, (OtaDeviceInfo) event.getSerializableExtra(EXTRA_OTA_DEVICE_INFO)));
        } else {
            dispatchEvent(new MeshEvent(this, type, (DeviceInfo) event.getSerializableExtra(EXTRA_DEVICE_INFO)));
        }
    }

    /** Setting events (IV update): the simulated service sends none. */
    protected void onSettingEvent(Intent event) {
    }

    /** The application overrides this and dispatches the NotificationEvent itself. */
    protected void onNotificationRsp(Intent event) {
    }

    public void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener from every type. */
    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** Calls the listeners of the event's type, in registration order, on the calling thread. */
    public void dispatchEvent(Event<String> event) {
        List<EventListener<String>> list = listeners.get(event.getType());
        if (list == null) {
            return;
        }
        for (EventListener<String> listener : new ArrayList<>(list)) {
            listener.performed(event);
        }
    }
}
