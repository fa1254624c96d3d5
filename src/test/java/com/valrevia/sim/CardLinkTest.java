package com.valrevia.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valrevia.ec.citizencard.TestServer;
import com.valrevia.ec.citizencard.TestUsers;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;
import com.valrevia.sim.util.ToolUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubcard.SimCard;
import stubcard.SimCardStandIn;
import stubserver.CardBackend;

/** The app's connect (SDK scan, GATT link, 3DES link login) and framed APDUs, against the card stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardLinkTest {

    /** Runs the main looper, its clock going on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; SDK state " + ValreviaSim.getConnectionState());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the SDK is in this state. */
    public static void awaitState(int state) {
        await(() -> ValreviaSim.getConnectionState() == state);
    }

    /** The SDK made from this context (once close has dropped the process's one), connecting to a card in range. */
    public static ValreviaSim connect(Context context, String name, String code) {
        ValreviaSim sim = ValreviaSim.initialize(context, new ValreviaSimCallback() {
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
            }
        });
        sim.connect(name, code);
        return sim;
    }

    /** Closes the link and drops the SDK's singleton (it keeps its first callback), so a later test's app makes its own. */
    public static void close(ValreviaSim sim) {
        if (sim != null) {
            sim.close();
        }
        ReflectionHelpers.setStaticField(ValreviaSim.class, "mValreviaSim", null);
    }

    /** The card the server issued for a new mobile, in range; the app connects to it as the connect guide does. */
    public static SimCard connectIssuedCard(String mobile) {
        CardBackend.Card issued = TestServer.get().card(mobile);
        SimCard card = SimCardStandIn.insert(issued.name, issued.matchCode);
        MyApplication.bleName = issued.name;
        MyApplication.bleCode = issued.matchCode;
        AtomicBoolean connected = new AtomicBoolean();
        MyApplication.connect(() -> connected.set(true), null);
        await(connected::get);
        return card;
    }

    @After
    public void disconnect() {
        MyApplication.disconnect();
    }

    @Test
    public void linkLoginNeedsTheIssuedMatchCode() {
        CardBackend.Card issued = TestServer.get().card(TestUsers.newMobile());
        SimCardStandIn.insert(issued.name, issued.matchCode);
        MyApplication.bleName = issued.name;
        // another first digit: another key (a change in a DES parity bit alone would give the same one)
        MyApplication.bleCode = (char) ('0' + (issued.matchCode.charAt(0) - '0' + 1) % 10) + issued.matchCode.substring(1);
        AtomicBoolean connected = new AtomicBoolean();
        MyApplication.connect(() -> connected.set(true), null);
        await(() -> ValreviaSim.getConnectionState() == ValreviaSim.BLE_AUTHENTICATION_ERR);
        assertFalse(connected.get() || MyApplication.isConnect);

        MyApplication.bleCode = issued.matchCode;
        MyApplication.connect(() -> connected.set(true), null);
        await(connected::get);
        assertTrue(MyApplication.isConnect);
        assertEquals(ValreviaSim.BLE_CONNECT_SUCCESS, ValreviaSim.getConnectionState());
    }

    @Test
    public void apduRoundTripWithAReplyOverSeveralFrames() {
        SimCard card = connectIssuedCard(TestUsers.newMobile());
        ValreviaSim sim = MyApplication.mValreviaSim;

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

    @Test
    public void theSdkMadeFromAScreenKeepsItsLinkWhileTheAppIsInFront() {
        close(MyApplication.mValreviaSim);
        ReflectionHelpers.setStaticField(ValreviaSim.class, "sActivityCount", 0);
        CardBackend.Card issued = TestServer.get().card(TestUsers.newMobile());
        SimCardStandIn.insert(issued.name, issued.matchCode);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        ValreviaSim sim = connect(screen.get(), issued.name, issued.matchCode);
        try {
            awaitState(ValreviaSim.BLE_CONNECT_SUCCESS);
            screen.start().resume();
            // an SDK that closes the link 180 s after the app leaves the front keeps it while a screen shows
            ValreviaSim.setSdkParams(true, false, 180);
            String select = "00A404000C" + SimCard.IDENTITY_APPLET + "00";
            assertEquals("9000", hex(sim.wirteSync(bytes(select))));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
            assertEquals(ValreviaSim.BLE_CONNECT_SUCCESS, ValreviaSim.getConnectionState());
            assertEquals("9000", hex(sim.wirteSync(bytes(select))));

            // the app's own setting keeps the link in the background; the phone still sleeps after the delay
            ValreviaSim.setSdkParams(false, false, 0);
            screen.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertEquals(ValreviaSim.BLE_CONNECT_SUCCESS, ValreviaSim.getConnectionState());
        } finally {
            ValreviaSim.setSdkParams(false, false, 0);
            screen.destroy();
            close(sim);
        }
    }

    private static byte[] bytes(String hex) {
        return ToolUtil.StringHexToByteHex(hex);
    }

    private static String hex(byte[] data) {
        return data == null ? "null" : ToolUtil.ByteHexToStringHex(data).toUpperCase();
    }
}
