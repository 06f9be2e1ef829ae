/*
 * A process-wide singleton that keeps the application context from load() and at most one
 * MediaPlayer. Every public method is synchronized on the instance, and play() first stops
 * whatever is playing. A player releases itself on completion and clears the shared field only if
 * it is still the current one.
 */
package com.velsadex.slib.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

/**
 * Plays notification tones, one at a time: a raw resource, or the system's default notification
 * sound for id 0.
 */
public class SNotifySounds {
    private static final String TAG = "SNotifySounds";
    private static final boolean DEBUG = false;

    private static SNotifySounds sInstance;

    private Context mContext;
    private MediaPlayer mPlayer;

    public static synchronized SNotifySounds getInstance() {
        if (sInstance == null) sInstance = new SNotifySounds();
        return sInstance;
    }

    public synchronized void load(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void play(int rawResId) {
        // Stops the previous tone even when this call then fails, so a failed play leaves silence.
        stop();
        if (mContext == null) {
            log("play before load");
            return;
        }
        MediaPlayer player = null;
        try {
            if (rawResId == 0) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (uri != null) player = MediaPlayer.create(mContext, uri);
            } else {
                player = MediaPlayer.create(mContext, rawResId);
            }
            // create() returns null when the tone cannot be prepared; mPlayer was already cleared
            // by stop().
            if (player == null) return;
            player.setOnCompletionListener(this::onCompletion);
            player.start();
            mPlayer = player;
        } catch (RuntimeException e) {
            log("play " + rawResId + ": " + e);
            if (player != null) player.release();
        }
    }

    public synchronized void stop() {
        if (mPlayer == null) return;
        try {
            mPlayer.stop();
        } catch (RuntimeException e) {
            log("stop: " + e);
        }
        mPlayer.release();
        mPlayer = null;
    }

    // The activity and the service both release: the application context is kept, so the other
    // one can still play.
    public synchronized void release() {
        stop();
    }

    private synchronized void onCompletion(MediaPlayer player) {
        // The identity check keeps a late completion of an older player from clearing a newer one.
        if (player == mPlayer) mPlayer = null;
        player.release();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
