/*
 * Holds the fixed data of one menu row. PowerMenu reads the title and icon directly within the
 * package, while the tag is only handed back to callers through getTag.
 */
package com.callatro.sig.mesh.widget.powermenu;

/**
 * One row of a PowerMenu: title, icon (drawable resource, 0 for none) and a tag for the caller.
 */
public class PowerMenuItem {
    final String title;
    final int iconRes;
    private final Object tag;

    public PowerMenuItem(String title, int iconRes, Object tag) {
        this.title = title;
        this.iconRes = iconRes;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
