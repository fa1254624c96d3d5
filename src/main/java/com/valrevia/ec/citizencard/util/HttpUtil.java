/*
 * Runs the whole request inside HttpCenter.runInBackground, taking the host from
 * HttpCenter.serverUrl and the body from HttpCenter.readAll, and moves only the listener call to
 * the main thread through HttpCenter.runOnMainThread. The connection is disconnected in finally on
 * every path, including the early return for a bad status.
 */
package com.valrevia.ec.citizencard.util;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * XML 接口: POST XML 到 {服务器}/app/xml(服务器地址同 HttpCenter), 应答的 XML 在主线程交给 DownLoadListener。
 * 请求失败时不回调。
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public interface DownLoadListener {
        void downSucc(String xml);
    }

    public static void downXml(final String xml, final DownLoadListener listener) {
        HttpCenter.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Waits 10 s to connect and 15 s per read; a timeout surfaces as an
                    // IOException, which is caught below and only logged.
                    conn = (HttpURLConnection) new URL(HttpCenter.serverUrl() + "/app/xml").openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    // The body is encoded as UTF-8 to match the Content-Type header; xml must be
                    // non-null, since a NullPointerException here is not caught by the IOException
                    // handler.
                    out.write(xml.getBytes("UTF-8"));
                    out.close();
                    // Any status but 200, including other 2xx codes, ends the task with no
                    // callback.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "downXml: HTTP " + conn.getResponseCode());
                        return;
                    }
                    // The body is read on the background thread and kept final so the main-thread
                    // runnable can capture it; with a null listener it is read and then dropped.
                    final String result = new String(HttpCenter.readAll(conn.getInputStream()), "UTF-8");
                    if (listener != null) {
                        HttpCenter.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.downSucc(result);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, "downXml: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
