/*
 * Holds one discovered box's address, identity and offered services, built from the key-value map
 * received over NSD or UDP. The constructors take the box code and serial from a "code|sn" name;
 * init then parses the map, where a boxInfo JSON can replace those values. A box left with no code
 * is rejected with UnknownServiceException. getDisplay and compareTo then pick a label and a sort
 * order from these fields.
 */
package com.calvatix.framwork.discovery;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.utils.MapUtils;
import com.calvatix.sharebox.entity.Platform;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 服务信息，同时支持Nsd和Udp的描述。
 */
public class ServiceInfo implements Serializable, Comparable<ServiceInfo> {

    /**
     * One entry of the accept list, filled by Gson from the JSON stored under that key.
     */
    public static class ServiceParameter implements Serializable {
        public int port;
        public String type;
        public int version;

        @Override
        public String toString() {
            return "ServiceParameter{" +
                    "port=" + port +
                    ", type='" + type + '\'' +
                    ", version=" + version +
                    '}';
        }

        // for gson
        public ServiceParameter() {
        }
    }

    /**
     * for gson
     */
    public ServiceInfo() {

    }

    /**
     * Gson target for the boxInfo JSON; its fields replace the matching ServiceInfo fields.
     */
    private static class NameInfo implements Serializable {
        String boxName;
        String boxSn;
        String remark;
        String boxCode;
    }

    /**
     * IP地址。
     */
    public InetAddress address;

    /**
     * 机顶盒的Sn码
     */
    public String boxSn;

    /**
     * 机顶盒的唯一识别Code。
     */
    public String boxCode;

    /**
     * 机顶盒的Name，方便在listview中显示。
     */
    public String boxName;

    /**
     * 当前的环境
     */
    public int env;

    /**
     * 操作系统
     */
    public String os;

    public String name;
    public String remark;

    public int hasAdmin;



    /**
     * 设置IP地址。
     */
    public void setHost(InetAddress address) {
        this.address = address;
    }

    /**
     * Only a name with exactly one '|' sets code and serial: "C1|S1" gives boxCode C1 and boxSn
     * S1, while "C1" or "a|b|c" leaves them unchanged. The '|' is escaped because split takes a
     * regex.
     */
    public void setName(String name) {
        this.name = name;
        if (!TextUtils.isEmpty(name)) {
            String[] split = name.split("\\|");
            if (split.length == 2) {
                this.boxCode = split[0];
                this.boxSn = split[1];
            }
        }
    }

    /**
     * 机顶盒的Service列表，由"accept"中列出的各个键解析而来。
     */
    public List<ServiceParameter> serviceList = new ArrayList<>();


    /**
     * 通过收到的Map键值对，构建{@link ServiceInfo}对象。
     *
     * @param map 从Nsd或UDP收到的键值对。
     * @throws UnknownServiceException 当没有boxCode 时会抛出Unknown Service
     */
    public ServiceInfo(Map<String, String> map) throws UnknownServiceException {
        // Reads the name from the map's own name key, then applies the same rules as the
        // two-argument constructor.
        setName(map.get("name"));
        init(map);
        if (TextUtils.isEmpty(boxCode)) {
            throw new UnknownServiceException();
        }
    }

    public ServiceInfo(String name, Map<String, String> map) throws UnknownServiceException {
        setName(name);
        init(map);
        if (TextUtils.isEmpty(boxCode)) {
            throw new UnknownServiceException();
        }
    }

    /**
     * For accept "a,b", the JSON under keys a and b becomes two ServiceParameters; a key with no
     * value makes Gson return null and is skipped. A non-empty boxInfo overrides boxName, boxSn,
     * boxCode and remark together, even with null fields, so the constructor's code check sees the
     * boxInfo code.
     */
    private void init(Map<String, String> map) {
        Gson gson = new Gson();
        String accept = map.get("accept");
        if (!TextUtils.isEmpty(accept)) {
            String[] keyArray = accept.split(",");

            for (String key : keyArray) {
                ServiceParameter parameter = gson.fromJson(map.get(key), ServiceParameter.class);
                if (parameter != null) {
                    serviceList.add(parameter);
                }
            }
        }
        // optInt is given 0 for env and -1 for hasAdmin as fallbacks.
        env = MapUtils.optInt(map, "env", 0);
        hasAdmin = MapUtils.optInt(map, "hasAdmin", -1);
        boxName = map.get("boxName");
        String nameInfoJson = map.get("boxInfo");
        if (!TextUtils.isEmpty(nameInfoJson)) {
            NameInfo nameInfo = gson.fromJson(nameInfoJson, NameInfo.class);
            if (nameInfo != null) {
                boxName = nameInfo.boxName;
                boxSn = nameInfo.boxSn;
                boxCode = nameInfo.boxCode;
                remark = nameInfo.remark;
            }
        }

        String platformJsonString = map.get("platform");
        JCLog.i("ServiceInfo", "platformJsonString:" + platformJsonString);
        if (!TextUtils.isEmpty(platformJsonString)) {
            Platform platform = gson.fromJson(platformJsonString, Platform.class);
            if (platform != null) {
                // Only the platform's os value is kept.
                this.os = platform.os;
            }
        }

    }


    public InetAddress getAddress() {
        return address;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public String getBoxName() {
        return boxName;
    }

    public String getBoxSn() {
        return boxSn;
    }

    /**
     * Picks the first non-empty value of remark, boxName and boxSn, falling back to boxCode.
     */
    public String getDisplay() {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(boxName)) {
            return boxName;
        }
        if (!TextUtils.isEmpty(boxSn)) {
            return boxSn;
        }
        return boxCode;
    }

    public int getEnv() {
        return env;
    }

    public int getHasAdmin() {
        return hasAdmin;
    }


    public String getOS() {
        return os;
    }

    public String getRemark() {
        return remark;
    }

    public List<ServiceParameter> getServiceList() {
        return serviceList;
    }

    public boolean isPCBox() {
        // Exact, case-sensitive match on the os from the platform JSON; a null os gives false.
        return Objects.equals("windows", os);
    }



    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return String.format("ServiceInfo: [Sn: %s; code: %s; name: %s; remark: %s; env: %s; hasAdmin: %s; IP: %s; OS: %s]",
                boxSn, boxCode, boxName, remark, env, hasAdmin, address, os);
    }

    @Override
    public int compareTo(ServiceInfo another) {
        // Orders by boxCode lexicographically; a null argument sorts after this one.
        if (another == null) return -1;
        return this.boxCode.compareTo(another.boxCode);
    }
}
