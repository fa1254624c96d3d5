/*
 * Holds a single BLE GATT link to the device and the messaging over it. connect opens the link
 * after a short delay, and the callbacks then discover the transfer service, enable notifications
 * and report each state to mHandler. wirte encodes outgoing data into packets and queues them, and
 * onCharacteristicWrite sends the next packet after each successful write. Incoming notifications
 * go to DecodeComm, which calls mUnpackCallback: authentication challenges are answered in toAuth,
 * and completed messages go to mHeartThreadHandler. After authentication succeeds, a background
 * thread sends sHeart whenever nothing has been written for 10 seconds.
 */
package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.valrevia.sim.des.IDesDALComm;
import com.valrevia.sim.des.impl.DesDALComm;
import com.valrevia.sim.sdk.pack.DecodeComm;
import com.valrevia.sim.sdk.pack.Encode;
import com.valrevia.sim.sdk.pack.EncodeComm;
import com.valrevia.sim.sdk.pack.EncodeComm2;
import com.valrevia.sim.sdk.pack.UnpackCallback;
import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.Logz;
import com.valrevia.sim.util.SpUtil;
import com.valrevia.sim.util.ToolUtil;
import com.valrevia.sim.util.Util;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BleConnModel {
    private static final String TAG = "BleConnModel";
    /**
     * onMsgComplete dereferences this handler, so it must be set through the setter before any
     * complete message arrives.
     */
    private Handler mHeartThreadHandler;
    private static BleConnModel mBleConnModel;
    /**
     * Delay in milliseconds before connectGatt runs and before a scan restart is requested after a
     * disconnect.
     */
    private static final int INTERVAL_TIME = 50;
    private static final int MSG_TYPE = 0x00;
    private List<byte[]> mTempList;

    public Handler getmHeartThreadHandler() {
        return mHeartThreadHandler;
    }
    public void setmHeartThreadHandler(Handler mHeartThreadHandler) {
        this.mHeartThreadHandler = mHeartThreadHandler;
    }
    private UnpackCallback mUnpackCallback = new UnpackCallback() {
        @Override
        public void onMsgComplete(byte[] msg) {
            Logz.i(TAG, "UnpackCallback==onMsgComplete==============>>>>>>>>>>>>>>");
            // A message whose first byte is 0x00 is not forwarded; every other complete message
            // goes to the heartbeat handler as sHANDLE_REC_DATA.
            if(msg[0] != MSG_TYPE){
                mHeartThreadHandler.obtainMessage(ValreviaSim.sHANDLE_REC_DATA,msg).sendToTarget();
            }
        }
        @Override
        public void onMsgRcv(byte[] msg, int state) {
            Logz.i(TAG, "UnpackCallback==onMsgRcv state====>>>>>>>>>>>>>>:" + state);
        }
        @Override
        public void onMsgAuthentication(byte[] msg) {
            Logz.i(TAG, "UnpackCallback==onMsgAuthentication====>>>>>>>>>>>>>>");
            toAuth(msg);
        }

        @Override
        public void onMsgMtu(byte[] msg) {
            // The raw MTU message is stored. On API 21 and 22 only, later packets are also built
            // by EncodeComm2 instead of EncodeComm.
            SpUtil.getInstance(mContext).setMtu(msg);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                mEncodeComm = new EncodeComm2();
            }
        }
    };
    /**
     * Builds both data packets in wirte and authentication frames in toAuth. onMsgMtu can replace
     * it.
     */
    private Encode mEncodeComm = new EncodeComm();

    /**
     * mUnpackCallback is declared above this line, so it is already assigned when this initializer
     * runs.
     */
    private DecodeComm mDecodeComm = new DecodeComm(mUnpackCallback);
    private IDesDALComm mDesBLLComm = new DesDALComm();


    /**
     * Static and shared with the heartbeat thread: 0x10 after a successful authentication, 0x00
     * after a disconnect. The heartbeat loop runs only while it is 0x10.
     */
    private static int sConnectionState = 0x00;

    /**
     * Reads bytes 1 and 2 as a low-byte-first 16-bit value, so {x, 0xF4, 0x01} gives 0x01F4 = 500.
     */
    private int analyticMtu(byte[] mByte) {
        return (mByte[1] & 0xFF) | (mByte[2] & 0xFF) << 8;
    }

    private Context mContext;
    private BluetoothGatt mBluetoothGatt;


    private static Thread sHeartThread;


    private static final byte[] sHeart;
    /**
     * Refreshed by every wirte call, including heartbeats. The heartbeat thread measures idle time
     * from it.
     */
    private static long sLastSend = System.currentTimeMillis();

    static {
        // Fixed payload built once and sent through wirte like any other data, so it is encoded
        // the same way.
        sHeart = new byte[8];
        sHeart[1] = -103;
        sHeart[2] = -104;
        sHeart[5] = -5;
    }

    BluetoothManager mBluetoothManager;
    BluetoothAdapter mBluetoothAdapter;

    private BluetoothGattService UARTService;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mTxCharacteristic;

    private Handler mHandler;

    /**
     * Keeps the context and handler for later callbacks. Fails early if the context returns no
     * Bluetooth service.
     */
    private BleConnModel(Context context, final Handler handler) {
        mContext = context;
        mHandler = handler;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

    }


    /*创建单例*/
    public static BleConnModel getInstance(Context context, final Handler handler) {


        // Only the first call's context and handler are used. Later arguments are ignored until
        // disconnect clears the instance.
        if (mBleConnModel == null) {
            mBleConnModel = new BleConnModel(context, handler);
        }
        return mBleConnModel;
    }

    /*发送数据*/
    public synchronized void wirte(byte[] bytes) {
        sLastSend = System.currentTimeMillis();
        mTempList = mEncodeComm.getMsgPackage(bytes, 0);
        // Clearing first means packets still queued from an earlier call are dropped, not sent.
        mQueue.clear();
        for (byte[] mTempBytes : mTempList) {
            mQueue.add(mTempBytes);
        }
        Logz.e(TAG, "mQueue:" + mQueue.size());
        WriteData();
    }

    /**
     * Sends only the head of the queue and does nothing on an empty queue. Needs
     * mTxCharacteristic, which service discovery sets.
     */
    private synchronized void WriteData() {
        if (mQueue.size() > 0) {
            byte[] data = mQueue.poll();
            mTxCharacteristic.setValue(data);
            wirteCharacteristic(mTxCharacteristic);
        }
    }


    /**
     * Returns true once the attempt is scheduled, not when connected. Any earlier GATT is closed
     * first so only one stays open. STATE_CONNECTING is reported at once.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Logz.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logz.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logz.e(TAG, "Trying to create a new connection.");
                mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            }
        }, INTERVAL_TIME);

        mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.STATE_CONNECTING, -1).sendToTarget();
        return true;
    }


    /**
     * Resetting the state ends the heartbeat loop at its next check, even if no GATT exists.
     * Clearing the singleton makes the next getInstance build a new object.
     */
    public void disconnect() {
        sConnectionState = 0x00;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logz.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBleConnModel = null;
    }

    private void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logz.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        Util.printHexbyte("BleConnModelwirte:", characteristic.getValue());
        if (mBluetoothGatt != null)
            mBluetoothGatt.writeCharacteristic(characteristic);
    }


    /**
     * Enabling notification locally is paired with writing the read descriptor. That write
     * completes in onDescriptorWrite, which reports 25 on success and 26 otherwise.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logz.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUtil.DEVICE_TRANS_READ_DESCRIPTOR);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

    }

    /*重写的回调*/

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logz.i(TAG, "onConnectionStateChange status:" + status + ";newState:" + newState);
            // A connection only reports CONNECTED and starts discovery. A disconnect resets the
            // state, reports BLE_DISCONNECTED and requests a new scan after 50 ms.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.STATE_CONNECTED, -1).sendToTarget();
                Log.d(TAG, "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sConnectionState = 0x00;
                Log.i(TAG, "Disconnected from GATT server.");
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.BLE_DISCONNECTED, -1).sendToTarget();
                mHandler.sendEmptyMessageDelayed(ValreviaSim.sHANDLE_SCAN_START, INTERVAL_TIME);

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGatt = gatt;
                List<BluetoothGattService> mBleServiceList = mBluetoothGatt.getServices();
                UARTService = null;
                for (BluetoothGattService mBleService : mBleServiceList) {
                    // Both characteristics are taken from the service whose UUID matches. If any
                    // of the three is missing, BLE_DISCONNECT_CONNECT is reported and notification
                    // is not enabled.
                    if (mBleService.getUuid().equals(BleUtil.DEVICE_TRANS_SERVICE)) {
                        UARTService = mBleService;
                        mRxCharacteristic = UARTService.getCharacteristic(BleUtil.DEVICE_TRANS_READ_CHARACTERISTIC);
                        mTxCharacteristic = UARTService.getCharacteristic(BleUtil.DEVICE_TRANS_WRITE_CHARACTERISTIC);
                    }
                }

                if (UARTService == null || mTxCharacteristic == null || mRxCharacteristic == null) {
                    Logz.e(TAG, "onServicesDiscovered connect error");
                    mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.BLE_DISCONNECT_CONNECT, -1).sendToTarget();
                    return;
                }

                setCharacteristicNotification(mRxCharacteristic, true);

            } else {
                Logz.w(TAG, "onServicesDiscovered received: " + status);
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.BLE_DISCONNECT_CONNECT, -1).sendToTarget();

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Logz.i(TAG, "onDescriptorWrite = " + status + ", descriptor ="
                    + descriptor.getUuid().toString());
            Logz.e(TAG, "onDescriptorWrite connect status:" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, 25, -1).sendToTarget();
            } else {
                Logz.e(TAG, "onDescriptorWrite connect error");
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, 26, -1).sendToTarget();
            }

        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            // Only notifications from the read characteristic reach the decoder, one chunk per
            // callback.
            if (BleUtil.DEVICE_TRANS_READ_CHARACTERISTIC.equals(characteristic.getUuid())) {
                Logz.i(TAG, "--------onCharacteristicChanged-----");
                Util.printHexbyte("BleConnModelread:", characteristic.getValue());
                mDecodeComm.DecodeMsg(characteristic.getValue());

            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            Logz.i(TAG, "--------write----- status:" + status);
            // Success sends the next queued packet, which drains the queue one write at a time. On
            // failure, sHANDLE_WRITE_ERR is sent and the remaining packets stay queued.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                WriteData();
            } else {
                // 发送失败
                mHandler.obtainMessage(ValreviaSim.sHANDLE_WRITE_ERR).sendToTarget();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }


    };

    /**
     * Returns only whether the request started. The value arrives in onReadRemoteRssi, which just
     * prints it.
     */
    public boolean getRssiVal() {
        if (mBluetoothGatt == null) {
            return false;
        }
        return mBluetoothGatt.readRemoteRssi();
    }


    /**
     * Filled by wirte on the caller's thread and drained from the GATT callback; both access it
     * through synchronized methods.
     */
    protected Queue<byte[]> mQueue = new LinkedList<>();

    private void toAuth(byte[] msg) {
        // A 2-byte reply is a status. 0x90 0x00 means success and 0x6A 0x86 triggers
        // BLE_AUTHENTICATION_ERR.
        if (msg.length == 2) {
            if (msg[0] == -112 && msg[1] == 0) {
                mHandler.sendEmptyMessageDelayed(ValreviaSim.sHANDLE_AUTH_SUC, 100);
                // The state must be 0x10 before the thread starts, or its loop would exit at once.
                sConnectionState = 0x10;
                resetHeart();
                sHeartThread.start();
            }
            if (msg[0] == 106 && msg[1] == -122) {
                mHandler.obtainMessage(ValreviaSim.sHANDLE_SDK_STATE_NOTIFY, ValreviaSim.BLE_AUTHENTICATION_ERR, -1).sendToTarget();
            }
        } else {
            // A longer message is a challenge, and msg must hold at least 16 bytes. It is
            // decrypted with the auth key, and the 2-byte counter at offset 7 is incremented, so 5
            // becomes 6. The result is re-encrypted, framed and written directly without using the
            // queue.
            byte[] plain = mDesBLLComm.TDES_Decrypt(msg, 16, BleUtil.getAuthKey(), 16, 0x00, null);
            byte[] counter = new byte[2];
            System.arraycopy(plain, 7, counter, 0, 2);
            int count = ToolUtil.Byte2ToIntSmall(counter);
            System.arraycopy(ToolUtil.IntToByte2Small(count + 1), 0, plain, 7, 2);
            byte[] answer = mDesBLLComm.TDES_Encrypt(plain, 16, BleUtil.getAuthKey(), 16, 0x00, null);
            byte[] frame = mEncodeComm.getMsgAuth(answer);
            mTxCharacteristic.setValue(frame);
            wirteCharacteristic(mTxCharacteristic);
        }
    }

    private void resetHeart() {
        // A new Thread is built on each success because a Thread can be started only once. It
        // checks every second and sends a heartbeat once more than 10000 ms have passed since the
        // last send. A last send at t therefore gives a heartbeat between t+10001 and about
        // t+11000.
        sHeartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("HeartManager");
                while (sConnectionState == 0x10) {
                    long now = System.currentTimeMillis();
                    if (now - sLastSend > 10000) {
                        writeHeart();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void writeHeart() {
        Logz.i("BleConnModel", "writeHeart");
        // Going through wirte also resets sLastSend and clears any packets still queued.
        wirte(sHeart);
    }


}
