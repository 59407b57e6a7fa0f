/*
 * Feeds a ListView with Property rows inflated from list_item_property, caching the child views in
 * a ViewHolderProperty kept as the view's tag. For each row getView builds a title from type and
 * reference, then fills agency, up to two business prices, condition, bedrooms, useful and plot
 * area, availability and a thumbnail, each only if its views exist. A marker Property with
 * propertyId LOAD_MORE_ID, appended by addLoadMore and removed again by setPropertyListAndRefresh,
 * is shown as a 'load more' row instead of data. The list is held by reference, so the marker also
 * lands in the caller's list. Thumbnails go to the application's image loader through tags from
 * one ImageTagFactory set up in the constructor.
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

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Property;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Locale;

public class PropertyListItemAdapter extends BaseAdapter {

	private LayoutInflater _inflater = null;
	/**
	 * Set only by setPropertyListAndRefresh and null until then, giving zero rows; every element
	 * is cast to Property.
	 */
	private ArrayList<Object> _properties = null;

	private Context _context = null;
	private TheApplication _theApp = null;

	//ImageTagFactory - reuses ImageTag objects
	private ImageTagFactory _imageTagFactory = null;

    /**
     * Any field stays null if the layout lacks that id, so getView checks each view or pair before
     * writing to it.
     */
    static class ViewHolderProperty {
        private TextView title;
        private TextView subtitle;
        private TextView agency;
        private TextView business1Title;
        private TextView business1Value;
        private TextView business2Title;
        private TextView business2Value;
        private TextView conditionTitle;
        private TextView conditionValue;
        private TextView bedroomsTitle;
        private TextView bedroomsValue;
        private TextView areaUTitle;
        private TextView areaUValue;
        private TextView areaPTitle;
        private TextView areaPValue;
        private TextView availability;
        private TextView loadMore;
        private ImageView thumbnail;
        private View root;
    }

	public PropertyListItemAdapter(Activity activity, Context ctx) {

		_context = ctx;
		_theApp = (TheApplication)activity.getApplication();

		_inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// init imageTagFactory
		_imageTagFactory = ImageTagFactory.newInstance(_context, R.drawable.ic_property_thumb_placeholder);
		// Every property row uses this same placeholder and error pair, so getView never changes
		// the factory's drawables.
		_imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);
	}

	public int getCount() {
		return _properties != null ? _properties.size() : 0;
	}

	/**
	 * A missing list or a position at or past the end gives null, which getItemId and getView both
	 * handle.
	 */
	public Object getItem(int position) {
		return _properties != null && position < _properties.size() ? 
				_properties.get(position) :
                    null;
	}

	/**
	 * The marker row reports LOAD_MORE_ID as its id; a missing row reports 0.
	 */
	public long getItemId(int position) {
		Property prop = (Property)getItem(position);
		return prop != null ? prop.propertyId : 0;
	}

	public View getView(int position, View convertView, ViewGroup list) {

        View ret = null;

		Property property = (Property)getItem(position);
		if (property == null) {
			return ret;
		}

        // normal property or 'load more' row?
        boolean loadmore = property.propertyId == Constants.LOAD_MORE_ID;

        ViewHolderProperty holder;

        // Inflation happens only without a view to recycle; a reused view still shows an earlier
        // property, so every branch below sets or hides its views again.
        if (convertView == null) {
			convertView = _inflater.inflate(R.layout.list_item_property, null);

            holder = new ViewHolderProperty();
            holder.title = (TextView)convertView.findViewById(R.id.txt_title);
            holder.subtitle = (TextView)convertView.findViewById(R.id.txt_subtitle);
            holder.agency = (TextView)convertView.findViewById(R.id.txt_agency);
            holder.business1Title = (TextView)convertView.findViewById(R.id.txt_business1_title);
            holder.business1Value = (TextView)convertView.findViewById(R.id.txt_business1_value);
            holder.business2Title = (TextView)convertView.findViewById(R.id.txt_business2_title);
            holder.business2Value = (TextView)convertView.findViewById(R.id.txt_business2_value);
            holder.conditionTitle = (TextView)convertView.findViewById(R.id.txt_condition_title);
            holder.conditionValue = (TextView)convertView.findViewById(R.id.txt_condition_value);
            holder.bedroomsTitle = (TextView)convertView.findViewById(R.id.txt_bedrooms_title);
            holder.bedroomsValue = (TextView)convertView.findViewById(R.id.txt_bedrooms_value);
            holder.areaUTitle = (TextView)convertView.findViewById(R.id.txt_areau_title);
            holder.areaUValue = (TextView)convertView.findViewById(R.id.txt_areau_value);
            holder.areaPTitle = (TextView)convertView.findViewById(R.id.txt_areap_title);
            holder.areaPValue = (TextView)convertView.findViewById(R.id.txt_areap_value);
            holder.availability = (TextView)convertView.findViewById(R.id.txt_availability);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.img_thumb);
            holder.root = convertView.findViewById(R.id.item_root);
            holder.loadMore = (TextView)convertView.findViewById(R.id.txt_loadmore);

            convertView.setTag(holder);
		} else {
            holder = (ViewHolderProperty)convertView.getTag();
		}

        // The marker row skips all data binding, so its blank Property fields are never read.
        if (holder != null && !loadmore) {
		
			if (holder.title != null) {

                String title = "";
                // property.propertyType and property.reference must not be null. Type "Apartment"
                // and reference "R12" give "Apartment, R12"; without a type the reference alone is the
                // title.
                if (property.propertyType.name != null &&
                            !property.propertyType.name.value(_context).isEmpty()) {
                    title = property.propertyType.name.value(_context);
                }
                // Type 'Apartment' with an empty reference leaves 'Apartment' alone; with neither
                // a type name nor a reference the title is empty.
                if (!title.isEmpty() && !property.reference.isEmpty()) {
                    title += ", ";
                    title += property.reference;
                } else if (title.isEmpty()) {
                    title = property.reference;
                }

				holder.title.setText(title);

                // title with remote marker (local db or remote server)?
                if (!property.existsInDatabase(_context)) {
                    // A right-hand cloud icon marks a property missing from the local database;
                    // the else branch clears it on a recycled view.
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud, 0);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
			}

			if (holder.subtitle != null) {
                // location must not be null; its name is shown unchanged.
                holder.subtitle.setText(property.location.name);
			}

            if (holder.agency != null) {
                // When application is set its name must not be null, because isEmpty is called on
                // it.
                if (property.application != null && !property.application.name.isEmpty()) {
                    holder.agency.setVisibility(View.VISIBLE);
                    holder.agency.setText(property.application.name);
                } else {
                    holder.agency.setVisibility(View.GONE);
                }
            }

            // All four business views must exist; otherwise the block is skipped and they keep
            // whatever an earlier row set.
            if (holder.business1Title != null && holder.business1Value != null &&
                        holder.business2Title != null && holder.business2Value != null) {
                // Only the first two businesses are shown, each with its first price passed with
                // its symbol to Utils.getPriceAsString; a business without prices shows STR_NA and
                // a third business is ignored.
                if (property.businesses != null && property.businesses.size() != 0) {
                    Business bus1 = property.businesses.get(0);
                    Business bus2 = null;
                    if (property.businesses.size() > 1) {
                        bus2 = property.businesses.get(1);
                    }
                    // A business without a name falls back to the STR_Business label.
                    holder.business1Title.setText(String.format(Locale.US, "%s: ", bus1.name != null ?
                            bus1.name.value(_context) : _context.getResources().getString(R.string.STR_Business)));
                    if (bus1.prices != null && bus1.prices.size() > 0) {
                        holder.business1Value.setText(Utils.getPriceAsString(bus1.prices.get(0).value,
                                bus1.prices.get(0).symbol));
                    } else {
                        holder.business1Value.setText(R.string.STR_NA);
                    }
                    // The second pair is made visible again here because a recycled view may have
                    // hidden it for a property with one business.
                    if (bus2 != null) {
                        holder.business2Title.setVisibility(View.VISIBLE);
                        holder.business2Value.setVisibility(View.VISIBLE);
                        holder.business2Title.setText(String.format(Locale.US, "%s: ", bus2.name != null
                                ? bus2.name.value(_context) : _context.getResources().getString(R.string.STR_Business)));
                        if (bus2.prices != null && bus2.prices.size() > 0) {
                            holder.business2Value.setText(Utils.getPriceAsString(bus2.prices.get(0).value,
                                    bus2.prices.get(0).symbol));
                        } else {
                            holder.business2Value.setText(R.string.STR_NA);
                        }
                    } else {
                        // With a single business the second pair is cleared and removed from the
                        // layout.
                        holder.business2Title.setText("");
                        holder.business2Title.setVisibility(View.GONE);
                        holder.business2Value.setText("");
                        holder.business2Value.setVisibility(View.GONE);
                    }
                } else {
                    // With no businesses the row still shows the STR_Business label with STR_NA,
                    // and the second pair is hidden.
                    holder.business1Title.setText(String.format(Locale.US, "%s: ",
                            _context.getResources().getString(R.string.STR_Business)));
                    holder.business1Value.setText(R.string.STR_NA);
                    holder.business2Title.setText("");
                    holder.business2Title.setVisibility(View.GONE);
                    holder.business2Value.setText("");
                    holder.business2Value.setVisibility(View.GONE);
                }
            }

            if (holder.conditionTitle != null && holder.conditionValue != null) {
                // The title is always the fixed STR_Condition label; only the value depends on the
                // property.
                holder.conditionTitle.setText(String.format(Locale.US, "%s: ",
                        _context.getResources().getString(R.string.STR_Condition)));
                if (property.condition != null && property.condition.name != null) {
                    holder.conditionValue.setText(property.condition.name.value(_context));
                } else {
                    holder.conditionValue.setText(R.string.STR_NA);
                }
            }

            if (holder.bedroomsTitle != null && holder.bedroomsValue != null) {
                holder.bedroomsTitle.setText(String.format(Locale.US, "%s: ",
                        _context.getResources().getString(R.string.STR_Bedrooms)));
                // The bedroom text comes from getBedroomsAsString with no fallback here.
                holder.bedroomsValue.setText(property.getBedroomsAsString());
            }

            if (holder.areaUTitle != null && holder.areaUValue != null) {
                holder.areaUTitle.setText(String.format(Locale.US, "%s: ",
                        _context.getResources().getString(R.string.STR_AreaUsed)));
                // A useful area of 120 shows '120 m2', formatted with Locale.US; zero or a
                // negative value shows STR_NA.
                if (property.usefulArea > 0) {
                    holder.areaUValue.setText(String.format(Locale.US, "%d m2", property.usefulArea));
                } else {
                    holder.areaUValue.setText(R.string.STR_NA);
                }
            }

            if (holder.areaPTitle != null && holder.areaPValue != null) {
                holder.areaPTitle.setText(String.format(Locale.US, "%s: ",
                        _context.getResources().getString(R.string.STR_AreaPlot)));
                // Same rule as the useful area: 350 gives '350 m2', and zero or less gives STR_NA.
                if (property.plotArea > 0) {
                    holder.areaPValue.setText(String.format(Locale.US, "%d m2", property.plotArea));
                } else {
                    holder.areaPValue.setText(R.string.STR_NA);
                }
            }

            if (holder.availability != null) {
                // Availability is shown in the colour returned by getColor; without it or its name
                // the view is emptied and removed.
                if (property.availability != null && property.availability.name != null) {
                    holder.availability.setVisibility(View.VISIBLE);
                    holder.availability.setText(property.availability.name.value(_context));
                    holder.availability.setTextColor(property.availability.getColor());
                } else {
                    holder.availability.setText("");
                    holder.availability.setVisibility(View.GONE);
                }
            }

			if (holder.thumbnail != null) {
                // Only the first media item supplies the thumbnail, using urlThumbnail2x when
                // Utils.is2x reports true.
                if (property.medias != null && property.medias.size() > 0) {
                    String url = Utils.is2x(_context) ?
                            property.medias.get(0).urlThumbnail2x : property.medias.get(0).urlThumbnail;
                    holder.thumbnail.setTag(_imageTagFactory.build(url, holder.thumbnail));
                    // let ImageManager display thumb using an image loading thread
                    _theApp.imageManager.getLoader().load(holder.thumbnail);
                } else {
                    // With no media, an empty-URL tag replaces the tag left from the view's
                    // previous property and the error drawable is set directly without the loader.
                    holder.thumbnail.setTag(_imageTagFactory.build("", holder.thumbnail));
                    holder.thumbnail.setImageDrawable(_context.getResources()
                            .getDrawable(R.drawable.ic_property_thumb_error));
                }
			}

		}

        // based on normal property or 'load more' type of row, adapt visibility
        //of the normal row, the loadMore row
        if (holder != null && holder.root != null && holder.loadMore != null) {
            // The marker row hides item_root and shows txt_loadmore; a normal row reverses both
            // for views recycled from the marker.
            if (loadmore) {

                holder.root.setVisibility(View.GONE);
                holder.loadMore.setVisibility(View.VISIBLE);

            } else {

                holder.root.setVisibility(View.VISIBLE);
                holder.loadMore.setVisibility(View.GONE);
            }
        }
			
		return convertView;
	}

    /**
     * Removes at most one marker from the current list, breaking right after remove, before the
     * new list replaces it; a null argument keeps the current list without its marker.
     */
    public void setPropertyListAndRefresh(ArrayList<Object> properties) {

        // remove a possible loadmore row from list before updating
        if (_properties != null) {
            for (Object loadMore : _properties) {
                if (((Property)loadMore).propertyId == Constants.LOAD_MORE_ID) {
                    _properties.remove(loadMore);
                    break;
                }
            }
        }

        // update list
        if (properties != null) {
            // Stored without a copy, so addLoadMore appends to the caller's list.
            _properties = properties;
        }

		notifyDataSetChanged();
	}

	public void refreshList() {
		notifyDataSetChanged();
	}

    // adds Load More Row at the end of the list
    public void addLoadMore() {

        // The marker is a blank Property known only by its id; with no list set it is dropped, but
        // the list is still refreshed.
        Property loadmore = new Property();
        loadmore.propertyId = Constants.LOAD_MORE_ID;

        if (_properties != null) {
            _properties.add(loadmore);
        }

        refreshList();
    }
	
}
