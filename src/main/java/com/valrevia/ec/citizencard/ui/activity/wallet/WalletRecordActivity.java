/*
 * Shows wallet transaction records as tabbed pages. A WalletOrderViewPagerAdapter supplies the
 * pages to the ViewPager, and the TabLayout is tied to that pager so tab taps and swipes stay in
 * step.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.WalletOrderViewPagerAdapter;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.TabLayoutUtils;

/**
 * Description 钱包交易记录页面
 */
public class WalletRecordActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private WalletOrderViewPagerAdapter mWalletOrderViewPagerAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_wallet_record;
    }

    @Override
    protected void init() {
        super.init();
        mWalletOrderViewPagerAdapter = new WalletOrderViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mWalletOrderViewPagerAdapter);
        // The adapter must be set first, because setupWithViewPager builds the tabs from the
        // pager's adapter and its page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // Hands the tab layout and the first value from AppUtil.getPhoneScreenSize to
        // TabLayoutUtils.reflex.
        TabLayoutUtils.reflex(mTabLayout, AppUtil.getPhoneScreenSize(this)[0]);
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        finish();
    }

}
