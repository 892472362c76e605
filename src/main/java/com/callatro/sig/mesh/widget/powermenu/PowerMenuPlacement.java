package com.callatro.sig.mesh.widget.powermenu;

/**
 * Where a PowerMenu shows up next to its anchor.
 */
public enum PowerMenuPlacement {
    /**
     * below the anchor, left edges aligned, unfolding from its top left corner
     */
    SHOWUP_TOP_LEFT
}
