/*
 * Holds two int scene bounds, settable by constructor or setters, with no check that firstScene is
 * not above lastScene.
 */
package com.callatro.sig.mesh.bean.mesh;

/**
 * 场景范围
 */
public class SceneRange {
    private int firstScene;
    private int lastScene;
    /**
     * The no-argument constructor leaves both bounds at 0, and the setters can fill them later.
     */
    public SceneRange() {

    }

    public SceneRange(int firstScene, int lastScene) {
        this.firstScene = firstScene;
        this.lastScene = lastScene;
    }

    public int getFirstScene() {
        return firstScene;
    }

    public void setFirstScene(int firstScene) {
        this.firstScene = firstScene;
    }

    public int getLastScene() {
        return lastScene;
    }

    public void setLastScene(int lastScene) {
        this.lastScene = lastScene;
    }

    @Override
    public String toString() {
        return "SceneRange{" +
                "firstScene=" + firstScene +
                ", lastScene=" + lastScene +
                '}';
    }
}
