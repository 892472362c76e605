// Stand-in for PugNotification's notification builder; hands on to NotificationCompat.
package br.com.goncalves.pugnotification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * PugNotification.with(context).load() starts a notification; its setters chain, simple() picks
 * the simple style and build() posts it with NotificationManagerCompat.
 */
public class PugNotification {

    private static final String CHANNEL_ID = "default";

    private final Context context;

    private PugNotification(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PugNotification with(Context context) {
        return new PugNotification(context);
    }

    /** a new notification */
    public Load load() {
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
        public Load identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Load title(String title) {
            builder.setContentTitle(title);
            return this;
        }

        public Load message(String message) {
            builder.setContentText(message);
            return this;
        }

        /** small icon res id */
        public Load smallIcon(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        /** large icon res id */
        public Load largeIcon(int largeIcon) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            return this;
        }

        /** accent color */
        public Load color(int color) {
            builder.setColor(color);
            return this;
        }

        public Load autoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** the simple (text) style */
        public Simple simple() {
            return new Simple(this);
        }
    }

    public static class Simple {

        private final Load load;

        Simple(Load load) {
            this.load = load;
        }

        /** posts the notification */
        public void build() {
            NotificationManagerCompat.from(load.context).notify(load.identifier, load.builder.build());
        }
    }
}
