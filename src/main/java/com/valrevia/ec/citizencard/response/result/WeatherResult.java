/*
 * Groups the two parts of a weather result: the live conditions and today's forecast. Both
 * references are stored exactly as set, with no null checks, so either may be null.
 */
package com.valrevia.ec.citizencard.response.result;

import com.valrevia.ec.citizencard.bean.weather.CurrentWeather;
import com.valrevia.ec.citizencard.bean.weather.TodayWeather;

/**
 * 天气查询结果: 实况和今日天气
 */
public class WeatherResult {
    private CurrentWeather sk;// 实况
    private TodayWeather today;// 今日

    public CurrentWeather getSk() {
        return sk;
    }

    public void setSk(CurrentWeather sk) {
        this.sk = sk;
    }

    public TodayWeather getToday() {
        return today;
    }

    public void setToday(TodayWeather today) {
        this.today = today;
    }
}
