// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.light.SchedulerNotificationParser, written from its callers.
package com.telink.sig.mesh.light;

import com.telink.sig.mesh.model.NotificationInfo;

/**
 * Scheduler Action Status: its params are the 80-bit register entry packed little endian; the first
 * 64 bits are "register param 0" (see Scheduler), the last 16 the scene number.
 */
public class SchedulerNotificationParser {

    public static SchedulerNotificationParser create() {
        return new SchedulerNotificationParser();
    }

    /** Parses a raw notification; null when it carries fewer than 8 param bytes. */
    public SchedulerInfo parse(byte[] rawData) {
        NotificationInfo info = NotificationInfo.parse(rawData);
        if (info == null || info.params.length < 8) {
            return null;
        }
        SchedulerInfo schedulerInfo = new SchedulerInfo();
        for (int i = 7; i >= 0; i--) {
            schedulerInfo.register = (schedulerInfo.register << 8) | (info.params[i] & 0xFF);
        }
        return schedulerInfo;
    }

    public static class SchedulerInfo {
        public long register;
    }
}
