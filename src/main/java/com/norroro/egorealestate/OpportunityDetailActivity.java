/*
 * Shows the details of one opportunity whose id arrives as an intent extra. onCreate reads the id
 * and getOpportunity hides the content behind a progress bar while an ObjectDetailWorker fetches
 * it. The worker answers through onObjectDetailGotOpportunity, which stores the result in
 * _opportunity and calls loadOpportunity to fill every section, or through onObjectDetailFailed,
 * which shows a toast and closes the screen. Click listeners set during loading read _opportunity
 * later, when they are tapped, and open person, property, timeline or note screens. Results from
 * the note screens are recorded in _didEditNotesWithSave and passed back when the user leaves with
 * the up arrow.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.ObjectDetailWorker;
import com.norroro.jdframework.Utils;

import java.util.Locale;

/**
 * Implements the worker's listener interface so the fetched object comes back through the
 * onObjectDetail methods at the end of the class.
 */
public class OpportunityDetailActivity extends ActivityWrapper implements ObjectDetailWorker.OnObjectDetailListener {

    /**
     * Zero means no opportunity. It is also the default when the extra is absent, so a missing
     * extra is rejected in onCreate.
     */
    private int _opportunityId = 0;
    /**
     * Null until the worker delivers a result. Every listener that dereferences it is attached in
     * loadOpportunity, after the null check at the start of that method.
     */
    private Opportunity _opportunity = null;
    /**
     * Inside the anonymous click listeners below, this refers to the listener. This field passes
     * the activity to TheApplication.callNumber and TheApplication.sendMail instead.
     */
    private Activity _this = this;
    /**
     * Set once a notes screen returns INTENT_RESULT_SAVED and never cleared. The up arrow keeps reporting the
     * save even if later child screens return other codes.
     */
    private Boolean _didEditNotesWithSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before getOpportunity, which looks up the progress bar and main layout in this
        // content view.
        setContentView(R.layout.activity_opportunity_detail);

        // A generic title shown while loading. loadOpportunity replaces it with the type and name.
        this.setTitle(R.string.STR_Opportunity);

        //Set the back symbol to an up arrow
        ActionBar abar = getActionBar();
        // With up enabled, tapping the arrow reaches onOptionsItemSelected as android.R.id.home.
        abar.setDisplayHomeAsUpEnabled(true);

        //Get opportunity id
        Intent intent = getIntent();
        // A missing extra yields 0, which the check below treats as an error.
        this._opportunityId = intent.getIntExtra("IntentExtraOpportunityId", 0);

