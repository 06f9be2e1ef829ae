/*
 * Shows how far the current user is from today's goal and offers four drink buttons whose cup icon
 * and amount are stored per button in Configs. update redraws the content entry, the user picker,
 * the goal figure and every button. A tap opens DrinkDialog, whose drink callback stores a record,
 * refreshes notification and widgets and redraws; a long press, an unset cup or the dialog's edit
 * request opens SetCupDialog. mCurBtnIndex links an editor session to its button between opening
 * and callback.
 */
package com.velsadex.qwater;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.content.SDiscovery;
import com.velsadex.slib.content.SDiscoveryActivity;
import com.velsadex.slib.widget.SImageButton;

public class PageToday extends SPageFragmentBase {
	private static final String TAG = "PageToday";
	private static final boolean DEBUG = false;

	private static final int BUTTON_NUM = 4;

	private UserSelView mUsv;
	private DataController mDc;
	private SDiscovery mDiscovery;
	/**
	 * One Cup per drink button, created in the first update and refreshed from Configs on each
	 * update, so update must run before a button is tapped.
	 */
	private final Cup[] mArrCups = new Cup[BUTTON_NUM];
	/**
	 * Index of the button whose cup is being edited, or -1 when none; set before a dialog opens
	 * and read in the cup editor's callback.
	 */
	private int mCurBtnIndex = -1;
	private final SImageButton[] mArrSibDrkBtns = new SImageButton[BUTTON_NUM];
	private final TextView[] mArrTvDrkMl = new TextView[BUTTON_NUM];
	private ImageView mIvState;
	private TextView mTvTitle;
	private TextView mTvAmount;

	public PageToday() {
		super(R.layout.page_today);
	}

	@Override
	protected void init() {
		log("init");

		MainActivity mainActivity = (MainActivity)getHost();
		if (mainActivity == null) return;

		mDiscovery = new SDiscovery();
		mDc = DataController.getInstance(mainActivity);
		mUsv = findViewById(R.id.usv_today_user_sel);
		mUsv.setup(mainActivity, findViewById(R.id.lay_today_body));
		mUsv.setEventHandler((index)-> {
			mDc.setCurUser(index);
			update();
		});
		mIvState = findViewById(R.id.iv_today_state);
		mTvTitle = findViewById(R.id.tv_today_title);
		mTvAmount = findViewById(R.id.tv_today_num);
		mTvAmount.setTypeface(Configs.getFont(mainActivity, Configs.FONT_TITLE_NUMBER));
		mArrSibDrkBtns[0] = findViewById(R.id.sib_today_drink_button1);
		mArrSibDrkBtns[1] = findViewById(R.id.sib_today_drink_button2);
		mArrSibDrkBtns[2] = findViewById(R.id.sib_today_drink_button3);
		mArrSibDrkBtns[3] = findViewById(R.id.sib_today_drink_button4);
		mArrTvDrkMl[0] = findViewById(R.id.tv_today_drink_button1);
		mArrTvDrkMl[1] = findViewById(R.id.tv_today_drink_button2);
		mArrTvDrkMl[2] = findViewById(R.id.tv_today_drink_button3);
		mArrTvDrkMl[3] = findViewById(R.id.tv_today_drink_button4);
		for (int i=0; i<BUTTON_NUM; i++) {
			final int btnIndex = i;
			mArrSibDrkBtns[i].setOnClickListener(v -> {
				onButtonClick(btnIndex);
				mUsv.hide();
			});
			mArrSibDrkBtns[i].setOnLongClickListener(v -> {
				mCurBtnIndex = btnIndex;
				openSetCupDialog(mArrCups[btnIndex]);
				mUsv.hide();
				// Returning true consumes the long press so the normal click handler does not also
				// fire.
				return true;
			});
			mArrTvDrkMl[i].setTypeface(Configs.getFont(mainActivity, Configs.FONT_SUB_NUMBER));
		}

		findViewById(R.id.sib_today_content).setOnClickListener(v -> {
			openContentActivity();
			mUsv.hide();
		});

		View lay = findViewById(R.id.lay_today_frame);
		lay.setOnClickListener((v) -> mUsv.hide());
		lay.getViewTreeObserver().addOnScrollChangedListener(() -> mUsv.hide());
	}

	@Override
	public void update() {
		log("update");

		discoveryCheck();
		mUsv.update();

		int goalMl = Configs.getCurUserGoal();
		int totalMl = mDc.getTodayTotal();

		// Below the goal the page shows the amount still missing, otherwise today's total: with a
		// goal of 2000, 1500 drunk shows 500 under the "left" title, and 2100 drunk shows 2100
		// under the "pass" title.
		if (totalMl < goalMl) {
			mIvState.setImageResource(R.drawable.img_water_drop_big);
			String strTitle = getString(R.string.today_left);
			mTvTitle.setText(strTitle);
			String strMlLeft = (goalMl - totalMl) + "";
			mTvAmount.setText(strMlLeft);
		} else {
			mIvState.setImageResource(R.drawable.img_goal_big);
			String strTitle = getString(R.string.today_pass);
			mTvTitle.setText(strTitle);
			String strMlTotal = totalMl + "";
			mTvAmount.setText(strMlTotal);
		}

		// Every button's cup is overwritten from the stored pad icon and amount, so Configs is the
		// only lasting source of a button's setting.
		for (int i=0; i<BUTTON_NUM; i++) {
			int padIcon = Configs.getPadIcon(i);
			int padMl = Configs.getPadMl(i);
			String str;
			if (mArrCups[i] == null) {
				mArrCups[i] = new Cup();
			}
			mArrCups[i].iconId = padIcon;
			mArrCups[i].ml = padMl;
			int res = mArrCups[i].getDrawableRes();
			// A cup with no drawable gets the "more" image and an empty amount label.
			if (res != 0) {
				mArrSibDrkBtns[i].setImageResource(res);
				str = mArrCups[i].getMl() + "";
			} else {
				mArrSibDrkBtns[i].setImageResource(R.drawable.img_cup_more);
				str = "";
			}
			mArrSibDrkBtns[i].setBackgroundResource(R.drawable.img_cup_bg);
			mArrTvDrkMl[i].setText(str);
		}
	}

