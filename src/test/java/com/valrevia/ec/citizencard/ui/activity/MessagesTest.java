/*
 * Covers the message list: opening it from the mine tab and the home icon, and the placeholder
 * shown when the server cannot be reached. It also covers a push notification broadcast. setUp
 * logs out and clears FragmentFactory so each test starts as a guest, and tests that need a user
 * log in themselves. firstRow waits for the list's adapter and returns the first row after a short
 * idle. The server address the app uses is switched through the ReplacementServer.SETTING
 * property.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ReplacementServer;

/** J17: the message list from the home and mine icons, its placeholder, and a push opened from the notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The application under test, used to send the push broadcast and to read the screens it
     * starts.
     */
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    /** The first row the list shows once the server answered. */
    private static View firstRow(MessagesActivity activity) {
        // Waits on TestServer for an adapter, then idles 100 ms of looper time so the RecyclerView
        // lays out its rows; getChildAt gives null if no row was laid out.
        RecyclerView list = activity.findViewById(R.id.recyclerView_msg);
        TestServer.waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(0);
    }

    @Test
    public void theMineIconListsTheUsersMessagesAndARowOpensItsLink() {
        TestUsers.loggedIn("abc123");
        MainActivity main = Screens.open(MainActivity.class);
        ((TabLayoutView) main.findViewById(R.id.llTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_message).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());

        MessagesActivity messages = Screens.open(MessagesActivity.class, open);
        View row = firstRow(messages);
        assertEquals("系统消息", ((TextView) row.findViewById(R.id.tv_messageTitle)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_messageContent)).getText().toString().startsWith("欢迎使用市民卡"));

        row.performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The row's link is the server's base URL plus the message's path, and the row's title is
        // passed along with it.
        assertEquals(TestServer.get().baseUrl() + "/app/page/welcome.html", page.getStringExtra("url"));
        assertEquals("系统消息", page.getStringExtra("title"));
    }

    @Test
    public void withoutTheServerTheHomeIconShowsThePlaceholderWhoseTapReloads() {
        // No user is logged in here, and the home icon still opens the list.
        MainActivity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.iv_message_home).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), open.getComponent().getClassName());

        // Points the app at a loopback port with no server, so the list request fails and the
        // placeholder row appears.
        System.setProperty(ReplacementServer.SETTING, "http://127.0.0.1:1");
        MessagesActivity messages;
        try {
            messages = Screens.open(MessagesActivity.class, open);
            View empty = firstRow(messages).findViewById(R.id.iv_empty);
            assertTrue(empty.isShown());
            // The real address is set before the tap so the reload reaches the server; the finally
            // sets it again in case an assertion failed, since the property is process-wide.
            System.setProperty(ReplacementServer.SETTING, TestServer.get().baseUrl());
            empty.performClick();
        } finally {
            System.setProperty(ReplacementServer.SETTING, TestServer.get().baseUrl());
        }
        assertEquals("重新获取数据中", ShadowToast.getTextOfLatestToast());
        RecyclerView list = messages.findViewById(R.id.recyclerView_msg);
        // The reload counts as done once the first row has a message title view.
        TestServer.waitFor(() -> {
            View first = list.getChildAt(0);
            return first != null && first.findViewById(R.id.tv_messageTitle) != null;
        });
    }

    @Test
    public void aPushOpensTheMessagesOrTheLoginScreenForAGuest() {
        // The intent the JPush library broadcasts when a notification is opened, with the alert
        // text as an extra.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.putExtra("cn.jpush.android.ALERT", "您有一条新消息");

        // A guest is sent to the password login screen.
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PwdLoginActivity.class.getName(), login.getComponent().getClassName());

        // Once logged in, the same broadcast opens the message list and passes the alert along.
        TestUsers.loggedIn("abc123");
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("您有一条新消息", messages.getStringExtra("cn.jpush.android.ALERT"));
        // A screen started from a broadcast receiver needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is
        // expected alongside it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, messages.getFlags());
    }
}
