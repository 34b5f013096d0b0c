/*
 * Moves a generic list cache between memory and a UserCacheTable row. getUserCacheTableDb copies
 * time, user, tag, max age and expiry into a row the caller passes in, and stores the class's
 * canonical name. It also turns a non-empty dataList into JSON with Gson. The two-argument
 * constructor reverses this, copying the same fields back and parsing the JSON into a list of the
 * given class. Both take the class token because T is erased at runtime.
 */
package com.calvatix.framwork.bean;

import com.calvatix.framwork.db.greendao.table.UserCacheTable;
import com.calvatix.framwork.log.JCLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserCacheEntity<T> implements Serializable {

    private static final String TAGS = "UserCacheDataEntity";

    private long cacheTime;
    private long userId;

    private String tag = "";

    /**
     * Stays null unless set or until the row's JSON parses into a non-empty list.
     */
    private ArrayList<T> dataList = null;

    private long maxAge = 0;
    private long expires = 0;

    public UserCacheEntity() {
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public ArrayList<T> getDataList() {
        return dataList;
    }

    public long getExpires() {
        return expires;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Fills and returns the same row object passed in. A null or empty dataList leaves the row's
     * existing data list untouched rather than clearing it.
     */
    public UserCacheTable getUserCacheTableDb(Class<T> clz, UserCacheTable dbEntity) {

        dbEntity.setTime(cacheTime);

        // clz must be non-null; its canonical name is what the row records as the cached type.
        dbEntity.setName(clz.getCanonicalName());

        dbEntity.setTag(tag);
        dbEntity.setUserId(userId);

        dbEntity.setMaxAge(maxAge);
        dbEntity.setExpires(expires);

        if (dataList != null && dataList.size() > 0) {
            String json = new Gson().toJson(dataList);
            dbEntity.setDatalist(json);
        }

        return dbEntity;
    }

    public long getUserId() {
        return userId;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setDataList(ArrayList<T> dataList) {
        this.dataList = dataList;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "JCCacheEntity{" +
                "cacheTime=" + cacheTime +
                ", userId=" + userId +
                ", tag='" + tag + '\'' +
                ", dataList=" + dataList +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }

    /**
     * A null row returns at once, leaving the defaults: tag "", maxAge and expires 0, dataList
     * null.
     */
    public UserCacheEntity(Class<T> clz, UserCacheTable entityTable) {

        if (entityTable == null) {
            return;
        }
        cacheTime = entityTable.getTime();

        userId = entityTable.getUserId();
        tag = entityTable.getTag();

        maxAge = entityTable.getMaxAge();
        expires = entityTable.getExpires();

        ArrayList<T> tmpDataList = null;

        // A null or empty JSON string skips parsing, so dataList stays null.
        if (entityTable.getDatalist() != null && entityTable.getDatalist().length() > 0) {

            try {
                // For String and boxed primitive classes, the JSON is parsed into a raw ArrayList,
                // so element types follow Gson's defaults rather than clz.
                if (clz == String.class
                        || clz == Boolean.class
                        || clz == Character.class
                        || clz == Byte.class
                        || clz == Short.class
                        || clz == Integer.class
                        || clz == Long.class
                        || clz == Float.class
                        || clz == Double.class) {
                    tmpDataList = new Gson().fromJson(entityTable.getDatalist(), ArrayList.class);
                } else {
                    // 非基本类型：先解析为 JsonObject 列表，再逐个转换为 clz
                    Type type = new TypeToken<ArrayList<JsonObject>>() {
                    }.getType();

                    ArrayList<JsonObject> list = new Gson().fromJson(entityTable.getDatalist(), type);

                    if (list != null && list.size() > 0) {
                        tmpDataList = new ArrayList<>();
                        for (JsonObject object : list) {
                            tmpDataList.add(new Gson().fromJson(object, clz));
                        }
                    }

                }

            } catch (Exception e) {
                // Any parse error is logged with the class, the row and the exception, and
                // construction goes on.
                JCLog.e(TAGS, "create entity from db error, class = " + clz + ",db = " + entityTable + ", " + e.toString());
            }

            // Only a non-empty result replaces the null dataList, and it is copied into a new
            // ArrayList.
            if (tmpDataList != null && !tmpDataList.isEmpty()) {
                dataList = new ArrayList<>(tmpDataList);
            }

        }
    }
}
