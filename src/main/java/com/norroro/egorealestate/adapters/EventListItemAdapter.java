/*
 * Binds a list of Event objects to list rows. Each row shows the type name, the start date, a
 * countdown phrase, the assigned user and a normal or priority icon, and the list may end with a
 * "load more" placeholder. A placeholder is an Event whose eventId equals LOAD_MORE_ID;
 * addLoadMore appends one, and setEventListAndRefresh removes it from the old list before swapping
 * in a new one. Rows are reused through a view holder in each row's tag. The normal content sits
 * under the item_root view, which is hidden in favor of the load-more text for the placeholder.
 * Every list element must be an Event, since each read casts to it.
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
import com.norroro.egorealestate.classes.Event;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists Event items. An entry whose eventId is LOAD_MORE_ID is a placeholder drawn as the "load
 * more" row.
 */
public class EventListItemAdapter extends BaseAdapter
{
    private LayoutInflater _inflater = null;
    /**
     * Held by reference; addLoadMore and setEventListAndRefresh both change this same list object.
     */
    private ArrayList<Object> _events = null;
    private Context _context = null;

    static class ViewHolderEvent
    {
        private View root;
        private ImageView icon;
        private TextView title;
        private TextView datePt1;
        private TextView datePt2;
        private TextView datePt3;
        private TextView date;
        private TextView assignedTitle;
        private TextView assignedValue;
        private TextView loadMore;
    }

    public EventListItemAdapter(Activity act, Context ctx) {
        super();

        this._context = ctx;

        this._inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ((_events != null) ? _events.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return ((_events != null && position < _events.size()) ? _events.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Event evt = (Event)getItem(position);
        return (evt != null) ? evt.eventId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderEvent holder;

        Event event = (Event)getItem(position);
        if (event == null) {
            // Positions past the end of the list, or a list that was never set, yield a null row.
            return null;
        }

        boolean loadMore = (event.eventId == Constants.LOAD_MORE_ID);

        View row = convertView;

        if (row == null) {
            row = _inflater.inflate(R.layout.list_item_event, null);

            holder = new ViewHolderEvent();

            holder.icon = (ImageView)row.findViewById(R.id.img_icon);
            holder.title = (TextView)row.findViewById(R.id.txt_title);
            holder.datePt1 = (TextView)row.findViewById(R.id.txt_date_pt1);
            holder.datePt2 = (TextView)row.findViewById(R.id.txt_date_pt2);
            holder.datePt3 = (TextView)row.findViewById(R.id.txt_date_pt3);
            holder.date = (TextView)row.findViewById(R.id.txt_date);
            holder.assignedTitle = (TextView)row.findViewById(R.id.txt_assigned_title);
            holder.assignedValue = (TextView)row.findViewById(R.id.txt_assigned_value);
            // Container of the normal row content; it is shown or hidden against loadMore at the
            // end of getView.
            holder.root = row.findViewById(R.id.item_root);
            holder.loadMore = (TextView)row.findViewById(R.id.txt_loadmore);

            row.setTag(holder);
        }else{
            holder = (ViewHolderEvent)row.getTag();
        }

        // A recycled view whose tag holds no holder is returned unchanged.
        if (holder == null) {
            return row;
        }

        if (!loadMore) {
            // Content is filled in only when every expected child view exists. If any is missing,
            // the row keeps its earlier texts.
            if (holder.icon != null && holder.title != null && holder.datePt1 != null && holder.datePt2 != null
                    && holder.datePt3 != null && holder.date != null && holder.assignedTitle != null
                    && holder.assignedValue != null)
            {
                // Each non-placeholder event must have an eventType, since only its name is
                // checked for null. A null name clears the title so that a reused row shows no
                // stale title.
                if (event.eventType.name != null) {
                    /* language-specific value */
                    holder.title.setText(event.eventType.name.value(_context));
                }else{
                    holder.title.setText("");
                }

                holder.date.setText(Utils.getDateAsString(event.startDate, true, false));

                // The sign of getElapsedDays picks the phrase. A positive count gives "ends in N
                // days" in the OK color; a negative count gives "due N days", with the count
                // negated and in the due color. Zero shows "today at" followed by the start time.
                int elapsedDays = event.getElapsedDays();

                if (elapsedDays > 0) {
                    holder.datePt1.setText(R.string.STR_EndsIn);
                    holder.datePt2.setText(String.format(Locale.US, " %d ", elapsedDays));
                    holder.datePt2.setTextColor(Constants.COLOR_EVENT_OK);
                    holder.datePt3.setText(R.string.STR_Days);
                }else 	if (elapsedDays < 0) {
                    holder.datePt1.setText(R.string.STR_Due);
                    // For example, -3 elapsed days is shown as " 3 " after the due label.
                    holder.datePt2.setText(String.format(Locale.US, " %d ", elapsedDays * -1));
                    holder.datePt2.setTextColor(Constants.COLOR_EVENT_DUE);
                    holder.datePt3.setText(R.string.STR_Days);
                }else{
                    holder.datePt1.setText(R.string.STR_TodayAt);
                    holder.datePt2.setText(String.format(Locale.US, " %s", Utils.getDateAsString(event.startDate, false, true)));
                    holder.datePt2.setTextColor(Constants.COLOR_EVENT_OK);
                    // Clears the days label that a recycled row may carry from an earlier event.
                    holder.datePt3.setText("");
                }

                // The label is set first and then cleared when no user is assigned, so unassigned
                // events show neither the label nor a name.
                holder.assignedTitle.setText(String.format("%s: ", _context.getResources().getString(R.string.STR_AssignedTo)));

                if (event.assignedUser != null) {
                    holder.assignedValue.setText(event.assignedUser.name);
                }else{
                    holder.assignedTitle.setText("");
                    holder.assignedValue.setText("");
                }

                // The icon is set on both branches, so a reused row never keeps the previous
                // event's priority icon.
                if (event.isPriority) {
                    holder.icon.setImageResource(R.drawable.ic_event_priority);
                }else{
                    holder.icon.setImageResource(R.drawable.ic_event);
                }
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

    public void setEventListAndRefresh(ArrayList<Object> events)
    {
        // Removes at most one placeholder and stops right after the removal, so the loop never
        // continues over the changed list. If the same list is passed back with more events
        // appended, the old placeholder is no longer among them.
        if (_events != null) {
            for(Object evt : _events) {
                if (((Event)evt).eventId == Constants.LOAD_MORE_ID) {
                    _events.remove(evt);
                    break;
                }
            }
        }

        // A null argument keeps the current list but still notifies observers.
        if (events != null) {
            this._events = events;
        }

        this.notifyDataSetChanged();
    }

    public void refreshList()
    {
        this.notifyDataSetChanged();
    }

    public void addLoadMore()
    {
        Event e = new Event();
        // Only the id is set on the placeholder, since getView reads nothing else from it.
        e.eventId = Constants.LOAD_MORE_ID;

        // With no list yet, nothing is appended, but observers are still notified.
        if (_events != null) {
            _events.add(e);
        }

        this.refreshList();
    }
}
