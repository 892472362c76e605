/*
 * Answers two yes-or-no questions by asking the system ActivityManager through the application
 * context: whether a service with the given class name is among the running services, and whether
 * this package owns the top activity of the most recent task.
 */
package com.callatro.sig.mesh.util;

import android.app.ActivityManager;
import android.content.Context;

import com.callatro.sig.mesh.base.BaseApplication;

import java.util.List;

/**
 * 服务工具类
 *
 */

public class ServiceUtils {

    /**
     * 判断服务是否开启
     *
     * @return 是否开启
     */
    public static boolean isServiceRunning(String className) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) BaseApplication.context().
                getSystemService(Context.ACTIVITY_SERVICE);
        // At most 500 running services are listed. A missing ActivityManager leaves the list null,
        // so the loop runs zero times and the result is false.
        List<ActivityManager.RunningServiceInfo> serviceList = am != null ? am.
                getRunningServices(500) : null;
        int serviceCount = serviceList != null ? serviceList.size() : 0;
        for (int i = 0; i < serviceCount; i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * 判断应用是否处于前台
     */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) BaseApplication.context()
                .getApplicationContext().getSystemService(Context.
                        ACTIVITY_SERVICE);
        // Only the first task is requested. The app counts as foreground when that task's top
        // activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskInfos = am != null ?
                am.getRunningTasks(1) : null;
        return taskInfos != null && !taskInfos.isEmpty() &&
                taskInfos.get(0).topActivity.getPackageName().equals(BaseApplication.context()
                        .getPackageName());
    }


}
