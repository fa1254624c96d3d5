/*
 * At startup this initializes the push, UI, toast and analytics libraries. It restores login,
 * token, seid and Bluetooth values from preferences, creates the ValreviaSim handle and records
 * whether a network is up. Each save method writes both the static field and its preference entry,
 * so the next launch restores the same values. Bluetooth results flow from the SDK callback into
 * Runnable lists that connect(Runnable, Runnable) fills. Those lists and mValreviaSim exist only
 * after onCreate has run, so the static connect methods must not be called earlier.
 */
package com.valrevia.ec.citizencard.app;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.captainjacksparrow.util.PreferencesUtil;
import com.captainjacksparrow.util.ToastUtils;
import com.captainjacksparrow.util.UiUtil;
import com.google.gson.Gson;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.receiver.MyReceiver;
import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;

/**
 * Holds login, token, seid and Bluetooth state in static fields restored from preferences at
 * startup, plus the shared ValreviaSim handle.
 */
public class MyApplication extends MultiDexApplication
{
    private static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    /**
     * This is null until onCreate runs.
     */
    public static Context sContext;
    private MyReceiver myReceiver;
    public static ValreviaSim mValreviaSim;
    //是否登录
    public static boolean isLogin = false;
    //蓝牙设备是否已经连接
    public static boolean isConnect = false;
    //是否有网络
    public static boolean isHaveNet = false;
    //蓝牙名称
    public static String bleName = "";
    //蓝牙Code
    public static String bleCode = "";
    //用户信息
    public static String token;
    public static String seid;
    /**
     * This is filled at startup only when isLogin is true; otherwise it stays null until
     * saveLoginInfo sets it.
     */
    public static UserInfo mUserInfo;
    //蓝牙已经连接时的回调
    public static ArrayList<Runnable> bleConnectActions;
    //断开连接时回调
    public static ArrayList<Runnable> bleDisconnectActions;
    //连接回调
    private static  Runnable bleConnectAction;
    //连接超时时回调
    private static  Runnable bleConnectTimeOutAction;

    /**
     * One shared Gson instance is handed out by getGson.
     */
    private static Gson sGson = new Gson();

    @Override
    public void onCreate()
    {
        super.onCreate();
        sContext = this;
        //极光推送初始化
        JPushInterface.init(this);
        UiUtil.init(this);
        ToastUtils.init(getApplicationContext());
        // These keys must match the ones the save methods write.
        isLogin = PreferencesUtil.get("isLogin", false);
        bleName = PreferencesUtil.get("bleName", "");
        bleCode = PreferencesUtil.get("bleCode", "");

        token = PreferencesUtil.get("token", "");
        //领卡seid
        seid = PreferencesUtil.get("seid", "");
        if (isLogin)
        {
            mUserInfo = PreferencesUtil.getObject("userinfo", UserInfo.class);
        }

        UMConfigure.init(this, UMENG_APPKEY, "xiaomi_channel", UMConfigure.DEVICE_TYPE_PHONE, null);
        // initValreviaSim creates the Runnable lists only after the SDK handle, at the end of that
        // method.
        initValreviaSim();
        getNetInfo();
    }

    private void getNetInfo()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The network counts as available if either mobile or Wi-Fi is connected. A null
        // NetworkInfo counts as not connected.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected()))
        { // 当前网络不可用
            isHaveNet = false;
        } else
        { // 网络可用
            isHaveNet = true;
        }

