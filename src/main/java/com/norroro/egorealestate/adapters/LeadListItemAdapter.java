/*
 * Binds a list of Lead objects to list rows. Each row shows the title with the lead type, the
 * application name, a property reference, the assigned user, the creation date and a type icon,
 * and the list may end with a "load more" placeholder. A placeholder is a Lead whose leadId equals
 * LOAD_MORE_ID; addLoadMore appends one, and setLeadListAndRefresh removes it from the old list
 * before swapping in a new one. Rows are reused through a view holder stored in the row's tag, and
 * the item_root content is hidden in favor of the load-more text for the placeholder. Each list
 * element must be a Lead, since every read casts to it.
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
import com.norroro.egorealestate.classes.Lead;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists Lead items. An entry whose leadId is LOAD_MORE_ID is a placeholder drawn as the "load more"
 * row.
 */
public class LeadListItemAdapter extends BaseAdapter
{
    private LayoutInflater _inflater = null;
    /**
     * Held by reference; addLoadMore and setLeadListAndRefresh change this same list object.
     */
    private ArrayList<Object> _leads = null;
    private Context _context = null;

    static class ViewHolderLead
    {
        private View root;
        private ImageView icon;
        private TextView title;
        private TextView agency;
        private TextView propertyTitle;
        private TextView propertyValue;
        private TextView assignedTitle;
        private TextView assignedValue;
        private TextView dateTitle;
        private TextView dateValue;
        private TextView loadMore;
    }

    public LeadListItemAdapter(Activity act, Context ctx) {
        super();

        _context = ctx;

        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ((_leads != null) ? _leads.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return ((_leads != null && position < _leads.size()) ? _leads.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Lead lead = (Lead)getItem(position);
        return (lead != null) ? lead.leadId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderLead holder;

        Lead lead = (Lead)getItem(position);
        if (lead == null) {
            // Positions past the end of the list, or a list that was never set, yield a null row.
            return null;
        }

        boolean loadMore = (lead.leadId == Constants.LOAD_MORE_ID);

        View row = convertView;

        if (row == null) {
            row = _inflater.inflate(R.layout.list_item_lead, null);

            holder = new ViewHolderLead();

            holder.icon = (ImageView)row.findViewById(R.id.img_icon);
            holder.title = (TextView)row.findViewById(R.id.txt_title);
            holder.agency = (TextView)row.findViewById(R.id.txt_agency);
            holder.propertyTitle = (TextView)row.findViewById(R.id.txt_property_title);
            holder.propertyValue = (TextView)row.findViewById(R.id.txt_property_value);
            holder.assignedTitle = (TextView)row.findViewById(R.id.txt_assigned_title);
            holder.assignedValue = (TextView)row.findViewById(R.id.txt_assigned_value);
            holder.dateTitle = (TextView)row.findViewById(R.id.txt_date_title);
            holder.dateValue = (TextView)row.findViewById(R.id.txt_date_value);
            // Container of the normal row content; it is shown or hidden against loadMore at the
            // end of getView.
            holder.root = row.findViewById(R.id.item_root);
            holder.loadMore = (TextView)row.findViewById(R.id.txt_loadmore);

            row.setTag(holder);
        }else{
            holder = (ViewHolderLead)row.getTag();
        }

        // A recycled view whose tag holds no holder is returned unchanged.
        if (holder == null) {
            return row;
        }

        if (!loadMore) {
            // Content is written only when all nine content views exist; a row missing any of them
            // keeps its old texts.
            if (holder.icon != null && holder.title != null && holder.agency != null
                    && holder.propertyTitle != null && holder.propertyValue != null
                    && holder.assignedTitle != null && holder.assignedValue != null
                    && holder.dateTitle != null && holder.dateValue != null)
            {
                // The type name is appended after a comma only when it resolves to non-empty text
                // for the current context, for example "Call back, Visit". Otherwise the title
                // stands alone.
                if (lead.leadType != null && lead.leadType.name != null && !lead.leadType.name.value(_context).isEmpty()) {
                    /* language-specific value */
                    holder.title.setText(String.format("%s, %s", lead.title, lead.leadType.name.value(_context)));
                }else{
                    holder.title.setText(lead.title);
                }

                // lead.application is read without a null check, so each non-placeholder lead must
                // have one.
                holder.agency.setText(lead.application.name);

                holder.propertyTitle.setText(String.format(Locale.US, "%s: ", _context.getResources().getString(R.string.STR_Property)));

                // Three cases apply. A property with an id above 0 and a reference shows the
                // reference. A property with an id above 0 and an empty reference shows the
                // no-permission text. Anything else, such as no property or an id of 0, shows N/A.
                // A property with an id above 0 must have a non-null reference.
                if (lead.property != null && lead.property.propertyId > 0 && !lead.property.reference.isEmpty()) {
                    holder.propertyValue.setText(lead.property.reference);
                }else if (lead.property != null && lead.property.propertyId > 0 && lead.property.reference.isEmpty()) {
                    holder.propertyValue.setText(R.string.STR_NoPermission);
                }else{
                    holder.propertyValue.setText(R.string.STR_NA);
                }

                holder.assignedTitle.setText(String.format(Locale.US, "%s: ",  _context.getResources().getString(R.string.STR_AssignedTo)));

                // A missing user and an empty user name both end up as N/A, which is checked
                // through the text just set.
                holder.assignedValue.setText((lead.assignedUser != null) ? lead.assignedUser.name : "");
                if (holder.assignedValue.getText().toString().isEmpty()) {
                    holder.assignedValue.setText(R.string.STR_NA);
                }

                holder.dateTitle.setText(String.format(Locale.US, "%s: ", _context.getResources().getString(R.string.STR_Date)));

                // An empty formatted creation date likewise falls back to N/A.
                holder.dateValue.setText(Utils.getDateAsString(lead.creationDate, true, false));
                if (holder.dateValue.getText().toString().isEmpty()) {
                    holder.dateValue.setText(R.string.STR_NA);
                }

                // Resource id 0 is passed when the lead has no type.
                holder.icon.setImageResource((lead.leadType != null) ? lead.leadType.getIconResId() : 0);
            }
        }

        // Both views are set on each branch, because a recycled row may last have shown the other
        // kind of entry.
        if (holder != null && holder.root != null && holder.loadMore != null) {
            if (loadMore) {
                holder.root.setVisibility(View.GONE);
                holder.loadMore.setVisibility(View.VISIBLE);
            }else{
                holder.root.setVisibility(View.VISIBLE);
                holder.loadMore.setVisibility(View.GONE);
            }
        }

        return row;
    }

    public void setLeadListAndRefresh(ArrayList<Object> list)
    {
        // Removes at most one placeholder and stops right after the removal, so the loop never
        // continues over the changed list. If the same list is passed back with more leads
        // appended, the old placeholder is no longer among them.
        if (_leads != null) {
            for(Object lead : _leads) {
                if (((Lead)lead).leadId == Constants.LOAD_MORE_ID) {
                    _leads.remove(lead);
                    break;
                }
            }
        }

        // A null argument keeps the current list but still notifies observers.
        if (list != null) {
            this._leads = list;
        }

        this.notifyDataSetChanged();
    }

    public void refreshList()
    {
        this.notifyDataSetChanged();
    }

    public void addLoadMore()
    {
        Lead e = new Lead();
        // Only the id is set on the placeholder, since getView reads nothing else from it.
        e.leadId = Constants.LOAD_MORE_ID;

        // With no list yet, nothing is appended, but observers are still notified.
        if (_leads != null) {
            _leads.add(e);
        }

        this.refreshList();
    }
}
