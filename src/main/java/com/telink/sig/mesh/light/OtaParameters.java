/*
 * Holds the parameters for an over-the-air update: getDefault stores the target MAC list and
 * firmware bytes under fixed keys through the inherited set.
 */
package com.telink.sig.mesh.light;

public class OtaParameters extends Parameters {

    public OtaParameters() {
    }

    /**
     * Convenience builder that fills both keys in a single call, passing the arrays through
     * unchanged.
     */
    public static OtaParameters getDefault(String[] macList, byte[] firmware) {
        OtaParameters parameters = new OtaParameters();
        parameters.setTargets(macList);
        parameters.setFirmware(firmware);
        return parameters;
    }

    public void setTargets(String[] macList) {
        this.set("com.telink.sig.mesh.light.ACTION_OTA_LIST", macList);
    }

    public void setFirmware(byte[] firmware) {
        this.set("com.telink.sig.mesh.light.ACTION_OTA_FIRMWARE", firmware);
    }

}
