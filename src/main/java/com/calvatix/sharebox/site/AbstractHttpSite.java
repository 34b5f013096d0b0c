package com.calvatix.sharebox.site;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.ResponseException;

/**
 * Encapsulated of http site.
 */
public abstract class AbstractHttpSite {
    private static final String SITE_NAME = "AbstractHttpSite";

    // REST params
    private static final String TOKEN_PARAM = "token";

    // Session.
    protected TokenSession tokenSession;

    // Http response object.
    // Can be a response object, or a FileRangeStream.
    public abstract Object respond(IHTTPSession session) throws ResponseException;

    public String displayName;
}
