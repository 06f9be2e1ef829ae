/*
 * Covers MainService's ongoing notification window. The first test reads the foreground
 * notification's text by inflating its RemoteViews with content(). It then changes the goal and
 * sends a time-change broadcast to see notification 1 re-posted, taps the close view, and checks
 * that the service's handler thread ends on destroy. The second test turns the window on and off
 * from the Me tab around a service start, then checks that a drink posts no notification with id
 * 1.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    @Test
    public void windowShowsMlLeftAndCloseTurnsItOff() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Configs.setNotificationWindowOn(true);
        ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
        MainService s = c.get();
        // With nothing drunk yet, the amount left equals the default goal in Configs.
        assertEquals("Left to today's goal 1800ml", content(ctx, shadowOf(s).getLastForegroundNotification()));

        Configs.setCurUserGoal(2500);
        // The time-change broadcast makes the service re-post notification 1 after idle(), now
        // showing the full new 2500 ml goal.
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestSupport.idle();
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Left to today's goal 2500ml", content(ctx, n));

        // apply() inflates the RemoteViews into real views so the close view's click can be
        // performed; the click turns the window setting off and ends the foreground state.
        n.contentView.apply(ctx, null).findViewById(R.id.ntf_iv_close).performClick();
        TestSupport.idle();
        assertFalse(Configs.isNotificationWindowOn());
        assertTrue(shadowOf(s).isForegroundStopped());

        // Destroyed, the service's background thread ends.
        Field f = MainService.class.getDeclaredField("mServiceHandler");
        f.setAccessible(true);
        Thread thread = ((Handler) f.get(s)).getLooper().getThread();
        c.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    // The window turned on and off again on Me leaves no ongoing notification after a drink.
    @Test
    public void windowOffOnMePostsNoNotificationOnDrink() {
        MainActivity a = TestSupport.startMain().get();
        TestSupport.openTab(a, 3);
        a.findViewById(R.id.sis_me_notification_window).performClick();
        // The first instance is created while the window is on and destroyed after it is turned
        // off; a fresh instance is then created with the window off.
        ServiceController<MainService> s = Robolectric.buildService(MainService.class).create();
        a.findViewById(R.id.sis_me_notification_window).performClick();
        s.destroy();
        Robolectric.buildService(MainService.class).create();
        TestSupport.openTab(a, 0);
        a.findViewById(R.id.sib_today_drink_button2).performClick();
        TestSupport.idle();
        TestSupport.dialog(a, "DrinkDialog").findViewById(R.id.drk_dlg_lay_top1).performClick();
        TestSupport.advance(1500);
        assertEquals(250, DataController.getInstance(a).getTodayTotal());
        assertNull(shadowOf(a.getSystemService(NotificationManager.class)).getNotification(1));
    }

    private static String content(Context ctx, Notification n) {
        return ((TextView) n.contentView.apply(ctx, null).findViewById(R.id.ntf_tv_content)).getText().toString();
    }
}
