package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    @Test
    public void windowShowsMlLeftAndCloseTurnsItOff() { // J15
        Context ctx = RuntimeEnvironment.getApplication();
        Configs.setNotificationWindowOn(true);
        MainService s = Robolectric.buildService(MainService.class).create().get();
        assertEquals("Left to today's goal1800ml", content(ctx, shadowOf(s).getLastForegroundNotification()));

        Configs.setCurUserGoal(2500);
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestSupport.idle();
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Left to today's goal2500ml", content(ctx, n));

        n.contentView.apply(ctx, null).findViewById(R.id.ntf_iv_close).performClick();
        TestSupport.idle();
        assertFalse(Configs.isNotificationWindowOn());
        assertTrue(shadowOf(s).isForegroundStopped());
    }

    private static String content(Context ctx, Notification n) {
        return ((TextView) n.contentView.apply(ctx, null).findViewById(R.id.ntf_tv_content)).getText().toString();
    }
}
