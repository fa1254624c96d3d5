/*
 * Downloads or removes one card applet through a loop between the server and the card. Each server
 * reply carries a batch of APDU commands, which are sent to the card one at a time through the
 * BleSender. The last command, its count and the card's reply go back with the next request, and
 * this repeats until the server returns no commands or reports an error. start() opens a log file
 * and resets progress, and operate() runs each round, doing the card exchange on a new thread.
 * Success, failure and progress reach the listener through a Handler tied to the thread that built
 * the task.
 */
package valrevia.com.nzcardmanager;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.captainjacksparrow.util.BytesUtil;
import com.captainjacksparrow.util.FileUtils;
import com.captainjacksparrow.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import valrevia.com.nzcardmanager.inter.BleSender;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.request.DownloadOrRemoveAppletRequest;
import valrevia.com.nzcardmanager.response.DownloadOrRemoveAppletResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

public class DownLoadOrDeleteCardAppTask {
    private BleSender mSender;
    private NZCardManager mNZCardManager;
    private Context context;
    private String seid;
    private String aid;
    /**
     * Fixed for the task's lifetime and passed to every operateApplet call, so all rounds perform
     * the same operation.
     */
    private final boolean isDownload;

    /**
     * 下载任务
     *
     * @param mSender     设备通信实现接口
     * @param context     上下文
     * @param isdown      是否是下载
     * @param seid        卡seid
     * @param aid         大包年aid
     */
    public DownLoadOrDeleteCardAppTask(BleSender mSender, Context context, boolean isdown, String seid, String aid) {
        this.mSender = mSender;
        this.seid = seid;
        this.aid = aid;
        this.isDownload = isdown;
        this.mNZCardManager = new NZCardManager();
        this.context = context;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread running the initializer, so the task
     * must be constructed on a Looper thread, usually the main thread.
     */
    private Handler mHandler = new android.os.Handler();
    private DownloadOrRemoveAppletRequest request;
    private String sessionId;
    /**
     * Cleared after the first request, which carries only aid and seid; every later request also
     * sends the session and last-command fields.
     */
    private boolean isFirst = true;
    /**
     * lastApdu, lastApduCount and lastRapdu describe where the previous batch stopped: the last
     * command handled, how many commands of that batch were counted, and the card's reply in hex
     * (null when the command could not be converted).
     */
    private String lastApdu;
    private int lastApduCount;
    private String lastRapdu;
    /**
     * Accumulates across batches in the same units as the server's progress_percent.
     */
    private float currentPercent;
    private OnCardAppOperationListener listener;

    public void setListener(OnCardAppOperationListener listener) {
        this.listener = listener;
    }

    private final String LOG_FILE_NAME = "appeltExcuteLog.txt";

    private File logFile;
    private final String LINE_SPACE = "\n\r";

    public void start() {
        logFile = FileUtils.createNewFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "duokaronghe", LOG_FILE_NAME);
        FileUtils.writeTextToFile(logFile, "start:");
        FileUtils.writeTextToFile(logFile, LINE_SPACE, true);

        // Progress restarts at zero so the first batch's share is measured from 0.
        currentPercent = 0;
        operate();

    }

