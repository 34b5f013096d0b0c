package app.http;

/**
 * MIME type strings shared as constants by the HTTP code.
 */
public interface MimeTypes {
	  String MULTIPART_FORM_DATA = "multipart/form-data";

  String TEXT_PLAIN = "text/plain";
  String OCTET_STREAM = "application/octet-stream";
}
