/*
 * Manages one BLE link to a device found by its advertised name. initialize builds a single
 * instance on the application context. connect(name, pin) saves the credentials, arms a timeout
 * and posts a scan to a main-looper handler; the scan callback picks a matching device at once if
 * its rssi reaches the limit, or otherwise the strongest weaker one after 8 seconds. After
 * authentication success arrives on the handler, a heart thread receives incoming packets, and
 * writeSync numbers each message and polls until that thread stores a reply with the same number.
 * Lifecycle callbacks and a Bluetooth state receiver restart the link or schedule closeBle,
 * sharing mostly static state with the handler, scan callback and writer thread.
 */
package com.valrevia.sim.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.Logz;
import com.valrevia.sim.util.ScannerServiceParser;
import com.valrevia.sim.util.SpUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Only one instance is kept, in mValreviaSim; most fields are static so the handler, the receiver,
 * the lifecycle callbacks and the heart thread can all reach them.
 */
public class ValreviaSim {
    private static final String TAG = "ValreviaSim";

    private static final String VERSION = TAG + "_v2.0_20161111";

    /**
     * Result codes passed to onMsgWrite; in the code here only SEND_ERR is sent, from the
     * sHANDLE_WRITE_ERR case.
     */
    public static final int SEND_SUC = 0;
    public static final int SEND_ERR = 1;
    public static final int RCV_TIMEOUT = 2;
    public static final int SEND_SUC_FRAME = 3;
    /**
     * sConnectionState holds STATE_DISCONNECTED, BLE_CONNECT_SUCCESS or whatever arg1 came with
     * sHANDLE_SDK_STATE_NOTIFY; these codes are also what onConnectionStateChange receives.
     */
    public static final int STATE_CONNECTING = 15;
    public static final int STATE_CONNECTED = 24;
    public static final int BLE_CONNECT_SUCCESS = 16;
    public static final int BLE_DISCONNECT_CONNECT = 17;
    public static final int BLE_DISCONNECTED = 18;
    public static final int BLE_DISCONNECT_IMSI = 19;
    public static final int BLE_AUTHENTICATION_ERR = 20;
    public static final int BLE_NOT_SUPPORT = 21;
    public static final int BLE_NOT_ENABLE = 22;
    public static final int BLE_FIND_DEVICE = 23;

    private static final int STATE_DISCONNECTED = 0;
    private static ValreviaSim mValreviaSim;
    private static BluetoothManager sBluetoothManager;
    private static BluetoothAdapter sBluetoothAdapter;
    private static Context mContext;
    private static BluetoothReceiver mBluetoothReceiver;
    private static int sConnectionState = STATE_DISCONNECTED;
    private static ValreviaSimCallback mValreviaSimCallback;
    private static String mBleSimName;
    private static String mBleSimPin;
    private static SdkCommunicateManager mSdkCommunicateManager;
    /**
     * Package-private so BleConnModel users in this package can share the same model that was
     * built with sHandler.
     */
    static BleConnModel mBleConnModel;

    /**
     * Starts true, is cleared by connect(name, pin) and set again by close(); while true the
     * handler ignores scan starts, found devices and connect timeouts, and the scan callback stops
     * scanning.
     */
    private boolean mCloseSdk_Flag = true;

    private static MyHeartThread mMyHeartThread;

    /**
     * Upper bound on the caller's payload; setPacNum adds one byte, so a frame sent is at most 271
     * bytes.
     */
    private static final int MSG_MAX_LENGTH = 270;

    /**
     * Message codes for the main handler sHandler; the 0x20xx codes below are only handled by the
     * heart thread's handler.
     */
    public static final int sHANDLE_SCAN_START = 0x1010;
    public static final int sHANDLE_SCAN_STOP = 0x1011;
    public static final int sHANDLE_FIND_RIGHT_DEVICE = 0x1012;
    public static final int sHANDLE_CONNECT_TIME_OUT = 0x1013;
    public static final int sHANDLE_SDK_STATE_NOTIFY = 0x1014;
    public static final int sHANDLE_AUTH_SUC = 0x1015;
    public static final int sHANDLE_WRITE_ERR = 0x1016;
    public static final int sHANDLE_CLEAR_BLUETOOTH = 0x1017;
    public static final int sHANDLE_SDK_CONNECT = 0x1018;

