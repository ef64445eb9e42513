/*
 * Turns one push message into a system notification. The constructor builds a custom RemoteViews
 * with the launcher icon, title and content, and showNotification posts it. On Android O and later
 * a default-importance channel is created first, because notifications need a channel there; the
 * system keeps an existing channel when the same id is created again.
 */
package com.valsaro.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sohu.newsclient.lite.newslite_depends.R;
import com.valsaro.push.model.PushMessageData;

/**
 * Shows a push message as a notification with the layout sohu_notification_layout.
 */
public class SohuPushNotification {

    private static final String CHANNEL_ID = "sohu_push";

    private final PushMessageData mData;
    private final RemoteViews mViews;

    public SohuPushNotification(Context context, PushMessageData data) {
        mData = data;
        mViews = new RemoteViews(context.getPackageName(), R.layout.sohu_notification_layout);
        mViews.setImageViewResource(R.id.imgTitle, R.mipmap.ic_launcher);
        mViews.setTextViewText(R.id.txtTitle, data.getTitle());
        mViews.setTextViewText(R.id.txtContent, data.getContent());
    }

    public void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id also serves as the channel's user-visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mData.getTitle())
                .setContentText(mData.getContent())
                .setContent(mViews)
                .setAutoCancel(true);
        // The current time as id gives each message its own notification instead of replacing the
        // last one. The long is cut to int, so an id repeats only after the low 32 bits wrap
        // around.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
