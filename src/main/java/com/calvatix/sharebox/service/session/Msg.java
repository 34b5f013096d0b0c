/*
 * Holds a text payload, given either as a String or as bytes.
 */
package com.calvatix.sharebox.service.session;

import java.nio.charset.Charset;

public class Msg {
    final String payload;

    private static Charset utf8 = Charset.defaultCharset();

    /**
     * Decodes the bytes with the platform default charset returned by Charset.defaultCharset().
     */
    public Msg(byte[] payload) {
        this.payload = new String(payload, utf8);
    }

    public String getString(){
        return payload;
    }

    public Msg(String payload) {
        this.payload = payload;
    }
}
