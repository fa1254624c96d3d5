/*
 * Runs registration from the login screen's 注册 link against the test server. It then goes through
 * the screen's checks one at a time, each fixed before the next one shows. setUp logs out, so each
 * test starts as a guest.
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
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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

/** J3: a new user registers from the login screen's "注册". */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    @Rule
    public final Screens screens = new Screens();


    @Before
    public void setUp() {
        TestServer.get();
        MyApplication.saveLoginInfo(false, null);
    }

    @Test
    public void registersWithPhoneCodeAndPassword() {
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        tap(login, R.id.tv_regist);
        RegisterActivity register = next(login, RegisterActivity.class);
        String mobile = TestUsers.newMobile();
        type(register, R.id.edt_phone, mobile);
        // smsCode asks the server for a code through the get-code button and returns it. The
        // button then counts down, shown by its text ending in 秒后重发.
        String code = smsCode(register, R.id.tv_get_phoneCode, mobile);
        TestServer.waitFor(() -> text(register, R.id.tv_get_phoneCode).endsWith("秒后重发"));
        type(register, R.id.edt_phoneCode, code);
        type(register, R.id.edt_pwd, "abc123");
        // The agreement checkbox has to be ticked, along with a phone number, a code and a
        // six-character password, before the register button enables.
        tap(register, R.id.checkBox_deal);
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        tap(register, R.id.btn_register);
        Dialog done = waitForMessage("注册成功!");
        // The user is already logged in as the new number while the success message is showing,
        // and confirming the message closes the register screen.
        assertTrue(MyApplication.isLogin);
        assertEquals(mobile, MyApplication.mUserInfo.getMobile());
        done.findViewById(R.id.btn_confirm).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void screenChecksAndServerRefusal() {
        RegisterActivity register = Screens.open(RegisterActivity.class);
        type(register, R.id.edt_phone, "23900001234");
        type(register, R.id.edt_pwd, "abc123");
        // Without a code, and later with a five-character password, the button stays disabled, so
        // these checks need no tap.
        assertFalse("needs the code", register.findViewById(R.id.btn_register).isEnabled());
        type(register, R.id.edt_phoneCode, "123456");
        type(register, R.id.edt_pwd, "abc12");
        assertFalse("needs 6 characters of password", register.findViewById(R.id.btn_register).isEnabled());
        type(register, R.id.edt_pwd, "abc123");
        tap(register, R.id.btn_register);
        // Eleven digits starting with 2 enable the button but fail the number format on tap.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.edt_phone, TestUsers.newMobile());
        type(register, R.id.edt_pwd, "abc 123");
        tap(register, R.id.btn_register);
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_pwd, "123456");
        tap(register, R.id.btn_register);
        // 123456 has digits only, a single kind of character, so the rule asking for at least two
        // kinds refuses it.
        assertEquals("密码请输入数字字母特殊符号中的至少两种，且长度不小于6位，不长于20位", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edt_pwd, "abc123");
        tap(register, R.id.btn_register);
        // A form that passes every other check still stops at the agreement, which this test never
        // ticks, and nobody ends up logged in.
        assertEquals("请阅读并同意手机一卡通协议", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.isLogin);

        // a phone already registered: the server refuses its code
        String taken = TestUsers.loggedIn("abc123").getMobile();
        MyApplication.saveLoginInfo(false, null);
        type(register, R.id.edt_phone, taken);
        tap(register, R.id.tv_get_phoneCode);
        waitForMessage("该手机号已注册");
        // After the refusal the get-code button keeps its label, and no countdown starts.
        assertEquals("获取验证码", text(register, R.id.tv_get_phoneCode));
    }
}
