/*
 * Declares start, reset and close operations for a controllable component.
 */
package com.callatro.sig.mesh.control;

//控制器接口
public interface Controller {
    void start();
    void reset();
    void close();
}
