/*
 * Carries device details for a visit record (MAC address, OS, IMEI, device name and app version)
 * alongside what BasicRequest holds. Each field is a plain string stored exactly as set, with no
 * checks, so null or empty values pass through unchanged.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 访问记录请求对象(设备信息)
 */
public class VisitRequest extends BasicRequest {
    private String mac;
    private String os;
    private String imei;
    private String device_name;
    private String app_version;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
