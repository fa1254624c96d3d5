package valrevia.com.nzcardmanager.bean;

import java.util.ArrayList;

/**
 * An applet class; in the installed list it also carries the installed applets of that class.
 */
public class AppletClassifyInfo extends BaseBean {

    private String classify_id;
    private String classify_name;
    private String classify_icon_url;
    private ArrayList<CardAppInfo> list_app;

    public String getClassify_id() {
        return classify_id;
    }

    public String getClassify_name() {
        return classify_name;
    }

    public void setClassify_name(String classify_name) {
        this.classify_name = classify_name;
    }

    public String getClassify_icon_url() {
        return classify_icon_url;
    }

    public ArrayList<CardAppInfo> getList_app() {
        return list_app;
    }
}
