/*
 * Base type for request handlers that are keyed by URI in HttpServer's site map.
 */
package app.http;

public abstract class HttpSite {
  /**
   * token参数名称.
   */
  private static final String TOKEN_KEY = "token";

  /**
   * 该站点名称.
   */
  public String siteName;


  protected SiteController controller;

  /**
   * Log name for this site.
   */
  private static final String SITE_TAG = "AbstractHttpSite";

  /**
   * HttpServer accepts only a RangedFileStream as the returned object.
   */
  public abstract Object handle(d.a.a.a_2.m session) throws d.a.a.a_2.p;

}
