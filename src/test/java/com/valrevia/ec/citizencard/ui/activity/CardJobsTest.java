package com.valrevia.ec.citizencard.ui.activity;

import static com.valrevia.ec.citizencard.ui.activity.CardScreens.row;
import static com.valrevia.ec.citizencard.ui.activity.CardScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardCertificateActivity;
import com.valrevia.ec.citizencard.ui.fragment.ApplicationListFragment;
import com.valrevia.ec.citizencard.ui.widget.WheelView;
import com.valrevia.ec.citizencard.util.MyBleSender;
import com.valrevia.sim.CardLinkTest;

import org.apache.cordova.ExposedJsApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubcard.SimCard;
import stubcard.SimCardStandIn;
import stubserver.CardBackend;
import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.sdk.NZCardManager;
import wap.paysdk.wappaysdk.WapPayJavaScriptInterface;

/** J18-J23: connect the Bluetooth SIM card, the card tab, the applet store, download, all installed and delete, the applet page. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Applet ids of the bus applet listed as 城市公交 in the transport class.
     */
    private static final String BUS = "F00000000101";
    /**
     * Applet id downloaded from the detail page, titled 地铁乘车 in its intent.
     */
    private static final String METRO = "F00000000102";
    /**
     * Applet id whose row the card tab shows as disabled by its provider.
     */
    private static final String ACCESS = "F00000000402";

    @Before
    public void setUp() {
        CardScreens.phone();
    }

    @After
    public void tearDown() {
        CardScreens.disconnect();
    }

    @Test
    public void connectFromTheCardTab() {
        UserInfo user = TestUsers.loggedIn("abc123");
        MainActivity main = CardScreens.cardTab().get();
        // A logged-in user with no card connected sees the connect prompt, whose button leads to
        // the connection guide.
        assertEquals("安芯卡还未连接，请打开蓝牙连接安芯卡", text(main, R.id.tv_empty_description));
        main.findViewById(R.id.btn_empty_submit).performClick();
        ConnectCardGuideActivity guide = AccountScreens.next(main, ConnectCardGuideActivity.class);

        CardBackend.Card issued = TestServer.get().card(user.getMobile());
        // Puts a card with the issued name and match code within Bluetooth range, so the guide's
        // search finds the user's own card.
        SimCardStandIn.insert(issued.name, issued.matchCode);
        CardScreens.tapConnect(guide);
        // The guide finishes itself once the connection succeeds, so its finishing marks the end
        // of the connect.
        CardLinkTest.await(guide::isFinishing);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.isConnect);
        // The connected seid must be the one the server issued with the card.
        assertEquals(issued.seid, MyApplication.seid);
    }

    @Test
    public void connectNeedsLoginAndTimesOutWithoutTheIssuedCard() {
        // Opened with nobody logged in, so the first connect tap sends the person to the password
        // login screen instead.
        ConnectCardGuideActivity guide = Screens.open(ConnectCardGuideActivity.class);
        CardScreens.tapConnect(guide);
        assertEquals(PwdLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = TestUsers.loggedIn("abc123");
        // Only a card with a different name is in range, so the search for the issued card never
        // succeeds.
        SimCardStandIn.insert("VSIM999999FF", "123456"); // someone else's card in range
        CardScreens.tapConnect(guide);
        // Waits until the guide has taken the issued card's name as the one to look for, i.e. the
        // search has started.
        CardLinkTest.await(() -> TestServer.get().card(user.getMobile()).name.equals(MyApplication.bleName));
        // Runs the main looper 21 seconds on so the guide's timeout, posted there, fires while the
        // card is still missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Confirming the timeout dialog closes the guide with no connection.
        CardScreens.waitForDialog("蓝牙连接超时").findViewById(R.id.btn_confirm).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(MyApplication.isConnect);
    }

    @Test
    public void cardTabShowsTheCardsAppletsAndLeadsOn() {
        ActivityController<MainActivity> controller = CardScreens.cardTab();
        MainActivity main = controller.get();
        // Not logged in, the tab's empty view asks for a login, and its button opens the login
        // screen.
        assertEquals("您尚未登录手机一卡通，请登录后使用", text(main, R.id.tv_empty_description));
        main.findViewById(R.id.btn_empty_submit).performClick();
        assertEquals(PwdLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        // With the identity applet already on the card, the access applet makes two installed
        // applets.
        downloadedEarlier(ACCESS);
        // Steps the screen through stop and restart as when returning from login and connecting,
        // which makes the tab reload the card.
        controller.pause().stop().restart().resume(); // back from logging in and connecting
        CardLinkTest.await(() -> text(main, R.id.tv_installed_app_des).contains("存储空间剩余"));
        // The count and the remaining space come from the connected card once the reload finishes.
        assertEquals("安芯卡已下载应用2个,存储空间剩余424.0", text(main, R.id.tv_installed_app_des));
        assertEquals("2张", text(main, R.id.tv_cardapp_count));
        RecyclerView applets = main.findViewById(R.id.installedAppletListView);
        // Row 1 is the access applet; its tap shows the provider's refusal rather than opening a
        // page.
        row(applets, 1).performClick(); // the access applet, disabled by its provider
        assertEquals("该应用被禁用", CardScreens.dialogText(R.id.tv_message));

        RecyclerView classes = main.findViewById(R.id.recyclerview_app_classify);
        // Four classes from the server plus a last "更多" entry make five rows.
        CardLinkTest.await(() -> classes.getAdapter().getItemCount() == 5);
        assertEquals("更多", ((TextView) row(classes, 4).findViewById(R.id.tv_cardapp_classify_name)).getText().toString());
        row(classes, 0).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplicationDownLoadActivity.class.getName(), store.getComponent().getClassName());
        // The first class row passes its classify id to the store, which the store test then opens
        // with.
        assertEquals("1", store.getStringExtra("classifyId"));
        main.findViewById(R.id.view_to_all_installed_app).performClick();
        assertEquals(AllInstalledAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the identity applet, with no credential on the card yet: its download screen (J24's start)
        row(applets, 0).performClick();
        // The screen is started only after the tap's asynchronous check, so the test waits for any
        // started intent first.
        CardLinkTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(IdCardCertificateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(card.installedApplets().contains(SimCard.IDENTITY_APPLET));
    }

    @Test
    public void appletTappedWhileNotConnectedConnectsThenOpensItsPage() {
        UserInfo user = TestUsers.loggedIn("abc123");
        // The issued card is within range but not connected, so the tap must go through the
        // connect prompt.
        CardScreens.inRange(user);
        MainActivity main = CardScreens.cardTab().get();
        row(main.findViewById(R.id.installedAppletListView), 0).performClick();
        // Confirming the prompt starts the connection guide for the tapped applet.
        CardScreens.waitForDialog("尚未连接蓝牙SIM卡，点击确定连接!").findViewById(R.id.btn_sure).performClick();
        ConnectCardGuideActivity guide = AccountScreens.next(main, ConnectCardGuideActivity.class);
        CardScreens.tapConnect(guide);
        CardLinkTest.await(guide::isFinishing);
        // After connecting, the guide itself opens the applet page whose URL is the base URL plus
        // /card/applet/ and the applet id.
        Intent page = shadowOf(guide).getNextStartedActivity();
        assertEquals(cordova.MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestServer.get().baseUrl() + "/card/applet/" + SimCard.IDENTITY_APPLET, page.getStringExtra("url"));
    }

    @Test
    public void storeListsTheRegionsClassesAndShowsAnAppletsDetails() {
        CardScreens.inRange(TestUsers.loggedIn("abc123"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDownLoadActivity.class).putExtra("classifyId", "1");
        ApplicationDownLoadActivity store = Screens.open(ApplicationDownLoadActivity.class, intent);
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        // Five tabs: "全部" plus four classes.
        CardLinkTest.await(() -> tabs.getTabCount() == 5);
        assertEquals("[全部, 交通出行, 政务服务, 金融支付, 校园生活]", titles(tabs).toString());
        // The selected tab is 1 because the store was opened with classify id 1, the transport
        // class.
        assertEquals(1, tabs.getSelectedTabPosition());

        // The visible tab's list holds the two transport applets.
        RecyclerView transport = list(store, true);
        CardLinkTest.await(() -> transport.getAdapter().getItemCount() == 2);
        assertEquals("城市公交", ((TextView) row(transport, 0).findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("下载", ((TextView) row(transport, 0).findViewById(R.id.tv_item_download_des)).getText().toString());
        RecyclerView all = list(store, false);
        // The "全部" list holds all six applets; the identity applet is first and already marked
        // downloaded.
        CardLinkTest.await(() -> all.getAdapter().getItemCount() == 6);
        assertEquals("身份认证", ((TextView) row(all, 0).findViewById(R.id.tv_item_title)).getText().toString());
        assertEquals("已下载", ((TextView) row(all, 0).findViewById(R.id.tv_item_download_des)).getText().toString());

        row(transport, 0).performClick();
        CardDetailInfoActivity detail = AccountScreens.next(store, CardDetailInfoActivity.class);
        // Waits until the version holds more than three characters, which the loaded "版本：2.1.0"
        // does, i.e. the details arrived.
        CardLinkTest.await(() -> text(detail, R.id.tv_version).length() > 3);
        assertEquals("城市公交", text(detail, R.id.tv_title));
        assertEquals("版本：2.1.0", text(detail, R.id.tv_version));
        assertEquals("提供商:公交集团", text(detail, R.id.tv_app_provider));
        // The download count is matched by pattern because other tests' downloads may change it.
        assertTrue(text(detail, R.id.tv_app_download_count).matches("48KB \\| \\d+次下载"));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerview_app_pictures)).getAdapter().getItemCount());

        // the city picker: 福建省/福州市 has no transport applets
        CardLinkTest.await(() -> ReflectionHelpers.getField(store, "cityPickerDialog") != null);
        store.findViewById(R.id.fill_add).performClick();
        // Picks wheel item 1, which per the comment above is 福州市, then confirms it.
        ShadowDialog.getLatestDialog().<WheelView>findViewById(R.id.id_city).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // That city has no transport applets, so its tab disappears and four remain.
        CardLinkTest.await(() -> tabs.getTabCount() == 4);
        assertEquals("[全部, 政务服务, 金融支付, 校园生活]", titles(tabs).toString());
        // The chosen city's code is saved in preferences for later loads.
        assertEquals("591", PreferencesUtil.get("cityCode", ""));
    }

    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The applet list of the shown tab, or of the "全部" tab beside it. */
    private static RecyclerView list(ApplicationDownLoadActivity store, boolean shown) {
        // Fragments of pages the pager has not created have no view, so those are skipped.
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof ApplicationListFragment && f.getView() != null
                    && (shown ? f.getUserVisibleHint()
                    : "全部".equals(((AppletClassifyInfo) ReflectionHelpers.getField(f, "appletClassifyInfo")).getClassify_name()))) {
                return f.getView().findViewById(R.id.rv_application_list);
            }
        }
        // Fails the test when neither the visible list nor the "全部" list is present yet.
        throw new AssertionError("no list");
    }

    /** A download from the store list with the phone permission refused: the waiting dialog goes, nothing is written. */
    @Test
    public void storeDownloadWithThePhonePermissionRefusedLeavesTheListFree() {
        SimCard card = CardScreens.connected(TestUsers.loggedIn("abc123"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDownLoadActivity.class).putExtra("classifyId", "1");
        ApplicationDownLoadActivity store = Screens.open(ApplicationDownLoadActivity.class, intent);
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        CardLinkTest.await(() -> tabs.getTabCount() == 5);
        RecyclerView transport = list(store, true);
        CardLinkTest.await(() -> transport.getAdapter().getItemCount() == 2);
        // Denied before the tap, so the download has to ask for the phone permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        row(transport, 0).findViewById(R.id.view_item_download_status).performClick();
        refusePhoneState(store);
        // After the refusal the waiting dialog's message must be gone.
        assertNull(CardScreens.dialogText(R.id.tips_loading_msg));
        // The card stays without the bus applet because nothing was written.
        assertFalse(card.installedApplets().contains(BUS));
    }

    @Test
    public void downloadFromTheDetailPutsTheAppletOnTheCard() {
        UserInfo user = TestUsers.loggedIn("abc123");
        SimCard card = CardScreens.connected(user);
        // A detail screen for the metro applet, marked not yet downloaded so its button starts the
        // download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailInfoActivity.class)
                .putExtra("aid", METRO).putExtra("isDownloaded", false).putExtra("title", "地铁乘车");
        CardDetailInfoActivity detail = Screens.open(CardDetailInfoActivity.class, intent);
        detail.findViewById(R.id.btn_download).performClick();
        // The completion dialog shows only after the card accepted the applet.
        CardScreens.waitForDialog("应用下载完成");
        assertTrue(card.installedApplets().contains(METRO));
        // Runs the main looper one second on, enough for the screen's posted move to the success
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());
        assertEquals(CardDownloadSuccessActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = CardScreens.cardTab().get();
        // Identity and metro applets make 2 once the new card tab reloads.
        CardLinkTest.await(() -> "2张".equals(text(main, R.id.tv_cardapp_count)));
        // The server's record of the card also lists the metro applet.
        assertTrue(TestServer.get().card(user.getMobile()).installed().contains(METRO));
    }

    /** An applet the user downloaded to the connected card earlier. */
    private static void downloadedEarlier(String aid) {
        // Set from the operation's callback and polled by the wait below, so it must be visible
        // across threads.
        AtomicBoolean downloaded = new AtomicBoolean();
        // Talks to the connected card through MyBleSender on the app's SIM link, skipping the
        // screens, with the seid of the current connection.
        new NZCardManager().operateApplet(new MyBleSender(MyApplication.mValreviaSim), RuntimeEnvironment.getApplication(),
                true, aid, MyApplication.seid, new OnCardAppOperationListener() {
                    @Override
                    public void onSuccess() {
                        downloaded.set(true);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Any failure reported by the card manager is turned into an error
                        // carrying its message.
                        throw new AssertionError(msg);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
        // Returns only after the card manager reported success.
        TestServer.waitFor(downloaded::get);
    }

    @Test
    public void allInstalledOpensAndDeletesAndTheCardKeepsTheIdentityApplet() {
        UserInfo user = TestUsers.loggedIn("abc123");
        SimCard card = CardScreens.connected(user);
        // Puts the bus applet beside the identity applet, making two rows.
        downloadedEarlier(BUS);

        AllInstalledAppActivity all = Screens.open(AllInstalledAppActivity.class);
        RecyclerView list = all.findViewById(R.id.installedAppletListView);
        CardLinkTest.await(() -> list.getAdapter().getItemCount() == 2);
        // Outside edit mode a row opens the applet's page with its title and URL.
        row(list, 0).performClick();
        Intent page = shadowOf(all).getNextStartedActivity();
        assertEquals(cordova.MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("城市公交", page.getStringExtra("title"));
        assertEquals(TestServer.get().baseUrl() + "/card/applet/" + BUS, page.getStringExtra("url"));

        // Edit mode switches the button text to "完成" and makes a row tap offer deletion instead.
        all.findViewById(R.id.tv_edit).performClick();
        assertEquals("完成", text(all, R.id.tv_edit));
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        // The bus row goes once the card deleted it, leaving the identity applet alone.
        CardLinkTest.await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(card.installedApplets().contains(BUS));

        // the card refuses to delete the identity applet: the reason shows and the row stays
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        // The card's refusal shows with its status in the message, and the list keeps the row.
        CardScreens.waitForDialog("卡片拒绝执行 (6985)");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(card.installedApplets().contains(SimCard.IDENTITY_APPLET));
    }

    @Test
    public void allInstalledWhileNotConnectedHandsTheGuideTheAppletConfirmed() {
        CardScreens.connected(TestUsers.loggedIn("abc123"));
        downloadedEarlier(BUS);
        // Disconnecting keeps the bus applet listed while the card is no longer connected.
        CardScreens.disconnect();
        AllInstalledAppActivity all = Screens.open(AllInstalledAppActivity.class);
        RecyclerView list = all.findViewById(R.id.installedAppletListView);
        CardLinkTest.await(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the identity applet; the prompt's "no" dismisses it without starting anything.
        row(list, 1).performClick(); // the identity applet, then not now
        CardScreens.waitForDialog("尚未连接蓝牙SIM卡，点击确定连接!").findViewById(R.id.btn_no).performClick();
        row(list, 0).performClick(); // the bus applet, then connect
        CardScreens.waitForDialog("尚未连接蓝牙SIM卡，点击确定连接!").findViewById(R.id.btn_sure).performClick();
        Intent guide = shadowOf(all).getNextStartedActivity();
        assertEquals(ConnectCardGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets the bus applet's page URL, the applet confirmed last, not the one
        // dismissed.
        assertEquals(TestServer.get().baseUrl() + "/card/applet/" + BUS, guide.getStringExtra("url"));
    }

    @Test
    public void refusingThePhoneStateEndsTheWaitOfDeleteAndDownload() {
        CardScreens.connected(TestUsers.loggedIn("abc123"));
        AllInstalledAppActivity all = Screens.open(AllInstalledAppActivity.class);
        RecyclerView list = all.findViewById(R.id.installedAppletListView);
        // Only the identity applet is on the card here.
        CardLinkTest.await(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        all.findViewById(R.id.tv_edit).performClick();
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        // Refusing the permission must close the delete's waiting dialog.
        refusePhoneState(all);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailInfoActivity.class)
                .putExtra("aid", METRO).putExtra("isDownloaded", false).putExtra("title", "地铁乘车");
        CardDetailInfoActivity detail = Screens.open(CardDetailInfoActivity.class, intent);
        // The detail screen asks for the permission once on opening, to load its details, and
        // again when download is tapped.
        refusePhoneState(detail); // asked for the details
        detail.findViewById(R.id.btn_download).performClick();
        refusePhoneState(detail);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The person refuses the phone-state permission that the screen asks for. */
    private static void refusePhoneState(Activity screen) {
        // Idles first so the request posted by the tap reaches the shadow, and idles after so the
        // screen's reaction to the refusal runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is checked, and a single denied result is returned
        // for it.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appletPageAsksTheCardStateAndHandsPaymentToThePayPage() throws Exception {
        CardScreens.connected(TestUsers.loggedIn("abc123"));
        String url = TestServer.get().baseUrl() + "/card/applet/" + BUS;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cordova.MainActivity.class)
                .putExtra("url", url).putExtra("title", "城市公交");
        cordova.MainActivity page = Screens.open(cordova.MainActivity.class, intent);
        // The cordova page's WebView is the first child of the content view.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // the page's cordova.js: the bridge secret, then exec on the native interface
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // Imitates cordova.js's start-up prompt, whose answer is the bridge secret every later
        // exec must carry.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url, "", "gap_init:0", prompt);
        int secret = Integer.parseInt(prompt.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        // The connection status call answers synchronously with its callback id BleManager1 and
        // the status after it.
        assertTrue(bridge.exec(secret, "BleManager", "bleConnectStatus", "BleManager1", "[]").endsWith("BleManager1 n1"));

        String payPage = TestServer.get().baseUrl() + "/merchant/pay?order=order-1";
        // The starrypay call with the pay page as its only argument makes the page start
        // PayActivity.
        bridge.exec(secret, "BleManager", "starrypay", "BleManager2", "[\"" + payPage + "\"]");
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(cordova.PayActivity.class.getName(), pay.getComponent().getClassName());
        cordova.PayActivity payActivity = Screens.open(cordova.PayActivity.class, pay);
        WebView payView = payActivity.findViewById(R.id.wap_pay_webview);
        assertEquals(payPage, shadowOf(payView).getLastLoadedUrl());
        // the pay page's script (WebView runs none here) hands its order to Alipay, whose billing answers unpaid;
        // the app hands that to the page's payResult, which tells the app through notifyResult
        WapPayJavaScriptInterface webkit = (WapPayJavaScriptInterface) shadowOf(payView).getJavascriptInterface("webkit");
        // Calls the pay interface as the page's script would, with merchant, order, token and the
        // pay method.
        webkit.unifiedAppPayTrade("merchant", "order-1", "token-order-1", "pay.alipay.wappay");
        // The answer comes back asynchronously as a javascript: URL loaded into the pay view.
        CardLinkTest.await(() -> shadowOf(payView).getLastLoadedUrl().startsWith("javascript:"));
        // The page's payResult gets the order, the token, the status code the app chose and its
        // text.
        assertEquals("javascript:payResult('order-1','token-order-1',3,'未支付')", shadowOf(payView).getLastLoadedUrl());
        // The pay screen stays open until the page reports through notifyResult.
        assertFalse(payActivity.isFinishing());
        webkit.notifyResult("unpaid");
        assertTrue(payActivity.isFinishing());
        // The result is queued for the applet page under callback BleManager2, fetched with the
        // same secret.
        assertTrue(bridge.retrieveJsMessages(secret, false).endsWith("BleManager2 sunpaid"));
    }
}
