/*
 * Carries three image strings: an image URL, a saved-image URL and the original file name. Each
 * has its own getter and setter, with no checks.
 */
package com.valrevia.ec.citizencard.bean;

public class ImgUrlObj {
    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setSave_img_url(String save_img_url) {
        this.save_img_url = save_img_url;
    }

    public String getSave_img_url() {
        return save_img_url;
    }

    public void setImg_origin_name(String img_origin_name) {
        this.img_origin_name = img_origin_name;
    }

    public String getImg_origin_name() {
        return img_origin_name;
    }

    /**
     * All three fields start as null until their setters are called.
     */
    private String img_url;
    private String save_img_url;
    private String img_origin_name;
}
