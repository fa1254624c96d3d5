package valrevia.com.nzcardmanager.response;

import java.util.ArrayList;

/**
 * One step of an applet download or removal: the next APDUs for the card, or the end
 * (status_code "000000" with an empty list) or a failure (another status_code, with status_desc).
 */
public class DownloadOrRemoveAppletResponse {
    private Step data;

    public Step getData() {
        return data;
    }

    public static class Step {
        private String status_code;
        private String status_desc;
        private String session_id;
        private String progress_percent;
        private ArrayList<String> apdu_list;

        public String getStatus_code() {
            return status_code;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public String getSession_id() {
            return session_id;
        }

        public String getProgress_percent() {
            return progress_percent;
        }

        public ArrayList<String> getApdu_list() {
            return apdu_list;
        }
    }
}
