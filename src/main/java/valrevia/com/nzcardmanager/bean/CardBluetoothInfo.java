/*
 * Holds a card's Bluetooth name, match code and seid as plain string properties with getters and
 * setters. The inherited toString lists only the fields that have been set.
 */
package valrevia.com.nzcardmanager.bean;

public class CardBluetoothInfo extends BaseBean {

    private String bluetooth_name;
    private String bluetooth_match_code;
    private String seid;

    public String getBluetooth_name() {
        return bluetooth_name;
    }

    public void setBluetooth_name(String bluetooth_name) {
        this.bluetooth_name = bluetooth_name;
    }

    public String getBluetooth_match_code() {
        return bluetooth_match_code;
    }

    public void setBluetooth_match_code(String bluetooth_match_code) {
        this.bluetooth_match_code = bluetooth_match_code;
    }

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }
}
