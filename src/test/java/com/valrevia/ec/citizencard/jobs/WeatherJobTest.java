/*
 * Opens the life tab of the home screen and checks what it shows for a located city against the
 * stub server's weather. The tests steer the located city through the system property CITY; setUp
 * and tearDown clear it so one test's city never reaches the next. Each test grants or denies the
 * permissions the tab asks for before the location runs. Because the weather arrives
 * asynchronously, each check first waits with TestServer.waitFor for a field to change, not for a
 * fixed time.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J14: the life tab locates the city and shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * System property holding the city the tests pretend the phone is in; unset, the screen
     * locates 厦门市, as the first test expects.
     */
    private static final String CITY = "citizencard.location.city";
    /**
     * The five permissions the life tab asks for, in the order the denial test answers them.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestServer.get();
        // Points the replacement server setting at the stub server's base URL, undoing any
        // Ui.offline left by an earlier test.
        Ui.online();
        System.clearProperty(CITY);
        MyApplication.saveLoginInfo(false, null);
        // Clears the cached fragments so the tab is built afresh for this test's MainActivity.
        FragmentFactory.getInstace().clear();
    }

    @After
    public void tearDown() {
        System.clearProperty(CITY);
    }

    private MainActivity openLife() {
        controller = Screens.start(MainActivity.class).visible();
        // Taps the tab by its label, climbing to the nearest clickable parent of the text.
        Ui.tap(controller.get(), "生活");
        return controller.get();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWeatherOfTheLocatedCity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ASKED);
        MainActivity a = openLife();
        // The temperature reads "--" until the weather answer arrives, so the wait ends on the
        // first real value.
        TestServer.waitFor(() -> !"--".equals(text(a, R.id.tv_temperature)));
        assertEquals("厦门市", text(a, R.id.tv_city));
        assertEquals("24", text(a, R.id.tv_temperature));
        assertEquals("多云", text(a, R.id.tv_weather));
        assertEquals("21℃~27℃", text(a, R.id.tv_today_temperature));
        assertEquals("东南风", text(a, R.id.tv_wind_direction));
        assertEquals("3级", text(a, R.id.tv_wind_power));
        assertEquals("78%", text(a, R.id.tv_humidity));
        assertEquals("中等", text(a, R.id.tv_seeing));
        // The date line only has to start with today's date; what follows it is not checked.
        assertTrue(text(a, R.id.tv_date).startsWith(new SimpleDateFormat("yyyy年MM月dd日").format(new Date())));
        // Compares the resource ids the drawables were created from, so the cloudy weather picks
        // both the cloudy icon and the cloudy background.
        assertEquals(R.mipmap.icon_cloudy, shadowOf(((ImageView) a.findViewById(R.id.img_weather)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.bg_cloudy, shadowOf(a.findViewById(R.id.bg_weather).getBackground()).getCreatedFromResId());
        // A successful answer keeps the refresh bar hidden.
        assertEquals(View.GONE, a.findViewById(R.id.view_refresh).getVisibility());
    }

    @Test
    public void anUnknownCityShowsTheRefreshBarWhoseTapTriesAgain() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // A city the stub server gives no weather for, so the screen falls back to its refresh
        // bar.
        System.setProperty(CITY, "拉萨市");
        MainActivity a = openLife();
        View refresh = a.findViewById(R.id.view_refresh);
        TestServer.waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("您的网络不给力，刷新一下试试", text(a, R.id.tv_refresh_notice));
        // The city changes before the tap, so the retry locates a city with weather; the wait ends
        // when its temperature 26 shows.
        System.setProperty(CITY, "福州市");
        tap(refresh);
        TestServer.waitFor(() -> "26".equals(text(a, R.id.tv_temperature)));
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals("福州市", text(a, R.id.tv_city));
    }

    @Test
    public void deniedPermissionsLocateNothing() {
        // No permissions are granted here, so opening the tab leaves a pending request in the
        // permission fragment.
        MainActivity a = openLife();
        Fragment asking = a.getSupportFragmentManager().findFragmentByTag("RxPermissionsRequest");
        int[] denied = new int[ASKED.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The denied result goes straight to the asking fragment, as the system would hand it
        // back.
        asking.onRequestPermissionsResult(42, ASKED, denied);
        assertEquals("应用必要权限没开启,请前往开启", ShadowToast.getTextOfLatestToast());
        // With nothing located, the city keeps its placeholder text.
        assertEquals("定位中…", text(a, R.id.tv_city));
    }
}
