/*
 * Holds one image's name, box path, length and md5, and moves it between components either as a
 * JSONObject built by toJSONObject or through the Android Parcel mechanism. CREATOR hands an
 * incoming Parcel to the Parcel constructor, which must read the four fields in exactly the order
 * writeToParcel wrote them. Equality and hashing use only name and md5, so two entries with
 * different box paths or lengths count as the same image.
 */
package com.calvatix.framwork.bean.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 用于存放图片合成的图片实体
 */
public class ImageMixEntity implements Parcelable {

    /**
     * JSON keys written by toJSONObject; code that reads that JSON back has to use the same four
     * keys.
     */
    public final static String CONST_KEY_NAME = "name";
    public final static String CONST_KEY_BOXPATH = "boxPath";
    public final static String CONST_KEY_LENGTH = "length";
    public final static String CONST_KEY_MD5 = "md5";

    private String name = "";//(String) 图片文件名
    private String boxPath = "";//(String) 文件在盒子内的路径
    private long length = 0;//(long)
    private String md5 = "";//(String)


    public ImageMixEntity() {
    }

    public String getBoxPath() {
        return boxPath;
    }

    public long getLength() {
        return length;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public void setBoxPath(String boxPath) {
        this.boxPath = boxPath;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt leaves a key out when its value is null, so a name or path set to null is
            // missing from the JSON rather than written as null.
            jsonObject.putOpt(CONST_KEY_NAME, this.name);
            jsonObject.putOpt(CONST_KEY_BOXPATH, this.boxPath);
            jsonObject.putOpt(CONST_KEY_LENGTH, this.length);
            jsonObject.putOpt(CONST_KEY_MD5, this.md5);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object is returned with whatever keys were
            // put before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ImageMixEntity{" +
                "name='" + name + '\'' +
                ", boxPath='" + boxPath + '\'' +
                ", length=" + length +
                ", md5='" + md5 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is name, boxPath, length, md5; the Parcel constructor below reads in this
        // same order, and changing one without the other shifts every field.
        dest.writeString(this.name);
        dest.writeString(this.boxPath);
        dest.writeLong(this.length);
        dest.writeString(this.md5);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them.
     */
    public ImageMixEntity(Parcel in) {
        this.name = in.readString();
        this.boxPath = in.readString();
        this.length = in.readLong();
        this.md5 = in.readString();
    }

    public static final Parcelable.Creator<ImageMixEntity> CREATOR = new Parcelable.Creator<ImageMixEntity>() {
        @Override
        public ImageMixEntity createFromParcel(Parcel source) {
            return new ImageMixEntity(source);
        }

        @Override
        public ImageMixEntity[] newArray(int size) {
            return new ImageMixEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageMixEntity that = (ImageMixEntity) o;
        // boxPath and length are ignored, so entries that differ only there are equal and collapse
        // to one in a HashSet.
        return Objects.equals(name, that.name) && Objects.equals(md5, that.md5);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, which keeps equal objects at equal hash
        // codes.
        return Objects.hash(name, md5);
    }
}
