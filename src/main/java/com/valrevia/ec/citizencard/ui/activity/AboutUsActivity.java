/*
 * Shows the installed app version, opens bundled agreement and introduction pages, and runs a
 * manual update check. All taps go through one click handler. The version row sends a
 * latest-version query. Depending on the returned version code and update flag, it either hands
 * the download url and notes to UpdateManager or shows a toast.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.request.QueryLatestVersionRequest;
import com.valrevia.ec.citizencard.response.QueryLatestVersionResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.valrevia.ec.citizencard.util.UpdateManager;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.tv_appVersion)
    TextView tv_appVersion;

    @Override
    public int getContentViewId() {
        return R.layout.activity_aboutus;
    }

    @Override
    protected void init() {
        super.init();
        //当前展示版本号
        tv_appVersion.setText(AppUtil.getAppVersionName(this));
    }

    /**
     * The handler is bound by raw resource ids. The switch below acts on four views, and a click
     * on any other id has no effect.
     */
    @OnClick({2131755153, 2131755152, 2131755156, 2131755162, 2131755159, 2131755150})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.view_agreement:
                // Both asset pages open in WebViewActivity, which gets the page through the "url"
                // extra and its heading through "title".
                Intent inten = new Intent(this, WebViewActivity.class);
                inten.putExtra("url", "file:///android_asset/card_protocol.html");
                inten.putExtra("title", "用户协议");
                startActivity(inten);
                break;
            case R.id.view_appVersion://版本号
                //检查更新
                checkUpdate();
                break;
            case R.id.view_functionIntroduce://功能介绍
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/app_introduction.html");
                intent.putExtra("title", "功能介绍");
                startActivity(intent);
                break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        QueryLatestVersionRequest request = new QueryLatestVersionRequest();
        request.setOs(2);
        HttpCenter.queryLatestVersion(request, new HttpCenter.ActionListener<QueryLatestVersionResponse>() {
            @Override
            public void onSuccess(QueryLatestVersionResponse response) {
                int currentVersionCode = AppUtil.getVersionCode(AboutUsActivity.this);
                String version_code = response.getData().getVersion_code();//返回版本号  当前版本号(int)
                // The server sends the version code as a string, which is compared numerically
                // with the installed code. For example, "12" against an installed 11 counts as
                // newer. A value that is not an integer makes Integer.valueOf throw
                // NumberFormatException inside this callback.
                if (Integer.valueOf(version_code) > currentVersionCode) {   //有新版本
                    UpdateManager mUpdateManager;
                    // Only flags 1 and 2 start an update: 1 uses the three-argument UpdateManager
                    // and 2 passes an extra true. A newer version with flag 0 or any other value
                    // shows nothing, not even the up-to-date toast.
                    if (response.getData().getMandatory_update() != 0) {
                        if (response.getData().getMandatory_update() == 1) {
                            mUpdateManager = new UpdateManager(AboutUsActivity.this, response.getData().getDownload_url(), response.getData().getContent());
                            mUpdateManager.checkUpdateInfo();
                        } else if (response.getData().getMandatory_update() == 2) {
                            mUpdateManager = new UpdateManager(AboutUsActivity.this, response.getData().getDownload_url(), response.getData().getContent(), true);
                            mUpdateManager.checkUpdateInfo();
                        }
                    }
                } else {
                    toast("这已经是最新版本");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure, the server's error message is shown as it is.
                toast(errorMsg);
            }
        });
    }
}
