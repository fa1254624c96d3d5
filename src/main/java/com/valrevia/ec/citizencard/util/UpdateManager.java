/*
 * One instance drives the update: checkUpdateInfo shows the notice, its button opens the progress
 * dialog and starts a worker thread, and download streams the APK to a file, posting progress and
 * the outcome through a main-looper Handler. Success goes to installApk; failure shows a toast,
 * and a forced update reopens the notice. The volatile mCancelled flag carries a cancel from the
 * dialog to the worker.
 */
package com.valrevia.ec.citizencard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.dialog.AppUpdateNoticeDialog;
import com.valrevia.ec.citizencard.ui.view.MyHProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version: the notice with the server's text (a forced update can't be dismissed), then
 * downloads the APK from the server's download_url with a progress bar and hands it to the package
 * installer.
 */
public class UpdateManager {

    /**
     * A fixed name, so each download overwrites the previous APK.
     */
    private static final String APK_NAME = "update.apk";

    private final Context mContext;
    private final String mDownloadUrl;
    private final String mContent;
    /**
     * When true, back can't dismiss either dialog, and a failed download offers the update again.
     */
    private final boolean mForce;
    /**
     * The worker thread must not touch views, so progress and the final result go through this
     * main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AlertDialog mProgressDialog;
    private MyHProgressBar mProgressBar;
    private TextView mTvPercent;
    /**
     * Set on the main thread by the cancel listener and polled by the worker loop; volatile makes
     * the write visible there.
     */
    private volatile boolean mCancelled;

    public UpdateManager(Context context, String downloadUrl, String content) {
        this(context, downloadUrl, content, false);
    }

    public UpdateManager(Context context, String downloadUrl, String content, boolean force) {
        mContext = context;
        mDownloadUrl = downloadUrl;
        mContent = content;
        mForce = force;
    }

    /** Shows the update notice. */
    public void checkUpdateInfo() {
        final AppUpdateNoticeDialog noticeDialog = new AppUpdateNoticeDialog(mContext);
        noticeDialog.setCancelable(!mForce);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
        noticeDialog.setContent(mContent);
        if (mForce) {
            noticeDialog.setForceUpdate();
        }
        noticeDialog.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                showDownloadDialog();
            }
        });
    }

    private void showDownloadDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_progress, null);
        mProgressBar = view.findViewById(R.id.pb_update);
        mProgressBar.setSolidColor(mContext.getResources().getColor(R.color.update_progress));
        mTvPercent = view.findViewById(R.id.tv_update_percent);
        // Reset for each attempt so an earlier cancel doesn't stop this download.
        mCancelled = false;
        mProgressDialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setCancelable(!mForce)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only raises the flag; the worker stops at its next loop check, after any
                        // read in progress returns.
                        mCancelled = true;
                    }
                })
                .create();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "UpdateManager").start();
    }

    private File apkFile() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        // The mkdirs result is ignored; if the directory can't be made, opening the
        // FileOutputStream fails and the download counts as failed.
        dir.mkdirs();
        return new File(dir, APK_NAME);
    }

    /** On the worker thread: fetches the APK, reporting progress on the main thread. */
    private void download() {
        final File apk = apkFile();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; total is then not positive, so no
            // progress is shown, though the file still downloads.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            long count = 0;
            int lastPercent = -1;
            int n;
            // The flag is checked before each read, so a cancel stops the copy between 8 KB
            // chunks.
            while (!mCancelled && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                count += n;
                if (total > 0) {
                    // Example: with total 4,096,000 and count 1,024,000, 102,400,000 / 4,096,000 =
                    // 25; count is a long, so count * 100 can't overflow for large files.
                    final int percent = (int) (count * 100 / total);
                    // Posts only when the whole percent changes, about one post per percent rather
                    // than one per chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(percent);
                                mTvPercent.setText(percent + "%");
                            }
                        });
                    }
                }
            }
            // A loop ended by cancel leaves a partial file and counts as not done.
            done = !mCancelled;
        } catch (IOException e) {
            done = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        final boolean success = done;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is already gone after a cancel, so dismiss is guarded.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (success) {
                    installApk(apk);
                } else if (!mCancelled) {
                    Toast.makeText(mContext, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                    if (mForce) {
                        // a forced update can't be skipped: offer it again
                        checkUpdateInfo();
                    }
                }
            }
        });
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Close errors are swallowed so cleanup in finally can't throw over the download result.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