        //Now retrieve the opportunity details
        if (this._opportunityId != 0)
        {
            // Asynchronous. The content stays hidden until one of the worker callbacks runs.
            getOpportunity();
        }
        else
        {
            Toast.makeText(this, R.string.STR_OpportunityDetailError, Toast.LENGTH_LONG).show();
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            finish();
        }
    }

    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added. Returning true still lets the action bar show, and the up arrow is
        // handled separately.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True marks the item as consumed. Only unhandled items take the value from super.
        boolean retValue = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                //Report whether notes were saved, otherwise return RESULT_OK
                if (this._didEditNotesWithSave == true)
                {
                    // Tells the caller a note was saved, presumably so it can refresh.
                    this.setResult(Constants.INTENT_RESULT_SAVED);
                }
                else
                {
                    this.setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                // Any other item, including ones the base class may add, goes to ActivityWrapper.
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The notes list and the add-note screen are both started with ACTIVITY_NOTE_LIST. Results from the
        // person, property and timeline screens (ACTIVITY_PERSON_DETAIL, ACTIVITY_PROPERTY_DETAIL, ACTIVITY_TIMELINE_DETAIL) are ignored.
        if (requestCode == Constants.ACTIVITY_NOTE_LIST)
        {
            // Other result codes leave the flag as it is, so a single save is enough to make the
            // up arrow report INTENT_RESULT_SAVED.
            if (resultCode == Constants.INTENT_RESULT_SAVED)
            {
                this._didEditNotesWithSave = true;
            }
        }
    }

    // --------------------------------------------------------------------------------------------------
    //region Helper Methods
    // --------------------------------------------------------------------------------------------------

    private void getOpportunity()
    {
        //Turn on progress indicator and hide main content
        ProgressBar p = (ProgressBar)findViewById(R.id.progress_working);
        // Either view may be absent from the layout. Each lookup is null-checked so a missing view
        // is skipped instead of crashing.
        if (p != null)
        {p.setVisibility(View.VISIBLE);}
        LinearLayout l = (LinearLayout)findViewById(R.id.layout_main);
        if (l != null)
        {l.setVisibility(View.GONE);}

        //Create worker object and listener
        ObjectDetailWorker odWorker = new ObjectDetailWorker();
        // The activity is passed for both arguments. As the listener, it receives the callbacks
        // that getObject triggers.
        odWorker.setListener(this, this);

        //Call worker to get object
        odWorker.getObject(this._opportunityId, ObjectType.objectTypeOpportunity);
    }

    /**
     * Runs only from onObjectDetailGotOpportunity. The code below assumes _opportunity is
     * non-null, so a null result is handled the same way as a failed fetch.
     */
    private void loadOpportunity()
    {
        if (this._opportunity == null)
        {
            //Display error and return
            Toast.makeText(this, R.string.STR_OpportunityDetailError, Toast.LENGTH_LONG).show();
            finish();
            // finish() does not end this method. Without the return, the lines below would
            // dereference the null opportunity.
            return;
        }

        //Update title bar
        String title = String.format(Locale.US, "%s %s",
                (this._opportunity.masterLeadType != null && this._opportunity.masterLeadType.name != null) ? this._opportunity.masterLeadType.name.value(this) : "",
                this._opportunity.name);
        // For example, a type name "Buyer" and a name "Flat 2" give "Buyer Flat 2". With no type
        // the title is " Flat 2", with a leading space. Locale.US keeps the formatting independent
        // of the device locale.
        this.setTitle(title);

        //Hide progress indicator and show main content
        ProgressBar p = (ProgressBar)findViewById(R.id.progress_working);
        // Reverses what getOpportunity did, now that there is data to show.
        if (p != null)
        {p.setVisibility(View.GONE);}
        LinearLayout l = (LinearLayout)findViewById(R.id.layout_main);
        if (l != null)
        {l.setVisibility(View.VISIBLE);}

        //Assign type and type value
        TextView txtType = (TextView)findViewById(R.id.txt_type);
        TextView txtTypeValue = (TextView)findViewById(R.id.txt_type_value);
        if (txtType != null && txtTypeValue != null)
        {
            if (this._opportunity.masterLeadType != null && this._opportunity.masterLeadType.name != null)
            {txtType.setText(this._opportunity.masterLeadType.name.value(this));}
            else
            {txtType.setText("");}
            // The second view copies the first one's text, so both show the same type name, or
            // both are empty when the type or its name is missing.
            txtTypeValue.setText(txtType.getText());
        }

        //Assign name
        TextView txtName = (TextView)findViewById(R.id.txt_name);
        if (txtName != null)
        {txtName.setText(this._opportunity.name);}

        //Assign origin
        TextView txtOrigin = (TextView)findViewById(R.id.txt_origin_value);
        if (txtOrigin != null)
        {
            if (this._opportunity.leadOrigin != null && this._opportunity.leadOrigin.name != null)
            {txtOrigin.setText(this._opportunity.leadOrigin.name.value(this));}
            // The check reads the view's text, not the model. N/A therefore appears when the
            // origin or its name is missing and the layout's default text is empty, or when the
            // name resolves to an empty string.
            if (txtOrigin.getText().toString().isEmpty() == true)
            {txtOrigin.setText(R.string.STR_NA);}
        }
        TextView txtSubOrigin = (TextView)findViewById(R.id.txt_suborigin_value);
        if (txtSubOrigin != null)
        {
            if (this._opportunity.leadSubOrigin != null && this._opportunity.leadSubOrigin.name != null)
            {txtSubOrigin.setText(this._opportunity.leadSubOrigin.name.value(this));}
            // Same rule as the origin: the view's text decides, and an empty text becomes N/A.
            if (txtSubOrigin.getText().toString().isEmpty() == true)
            {txtSubOrigin.setText(R.string.STR_NA);}
        }

        //Assign assigned
        LinearLayout btnAssigned = (LinearLayout)findViewById(R.id.layout_assigned);
        TextView txtAssignedValue = (TextView)findViewById(R.id.txt_assigned_value);
        if (btnAssigned != null && txtAssignedValue != null)
        {
            // Null user gives N/A. A user whose name is empty gives NoPermission, which follows
            // the convention used here that a blank name means the name is hidden. In both cases
            // the disclosure icon is removed and the row cannot be tapped.
            if (this._opportunity.assignedUser == null || this._opportunity.assignedUser.name.isEmpty() == true)
            {
                txtAssignedValue.setText((this._opportunity.assignedUser == null ? R.string.STR_NA : R.string.STR_NoPermission));
                txtAssignedValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnAssigned.setClickable(false);
            }
            else
            {
                txtAssignedValue.setText(this._opportunity.assignedUser.name);
                txtAssignedValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                btnAssigned.setClickable(true);
                btnAssigned.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field when tapped, not when the listener is attached, so it
                        // uses whatever _opportunity holds at that moment.
                        openPerson(OpportunityDetailActivity.this._opportunity.assignedUser.personId);
                    }
                });
            }
        }

        //Assign Date
        TextView txtDate = (TextView)findViewById(R.id.txt_date_value);
        if (txtDate != null)
        {txtDate.setText(Utils.getDateAsString(this._opportunity.creationDate, false, false));}

        //Assign status
        TextView txtStatus = (TextView)findViewById(R.id.txt_status_value);
        if (txtStatus != null)
        {
            // stageId is compared with each LeadStage value in turn. Any id that matches none of
            // the four shows N/A.
            if (this._opportunity.stageId == LeadStage.stageForsaken.getValue())
            {txtStatus.setText(R.string.STR_OppForsaken);}
            else if (this._opportunity.stageId == LeadStage.stageInProgress.getValue())
            {txtStatus.setText(R.string.STR_OppInProgress);}
            else if (this._opportunity.stageId == LeadStage.stageLost.getValue())
            {txtStatus.setText(R.string.STR_OppLost);}
            else if (this._opportunity.stageId == LeadStage.stageWon.getValue())
            {txtStatus.setText(R.string.STR_OppWon);}
            else
            {txtStatus.setText(R.string.STR_NA);}
        }

        //Assign probability
        TextView txtProbability = (TextView)findViewById(R.id.txt_probability_value);
        if (txtProbability != null)
        {
            // Same scheme for probabilityId: high, low and normal have their own strings, and
            // every other id shows N/A.
            if (this._opportunity.probabilityId == LeadProbability.probabilityHigh.getValue())
            {txtProbability.setText(R.string.STR_ProbabilityHigh);}
            else if (this._opportunity.probabilityId == LeadProbability.probabilityLow.getValue())
            {txtProbability.setText(R.string.STR_ProbabilityLow);}
            else if (this._opportunity.probabilityId == LeadProbability.probabilityNormal.getValue())
            {txtProbability.setText(R.string.STR_ProbabilityNormal);}
            else
            {txtProbability.setText(R.string.STR_NA);}
        }

        //Assign timeline
        LinearLayout btnTimeline = (LinearLayout)findViewById(R.id.layout_timeline);
        TextView txtTimelineValue = (TextView)findViewById(R.id.txt_timeline_value);
        if (btnTimeline != null && txtTimelineValue != null)
        {
            // The row needs both the timeline and its name. Otherwise it shows N/A and is not
            // tappable.
            if (this._opportunity.leadTimeline == null || this._opportunity.leadTimeline.name == null)
            {
                txtTimelineValue.setText(R.string.STR_NA);
                txtTimelineValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnTimeline.setClickable(false);
            }
            else
            {
                txtTimelineValue.setText(this._opportunity.leadTimeline.name.value(this));
                txtTimelineValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                btnTimeline.setClickable(true);
                btnTimeline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // openTimeline checks leadTimeline for null again before building the
                        // intent.
                        openTimeline();
                    }
                });
            }
        }

        //Assign description
        LinearLayout layoutDesc = (LinearLayout)findViewById(R.id.layout_description);
        TextView txtDesc = (TextView)findViewById(R.id.txt_description_value);
        if (layoutDesc != null && txtDesc != null)
        {
            // An empty description hides the whole section instead of showing a blank value.
            if (this._opportunity.description.isEmpty() == true)
            {layoutDesc.setVisibility(View.GONE);}
            else
            {
                layoutDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(this._opportunity.description);
            }
        }

        //Assign contact details
        LinearLayout layoutPersonDetails = (LinearLayout)findViewById(R.id.layout_person_details);
        TextView txtPersonNotAvailable = (TextView)findViewById(R.id.txt_person_not_available);
        if (layoutPersonDetails != null && txtPersonNotAvailable != null)
        {
            // With no client, the details block is swapped for a single "not available" text.
            if (this._opportunity.client == null)
            {
                layoutPersonDetails.setVisibility(View.GONE);
                txtPersonNotAvailable.setVisibility(View.VISIBLE);
            }
            else
            {
                layoutPersonDetails.setVisibility(View.VISIBLE);
                txtPersonNotAvailable.setVisibility(View.GONE);

                //Assign name
                LinearLayout layoutPersonNameBtn = (LinearLayout)findViewById(R.id.layout_person_name_btn);
                TextView txtPersonName = (TextView)findViewById(R.id.txt_person_name_value);
                if (layoutPersonNameBtn != null && txtPersonName != null)
                {
                    // An empty client name shows NoPermission and disables the row, as is done for
                    // the assigned user.
                    if (this._opportunity.client.name.isEmpty() == true)
                    {
                        txtPersonName.setText(R.string.STR_NoPermission);
                        txtPersonName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        layoutPersonNameBtn.setClickable(false);
                    }
                    else
                    {
                        txtPersonName.setText(this._opportunity.client.name);
                        txtPersonName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                        layoutPersonNameBtn.setClickable(true);
                        layoutPersonNameBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPerson(OpportunityDetailActivity.this._opportunity.client.personId);
                            }
                        });
                    }
                }

                //Assign phone
                LinearLayout layoutPersonPhoneBtn = (LinearLayout)findViewById(R.id.layout_person_phone_btn);
                final TextView txtPersonPhone = (TextView)findViewById(R.id.txt_person_phone_value);
                if (layoutPersonPhoneBtn != null && txtPersonPhone != null)
                {
                    String phone = "";
                    // Picks the first contact whose type id equals the phone type. Later phone
                    // contacts are ignored, and contacts with a null type are skipped. For
                    // example, contacts [mail, phone A, phone B] give phone A.
                    if (this._opportunity.client.personContacts != null)
                    {
                        for (PersonContact personContact: this._opportunity.client.personContacts)
                        {
                            if (personContact.personContactType != null && personContact.personContactType.personContactTypeId == ContactType.contactTypePhone.getValue())
                            {
                                phone = personContact.contact;
                                break;
                            }
                        }
                    }
                    // phone is still empty when there are no contacts, none is a phone, or the
                    // matching contact's text is empty.
                    if (phone.isEmpty() == true)
                    {
                        txtPersonPhone.setText(R.string.STR_NA);
                        txtPersonPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        layoutPersonPhoneBtn.setClickable(false);
                    }
                    else
                    {
                        txtPersonPhone.setText(phone);
                        txtPersonPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                        layoutPersonPhoneBtn.setClickable(true);
                        layoutPersonPhoneBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dials the number currently shown in the view, which is the phone
                                // found above.
                                TheApplication.callNumber(txtPersonPhone.getText().toString(), _this);
                            }
                        });
                    }
                }

                //Assign email
                LinearLayout layoutPersonEmailBtn = (LinearLayout)findViewById(R.id.layout_person_email_btn);
                final TextView txtPersonEmail = (TextView)findViewById(R.id.txt_person_email_value);
                if (layoutPersonEmailBtn != null && txtPersonEmail != null)
                {
                    String email = "";
                    if (this._opportunity.client.personContacts != null)
                    {
                        for (PersonContact personContact: this._opportunity.client.personContacts)
                        {
                            // Same first-match search as for the phone, using the mail contact
                            // type.
                            if (personContact.personContactType != null && personContact.personContactType.personContactTypeId == ContactType.contactTypeMail.getValue())
                            {
                                email = personContact.contact;
                                break;
                            }
                        }
                    }
                    if (email.isEmpty() == true)
                    {
                        txtPersonEmail.setText(R.string.STR_NA);
                        txtPersonEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        layoutPersonEmailBtn.setClickable(false);
                    }
                    else
                    {
                        txtPersonEmail.setText(email);
                        txtPersonEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                        layoutPersonEmailBtn.setClickable(true);
                        layoutPersonEmailBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends to the address currently shown in the view.
                                TheApplication.sendMail(txtPersonEmail.getText().toString(), _this);
                            }
                        });
                    }
                }
            }
        }

        //Assign owner details
        LinearLayout layoutOwner = (LinearLayout)findViewById(R.id.layout_owner);
        if (layoutOwner != null)
        {
            // Unlike the client, a missing owner hides the whole block and shows no placeholder.
            if (this._opportunity.owner == null)
            {
                layoutOwner.setVisibility(View.GONE);
            }
            else
            {
                layoutOwner.setVisibility(View.VISIBLE);

                LinearLayout layoutOwnerBtn = (LinearLayout)findViewById(R.id.layout_owner_btn);
                TextView txtOwnerValue = (TextView)findViewById(R.id.txt_owner_value);
                if (layoutOwnerBtn != null && txtOwnerValue != null)
                {
                    txtOwnerValue.setText(this._opportunity.owner.name);
                    // The name is written first and then read back from the view, so an empty name
                    // is replaced by NoPermission and the row is disabled.
                    if (txtOwnerValue.getText().toString().isEmpty() == true)
                    {
                        txtOwnerValue.setText(R.string.STR_NoPermission);
                        txtOwnerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        layoutOwnerBtn.setClickable(false);
                    }
                    else
                    {
                        txtOwnerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                        layoutOwnerBtn.setClickable(true);
                        layoutOwnerBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPerson(OpportunityDetailActivity.this._opportunity.owner.personId);
                            }
                        });
                    }
                }
            }
        }

        //Assign property details
        LinearLayout layoutPropertyDetails = (LinearLayout)findViewById(R.id.layout_property_details);
        TextView txtPropertyNotAvailable = (TextView)findViewById(R.id.txt_property_not_available);
        if (layoutPropertyDetails != null && txtPropertyNotAvailable != null)
        {
            // The section is shown when either a property or a preference exists, and each part
            // below then hides itself on its own. For example, with no property and the preference
            // "3 bedrooms", the reference row is hidden and the preference is shown.
            if (this._opportunity.property == null && this._opportunity.preference.isEmpty() == true)
            {
                layoutPropertyDetails.setVisibility(View.GONE);
                txtPropertyNotAvailable.setVisibility(View.VISIBLE);
            }
            else
            {
                layoutPropertyDetails.setVisibility(View.VISIBLE);
                txtPropertyNotAvailable.setVisibility(View.GONE);

                //Assign reference
                LinearLayout layoutReference = (LinearLayout)findViewById(R.id.layout_property_reference);
                if (layoutReference != null)
                {
                    if (this._opportunity.property == null)
                    {
                        layoutReference.setVisibility(View.GONE);
                    }
                    else
                    {
                        layoutReference.setVisibility(View.VISIBLE);

                        LinearLayout layoutBtn = (LinearLayout) findViewById(R.id.layout_property_btn);
                        if (layoutBtn != null) {
                            // The property row has no disabled state. Whenever a property is
                            // present, it gets a listener that opens it by propertyId.
                            layoutBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openProperty(OpportunityDetailActivity.this._opportunity.property.propertyId);
                                }
                            });
                        }
                        TextView txtReference = (TextView) findViewById(R.id.txt_reference_value);
                        if (txtReference != null) {
                            txtReference.setText(this._opportunity.property.reference);
                        }
                    }
                }

                //Assign preference
                LinearLayout layoutPreference = (LinearLayout)findViewById(R.id.layout_property_preference);
                if (layoutPreference != null)
                {
                    if (this._opportunity.preference.isEmpty() == true)
                    {
                        layoutPreference.setVisibility(View.GONE);
                    }
                    else
                    {
                        layoutPreference.setVisibility(View.VISIBLE);

                        TextView txtPreference = (TextView) findViewById(R.id.txt_preference);
                        if (txtPreference != null) {
                            txtPreference.setText(this._opportunity.preference);
                        }
                    }
                }
            }
        }

        //Assign labels
        LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_labels);
        if (layoutLabels != null)
        {
            // A null label list and an empty one both hide the labels section.
            if (this._opportunity.labels == null || this._opportunity.labels.size() == 0)
            {layoutLabels.setVisibility(View.GONE);}
            else
            {
                layoutLabels.setVisibility(View.VISIBLE);

                FlowLayout innerLayout = (FlowLayout)findViewById(R.id.layout_inner_labels);
                if (innerLayout != null)
                {
                    // One LayoutParams instance is shared by every label view added below.
                    final FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(10, 10);
                    for(Label label: this._opportunity.labels)
                    {
                        // Labels with an empty name are skipped. A list made only of such labels
                        // leaves the section visible but empty.
                        if (label.name.isEmpty() == false)
                        {
                            // Inflated without being attached, so that addView can attach it with
                            // the shared params.
                            TextView lbl = (TextView)getLayoutInflater().inflate(R.layout.label, innerLayout, false);
                            lbl.setText(label.name);
                            innerLayout.addView(lbl, lp);
                        }
                    }
                }
            }
        }

        //Assign notes button
        Button btnAllNotes = (Button)findViewById(R.id.btn_all_notes);
        if (btnAllNotes != null)
        {
            // All three note buttons open the same list under ACTIVITY_NOTE_LIST, each filtered by
            // a different NoteType.
            btnAllNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three note buttons open the same list, each filtered by a different
                    // NoteType, under request code ACTIVITY_NOTE_LIST.
                    openNotesView(NoteType.noteTypeAll);
                }
            });
        }

        Button btnUserNotes = (Button)findViewById(R.id.btn_user_notes);
        if (btnUserNotes != null)
        {
            btnUserNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotesView(NoteType.noteTypeUser);
                }
            });
        }

        Button btnSysNotes = (Button)findViewById(R.id.btn_sys_notes);
        if (btnSysNotes != null)
        {
            btnSysNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotesView(NoteType.noteTypeSystem);
                }
            });
        }

        //Assign add note button
        Button btnAddNote = (Button)findViewById(R.id.btn_add_note);
        if (btnAddNote != null)
        {
            // An id of zero or less hides the add-note button. The listener is still attached
            // below, but a hidden button cannot be tapped.
            if (this._opportunity.opportunityId <= 0)
            {btnAddNote.setVisibility(View.GONE);}

            btnAddNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddNoteView();
                }
            });
        }
    }

    /**
     * Opens the person screen under request code ACTIVITY_PERSON_DETAIL, whose result isn't acted on. The zero
     * transition suppresses the switch animation.
     */
    private void openPerson(int personId)
    {
        Intent i = new Intent(this.getApplicationContext(), PersonDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("IntentExtraPersonId", personId);

        startActivityForResult(i, Constants.ACTIVITY_PERSON_DETAIL);
        this.overridePendingTransition(0,0);
    }

    /**
     * Request code ACTIVITY_PROPERTY_DETAIL; its result isn't acted on.
     */
    private void openProperty(int propertyId)
    {
        Intent i = new Intent(this.getApplicationContext(), PropertyDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("IntentExtraPropertyId", propertyId);

        startActivityForResult(i, Constants.ACTIVITY_PROPERTY_DETAIL);
        this.overridePendingTransition(0,0);
    }

    /**
     * Does nothing when there is no timeline. Otherwise it passes the current timeline id and the
     * whole timeline list as a JSON string.
     */
    private void openTimeline()
    {
        if (this._opportunity.leadTimeline != null)
        {
            Intent i = new Intent(this.getApplicationContext(), TimelineDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("IntentExtraTimelineCurrentId", this._opportunity.leadTimeline.leadTimelineId);
            i.putExtra("IntentExtraTimelines", this._opportunity.getTimelinesAsJsonArray().toString());

            startActivityForResult(i, Constants.ACTIVITY_TIMELINE_DETAIL);
            this.overridePendingTransition(0, 0);
        }
    }

    private void openNotesView(NoteType noteType)
    {
        Intent i = new Intent(this.getApplicationContext(), NoteListActivity.class);
        // CLEAR_TOP means that if a NoteListActivity is already in the task, the activities above
        // it are removed and that one is reused.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("IntentExtraNotesType", noteType.getValue());
        i.putExtra("IntentExtraObjectType", ObjectType.objectTypeOpportunity.getValue());
        // The object type and id together tell the note list which record's notes to show.
        i.putExtra("IntentExtraObjectId", this._opportunity.opportunityId);

        // onActivityResult depends on this request code to record a saved note.
        startActivityForResult(i, Constants.ACTIVITY_NOTE_LIST);
        this.overridePendingTransition(0,0);
    }

    /**
     * Opens the same list as openNotesView, limited to user notes and flagged to start a new note.
     * It shares ACTIVITY_NOTE_LIST, so a saved note is reported the same way.
     */
    private void openAddNoteView()
    {
        Intent i = new Intent(this.getApplicationContext(), NoteListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("IntentExtraNotesType", NoteType.noteTypeUser.getValue());
        i.putExtra("IntentExtraObjectType", ObjectType.objectTypeOpportunity.getValue());
        i.putExtra("IntentExtraObjectId", this._opportunity.opportunityId);
        // This flag is the only difference from openNotesView(NoteType.noteTypeUser).
        i.putExtra("IntentExtraNoteIsCreateNew", true);

        startActivityForResult(i, Constants.ACTIVITY_NOTE_LIST);
        this.overridePendingTransition(0,0);
    }

    //endregion

    // --------------------------------------------------------------------------------------------------
    //region Object Detail Worker Methods
    // --------------------------------------------------------------------------------------------------

    public void onObjectDetailGotLead(Lead lead)
    {

    }

    public void onObjectDetailGotOpportunity(Opportunity opportunity)
    {
        // Must be stored before the call, because loadOpportunity and the listeners it attaches
        // read the field rather than a parameter.
        this._opportunity = opportunity;
        loadOpportunity();
    }

    /**
     * Only objectTypeOpportunity is requested, so the person, event and property callbacks, like
     * the lead one, do nothing.
     */
    public void onObjectDetailGotPerson(Person person)
    {

    }

    public void onObjectDetailGotEvent(Event event)
    {

    }

    public void onObjectDetailGotProperty(Property property)
    {

    }

    public void onObjectDetailFailed(AppErrorCode errorCode, ObjectType objectType)
    {
        // Unauthorized gets its own message and every other error code gets the generic one.
        // objectType is not used, and the screen closes either way.
        if (errorCode == AppErrorCode.errorCodeUnauthorized)
        {Toast.makeText(this, R.string.STR_OpportunityNoPermission, Toast.LENGTH_LONG).show();}
        else
        {Toast.makeText(this, R.string.STR_OpportunityDetailError, Toast.LENGTH_LONG).show();}
        finish();
    }

    //endregion

}
