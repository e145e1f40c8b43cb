/*
 * Holds the session token; LoginActivity sets it on the application-wide instance after a login
 * with an avatar.
 */
package com.talvolor.photosticker.model;

/**
 * 登录成功用户信息
 */

public class UserInfo {

    /**
     * Token : string
     */

    private String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
