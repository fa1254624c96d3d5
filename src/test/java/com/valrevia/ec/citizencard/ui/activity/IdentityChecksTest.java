/*
 * Drives the three identity checks through Robolectric screens against the test server. Each test
 * logs a user in, opens the hub and taps a row. It then fills the form and follows the started
 * intents to the result screen. Finally it asserts on the result extra, the latest toast,
 * MyApplication.mUserInfo and the state of a freshly opened hub. The helpers share one pattern:
 * idle the main looper, click, wait on TestServer until a started intent is recorded, check its
 * target class and open that screen with the same intent. The face tests also grant runtime
 * permissions one request at a time and pass the liveness screen's result back to its starter
 * through receiveResult.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valrevia.com.authsdk.LiveDetectActivity;
import valrevia.com.authsdk.ui.SampleLivenessActivity;

/**
 * The identity checks from the hub as a logged-in user reaches it, against the replacement identity service and
 * app backend: real name (J9), face (J10) and bank card (J11), then the failure that each screen rests on.
 * Each person of seed.json's "identity" that a test verifies is verified by no other test (the backend lets one
 * account hold an ID number).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityChecksTest {
    /**
     * Screens is a JUnit rule, so its setup and teardown wrap every test in this class.
     */
    @Rule
    public final Screens screens = new Screens();


    @Before
    public void setUp() {
        // The returned server is discarded; the call is made for its effect, and later code
        // fetches the server again the same way.
        TestServer.get();
    }

    @After
    public void idle() {
        // ButterKnife's click debounce is static: let its re-enabling run, even after a failure
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void realNameCheckGivesThePersonalCodeAndClosesTheRow() {
        TestUsers.loggedIn("abc12345");
        RealNameActivity form = tap(hub(), R.id.rl_realNameIdentification, RealNameActivity.class);
        type(form, R.id.et_name, "王五");
        // While only the name is filled the submit button stays disabled; typing the ID number
        // next is what lets the tap below start the result screen.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());
        type(form, R.id.et_cardNum, "350203198803033015");
        AuthenticationResultActivity result = tap(form, R.id.btn_submit, AuthenticationResultActivity.class);
        // The expected text is built from the code the backend stored in the shared user info, not
        // from a fixed value.
        String code = MyApplication.mUserInfo.getPersonal_code();
        assertNotNull(code);
        // The default false means a missing extra fails this assertion, so it proves an explicit
        // true was sent.
        assertTrue(result.getIntent().getBooleanExtra("result", false));
        assertEquals("个人码：" + code, text(result, R.id.tv_personal_code));
        // On success the form finishes, leaving the hub beneath it.
        assertTrue(form.isFinishing());
        assertEquals("王五", MyApplication.mUserInfo.getName());
        // A new hub is opened so the row state is built from the updated user info rather than
        // read from the screen opened before the check.
        IdentityAuthenticationActivity hub = hub();
        assertFalse(hub.findViewById(R.id.rl_realNameIdentification).isEnabled());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_result1).getVisibility());
    }

    @Test
    public void aPersonTheServiceDoesNotHoldFailsWithItsReason() {
        TestUsers.loggedIn("abc12345");
        RealNameActivity form = tap(hub(), R.id.rl_realNameIdentification, RealNameActivity.class);
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_cardNum, "350203199001019999");
        AuthenticationResultActivity result = tap(form, R.id.btn_submit, AuthenticationResultActivity.class);
        // With true as the default, only an explicit false extra passes, so a missing extra cannot
        // hide a wrong outcome.
        assertFalse(result.getIntent().getBooleanExtra("result", true));
        assertEquals("查无此人", ShadowToast.getTextOfLatestToast());
        // On failure the form stays open for another try.
        assertFalse(form.isFinishing());
        // The auth flags are strings, and "1" marks a passed check in these assertions.
        assertNotEquals("1", MyApplication.mUserInfo.getIs_id_card_auth());
    }

    @Test
    public void faceCheckAfterThePermissionsPassesOnceAndClosesTheRow() throws Exception {
        TestUsers.loggedIn("abc12345");
        IdentityAuthenticationActivity hub = hub();
        // Before the user has a real name the face row only shows a toast and starts nothing; the
        // test then marks the user real-named and taps the same hub again.
        hub.findViewById(R.id.rl_faceIdentification).performClick();
        assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
        TestUsers.realNamed("赵六", "350203199205054026");
        FaceIdentificationActivity face = tap(hub, R.id.rl_faceIdentification, FaceIdentificationActivity.class);
        // The screen must ask for these three permissions one per tap and in this order, since
        // only the first permission of each request is recorded.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), tapUntilLivenessOpens(face));
        // The face screen starts LiveDetectActivity, which starts the liveness screen in turn;
        // each hop is followed through opened.
        LiveDetectActivity starter = opened(face, LiveDetectActivity.class);
        SampleLivenessActivity liveness = opened(starter, SampleLivenessActivity.class);
        // The liveness screen closes by itself once it has a result to return.
        TestServer.waitFor(liveness::isFinishing);
        // The starter only sees the liveness result once it is handed over here, with the liveness
        // screen's own intent, code and data.
        shadowOf(starter).receiveResult(liveness.getIntent(), shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        AuthenticationResultActivity result = opened(face, AuthenticationResultActivity.class);
        assertTrue(result.getIntent().getBooleanExtra("result", false));
        Thread.sleep(500); // a second answer of the service, if any, arrives meanwhile
        ShadowLooper.idleMainLooper();
        // No further screen may have been started, so a repeated answer from the service must not
        // open a second result screen.
        assertNull(shadowOf(face).getNextStartedActivity());
        assertEquals("1", MyApplication.mUserInfo.getIs_face_auth());
        // The image package is the payload of the liveness result; its first 100 characters are
        // enough to spot it in any captured log line.
        String pack = shadowOf(liveness).getResultIntent().getBundleExtra("result").getString("query_image_package");
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(pack.substring(0, 100))));
        hub = hub();
        assertFalse(hub.findViewById(R.id.rl_faceIdentification).isEnabled());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_result2).getVisibility());
    }

    @Test
    public void aFailedLivenessCheckShowsItsMessage() {
        TestUsers.loggedIn("abc12345");
        TestUsers.realNamed("吴九", "110101199003070011");
        FaceIdentificationActivity face = tap(hub(), R.id.rl_faceIdentification, FaceIdentificationActivity.class);
        tapUntilLivenessOpens(face);
        LiveDetectActivity starter = opened(face, LiveDetectActivity.class);
        SampleLivenessActivity liveness = opened(starter, SampleLivenessActivity.class);
        // the detector's verdict: the action asked for was not done in time
        liveness.onLivenessFail(3, null);
        // Moves the main looper's clock two seconds ahead so delayed work after the failure, such
        // as closing the screen and showing the toast, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(liveness.isFinishing());
        // The expected toast comes from the liveness library's own string resource, not from the
        // app.
        assertEquals(liveness.getString(valrevia.com.authsdk.R.string.live_test_failed_please_click_return_to_testing),
                ShadowToast.getTextOfLatestToast());
        shadowOf(starter).receiveResult(liveness.getIntent(), shadowOf(liveness).getResultCode(), shadowOf(liveness).getResultIntent());
        AuthenticationResultActivity result = opened(face, AuthenticationResultActivity.class);
        assertFalse(result.getIntent().getBooleanExtra("result", true));
        assertEquals("活体检测失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals("1", MyApplication.mUserInfo.getIs_face_auth());
    }

    @Test
    public void bankCardCheckMarksTheUserAndClosesTheRow() {
        TestUsers.loggedIn("abc12345");
        TestUsers.realNamed("孙七", "350203197707076037");
        BankAuthenticationActivity bank = tap(hub(), R.id.rl_bankCardIdentification, BankAuthenticationActivity.class);
        // The name is compared with UiUtil.hideName's output, so the screen must mask the real
        // name exactly as that helper does.
        assertEquals(UiUtil.hideName("孙七"), text(bank, R.id.tv_name));
        type(bank, R.id.et_phoneNum, "13800000005");
        type(bank, R.id.et_bankNun, "6222020000000000055");
        AuthenticationResultActivity result = tap(bank, R.id.btn_next, AuthenticationResultActivity.class);
        assertTrue(result.getIntent().getBooleanExtra("result", false));
        assertTrue(bank.isFinishing());
        // A passed bank check sets the flag to the string "1" in the shared user info.
        assertEquals("1", MyApplication.mUserInfo.getIs_bank_card_auth());
        IdentityAuthenticationActivity hub = hub();
        assertFalse(hub.findViewById(R.id.rl_bankCardIdentification).isEnabled());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_result3).getVisibility());
    }

    @Test
    public void aReplySignedWithAnotherKeyIsRefusedAndTheFormStays() throws Exception {
        TestUsers.loggedIn("abc12345");
        TestUsers.realNamed("周八", "110101199003070022");
        BankAuthenticationActivity bank = tap(hub(), R.id.rl_bankCardIdentification, BankAuthenticationActivity.class);
        type(bank, R.id.et_phoneNum, "13800000008");
        type(bank, R.id.et_bankNun, "6222020000000000088");
        // Keeps the current key so the finally block below can put it back.
        String serverKey = System.getProperty("citizencard.auth.publicKey");
        // A fresh 1024-bit RSA key has nothing to do with the server's key, so the server's signed
        // reply cannot match it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        System.setProperty("citizencard.auth.publicKey",
                Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        // The finally restores the key even if the tap or the assertion fails, because system
        // properties outlive this test and later tests need the server's key.
        try {
            AuthenticationResultActivity result = tap(bank, R.id.btn_next, AuthenticationResultActivity.class);
            assertFalse(result.getIntent().getBooleanExtra("result", true));
        } finally {
            System.setProperty("citizencard.auth.publicKey", serverKey);
        }
        // After a refused reply the bank form stays open and keeps the typed card number.
        assertEquals("验签失败", ShadowToast.getTextOfLatestToast());
        assertFalse(bank.isFinishing());
        assertEquals("6222020000000000088", text(bank, R.id.et_bankNun));
        assertNotEquals("1", MyApplication.mUserInfo.getIs_bank_card_auth());
    }

    /** The hub as the user opens it. */
    private static IdentityAuthenticationActivity hub() {
        // Each call opens a new hub instance, so its rows reflect the user info at that moment.
        return Screens.open(IdentityAuthenticationActivity.class);
    }

    /** Taps a view and gives the screen that the tap opens, once it opened one. */
    private static <T extends Activity> T tap(Activity on, int id, Class<T> type) {
        // Idling first runs work posted by the previous step, such as re-enabling a button, before
        // this click is handled.
        ShadowLooper.idleMainLooper();
        on.findViewById(id).performClick();
        return opened(on, type);
    }

    /**
     * Waits on TestServer until the screen has started something, then takes that intent off the
     * queue. It checks the target class by name and opens that class with the same intent, so its
     * extras reach the new screen. Only the first started intent is checked; if it targets another
     * class the assertion fails.
     */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Screens.open(type, intent);
    }

    /** Taps submit, granting each permission that the screen asks for in turn, until it asks for none. */
    private static List<String> tapUntilLivenessOpens(FaceIdentificationActivity face) {
        List<String> asked = new ArrayList<>();
        // Holds the previous request object; seeing the same object after a tap means that tap
        // asked for nothing new.
        ShadowActivity.PermissionsRequest last = null;
        // At most five taps; with three permissions, taps one to three each raise a request and
        // the fourth ends the loop.
        for (int tap = 0; tap < 5; tap++) {
            ShadowLooper.idleMainLooper();
            face.findViewById(R.id.btn_submit).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(face).getLastRequestedPermission();
            if (request == last) {
                break;
            }
            last = request;
            shadowOf(face).getNextStartedActivity(); // the system's permission dialog
            // Only the first permission of each request is recorded, as the screen is expected to
            // ask for one at a time.
            asked.add(request.requestedPermissions[0]);
            // Grants in the shadow application before the callback runs, so a later permission
            // check by the screen sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            face.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return asked;
    }

    private static void type(Activity on, int id, String text) {
        ((TextView) on.findViewById(id)).setText(text);
    }

    private static String text(Activity on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }
}
