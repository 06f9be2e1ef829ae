/*
 * Shows the drinking history of the currently selected user: an all-time volume total with a
 * water-balance verdict, all-time day counts and amounts, the same counts for the current week,
 * and today's entries as a list whose items can be removed after confirmation. init wires the user
 * picker, share button and scroll frame. update refreshes the picker and then redraws the four
 * sections, and picking another user runs the same four redraws. Every figure is read from the
 * shared DataController instance, and a removal there is followed by a notification and widget
 * refresh and a full update.
 */
package com.velsadex.qwater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.SShadowView;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.List;

public class PageRecords extends SPageFragmentBase {
	private static final String TAG = "PageRecords";
	private static final boolean DEBUG = false;

	/**
	 * Shared data source, assigned in init only when a host activity is present.
	 */
	private DataController mDc;
	private UserSelView mUsv;

	public PageRecords() {
		super(R.layout.page_records);
	}

	@Override
	protected void init() {
		log("init");

		MainActivity mainActivity = (MainActivity)getHost();
		if (mainActivity != null) {
			mDc = DataController.getInstance(mainActivity);

			mUsv = findViewById(R.id.usv_records_user_sel);
			mUsv.setup(mainActivity, findViewById(R.id.sv_records_frame));
			// Picking another user redraws the all-time sum, the details, the week and today's list
			// for that user.
			mUsv.setEventHandler((index)-> {
				mDc.setCurUser(index);
				updateAllSum();
				updateAllDetails();
				updateWeeklyReport();
				updateDayReport();
			});

			TextView tvAllTimeSum = findViewById(R.id.tv_records_all_sum);
			tvAllTimeSum.setTypeface(Configs.getFont(mainActivity, Configs.FONT_TITLE_NUMBER));
		}

		findViewById(R.id.sib_records_share).setOnClickListener(v -> {
			share();
			mUsv.hide();
		});

		ScrollView sv = findViewById(R.id.sv_records_frame);
		sv.setOnClickListener((v) -> mUsv.hide());
		sv.getViewTreeObserver().addOnScrollChangedListener(() -> mUsv.hide());
	}

