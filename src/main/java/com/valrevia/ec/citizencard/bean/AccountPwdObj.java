/*
 * Holds the password-setting state as a string field with a plain getter and setter.
 */
package com.valrevia.ec.citizencard.bean;

public class AccountPwdObj
{
    private String pwd_state;//密码设置状态

    public String getPwd_state()
    {
        return pwd_state;
    }

    public void setPwd_state(String pwd_state)
    {
        this.pwd_state = pwd_state;
    }
}
