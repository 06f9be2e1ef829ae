/*
 * Checks the two home-screen widget providers. Both show the current user's name prefix, goal and
 * today's ml. They are refreshed through DataController.updateWidgets after a drink, and tapping
 * them opens MainActivity. The test also checks that a fresh DataController, as in a new process
 * with no main screen open, still fills the widgets with the same user's data, and that
 * getWidgetData rejects text that is not JSON.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.android.SWidgets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Before
    public void setUp() {
        TestSupport.resetDataController();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Both widgets show the current user's prefix, goal and today's ml, refresh after a drink, open the app.
    @Test
    public void widgetsShowUserGoalAndMlAndOpenApp() {
        Application app = RuntimeEnvironment.getApplication();
        // A child named Ann becomes the current user with a 1500 ml goal, so the widgets must show
        // that child's data, not the owner's.
        Configs.addChild();
        Configs.setChildName(1, "Ann");
        Configs.setCurUser(1);
        Configs.setChildGoal(1, 1500);
        DataController dc = DataController.getInstance(app);
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        // Both providers are given the same view IDs, so one set of assertions covers both.
        int[] ids = {wm.createWidget(StandardWidgetProvider.class, R.layout.widget_standard),
                wm.createWidget(SWidgets.Provider.class, R.layout.widget_layout_standard)};
        // Before any record exists, both widgets show 0 ml.
        for (int id : ids) assertEquals("0ml", text(wm.getViewFor(id), R.id.wdg_std_tv_ml));

        dc.addRecord(300, 1500);
        // Adding a record does not redraw the widgets by itself, so the update is asked for
        // explicitly and the looper is idled.
        DataController.updateWidgets(app);
        TestSupport.idle();
        for (int id : ids) {
            View v = wm.getViewFor(id);
            // The child's name in brackets is put before the goal text.
            assertEquals("[Ann] Goal 1500ml", text(v, R.id.wdg_std_tv_goal));
            assertEquals("300ml", text(v, R.id.wdg_std_tv_ml));
            v.findViewById(R.id.wdg_std_lay_body).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // A new process (no main screen) shows the same user's ml.
        TestSupport.resetDataController();
        DataController.updateWidgets(app);
        TestSupport.idle();
        for (int id : ids) assertEquals("300ml", text(wm.getViewFor(id), R.id.wdg_std_tv_ml));
        assertNull(DataController.getWidgetData("not json"));
    }
}
