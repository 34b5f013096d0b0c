package com.calvatix.sharebox.entity.udpbean;

import java.io.Serializable;
import java.util.List;

/**
 * A box's discovery reply (UDP 2222 or BLE discover): name is "boxCode|boxSn"; every value may
 * arrive as a string, which gson turns into the int fields.
 */
public class UDPEntity implements Serializable {
    private String name;
    private int env;
    private int port;
    private String accept;
    private String hasAdmin;
    private String boxName;
    private String boxCode;
    private String boxSn;
    private List<String> address;

    public String getName() {
        return name;
    }

    public int getEnv() {
        return env;
    }

    public int getPort() {
        return port;
    }

    public String getAccept() {
        return accept;
    }

    public String getHasAdmin() {
        return hasAdmin;
    }

    public String getBoxName() {
        return boxName;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public List<String> getAddress() {
        return address;
    }
}
