/*
 * Holds the user profile returned at login or registration: identity, session token, contact
 * details, real-name and verification flags, profile fields, a card id and a wallet state. Every
 * field except walletState is a string, so flags and states must be read by comparing strings.
 * Getters and setters do no checking or conversion.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 登录/注册返回的用户信息
 */
public class UserInfo {
    private String uid;
    /**
     * The token is stored as given; this class neither checks it nor tracks when it expires.
     */
    private String token;
    private String mobile;
    private String name;// 真实姓名
    private String username;// 昵称
    private String id_card_no;
    /**
     * The three auth flags are strings, so a check should be "1".equals(flag), which also treats a
     * null flag as not verified.
     */
    private String is_id_card_auth;// "0"/"1"
    private String is_face_auth;// "0"/"1"
    private String is_bank_card_auth;// "0"/"1"
    private String personal_code;// 个人编码
    private String profile_picture;// 头像地址
    private String gender;
    /**
     * The birthdate is text, and no format is enforced here.
     */
    private String birthdate;
    private String occupation;
    private String remark;
    /**
     * The flag is compared as text, so null or any value other than YES or NO matches neither
     * case.
     */
    private String delete;// "YES" 删除过全部我的应用, "NO"
    private String card_seid;
    /**
     * Because this is an int, it is 0 until set, while the string fields are null until set.
     */
    private int walletState;// 钱包状态, 只在本地使用

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getIs_id_card_auth() {
        return is_id_card_auth;
    }

    public void setIs_id_card_auth(String is_id_card_auth) {
        this.is_id_card_auth = is_id_card_auth;
    }

    public String getIs_face_auth() {
        return is_face_auth;
    }

    public void setIs_face_auth(String is_face_auth) {
        this.is_face_auth = is_face_auth;
    }

    public String getIs_bank_card_auth() {
        return is_bank_card_auth;
    }

    public void setIs_bank_card_auth(String is_bank_card_auth) {
        this.is_bank_card_auth = is_bank_card_auth;
    }

    public String getPersonal_code() {
        return personal_code;
    }

    public void setPersonal_code(String personal_code) {
        this.personal_code = personal_code;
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

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getCard_seid() {
        return card_seid;
    }

    public void setCard_seid(String card_seid) {
        this.card_seid = card_seid;
    }

    public int getWalletState() {
        return walletState;
    }

    public void setWalletState(int walletState) {
        this.walletState = walletState;
    }
}
