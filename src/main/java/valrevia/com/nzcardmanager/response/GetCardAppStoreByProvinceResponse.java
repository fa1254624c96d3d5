/*
 * One store page, read by Gson from the answer's "data" member; rows holds that page's applets and
 * is null when absent.
 */
package valrevia.com.nzcardmanager.response;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.CardAppInfo;

/**
 * Answer carrying one page of the applet store.
 */
public class GetCardAppStoreByProvinceResponse {
    private Page data;

    public Page getData() {
        return data;
    }

    public static class Page {
        private ArrayList<CardAppInfo> rows;

        public ArrayList<CardAppInfo> getRows() {
            return rows;
        }
    }
}
