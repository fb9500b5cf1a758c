// Stand-in for androidx.core's NotificationCompat (not served here): its builder, big-text style
// and action over the platform Notification classes.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class g {
    // NotificationCompat.Builder
    public static class c_2 {
        private final Notification.Builder builder;

        public c_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        // setAutoCancel
        public c_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // setContentTitle
        public c_2 b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        // setContentText
        public c_2 a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        // setContentIntent
        public c_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // setSmallIcon
        public c_2 b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setStyle
        public c_2 a(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        // addAction
        public c_2 a(a_2 action) {
            builder.addAction(action.action);
            return this;
        }

        // build
        public Notification a() {
            return builder.build();
        }
    }

    // NotificationCompat.BigTextStyle
    public static class b_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        // bigText
        public b_2 a(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    // NotificationCompat.Action
    public static class a_2 {
        final Notification.Action action;

        a_2(Notification.Action action) {
            this.action = action;
        }

        // NotificationCompat.Action.Builder
        public static class a_3 {
            private final Notification.Action.Builder builder;

            public a_3(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            // build
            public a_2 a() {
                return new a_2(builder.build());
            }
        }
    }
}
