/*
 * Describes one element of a node: its own id, the owning node's id, its position, a name, a hex
 * location and the models it contains.
 */
package com.callatro.sig.mesh.bean.mesh;

import java.util.List;

/**
 * 元素: one key of a panel; location is a hex string.
 */
public class Element {
    private int elementId;
    /**
     * The element is tied to its node only by this id; it holds no reference to the node object.
     */
    private int nodeId;
    private int index;
    private String name;
    private String location;
    /**
     * models has no default value, so it stays null until it is set, and callers that loop over it
     * need a null check.
     */
    private List<Model> models;

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> models) {
        this.models = models;
    }

    @Override
    public String toString() {
        // The models are printed through Model.toString, so the output grows with each model's
        // lists.
        return "Element{" +
                "elementId=" + elementId +
                ", nodeId=" + nodeId +
                ", index=" + index +
                ", name='" + name + '\'' +
                ", location='" + location + '\'' +
                ", models=" + models +
                '}';
    }
}