	@Override
	public void onRelease() {
		log("onRelease");

		mUsv.release();

		super.onRelease();
	}

	//SPageFragmentBase
	@Override
	public void onTopBtnClick() {
		if (mUsv.isShowing()) {
			mUsv.hide();
		} else {
			mUsv.show();
		}
	}

	private void discoveryCheck() {
		MainActivity mainActivity = (MainActivity)getHost();
		View vContent = findViewById(R.id.sib_today_content);
		View vRedDot = findViewById(R.id.v_today_red_dot);

		// When discovery is unsupported both the entry and its red dot are hidden; otherwise the
		// dot shows only for a positive count passed to the callback.
		if (mDiscovery.support()) {
			vContent.setVisibility(View.VISIBLE);
			mDiscovery.check(mainActivity, (count) -> {
				log("count " + count);
				if (count <= 0) {
					vRedDot.setVisibility(View.INVISIBLE);
				} else {
					vRedDot.setVisibility(View.VISIBLE);
				}
			});
		} else {
			vContent.setVisibility(View.INVISIBLE);
			vRedDot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stores the drink against the current goal, refreshes notification and widgets, and reports
	 * whether today's total now meets the goal: goal 2000, 1800 before and a 250 ml cup give 2050
	 * and true.
	 */
	private boolean drinkDone(Cup cup) {
		mDc.addRecord(cup.getMl(), Configs.getCurUserGoal());
		MainActivity mainActivity = (MainActivity)getHost();
		DataController.updateServiceNotification(mainActivity);
		DataController.updateWidgets(mainActivity);
		int goalMl = Configs.getCurUserGoal();
		int totalMl = mDc.getTodayTotal();
		update();

		return totalMl >= goalMl;
	}

	private void onButtonClick(int btnIndex) {
		if (btnIndex < 0 || btnIndex >= BUTTON_NUM) return;

		mCurBtnIndex = btnIndex;
		// A negative icon id marks an unset cup, so the tap opens the cup editor instead of the
		// drink dialog.
		if (mArrCups[btnIndex].iconId < 0) {
			openSetCupDialog(mArrCups[btnIndex]);
			return;
		}

		SActivityBase activity = (SActivityBase)getActivity();
		if (activity != null) {
			DrinkDialog.showDialog(activity, mArrCups[btnIndex], new DrinkDialog.OnEventListener() {
				@Override
				public boolean onDrinkDone(final Cup cup) {
					return(drinkDone(cup));
				}

				@Override
				public void onDismiss(int cause, final Cup cup) {
					// CAUSE_TO_EDIT edits the cup and keeps mCurBtnIndex for the editor callback.
					// CAUSE_TO_TIPS opens the content screen. Any other cause drops the pending index.
					if (cause == DrinkDialog.CAUSE_TO_EDIT) {
						openSetCupDialog(cup);
					} else if (cause == DrinkDialog.CAUSE_TO_TIPS) {
						openContentActivity();
					} else {
						mCurBtnIndex = -1;
					}
				}
			});
		}
	}

	private void openContentActivity() {
		// Opening the content screen clears the red dot at once, without waiting for the next
		// discovery check.
		View vRedDot = findViewById(R.id.v_today_red_dot);
		vRedDot.setVisibility(View.INVISIBLE);
		MainActivity mainActivity = (MainActivity)getHost();
		SDiscoveryActivity.startActivity(mainActivity, null);
	}

	private void openSetCupDialog(final Cup cup) {
		MainActivity mainActivity = (MainActivity)getHost();
		if (mainActivity == null) return;

		SetCupDialog.showDialog(mainActivity, cup, (newCup)-> {
			// The target button is read when the editor reports, not when it opened; if it is -1
			// by then, the new cup is discarded.
			final int btnIndex = mCurBtnIndex;
			if (btnIndex >= 0 && btnIndex < BUTTON_NUM) {
				Configs.setPadIcon(btnIndex, newCup.iconId);
				Configs.setPadMl(mCurBtnIndex, newCup.getMl());
				// The changed settings are uploaded and the page is redrawn from Configs, which
				// refreshes the edited button.
				mainActivity.uploadParams();
				update();
			}
			// The pending index is cleared whether or not the cup was stored.
			mCurBtnIndex = -1;
		});
	}

	private static void log(String s) {
	}
}
