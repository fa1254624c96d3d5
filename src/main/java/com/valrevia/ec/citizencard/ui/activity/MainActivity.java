/*
 * Runs the app's four-tab home screen. init builds the tab bar, selects the first tab, shows a
 * dialog when MyApplication reports no network, and asks the server for the latest version,
 * handing a newer build to UpdateManager as an optional or forced update. Tab taps come back
 * through onItemClick, which shows a fragment from FragmentFactory keyed by the tab position.
 * onNewIntent stores the delivered intent, and onStart reads it once to open the password login
 * screen when asked, then clears it. onDestroy clears the fragment cache, saves the login state
 * and calls MyApplication.disconnect, in that order.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.QueryLatestVersionRequest;
import com.valrevia.ec.citizencard.response.QueryLatestVersionResponse;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.ui.fragment.BaseFragment;
import com.valrevia.ec.citizencard.ui.fragment.FragmentFactory;
import com.valrevia.ec.citizencard.ui.view.TabLayoutView;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.valrevia.ec.citizencard.util.UpdateManager;

public class MainActivity extends BaseActivity implements TabLayoutView.TabItemClickListener{
    @BindView(R.id.llTabLayout)
    TabLayoutView mTabLayout;
    /**
     * Intent delivered through onNewIntent and waiting for onStart; null means nothing is pending.
     */
    private Intent mIntent;
    /**
     * Both guide dialogs are created on first use and reused on later calls; this one takes no
     * url, the next one forwards a url to the guide screen.
     */
    private MyDialog1 connectGuideDialog;
    private MyDialog1 appletConnectGuideDialog;
    /**
     * True only during the interruptTimeForExit window after a first back press, so a second press
     * inside it leaves the screen.
     */
    private boolean flag_exit = false;
    private int interruptTimeForExit = 5000;
    /**
     * Created with the activity, so the reset Runnable posted in onBackPressed runs on the thread
     * that created this activity.
     */
    private Handler handler = new Handler();

    @Override
    public int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // gray66 is passed as each tab's normal text color and appColor as its selected color.
        int appColor = getResources().getColor(R.color.appColor);
        int gray66Color = getResources().getColor(R.color.gray66);
        mTabLayout.setTabItemClickListener(this);
        // The order of these four calls fixes the positions 0 to 3 that onItemClick hands to
        // FragmentFactory: home, life, card manager, mine. Only home gets true as its last
        // argument.
        mTabLayout.addTabItem(mTabLayout.newTabItemView(this.getResources().getString(R.string.home), gray66Color, appColor, R.mipmap.homedefault, R.mipmap.homeselected, true));
        mTabLayout.addTabItem(mTabLayout.newTabItemView(this.getResources().getString(R.string.life), gray66Color, appColor, R.mipmap.lifedefault, R.mipmap.lifeselected, false));
        mTabLayout.addTabItem(mTabLayout.newTabItemView(this.getResources().getString(R.string
                .card_manager), gray66Color, appColor, R.mipmap.appdefault, R.mipmap.appselected, false));
        mTabLayout.addTabItem(mTabLayout.newTabItemView(this.getResources().getString(R.string.mine), gray66Color, appColor, R.mipmap.mimedefault, R.mipmap.mimeselected, false));
        // Calls the listener method directly so the home tab is highlighted and its fragment is
        // shown as soon as the screen opens.
        onItemClick(0);

        //检查网络状态及更新版本
        checkNetState();
        checkUpdate();
    }

    /**
     * The return value is ignored by init, so the update check below runs even when no network is
     * reported.
     */
    private boolean checkNetState() {
        if(!MyApplication.isHaveNet){
            showMessageDialog("无网络连接", "知道了");
            return false;
        }
        return true;
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        QueryLatestVersionRequest versionRequest = new QueryLatestVersionRequest();
        versionRequest.setOs(2);
        HttpCenter.queryLatestVersion(versionRequest, new HttpCenter.ActionListener<QueryLatestVersionResponse>() {
            @Override
            public void onSuccess(QueryLatestVersionResponse response) {
                // Example: server version_code "12" against installed 11 with mandatory_update 1
                // builds a plain UpdateManager; with 2 it passes true as the extra argument.
                // Mandatory 0, any other value, or a server code not above 11 does nothing.
                int versionCode = AppUtil.getVersionCode(MainActivity.this);
                // mandatory_update: 0 = no update, 1 = normal update, 2 = forced update
                if (Integer.valueOf(response.getData().getVersion_code()) > versionCode
                        && response.getData().getMandatory_update() != 0) {
                    if (response.getData().getMandatory_update() == 1) {
                        UpdateManager mUpdateManager = new UpdateManager(MainActivity.this, response.getData().getDownload_url(), response.getData().getContent());
                        mUpdateManager.checkUpdateInfo();
                    } else if (response.getData().getMandatory_update() == 2) {
                        UpdateManager mUpdateManager = new UpdateManager(MainActivity.this, response.getData().getDownload_url(), response.getData().getContent(), true);
                        mUpdateManager.checkUpdateInfo();
                    }
                }
            }

            // A failed version query is dropped with no message and no retry.
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntent = intent;
    }

    /**
     * Confirm dismisses the dialog and opens ConnectCardGuideActivity with the url as the "url"
     * extra; cancel only dismisses. Both cancel routes are switched off, so the user has to press
     * a button.
     */
    public void showDialogAskToConnectGuide(final String url){
        if(appletConnectGuideDialog == null){
            appletConnectGuideDialog = new MyDialog1(MainActivity.this, R.layout.mydialog);
            appletConnectGuideDialog.setCancelable(false);
            appletConnectGuideDialog.setCanceledOnTouchOutside(false);
            appletConnectGuideDialog.setMessage("尚未连接蓝牙SIM卡，点击确定连接!");
        }
        // Set on every call, so the guide gets the url of the applet tapped last.
        appletConnectGuideDialog.setBtnOnClickListener(
                new View.OnClickListener() {@Override public void onClick(View v) {
                    appletConnectGuideDialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, ConnectCardGuideActivity.class);
                    intent.putExtra("url",url);
                    MainActivity.this.startActivity(intent);
                }
                },
                new View.OnClickListener() {@Override public void onClick(View v) {
                    appletConnectGuideDialog.dismiss();
                }});
        appletConnectGuideDialog.show();
    }

    /**
     * Unlike the url variant, the listeners are set once at creation, because nothing in them
     * changes between calls.
     */
    public void showDialogAskToConnectGuide(){
        if(connectGuideDialog == null){
            connectGuideDialog = new MyDialog1(MainActivity.this, R.layout.mydialog);
            connectGuideDialog.setCancelable(false);
            connectGuideDialog.setCanceledOnTouchOutside(false);
            connectGuideDialog.setMessage("尚未连接蓝牙SIM卡，点击确定连接!");
            connectGuideDialog.setBtnOnClickListener(
                    new View.OnClickListener() {@Override public void onClick(View v) {
                        connectGuideDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, ConnectCardGuideActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                    },
                    new View.OnClickListener() {@Override public void onClick(View v) {
                        connectGuideDialog.dismiss();
                    }});
        }
        connectGuideDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acts only on an intent stored by onNewIntent and clears it afterwards, so returning to
        // this screen later does not open login again; login opens only when the "goToLogin" extra
        // is true.
        if(mIntent != null && mIntent.getAction() != Intent.ACTION_MAIN){
            if(mIntent.getBooleanExtra("goToLogin",false)){
                Intent intent = new Intent(this,PwdLoginActivity.class);
                startActivity(intent);
            }
            mIntent = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Highlights the tab first, then swaps the fragment into R.id.frame, using the position as
        // its tag, e.g. "2" for the card manager tab.
        mTabLayout.onItemChoose(position);
        BaseFragment fragment = FragmentFactory.getInstace().getFragment(position);
        fragmentManager(R.id.frame, fragment, position + "");
    }

    /**
     * Returns true after starting PwdLoginActivity when MyApplication.isLogin is false, and false
     * with no side effect when a user is logged in.
     */
    public boolean isNeedLogin() {
        boolean flag = false;
        if (!MyApplication.isLogin) {
            startActivity(new Intent(this, PwdLoginActivity.class));
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment cache is cleared first, then the current login flag and user info are
        // saved, and only then is MyApplication disconnected.
        FragmentFactory.getInstace().clear();
        MyApplication.saveLoginInfo(MyApplication.isLogin,MyApplication.mUserInfo);
        MyApplication.disconnect();
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 0 s and 3 s leave the screen through super.onBackPressed; presses at
        // 0 s and 6 s show the toast twice, because the posted Runnable reset the flag at 5 s.
        if (flag_exit) {
            super.onBackPressed();
        }else {
            flag_exit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flag_exit=false;
                }
            },interruptTimeForExit);
        }
    }

}
