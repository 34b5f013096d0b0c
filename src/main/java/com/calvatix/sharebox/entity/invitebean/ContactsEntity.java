/*
 * Plain serializable holder for one contact's name, phone number and photo URI string, filled
 * through setters and read through getters; nothing is checked, so any field may stay null.
 */
package com.calvatix.sharebox.entity.invitebean;

import java.io.Serializable;

/**
 * A phone contact offered for a box invitation.
 */
public class ContactsEntity implements Serializable {
    private String name;
    private String phone;
    private String photoUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
