package app.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives pushed messages; their data becomes a ScheduledNotification, which stores and shows
 * it when its condition holds.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        new ScheduledNotification(message.getData()).process();
    }
}
