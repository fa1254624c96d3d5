/*
 * Checks the app's start: the splash, the one-time guide, the four main tabs, the no-network
 * dialog and leaving by pressing Back twice. afterSplash advances the main looper past the splash
 * delay and returns the intent the splash started, which the test then opens itself with
 * Screens.open. The isFirstUseApp preference decides between the guide and the tabs. The visits
 * recorded by the stub backend are counted before and after a start. setUp logs out and clears
 * FragmentFactory, so each test gets fresh tab fragments.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.captainjacksparrow.util.PreferencesUtil;
import com.google.gson.JsonObject;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.fragment.CardManagerFragment;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.fragment.HomeFragmentb;
import com.valrevia.ec.citizencard.ui.fragment.LifeFragment;
import com.valrevia.ec.citizencard.ui.fragment.MineFragment;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.AppBackend;

/** J1: the splash, the first-run guide, the four tabs, no network and leaving with Back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * These are the three permissions the splash asks for, and the tests grant or deny all of them
     * together.
     */
    private static final String[] SPLASH_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    /** Lets the splash's delay run and returns the screen it opened. */
    private static Intent afterSplash(Activity splash) {
        // 2.6 seconds of looper time covers the splash's delayed step, after which the splash must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartReportsTheVisitAndGoesThroughTheGuideToTheTabs() {
        shadowOf(app).grantPermissions(SPLASH_PERMISSIONS);
        PreferencesUtil.put("isFirstUseApp", true);
        // The visit list is counted first, so the wait below looks only for a visit added by this
        // start.
        int visits = AppBackend.visits(TestServer.get()).size();

        SplashActivity splash = Screens.open(SplashActivity.class);
        TestServer.waitFor(() -> AppBackend.visits(TestServer.get()).size() > visits);
        List<JsonObject> reported = AppBackend.visits(TestServer.get());
        JsonObject visit = reported.get(reported.size() - 1);
        // The newest visit carries the app version 1.0 and an os value beginning with Android.
        assertEquals("1.0", visit.get("app_version").getAsString());
        assertTrue(visit.get("os").getAsString().startsWith("Android"));

        Intent guide = afterSplash(splash);
        assertEquals(AppGuideActivity.class.getName(), guide.getComponent().getClassName());
        AppGuideActivity guideActivity = Screens.open(AppGuideActivity.class, guide);
        // Tapping the guide's skip link clears isFirstUseApp and opens MainActivity.
        guideActivity.findViewById(R.id.tv_jump).performClick();
        assertFalse(PreferencesUtil.get("isFirstUseApp", true));
        assertTrue(guideActivity.isFinishing());
        Intent main = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Screens.open(MainActivity.class, main);
        TabLayoutView tabs = activity.findViewById(R.id.llTabLayout);
        Class<?>[] shown = {HomeFragmentb.class, LifeFragment.class, CardManagerFragment.class, MineFragment.class};
        // Tabs are clicked from the last to the first, and each tab's fragment is found by its
        // index used as a tag. Every other tab's fragment has to be either not added yet (null) or
        // hidden.
        for (int i = shown.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            assertTrue(shown[i].isInstance(fragment));
            assertTrue(fragment.isVisible());
            for (int j = 0; j < shown.length; j++) {
                Fragment other = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(j));
                assertTrue(j == i || other == null || other.isHidden());
            }
        }
    }

    @Test
    public void laterStartWithPermissionsRefusedOpensTheTabsWithoutAVisit() {
        shadowOf(app).denyPermissions(SPLASH_PERMISSIONS);
        // With isFirstUseApp false, the splash goes straight to the tabs.
        PreferencesUtil.put("isFirstUseApp", false);
        int visits = AppBackend.visits(TestServer.get()).size();

        SplashActivity splash = Screens.open(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // All three permissions are asked for at once, and the test refuses each one.
        assertEquals(SPLASH_PERMISSIONS.length, asked.requestedPermissions.length);
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        Intent next = afterSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Refused permissions still lead to MainActivity, but no visit is reported.
        assertEquals(visits, AppBackend.visits(TestServer.get()).size());
    }

    @Test
    public void withoutNetworkTheTabsSayItAndBackTwiceWithinFiveSecondsLeaves() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is dropped and CONNECTIVITY_ACTION is sent, so the app clears
        // MyApplication.isHaveNet once the looper delivers the broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isHaveNet);

        MainActivity activity = Screens.open(MainActivity.class);
        // MainActivity shows a dialog whose message is 无网络连接.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_message) != null
                && "无网络连接".equals(((TextView) d.findViewById(R.id.tv_message)).getText().toString())));

        // The first Back only shows the toast and opens a five-second window.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After six seconds the window has passed, so the next Back counts as a first press again
        // and the screen stays. The third Back, straight after it, finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
