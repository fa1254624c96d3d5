package com.valrevia.ec.citizencard.ui.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.csii.powerenter.PEEditText;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.Screens;
import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.CashOutRequest;
import com.valrevia.ec.citizencard.request.WalletRechargeRequest;
import com.valrevia.ec.citizencard.response.WalletRechargeResponse;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.dialog.InputPayPwdDialog;
import com.valrevia.ec.citizencard.util.HttpCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppBackend;

/** What a user does in the wallet: a verified user, taps, the pay PIN on the secure keyboard, the bank's pages. */
final class WalletScreens {
    private static int nextId = 100;
    /** The bank's page that the web view shows last. */
    private static String shown;

    private WalletScreens() {
    }

    /** A new logged-in user, real-name verified the way the identity check ends (the backend and the app hold it). */
    static UserInfo verifiedUser() {
        UserInfo user = TestUsers.loggedIn("abc123");
        TestUsers.realNamed("王小明", String.format("44010619900101%04d", nextId++));
        return user;
    }

    /** The wallet as the mine tab opens it, once its checks with the server are done. */
    static ActivityController<MyWalletActivity> wallet() {
        ActivityController<MyWalletActivity> wallet = Screens.start(MyWalletActivity.class);
        settle(wallet.get());
        return wallet;
    }

    /** Back on the wallet from a screen above it. */
    static void back(ActivityController<MyWalletActivity> wallet) {
        wallet.pause().stop().restart().start().resume();
        settle(wallet.get());
    }

