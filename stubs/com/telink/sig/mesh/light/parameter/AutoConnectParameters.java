// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.parameter.AutoConnectParameters, written from its callers.
package com.telink.sig.mesh.light.parameter;

import com.telink.sig.mesh.light.Parameters;

import java.util.Set;

public class AutoConnectParameters extends Parameters {

    /** MACs of the proxy nodes to connect to, tried in ascending order */
    public static AutoConnectParameters getDefault(Set<String> targetMacs) {
        AutoConnectParameters parameters = new AutoConnectParameters();
        parameters.set(ACTION_AUTO_CONNECT_TARGET_LIST, targetMacs);
        return parameters;
    }

    /** shortest scan before connecting, ms; the simulation connects without a scan, so it is not kept */
    public void setScanMinPeriod(int period) {
    }
}
