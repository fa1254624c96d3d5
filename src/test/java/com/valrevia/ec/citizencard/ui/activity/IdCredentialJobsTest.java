/*
 * Robolectric tests for the ID-card credential work against a test server and a simulated SIM
 * card. The download path runs capture, recognition, data entry, portrait and result screens. The
 * delete path covers the credential screen's check records and removal. Each test starts on a
 * fresh phone from CardScreens.phone() and disconnects in tearDown. The tests check what the
 * screens wrote by reading the card's data objects and records directly, and check that logs don't
 * leak the holder's data. The last test calls the IdCopyToRcc SDK directly over the app's card
 * link.
 */
package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.CardScreens.row;
import static com.valrevia.ec.citizencard.ui.activity.CardScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardCertificateActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardCertificateExistActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardDownloadResultActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardInfoEntryActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardTakingPhotoActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdcardCaptorActivity;
import com.valrevia.ec.citizencard.util.MyDataSender;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.sdk.IdCopyToRcc;
import com.valrevia.idcopytorcc.util.StringUtil;
import com.valrevia.sim.CardLinkTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubcard.SimCard;
import valrevia.com.authsdk.camera.CameraDevice;
import valrevia.com.authsdk.ui.SampleIdcardCaptorActivity;

/** J24-J26: the ID-card credential downloaded to the card, viewed with its check records and deleted; IdCopyToRcc. */
@RunWith(RobolectricTestRunner.class)
public class IdCredentialJobsTest {
    @Rule
    public final Screens screens = new Screens();

    /** A person the identity service knows (seed.json "identity"). */
    private static final String ID = "350203199001011234";

