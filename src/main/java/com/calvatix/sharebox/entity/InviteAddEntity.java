/*
 * Pairs a status code with a UserEntity payload, and toString prints both.
 */
package com.calvatix.sharebox.entity;

import com.calvatix.framwork.bean.common.UserEntity;

import java.io.Serializable;

public class InviteAddEntity implements Serializable {
    public int code;
    public UserEntity data;

    @Override
    public String toString() {
        return "InviteAddEntity{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
