/*
 * Implements single DES and two- or three-key triple DES on byte arrays, working internally on bit
 * arrays in which each byte holds one bit, most significant first. Des_SetKey expands an 8-byte
 * key into the 16 round keys in mSubKey. Des_Run then applies IP_TABLE, sixteen Feistel rounds
 * through F_func and S_func, a half swap and IP1_TABLE. The public DES_ methods rerun Des_SetKey
 * before every 8-byte block because mSubKey is shared instance state, and the TDES_ methods chain
 * three DES calls per block. A padding of 1 chains each block with the previous ciphertext block,
 * starting from IV or zeros.
 */
package com.valrevia.sim.des.impl;

import com.valrevia.sim.des.IDesDALComm;

/**
 * <p>
 * 加解密算法实现类
 * </p>
 */
public final class DesDALComm implements IDesDALComm {

    /**
     * Sixteen 48-bit round keys, one bit per byte, rebuilt by Des_SetKey before each block.
     */
    private byte[][] mSubKey;

    public DesDALComm() {
        mSubKey = new byte[16][48];
    }

    /**
     * Each six-bit group picks an S-box row from its outer bits and a column from its inner four
     * bits, so 1 0 1 1 0 1 gives row 3, column 6. The four-bit result is spread into out, giving
     * 32 bits in all.
     */
    public byte[] S_func(byte[] in) {
        int mIn_index = 0;
        int mOut_index = 0;
        byte[] mTempByte = new byte[1];
        byte[] out = new byte[32];
        for (int liv_Count = 0; liv_Count < 8; liv_Count++) {
            int mOutterNum = (in[mIn_index] << 1) + in[mIn_index + 5];
            int mInnerNum = (in[mIn_index + 1] << 3) + (in[mIn_index + 2] << 2) + (in[mIn_index + 3] << 1) + (in[mIn_index + 4]);
            mTempByte[0] = (byte) (S_BOX[liv_Count][mOutterNum][mInnerNum]);
            System.arraycopy(ByteToBit(mTempByte, 4), 0, out, mOut_index, 4);
            mIn_index += 6;
            mOut_index += 4;
        }
        return out;
    }

    /**
     * Works in place and returns InA itself; callers pass only fresh arrays from Transform or
     * F_func.
     */
    private byte[] Xor(byte[] InA, byte[] InB, int len) {
        for (int liv_Count = 0; liv_Count < len; liv_Count++) {
            InA[liv_Count] ^= InB[liv_Count];
        }
        return InA;
    }

    /**
     * Produces one bit per output byte, most significant first. For ibits 4 it reads the low
     * nibble of In[0], so 0x0B gives 1 0 1 1; for 64 it reads In[0] to In[7].
     */
    private byte[] ByteToBit(byte[] In, int ibits) {
        byte[] mOutBits = new byte[ibits];
        int liv_Count;
        if (ibits == 4) {
            for (liv_Count = 0; liv_Count < ibits; liv_Count++) {
                mOutBits[liv_Count] = (byte) ((In[liv_Count / 8] >> (3 - liv_Count % 8)) & 1);
            }
        } else {
            for (liv_Count = 0; liv_Count < ibits; liv_Count++) {
                mOutBits[liv_Count] = (byte) ((In[liv_Count / 8] >> (7 - liv_Count % 8)) & 1);
            }
        }
        return mOutBits;
    }

    /**
     * Packs one-bit bytes back into bytes, putting the first bit into bit 7.
     */
    private byte[] BitToByte(byte[] In, int size) {
        byte[] mOutBytes = new byte[(size + 7) / 8];
        for (int liv_Count = 0; liv_Count < size; liv_Count++) {
            mOutBytes[liv_Count / 8] |= In[liv_Count] << (7 - (liv_Count % 8));
        }
        return mOutBytes;
    }

    /**
     * Output bit i is In[Table[i] - 1], so the tables are 1-based. The 64-entry scratch array caps
     * len at 64, and len may exceed In's length, as when E_TABLE expands 32 bits to 48.
     */
    private byte[] Transform(byte[] In, byte[] Table, int len) {
        byte[] mTempBytes = new byte[64];
        byte[] mOutBytes = new byte[len];
        for (int liv_Count = 0; liv_Count < len; liv_Count++) {
            mTempBytes[liv_Count] = In[Table[liv_Count] - 1];
        }
        System.arraycopy(mTempBytes, 0, mOutBytes, 0, len);
        return mOutBytes;
    }

    public byte[] F_func(byte[] In, byte[] Ki) {
        byte[] mTempBytes = Transform(In, E_TABLE, 48);
        mTempBytes = Xor(mTempBytes, Ki, 48);
        mTempBytes = S_func(mTempBytes);
        return (Transform(mTempBytes, P_TABLE, 32));
    }

