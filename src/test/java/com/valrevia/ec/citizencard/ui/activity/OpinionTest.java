/*
 * Checks the feedback screen end to end against the test server. A helper opens OpinionActivity,
 * types text, presses submit and drains the main looper. Each test then reads the toast, the
 * finishing state or the next started screen. setUp logs everyone out, so a test that needs a user
 * logs one in itself.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

/** Feedback (Mine "意见反馈"): a user's opinion reaches the backend; empty text and guests are stopped first. */
@RunWith(RobolectricTestRunner.class)
public class OpinionTest {
    @Rule
    public final Screens screens = new Screens();


    @Before
    public void setUp() {
        TestServer.get();
        // Clears any login, so aGuestLogsInFirst runs as a guest and
        // aUsersOpinionIsSentButBlankTextIsNot has to log in explicitly.
        MyApplication.saveLoginInfo(false, null);
    }

    private static OpinionActivity typed(String text) {
        OpinionActivity opinion = Screens.open(OpinionActivity.class);
        ((EditText) opinion.findViewById(R.id.ed_opinion)).setText(text);
        opinion.findViewById(R.id.btn_submit).performClick();
        // runs ButterKnife's re-enable of clicks (a static flag), so later tests' clicks count
        shadowOf(Looper.getMainLooper()).idle();
        return opinion;
    }

    @Test
    public void aUsersOpinionIsSentButBlankTextIsNot() {
        TestUsers.loggedIn("abc12345");
        // Three spaces count as no text: the screen answers with a toast, stays open and sends
        // nothing.
        OpinionActivity blank = typed("   ");
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());

        OpinionActivity opinion = typed("希望增加公交卡余额提醒");
        // Sending is asynchronous, so the test polls until the screen finishes before it reads the
        // success toast.
        TestServer.waitFor(opinion::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestLogsInFirst() {
        OpinionActivity opinion = typed("希望增加公交卡余额提醒");
        // A guest's submit opens the password login screen instead of sending, and the feedback
        // screen stays open underneath.
        Intent next = shadowOf(opinion).getNextStartedActivity();
        assertEquals(PwdLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(opinion.isFinishing());
    }
}
