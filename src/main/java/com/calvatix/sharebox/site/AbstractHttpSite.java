package com.calvatix.sharebox.site;

import d.a.a.a_2.m;
import d.a.a.a_2.p;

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
    public abstract Object respond(m session) throws p;

    public String displayName;
}
