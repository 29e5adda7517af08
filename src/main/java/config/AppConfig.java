/*
 * init must run before anything reads getAppName, which returns null until then. The name serves
 * as both the channel's id and its visible name. The channel is created only from API 26, where
 * notification channels exist.
 */
package config;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Keeps the app's name, and sets up the notification channel of that name on which the
 * conversion screen posts.
 */
public final class AppConfig {
    private static String appName;

    private AppConfig() {}

    public static void init(Context context, String name) {
        appName = name;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(name, name, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static String getAppName() {
        return appName;
    }
}
