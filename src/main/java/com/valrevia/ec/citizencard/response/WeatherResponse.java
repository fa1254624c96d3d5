/*
 * A weather reply carrying its own status pair besides BasicResponse's code and msg: resultcode as
 * a string and reason as text, with result holding the weather itself.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.response.result.WeatherResult;

/**
 * 天气查询的响应对象, resultcode为"200"时result有效
 */
public class WeatherResponse extends BasicResponse {
    /**
     * A String, not an int like code, so it is compared with equals, not ==, when checking for
     * "200".
     */
    private String resultcode;
    private String reason;
    private WeatherResult result;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public WeatherResult getResult() {
        return result;
    }

    public void setResult(WeatherResult result) {
        this.result = result;
    }
}
