// Stand-in for the novoda image loader's com.novoda.imageloader.core.model.ImageTagFactory, written from the app's callers.
package com.novoda.imageloader.core.model;

import android.content.Context;
import android.widget.ImageView;

/** Builds ImageTags with the current default and error images (0 = none). */
public class ImageTagFactory {
    private int defaultImageResId;
    private int errorImageResId;

    private ImageTagFactory(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public static ImageTagFactory newInstance(Context context, int defaultImageResId) {
        return new ImageTagFactory(defaultImageResId);
    }

    public void setDefaultImageResId(int resId) { defaultImageResId = resId; }

    public void setErrorImageId(int resId) { errorImageResId = resId; }

    /** A tag for loading url into imageView; the caller sets it as the view's tag. */
    public ImageTag build(String url, ImageView imageView) {
        return new ImageTag(url, defaultImageResId, errorImageResId);
    }
}