	@Override
	public void update() {
		log("update");

		// The picker is refreshed first, then the four sections are redrawn in the same order the
		// user-change handler uses.
		mUsv.update();

		updateAllSum();
		updateAllDetails();
		updateWeeklyReport();
		updateDayReport();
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

	private void share() {
		MainActivity mainActivity = (MainActivity)getHost();
		ShareActivity.startActivityForResult(mainActivity);
	}

	/**
	 * Picks a unit by size and truncates, rather than rounds, the shown decimals, then sets the
	 * balance line from the same total and the day count.
	 */
	private void updateAllSum() {
		int timeSum = mDc.getAllTimeTotal();
		int days = mDc.getTotalDays();

		String strSum;
		String unit;
		// Below 10,000 the total is shown as whole millilitres, e.g. 9999 stays 9999 ml.
		if (timeSum < 10_000) {
			strSum = "" + timeSum;
			unit = getString(R.string.ml);
		} else if (timeSum < 1_000_000) {
			int big = timeSum / 1000;
			int small = (timeSum % 1000) / 100;
			strSum = big + "." + small;
			unit = getString(R.string.litre);
		} else {
			int big = timeSum / 1_000_000;
			int small = (timeSum / 1000) % 1000;
			small /= 10;
			strSum = big + "." + small / 10 + small % 10;
			unit = getString(R.string.kl);
		}

		TextView tv = findViewById(R.id.tv_records_all_sum);
		tv.setText(strSum);
		tv = findViewById(R.id.tv_records_unit);
		tv.setText(unit);

		String strBalance;
		tv = findViewById(R.id.tv_records_water_balance);
		strBalance = getString(R.string.water_balance) + ": ";
		// A level of -1 replaces the whole line with the start-recording prompt; 0 is bad, 1
		// normal and any other value good, each with its own background.
		int balance = DataController.getWaterBalanceLevel(timeSum, days);
		if (balance == -1) {
			strBalance = getString(R.string.start_record_drink);
			tv.setBackgroundResource(R.drawable.xml_water_balance_normal);
		} else {
			switch (balance) {
				case 0:
					strBalance += getString(R.string.wb_bad);
					tv.setBackgroundResource(R.drawable.xml_water_balance_bad);
					break;
				case 1:
					strBalance += getString(R.string.wb_normal);
					tv.setBackgroundResource(R.drawable.xml_water_balance_normal);
					break;
				default:
					strBalance += getString(R.string.wb_good);
					tv.setBackgroundResource(R.drawable.xml_water_balance_good);
					break;
			}
		}
		tv.setText(strBalance);
	}

	private void updateAllDetails() {
		int cnt;
		String str;
		TextView tv;

		cnt = mDc.getTotalDays();
		str = cnt + "";
		// Only counts above 1 take the plural string, so both 0 and 1 use the singular one,
		// appended with no space.
		str += (cnt > 1? getString(R.string.days):getString(R.string.day));
		tv = findViewById(R.id.tv_records_days);
		tv.setText(str);
		
		cnt = mDc.getAchieveDays();
		str = cnt + "";
		str += (cnt > 1? getString(R.string.days):getString(R.string.day));
		tv = findViewById(R.id.tv_records_achieves);
		tv.setText(str);
		
		cnt = mDc.getAvgMl();
		str = cnt + "" + getString(R.string.ml);
		tv = findViewById(R.id.tv_records_avg);
		tv.setText(str);
		
		cnt = mDc.getTopMl();
		str = cnt + "" + getString(R.string.ml);
		tv = findViewById(R.id.tv_records_top);
		tv.setText(str);
	}

	/**
	 * Weekly figures are keyed by a start day computed as today's day number minus its weekday
	 * value, e.g. 100 and 3 give 97.
	 */
	private void updateWeeklyReport() {
		int depoch = SDateTime.getDepoch(0);
		int weekday = SDateTime.getDepochWeekday(depoch);
		int monday = depoch - weekday;

		int cnt;
		String str;
		TextView tv;

		cnt = mDc.getWeekTotalDays(monday);
		str = cnt + "";
		str += (cnt > 1? getString(R.string.days):getString(R.string.day));
		tv = findViewById(R.id.tv_records_days_wk);
		tv.setText(str);

		cnt = mDc.getWeekAchieveDays(monday);
		str = cnt + "";
		str += (cnt > 1? getString(R.string.days):getString(R.string.day));
		tv = findViewById(R.id.tv_records_achieves_wk);
		tv.setText(str);

		cnt = mDc.getWeekAvgMl(monday);
		str = cnt + "" + getString(R.string.ml);
		tv = findViewById(R.id.tv_records_avg_wk);
		tv.setText(str);

		cnt = mDc.getWeekTopMl(monday);
		str = cnt + "" + getString(R.string.ml);
		tv = findViewById(R.id.tv_records_top_wk);
		tv.setText(str);
	}

	private void updateDayReport() {
		List<SListViewItem> items = mDc.getTodayReport();
		View lay = findViewById(R.id.lay_records_day_report);
		// With no entries for today the whole report block is removed from the layout rather than
		// shown empty.
		if (items.size() > 0) {
			SShadowView ssv = findViewById(R.id.ssv_records_day_report);
			ViewGroup.LayoutParams lp = ssv.getLayoutParams();
			lp.height = 10;
			ssv.setLayoutParams(lp);

			lay.setVisibility(View.VISIBLE);
			setupEventHandler(items);
			SListView sv = findViewById(R.id.slv_reports_day_report);
			sv.init(items, DayReportItem.getLayoutResMap());

			ssv.setTarget(lay);
		} else {
			lay.setVisibility(View.GONE);
		}
	}

	private void setupEventHandler(List<SListViewItem> items) {
		// Every item from the today report is cast to DayReportItem, so the report must contain
		// only that type.
		for (SListViewItem item : items) {
			((DayReportItem)item).setEventHandler(this::askRemoveItem);
		}
	}

	/**
	 * Asks for confirmation; only result 1 from the prompt removes the record, identified by its
	 * id, day, amount and creation time.
	 */
	private void askRemoveItem(final DayReportItem item) {
		MainActivity mainActivity = (MainActivity)getHost();
		if (mainActivity != null) {
			SPromptWindow pw = new SPromptWindow(mainActivity);
			pw.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
			pw.setOnWindowClosed((result)-> {
				if (result == 1) {
					DataController dc = DataController.getInstance(mainActivity);
					dc.removeRecord(item.id, item.depoch, item.ml, item.createdAt);
					// After removal the service notification and widgets are refreshed, and update
					// redraws this page from the changed data.
					DataController.updateServiceNotification(mainActivity);
					DataController.updateWidgets(mainActivity);
					update();
				}
			});
			pw.open(0, getString(R.string.remove_record_question), null);
		}
	}

	private static void log(String s) {
	}
}
