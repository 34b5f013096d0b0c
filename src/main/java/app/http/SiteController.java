/*
 * Empty package-private class, held by HttpServer's map and HttpSite's controller.
 */
package app.http;

class SiteController {
}
