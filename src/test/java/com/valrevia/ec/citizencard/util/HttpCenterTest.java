package com.valrevia.ec.citizencard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.request.NRegisterRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.response.QueryNewsCatalogResponse;
import com.valrevia.ec.citizencard.response.QueryOpenAccountStateResponse;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.Random;

import stubserver.ReplacementServer;

/** HttpCenter against the running replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpCenterTest {
    private static final String PWD = "E10ADC3949BA59ABBE56E057F20F883E";

    /** What reached a listener: the answer, or the failure's code and text. */
    private static final class Outcome<T> implements HttpCenter.ActionListener<T> {
        T response;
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

        Outcome<T> await() {
            TestServer.waitFor(() -> response != null || code != null);
            return this;
        }
    }

    private static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static UserInfo register(ReplacementServer server, String mobile) {
        SendVerifyCodeRequest codeRequest = new SendVerifyCodeRequest();
        codeRequest.setMobile(mobile);
        codeRequest.setType(1);
        boolean[] sent = new boolean[1];
        HttpCenter.sendVerifyCode(codeRequest, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                sent[0] = true;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                throw new AssertionError(errorCode + " " + errorMsg);
            }
        });
        TestServer.waitFor(() -> sent[0]);
        NRegisterRequest request = new NRegisterRequest();
        request.setMobile(mobile);
        request.setVerify_code(server.lastSmsCode(mobile));
        request.setAuto_login(1);
        request.setPwd(PWD);
        Outcome<RegOrLogResponse> outcome = new Outcome<>();
        HttpCenter.register(request, outcome);
        assertEquals(null, outcome.await().code);
        return outcome.response.getData();
    }

    private static Outcome<RegOrLogResponse> login(String mobile, String pwd) {
        LoginRequest request = new LoginRequest();
        request.setLogin_type(0);
        request.setAccount(mobile);
        request.setPwd(pwd);
        Outcome<RegOrLogResponse> outcome = new Outcome<>();
        HttpCenter.login(request, outcome);
        return outcome.await();
    }

    @Test
    public void registerWithTheSmsCodeReturnsTheNewUser() {
        String mobile = newMobile();
        UserInfo user = register(TestServer.get(), mobile);
        assertEquals(mobile, user.getMobile());
        assertNotNull(user.getUid());
        assertNotNull(user.getToken());
        assertEquals("NO", user.getDelete());
        assertEquals("0", user.getIs_id_card_auth());
    }

    @Test
    public void refusalReachesOnFailedWithTheServersCodeAndText() {
        String mobile = newMobile();
        register(TestServer.get(), mobile);
        Outcome<RegOrLogResponse> outcome = login(mobile, "00000000000000000000000000000000");
        assertEquals(Integer.valueOf(1005), outcome.code);
        assertEquals("账号或密码错误", outcome.msg);
    }

    @Test
    public void aTokenEndedByANewLoginGives301100() {
        String mobile = newMobile();
        UserInfo user = register(TestServer.get(), mobile);
        String fresh = login(mobile, PWD).response.getData().getToken();
        assertNotEquals(user.getToken(), fresh);

        Outcome<QueryOpenAccountStateResponse> stale = new Outcome<>();
        HttpCenter.queryOpenAccountState(user.getUid(), user.getToken(), stale);
        assertEquals(Integer.valueOf(301100), stale.await().code);

        Outcome<QueryOpenAccountStateResponse> current = new Outcome<>();
        HttpCenter.queryOpenAccountState(user.getUid(), fresh, current);
        assertEquals("99", current.await().response.getData().getFlag());
    }

    @Test
    public void noServerGivesTheNoNetworkCode() throws Exception {
        TestServer.get();
        String setting = System.getProperty(ReplacementServer.SETTING);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ReplacementServer.SETTING, "http://127.0.0.1:" + port);
        try {
            Outcome<QueryNewsCatalogResponse> outcome = new Outcome<>();
            HttpCenter.queryNewsCatalog(new EmptyRequest(), outcome);
            assertEquals(Integer.valueOf(-95), outcome.await().code);
        } finally {
            System.setProperty(ReplacementServer.SETTING, setting);
        }
    }
}
