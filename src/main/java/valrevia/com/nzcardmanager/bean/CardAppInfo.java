package valrevia.com.nzcardmanager.bean;

/**
 * A card applet as the store and the installed list show it.
 */
public class CardAppInfo extends BaseBean {

    private String aid;
    private String name;
    private String icon;
    private String url;
    private String provider;
    private int download_count;
    /** 1 when the applet is on the card the store was asked for, else 0. */
    private int downloaded;
    /** 1 when the applet is disabled. */
    private int disabled;

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getProvider() {
        return provider;
    }

    public int getDownload_count() {
        return download_count;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public int getDisabled() {
        return disabled;
    }
}
