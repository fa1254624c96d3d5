/*
 * Sends a string as the body of an HTTP or HTTPS POST and returns the whole response body as one
 * string. Each failure is logged and yields an empty string rather than an exception, whether it
 * is a malformed URL or a connection, write or read error, so callers cannot tell an error from an
 * empty reply. HTTPS connections get their host name checked by MyHostnameVerifier.
 */
package wap.paysdk.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * http连接工具
 */
public class HttpUtils {
    private static String TAG = "HttpUtils";
    /**
     * POST提交
     */
    public static String exePost(String url, String str) {
        URL url1 = null;
        // Stays empty unless the response is read in full, and every early return hands back this
        // value.
        String result = "";
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "url异常:" + e.toString());
            return result;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url1.openConnection();
            // Only HTTPS connections accept a host name verifier, so plain HTTP skips this step.
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setHostnameVerifier(
                        new MyHostnameVerifier());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "获取HttpURLConnection实例异常" + e.toString());
            return result;
        }
        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
            Log.e(TAG, "HttpURLConnection实例设置post异常" + e.toString());
            return result;
        }
        con.setRequestProperty("CharSet", "UTF-8");
        con.setRequestProperty("accept", "*/*");
        con.setRequestProperty("connection", "Keep-Alive");
        // Output must be enabled before connecting, or getOutputStream would throw.
        con.setDoOutput(true);
        con.setDoInput(true);
        // Timeouts are in milliseconds: 10 s to connect and 8 s per read. A timeout surfaces as an
        // IOException in the catch below and leaves the result empty.
        con.setConnectTimeout(10 * 1000);
        con.setReadTimeout(8 * 1000);
        Log.e(TAG, str);
        // The no-argument getBytes encodes with the platform default charset.
        byte[] postData = str.getBytes();
        BufferedReader bufferedReader = null;
        OutputStream outputStream = null;
        try {
            con.connect();
            outputStream = con.getOutputStream();
            outputStream.write(postData);
            outputStream.flush();
            String sCurrentLine;
            // getInputStream throws for an error status such as 404, which lands in the catch and
            // leaves the result empty.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((sCurrentLine = bufferedReader.readLine()) != null)
                sb.append(sCurrentLine);
            result = sb.toString();
            Log.e(TAG, result);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
