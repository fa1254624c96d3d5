/*
 * Drives the card bridge the way a page inside MainActivity would. A logged-in user's issued card
 * is connected and the page is opened on the identity applet's URL. The bridge secret is then
 * taken from the WebView's prompt handler, and BleManager calls go through ExposedJsApi.exec.
 * getUserInfo answers in exec's return value, while sendApduArray answers later and is collected
 * by polling retrieveJsMessages; each answer is the callback id, a space, then JSON.
 */
package cordova.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.sim.CardLinkTest;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cordova.MainActivity;
import stubcard.SimCard;

/** The card bridge as an applet page calls it: cordova.js's exec through the container's plugin manager. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    @Rule
    public final Screens screens = new Screens();


    @After
    public void disconnect() {
        // MyApplication holds the card link in static state, so each test drops the connection
        // that connectIssuedCard made and the next test does not start already connected.
        MyApplication.disconnect();
    }

    @Test
    public void pageReadsTheUserAndSendsApdusUntilTheFirstRefusal() throws Exception {
        String server = TestServer.get().baseUrl();
        UserInfo user = TestUsers.loggedIn("abc12345");
        CardLinkTest.connectIssuedCard(user.getMobile());
        String url = server + "/card/applet/" + SimCard.IDENTITY_APPLET;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", url).putExtra("title", "identity");
        MainActivity page = Screens.open(MainActivity.class, intent);
        // The page's WebView is taken as the first child of the activity's content view; the cast
        // fails if the layout puts anything else there.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // cordova.js: the bridge secret from the "gap_init" prompt, then exec on the _cordovaNative interface
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url, "", "gap_init:0", prompt);
        // The prompt's string result is the bridge secret, and every exec and retrieveJsMessages
        // call below must pass it.
        int secret = Integer.parseInt(prompt.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");

        String answer = bridge.exec(secret, "BleManager", "getUserInfo", "BleManager1", "[]");
        // "BleManager1 " is 12 characters long, so its index plus 12 lands on the first character
        // of the JSON that follows the callback id.
        JSONObject info = new JSONObject(answer.substring(answer.indexOf("BleManager1 ") + 12));
        assertEquals(user.getMobile(), info.getString("mobile"));
        assertEquals(user.getToken(), info.getString("token"));
        assertEquals(TestServer.get().card(user.getMobile()).seid, info.getString("seid"));

        // select and PIN pass, GET DATA of an ID the card doesn't hold is refused: the last APDU is not sent
        bridge.exec(secret, "BleManager", "sendApduArray", "BleManager2", "[\"00A404000C" + SimCard.IDENTITY_APPLET
                + "00\",\"0020000006303030303030\",\"80CA00000200DE00\",\"00B2015400\"]");
        AtomicReference<String> messages = new AtomicReference<>("");
        // sendApduArray replies asynchronously, and a poll may return null or only part of the
        // pending messages, so results are appended until the reply to BleManager2 appears. The
        // checked IllegalAccessException cannot leave the lambda, so it is rethrown as an
        // AssertionError.
        CardLinkTest.await(() -> {
            try {
                String more = bridge.retrieveJsMessages(secret, false);
                messages.set(messages.get() + (more == null ? "" : more));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return messages.get().contains("BleManager2 ");
        });
        String sent = messages.get();
        JSONObject result = new JSONObject(sent.substring(sent.indexOf("BleManager2 ") + 12));
        // sum counts the APDUs exchanged: the select, the PIN and the refused GET DATA make 3, and
        // lastApdu and lastRApdu are that refused command and its 6A88 status.
        assertEquals(3, result.getInt("sum"));
        assertEquals("80CA00000200DE00", result.getString("lastApdu"));
        assertEquals("6A88", result.getString("lastRApdu").toUpperCase());
    }
}
