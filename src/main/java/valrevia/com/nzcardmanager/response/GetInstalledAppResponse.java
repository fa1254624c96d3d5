package valrevia.com.nzcardmanager.response;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;

/**
 * Answer carrying the installed applets, grouped by class.
 */
public class GetInstalledAppResponse {
    private ArrayList<AppletClassifyInfo> data;

    public ArrayList<AppletClassifyInfo> getData() {
        return data;
    }
}