    public static final int sHANDLE_REC_QUIT = 0x2010;
    public static final int sHANDLE_REC_DATA = 0x2011;

    private static Handler sHandler;

    protected static int mRepeatCount = 0;

    /**
     * sCurSyncMsg is the numbered frame wirteSync is waiting on; sResult is set by the heart
     * thread when a reply with the same first byte arrives, then read and cleared by wirteSync.
     */
    private static byte[] sCurSyncMsg;
    private static byte[] sResult = null;

    /**
     * Seconds; connect(name, pin) schedules the timeout at sConnectTimeout * 1000 ms, 20000 ms by
     * default.
     */
    private static int sConnectTimeout = 20;

    /**
     * Set by setSdkParams; sCloseDelayTime is in seconds, 300 by default and raised to at least
     * 180 there.
     */
    private static boolean sAppSetClose_Flag = true;
    private static boolean sAppSetDisableBle_Flag = true;
    private static int sCloseDelayTime = 300;

    /**
     * Started minus stopped activities; sAppInFront becomes true when the count reaches 1 and
     * false when it falls to 0 or below.
     */
    private static int sActivityCount;
    private static boolean sAppInFront;
    /**
     * Milliseconds wirteSync waits for each reply, polled in 10 ms steps; setSyncTimeout keeps it
     * at 1000 or more.
     */
    private static int WIRTESYNC_TIMEOUT = 10 * 1000;

    /**
     * Set only when connect(name, pin) found the adapter off and called enable(); closeBle
     * disables Bluetooth only if this is set.
     */
    private boolean mSdkEnableBle_Flag;

    /**
     * communication setting
     */
    private static int sPacNum = 1;
    /**
     * sPacNum is the last packet number handed out; sReSendCnting counts timed-out tries in the
     * current wirteSync, which sends up to sReSendCntSet + 1 times, three with the default 2.
     */
    private static int sReSendCnting = 0;
    private static int sReSendCntSet = 2;

    /**
     * @return the sConnectionState
     */
    public static int getConnectionState() {
        return sConnectionState;
    }

    /**
     * @Description Prepare for Bluetooth initialization
     * @param context
     */
    private ValreviaSim(Context context, ValreviaSimCallback valreviaBleCallback) {
        mContext = context;
        mValreviaSimCallback = valreviaBleCallback;
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        sBluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        sBluetoothAdapter = sBluetoothManager.getAdapter();
        // The handler is built before BleConnModel so the model is given a non-null handler.
        initHandler();
        mBleConnModel = BleConnModel.getInstance(mContext, sHandler);
        SpUtil.getInstance(mContext).getMtu();
    }

