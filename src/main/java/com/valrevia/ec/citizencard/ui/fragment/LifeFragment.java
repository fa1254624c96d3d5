/*
 * Shows the current city's weather and today's date, and links to the service screens. On load the
 * Baidu location client is set up and the needed permissions are requested; location starts only
 * when all of them are granted. Each location fix stores the city in cityName and, if it is
 * present, queries the weather service through HttpCenter. A successful reply fills the text views
 * and picks a background and icon from the day's weather id. An empty city, a non-"200" result
 * code or a failed request instead reveals the refresh panel, and tapping that panel restarts
 * location, which repeats the whole chain.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.captainjacksparrow.util.TimeUtils;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.weather.CurrentWeather;
import com.valrevia.ec.citizencard.bean.weather.TodayWeather;
import com.valrevia.ec.citizencard.response.WeatherResponse;
import com.valrevia.ec.citizencard.response.result.WeatherResult;
import com.valrevia.ec.citizencard.ui.activity.LifeFunctionActivity;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class LifeFragment extends BaseFragment {

    @BindView(R.id.tv_city)
    TextView tv_city;

    @BindView(R.id.img_weather)
    ImageView img_weather;

    @BindView(R.id.tv_temperature)
    TextView tv_current_temperature;

    @BindView(R.id.tv_weather)
    TextView tv_weather;

    @BindView(R.id.tv_today_temperature)
    TextView tv_today_temperature;

    @BindView(R.id.tv_wind_direction)
    TextView tv_wind_direction;

    @BindView(R.id.tv_wind_power)
    TextView tv_wind_power;

    @BindView(R.id.tv_humidity)
    TextView tv_humidity;


    @BindView(R.id.tv_seeing)
    TextView tv_seeing;

    @BindView(R.id.tv_date)
    TextView tv_date;

    @BindView(R.id.view_refresh)
    View view_refresh;

    @BindView(R.id.tv_refresh_notice)
    TextView tv_refresh_notice;

    @BindView(R.id.bg_weather)
    View view_weather;

    //定位
    public LocationClient mLocationClient = null;

    /**
     * Written by the location callback and read by queryWeather, both for the title and as the
     * query parameter, so it holds the city of the latest fix.
     */
    private String cityName;

    @Override
    protected int getContentView() {
        return R.layout.xmfragment_life;
    }

    @Override
    protected void loadDatas() {
        // Must run before the permission request, because the grant callback and the refresh tap
        // both call start on the mLocationClient that this creates.
        initBdLocation();
        String date = TimeUtils.getCurrentTimeString("yyyy年MM月dd日");
        String week = TimeUtils.getWeek();
        tv_date.setText(date + " " + week);

        // RxPermissions emits one combined Boolean for the whole list, true only when every listed
        // permission is granted. A single denial means location never starts: only a toast is
        // shown, and the refresh panel does not appear.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // 权限已被授予
                            mLocationClient.start();
                        } else {
                            Toast.makeText(getActivity(), "应用必要权限没开启,请前往开启", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initBdLocation() {
        mLocationClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        // Address details are requested so that getCity can return a city name; an empty name is
        // treated below the same way as a network failure.
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        //注册监听函数
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                cityName = location.getCity();
                // An empty or null city skips the query entirely and shows the refresh panel
                // instead.
                if (TextUtils.isEmpty(cityName)) {
                    onQueryWeatherFailed("您的网络不给力，刷新一下试试");
                } else {
                    queryWeather();
                }
            }
        });
    }

    /**
     * Shared by every failure path; the panel stays visible until the user taps it, and onClick
     * then hides it again.
     */
    private void onQueryWeatherFailed(String notice) {
        view_refresh.setVisibility(View.VISIBLE);
        tv_refresh_notice.setText(notice);
    }

    private void queryWeather() {
        // post queues the title update on the view's UI thread, so it is applied there whichever
        // thread delivers the location callback.
        tv_city.post(new Runnable() {
            @Override
            public void run() {
                tv_city.setText(cityName);
            }
        });
        HttpCenter.queryWeatherInfo(cityName, new HttpCenter.ActionListener<WeatherResponse>() {

            @Override
            public void onSuccess(WeatherResponse data) {
                // The result code arrives as a string and is compared with "200"; any other code,
                // even with a body, leads to the same refresh notice as a transport failure.
                if ("200".equals(data.getResultcode())) {
                    WeatherResult result = data.getResult();
                    CurrentWeather currentWeather = result.getSk();
                    TodayWeather todayWeather = result.getToday();
                    showData(currentWeather, todayWeather);
                } else {
                    onQueryWeatherFailed("您的网络不给力，刷新一下试试");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                onQueryWeatherFailed("您的网络不给力，刷新一下试试");
            }
        });
    }

    /**
     * Wind, humidity and current temperature come from the current conditions, while the weather
     * text, temperature range and UV index come from today's forecast.
     */
    private void showData(CurrentWeather currentWeather, TodayWeather todayWeather) {
        tv_weather.setText(todayWeather.getWeather());
        tv_current_temperature.setText(currentWeather.getTemp());
        tv_today_temperature.setText(todayWeather.getTemperature());
        tv_wind_direction.setText(currentWeather.getWind_direction());
        tv_wind_power.setText(currentWeather.getWind_strength());
        tv_humidity.setText(currentWeather.getHumidity());
        tv_seeing.setText(todayWeather.getUv_index());

        // The "fa" id picks one background and icon pair. For example, "08" or "22" selects
        // onMiddleRainWeather, and "04" or "05" selects onThunderShowerWeather. An id that matches
        // no branch leaves the previous background and icon in place.
        String weatherId = todayWeather.getWeather_id().getFa();
        if (weatherId.equals("00")) {
            onSunWeather();
        } else if (weatherId.equals("01")) {
            onCloudyWeather();
        } else if (weatherId.equals("18")) {
            onFogWeather();
        } else if (weatherId.equals("02")) {
            onShadeWeather();
        } else if (weatherId.equals("20") || weatherId.equals("29") ||
                weatherId.equals("30") || weatherId.equals("31") || weatherId.equals("53")) {
            onSandWeather();
        } else if (weatherId.equals("03") || weatherId.equals("07") || weatherId.equals("19") || weatherId.equals("21")) {
            onSmallRainWeather();
        } else if (weatherId.equals("08") || weatherId.equals("22")) {
            onMiddleRainWeather();
        } else if (weatherId.equals("09") || weatherId.equals("10") || weatherId.equals("11")
                || weatherId.equals("12") || weatherId.equals("23") || weatherId.equals("24")
                || weatherId.equals("25")) {
            onBigRainWeather();
        } else if (weatherId.equals("04") || weatherId.equals("05")) {
            onThunderShowerWeather();
        } else if (weatherId.equals("06")) {
            onRainSnowWeather();
        } else if (weatherId.equals("13") || weatherId.equals("14")
                || weatherId.equals("15") || weatherId.equals("16")
                || weatherId.equals("17") || weatherId.equals("26")
                || weatherId.equals("27") || weatherId.equals("28")) {
            onSnowWeather();
        }
    }

    @Override
    protected void initView(View rootView) {

    }

    /**
     * Only the refresh panel depends on location state; the other targets just open screens.
     */
    @OnClick({R.id.view_traffic, R.id.view_convenience, R.id.view_government, R.id.view_notice, R.id.view_refresh})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_refresh:
                view_refresh.setVisibility(View.GONE);
                // A client that is already running is restarted to force a fresh fix; otherwise it
                // is started, for example when the first start was skipped because a permission
                // was denied.
                if (mLocationClient.isStarted()) {
                    mLocationClient.restart();
                } else {
                    mLocationClient.start();
                }
                break;
            case R.id.view_traffic:
                // The three function tiles share one activity and differ only in the "title"
                // extra.
                toLifeFunctionActivity("交通出行");
                break;
            case R.id.view_convenience:
                toLifeFunctionActivity("便民生活");
                break;
            case R.id.view_government:
                toLifeFunctionActivity("政务服务");
                break;
            case R.id.view_notice:
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void toLifeFunctionActivity(String title) {
        Intent intent = new Intent(getActivity(), LifeFunctionActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void onSunWeather() {//晴
        view_weather.setBackgroundResource(R.mipmap.bg_sun);
        img_weather.setImageResource(R.mipmap.icon_sun);
    }

    private void onCloudyWeather() {//多云
        view_weather.setBackgroundResource(R.mipmap.bg_cloudy);
        img_weather.setImageResource(R.mipmap.icon_cloudy);
    }

    private void onFogWeather() { //雾
        view_weather.setBackgroundResource(R.mipmap.bg_fog);
        img_weather.setImageResource(R.mipmap.icon_fog);
    }

    private void onShadeWeather() {//阴
        view_weather.setBackgroundResource(R.mipmap.bg_shade);
        img_weather.setImageResource(R.mipmap.icon_shade);
    }

    private void onSandWeather() {//沙尘
        view_weather.setBackgroundResource(R.mipmap.bg_sand);
        img_weather.setImageResource(R.mipmap.icon_sand);
    }

    /**
     * The four rain helpers share bg_rain and differ only in their icon; rain-with-snow and snow
     * likewise share bg_snow.
     */
    private void onSmallRainWeather() {//小雨
        view_weather.setBackgroundResource(R.mipmap.bg_rain);
        img_weather.setImageResource(R.mipmap.icon_small_rain);
    }

    private void onMiddleRainWeather() { //中雨
        view_weather.setBackgroundResource(R.mipmap.bg_rain);
        img_weather.setImageResource(R.mipmap.icon_middle_rain);
    }

    private void onThunderShowerWeather() {//雷阵雨
        view_weather.setBackgroundResource(R.mipmap.bg_rain);
        img_weather.setImageResource(R.mipmap.icon_thunder_shower);
    }

    private void onBigRainWeather() { //大雨
        view_weather.setBackgroundResource(R.mipmap.bg_rain);
        img_weather.setImageResource(R.mipmap.icon_big_rain);
    }

    private void onRainSnowWeather() { //雨夹雪
        view_weather.setBackgroundResource(R.mipmap.bg_snow);
        img_weather.setImageResource(R.mipmap.icon_rain_snow);
    }

    private void onSnowWeather() { //雪
        view_weather.setBackgroundResource(R.mipmap.bg_snow);
        img_weather.setImageResource(R.mipmap.icon_snow);
    }

}
