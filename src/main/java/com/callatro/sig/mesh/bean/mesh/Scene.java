package com.callatro.sig.mesh.bean.mesh;

/**
 * 情景
 */
public class Scene {
}
