/*
 * Reply to the SMS-code check: Report's success fields plus the member's Token, Avatar and
 * DeviceToken, each filled by Gson from the JSON key of the same name.
 */
package com.talvolor.photosticker.model;

/**
 * 验证短信验证码
 */

public class VerifySms extends Report {
    /**
     * Token : json
     * Avatar : json
     * DeviceToken : json
     */

    private String Token;
    /**
     * Empty when the member has no avatar yet, the case CreateAvatorActivity handles.
     */
    private String Avatar;
    private String DeviceToken;

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String Avatar) {
        this.Avatar = Avatar;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }
}