    /**
     * 执行lpa中，下载或删除应用操作
     */
    private void operate() {
        request = new DownloadOrRemoveAppletRequest();

        if (isFirst) {
            isFirst = false;
            request.setAid(aid);
            request.setSeid(seid);

        } else {
            request.setAid(aid);
            request.setSeid(seid);
            request.setLast_apdu(lastApdu);
            request.setLast_rapdu(lastRapdu);
            request.setLast_apdu_count(lastApduCount);
            request.setSession_id(sessionId);
        }

        // The callback only starts a thread, because mSender.sendData returns the card's reply
        // directly and a batch holds many such calls.
        mNZCardManager.operateApplet(isDownload, request, context, new NZCardManager.ActionListener<DownloadOrRemoveAppletResponse>() {

            @Override
            public void onSuccess(final DownloadOrRemoveAppletResponse response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Any status code other than "000000" ends the task, using code -1 and the
                        // server's description.
                        if (!"000000".equals(response.getData().getStatus_code())) {
                            onFail(-1, response.getData().getStatus_desc());
                        } else {

                            ArrayList<String> apduList = response.getData().getApdu_list();
                            // A missing or empty command list means the server has nothing more to
                            // send, so the operation is reported as finished.
                            if (apduList == null || apduList.size() == 0) {

                                onSuccessed();
                            } else {
                                sessionId = response.getData().getSession_id();
                                float percentPerApdu = 0;
                                // The gap to the server's percentage is split evenly over the
                                // batch. For example, at 20 with a reported 60 and 4 commands,
                                // each command adds 10. Without a percentage, progress does not
                                // move.
                                if (!TextUtils.isEmpty(response.getData().getProgress_percent())) {
                                    float progress_percent = Float.parseFloat(response.getData().getProgress_percent());
                                    percentPerApdu = (progress_percent - currentPercent) / apduList.size();
                                }


                                int currentCount = 0;
                                for (int i = 0; i < apduList.size(); i++) {
                                    String apdu = apduList.get(i);
                                    byte[] sendData = StringUtil.hex2byte(apdu);
                                    // Hex that cannot be converted stops the batch before sending.
                                    // The post-increment stores the count of commands already
                                    // sent, so a bad third command reports 2.
                                    if (sendData == null) {
                                        lastApdu = apdu;
                                        lastApduCount = currentCount++;
                                        lastRapdu = null;
                                        break;
                                    }
                                    byte[] rapduBytes = mSender.sendData(sendData);

                                    FileUtils.writeTextToFile(logFile, "send : " + apdu, true);
                                    FileUtils.writeTextToFile(logFile, LINE_SPACE, true);
                                    FileUtils.writeTextToFile(logFile, "rec  : " + (rapduBytes == null ? "null" : StringUtil.ByteHexToStringHex(rapduBytes)), true);
                                    FileUtils.writeTextToFile(logFile, LINE_SPACE, true);


                                    // The count now includes this command, so a failing second
                                    // command reports 2.
                                    currentCount++;
                                    // 判断是不是以9000结尾
                                    if (!BytesUtil.isEndOf9000(rapduBytes)) {
                                        lastApdu = apdu;
                                        lastApduCount = currentCount;
                                        lastRapdu = StringUtil.ByteHexToStringHex(rapduBytes);

                                        break;
                                    }
                                    // After a fully successful batch, the final command and reply
                                    // are still recorded so the next request can report them.
                                    if (i == apduList.size() - 1) {
                                        lastApdu = apdu;
                                        lastApduCount = currentCount;
                                        lastRapdu = StringUtil.ByteHexToStringHex(rapduBytes);
                                    }
                                    // Progress moves only for commands answered with 9000, and
                                    // each step is posted to the listener.
                                    currentPercent += percentPerApdu;
                                    onProgress(currentPercent);
                                }
                                // The next round is requested whether the batch finished or
                                // stopped early; the server decides how to continue from the
                                // last-command fields.
                                operate();
                            }
                        }
                    }
                }).start();
            }

            // Request-level failures keep the manager's own error code, unlike status-code
            // failures, which use -1.
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                //请求失败 更新页面
                onFail(errorCode, errorMsg);
            }
        });
    }


    /**
     * onSuccessed, onFail and onProgress all post to mHandler, so listener calls run on the
     * Handler's thread rather than the worker thread. The listener must be set before start().
     */
    private void onSuccessed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                listener.onSuccess();
            }
        });
    }

    private void onFail(final int curCode, final String curMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(curCode, curMsg);

            }
        });
    }

    private void onProgress(final float percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);

            }
        });
    }


}
