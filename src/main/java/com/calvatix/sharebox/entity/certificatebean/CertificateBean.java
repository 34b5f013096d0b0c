/*
 * Public-field holder for a file list with a modified value, counts, a timestamp and a URI. Its
 * text form prints every field except the URI.
 */
package com.calvatix.sharebox.entity.certificatebean;

import com.calvatix.sharebox.entity.FileCommonBean;

import java.util.List;

public class CertificateBean {
    public int modified;
    public long total;
    public long latest;
    public String uri;
    public List<FileCommonBean> list;

    @Override
    public String toString() {
        return "CertificateBean{" +
                "modified=" + modified +
                ", total=" + total +
                ", latest=" + latest +
                ", list=" + list +
                '}';
    }

}
