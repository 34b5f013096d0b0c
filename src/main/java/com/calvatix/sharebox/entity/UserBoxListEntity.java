/*
 * Response carrying a total and a list of UserEntity items in its ListData payload.
 */
package com.calvatix.sharebox.entity;

import com.calvatix.framwork.bean.common.UserEntity;

import java.util.List;

public class UserBoxListEntity {

    public int result;
    public int code;
    public String message;

    public ListData data;

    public static class ListData {

        public int total;
        public List<UserEntity> users;

        /**
         * getList and setList read and write the users field despite the different name.
         */
        public List<UserEntity> getList() {
            return users;
        }

        public void setList(List<UserEntity> list) {
            this.users = list;
        }

    }
}