    /**
     * Reads only InBytes[0..7]. Mode 1 runs the same rounds with subkeys 15 down to 0, which
     * inverts mode 0 under the same key.
     */
    private byte[] Des_Run(byte[] InBytes, int mode) {
        byte[] mTempBytes = new byte[32];
        byte[] mCodeBytes = ByteToBit(InBytes, 64);
        mCodeBytes = Transform(mCodeBytes, IP_TABLE, 64);
        byte[] mLiBytes = new byte[32];
        byte[] mRiBytes = new byte[32];
        System.arraycopy(mCodeBytes, 0, mLiBytes, 0, 32);
        System.arraycopy(mCodeBytes, 32, mRiBytes, 0, 32);
        if (mode == 0) {
            //加密实现
            for (int liv_Count = 0; liv_Count < 16; liv_Count++) {
                // L becomes the old R, and R becomes the old L XOR f(old R, K); the old R is saved
                // first because F_func's result replaces mRiBytes.
                System.arraycopy(mRiBytes, 0, mTempBytes, 0, 32);
                mRiBytes = F_func(mRiBytes, mSubKey[liv_Count]);
                mRiBytes = Xor(mRiBytes, mLiBytes, 32);
                System.arraycopy(mTempBytes, 0, mLiBytes, 0, 32);
            }
        } else if (mode == 1) {
            //解密实现
            for (int liv_Count = 15; liv_Count >= 0; liv_Count--) {
                System.arraycopy(mRiBytes, 0, mTempBytes, 0, 32);
                mRiBytes = F_func(mRiBytes, mSubKey[liv_Count]);
                mRiBytes = Xor(mRiBytes, mLiBytes, 32);
                System.arraycopy(mTempBytes, 0, mLiBytes, 0, 32);
            }
        }
        System.arraycopy(mLiBytes, 0, mCodeBytes, 0, 32);
        System.arraycopy(mRiBytes, 0, mCodeBytes, 32, 32);
        // The halves are rejoined as R then L, cancelling the swap of the last round, before
        // IP1_TABLE is applied.
        System.arraycopy(mCodeBytes, 0, mTempBytes, 0, 32);
        System.arraycopy(mCodeBytes, 32, mCodeBytes, 0, 32);
        System.arraycopy(mTempBytes, 0, mCodeBytes, 32, 32);
        mCodeBytes = Transform(mCodeBytes, IP1_TABLE, 64);
        return BitToByte(mCodeBytes, 64);
    }

    /**
     * Reads only Key[0..7], and PCA_TABLE keeps 56 of its bits. The rotated halves carry into the
     * next round, so the LOOP_TABLE shifts accumulate, and PC2_TABLE takes 48 bits for each round.
     */
    private void Des_SetKey(byte[] Key) {
        byte[] mTransKey = ByteToBit(Key, 64);
        mTransKey = Transform(mTransKey, PCA_TABLE, 56);
        byte[] mKeyLeft = new byte[28];
        byte[] mKeyRight = new byte[28];
        System.arraycopy(mTransKey, 0, mKeyLeft, 0, 28);
        System.arraycopy(mTransKey, 28, mKeyRight, 0, 28);
        for (int liv_Count = 0; liv_Count < 16; liv_Count++) {
            mKeyLeft = RotateL(mKeyLeft, 28, LOOP_TABLE[liv_Count]);
            mKeyRight = RotateL(mKeyRight, 28, LOOP_TABLE[liv_Count]);
            System.arraycopy(mKeyLeft, 0, mTransKey, 0, 28);
            System.arraycopy(mKeyRight, 0, mTransKey, 28, 28);
            mSubKey[liv_Count] = Transform(mTransKey, PC2_TABLE, 48);
        }
    }

    /**
     * Rotates left in place, so {a, b, c, d} rotated by 1 gives {b, c, d, a}; loop must not exceed
     * len.
     */
    private static byte[] RotateL(byte[] In, int len, int loop) {
        byte[] mTempBytes = new byte[len];
        System.arraycopy(In, 0, mTempBytes, 0, len);
        System.arraycopy(In, loop, In, 0, len - loop);
        System.arraycopy(mTempBytes, 0, In, len - loop, loop);
        return In;
    }

