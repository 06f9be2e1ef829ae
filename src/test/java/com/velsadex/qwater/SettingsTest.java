/*
 * Checks that the Me tab's switches and pickers write to Configs and update their labels. It also
 * checks that turning on the notification window starts MainService, that picking a tone plays it,
 * and that ServiceActivity only starts the service and then finishes.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    @Test
    public void meTabSettingsAreStoredAndShown() {
        MainActivity a = TestSupport.startMain().get();
        TestSupport.openTab(a, 3);
        // The version label must match the app's version string exactly.
        assertEquals("V1.6.61", text(a, R.id.tv_me_ver));

        // Notifications start switched on, so one tap turns them off.
        a.findViewById(R.id.sis_me_notify).performClick();
        assertFalse(Configs.isNotificationOn());
        ShadowApplication app = shadowOf(a.getApplication());
        // Services started earlier are cleared, so the next started service can only come from the
        // window switch.
        app.clearStartedServices();
        a.findViewById(R.id.sis_me_notification_window).performClick();
        assertTrue(Configs.isNotificationWindowOn());
        assertEquals(MainService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // Picker value 1 is stored as-is and shown as its label.
        TestSupport.pickNumber(a, R.id.lay_me_notify_way, 1);
        assertEquals(1, Configs.getNotifyWays());
        assertEquals("Vibrate", text(a, R.id.tv_me_notify_way));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets a 300 ms duration, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The listener collects each player created from here on. Index 0 is then the preview
        // started by picking the tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestSupport.pickNumber(a, R.id.lay_me_notify_tone, 1);
        assertEquals(1, Configs.getTone());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Chime", text(a, R.id.tv_me_notify_tone));
    }

    @Test
    public void serviceActivityStartsServiceAndCloses() {
        ServiceActivity a = Robolectric.setupActivity(ServiceActivity.class);
        TestSupport.idle();
        // The service start is checked only after the looper idles, because that is when the
        // activity's work has run.
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
