/*
 * STAND-IN (stubs/): the Bluetooth SIM card, a device. It sits at Android's Bluetooth layer as Robolectric
 * shadows it (ShadowCardAdapter: the card's advertising; ShadowBlePackageManager: the phone has Bluetooth LE;
 * SimCard: the card's GATT link, framing, link login and APDUs), so that the app's own com.valrevia.sim code
 * runs for real above it. Registered for every test in src/test/resources/robolectric.properties.
 * Runs beside the app (test class path), never inside src/main.
 */
package stubcard;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts cards in range of the phone, e.g. with the name and match code that the replacement server issued:
 * {@code SimCard card = SimCardStandIn.insert("SIM00000001A", "123456");}
 */
public final class SimCardStandIn {
    private static final List<SimCard> CARDS = new CopyOnWriteArrayList<>();

    private SimCardStandIn() {
    }

    /**
     * Puts a card in range: it advertises bluetoothName (12 characters) and answers the link login with
     * the key from that name and matchCode (6 digits). Switches the phone's Bluetooth on. The card stays
     * in range for the running application only (one test, or one start).
     */
    public static SimCard insert(String bluetoothName, String matchCode) {
        SimCard card = new SimCard(bluetoothName, matchCode, RuntimeEnvironment.getApplication());
        CARDS.add(card);
        BluetoothAdapter.getDefaultAdapter(); // the running application's adapter exists before the switch
        ShadowCardAdapter.switchOn();
        return card;
    }

    /** Takes every card out of range. */
    public static void removeAll() {
        CARDS.clear();
    }

    /** The cards in range of the running application. */
    static List<SimCard> inRange() {
        Application app = RuntimeEnvironment.getApplication();
        CARDS.removeIf(card -> card.application != app);
        return CARDS;
    }
}
