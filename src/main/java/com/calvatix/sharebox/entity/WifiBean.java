/*
 * Describes one Wi-Fi network: its name, BSSID, a password flag, a selection flag stored as an
 * int, a level value and the capability string, all printed by toString.
 */
package com.calvatix.sharebox.entity;

public class WifiBean {
    public boolean hasWifiPw;
    public String ssid;
    public String bssid;
    public int isSelected;
    public int level;
    public String capabilities;

    @Override
    public String toString() {
        return "WifiBean{" +
                "hasWifiPw=" + hasWifiPw +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", isSelected=" + isSelected +
                ", level=" + level +
                ", capabilities='" + capabilities + '\'' +
                '}';
    }
}
