/*
 * Describes one model on an element: its id, the app keys bound to it, the group addresses it
 * subscribes to and its publish settings. The bind values match AppKey.index, and the subscribe
 * values use the same hex form as Group.address.
 */
package com.callatro.sig.mesh.bean.mesh;

import java.util.List;

/**
 * 模型: modelId is hex, four digits for SIG models and eight for vendor models; subscribe holds
 * hex group addresses; bind holds app key indexes.
 */
public class Model {
    private String modelId;
    /**
     * Neither list has a default, so both are null until they are set.
     */
    private List<Integer> bind;
    private List<String> subscribe;
    private Publish publish;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public List<Integer> getBind() {
        return bind;
    }

    public void setBind(List<Integer> bind) {
        this.bind = bind;
    }

    public List<String> getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(List<String> subscribe) {
        this.subscribe = subscribe;
    }

    public Publish getPublish() {
        return publish;
    }

    public void setPublish(Publish publish) {
        this.publish = publish;
    }

    @Override
    public String toString() {
        return "Model{" +
                "modelId='" + modelId + '\'' +
                ", bind=" + bind +
                ", subscribe=" + subscribe +
                ", publish=" + publish +
                '}';
    }
}
