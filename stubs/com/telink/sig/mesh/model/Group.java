// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.model.Group, written from its callers.
package com.telink.sig.mesh.model;

import java.io.Serializable;

public class Group implements Serializable {
    public String name;
    /** group address, 0xC000..0xFEFF */
    public int address;
    public boolean selected;
}
