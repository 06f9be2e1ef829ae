/*
 * Checks where the main screen's buttons lead: the content page, the Records share summary, the Me
 * tab's share actions, and the Me tab's links. Small helpers click a view, let the main looper
 * run, and read the intent the click started. For web screens, the helper builds the target
 * activity from that intent and reads the URL its WebView loaded.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.content.SDiscoveryActivity;
import com.velsadex.slib.platform.SFaq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each test gets a freshly started main screen from setUp, after the DataController reset.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        TestSupport.resetDataController();
        mMain = TestSupport.startMain().get();
    }


    /**
     * Idling after the click lets posted work run before the started intent is read. The result is
     * whatever activity start the shadow recorded next.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The share actions go through a chooser, so this asserts the chooser wrapper and returns the
     * intent inside it.
     */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    /**
     * The helper first asserts that the intent targets cls. It then creates and sets up that
     * activity so its WebView has loaded a page.
     */
    private static String loadedUrl(Intent next, Class<? extends Activity> cls) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        return shadowOf((WebView) a.findViewById(R.id.slib_web_wv)).getLastLoadedUrl();
    }

    // Today's content button opens the content screen, which loads its page and stores the open time.
    @Test
    public void contentButtonOpensDiscovery() {
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.sib_today_content).getVisibility());
        Intent next = click(mMain, R.id.sib_today_content);
        assertEquals("http://localhost:8765/discovery", loadedUrl(next, SDiscoveryActivity.class));
        // The discovery screen stores its open time in its own preferences file, so a positive
        // value shows it was written.
        assertTrue(mMain.getSharedPreferences("slib_discovery", 0).getInt("last_open", 0) > 0);
    }

    // Records' share button opens the summary screen, which shares itself as a PNG image.
    @Test
    public void recordsShareSummaryAsImage() {
        DataController.getInstance(mMain).addRecord(250, 2000);
        TestSupport.openTab(mMain, 2);
        Intent next = click(mMain, R.id.sib_records_share);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertEquals("250", ((TextView) s.findViewById(R.id.tv_share_all_sum)).getText().toString());
        // A single record made today counts as one day.
        assertEquals("1 day", ((TextView) s.findViewById(R.id.tv_share_days)).getText().toString());
        assertEquals("Water Reminder", ((TextView) s.findViewById(R.id.slib_share_tv_info)).getText().toString());

        // The test edits the app's database file directly to age the data. The records' created_at
        // is shifted by 3 × 86400, so the column holds seconds.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mMain.getDatabasePath("slf.qwater").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE records SET created_at = created_at - ?", new Object[]{3 * 86400});
        db.close();
        // The share screen reads the data when it is created, so it is rebuilt from the same
        // intent to pick up the shifted timestamps.
        s = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertEquals("With you for 3 days", ((TextView) s.findViewById(R.id.slib_share_tv_info)).getText().toString());

        // The share button sends the screen as an image through a chooser.
        Intent send = sent(click(s, R.id.slib_share_btn_share));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The image is passed as a content URI under the app's file-provider authority, not as a
        // file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velsadex.qwater.slib.fileprovider", uri.getAuthority());
    }

    // Me's share row and the Me top button share the app as text.
    @Test
    public void meSharesAppText() {
        TestSupport.openTab(mMain, 3);
        String content = mMain.getString(R.string.share_content);
        // The share row and the top button are expected to send exactly the same text.
        for (int id : new int[]{R.id.lay_me_share, com.velsadex.slib.R.id.slib_avt_sib_top}) {
            Intent send = sent(click(mMain, id));
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(content, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    // Me's links open the market page, works, FAQ and terms screens.
    @Test
    public void meLinksOpenScreens() {
        TestSupport.openTab(mMain, 3);
        // Scoring opens the store page for this package through a VIEW intent with a market URI.
        Intent market = click(mMain, R.id.lay_me_score);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velsadex.qwater", market.getDataString());
        assertEquals(SAuthorsWorksActivity.class.getName(), click(mMain, R.id.lay_me_authors_works).getComponent().getClassName());
        assertEquals(STermsOfUseActivity.class.getName(), click(mMain, R.id.lay_me_terms_of_use).getComponent().getClassName());
        assertEquals("http://localhost:8765/faq", loadedUrl(click(mMain, R.id.lay_me_faq), SFaq.class));
    }
}
