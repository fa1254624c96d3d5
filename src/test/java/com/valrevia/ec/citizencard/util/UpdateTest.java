/*
 * Exercises the app's update check against the stub backend. Each test publishes a version through
 * AppBackend, opens the tab host or the About screen, and then inspects the notice dialog,
 * progress dialog, toast, install intent or downloaded file that results. setUp fetches the shared
 * server and resets login state before each test, and latestAgain republishes a version with no
 * APK afterwards, so a version one test publishes does not reach the next. notice() is the shared
 * wait that returns the notice once the server has answered.
 */
package com.valrevia.ec.citizencard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.AboutUsActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.dialog.AppUpdateNoticeDialog;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import stubserver.AppBackend;

/** J2: the tab host's and About's check for a newer version, the notice, the forced notice and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * The application under Robolectric: its shadow records started activities, and its external
     * files directory holds the download.
     */
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Saves login info as false with no data, so each test starts from the same login state.
        MyApplication.saveLoginInfo(false, null);
        // The FragmentFactory singleton outlives a single test, so it is cleared and the tab host
        // starts from an empty factory.
        FragmentFactory.getInstace().clear();
    }

    @After
    public void latestAgain() {
        // Runs after each test, failed ones included, so a newer or forced version published by
        // one test is not offered in the next.
        AppBackend.publishVersion(TestServer.get(), 1, 0, "当前为最新版本", null);
    }

    /** The update notice, once the server answered (other screens' dialogs may come after it). */
    private static AppUpdateNoticeDialog notice() {
        // The check goes over the network, so the dialog appears only after the server replies;
        // waitFor polls until one is among the shown dialogs.
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AppUpdateNoticeDialog));
        return (AppUpdateNoticeDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AppUpdateNoticeDialog).findFirst().get();
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloadedForTheInstaller() throws Exception {
        // The fixed seed gives the same 200,000 bytes on every run, and they are later compared
        // byte for byte with the downloaded file.
        byte[] apk = new byte[200000];
        new Random(7).nextBytes(apk);
        AppBackend.publishVersion(TestServer.get(), 2, 1, "修复了若干问题", apk);

        Screens.start(MainActivity.class);
        AppUpdateNoticeDialog notice = notice();
        assertEquals("修复了若干问题", ((TextView) notice.findViewById(R.id.tv_update_info)).getText().toString());
        // An ordinary update shows a cancel button and can be dismissed, unlike the forced case in
        // the next test.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(shadowOf(notice).isCancelable());

        notice.findViewById(R.id.btn_update).performClick();
        assertFalse(notice.isShowing());
        // The progress dialog is identified here only by carrying the percent text view.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_update_percent) != null).findFirst().get();
        assertTrue(progress.isShowing());
        // The download runs while the test polls; the dialog closes when it ends, and the percent
        // then reads 100%.
        TestServer.waitFor(() -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_update_percent)).getText().toString());

        // After the download, the app starts a view intent with the APK MIME type and a content
        // URI from its own file provider, which passes the file to the package installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.valrevia.ec.citizencard.fileprovider", install.getData().getAuthority());
        assertEquals("update.apk", install.getData().getLastPathSegment());
        File downloaded = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aForcedUpdateCanNotBeDismissed() {
        AppBackend.publishVersion(TestServer.get(), 3, 2, "必须更新", new byte[16]);

        Screens.start(MainActivity.class);
        AppUpdateNoticeDialog notice = notice();
        // For a forced update the cancel button is gone, and the back press that follows leaves
        // the notice showing.
        assertEquals(View.GONE, notice.findViewById(R.id.btn_cancel).getVisibility());
        notice.onBackPressed();
        assertTrue(notice.isShowing());
    }

    @Test
    public void aboutSaysTheInstalledVersionIsTheLatest() {
        AboutUsActivity about = Screens.open(AboutUsActivity.class);
        about.findViewById(R.id.view_appVersion).performClick();
        // With the latest version installed, the check answers with this toast, and no notice
        // dialog is shown.
        TestServer.waitFor(() -> "这已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AppUpdateNoticeDialog));
    }
}
