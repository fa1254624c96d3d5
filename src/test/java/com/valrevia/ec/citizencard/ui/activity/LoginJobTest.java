/*
 * Exercises the login screens with a user that TestUsers creates and logs in, then logs out in
 * setUp. The user's mobile stays saved as the last account, so the password screen starts
 * prefilled. The AccountScreens helpers type, tap, read text and wait for messages. After each
 * attempt the tests check MyApplication's static login state. The restart test clears those
 * statics and reruns the application's onCreate to show the login is read back from what was
 * saved.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.smsCode;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.text;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.captainjacksparrow.util.PreferencesUtil;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J4: log in by password (last account prefilled) or by phone and SMS code; the login survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Mobile of the user created in setUp, used to log in and to check prefilled fields.
     */
    private String mobile;

    @Before
    public void setUp() {
        TestServer.get();
        // Logging in registers the account with the password "abc123". saveLoginInfo(false, null)
        // then leaves the app logged out while lastAccount still names this mobile.
        mobile = TestUsers.loggedIn("abc123").getMobile();
        PreferencesUtil.put("lastAccount", mobile);
        MyApplication.saveLoginInfo(false, null);
    }

    @Test
    public void logsInWithPasswordAndStaysLoggedInAfterRestart() {
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        // The phone field is prefilled from the lastAccount preference set in setUp.
        assertEquals(mobile, text(login, R.id.edt_phone));
        type(login, R.id.edt_pwd, "abc123");
        EditText pwd = login.findViewById(R.id.edt_pwd);
        // The eye toggles the field between plain text and password input; a second tap restores
        // TYPE_CLASS_TEXT with the password variation.
        tap(login, R.id.eyes);
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        tap(login, R.id.eyes);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        tap(login, R.id.btn_login);
        // A successful login is seen as the login screen finishing; the wait covers the server
        // round trip.
        TestServer.waitFor(login::isFinishing);
        assertTrue(MyApplication.isLogin);
        String token = MyApplication.token;

        // the next start restores the user from what the app saved
        MyApplication.isLogin = false;
        MyApplication.mUserInfo = null;
        MyApplication.token = null;
        // onCreate runs again on the same application object, so the statics cleared above can
        // only come back from what the app stored.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(MyApplication.isLogin);
        assertEquals(token, MyApplication.token);
        assertEquals(mobile, MyApplication.mUserInfo.getMobile());
        // Starting the password screen while logged in finishes it at once.
        ActivityController<PwdLoginActivity> again = Screens.start(PwdLoginActivity.class);
        assertTrue("a logged-in user is not asked again", again.get().isFinishing());
    }

    @Test
    public void logsInWithPhoneCode() {
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        tap(login, R.id.tv_phoneLogin);
        PhoneCodeLoginActivity byCode = next(login, PhoneCodeLoginActivity.class);
        type(byCode, R.id.edt_phone, mobile);
        // The code comes from AccountScreens.smsCode, given the screen, the get-code view and this
        // mobile.
        type(byCode, R.id.edt_phoneCode, smsCode(byCode, R.id.tv_get_phoneCode, mobile));
        // The agreement box must be ticked before the login request is sent; refusedLogins checks
        // the toast shown when it is not.
        tap(byCode, R.id.checkBox_deal);
        tap(byCode, R.id.btn_login);
        TestServer.waitFor(byCode::isFinishing);
        assertTrue(MyApplication.isLogin);
        assertEquals(mobile, MyApplication.mUserInfo.getMobile());
    }

    @Test
    public void refusedLogins() {
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        // Five characters keep the login button disabled; six enable it.
        type(login, R.id.edt_pwd, "abc12");
        assertFalse("needs 6 characters of password", login.findViewById(R.id.btn_login).isEnabled());
        // Six characters but not the account's password, so the request reaches the server and is
        // refused there.
        type(login, R.id.edt_pwd, "abc124");
        tap(login, R.id.btn_login);
        waitForMessage("账号或密码错误");
        assertFalse(MyApplication.isLogin);

        PhoneCodeLoginActivity byCode = Screens.open(PhoneCodeLoginActivity.class);
        // A seven-digit number is refused before any code is requested.
        type(byCode, R.id.edt_phone, "1390000");
        tap(byCode, R.id.tv_get_phoneCode);
        assertEquals("请填写您的手机号", ShadowToast.getTextOfLatestToast());
        // A mobile no account uses, so the server refuses to send a code.
        type(byCode, R.id.edt_phone, TestUsers.newMobile());
        tap(byCode, R.id.tv_get_phoneCode);
        waitForMessage("该手机号未注册");
        // Eleven digits but starting with 2, so the phone check on login rejects it before the
        // agreement check.
        type(byCode, R.id.edt_phone, "23900001234");
        type(byCode, R.id.edt_phoneCode, "123456");
        tap(byCode, R.id.btn_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // With a valid number the agreement check comes next; only after ticking it does the wrong
        // code reach the server.
        type(byCode, R.id.edt_phone, mobile);
        tap(byCode, R.id.btn_login);
        assertEquals("请阅读并同意手机一卡通协议", ShadowToast.getTextOfLatestToast());
        tap(byCode, R.id.checkBox_deal);
        tap(byCode, R.id.btn_login);
        waitForMessage("验证码错误或已过期");
        assertFalse(MyApplication.isLogin);
        assertNull(MyApplication.mUserInfo);
    }
}
