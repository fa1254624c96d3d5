package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What a user does on the account screens: types, taps, reads texts and toasts, follows to the next screen. */
final class AccountScreens {
    private AccountScreens() {
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap, then the main looper runs on (the screens post their requests half a second later). */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the message dialog (ErrorToastUtil's, the screens' own) showing this text. */
    static Dialog waitForMessage(String text) {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : (TextView) d.findViewById(R.id.tv_message);
            return message != null && d.isShowing() && text.equals(message.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The screen the activity started, opened as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.open(type, next);
    }

    /** Asks for an SMS code with the screen's button and reads it from the server's log, as from a text message. */
    static String smsCode(Activity a, int buttonId, String mobile) {
        String before = TestServer.get().lastSmsCode(mobile);
        tap(a, buttonId);
        TestServer.waitFor(() -> {
            String code = TestServer.get().lastSmsCode(mobile);
            return code != null && !code.equals(before) && "获取验证码成功".equals(ShadowToast.getTextOfLatestToast());
        });
        return TestServer.get().lastSmsCode(mobile);
    }
}
