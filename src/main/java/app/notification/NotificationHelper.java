package app.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.NotificationActivity;
import com.gallatec.qualera.R;

public class NotificationHelper {

    public static String getChannelId() {
        return AppController.getInstance().getPackageName() + ".notify";
    }

    public static void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel(notificationManager, title);
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setOngoing(false)
                .setSmallIcon(R.drawable.logo)
                .setPriority(1)
                .setOnlyAlertOnce(true)
                .setCategory("msg")
                .setContentTitle(title)
                .setContentInfo(message)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(937461, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String createChannel(NotificationManager notificationManager, String name) {
        String channelId = getChannelId();
        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, name,
                        NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

}
