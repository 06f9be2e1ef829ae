/*
 * Builds the "Plan" tab: the current user's daily goal in ml and the list of reminder times. A
 * user selector changes the current user and refreshes both parts. Tapping the goal opens a picker
 * that steps in GOAL_STEP units. Tapping a row opens a time picker that adds or edits a reminder,
 * and the remove button asks before deleting. Each change goes through DataController, then the
 * list is rebuilt. Most taps and scrolls also hide the selector.
 */
package com.velsadex.qwater;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PagePlan extends SPageFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PagePlan";

    /**
     * Set only in init; stays null if init returned early, which is why updateNotifications checks
     * it.
     */
    private DataController mDc;
    private UserSelView mUsv;
    /**
     * Replaced on each rebuild; every entry is cast to NotifyItem when its handler is attached.
     */
    private List<SListViewItem> mItemList;

    public PagePlan() {
        super(R.layout.page_plan);
    }

    @Override
    protected void init() {
        log("init");
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) return;

        mDc = DataController.getInstance(activity);

        mUsv = findViewById(R.id.usv_plan_user_sel);
        mUsv.setup(activity, findViewById(R.id.lay_plan_body));
        // Choosing a user makes it current, then refreshes the goal and list for that user.
        mUsv.setEventHandler((user) -> {
            mDc.setCurUser(user);
            updateGoal();
            updateNotifications();
        });

        findViewById(R.id.lay_plan_goal).setOnClickListener((v) -> {
            openSetGoalDialog();
            mUsv.hide();
        });

        View frame = findViewById(R.id.lay_plan_frame);
        frame.setOnClickListener((v) -> {
            mUsv.hide();
        });
        // Any scroll of the frame hides the selector.
        frame.getViewTreeObserver().addOnScrollChangedListener(() -> {
            mUsv.hide();
        });

        TextView tvGoal = findViewById(R.id.tv_plan_goal);
        tvGoal.setTypeface(Configs.getFont(activity, Configs.FONT_TITLE_NUMBER));
    }

    @Override
    public void update() {
        log("update " + Configs.getCurUser());
        mUsv.update();
        updateGoal();
        updateNotifications();
    }

    @Override
    public void onRelease() {
        log("onRelease");
        mUsv.release();
        super.onRelease();
    }

    @Override
    public void onTopBtnClick() {
        if (mUsv.isShowing()) {
            mUsv.hide();
        } else {
            mUsv.show();
        }
    }

    private void updateGoal() {
        TextView tvGoal = findViewById(R.id.tv_plan_goal);
        // With a goal of 2000 the text reads the "everyday goal" label, 2000, then the ml unit.
        tvGoal.setText(getString(R.string.everyday_goal) + " "
                + Configs.getCurUserGoal() + " " + getString(R.string.ml));
    }

    private void updateNotifications() {
        if (mDc == null) return;
        // A new list is fetched on every call, so it always reflects DataController's current
        // reminders.
        mItemList = mDc.getNotifyList();
        log("mItemList.size() " + mItemList.size());
        // Handlers are attached before the list is initialised, so rows already have them when
        // they bind their views.
        setupEventHandler();

        SListView slvList = findViewById(R.id.slv_plan_list);
        slvList.setScrollHandler(new SListView.ScrollHandler() {
            @Override
            public void onStartScroll(SListView listView) {
                mUsv.hide();
            }

            @Override
            public void onEndScroll(SListView listView) {
            }

            @Override
            public void onScrolled(SListView listView, int firstVisibleItem, int visibleItemCount) {
            }
        });
        slvList.setOnBlankClickListener((v) -> {
            mUsv.hide();
        });
        // The layout map tells the list which layout to use for normal rows and for the add row.
        slvList.init(mItemList, NotifyItem.getLayoutResMap());
    }

    private void setupEventHandler() {
        MainActivity activity = (MainActivity) getHost();
        for (SListViewItem item : mItemList) {
            ((NotifyItem) item).setEventHandler(new NotifyItem.EventHandler() {
                @Override
                public void onClick(NotifyItem notifyItem) {
                    int clock = notifyItem.clock;
                    // An add row has no time, so the picker opens at the current time of day.
                    if (clock < 0) {
                        long epochTime = SDateTime.getEpochTime();
                        clock = SDateTime.getClock(epochTime);
                    }

                    // Splits minutes since midnight into hour and minute; 450 gives 7:30.
                    int hour = clock / 60;
                    int min = clock % 60;
                    if (activity != null) {
                        STimePickerDlg.showDialog(activity, hour, min, (newHour, newMin) -> {
                            // Converts the picked time back to minutes; 21:05 gives 1265.
                            int newClock = newHour * 60 + newMin;
                            // The row's own clock decides the action: -1 adds a new reminder,
                            // otherwise the old time is replaced by the new one.
                            if (notifyItem.clock < 0) {
                                mDc.addNotify(newClock);
                            } else {
                                mDc.updateNotify(newClock, notifyItem.clock);
                            }
                            updateNotifications();
                        });
                    }
                    mUsv.hide();
                }

                @Override
                public void onRemoveClick(NotifyItem notifyItem) {
                    // The time is captured before the prompt opens, and the removal later uses
                    // this value.
                    int clock = notifyItem.clock;
                    if (activity != null) {
                        SPromptWindow promptWindow = new SPromptWindow(activity);
                        promptWindow.setupButtons(getString(R.string.slib_ok), 1,
                                getString(R.string.slib_cancel), 1);
                        // Closing with button id 1 removes the reminder and rebuilds the list; any
                        // other id leaves it unchanged.
                        promptWindow.setOnWindowClosed((buttonId) -> {
                            if (buttonId == 1) {
                                mDc.removeNotify(clock);
                                updateNotifications();
                            }
                        });
                        promptWindow.open(0, getString(R.string.remove_notification_question), null);
                    }
                    mUsv.hide();
                }
            });
        }
    }

    private void openSetGoalDialog() {
        List<SNumberPickerDlg.Info> infos = new ArrayList<>();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();

        info.title = getString(R.string.set_goal);
        info.minValue = 10;
        info.maxValue = 90;
        // The picker works in steps, so value 20 means 20 times GOAL_STEP ml. A stored goal that
        // is not a multiple of the step is rounded down here.
        info.value = Configs.getCurUserGoal() / Configs.GOAL_STEP;
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int numberIndex, int value) {
                Configs.setCurUserGoal(value * Configs.GOAL_STEP);

                MainActivity activity = (MainActivity) getHost();
                if (activity != null) {
                    activity.uploadParams();
                    // After the goal changes, the ongoing notification and widgets are rebuilt
                    // along with the upload.
                    DataController.updateServiceNotification(activity);
                    DataController.updateWidgets(activity);
                }

                updateGoal();
            }

            @Override
            public String getDisplayValue(int value) {
                return value * Configs.GOAL_STEP + getString(R.string.ml);
            }

            @Override
            public String getMessage(int value) {
                // The same tip is shown for every value.
                return getString(R.string.goal_tip);
            }
        };
        infos.add(info);

        SActivityBase activity = (SActivityBase) getActivity();
        if (activity != null) {
            SNumberPickerDlg.showDialog(activity, infos);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
