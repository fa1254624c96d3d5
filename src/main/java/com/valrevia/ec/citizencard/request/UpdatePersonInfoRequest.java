/*
 * Holds the editable profile fields: nickname, signature, avatar address, gender and occupation.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 修改个人信息请求对象, 只发送设置了的字段
 */
public class UpdatePersonInfoRequest extends BasicRequest {
    /**
     * Each field starts as null, and setting a field to an empty string is not the same as leaving
     * it null.
     */
    private String username;// 昵称
    private String remark;// 个性签名
    /**
     * This takes the save_img_url returned by an upload, not a local file path.
     */
    private String profile_picture;// 头像(上传返回的save_img_url)
    private String gender;// 男/女
    private String occupation;// 职业

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
