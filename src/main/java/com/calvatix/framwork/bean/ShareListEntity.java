/*
 * Response shape with a code, a message and a data part holding a ShareCodeDetailsEntity list and
 * a total count.
 */
package com.calvatix.framwork.bean;

import java.util.ArrayList;

public class ShareListEntity {

    /**
     * 服务器响应代码
     */
    public int code;

    public String message;

    public Data data;

    public class Data{
        public ArrayList<ShareCodeDetailsEntity> list;

        public int total;
    }

}
