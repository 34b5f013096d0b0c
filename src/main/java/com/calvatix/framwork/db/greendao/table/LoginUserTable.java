/*
 * Keeps the signed-in user's state in one row: token, mobile, login flag and time, a UserEntity
 * object, and the user's box list as a JSON string. The nested UserInfoConverter turns userInfo
 * into JSON text and back with Gson. boxListJson is already text, and updateBoxList fills it from
 * a list of UserBoxEntity.
 */
package com.calvatix.framwork.db.greendao.table;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.bean.common.UserEntity;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 登录用户表：token、登录状态、用户信息和box列表（json）
 */
public class LoginUserTable {
    private Long id;

    private long userId;

    private String token;

    private String mobile;

    private boolean isLogin;

    private long loginTime;

    /**
     * 用户信息，以json存入db
     */
    private UserEntity userInfo;

    /**
     * 用户的box列表json
     */
    private String boxListJson;

    /**
     * Takes boxListJson as ready JSON text; updateBoxList is the path when starting from a list.
     */
    public LoginUserTable(Long id, long userId, String token, String mobile, boolean isLogin,
            long loginTime, UserEntity userInfo, String boxListJson) {
        this.id = id;
        this.userId = userId;
        this.token = token;
        this.mobile = mobile;
        this.isLogin = isLogin;
        this.loginTime = loginTime;
        this.userInfo = userInfo;
        this.boxListJson = boxListJson;
    }

    public LoginUserTable() {
    }

    /*************** Entity Method*******************/
    public void updateUserInfo(UserEntity userInfo) {
        // Does the same as setUserInfo.
        this.userInfo = userInfo;
    }

    public void updateBoxList(List<UserBoxEntity> list) {
        // A null list clears the column to null, while an empty list is stored as the JSON text
        // [], so the two cases stay apart when read back. A new Gson is built on each call.
        this.boxListJson = list == null ? null : new Gson().toJson(list);
    }

    @Override
    public String toString() {
        // Leaves out token, userInfo and boxListJson, so a printed row shows only id, userId,
        // mobile, the login flag and the login time.
        return "LoginUserTable{" +
                "id=" + id +
                ", userId=" + userId +
                ", mobile='" + mobile + '\'' +
                ", isLogin=" + isLogin +
                ", loginTime=" + loginTime +
                '}';
    }

    /*************************Auto Method**********************************/
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Named getIsLogin/setIsLogin for the isLogin field, not the usual isLogin()/setLogin pair.
     */
    public boolean getIsLogin() {
        return this.isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public UserEntity getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public String getBoxListJson() {
        return this.boxListJson;
    }

    public void setBoxListJson(String boxListJson) {
        this.boxListJson = boxListJson;
    }

    /**
     * 用户信息与json互转
     */
    public static class UserInfoConverter implements PropertyConverter<UserEntity, String> {
        @Override
        public UserEntity convertToEntityProperty(String databaseValue) {
            // A null column comes back as a null UserEntity. Any other text is parsed by Gson,
            // which throws on malformed JSON.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, UserEntity.class);
        }

        @Override
        public String convertToDatabaseValue(UserEntity entityProperty) {
            // A null userInfo is stored as a null column rather than as the JSON text null.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
