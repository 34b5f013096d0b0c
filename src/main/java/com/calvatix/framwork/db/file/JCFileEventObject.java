/*
 * Holds one type string, readable only within its package.
 */
package com.calvatix.framwork.db.file;

public class JCFileEventObject {
    String type;

    public JCFileEventObject(String type) {
        this.type = type;
    }
}
