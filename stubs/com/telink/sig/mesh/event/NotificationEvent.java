// Stand-in for the Telink SIG mesh SDK's com.telink.sig.mesh.event.NotificationEvent, written from its callers.
package com.telink.sig.mesh.event;

import com.telink.sig.mesh.light.Opcode;
import com.telink.sig.mesh.model.NotificationInfo;

/**
 * A message received from the mesh; its type follows from the message's opcode.
 */
public class NotificationEvent extends Event<String> {

    public static final String EVENT_TYPE_DEVICE_ON_OFF_STATUS = "com.telink.sig.mesh.EVENT_TYPE_DEVICE_ON_OFF_STATUS";
    public static final String EVENT_TYPE_DEVICE_LEVEL_STATUS = "com.telink.sig.mesh.EVENT_TYPE_DEVICE_LEVEL_STATUS";
    public static final String EVENT_TYPE_LIGHTNESS_STATUS_NOTIFY = "com.telink.sig.mesh.EVENT_TYPE_LIGHTNESS_STATUS_NOTIFY";
    public static final String EVENT_TYPE_CTL_STATUS_NOTIFY = "com.telink.sig.mesh.EVENT_TYPE_CTL_STATUS_NOTIFY";
    public static final String EVENT_TYPE_SUB_OP_CONFIRM = "com.telink.sig.mesh.EVENT_TYPE_SUB_OP_CONFIRM";
    public static final String EVENT_GET_SCHEDULER = "com.telink.sig.mesh.EVENT_GET_SCHEDULER";
    public static final String EVENT_TYPE_SCHEDULER_STATUS = "com.telink.sig.mesh.EVENT_TYPE_SCHEDULER_STATUS";
    public static final String EVENT_DELETE_SCHEDULER = "com.telink.sig.mesh.EVENT_DELETE_SCHEDULER";
    public static final String EVENT_TYPE_TIME_STATUS = "com.telink.sig.mesh.EVENT_TYPE_TIME_STATUS";
    /** any other opcode */
    public static final String EVENT_TYPE_UNKNOWN_NOTIFICATION = "com.telink.sig.mesh.EVENT_TYPE_UNKNOWN_NOTIFICATION";

    private final byte[] rawData;
    private final NotificationInfo notificationInfo;

    public NotificationEvent(Object sender, byte[] rawData, NotificationInfo notificationInfo) {
        super(sender, typeOf(notificationInfo != null ? notificationInfo : NotificationInfo.parse(rawData)));
        this.rawData = rawData;
        this.notificationInfo = notificationInfo;
    }

    private static String typeOf(NotificationInfo info) {
        Opcode opcode = info == null ? null : Opcode.fromValue(info.opcode);
        if (opcode == null) {
            return EVENT_TYPE_UNKNOWN_NOTIFICATION;
        }
        switch (opcode) {
            case G_ONOFF_STATUS:
                return EVENT_TYPE_DEVICE_ON_OFF_STATUS;
            case G_LEVEL_STATUS:
                return EVENT_TYPE_DEVICE_LEVEL_STATUS;
            case LIGHTNESS_STATUS:
                return EVENT_TYPE_LIGHTNESS_STATUS_NOTIFY;
            case LIGHT_CTL_STATUS:
                return EVENT_TYPE_CTL_STATUS_NOTIFY;
            case CFG_MODEL_SUB_STATUS:
                return EVENT_TYPE_SUB_OP_CONFIRM;
            case SCHD_STATUS:
                return EVENT_GET_SCHEDULER;
            case SCHD_ACTION_STATUS:
                return EVENT_TYPE_SCHEDULER_STATUS;
            case SCHD_ACTION_DELETE_STATUS:
                return EVENT_DELETE_SCHEDULER;
            case TIME_STATUS:
                return EVENT_TYPE_TIME_STATUS;
            default:
                return EVENT_TYPE_UNKNOWN_NOTIFICATION;
        }
    }

    public byte[] getRawData() {
        return rawData;
    }

    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    /** Nothing in this stand-in reads the flag. */
    public void setStatusChanged(boolean statusChanged) {
    }
}
