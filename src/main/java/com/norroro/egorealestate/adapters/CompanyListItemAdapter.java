/*
 * Binds a list of Person companies to rows that show each company's name. A trailing placeholder
 * entry is drawn as a "load more" row instead of a name. The placeholder is a Person whose
 * personId equals LOAD_MORE_ID: addLoadMore appends one to the current list, and
 * setCompanyListAndRefresh removes it from the old list before swapping in a new one. Every
 * element of the list must be a Person, because getItemId, getView and the placeholder search all
 * cast to it.
 */
package com.norroro.egorealestate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.classes.Person;

import java.util.ArrayList;

/**
 * Lists Person companies. An entry whose personId is LOAD_MORE_ID is a placeholder drawn as the
 * "load more" row.
 */
public class CompanyListItemAdapter extends BaseAdapter
{
    private LayoutInflater _inflater = null;
    /**
     * Held by reference, so addLoadMore and setCompanyListAndRefresh change this same list object
     * rather than a copy.
     */
    private ArrayList<Object> _companies = null;

    static class ViewHolderCompany
    {
        private TextView name;
        private TextView loadMore;
    }

    public CompanyListItemAdapter(Context ctx) {
        super();

        _inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ((_companies != null) ? _companies.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return ((_companies != null && position < _companies.size()) ? _companies.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Person company = (Person)getItem(position);
        return (company != null) ? company.personId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderCompany holder;

        Person company = (Person)getItem(position);
        if (company == null) {
            return null;
        }

        boolean loadMore = (company.personId == Constants.LOAD_MORE_ID);

        View row = convertView;

        if (row == null) {
            row = _inflater.inflate(R.layout.list_item_company, null);

            holder = new ViewHolderCompany();

            holder.name = (TextView)row.findViewById(R.id.txt_name);
            holder.loadMore = (TextView)row.findViewById(R.id.txt_loadmore);

            row.setTag(holder);
        }else{
            holder = (ViewHolderCompany)row.getTag();
        }

        // A recycled view whose tag holds no holder is returned unchanged.
        if (holder == null) {
            return row;
        }

        // The placeholder row keeps whatever name text it had before; the name view is hidden
        // below instead.
        if (!loadMore) {
            if (holder.name != null) {
                holder.name.setText(company.name);
            }
        }

        // Both branches set both views, because a recycled row may last have shown the other kind
        // of entry.
        if (holder != null && holder.name != null && holder.loadMore != null) {
            if (loadMore) {
                holder.name.setVisibility(View.GONE);
                holder.loadMore.setVisibility(View.VISIBLE);
            }else{
                holder.name.setVisibility(View.VISIBLE);
                holder.loadMore.setVisibility(View.GONE);
            }
        }

        return row;
    }

    public void setCompanyListAndRefresh(ArrayList<Object> companies)
    {
        // Removes at most one placeholder from the current list. The break ends the loop right
        // after the removal, so iteration never continues over the changed list. If the caller
        // passes this same list back with new entries appended, the placeholder is then no longer
        // among them.
        if (_companies != null) {
            for(Object company : _companies) {
                if (((Person)company).personId == Constants.LOAD_MORE_ID) {
                    _companies.remove(company);
                    break;
                }
            }
        }

        if (companies != null) {
            this._companies = companies;
        }

        this.notifyDataSetChanged();
    }

    public void refreshList()
    {
        this.notifyDataSetChanged();
    }

    public void addLoadMore()
    {
        // Only the id is set on the placeholder; getView never reads its name.
        Person p = new Person();
        p.personId = Constants.LOAD_MORE_ID;

        // With no list yet, nothing is appended, but observers are still notified.
        if (_companies != null) {
            _companies.add(p);
        }

        this.refreshList();
    }
}
