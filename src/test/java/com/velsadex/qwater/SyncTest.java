/*
 * Runs the app against a local stub API server on port 8765 to check the sync paths. These are:
 * uploading a changed goal, applying only a newer server copy of the params, clearing the account
 * when the server rejects it, and showing server-driven red dots. A signed-in account is saved
 * through SUserAcc before the main screen starts. Each test starts the stub server and stops it
 * afterwards. waitFor polls in real time because the HTTP calls run off the main thread.
 */
package com.velsadex.qwater;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.velsadex.slib.info.SUserAcc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The server is started fresh in setUp and stopped in tearDown, so no stored params carry over
     * between tests.
     */
    private StubApiServer mServer;

    @Before
    public void setUp() throws IOException {
        TestSupport.resetDataController();
        mServer = StubApiServer.start(new String[]{"--port", "8765", "--acc", "7:tok7", "--reddot", "7:65536",
                "--item", "1700000000"});
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The stub server's account is 7 with token "tok7", so any other token is rejected.
     */
    private static void signIn(String token) {
        SUserAcc a = new SUserAcc();
        a.id = 7;
        a.token = token;
        a.save();
    }

    /**
     * The params are posted as a form with the account id and token, and the JSON is URL-encoded.
     * Reading the response is what makes the request complete.
     */
    private static void storeOnServer(Params p) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/groups/setparams").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("id=7&token=tok7&params=" + URLEncoder.encode(new Gson().toJson(p), "UTF-8")).getBytes());
        c.getInputStream().close();
    }

    // A goal picked on the Plan page is uploaded; a newer server copy is applied on the next stat query, an equal one not.
    @Test
    public void goalUploadsAndNewerServerCopyIsApplied() throws IOException {
        signIn("tok7");
        MainActivity a = TestSupport.startMain().get();
        // Starting the signed-in app uploads a first copy of the params.
        TestSupport.waitFor(() -> mServer.stored(7) != null);
        TestSupport.openTab(a, 1);
        // Picker value 25 is stored as a 2500 ml goal, so one picker step is 100 ml.
        TestSupport.pickNumber(a, R.id.lay_plan_goal, 25);
        // The upload of the change is posted with a delay, so the clock is advanced past it.
        TestSupport.advance(1100);
        TestSupport.waitFor(() -> mServer.stored(7).contains("\"userGoal\":2500"));

        Params p = new Params(mServer.stored(7));
        // The timestamp is left unchanged, so this copy is no newer than the app's.
        p.userGoal = 4000;
        storeOnServer(p);
        View faqTabDot = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.slib_avt_lay_nav)).getChildAt(3)).getChildAt(2);
        // The dot is hidden first, so seeing it shown again proves that the next stat query's
        // reply has been handled.
        faqTabDot.setVisibility(View.GONE);
        TestSupport.advance(120_000);
        TestSupport.waitFor(() -> faqTabDot.getVisibility() == View.VISIBLE);
        // The server copy's timestamp equals the local one, so its 4000 goal is ignored.
        assertEquals(2500, Configs.getUserGoal());

        // Raising the timestamp makes the server copy newer, so it is applied on the following
        // query.
        p.timestamp++;
        p.userGoal = 3000;
        storeOnServer(p);
        TestSupport.advance(120_000);
        TestSupport.waitFor(() -> Configs.getUserGoal() == 3000);
    }

    // The server's err 100007 on the stat query clears the stored account.
    @Test
    public void rejectedAccountIsCleared() {
        signIn("wrong");
        TestSupport.startMain();
        TestSupport.waitFor(() -> {
            SUserAcc u = new SUserAcc();
            u.load();
            // An id of 0 after reloading means the stored account was cleared.
            return u.id == 0;
        });
    }

    // The server's bit 65536 dots FAQ on Me and its tab (not works); new content dots Today's content button.
    @Test
    public void serverRedDotsShow() {
        signIn("tok7");
        MainActivity a = TestSupport.startMain().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.v_today_red_dot).getVisibility() == View.VISIBLE);
        TestSupport.openTab(a, 3);
        ViewGroup nav = a.findViewById(R.id.slib_avt_lay_nav);
        TestSupport.waitFor(() -> ((ViewGroup) nav.getChildAt(3)).getChildAt(2).getVisibility() == View.VISIBLE);
        // The works row stays undotted while the FAQ row is dotted.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rdtv_me_faq).findViewById(R.id.slib_rdtv_dot).getVisibility());
        assertEquals(View.GONE,
                a.findViewById(R.id.rdtv_me_authors_works).findViewById(R.id.slib_rdtv_dot).getVisibility());
    }
}
