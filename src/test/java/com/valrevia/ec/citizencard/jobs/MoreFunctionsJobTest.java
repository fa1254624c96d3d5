/*
 * Robolectric tests of the "更多" screen and the my-apps editor, on a 1200dp-tall screen so all
 * groups are laid out at once. openMore goes from the main screen, once its apps have loaded, to
 * the groups screen and waits until the groups show; homeApps brings the main screen back through
 * stop, restart and resume and returns the grid's new labels. The edit tests log in first, change
 * my apps, and then read the result on the main screen and in MyApplication.mUserInfo. One test
 * points the server setting at a bare socket that never answers to make the my-apps query fail.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.follow;
import static com.valrevia.ec.citizencard.jobs.Ui.started;
import static com.valrevia.ec.citizencard.jobs.Ui.tap;
import static com.valrevia.ec.citizencard.jobs.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.EditMyAppActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.MoreFunctionsActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

/** J13: more functions from home's "更多", and editing my apps (on a tall screen, where all groups show). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MoreFunctionsJobTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Set by openMore and read by homeApps and the tests, so homeApps only works after openMore.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        TestServer.get();
        Ui.online();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    private MoreFunctionsActivity openMore() {
        home = Screens.start(MainActivity.class).visible();
        RecyclerView grid = home.get().findViewById(R.id.grid_recycler);
        // Waiting for more than one item makes sure "更多" is in a grid that has finished loading.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        Ui.tap(home.get(), "更多");
        MoreFunctionsActivity more = follow(home.get(), MoreFunctionsActivity.class);
        // "政务服务" is one of the group names, so its presence means the groups have arrived.
        TestServer.waitFor(() -> texts(more.getWindow().getDecorView()).contains("政务服务"));
        return more;
    }

    private List<String> homeApps() {
        // Going through stop, restart and resume has the main screen ask for my apps again.
        home.stop().restart().resume();
        RecyclerView grid = home.get().findViewById(R.id.grid_recycler);
        List<String> before = texts(grid);
        // Waits until the labels differ from before, so callers must have changed my apps; an
        // unchanged set fails after waitFor's 15 s.
        TestServer.waitFor(() -> !texts(grid).equals(before));
        return texts(grid);
    }

    @Test
    public void guestOpensAnAppOfAGroupOrIsSentToLogin() {
        MoreFunctionsActivity more = openMore();
        List<String> shown = texts(more.getWindow().getDecorView());
        // The message prints the whole shown list when a label is missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("交通出行", "地铁线路", "便民生活", "图书借阅", "公积金查询")));
        // A guest is offered no edit button.
        assertTrue(!shown.contains("编辑"));
        Ui.tap(more, "地铁线路");
        Intent app = started(more, cordova.MainActivity.class);
        assertEquals(TestServer.get().baseUrl() + "/app/page/metro.html", app.getStringExtra("url"));
        assertEquals("地铁线路", app.getStringExtra("title"));
        Ui.tap(more, "公积金查询");
        // As a guest, this group app needs a login and starts the login screen.
        started(more, PwdLoginActivity.class);
    }

    @Test
    public void aFailedMyAppQueryIsToldAndTheGroupsStillShow() throws IOException {
        // Port 0 takes any free port; the socket accepts connections but never speaks HTTP.
        try (ServerSocket down = new ServerSocket(0)) {
            // accept() below gives up with an IOException after 15 s if no request arrives, rather
            // than blocking the test.
            down.setSoTimeout(15000);
            // Points the app at the socket for this test only; FreshTestState resets the setting
            // through TestServer.settings() before the next test.
            System.setProperty(ReplacementServer.SETTING, "http://127.0.0.1:" + down.getLocalPort());
            MoreFunctionsActivity more = Screens.open(MoreFunctionsActivity.class);
            // The first connection is the my-app query made as the screen opens.
            Socket myApps = down.accept();
            Ui.online();
            myApps.close(); // the my-app query ends without an answer
            TestServer.waitFor(() -> texts(more.getWindow().getDecorView()).containsAll(Arrays.asList("交通出行", "政务服务")));
        }
        // The failure is reported in a dialog whose message is the text for a missing network.
        TextView told = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(ErrorToastUtil.getMsgByErrorcode(HttpCenter.CODE_NO_NETWORK), told.getText().toString());
    }

    @Test
    public void userEditsMyAppsAndHomeShowsTheNewSet() {
        // Logging in gives the groups screen its edit button.
        TestUsers.loggedIn("abc123");
        MoreFunctionsActivity more = openMore();
        Ui.tap(more, "编辑");
        EditMyAppActivity edit = follow(more, EditMyAppActivity.class);
        View mine = edit.findViewById(R.id.recyclerview_edit_myapp);
        // The editor starts from the three default apps.
        assertEquals(Arrays.asList("公交查询", "生活缴费", "社保查询"), texts(mine));
        Ui.tap(edit, "公交查询"); // the first one shown is in my apps: removed
        Ui.tap(edit, "地铁线路"); // added
        Ui.tap(edit, "公积金查询"); // added, needs a login
        // The remaining apps keep their order and the added ones follow in the order they were
        // tapped.
        assertEquals(Arrays.asList("生活缴费", "社保查询", "地铁线路", "公积金查询"), texts(mine));
        tap(edit.findViewById(R.id.tv_complete));
        // Completing saves and finishes the editor; isFinishing turns true once the save has come
        // back.
        TestServer.waitFor(edit::isFinishing);
        // With apps left, the user's delete flag is "NO"; the next test shows "YES" when all are
        // removed.
        assertEquals("NO", MyApplication.mUserInfo.getDelete());
        // The main screen lists the new set with "更多" last.
        assertEquals(Arrays.asList("生活缴费", "社保查询", "地铁线路", "公积金查询", "更多"), homeApps());
        MyApplication.saveLoginInfo(false, null); // logged out: the added app still asks for a login
        Ui.tap(home.get(), "公积金查询");
        started(home.get(), PwdLoginActivity.class);
    }

    @Test
    public void userRemovesAllAppsAndHomeShowsOnlyMore() {
        TestUsers.loggedIn("abc123");
        MoreFunctionsActivity more = openMore();
        Ui.tap(more, "编辑");
        EditMyAppActivity edit = follow(more, EditMyAppActivity.class);
        View mine = edit.findViewById(R.id.recyclerview_edit_myapp);
        // Taps every app shown at the start, removing all of them.
        for (String app : texts(mine)) {
            Ui.tap(edit, app);
        }
        tap(edit.findViewById(R.id.tv_complete));
        TestServer.waitFor(edit::isFinishing);
        assertEquals("YES", MyApplication.mUserInfo.getDelete());
        // With no apps left, only the "更多" tile remains on the main screen.
        assertEquals(Arrays.asList("更多"), homeApps());
    }
}
