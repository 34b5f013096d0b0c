/*
 * Mutable holder for one box as a user sees it: cloud binding data, last-connection data, device
 * information and list flags. Helpers derive a display name, a numeric status, the user's role and
 * whether it is a PC box. Identity is the box code alone: equals and hashCode ignore every other
 * field, so lists and sets treat two copies with the same code as one box even when their other
 * data differ. Two boxes with null codes are also equal. The nested DiskInfo and VolumeListBean
 * carry the disk list and have getters only.
 */
package com.calvatix.framwork.bean.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 用户的一个盒子：云端绑定信息、连接信息和盒子的设备信息。以盒子编码区分。
 */
public class UserBoxEntity implements Serializable {

    /**
     * These are the values of group. Any other number, including the default 0 when unset, makes
     * both isAdmin and isAdminAndMember return false.
     */
    public static final int GROUP_ADMIN = 1;
    public static final int GROUP_MEMBER = 2;

    /**
     * 盒子编码
     */
    private String code;
    /**
     * 盒子序列号
     */
    private String sn;
    /**
     * 用户给盒子起的备注名
     */
    private String remark;
    /**
     * 盒子自己的名字
     */
    private String boxName;
    /**
     * 用户在盒子里的群组：1 管理员, 2 成员
     */
    private int group;
    /**
     * 绑定时间
     */
    private long bindTime;
    /**
     * 最近一次连接的时间
     */
    private long lastConn;
    /**
     * 最近一次连接的方式
     */
    private String lastConnType;
    /**
     * 盒子最近在线时间
     */
    private String lastOnlineTime;
    /**
     * 最近连接的公网地址
     */
    private String lastConnIp;
    /**
     * 最近连接的局域网地址
     */
    private String lastConnLocalIp;
    /**
     * 盒子 HTTP 端口
     */
    private int hport;
    /**
     * 盒子 HTTP 服务信息
     */
    private String httpd;
    /**
     * 盒子所在 Wi-Fi
     */
    private String ssid;
    /**
     * 云端状态，"1" 在线
     */
    private String status = "0";
    /**
     * 云服务状态
     */
    private int jccloudStatus;
    /**
     * 本地连接状态
     */
    private int connStatus;
    /**
     * "windows" 表示 PC 版盒子
     */
    private String os;
    /**
     * osVer, mac and the three info strings are raw text. No method here parses or checks them.
     */
    private String osVer;
    private String mac;
    private String jctvInfo;
    private String jcnasInfo;
    private String jcmInfo;
    /**
     * Both API version fields read 0 when never set and are not validated.
     */
    private int apiVersionJcnas;
    private int apiVersionJcrc;
    /**
     * 盒子存储的逻辑根路径
     */
    private String boxLogicRoot;
    /**
     * Null until set. The getter returns this same list object, so changes made through it show in
     * the entity.
     */
    private ArrayList<DiskInfo> diskInfoList;
    /**
     * 是否已与云端同步
     */
    private boolean sync;
    /**
     * 盒子是否已有管理员（搜索/配网时）
     */
    private boolean hasAdmin;
    /**
     * 是否可以绑定（搜索/配网时）
     */
    private boolean canBind;
    /**
     * 列表中是否被选中
     */
    private boolean checkout;

    public String getCode() {
        return code;
    }

