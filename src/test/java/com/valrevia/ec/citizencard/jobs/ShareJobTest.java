/*
 * Drives the share screen from the home screen's tab and checks the web-page messages it hands to
 * the WeChat SDK. openShare reaches the screen by taps, then swaps the screen's private iwxapi
 * field for a dynamic proxy that still calls the real SDK. On the way, the proxy records each
 * sendReq request in sent and the return value of every call in answers. The tests then tap the
 * share targets and compare the recorded requests through assertWebPage. The two lists start empty
 * in each test because JUnit makes a new instance of the class per test method.
 */
package com.valrevia.ec.citizencard.jobs;

import static com.valrevia.ec.citizencard.jobs.Ui.follow;
import static com.valrevia.ec.citizencard.jobs.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.ShareActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * J34: sharing the app to WeChat. The served WeChat SDK runs; without the WeChat app on the phone its sendReq
 * refuses (false) after taking the request, so the test records what the screen hands to its IWXAPI.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The link a guest's share carries; a logged-in user's share appends ?mobile= and the user's
     * number, as aUsersLinkCarriesTheMobile checks.
     */
    private static final String LINK = "http://share.example:18012/app/share1.html";
    /**
     * Requests passed to sendReq, in tap order, filled only by the proxy that openShare installs.
     */
    private final List<SendMessageToWX.Req> sent = new ArrayList<>();
    /**
     * Answers of every call made through the proxy, not only sendReq, so answers.get(0) is the
     * first sendReq's answer only when the screen calls nothing else on the SDK before it.
     */
    private final List<Object> answers = new ArrayList<>();
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        TestServer.get();
        // Saves a logged-out state so each test starts as a guest unless it logs in itself.
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
        // Grants these permissions up front so opening the screens does not stop at a permission
        // request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reaches the share screen as a person would: the "我的" tab, then the share row, then the
     * screen that tap started.
     */
    private ShareActivity openShare() throws Exception {
        home = Screens.start(MainActivity.class).visible();
        Ui.tap(home.get(), "我的");
        tap(home.get().findViewById(R.id.view_share));
        ShareActivity share = follow(home.get(), ShareActivity.class);
        // The private field is read before it is replaced, so the proxy can forward to the SDK
        // instance the screen built.
        Field field = ShareActivity.class.getDeclaredField("iwxapi");
        field.setAccessible(true);
        final IWXAPI sdk = (IWXAPI) field.get(share);
        // Only the interface IWXAPI is proxied, so the field must be declared as that interface
        // for the set to succeed.
        field.set(share, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    // Every call, recorded or not, still reaches the real SDK, so the screen gets
                    // the same answers it would get without the proxy.
                    Object answer = method.invoke(sdk, args);
                    answers.add(answer);
                    return answer;
                }));
        return share;
    }

    /**
     * One request must be a web page for the given scene and URL, with the app's title, the
     * description's fixed opening, a non-empty thumbnail, and arguments the SDK's own checkArgs
     * accepts.
     */
    private static void assertWebPage(SendMessageToWX.Req req, int scene, String url) {
        assertEquals(scene, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("手机一卡通", req.message.title);
        assertTrue(req.message.description.startsWith("手机一卡通是基与RCC蓝牙SIM卡"));
        assertTrue(req.message.thumbData.length > 0);
        assertTrue("the SDK's own checks", req.checkArgs());
    }

    @Test
    public void guestSharesTheLinkToAFriendAndToMoments() throws Exception {
        ShareActivity share = openShare();
        tap(share.findViewById(R.id.ll_wx));
        tap(share.findViewById(R.id.ll_pyq));
        // One request per tap: the friend target sends a session scene, the moments target a
        // timeline scene.
        assertEquals(2, sent.size());
        assertWebPage(sent.get(0), SendMessageToWX.Req.WXSceneSession, LINK);
        assertWebPage(sent.get(1), SendMessageToWX.Req.WXSceneTimeline, LINK);
        assertFalse((Boolean) answers.get(0)); // no WeChat app on this phone
    }

    @Test
    public void aUsersLinkCarriesTheMobile() throws Exception {
        // Logging in before the screen opens is what puts the mobile into the shared link.
        String mobile = TestUsers.loggedIn("abc123").getMobile();
        ShareActivity share = openShare();
        tap(share.findViewById(R.id.ll_pyq));
        assertWebPage(sent.get(0), SendMessageToWX.Req.WXSceneTimeline, LINK + "?mobile=" + mobile);
    }
}
