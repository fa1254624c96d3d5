package com.valrevia.ec.citizencard.ui.activity.wallet;

import static com.valrevia.ec.citizencard.ui.activity.wallet.WalletScreens.next;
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
}
