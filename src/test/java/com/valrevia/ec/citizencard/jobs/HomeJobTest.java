/*
 * Robolectric tests of the main screen's home tab against the replacement server: the apps grid,
 * the banner pager, the notice marquee, the header and the shortcuts, for a guest, a logged-in
 * user and offline. Before each test the server is started, the app is logged out and
 * FragmentFactory is emptied; openHome keeps the controller in a field so a test can destroy the
 * screen itself before the Screens rule closes what is left. Each test waits for the server's
 * answers through TestServer before reading views, then checks the intent that each tap starts.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.started;
import static com.valrevia.ec.citizencard.jobs.Ui.tap;
import static com.valrevia.ec.citizencard.jobs.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.MessagesActivity;
import com.valrevia.ec.citizencard.ui.activity.MyInfoActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.fragment.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** J12: the home tab (my apps, banners, notices, header, shortcuts) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * Needed because openHome starts its screen through Screens.start, which throws without this
     * rule.
     */
    @Rule
    public final Screens screens = new Screens();

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Makes sure the server exists and the settings point at it before the screen makes its
        // first call.
        TestServer.get();
        Ui.online();
        MyApplication.saveLoginInfo(false, null);
        // Empties the factory so the new MainActivity gets its tab fragments afresh and not ones
        // from a screen closed in an earlier test.
        FragmentFactory.getInstace().clear();
    }

    @After
    public void tearDown() {
        Ui.online();
    }

    private MainActivity openHome() {
        // visible() attaches the window so layout, taps and the banner pager work; the controller
        // is kept for tests that destroy the screen.
        controller = Screens.start(MainActivity.class).visible();
        return controller.get();
    }

    private static List<String> apps(MainActivity home) {
        return texts(home.findViewById(R.id.grid_recycler));
    }

    @Test
    public void guestSeesDefaultAppsBannersAndNoticesAndOpensThem() {
        MainActivity home = openHome();
        ViewPager banners = home.findViewById(R.id.vp);
        // The apps, notices and login header are filled from server answers, so the asserts below
        // only hold once those answers have run.
        TestServer.waitForAnswers();
        assertEquals(Arrays.asList("公交查询", "生活缴费", "社保查询", "更多"), apps(home));
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_flag_verify).getVisibility());
        assertTrue(texts(home.findViewById(R.id.marqueeView)).contains("市民卡线上申领服务正式开通"));

        // a banner opens its page; they turn every 4 s
        tap(banners.findViewById(banners.getCurrentItem() % 3));
        // The banner adapter's count is Integer.MAX_VALUE (asserted offline below), so the current
        // position modulo 3 gives the id of the banner on show.
        assertEquals(TestServer.get().baseUrl() + "/app/page/card_apply.html",
                started(home, WebViewActivity.class).getStringExtra("url"));
        // Reaching item 1 within waitFor's 15 s shows the automatic turn is running.
        TestServer.waitFor(() -> banners.getCurrentItem() == 1);

        Ui.tap(home, "公交查询");
        Intent app = started(home, cordova.MainActivity.class);
        assertEquals(TestServer.get().baseUrl() + "/app/page/bus.html", app.getStringExtra("url"));
        assertEquals("公交查询", app.getStringExtra("title"));
        Ui.tap(home, "生活缴费"); // needs login
        // As a guest, the app that needs a login starts the login screen instead of opening.
        started(home, PwdLoginActivity.class);
        tap(home.findViewById(R.id.tv_phone));
        started(home, PwdLoginActivity.class);
        tap(home.findViewById(R.id.iv_message_home));
        started(home, MessagesActivity.class);
        Ui.touch(home.findViewById(R.id.marqueeView));
        // The marquee opens the news screen with its catalogue name in the "name" extra, the extra
        // NewsJobTest uses to pick a tab.
        assertEquals("政务公告", started(home, NewsActivity.class).getStringExtra("name"));
        tap(home.findViewById(R.id.img_applycard1));
        Intent shortcut = started(home, cordova.MainActivity.class);
        // Unlike the apps above, this shortcut's address is fixed and not built from the test
        // server's base URL.
        assertEquals("http://www.citizencard.example/xmt/apply.html", shortcut.getStringExtra("url"));
        assertEquals("普通卡", shortcut.getStringExtra("title"));
    }

    @Test
    public void aBannerTurnQueuedAsTheMainScreenClosesLeavesThePagerAlone() throws InterruptedException {
        MainActivity home = openHome();
        ViewPager banners = home.findViewById(R.id.vp);
        TestServer.waitForAnswers();
        // Wait for the first turn so the rotation is known to be running before looking for the
        // next one.
        TestServer.waitFor(() -> banners.getCurrentItem() == 1);
        // the next turn is posted 4 s later and waits on the main thread while the screen is destroyed
        long end = System.currentTimeMillis() + 8000;
        // Sleeps in real time until the main looper holds a pending task, the next turn; after 8 s
        // the assert below fails with its message.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("no turn was queued", shadowOf(Looper.getMainLooper()).isIdle());
        // Destroys the screen while that turn is still queued on the main looper.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the queued turn after destroy leaves the pager where it was, at item 1.
        assertEquals(1, banners.getCurrentItem());
    }

    @Test
    public void userSeesHeaderAndBadge() {
        // Logging in before opening lets the home read the logged-in user when it is created.
        UserInfo user = TestUsers.loggedIn("abc123");
        MainActivity home = openHome();
        RecyclerView grid = home.findViewById(R.id.grid_recycler);
        // More than one item means the user's apps have arrived, not only the last "更多" tile.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        String mobile = user.getMobile();
        // The header masks the middle four digits: for 13900001000 it shows "139****1000".
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) home.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_flag_verify).getVisibility());
        tap(home.findViewById(R.id.img_flag_verify));
        started(home, IdentityAuthenticationActivity.class);
        tap(home.findViewById(R.id.img_head));
        started(home, MyInfoActivity.class);
        // The same app that sent the guest to login opens directly once logged in.
        Ui.tap(home, "生活缴费");
        assertEquals("生活缴费", started(home, cordova.MainActivity.class).getStringExtra("title"));
    }

    @Test
    public void offlineShowsTheLastAnswers() {
        MainActivity home = openHome();
        TestServer.waitForAnswers();
        // The first, online opening fills the cache that the offline opening below reads.
        controller.destroy();

        Ui.offline();
        // Emptied again so the second screen builds new fragments that load offline.
        FragmentFactory.getInstace().clear();
        home = openHome();
        RecyclerView cached = home.findViewById(R.id.grid_recycler);
        ViewPager cachedBanners = home.findViewById(R.id.vp);
        // Both the grid and the banner pager must be filled from the cache before the asserts.
        TestServer.waitFor(() -> cached.getAdapter().getItemCount() > 1 && cachedBanners.getAdapter() != null);
        assertEquals(Arrays.asList("公交查询", "生活缴费", "社保查询", "更多"), apps(home));
        assertEquals(Integer.MAX_VALUE, cachedBanners.getAdapter().getCount());
        // Notices are not restored offline: only the placeholder entry shows.
        assertEquals(Arrays.asList("暂无公告"), texts(home.findViewById(R.id.marqueeView)));
    }
}
