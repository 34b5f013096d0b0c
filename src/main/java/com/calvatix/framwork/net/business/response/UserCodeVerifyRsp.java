/*
 * Carries the token returned by a login-type call plus two flags, newUser and hasPd, as a
 * serializable response; toString reports only the token's length.
 */
package com.calvatix.framwork.net.business.response;

/**
 * 登录结果（验证码/密码/改密/重置）
 */
public class UserCodeVerifyRsp implements java.io.Serializable {

    private String token;
    /**
     * Both flags default to false when the response never sets them.
     */
    private boolean newUser;
    private boolean hasPd;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isHasPd() {
        return hasPd;
    }

    public void setHasPd(boolean hasPd) {
        this.hasPd = hasPd;
    }

    @Override
    public String toString() {
        // the token stays out of the log
        return "UserCodeVerifyRsp{token=" + (token == null ? "null" : "(" + token.length() + " chars)") +
                ", newUser=" + newUser +
                ", hasPd=" + hasPd + "}";
    }
}
