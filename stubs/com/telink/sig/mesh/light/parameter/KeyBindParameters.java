// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.parameter.KeyBindParameters, written from its callers.
package com.telink.sig.mesh.light.parameter;

import com.telink.sig.mesh.light.Parameters;
import com.telink.sig.mesh.model.DeviceInfo;

public class KeyBindParameters extends Parameters {

    /**
     * @param fastBind the device's composition data is already in deviceInfo.nodeInfo, so it is
     *                 not read from the device; the simulated devices need no app key
     */
    public static KeyBindParameters getDefault(DeviceInfo deviceInfo, byte[] appKey, int appKeyIndex, int netKeyIndex, boolean fastBind) {
        KeyBindParameters parameters = new KeyBindParameters();
        parameters.set(ACTION_KEY_BIND_DEVICE_INFO, deviceInfo);
        parameters.set(ACTION_KEY_BIND_FAST_BIND, fastBind);
        return parameters;
    }
}
