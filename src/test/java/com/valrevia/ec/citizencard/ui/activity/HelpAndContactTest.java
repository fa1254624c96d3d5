/*
 * Robolectric tests for the service and information screens, driven by clicks and checked through
 * the intents each screen starts. Each test opens a screen, clicks it, and checks the started
 * intent's target class, extras or action and data. A test server answers the help list. The
 * answer helper plays the person's reply to the runtime CALL_PHONE request, so both dialling paths
 * are checked with the permission granted and denied.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

/** J35: the service screen's help list and call, the business line, and About's version and pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndContactTest {
    @Rule
    public final Screens screens = new Screens();

    private Application app;

    @Before
    public void setUp() {
        // Gets the test server before any screen opens, so the help list request has something to
        // answer it.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Logs out and clears the fragments the factory keeps, so a main screen from an earlier
        // test is not reused here.
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
    }

    /** The person answers the permission dialog the screen opened. */
    private static void answer(Activity activity, int result) {
        // Runs the main looper first, so the permission request the click posted has actually been
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        Intent dialog = shadowOf(activity).peekNextStartedActivity();
        // Robolectric can record the system permission dialog as a started activity; taking it off
        // the queue here means the caller's next getNextStartedActivity returns the screen's own
        // intent.
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        // Only a grant changes the application's permissions, so a later permission check in the
        // screen sees the same answer as the callback.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        // The answer goes back with the request's own code; a screen that checks the code would
        // ignore any other.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServiceScreenListsHelpOpensAnItemAndCallsTheServiceLine() {
        MainActivity main = Screens.open(MainActivity.class);
        ((TabLayoutView) main.findViewById(R.id.llTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_service).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactServiceActivity.class.getName(), open.getComponent().getClassName());

        ContactServiceActivity service = Screens.open(ContactServiceActivity.class, open);
        RecyclerView list = service.findViewById(R.id.mHelpDataList);
        // The adapter fills when the server answers, so the test waits for all three entries.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Lets the list lay out its rows, so getChildAt returns a real row and not null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 1 is the second help item; its click must open a web page with that item's title
        // and a URL under the server's base.
        View second = list.getChildAt(1);
        assertEquals("忘记登录密码怎么办？", ((TextView) second.findViewById(R.id.tv_helpInfo)).getText().toString());
        second.performClick();
        Intent page = shadowOf(service).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestServer.get().baseUrl() + "/app/help/2/1.html", page.getStringExtra("url"));
        assertEquals("忘记登录密码怎么办？", page.getStringExtra("title"));

        // The looper runs between taps, so the screen takes the next click.
        shadowOf(Looper.getMainLooper()).idle();
        service.findViewById(R.id.iv_contactServer).performClick();
        answer(service, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0000-0000000", call.getDataString());
    }

    @Test
    public void theBusinessLineAsksForThePermissionBeforeItDials() {
        BusinessCooperationActivity business = Screens.open(BusinessCooperationActivity.class);
        View phone = business.findViewById(R.id.btn_phone);
        phone.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation shows the number before anything is dialled.
        assertEquals("000-0000000", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_sure).performClick();
        // Denied: the screen only shows a toast and starts no call.
        answer(business, PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝,请手动开启", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(business).getNextStartedActivity());

        // Second round, same steps, but granted: a call intent to the same number is now started.
        phone.performClick();
        ask.findViewById(R.id.btn_sure).performClick();
        answer(business, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(business).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-0000000", call.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndTheIntroduction() throws Exception {
        AboutUsActivity about = Screens.open(AboutUsActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_appVersion)).getText().toString());

        about.findViewById(R.id.view_agreement).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        // The looper runs between the two taps so the second click is taken too.
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.view_functionIntroduce).performClick();
        Intent introduction = shadowOf(about).getNextStartedActivity();
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("功能介绍", introduction.getStringExtra("title"));
        for (Intent page : new Intent[]{agreement, introduction}) {
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            String url = page.getStringExtra("url");
            assertTrue(url, url.startsWith("file:///android_asset/"));
            // Strips the asset prefix and opens the file from the app's assets; reading at least
            // one byte shows each page exists and is not empty.
            try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(in.read() >= 0);
            }
        }
        WebViewActivity shown = Screens.open(WebViewActivity.class, agreement);
        // The web screen loads exactly the URL passed in the intent.
        assertEquals(agreement.getStringExtra("url"), shadowOf((WebView) shown.findViewById(R.id.my_webView)).getLastLoadedUrl());
    }
}
