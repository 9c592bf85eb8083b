/*
 * Shows and removes the foreground notification for a playing radio on behalf of RadioService.
 * startNotify builds play/pause and stop actions as PendingIntents back to the service, plus a tap
 * target that opens RadioPlayerActivity with the radio. On Android O and later it also sets up a
 * low-importance channel, then promotes the service to the foreground under NOTIFICATION_ID.
 * cancelNotify drops both the notification and the foreground state.
 */
package com.aldavex.liveengine.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.player.RadioPlayerActivity;

import java.util.Locale;

public class MediaNotificationManager {
    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";
    /**
     * One ID is used for cancel and startForeground, so each startNotify call replaces the
     * previous radio notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 555;
    private RadioService service;
    private String strAppName;
    /**
     * Starts as the live-broadcast string, but startNotify overwrites it with each radio's name,
     * so from the first call on it holds the station name shown as the title.
     */
    private String strLiveBroadcast;
    private Resources resources;
    private NotificationManagerCompat notificationManager;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
        resources = service.getResources();
        strAppName = resources.getString(R.string.app_name);
        strLiveBroadcast = resources.getString(R.string.live_broadcast);
        notificationManager = NotificationManagerCompat.from(service);
    }

    public void startNotify(Radio radio, String playbackStatus, Bitmap bitmap) {
        try {
            // A missing artwork bitmap falls back to the launcher icon, so the large icon is never
            // null.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
            }
            strLiveBroadcast = radio.getName();
            int notificationAction = R.drawable.ic_pause_white;
            PendingIntent playPauseAction;
            //Build a new notification according to the current state of the MediaPlayer
            Intent intent = new Intent(service, RadioService.class);
            intent.setAction("com.mcakir.radio.player.ACTION_PAUSE");
            intent.putExtra("RADIO_EXTRA", radio);
            // Each PendingIntent here has its own request code (0 to 3) so that none of them
            // matches and reuses another; FLAG_UPDATE_CURRENT puts this radio's extras in an
            // earlier one with the same code.
            playPauseAction = PendingIntent.getService(service, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only PAUSED switches the button to play; every other status, including LOADING and
            // STOPPED, keeps the pause icon and action.
            if (playbackStatus.equals(PlaybackStatus.PAUSED)) {
                notificationAction = R.drawable.ic_play_white;//create the play action
                intent.setAction("com.mcakir.radio.player.ACTION_PLAY");
                playPauseAction = PendingIntent.getService(service, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Intent stopIntent = new Intent(service, RadioService.class);
            stopIntent.putExtra("RADIO_EXTRA", radio);
            stopIntent.setAction("com.mcakir.radio.player.ACTION_STOP");
            PendingIntent stopPendingIntent = PendingIntent.getService(service, 3, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent notificationIntent = new Intent(service, RadioPlayerActivity.class);
            notificationIntent.putExtra("RADIO_EXTRA", radio);
            notificationIntent.putExtra("COME_NOTIF", true);

            // FLAG_CANCEL_CURRENT discards any earlier content intent with request code 0, so the
            // tap target always carries this radio's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            notificationManager.cancel(NOTIFICATION_ID);

            // Channels are needed from Android O on; creating a channel whose ID already exists
            // does not duplicate it, so doing this on every update is fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(false)
                    .setContentTitle(strLiveBroadcast)
                    .setContentText(strAppName)
                    .setLargeIcon(bitmap)
                    .setContentIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(android.R.drawable.stat_sys_headset)
                    .addAction(notificationAction, "pause", playPauseAction)
                    .addAction(R.drawable.ic_stop, "stop", stopPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis());

            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            // Indices 0 and 1 are the play/pause and stop actions in the order they were added, so
            // both stay visible in the compact view.
            mediaStyle.setMediaSession(service.getMediaSession()
                    .getSessionToken())
                    .setShowActionsInCompactView(0, 1)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(stopPendingIntent);

            String manufacturer = Build.MANUFACTURER;
            // On devices whose manufacturer name contains the checked string, the MediaStyle is
            // left off and the notification uses the default style with its two actions.
            if (!manufacturer.toLowerCase(Locale.getDefault()).contains("huawei")){
                notificationBuilder.setStyle(mediaStyle);
            }

            // Posting through startForeground rather than notify ties the notification to the
            // service's foreground state, which cancelNotify later ends.
            service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception ex) {
            // Any failure, such as a null radio or status, is only reported to Crashlytics, and
            // this call then leaves the service out of the foreground.
            Crashlytics.log("notification radio issue");
            Crashlytics.setString("notification issue", "notification radio issue");
            Crashlytics.logException(ex);
        }
    }

    public void cancelNotify() {
        // Passing true also removes the notification, not just the foreground state.
        service.stopForeground(true);
    }
}
