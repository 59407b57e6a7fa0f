/*
 * Binds a list of EgoApplication records to rows of a list view. Each row shows the record's name,
 * a multi-line text with address, location name and phone, and a logo thumbnail fetched through
 * the application's shared image manager. setApplicationListAndRefresh swaps the list in by
 * reference, and getCount, getItem and getItemId all read it, treating a missing list as empty.
 * Row views are reused through a view holder kept in each row's tag, so getView rewrites every
 * field it shows.
 */
package com.norroro.egorealestate.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Locale;

public class ApplicationListItemAdapter extends BaseAdapter
{
    private LayoutInflater _inflater = null;
    /**
     * Null until setApplicationListAndRefresh receives a non-null list; the adapter keeps the
     * caller's list object itself.
     */
    private ArrayList<EgoApplication> _applications = null;
    private Context _context = null;
    private TheApplication _theApp = null;
    private ImageTagFactory _imageTagFactory = null;

    static class ViewHolderEgoApplication
    {
        private View root;
        private TextView name;
        private TextView detail;
        private ImageView thumbnail;
    }

    public ApplicationListItemAdapter(Activity act, Context ctx) {
        super();

        _context = ctx;
        _theApp = (TheApplication)act.getApplication();

        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // While a logo is loading, the placeholder drawable is shown; if the load fails, the error
        // drawable is shown.
        this._imageTagFactory = ImageTagFactory.newInstance(_context, R.drawable.ic_logo_placeholder);
        this._imageTagFactory.setErrorImageId(R.drawable.ic_logo_error);
    }

    @Override
    public int getCount() {
        return ((_applications != null) ? _applications.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end. getItemId maps that null to id 0, and
        // getView turns it into a null row.
        return ((_applications != null && position < _applications.size()) ? _applications.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        EgoApplication application = (EgoApplication)getItem(position);
        return (application != null) ? application.applicationId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderEgoApplication holder;

        EgoApplication application = (EgoApplication)getItem(position);
        if (application == null) {
            return null;
        }

        View row = convertView;

        // Screen density factor, used below to turn the fixed row height from dp into pixels.
        float scale = _context.getResources().getDisplayMetrics().density;

        if (row == null) {
            // Inflating against the parent without attaching gives the new row layout params from
            // the parent, which the height step at the end needs.
            row = _inflater.inflate(R.layout.list_item_application, parent, false);

            holder = new ViewHolderEgoApplication();

            holder.root = row;

            holder.name = (TextView)row.findViewById(R.id.txt_name);
            holder.detail = (TextView)row.findViewById(R.id.txt_details);
            holder.thumbnail = (ImageView)row.findViewById(R.id.img_logo);

            row.setTag(holder);
        }else{
            holder = (ViewHolderEgoApplication)row.getTag();
        }

        // A recycled view whose tag holds no holder is returned unchanged.
        if (holder == null) {
            return row;
        }

        if (holder.name != null) {
            holder.name.setText(application.name);
        }

        if (holder.detail != null) {
            // Builds up to three parts: the address and the location name, each followed by CRLF,
            // then the localized phone label, a colon and the number. For example, address "12
            // Main St", an empty location name and phone "555" give "12 Main St\r\n" followed by
            // the label, ": " and "555". Empty parts are skipped.
            String lCityDetail = "";

            if (application.location != null) {
                if (!application.location.address.isEmpty()) {
                    lCityDetail = lCityDetail.concat(application.location.address.concat("\r\n"));
                }

                if (!application.location.name.isEmpty()) {
                    lCityDetail = lCityDetail.concat(application.location.name.concat("\r\n"));
                }
            }

            if (!application.phone.isEmpty()) {
                lCityDetail = lCityDetail.concat(String.format(Locale.US, "%s: %s", _context.getResources().getString(R.string.STR_PhoneAbrev), application.phone));
            }

            holder.detail.setText(lCityDetail);
        }

        if (holder.thumbnail != null) {
            if (application.logo != null) {
                // High-density screens, as judged by Utils.is2x, get the 2x thumbnail URL.
                String thumbnailURI = Utils.is2x(_context) ? application.logo.urlThumbnail2x : application.logo.urlThumbnail;

                // The tag carries the URL and the view for the loader call on the next line.
                holder.thumbnail.setTag(_imageTagFactory.build(thumbnailURI, holder.thumbnail));

                _theApp.imageManager.getLoader().load(holder.thumbnail);
            }else{
                // Replacing the tag drops the URL left by a previous item when this row view is
                // reused. The error drawable is then set directly, with no load.
                holder.thumbnail.setTag(_imageTagFactory.build("", holder.thumbnail));

                holder.thumbnail.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_logo_error));
            }
        }

        if (holder.root != null) {
            ViewGroup.LayoutParams params = holder.root.getLayoutParams();

            if (params != null) {
                // Converts 105 dp to pixels with rounding. At density 2.0 this gives 210 + 0.5 =
                // 210.5, truncated to 210. At density 1.5 it gives 157.5 + 0.5 = 158.
                params.height = (int)(105 * scale + 0.5f);

                holder.root.setLayoutParams(params);
            }
        }

        return row;
    }

    /**
     * A null list leaves the current list in place but still notifies observers, so the call then
     * works as a plain refresh.
     */
    public void setApplicationListAndRefresh(ArrayList<EgoApplication> list)
    {
        if (list != null) {
            this._applications = list;
        }

        this.notifyDataSetChanged();
    }

    public void refreshList()
    {
        this.notifyDataSetChanged();
    }
}
