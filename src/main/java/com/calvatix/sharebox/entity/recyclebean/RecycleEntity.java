/*
 * Response wrapper for recycle-bin listings: a code, a message and a result number around a
 * ListData page of RecycleData entries. getDataList reaches directly into that page.
 */
package com.calvatix.sharebox.entity.recyclebean;

import java.io.Serializable;
import java.util.List;

public class RecycleEntity implements Serializable {
    public  int code;
    public  String message;
    public  int result;

    public ListData data;

    public int getCode() {
        return code;
    }

    public ListData getData() {
        return data;
    }

    /**
     * Requires data to be set, because a null data throws NullPointerException. A null list inside
     * data is returned as null.
     */
    public List<RecycleData> getDataList(){
        return data.getList();
    }


    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ListData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Page of entries with counts and a timestamp; modified is an int exposed through isModified,
     * not a boolean.
     */
    public static class ListData{

        public  int modified;
        public  int total;
        public  long latest;
        public List<RecycleData> list;

        public long getLatest() {
            return latest;
        }

        public List<RecycleData> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }

        public int isModified() {
            return modified;
        }

        public void setLatest(long latest) {
            this.latest = latest;
        }

        public void setList(List<RecycleData> list) {
            this.list = list;
        }

        public void setModified(int modified) {
            this.modified = modified;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
