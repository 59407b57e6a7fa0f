/*
 * Supplies full-size image views for an ordered list of image URLs. Each image is loaded through
 * the application's shared image manager, with a placeholder shown while loading and an error
 * drawable shown on failure. URLs are added one at a time through addURL, and the count follows
 * that list; items and ids are simply the positions.
 */
package com.norroro.egorealestate.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;

public class ImagesFullAdapter extends BaseAdapter
{
    private LayoutInflater _inflater = null;

    private ArrayList<String> urls = new ArrayList<String>();

    private TheApplication _theApp = null;
    private ImageTagFactory _imageTagFactory = null;

    public ImagesFullAdapter(Activity act, Context ctx) {
        super();

        this._inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this._theApp = (TheApplication)act.getApplication();

        // Shown while an image loads; the error drawable set next is shown when a load fails.
        this._imageTagFactory = ImageTagFactory.newInstance(ctx, R.drawable.ic_property_thumb_placeholder);
        this._imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);
    }

    /**
     * The url must be non-null. Empty strings are dropped, so positions count only non-empty URLs.
     */
    public void addURL(String url) {
        if (!url.isEmpty()) {
            this.urls.add(url);
        }
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = _inflater.inflate(R.layout.full_image, null);
        }

        // The full_image layout's root must be an ImageView, since the whole row is cast to one.
        ImageView image = (ImageView)row;

        // Out-of-range positions get the error drawable instead of a load.
        if (position >= 0 && position < urls.size()) {
            image.setTag(_imageTagFactory.build(urls.get(position), image));

            _theApp.imageManager.getLoader().load(image);
        }else{
            image.setImageResource(R.drawable.ic_property_thumb_error);
        }

        return row;
    }
}
