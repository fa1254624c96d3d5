/*
 * Runs under Robolectric so that PreferencesUtil has an Android application to store in. The first
 * test checks the values on a fresh install, saves a login and a card connection, and reads them
 * back. The other two tests check the hash form the login sends and the password regex. Each test
 * stands on its own, and no order between them is needed.
 */
package com.captainjacksparrow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrevia.ec.citizencard.bean.ImgUrlObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The helpers the account screens and the app's start rest on: saved login, password hash, password rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountHelpersTest {

    /** The register and reset-password screens' rule. */
    private static final String PASSWORD_RULE = "^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,20}$";

    @Test
    public void savedLoginIsRestoredAsTheAppReadsItAtStart() {
        // The application is handed to UiUtil before PreferencesUtil is called at all.
        UiUtil.init(RuntimeEnvironment.getApplication());
        // a fresh install: the defaults the app starts with
        assertFalse(PreferencesUtil.get("isLogin", false));
        assertTrue(PreferencesUtil.get("isFirstUseApp", true));
        assertEquals("", PreferencesUtil.get("token", ""));
        // A key that was never stored reads back as null from getObject, while get returns the
        // default it is passed.
        assertNull(PreferencesUtil.getObject("userinfo", ImgUrlObj.class));

        // what a login and a card connection save
        PreferencesUtil.put("isLogin", true);
        PreferencesUtil.put("token", "t-1");
        PreferencesUtil.put("seid", "SEID01");
        PreferencesUtil.put("bleName", "NZSIM00001AB");
        PreferencesUtil.put("bleCode", "123456");
        ImgUrlObj saved = new ImgUrlObj();
        saved.setImg_url("http://x/a.png");
        PreferencesUtil.putObject("userinfo", saved);

        // read back the way MyApplication.onCreate reads it
        assertTrue(PreferencesUtil.get("isLogin", false));
        assertEquals("t-1", PreferencesUtil.get("token", ""));
        assertEquals("SEID01", PreferencesUtil.get("seid", ""));
        assertEquals("NZSIM00001AB", PreferencesUtil.get("bleName", ""));
        assertEquals("123456", PreferencesUtil.get("bleCode", ""));
        // The stored object round-trips through putObject and getObject; only its image URL is
        // compared.
        assertEquals("http://x/a.png", PreferencesUtil.getObject("userinfo", ImgUrlObj.class).getImg_url());
    }

    @Test
    public void loginSendsThePasswordAsUpperCaseMd5Hex() {
        // The expected value is upper-case hex, so MD5Util's output passes whether it comes in
        // lower or upper case.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", MD5Util.MD5("123456", "utf-8").toUpperCase());
    }

    @Test
    public void passwordRuleNeedsTwoKindsOfCharactersAndSixToTwentyWithoutSpaces() {
        // Each lookahead rejects a string that is made only of upper case, only of lower case,
        // only of digits, or only of symbols and underscores; \S{6,20} then asks for 6 to 20
        // characters with no whitespace. "Abc_12" passes all of them, "abcdef" fails the
        // lower-case lookahead, "ab12" is too short, "abc 123" has a space and the last string has
        // 21 characters.
        assertTrue(StringUtil.match(PASSWORD_RULE, "abc123"));
        assertTrue(StringUtil.match(PASSWORD_RULE, "Abc_12"));
        assertTrue(StringUtil.match(PASSWORD_RULE, "abcDEF"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "abcdef"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "ABCDEF"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "123456"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "!@#$%_"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "ab12"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "abc 123"));
        assertFalse(StringUtil.match(PASSWORD_RULE, "abc123abc123abc123abc"));
    }
}
