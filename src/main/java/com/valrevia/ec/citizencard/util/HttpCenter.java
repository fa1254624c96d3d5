/*
 * Each endpoint method builds a JsonObject body from the request's fields (via Gson) plus token,
 * uid or extra properties, and hands it to post. post serialises the body to UTF-8 bytes on the
 * caller's thread and runs exchange on a shared cached thread pool. exchange POSTs to
 * serverUrl()/app/<name>, turns the HTTP status, the reply code or any caught exception into one
 * outcome, and deliver posts that outcome to the main thread through a lazily created Handler.
 * uploadHeadImg builds a multipart body on the pool thread instead, then calls the same exchange.
 */
package com.valrevia.ec.citizencard.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.AccountPwdServiceRequest;
import com.valrevia.ec.citizencard.request.CashOutRequest;
import com.valrevia.ec.citizencard.request.EditMyAppRequest;
import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.request.GetHelpInfoRequest;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.request.NRegisterRequest;
import com.valrevia.ec.citizencard.request.OpenAccountRequest;
import com.valrevia.ec.citizencard.request.PageQueryReq;
import com.valrevia.ec.citizencard.request.QueryIndustryAppListByTypeRequest;
import com.valrevia.ec.citizencard.request.QueryLatestVersionRequest;
import com.valrevia.ec.citizencard.request.ResetPwdRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.request.UpdatePersonInfoRequest;
import com.valrevia.ec.citizencard.request.UpdateRealNameInfoRequest;
import com.valrevia.ec.citizencard.request.VisitRequest;
import com.valrevia.ec.citizencard.request.WalletRechargeRequest;
import com.valrevia.ec.citizencard.request.updateMobileRequest;
import com.valrevia.ec.citizencard.response.AccountPwdServiceResponse;
import com.valrevia.ec.citizencard.response.BasicResponse;
import com.valrevia.ec.citizencard.response.BindCardResponse;
import com.valrevia.ec.citizencard.response.GetHelpInfoResponse;
import com.valrevia.ec.citizencard.response.GetMessagesResponse;
import com.valrevia.ec.citizencard.response.GetPhoneCodeResponse;
import com.valrevia.ec.citizencard.response.GetProvinceListResponse;
import com.valrevia.ec.citizencard.response.GetWalletRecordResponse;
import com.valrevia.ec.citizencard.response.PageQueryNewsListResponse;
import com.valrevia.ec.citizencard.response.QueryBindCardListResponse;
import com.valrevia.ec.citizencard.response.QueryIndustryAppListByTypeResponse;
import com.valrevia.ec.citizencard.response.QueryLatestVersionResponse;
import com.valrevia.ec.citizencard.response.QueryMainCarouselImgResponse;
import com.valrevia.ec.citizencard.response.QueryMyAppResponse;
import com.valrevia.ec.citizencard.response.QueryNewsCatalogResponse;
import com.valrevia.ec.citizencard.response.QueryOpenAccountStateResponse;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.response.UpdateRealNameInfoResponse;
import com.valrevia.ec.citizencard.response.UploadHeadImgResponse;
import com.valrevia.ec.citizencard.response.WalletBalanceResponse;
import com.valrevia.ec.citizencard.response.WalletRechargeResponse;
import com.valrevia.ec.citizencard.response.WeatherResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 访问app后台的接口。每个接口 POST JSON 到 {服务器}/app/{接口名}, 请求对象的字段(下划线命名)加上 token 等参数;
 * 应答为 {"code":0,"msg":"...","data":...}: code 为 0 时回调 onSuccess, 否则 onFailed(code, msg),
 * 301100 表示登录信息过期。网络超时为 -97, 连不上服务器为 -95。回调都在主线程, listener 可以为 null。
 * 服务器地址取系统属性 citizencard.server, 没有设置时用正式地址。
 */
