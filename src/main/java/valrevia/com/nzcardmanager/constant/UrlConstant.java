/*
 * Defines the server endpoint URLs, each built by appending a path under /card to one base
 * address. Changing BASE_URL therefore moves every endpoint together. The constants are resolved
 * when the class loads and are not read from configuration, so they cannot change at runtime.
 */
package valrevia.com.nzcardmanager.constant;

public class UrlConstant {

    public static final String BASE_URL = "https://203.0.113.10:8000";

    public static final String GET_APPLET_CLASSIFY = BASE_URL + "/card/getAppletClassify";//获取小应用分类接口
    public static final String GET_CARD_SPACE_INFO = BASE_URL + "/card/getCardSpaceInfo";//获取卡空间信息
    public static final String GET_CARD_APPSTORE = BASE_URL + "/card/getAppletStore";//获取小应用商城信息接口

    public static final String GET_INSTALLED_APP = BASE_URL + "/card/getInstalledApplet";
    public static final String GET_PRESET_APP = BASE_URL + "/card/queryPresetApplet";

    public static final String GET_HISTORY_APP = BASE_URL + "/card/getHistoryApplet";
    public static final String GET_CARDAPP_DETAILINFO = BASE_URL + "/card/getAppletInfo";// 获取小应用详细信息接口


    public static final String DOWNLOAD_CARDAPP = BASE_URL + "/card/downloadApplet";// 小应用下载接口
    public static final String DELETE_CARDAPP = BASE_URL + "/card/removeApplet";//  小应用删除接口

    public static final String GET_BLE_INFO = BASE_URL + "/card/getBluetoothInfo";//   获取卡蓝牙名称、蓝牙密  接口

}