    /** Waits for the wallet's account and PIN checks (state 1, 3 or 4 and no loading dialog). */
    private static void settle(MyWalletActivity wallet) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestServer.waitForAnswers();
        TestServer.waitFor(() -> {
            int state = MyApplication.mUserInfo.getWalletState();
            Dialog shown = ShadowDialog.getLatestDialog();
            return state != 0 && state != 2 && (shown == null || !shown.isShowing());
        });
    }

    static void tap(Activity a, int id) {
        ShadowLooper.idleMainLooper();   // ButterKnife's debounce lets the next click through
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Typed key by key, so the field's input filters see each key as the keyboard would give it. */
    static void keys(Activity a, int id, String keys) {
        TextView field = a.findViewById(id);
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.getEditableText().append(key);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row of a list at this position. */
    static void row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the message dialog showing this text (ErrorToastUtil's) and closes it. */
    static void waitForMessage(String text) {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : (TextView) d.findViewById(R.id.tv_message);
            return message != null && d.isShowing() && text.equals(message.getText().toString());
        });
        ShadowDialog.getLatestDialog().dismiss();
    }

    static void waitForToast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the activity started, opened as the system would (waits for it to be started). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.start(type, next);
    }

    /** Sets the pay PIN from a wallet action: the PIN screen opened by the tap takes it twice. */
    static void setPin(MyWalletActivity wallet, int action, String pin) {
        tap(wallet, action);
        ActivityController<ResetPayPwdActivity> set = nextController(wallet, ResetPayPwdActivity.class);
        assertEquals("设置支付密码", text(set.get(), R.id.tv_title));
        newPinTwice(set.get(), pin, pin);
        waitForToast("设置支付密码成功");
        assertTrue(set.get().isFinishing());
        set.pause().stop().destroy();
    }

    /** The new PIN and its repetition on the PIN screen, then its confirm button. */
    static void newPinTwice(ResetPayPwdActivity screen, String pin, String again) {
        pin(screen, pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("请再次输入支付密码", text(screen, R.id.tv_pay_pwd_manage_des));
        pin(screen, again);
        tap(screen, R.id.confirm_btn);
    }

    /** Six digits typed on the secure keyboard. */
    static void pin(Activity screen, String pin) {
        type(screen, R.id.edt_pay, pin);
    }

    /** The PIN dialog that the screen opened, answered with this PIN; its result goes back to the screen. */
    static void pinDialog(Activity screen, String pin) {
        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(InputPayPwdDialog.class.getName(), asked.intent.getComponent().getClassName());
        ActivityController<InputPayPwdDialog> dialog = Screens.start(InputPayPwdDialog.class, asked.intent);
        pin(dialog.get(), pin);
        assertTrue(dialog.get().isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(dialog.get()).getResultCode(),
                shadowOf(dialog.get()).getResultIntent());
        dialog.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Binds a bank card from the wallet (its no-card view or its add row) through the bank's page. */
    static void bindCard(ActivityController<MyWalletActivity> screen, String number) throws IOException {
        MyWalletActivity wallet = screen.get();
        int cards = MyWalletActivity.mData == null ? 0 : MyWalletActivity.mData.size();
        if (cards == 0) {
            tap(wallet, R.id.view_no_bank_card);
        } else {
            row(wallet.findViewById(R.id.recyclerview_bank_card), cards);
        }
        ActivityController<WebViewActivity> web = nextController(wallet, WebViewActivity.class);
        browse(web.get(), "card_no", number, "mobile", MyApplication.mUserInfo.getMobile());
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        back(screen);
        TestServer.waitFor(() -> text(wallet, R.id.tv_card_num).equals((cards + 1) + "张"));
    }

    /** Recharges paid at the bank (the billing stand-in set to paid by the test), as earlier visits left them. */
    static void paidRecharges(int count, String amount) {
        for (int i = 0; i < count; i++) {
            WalletRechargeRequest request = new WalletRechargeRequest();
            request.setUid(MyApplication.mUserInfo.getUid());
            request.setAmount(amount);
            request.setRecharge("充值");
            request.setTrade_type("11");
            request.setReturn_url("http://wallet.recharge.example");
            AtomicReference<String> order = new AtomicReference<>();
            HttpCenter.walletRecharge2(request, MyApplication.token, new HttpCenter.ActionListener<WalletRechargeResponse>() {
                @Override
                public void onSuccess(WalletRechargeResponse response) {
                    order.set(response.getData().getOrder_num());
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    throw new AssertionError(errorCode + " " + msg);
                }
            });
            TestServer.waitFor(() -> order.get() != null);
            assertTrue(AppBackend.markPaid(TestServer.get(), order.get()));
        }
    }

    /** A cash-out to the wallet's first card, as an earlier visit left it. */
    static void cashedOut(String amount, String pin) {
        PEEditText keyboard = new PEEditText(RuntimeEnvironment.getApplication());
        keyboard.setText(pin);
        CashOutRequest request = new CashOutRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setTo_acct_no(MyWalletActivity.mData.get(0).getAcc_encrypt_card());
        request.setUsr_pin(keyboard.getValue(String.valueOf(System.currentTimeMillis())));
        request.setTrade_amt(amount);
        AtomicReference<String> done = new AtomicReference<>();
        HttpCenter.cashout(request, MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                done.set("ok");
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                throw new AssertionError(errorCode + " " + msg);
            }
        });
        TestServer.waitFor(() -> done.get() != null);
    }

    /** A finger dragged over the view from one height to another, then lifted. */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
        step(100);
    }

    /**
     * Runs the main looper for a while, the clock going on 10 ms a step. The pull frame's scroller posts itself again
     * at once until its time is up, which a looper run at one clock time would repeat forever.
     */
    static void step(int millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < millis; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 50 && !main.isIdle(); i++) {
                main.runOneTask();
            }
        }
    }

    /** Like TestServer.waitFor, stepping the clock as step does. */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            step(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /* ---------------- the bank's pages, as the web view shows them ---------------- */

    /** The HTML the screen gave its web view, as the web view reads it: Base64, or else URL-escaped up to a '#'. */
    static String loaded(WebViewActivity web) {
        WebView view = web.findViewById(R.id.my_webView);
        ShadowWebView.LoadData page = shadowOf(view).getLastLoadData();
        if ("base64".equals(page.encoding)) {
            return new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        }
        return Uri.parse("data:," + page.data).getSchemeSpecificPart().substring(1);
    }

    /**
     * What the web view does with the bank's page: the page's script submits its form, the user fills in the bank's
     * own form with these fields and submits it, redirects and refreshes are followed, and the load of a URL off this
     * machine (the app's sentinels) fails as it would. Gives the last page the bank showed.
     */
    static String browse(WebViewActivity web, String... typed) throws IOException {
        String next = submit(submit(loaded(web)), typed);
        while (next.startsWith("http")) {
            if (!next.startsWith(TestServer.get().baseUrl())) {
                WebView view = web.findViewById(R.id.my_webView);
                WebViewClient client = shadowOf(view).getWebViewClient();
                client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", next);
                ShadowLooper.idleMainLooper();
                return shown;
            }
            next = fetch(next, null);
        }
        return next;
    }

    /** Submits the page's first form with its hidden fields and the typed ones; gives the answer or where it leads. */
    private static String submit(String page, String... typed) throws IOException {
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append(form.length() == 0 ? "" : "&").append(hidden.group(1)).append('=')
                    .append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        for (int i = 0; i < typed.length; i += 2) {
            form.append('&').append(typed[i]).append('=').append(URLEncoder.encode(typed[i + 1], "UTF-8"));
        }
        return fetch(action.group(1), form.toString());
    }

    private static String fetch(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() / 100 == 3) {
            return c.getHeaderField("Location");
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        String html = body.toString("UTF-8");
        shown = html;
        Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(html);
        return refresh.find() ? refresh.group(1) : html;
    }

    static String orderNum(String html) {
        Matcher m = Pattern.compile("name=\"order_num\" value=\"(\\d+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }
}
