// Stand-in for the novoda image loader's com.novoda.imageloader.core.model.ImageTag, written from the app's callers.
package com.novoda.imageloader.core.model;

/** Set as an ImageView's tag: what to load into it and what to show meanwhile or on failure (0 = none). */
public class ImageTag {
    private final String url;
    private final int defaultResourceId;
    private final int errorResourceId;

    public ImageTag(String url, int defaultResourceId, int errorResourceId) {
        this.url = url;
        this.defaultResourceId = defaultResourceId;
        this.errorResourceId = errorResourceId;
    }

    public String getUrl() { return url; }

    public int getDefaultResourceId() { return defaultResourceId; }

    public int getErrorResourceId() { return errorResourceId; }
}
