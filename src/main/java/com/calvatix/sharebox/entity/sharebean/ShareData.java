/*
 * Serializable payload whose token getter and setter read and write the visitCode field.
 */
package com.calvatix.sharebox.entity.sharebean;

import java.io.Serializable;

public class ShareData implements Serializable {
    String visitCode;

    public String getToken() {
        return visitCode;
    }

    public void setToken(String token) {
        this.visitCode = token;
    }
}
