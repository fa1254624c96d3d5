/*
 * Request parameters for a paged applet-store query, filtered by province and city codes, seid,
 * client info and classify id, with page size and page number. Extends CommonRequest.
 */
package valrevia.com.nzcardmanager.request;

public class GetCardAppStoreByProvinceRequest extends CommonRequest {
    private String tsm_province_code;
    private String tsm_city_code;
    private String client_info;
    private String seid;
    private String classify_id;

    private int page_size;
    /**
     * A new request asks for page 1 by default, while page_size stays 0 until it is set.
     */
    private int current_page = 1;

    /**
     * The province and city accessors read and write the tsm_province_code and tsm_city_code
     * fields, so the accessor names differ from the field names. Code that works with field names,
     * such as BaseBean-style reflection, sees the tsm_ names.
     */
    public String getProvince() {
        return tsm_province_code;
    }

    public void setProvince(String province) {
        this.tsm_province_code = province;
    }

    public String getCity() {
        return tsm_city_code;
    }

    public void setCity(String city) {
        this.tsm_city_code = city;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getClient_info() {
        return client_info;
    }

    public void setClient_info(String client_info) {
        this.client_info = client_info;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }
}
