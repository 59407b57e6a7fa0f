/*
 * Binds a list of Note objects to list-view rows, where the list may end with one placeholder Note
 * whose noteId equals Constants.LOAD_MORE_ID. setNoteListAndRefresh stores the caller's list by
 * reference, and addLoadMore appends the placeholder to that same list. Both then call
 * notifyDataSetChanged, after which the list view pulls rows through getCount, getItem and
 * getView. getView inflates or recycles a row, caches its child views in a ViewHolderNote tag,
 * fills the text and file icon for real notes, and switches visibility between the note fields and
 * the load-more label.
 */
package com.norroro.egorealestate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.classes.Note;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class NoteListItemAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so recycled rows skip findViewById; any field can be null if
     * the layout lacks that id, which is why getView checks them.
     */
    static class ViewHolderNote {
        private TextView line1;
        private TextView line2;
        private ImageView imgFiles;
        private ImageView imgDisclosure;
        private TextView loadMore;
    }

    // Data
    private LayoutInflater _inflater = null;
    /**
     * Holds the caller's own list, not a copy, and every element is cast to Note, so the list must
     * hold only Note instances.
     */
    private ArrayList<Object> _notes = null;
    private Context _context = null;

    // Lifecycle
    public NoteListItemAdapter(Context context) {
        super();
        this._context = context;
        _inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    // BaseAdapter Methods
    @Override
    public int getCount() {
        return _notes != null ? _notes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, or an unset list, give null, which getItemId turns into id
        // 0 and getView into a null row.
        return _notes != null && position < _notes.size() ? _notes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Note note = (Note) getItem(position);
        return note != null ? note.noteId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnValue = null;
        Note note = (Note) getItem(position);

        if (note != null) {

            // LOAD_MORE_ID is the id of the "load more" placeholder item
            boolean isLoadMore = false;
            if (note.noteId == Constants.LOAD_MORE_ID) {
                isLoadMore = true;
            }

            ViewHolderNote holder = null;

            // A recycled row already carries the holder stored as its tag below, so the view
            // lookups run once per inflated row.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.list_item_note, null);
                holder = new ViewHolderNote();

                holder.line1 = (TextView) convertView.findViewById(R.id.txt_line1);
                holder.line2 = (TextView) convertView.findViewById(R.id.txt_line2);
                holder.imgFiles = (ImageView) convertView.findViewById(R.id.img_files);
                holder.imgDisclosure = (ImageView) convertView.findViewById(R.id.img_disclosure);
                holder.loadMore = (TextView) convertView.findViewById(R.id.txt_loadmore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNote) convertView.getTag();
            }

            // The placeholder Note carries only its id, so text binding is skipped for it.
            if (holder != null && !isLoadMore) {
                if (holder.line1 != null) {
                    holder.line1.setText(note.description);
                }
                if (holder.line2 != null) {
                    // Builds "<date> <STR_By text> <employee name>", using the STR_NA string when
                    // the note has no employee.
                    holder.line2.setText(String.format(Locale.US, "%s %s %s",Utils.getDateAsString(note.creationDate, false, false), _context.getResources().getString(R.string.STR_By), (note.employee != null ? note.employee.name : _context.getResources().getString(R.string.STR_NA))));
                }
                if (holder.imgFiles != null) {
                    // The empty drawable is set explicitly for notes without media so a recycled
                    // row does not keep a previous note's file icon.
                    holder.imgFiles.setImageResource((note.medias != null && note.medias.size() > 0 ? R.drawable.ic_file : R.drawable.ic_empty));
                }
            }

            // Visibility is set in both branches because a recycled row may last have shown the
            // other kind of item.
            if (holder != null && holder.line1 != null && holder.line2 != null && holder.imgFiles != null && holder.loadMore != null) {
                if (isLoadMore) {
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.imgFiles.setVisibility(View.GONE);
                    holder.imgDisclosure.setVisibility(View.GONE);
                    holder.loadMore.setVisibility(View.VISIBLE);
                }
                else {
                    holder.line1.setVisibility(View.VISIBLE);
                    holder.line2.setVisibility(View.VISIBLE);
                    holder.imgFiles.setVisibility(View.VISIBLE);
                    holder.imgDisclosure.setVisibility(View.VISIBLE);
                    holder.loadMore.setVisibility(View.GONE);
                }
            }

            returnValue = convertView;
        }

        return returnValue;
    }

    // Custom Methods
    /**
     * Sets the list of notes to be displayed
     * @param notes
     */
    public void setNoteListAndRefresh(ArrayList<Object> notes) {

        // Removes the placeholder from the old list before it is replaced or kept; the break ends
        // the for-each right after the removal, so the iterator never advances over the modified
        // list.
        if (_notes != null) {
            //Iterate through list to find and remove the loadMore object, if found
            for (Object note: _notes) {
                if (((Note) note).noteId == Constants.LOAD_MORE_ID) {
                    _notes.remove(note);
                    break;
                }
            }
        }

        // A null argument keeps the current list, now without its placeholder.
        if (notes != null) {
            _notes = notes;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Reloads the list data
     */
    public void refreshList() {
        this.notifyDataSetChanged();
    }

    /**
     * Adds a loadMore object with a flag indicating that a loadMore item will have special handling
     */
    public void addLoadMore() {

        Note note = new Note();

        // set flag to indicate that a load more object
        note.noteId = Constants.LOAD_MORE_ID;

        // add loadmore ind to list
        if (_notes != null) {
            // With no list set, nothing is added but the view is still refreshed.
            _notes.add(note);
        }

        refreshList();
    }
}
