/*
 * Registers users on the replacement server through the app's own HttpCenter calls and leaves the
 * app logged in as the newest one. loggedIn asks the server for an SMS code, reads that code back
 * from the server, registers with it and stores the returned user through
 * MyApplication.saveLoginInfo. realNamed builds on that login: it sends MyApplication.token and
 * writes into MyApplication.mUserInfo, so it belongs after loggedIn. Each request is followed by
 * TestServer.waitFor, which runs the main looper until the listener has stored its answer, and
 * only then does the next step run.
 */
package com.valrevia.ec.citizencard;

import static org.junit.Assert.assertNotNull;

import com.captainjacksparrow.util.MD5Util;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.NRegisterRequest;
import com.valrevia.ec.citizencard.request.UpdateRealNameInfoRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.response.UpdateRealNameInfoResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.concurrent.atomic.AtomicReference;

/** A user of the replacement server, registered the way the register screen does it, for the jobs' tests. */
public final class TestUsers {
    /**
     * Counter shared by every caller in this class's loader, so numbers never repeat within a run;
     * starting at 1000 keeps the suffix four digits long.
     */
    private static int next = 1000;

    private TestUsers() {
    }

    /** A new mobile number no test used before. */
    public static synchronized String newMobile() {
        // Synchronized post-increment gives each call its own suffix: the first call returns
        // 13900001000, the second 13900001001. After 9000 calls the suffix reaches 10000 and the
        // number grows to twelve digits.
        return "1390000" + (next++);
    }

    /** Registers a new user (SMS code read from the server's log) and logs the app in as that user. */
    public static UserInfo loggedIn(String password) {
        // Starts the server if needed, which also points the settings at it, before HttpCenter
        // sends anything.
        TestServer.get();
        final String mobile = newMobile();
        SendVerifyCodeRequest code = new SendVerifyCodeRequest();
        code.setMobile(mobile);
        code.setType(1);
        // Holds "ok" or the failure message; the wait below ends on either, because both are
        // non-null.
        final AtomicReference<String> sent = new AtomicReference<>();
        HttpCenter.sendVerifyCode(code, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                sent.set("ok");
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                sent.set(msg);
            }
        });
        TestServer.waitFor(() -> sent.get() != null);
        NRegisterRequest register = new NRegisterRequest();
        register.setMobile(mobile);
        // The code comes from the server's record for this mobile, so no SMS has to be read.
        register.setVerify_code(TestServer.get().lastSmsCode(mobile));
        register.setAuto_login(1);
        // The server receives the uppercased MD5 of the password, so a later login with the same
        // plain text must hash it the same way.
        register.setPwd(MD5Util.MD5(password, "utf-8").toUpperCase());
        final AtomicReference<UserInfo> user = new AtomicReference<>();
        HttpCenter.register(register, new HttpCenter.ActionListener<RegOrLogResponse>() {
            @Override
            public void onSuccess(RegOrLogResponse response) {
                user.set(response.getData());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // A failed registration throws instead of setting user, so the wait below can only
                // end on success or on waitFor's own timeout.
                throw new AssertionError(errorCode + " " + msg);
            }
        });
        TestServer.waitFor(() -> user.get() != null);
        // A user without a token would leave later authenticated calls with nothing to send, so
        // this fails early.
        assertNotNull(user.get().getToken());
        MyApplication.saveLoginInfo(true, user.get());
        return user.get();
    }

    /** The logged-in user's real-name check as done before: the backend and the app hold the name and ID number. */
    public static void realNamed(String name, String id) {
        UpdateRealNameInfoRequest request = new UpdateRealNameInfoRequest();
        request.setName(name);
        request.setId_card_no(id);
        AtomicReference<String> code = new AtomicReference<>();
        // Uses the token stored by loggedIn; calling this before loggedIn has no logged-in token
        // to send.
        HttpCenter.updateRealNameInfo(request, MyApplication.token, new HttpCenter.ActionListener<UpdateRealNameInfoResponse>() {
            @Override
            public void onSuccess(UpdateRealNameInfoResponse response) {
                // The answer's data is the personal code written into the user below; waiting on
                // it non-null also means the server accepted the request.
                code.set(response.getData());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                throw new AssertionError(errorCode + " " + msg);
            }
        });
        TestServer.waitFor(() -> code.get() != null);
        // Sets the in-memory user only after the server has answered, so the app and the backend
        // agree on the name and ID number.
        MyApplication.mUserInfo.setName(name);
        MyApplication.mUserInfo.setId_card_no(id);
        MyApplication.mUserInfo.setIs_id_card_auth("1");
        MyApplication.mUserInfo.setPersonal_code(code.get());
    }
}