public class HttpCenter {
    private static final String TAG = "HttpCenter";
    /** 服务器地址的设置(系统属性), 例如 http://127.0.0.1:18080 */
    public static final String SERVER_SETTING = "citizencard.server";
    private static final String DEFAULT_SERVER = "https://app.citizencard.example";
    public static final int CODE_TOKEN_EXPIRED = 301100;
    public static final int CODE_TIMEOUT = -97;
    public static final int CODE_NO_NETWORK = -95;
    /**
     * Used for a non-200 status, an empty or unparsable reply, and an upload file that cannot be
     * read.
     */
    public static final int CODE_BAD_REPLY = -1;
    /**
     * Both values are in milliseconds: 10 s to establish the connection and 15 s of waiting for
     * reply data.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * A single Gson instance is shared by all pool threads; Gson instances can be used
     * concurrently.
     */
    private static final Gson GSON = new Gson();
    /**
     * A cached pool reuses an idle thread or starts a new one for each task, so requests run in
     * parallel and their callbacks can arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created on first use inside runOnMainThread, under that method's lock.
     */
    private static Handler sMainHandler;

    /**
     * Callback for endpoints whose reply data is parsed into T. It receives the outcome on the
     * main thread.
     */
    public interface ActionListener<T> {
        void onSuccess(T response);

        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Callback for endpoints whose reply data is not needed. The private post overload adapts it
     * to an ActionListener.
     */
    public interface Listener {
        void onSuccess();

        void onFailed(int errorCode, String errorMsg);
    }

    /* ---------------- 账户 ---------------- */

    /** type: 1 注册, 2 登录, 3 重置密码, 5 更换手机号 */
    public static void sendVerifyCode(SendVerifyCodeRequest request, Listener listener) {
        // token is passed as null, so body() adds no token field.
        post("sendVerifyCode", body(request, null), listener);
    }

    public static void register(NRegisterRequest request, ActionListener<RegOrLogResponse> listener) {
        post("register", body(request, null), RegOrLogResponse.class, listener);
    }

    public static void login(LoginRequest request, ActionListener<RegOrLogResponse> listener) {
        post("login", body(request, null), RegOrLogResponse.class, listener);
    }

    public static void resetPwd(ResetPwdRequest request, String token, Listener listener) {
        post("resetPwd", body(request, token), listener);
    }

    public static void updateMobile(updateMobileRequest request, String token, Listener listener) {
        post("updateMobile", body(request, token), listener);
    }

    public static void updatePersonInfo(UpdatePersonInfoRequest request, String token, Listener listener) {
        post("updatePersonInfo", body(request, token), listener);
    }

