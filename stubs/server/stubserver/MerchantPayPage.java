/*
 * BILLING STAND-IN (stubs/): the merchant's pay page that an applet page hands to the card bridge's "starrypay"
 * (cordova.PayActivity opens it in WapPayWebView), part of ReplacementServer at /merchant/pay?order=<id>. Its script
 * hands the order to the app's "webkit" interface (Alipay, whose stand-in answers unpaid), and its payResult(...)
 * tells the app the outcome through webkit.notifyResult: "paid", "cancelled" or "unpaid". It takes no money.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MerchantPayPage {
    private MerchantPayPage() {
    }

    static void install(ReplacementServer server) {
        server.route("/merchant/pay", MerchantPayPage::page);
    }

    private static void page(HttpExchange exchange) throws IOException {
        Matcher order = Pattern.compile("(?:^|&)order=([\\w-]+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        if (!order.find()) {
            ReplacementServer.send(exchange, 404, "text/plain", "no such order");
            return;
        }
        String id = order.group(1);
        ReplacementServer.send(exchange, 200, "text/html", "<!-- billing stand-in: a merchant's pay page that takes no money -->"
                + AppBackend.html("支付", "<p>订单号：" + id + "</p><p id=\"result\">支付中…</p><script>"
                + "function payResult(orderId, tokenId, code, msg) {"
                + " document.getElementById('result').textContent = msg;"
                + " webkit.notifyResult(code == 0 ? 'paid' : code == -2 ? 'cancelled' : 'unpaid'); }"
                + "webkit.unifiedAppPayTrade('merchant', '" + id + "', 'token-" + id + "', 'pay.alipay.wappay');</script>"));
    }
}
