package net.cynefen;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The app's notifications as the system settings show them.
 */
public class NotificationManager {

    /**
     * Opens the system settings of one of the app's notification channels, where its sound is
     * chosen.
     */
    public static void goToNotificationSoundSettings(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }
}
