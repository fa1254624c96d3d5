package com.valrevia.ec.citizencard.ui.activity.wallet;

import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.back;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.bindCard;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.newPinTwice;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.next;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.nextController;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.pin;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.pinDialog;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.row;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.type;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.verifiedUser;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.waitForMessage;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.waitForToast;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.wallet;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.realNamed;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.setPin;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.tap;
import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** The wallet's jobs from the mine tab (J28-J33) against the replacement server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Before
    public void setUp() {
        TestServer.get();
        MyApplication.saveLoginInfo(false, null);
        FragmentFactory.getInstace().clear();
        MyWalletActivity.mData = null;
        UnbindCardActivity.mData = null;
        VerifyWalletPhoneActivity.phone_code = null;
    }

    /** J28: not verified gives the hub; once verified the account is opened, the PIN set, then balance and cards show. */
    @Test
    public void walletOpensTheAccountAndSetsThePinOfAVerifiedUser() {
        TestUsers.loggedIn("abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayoutView) main.findViewById(R.id.llTabLayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.view_wallet).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MyWalletActivity> screen = Robolectric.buildActivity(MyWalletActivity.class, open).setup();
        MyWalletActivity wallet = screen.get();
        assertEquals(1, MyApplication.mUserInfo.getWalletState());

        tap(wallet, R.id.img_wallet_setting);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请先进行实名认证！", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_sure).performClick();
        next(wallet, IdentityAuthenticationActivity.class);
        assertTrue(!wallet.isFinishing());

        realNamed("王小明", "440106199001010001");
        WalletScreens.back(screen);
        assertEquals("no pay PIN yet", 3, MyApplication.mUserInfo.getWalletState());
        setPin(wallet, R.id.view_recharge, "135790");
        WalletScreens.back(screen);
        assertEquals(4, MyApplication.mUserInfo.getWalletState());
        TestServer.waitFor(() -> wallet.findViewById(R.id.view_no_bank_card).getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(wallet, R.id.tv_balance));
        assertEquals("0张", text(wallet, R.id.tv_card_num));
        tap(wallet, R.id.img_wallet_setting);
        next(wallet, PayPwdSettingActivity.class);
    }

    /** J29: the PIN set twice (a mismatch restarts), changed with the old one, reset by SMS code and card; its help. */
    @Test
    public void payPinIsSetChangedAndResetAndHasHelp() throws IOException {
        String mobile = verifiedUser().getMobile();
        ActivityController<MyWalletActivity> screen = wallet();
        MyWalletActivity wallet = screen.get();
        tap(wallet, R.id.img_wallet_setting);
        ActivityController<ResetPayPwdActivity> set = nextController(wallet, ResetPayPwdActivity.class);
        newPinTwice(set.get(), "111111", "222222");
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入新的支付密码", text(set.get(), R.id.tv_pay_pwd_manage_des));
        newPinTwice(set.get(), "111111", "111111");
        waitForToast("设置支付密码成功");
        set.pause().stop().destroy();
        back(screen);
        bindCard(screen, "6222020000000000011");

        tap(wallet, R.id.img_wallet_setting);
        PayPwdSettingActivity settings = next(wallet, PayPwdSettingActivity.class);
        tap(settings, R.id.view_change_pay_pwd);
        ActivityController<ResetPayPwdActivity> change = nextController(settings, ResetPayPwdActivity.class);
        assertEquals("修改支付密码", text(change.get(), R.id.tv_title));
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
        type(phone, R.id.edt_phonecode, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        tap(phone, R.id.btn_next);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.edt_phonecode, code);
        tap(phone, R.id.btn_next);
        VerifyBankCardInfoActivity card = next(phone, VerifyBankCardInfoActivity.class);
        type(card, R.id.edt_name, MyApplication.mUserInfo.getName());
        type(card, R.id.edt_id_num, MyApplication.mUserInfo.getId_card_no());
        type(card, R.id.edt_bankcard_num, "6222020000000000099");
        tap(card, R.id.btn_next);
        waitForToast("银行卡验证失败");
        type(card, R.id.edt_bankcard_num, "6222020000000000011");
        tap(card, R.id.btn_next);
        ActivityController<ResetPayPwdActivity> reset = nextController(card, ResetPayPwdActivity.class);
        assertEquals("重置支付密码", text(reset.get(), R.id.tv_title));
        newPinTwice(reset.get(), "333333", "333333");
        waitForToast("重置支付密码成功");
        Intent up = shadowOf(reset.get()).getNextStartedActivity();
        assertEquals(PayPwdSettingActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
        reset.pause().stop().destroy();

        tap(settings, R.id.view_help_question);
        HelpQuestionActivity help = next(settings, HelpQuestionActivity.class);
        RecyclerView questions = help.findViewById(R.id.mHelpDataList);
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
        setPin(wallet, R.id.view_no_bank_card, "246810");
        back(screen);
        bindCard(screen, "6217000000000000123");
        RecyclerView shown = wallet.findViewById(R.id.recyclerview_bank_card);
        assertEquals(View.VISIBLE, shown.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = shown.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("中国建设银行", ((TextView) first.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals("**** **** **** 0123", ((TextView) first.findViewById(R.id.tv_card_num)).getText().toString());

        tap(wallet, R.id.view_to_mycard);
        ActivityController<MyBindBankCardListActivity> mine = nextController(wallet, MyBindBankCardListActivity.class);
        assertEquals(View.GONE, mine.get().findViewById(R.id.show_no_bank_card).getVisibility());
        row(mine.get().findViewById(R.id.recyclerview_bank_card), 0);
        UnbindCardActivity unbind = next(mine.get(), UnbindCardActivity.class);
        assertEquals("中国建设银行", text(unbind, R.id.tv_bank_name));
        tap(unbind, R.id.btn_unbind);
        pinDialog(unbind, "000000");
        waitForMessage("支付密码错误");
        assertTrue(!unbind.isFinishing());
        tap(unbind, R.id.btn_unbind);
        pinDialog(unbind, "246810");
        waitForToast("解绑成功");
        assertTrue(unbind.isFinishing());

        mine.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> mine.get().findViewById(R.id.show_no_bank_card).getVisibility() == View.VISIBLE);
        mine.pause().stop().destroy();
        back(screen);
        TestServer.waitFor(() -> text(wallet, R.id.tv_card_num).equals("0张"));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.view_no_bank_card).getVisibility());
    }
}
