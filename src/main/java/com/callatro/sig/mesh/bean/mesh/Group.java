/*
 * Describes a mesh group by name and hex address; equals and hashCode are both built from these
 * two fields. Mesh holds com.telink.sig.mesh.model.Group objects instead, so the two kinds do not
 * mix.
 */
package com.callatro.sig.mesh.bean.mesh;

import java.io.Serializable;

/**
 * 组: the address is a hex string, e.g. "C000". Two groups are equal when name and address match,
 * so a group read again from the server equals the one already held.
 */
public class Group implements Serializable {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // Group.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Group that = (Group) o;
        return (name != null ? name.equals(that.name) : that.name == null)
                && (address != null ? address.equals(that.address) : that.address == null);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal groups hash alike and HashSet and
        // HashMap lookups work; with both fields null the hash is 0. A group whose fields change
        // while it sits in a hash set can no longer be found there.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Group{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
