/*
 * Holds a static configuration that the app sets before any widget update: the activity opened by
 * a tap, and a Callback. For each widget id, Provider asks the callback for a layout and lets it
 * load JSON. In the completion it fills the RemoteViews, wires the body tap, pushes the views to
 * AppWidgetManager and reports the load as finished.
 */
package com.velsadex.slib.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

/**
 * The library's home-screen widget: the app fills in configure, and Provider draws every widget
 * through its callback.
 */
public class SWidgets {
    private static final String TAG = "SWidgets";
    private static final boolean DEBUG = false;

    private static final int REQUEST_CODE_BODY = 10402;

    public static final Configure configure = new Configure();

    public static class Configure {
        public Class<?> mainClass;
        public Callback callback;
    }

    public interface Callback {
        void loadJson(Context context, int widgetId, int layoutId, LoadJsonCallback callback);
        void onLoadFinished(Context context);
        int getLayoutId();
        int getBodyResId();
        List<MappingLayout> getMappingLayouts();
        void onUpdate(RemoteViews remoteViews, Context context, int layoutId, String json);
        void onClick(Context context, long mappingId);
    }

    public interface LoadJsonCallback {
        void onDone(String json);
    }

    public static class MappingLayout {
    }

    public static class Provider extends AppWidgetProvider {
        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            final Callback callback = configure.callback;
            log("onUpdate " + appWidgetIds.length);
            // With no callback configured, the update is dropped and no widget is redrawn.
            if (callback == null) return;
            for (int widgetId : appWidgetIds) {
                final int layoutId = callback.getLayoutId();
                final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
                // The lambda may run after onUpdate returns; it captures this iteration's widget
                // id, layout and views, so each widget gets only its own result.
                callback.loadJson(context, widgetId, layoutId, json -> {
                    callback.onUpdate(views, context, layoutId, json);
                    if (configure.mainClass != null) {
                        Intent intent = new Intent(context, configure.mainClass);
                        // All widgets use request code 10402 and the same intent, so they share
                        // one PendingIntent.
                        views.setOnClickPendingIntent(callback.getBodyResId(), PendingIntent.getActivity(context,
                                REQUEST_CODE_BODY, intent, SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE
                                        : PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    appWidgetManager.updateAppWidget(widgetId, views);
                    // This runs once per widget, not once per update batch.
                    callback.onLoadFinished(context);
                });
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
