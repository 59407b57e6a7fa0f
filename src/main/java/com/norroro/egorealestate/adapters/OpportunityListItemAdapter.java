/*
 * Binds a list of Opportunity objects to list-view rows, where the list may end with one
 * placeholder Opportunity whose opportunityId equals Constants.LOAD_MORE_ID.
 * setOpportunityListAndRefresh stores the caller's list by reference and addLoadMore appends the
 * placeholder to that same list; both end in notifyDataSetChanged, after which the list view pulls
 * rows through getCount, getItem and getView. For a real opportunity getView fills a title,
 * agency, labelled client, property, assignee and date pairs, a three-slot timeline centred on the
 * current lead timeline and a won or lost stage badge. For the placeholder it hides the row
 * content and shows only the load-more label.
 */
package com.norroro.egorealestate.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.LeadStage;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.classes.LeadTimeline;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class OpportunityListItemAdapter extends BaseAdapter {
    /**
     * Caches every child view of a row so recycled rows skip findViewById; a field is null when
     * the layout lacks that id, which the checks in getView guard against.
     */
    static class ViewHolderOpportunity {
        private TextView stage;
        private TextView title;
        private TextView agency;
        private TextView clientTitle;
        private TextView clientValue;
        private TextView propertyTitle;
        private TextView propertyValue;
        private TextView assignedTitle;
        private TextView assignedValue;
        private TextView dateTitle;
        private TextView dateValue;
        private LinearLayout timeline;
        private ImageView timelineImageLeft;
        private ImageView timelineImageMiddleLeft;
        private ImageView timelineImageMiddleRight;
        private ImageView timelineImageRight;
        private TextView timelineLeft;
        private TextView timelineMiddle;
        private TextView timelineRight;
        private View root;
        private TextView loadMore;
    }

    // Data
    private LayoutInflater _inflater = null;
    /**
     * Holds the caller's own list, not a copy; every element is cast to Opportunity, so the list
     * must hold only Opportunity instances.
     */
    private ArrayList<Object> _opportunities = null;
    private Context _context = null;

    // Lifecycle
    public OpportunityListItemAdapter(Activity activity, Context context) {
        super();
        this._context = context;
        _inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

    }

    // BaseAdapter Methods
    @Override
    public int getCount() {
        return _opportunities != null ? _opportunities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, or an unset list, give null, which getItemId turns into id
        // 0 and getView into a null row.
        return _opportunities != null && position < _opportunities.size() ? _opportunities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Opportunity op = (Opportunity) getItem(position);
        return op != null ? op.opportunityId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnValue = null;
        Opportunity opportunity = (Opportunity) getItem(position);
        if (opportunity != null) {
            // LOAD_MORE_ID is the id of the "load more" placeholder item
            boolean isLoadMore = false;
            if (opportunity.opportunityId == Constants.LOAD_MORE_ID) {
                isLoadMore = true;
            }

            ViewHolderOpportunity holder = null;
            // A recycled row already carries the holder stored as its tag below, so the lookups
            // run only once per inflated row.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.list_item_opportunity, null);
                holder = new ViewHolderOpportunity();

                holder.stage = (TextView) convertView.findViewById(R.id.txt_stage);
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.agency = (TextView) convertView.findViewById(R.id.txt_agency);

                holder.clientTitle = (TextView) convertView.findViewById(R.id.txt_client_title);
                holder.clientValue = (TextView) convertView.findViewById(R.id.txt_client_value);

                holder.propertyTitle = (TextView) convertView.findViewById(R.id.txt_property_title);
                holder.propertyValue = (TextView) convertView.findViewById(R.id.txt_property_value);

                holder.assignedTitle = (TextView) convertView.findViewById(R.id.txt_assigned_title);
                holder.assignedValue = (TextView) convertView.findViewById(R.id.txt_assigned_value);

                holder.dateTitle = (TextView) convertView.findViewById(R.id.txt_date_title);
                holder.dateValue = (TextView) convertView.findViewById(R.id.txt_date_value);

                holder.timeline = (LinearLayout) convertView.findViewById(R.id.timeline_layout);
                holder.timelineImageLeft = (ImageView) convertView.findViewById(R.id.img_timeline_left);
                holder.timelineImageMiddleLeft = (ImageView) convertView.findViewById(R.id.img_timeline_middle_left);
                holder.timelineImageMiddleRight = (ImageView) convertView.findViewById(R.id.img_timeline_middle_right);
                holder.timelineImageRight = (ImageView) convertView.findViewById(R.id.img_timeline_right);
                holder.timelineLeft = (TextView) convertView.findViewById(R.id.txt_timeline_left);
                holder.timelineMiddle = (TextView) convertView.findViewById(R.id.txt_timeline_middle);
                holder.timelineRight = (TextView) convertView.findViewById(R.id.txt_timeline_right);

                holder.root = convertView.findViewById(R.id.item_root);
                holder.loadMore = (TextView) convertView.findViewById(R.id.txt_loadmore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderOpportunity) convertView.getTag();
            }

            // The placeholder carries only its id, so none of its other fields are read.
            if (holder != null && !isLoadMore) {
                // Every bound view must exist, otherwise the whole binding block is skipped. The
                // client label reads STR_Owner when the opportunity has an owner and
                // STR_PotentialClient otherwise, matching the owner-before-client choice of the
                // value below.
                if (holder.stage != null && holder.title != null && holder.agency != null && holder.clientTitle != null && holder.clientValue != null && holder.propertyTitle != null && holder.propertyValue != null && holder.assignedTitle != null && holder.assignedValue != null && holder.dateTitle != null && holder.dateValue != null && holder.timeline != null && holder.timelineImageLeft != null && holder.timelineImageMiddleLeft != null && holder.timelineImageMiddleRight != null && holder.timelineImageRight != null && holder.timelineLeft != null && holder.timelineMiddle != null && holder.timelineRight != null) {
                    // Set standard text
                    holder.clientTitle.setText(String.format(Locale.US, "%s: ", (opportunity.owner != null ? _context.getResources().getString(R.string.STR_Owner) : _context.getResources().getString(R.string.STR_PotentialClient))));
                    holder.propertyTitle.setText(String.format(Locale.US, "%s: ", _context.getResources().getString(R.string.STR_PropertyPref)));
                    holder.assignedTitle.setText(String.format(Locale.US, "%s: ", _context.getResources().getString(R.string.STR_AssignedTo)));
                    holder.dateTitle.setText(String.format(Locale.US, "%s: ", _context.getResources().getString(R.string.STR_Created)));

                    // Set data dynamic text
                    if (opportunity.masterLeadType != null && opportunity.masterLeadType.name != null) {
                        // When the lead type has a name, an empty opportunity name gives the type
                        // text alone, while a type text T with name N gives "T, N";
                        // opportunity.name must be non-null here because isEmpty is called on it.
                        if (opportunity.name.isEmpty()) {
                            if (opportunity.masterLeadType != null && opportunity.masterLeadType.name != null) {
                                holder.title.setText(opportunity.masterLeadType.name.value(_context));
                            } else {
                                holder.title.setText("");
                            }
                        } else {
                            if (opportunity.masterLeadType != null && opportunity.masterLeadType.name != null) {
                                holder.title.setText(String.format(Locale.US, "%s, %s", opportunity.masterLeadType.name.value(_context) , opportunity.name));
                            } else {
                                holder.title.setText("");
                            }
                        }
                    } else {
                        holder.title.setText("");
                    }

                    // No null checks are made on application, property or assignedUser, so every
                    // real opportunity must have them set.
                    holder.agency.setText(opportunity.application.name);

                    // The owner wins over the client when both are set; with neither, the empty
                    // value hides the client pair through the check below.
                    if (opportunity.owner != null) {
                        holder.clientValue.setText(opportunity.owner.name);
                    } else if (opportunity.client != null) {
                        holder.clientValue.setText(opportunity.client.name);
                    } else {
                        holder.clientValue.setText("");
                    }

                    // Each label and value pair is hidden when its value text is empty and
                    // explicitly shown otherwise, so a recycled row does not keep an earlier row's
                    // hidden state.
                    if (holder.clientValue.getText().toString().isEmpty()) {
                        holder.clientTitle.setVisibility(View.GONE);
                        holder.clientValue.setVisibility(View.GONE);
                    } else {
                        holder.clientTitle.setVisibility(View.VISIBLE);
                        holder.clientValue.setVisibility(View.VISIBLE);
                    }

                    holder.propertyValue.setText(opportunity.property.reference);

                    if (holder.propertyValue.getText().toString().isEmpty()) {
                        holder.propertyTitle.setVisibility(View.GONE);
                        holder.propertyValue.setVisibility(View.GONE);
                    } else {
                        holder.propertyTitle.setVisibility(View.VISIBLE);
                        holder.propertyValue.setVisibility(View.VISIBLE);
                    }

                    holder.assignedValue.setText(opportunity.assignedUser.name);

                    if (holder.assignedValue.getText().toString().isEmpty()) {
                        holder.assignedTitle.setVisibility(View.GONE);
                        holder.assignedValue.setVisibility(View.GONE);
                    } else {
                        holder.assignedTitle.setVisibility(View.VISIBLE);
                        holder.assignedValue.setVisibility(View.VISIBLE);
                    }

                    // If the date string comes back empty, the check below hides the date pair.
                    holder.dateValue.setText(Utils.getDateAsString(opportunity.creationDate, false, false));

                    if (holder.dateValue.getText().toString().isEmpty()) {
                        holder.dateTitle.setVisibility(View.GONE);
                        holder.dateValue.setVisibility(View.GONE);
                    } else {
                        holder.dateTitle.setVisibility(View.VISIBLE);
                        holder.dateValue.setVisibility(View.VISIBLE);
                    }

                    // The timeline needs a current lead timeline with a non-empty name and a
                    // non-empty timelines list; name.value(_context) is called twice, once for
                    // null and once for emptiness.
                    if (opportunity.leadTimeline != null && opportunity.leadTimeline.name != null && opportunity.leadTimeline.name.value(_context) != null && !opportunity.leadTimeline.name.value(_context).isEmpty() && opportunity.timelines != null && opportunity.timelines.size() != 0) {
                        holder.timeline.setVisibility(View.VISIBLE);

                        // Evaluate Timeline
                        LeadTimeline timelineBefore = null;
                        LeadTimeline timelineCurrent = opportunity.leadTimeline;
                        LeadTimeline timelineNext = null;

                        // Search for timeline before
                        for (LeadTimeline tl : opportunity.timelines) {
                            // Leaves timelineBefore as the last entry preceding the first one
                            // whose id matches the current id. For [A, B, C] with current C this
                            // gives B; if the current id is missing from the list, every entry
                            // differs and the result is C, the last entry.
                            if (tl.leadTimelineId != timelineCurrent.leadTimelineId) {
                                timelineBefore = tl;
                            }
                            else if (tl.leadTimelineId == timelineCurrent.leadTimelineId) {
                                break;
                            }
                        }

                        // Search for timeline next
                        boolean wasFound = false;
                        // Picks the first entry after the first id match whose id differs, so for
                        // [A, B, C] with current B it gives C. The result stays null when the
                        // current entry is last or its id is absent.
                        for (LeadTimeline tl : opportunity.timelines) {
                            if (tl.leadTimelineId == timelineCurrent.leadTimelineId) {
                                wasFound = true;
                            }
                            if (wasFound && tl.leadTimelineId != timelineCurrent.leadTimelineId) {
                                timelineNext = tl;
                                break;
                            }
                        }

                        // Set timeline images and text
                        holder.timelineLeft.setText((timelineBefore != null ? timelineBefore.name.value(_context) : ""));
                        // Left, middle and right slots are reset to their default text, colours
                        // and visibility on every call because the edge cases below hide slots and
                        // a recycled row would otherwise keep them hidden.
                        holder.timelineLeft.setBackgroundColor(Constants.COLOR_TIMELINE_NORMAL);
                        holder.timelineLeft.setTextColor(Constants.COLOR_TIMELINE_TEXT_NORMAL);
                        holder.timelineLeft.setVisibility(View.VISIBLE);

                        holder.timelineMiddle.setText((timelineCurrent != null ? timelineCurrent.name.value(_context) : ""));
                        holder.timelineMiddle.setBackgroundColor(Constants.COLOR_TIMELINE_SELECTED);
                        holder.timelineMiddle.setTextColor(Constants.COLOR_TIMELINE_TEXT_SELECTED);
                        holder.timelineMiddle.setVisibility(View.VISIBLE);

                        holder.timelineRight.setText((timelineNext != null ? timelineNext.name.value(_context) : ""));
                        holder.timelineRight.setBackgroundColor(Constants.COLOR_TIMELINE_NORMAL);
                        holder.timelineRight.setTextColor(Constants.COLOR_TIMELINE_TEXT_NORMAL);
                        holder.timelineRight.setVisibility(View.VISIBLE);

                        // Default arrow images for all four connector slots; the edge checks below
                        // overwrite some of them, so they must run after these defaults.
                        holder.timelineImageLeft.setVisibility(View.VISIBLE);
                        holder.timelineImageLeft.setImageResource(R.drawable.ic_arrow_end_left);

                        holder.timelineImageMiddleLeft.setVisibility(View.VISIBLE);
                        holder.timelineImageMiddleLeft.setImageResource(R.drawable.ic_arrow_middle_left);

                        holder.timelineImageMiddleRight.setVisibility(View.VISIBLE);
                        holder.timelineImageMiddleRight.setImageResource(R.drawable.ic_arrow_middle_right);

                        holder.timelineImageRight.setVisibility(View.VISIBLE);
                        holder.timelineImageRight.setImageResource(R.drawable.ic_arrow_end_right);

                        // Previous item is the first one
                        if (timelineBefore != null && timelineBefore.leadTimelineId == opportunity.timelines.get(0).leadTimelineId) {
                            holder.timelineImageLeft.setImageResource(R.drawable.ic_round_left);
                        }
                        // Current item is the first one, nothing left
                        if (timelineCurrent != null && timelineCurrent.leadTimelineId == opportunity.timelines.get(0).leadTimelineId) {
                            holder.timelineImageLeft.setVisibility(View.GONE);
                            holder.timelineImageMiddleLeft.setImageResource(R.drawable.ic_round_left_selected);
                            holder.timelineLeft.setVisibility(View.GONE);
                        }
                        // Current item is the last one, nothing right
                        if (timelineCurrent != null && timelineCurrent.leadTimelineId == opportunity.timelines.get(opportunity.timelines.size() - 1).leadTimelineId) {
                            holder.timelineImageMiddleRight.setVisibility(View.GONE);
                            holder.timelineImageRight.setImageResource(R.drawable.ic_round_right_selected);
                            holder.timelineRight.setVisibility(View.GONE);
                        }
                        // Next item is the last one
                        if (timelineNext != null && timelineNext.leadTimelineId == opportunity.timelines.get(opportunity.timelines.size() - 1).leadTimelineId) {
                            holder.timelineImageRight.setImageResource(R.drawable.ic_round_right);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the space the timeline takes in the row
                        // layout.
                        holder.timeline.setVisibility(View.INVISIBLE);
                    }

                    // Set stage text
                    if (opportunity.stageId == LeadStage.stageWon.getValue()) {
                        holder.stage.setBackgroundColor(Constants.COLOR_OPP_BACK_WON);
                        holder.stage.setText(R.string.STR_OppWon);
                        holder.stage.setVisibility(View.VISIBLE);
                    } else if (opportunity.stageId == LeadStage.stageLost.getValue()) {
                        holder.stage.setBackgroundColor(Constants.COLOR_OPP_BACK_LOST);
                        holder.stage.setText(R.string.STR_OppLost);
                        holder.stage.setVisibility(View.VISIBLE);
                    } else {
                        holder.stage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Both branches set visibility because a recycled row may last have shown the other
            // kind of item.
            if (holder != null && holder.root != null && holder.loadMore != null) {
                if (isLoadMore) {
                    holder.root.setVisibility(View.GONE);
                    holder.loadMore.setVisibility(View.VISIBLE);
                } else {
                    holder.root.setVisibility(View.VISIBLE);
                    holder.loadMore.setVisibility(View.GONE);
                }
            }
            returnValue = convertView;
        }
        return returnValue;
    }

    // Custom Methods
    /**
     * Sets the list of opportunities to be displayed
     * @param opportunities
     */
    public void setOpportunityListAndRefresh(ArrayList<Object> opportunities) {

        // Removes the placeholder from the old list before it is replaced or kept; the break ends
        // the for-each right after the removal, so the iterator never advances over the modified
        // list.
        if (_opportunities != null) {
            //Iterate through list to find and remove the loadMore object, if found
            for (Object opp: _opportunities) {
                if (((Opportunity) opp).opportunityId == Constants.LOAD_MORE_ID) {
                    _opportunities.remove(opp);
                    break;
                }
            }
        }

        // A null argument keeps the current list, now without its placeholder.
        if (opportunities != null) {
            _opportunities = opportunities;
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

        // Only opportunityId is set on the placeholder, which is why getView skips all field
        // binding for it.
        Opportunity op = new Opportunity();

        // set flag to indicate that a load more object
        op.opportunityId = Constants.LOAD_MORE_ID;

        // add loadmore ind to list
        if (_opportunities != null) {
            // With no list set, nothing is added but the view is still refreshed.
            _opportunities.add(op);
        }

        refreshList();
    }
}
