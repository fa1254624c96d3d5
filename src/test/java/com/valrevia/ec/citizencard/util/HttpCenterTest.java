/*
 * Runs HttpCenter's calls end to end against the ReplacementServer from TestServer. Each call
 * reports into an Outcome, which records either the response or the failure code and text. await
 * waits through TestServer.waitFor until one of those is set. register asks for an SMS code for a
 * fresh mobile, reads the code the server kept for it, and registers with it, and login reuses the
 * same hashed password. The tests check the new user, a wrong-password refusal, a token replaced
 * by a later login, and the code given when nothing listens at the configured address.
 */
package com.valrevia.ec.citizencard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.captainjacksparrow.util.MD5Util;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.request.NRegisterRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.response.GetMessagesResponse;
import com.valrevia.ec.citizencard.response.QueryNewsCatalogResponse;
import com.valrevia.ec.citizencard.response.QueryOpenAccountStateResponse;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import stubserver.ReplacementServer;

/** HttpCenter against the running replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpCenterTest {
    /**
     * This password is only ever sent as its uppercased MD5 hash, and register and login hash it
     * the same way, so the two hashes match.
     */
    private static final String PASSWORD = "abc123";

    /** What reached a listener: the answer, or the failure's code and text. */
    private static final class Outcome<T> implements HttpCenter.ActionListener<T> {
        T response;
        /**
         * code is an Integer, so null means no failure has arrived yet.
         */
        Integer code;
        String msg;

        @Override
        public void onSuccess(T response) {
            this.response = response;
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
        }

        /**
         * Returns this so a call can be chained, and returns only once a response or a failure
         * code has been recorded.
         */
        Outcome<T> await() {
            TestServer.waitFor(() -> response != null || code != null);
            return this;
        }
    }

    private static String md5(String password) {
        return MD5Util.MD5(password, "utf-8").toUpperCase();
    }

    /** Registers a new mobile with the SMS code the server sent it, as the register screen does. */
    private static Outcome<RegOrLogResponse> register() {
        // The server is fetched first, because the code sent by SMS is read back from it below.
        ReplacementServer server = TestServer.get();
        String mobile = TestUsers.newMobile();
        SendVerifyCodeRequest code = new SendVerifyCodeRequest();
        code.setMobile(mobile);
        code.setType(1);
        Outcome<Boolean> sent = new Outcome<>();
        // sendVerifyCode's listener has no response argument, so success is recorded as true,
        // which gives await a non-null response to see.
        HttpCenter.sendVerifyCode(code, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                sent.onSuccess(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                sent.onFailed(errorCode, errorMsg);
            }
        });
        // A null code means the sending succeeded, which has to happen before the server holds a
        // code to read.
        assertEquals(null, sent.await().code);
        NRegisterRequest request = new NRegisterRequest();
        request.setMobile(mobile);
        // The code is taken from what the server recorded for this mobile, as if it were read from
        // the SMS.
        request.setVerify_code(server.lastSmsCode(mobile));
        request.setAuto_login(1);
        request.setPwd(md5(PASSWORD));
        Outcome<RegOrLogResponse> outcome = new Outcome<>();
        HttpCenter.register(request, outcome);
        return outcome.await();
    }

    private static Outcome<RegOrLogResponse> login(String mobile, String password) {
        LoginRequest request = new LoginRequest();
        request.setLogin_type(0);
        request.setAccount(mobile);
        request.setPwd(md5(password));
        Outcome<RegOrLogResponse> outcome = new Outcome<>();
        HttpCenter.login(request, outcome);
        return outcome.await();
    }

    @Test
    public void registerWithTheSmsCodeReturnsTheNewUser() {
        // response is used directly, so a failed registration shows up here as a
        // NullPointerException.
        UserInfo user = register().response.getData();
        assertNotNull(user.getUid());
        assertNotNull(user.getToken());
        assertEquals("NO", user.getDelete());
        assertEquals("0", user.getIs_id_card_auth());

        // Logging in with the same plain password must return the same user.
        UserInfo again = login(user.getMobile(), PASSWORD).response.getData();
        assertEquals(user.getUid(), again.getUid());
        assertEquals(user.getMobile(), again.getMobile());
    }

    @Test
    public void refusalReachesOnFailedWithTheServersCodeAndText() {
        UserInfo user = register().response.getData();
        Outcome<RegOrLogResponse> outcome = login(user.getMobile(), "wrong1");
        // Integer.valueOf makes this compare boxed values, so a null code (no failure at all)
        // fails as a mismatch.
        assertEquals(Integer.valueOf(1005), outcome.code);
        assertEquals("账号或密码错误", outcome.msg);
    }

    /** A new login ends the app's session: its token, which HttpCenter adds itself, then gives 301100. */
    @Test
    public void aTokenEndedByANewLoginGives301100() {
        UserInfo user = register().response.getData();
        String fresh = login(user.getMobile(), PASSWORD).response.getData().getToken();
        // The second login issued a new token, so the first one now belongs to the ended session.
        assertNotEquals(user.getToken(), fresh);

        // MyApplication.token is static state shared with every other test, so the finally block
        // puts the saved value back even when the assertion fails.
        String saved = MyApplication.token;
        MyApplication.token = user.getToken();
        try {
            Outcome<GetMessagesResponse> stale = new Outcome<>();
            HttpCenter.getMessages(stale);
            assertEquals(Integer.valueOf(301100), stale.await().code);
        } finally {
            MyApplication.token = saved;
        }

        Outcome<QueryOpenAccountStateResponse> current = new Outcome<>();
        // The current token is passed in directly here, and the server is still expected to answer
        // the same user with flag "99".
        HttpCenter.queryOpenAccountState(user.getUid(), fresh, current);
        assertEquals("99", current.await().response.getData().getFlag());
    }

    @Test
    public void noServerGivesTheNoNetworkCode() throws Exception {
        // The server is started before the setting is read, so the value put back afterwards is
        // the one in force while it runs.
        TestServer.get();
        String setting = System.getProperty(ReplacementServer.SETTING);
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ReplacementServer.SETTING, "http://127.0.0.1:" + port);
        try {
            Outcome<QueryNewsCatalogResponse> outcome = new Outcome<>();
            HttpCenter.queryNewsCatalog(new EmptyRequest(), outcome);
            assertEquals(Integer.valueOf(-95), outcome.await().code);
        } finally {
            // Putting back the saved address keeps later tests talking to the running server.
            System.setProperty(ReplacementServer.SETTING, setting);
        }
    }
}
