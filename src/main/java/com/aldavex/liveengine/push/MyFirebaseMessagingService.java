/*
 * Turns incoming push data messages into one custom-layout notification, gated by the user's
 * notification setting and a 09:00–21:00 local-time window. The message handler copies the payload
 * keys into a NotificationMessage and hands it to the builder method, which picks a store-card
 * layout or a generic layout from the "type" key. The builder fills the chosen layout, downloading
 * the picture synchronously through Glide. It then posts the notification on a high-importance
 * channel, optionally vibrates, and finally the handler sets the launcher badge to 1.
 */
package com.aldavex.liveengine.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.utils.IntentUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Called for each incoming message; everything after the preference check runs inside a single
     * try, so a failure anywhere stops both the notification and the badge.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("receivemessage", "message");
        NotificationMessage notificationMessage = new NotificationMessage();

        // no need to show if not enabled from settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A missing preference counts as enabled, so notifications show until the user turns them
        // off.
        boolean notificationEnabled = prefs.getBoolean("enable_notifications", true);
        if (!notificationEnabled) return;

        // Any exception from here down, including a failed image load on the store path, ends the
        // method with no notification and no badge, and is logged.
        try {
            // Messages with an empty data map produce nothing here, since every field below is
            // read from that map.
            if (remoteMessage.getData().size() > 0) {
                // only notify between 09:00 and 21:00 local time
                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // Packs the time as HHMM so one integer comparison covers the window, e.g. 14:05
                // gives 14*100+5 = 1405.
                int hoursAndMinutes = hour24hrs * 100 + minute;

                // Both ends are inclusive: 09:00 (900) and 21:00 (2100) pass, while 08:59 (859)
                // and 21:01 (2101) return early.
                boolean inTime = hoursAndMinutes >= 900 && hoursAndMinutes <= 2100;
                if (!inTime){
                    return;
                }

                // Absent keys leave the matching field null, and the layouts below then show null
                // text or fall back on the image.
                notificationMessage.id = remoteMessage.getData().get("id");
                notificationMessage.type = remoteMessage.getData().get("type");
                notificationMessage.title = remoteMessage.getData().get("title");
                notificationMessage.shortDescription = remoteMessage.getData().get("shortDescription");
                notificationMessage.imageUrl = remoteMessage.getData().get("image");
                notificationMessage.packageName = remoteMessage.getData().get("packageName");
                notificationMessage.url = remoteMessage.getData().get("url");
                notificationMessage.status = remoteMessage.getData().get("status");
                notificationMessage.source = remoteMessage.getData().get("source");
                // Only the text "true", in any letter case, enables vibration; a missing key or
                // any other value gives false.
                notificationMessage.vibrateEnabled = Boolean.parseBoolean(remoteMessage.getData().get("vibrateEnabled"));
                notificationMessage.liveWeb = remoteMessage.getData().get("liveWeb");
                sendNotification(notificationMessage);
                // Reached only when the notification was built and posted without throwing, so the
                // badge tracks a shown notification.
                ShortcutBadger.applyCount(getApplicationContext(), 1);
            }
        } catch (Exception e){
            Log.d("receivemessage", "message not shown", e);
        }

    }

    /**
     * Builds and posts the notification; a failed or interrupted image download on the store path
     * propagates to the caller, which skips the notification.
     */
    private void sendNotification(NotificationMessage notificationMessage) throws ExecutionException, InterruptedException {


        PendingIntent contentIntent;
        Intent openIntent;
        RemoteViews contentView = null;

        // A message without a "type" key is not a store message and takes the generic path.
        if ("playstore".equals(notificationMessage.type)) {
            // The store path opens the store page for the payload's package name; every other type
            // opens MainActivity.
            openIntent = IntentUtil.openPlayStore(getApplicationContext(), notificationMessage.packageName);
            // Blocks the calling thread until Glide has downloaded and decoded the image.
            Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(notificationMessage.imageUrl).submit().get();
            contentView = new RemoteViews(getPackageName(), R.layout.playstore_notification);
            // Redraws the downloaded image with an identity matrix into a new ARGB_8888 bitmap of
            // the same size, and that copy is what the layout gets.
            Bitmap largeIcon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(largeIcon);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            contentView.setImageViewBitmap(R.id.playstore_notification_picture, largeIcon);
            contentView.setTextViewText(R.id.playstore_notification_title, notificationMessage.title);
            contentView.setTextViewText(R.id.playstore_notification_shortdescription, notificationMessage.shortDescription);

        } else {
            openIntent = new Intent(getApplicationContext(), MainActivity.class);
        }
        // contentView is still null only on the generic path, since the store branch always
        // assigns it or throws.
        if (contentView == null) {
            Bitmap largeIcon = null;
            try {
                // Unlike the store path, a failed load here falls back to the launcher icon.
                largeIcon = Glide.with(getApplicationContext()).asBitmap().load(notificationMessage.imageUrl).submit().get();
            } catch (Exception e){}

            if (largeIcon == null) {
                // Rasterises the launcher icon at its intrinsic size as the fallback picture;
                // before Lollipop the drawable is wrapped and mutated so changes don't touch the
                // shared instance.
                Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_launcher);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    drawable = DrawableCompat.wrap(drawable).mutate();
                }
                largeIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, largeIcon.getWidth(), largeIcon.getHeight());
                drawable.draw(new Canvas(largeIcon));
            }
            contentView = new RemoteViews(getPackageName(), R.layout.generic_notification);
            Bitmap largeIconBM = Bitmap.createBitmap(largeIcon.getWidth(), largeIcon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(largeIconBM);
            canvas.drawBitmap(largeIcon, new Matrix(), null);
            contentView.setImageViewBitmap(R.id.generic_notification_picture, largeIconBM);
            contentView.setTextViewText(R.id.generic_notification_title, notificationMessage.title);
            contentView.setTextViewText(R.id.generic_notification_shortdescription, notificationMessage.shortDescription);
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent once; request code 0 is used for every
        // notification.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id here, on the builder below and on the created channel must all be the
        // same string for the notification to appear on API 26 and up.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "tunisielive");
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // The large icon is always the launcher icon, whichever path ran; the downloaded picture
        // appears only inside the custom layout.
        Bitmap largeIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(largeIcon);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setChannelId("tunisielive")
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; re-creating an existing channel with the same id has no
        // effect, so running this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("tunisielive", "tunisielive", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The custom RemoteViews replaces the standard title and text layout of the notification.
        notificationBuilder.setContent(contentView);
        Notification notification = notificationBuilder.build();

        // Vibration is triggered directly here, for 500 ms, before the notification is posted and
        // independently of the channel's own settings.
        if (notificationMessage.vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500);
            }
        }
        // Every notification uses id 0, so a new one replaces any earlier notification from this
        // service that is still showing.
        notificationManager.notify(0, notification);

    }

}