    /**
     * len must be a multiple of 8 and lie within InBytes. With padding 1, each plain block is
     * XORed with mResultBytes, which holds IV or zeros at first and then the previous cipher
     * block; any other padding value encrypts each block on its own.
     */
    @Override
    public byte[] DES_Encrypt(byte[] InBytes, int len, byte[] Key, int padding, byte[] IV) {
        byte[] mTempBytes;
        byte[] mResultBytes = new byte[8];
        byte[] mDataBytes = new byte[8];
        byte[] mOutBytes = new byte[len];
        if (null != IV) {
            System.arraycopy(IV, 0, mResultBytes, 0, 8);
        }
        for (int num = 0; num < len; num += 8) {
            System.arraycopy(InBytes, num, mDataBytes, 0, 8);
            if (padding == 1) {
                for (int liv_Count = 0; liv_Count < 8; liv_Count++) {
                    mDataBytes[liv_Count] = (byte) (mDataBytes[liv_Count] ^ mResultBytes[liv_Count]);
                }
            }
            Des_SetKey(Key);
            mTempBytes = Des_Run(mDataBytes, 0);
            System.arraycopy(mTempBytes, 0, mOutBytes, num, 8);
            System.arraycopy(mOutBytes, num, mResultBytes, 0, 8);
        }
        return mOutBytes;
    }

    /**
     * Each block is decrypted, then, with padding 1, XORed with the previous cipher block or IV.
     * mResultBytes is refreshed from InBytes only after that XOR; otherwise the block would be
     * XORed with its own ciphertext.
     */
    @Override
    public byte[] DES_Decrypt(byte[] InBytes, int len, byte[] Key, int padding, byte[] IV) {
        byte[] mTempBytes;
        byte[] mResultBytes = new byte[8];
        byte[] mOutBytes = new byte[len];
        if (null != IV) {
            System.arraycopy(IV, 0, mResultBytes, 0, 8);
        }
        for (int num = 0; num < len; num += 8) {
            Des_SetKey(Key);
            mTempBytes = new byte[len - num];
            byte[] mTempOutBytes = new byte[len - num];
            System.arraycopy(InBytes, num, mTempBytes, 0, len - num);
            mTempOutBytes = Des_Run(mTempBytes, 1);
            System.arraycopy(mTempOutBytes, 0, mOutBytes, num, 8);
            if (padding == 1) {
                for (int liv_Count = 0; liv_Count < 8; liv_Count++) {//Encrypt_Data[j]^Or_Vector[j]
                    mOutBytes[num + liv_Count] = (byte) (mOutBytes[num + liv_Count] ^ mResultBytes[liv_Count]);
                }
            }
            System.arraycopy(InBytes, num, mResultBytes, 0, 8);
        }
        return mOutBytes;
    }

    /**
     * keyLen 16 encrypts with Key[0..7], decrypts with Key[8..15], then encrypts with Key[0..7];
     * keyLen 24 ends with Key[16..23] instead. Chaining is applied once around the three steps,
     * and the inner calls use padding 0, so their IV argument has no effect. Any other keyLen
     * returns len zero bytes.
     */
    @Override
    public byte[] TDES_Encrypt(byte[] InBytes, int len, byte[] Key, int keyLen, int padding, byte[] IV) {
        byte[][] mTempResultBytes = new byte[2][8];
        byte[] mResultBytes = new byte[8];
        byte[] mDataBytes = new byte[8];
        byte[] mOutBytes = new byte[len];
        if (null != IV) {
            System.arraycopy(IV, 0, mResultBytes, 0, 8);
        }
        if (keyLen == 16) {
            for (int num = 0; num < len; num += 8) {
                byte[] mTempOutBtes;
                System.arraycopy(InBytes, num, mDataBytes, 0, 8);
                if (padding == 1) {
                    for (int i = 0; i < 8; i++) {
                        mDataBytes[i] ^= mResultBytes[i];
                    }
                }
                mTempResultBytes[0] = DES_Encrypt(mDataBytes, 8, Key, 0, IV);
                // Des_SetKey reads only the first 8 of these bytes, which are Key[8..15].
                byte[] mTempKeyBytes = new byte[keyLen - 8];
                System.arraycopy(Key, 8, mTempKeyBytes, 0, keyLen - 8);
                mTempResultBytes[1] = DES_Decrypt(mTempResultBytes[0], 8, mTempKeyBytes, 0, IV);
                mTempOutBtes = DES_Encrypt(mTempResultBytes[1], 8, Key, 0, IV);
                System.arraycopy(mTempOutBtes, 0, mOutBytes, num, 8);
                System.arraycopy(mOutBytes, num, mResultBytes, 0, 8);
            }
        }

        if (keyLen == 24) {
            for (int num = 0; num < len; num += 8) {
                byte[] mTempOutBtes;
                System.arraycopy(InBytes, num, mDataBytes, 0, 8);
                if (padding == 1) {
                    for (int i = 0; i < 8; i++) {
                        mDataBytes[i] ^= mResultBytes[i];
                    }
                }
                mTempResultBytes[0] = DES_Encrypt(mDataBytes, 8, Key, 0, IV);
                byte[] mTempKeyBytes = new byte[keyLen - 8];
                System.arraycopy(Key, 8, mTempKeyBytes, 0, keyLen - 8);
                mTempResultBytes[1] = DES_Decrypt(mTempResultBytes[0], 8, mTempKeyBytes, 0, IV);
                mTempOutBtes = new byte[len - num];
                System.arraycopy(mOutBytes, num, mTempOutBtes, 0, len - num);
                byte[] mRightKeyBytes = new byte[keyLen - 16];
                System.arraycopy(Key, 16, mRightKeyBytes, 0, keyLen - 16);
                mTempOutBtes = DES_Encrypt(mTempResultBytes[1], 8, mRightKeyBytes, 0, IV);
                System.arraycopy(mTempOutBtes, 0, mOutBytes, num, 8);
                System.arraycopy(mOutBytes, num, mResultBytes, 0, 8);
            }
        }
        return mOutBytes;
    }

