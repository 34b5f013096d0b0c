/*
 * Public-field holder for a status code, a message and a UDPEntity payload.
 */
package com.calvatix.sharebox.entity.udpbean;

public class BloothUDPEntity {
    public int code;//状态码
    public String message;//消息
    public UDPEntity data;
}
