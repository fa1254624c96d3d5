/*
 * Robolectric tests of LifeFunctionActivity: one reaches it from the main screen's life tab and
 * checks the apps of the tapped tile's group, the other opens it directly with a title that has no
 * group and checks the empty view. Setup logs the app out and empties FragmentFactory so each test
 * starts as a guest on a fresh main screen, with the replacement server running.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.follow;
import static com.valrevia.ec.citizencard.jobs.Ui.started;
import static com.valrevia.ec.citizencard.jobs.Ui.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.LifeFunctionActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** J15: the life tab's tiles open the group of their name. */
@RunWith(RobolectricTestRunner.class)
public class LifeServicesJobTest {
    @Rule
    public final Screens screens = new Screens();


    @Before
    public void setUp() {
        TestServer.get();
        Ui.online();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    @Test
    public void aTileOpensItsGroupsApps() {
        // visible() gives the window a layout so the tab and tile can be tapped.
        ActivityController<MainActivity> home = Screens.start(MainActivity.class).visible();
        Ui.tap(home.get(), "生活");
        Ui.tap(home.get(), "便民生活");
        LifeFunctionActivity life = follow(home.get(), LifeFunctionActivity.class);
        View list = life.findViewById(R.id.recyclerview_life_function);
        // The list is filled from a server answer, so wait for one of its apps before reading it.
        TestServer.waitFor(() -> texts(list).contains("图书借阅"));
        assertEquals("便民生活", ((android.widget.TextView) life.findViewById(R.id.tv_title)).getText().toString());
        // The group holds exactly these two apps in this order.
        assertEquals(Arrays.asList("生活缴费", "图书借阅"), texts(list));
        Ui.tap(life, "图书借阅");
        Intent app = started(life, cordova.MainActivity.class);
        assertEquals(TestServer.get().baseUrl() + "/app/page/library.html", app.getStringExtra("url"));
        Ui.tap(life, "生活缴费"); // needs login
        // The tile opens one app directly and sends the guest to login for the other.
        started(life, PwdLoginActivity.class);
    }

    @Test
    public void aNameWithNoGroupShowsTheEmptyView() {
        // The "title" extra names the group to show; this one has none on the server.
        LifeFunctionActivity life = Ui.open(LifeFunctionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LifeFunctionActivity.class).putExtra("title", "文化旅游"));
        View empty = life.findViewById(R.id.empty_view);
        // Once the answer arrives the empty view shows and the list is hidden.
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, life.findViewById(R.id.recyclerview_life_function).getVisibility());
    }
}
