/*
 * Fills a shareable summary screen from DataController. update sets the number font, then
 * refreshes the all-time total, the all-time day and amount stats, this week's stats and today's
 * report list. mDc is fetched in onCreate and read by each refresh method. getInfoString supplies
 * the caption from the with-you day count, while the sharing itself comes from SShareActivityBase.
 */
package com.velsadex.qwater;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SShadowView;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.List;

public class ShareActivity extends SShareActivityBase {
    private static final String TAG = "ShareActivity";
    private static final boolean DEBUG = false;

    private DataController mDc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDc = DataController.getInstance(this);
    }

    @Override
    protected void update() {
        // The title-number font is applied to the total view before updateAllSum sets its text.
        TextView tv = findViewById(R.id.tv_share_all_sum);
        Typeface tf = Configs.getFont(this, Configs.FONT_TITLE_NUMBER);
        tv.setTypeface(tf);

        updateAllSum();
        updateAllDetails();
        updateWeeklyReport();
        updateDayReport();
    }

    @Override
    protected String getInfoString() {
        DataController dc = DataController.getInstance(this);
        int days = dc.getWithYouDays();
        // One day or fewer uses the logo text. Otherwise the count replaces the "XX" marker; for
        // example, 5 days gives the with-you string with "5" in place of "XX".
        if (days <= 1) {
            return getString(R.string.text_logo);
        }
        return getString(R.string.slib_with_you_info).replace("XX", "" + days);
    }

    @Override
    protected void hideBeforeShare() {

    }

    @Override
    protected void showAfterShare() {

    }

    /**
     * Formats the all-time total, truncating rather than rounding. Below 10000 it shows as ml
     * (9500 gives "9500"). Below 1,000,000 it shows as litres with one decimal (12345 gives 12 and
     * 345 / 100 = 3, so "12.3"). Otherwise it shows as kl with two decimals (2345678 gives 2, then
     * 23 % 10 = 3 and 234 % 10 = 4, so "2.34").
     */
    private void updateAllSum() {
        int allTimeTotal = mDc.getAllTimeTotal();
        int days = mDc.getTotalDays();

        String val;
        String unit;
        if (allTimeTotal < 10000) {
            val = allTimeTotal + "";
            unit = getString(R.string.ml);
        } else if (allTimeTotal < 1000000) {
            val = (allTimeTotal / 1000) + "." + (allTimeTotal % 1000 / 100);
            unit = getString(R.string.litre);
        } else {
            val = (allTimeTotal / 1000000) + "." + (allTimeTotal / 100000 % 10) + (allTimeTotal / 10000 % 10);
            unit = getString(R.string.kl);
        }
        TextView tvAllSum = findViewById(R.id.tv_share_all_sum);
        tvAllSum.setText(val);
        TextView tvUnit = findViewById(R.id.tv_share_unit);
        tvUnit.setText(unit);

        TextView tvBalance = findViewById(R.id.tv_share_water_balance);
        String balance = getString(R.string.water_balance) + ": ";
        // Level -1 replaces the whole label with the start-recording prompt. Levels 0, 1 and 2
        // append bad, normal or good to the prefix, and any other value is treated as good through
        // the default case.
        int waterBalanceLevel = DataController.getWaterBalanceLevel(allTimeTotal, days);
        switch (waterBalanceLevel) {
            case -1:
                balance = getString(R.string.start_record_drink);
                tvBalance.setBackgroundResource(R.drawable.xml_water_balance_normal);
                break;
            case 0:
                balance += getString(R.string.wb_bad);
                tvBalance.setBackgroundResource(R.drawable.xml_water_balance_bad);
                break;
            case 1:
                balance += getString(R.string.wb_normal);
                tvBalance.setBackgroundResource(R.drawable.xml_water_balance_normal);
                break;
            default:
            case 2:
                balance += getString(R.string.wb_good);
                tvBalance.setBackgroundResource(R.drawable.xml_water_balance_good);
                break;
        }
        tvBalance.setText(balance);
    }

    private void updateAllDetails() {
        int days = mDc.getTotalDays();
        TextView tvDays = findViewById(R.id.tv_share_days);
        // The singular unit is used only for counts of 0 or 1; anything above 1 uses the plural.
        tvDays.setText("" + days + (days > 1 ? getString(R.string.days) : getString(R.string.day)));

        int achieves = mDc.getAchieveDays();
        TextView tvAchieves = findViewById(R.id.tv_share_achieves);
        tvAchieves.setText("" + achieves + (achieves > 1 ? getString(R.string.days) : getString(R.string.day)));

        int avg = mDc.getAvgMl();
        TextView tvAvg = findViewById(R.id.tv_share_avg);
        tvAvg.setText("" + avg + getString(R.string.ml));

        int top = mDc.getTopMl();
        TextView tvTop = findViewById(R.id.tv_share_top);
        tvTop.setText("" + top + getString(R.string.ml));
    }

    private void updateWeeklyReport() {
        // Subtracting the weekday offset from the getDepoch(0) day gives the week's head day,
        // which keys all four weekly queries.
        int date = SDateTime.getDepoch(0);
        int weekHead = date - SDateTime.getDepochWeekday(date);

        int days = mDc.getWeekTotalDays(weekHead);
        TextView tvDays = findViewById(R.id.tv_share_days_wk);
        tvDays.setText("" + days + (days > 1 ? getString(R.string.days) : getString(R.string.day)));

        int achieves = mDc.getWeekAchieveDays(weekHead);
        TextView tvAchieves = findViewById(R.id.tv_share_achieves_wk);
        tvAchieves.setText("" + achieves + (achieves > 1 ? getString(R.string.days) : getString(R.string.day)));

        int avg = mDc.getWeekAvgMl(weekHead);
        TextView tvAvg = findViewById(R.id.tv_share_avg_wk);
        tvAvg.setText("" + avg + getString(R.string.ml));

        int top = mDc.getWeekTopMl(weekHead);
        TextView tvTop = findViewById(R.id.tv_share_top_wk);
        tvTop.setText("" + top + getString(R.string.ml));
    }

    private void updateDayReport() {
        List<SListViewItem> reports = mDc.getTodayReport();

        View dayReport = findViewById(R.id.lay_share_day_report);

        // Only a non-empty report list shows the section; it is made visible and the list filled
        // before the shadow is pointed at it.
        if (reports.size() > 0) {
            //force SShadowView's size change
            SShadowView ssv = findViewById(R.id.ssv_share_day_report);
            ViewGroup.LayoutParams lp = ssv.getLayoutParams();
            lp.height = 10;
            ssv.setLayoutParams(lp);
            dayReport.setVisibility(View.VISIBLE);
            SListView slv = findViewById(R.id.slv_reports_day_report);
            slv.init(reports, DayReportItem.getLayoutResMap());
            // Called last, after the section is visible and holds its items.
            ssv.setTarget(dayReport);
        } else {
            dayReport.setVisibility(View.GONE);
        }
    }

    /**
     * Opens this screen through the base class's launch helper with an explicit intent.
     */
    public static void startActivityForResult(final SActivityBase activity) {
        startActivityForResult(activity, new Intent(activity, ShareActivity.class));
    }

    private static void log(String msg) {
    }
}
