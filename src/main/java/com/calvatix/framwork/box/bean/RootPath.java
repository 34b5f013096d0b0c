/*
 * Serializable holder of three strings, app, path and uri, that StorageInfo keeps in its roots
 * list; toString prints all three for logging.
 */
package com.calvatix.framwork.box.bean;

import java.io.Serializable;

public class RootPath implements Serializable {

    /**
     * Fields are package-private, so classes in this package can set them without the setters.
     */
    String app;
    String path;
    String uri;

    public RootPath() {
    }

    public String getApp() {
        return app;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "RootPath{" +
                "app='" + app + '\'' +
                ", path='" + path + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
