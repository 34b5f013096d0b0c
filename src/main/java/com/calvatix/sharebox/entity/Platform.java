/*
 * Target type for the platform JSON that OpenData.getOs parses with Gson; only os is read there.
 */
package com.calvatix.sharebox.entity;

import java.io.Serializable;

public class Platform implements Serializable {
    public String os;
    public String osVersion;

    @Override
    public String toString() {
        return "Platform{" +
                "os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }
}
