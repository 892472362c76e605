/*
 * Holds process-wide static state: the current mesh and home ids, both -1 until set, two public
 * counters, and a check that both cached JSON files exist.
 */
package com.callatro.sig.mesh.base;

import com.callatro.sig.mesh.util.file.FileUtil;

public class AppState {

    public static int initialState = 1;
    public static int notificationId = 0;
    private static int currentMeshId = -1;
    private static int currentHomeId = -1;

    public static boolean isCacheReady() {
        // True only when both meshDetail and meshHomes exist under json_file.
        return FileUtil
                .fileExists("json_file", "meshDetail", BaseApplication.context())
                && FileUtil.fileExists("json_file", "meshHomes", BaseApplication.context());
    }

    public static int getCurrentMeshId() {
        return AppState.currentMeshId;
    }

    public static void setCurrentMeshId(int currentMeshId) {
        AppState.currentMeshId = currentMeshId;
    }

    public static int getCurrentHomeId() {
        return AppState.currentHomeId;
    }

    public static void setCurrentHomeId(int currentHomeId) {
        AppState.currentHomeId = currentHomeId;
    }
}
