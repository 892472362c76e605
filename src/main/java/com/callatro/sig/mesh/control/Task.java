/*
 * Declares a single execute operation for a unit of work.
 */
package com.callatro.sig.mesh.control;

public interface Task{
    void execute();
}
