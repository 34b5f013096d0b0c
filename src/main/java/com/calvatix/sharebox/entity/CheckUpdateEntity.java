/*
 * Response with code, message and a payload holding one integer state.
 */
package com.calvatix.sharebox.entity;

/**
 * 版本检查
 */
public class CheckUpdateEntity {
    public int code;
    public String message;
    public CheckUpdateBean data;

    public static class CheckUpdateBean{
        public int state;
    }
}
