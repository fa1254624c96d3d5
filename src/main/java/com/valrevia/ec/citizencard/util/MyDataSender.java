package com.valrevia.ec.citizencard.util;

import android.util.Log;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.util.StringUtil;
import com.valrevia.sim.sdk.ValreviaSim;

public class MyDataSender implements DataSender {
    private final String TAG = "MyDataSender";
    private ValreviaSim sim;

    public MyDataSender(ValreviaSim sim) {
        this.sim = sim;
    }

    @Override
    public byte[] sendData(byte[] cmd) {
        // On every call, both the command and the reply are logged as hex at error level.
        Log.e(TAG, "send :" + StringUtil.ByteHexToStringHex(cmd));
        byte[] reci = sim.writeSync(cmd);
        Log.e(TAG, "reci :" + StringUtil.ByteHexToStringHex(reci));
        return reci;
    }
}
