package com.valrevia.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;
import com.valrevia.sim.util.ToolUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubcard.SimCard;
import stubcard.SimCardStandIn;

/** The SDK's scan, GATT link, 3DES link login and framed APDUs against the card stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardLinkTest {
    private static final String NAME = "SIM0000017AB";
    private static final String CODE = "204816";

    /** The states the SDK reported since the last connect. */
    public static final List<Integer> STATES = new CopyOnWriteArrayList<>();

    private static final ValreviaSimCallback CALLBACK = new ValreviaSimCallback() {
        @Override
        public void onMsgBack(String pacName, String appName) {
        }

        @Override
        public void onMsgBack(byte[] msg) {
        }

        @Override
        public void onMsgWrite(int state) {
        }

        @Override
        public void onConnectionStateChange(int state) {
            STATES.add(state);
        }
    };

    private ValreviaSim sim;

    /** Runs the main looper, its clock going on, until the SDK reported the state. */
    public static void awaitState(int state) {
        long end = System.currentTimeMillis() + 20000;
        while (!STATES.contains(state)) {
            if (System.currentTimeMillis() > end) {
                fail("no state " + state + " in " + STATES);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's SDK, connected to a card in range with this name and match code. */
    public static ValreviaSim connect(String name, String code) {
        STATES.clear();
        close(null);   // an app an earlier test started keeps the singleton with its own callback
        ValreviaSim sim = ValreviaSim.initialize(RuntimeEnvironment.getApplication(), CALLBACK);
        assertNotNull("the phone has Bluetooth LE", sim);
        sim.connect(name, code);
        return sim;
    }

    /** Closes the link, and drops the SDK's singleton (it keeps its first callback) so a later test's app makes its own. */
    public static void close(ValreviaSim sim) {
        if (sim != null) {
            sim.close();
        }
        ReflectionHelpers.setStaticField(ValreviaSim.class, "mValreviaSim", null);
    }

    @After
    public void close() {
        close(sim);
    }

    @Test
    public void linkLoginNeedsTheIssuedMatchCode() {
        SimCardStandIn.insert(NAME, CODE);
        sim = connect(NAME, "112233");
        awaitState(ValreviaSim.BLE_AUTHENTICATION_ERR);
        assertFalse(STATES.contains(ValreviaSim.BLE_CONNECT_SUCCESS));
        assertEquals(ValreviaSim.BLE_AUTHENTICATION_ERR, ValreviaSim.getConnectionState());

        sim = connect(NAME, CODE);
        awaitState(ValreviaSim.BLE_CONNECT_SUCCESS);
        assertTrue(STATES.indexOf(ValreviaSim.BLE_FIND_DEVICE) < STATES.indexOf(ValreviaSim.BLE_CONNECT_SUCCESS));
        assertEquals(ValreviaSim.BLE_CONNECT_SUCCESS, ValreviaSim.getConnectionState());
    }

    @Test
    public void apduRoundTripWithAReplyOverSeveralFrames() {
        SimCard card = SimCardStandIn.insert(NAME, CODE);
        sim = connect(NAME, CODE);
        awaitState(ValreviaSim.BLE_CONNECT_SUCCESS);

        assertEquals("9000", hex(sim.wirteSync(bytes("00A404000C" + SimCard.IDENTITY_APPLET + "00"))));
        assertEquals("9000", hex(sim.wirteSync(bytes("0020000006303030303030"))));
        // a 230-byte value: PUT DATA in two chunks (the first in three frames), GET DATA answers in three frames
        byte[] value = new byte[230];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) (0x80 + i);
        }
        String tlv = "00DE81E6" + hex(value);
        assertEquals("9000", hex(sim.wirteSync(bytes("80DA0000C8" + tlv.substring(0, 400) + "00"))));
        assertEquals("9000", hex(sim.wirteSync(bytes("80DA000022" + tlv.substring(400) + "00"))));
        assertArrayEquals(value, card.dataObject(0x00DE));

        assertEquals(tlv + "9000", hex(sim.wirteSync(bytes("80CA00000200DE00"))));
    }

    private static byte[] bytes(String hex) {
        return ToolUtil.StringHexToByteHex(hex);
    }

    private static String hex(byte[] data) {
        return data == null ? "null" : ToolUtil.ByteHexToStringHex(data).toUpperCase();
    }
}
