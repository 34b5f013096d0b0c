package com.calvatix.sharebox.protocol.message;

/**
 * Desc of a reply packet: the reqNo and uri of the request it answers, and its result code.
 */
public class ResponseDesc {
    public String reqNo;
    public String uri;
    public int code;
}
