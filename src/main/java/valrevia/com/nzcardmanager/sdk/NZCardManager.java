/*
 * Every request method goes through post, which works on a new thread: the body goes out as JSON,
 * the answer's code chooses success or failure, and the listener is called through a Handler on
 * the main looper. A code of 0 makes Gson read the whole answer into the response type, whose data
 * field takes the answer's data. The applet-operation overload that takes a BleSender starts
 * DownLoadOrDeleteCardAppTask instead. The Gson instance is the only state the calls share.
 */
package valrevia.com.nzcardmanager.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import valrevia.com.nzcardmanager.DownLoadOrDeleteCardAppTask;
import valrevia.com.nzcardmanager.constant.UrlConstant;
import valrevia.com.nzcardmanager.inter.BleSender;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.request.DownloadOrRemoveAppletRequest;
import valrevia.com.nzcardmanager.request.GetAppletClassifyRequest;
import valrevia.com.nzcardmanager.request.GetCardAppStoreByProvinceRequest;
import valrevia.com.nzcardmanager.response.DownloadOrRemoveAppletResponse;
import valrevia.com.nzcardmanager.response.GetAppletClassifyResponse;
import valrevia.com.nzcardmanager.response.GetBleInfoResponse;
import valrevia.com.nzcardmanager.response.GetCardAppDetailInfoResponse;
import valrevia.com.nzcardmanager.response.GetCardAppStoreByProvinceResponse;
import valrevia.com.nzcardmanager.response.GetCardSpaceInfoResponse;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;

/**
 * Client of the card-app backend (the /card/ paths of UrlConstant). Each call posts its fields as JSON;
 * the answer is {"code":0,"msg":"...","data":...}, code 0 meaning success. Answers are delivered on the
 * main thread; a timeout gives -97 and any other network failure -95.
 */
public class NZCardManager {

    /** The setting that points the manager at another server than UrlConstant's, e.g. http://127.0.0.1:18080 */
    private static final String SERVER_SETTING = "citizencard.server";
    /**
     * Failure codes of post: -97 for a timeout, -95 for any other I/O error and -1 for an answer
     * that cannot be read, while a non-200 HTTP status such as 500 is passed on unchanged.
     */
    private static final int ERROR_TIME_OUT = -97;
    private static final int ERROR_NO_NETWORK = -95;
    private static final int ERROR_BAD_ANSWER = -1;
    /**
     * One Gson serves every call; Gson is thread-safe, so the worker threads can share it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Each post calls exactly one of the two methods, on the main thread.
     */
    public interface ActionListener<T> {
        void onSuccess(T response);

        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Downloads the applet to the card behind the sender, or removes it: the server's APDU script is run
     * on the card by DownLoadOrDeleteCardAppTask, which reports to the listener on this thread.
     */
    public void operateApplet(BleSender sender, Context context, boolean isDownload, String aid, String seid,
                              OnCardAppOperationListener listener) {
        // Each call creates and starts a new task; nothing here tracks tasks already running.
        DownLoadOrDeleteCardAppTask task = new DownLoadOrDeleteCardAppTask(sender, context, isDownload, seid, aid);
        task.setListener(listener);
        task.start();
    }

    /** One step of a download or removal: sends the card's last reply, gets the next APDUs. */
    public void operateApplet(boolean isDownload, DownloadOrRemoveAppletRequest request, Context context,
                              ActionListener<DownloadOrRemoveAppletResponse> listener) {
        // isDownload picks the endpoint; both directions use the same request and answer types.
        post(isDownload ? UrlConstant.DOWNLOAD_CARDAPP : UrlConstant.DELETE_CARDAPP, request,
                DownloadOrRemoveAppletResponse.class, listener);
    }

    public void getCardAppDetailInfo(String seid, String aid, Context context,
                                     ActionListener<GetCardAppDetailInfoResponse> listener) {
        // Loose values are posted as a map, which Gson writes as a flat JSON object with one
        // member per name.
        post(UrlConstant.GET_CARDAPP_DETAILINFO, params("seid", seid, "aid", aid), GetCardAppDetailInfoResponse.class, listener);
    }

