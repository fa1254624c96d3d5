/*
 * Shows downloadable card applets in scrollable tabs, one tab per applet classification, for a
 * chosen province and city. On load it requests the province/city list to build the city picker.
 * It also requests classifications for the province and city codes saved in preferences, falling
 * back to "14" and "592". Each successful classification response rebuilds the pager behind a
 * leading "全部" tab. Picking a city repeats the request and saves the new codes and label. onStart
 * requests again when the emptiness of MyApplication.seid has changed since it was last checked.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.ApplicationListViewPagerAdapter;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.CityObj;
import com.valrevia.ec.citizencard.bean.ProvinceObj;
import com.valrevia.ec.citizencard.response.GetProvinceListResponse;
import com.valrevia.ec.citizencard.ui.dialog.CityPickerDialog;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.valrevia.ec.citizencard.util.TabLayoutUtils;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.request.GetAppletClassifyRequest;
import valrevia.com.nzcardmanager.response.GetAppletClassifyResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

public class ApplicationDownLoadActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.fill_add)
    TextView tvChooseCity;

    /**
     * Optional classification id from the launching intent; once tabs exist, the pager jumps to
     * the tab whose classify_id equals it.
     */
    private String classifyId;

    /**
     * Shared list reused for every classification response; it is cleared on each success so tabs
     * from an earlier region do not pile up.
     */
    private ArrayList<AppletClassifyInfo> appletClassifyInfoList = new ArrayList<AppletClassifyInfo>();
    /**
     * Province list from the server, null until the list request succeeds; picker positions index
     * into it, so it must keep the order of the arrays handed to the picker.
     */
    private ArrayList<ProvinceObj> mCitys;
    private ApplicationListViewPagerAdapter mPagerAdapter;
    private NZCardManager mCardManager;
    /**
     * Last observed state of whether MyApplication.seid was non-empty, compared in onStart to
     * detect a change.
     */
    private boolean isHaveSeid;
    /**
     * Stays null until the province list loads, so the chooser click must check it before showing.
     */
    private CityPickerDialog cityPickerDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_application_download;
    }

    @Override
    protected void loadDatas() {
        // The city chooser label is hidden here, so the picker is reached only if this view is
        // made visible again.
        tvChooseCity.setVisibility(View.GONE);
        classifyId = getIntent().getStringExtra("classifyId");

        //保存及设置省市
        tvChooseCity.setTextColor(getResources().getColor(R.color.app_orange));
        // Shows the saved "province/city" label, or "选择城市" when no city has been saved yet.
        tvChooseCity.setText(PreferencesUtil.get("cityName","选择城市"));

        // Asynchronous; the picker exists only after this request succeeds, and a failure just
        // toasts.
        getCityInfo();
        // The card manager and pager adapter must both exist before the request below, because
        // getCardApplicationInfo uses both.
        mCardManager = new NZCardManager();

        mPagerAdapter = new ApplicationListViewPagerAdapter(getSupportFragmentManager());

        // Records the current seid state so onStart can tell whether it changed while this screen
        // was away.
        isHaveSeid = TextUtils.isEmpty(MyApplication.seid) ? false : true;

        // Uses the last saved region, falling back to the default codes on first use.
        getCardApplicationInfo(PreferencesUtil.get("provinceCode","14"),PreferencesUtil.get("cityCode","592"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads only when the seid state flipped, for example empty at load and set by the time
        // the screen returns; the flag is updated first, so each change triggers one reload.
        if(isHaveSeid != (!TextUtils.isEmpty(MyApplication.seid))){
            isHaveSeid = TextUtils.isEmpty(MyApplication.seid) ? false : true;
            getCardApplicationInfo(PreferencesUtil.get("provinceCode","14"),PreferencesUtil.get("cityCode","592"));
        }
    }

    private void getCityInfo() {
        HttpCenter.queryProvinceCityList(new HttpCenter.ActionListener<GetProvinceListResponse>() {
            @Override
            public void onSuccess(GetProvinceListResponse response) {
                // With null data no picker is built, so tapping the chooser does nothing.
                if (response.getData() != null) {
                    mCitys = response.getData();
                    String[] pros = new String[mCitys.size()];
                    // Jagged array with one row per province; a province whose city list is null
                    // keeps a null row.
                    String[][] citys = new String[mCitys.size()][];
                    for (int i = 0; i < mCitys.size(); i++) {

                        pros[i] = mCitys.get(i).getName();

                        if (mCitys.get(i).getCitys() != null) {
                            String[] city = new String[mCitys.get(i).getCitys().size()];
                            for (int j = 0; j < mCitys.get(i).getCitys().size(); j++) {
                                city[j] = mCitys.get(i).getCitys().get(j).getName();
                            }
                            citys[i] = city;
                        }
                    }

                    initCityPicker(pros, citys);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                ErrorToastUtil.toast(ApplicationDownLoadActivity.this, errorCode, errorMsg);
            }
        });
    }

    /**
     * Builds the bottom dialog from parallel name arrays; the positions it reports map straight
     * back into mCitys and that province's city list.
     */
    private void initCityPicker(String[] pros, String[][] citys) {
        cityPickerDialog = new CityPickerDialog(this, R.style.BottomEnterDialog);
        cityPickerDialog.setUpData(pros, citys);
        cityPickerDialog.setOnCityChoosedCallback(new CityPickerDialog.OnCityChoosedCallback() {
            @Override
            public void onCityChoosed(int provincePosition, int cityPosition) {
                // Reloads the tabs for the TSM codes of the chosen province and city rather than
                // their display names.
                getCardApplicationInfo(mCitys.get(provincePosition).getTsm_province_code(), mCitys.get(provincePosition).getCitys().get(cityPosition).getTsm_city_code());
                tvChooseCity.setText(mCitys.get(provincePosition).getName() + "/" + mCitys.get(provincePosition).getCitys().get(cityPosition).getName());

                //更改省市时，保存省市
                PreferencesUtil.put("provinceCode", mCitys.get(provincePosition).getTsm_province_code());
                // Saved codes and label are what loadDatas and onStart read next time, so the
                // chosen region persists across visits.
                PreferencesUtil.put("cityCode",mCitys.get(provincePosition).getCitys().get(cityPosition).getTsm_city_code());
                // Stores the displayed text, e.g. "Province/City", so the label can be restored
                // exactly.
                PreferencesUtil.put("cityName",tvChooseCity.getText().toString());
            }
        });
    }

    /**
     * 获取云应用分类
     *
     * @param provinceCode
     * @param cityCode
     */
    private void getCardApplicationInfo(String provinceCode, String cityCode) {
        // The pager adapter receives the same codes before the asynchronous call starts.
        GetAppletClassifyRequest mRequest = new GetAppletClassifyRequest();
        mRequest.setTsm_province_code(provinceCode);
        mRequest.setTsm_city_code(cityCode);
        mPagerAdapter.setProvinceCode(provinceCode);
        mPagerAdapter.setCityCode(cityCode);
        mCardManager.getAppletClassifyInfo(mRequest, new NZCardManager.ActionListener<GetAppletClassifyResponse>() {
            @Override
            public void onSuccess(GetAppletClassifyResponse getAppletClassifyResponse) {
                // Rebuilds the list with a synthetic first entry named "全部" that has no
                // classify_id, followed by the server's classes; for example, 3 returned classes
                // give 4 tabs.
                appletClassifyInfoList.clear();
                AppletClassifyInfo classifyInfo = new AppletClassifyInfo();
                classifyInfo.setClassify_name("全部");
                appletClassifyInfoList.add(classifyInfo);
                // A null data list still leaves the single "全部" tab.
                if (getAppletClassifyResponse.getData() != null) {
                    appletClassifyInfoList.addAll(getAppletClassifyResponse.getData());
                }
                addTitleData(appletClassifyInfoList);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                ErrorToastUtil.toast(ApplicationDownLoadActivity.this, errorCode, errorMsg);
            }
        });
    }

    /**
     * Runs on every successful response; it reattaches the adapter and re-links the TabLayout, so
     * the tabs are rebuilt from the new list each time.
     */
    private void addTitleData(ArrayList<AppletClassifyInfo> appletClassifyInfoList) {
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mPagerAdapter.setTitlesAndDatas(appletClassifyInfoList);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        //利用反射获取TabLayout中的属性，tabLayout.mTabMinWidth
        TabLayoutUtils.reflex(mTabLayout, AppUtil.getPhoneScreenSize(this)[0]);
        // The "全部" entry has no id, so only a server class can match; with no match the pager
        // keeps its default page.
        if (!TextUtils.isEmpty(classifyId)) {
            for (int i = 0; i < appletClassifyInfoList.size(); i++) {
                if (classifyId.equals(appletClassifyInfoList.get(i).getClassify_id())) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.fill_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fill_add:
                // The dialog is null when the province list has not loaded or failed.
                if (cityPickerDialog != null) {
                    cityPickerDialog.show();
                }
                break;
        }
    }


}
