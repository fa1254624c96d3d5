package com.valrevia.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrevia.sim.des.impl.DesDALComm;
import com.valrevia.sim.sdk.pack.DecodeComm;
import com.valrevia.sim.sdk.pack.Encode;
import com.valrevia.sim.sdk.pack.EncodeComm;
import com.valrevia.sim.sdk.pack.EncodeComm2;
import com.valrevia.sim.sdk.pack.UnpackCallback;
import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.ScannerServiceParser;
import com.valrevia.sim.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The cipher of the card's link login, the name match of the scan, the frames' headers and the replies' checksum, which the card link rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimRulesTest {

    private static byte[] hex(String s) {
        return ToolUtil.StringHexToByteHex(s);
    }

    @Test
    public void desAndTwoKeyTripleDesGiveTheStandardAnswers() throws Exception {
        DesDALComm des = new DesDALComm();
        // FIPS 46 worked example
        byte[] key = hex("133457799BBCDFF1");
        byte[] plain = hex("0123456789ABCDEF");
        byte[] cipher = hex("85E813540F0AB405");
        assertArrayEquals(cipher, des.DES_Encrypt(plain, 8, key, 0, null));
        assertArrayEquals(plain, des.DES_Decrypt(cipher, 8, key, 0, null));

        // the link-login key for a card name ending "AB" and match code "123456", two 8-byte blocks (ECB),
        // against the JDK's DESede (EDE with K1 K2 K1)
        byte[] linkKey = BleUtil.getAuthKey("NZSIM00001AB", "123456");
        byte[] challenge = hex("00112233445566778899AABBCCDDEEFF");
        byte[] jdkKey = new byte[24];
        System.arraycopy(linkKey, 0, jdkKey, 0, 16);
        System.arraycopy(linkKey, 0, jdkKey, 16, 8);
        Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkKey, "DESede"));
        byte[] expected = jdk.doFinal(challenge);
        assertArrayEquals(expected, des.TDES_Encrypt(challenge, 16, linkKey, 16, 0, null));
        assertArrayEquals(challenge, des.TDES_Decrypt(expected, 16, linkKey, 16, 0, null));

        // more than one block: DES, and triple DES with three keys, against the JDK
        Cipher single = Cipher.getInstance("DES/ECB/NoPadding");
        single.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        byte[] twoBlocks = single.doFinal(challenge);
        assertArrayEquals(twoBlocks, des.DES_Encrypt(challenge, 16, key, 0, null));
        assertArrayEquals(challenge, des.DES_Decrypt(twoBlocks, 16, key, 0, null));
        byte[] threeKeys = hex("0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(threeKeys, "DESede"));
        expected = jdk.doFinal(challenge);
        assertArrayEquals(expected, des.TDES_Encrypt(challenge, 16, threeKeys, 24, 0, null));
        assertArrayEquals(challenge, des.TDES_Decrypt(expected, 16, threeKeys, 24, 0, null));
    }

    @Test
    public void framesCarryTheirTypeAndAFiveBitIndex() {
        for (Encode encode : new Encode[] {new EncodeComm(), new EncodeComm2()}) {
            assertEquals((byte) 0xA0, encode.getMsgPackage(new byte[4], 2).get(0)[0]);
            assertEquals((byte) 0xE0, encode.getMsgPackage(new byte[4], 3).get(0)[0]);
        }
        // 700 bytes and the checksum in 19-byte bodies: 37 frames, the last with the end flag and index 36 - 32
        List<byte[]> frames = new EncodeComm2().getMsgPackage(new byte[700], 0);
        assertEquals(37, frames.size());
        assertEquals(0x1F, frames.get(31)[0]);
        assertEquals(0x24, frames.get(36)[0]);
        // four bytes read back as the unsigned number they were written from
        assertEquals(0xFEDCBA98L, ToolUtil.Byte0ToInt(ToolUtil.IntToByte(0xFEDCBA98L)));
    }

    @Test
    public void scanRecordGivesTheAdvertisedLocalName() {
        byte[] name = "NZSIM00001AB".getBytes(StandardCharsets.US_ASCII);
        // flags, a 128-bit service UUID list, the complete local name, then the zero padding of a 62-byte record
        byte[] record = new byte[62];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = 17; record[i++] = 0x07;
        i += 16;
        record[i++] = (byte) (name.length + 1); record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, name.length);
        assertEquals("NZSIM00001AB", ScannerServiceParser.decodeDeviceName(record));

        // only a shortened name
        byte[] shortened = {2, 0x01, 0x06, 4, 0x08, 'N', 'Z', 'S', 0, 0};
        assertEquals("NZS", ScannerServiceParser.decodeDeviceName(shortened));

        // no name, and a structure whose length runs past the record
        assertNull(ScannerServiceParser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 0, 0}));
        assertNull(ScannerServiceParser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 20, 0x09, 'N'}));
    }

    @Test
    public void aReplyWhoseByteSumPassesSixteenBitsKeepsItsChecksumOff() {
        // pac, 257 bytes of FF and 9000: the checksum is the low 16 bits of a sum over 65535
        byte[] message = new byte[1 + 259 + 2];
        message[0] = 7;
        Arrays.fill(message, 1, 258, (byte) 0xFF);
        message[258] = (byte) 0x90;
        int sum = 0;
        for (int i = 0; i < 260; i++) {
            sum += message[i] & 0xFF;
        }
        message[260] = (byte) (sum >> 8);
        message[261] = (byte) sum;
        byte[][] delivered = new byte[1][];
        DecodeComm decode = new DecodeComm(new UnpackCallback() {
            @Override
            public void onMsgComplete(byte[] msg) {
                delivered[0] = msg;
            }

            @Override
            public void onMsgRcv(byte[] msg, int state) {
            }

            @Override
            public void onMsgAuthentication(byte[] msg) {
            }

            @Override
            public void onMsgMtu(byte[] msg) {
            }
        });
        int body = BleUtil.PACK_LEN_BODY_1;
        int frames = (message.length + body - 1) / body;
        for (int round = 0; round < 2; round++) {
            for (int k = 0; k < frames; k++) {
                int length = Math.min(body, message.length - k * body);
                byte[] frame = new byte[1 + length];
                frame[0] = (byte) ((k == frames - 1 ? 0x20 : 0) | k);
                System.arraycopy(message, k * body, frame, 1, length);
                decode.DecodeMsg(frame);
            }
            if (round == 0) {
                assertArrayEquals(Arrays.copyOf(message, 260), delivered[0]);
                // the same reply with one byte changed on the way: no reply is delivered
                delivered[0] = null;
                message[100] = 0x00;
            }
        }
        assertNull(delivered[0]);
    }
}
