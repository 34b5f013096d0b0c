/*
 * Stores one visitCode string, exposed through getToken and setToken rather than accessors of its
 * own name.
 */
package com.calvatix.sharebox.entity;

import java.io.Serializable;

public class ResultData implements Serializable {
    String visitCode;

    public String getToken() {
        return visitCode;
    }

    public void setToken(String token) {
        this.visitCode = token;
    }
}