    /** 上传本地图片文件(multipart, 字段 file), 返回的 save_img_url 再用 updatePersonInfo 保存为头像 */
    public static void uploadHeadImg(final String imgPath, final ActionListener<UploadHeadImgResponse> listener) {
        // The token is read on the caller's thread when the method is called. A change to
        // MyApplication.token before the task runs does not affect this upload.
        final String token = MyApplication.token;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The clock makes the boundary differ from call to call. The same string is used
                // in the part delimiters and in the Content-Type header.
                String boundary = "----citizencard" + System.currentTimeMillis();
                byte[] bytes;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // A null token is sent as an empty string, so the form always carries a token
                    // part.
                    writePart(out, boundary, "form-data; name=\"token\"", null, (token == null ? "" : token).getBytes("UTF-8"));
                    File file = new File(imgPath);
                    writePart(out, boundary, "form-data; name=\"file\"; filename=\"" + file.getName() + "\"",
                            "image/jpeg", readFile(file));
                    // The closing delimiter "--boundary--" ends the body. Each part has already
                    // ended with CRLF.
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    bytes = out.toByteArray();
                } catch (IOException e) {
                    Log.e(TAG, "uploadHeadImg: " + e);
                    deliver(listener, null, CODE_BAD_REPLY, "读取图片失败");
                    return;
                }
                // exchange runs directly on this pool thread; no second hand-off is needed.
                exchange("uploadHeadImg", "multipart/form-data; boundary=" + boundary, bytes,
                        UploadHeadImgResponse.class, listener);
            }
        });
    }

    public static void updateRealNameInfo(UpdateRealNameInfoRequest request, String token,
                                          ActionListener<UpdateRealNameInfoResponse> listener) {
        post("updateRealNameInfo", body(request, token), UpdateRealNameInfoResponse.class, listener);
    }

    /** authType: "2" 银行卡认证完成, "3" 人脸认证完成 */
    public static void updateAuth(String authType, String token, Listener listener) {
        // body(null, token) gives an object holding only the token (when it is non-null).
        // auth_type is added beside it.
        JsonObject body = body(null, token);
        body.addProperty("auth_type", authType);
        post("updateAuth", body, listener);
    }

    public static void visit(VisitRequest request, String token, Listener listener) {
        post("visit", body(request, token), listener);
    }

    public static void submitOpinion(String content, String token, Listener listener) {
        JsonObject body = body(null, token);
        body.addProperty("content", content);
        post("submitOpinion", body, listener);
    }

    /* ---------------- 内容 ---------------- */

    public static void queryLatestVersion(QueryLatestVersionRequest request, ActionListener<QueryLatestVersionResponse> listener) {
        post("queryLatestVersion", body(request, null), QueryLatestVersionResponse.class, listener);
    }

    public static void getMessages(ActionListener<GetMessagesResponse> listener) {
        // Takes the global MyApplication.token at call time instead of a token parameter.
        post("getMessages", body(null, MyApplication.token), GetMessagesResponse.class, listener);
    }

    /** type_id: 2 客服常见问题, 4 政务公告, 8 钱包帮助 */
    public static void getHelpInfo(GetHelpInfoRequest request, ActionListener<GetHelpInfoResponse> listener) {
        post("getHelpInfo", body(request, null), GetHelpInfoResponse.class, listener);
    }

    public static void queryMainCarouselImg(EmptyRequest request, ActionListener<QueryMainCarouselImgResponse> listener) {
        post("queryMainCarouselImg", body(request, null), QueryMainCarouselImgResponse.class, listener);
    }

    public static void queryNewsCatalog(EmptyRequest request, ActionListener<QueryNewsCatalogResponse> listener) {
        post("queryNewsCatalog", body(request, null), QueryNewsCatalogResponse.class, listener);
    }

    /** filter_map: catalog_id_eq, publish_time_gt 或 publish_time_lt; 结果按发布时间从新到旧 */
    public static void queryNewsList(PageQueryReq request, ActionListener<PageQueryNewsListResponse> listener) {
        post("queryNewsList", body(request, null), PageQueryNewsListResponse.class, listener);
    }

    public static void queryTopNews(int pageSize, int page, ActionListener<PageQueryNewsListResponse> listener) {
        // Only the page size and current page are set here; no filter_map is given.
        PageQueryReq request = new PageQueryReq();
        request.setPage_size(pageSize);
        request.setCurrent_page(page);
        post("queryTopNews", body(request, null), PageQueryNewsListResponse.class, listener);
    }

    public static void queryWeatherInfo(String cityName, ActionListener<WeatherResponse> listener) {
        // No request object and no token: the body is just {"city_name": ...}.
        JsonObject body = body(null, null);
        body.addProperty("city_name", cityName);
        post("queryWeatherInfo", body, WeatherResponse.class, listener);
    }

    /* ---------------- 应用 ---------------- */

    /** uid 为空时返回默认的应用 */
    public static void queryMyApp(String uid, ActionListener<QueryMyAppResponse> listener) {
        JsonObject body = body(null, MyApplication.token);
        body.addProperty("uid", uid);
        post("queryMyApp", body, QueryMyAppResponse.class, listener);
    }

    public static void editMyApp(EditMyAppRequest request, Listener listener) {
        post("editMyApp", body(request, MyApplication.token), listener);
    }

    public static void queryIndustryAppListByType(int cityId, ActionListener<QueryIndustryAppListByTypeResponse> listener) {
        QueryIndustryAppListByTypeRequest request = new QueryIndustryAppListByTypeRequest();
        // The city id reaches the body as the request's city_id field through Gson.
        request.setCity_id(cityId);
        post("queryIndustryAppListByType", body(request, null), QueryIndustryAppListByTypeResponse.class, listener);
    }

    public static void queryProvinceCityList(ActionListener<GetProvinceListResponse> listener) {
        // body(null, null) gives an empty object, so "{}" is posted.
        post("queryProvinceCityList", body(null, null), GetProvinceListResponse.class, listener);
    }

    /* ---------------- 钱包 ---------------- */

    public static void queryWalletBalance(String uid, String token, ActionListener<WalletBalanceResponse> listener) {
        // uidBody gives {"token": ..., "uid": ...}; the same shape is used by the other wallet
        // queries.
        post("queryWalletBalance", uidBody(uid, token), WalletBalanceResponse.class, listener);
    }

    public static void queryOpenAccountState(String uid, String token, ActionListener<QueryOpenAccountStateResponse> listener) {
        post("queryOpenAccountState", uidBody(uid, token), QueryOpenAccountStateResponse.class, listener);
    }

    public static void openAccount(OpenAccountRequest request, String token, Listener listener) {
        post("openAccount", body(request, token), listener);
    }

    /** type: "1" 修改, "2" 重置/设置, "3" 校验, "4" 查询是否设置(pwd_state) */
    public static void manageWalletPwd(AccountPwdServiceRequest request, String token, ActionListener<AccountPwdServiceResponse> listener) {
        post("manageWalletPwd", body(request, token), AccountPwdServiceResponse.class, listener);
    }

    public static void queryBindCardList(String uid, String token, ActionListener<QueryBindCardListResponse> listener) {
        post("queryBindCardList", uidBody(uid, token), QueryBindCardListResponse.class, listener);
    }

    /** data.bind_param 为银行绑卡页面(HTML) */
    public static void bindCard(String uid, String token, String returnUrl, ActionListener<BindCardResponse> listener) {
        JsonObject body = uidBody(uid, token);
        // return_url is added next to uid and token.
        body.addProperty("return_url", returnUrl);
        post("bindCard", body, BindCardResponse.class, listener);
    }

    public static void unbindCard(String uid, String accEncryptCard, String token, Listener listener) {
        JsonObject body = uidBody(uid, token);
        body.addProperty("acc_encrypt_card", accEncryptCard);
        post("unbindCard", body, listener);
    }

    public static void cashout(CashOutRequest request, String token, Listener listener) {
        post("cashout", body(request, token), listener);
    }

    /** data.pay_param 为银行支付页面(HTML) */
    public static void walletRecharge2(WalletRechargeRequest request, String token, ActionListener<WalletRechargeResponse> listener) {
        post("walletRecharge2", body(request, token), WalletRechargeResponse.class, listener);
    }

    public static void getWalletPhoneCode(String uid, String mobile, String type, String token,
                                          ActionListener<GetPhoneCodeResponse> listener) {
        JsonObject body = uidBody(uid, token);
        body.addProperty("mobile", mobile);
        body.addProperty("type", type);
        post("getWalletPhoneCode", body, GetPhoneCodeResponse.class, listener);
    }

    public static void verifyBankCardInfo(String uid, String token, String type, String name, String bankCardNo,
                                          String idCardNo, Listener listener) {
        JsonObject body = uidBody(uid, token);
        body.addProperty("type", type);
        body.addProperty("name", name);
        body.addProperty("bank_card_no", bankCardNo);
        body.addProperty("id_card_no", idCardNo);
        post("verifyBankCardInfo", body, listener);
    }

    /** type: 逗号分隔的订单类型, "03" 提现, "04" 充值, "05" 支付 */
    public static void getWalletRecord(int pageSize, int page, String uid, String type, String token,
                                       ActionListener<GetWalletRecordResponse> listener) {
        JsonObject body = uidBody(uid, token);
        // page_size and current_page go out as JSON numbers. order_type is sent as a string, such
        // as "03,04".
        body.addProperty("page_size", pageSize);
        body.addProperty("current_page", page);
        body.addProperty("order_type", type);
        post("getWalletRecord", body, GetWalletRecordResponse.class, listener);
    }

    /* ---------------- 实现 ---------------- */

    /** 服务器地址, 每次取设置, 测试可以先设置再调用 */
    static String serverUrl() {
        // The property is read on every request, so a test can set it just before calling an
        // endpoint.
        String url = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        // Only one trailing slash is removed: "host/" becomes "host", so joining "/app/" gives a
        // single slash, while "host//" becomes "host/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static JsonObject body(Object request, String token) {
        // A null request contributes no fields.
        JsonElement tree = request == null ? null : GSON.toJsonTree(request);
        // A request that does not serialise to an object, such as a String that becomes a JSON
        // primitive, falls back to an empty object, so callers can always add properties.
        JsonObject body = tree != null && tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        // A null token is left out rather than sent as null. A non-null token replaces any token
        // field that came from the request, since JsonObject keys are unique.
        if (token != null) {
            body.addProperty("token", token);
        }
        return body;
    }

    private static JsonObject uidBody(String uid, String token) {
        // The token is added first, then uid.
        JsonObject body = body(null, token);
        body.addProperty("uid", uid);
        return body;
    }

    private static void post(String method, JsonObject body, final Listener listener) {
        // A null listener stays null, so deliver posts nothing. Otherwise the reply is parsed as
        // BasicResponse only for its code and msg; the data is dropped before Listener.onSuccess.
        post(method, body, BasicResponse.class, listener == null ? null : new ActionListener<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                listener.onSuccess();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    private static <T extends BasicResponse> void post(final String method, JsonObject body, final Class<T> type,
                                                       final ActionListener<T> listener) {
        // Serialising before queuing means the task carries only the bytes. UTF-8 matches the
        // charset named in the Content-Type that exchange sends.
        final byte[] bytes = GSON.toJson(body).getBytes(Charset.forName("UTF-8"));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // JSON endpoints use this content type; uploadHeadImg passes its multipart type to
                // the same exchange.
                exchange(method, "application/json; charset=utf-8", bytes, type, listener);
            }
        });
    }

    /** 在后台线程发送请求, 解析应答并在主线程回调 */
    private static <T extends BasicResponse> void exchange(String method, String contentType, byte[] bytes,
                                                           Class<T> type, ActionListener<T> listener) {
        HttpURLConnection conn = null;
        try {
            // For example, method "login" is posted to serverUrl() + "/app/login".
            conn = (HttpURLConnection) new URL(serverUrl() + "/app/" + method).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Needed so the connection accepts a request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            // Sends a Content-Length equal to bytes.length, so the body is not chunked.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            // Closing the stream completes the request body before the status is read.
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200 fails. For example, 500 gives onFailed(-1, message
            // containing 500).
            if (status != HttpURLConnection.HTTP_OK) {
                deliver(listener, null, CODE_BAD_REPLY, "服务器异常(" + status + ")");
                return;
            }
            // The reply is decoded as UTF-8 and parsed into the endpoint's type; Gson yields null
            // for an empty body, which the next branch handles.
            T response = GSON.fromJson(new String(readAll(conn.getInputStream()), "UTF-8"), type);
            if (response == null) {
                deliver(listener, null, CODE_BAD_REPLY, "服务器返回数据为空");
            } else if (response.getCode() != 0) {
                deliver(listener, null, response.getCode(), response.getMsg());
            } else {
                deliver(listener, response, 0, null);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, method + ": " + e);
            deliver(listener, null, CODE_TIMEOUT, "请求超时");
        } catch (IOException e) {
            Log.e(TAG, method + ": " + e);
            deliver(listener, null, CODE_NO_NETWORK, "网络未连接");
        } catch (JsonParseException e) {
            Log.e(TAG, method + ": " + e);
            deliver(listener, null, CODE_BAD_REPLY, "服务器返回数据异常");
        } finally {
            // Runs on every path, including the early return for a bad status, so the connection
            // is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 在主线程回调; response 为 null 时回调 onFailed */
    private static <T> void deliver(final ActionListener<T> listener, final T response, final int code, final String msg) {
        // With no listener the request still runs, but its outcome is discarded.
        if (listener == null) {
            return;
        }
        // The callback is always posted, even when already on the main thread, so it runs later
        // from the main loop.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A non-null response selects onSuccess, and code and msg are ignored. Every
                // failure path passes a null response.
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * synchronized so that concurrent pool threads create only one Handler. Using the main Looper
     * lets that Handler be built from any thread.
     */
    static synchronized void runOnMainThread(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }

    /**
     * Shares the same pool as the requests.
     */
    static void runInBackground(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Copies the stream in 8 KB chunks until read returns no more bytes. The stream is closed in
     * finally even when reading throws.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The stream opened here is closed by readAll.
        return readAll(new FileInputStream(file));
    }

    private static void writePart(OutputStream out, String boundary, String disposition, String contentType,
                                  byte[] content) throws IOException {
        // Each part starts "--boundary" CRLF, then the Content-Disposition header line.
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: ").append(disposition).append("\r\n");
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        // A blank line separates the part headers from the content.
        head.append("\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        out.write(content);
        // The CRLF after the content comes before the next delimiter line or the closing
        // delimiter.
        out.write("\r\n".getBytes("UTF-8"));
    }
}
