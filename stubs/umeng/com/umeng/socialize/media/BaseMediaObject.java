// Stand-in for the umeng share SDK's media base (com.umeng.socialize.media), not the real SDK:
// the link, title, description and thumbnail a shared web page or mini program carries.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected final String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UMImage getThumbImage() {
        return thumb;
    }

    /** The text a plain send carries: title, description and link, one a line. */
    public String toText() {
        StringBuilder builder = new StringBuilder();
        if (title != null && !title.isEmpty()) builder.append(title).append('\n');
        if (description != null && !description.isEmpty()) builder.append(description).append('\n');
        if (url != null) builder.append(url);
        return builder.toString();
    }
}
