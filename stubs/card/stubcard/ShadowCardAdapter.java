/*
 * STAND-IN (stubs/): part of the Bluetooth SIM card stand-in (see SimCardStandIn): while the phone scans,
 * each card in range advertises its name; a GATT connection to its address reaches the card.
 */
package stubcard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

@Implements(BluetoothAdapter.class)
public class ShadowCardAdapter extends ShadowBluetoothAdapter {
    /** Every adapter object handed out (one per test; the app may keep an earlier one): one phone, one switch. */
    private static final Set<ShadowCardAdapter> PHONE = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<ShadowCardAdapter, Boolean>()));

    @RealObject
    private BluetoothAdapter adapter;

    public ShadowCardAdapter() {
        PHONE.add(this);
    }

    /** Switches the phone's Bluetooth on. */
    static void switchOn() {
        synchronized (PHONE) {
            for (ShadowCardAdapter shadow : PHONE) {
                shadow.setState(BluetoothAdapter.STATE_ON);
            }
        }
    }

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        if (!super.startLeScan(serviceUuids, callback)) {
            return false;
        }
        for (SimCard card : SimCardStandIn.inRange()) {
            BluetoothDevice device = adapter.getRemoteDevice(card.address);
            ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
            shadowDevice.setName(card.bluetoothName);
            shadowDevice.setGattConnectionInterceptor(card::attach);
            // the radio reports the advertisement a moment later, as a real scan does
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getLeScanCallbacks().contains(callback)) {
                    callback.onLeScan(device, SimCard.RSSI, card.advertisement());
                }
            });
        }
        return true;
    }
}
