package com.velsadex.slib.content;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

/**
 * Asks the server how many content items are newer than the last time SDiscoveryActivity was
 * opened (int "last_open" in the SharedPreferences file "slib_discovery").
 */
public class SDiscovery {
    private static final String TAG = "SDiscovery";
    private static final boolean DEBUG = false;

    public interface Callback {
        void onResult(int count);
    }

    private static class CountData {
        int count;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /** True when the API url prefix setting is set (read through the app context of SUserAcc.init). */
    public boolean support() {
        Context context = SUserAcc.sAppContext;
        return context != null && !SAppInfo.getApiUrlPrefix(context).isEmpty();
    }

    /** Hands on the count of new items; 0 when the server cannot be asked. */
    public void check(Activity activity, Callback callback) {
        int since = activity.getSharedPreferences("slib_discovery", Context.MODE_PRIVATE).getInt("last_open", 0);
        HashMap<String, String> args = new HashMap<>();
        args.put("pkg", activity.getPackageName());
        args.put("since", since + "");
        new SHttpApi(SAppInfo.getApiUrlPrefix(activity)).post("discovery/count", args, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return CountData.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                callback.onResult(resp.obj == null ? 0 : ((CountData) resp.obj).count);
            }

            @Override
            public void onError(int err, String msg) {
                log("check err " + err + " " + msg);
                callback.onResult(0);
            }
        });
    }
}
