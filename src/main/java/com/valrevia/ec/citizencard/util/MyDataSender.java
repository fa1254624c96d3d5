package com.valrevia.ec.citizencard.util;

import android.util.Log;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.util.StringUtil;
import com.valrevia.sim.sdk.ValreviaSim;

import java.util.Arrays;

public class MyDataSender implements DataSender {
    private final String TAG = "MyDataSender";
    private ValreviaSim sim;

    public MyDataSender(ValreviaSim sim) {
        this.sim = sim;
    }

    @Override
    public byte[] sendData(byte[] cmd) {
        // On every call, the command's header (CLA INS P1 P2) and the reply's status word are logged
        // as hex at error level; the data they carry (ID number, credential) is not.
        Log.e(TAG, "send :" + StringUtil.ByteHexToStringHex(Arrays.copyOf(cmd, 4)));
        byte[] reci = sim.writeSync(cmd);
        Log.e(TAG, "reci :" + (reci == null || reci.length < 2 ? null : StringUtil.ByteHexToStringHex(Arrays.copyOfRange(reci, reci.length - 2, reci.length))));
        return reci;
    }
}