    public void getInstalledAppletForPhoneNum(String mobile, Context context, ActionListener<GetInstalledAppResponse> listener) {
        post(UrlConstant.GET_INSTALLED_APP, params("mobile", mobile), GetInstalledAppResponse.class, listener);
    }

    public void getInstalledAppletForSEID(String seid, Context context, ActionListener<GetInstalledAppResponse> listener) {
        // Same endpoint as the mobile query, keyed by seid instead.
        post(UrlConstant.GET_INSTALLED_APP, params("seid", seid), GetInstalledAppResponse.class, listener);
    }

    public void getAppletClassifyInfo(GetAppletClassifyRequest request, ActionListener<GetAppletClassifyResponse> listener) {
        post(UrlConstant.GET_APPLET_CLASSIFY, request, GetAppletClassifyResponse.class, listener);
    }

    public void getCardSpaceInfo(String seid, Context context, ActionListener<GetCardSpaceInfoResponse> listener) {
        post(UrlConstant.GET_CARD_SPACE_INFO, params("seid", seid), GetCardSpaceInfoResponse.class, listener);
    }

    public void getBluetoothInfo(String mobile, String password, String token, ActionListener<GetBleInfoResponse> listener) {
        post(UrlConstant.GET_BLE_INFO, params("mobile", mobile, "password", password, "token", token),
                GetBleInfoResponse.class, listener);
    }

    public void getCarddAppStoreByProvince(GetCardAppStoreByProvinceRequest request, Context context,
                                           ActionListener<GetCardAppStoreByProvinceResponse> listener) {
        post(UrlConstant.GET_CARD_APPSTORE, request, GetCardAppStoreByProvinceResponse.class, listener);
    }

    /**
     * Names and values alternate: params("seid", s, "aid", a) gives {seid=s, aid=a}; an odd count
     * throws ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /** UrlConstant's address, on the server that the setting names when it is set. */
    static String address(String url) {
        // The setting is read on every call, so a change affects later requests only.
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server.replaceAll("/+$", "") + url.substring(UrlConstant.BASE_URL.length());
    }

    private <T> void post(final String url, final Object body, final Class<T> type, final ActionListener<T> listener) {
        // Bound to the main looper, so callbacks reach the main thread whichever thread called.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String msg;
            T result = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(address(url)).openConnection();
                // 15 s to connect and 30 s per read; going past either throws
                // SocketTimeoutException, which gives -97.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes("UTF-8"));
                }
                // A status other than 200 becomes the failure code itself, with the HTTP reason
                // phrase as its message.
                code = conn.getResponseCode();
                msg = conn.getResponseMessage();
                if (code == HttpURLConnection.HTTP_OK) {
                    JsonObject answer = JsonParser.parseString(read(conn.getInputStream())).getAsJsonObject();
                    // A missing "code" throws, is caught below as a RuntimeException and is
                    // reported as -1.
                    code = answer.get("code").getAsInt();
                    msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
                    if (code == 0) {
                        // Only code 0 parses the answer; a non-zero code fails with the server's
                        // code and msg.
                        result = GSON.fromJson(answer, type);
                    }
                }
                conn.disconnect();
            } catch (SocketTimeoutException e) {
                code = ERROR_TIME_OUT;
                msg = String.valueOf(e);
            } catch (IOException e) {
                code = ERROR_NO_NETWORK;
                msg = String.valueOf(e);
            } catch (RuntimeException e) {
                code = ERROR_BAD_ANSWER;
                msg = String.valueOf(e);
            }
            final int finalCode = code;
            final String finalMsg = msg;
            final T finalResult = result;
            mainHandler.post(() -> {
                if (finalCode == 0) {
                    listener.onSuccess(finalResult);
                } else {
                    listener.onFailed(finalCode, finalMsg);
                }
            });
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns no more bytes and then closes the stream; the bytes are decoded
        // as UTF-8 in one go, so no character is split across buffers.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
