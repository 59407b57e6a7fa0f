/*
 * Lists LeadTimeline entries by name and marks the one whose leadTimelineId equals the selected id
 * with a checkmark, every other row with an empty checkmark. The caller sets the rows with
 * setTimelineListAndRefresh and the choice with setSelectedId, and both calls redraw the list.
 * Every row reports itself disabled.
 */
package com.norroro.egorealestate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.classes.LeadTimeline;

import java.util.ArrayList;

public class TimelineListItemAdapter extends BaseAdapter {

	private LayoutInflater _inflater = null;
	private ArrayList<LeadTimeline> _timelines = null;

	private Context _context = null;
    /**
     * Starts at 0, so before setSelectedId is called a timeline whose id is 0 shows as selected.
     */
    private int _selectedId = 0;

    static class ViewHolderTimeline {
        private TextView name;
    }

	public TimelineListItemAdapter(Context ctx) {

		_context = ctx;
        _inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
	public int getCount() {
		return _timelines != null ? _timelines.size() : 0;
	}

    @Override
	public Object getItem(int position) {
		return _timelines != null && position < _timelines.size() ? 
				_timelines.get(position) :
                    null;
	}

    @Override
	public long getItemId(int position) {
		LeadTimeline timeline = (LeadTimeline)getItem(position);
		return timeline != null ? timeline.leadTimelineId : 0;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup list) {

        View ret = null;

		LeadTimeline timeline = (LeadTimeline)getItem(position);
		if (timeline == null) {
			return ret;
		}

        ViewHolderTimeline holder;

        if (convertView == null) {

			convertView = _inflater.inflate(R.layout.list_item_timeline, null);

            holder = new ViewHolderTimeline();
            holder.name = (TextView)convertView.findViewById(R.id.txt_name);

            convertView.setTag(holder);
		} else {
            holder = (ViewHolderTimeline)convertView.getTag();
		}

        // Without a name view nothing can be bound, so the view is returned unchanged.
        if (holder == null || holder.name == null) {
            return convertView;
        }

		if (timeline.name != null) {
			holder.name.setText(timeline.name.value(_context));
		} else {
			holder.name.setText("");
		}
        // Checking the text just set covers both a null name and a name whose value is empty;
        // either one shows STR_NA.
        if (holder.name.getText().toString().isEmpty()) {
            holder.name.setText(R.string.STR_NA);
        }

        // set selected timeline
        if (timeline.leadTimelineId == _selectedId) {
            // Every row gets a right-hand icon, checked or empty, so a recycled row never keeps an
            // earlier row's check.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark_empty, 0);
        }

		return convertView;
	}

    @Override
    public boolean areAllItemsEnabled() {
        // Return false to disable the list view items
        return false;
    }

    /**
     * With every position disabled, ListView does not treat any row as clickable, so the selection
     * has to reach setSelectedId by some other route.
     */
    @Override
    public boolean isEnabled(int position) {
        // Return false to disable the list view items
        return false;
    }

	public void setTimelineListAndRefresh(ArrayList<LeadTimeline> timelines) {

		// A null argument keeps the current list and only redraws it.
		if (timelines != null) {
			_timelines = timelines;
		}

		notifyDataSetChanged();
	}

	public void refreshList() {
		notifyDataSetChanged();
	}

    /**
     * Redraws at once so the checkmark moves to the new id; an id matching no timeline leaves
     * every row unchecked.
     */
    public void setSelectedId(int timelineId) {
        _selectedId = timelineId;
        refreshList();
    }
}
