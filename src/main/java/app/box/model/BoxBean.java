/*
 * Holds one box's identity, address and session as a mutable bean whose identity is boxCode alone.
 * Two beans with different ip, session or names are still equal, so they collapse into one entry
 * in a set or as a map key. getDisplay picks a user-facing label by falling back through remark,
 * boxName, boxSn and finally boxCode.
 */
package app.box.model;

import android.text.TextUtils;

import com.calvatix.framwork.log.JCLog;

import java.util.Objects;

public class BoxBean {
    private String boxCode;
    private String ip;
    private String session;
    private String boxSn;
    private String boxName;
    private String remark;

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
     * TextUtils.isEmpty skips both null and empty strings, so remark "" with boxName "Office"
     * yields "Office". If the first three are all empty, boxCode is returned as it is, and it may
     * be null.
     */
    public String getDisplay() {
        JCLog.d("JcrcBoxBean", "getDisplay() remark=" + remark + " | boxName=" + boxName);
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

    public String getIp() {
        return ip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass rather than using instanceof, a subclass instance never
        // equals a plain BoxBean.
        if (o == null || getClass() != o.getClass()) return false;
        BoxBean boxBean = (BoxBean) o;
        return Objects.equals(boxCode, boxBean.boxCode);
    }

    public String getRemark() {
        return remark;
    }

    public String getSession() {
        return session;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals. Changing boxCode while the bean is in a hash set or
        // is a map key means it can no longer be found there.
        return Objects.hash(boxCode);
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "JcrcBoxBean{" +
                "boxCode='" + boxCode + '\'' +
                ", ip='" + ip + '\'' +
                ", session='" + session + '\'' +
                ", boxSn='" + boxSn + '\'' +
                ", boxName='" + boxName + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
