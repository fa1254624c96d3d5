/*
 * Base screen that every activity here extends. onCreate makes the status bar translucent with
 * dark icons and registers with Router, then runs a fixed sequence: initBeforeView, layout
 * inflation, optional fitsSystemWindows, ButterKnife binding, init and loadDatas. Subclasses
 * supply the layout id and fill in those hooks. Shared helpers cover tag-based fragment switching,
 * a single reusable loading dialog, message and login-expired dialogs, toasts that are skipped
 * while finishing, keyboard hiding and slide animations on every start and finish. Router
 * registration is undone in onDestroy, and the analytics session follows onResume and onPause.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.LoadingDialog;
import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.ui.fragment.BaseFragment;
import com.zallanex.router.Router;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有activity的父类
 *
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created lazily by the first showLoadingDialog call and reused afterwards, so the layout id
     * passed on that first call is the one kept for this activity's lifetime.
     */
    private LoadingDialog mLoadingDialog;
    private FragmentManager mFragmentManager;
    /**
     * Fragment last made visible by fragmentManager; it is hidden on the next switch.
     */
    private Fragment showFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        Router.instance().register(this);
        // Runs before setContentView, so a subclass can change window settings before its layout
        // is inflated.
        initBeforeView();
        setContentView(getContentViewId());
        if (getFitsSystemWindowsFlag() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The first child of android.R.id.content is the root of the subclass layout, or null
            // when nothing was inflated.
            ViewGroup content = findViewById(android.R.id.content);
            View parentView = content.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true); // true:状态栏会有背景颜色..不能遮盖住状态栏
            }
        }
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Binding must follow setContentView so the views exist, and precede init so subclass
        // hooks can use the bound fields.
        ButterKnife.bind(this);
        mFragmentManager = getSupportFragmentManager();
        init();
        loadDatas();
    }

    /**
     * Subclasses return true to make their root view pad itself below the translucent status bar.
     */
    protected boolean getFitsSystemWindowsFlag() {
        return false;
    }

    protected void initBeforeView() {

    }

    /**
     * 返回activity布局的view ID
     */
    public abstract int getContentViewId();

    protected void startActivityAnim() {
        this.overridePendingTransition(R.anim.activity_leftin, R.anim.activity_leftout);
    }

    protected void finishActivityAnim() {
        this.overridePendingTransition(R.anim.activity_rightin, R.anim.activity_rightout);
    }

    /**
     * Every launch from a subclass goes through here; the transition override must come right
     * after the start call to apply to it.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        startActivityAnim();
    }

    @Override
    public void finish() {
        super.finish();
        finishActivityAnim();
    }

    /**
     * Switches the container to the fragment with the given tag: it hides the current one, then
     * shows an existing fragment with that tag, or adds the passed instance if none exists. For
     * tabs A, then B, then A again, the third call finds A by tag and shows it, and the new A
     * instance passed in is ignored.
     */
    protected void fragmentManager(int resid, BaseFragment fragment, String tag) {

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (showFragment != null) {
            fragmentTransaction.hide(showFragment);//隐藏当前的Fragment
        }
        Fragment mFragment = mFragmentManager.findFragmentByTag(tag);//根据Tag寻找fragment
        if (mFragment != null) {
            fragmentTransaction.show(mFragment);//显示查找到的Fragment
        } else {
            mFragment = fragment;//如果查找为空，就将当前的fragment添加加进去
            fragmentTransaction.add(resid, mFragment, tag);
        }
        showFragment = mFragment;
        fragmentTransaction.commit();
    }

    protected void init() {

    }

    protected void loadDatas() {

    }

    /**
     * Skipped while finishing, so late async callbacks do not toast over a closing screen.
     */
    public void toast(String message) {
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Router.instance().unregister(this);
    }

    /**
     * Hides the soft keyboard only when some view in the window holds focus, because its window
     * token is needed.
     */
    protected void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示登录信息超时提示
     */
    private void showDialogLoginOutofDate() {
        // By default, dismissing the dialog finishes the activity. The confirm button swaps in a
        // listener so that dismissing opens MainActivity with goToLogin set instead. The cancel
        // button closes the activity.
        final MyDialog1 myDialog1 = new MyDialog1(BaseActivity.this, R.layout.mydialog);
        myDialog1.setMessage("您的登录信息已过期\n请重新登录");
        myDialog1.setBtnText("确定", "取消");
        myDialog1.setCanceledOnTouchOutside(false);
        myDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        myDialog1.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                        intent.putExtra("goToLogin", true);
                        startActivity(intent);
                    }
                });
                myDialog1.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog1.dismiss();
                finish();
            }
        });
        myDialog1.show();
    }

    public void showMessageDialog(String content, String btn_text) {
        MessageDialog msgDialog = new MessageDialog(this, R.layout.msgdialog);
        msgDialog.setButtonText(btn_text);
        msgDialog.setMessage(content);
        msgDialog.setNoTitle();
        msgDialog.show();
    }

    /**
     * Clears the saved login state before asking the user to log in again; does nothing once the
     * activity is finishing.
     */
    public void checkTheTokenOutOfDate() {
        if (!isFinishing())
        {
            MyApplication.saveLoginInfo(false,null);
            showDialogLoginOutofDate();
        }
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(R.layout.view_tips_loading3,msg, false, true);
    }


    /**
     * Later calls update the message and cancel flags of the existing dialog and show it only if
     * hidden, so repeated calls such as progress updates change its text without stacking dialogs.
     */
    public void showLoadingDialog(int layoutId,String msg, boolean touchOutSideCancel, boolean cancelable) {

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this,layoutId,msg);
        }

        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setCanceledOnTouchOutside(touchOutSideCancel);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setMessage(msg);
        if (!mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }


    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; paired with MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
