/*
 * The answer's "data" member, read by Gson into Detail; each field keeps its JSON name and stays
 * null, or 0, when the answer leaves it out.
 */
package valrevia.com.nzcardmanager.response;

/**
 * Answer carrying what the detail screen shows of one applet.
 */
public class GetCardAppDetailInfoResponse {
    private Detail data;

    public Detail getData() {
        return data;
    }

    /**
     * Static, so Gson can build it without an outer instance.
     */
    public static class Detail {
        private String name;
        private String card_picture;
        private String description;
        private String version;
        private String update_time;
        private String region;
        private String provider;
        /**
         * space is a string as the answer gives it; nothing here turns it into a number.
         */
        private String space;
        private int download_count;
        /**
         * Picture addresses for the detail screen, null when the answer has none.
         */
        private String[] app_pictures;

        public String getName() {
            return name;
        }

        public String getCard_picture() {
            return card_picture;
        }

        public String getDescription() {
            return description;
        }

        public String getVersion() {
            return version;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getRegion() {
            return region;
        }

        public String getProvider() {
            return provider;
        }

        public String getSpace() {
            return space;
        }

        public int getDownload_count() {
            return download_count;
        }

        public String[] getApp_pictures() {
            return app_pictures;
        }
    }
}
