/*
 * Installs the home-screen widget setup into the static configure object of SWidgets: the main
 * activity class, plus a callback that loads widget JSON through DataController, runs the
 * notification check once loading finishes and writes the goal and ml texts into the standard
 * widget layout. Application.onCreate calls init at startup, and a later call replaces the
 * callback.
 */
package com.velsadex.qwater;

import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SWidgets;

import java.util.List;

public class WidgetConfigures {
    private static final String TAG = "WidgetConfigures";
    private static final boolean DEBUG = false;

    public static void init() {
        SWidgets.configure.mainClass = MainActivity.class;
        SWidgets.configure.callback = new SWidgets.Callback() {
            @Override
            public void loadJson(Context context, int widgetId, int layoutId, SWidgets.LoadJsonCallback callback) {
                DataController.queryWidgetJson(context, json -> {
                    // A null callback drops the JSON result.
                    if (callback != null) {
                        callback.onDone(json);
                    }
                });
            }

            @Override
            public void onLoadFinished(Context context) {
                DataController.checkForNotification(context);
            }

            @Override
            public int getLayoutId() {
                return R.layout.widget_layout_standard;
            }

            @Override
            public int getBodyResId() {
                return R.id.wdg_std_lay_body;
            }

            @Override
            public List<SWidgets.MappingLayout> getMappingLayouts() {
                // No mapping layouts are supplied.
                return null;
            }

            @Override
            public void onUpdate(RemoteViews remoteViews, Context context, int layoutId, String json) {
                if (remoteViews == null || context == null) return;
                DataController.WidgetData data = null;
                // Null or empty JSON skips parsing, and when no WidgetData results both text views
                // keep what they showed before.
                if (json != null && !json.isEmpty()) {
                    data = DataController.getWidgetData(json);
                }
                if (data != null) {
                    remoteViews.setTextViewText(R.id.wdg_std_tv_goal, data.goal);
                    remoteViews.setTextViewText(R.id.wdg_std_tv_ml, data.ml);
                }
            }

            @Override
            public void onClick(Context context, long mappingId) {
                // Only logs the mapping id, which prints nothing while DEBUG is false.
                log("sample onClick: " + mappingId);
            }
        };
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
