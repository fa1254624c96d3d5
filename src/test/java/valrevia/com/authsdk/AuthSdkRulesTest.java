/*
 * Checks the codes and messages AuthSDK hands its listeners, each recorded as "code message".
 * Every test calls one SDK method with a Heard listener and waits for its first line. The SDK is
 * initialised again before each test, so a test that changes its secret or leaves it uninitialised
 * does not affect the next. Some failures are produced by swapping system properties the SDK
 * reads, the server's public key and the server address, and restoring them afterwards; others
 * come from a wrong secret or malformed input.
 */
package valrevia.com.authsdk;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.valrevia.ec.citizencard.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.bean.AuthResponse;
import valrevia.com.authsdk.bean.OcrRequest;
import valrevia.com.authsdk.bean.OcrResponse;
import valrevia.com.authsdk.response.ResponseUtil;
import valrevia.com.authsdk.utils.AuthSDK;

/**
 * The rules the identity jobs rest on, through AuthSDK against the replacement identity service: the SDK's own
 * parameter checks, the signature check of every reply, and how result, retcode and auth_result reach the
 * listener's codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthSdkRulesTest {
    private static final String NAME = "张三";
    private static final String ID = "350203199001011234";

    /** What a listener heard: one "code message" line per call. */
    private static final class Heard implements AuthSDK.VerifyListener, AuthSDK.OcrListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(int code, String rawPictureBase64) {
            calls.add(code + " " + rawPictureBase64);
        }

        @Override
        public void onSuccess(OcrResponse response) {
            // An OCR success carries no code, so it is recorded as 0 followed by the recognised
            // name.
            calls.add("0 " + response.getName());
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            calls.add(errorCode + " " + errorMsg);
        }

        /**
         * Blocks until at least one call has arrived and returns only the first; later calls stay
         * in calls for tests that compare the whole list.
         */
        String await() {
            TestServer.waitFor(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }

    @Before
    public void setUp() {
        TestServer.get();
        // Runs before every test and restores the configuration that
        // resultAndRetcodeFailuresReachTheirOwnCodes and theSdkChecksItsParametersBeforeSending
        // replace.
        AuthSDK.getInstance().initSDK("APP_ID_PLACEHOLDER", "PRODUCT_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER",
                "RSA_PRIVATE_KEY_PLACEHOLDER");
        AuthSDK.getInstance().useOfficialServer(true);
    }

    private static AuthRequest person(String name, String id) {
        AuthRequest request = new AuthRequest();
        request.setName(name);
        request.setId_card_no(id);
        return request;
    }

    private static String twoElements(String name, String id) {
        Heard heard = new Heard();
        AuthSDK.getInstance().authenticateModeTwo(person(name, id), heard);
        return heard.await();
    }

    @Test
    public void theVerdictOnNameAndIdReachesItsCode() {
        // A verify success records as "0 ": code 0 plus an empty raw-picture string, since a null
        // picture would read "0 null".
        assertEquals("0 ", twoElements(NAME, ID));
        assertEquals("-1 姓名与身份证号不一致", twoElements("王五", ID));
        assertEquals("-1 查无此人", twoElements(NAME, "350203199001019999"));
    }

    @Test
    public void aReplyWhoseSignatureDoesNotMatchIsRefused() throws Exception {
        String serverKey = System.getProperty("citizencard.auth.publicKey");
        // A freshly generated key cannot verify anything the server signed, so the reply fails the
        // check and reaches the listener as -7; the finally block puts the original key back.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        System.setProperty("citizencard.auth.publicKey",
                Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        try {
            assertEquals("-7 验签失败", twoElements(NAME, ID));
        } finally {
            System.setProperty("citizencard.auth.publicKey", serverKey);
        }
    }

    @Test
    public void resultAndRetcodeFailuresReachTheirOwnCodes() {
        // result: the service cannot decrypt an ID number encrypted with a secret it doesn't share
        AuthSDK.getInstance().initSDK("YOUR_APP_ID", "YOUR_PRODUCT_ID", "NOT_THE_APP_SECRET", "YOUR_PRIVATE_KEY");
        assertEquals("-6 身份证号解密失败", twoElements(NAME, ID));
        // retcode: photos that show no ID card
        OcrRequest ocr = new OcrRequest();
        ocr.setFront_img(Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2}, Base64.NO_WRAP));
        Heard heard = new Heard();
        // The request itself passes the SDK's checks, so the failing retcode in the service's
        // reply is what maps to -5.
        AuthSDK.getInstance().ocrWithUserModel(ocr, AuthSDK.OcrMode.ID, heard);
        assertEquals("-5 未识别到身份证号码", heard.await());
    }

    @Test
    public void theSdkChecksItsParametersBeforeSending() {
        Heard heard = new Heard();
        AuthSDK.getInstance().authenticateModeTwo(person("张", ID), heard);
        AuthSDK.getInstance().authenticateModeTwo(person(NAME, ID.substring(1)), heard);
        AuthRequest bank = person(NAME, ID);
        bank.setBank_card_no("6222020000000000011");
        bank.setMobile("1380000000");
        AuthSDK.getInstance().authenticateModeBankCardFour(bank, heard);
        AuthSDK.getInstance().ocrWithUserModel(new OcrRequest(), AuthSDK.OcrMode.ID, heard);
        // An empty product id makes initSDK return VERIFY_FAIL and leaves the SDK uninitialised,
        // so the next call fails with "SDK未初始化" without being sent.
        assertEquals(AuthSDK.VERIFY_FAIL, AuthSDK.getInstance().initSDK("APP_ID_PLACEHOLDER", "", "APP_SECRET_PLACEHOLDER", "KEY"));
        AuthSDK.getInstance().authenticateModeTwo(person(NAME, ID), heard);
        // The list is compared without waiting, so each failure must reach the listener during its
        // own call and in call order: a one-character name, a 17-character ID number, a bank
        // request with a 10-digit mobile and an empty OCR request each give -2.
        assertEquals(List.of("-2 参数不合法", "-2 参数不合法", "-2 参数不合法", "-2 参数不合法", "-2 SDK未初始化"), heard.calls);
    }

    @Test
    public void aLiveCheckAskingForTheRawPictureSucceedsOnceWithIt() {
        String jpeg = Base64.encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, Base64.NO_WRAP);
        // The picture is a Base64 JSON pack whose frames and image_info each list the same single
        // JPEG; with return_raw_picture set, the listener must hear code 1 with that JPEG as the
        // raw picture, and only once.
        String pack = "{\"mode\":3,\"frames\":{\"jpeg_list\":[\"" + jpeg + "\"]},\"image_info\":{\"jpeg_list\":[\"" + jpeg + "\"]}}";
        AuthRequest request = person(NAME, ID);
        request.setPicture(Base64.encodeToString(pack.getBytes(), Base64.NO_WRAP));
        request.setPicture_encrypted("1");
        request.setReturn_raw_picture("1");
        Heard heard = new Heard();
        AuthSDK.getInstance().authenticateModeTwoLive(request, heard);
        heard.await();
        assertEquals(List.of("1 " + jpeg), heard.calls);
    }

    @Test
    public void twoChecksAnsweredAtOnceEachHearTheirOwnVerdict() throws Exception {
        Heard first = new Heard();
        Heard second = new Heard();
        AuthSDK.getInstance().authenticateModeTwo(person(NAME, ID), first);
        AuthSDK.getInstance().authenticateModeTwo(person("王五", ID), second);
        Thread.sleep(1000); // both answers arrive before the main thread hands either to its listener
        // Each listener receiving its own verdict shows the two replies are not crossed between
        // the requests.
        assertEquals("0 ", first.await());
        assertEquals("-1 姓名与身份证号不一致", second.await());
    }

    @Test
    public void aTruncatedReplyIsReadAsFarAsItGoes() throws Exception {
        // The XML stops inside a tag; parsing runs on another thread with a five-second limit, so
        // a parser that never returns fails the test instead of hanging it, and the field read
        // before the cut must still come back.
        CompletableFuture<AuthResponse> read = CompletableFuture.supplyAsync(
                () -> ResponseUtil.XML2Object("<root><result>000000</result><", AuthResponse.class));
        assertEquals("000000", read.get(5, TimeUnit.SECONDS).getResult());
    }

    @Test
    public void aServerThatNeverAnswersEndsInANetworkFailure() throws Exception {
        String server = System.getProperty("citizencard.server");
        Heard heard = new Heard();
        // Port 0 picks a free loopback port with a backlog of 1; the socket is never accepted, so
        // the SDK can connect but never receives a byte.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("citizencard.server", "http://127.0.0.1:" + stalled.getLocalPort());
            AuthSDK.getInstance().authenticateModeTwo(person(NAME, ID), heard);
            // The address is restored as soon as the call returns, so the SDK must read the
            // property during authenticateModeTwo; the finally block restores it again if anything
            // above throws.
            System.setProperty("citizencard.server", server);
            // Waits up to 25 seconds, idling the main looper every 50 ms so that a failure posted
            // to it reaches the listener; the SDK's own timeout has to end the request within that
            // window.
            for (long end = System.currentTimeMillis() + 25000; heard.calls.isEmpty() && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            System.setProperty("citizencard.server", server);
        }
        assertEquals(List.of("-3 无返回数据"), heard.calls);
    }
}
