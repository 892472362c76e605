/*
 * Holds the parameters for provisioning: the provisioning data bytes and the set of unprovisioned
 * target devices. Each is stored under a fixed key through the inherited set method.
 */
package com.telink.sig.mesh.light;

import com.telink.sig.mesh.ble.UnprovisionedDevice;

import java.util.Collections;
import java.util.Set;

public class ProvisionParameters extends Parameters {

    public ProvisionParameters() {

    }

    /**
     * The set-based builder; the single-device form also ends here.
     */
    public static ProvisionParameters getDefault(byte[] provisionData, Set<UnprovisionedDevice> udSet) {
        ProvisionParameters parameters = new ProvisionParameters();
        parameters.setProvisionData(provisionData);
        parameters.setTargets(udSet);
        return parameters;
    }

    /**
     * Single-target form: the one device to provision with its provisioning data.
     */
    public static ProvisionParameters getDefault(byte[] provisionData, UnprovisionedDevice target) {
        // Wraps the device in Collections.singleton, an immutable one-element set. Code that later
        // tries to add to that set will get an exception.
        return getDefault(provisionData, Collections.singleton(target));
    }

    public void setTargets(Set<UnprovisionedDevice> udSet) {
        this.set("com.telink.sig.mesh.light.ACTION_PROVISION_TARGET_LIST", udSet);
    }

    public void setProvisionData(byte[] provisionData) {
        this.set("com.telink.sig.mesh.light.ACTION_PROVISION_DATA", provisionData);
    }
}
