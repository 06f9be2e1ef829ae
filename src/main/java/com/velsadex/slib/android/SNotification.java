/*
 * Wraps NotificationManager with the app context and fixed icons. get() and the four-argument
 * send() build the silent ongoing notification posted under SERVICE_NOTIFICATION_ID, so each send
 * replaces the one already shown. The three-argument send() posts a reminder under a fresh id from
 * a shared counter. Both paths first register their channel on Oreo and later, then go through
 * builder(), which adds the small icon, the title, an optional large icon and a tap action that
 * opens the given activity.
 */
package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velsadex.slib.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and posts the ongoing service notification (fixed id) and reminder notifications (a new
 * id each). A channel's sound and vibration are fixed once created, so each sound/vibration
 * combination of the reminders has its own channel.
 */
public class SNotification {
    private static final String TAG = "SNotification";
    private static final boolean DEBUG = false;

    public static final int SERVICE_NOTIFICATION_ID = 1;
    private static final String CHANNEL_SERVICE = "slib_service";
    private static final String CHANNEL_REMIND = "slib_remind";
    // Reminder ids stay above 100; seeded from the clock so a restarted process does not replace
    // reminders still shown.
    private static final AtomicInteger sNextId = new AtomicInteger(100 + (int) (System.currentTimeMillis() / 1000 % 1000000));

    private final Context mContext;
    private final NotificationManager mManager;
    private final int mSmallIcon;
    private final int mLargeIcon;
    private final boolean mSound;
    private final boolean mVibrator;

    public SNotification(Context context, int smallIcon, int largeIcon) {
        this(context, smallIcon, largeIcon, false, false);
    }

    /**
     * sound and vibrator choose the reminder channel and its defaults; they have no effect on the
     * service notification.
     */
    public SNotification(Context context, int smallIcon, int largeIcon, boolean sound, boolean vibrator) {
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mSmallIcon = smallIcon;
        mLargeIcon = largeIcon;
        mSound = sound;
        mVibrator = vibrator;
    }

    public Notification get(String title, String bigContent, Class<?> activity, RemoteViews views) {
        createChannel(CHANNEL_SERVICE, R.string.slib_notify_channel_service, NotificationManager.IMPORTANCE_LOW, false, false);
        NotificationCompat.Builder builder = builder(CHANNEL_SERVICE, title, activity)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setCustomContentView(views);
        // A null or empty text leaves the content line unset, so only the title and the custom
        // view show.
        if (bigContent != null && !bigContent.isEmpty()) builder.setContentText(bigContent);
        return builder.build();
    }

    public void send(String title, String content, RemoteViews views, Class<?> activity) {
        log("send service notification: " + content);
        if (mManager != null) mManager.notify(SERVICE_NOTIFICATION_ID, get(title, content, activity, views));
    }

    public void send(String title, String content, Class<?> activity) {
        // Builds the channel id from the flags: sound and vibration give slib_remind_sv, sound
        // alone slib_remind_s, neither slib_remind, so each combination stays on a channel created
        // with matching settings.
        String channel = CHANNEL_REMIND + (mSound || mVibrator ? "_" : "") + (mSound ? "s" : "") + (mVibrator ? "v" : "");
        int nameResId = mSound ? (mVibrator ? R.string.slib_notify_channel_remind_sv : R.string.slib_notify_channel_remind_s)
                : (mVibrator ? R.string.slib_notify_channel_remind_v : R.string.slib_notify_channel_remind);
        createChannel(channel, nameResId, NotificationManager.IMPORTANCE_DEFAULT, mSound, mVibrator);
        Notification notification = builder(channel, title, activity)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setDefaults((mSound ? Notification.DEFAULT_SOUND : 0) | (mVibrator ? Notification.DEFAULT_VIBRATE : 0))
                .build();
        // getAndIncrement gives every reminder, from any instance or thread, its own id, so
        // reminders stack rather than replace each other.
        int id = sNextId.getAndIncrement();
        log("send reminder " + id + " on " + channel + ": " + content);
        if (mManager != null) mManager.notify(id, notification);
    }

    private NotificationCompat.Builder builder(String channel, String title, Class<?> activity) {
        Intent intent = new Intent(mContext, activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from Marshmallow, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Every tap action uses request code 0 and the same flags, so notifications that open the
        // same activity share one PendingIntent, and FLAG_UPDATE_CURRENT updates it in place.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channel)
                .setSmallIcon(mSmallIcon)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, flags));
        // Null for XML drawables: the notification then has no large icon.
        Bitmap largeIcon = mLargeIcon == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);
        return builder;
    }

    private void createChannel(String id, int nameResId, int importance, boolean sound, boolean vibrator) {
        // Channels exist only from Oreo; before that the channel id is ignored, and the priority
        // and defaults set on the builder apply instead.
        if (!SBuild.isOreo() || mManager == null) return;
        NotificationChannel channel = new NotificationChannel(id, mContext.getString(nameResId), importance);
        // Without this the channel would take the default notification sound, so a channel for
        // silent reminders must clear it.
        if (!sound) channel.setSound(null, null);
        channel.enableVibration(vibrator);
        // Creating a channel whose id already exists does not change its sound or vibration, which
        // is why those settings are encoded in the id.
        mManager.createNotificationChannel(channel);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
