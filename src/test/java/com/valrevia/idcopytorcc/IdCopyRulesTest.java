/*
 * Checks the ID-copy library's byte rules and task branching without hardware: TLVUtil's
 * length-field encodings, ApduFactory's PUT DATA chunking and PIN commands, and how VerifyPinTask,
 * GetDataFromRccTask and PutDataToRccTask turn card replies into callbacks. ScriptedCard acts as
 * the tasks' DataSender: it returns queued replies in order and records each APDU sent. Each
 * task's run() is called on the test thread, and each test idles the main looper before reading
 * what the callbacks recorded.
 */
package com.valrevia.idcopytorcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrevia.idcopytorcc.Task.GetDataFromRccTask;
import com.valrevia.idcopytorcc.Task.PutDataToRccTask;
import com.valrevia.idcopytorcc.Task.VerifyPinTask;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.sdk.Constants;
import com.valrevia.idcopytorcc.util.ApduFactory;
import com.valrevia.idcopytorcc.util.StringUtil;
import com.valrevia.idcopytorcc.util.TLVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** The TLV and APDU rules that the ID-credential jobs rest on, and the tasks' status-word branches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IdCopyRulesTest {

    /** Answers each APDU with the next scripted reply and keeps what it was sent. */
    private static final class ScriptedCard implements com.valrevia.idcopytorcc.inter.DataSender {
        /**
         * Replies queued in the order the task will send its APDUs; poll returns null once they
         * run out.
         */
        final Deque<byte[]> replies = new ArrayDeque<>();
        /**
         * Every APDU the task sent, in order, so tests can count them and check their bytes.
         */
        final List<byte[]> sent = new ArrayList<>();

        ScriptedCard reply(String hex) {
            replies.add(StringUtil.hex2byte(hex));
            return this;
        }

        @Override
        public byte[] sendData(byte[] apdu) {
            sent.add(apdu);
            // Each APDU consumes exactly one reply, so a script's order must match the order in
            // which the task sends commands.
            return replies.poll();
        }
    }

    @Test
    public void tlvLengthFieldGrowsWithTheValue() {
        byte[] tag = {0x00, (byte) 0xDE};
        // A value of up to 127 bytes takes one length byte: 2 tag bytes + 1 length byte + 127 =
        // 130.
        assertEquals(3 + 127, TLVUtil.getTLVData(tag, new byte[127]).length);
        byte[] mid = TLVUtil.getTLVData(tag, new byte[200]);
        // From 128 to 255 bytes the length is 0x81 followed by one byte, here 0xC8 = 200.
        assertEquals((byte) 0x81, mid[2]);
        assertEquals(200, TLVUtil.getTLVValueLength(Arrays.copyOfRange(mid, 2, 4)));
        byte[] big = TLVUtil.getTLVData(tag, new byte[300]);
        // For 300 bytes the length field is three bytes: 0x82 and two bytes holding 300.
        assertEquals(3, TLVUtil.getTLVLLength(big[2]));
        assertEquals(300, TLVUtil.getTLVValueLength(Arrays.copyOfRange(big, 2, 5)));
    }

    @Test
    public void putDataIsSplitInto200ByteApdus() {
        List<byte[]> apdus = new ApduFactory().createApduOfPutData(Constants.TYPE_IDCOPY_DATA, new byte[400]);
        // 400 value bytes + tag and 0x82 length = 405 bytes: 200, 200, 5
        assertEquals(3, apdus.size());
        // CLA 80, INS DA, P1 P2 00 00 and Lc C8 = 200 head the first chunk; the last chunk carries
        // Lc 5.
        assertEquals("80DA0000C8", StringUtil.ByteHexToStringHex(Arrays.copyOf(apdus.get(0), 5)).toUpperCase());
        assertEquals(5, apdus.get(2)[4]);
        // VERIFY is 00 20 00 00 with Lc 06 and the PIN's six characters as bytes; CHANGE PIN's Lc
        // 0D = 13 covers the old PIN, an FF separator and the new PIN (6 + 1 + 6).
        assertEquals("0020000006303030303030", StringUtil.ByteHexToStringHex(new ApduFactory().createApduOfVerifyPin("000000")).toUpperCase());
        assertEquals("802400000D303030303030FF313233343536",
                StringUtil.ByteHexToStringHex(new ApduFactory().createApduOfChangePin("000000", "123456")).toUpperCase());
    }

    @Test
    public void verifyPinMapsStatusWords() {
        final List<String> seen = new ArrayList<>();
        OnVerifyPinCallback cb = new OnVerifyPinCallback() {
            @Override public void onVerifySuccess() { seen.add("ok"); }
            @Override public void onPinStrUnpair(int remain) { seen.add("left " + remain); }
            @Override public void onVerifyFailed(int code, String msg) { seen.add("fail " + code); }
        };
        // Each status word gets a fresh task and card: 9000 succeeds, 63C2 reports two tries left,
        // 6983 reports none left, and 6A82 fails with code -1.
        for (String sw : new String[]{"9000", "63C2", "6983", "6A82"}) {
            VerifyPinTask task = new VerifyPinTask(new ScriptedCard().reply(sw));
            task.setPinStr("123456");
            task.setOnVerifyPinCallback(cb);
            task.run();
        }
        // The entries in seen are checked only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok", "left 2", "left 0", "fail -1"), seen);
    }

    @Test
    public void getDataFollowsGetNextUntilTheTlvIsComplete() {
        final byte[][] got = new byte[1][];
        // The first reply declares a 5-byte value but carries only 2 (AABB), so the task sends two
        // more commands and appends CC and then DDEE until it holds 5 bytes.
        ScriptedCard card = new ScriptedCard().reply("00DE05AABB9000").reply("CC9000").reply("DDEE9000");
        GetDataFromRccTask task = new GetDataFromRccTask(card);
        task.setType(Constants.TYPE_IDCARD_NUM);
        task.setOnGetDataFromRccCardCallback((code, data, msg) -> got[0] = data);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(StringUtil.hex2byte("AABBCCDDEE"), got[0]);
        assertEquals(3, card.sent.size());
        // The second command sent is the GET NEXT form 80CA001000, not a repeat of the first
        // command.
        assertEquals("80CA001000", StringUtil.ByteHexToStringHex(card.sent.get(1)).toUpperCase());

        // a value longer than its declared length is not TLV
        final String[] msg = new String[1];
        // The declared length is 01 but two value bytes follow, so the task reports null data and
        // a format error message.
        GetDataFromRccTask bad = new GetDataFromRccTask(new ScriptedCard().reply("00DE01AABB9000"));
        bad.setType(Constants.TYPE_IDCARD_NUM);
        bad.setOnGetDataFromRccCardCallback((code, data, m) -> { got[0] = data; msg[0] = m; });
        bad.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
        assertTrue(msg[0].endsWith("is not TLVformat"));
    }

    @Test
    public void putDataStopsAtTheFirstRefusedApdu() {
        final int[] code = {1};
        // The third reply is never used, because the 6A80 answer to the second chunk ends the
        // task.
        ScriptedCard card = new ScriptedCard().reply("9000").reply("6A80").reply("9000");
        PutDataToRccTask task = new PutDataToRccTask(card);
        task.setDataAndType(Constants.TYPE_IDCOPY_DATA, new byte[400]);
        task.setOnPutDataToRccCardCallback((c, m) -> code[0] = c);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        // A refused chunk reports code -1, and only the two chunks sent so far reach the card.
        assertEquals(-1, code[0]);
        assertEquals(2, card.sent.size());
    }
}
