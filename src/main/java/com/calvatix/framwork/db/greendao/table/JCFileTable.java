/*
 * Holds one row of an index that covers both files on the device and files on a box, as plain
 * fields with a getter and a setter for each. The full constructor fills every column. The empty
 * one leaves each field at its Java default: id, latitude, longitude and every String are null,
 * and every number is 0. Nothing here checks or derives a value. Callers fill the fields, and the
 * storage layer reads them back through the accessors.
 */
package com.calvatix.framwork.db.greendao.table;

/**
 * 本地和box文件的索引表
 */
public class JCFileTable {
    /**
     * Long rather than long, so a row that has not been stored yet can carry null instead of a
     * key.
     */
    private Long id;

    /**
     * 本地文件为path，box文件为 boxTag + 远程路径
     */
    private String remoteId;

    /**
     * 本地路径或box上的远程路径
     */
    private String path;

    private String name;

    private String suffix;

    private String type;

    /**
     * Only held here; nothing in this class computes or checks it.
     */
    private String md5;

    /**
     * A long, so sizes beyond the int range fit. An unset row reads as 0, the same as an empty
     * file.
     */
    private long size;

    private long lastModify;

    private long remoteUploadModify;

    /**
     * 拍摄时间
     */
    private long takenTime;

    /**
     * Float rather than float, so a file with no location can hold null, which stays distinct from
     * a real 0.0 coordinate.
     */
    private Float latitude;

    /**
     * Follows the same nullable rule as latitude. The two are set independently, so one may be
     * null while the other is not.
     */
    private Float longitude;

    private int orientation;

    /**
     * Width, height and duration are plain ints with no unit conversion here. An unset value reads
     * as 0, the same as a real zero.
     */
    private int width;

    private int height;

    private int duration;

    /**
     * 是否收藏
     */
    private int favorite;

    /**
     * 所属box，本地文件为空
     */
    private String boxTag;

    /**
     * 本地文件的分类目录
     */
    private String parent;

    private String displayName;

    /**
     * 最后写入db的时间
     */
    private long timestamp;

    /**
     * Takes all 22 columns in the order the fields are declared. Swapping two arguments of the
     * same type, such as width and height or size and lastModify, still compiles, so the argument
     * order must stay in step with the fields.
     */
    public JCFileTable(Long id, String remoteId, String path, String name, String suffix, String type, String md5, long size, long lastModify, long remoteUploadModify, long takenTime, Float latitude, Float longitude, int orientation, int width, int height, int duration, int favorite, String boxTag, String parent, String displayName, long timestamp) {
        this.id = id;
        this.remoteId = remoteId;
        this.path = path;
        this.name = name;
        this.suffix = suffix;
        this.type = type;
        this.md5 = md5;
        this.size = size;
        this.lastModify = lastModify;
        this.remoteUploadModify = remoteUploadModify;
        this.takenTime = takenTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.favorite = favorite;
        this.boxTag = boxTag;
        this.parent = parent;
        this.displayName = displayName;
        this.timestamp = timestamp;
    }

    /**
     * Leaves every field at its Java default, so a row built this way has a null id and zero sizes
     * and times until the setters run.
     */
    public JCFileTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModify() {
        return this.lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getRemoteUploadModify() {
        return this.remoteUploadModify;
    }

    public void setRemoteUploadModify(long remoteUploadModify) {
        this.remoteUploadModify = remoteUploadModify;
    }

    public long getTakenTime() {
        return this.takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    public Float getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFavorite() {
        return this.favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getBoxTag() {
        return this.boxTag;
    }

    public void setBoxTag(String boxTag) {
        this.boxTag = boxTag;
    }

    public String getParent() {
        return this.parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Lists all 22 fields. String values are wrapped in single quotes and numbers are not, so
        // a null String prints as 'null' inside quotes, the same as the text null would.
        return "JCFileTable{" +
                "id=" + id +
                ", remoteId='" + remoteId + '\'' +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", suffix='" + suffix + '\'' +
                ", type='" + type + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", lastModify=" + lastModify +
                ", remoteUploadModify=" + remoteUploadModify +
                ", takenTime=" + takenTime +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", orientation=" + orientation +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", favorite=" + favorite +
                ", boxTag='" + boxTag + '\'' +
                ", parent='" + parent + '\'' +
                ", displayName='" + displayName + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