    /**
     * code is the key for equals and hashCode. Changing it while the entity sits in a HashSet or
     * serves as a HashMap key leaves it under its old hash, where lookups miss it.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public long getLastConn() {
        return lastConn;
    }

    public void setLastConn(long lastConn) {
        this.lastConn = lastConn;
    }

    public String getLastConnType() {
        return lastConnType;
    }

    public void setLastConnType(String lastConnType) {
        this.lastConnType = lastConnType;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public String getLastConnIp() {
        return lastConnIp;
    }

    public void setLastConnIp(String lastConnIp) {
        this.lastConnIp = lastConnIp;
    }

    public String getLastConnLocalIp() {
        return lastConnLocalIp;
    }

    public void setLastConnLocalIp(String lastConnLocalIp) {
        this.lastConnLocalIp = lastConnLocalIp;
    }

    public int getHport() {
        return hport;
    }

    public void setHport(int hport) {
        this.hport = hport;
    }

    public String getHttpd() {
        return httpd;
    }

    public void setHttpd(String httpd) {
        this.httpd = httpd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any text is accepted. getStatusInt turns it into a number on each call, and null reads as 0
     * there.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getJccloudStatus() {
        return jccloudStatus;
    }

    public void setJccloudStatus(int jccloudStatus) {
        this.jccloudStatus = jccloudStatus;
    }

    public int getConnStatus() {
        return connStatus;
    }

    public void setConnStatus(int connStatus) {
        this.connStatus = connStatus;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getJctvInfo() {
        return jctvInfo;
    }

    public void setJctvInfo(String jctvInfo) {
        this.jctvInfo = jctvInfo;
    }

    public String getJcnasInfo() {
        return jcnasInfo;
    }

    public void setJcnasInfo(String jcnasInfo) {
        this.jcnasInfo = jcnasInfo;
    }

    public String getJcmInfo() {
        return jcmInfo;
    }

    public void setJcmInfo(String jcmInfo) {
        this.jcmInfo = jcmInfo;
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

    public String getBoxLogicRoot() {
        return boxLogicRoot;
    }

    public void setBoxLogicRoot(String boxLogicRoot) {
        this.boxLogicRoot = boxLogicRoot;
    }

    public ArrayList<DiskInfo> getDiskInfoList() {
        return diskInfoList;
    }

    public void setDiskInfoList(ArrayList<DiskInfo> diskInfoList) {
        this.diskInfoList = diskInfoList;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean getHasAdmin() {
        return hasAdmin;
    }

    public void setHasAdmin(boolean hasAdmin) {
        this.hasAdmin = hasAdmin;
    }

    public boolean getCanBind() {
        return canBind;
    }

    public void setCanBind(boolean canBind) {
        this.canBind = canBind;
    }

    public boolean isCheckout() {
        return checkout;
    }

    public void setCheckout(boolean checkout) {
        this.checkout = checkout;
    }

    /**
     * 显示用的名字：优先备注名，其次盒子名字
     */
    public String getDisplay() {
        // TextUtils.isEmpty treats null and "" alike, so an empty remark falls through to the box
        // name. For example, remark "" with boxName "Living room" gives "Living room". Because the
        // fallback never returns null, this method never returns null either.
        return TextUtils.isEmpty(remark) ? getDisplayBoxName() : remark;
    }

    /**
     * 盒子名字，没有时用序列号，再没有时用编码
     */
    public String getDisplayBoxName() {
        // Tries boxName, then sn, then code. Only this last step maps null to "", so with all
        // three missing the result is "" rather than null.
        if (!TextUtils.isEmpty(boxName)) {
            return boxName;
        }
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        }
        return code == null ? "" : code;
    }

    /**
     * 云端状态的数字形式，不是数字时为 0
     */
    public int getStatusInt() {
        try {
            // Trimming first lets " 1 " parse as 1. Null, "", "abc" and values beyond the int
            // range all give 0, so 0 also covers unknown status.
            return status == null ? 0 : Integer.parseInt(status.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isAdmin() {
        return group == GROUP_ADMIN;
    }

    /**
     * 用户是这个盒子的管理员或成员
     */
    public boolean isAdminAndMember() {
        // True only for 1 or 2. 0 or any other value means the user has no role on this box.
        return group == GROUP_ADMIN || group == GROUP_MEMBER;
    }

    public boolean isPCBox() {
        // Exact, case-sensitive match: "Windows", "" and null all give false.
        return Objects.equals("windows", os);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null and true for subclasses, so null never equals a box.
        if (!(o instanceof UserBoxEntity)) {
            return false;
        }
        // Comparing code only means that contains and indexOf find an older copy of the same box
        // even after its remark or status changed.
        return Objects.equals(code, ((UserBoxEntity) o).code);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals uses, so equal boxes share a hash. A null code
        // hashes to 0.
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        return "UserBoxEntity{code=" + code + ", sn=" + sn + ", remark=" + remark + ", boxName=" + boxName
                + ", group=" + group + ", lastConn=" + lastConn + ", lastConnType=" + lastConnType
                + ", status=" + status + ", connStatus=" + connStatus + ", apiVersionJcnas=" + apiVersionJcnas + "}";
    }

    /**
     * 盒子的一块硬盘（盒子信息 diskInfo 里的一项）
     */
    public static class DiskInfo implements Serializable {
        /**
         * No setters, so code here cannot fill these fields. They keep their defaults, null and 0,
         * unless set by other means.
         */
        private String label;
        private long size;
        /**
         * May be null. The getter returns it as is, without substituting an empty list.
         */
        private List<VolumeListBean> volumeList;

        public String getLabel() {
            return label;
        }

        public long getSize() {
            return size;
        }

        public List<VolumeListBean> getVolumeList() {
            return volumeList;
        }

        @Override
        public String toString() {
            return "DiskInfo{label=" + label + ", size=" + size + ", volumeList=" + volumeList + "}";
        }
    }

    /**
     * 硬盘上的一个分区
     */
    public static class VolumeListBean implements Serializable {
        private long totalSize;
        /**
         * Stored next to totalSize with no check that it is smaller, and no unit is applied here.
         */
        private long avaibleSize;

        public long getTotalSize() {
            return totalSize;
        }

        public long getAvaibleSize() {
            return avaibleSize;
        }

        @Override
        public String toString() {
            return "VolumeListBean{totalSize=" + totalSize + ", avaibleSize=" + avaibleSize + "}";
        }
    }
}
