package app.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util2.AppConfig;

/**
 * Receives pushed messages; their data becomes a ScheduledNotification, which stores and shows
 * it when its condition holds.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message may start the app's process; its condition and text need the config.
        AppConfig.loadConfig();
        // The service calls this off the main thread, so process() runs there too.
        new ScheduledNotification(message.getData()).process();
    }
}
