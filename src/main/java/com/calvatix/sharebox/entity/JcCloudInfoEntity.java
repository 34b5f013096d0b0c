/*
 * Response whose payload gives total and used amounts as longs, a status, a root string and a box
 * id.
 */
package com.calvatix.sharebox.entity;

public class JcCloudInfoEntity {
    public int code;
    public int result;
    public String message;
    public ListData data;

    public static class ListData {
        public long total;
        public long used;
        public int status;
        public String root;
        public String cloudBoxId;
    }
}
