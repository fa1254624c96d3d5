package com.valrevia.ec.citizencard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrevia.ec.citizencard.ui.fragment.ApplicationListFragment;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;

/**
 * One applet list page per classification, for the province and city set last; the page titles
 * are the classification names for the TabLayout.
 */
public class ApplicationListViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<AppletClassifyInfo> mClassifyInfos = new ArrayList<>();
    private String provinceCode;
    private String cityCode;

    public ApplicationListViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Takes a copy, since the caller clears and refills its list for the next region.
     */
    public void setTitlesAndDatas(ArrayList<AppletClassifyInfo> classifyInfos) {
        mClassifyInfos = new ArrayList<>(classifyInfos);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return ApplicationListFragment.newInstance(mClassifyInfos.get(position), provinceCode, cityCode);
    }

    @Override
    public int getCount() {
        return mClassifyInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mClassifyInfos.get(position).getClassify_name();
    }
}
