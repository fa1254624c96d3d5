/*
 * Carries the SMS verification code, new password and phone number for a password reset, all plain
 * strings that start null.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 重置密码请求对象
 *
 */
public class ResetPwdRequest extends BasicRequest {
	private String verify_code;// 短信验证码
	private String new_pwd;// 新密码
	private String mobile;// 用户手机号

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}

	public String getNew_pwd() {
		return new_pwd;
	}

	public void setNew_pwd(String new_pwd) {
		this.new_pwd = new_pwd;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
