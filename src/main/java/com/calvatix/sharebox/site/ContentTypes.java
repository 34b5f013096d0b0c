/*
 * Shared MIME type strings used as response content types and fallbacks.
 */
package com.calvatix.sharebox.site;

/**
 * Some web content types.
 */
public interface ContentTypes {
    String MULTIPART_FORM_DATA = "multipart/form-data";
    String TEXT_PLAIN = "text/plain";
    String OCTET_STREAM = "application/octet-stream";
}
