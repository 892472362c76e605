// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.Parameters, written from its callers.
package com.telink.sig.mesh.light;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed values handed to MeshService with an action. Keys are the "com.telink.sig.mesh.light.ACTION_…"
 * strings the subclasses set.
 */
public class Parameters {

    public static final String ACTION_PROVISION_TARGET_LIST = "com.telink.sig.mesh.light.ACTION_PROVISION_TARGET_LIST";
    public static final String ACTION_PROVISION_DATA = "com.telink.sig.mesh.light.ACTION_PROVISION_DATA";
    public static final String ACTION_SCAN_SINGLE_MODE = "com.telink.sig.mesh.light.ACTION_SCAN_SINGLE_MODE";
    public static final String ACTION_SCAN_EXCLUDE_MACS = "com.telink.sig.mesh.light.ACTION_SCAN_EXCLUDE_MACS";
    public static final String ACTION_SCAN_TIMEOUT = "com.telink.sig.mesh.light.ACTION_SCAN_TIMEOUT";
    public static final String ACTION_AUTO_CONNECT_TARGET_LIST = "com.telink.sig.mesh.light.ACTION_AUTO_CONNECT_TARGET_LIST";
    public static final String ACTION_KEY_BIND_DEVICE_INFO = "com.telink.sig.mesh.light.ACTION_KEY_BIND_DEVICE_INFO";
    public static final String ACTION_KEY_BIND_FAST_BIND = "com.telink.sig.mesh.light.ACTION_KEY_BIND_FAST_BIND";

    private final Map<String, Object> values = new HashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    protected Object get(String key) {
        return values.get(key);
    }
}
