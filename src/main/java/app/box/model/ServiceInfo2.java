/*
 * Describes one discovered box service and the host it was found at, built either from a JSON
 * string or from a name plus an attribute map. Both constructors go through parseInfo. It splits
 * the service name into env and service, copies the box identity from the nested boxInfo JSON, and
 * reads one SupportedServiceInfo for each name in the comma-separated accept list. Equality and
 * hashing use boxCode only. compareTo puts the most recent connection time first and then orders
 * by boxCode.
 */
package app.box.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Deprecated
public class ServiceInfo2 implements Comparable<ServiceInfo2> {
    private InetAddress host;
    public String env;
    public String boxSn;
    public String boxName;
    private String boxCode;
    private String remark;
    /**
     * Stays zero until setLastConnTime is called, so entries that were never given a time sort
     * after any entry with a positive time.
     */
    private long lastConnTime = 0;

    private String serviceString = null;

    private String service;
    private List<SupportedServiceInfo> supportedServiceInfos = new ArrayList<>();

    private static Gson GSON = new Gson();

    public ServiceInfo2(String jsonString, InetAddress host) {
        JCLog.d("ServiceInfo", "ServiceInfo jsonString===" + jsonString);
        // The untyped map is passed on as Map<String, String>. boxInfo and the per-service
        // attributes must therefore be JSON strings inside the payload, or the String reads in
        // parseInfo fail with ClassCastException. A missing "name" key gives a null serviceName,
        // which parseInfo cannot split.
        Map maps = GSON.fromJson(jsonString, HashMap.class);
        String serviceName = (String) maps.get("name");
        String accept = (String) maps.get("accept");
        parseInfo(serviceName, accept, maps);
        this.host = host;
    }

    public ServiceInfo2(String serviceName, InetAddress host, Map<String, String> attributes) {
        this.host = host;
        String accept = attributes.get("accept");
        parseInfo(serviceName, accept, attributes);
    }

    private void parseInfo(String serviceName, String accept, Map<String, String> attributes) {
        // split takes a regex, so the dot is escaped. Only a name with exactly one dot sets the
        // fields: "prod.files" gives env "prod" and service "files", while "files" or "a.b.c"
        // leaves both null.
        String[] split = serviceName.split("\\.");
        if (split.length == 2) {
            env = split[0];
            service = split[1];
        }
        String boxInfo = attributes.get("boxInfo");
        if (!TextUtils.isEmpty(boxInfo)) {
            // boxInfo is JSON nested as a string inside the attributes, so it is decoded a second
            // time into BoxInfo.
            BoxInfo info = GSON.fromJson(boxInfo, BoxInfo.class);
            this.boxSn = info.boxSn;
            this.boxCode = info.boxCode;
            this.remark = info.remark;
            this.boxName = info.boxName;
        }
        if (!TextUtils.isEmpty(accept)) {
            String[] split1 = accept.split(",");
            for (String supportServiceName : split1) {
                // Each accepted name is also the key of that service's own JSON. A name with no
                // matching attribute gives null, and Gson turns that into a null entry in the
                // list.
                String serviceString = attributes.get(supportServiceName);
                SupportedServiceInfo fromJson = GSON.fromJson(serviceString, SupportedServiceInfo.class);
                supportedServiceInfos.add(fromJson);
            }
        }
    }

    @Override
    public int compareTo(@NonNull ServiceInfo2 o) {
        if (lastConnTime != o.lastConnTime) {
            // Only the sign of the difference is used, so the larger, more recent time sorts
            // first: 200 against 100 returns -1. Equal times fall through to boxCode, which must
            // be non-null on this object.
            return lastConnTime - o.lastConnTime > 0 ? -1 : 1;
        }
        return boxCode.compareTo(o.boxCode);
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
     * Uses the same fallback as BoxBean: remark, then boxName, then boxSn, and otherwise boxCode.
     */
    public String getDisplay() {
        if (!TextUtils.isEmpty(this.remark)) {
            return this.remark;
        }
        if (!TextUtils.isEmpty(this.boxName)) {
            return this.boxName;
        }
        if (!TextUtils.isEmpty(this.boxSn)) {
            return this.boxSn;
        }
        return this.boxCode;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceInfo2)) return false;
        ServiceInfo2 that = (ServiceInfo2) o;
        return Objects.equals(boxCode, that.boxCode);
    }

    public InetAddress getHost() {
        return host;
    }

    public long getLastConnTime() {
        return lastConnTime;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public int hashCode() {
        return Objects.hash(boxCode);
    }

    public void setHost(InetAddress host) {
        this.host = host;
    }

    public void setLastConnTime(long lastConnTime) {
        this.lastConnTime = lastConnTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "ServiceInfo{" +
                "host=" + host +
                ", env='" + env + '\'' +
                ", boxSn='" + boxSn + '\'' +
                ", boxName='" + boxName + '\'' +
                ", boxCode='" + boxCode + '\'' +
                ", remark='" + remark + '\'' +
                ", lastConnTime=" + lastConnTime +
                ", serviceString='" + serviceString + '\'' +
                ", service='" + service + '\'' +
                ", supportedServiceInfos=" + supportedServiceInfos +
                '}';
    }
}