    @Before
    public void setUp() {
        // The phone has no card; tests that need one connect it themselves, so the no-card test
        // sees none.
        CardScreens.phone();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the ID card the camera "sees" must be
        // cleared, or it would reach the next test.
        System.clearProperty(CameraDevice.SETTING_IDCARD);
        CardScreens.disconnect();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera's pictures are real JPEGs
    public void credentialDownloadFromTheIdCardToTheSimCard() throws IOException {
        // Logs a user in and connects that user's issued card; the returned card is read directly
        // at the end to check what was written.
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        System.setProperty(CameraDevice.SETTING_IDCARD, ID); // the user's ID card lies under the camera
        IdCardCertificateActivity start = Screens.open(IdCardCertificateActivity.class);
        CardScreens.tap(start, R.id.iv_download);
        IdcardCaptorActivity captor = AccountScreens.next(start, IdcardCaptorActivity.class);
        capture(captor, R.id.iv_takePhoto);
        CardScreens.tap(captor, R.id.btn_next);
        // With only the front taken, next is refused with a request for the back.
        assertEquals("请拍摄身份证反面照", ShadowToast.getTextOfLatestToast());
        capture(captor, R.id.iv_takeBackPhoto);
        CardScreens.tap(captor, R.id.btn_next);
        // Recognition answers asynchronously; the test waits until the back-photo toast has been
        // replaced, then checks it was replaced by the success toast.
        TestServer.waitFor(() -> !"请拍摄身份证反面照".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("身份证识别成功，请进行下一步", ShadowToast.getTextOfLatestToast());

        IdCardInfoEntryActivity entry = AccountScreens.next(captor, IdCardInfoEntryActivity.class);
        // The entry screen is filled from the recognised card: name, number and the end of
        // validity.
        assertEquals("张三", text(entry, R.id.edt_userName));
        assertEquals(ID, text(entry, R.id.edt_cardNum));
        assertEquals("20350101", text(entry, R.id.edt_end_num));
        CardScreens.tap(entry, R.id.btn_next);
        // With the edt_bankcardNum field still empty, next is refused; once it is typed, the
        // screen moves on.
        assertEquals("请录入完整数据", ShadowToast.getTextOfLatestToast());
        AccountScreens.type(entry, R.id.edt_bankcardNum, "318204");
        CardScreens.tap(entry, R.id.btn_next);

        IdCardTakingPhotoActivity photo = AccountScreens.next(entry, IdCardTakingPhotoActivity.class);
        CardScreens.tap(photo, R.id.btn_next);
        // Next without a portrait is refused.
        assertEquals("请拍照或者上传照片", ShadowToast.getTextOfLatestToast());
        CardScreens.tap(photo, R.id.iv_takePhoto);
        ShadowActivity.IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A camera app writes its picture to the path it was given; the screen's imgPath field
        // holds that path, so the picture is written there before RESULT_OK arrives with no data.
        portrait((String) ReflectionHelpers.getField(photo, "imgPath"), photo);
        shadowOf(photo).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // After the shot the screen asks for a crop; the cropped portrait is written to the crop
        // request's EXTRA_OUTPUT path, then an empty result intent comes back.
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        portrait(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo);
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        CardScreens.tap(photo, R.id.btn_next);

        IdCardDownloadResultActivity result = AccountScreens.next(photo, IdCardDownloadResultActivity.class);
        // The result screen writes to the card in the background; its text is empty until it
        // finishes.
        CardLinkTest.await(() -> text(result, R.id.tv_result).length() > 0);
        assertEquals("下载凭证成功", text(result, R.id.tv_result));
        assertTrue(ShadowLog.getLogsForTag("num").stream().noneMatch(log -> log.msg.contains(ID)));
        // After the download the card holds the ID as ASCII in 0x00DE, some value in 0x00B3, and
        // in 0x007A a value starting "ID|张三|".
        assertEquals(ID, new String(card.dataObject(0x00DE), StandardCharsets.US_ASCII));
        assertNotNull(card.dataObject(0x00B3));
        assertTrue(new String(card.dataObject(0x007A), StandardCharsets.UTF_8).startsWith(ID + "|张三|"));
        // The card link may log commands in hex, so the ID is also checked in its hex form,
        // together with the plain ID and the name.
        String hexId = StringUtil.ByteHexToStringHex(ID.getBytes(StandardCharsets.US_ASCII));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) { // the screen's and the card link's own
            if (Arrays.asList("nx", "run", "test", "MyDataSender").contains(log.tag)) {
                assertFalse(log.msg, log.msg.contains(ID) || log.msg.contains(hexId) || log.msg.contains("张三"));
            }
        }
        CardScreens.tap(result, R.id.btn_complete);
        // Completing stores the ID in preferences and opens the screen for an existing credential.
        assertEquals(ID, PreferencesUtil.get("citizenid", ""));
        assertEquals(IdCardCertificateExistActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /** Takes a picture of one side of the ID card with the capture screen the app opens. */
    private static void capture(IdcardCaptorActivity captor, int side) {
        // Tapping one side starts the capture screen for a result; that same request intent starts
        // the camera activity, so the reply matches what the captor asked for.
        CardScreens.tap(captor, side);
        ShadowActivity.IntentForResult asked = shadowOf(captor).getNextStartedActivityForResult();
        ActivityController<SampleIdcardCaptorActivity> camera = Screens.start(SampleIdcardCaptorActivity.class, asked.intent);
        camera.get().findViewById(R.id.btn_idcard_capture).performClick();
        // The camera's own result code and intent are passed back as the reply, then the camera
        // activity is torn down.
        shadowOf(captor).receiveResult(asked.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
        camera.pause().stop().destroy();
    }

    /** The front camera's picture of the user, saved where the camera or crop screen was asked to put it. */
    private static void portrait(String path, Activity activity) throws IOException {
        // The stream is closed before returning, so the whole JPEG is on disk before the screen
        // reads the file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(CameraDevice.open(activity, true).takePicture());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blockedPinEndsTheDownloadWithItsReason() {
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        // The PIN is blocked before the download starts, so its card writes fail.
        blockPin();
        assertEquals("下载凭证失败,原因:下载出错", downloadResult());
        // A failed download leaves 0x00DE unset.
        assertNull(card.dataObject(0x00DE));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noCardInRangeEndsTheDownloadWithItsReason() {
        // No card was connected in setUp, so the same failure reason must come back.
        assertEquals("下载凭证失败,原因:下载出错", downloadResult());
    }

    /** The download screen's result, once its loading dialog is gone. */
    private static String downloadResult() {
        // The result screen takes the portrait from this static field, so it is set before the
        // screen opens, as a NO_WRAP Base64 of a camera picture.
        IdCardDownloadResultActivity.mImgBase64 = Base64.encodeToString(
                CameraDevice.open(RuntimeEnvironment.getApplication(), true).takePicture(), Base64.NO_WRAP);
        // These extras carry the holder's data the screen writes to the card; with them, the
        // screen starts the download as soon as it opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdCardDownloadResultActivity.class)
                .putExtra("name", "张三").putExtra("citizenid", ID).putExtra("validDateBegin", "20150101")
                .putExtra("validDateEnd", "20350101").putExtra("rzm", "318204");
        IdCardDownloadResultActivity result = Screens.open(IdCardDownloadResultActivity.class, intent);
        CardLinkTest.await(() -> text(result, R.id.tv_result).length() > 0);
        // Once the result text shows, the loading dialog must be closed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return text(result, R.id.tv_result);
    }

    /** Wrong PINs sent to the identity applet until the card blocked it. */
    private static void blockPin() {
        // The commands go over the app's current card connection, so a card must be connected
        // first.
        MyDataSender sender = new MyDataSender(MyApplication.mValreviaSim);
        // An ISO 7816 SELECT of the identity applet, so the PIN commands reach it.
        sender.sendData(StringUtil.hex2byte("00A404000C" + SimCard.IDENTITY_APPLET + "00"));
        String sw = "";
        // The same wrong VERIFY is sent three times and only the last status word is kept; it must
        // be the blocked status.
        for (int i = 0; i < 3; i++) {
            sw = StringUtil.ByteHexToStringHex(sender.sendData(StringUtil.hex2byte("0020000006313131313131")));
        }
        assertEquals("6983", sw);
    }

    /** The ID-card screen, closed (as by a rotation) while the recognition is pending, takes its answer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captorClosedWhileRecognisingTakesTheAnswer() {
        System.setProperty(CameraDevice.SETTING_IDCARD, ID);
        ActivityController<IdcardCaptorActivity> captor = Screens.start(IdcardCaptorActivity.class);
        capture(captor.get(), R.id.iv_takePhoto);
        capture(captor.get(), R.id.iv_takeBackPhoto);
        // The looper runs so the next click is taken.
        shadowOf(Looper.getMainLooper()).idle();
        captor.get().findViewById(R.id.btn_next).performClick();
        // The screen is destroyed after next is tapped and before recognition answers; the success
        // toast must still come.
        captor.pause().stop().destroy(); // before the answer
        TestServer.waitFor(() -> "身份证识别成功，请进行下一步".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The portrait screen opens the camera once it is allowed to, and takes the photo after a recreation. */
    @Test
    public void portraitCameraOpensOnceAllowedAndAfterARecreation() {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the storage roots of an earlier test in this sandbox; a phone has one
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Camera and storage are denied, so the tap must ask for them first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<IdCardTakingPhotoActivity> photo = Screens.start(IdCardTakingPhotoActivity.class,
                new Intent(app, IdCardTakingPhotoActivity.class).putExtra("name", "张三").putExtra("citizenid", ID));
        CardScreens.tap(photo.get(), R.id.iv_takePhoto);
        ShadowActivity.PermissionsRequest asked = shadowOf(photo.get()).getLastRequestedPermission();
        shadowOf(photo.get()).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A zeroed array means every entry is PERMISSION_GRANTED, which equals 0.
        int[] granted = new int[asked.requestedPermissions.length];
        photo.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Once allowed, the screen starts the camera without a second tap.
        ShadowActivity.IntentForResult shot = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        photo.recreate(); // rotated while the camera is open
        // The result goes to the recreated instance, which must still move on to the crop step.
        shadowOf(photo.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(photo.get()).getNextStartedActivityForResult().intent.getAction());
    }

    /** With the PIN blocked, a pull empties the records shown and a delete ends with its failure. */
    @Test
    public void blockedPinEmptiesTheRecordsAndFailsTheDelete() {
        ListView list = recordsShown();
        blockPin();
        PtrFrameLayout pull = ((Activity) list.getContext()).findViewById(R.id.rotate_header_grid_view_frame);
        // The header closes at once, so the refresh ends without animations.
        pull.setDurationToCloseHeader(0);
        pull.autoRefresh(true, 0);
        CardLinkTest.await(() -> list.getAdapter().getCount() == 1); // the header
        // The ListView's own count must match the adapter, so the view was told of the change.
        assertEquals("the list is told", 1, list.getCount());

        ((Activity) list.getContext()).findViewById(R.id.iv_sfz_bottom).performLongClick();
        // A long press on the ID card image asks to confirm, and confirming starts the delete.
        CardScreens.waitForDialog("确定执行删除凭证操作吗?").findViewById(R.id.btn_sure).performClick();
        CardLinkTest.await(() -> "删除副本失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed delete the loading dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The same on the screen's reload event. */
    @Test
    public void reloadOnAnEventWithTheBlockedPinEmptiesTheRecords() {
        ListView list = recordsShown();
        blockPin();
        // Posting this event on the default bus makes the screen reload its records; idling the
        // looper delivers it.
        EventBus.getDefault().post(new IdCardCertificateExistActivity.MessageEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // With the PIN blocked, the reload leaves only the header.
        assertEquals(1, list.getCount());
    }

    /** The credential screen of a card holding an ID and a record, the record shown. */
    private static ListView recordsShown() {
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        // Gives the card an ID in 0x00DE and one check record.
        card.putDataObject(0x00DE, ID.getBytes(StandardCharsets.US_ASCII));
        card.addRecord(record("20190301093000", "0001"));
        // The screen reads the ID number from this static field, so it is set before the screen
        // opens.
        IdCardCertificateExistActivity.mIdNum = ID;
        ListView list = Screens.open(IdCardCertificateExistActivity.class).findViewById(R.id.lv_certificate);
        // Two list items: the header and the one record.
        CardLinkTest.await(() -> list.getCount() == 2);
        return list;
    }

    @Test
    public void credentialScreenShowsHolderAndRecordsAndDeletesTheCredential() {
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        card.putDataObject(0x00DE, ID.getBytes(StandardCharsets.US_ASCII));
        card.addRecord(record("20190301093000", "0001"));
        card.addRecord(record("20190415181205", "000A"));

        // the identity applet on the card tab, holding an ID
        MainActivity main = CardScreens.cardTab().get();
        // Row 0 of the installed applets is the identity applet; the screen it opens is started
        // asynchronously, hence the wait.
        row(main.findViewById(R.id.installedAppletListView), 0).performClick();
        CardLinkTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        IdCardCertificateExistActivity screen = AccountScreens.next(main, IdCardCertificateExistActivity.class);
        TestServer.waitFor(() -> "张三".equals(text(screen, R.id.tv_cardName)));
        assertEquals(ID, text(screen, R.id.tv_cardNo));
        ListView list = screen.findViewById(R.id.lv_certificate);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3); // the header and two records
        // Example: record("20190301093000", "0001") shows as organisation 酒店, result 01 as 成功, and
        // the time as "2019-03-01  09:30:00", with two spaces.
        assertEquals("[酒店 成功 2019-03-01  09:30:00, 中国银行（深圳科苑网点） 成功 2019-04-15  18:12:05]", rows(list).toString());

        // A third record is added after the screen has loaded; it shows only after a pull.
        card.addRecord(record("20190502074510", "000B"));
        // pulled down; without scroll animations, which reschedule themselves at once while the paused clock stands
        PtrFrameLayout pull = screen.findViewById(R.id.rotate_header_grid_view_frame);
        pull.setDurationToCloseHeader(0);
        pull.autoRefresh(true, 0);
        CardLinkTest.await(() -> list.getAdapter().getCount() == 4);
        // rows skips the header, so index 2 is the third record.
        assertEquals("深圳宝安国际机场 成功 2019-05-02  07:45:10", rows(list).get(2));

        screen.findViewById(R.id.iv_sfz_bottom).performLongClick();
        CardScreens.waitForDialog("确定执行删除凭证操作吗?").findViewById(R.id.btn_sure).performClick();
        // A successful delete finishes the screen, with a toast, and returns to the main screen.
        TestServer.waitFor(screen::isFinishing);
        assertEquals("删除副本成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After the delete, 0x00DE is empty.
        assertNull(card.dataObject(0x00DE));
    }

    /** A check record as a checkpoint writes it: 8 bytes id, the time (BCD), result 01 (passed), the organisation. */
    private static byte[] record(String time, String organisation) {
        // Example: "1122334455667788" + "20190301093000" + "01" + "0001" is 36 hex digits, which
        // is 18 bytes.
        return StringUtil.hex2byte("1122334455667788" + time + "01" + organisation);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1, because item 0 is the header.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so every record is read,
            // including rows not on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_organization)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_result)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    @Test
    public void idCopyToRccChecksThePinAndMovesALongValueThroughTheCard() {
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        // The SDK sends its commands through the app's connection to the card this test connected.
        IdCopyToRcc sdk = IdCopyToRcc.getInstance(new MyDataSender(MyApplication.mValreviaSim));
        List<String> seen = new ArrayList<>();
        OnVerifyPinCallback pin = new OnVerifyPinCallback() {
            @Override public void onVerifySuccess() { seen.add("pin ok"); }
            @Override public void onPinStrUnpair(int remain) { seen.add("tries left " + remain); }
            @Override public void onVerifyFailed(int code, String msg) { seen.add("pin failed " + msg); }
        };
        // 600 bytes: PUT DATA in four chunks, GET DATA then two GET NEXT
        byte[] value = new byte[600];
        for (int i = 0; i < value.length; i++) {
            // The value is the digits '0' to '9' repeated, so value[0] is '0' and value[599] is
            // '9'.
            value[i] = (byte) ('0' + i % 10);
        }
        AtomicReference<byte[]> got = new AtomicReference<>();
        sdk.chooseApplet((result, applet) -> seen.add("select " + result));
        sdk.verifyPin("123456", pin);
        sdk.verifyPin("000000", pin);
        sdk.putDataToRccCard(IdCopyToRcc.IDCopyDataTag.IDCOPY_DATA, value, (result, msg) -> seen.add("put " + result));
        // A null read is stored as an empty array, so the wait ends on failure too and the array
        // checks report it.
        sdk.getDataFromRccCard(IdCopyToRcc.IDCopyDataTag.IDCOPY_DATA, (result, data, msg) -> got.set(data == null ? new byte[0] : data));
        TestServer.waitFor(() -> got.get() != null);
        // The calls run in order: the select returns 0, "123456" is refused with 2 tries left,
        // "000000" is accepted, and the put returns 0.
        assertEquals(Arrays.asList("select 0", "tries left 2", "pin ok", "put 0"), seen);
        // The card holds all 600 bytes in 0x007A, and reading them back gives the same bytes.
        assertArrayEquals(value, card.dataObject(0x007A));
        assertArrayEquals(value, got.get());
    }
}
