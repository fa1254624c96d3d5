/*
 * STAND-IN (stubs/): part of ReplacementServer (AppBackend), the wallet behind HttpCenter's wallet calls and the
 * bank's bind and pay pages that its HTML answers open. Accounts, pay PIN (the secure keyboard's value, compared as
 * sent), balance, bank cards, orders and records live in memory. The pay page is a billing stand-in: it answers
 * unpaid; only test code may mark an order paid (AppBackend.markPaid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import stubserver.AppBackend.Call;
import stubserver.AppBackend.Refusal;
import stubserver.AppBackend.User;

final class AppWallet {
    static final int NOT_OPENED = 2001;
    static final int BAD_PIN = 2002;
    static final int LOW_BALANCE = 2003;
    static final int NO_CARD = 2004;
    static final int CARD_MISMATCH = 2005;
    /** The app's own sentinels: loading them ends the bank's page (WebViewActivity). */
    static final String BIND_DONE = "http://xingmingtong.bind.ok/";
    static final String RECHARGE_DONE = "http://xingmingtong.recharge.ok/";
    private static final Pattern AMOUNT = Pattern.compile("\\d{1,9}(\\.\\d{1,2})?");

    private final AppBackend app;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> bindTickets = new HashMap<>();

    private static final class Account {
        boolean opened;
        String papersCode, userName, pin, smsCode;
        long balance;
        final List<Card> cards = new ArrayList<>();
        final List<JsonObject> records = new ArrayList<>();
    }

    private static final class Card {
        String number, encrypted, mobile;
        JsonObject bank;
        boolean isDefault;
    }

    private static final class Order {
        String uid;
        long amount;
        boolean paid;
    }

    AppWallet(AppBackend app) {
        this.app = app;
    }

    void register(Map<String, Function<Call, JsonObject>> actions) {
        actions.put("queryOpenAccountState", this::queryOpenAccountState);
        actions.put("openAccount", this::openAccount);
        actions.put("manageWalletPwd", this::manageWalletPwd);
        actions.put("queryWalletBalance", this::queryWalletBalance);
        actions.put("queryBindCardList", this::queryBindCardList);
        actions.put("bindCard", this::bindCard);
        actions.put("unbindCard", this::unbindCard);
        actions.put("cashout", this::cashout);
        actions.put("walletRecharge2", this::walletRecharge);
        actions.put("getWalletPhoneCode", this::getWalletPhoneCode);
        actions.put("verifyBankCardInfo", this::verifyBankCardInfo);
        actions.put("getWalletRecord", this::getWalletRecord);
    }

    private Account account(User user) {
        return accounts.computeIfAbsent(user.uid, k -> new Account());
    }

    private Account opened(Call c) {
        Account account = account(c.owner());
        if (!account.opened) {
            throw new Refusal(NOT_OPENED, "钱包未开户");
        }
        return account;
    }

    private JsonObject queryOpenAccountState(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("flag", account(c.owner()).opened ? "00" : "99");
        return AppBackend.ok(data);
    }

    /** Opens the wallet of a real-name checked user, with the ID number and name of that check. */
    private JsonObject openAccount(Call c) {
        User user = c.owner();
        if (!"1".equals(user.idAuth)) {
            throw new Refusal(AppBackend.NOT_VERIFIED, "请先进行实名认证");
        }
        if (!"10".equals(c.str("papers_type")) || !c.need("papers_code", "证件号码").equalsIgnoreCase(user.idCardNo)
                || !c.need("user_name", "姓名").equals(user.name)) {
            throw new Refusal(AppBackend.BAD_PARAM, "证件信息与实名信息不一致");
        }
        Account account = account(user);
        account.opened = true;
        account.papersCode = user.idCardNo;
        account.userName = user.name;
        return AppBackend.ok(null);
    }

    /** type "4" state, "3" verify, "1" change (old PIN), "2" set, or reset with the wallet SMS code and a bound card. */
    private JsonObject manageWalletPwd(Call c) {
        Account account = opened(c);
        String type = c.need("type", "操作类型");
        if (type.equals("3") || type.equals("1")) {
            checkPin(account, c.str("usr_pin"));
        }
        if (type.equals("1")) {
            account.pin = c.need("new_pin", "新密码");
        } else if (type.equals("2")) {
            String pin = c.need("new_pin", "新密码");
            if (account.pin != null) {
                if (account.smsCode == null || !account.smsCode.equals(c.str("sms_code"))) {
                    throw new Refusal(AppBackend.BAD_CODE, "验证码错误或已过期");
                }
                if (card(account, c.str("bank_no")) == null || !account.papersCode.equalsIgnoreCase(c.str("papers_code"))) {
                    throw new Refusal(CARD_MISMATCH, "银行卡或证件信息验证失败");
                }
                account.smsCode = null;
            }
            account.pin = pin;
        } else if (!type.equals("3") && !type.equals("4")) {
            throw new Refusal(AppBackend.BAD_PARAM, "操作类型错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("pwd_state", account.pin == null ? "0" : "1");
        return AppBackend.ok(data);
    }

    private static void checkPin(Account account, String pin) {
        if (account.pin == null) {
            throw new Refusal(BAD_PIN, "请先设置支付密码");
        } else if (!account.pin.equals(pin)) {
            throw new Refusal(BAD_PIN, "支付密码错误");
        }
    }

    private JsonObject queryWalletBalance(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("accbal", yuan(opened(c).balance));
        return AppBackend.ok(data);
    }

    private JsonObject queryBindCardList(Call c) {
        JsonArray cards = new JsonArray();
        for (Card card : opened(c).cards) {
            JsonObject o = new JsonObject();
            o.addProperty("iocn", card.bank.get("icon").getAsString());
            o.addProperty("account_name", card.bank.get("name").getAsString());
            o.addProperty("account_type", card.bank.get("type").getAsString());
            o.addProperty("account_card", "**** **** **** " + card.number.substring(card.number.length() - 4));
            o.addProperty("color", card.bank.get("color").getAsString());
            o.addProperty("acc_encrypt_card", card.encrypted);
            o.addProperty("is_default", card.isDefault ? "Y" : "N");
            cards.add(o);
        }
        return AppBackend.ok(cards);
    }

    /** The bank's bind page, as an HTML form that opens it at once. */
    private JsonObject bindCard(Call c) {
        opened(c);
        String ticket = AppBackend.randomHex(12);
        bindTickets.put(ticket, c.owner().uid);
        JsonObject data = new JsonObject();
        data.addProperty("bind_param", autoSubmit(c.base + "/app/bank/bind", "ticket", ticket));
        return AppBackend.ok(data);
    }

    private JsonObject unbindCard(Call c) {
        Account account = opened(c);
        Card card = byEncrypted(account, c.str("acc_encrypt_card"));
        account.cards.remove(card);
        if (card.isDefault && !account.cards.isEmpty()) {
            account.cards.get(0).isDefault = true;
        }
        return AppBackend.ok(null);
    }

    private JsonObject cashout(Call c) {
        Account account = opened(c);
        checkPin(account, c.str("usr_pin"));
        Card card = byEncrypted(account, c.str("to_acct_no"));
        long amount = cents(c.str("trade_amt"));
        if (amount > account.balance) {
            throw new Refusal(LOW_BALANCE, "余额不足");
        }
        account.balance -= amount;
        record(account, "03", "提现", amount, null);
        app.message(c.owner(), "钱包消息", "提现 " + yuan(amount) + " 元到尾号" + card.number.substring(card.number.length() - 4) + "的银行卡");
        return AppBackend.ok(null);
    }

    /** An unpaid recharge order and the bank's pay page for it. */
    private JsonObject walletRecharge(Call c) {
        opened(c);
        Order order = new Order();
        order.uid = c.owner().uid;
        order.amount = cents(c.str("amount"));
        String orderNum = newOrderNum();
        orders.put(orderNum, order);
        JsonObject data = new JsonObject();
        data.addProperty("order_num", orderNum);
        data.addProperty("pay_param", autoSubmit(c.base + "/app/bank/pay", "order_num", orderNum));
        return AppBackend.ok(data);
    }

    /** The wallet's SMS code goes to the account's own mobile only; the reset (manageWalletPwd "2") checks it. */
    private JsonObject getWalletPhoneCode(Call c) {
        Account account = opened(c);
        User user = c.owner();
        if (!user.mobile.equals(c.str("mobile"))) {
            throw new Refusal(AppBackend.BAD_PARAM, "手机号与账户不一致");
        }
        account.smsCode = AppBackend.randomDigits(6);
        app.server.logSms(user.mobile, account.smsCode);
        return AppBackend.ok(null);
    }

    private JsonObject verifyBankCardInfo(Call c) {
        Account account = opened(c);
        if (!account.userName.equals(c.str("name")) || !account.papersCode.equalsIgnoreCase(c.str("id_card_no"))
                || card(account, c.str("bank_card_no")) == null) {
            throw new Refusal(CARD_MISMATCH, "银行卡信息验证失败");
        }
        return AppBackend.ok(null);
    }

    /** Records of the given types ("03,04,05"), newest first, one page (past the last one, no rows). */
    private JsonObject getWalletRecord(Call c) {
        Account account = account(c.owner());
        List<String> types = Arrays.asList(String.valueOf(c.str("order_type")).split(","));
        List<JsonObject> found = new ArrayList<>();
        for (int i = account.records.size() - 1; i >= 0; i--) {
            if (types.contains(account.records.get(i).get("order_type").getAsString())) {
                found.add(account.records.get(i));
            }
        }
        JsonObject page = AppBackend.page(found, c.integer("page_size", 20), c.integer("current_page", 1));
        if (page.getAsJsonArray("rows").size() == 0) {
            page.remove("rows");   // the app takes a page without rows as the list's end
        }
        return AppBackend.ok(page);
    }

    boolean markPaid(String orderNum) {
        Order order = orders.get(orderNum);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        Account account = accounts.get(order.uid);
        account.balance += order.amount;
        record(account, "04", "充值", order.amount, orderNum);
        app.message(app.users.get(order.uid), "钱包消息", "充值 " + yuan(order.amount) + " 元成功");
        return true;
    }

    /* ---------------- the bank's pages ---------------- */

    void bankPage(HttpExchange exchange, String page, String form, String base) throws IOException {
        Map<String, String> fields = form(form);
        if (exchange.getRequestURI().getRawQuery() != null) {
            fields.putAll(form(exchange.getRequestURI().getRawQuery()));
        }
        if (page.equals("bind") || page.equals("bind/submit")) {
            String uid = bindTickets.get(fields.get("ticket"));
            if (uid == null) {
                ReplacementServer.send(exchange, 200, "text/html", AppBackend.html("银行卡绑定", "<p>页面已失效，请返回重试</p>"));
                return;
            }
            String error = page.equals("bind") ? null : addCard(accounts.get(uid), app.users.get(uid), fields);
            if (page.equals("bind/submit") && error == null) {
                bindTickets.remove(fields.get("ticket"));
                redirect(exchange, BIND_DONE);
                return;
            }
            ReplacementServer.send(exchange, 200, "text/html", AppBackend.html("银行卡绑定",
                    (error == null ? "" : "<p style=\"color:#c00\">" + AppBackend.escape(error) + "</p>")
                            + "<p>持卡人：" + AppBackend.escape(accounts.get(uid).userName) + "</p>"
                            + "<form method=\"post\" action=\"" + base + "/app/bank/bind/submit\">"
                            + hidden("ticket", fields.get("ticket"))
                            + "<p>卡号 <input name=\"card_no\" inputmode=\"numeric\"></p>"
                            + "<p>预留手机号 <input name=\"mobile\" inputmode=\"numeric\"></p>"
                            + "<p><button type=\"submit\">绑定</button></p></form>"));
        } else if (page.equals("pay") || page.equals("pay/submit")) {
            Order order = orders.get(fields.get("order_num"));
            if (order == null) {
                ReplacementServer.send(exchange, 200, "text/html", AppBackend.html("支付", "<p>订单不存在</p>"));
            } else if (page.equals("pay")) {
                ReplacementServer.send(exchange, 200, "text/html", AppBackend.html("支付",
                        "<p>订单号：" + AppBackend.escape(fields.get("order_num")) + "</p><p>金额：" + yuan(order.amount)
                                + " 元</p><form method=\"post\" action=\"" + base + "/app/bank/pay/submit\">"
                                + hidden("order_num", fields.get("order_num"))
                                + "<p><button type=\"submit\">确认支付</button></p></form>"));
            } else {
                // The billing stand-in takes no payment: the order stays unpaid.
                ReplacementServer.send(exchange, 200, "text/html", AppBackend.html("支付",
                        "<meta http-equiv=\"refresh\" content=\"1;url=" + RECHARGE_DONE + "\"><p>支付未完成，订单未支付</p>"
                                + "<p><a href=\"" + RECHARGE_DONE + "\">返回</a></p>"));
            }
        } else {
            ReplacementServer.send(exchange, 404, "text/plain", "not found: /app/bank/" + page);
        }
    }

    /** Binds a card (12 to 19 digits) to the account holder; null when done, else the page's error. */
    private String addCard(Account account, User user, Map<String, String> fields) {
        String number = fields.getOrDefault("card_no", "").replace(" ", "");
        String mobile = fields.getOrDefault("mobile", "").trim();
        if (!number.matches("\\d{12,19}")) {
            return "卡号有误，请重新输入";
        } else if (!mobile.matches("1\\d{10}")) {
            return "请输入正确的预留手机号";
        } else if (card(account, number) != null) {
            return "该卡已绑定";
        }
        Card card = new Card();
        card.number = number;
        card.mobile = mobile;
        card.encrypted = AppBackend.randomHex(8);
        card.bank = bank(number);
        card.isDefault = account.cards.isEmpty();
        account.cards.add(card);
        app.message(user, "钱包消息", "已绑定" + card.bank.get("name").getAsString() + "尾号" + number.substring(number.length() - 4) + "的银行卡");
        return null;
    }

    private JsonObject bank(String number) {
        JsonObject found = null;
        for (JsonElement e : app.seed.getAsJsonArray("banks")) {
            String bin = e.getAsJsonObject().get("bin").getAsString();
            if (number.startsWith(bin) && (found == null || bin.length() > found.get("bin").getAsString().length())) {
                found = e.getAsJsonObject();
            }
        }
        return found != null ? found : app.seed.getAsJsonObject("other_bank");
    }

    private static Card card(Account account, String number) {
        for (Card card : account.cards) {
            if (card.number.equals(number)) {
                return card;
            }
        }
        return null;
    }

    private static Card byEncrypted(Account account, String encrypted) {
        for (Card card : account.cards) {
            if (card.encrypted.equals(encrypted)) {
                return card;
            }
        }
        throw new Refusal(NO_CARD, "银行卡不存在");
    }

    private static void record(Account account, String type, String desc, long amount, String orderNum) {
        JsonObject record = new JsonObject();
        record.addProperty("order_num", orderNum != null ? orderNum : newOrderNum());
        record.addProperty("order_type", type);
        record.addProperty("order_type_desc", desc);
        record.addProperty("amount", yuan(amount));
        record.addProperty("create_time", AppBackend.now());
        account.records.add(record);
    }

    private static String newOrderNum() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + AppBackend.randomDigits(6);
    }

    /** "12.34" yuan in fen; refuses anything but a positive amount with at most two decimals. */
    private static long cents(String amount) {
        if (amount == null || !AMOUNT.matcher(amount.trim()).matches()) {
            throw new Refusal(AppBackend.BAD_PARAM, "金额格式错误");
        }
        String[] parts = (amount.trim() + ".").split("\\.");
        String fraction = (parts.length > 1 ? parts[1] : "") + "00";
        long cents = Long.parseLong(parts[0]) * 100 + Long.parseLong(fraction.substring(0, 2));
        if (cents <= 0) {
            throw new Refusal(AppBackend.BAD_PARAM, "金额须大于0");
        }
        return cents;
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static String autoSubmit(String action, String name, String value) {
        return "<html><head><meta charset=\"utf-8\"></head><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + action + "\">" + hidden(name, value) + "</form></body></html>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + AppBackend.escape(value) + "\">";
    }

    private static void redirect(HttpExchange exchange, String url) throws IOException {
        exchange.getResponseHeaders().set("Location", url);
        exchange.sendResponseHeaders(302, -1);
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
