/*
 * Builds the notification that lets WidgetService run in the foreground, and starts the foreground
 * state as soon as it is constructed. The builder is made once. On API 26 and up, a channel with
 * no sound and no vibration is created first. Tapping the notification opens MainActivity in a
 * cleared task. notify reuses the same builder and id, so it replaces the text of the foreground
 * notification rather than posting a second one.
 */
package com.valvirel.watasiha.timestamp.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valvirel.watasiha.mylibrary.mUtil;
import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.R;

public class myNotification {
    private String TAG = "MyNotification";
    private Service service;
    static final String ACTION = "action";
    private NotificationCompat.Builder mBuilder;
    /**
     * Shared by startForeground and notify so both address the same notification; startForeground
     * rejects an id of 0.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;
    private NotificationManagerCompat mNotificationManager;
    public myNotification(Service service){
        this.service = service;
        mNotificationManager = NotificationManagerCompat.from(service);
        // The builder must exist before startForeGround runs, because that method builds the
        // notification from it.
        mBuilder = makeBuilder();
        startForeGround();
    }

    private void startForeGround(){
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private NotificationCompat.Builder getBuilder(){
        NotificationCompat.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // createNotificationChannel with an id that already exists updates that channel, so
            // repeated service starts still leave only one channel.
            String channelId = "channelId";
            String channelName = "channelName";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setVibrationPattern(null);//振動させないときはnull
            channel.setSound(null, null);//通知音をならさないときはnull、nullの場合、第二引数もnull設定する。
            channel.setShowBadge(true);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(service, channelId);
        }else{
            // Channels do not exist below API 26, so this builder takes no channel id.
            builder = new NotificationCompat.Builder(service);
        }
        return builder;
    }

    private NotificationCompat.Builder makeBuilder(){
        NotificationCompat.Builder builder = getBuilder();
        Intent intent = new Intent(service, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes a tap start MainActivity in a fresh task,
        // replacing any task that already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(service, 0, intent, mUtil.getPendingIntentFlag());

        //タイトル
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        // Lock-screen visibility exists only from API 21, so setVisibility is applied only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    public void notify(String title, String text) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }
}
