/*
 * Drives the wallet screens end to end under Robolectric against a local test server, asserting on
 * views, toasts, dialogs and started intents. Each test logs a user in, opens the wallet, and
 * walks through the PIN, card-binding, recharge, cash-out and records screens. The WalletScreens
 * helpers do the taps, waits and bank-page browsing, and the two private helpers here pick a
 * records tab and read one row. Each screen is started by hand from the intent the previous screen
 * recorded, so every step depends on the one before. The app's static state is reset before every
 * test.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import static com.valrevia.ec.citizencard.TestUsers.realNamed;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.back;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.bindCard;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.browse;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.cashedOut;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.drag;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.keys;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.loaded;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.orderNum;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.paidRecharges;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.newPinTwice;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.nextController;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.pin;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.pinDialog;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.row;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.runUntil;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.step;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.verifiedUser;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.waitForMessage;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.waitForToast;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.wallet;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.setPin;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.AppBackend;
import stubserver.ReplacementServer;

/** The wallet's jobs from the mine tab (J28-J33) against the replacement server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    /**
     * JUnit applies this rule around every test, and it must be a public field for the runner to
     * find it.
     */
    @Rule
    public final Screens screens = new Screens();


    /**
     * The app keeps its login and screen data in static fields, which survive from one test to the
     * next in the same JVM, so each of them is reset here before every test.
     */
    @Before
    public void setUp() {
        // The result is not kept; the call only makes the test server available before any screen
        // sends a request.
        TestServer.get();
        // Each test starts logged out and logs in through TestUsers or the login screen.
        MyApplication.saveLoginInfo(false, null);
        // Emptied so that the main screen of this test builds its own fragments rather than ones
        // held from an earlier test.
        FragmentFactory.getInstace().clear();
        // bindCard counts MyWalletActivity.mData to decide which view to tap, so a list left over
        // from an earlier test would send it to the wrong row.
        MyWalletActivity.mData = null;
        UnbindCardActivity.mData = null;
        VerifyWalletPhoneActivity.phone_code = null;
    }

    /** J28: not verified gives the hub; once verified the account is opened, the PIN set, then balance and cards show. */
    @Test
    public void walletOpensTheAccountAndSetsThePinOfAVerifiedUser() {
        // The user is logged in but not real-name verified, which is why the wallet below reports
        // state 1.
        TestUsers.loggedIn("abc123");
        MainActivity main = Screens.open(MainActivity.class);
        ((TabLayoutView) main.findViewById(R.id.llTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_wallet).performClick();
        // Robolectric records started activities instead of launching them, so the intent is
        // checked here and then started by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MyWalletActivity> screen = Screens.start(MyWalletActivity.class, open);
        MyWalletActivity wallet = screen.get();
        assertEquals(1, MyApplication.mUserInfo.getWalletState());

        // On an unverified wallet the settings tap only asks for real-name verification.
        // Confirming opens the identity screen while the wallet stays open.
        tap(wallet, R.id.img_wallet_setting);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请先进行实名认证！", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_sure).performClick();
        next(wallet, IdentityAuthenticationActivity.class);
        assertTrue(!wallet.isFinishing());

        // After verification, coming back re-runs the wallet's checks with the server. The state
        // moves to 3 because no pay PIN exists yet.
        realNamed("王小明", "440106199001010001");
        WalletScreens.back(screen);
        assertEquals("no pay PIN yet", 3, MyApplication.mUserInfo.getWalletState());
        // In state 3 the recharge tap opens the PIN-setting screen instead of the recharge screen.
        setPin(wallet, R.id.view_recharge, "135790");
        WalletScreens.back(screen);
        assertEquals(4, MyApplication.mUserInfo.getWalletState());
        // With a PIN set but no card, the no-card view shows, the balance is zero and the card
        // count is zero.
        TestServer.waitFor(() -> wallet.findViewById(R.id.view_no_bank_card).getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(wallet, R.id.tv_balance));
        assertEquals("0张", text(wallet, R.id.tv_card_num));
        // Once the PIN exists, the same settings tap opens the PIN settings screen.
        tap(wallet, R.id.img_wallet_setting);
        next(wallet, PayPwdSettingActivity.class);
    }

    /** J29: the PIN set twice (a mismatch restarts), changed with the old one, reset by SMS code (the server's check) and card; its help. */
    @Test
    public void payPinIsSetChangedAndResetAndHasHelp() throws IOException {
        // The mobile number is kept so that the SMS code the server issues for it can be read
        // later.
        String mobile = verifiedUser().getMobile();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        tap(wallet, R.id.img_wallet_setting);
        ActivityController<ResetPayPwdActivity> set = nextController(wallet, ResetPayPwdActivity.class);
        // The two PINs differ, so a toast shows and the prompt returns to the first entry, which
        // shows that the flow restarted.
        newPinTwice(set.get(), "111111", "222222");
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入新的支付密码", text(set.get(), R.id.tv_pay_pwd_manage_des));
        newPinTwice(set.get(), "111111", "111111");
        waitForToast("设置支付密码成功");
        // The controller's lifecycle is ended by hand, because the finished screen is not torn
        // down by itself here.
        set.pause().stop().destroy();
        back(screen);
        // A card is bound because the SMS reset path below asks for the bound card's number.
        bindCard(screen, "6222020000000000011");

        tap(wallet, R.id.img_wallet_setting);
        PayPwdSettingActivity settings = next(wallet, PayPwdSettingActivity.class);
        tap(settings, R.id.view_change_pay_pwd);
        ActivityController<ResetPayPwdActivity> change = nextController(settings, ResetPayPwdActivity.class);
        assertEquals("修改支付密码", text(change.get(), R.id.tv_title));
        // A wrong old PIN brings up the error dialog, and the prompt stays on the old-PIN step.
        pin(change.get(), "999999");
        waitForMessage("支付密码错误");
        assertEquals("输入支付密码，完成身份验证", text(change.get(), R.id.tv_pay_pwd_manage_des));
        pin(change.get(), "111111");
        TestServer.waitFor(() -> "请输入新的支付密码".equals(text(change.get(), R.id.tv_pay_pwd_manage_des)));
        newPinTwice(change.get(), "222222", "222222");
        waitForToast("修改支付密码成功");
        change.pause().stop().destroy();

        tap(settings, R.id.view_reset_pay_pwd);
        VerifyWalletPhoneActivity phone = next(settings, VerifyWalletPhoneActivity.class);
        tap(phone, R.id.tv_get_phonecode);
        waitForToast("获取验证码成功");
        String code = TestServer.get().lastSmsCode(mobile);
        // the server, not the app, checks the code: a wrong one is refused with the reset
        type(phone, R.id.edt_phonecode, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        // The app takes any code and moves on. The refusal only comes when the new PIN is
        // submitted, so the card step and a new PIN entry happen first.
        tap(phone, R.id.btn_next);
        VerifyBankCardInfoActivity card = next(phone, VerifyBankCardInfoActivity.class);
        type(card, R.id.edt_name, MyApplication.mUserInfo.getName());
        type(card, R.id.edt_id_num, MyApplication.mUserInfo.getId_card_no());
        type(card, R.id.edt_bankcard_num, "6222020000000000011");
        tap(card, R.id.btn_next);
        ActivityController<ResetPayPwdActivity> refused = nextController(card, ResetPayPwdActivity.class);
        newPinTwice(refused.get(), "333333", "333333");
        waitForMessage("验证码错误或已过期");
        refused.pause().stop().destroy();
        // The phone screen is still open underneath, so the right code is typed there and the card
        // step is repeated.
        type(phone, R.id.edt_phonecode, code);
        tap(phone, R.id.btn_next);
        card = next(phone, VerifyBankCardInfoActivity.class);
        type(card, R.id.edt_name, MyApplication.mUserInfo.getName());
        type(card, R.id.edt_id_num, MyApplication.mUserInfo.getId_card_no());
        // A card number that is not bound to this user fails the bank-card check with a toast, and
        // the card screen stays open for another try.
        type(card, R.id.edt_bankcard_num, "6222020000000000099");
        tap(card, R.id.btn_next);
        waitForToast("银行卡验证失败");
        type(card, R.id.edt_bankcard_num, "6222020000000000011");
        tap(card, R.id.btn_next);
        ActivityController<ResetPayPwdActivity> reset = nextController(card, ResetPayPwdActivity.class);
        assertEquals("重置支付密码", text(reset.get(), R.id.tv_title));
        newPinTwice(reset.get(), "333333", "333333");
        waitForToast("重置支付密码成功");
        // After a reset the app returns to PIN settings with CLEAR_TOP as its only flag. The whole
        // flag value is compared here, not a mask.
        Intent up = shadowOf(reset.get()).getNextStartedActivity();
        assertEquals(PayPwdSettingActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
        reset.pause().stop().destroy();

        tap(settings, R.id.view_help_question);
        HelpQuestionActivity help = next(settings, HelpQuestionActivity.class);
        RecyclerView questions = help.findViewById(R.id.mHelpDataList);
        // The server's help list has three questions. Row 1 opens the web view with that
        // question's title and a page URL under the server's base.
        TestServer.waitFor(() -> questions.getAdapter().getItemCount() == 3);
        row(questions, 1);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals("忘记支付密码怎么办？", page.getStringExtra("title"));
        assertEquals(TestServer.get().baseUrl() + "/app/help/8/1.html", page.getStringExtra("url"));
    }

    /** J30: a card bound on the bank's page shows in both lists; unbinding takes the pay PIN, a wrong one is refused. */
    @Test
    public void cardIsBoundOnTheBankPageAndUnboundWithThePin() throws IOException {
        verifiedUser();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        // In state 3 the no-card view also leads to PIN setting rather than card binding.
        setPin(wallet, R.id.view_no_bank_card, "246810");
        back(screen);
        bindCard(screen, "6217000000000000123");
        RecyclerView shown = wallet.findViewById(R.id.recyclerview_bank_card);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Idling lets the RecyclerView lay out its rows, without which
        // findViewHolderForAdapterPosition(0) would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = shown.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("中国建设银行", ((TextView) first.findViewById(R.id.tv_bank_name)).getText().toString());
        // Only the last four digits of the bound number are shown, behind three masked groups.
        assertEquals("**** **** **** 0123", ((TextView) first.findViewById(R.id.tv_card_num)).getText().toString());

        tap(wallet, R.id.view_to_mycard);
        ActivityController<MyBindBankCardListActivity> mine = nextController(wallet, MyBindBankCardListActivity.class);
        // With one card bound, the my-cards list hides its empty view.
        assertEquals(View.GONE, mine.get().findViewById(R.id.show_no_bank_card).getVisibility());
        row(mine.get().findViewById(R.id.recyclerview_bank_card), 0);
        UnbindCardActivity unbind = next(mine.get(), UnbindCardActivity.class);
        assertEquals("中国建设银行", text(unbind, R.id.tv_bank_name));
        tap(unbind, R.id.btn_unbind);
        // pinDialog answers the PIN activity that the unbind tap started for a result. A wrong PIN
        // gives the error dialog and the unbind screen stays open.
        pinDialog(unbind, "000000");
        waitForMessage("支付密码错误");
        assertTrue(!unbind.isFinishing());
        tap(unbind, R.id.btn_unbind);
        pinDialog(unbind, "246810");
        waitForToast("解绑成功");
        assertTrue(unbind.isFinishing());

        // The list is taken through stop and restart as if the user returned to it, which makes it
        // reload and now show the empty view.
        mine.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> mine.get().findViewById(R.id.show_no_bank_card).getVisibility() == View.VISIBLE);
        mine.pause().stop().destroy();
        back(screen);
        // Coming back to the wallet reloads its cards, and the count drops to zero.
        TestServer.waitFor(() -> text(wallet, R.id.tv_card_num).equals("0张"));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.view_no_bank_card).getVisibility());
    }

    /** J31: a recharge opens the bank's pay page; unpaid, the balance stays; paid, balance and records show it. */
    @Test
    public void rechargeCreditsTheWalletOnceTheBankPaid() throws IOException {
        verifiedUser();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        setPin(wallet, R.id.view_recharge, "123456");
        back(screen);
        bindCard(screen, "6222020000000000011");
        tap(wallet, R.id.view_recharge);
        BalanceRechargeActivity recharge = next(wallet, BalanceRechargeActivity.class);
        // Typed key by key so that the amount field's input filters act as they would on the
        // keyboard.
        keys(recharge, R.id.edt_recharge_amount, "12.34");
        tap(recharge, R.id.btn_next);
        ActivityController<WebViewActivity> web = nextController(recharge, WebViewActivity.class);
        assertEquals("余额充值", web.get().getIntent().getStringExtra("title"));
        // The order number is read from the page the app handed to the web view, before browsing
        // it.
        String order = orderNum(loaded(web.get()));
        // Browsed with no fields typed, the bank page ends unpaid. Its return URL is off the test
        // server, so the web view's error handler fires and starts the wallet with CLEAR_TOP among
        // its flags.
        assertTrue(browse(web.get()).contains("支付未完成"));
        Intent home = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        web.pause().stop().destroy();
        back(screen);
        // An unpaid order leaves the balance unchanged.
        assertEquals("0.00", text(wallet, R.id.tv_balance));

        // Marks the order paid on the backend directly. The next wallet visit then shows the
        // credited amount.
        assertTrue(AppBackend.markPaid(TestServer.get(), order));
        back(screen);
        TestServer.waitFor(() -> "12.34".equals(text(wallet, R.id.tv_balance)));
        tap(wallet, R.id.view_order_record);
        // Tab 0 lists all records, and the one recharge shows as a credit.
        RecyclerView records = recordsTab(next(wallet, WalletRecordActivity.class), 0);
        TestServer.waitFor(() -> records.getAdapter().getItemCount() == 1);
        assertEquals("+12.34", rowText(records, 0, R.id.tv_order_amount));
        assertEquals("充值", rowText(records, 0, R.id.tv_order_name));
    }

    /** J32: cash-out to the default or the chosen card, all of the balance, after the PIN; over the balance is refused. */
    @Test
    public void cashOutGoesToTheChosenCardAfterThePin() throws IOException {
        verifiedUser();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        setPin(wallet, R.id.img_wallet_setting, "112233");
        back(screen);
        bindCard(screen, "6222020000000000011");
        bindCard(screen, "6225880000000000022");
        // The 50.00 recharge is made through HttpCenter and marked paid, without going through the
        // recharge screens.
        paidRecharges(1, "50.00");
        back(screen);
        TestServer.waitFor(() -> "50.00".equals(text(wallet, R.id.tv_balance)));

        tap(wallet, R.id.view_cashout);
        CashoutActivity cashout = next(wallet, CashoutActivity.class);
        // The default card is the first one bound, named by its last four digits.
        assertEquals("中国工商银行", text(cashout, R.id.tv_bank_name));
        assertEquals("尾号0011储蓄卡", text(cashout, R.id.tv_bank_card_info));
        assertEquals("可用余额50.00元", text(cashout, R.id.tv_available_balance));
        tap(cashout, R.id.view_choose_bank_card);
        // The chooser is started for a result. Here it is opened by hand, tapping row 1 picks the
        // second card and finishes it, and its result is delivered back to the cash-out screen by
        // hand.
        ShadowActivity.IntentForResult choose = shadowOf(cashout).getNextStartedActivityForResult();
        ChooseBankCardCashoutActivity chooser = Screens.open(ChooseBankCardCashoutActivity.class, choose.intent);
        row(chooser.findViewById(R.id.recyclerview_bank_card), 1);
        assertTrue(chooser.isFinishing());
        shadowOf(cashout).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("招商银行", text(cashout, R.id.tv_bank_name));

        // Sixty is more than the 50.00 balance. The server refuses it only after the PIN, with a
        // message dialog.
        keys(cashout, R.id.edt_cashout_amount, "60");
        tap(cashout, R.id.btn_next);
        pinDialog(cashout, "112233");
        waitForMessage("余额不足");
        // The all-cash-out tap fills in the whole available balance.
        tap(cashout, R.id.tv_all_cashout);
        assertEquals("50.00", text(cashout, R.id.edt_cashout_amount));
        tap(cashout, R.id.btn_next);
        pinDialog(cashout, "112233");
        waitForToast("提现成功");
        assertTrue(cashout.isFinishing());
        back(screen);
        TestServer.waitFor(() -> "0.00".equals(text(wallet, R.id.tv_balance)));
    }

    /** J33: records in four tabs by type, pulled down to refresh and up for the next page to the end (again after a failed pull); empty tabs. */
    @Test
    public void recordsShowByTypePageByPage() throws IOException {
        verifiedUser();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        setPin(wallet, R.id.img_wallet_setting, "112233");
        back(screen);
        bindCard(screen, "6222020000000000011");
        // Twenty-one recharges and then one cash-out make 22 records, the newest being the
        // cash-out. The first page holds 20 of them.
        paidRecharges(21, "1.00");
        cashedOut("2.00", "112233");

        tap(wallet, R.id.view_order_record);
        WalletRecordActivity records = next(wallet, WalletRecordActivity.class);
        RecyclerView all = recordsTab(records, 0);
        // runUntil is used rather than waitFor, because the pull frame only moves while the clock
        // is stepped.
        runUntil(() -> all.getAdapter().getItemCount() == 20);
        assertEquals("-2.00", rowText(all, 0, R.id.tv_order_amount));
        // A 23rd record is added on the server after the first page has loaded, so only a refresh
        // can show it.
        paidRecharges(1, "3.00");
        PtrFrameLayout frame = (PtrFrameLayout) all.getParent();
        drag(frame, 20, frame.getHeight() - 20);   // pulled down: the newest record comes first
        runUntil(() -> "+3.00".equals(rowText(all, 0, R.id.tv_order_amount)));
        // The refresh reloads the first page, so the count stays 20 with the new record on top.
        assertEquals(20, all.getAdapter().getItemCount());
        step(1200);   // the header closes
        // Scrolling to the last loaded row makes the following upward pull count as reaching the
        // end of the list.
        all.scrollToPosition(19);
        step(100);
        // Requests go to a port where nothing listens, so the next page fails with the no-network
        // message. The property is set back to the test server before the retry.
        System.setProperty(ReplacementServer.SETTING, "http://127.0.0.1:9");   // no server answers
        drag(frame, frame.getHeight() - 20, 20);   // pulled up at the end: the next page fails
        waitForMessage(ErrorToastUtil.getMsgByErrorcode(HttpCenter.CODE_NO_NETWORK));
        System.setProperty(ReplacementServer.SETTING, TestServer.get().baseUrl());
        // Gives the footer time to close, so the next pull starts a fresh load.
        step(1200);
        drag(frame, frame.getHeight() - 20, 20);   // pulled up again: the same page
        // The failed page is fetched again: 20 + 3 = 23, the last three of 21 recharges, one
        // cash-out and one refresh recharge.
        runUntil(() -> all.getAdapter().getItemCount() == 23);
        all.scrollToPosition(22);
        step(100);
        // A pull past the last record loads nothing more, shows the no-more-data toast and keeps
        // 23 rows.
        drag(frame, frame.getHeight() - 20, 20);
        runUntil(() -> "无更多数据加载".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, all.getAdapter().getItemCount());

        // Tab 1 has no records, so its no_record view, two parents up from the list, becomes
        // visible.
        RecyclerView payments = recordsTab(records, 1);
        View none = ((View) payments.getParent().getParent()).findViewById(R.id.no_record);
        runUntil(() -> none.getVisibility() == View.VISIBLE);
        RecyclerView recharges = recordsTab(records, 2);
        // Tab 2 holds the 22 recharges, paged at 20, with the newest +3.00 first.
        runUntil(() -> recharges.getAdapter().getItemCount() == 20);
        assertEquals("+3.00", rowText(recharges, 0, R.id.tv_order_amount));
        RecyclerView cashouts = recordsTab(records, 3);
        // Tab 3 holds the single cash-out.
        runUntil(() -> cashouts.getAdapter().getItemCount() == 1);
        assertEquals("-2.00", rowText(cashouts, 0, R.id.tv_order_amount));
        assertEquals("提现", rowText(cashouts, 0, R.id.tv_order_name));
    }

    /** The records list of a tab, selected as the user taps it. */
    private static RecyclerView recordsTab(WalletRecordActivity records, int position) {
        ((TabLayout) records.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // Stepping lets the pager switch pages and the fragment build its view before getView is
        // used.
        step(500);
        ViewPager pager = records.findViewById(R.id.view_pager);
        // The adapter is asked for the page's fragment at this position so that its list can be
        // reached.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView().findViewById(R.id.recyclerview_wallet_record);
    }

    /**
     * Returns null when the row is not laid out, for example when it is scrolled off screen. The
     * short step first gives layout a chance.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        step(50);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Rule: the wallet's state is worked out with the server on each visit, and each action checks it. */
    @Test
    public void walletStateIsWorkedOutWithTheServerOnEachVisit() {
        TestUsers.loggedIn("abc123");
        MyWalletActivity unverified = wallet().get();
        // For an unverified user the recharge tap asks for real-name verification, and declining
        // it closes the wallet.
        tap(unverified, R.id.view_recharge);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("declining the real-name check closes the wallet", unverified.isFinishing());

        String mobile = verifiedUser().getMobile();
        ActivityController<MyWalletActivity> first = wallet();
        // A verified user with no card gets a toast on cash-out and no screen is started, which
        // shows the card check comes before the PIN.
        tap(first.get(), R.id.view_cashout);
        assertEquals("未发现已绑定的银行卡", ShadowToast.getTextOfLatestToast());
        assertNull("cards are asked for before the PIN", shadowOf(first.get()).getNextStartedActivity());
        setPin(first.get(), R.id.view_no_bank_card, "123456");
        first.pause().stop().destroy();

        // Logging out and in again through the login screen resets the wallet state to 0 until the
        // wallet is visited.
        MyApplication.saveLoginInfo(false, null);
        PwdLoginActivity login = Screens.open(PwdLoginActivity.class);
        type(login, R.id.edt_phone, mobile);
        type(login, R.id.edt_pwd, "abc123");
        tap(login, R.id.btn_login);
        TestServer.waitFor(login::isFinishing);
        assertEquals(0, MyApplication.mUserInfo.getWalletState());
        MyWalletActivity later = wallet().get();
        // The wallet visit learns from the server that the account and the PIN already exist.
        assertEquals("the server's account and PIN", 4, MyApplication.mUserInfo.getWalletState());
        tap(later, R.id.view_recharge);
        // With no card, recharge asks to bind one first, and the positive button opens the bank's
        // binding page.
        AlertDialog noCard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("还未绑卡，请先进行绑卡操作", shadowOf(noCard).getTitle().toString());
        noCard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WebViewActivity bank = next(later, WebViewActivity.class);
        assertEquals("绑定银行卡", bank.getIntent().getStringExtra("title"));
    }

    /** Rule: the bank's page reaches the web view whole, its Chinese, '%' and '#' too. */
    @Test
    public void bankPageReachesTheWebViewWhole() {
        // The Chinese text, the '%' and the '#' would be cut short or misread in a plain
        // URL-escaped load. loaded decodes whichever form the activity used and must give back the
        // same text.
        String html = "<html><body><p>余额充值 100%</p><a href=\"#top\">返回</a></body></html>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("urlData", html);
        assertEquals(html, loaded(Screens.open(WebViewActivity.class, intent)));
    }

    /** Rule: an amount takes two decimals at most and must be above zero. */
    @Test
    public void amountTakesTwoDecimalsAndMustBeAboveZero() {
        BalanceRechargeActivity recharge = Screens.open(BalanceRechargeActivity.class);
        View button = recharge.findViewById(R.id.btn_next);
        // A lone '.' becomes "0.", and neither it nor "0.00" enables the button, since the amount
        // is not above zero.
        keys(recharge, R.id.edt_recharge_amount, ".");
        assertEquals("0.", text(recharge, R.id.edt_recharge_amount));
        assertFalse(button.isEnabled());
        keys(recharge, R.id.edt_recharge_amount, "0.00");
        assertFalse(button.isEnabled());
        // The third decimal is dropped as it is typed, which leaves 12.34 and enables the button.
        keys(recharge, R.id.edt_recharge_amount, "12.345");
        assertEquals("12.34", text(recharge, R.id.edt_recharge_amount));
        assertTrue(button.isEnabled());
    }
}
