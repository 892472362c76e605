// Stand-in for the notification builder (obfuscated names as the callers use them); hands on to NotificationCompat.
package com.a.a.a;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * c.a(context).a() starts a notification; its setters chain, .a() picks the simple style and the
 * last .a() posts it with NotificationManagerCompat.
 */
public class c {

    private static final String CHANNEL_ID = "default";

    private final Context context;

    private c(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static c a(Context context) {
        return new c(context);
    }

    /** a new notification */
    public Load a() {
        return new Load(context);
    }

    public static class Load {

        private final Context context;
        private final NotificationCompat.Builder builder;
        private int identifier;

        Load(Context context) {
            this.context = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
            this.builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }

        /** notification id */
        public Load a(int identifier) {
            this.identifier = identifier;
            return this;
        }

        /** title */
        public Load a(String title) {
            builder.setContentTitle(title);
            return this;
        }

        /** message */
        public Load b(String message) {
            builder.setContentText(message);
            return this;
        }

        /** small icon res id */
        public Load b(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        /** large icon res id */
        public Load c(int largeIcon) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            return this;
        }

        /** accent color */
        public Load d(int color) {
            builder.setColor(color);
            return this;
        }

        public Load a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** the simple (text) style */
        public Simple a() {
            return new Simple(this);
        }
    }

    public static class Simple {

        private final Load load;

        Simple(Load load) {
            this.load = load;
        }

        /** posts the notification */
        public void a() {
            NotificationManagerCompat.from(load.context).notify(load.identifier, load.builder.build());
        }
    }
}
