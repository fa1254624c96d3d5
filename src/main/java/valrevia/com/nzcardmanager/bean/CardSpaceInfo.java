/*
 * Carries a card's used and remaining capacity as strings and its installed applet count as an
 * int. The inherited toString prints the count even when it is zero, because an int never becomes
 * "null".
 */
package valrevia.com.nzcardmanager.bean;

public class CardSpaceInfo extends BaseBean {

    private String used_capacity;
    private String residual_capacity;
    private int installed_app_count;

    public String getUsed_capacity() {
        return used_capacity;
    }

    public void setUsed_capacity(String used_capacity) {
        this.used_capacity = used_capacity;
    }

    public String getResidual_capacity() {
        return residual_capacity;
    }

    public void setResidual_capacity(String residual_capacity) {
        this.residual_capacity = residual_capacity;
    }

    public int getInstalled_app_count() {
        return installed_app_count;
    }

    public void setInstalled_app_count(int installed_app_count) {
        this.installed_app_count = installed_app_count;
    }
}
