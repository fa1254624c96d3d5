/*
 * Posts a request's XML body to a URL with HttpURLConnection and returns the reply, either
 * directly or through a listener. downXml runs getBytesByXml on a pool of five threads. It then
 * reads the response headers that getBytesByXml left in a thread-local on that same thread, and
 * posts the outcome to the handler's thread. The values of the Request's HttpHead travel as HTTP
 * request headers beside the body.
 */
package valrevia.com.authsdk.utils;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import valrevia.com.authsdk.request.HttpHead;
import valrevia.com.authsdk.request.Request;

/**
 * This class implements the http util functions.
 */
public class HttpUtil {

    /**
     * At most five requests run at once; any further ones wait in the executor's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Bound to the Looper of the thread that first loads this class, so that thread must have one,
     * and every listener callback runs there.
     */
    private static Handler handler = new Handler();
    /**
     * Replaced on every HTTP 200, one per pool thread. It holds the headers of the most recent
     * successful response of the request that thread ran.
     */
    private static final ThreadLocal<Map<String, List<String>>> sSHeaderFields = new ThreadLocal<>();
    /**
     * 方法描述:直接通过HttpURLConnection post xml串到服务器,并获取返回结果。发送的数据是byte[]. OutputStream
     */
    public static byte[] getBytesByXml(Request request, String strUrl) {

        // 发送xml内容并得到返回值
        byte[] returnByte= null;
        java.net.HttpURLConnection conn = null;
        ByteArrayOutputStream swapStream = null;
        HttpHead head = request.getHttpHead();
        try {
            // The Content-Length set below is this UTF-8 byte count, not the character count, so
            // "é" counts as 2.
            byte[] xmlbyte =request.getPostString().getBytes("UTF-8");
            Log.e("request","request="+head.getMsg_name());

            URL url = new URL(strUrl);

            conn = (java.net.HttpURLConnection) url.openConnection();
            // Connecting may take up to 5 s and each read up to 15 s before an exception ends the
            // call with null.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(xmlbyte.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            conn.setRequestProperty("X-ClientType", "2");
            conn.setRequestProperty("msg_name", head.getMsg_name());
            conn.setRequestProperty("app_id", head.getApp_id());
            conn.setRequestProperty("partner_id", head.getPartner_id());
            conn.setRequestProperty("transaction_id", head.getTransaction_id());
            conn.setRequestProperty("msg_version", head.getMsg_version());
            conn.setRequestProperty("sign", head.getSign());

            conn.getOutputStream().write(xmlbyte);
            conn.getOutputStream().flush();
            conn.getOutputStream().close();

            // A status other than 200 becomes an exception that the catch below swallows, so
            // callers get null for HTTP errors, timeouts and I/O failures alike.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                // Header names are case-insensitive (verifySign reads "sign" etc.), whatever case the
                // platform's connection keeps them in.
                Map<String, List<String>> headerFields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

                for( Map.Entry<String, List<String>> entry  : conn.getHeaderFields().entrySet() ){
                    Log.e( "HttpUtil", "Key : " + entry.getKey() +  " ,Value : " + entry.getValue() );
                    // The status line comes back under a null key, which the case-insensitive
                    // TreeMap cannot compare, so it is dropped.
                    if (entry.getKey() != null) {
                        headerFields.put(entry.getKey(), entry.getValue());
                    }
                }
                sSHeaderFields.set(headerFields);

                InputStream inputStream = conn.getInputStream();
                swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                for (int rc; (rc = inputStream.read(buff)) != -1;) {
                    swapStream.write(buff, 0, rc);
                }
                returnByte = swapStream.toByteArray();
            } else {

                throw new RuntimeException("请求url失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (swapStream != null) {
                try {
                    swapStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnByte;
    }

    public interface DownLoadListener{

        void downSucc(String xmlResult, Map<String, List<String>> headerFields);

        void downFailed();
    }

    /**
     * Returns null at once; the result arrives later on the handler's thread. downSucc gets the
     * body and headers, and downFailed is called when getBytesByXml returned null.
     */
    public static String downXml(final Request request, final String strUrl, final DownLoadListener downLoadListener){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] bytes= getBytesByXml(request, strUrl);
                // Read on the same pool thread right after the request. It is used only when bytes
                // is non-null, the case where getBytesByXml has just replaced it.
                final Map<String, List<String>> headerFields = sSHeaderFields.get();
                if (bytes!=null) {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    final String xmlResult = new String(bytes);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downLoadListener.downSucc(xmlResult,headerFields);
                        }
                    });

                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downLoadListener.downFailed();
                        }
                    });
                    LogUtil.e("asd","xmlResult is NULL");
                }

            }
        });
        return null;
    }

}
