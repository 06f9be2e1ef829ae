/*
 * Builds the "Me" tab. init wires login, the version label, the red-dot entries and click handlers
 * that open pickers, dialogs and other screens. update refreshes the notification-window switch,
 * the child avatars and the notification labels from Configs each time the page is shown. The
 * switches and pickers write Configs first, then upload the settings through the host activity.
 */
package com.velsadex.qwater;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.ad.opensdk.SQqSdk;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;

import java.util.ArrayList;
import java.util.List;

public class PageMe extends SPageFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageMe";

    public PageMe() {
        super(R.layout.page_me);
    }

    @Override
    protected void init() {
        log("init");
        MainActivity activity = (MainActivity) getHost();
        // Without a host activity nothing is wired, so the page stays inert.
        if (activity == null) return;

        // When login delivers account parameters, they are passed to Params together with the
        // activity.
        SLogin.init(this, SQqSdk.getInstance(activity), (accParams) -> {
            Params.accParamsUpdated(activity, accParams);
        });

        TextView tvVer = findViewById(R.id.tv_me_ver);
        SActivityBase act = (SActivityBase) getActivity();
        // The version is shown when the fragment has an activity; otherwise the "not available"
        // string is used.
        tvVer.setText(act != null ? SAppInfo.getVer(act) : getString(R.string.slib_na));

        // Each red-dot text view is handed to the activity together with its own key value.
        activity.rdmRegister(65536, R.id.rdtv_me_faq);
        activity.rdmRegister(131072, R.id.rdtv_me_authors_works);
        SRedDotTextView rdTvFaq = findViewById(R.id.rdtv_me_faq);
        rdTvFaq.setText(getString(R.string.slib_faq), 16, R.color.colorMajorText);
        SRedDotTextView rdTvAuthorsWorks = findViewById(R.id.rdtv_me_authors_works);
        rdTvAuthorsWorks.setText(getString(R.string.slib_authors_works), 16, R.color.colorMajorText);

        View.OnClickListener frameClick = (v) -> {
            // After the user dialog closes its work, the avatar icons are redrawn through the
            // callback.
            if (act != null) SetUserDialog.showDialog(act, this::updateAvatars);
        };

        findViewById(R.id.lay_me_avatar).setOnClickListener(frameClick);

        findViewById(R.id.lay_me_notify_way).setOnClickListener((v) -> {
            openNotifyWayDialog();
        });

        findViewById(R.id.lay_me_notify_tone).setOnClickListener((v) -> {
            openToneDialog();
        });

        findViewById(R.id.lay_me_share).setOnClickListener((v) -> {
            share();
        });

        findViewById(R.id.lay_me_score).setOnClickListener((v) -> {
            score();
        });

        findViewById(R.id.lay_me_authors_works).setOnClickListener((v) -> {
            openAuthorsWorksActivity();
        });

        findViewById(R.id.lay_me_faq).setOnClickListener((v) -> {
            SFaq.startActivity((MainActivity) getHost());
        });

        findViewById(R.id.lay_me_terms_of_use).setOnClickListener((v) -> {
            startActivity(new Intent(activity, STermsOfUseActivity.class));
        });

        SImageSwitcher notifySwitcher = findViewById(R.id.sis_me_notify);
        // Side B means on. The listener's flag is true for side A, so the stored value is its
        // negation.
        if (Configs.isNotificationOn()) {
            notifySwitcher.setToSideB();
        } else {
            notifySwitcher.setToSideA();
        }
        notifySwitcher.setOnSideChangedListener((side) -> {
            Configs.setNotificationOn(!side);
            // Every toggle is uploaded right away through the host activity.
            activity.uploadParams();
        });

        SImageSwitcher notifyWindowSwitcher = findViewById(R.id.sis_me_notification_window);
        // The initial side of this switch is set in update, not here.
        notifyWindowSwitcher.setOnSideChangedListener((side) -> {
            Configs.setNotificationWindowOn(!side);
            MainActivity mainActivity = (MainActivity) getHost();
            if (mainActivity == null) return;
            mainActivity.uploadParams();
            // Restarting the service lets it enter or leave the foreground to match the new
            // setting.
            MainService.start(mainActivity);
        });
    }

    @Override
    public void update() {
        log("update");
        // Gives the login helper a chance to act each time the page is refreshed.
        SLogin.onResume((MainActivity) getHost());
        SImageSwitcher notifyWindowSwitcher = findViewById(R.id.sis_me_notification_window);
        if (Configs.isNotificationWindowOn()) {
            notifyWindowSwitcher.setToSideB();
        } else {
            notifyWindowSwitcher.setToSideA();
        }
        updateAvatars();
        updateNotify();
    }

    @Override
    public void onTopBtnClick() {
        share();
    }

    /**
     * Fills up to three avatar slots from the child count. Slot k shows the icon of the user at
     * getChildUserIndex(k). Unused slots are hidden, so with two children slots 1 and 2 show and
     * slot 3 is gone. Children beyond the third are not shown.
     */
    private void updateAvatars() {
        int index;
        ImageView ivIcon;

        int num = Configs.getChildNum();

        if (num >= 1) {
            index = Configs.getChildUserIndex(0);
            ivIcon = findViewById(R.id.iv_me_child1);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(Configs.getChildIconTResId(Configs.getChildIcon(index)));
        } else {
            ivIcon = findViewById(R.id.iv_me_child1);
            ivIcon.setVisibility(View.GONE);
        }

        if (num >= 2) {
            index = Configs.getChildUserIndex(1);
            ivIcon = findViewById(R.id.iv_me_child2);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(Configs.getChildIconTResId(Configs.getChildIcon(index)));
        } else {
            ivIcon = findViewById(R.id.iv_me_child2);
            ivIcon.setVisibility(View.GONE);
        }

        if (num >= 3) {
            index = Configs.getChildUserIndex(2);
            ivIcon = findViewById(R.id.iv_me_child3);
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(Configs.getChildIconTResId(Configs.getChildIcon(index)));
        } else {
            ivIcon = findViewById(R.id.iv_me_child3);
            ivIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the notify switch and the two labels, turning the stored way and tone numbers into
     * string resource ids.
     */
    private void updateNotify() {
        SImageSwitcher notifySwitcher = findViewById(R.id.sis_me_notify);
        if (Configs.isNotificationOn()) {
            notifySwitcher.setToSideB();
        } else {
            notifySwitcher.setToSideA();
        }

        TextView tvWay  = findViewById(R.id.tv_me_notify_way);
        tvWay.setText(getString(Configs.getNotifyWayName(Configs.getNotifyWays())));

        TextView tvTone = findViewById(R.id.tv_me_notify_tone);
        tvTone.setText(getString(Configs.getToneName(Configs.getTone())));
    }

    /**
     * One-column picker over notification ways 0 to 3. Each value is shown by its name, and a new
     * choice is saved, uploaded and shown on the page.
     */
    private void openNotifyWayDialog() {
        List<SNumberPickerDlg.Info> infos = new ArrayList<>();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();

        info.title = getString(R.string.slib_notification_ways);
        info.minValue = 0;
        info.maxValue = 3;
        info.value = Configs.getNotifyWays();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int numberIndex, int value) {
                Configs.setNotifyWays(value);
                MainActivity activity = (MainActivity) getHost();
                if (activity != null) activity.uploadParams();
                updateNotify();
            }

            @Override
            public String getDisplayValue(int value) {
                int name = Configs.getNotifyWayName(value);
                return getString(name);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        infos.add(info);

        SActivityBase activity = (SActivityBase) getActivity();
        if (activity != null) {
            SNumberPickerDlg.showDialog(activity, infos);
        }
    }

    private void openToneDialog() {
        List<SNumberPickerDlg.Info> infos = new ArrayList<>();

        SActivityBase activity = (SActivityBase) getActivity();

        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();

        info.title = getString(R.string.slib_tone);
        info.minValue = 0;
        // The range covers every index of the tone id array, so the choice is always a valid
        // index.
        info.maxValue = Configs.getToneIdArray().length - 1;
        info.value = Configs.getTone();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int numberIndex, int value) {
                Configs.setTone(value);

                MainActivity activity = (MainActivity) getHost();
                if (activity != null) activity.uploadParams();

                // The current sound is stopped first, then the chosen tone is played by its id.
                SNotifySounds.getInstance().stop();
                SNotifySounds.getInstance().play(Configs.getToneId(value));

                updateNotify();
            }

            @Override
            public String getDisplayValue(int value) {
                int name = Configs.getToneName(value);
                return getString(name);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }
        };
        infos.add(info);

        if (activity != null) {
            SNumberPickerDlg.showDialog(activity, infos);
        }
    }

    private void share() {
        DataController.share((MainActivity) getHost());
    }

    private void score() {
        SNet.visitMarketDetail((MainActivity) getHost());
        // The flag is set as soon as the market page is opened, whether or not a rating is left.
        Configs.setAlreadyScored(true);
    }

    private void openAuthorsWorksActivity() {
        SAuthorsWorksActivity.startActivity((MainActivity) getHost());
    }

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }
}
