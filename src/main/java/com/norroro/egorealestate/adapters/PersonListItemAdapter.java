/*
 * Feeds a ListView with Person rows, each inflated from list_item_person and cached in a
 * ViewHolderPerson stored as the view's tag, so recycled views skip the findViewById lookups. The
 * caller hands over a list through setPersonListAndRefresh and may append a marker Person with
 * personId LOAD_MORE_ID through addLoadMore. getView shows that marker as a 'load more' row by
 * hiding item_root and showing txt_loadmore. The list is kept by reference, so adding and removing
 * the marker changes the caller's list too. Thumbnails go to the application's image loader
 * through tags built by one shared ImageTagFactory.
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
import com.norroro.egorealestate.classes.Person;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Locale;

public class PersonListItemAdapter extends BaseAdapter {

    private LayoutInflater _inflater = null;
    /**
     * Set only by setPersonListAndRefresh and null until then, in which case the adapter reports
     * zero rows; typed Object, but every element is cast to Person.
     */
    private ArrayList<Object> _persons = null;
    private Context _context = null;
    private TheApplication _theApp = null;

    //ImageTagFactory - reuses ImageTag objects
    private ImageTagFactory _imageTagFactory = null;

    /**
     * Caches one row's child views; any of them is null if the layout lacks that id, which is why
     * getView checks each before use.
     */
    static class ViewHolderPerson {
        private TextView name;
        private TextView agency;
        private TextView job;
        private TextView phoneTitle;
        private TextView phoneValue;
        private TextView emailTitle;
        private TextView emailValue;
        private TextView loadMore;
        private ImageView thumbnail;
        private View root;
    }

    public PersonListItemAdapter(Activity activity, Context ctx) {

        _context = ctx;
        _theApp = (TheApplication)activity.getApplication();

        _inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // init imageTagFactory
        _imageTagFactory = ImageTagFactory.newInstance(_context, 0);
    }

    public int getCount() {
        return _persons != null ? _persons.size() : 0;
    }

    /**
     * A missing list or a position at or past the end gives null instead of an exception, and
     * getItemId and getView both rely on that null.
     */
    public Object getItem(int position) {
        return _persons != null && position < _persons.size() ?
                _persons.get(position) : null;
    }

    /**
     * The row id is the person's personId, so the marker row reports LOAD_MORE_ID and a missing
     * row reports 0.
     */
    public long getItemId(int position) {
        Person p = (Person)getItem(position);
        return p != null ? p.personId : 0;
    }

    public View getView(int position, View convertView, ViewGroup list) {

        View ret = null;

        Person person = (Person)getItem(position);
        if (person == null) {
            return ret;
        }

        // normal person, or 'load more' row?
        boolean loadmore = person.personId == Constants.LOAD_MORE_ID;

        ViewHolderPerson holder;

        // A view is inflated only when the list has none to recycle; otherwise the holder from its
        // tag is reused, so each view set below is set on both branches of its check to overwrite
        // what the view showed for an earlier person.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.list_item_person, null);

            holder = new ViewHolderPerson();
            holder.name = (TextView)convertView.findViewById(R.id.txt_name);
            holder.agency = (TextView)convertView.findViewById(R.id.txt_agency);
            holder.job = (TextView)convertView.findViewById(R.id.txt_job);
            holder.phoneTitle = (TextView)convertView.findViewById(R.id.txt_phone_title);
            holder.phoneValue = (TextView)convertView.findViewById(R.id.txt_phone_value);
            holder.emailTitle = (TextView)convertView.findViewById(R.id.txt_email_title);
            holder.emailValue = (TextView)convertView.findViewById(R.id.txt_email_value);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.img_thumb);
            holder.root = convertView.findViewById(R.id.item_root);
            holder.loadMore = (TextView)convertView.findViewById(R.id.txt_loadmore);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPerson)convertView.getTag();
        }

        // The marker row skips all data binding, so none of its empty Person fields are read.
        if (holder != null && !loadmore) {

            if (holder.name != null) {
                holder.name.setText(person.name);
                // name with remote marker (local db or remote server)?
                if (!person.existsInDatabase(_context)) {
                    // A right-hand cloud icon marks a person missing from the local database; the
                    // else branch clears it on a recycled view.
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud, 0);
                } else {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            if (holder.agency != null) {
                // When application is set its name must not be null, because isEmpty is called on
                // it.
                if (person.application != null && !person.application.name.isEmpty()) {
                    holder.agency.setVisibility(View.VISIBLE);
                    holder.agency.setText(person.application.name);
                } else {
                    holder.agency.setVisibility(View.GONE);
                }
            }

            if (holder.job != null) {
                // job and company must not be null. Job 'Agent' with company 'Acme' gives 'Agent,
                // Acme'; an empty job shows the company alone, and with both empty the text is
                // empty.
                if (!person.job.isEmpty() && !person.company.isEmpty()) {
                    holder.job.setText(String.format("%s, %s", person.job, person.company));
                } else if (!person.job.isEmpty()) {
                    holder.job.setText(person.job);
                } else {
                    holder.job.setText(person.company);
                }
            }

            if (holder.phoneTitle != null && holder.phoneValue != null) {
                // The first contact fills the phone slot and the second the email slot, by
                // position in personContacts and not by type; the contact type name becomes the
                // title, e.g. 'Mobile: '.
                if (person.personContacts != null && person.personContacts.size() > 0
                        && person.personContacts.get(0).personContactType != null
                        && person.personContacts.get(0).personContactType.name != null) {
                    // contact type name as title
                    holder.phoneTitle.setText(String.format(Locale.US, "%s: ",
                            person.personContacts.get(0).personContactType.name.value(_context)));
                    holder.phoneValue.setText(person.personContacts.get(0).contact);
                } else {
                    // The STR_Phone label with STR_NA is used when there is no first contact or it
                    // lacks a type or type name.
                    holder.phoneTitle.setText(String.format(Locale.US, "%s: ",
                            _context.getResources().getString(R.string.STR_Phone)));
                    holder.phoneValue.setText(R.string.STR_NA);
                }
            }

            if (holder.emailTitle != null && holder.emailValue != null) {
                if (person.personContacts != null && person.personContacts.size() > 1
                        && person.personContacts.get(1).personContactType != null
                        && person.personContacts.get(1).personContactType.name != null) {
                    // contact type name as title
                    holder.emailTitle.setText(String.format(Locale.US, "%s: ",
                            person.personContacts.get(1).personContactType.name.value(_context)));
                    holder.emailValue.setText(person.personContacts.get(1).contact);
                } else {
                    holder.emailTitle.setText(String.format(Locale.US, "%s: ",
                            _context.getResources().getString(R.string.STR_Email)));
                    holder.emailValue.setText(R.string.STR_NA);
                }
            }

            if (holder.thumbnail != null) {

                // set placeholder & error drawables according to person type
                _imageTagFactory.setDefaultImageResId(person.isCompany ? R.drawable.ic_company_thumb_placeholder : R.drawable.ic_person_thumb_placeholder);
                // The factory is shared by all rows, so both drawables are reset for this person's
                // kind before build, so that the tag built for this row uses them and not the
                // previous row's pair.
                _imageTagFactory.setErrorImageId(person.isCompany ? R.drawable.ic_company_thumb_error : R.drawable.ic_person_thumb_error);

                if (person.picture != null) {

                    // urlThumbnail2x is used when Utils.is2x reports true, urlThumbnail otherwise.
                    String url = Utils.is2x(_context) ?
                            person.picture.urlThumbnail2x : person.picture.urlThumbnail;

                    holder.thumbnail.setTag(_imageTagFactory.build(url, holder.thumbnail));
                    // let ImageManager display thumb using an image loading thread
                    _theApp.imageManager.getLoader().load(holder.thumbnail);
                } else {
                    // With no picture, an empty-URL tag replaces the tag left from the view's
                    // previous person and the error drawable is set directly without the loader.
                    holder.thumbnail.setTag(_imageTagFactory.build("", holder.thumbnail));
                    holder.thumbnail.setImageDrawable(_context.getResources().getDrawable(
                            person.isCompany ? R.drawable.ic_company_thumb_error : R.drawable.ic_person_thumb_error));
                }
            }

        }

        // based on normal person or 'load more' type of row, adapt visibility
        // of the normal row, the loadMore row
        if (holder != null && holder.root != null && holder.loadMore != null) {
            // The marker row hides item_root and shows txt_loadmore; a normal row reverses both,
            // which matters when a recycled view last showed the marker.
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
     * new list replaces it. A null argument keeps the current list, now without its marker. The
     * cast means the list must hold only Person objects.
     */
    public void setPersonListAndRefresh(ArrayList<Object> persons) {

        // remove a possible loadmore row from list before updating
        if (_persons != null) {
            for (Object loadMore : _persons) {
                if (((Person)loadMore).personId == Constants.LOAD_MORE_ID) {
                    _persons.remove(loadMore);
                    break;
                }
            }
        }

        // update list
        if (persons != null) {
            // Stored without a copy, so later changes by the caller or by addLoadMore act on the
            // same list.
            _persons = persons;
        }

        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    // adds Load More Row at the end of the list
    public void addLoadMore() {

        // The marker is a blank Person known only by its id; with no list set it is dropped, yet
        // the list is still refreshed.
        Person loadmore = new Person();
        loadmore.personId = Constants.LOAD_MORE_ID;

        if (_persons != null) {
            _persons.add(loadmore);
        }

        refreshList();
    }
}
