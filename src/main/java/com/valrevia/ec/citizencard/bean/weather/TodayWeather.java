/*
 * Holds today's weather summary for a city: the temperature range, weather text, a WeatherId with
 * day and night codes, wind, weekday, date, and the dressing and UV index texts.
 */
package com.valrevia.ec.citizencard.bean.weather;

/**
 * 今日天气
 */
public class TodayWeather {
    private String temperature;// 温度范围
    private String weather;// 天气
    /**
     * This is a nested object, so it is null when absent and must be checked before fa or fb is
     * read.
     */
    private WeatherId weather_id;
    private String wind;
    /**
     * The weekday is text, kept as supplied.
     */
    private String week;
    private String city;
    /**
     * The date is kept as unparsed text.
     */
    private String date_y;
    private String dressing_index;// 穿衣指数
    private String uv_index;// 紫外线强度

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public WeatherId getWeather_id() {
        return weather_id;
    }

    public void setWeather_id(WeatherId weather_id) {
        this.weather_id = weather_id;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate_y() {
        return date_y;
    }

    public void setDate_y(String date_y) {
        this.date_y = date_y;
    }

    public String getDressing_index() {
        return dressing_index;
    }

    public void setDressing_index(String dressing_index) {
        this.dressing_index = dressing_index;
    }

    public String getUv_index() {
        return uv_index;
    }

    public void setUv_index(String uv_index) {
        this.uv_index = uv_index;
    }
}
