/*
 * Tests reminder and weekly-report notifications with the clock fixed by pin(), which changes the
 * default time zone so that local time becomes a chosen weekday and minute. posted() reads every
 * notification as a sorted title|text string, and r() builds the expected reminder line, so checks
 * do not depend on posting order. setUp clears the last-notify and weekly-report times and all
 * posted notifications. tearDown restores the saved zone, since later tests read local time
 * through the default zone.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.testing.TestWorkerBuilder;

import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.utils.SDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Captured when the test instance is built, before any pin(), so tearDown can put the real
     * zone back.
     */
    private final TimeZone mTz = TimeZone.getDefault();
    private Context mCtx;

    @Before
    public void setUp() {
        TestSupport.resetDataController();
        mCtx = RuntimeEnvironment.getApplication();
        Configs.setLastNotifyTime(0);
        Configs.setWeeklyReportNotifyDate(0);
        nm().cancelAll();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTz);
    }

    @Test
    public void dueRemindersPostOnceOnAlarmJobAndWorker() {
        pin(1, 720);
        MainActivity a = TestSupport.startMain().get();
        DataController dc = DataController.getInstance(a);
        dc.addNotify(719);
        dc.setCurUser(1);
        dc.addNotify(715);
        Configs.setChildName(1, "Tom");
        AlarmManager am = a.getSystemService(AlarmManager.class);
        // Fires the next alarm the app scheduled without waiting for its time.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        TestSupport.idle();
        // The 11:59 reminder for the first user and the 11:55 reminder for user 1, named Tom, both
        // post on one alarm; a second alarm posts nothing new.
        assertEquals(Arrays.asList(r("11:59"), r("[Tom] 11:55")), posted());
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        TestSupport.idle();
        assertEquals(2, posted().size());

        pin(1, 780);
        // Moving the last notify time an hour back lets the 12:58 reminder, added at 13:00, become
        // due.
        Configs.setLastNotifyTime(SDateTime.getEpochTime() - 3600);
        dc.addNotify(778);
        // Adding a reminder must leave job 10000 pending; the job service is then run directly
        // with null parameters.
        assertNotNull(a.getSystemService(JobScheduler.class).getPendingJob(10000));
        Robolectric.buildService(NotifyJobService.class).create().get().onStartJob(null);
        assertEquals(Arrays.asList(r("11:59"), r("12:58"), r("[Tom] 11:55")), posted());

        pin(1, 840);
        Configs.setLastNotifyTime(SDateTime.getEpochTime() - 3600);
        dc.addNotify(839);
        // Runnable::run runs the worker on the calling thread, so doWork() has finished before the
        // check.
        TestWorkerBuilder.from(a, Application.NotifyWorker.class, Runnable::run).build().doWork();
        assertTrue(posted().contains(r("13:59")));
    }

    // In a process that only the system started, the worker still plays the chosen tone.
    @Test
    public void workerInFreshProcessPlaysChosenTone() throws Exception {
        // Clearing the sound singleton and calling Application.onCreate() again sets up the same
        // state as a process started only for the worker.
        Field f = SNotifySounds.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        ((Application) mCtx).onCreate();
        pin(1, 720);
        DataController dc = DataController.getInstance(mCtx);
        dc.initUser();
        dc.addNotify(720);
        // With way 2 and tone index 1, the worker's player must use the slib_tone2 resource and be
        // started.
        Configs.setNotifyWays(2);
        Configs.setTone(1);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 300 ms length and no preparation delay; each created
        // player's shadow is kept for the checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestWorkerBuilder.from(mCtx, Application.NotifyWorker.class, Runnable::run).build().doWork();
        assertEquals(1, posted().size());
        assertEquals(com.velsadex.slib.R.raw.slib_tone2, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void windowStartsAfterTodaysLastNotification() {
        pin(1, 720);
        DataController dc = DataController.getInstance(mCtx);
        dc.initUser();
        dc.addNotify(689);
        dc.addNotify(710);
        dc.addNotify(718);
        // At 12:00 with the last notify 5 minutes back, only 11:58 posts; 11:50 (710) and 11:29
        // (689) fall before the window.
        Configs.setLastNotifyTime(SDateTime.getEpochTime() - 300);
        DataController.checkForNotification(mCtx);
        assertEquals(Collections.singletonList(r("11:58")), posted());
        // With the last notify a day back, 11:50 is added but 11:29 still is not, and 11:58
        // appears only once.
        Configs.setLastNotifyTime(SDateTime.getEpochTime() - 86400);
        DataController.checkForNotification(mCtx);
        assertEquals(Arrays.asList(r("11:50"), r("11:58")), posted());
    }

    @Test
    public void wayAndToneChooseSoundAndVibration() {
        pin(1, 720);
        DataController dc = DataController.getInstance(mCtx);
        dc.initUser();
        dc.addNotify(720);
        int[][] wayTone = {{0, 0}, {1, 0}, {3, 0}, {3, 3}, {2, 3}};
        // Each string is sound then vibration on the channel: way 0 gives neither, ways 1 and 3
        // with tone 0 vibrate only, way 3 with tone 3 adds sound, and way 2 with tone 3 gives
        // sound only.
        String[] soundVib = {"00", "01", "01", "11", "10"};
        for (int i = 0; i < wayTone.length; i++) {
            Configs.setNotifyWays(wayTone[i][0]);
            Configs.setTone(wayTone[i][1]);
            // Each case clears the last notify time and the posted notifications so it posts
            // afresh; sound and vibration are read from the posted notification's channel.
            Configs.setLastNotifyTime(0);
            nm().cancelAll();
            DataController.checkForNotification(mCtx);
            NotificationChannel ch = nm().getNotificationChannel(shadowOf(nm()).getAllNotifications().get(0).getChannelId());
            assertEquals(soundVib[i], (ch.getSound() != null ? "1" : "0") + (ch.shouldVibrate() ? "1" : "0"));
        }
    }

    @Test
    public void weeklyReportOnlyMondayEveningOnce() {
        // Each row is weekday (0 is Monday) and minute. Monday 17:59, Tuesday 19:00 and Monday
        // 21:01 post no report; Monday 19:00 posts it, and 19:01 does not post it a second time,
        // because the stored report date is never reset inside the loop.
        int[][] dayClock = {{0, 1079}, {1, 1140}, {0, 1261}, {0, 1140}, {0, 1141}};
        int[] reports = {0, 0, 0, 1, 1};
        for (int i = 0; i < dayClock.length; i++) {
            pin(dayClock[i][0], dayClock[i][1]);
            DataController.checkForNotification(mCtx);
            assertEquals(reports[i], Collections.frequency(posted(), "Water Reminder|Your weekly water report is ready."));
        }
    }

    private static void pin(int weekday, int clock) {
        long now = System.currentTimeMillis() / 1000, day = now / 86400;
        // Epoch day 0 was a Thursday, so subtracting (day + 3) % 7 reaches the Monday that starts
        // the current UTC week; clock is minutes past midnight. The offset is that local moment
        // minus now: Monday 12:00 while UTC is Wednesday 08:00 gives -44 hours. At most a week, it
        // fits an int in milliseconds.
        long local = (day - (day + 3) % 7 + weekday) * 86400 + clock * 60L;
        TimeZone.setDefault(new SimpleTimeZone((int) (local - now) * 1000, "T"));
    }

    private static String r(String clock) {
        return "Water Reminder|" + clock + " Time for a glass of water!";
    }

    private NotificationManager nm() {
        return mCtx.getSystemService(NotificationManager.class);
    }

    private List<String> posted() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm()).getAllNotifications())
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        Collections.sort(texts);
        return texts;
    }
}
