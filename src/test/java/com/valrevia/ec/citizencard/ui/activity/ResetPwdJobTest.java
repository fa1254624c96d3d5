/*
 * Covers resetting a forgotten password by SMS code, the checks on the reset form, and the card
 * connection switch on the password settings screen. setUp registers a user with password abc123
 * and logs out, so the reset flow starts as a guest holding a known number. After the reset, the
 * login screen refuses the old password and accepts the new one.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.smsCode;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForMessage;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: a user who forgot the password sets a new one by SMS code; the new one logs in, the old one no more. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdJobTest {
    @Rule
    public final Screens screens = new Screens();

    private String mobile;

    @Before
    public void setUp() {
        TestServer.get();
        mobile = TestUsers.loggedIn("abc123").getMobile();
        MyApplication.saveLoginInfo(false, null);
    }

    @Test
    public void resetsPasswordFromForgotPassword() {
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        tap(login, R.id.tv_forgetPassword);
        ResetPwdActivity reset = next(login, ResetPwdActivity.class);
        type(reset, R.id.edt_phone, mobile);
        // The code comes from the server through the get-code button, so it is one the server
        // accepts for this number.
        type(reset, R.id.edt_phoneCode, smsCode(reset, R.id.tv_get_phoneCode, mobile));
        type(reset, R.id.edt_pwd, "new456");
        type(reset, R.id.edt_pwdconfirm, "new456");
        // The reset form's submit button uses the id btn_register.
        tap(reset, R.id.btn_register);
        waitForToast("重置密码成功");
        assertTrue(reset.isFinishing());

        // The reset screen finishes and opens a login screen, where the old password has to fail
        // first.
        PwdLoginActivity again = next(reset, PwdLoginActivity.class);
        type(again, R.id.edt_phone, mobile);
        type(again, R.id.edt_pwd, "abc123");
        tap(again, R.id.btn_login);
        waitForMessage("账号或密码错误");
        type(again, R.id.edt_pwd, "new456");
        tap(again, R.id.btn_login);
        TestServer.waitFor(again::isFinishing);
        assertTrue(MyApplication.isLogin);
    }

    @Test
    public void hubSwitchOpensTheConnectGuideOrClosesTheCard() {
        // In the state set by CardScreens.phone, touching the switch opens the connect guide.
        CardScreens.phone();
        PwdSettingActivity settings = Screens.open(PwdSettingActivity.class);
        touch(settings.findViewById(R.id.view_connectState));
        next(settings, ConnectCardGuideActivity.class);
        // The finally block makes CardScreens.disconnect run even when an assertion fails.
        try {
            CardScreens.connected(TestUsers.loggedIn("abc123"));
            PwdSettingActivity connected = Screens.open(PwdSettingActivity.class);
            touch(connected.findViewById(R.id.view_connectState));
            // With the state set by CardScreens.connected, the same touch turns the connection
            // off, and MyApplication.isConnect reflects this.
            assertFalse(MyApplication.isConnect);
        } finally {
            CardScreens.disconnect();
        }
    }

    /** A finger's short touch on the view. */
    private static void touch(View view) {
        // Both events share the down time t. The up comes 50 ms later at the same point (1, 1),
        // and idling runs whatever the touch posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenChecksAndServerRefusal() {
        // This time the reset screen is reached as a guest, from the login-password item in
        // password settings.
        PwdSettingActivity settings = Screens.open(PwdSettingActivity.class);
        tap(settings, R.id.view_login_pwd);
        ResetPwdActivity reset = next(settings, ResetPwdActivity.class);
        type(reset, R.id.edt_phone, "23900001234");
        type(reset, R.id.edt_phoneCode, "12345");
        type(reset, R.id.edt_pwd, "new456");
        type(reset, R.id.edt_pwdconfirm, "new457");
        // With a five-digit code the button stays disabled, whatever the other fields hold.
        assertFalse("needs the 6-digit code", reset.findViewById(R.id.btn_register).isEnabled());
        type(reset, R.id.edt_phoneCode, "123456");
        tap(reset, R.id.btn_register);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_phone, mobile);
        tap(reset, R.id.btn_register);
        // Once the number is valid, the mismatched passwords new456 and new457 are the next thing
        // refused.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_pwd, "new 45");
        type(reset, R.id.edt_pwdconfirm, "new 45");
        tap(reset, R.id.btn_register);
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_pwd, "abcdef");
        type(reset, R.id.edt_pwdconfirm, "abcdef");
        tap(reset, R.id.btn_register);
        // abcdef has letters only, a single kind of character, so it fails the rule asking for at
        // least two kinds.
        assertEquals("密码请输入数字字母特殊符号中的至少两种，且长度不小于6位，不长于20位", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_pwd, "new456");
        type(reset, R.id.edt_pwdconfirm, "new456");
        tap(reset, R.id.btn_register);
        // Once the form passes every screen check, the server refuses a code that was never
        // requested for this number.
        waitForMessage("验证码错误或已过期");

        type(reset, R.id.edt_phone, TestUsers.newMobile());
        tap(reset, R.id.tv_get_phoneCode);
        // A number nobody registered cannot get a reset code.
        waitForMessage("该手机号未注册");
    }
}
