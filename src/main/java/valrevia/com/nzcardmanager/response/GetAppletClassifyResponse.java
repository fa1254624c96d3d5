/*
 * Gson fills data from the answer's "data" member; it stays null when the answer has none.
 */
package valrevia.com.nzcardmanager.response;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;

/**
 * Answer carrying the applet classes.
 */
public class GetAppletClassifyResponse {
    private ArrayList<AppletClassifyInfo> data;

    public ArrayList<AppletClassifyInfo> getData() {
        return data;
    }
}