    /**
     * Inverts TDES_Encrypt: keyLen 16 decrypts with Key[0..7], encrypts with Key[8..15], then
     * decrypts with Key[0..7], while keyLen 24 starts with Key[16..23]. Chaining works as in
     * DES_Decrypt.
     */
    @Override
    public byte[] TDES_Decrypt(byte[] InBytes, int len, byte[] Key, int keyLen, int padding, byte[] IV) {
        byte[][] mTempResultBytes = new byte[2][8];
        byte[] mResultBytes = new byte[8];
        byte[] mOutBytes = new byte[len];
        if (null != IV) {
            System.arraycopy(IV, 0, mResultBytes, 0, 8);
        }
        if (keyLen == 16) {
            for (int num = 0; num < len; num += 8) {
                byte[] mTempOutBtes;
                byte[] mTempBytes = new byte[len - num];
                System.arraycopy(InBytes, num, mTempBytes, 0, len - num);
                // Only the first 8 copied bytes are read, because Des_Run takes a single block.
                mTempResultBytes[0] = DES_Decrypt(mTempBytes, 8, Key, 0, IV);
                byte[] mTempKeyBytes = new byte[keyLen - 8];
                System.arraycopy(Key, 8, mTempKeyBytes, 0, keyLen - 8);
                mTempResultBytes[1] = DES_Encrypt(mTempResultBytes[0], 8, mTempKeyBytes, 0, IV);
                mTempOutBtes = new byte[len - num];
                System.arraycopy(mOutBytes, num, mTempOutBtes, 0, len - num);
                mTempOutBtes = DES_Decrypt(mTempResultBytes[1], 8, Key, 0, IV);
                System.arraycopy(mTempOutBtes, 0, mOutBytes, num, 8);
                if (padding == 1) {
                    for (int i = 0; i < 8; i++) {
                        mOutBytes[num + i] ^= mResultBytes[i];
                    }
                }
                System.arraycopy(InBytes, num, mResultBytes, 0, 8);
            }
        }

        if (keyLen == 24) {
            for (int num = 0; num < len; num += 8) {
                byte[] mTempOutBtes;
                byte[] mTempBytes = new byte[len - num];
                System.arraycopy(InBytes, num, mTempBytes, 0, len - num);
                byte[] mRightKeyBytes = new byte[keyLen - 16];
                System.arraycopy(Key, 16, mRightKeyBytes, 0, keyLen - 16);
                mTempResultBytes[0] = DES_Decrypt(mTempBytes, 8, mRightKeyBytes, 0, IV);
                byte[] mTempKeyBytes = new byte[keyLen - 8];
                System.arraycopy(Key, 8, mTempKeyBytes, 0, keyLen - 8);
                mTempResultBytes[1] = DES_Encrypt(mTempResultBytes[0], 8, mTempKeyBytes, 0, IV);
                mTempOutBtes = new byte[len - num];
                System.arraycopy(mOutBytes, num, mTempOutBtes, 0, len - num);
                mTempOutBtes = DES_Decrypt(mTempResultBytes[1], 8, Key, 0, IV);
                System.arraycopy(mTempOutBtes, 0, mOutBytes, num, 8);
                if (padding == 1) {
                    for (int i = 0; i < 8; i++) {
                        mOutBytes[num + i] ^= mResultBytes[i];
                    }
                }
                System.arraycopy(InBytes, num, mResultBytes, 0, 8);
            }
        }
        return mOutBytes;
    }

}
