/*
 * Drives the mobile-number change through the settings, phone-manager and login screens, using the
 * AccountScreens helpers against the test server. setUp logs in a fresh user and keeps its number.
 * The first test uses that number to show it stops working, and the second uses it as a number
 * already taken. The helper next(a, C) picks up the screen that a opened, so each call has to
 * follow the tap that started it.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.smsCode;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.text;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForMessage;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

/** J7: a logged-in user moves the account to a new mobile number and logs in again with it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeJobTest {
    @Rule
    public final Screens screens = new Screens();

    private String oldMobile;

    @Before
    public void setUp() {
        TestServer.get();
        // The old number is kept before any change, because MyApplication.mUserInfo later holds
        // the new one.
        oldMobile = TestUsers.loggedIn("abc123").getMobile();
    }

    @Test
    public void changesMobileFromSettings() {
        SettingActivity settings = Screens.open(SettingActivity.class);
        tap(settings, R.id.view_phone_manager);
        PhoneManagerActivity manager = next(settings, PhoneManagerActivity.class);
        // The manager masks the number: the first three digits, four stars, then everything from
        // index 7 on, so 13900001234 reads 139****1234.
        assertEquals(oldMobile.substring(0, 3) + "****" + oldMobile.substring(7), text(manager, R.id.tv_phone));
        tap(manager, R.id.btn_next);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_changePhone).getVisibility());
        assertEquals("更换手机号", text(manager, R.id.tv_title));
        String mobile = TestUsers.newMobile();
        type(manager, R.id.edt_phone, mobile);
        // smsCode asks for a code for the new number through the given button and returns it, so
        // the typed code is one the server issued.
        type(manager, R.id.edt_phoneCode, smsCode(manager, R.id.tv_get_phoneCode, mobile));
        tap(manager, R.id.btn_submit);
        Dialog relogin = waitForMessage("手机号更换成功，请重新登陆");
        relogin.findViewById(R.id.btn_confirm).performClick();
        assertFalse(MyApplication.isLogin);
        assertTrue(manager.isFinishing());
        assertTrue(settings.isFinishing());

        PwdLoginActivity login = next(manager, PwdLoginActivity.class);
        assertEquals(mobile, text(login, R.id.edt_phone));
        type(login, R.id.edt_pwd, "abc123");
        tap(login, R.id.btn_login);
        TestServer.waitFor(login::isFinishing);
        assertEquals(mobile, MyApplication.mUserInfo.getMobile());

        // After logging out, the old number with the same password has to fail, which shows the
        // server moved the account to the new number.
        MyApplication.saveLoginInfo(false, null);
        PwdLoginActivity old = Screens.open(PwdLoginActivity.class);
        type(old, R.id.edt_phone, oldMobile);
        type(old, R.id.edt_pwd, "abc123");
        tap(old, R.id.btn_login);
        waitForMessage("账号或密码错误");
    }

    @Test
    public void screenChecksAndServerRefusal() {
        PhoneManagerActivity manager = Screens.open(PhoneManagerActivity.class);
        tap(manager, R.id.btn_next);
        type(manager, R.id.edt_phone, "1390000");
        tap(manager, R.id.tv_get_phoneCode);
        // A seven-digit number is refused on the screen with a toast, and no code request goes
        // out.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(manager, R.id.edt_phone, oldMobile);
        tap(manager, R.id.tv_get_phoneCode);
        waitForMessage("该手机号已注册");
        type(manager, R.id.edt_phone, "23900001234");
        type(manager, R.id.edt_phoneCode, "12345");
        assertFalse("needs the 6-digit code", manager.findViewById(R.id.btn_submit).isEnabled());
        type(manager, R.id.edt_phoneCode, "123456");
        tap(manager, R.id.btn_submit);
        // Eleven digits starting with 2 pass the length needed to enable submit but fail the
        // number format when submit is tapped.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(manager, R.id.edt_phone, TestUsers.newMobile());
        tap(manager, R.id.btn_submit);
        // A fresh number with a code that was never requested gets the server's refusal, and the
        // user stays logged in with the old number.
        waitForToast("验证码错误或已过期");
        assertTrue(MyApplication.isLogin);
        assertEquals(oldMobile, MyApplication.mUserInfo.getMobile());
    }
}
