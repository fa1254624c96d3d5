/*
 * Holds live weather readings: temperature, wind direction, wind strength, humidity and the update
 * time, each as a string.
 */
package com.valrevia.ec.citizencard.bean.weather;

/**
 * 实况天气
 */
public class CurrentWeather {
    /**
     * Readings stay as text, so numeric use needs a parse first, and that parse can fail on text
     * that is not a number.
     */
    private String temp;// 温度
    private String wind_direction;// 风向
    private String wind_strength;// 风力
    private String humidity;// 湿度
    private String time;// 更新时间

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public String getWind_strength() {
        return wind_strength;
    }

    public void setWind_strength(String wind_strength) {
        this.wind_strength = wind_strength;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