    /**
     * @Description Creates the main-thread handler that drives scanning and connection state.
     */
    @SuppressLint("HandlerLeak")
    void initHandler() {
        // Bound to the main looper, so every case runs on the UI thread, one at a time, in the
        // order posted by the scan callback, receiver, lifecycle callbacks and public methods.
        sHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sHANDLE_SCAN_START:
                        Logz.e(TAG, "scanLeDevice:t:"
                                + sBluetoothAdapter.isDiscovering() + " "
                                + mLeScanCallback);
                        // A scan starts only when the SDK is open, the adapter is on and no link
                        // is up; the found flag, fallback flag and candidate map are reset so this
                        // scan can select a device again.
                        if (mCloseSdk_Flag) {// closed, so do nothing
                        } else if (sBluetoothAdapter.isEnabled() == false) {
                            // Bluetooth is off
                        } else if (sConnectionState == BLE_CONNECT_SUCCESS) {
                            // already connected
                        } else {
                            sHaveFind_Flag = false;
                            isNeedSelectDeviceInMap = true;
                            deviceListMap.clear();
                            // Removing the old fallback before delayToStopScan posts a new one
                            // keeps a single 8-second timer per scan.
                            if (null != mStopScanRunable) {
                                sHandler.removeCallbacks(mStopScanRunable);
                            }
                            sBluetoothAdapter.startLeScan(mLeScanCallback);
                            delayToStopScan();
                        }
                        break;
                    case sHANDLE_SCAN_STOP:
                        Logz.e(TAG, "scanLeDevice:f:"
                                + sBluetoothAdapter.isDiscovering() + " "
                                + mLeScanCallback);
                        sBluetoothAdapter.stopLeScan(mLeScanCallback);
                        break;
                    case sHANDLE_FIND_RIGHT_DEVICE:
                        // sHaveFind_Flag lets only the first found message of a scan lead to a
                        // connect, so a direct match and the 8-second fallback cannot both
                        // connect.
                        if (!sHaveFind_Flag && !mCloseSdk_Flag) {
                            sHaveFind_Flag = true;
                            mValreviaSimCallback
                                    .onConnectionStateChange(ValreviaSim.BLE_FIND_DEVICE);
                            mBleConnModel.connect((String) msg.obj);
                        }
                        break;
                    case sHANDLE_CONNECT_TIME_OUT:
                        // Reported only if no link was made and the SDK is still open when the
                        // timer from connect(name, pin) fires; close() removes this message.
                        if (sConnectionState != BLE_CONNECT_SUCCESS
                                && !mCloseSdk_Flag) {
                            // connect timeout
                            mValreviaSimCallback
                                    .onConnectionStateChange(27);
                        }
                        break;
                    case sHANDLE_SDK_STATE_NOTIFY:
                        sConnectionState = msg.arg1;
                        mValreviaSimCallback.onConnectionStateChange(msg.arg1);
                        break;
                    case sHANDLE_AUTH_SUC:
                        // Any running heart thread is told to quit before a new one starts, so
                        // replies are matched by one thread at a time; its handler is then handed
                        // to BleConnModel.
                        sConnectionState = BLE_CONNECT_SUCCESS;
                        if (null != mMyHeartThread
                                && null != mMyHeartThread.getHandler()
                                && mMyHeartThread.isAlive()) {
                            mMyHeartThread.getHandler().sendEmptyMessage(
                                    sHANDLE_REC_QUIT);
                        }
                        mMyHeartThread = new MyHeartThread("MyHeartThread");
                        mMyHeartThread.start();
                        mBleConnModel.setmHeartThreadHandler(mMyHeartThread
                                .getHandler());// MyHeartThread的Handler
                        mValreviaSimCallback
                                .onConnectionStateChange(BLE_CONNECT_SUCCESS);
                        break;
                    case sHANDLE_WRITE_ERR:
                        // Reports SEND_ERR, then reConnect drops the link and rescans unless the
                        // SDK is closed or a connect is in progress.
                        mValreviaSimCallback.onMsgWrite(SEND_ERR);
                        reConnect();
                        break;
                    case sHANDLE_CLEAR_BLUETOOTH:
                        closeBle();
                        break;
                    case sHANDLE_SDK_CONNECT:
                        connect();
                        break;
                }
            }
        };
    }

    /**
     * @param timeout
     *            time in ms, at least 1000
     */
    public static void setSyncTimeout(int timeout) {
        // Values under one second are raised, e.g. 500 becomes 1000.
        if (timeout < 1000) {
            timeout = 1000;
        }
        WIRTESYNC_TIMEOUT = timeout;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Set connect timeout
     *
     * @param time
     *            second
     */
    public static void setConnectTimeout(int time) {
        sConnectTimeout = time;
    }

    /**
     * @Description connect the target Bluetooth device
     * @param name
     *            Bluetooth name
     * @param pin
     *            Bluetooth pin
     */
    public void connect(String name, String pin) {
        // Only a 12-character name and a 6-character pin are accepted; anything else, null
        // included, returns with nothing saved and no callback.
        if (name == null || name.length() != 12 || pin == null
                || pin.length() != 6) {
            return;
        }

        // The pair is saved so connect() can reuse it later, e.g. when the app returns to the
        // front or Bluetooth turns on.
        SharedPreferences sp = mContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("BleName", name).commit();
        edit.putString("BlePin", pin).commit();

        // An existing link is closed first; close() sets mCloseSdk_Flag, which is cleared again
        // below before any posted scan message is handled.
        if (sConnectionState == ValreviaSim.BLE_CONNECT_SUCCESS) {
            close();
        }

        mBleSimName = name;
        mBleSimPin = pin;
        mSdkCommunicateManager = SdkCommunicateManager.getInstance(mContext,
                mValreviaSimCallback);
        mSdkCommunicateManager.ask();
        BleUtil.setAuthKey(name, pin);
        mCloseSdk_Flag = false;

        // With the adapter on, the timeout and a scan 50 ms later are posted; with it off,
        // enable() is requested and no timeout is armed, the receiver's STATE_ON then posts
        // sHANDLE_SDK_CONNECT.
        if (sBluetoothAdapter.isEnabled()) {// 蓝牙已打开，直接搜索连接
            Logz.e(TAG, "Bluetooth is enable.");
            sHandler.sendEmptyMessageDelayed(sHANDLE_CONNECT_TIME_OUT,
                    sConnectTimeout * 1000);
            sHandler.sendEmptyMessageDelayed(sHANDLE_SCAN_START, 50);
        } else {// 蓝牙未打开，系统打开蓝牙，SDK尝试关闭蓝牙
            Logz.e(TAG, "Bluetooth is disable.");
            sBluetoothAdapter.enable();
            mSdkEnableBle_Flag = true;
        }
    }

    /**
     * Set SDK params.
     *
     * @param simClose   true: SDK closes the connection after the delay when the app goes to the background.
     * @param bleDisable true: SDK disables Bluetooth it enabled itself when closing.
     * @param delayTime  The delay time in seconds before closing, at least 180.
     */
    public static void setSdkParams(boolean simClose,
                                    boolean bleDisable, int delayTime) {
        Logz.e(TAG, "setSdkParams1:" + simClose + " " + bleDisable + " "
                + delayTime);
        sAppSetClose_Flag = simClose;
        sAppSetDisableBle_Flag = bleDisable;
        sCloseDelayTime = delayTime;
        Logz.e(TAG, "setSdkParams2:" + sAppSetClose_Flag + " "
                + sAppSetDisableBle_Flag + " " + sCloseDelayTime);
        // The floor is applied after storing, so 60 becomes 180 while larger values are kept.
        if (sCloseDelayTime < 180) {
            sCloseDelayTime = 180;
            Logz.e(TAG, "setSdkParams3:" + sAppSetClose_Flag + " "
                    + sAppSetDisableBle_Flag + " " + sCloseDelayTime);
        }
    }

    /**
     * Minimum rssi in dBm for connecting at once; e.g. with -80, a match at -75 connects
     * immediately and one at -90 waits in deviceListMap for the fallback.
     */
    private int dbm = -100;

    /**
     * set min rssi
     *
     * @param dbm min rssi,default is -100
     */
    public void setMinDbm(int dbm) {
        this.dbm = dbm;
    }

    /**
     * Initializes the SDK; returns null when BLE is not supported.
     *
     * @param app application context
     */
    public static synchronized ValreviaSim initialize(Context app, ValreviaSimCallback valreviaSimCallback) {
        // The callback is passed with the context to BleUtil.isBle; a false result returns null
        // and builds nothing.
        if (!BleUtil.isBle(app, valreviaSimCallback)) {
            return null;
        }

        // The instance is created once, on the application context of whatever context is passed,
        // and watches the application's activities to know whether the app is in front.
        app = app.getApplicationContext();
        if (app instanceof Application) {
            // Later calls keep the first instance and its callback; the callback passed then is
            // not stored.
            if (mValreviaSim == null) {
                Logz.i(TAG, "mValreviaSim:" + app.toString());
                mValreviaSim = new ValreviaSim(app, valreviaSimCallback);
                registerLifecycle((Application) app);
            }
        }
        // Runs on every initialize call, not just the first, registering the same receiver object
        // each time.
        initBluetoothReceiver();

        return mValreviaSim;
    }

    /**
     * Returns false only when the SDK is closed; while connecting it leaves the attempt alone,
     * otherwise it disconnects and posts a new scan 50 ms later.
     */
    private boolean reConnect() {
        if (mCloseSdk_Flag) {
            return false;
        }
        Logz.e(TAG, "reConnect-----------------------mConnectionState:"
                + sConnectionState);
        if (sConnectionState == STATE_CONNECTING) {
            return true;
        } else {
            mBleConnModel.disconnect();
            sHandler.sendEmptyMessageDelayed(sHANDLE_SCAN_START, 50);
        }
        return true;
    }

    /**
     * @Description Close the connection and disable Bluetooth if the SDK enabled it
     */
    public void closeBle() {
        close();
        // Bluetooth is switched off only when the SDK enabled it, setSdkParams allowed it and the
        // saved phone_powerd flag is true; the wake lock taken when the app left the front is
        // released either way.
        boolean powerd = mContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE).getBoolean(
                "phone_powerd", false);
        Logz.i(TAG, mSdkEnableBle_Flag + "");
        Logz.i(TAG, sAppSetDisableBle_Flag + "");
        Logz.i(TAG, powerd + "");
        if (mSdkEnableBle_Flag && sAppSetDisableBle_Flag && powerd) {
            mSdkEnableBle_Flag = false;
            sBluetoothAdapter.disable();
        }
        releaseWakeLock();
    }

    public void close() {
        Logz.i(TAG, "Trying to close nationzsim." + this.toString());
        // Setting the flag first makes later found-device and timeout messages do nothing; the
        // state is reset and BLE_DISCONNECTED reported even when no link existed.
        mCloseSdk_Flag = true;
        sConnectionState = STATE_DISCONNECTED;
        mValreviaSimCallback.onConnectionStateChange(BLE_DISCONNECTED);
        if (null != mMyHeartThread && null != mMyHeartThread.getHandler()
                && mMyHeartThread.isAlive()) {
            mMyHeartThread.getHandler().sendEmptyMessage(sHANDLE_REC_QUIT);
        }
        sHandler.removeMessages(sHANDLE_CONNECT_TIME_OUT);
        sHandler.sendEmptyMessage(sHANDLE_SCAN_STOP);
        // Exceptions from disconnect are caught and printed so the steps above stay in effect.
        try {
            if (mBleConnModel != null) {
                mBleConnModel.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] writeSync(byte[] msg) {
        // Same behaviour as wirteSync, under the correctly spelled name.
        return wirteSync(msg);
    }

    /**
     * @Description Sends a message and waits for the matching reply, resending on timeout.
     * @param msg
     * @return the reply, or null on failure
     */
    public synchronized byte[] wirteSync(byte[] msg) {

        // Each call while the app is in the background restarts the close timer, so closeBle runs
        // sCloseDelayTime seconds after the last write rather than after the app left.
        if (!sAppInFront) {
            sHandler.removeMessages(sHANDLE_CLEAR_BLUETOOTH);
            if (sAppSetClose_Flag) {
                sHandler.sendEmptyMessageDelayed(sHANDLE_CLEAR_BLUETOOTH,
                        sCloseDelayTime * 1000);
            }
        }

        Logz.i(TAG, "wirteSync start ===========>>>>>>>>>>>>>>");
        // Returns null without sending unless the link is authenticated and msg holds 1 to 270
        // bytes.
        if (sConnectionState != BLE_CONNECT_SUCCESS || null == msg
                || msg.length < 1 || msg.length > MSG_MAX_LENGTH)
            return null;
        // The numbered frame is kept in sCurSyncMsg so the heart thread can match a reply's first
        // byte against it; resends reuse this frame and its number.
        sCurSyncMsg = setPacNum(msg);
        byte[] result = null;
        // The loop ends on a reply, on a dropped link, or after the retry limit; each try polls
        // every 10 ms up to WIRTESYNC_TIMEOUT, e.g. 10000 ms allows about 1000 polls.
        while (sReSendCnting <= sReSendCntSet) {
            if (sConnectionState != BLE_CONNECT_SUCCESS)
                break;
            if (null == sCurSyncMsg) {
                Logz.e(TAG, "wirte curSyncMsg is null");
            }
            mBleConnModel.wirte(sCurSyncMsg);
            int time = 0;
            while (null == sResult && time < WIRTESYNC_TIMEOUT) {
                try {
                    Thread.sleep(10);
                    time += 10;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reading then clearing sResult keeps a reply from being returned by the next call.
            result = sResult;
            sResult = null;
            if (null != result) {
                break;
            } else {
                Logz.e(TAG, "wirteSync timeout, to reSend msg."
                        + "Thread.id:" + Thread.currentThread().getId());
                sReSendCnting++;
            }
        }
        // Clearing sCurSyncMsg sends late replies to the heart thread's null branch; the counter
        // reset readies the next call.
        sCurSyncMsg = null;
        sReSendCnting = 0;
        Logz.i(TAG, "wirteSync end ===========>>>>>>>>>>>>>>");
        return result;
    }

    /**
     * Sends one numbered frame without waiting; messages over 270 bytes are dropped without
     * notice, and the shared packet number still advances for sent ones.
     */
    public synchronized void wirte(byte[] msg) {
        if (msg.length <= MSG_MAX_LENGTH)
            mBleConnModel.wirte(setPacNum(msg));
    }

    /**
     * Increments before use and wraps from 255 to 1, so numbers run 2..255 then 1..255 and 0 is
     * never used; e.g. {a,b,c} after number 7 becomes {8,a,b,c}.
     */
    private byte[] setPacNum(byte[] msg) {
        if (sPacNum < 255) {
            sPacNum = sPacNum + 1;
        } else {
            sPacNum = 1;
        }
        byte[] msgNum = new byte[msg.length + 1];
        System.arraycopy(msg, 0, msgNum, 1, msg.length);
        msgNum[0] = (byte) sPacNum;
        return msgNum;
    }

    private static void registerLifecycle(final Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                sActivityCount--;
                Logz.e("lifecycle",
                        activity.getClass().getSimpleName()
                                + " onActivityStopped and sActivityCount is:"
                                + sActivityCount);
                // When the last started activity stops, a partial wake lock is held for
                // sCloseDelayTime seconds and, if allowed, closeBle is scheduled after the same
                // delay; the default 300 gives 300000 ms for both.
                if (sActivityCount <= 0) {
                    sAppInFront = false;
                    PowerManager pm = (PowerManager) app
                            .getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "mywakelock");
                    sWakeLock.acquire(sCloseDelayTime * 1000L);
                    Logz.e(TAG, "registerLifecycle1:" + sAppSetClose_Flag + " "
                            + sAppSetDisableBle_Flag + " " + sCloseDelayTime);
                    if (sAppSetClose_Flag) {
                        Logz.e(TAG, "registerLifecycle2:" + sAppSetClose_Flag
                                + " " + sAppSetDisableBle_Flag + " "
                                + sCloseDelayTime);
                        sHandler.sendEmptyMessageDelayed(sHANDLE_CLEAR_BLUETOOTH,
                                sCloseDelayTime * 1000);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sActivityCount++;
                Logz.e("lifecycle",
                        activity.getClass().getSimpleName()
                                + " onActivityStarted and sActivityCount is :"
                                + sActivityCount);
                // Any pending close is cancelled on every start; only the first started activity
                // marks the app as in front and may post connect() to reuse the saved name and
                // pin.
                sHandler.removeMessages(sHANDLE_CLEAR_BLUETOOTH);
                if (sActivityCount == 1) {
                    sAppInFront = true;
                    // Resumes a dropped link, but not one that close() ended.
                    if (!mValreviaSim.mCloseSdk_Flag && sConnectionState != BLE_CONNECT_SUCCESS) {
                        sHandler.sendEmptyMessageDelayed(sHANDLE_SDK_CONNECT, 50);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    /**
     * @Description Registers the receiver for Bluetooth adapter state changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void initBluetoothReceiver() {
        // Only adapter state changes are listened for; the receiver is created once on the
        // singleton and registered on the application context.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (null == mBluetoothReceiver) {
            mBluetoothReceiver = mValreviaSim.new BluetoothReceiver();
        }
        mContext.registerReceiver(mBluetoothReceiver, mFilter);
    }

    private static boolean sHaveFind_Flag;

    /**
     * Cleared when a device meets the rssi limit so the 8-second fallback does nothing; reset on
     * each scan start.
     */
    private boolean isNeedSelectDeviceInMap = true;

    // Devices sorted by rssi, strongest first.
    private TreeMap<Integer, BluetoothDevice> deviceListMap = new TreeMap<Integer, BluetoothDevice>(new Comparator<Integer>() {

        @Override
        public int compare(Integer o1, Integer o2) {
            // Reverse key order puts the highest rssi first, e.g. -60 before -85; a second device
            // with the same rssi replaces the earlier one.
            if (o1 > o2) {
                return -1;
            } else if (o1 < o2) {
                return 1;
            } else {
                return 0;
            }
        }
    });

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mCloseSdk_Flag) {
                sHandler.sendEmptyMessage(sHANDLE_SCAN_STOP);
                return;
            }
            Logz.i(TAG, "scanName:" + device.getName());
            Logz.i(TAG, "scanAddress:" + device.getAddress());
            Logz.i(TAG, "rssi is " + rssi);
            // The name is decoded from the advertisement record rather than taken from
            // device.getName(); only a name equal to the one given to connect(name, pin) is
            // considered.
            String name = ScannerServiceParser
                    .decodeDeviceName(scanRecord);
            Logz.i(TAG, "parserName:" + name);
            Logz.i(TAG, "bleName:" + mBleSimName);

            if (mBleSimName != null && mBleSimName.equals(name)) {
                // At or above dbm the scan is stopped, the address sent to the handler and the
                // fallback cancelled; below it the device is kept as a candidate.
                if (rssi >= dbm) {
                    sHandler.sendEmptyMessage(sHANDLE_SCAN_STOP);
                    sHandler.obtainMessage(sHANDLE_FIND_RIGHT_DEVICE,
                            device.getAddress()).sendToTarget();
                    sHandler.removeCallbacks(mStopScanRunable);
                    isNeedSelectDeviceInMap = false;
                    Logz.e("TEST", "have right devie to connect");
                } else {
                    ValreviaSim.this.deviceListMap.put(rssi, device);
                    Logz.e("TEST", "have device to put in map");
                }
            }
        }
    };

    /**
     * A HandlerThread whose handler is created in start(); getHandler returns null until start has
     * run.
     */
    public class MyHeartThread extends HandlerThread {
        private Handler mMyHeartThreadHandler;

        public MyHeartThread(String name) {
            super(name);
        }

        public Handler getHandler() {
            return mMyHeartThreadHandler;
        }

        @SuppressLint("HandlerLeak")
        @Override
        public synchronized void start() {
            // super.start() comes first because getLooper() waits for the new thread's looper, so
            // the handler exists when start returns and sHANDLE_AUTH_SUC can pass it on.
            super.start();
            Looper mLooper = getLooper();
            mMyHeartThreadHandler = new Handler(mLooper) {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case sHANDLE_REC_QUIT:
                            Logz.e(TAG, "MyHeartThread quit");
                            getLooper().quit();
                            break;
                        case sHANDLE_REC_DATA:
                            // The first byte of a frame is its packet number and the rest the
                            // payload; the payload is stored only when that number equals
                            // sCurSyncMsg's first byte, e.g. {8,x,y} while waiting on 8 yields
                            // {x,y}.
                            byte[] rMsg = (byte[]) msg.obj;
                            byte[] rTemp = new byte[rMsg.length - 1];
                            System.arraycopy(rMsg, 1, rTemp, 0, rTemp.length);
                            if (null != sCurSyncMsg && sCurSyncMsg[0] == rMsg[0]) {
                                sResult = rTemp;
                                break;
                            } else if (null == sCurSyncMsg) {
                                Logz.e(TAG, "curSyncMsg is null");
                                break;
                            } else if (sCurSyncMsg[0] != rMsg[0]) {
                                Logz.e(TAG, "sync have one wrong pacNum");
                            }
                            break;
                    }
                };
            };
        }
    }

    private Runnable mStopScanRunable;

    // After 8 s without a device above the rssi limit, connect to the strongest one found.
    @SuppressLint("NewApi")
    private void delayToStopScan() {
        mStopScanRunable = new Runnable() {
            @Override
            public void run() {
                Logz.e("TEST", "mStopScanRunable");
                // Acts only if no device met the rssi limit: it stops scanning and sends the first
                // map entry, the strongest, to the handler; with an empty map nothing is sent and
                // the connect timeout is left to report.
                if (isNeedSelectDeviceInMap) {
                    sHandler.sendEmptyMessage(sHANDLE_SCAN_STOP);
                    Set<Map.Entry<Integer, BluetoothDevice>> entrys = deviceListMap.entrySet();
                    if (entrys.size() > 0) {
                        Iterator<Map.Entry<Integer, BluetoothDevice>> i = entrys.iterator();
                        BluetoothDevice device = i.next().getValue();
                        sHandler
                                .obtainMessage(sHANDLE_FIND_RIGHT_DEVICE,
                                        device.getAddress()).sendToTarget();
                    }
                }
            }

        };
        sHandler.postDelayed(mStopScanRunable, 8000);
        Logz.e("TEST", "mStopScanRunable post delay");
    }

    
    /**
     * On STATE_ON, an open SDK without a link posts sHANDLE_SDK_CONNECT, which finishes
     * connect(name, pin) calls made while the adapter was off; TURNING_OFF is only logged and
     * other states are ignored.
     */
    public class BluetoothReceiver extends BroadcastReceiver {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logz.e(TAG, "** ON RECEIVE **" + action);
            int currentState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (currentState) {
                case BluetoothAdapter.STATE_ON:
                    Logz.i(TAG, "BluetoothReceiver:" + this.toString());
                    Logz.i(TAG,
                            "[onReceive] current state = ON:" + mCloseSdk_Flag
                                    + sAppInFront);
                    if (!mCloseSdk_Flag && sConnectionState != BLE_CONNECT_SUCCESS) {
                        sHandler.sendEmptyMessageDelayed(sHANDLE_SDK_CONNECT, 50);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logz.i(TAG, "[onReceive] current state = TURNING_OFF");
                    break;
            }
        }
    };

    public boolean getRssiVal() {
        return mBleConnModel.getRssiVal();
    }

    public boolean haveVcDatas() {
        return SpUtil.haveVcDatas(mContext);
    }

    /**
     * @Description Connects with the saved name and pin if card data is present.
     * @return true if a connection was started
     */
    public boolean connect() {
        // Uses the name and pin saved by connect(name, pin); without card data it returns false
        // and does nothing, and empty saved values are rejected there by length.
        boolean haveInfo = false;
        SharedPreferences sp = mContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        String name = sp.getString("BleName", "");
        String pwd = sp.getString("BlePin", "");
        if (haveVcDatas()) {
            connect(name, pwd);
            haveInfo = true;
        }
        return haveInfo;
    }

    private static PowerManager.WakeLock sWakeLock;

    private void releaseWakeLock() {
        // Releases only a held lock; clearing the reference lets the next move to the background
        // create a fresh one.
        if (null != sWakeLock && sWakeLock.isHeld()) {
            sWakeLock.release();
            sWakeLock = null;
        }
    }

    /**
     * 检测GPS和NETWORK是否开启
     *
     * @return
     */
    public static final boolean isGpsEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either the GPS or the network location provider is enabled.
        if (gps || network) {
            return true;
        }

        return false;
    }
}
