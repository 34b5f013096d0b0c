/*
 * Carries an event type together with one data item or a list of items of class cls;
 * JCEventManager posts it. The type is UNKNOWN unless set.
 */
package com.calvatix.framwork.eventbus;

import java.io.Serializable;
import java.util.List;

/**
 * 把 事件类型 与 数据 封装为 Event，通过 JCEventManager 发布
 */
public class JCEvent<T> implements Serializable{


    /**
     * 对应的类型
     */
    private JCEventType type = JCEventType.UNKNOWN;

    /**
     * 对应的数据
     */
    private T            data;
    /**
     * dataList and data are set independently; nothing requires that only one of them is used.
     */
    private List<T>      dataList;
    private Class<T>     cls;

    /**
     * Takes a raw Class, so the class is not checked against T. data and dataList stay null until
     * set.
     */
    public JCEvent(Class cls, JCEventType type){
        this.cls = cls;
        this.type = type;
    }

    public Class<T> getCls() {
        return cls;
    }

    public T getData() {
        return data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public JCEventType getType() {
        return type;
    }

    public void setCls(Class<T> cls) {
        this.cls = cls;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void setType(JCEventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "JCEvent{" +
                "type=" + type +
                ", data=" + data +
                ", dataList=" + dataList +
                ", cls=" + cls +
                '}';
    }
}
