/*
 * Body of one step of an applet download or removal; it has setters only, so its values leave
 * solely as the JSON that Gson writes, keyed by the field names.
 */
package valrevia.com.nzcardmanager.request;

public class DownloadOrRemoveAppletRequest extends CommonRequest {
    private String aid;
    private String seid;
    private String last_apdu;
    private String last_rapdu;
    /**
     * Being an int, this is always sent, as 0 when unset; unset String fields are left out.
     */
    private int last_apdu_count;
    private String session_id;

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public void setLast_apdu(String last_apdu) {
        this.last_apdu = last_apdu;
    }

    public void setLast_rapdu(String last_rapdu) {
        this.last_rapdu = last_rapdu;
    }

    public void setLast_apdu_count(int last_apdu_count) {
        this.last_apdu_count = last_apdu_count;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
