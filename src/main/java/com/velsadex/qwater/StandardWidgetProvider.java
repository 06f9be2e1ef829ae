/*
 * Builds the home-screen widget that shows the current user's daily goal and today's water total,
 * and opens MainActivity when its body is tapped. The system update callback and every received
 * broadcast both go through the private onUpdate, which builds one RemoteViews and pushes it to
 * all given ids.
 */
package com.velsadex.qwater;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.velsadex.slib.android.SBuild;

public class StandardWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "StandardWidgetProvider";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log("onUpdate");
        // A system update carries no extras, so null is passed and the extras text is empty.
        onUpdate(context, appWidgetManager, appWidgetIds, null);
    }

    private void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle extras) {
        // Any exception while building or pushing the views is caught, so a failed refresh ends
        // quietly inside the broadcast.
        try {
            log("extras: " + (extras == null ? "" : extras.toString()));
            appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private RemoteViews getRemoteViews(Context context) {
        Configs.load(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_standard);

        int curUser = Configs.getCurUser();
        final int goalValue = Configs.getCurUserGoal();
        final int waterValue = DataController.getInstance(context).getTodayTotal();

        final String unitStr = context.getString(R.string.unit_ml);
        // With a goal of 2000 the goal text is the user prefix, the goal label, a space, 2000 and
        // the unit string; the total follows the same form without a label.
        final String goalStr = DataController.getUserNamePrefix(context, curUser) + context.getString(R.string.goal) + " "
                + goalValue + unitStr;
        final String mlStr = waterValue + unitStr;
        views.setTextViewText(R.id.wdg_std_tv_goal, goalStr);
        views.setTextViewText(R.id.wdg_std_tv_ml, mlStr);

        Intent onIntent = new Intent(context, MainActivity.class);
        int requestCode = 10401;
        // The same request code and intent give the same PendingIntent on each refresh;
        // FLAG_IMMUTABLE is used from Marshmallow on, FLAG_UPDATE_CURRENT before it.
        PendingIntent onPendingIntent = PendingIntent.getActivity(context, requestCode, onIntent,
                SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wdg_std_lay_body, onPendingIntent);

        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids are looked up for this provider class, so any broadcast refreshes every placed
        // instance.
        ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, appWidgetIds, intent.getExtras());

        super.onReceive(context, intent);
    }
}
