/*
 * Shows one lead, fetched by the id passed in the intent. onCreate either starts getLead or, for
 * id 0, shows an error toast and closes. getLead shows the progress bar, hides the content and
 * asks ObjectDetailWorker for the lead. The worker then calls back onObjectDetailGotLead, which
 * stores the lead and runs loadLead to fill every section, or onObjectDetailFailed, which shows a
 * toast and finishes. Rows for the assigned user, client name, phone, email and property become
 * tappable only when there is a value to act on. They open the person or property detail screens
 * or hand the contact to TheApplication.callNumber or sendMail.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.ObjectDetailWorker;
import com.norroro.jdframework.Utils;

public class LeadDetailActivity extends ActivityWrapper implements ObjectDetailWorker.OnObjectDetailListener {

    /**
     * 0 is the getIntExtra default, so it means no id was passed.
     */
    private int _leadId = 0;
    /**
     * Set only by the worker callback; loadLead reads it, and so do the click listeners when they
     * fire.
     */
    private Lead _lead = null;

    /**
     * Kept so the anonymous click listeners, where this means the listener, can pass the activity
     * to TheApplication helpers.
     */
    private final Activity _this = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_detail);
        setTitle(R.string.STR_Leads);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _leadId = getIntent().getIntExtra("IntentExtraLeadId", 0);
        if(_leadId != 0)
            getLead();
        else {
            Toast.makeText(this, R.string.STR_LeadDetailError, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Progress is shown and content hidden until the worker answers; loadLead reverses both once a
     * lead arrives.
     */
    private void getLead() {
        ProgressBar progress = (ProgressBar) this.findViewById(R.id.progress_working);
        if (progress != null)
            progress.setVisibility(View.VISIBLE);

        LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.layout_main);
        if(mainLayout != null)
            mainLayout.setVisibility(View.GONE);

        ObjectDetailWorker worker = new ObjectDetailWorker();
        // Registers this activity for the callbacks below; getObject has to come after it so that
        // the result has a listener to reach.
        worker.setListener(this, this);
        worker.getObject(_leadId, ObjectType.objectTypeLead);
    }

    private void loadLead() {
        // A null lead is handled like a failed fetch: an error toast, then the screen closes.
        if(_lead == null) {
            Toast.makeText(this, R.string.STR_LeadDetailError, Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            // The title prefers the localized lead type name and falls back to the lead's own name
            // when the type or its name is null.
            this.setTitle(_lead.leadType != null && _lead.leadType.name != null ? _lead.leadType.name.value(this) : _lead.name);

            ProgressBar progress = (ProgressBar) this.findViewById(R.id.progress_working);
            if (progress != null)
                progress.setVisibility(View.GONE);

            LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.layout_main);
            if (mainLayout != null)
                mainLayout.setVisibility(View.VISIBLE);

            ImageView imgIcon = (ImageView) this.findViewById(R.id.img_icon);
            if (imgIcon != null) {
                // With no lead type, the icon keeps whatever the layout set.
                if (_lead.leadType != null)
                    imgIcon.setImageResource(_lead.leadType.getIconResId());
            }

            TextView txtTitle = (TextView) this.findViewById(R.id.txt_title);
            if (txtTitle != null)
                txtTitle.setText(_lead.name);

            TextView txtType = (TextView) this.findViewById(R.id.txt_type);
            if (txtType != null) {
                if (_lead.leadType != null && _lead.leadType.name != null)
                    txtType.setText(_lead.leadType.name.value(this));
                else
                    txtType.setText("");
            }

            TextView txtDate = (TextView) this.findViewById(R.id.txt_date);
            if (txtDate != null)
                txtDate.setText(Utils.getDateAsString(_lead.creationDate, true, false));

            TextView txtOrigin = (TextView) this.findViewById(R.id.txt_origin_value);
            if (txtOrigin != null) {
                String origin = "";
                if (_lead.leadOrigin != null && _lead.leadOrigin.name != null)
                    origin = _lead.leadOrigin.name.value(this);
                // The text is set first and then read back, so both a missing origin and a
                // localized value that comes out empty end up as STR_NA.
                txtOrigin.setText(origin);
                if (txtOrigin.getText().toString().isEmpty())
                    txtOrigin.setText(R.string.STR_NA);
            }

            TextView txtSubOrigin = (TextView) this.findViewById(R.id.txt_suborigin_value);
            if (txtSubOrigin != null) {
                String origin = "";
                if (_lead.leadSubOrigin != null && _lead.leadSubOrigin.name != null)
                    origin = _lead.leadSubOrigin.name.value(this);
                // Same set-then-check pattern as the origin row, applied to the sub-origin.
                txtSubOrigin.setText(origin);
                if (txtSubOrigin.getText().toString().isEmpty())
                    txtSubOrigin.setText(R.string.STR_NA);
            }

            LinearLayout layoutAssigned = (LinearLayout) this.findViewById(R.id.layout_assigned);
            TextView txtAssigned = (TextView) this.findViewById(R.id.txt_assigned_value);
            if (layoutAssigned != null && txtAssigned != null) {
                // No assigned user or an empty name makes the row inert: no click, no disclosure
                // icon and STR_NA shown.
                if (_lead.assignedUser == null || _lead.assignedUser.name.isEmpty()) {
                    layoutAssigned.setClickable(false);
                    txtAssigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    txtAssigned.setText(R.string.STR_NA);
                } else {
                    layoutAssigned.setClickable(true);
                    // The disclosure icon at the right edge marks rows that respond to a tap.
                    txtAssigned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                    txtAssigned.setText(_lead.assignedUser.name);
                    layoutAssigned.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads _lead when tapped, so it uses whatever lead is
                            // current at that moment.
                            openPerson(_lead.assignedUser.personId);
                        }
                    });
                }
            }

            LinearLayout layoutObs = (LinearLayout) this.findViewById(R.id.layout_obs);
            TextView txtObsValue = (TextView) this.findViewById(R.id.txt_obs_value);
            if(layoutObs != null && txtObsValue != null) {
                // The observations block is hidden completely when there is no text, rather than
                // showing a placeholder.
                if(_lead.observations.isEmpty())
                    layoutObs.setVisibility(View.GONE);
                else {
                    layoutObs.setVisibility(View.VISIBLE);
                    txtObsValue.setText(_lead.observations);
                }
            }

            LinearLayout layoutPersonDetails = (LinearLayout) this.findViewById(R.id.layout_person_details);
            TextView txtPersonNotAvailable = (TextView) this.findViewById(R.id.txt_person_not_available);
            if(layoutPersonDetails != null && txtPersonNotAvailable != null) {
                // With no client, the whole person block is replaced by the "not available" text.
                if(_lead.client == null) {
                    layoutPersonDetails.setVisibility(View.GONE);
                    txtPersonNotAvailable.setVisibility(View.VISIBLE);
                }
                else {
                    layoutPersonDetails.setVisibility(View.VISIBLE);
                    txtPersonNotAvailable.setVisibility(View.GONE);

                    LinearLayout layoutPersonNameBtn = (LinearLayout)this.findViewById(R.id.layout_person_name_btn);
                    TextView txtPersonName = (TextView)this.findViewById(R.id.txt_person_name_value);
                    if(layoutPersonNameBtn != null && txtPersonName != null) {
                        // An empty client name is shown as STR_NoPermission and the row cannot be
                        // tapped.
                        if(_lead.client.name.isEmpty()) {
                            txtPersonName.setText(R.string.STR_NoPermission);
                            txtPersonName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            layoutPersonNameBtn.setClickable(false);
                        }
                        else {
                            txtPersonName.setText(_lead.client.name);
                            txtPersonName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                            layoutPersonNameBtn.setClickable(true);
                            layoutPersonNameBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openPerson(_lead.client.personId);
                                }
                            });
                        }
                    }

                    LinearLayout layoutPersonPhoneBtn = (LinearLayout)this.findViewById(R.id.layout_person_phone_btn);
                    final TextView txtPersonPhone = (TextView)this.findViewById(R.id.txt_person_phone_value);
                    if(layoutPersonPhoneBtn != null && txtPersonPhone != null) {
                        // Takes the first contact whose type id equals the phone type and ignores
                        // later ones; contacts of [mail, phone A, phone B] give phone A.
                        String phone = "";
                        if(_lead.client.personContacts != null) {
                            for (PersonContact personContact : _lead.client.personContacts) {
                                if (personContact.personContactType != null && personContact.personContactType.personContactTypeId == ContactType.contactTypePhone.getValue()) {
                                    phone = personContact.contact;
                                    break;
                                }
                            }
                        }

                        if(phone.isEmpty()) {
                            txtPersonPhone.setText(R.string.STR_NA);
                            txtPersonPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            layoutPersonPhoneBtn.setClickable(false);
                        }
                        else {
                            txtPersonPhone.setText(phone);
                            txtPersonPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                            layoutPersonPhoneBtn.setClickable(true);
                            layoutPersonPhoneBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The number is read back from the TextView at tap time, and
                                    // the TextView holds the phone found above.
                                    TheApplication.callNumber(txtPersonPhone.getText().toString(), _this);
                                }
                            });
                        }
                    }

                    LinearLayout layoutPersonEmailBtn = (LinearLayout)this.findViewById(R.id.layout_person_email_btn);
                    final TextView txtPersonEmail = (TextView)this.findViewById(R.id.txt_person_email_value);
                    if(layoutPersonEmailBtn != null && txtPersonEmail != null) {
                        String email = "";
                        if(_lead.client.personContacts != null) {
                            for (PersonContact personContact : _lead.client.personContacts) {
                                // The same first-match search as for the phone, but for the mail
                                // contact type.
                                if (personContact.personContactType != null && personContact.personContactType.personContactTypeId == ContactType.contactTypeMail.getValue()) {
                                    email = personContact.contact;
                                    break;
                                }
                            }
                        }

                        if(email.isEmpty()) {
                            txtPersonEmail.setText(R.string.STR_NA);
                            txtPersonEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            layoutPersonEmailBtn.setClickable(false);
                        }
                        else {
                            txtPersonEmail.setText(email);
                            txtPersonEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                            layoutPersonEmailBtn.setClickable(true);
                            layoutPersonEmailBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the address shown in the TextView to
                                    // TheApplication.sendMail, with the activity as context.
                                    TheApplication.sendMail(txtPersonEmail.getText().toString(), _this);
                                }
                            });
                        }
                    }
                }
            }

            LinearLayout layoutPropertyDetails = (LinearLayout) this.findViewById(R.id.layout_property_details);
            TextView txtPropertyNotAvailable = (TextView)this.findViewById(R.id.txt_property_not_available);
            if(layoutPropertyDetails != null && txtPropertyNotAvailable != null) {
                // The property section is hidden only when there is neither a linked property nor
                // preference text; either one alone shows it, and each sub-row is then toggled on
                // its own.
                if(_lead.property == null && _lead.preference.isEmpty()) {
                    layoutPropertyDetails.setVisibility(View.GONE);
                    txtPropertyNotAvailable.setVisibility(View.VISIBLE);
                }
                else {
                    layoutPropertyDetails.setVisibility(View.VISIBLE);
                    txtPropertyNotAvailable.setVisibility(View.GONE);

                    LinearLayout layoutReference = (LinearLayout)this.findViewById(R.id.layout_property_reference);
                    if(layoutReference != null) {
                        if(_lead.property == null)
                            layoutReference.setVisibility(View.GONE);
                        else {
                            layoutReference.setVisibility(View.VISIBLE);

                            LinearLayout layoutBtn = (LinearLayout)this.findViewById(R.id.layout_property_btn);
                            if(layoutBtn != null) {
                                // The listener reads _lead.property when tapped; this branch runs
                                // only when the property is non-null.
                                layoutBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openProperty(_lead.property.propertyId);
                                    }
                                });
                            }

                            TextView txtReference = (TextView)this.findViewById(R.id.txt_reference_value);
                            if(txtReference != null) {
                                txtReference.setText(_lead.property.reference);
                            }
                        }
                    }

                    LinearLayout layoutPreference = (LinearLayout)this.findViewById(R.id.layout_property_preference);
                    if(layoutPreference != null) {
                        // The preference row shows only when there is preference text, independent
                        // of the reference row above.
                        if(_lead.preference.isEmpty())
                            layoutPreference.setVisibility(View.GONE);
                        else {
                            layoutPreference.setVisibility(View.VISIBLE);

                            TextView txtPreference = (TextView)this.findViewById(R.id.txt_preference);
                            if(txtPreference != null) {
                                txtPreference.setText(_lead.preference);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the person detail screen for the given id with request code
     * Constants.ACTIVITY_PERSON_DETAIL; overridePendingTransition(0,0) turns off the transition
     * animation.
     */
    private void openPerson(int personId) {
        Intent personDetail = new Intent(getApplicationContext(), PersonDetailActivity.class);
        personDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        personDetail.putExtra("IntentExtraPersonId", personId);
        startActivityForResult(personDetail, Constants.ACTIVITY_PERSON_DETAIL);
        overridePendingTransition(0,0);
    }

    /**
     * Mirrors openPerson for properties, using the property id extra and request code
     * Constants.ACTIVITY_PROPERTY_DETAIL.
     */
    private void openProperty(int propertyId) {
        Intent propertyDetail = new Intent(getApplicationContext(), PropertyDetailActivity.class);
        propertyDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        propertyDetail.putExtra("IntentExtraPropertyId", propertyId);
        startActivityForResult(propertyDetail, Constants.ACTIVITY_PROPERTY_DETAIL);
        overridePendingTransition(0,0);
    }

    /**
     * Only a lead is requested, so the other object callbacks have nothing to do.
     */
    @Override
    public void onObjectDetailGotProperty(Property property) { }

    @Override
    public void onObjectDetailGotOpportunity(Opportunity opportunity) { }

    @Override
    public void onObjectDetailGotPerson(Person person) { }

    @Override
    public void onObjectDetailGotEvent(Event event) { }

    @Override
    public void onObjectDetailGotLead(Lead lead) {
        _lead = lead;
        loadLead();
    }

    @Override
    public void onObjectDetailFailed(AppErrorCode error, ObjectType objectType) {
        // An unauthorized error gets the lead-permission message and every other error the generic
        // one; in both cases the screen then closes.
        if(error == AppErrorCode.errorCodeUnauthorized)
            Toast.makeText(this, R.string.STR_LeadNoPermission, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, R.string.STR_LeadDetailError, Toast.LENGTH_LONG).show();
        finish();
    }
}
