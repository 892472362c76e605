// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.SigMeshModel, written from its callers.
package com.telink.sig.mesh.model;

/**
 * SIG model ids (Bluetooth mesh model specification).
 */
public enum SigMeshModel {
    /**
     * Only four SIG model ids are listed here, while the SDK's enum covers the whole set of SIG
     * models.
     */
    SIG_MD_G_ONOFF_S(0x1000),
    SIG_MD_TIME_S(0x1200),
    SIG_MD_LIGHTNESS_S(0x1300),
    SIG_MD_LIGHT_CTL_TEMP_S(0x1306);

    public final int modelId;

    SigMeshModel(int modelId) {
        this.modelId = modelId;
    }

    /** models that take group subscriptions on a light */
    public static SigMeshModel[] getDefaultSubList() {
        return new SigMeshModel[]{SIG_MD_G_ONOFF_S, SIG_MD_LIGHTNESS_S, SIG_MD_LIGHT_CTL_TEMP_S};
    }

    /** models that take group subscriptions on a panel switch */
    public static SigMeshModel[] getDefaultPanelSwitchSubList() {
        return new SigMeshModel[]{SIG_MD_G_ONOFF_S};
    }
}
