/*
 * Response for a safe-box file list: status fields plus a ListData holding the FileDetailsEntity
 * items, a total, a modified flag and a latest value. getDataList and setDataList reach into that
 * ListData, so it must already exist before either is called.
 */
package com.calvatix.sharebox.entity;

import java.util.List;

/**
 * 保险箱文件列表
 */
public class MyBoxFileListEntity {

    public int result;
    public int code;
    public String message;
    public ListData data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ListData getData() {
        return data;
    }

    public void setData(ListData data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Throws NullPointerException when data is null, for example if the response had no payload.
     */
    public List<FileDetailsEntity> getDataList() {
        return data.getList();
    }

    public void setDataList(List<FileDetailsEntity> data) {
        // Replaces the list inside the existing ListData; it does not create one.
        this.data.setList( data);
    }


    @Override
    public String toString() {
        return "MyBoxFileListEntity{" +
                "result=" + result +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class ListData {

        public int total;
        public List<FileDetailsEntity> list;
        /**
         * Stored as an int; isModified treats only 1 as true, and the boolean setter writes 1 or
         * 0.
         */
        public int modified;
        public long latest;

        public int getTotal() {
            return total;
        }

        public long getLatest() {
            return latest;
        }

        public void setLatest(long latest) {
            this.latest = latest;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<FileDetailsEntity> getList() {
            return list;
        }

        public void setList(List<FileDetailsEntity> list) {
            this.list = list;
        }

        public boolean isModified() {
            return modified == 1;
        }

        public void setModified(boolean modified) {
            if (modified)
                this.modified = 1;
            else
                this.modified = 0;
        }

        public void setModified(int modified) {
            this.modified = modified;
        }

    }
}
