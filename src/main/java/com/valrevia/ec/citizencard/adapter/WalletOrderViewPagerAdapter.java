/*
 * Supplies the four pages of the wallet record view pager. Each page is a new WalletRecordFragment
 * whose filter is a comma-separated string of order type codes, and each has a matching tab title.
 * getItem and getPageTitle switch on the same positions, so page and tab line up: position 0
 * combines "03,04,05", while positions 1 to 3 take "05", "04" and "03" one at a time.
 */
package com.valrevia.ec.citizencard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrevia.ec.citizencard.ui.fragment.WalletRecordFragment;

public class WalletOrderViewPagerAdapter extends FragmentStatePagerAdapter {

    public WalletOrderViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call; setType is called only for positions 0 to 3.
        WalletRecordFragment fragment = new WalletRecordFragment();
        switch (position) {
            //全部记录
            case 0:
                fragment.setType("03,04,05");
                break;
            //缴费记录
            case 1:
                fragment.setType("05");
                break;
            //充值记录
            case 2:
                fragment.setType("04");
                break;
            //提现记录
            case 3:
                fragment.setType("03");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This must match the cases in getItem and getPageTitle. Any position added without a new
        // case gets a fragment with no type and an empty title.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            //全部记录
            case 0:
                title = "全部";
                break;
            //缴费记录
            case 1:
                title = "缴费";
                break;
            //充值记录
            case 2:
                title = "充值";
                break;
            //提现记录
            case 3:
                title = "提现";
                break;
        }
        return title;
    }
}
