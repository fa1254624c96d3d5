/*
 * Covers the profile screens. Text fields are edited through SubmitInfoActivity, sex and
 * profession are picked in dialogs, and the head image is taken from the album, cropped and
 * uploaded. loginAgain logs out and back in, so the profile is read from the server rather than
 * from memory, which proves each change was stored. One test uses real pixel decoding to check
 * that the mine tab's head image follows the logged-in user, and that picture loads still running
 * when the tabs close come to an end. setUp logs in a fresh user with password abc123 and keeps
 * its mobile for loginAgain.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.text;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.AccountScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.fragment.MineFragment;
import com.valrevia.ec.citizencard.ui.view.CircleImageView;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;
import com.valrevia.ec.citizencard.ui.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** J8: the user's profile screen; each change reaches the server and shows at the next login. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    @Rule
    public final Screens screens = new Screens();

    private String mobile;

    @Before
    public void setUp() {
        TestServer.get();
        // The mobile is kept because loginAgain has to type it after logging out.
        mobile = TestUsers.loggedIn("abc123").getMobile();
    }

    @Test
    public void submitWithNobodyLoggedInKeepsTheScreen() {
        MyApplication.saveLoginInfo(false, null);
        // The "flag" extra set to "name" selects the nickname form, the same form
        // editsProfileFieldsOnTheServer reaches from the name row under the title 昵称.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitInfoActivity.class).putExtra("flag", "name");
        SubmitInfoActivity name = Screens.open(SubmitInfoActivity.class, intent);
        type(name, R.id.ed_info, "小明");
        tap(name, R.id.btn_submit);
        assertFalse(name.isFinishing());
    }

    @Test
    public void editsProfileFieldsOnTheServer() {
        ActivityController<MyInfoActivity> screen = Screens.start(MyInfoActivity.class);
        MyInfoActivity info = screen.get();
        tap(info, R.id.rl_name);
        SubmitInfoActivity name = next(info, SubmitInfoActivity.class);
        assertEquals("昵称", text(name, R.id.tv_title));
        type(name, R.id.ed_info, "小明");
        // The counter shows how many of 20 characters are left: after the two characters of 小明 it
        // reads 18.
        assertEquals("18", text(name, R.id.tv_character_num));
        tap(name, R.id.btn_submit);
        // The nickname is saved through the server, so the test polls until the edit screen
        // finishes.
        TestServer.waitFor(name::isFinishing);
        tap(info, R.id.rl_personal_sign);
        SubmitInfoActivity sign = next(info, SubmitInfoActivity.class);
        type(sign, R.id.ed_info, "爱生活 爱旅行");
        tap(sign, R.id.btn_submit);
        assertTrue(sign.isFinishing());
        // Stopping and restarting the controller makes the profile screen refresh its rows, as it
        // would on returning from the edit screens.
        screen.pause().stop().restart().start().resume();   // back on the profile screen
        assertEquals("小明", text(info, R.id.tv_userName));
        assertEquals("爱生活 爱旅行", text(info, R.id.tv_personal_sign));

        tap(info, R.id.rl_userSex);
        // The second choice in the sex dialog is 女, as the assertion below confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_secondChoose).performClick();
        tap(info, R.id.rl_profession);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.view_profession)).setCurrentItem(2);   // the wheel turned to 医生
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("女", text(info, R.id.tv_userSex));
        assertEquals("医生", text(info, R.id.tv_profession));

        // Logging in again replaces the in-memory profile with the server's copy, so a fresh
        // profile screen shows only what was stored.
        loginAgain();
        MyInfoActivity shown = Screens.open(MyInfoActivity.class);
        assertEquals("小明", text(shown, R.id.tv_userName));
        assertEquals("爱生活 爱旅行", text(shown, R.id.tv_personal_sign));
        assertEquals("女", text(shown, R.id.tv_userSex));
        assertEquals("医生", text(shown, R.id.tv_profession));
    }

    @Test
    public void headImageFromAlbumIsUploaded() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so tapping the album entry starts the
        // picker rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MyInfoActivity info = Screens.open(MyInfoActivity.class);
        tap(info, R.id.circleImageView);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.album_tv).performClick();
        // Idling runs the posted work that starts the picker before the test reads the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the album hands back a picture, the crop app writes its square where the screen asked
        File picture = new File(app.getCacheDir(), "picture.jpg");
        writeJpeg(picture);
        // The picker's result carries a file URI to the JPEG, and the screen passes it on to the
        // crop action.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop intent names its output path through EXTRA_OUTPUT. The test writes a JPEG at
        // that path itself and then returns RESULT_OK with no data, so the screen reads the image
        // from the path it chose.
        writeJpeg(new File(output.getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("选择头像成功");
        String url = MyApplication.mUserInfo.getProfile_picture();
        // The stored head image is a URL on the test server under /app/head/, and loginAgain has
        // to bring back the same URL.
        assertTrue(url, url.startsWith(TestServer.get().baseUrl() + "/app/head/"));

        loginAgain();
        assertEquals(url, MyApplication.mUserInfo.getProfile_picture());
    }

    /** The mine tab's head image is the logged-in user's, and a head image still loading when the tabs close goes nowhere. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineTabShowsTheHeadImageOfWhoeverIsLoggedIn() throws InterruptedException {
        // The first user's head image points at a picture on the test server, and the test later
        // waits for a centre pixel of 0xFFFF00FF.
        MyApplication.mUserInfo.setProfile_picture(TestServer.get().baseUrl() + "/card/picture/FF00FF.png");
        // Clearing the factory makes MainActivity build new fragments for this test instead of
        // reusing earlier ones.
        FragmentFactory.getInstace().clear();
        ActivityController<MainActivity> main = Screens.start(MainActivity.class).visible();
        ((TabLayoutView) main.get().findViewById(R.id.llTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CircleImageView head = FragmentFactory.getInstace().getFragment(3).getView().findViewById(R.id.img_head);
        // The head image loads asynchronously, so the test polls until its centre pixel becomes
        // 0xFFFF00FF.
        TestServer.waitFor(() -> centre(head) == 0xFFFF00FF);

        MyApplication.saveLoginInfo(false, null);
        // The new user has no head image, so after the activity is cycled the mine tab must stop
        // showing the old picture.
        TestUsers.loggedIn("abc123");   // another user, without a head image
        main.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> centre(head) != 0xFFFF00FF);

        MyApplication.mUserInfo.setProfile_picture(TestServer.get().baseUrl() + "/card/picture/00FF00.png");
        main.pause().stop().restart().start().resume();
        // A third picture is set and the tabs are cycled. The loop waits until two tab threads are
        // blocked on the load, so the destroy that follows lands mid-load.
        while (tabThreads(true) < 2) {
            Thread.sleep(10);   // the home and mine tabs wait for the picture
        }
        main.pause().stop().destroy();
        // After destroy the test waits for every tab thread to end, then idles the main looper so
        // any result those threads posted runs against the closed screens.
        TestServer.waitFor(() -> tabThreads(false) == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centre(CircleImageView head) {
        // A missing bitmap reads as 0, which counts as not showing the picture. For a 64 by 64
        // bitmap, the pixel read is the one at (32, 32).
        Bitmap shown = head.getShowBitmap();
        return shown == null ? 0 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** How many threads of the tabs run, or wait for a picture (in Glide's get()). */
    private static long tabThreads(boolean waiting) {
        // Threads come from a snapshot of all stacks. A thread counts when any of its frames
        // belongs to a class in MineFragment's package, and when waiting is set it must also have
        // a RequestFutureTarget frame.
        return Thread.getAllStackTraces().values().stream().filter(frames -> Arrays.stream(frames)
                .anyMatch(f -> f.getClassName().startsWith(MineFragment.class.getPackage().getName() + "."))
                && (!waiting || Arrays.stream(frames).anyMatch(f -> f.getClassName().endsWith("RequestFutureTarget")))).count();
    }

    @Test
    public void profileChecks() {
        SubmitInfoActivity name = Screens.open(SubmitInfoActivity.class,
                new Intent().putExtra("flag", "name"));
        type(name, R.id.ed_info, "");
        // An empty nickname leaves the submit button not clickable, so nothing can be sent.
        assertFalse("empty input cannot be sent", name.findViewById(R.id.btn_submit).isClickable());
        type(name, R.id.ed_info, "小 明");
        tap(name, R.id.btn_submit);
        // A space inside the name is refused with a toast on submit.
        assertEquals("用户名不能包含空格", ShadowToast.getTextOfLatestToast());
        type(name, R.id.ed_info, "一二三四五六七八九十一二三四五六七八九十多");
        // The field keeps at most 20 characters: the 21st typed character is dropped and the
        // counter falls to 0.
        assertEquals("一二三四五六七八九十一二三四五六七八九十", text(name, R.id.ed_info));
        assertEquals("0", text(name, R.id.tv_character_num));
        assertFalse(name.isFinishing());

        // a person who refuses the camera keeps the old head image
        MyInfoActivity info = Screens.open(MyInfoActivity.class);
        tap(info, R.id.circleImageView);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.camera_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the camera entry asks for permissions first, and the test answers every
        // requested permission with PERMISSION_DENIED.
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertNotNull(asked);
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开相机失败，请检查相机权限", ShadowToast.getTextOfLatestToast());
        // The only activity started for a result is the permission request itself, which Android's
        // requestPermissions sends with this action. The null that follows shows that no camera
        // was opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        assertNull("no camera", shadowOf(info).getNextStartedActivityForResult());
    }

    /** Logs in again through the login screen: the profile then comes from the server. */
    private void loginAgain() {
        // Logging out first makes the login screen send a real login, after which mUserInfo holds
        // what the server returns.
        MyApplication.saveLoginInfo(false, null);
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        type(login, R.id.edt_phone, mobile);
        type(login, R.id.edt_pwd, "abc123");
        tap(login, R.id.btn_login);
        TestServer.waitFor(login::isFinishing);
    }

    private static void writeJpeg(File file) throws IOException {
        // A 64 by 64 bitmap filled with one colour and saved as a JPEG at quality 90 serves as
        // both the album picture and the cropped square.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        // Parent folders are made first, because FileOutputStream throws FileNotFoundException
        // when the folder is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
