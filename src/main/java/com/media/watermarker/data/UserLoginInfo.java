/*
 * Pairs an int login status with a String expiry time. A default instance has status 0 and a null
 * expiry, so code reading getExpireTime must allow for null; the two-argument form stores both
 * values as given.
 */
package com.media.watermarker.data;

public class UserLoginInfo {
    private int loginStatus=0;
    private String expireTime=null;

    public UserLoginInfo() {

    }

    public UserLoginInfo(int loginStatus, String expireTime) {
        this.loginStatus = loginStatus;
        this.expireTime = expireTime;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
