/*
 * Location filter for the applet-class query; Gson writes each field under its own name and leaves
 * out any left unset.
 */
package valrevia.com.nzcardmanager.request;

public class GetAppletClassifyRequest extends CommonRequest {
    private String tsm_province_code;
    private String tsm_city_code;

    public void setTsm_province_code(String tsm_province_code) {
        this.tsm_province_code = tsm_province_code;
    }

    public void setTsm_city_code(String tsm_city_code) {
        this.tsm_city_code = tsm_city_code;
    }
}
