/*
 * Checks logout and session expiry against the test server, with the app's card SDK linked to a
 * simulated card. setUp clears the SDK's static singleton and calls the application's private
 * initValreviaSim by reflection, so each test gets a fresh SDK. tearDown closes the link through
 * CardLinkTest. The logout tests connect a card, log out through the settings dialog and check the
 * link, statics and preferences afterwards. The expiry test ends the session with a second login
 * and follows the notice back to the login screen.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.captainjacksparrow.util.MD5Util;
import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.valrevia.sim.CardLinkTest;
import com.valrevia.sim.sdk.ValreviaSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubcard.SimCardStandIn;
import stubserver.CardBackend;

/** J6: logging out from the settings, and the expiry notice that leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Used for the test user and, hashed, for the second login that ends the session.
     */
    private static final String PASSWORD = "abc123";

    @Before
    public void setUp() {
        TestServer.get();
        FragmentFactory.getInstace().clear();
        // the app's own card SDK for this test's application (the SDK keeps one per process)
        ReflectionHelpers.setStaticField(ValreviaSim.class, "mValreviaSim", null);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initValreviaSim");
    }

    @After
    public void tearDown() {
        CardLinkTest.close(MyApplication.mValreviaSim);
    }

    @Test
    public void logOutClosesTheCardAndForgetsTheSessionButNotTheAccount() {
        UserInfo user = TestUsers.loggedIn(PASSWORD);
        // The app is given the card's name, match code and seid, and a matching card is inserted
        // in the simulator before connecting.
        CardBackend.Card card = TestServer.get().card(user.getMobile());
        MyApplication.bleName = card.name;
        MyApplication.bleCode = card.matchCode;
        MyApplication.saveSeid(card.seid);
        SimCardStandIn.insert(card.name, card.matchCode);
        MyApplication.connect(null, null);
        // Polls for up to 20 seconds of wall time, advancing the main looper 10 ms a turn so the
        // SDK's posted callbacks run. The test fails if the deadline passes without a connection.
        for (long end = System.currentTimeMillis() + 20000; !MyApplication.isConnect; ) {
            assertTrue("card connected", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        SettingActivity setting = Screens.open(SettingActivity.class);
        setting.findViewById(R.id.btn_exit).performClick();
        // The exit button only opens a confirmation dialog; the logout happens on the dialog's
        // logout view.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ask.isShowing());
        assertTrue(setting.isFinishing());
        assertFalse(MyApplication.isConnect);
        assertEquals(0, ValreviaSim.getConnectionState());
        assertFalse(MyApplication.isLogin);
        assertEquals(null, MyApplication.mUserInfo);
        // The default "x" tells a cleared value from a missing key: these assertions need each key
        // present and set to an empty string.
        assertEquals("", PreferencesUtil.get("token", "x"));
        assertEquals("", PreferencesUtil.get("seid", "x"));
        assertEquals("", PreferencesUtil.get("bleName", "x"));
        assertEquals("", MyApplication.bleCode);

        // The account's mobile survives logout and prefills the login screen.
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        assertEquals(user.getMobile(), ((EditText) login.findViewById(R.id.edt_phone)).getText().toString());
    }

    @Test
    public void theCardClosedAtLogOutStaysClosedWhenTheAppComesBackToTheFront() {
        // Starts the SDK's count of started activities from zero, so the foreground tracking in
        // this test begins from a known value.
        ReflectionHelpers.setStaticField(ValreviaSim.class, "sActivityCount", 0);
        CardLinkTest.connectIssuedCard(TestUsers.loggedIn(PASSWORD).getMobile());
        ActivityController<SettingActivity> setting = Screens.start(SettingActivity.class);
        setting.get().findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.isConnect);

        // the app leaves the front (home key), then a screen shows again
        setting.pause().stop();
        // Showing a new screen brings the app back to the front.
        Screens.open(PwdLoginActivity.class);
        // For five seconds of wall time, the card must not link again at any point while the
        // looper runs.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertFalse("the logged-out card linked again", MyApplication.isConnect);
        }
    }

    @Test
    public void aSessionEndedElsewhereShowsTheExpiryNoticeAndLeadsToTheLoginScreen() {
        UserInfo user = TestUsers.loggedIn(PASSWORD);
        // the same account logs in on another phone, which ends this phone's session
        LoginRequest request = new LoginRequest();
        // A password login as the app sends it: type 0 and the upper-case MD5 of the password.
        request.setLogin_type(0);
        request.setAccount(user.getMobile());
        request.setPwd(MD5Util.MD5(PASSWORD, "utf-8").toUpperCase());
        AtomicBoolean elsewhere = new AtomicBoolean();
        // A refused second login throws from the callback, so the test cannot go on with the
        // session still valid.
        HttpCenter.login(request, new HttpCenter.ActionListener<RegOrLogResponse>() {
            @Override
            public void onSuccess(RegOrLogResponse response) {
                elsewhere.set(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        TestServer.waitFor(elsewhere::get);

        // MainActivity is started and then stopped so it waits in the background when the notice
        // sends the user back to it.
        ActivityController<MainActivity> main = Screens.start(MainActivity.class);
        main.pause().stop();
        OpinionActivity opinion = Screens.open(OpinionActivity.class);
        ((EditText) opinion.findViewById(R.id.ed_opinion)).setText("希望增加更多网点");
        // Submitting feedback sends a request under the session that the second login ended.
        opinion.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> !MyApplication.isLogin);
        // Finds the notice among all shown dialogs by its message text; get() fails the test if no
        // dialog matches.
        Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_message) != null
                && "您的登录信息已过期\n请重新登录".equals(((TextView) d.findViewById(R.id.tv_message)).getText().toString()))
                .findFirst().get();
        // The expired token is cleared to an empty string, not set to null.
        assertEquals("", MyApplication.token);

        // Confirming the notice returns to MainActivity with goToLogin set.
        notice.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(opinion).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("goToLogin", false));

        // Delivers that intent to the stopped main screen and brings it back, which must start the
        // password login screen.
        main.newIntent(back).restart().resume();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(PwdLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
