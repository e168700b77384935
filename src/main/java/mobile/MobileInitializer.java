package mobile;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import net.syvonix.cleoandcuquin.R;

/**
 * Phone and tablet setup: the notification channel that the player and push notifications post to.
 */
public final class MobileInitializer {
    public static final MobileInitializer instance = new MobileInitializer();

    private MobileInitializer() {
    }

    public void init(Application application) {
        // Channels exist from API 26; before that a notification needs none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(application.getString(R.string.notifications_channel_id),
                    application.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            application.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
