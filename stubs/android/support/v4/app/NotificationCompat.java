/*
 * Stand-in for the Android support library's NotificationCompat, which no registry here serves:
 * only the members the app calls, handing the work to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Notification build() {
            return builder.build();
        }
    }
}
