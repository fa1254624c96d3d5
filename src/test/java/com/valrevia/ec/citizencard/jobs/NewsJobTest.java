/*
 * Robolectric tests of the news screen: catalogues shown as tabs, each list newest first, pull
 * down for newer items, pull up for older ones, opening an article, the "name" extra picking a
 * tab, and the cached lists offline. shownList finds the selected tab's ListView, titles reads
 * every item of its adapter, await runs the main looper a task at a time with the clock moving,
 * and drag sends a finger's gesture to the list's frame. The first test publishes one notice on
 * the server, and tearDown withdraws it using the value publishNews returned, so other tests still
 * see the original three.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.follow;
import static com.valrevia.ec.citizencard.jobs.Ui.started;
import static com.valrevia.ec.citizencard.jobs.Ui.tap;
import static com.valrevia.ec.citizencard.jobs.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.NewsApiObj;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.NewsInfoActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.fragment.NewsActivity;

import stubserver.AppBackend;
import zendavan.valrevia.ec.tabnav.widget.TpgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J16: news by catalogue, newest first, with pull down, load-more and the cache. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The government catalogue's notices on the server, newest first; tests compare the list to
     * this order.
     */
    private static final List<String> GOVERNMENT = Arrays.asList(
            "市民卡线上申领服务正式开通", "社保卡与市民卡信息合并办理说明", "关于市民卡服务网点调整营业时间的公告");

    @Before
    public void setUp() {
        TestServer.get();
        Ui.online();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    /**
     * Zero unless a test published news; tearDown only withdraws when it is above zero.
     */
    private int published;

    @After
    public void tearDown() {
        Ui.online();
        if (published > 0) {
            AppBackend.withdrawNews(TestServer.get(), published);
        }
    }

    /** The list of the page whose tab is selected, once it shows rows. */
    private static ListView shownList(NewsActivity news) {
        // The pager is the tab view's second child; the catalogue tabs come before it.
        ViewPager pager = (ViewPager) ((ViewGroup) news.findViewById(R.id.tv_content)).getChildAt(1);
        // The adapter is only set once the catalogues have arrived.
        TestServer.waitFor(() -> pager.getAdapter() != null);
        // getItem returns the fragment at the selected position, whose view holds that tab's list.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ListView list = page.getView().findViewById(R.id.news_list);
        // isShown and a child row mean the list has been laid out with data.
        TestServer.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads every item from the adapter, not only the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsApiObj) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Runs the main looper until the condition holds, a task at a time with the clock moving on: the list's frame
     * animates by re-posting itself at once, which a plain idle() would repeat without end.
     */
    private static void await(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each round runs at most 5000 tasks and moves the clock 2 ms per task, so up to 10 s
            // of clock per round; the cap stops a task that re-posts itself from looping forever.
            for (int i = 0; i < 5000 && !main.isIdle(); i++) {
                main.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            }
            // The 20 ms real sleep lets worker threads deliver answers before the condition is
            // checked again against the 15 s real limit.
            SystemClock.sleep(20);
        }
    }

    /** A finger's vertical drag on the list's frame, from one height to another. */
    private static void drag(View frame, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        // Times start at the current uptime so the events look like one fresh gesture to the
        // frame.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves 10 ms apart, each a twentieth of the way: from 20 to 420 they land at
            // 40, 60, up to 420 at 200 ms.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
        }
        // Lifting the finger 220 ms after the touch ends the gesture and starts the refresh.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void readsTheNoticesNewestFirstPullsForMoreAndOpensAnArticle() {
        ActivityController<MainActivity> home = Screens.start(MainActivity.class).visible();
        // Tapping the notice header on the main screen opens the news screen.
        tap(home.get().findViewById(R.id.rl_title));
        NewsActivity news = follow(home.get(), NewsActivity.class);
        ListView list = shownList(news);
        // The three catalogue names appear as tabs.
        assertTrue(texts(news.findViewById(R.id.tv_content)).containsAll(Arrays.asList("政务公告", "城市资讯", "便民提示")));
        assertEquals(GOVERNMENT, titles(list));

        // The list's parent handles the pull gestures, so touches go to it and not to the list.
        View frame = (View) list.getParent();
        drag(frame, 20, 420); // pull down: nothing newer
        // The waits go through await because the frame keeps re-posting its animation.
        await(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> list.getTop() == 0); // the header has closed again
        // Published only now, after the first pull found nothing newer.
        published = AppBackend.publishNews(TestServer.get(), 1, "市民卡新增扫码乘车功能", "即日起可扫码乘车。");
        drag(frame, 20, 420); // pull down: the newer notice goes in front of those shown
        // Four items means the new notice has been added.
        await(() -> titles(list).size() == 4);
        List<String> all = new ArrayList<>(GOVERNMENT);
        all.add(0, "市民卡新增扫码乘车功能");
        // The new notice stands first, in front of the three shown before.
        assertEquals(all, titles(list));
        await(() -> list.getTop() == 0);
        drag(frame, 300, 100); // pull up at the end: nothing older
        await(() -> "无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));

        // Position 1 is the second title: "市民卡线上申领服务正式开通" now that the new notice is first.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent article = started(news, NewsInfoActivity.class);
        assertEquals(TestServer.get().baseUrl() + "/app/news/3.html", article.getStringExtra("url"));
    }

    @Test
    public void theExtraSelectsItsCatalogueAndOfflineTheCacheShows() {
        // The "name" extra picks the catalogue tab the screen opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("name", "城市资讯");
        ActivityController<NewsActivity> online = Screens.start(NewsActivity.class, intent).visible();
        ListView list = shownList(online.get());
        // "城市资讯" is the second tab, so the pager opens on index 1.
        assertEquals(1, ((TpgView) online.get().findViewById(R.id.tv_content)).getCurrentPager());
        assertEquals(Arrays.asList("城市图书馆推出市民卡借阅服务", "全市新增二十处公共自行车站点", "地铁三号线南延段开通运营"),
                titles(list));

        // offline: the cached catalogues (on their first tab) and the first tab's cached list
        Ui.offline();
        // A second news screen with the same extra, opened while the first is still open; the
        // Screens rule closes both.
        NewsActivity news = Ui.open(NewsActivity.class, intent);
        assertEquals(GOVERNMENT, titles(shownList(news)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the failed refresh says so
    }
}
