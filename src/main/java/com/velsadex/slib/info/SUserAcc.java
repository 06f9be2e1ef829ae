package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import com.velsadex.slib.utils.SNet;

/**
 * The signed-in account, stored in the SharedPreferences file "slib_user_acc". init(Context) must
 * run first (SApplication.onCreate); before it, load() leaves the fields empty and save() does
 * nothing.
 */
public class SUserAcc {
    private static final String TAG = "SUserAcc";
    private static final boolean DEBUG = false;
    private static final String PREFS_NAME = "slib_user_acc";

    /** The application context, set by init. */
    public static Context sAppContext;

    public int id;
    public String token;
    public String uname;
    public String avatarUrl;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return sAppContext == null ? null : sAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void load() {
        SharedPreferences sp = sp();
        if (sp == null) return;
        id = sp.getInt("id", 0);
        token = sp.getString("token", "");
        uname = sp.getString("uname", "");
        avatarUrl = sp.getString("avatarUrl", "");
    }

    public void save() {
        SharedPreferences sp = sp();
        if (sp == null) return;
        sp.edit().putInt("id", id)
                .putString("token", token == null ? "" : token)
                .putString("uname", uname == null ? "" : uname)
                .putString("avatarUrl", avatarUrl == null ? "" : avatarUrl)
                .apply();
    }

    public String getUname() {
        return uname == null ? "" : uname;
    }

    public String getAvatarUrl(Context context) {
        return avatarUrl == null ? "" : avatarUrl;
    }

    /** Loads the avatar image off the main thread and sets it on the main thread. */
    public void showAvatarImage(ImageView iv) {
        final String url = getAvatarUrl(iv.getContext());
        if (url.isEmpty()) return;
        SNet.loadBitmap(url, b -> {
            if (b != null) iv.setImageBitmap(b);
        });
    }
}
