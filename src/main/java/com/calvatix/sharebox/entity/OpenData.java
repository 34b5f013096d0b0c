/*
 * Holds details of a box: its serial number, user group, new-user flag, IPv4 address, access-point
 * name, several version strings, an HTTP value and a port. Most string getters turn a missing
 * value into an empty string so callers can use them without null checks, while getPlatform
 * returns the raw text. The platform field holds JSON that getOs parses into a Platform object
 * once and keeps for later calls.
 */
package com.calvatix.sharebox.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class OpenData implements Serializable {
    String boxSn; // 盒子的sn
    int userGroup; // 用户组
    int isNewUser; // 是否新用户
    String ipv4; // IPV4地址
    String ssid; // 盒子的ap名称
    String jctv;
    String jcnas;
    String jcm;
    int apiVersionJcnas;
    int apiVersionJcrc;
    String httpd;
    int hport = 0;
    String platform;

    /**
     * Lazy cache for getOs; null until a parse yields an object.
     */
    Platform platformEntity = null;

    public String getBoxSn() {
        if (boxSn == null) {
            return "";
        }
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public int getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(int userGroup) {
        this.userGroup = userGroup;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getIpv4() {
        if (ipv4 == null) {
            return "";
        }
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getSsid() {
        if (ssid == null) {
            return "";
        }
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getJctv() {
        if (jctv == null) {
            return "";
        }
        return jctv;
    }

    public void setJctv(String jctv) {
        this.jctv = jctv;
    }

    public String getJcnas() {
        if (jcnas ==null){
            return "";
        }
        return jcnas;
    }

    public void setJcnas(String jcnas) {
        this.jcnas = jcnas;
    }

    public String getJcm() {
        if (jcm == null) {
            return "";
        }
        return jcm;
    }

    public void setJcm(String jcm) {
        this.jcm = jcm;
    }

    public int getApiVersionJcnas() {
        return apiVersionJcnas;
    }

    public void setApiVersionJcnas(int apiVersionJcnas) {
        this.apiVersionJcnas = apiVersionJcnas;
    }

    public int getApiVersionJcrc() {
        return apiVersionJcrc;
    }

    public void setApiVersionJcrc(int apiVersionJcrc) {
        this.apiVersionJcrc = apiVersionJcrc;
    }

    public String getHttpd() {
        if (httpd == null) {
            return "";
        }
        return httpd;
    }

    public void setHttpd(String httpd) {
        this.httpd = httpd;
    }

    public int getHport() {
        return hport;
    }

    public void setHport(int hport) {
        this.hport = hport;
    }

    /**
     * Unlike the other string getters, this one may return null.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Returns null when platform is null or empty. Otherwise the JSON is parsed with Gson on the
     * first call and the Platform reused afterwards. If Gson yields null, null is returned and
     * parsing is tried again on the next call; malformed JSON makes Gson throw instead.
     */
    public String getOs() {
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        if (platformEntity == null) {
            platformEntity = new Gson().fromJson(platform, Platform.class);
        }

        if (platformEntity != null) {
            return platformEntity.os;
        } else {
            return null;
        }
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints raw fields, so unset strings appear as null here even though their getters return
        // empty strings; the cached Platform is not printed.
        return "OpenData{" +
                "boxSn='" + boxSn + '\'' +
                ", userGroup=" + userGroup +
                ", isNewUser=" + isNewUser +
                ", ipv4='" + ipv4 + '\'' +
                ", ssid='" + ssid + '\'' +
                ", jctv='" + jctv + '\'' +
                ", jcnas='" + jcnas + '\'' +
                ", jcm='" + jcm + '\'' +
                ", apiVersionJcnas=" + apiVersionJcnas +
                ", apiVersionJcrc=" + apiVersionJcrc +
                ", httpd='" + httpd + '\'' +
                ", hport=" + hport +
                ", platform=" + platform +
                '}';
    }
}
