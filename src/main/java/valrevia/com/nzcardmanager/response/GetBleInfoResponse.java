package valrevia.com.nzcardmanager.response;

import valrevia.com.nzcardmanager.bean.CardBluetoothInfo;

/**
 * Answer carrying the Bluetooth SIM issued to a mobile.
 */
public class GetBleInfoResponse {
    private CardBluetoothInfo data;

    public CardBluetoothInfo getData() {
        return data;
    }
}