        //注册广播接收网络变化通知
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new MyReceiver();
        // This method only sets the starting value of isHaveNet; later connectivity broadcasts go
        // to MyReceiver.
        registerReceiver(myReceiver, intentFilter);

    }

    public static void saveBleParams(String _bleName, String _bleCode)
    {
        bleName = _bleName;
        bleCode = _bleCode;
        PreferencesUtil.put("bleName", bleName);
        PreferencesUtil.put("bleCode", bleCode);
    }

    public static void saveSeid(String _seid)
    {
        seid = _seid;
        PreferencesUtil.put("seid", seid);
    }

    public static void saveToken(String _token)
    {
        token = _token;
        PreferencesUtil.put("token", token);
    }

    /**
     * 保存登录响应的用户信息
     */
    public static void saveLoginInfo(boolean _isLogin, UserInfo userInfo)
    {
        isLogin = _isLogin;
        PreferencesUtil.put("isLogin", isLogin);
        // On logout, the Bluetooth name and code, the seid and the token are reset to empty
        // strings in memory and in preferences. On login, the token is taken from userInfo when
        // one is given.
        if (!isLogin)
        {
            userInfo = null;
            //只在注销成功后才需要清空这些信息
            saveBleParams("", "");
            saveSeid("");
            saveToken("");
        } else
        {
            if (userInfo != null)
                saveToken(userInfo.getToken());
        }
        // On logout, mUserInfo becomes null and the stored "userinfo" entry is left untouched.
        // This is harmless at startup, because onCreate reads that entry only when isLogin is
        // true.
        mUserInfo = userInfo;
        if (mUserInfo != null)
        {
            PreferencesUtil.putObject("userinfo", mUserInfo);
        }
    }

    public static Gson getGson()
    {
        return sGson;
    }

    private void initValreviaSim()
    {
        mValreviaSim = ValreviaSim.initialize(this, new ValreviaSimCallback()
        {
            @Override
            public void onMsgBack(String s, String s1)
            {

            }

            @Override
            public void onMsgBack(byte[] bytes)
            {

            }

            @Override
            public void onMsgWrite(int n)
            {

            }

            @Override
            public void onConnectionStateChange(int state)
            {
                switch (state)
                {
                    //已连接
                    case ValreviaSim.BLE_CONNECT_SUCCESS:
                        isConnect = true;
                        // Every registered connect action runs, but only the latest
                        // bleConnectAction is removed afterwards. Any earlier entries stay in the
                        // list and run again on the next successful connection.
                        for (Runnable runnable : bleConnectActions)
                        {
                            runnable.run();
                        }
                        //执行完之后马上移除
                        bleConnectActions.remove(bleConnectAction);
                        // Clearing the timeout action stops a later timeout from firing a stale
                        // handler after this success.
                        bleConnectTimeOutAction = null;
                        break;
                    //已断开
                    case ValreviaSim.BLE_DISCONNECTED:
                        isConnect = false;
                        // Disconnect actions are never removed here, so each one runs on every
                        // disconnect.
                        for (Runnable runnable : bleDisconnectActions)
                        {
                            runnable.run();
                        }
                        break;
                    //当前连接超时
                    case 27:
                        // On timeout, the pending timeout action runs if one is set. The latest
                        // connect action is then dropped so a later success will not run it.
                        if (bleConnectTimeOutAction != null)
                            bleConnectTimeOutAction.run();
                        //执行完之后马上移除
                        bleConnectActions.remove(bleConnectAction);
                        break;

                    default:
                        break;
                }

            }

        });
        mValreviaSim.setSdkParams(false, false, 0);

        bleConnectActions = new ArrayList<Runnable>();
        bleDisconnectActions = new ArrayList<Runnable>();
    }

    /**
     * isConnect is updated only by the SDK callback, so close is skipped unless a success was
     * reported and no disconnect has been reported since.
     */
    public static void disconnect(){
        /*  关闭设备 */
        if(isConnect)
            mValreviaSim.close();
    }

    public static void connect(){
        // This reuses the stored bleName and bleCode and registers no callbacks.
        mValreviaSim.connect(bleName,bleCode);
    }

    /**
     * 连接按钮监听
     */
    public static void connect(Runnable _bleConnectAction, Runnable _bleConnectTimeOutAction){
        // A null connect action is not added, but it still replaces bleConnectAction. In that case
        // the later remove calls find nothing, while an action left over from an earlier call
        // stays in the list.
        if(_bleConnectAction != null)
            bleConnectActions.add(_bleConnectAction);
        bleConnectAction = _bleConnectAction;
        bleConnectTimeOutAction =  _bleConnectTimeOutAction;
        mValreviaSim.connect(bleName,bleCode);
    }
}
