/*
 * Serializable holder of a connection type name, a version number and a port.
 */
package com.calvatix.sharebox.service.session;

import java.io.Serializable;

public class ConnectionTypeBean implements Serializable {
    public String type;
    public int version;
    public int port;

    public ConnectionTypeBean(String type, int version, int port){
        this.type = type;
        this.version = version;
        this.port = port;
    }
}
