/*
 * Computes a MAC over input whose length is a multiple of 8 by encrypting one 8-byte block at a
 * time. Each block's result is fed back as the iv argument for the next block. getMac returns the
 * last result, and getCurrentMac chooses single DES for an 8-byte key and triple DES for any other
 * key length.
 */
package com.valrevia.sim.des.impl;

import com.valrevia.sim.des.IDesDALComm;
import com.valrevia.sim.des.IMac;

public class MacImpl implements IMac {
    public IDesDALComm mDesBLLComm = new DesDALComm();

    @Override
    public byte[] getMac(byte[] input, byte[] key, byte[] iv) {
        byte[] mTempByte;
        // Any length that is not a multiple of 8 returns null. Empty input returns iv unchanged.
        // For 16 bytes, block 0 is encrypted with iv, then block 1 with that result.
        int mCount = input.length / 8;
        byte[] mMac = iv;
        if (input.length % 8 == 0) {
            for (int liv_Count = 0; liv_Count < mCount; liv_Count++) { // 直接分包
                mTempByte = new byte[8];
                for (int liv_Num = 0; liv_Num < 8; liv_Num++) {
                    mTempByte[liv_Num] = input[liv_Count * 8 + liv_Num];
                }
                mMac = getCurrentMac(mTempByte, key, mMac); // 得到当前MAC，并返回本次mac  使用des加密
            }
            return mMac;
        } else {
            // 返回空
            return null;
        }
    }

    public byte[] getCurrentMac(byte[] bytes, byte[] key, byte[] rand) {
        byte[] mMac;
        // The mode argument 1 is passed unchanged to both ciphers.
        if (key.length == 8) {
            mMac = mDesBLLComm.DES_Encrypt(bytes, bytes.length, key, 1, rand);
        } else {
            mMac = mDesBLLComm.TDES_Encrypt(bytes, bytes.length, key, key.length, 1, rand);
        }
        return mMac;
    }
}
