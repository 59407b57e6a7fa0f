package com.norroro.egorealestate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.egorealestate.classes.PersonContactType;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.Role;
import com.norroro.egorealestate.workers.ContactWorker;
import com.norroro.egorealestate.workers.ObjectDetailWorker;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Detail screen for one person or company. It loads by the "IntentExtraPersonId" extra, or with id
 * 0 opens the edit screen in create mode. It reports edits or deletion back to its caller through
 * the result code.
 */
public class PersonDetailActivity extends ActivityWrapper implements ObjectDetailWorker.OnObjectDetailListener {

	// Data
	private TheApplication _theApp = null;
	/**
	 * 0 means no person yet. onActivityResult relies on this to decide whether cancelling the edit
	 * screen should also close this one.
	 */
	private int _personId = 0;
	private Person _person = null;
	private ImageTagFactory _imageTagFactory = null;
	/**
	 * Set once any save happened. It is read only when leaving through the Up button.
	 */
	private Boolean _didEditPersonWithSave = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		// Initialize
		this.setTitle(R.string.STR_Contact);
		_theApp = (TheApplication)this.getApplication();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		_imageTagFactory = ImageTagFactory.newInstance(this,0);
		
		// Get person id from intent
		_personId = getIntent().getIntExtra("IntentExtraPersonId", 0);
		
		// If we have no id we need to open edit mode right away since
		// we have come here after a "new person"
		if (_personId != 0) {
			getPerson();
		}
		else {
			openEditMode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_person_detail, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_edit:
			openEditMode();
			break;
		case android.R.id.home:
			// Return to the caller, flagging whether the person was edited
			if (_didEditPersonWithSave == true) {
				// Up returns INTENT_RESULT_SAVED when anything was saved here, in the edit screen or the notes
				// list, so the caller can refresh. delete() returns INTENT_RESULT_DELETED instead.
				setResult(Constants.INTENT_RESULT_SAVED);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ACTIVITY_PERSON_EDIT is the request code openEditMode uses. ACTIVITY_NOTE_LIST is shared by openNotesView and
		// openAddNoteView, so both go through the same check.
		if (requestCode == Constants.ACTIVITY_PERSON_EDIT) {
			if (resultCode == RESULT_CANCELED) {
				// This will happen if we had no person and user decides to cancel,
				// which means we should quit, otherwise we just stay in current view
				if (_personId == 0) {
					// We had no person - exit activity
					finish();
				}
			}
			else if (resultCode == RESULT_OK) {
				if (data != null) {
					// Get edited person from intent and save it
					String personString = data.getStringExtra("IntentExtraPerson");
					if (personString != null && !personString.isEmpty()) {
						// The flag is set before the JSON is parsed, so the caller is told of an
						// edit even when parsing below fails.
						_didEditPersonWithSave = true;
						try {
							_person = new Person();
							_person.initFromJson(new JSONObject(personString), _theApp);
							// Taking the id from the returned person means a newly created person
							// no longer counts as "no person", so a later cancel from the edit
							// screen keeps this screen open.
							_personId = _person.personId;
							loadPerson();
						} catch (Exception e) {
							Toast.makeText(this, R.string.STR_ContactDetailError, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
		else if (requestCode == Constants.ACTIVITY_NOTE_LIST) {
			// Only this code counts as an edit. Any other result from the notes list leaves the
			// flag as it was, so one earlier save is never cleared.
			if (resultCode == Constants.INTENT_RESULT_SAVED) {
				// An edit will always be flagged the same way, doesn't matter
				// if we did it in Edit Person or from Notes List
				_didEditPersonWithSave = true;
			}
		}
	}
	
	/**********************************************************************
	 * 
	 * Data Load
	 * 
	 */
	
	private void getPerson() {
		// Show progress areas
		ProgressBar progress = (ProgressBar)findViewById(R.id.progress_working);
		// Progress stays shown and content hidden until one of the listener callbacks arrives.
		// loadPerson or finish then takes over.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layout_main);
		if (mainLayout != null) {
			mainLayout.setVisibility(View.GONE);
		}
		
		// Load person
		ObjectDetailWorker worker = new ObjectDetailWorker();
		// This activity is the listener, and the result comes back through onObjectDetailGotPerson
		// or onObjectDetailFailed.
		worker.setListener(this, this);
		worker.getObject(_personId, ObjectType.objectTypePerson);
		
		// Now wait for callback...
	}
	
	/**********************************************************************
	 * 
	 * Data Handling (UI)
	 * 
	 */
	
	private void loadPerson() {
		// A null person closes the screen after the error toast, so everything below may
		// dereference _person.
		if (_person == null) {
			// Person could not be loaded
			Toast.makeText(this, R.string.STR_ContactDetailError, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Set title
		String title = "";
		// The name must not be null here. An empty name falls back to the generic company or
		// contact title.
		if (!_person.name.isEmpty()) {
			title = _person.name;
		}
		else {
			title = this.getResources().getString( (_person.isCompany ? R.string.STR_Company : R.string.STR_Contact) );
		}
		this.setTitle(title);

		// Remove progress areas
		ProgressBar progress = (ProgressBar)findViewById(R.id.progress_working);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layout_main);
		if (mainLayout != null) {
			mainLayout.setVisibility(View.VISIBLE);
		}
		
		// Set buttons
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		if (btnDelete != null) {
			// A person with a server id can only have its changes reverted,
			// otherwise it can be deleted
			if (_person.personId > 0) {
				btnDelete.setText(R.string.STR_RevertChanges);
			}
			else {
				btnDelete.setText(R.string.STR_DeletePerson);
			}
			
			// Hidden when the person has no local database copy, since there is then nothing to
			// delete or revert.
			btnDelete.setVisibility(_person.existsInDatabase(this) ? View.VISIBLE : View.GONE);
			
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
		}
		Button btnExport = (Button)findViewById(R.id.btn_export);
		if (btnDelete != null) {
			btnExport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exportContact();
				}
			});
		}

		// Set person image
		ImageView imgThumb = (ImageView)findViewById(R.id.img_thumb);
		if (imgThumb != null) {
			if (_person.picture != null) {
				// Get thumbnail url for person
				String thumbUrl = "";
				// Choose the @2x thumbnail on high-density screens.
				if (Utils.is2x(this)) {
					// Get @2x url
					thumbUrl = _person.picture.urlThumbnail2x;
				}
				else {
					// Get @1x url
					thumbUrl = _person.picture.urlThumbnail;
				}

				// Load image
				_imageTagFactory.setDefaultImageResId(_person.isCompany ? R.drawable.ic_company_thumb_placeholder : R.drawable.ic_person_thumb_placeholder);
				// The factory is a shared field, so the placeholder and error images must be set
				// before build picks them up for this view.
				_imageTagFactory.setErrorImageId(_person.isCompany ? R.drawable.ic_company_thumb_error : R.drawable.ic_person_thumb_error);
				imgThumb.setTag( _imageTagFactory.build( thumbUrl, imgThumb ));
				// The second, keyed tag stores the media id alongside the loader's tag on the same
				// view.
				imgThumb.setTag( R.id.TAG_IMAGE_VIEW_MEDIA_ID, _person.picture.mediaId );
				_theApp.imageManager.getLoader().load( imgThumb );
			}
			else {
				// Set default image
				imgThumb.setImageDrawable(this.getResources().getDrawable( _person.isCompany ? R.drawable.ic_company_thumb_error : R.drawable.ic_person_thumb_error));
			}
		}

		// Set basic info
		TextView txtType = (TextView)findViewById(R.id.txt_type);
		if (txtType != null) {
			txtType.setText( _person.isCompany ? R.string.STR_Company : R.string.STR_Contact );
		}
		TextView txtName = (TextView)findViewById(R.id.txt_name);
		if (txtName != null) {
			txtName.setText(_person.name);
		}
		TextView txtJob = (TextView)findViewById(R.id.txt_job);
		if (txtJob != null) {
			// People who are companies should not have a job
			if (_person.isCompany) {
				txtJob.setVisibility(View.GONE);
			}
			else {
				txtJob.setVisibility(View.VISIBLE);
				txtJob.setText(_person.job);
			}
		}

		// Set company section
		LinearLayout layoutCompany = (LinearLayout)findViewById(R.id.layout_company);
		if (layoutCompany != null) {
			// Hide label if no company name
			if (_person.company.isEmpty()) {
				layoutCompany.setVisibility(View.GONE);
			}
			else {
				layoutCompany.setVisibility(View.VISIBLE);
				LinearLayout companyButton = (LinearLayout)findViewById(R.id.layout_company_button);
				// The company id travels on the view and is unboxed in the click handler, so the
				// tag must hold a non-null Integer.
				companyButton.setTag(R.id.TAG_VIEW_PERSON_ID, _person.ownerCompanyId);
				TextView txtCompany = (TextView)findViewById(R.id.txt_company_value);
				if (txtCompany != null) {
					txtCompany.setText(_person.company);
				}
				companyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPerson((int)v.getTag(R.id.TAG_VIEW_PERSON_ID));
					}
				});
			}
		}
		
		// Set email contact section
		LinearLayout layoutEmails = (LinearLayout)findViewById(R.id.layout_email);
		if (layoutEmails != null) {
			// Add all mail contacts
			layoutEmails.removeViews(1, layoutEmails.getChildCount() - 1);
			ArrayList<PersonContact> emails = _person.getPersonContacts(_theApp, ContactType.contactTypeMail);
			if (emails != null) {
				for (PersonContact contact : emails) {
					addPersonContact(contact, layoutEmails, R.string.STR_Email, true, false);
				}
			}
			// If we didn't add any contacts, hide the whole section
			layoutEmails.setVisibility( (emails != null && emails.size() > 0) ? View.VISIBLE : View.GONE );
		}
		
		// Set phone section
		LinearLayout layoutPhone = (LinearLayout)findViewById(R.id.layout_phone);
		if (layoutPhone != null) {
			// Add all phone contacts
			layoutPhone.removeViews(1, layoutPhone.getChildCount() - 1);
			ArrayList<PersonContact> contacts = _person.getPersonContacts(_theApp, ContactType.contactTypePhone);
			if (contacts != null) {
				for (PersonContact contact : contacts) {
					addPersonContact(contact, layoutPhone, R.string.STR_Phone, true, false);
				}
			}
			// If we didn't add any contacts, hide the whole section
			layoutPhone.setVisibility( (contacts != null && contacts.size() > 0) ? View.VISIBLE : View.GONE );
		}
		
		// Set Internet section
		LinearLayout layoutInternet = (LinearLayout)findViewById(R.id.layout_internet);
		if (layoutInternet != null) {
			// Add all internet contacts
			layoutInternet.removeViews(1, layoutInternet.getChildCount() - 1);
			ArrayList<PersonContact> contacts = _person.getPersonContacts(_theApp, ContactType.contactTypeInternet);
			if (contacts != null) {
				for (PersonContact contact : contacts) {
					addPersonContact(contact, layoutInternet, R.string.STR_Internet, true, true);
				}
			}
			// If we didn't add any contacts, hide the whole section
			layoutInternet.setVisibility( (contacts != null && contacts.size() > 0) ? View.VISIBLE : View.GONE );
		}
		
		// Set address section
		LinearLayout layoutAddress = (LinearLayout)findViewById(R.id.layout_address);
		if (layoutAddress != null) {
			// Add all address contacts
			layoutAddress.removeViews(1, layoutAddress.getChildCount() - 1);
			ArrayList<PersonContact> contacts = _person.getPersonContacts(_theApp, ContactType.contactTypeAddress);
			if (contacts != null) {
				for (PersonContact contact : contacts) {
					addPersonContact(contact, layoutAddress, R.string.STR_Address, false, false);
				}
			}
			// If we didn't add any contacts, hide the whole section
			layoutAddress.setVisibility( (contacts != null && contacts.size() > 0) ? View.VISIBLE : View.GONE );
		}
		
		// Set other contact section
		LinearLayout layoutOther = (LinearLayout)findViewById(R.id.layout_other);
		if (layoutOther != null) {
			// Add all other contacts
			layoutOther.removeViews(1, layoutOther.getChildCount() - 1);
			ArrayList<PersonContact> contacts = _person.getPersonContacts(_theApp, ContactType.contactTypeOther);
			if (contacts != null) {
				for (PersonContact contact : contacts) {
					addPersonContact(contact, layoutOther, R.string.STR_OtherContacts, false, true);
				}
			}
			// If we didn't add any contacts, hide the whole section
			layoutOther.setVisibility( (contacts != null && contacts.size() > 0) ? View.VISIBLE : View.GONE );
		}

		// Set observations section
		LinearLayout layoutObs = (LinearLayout)findViewById(R.id.layout_obs);
		if (layoutObs != null) {
			// Hide label if no observation fields
			String obsContent = "";
			if (_person.observations != null) {
				obsContent = _person.observations.value(this);
			}
			// A null from value(this) is treated like an empty observation and hides the section.
			if (obsContent == null || obsContent.isEmpty()) {
				layoutObs.setVisibility(View.GONE);
			}
			else {
				layoutObs.setVisibility(View.VISIBLE);
				TextView obs = (TextView)findViewById(R.id.txt_obs_value);
				if (obs != null) {
					obs.setText(obsContent);
				}
			}
		}
		
		// Set technical details section
		// Fiscal Number
		TextView txtFiscalNum = (TextView)findViewById(R.id.txt_fiscalnum_value);
		if (txtFiscalNum != null) {
			// Setting the value first and reading back the shown text handles null and empty with
			// one check, since a TextView shows null as empty.
			txtFiscalNum.setText(_person.fiscalNumber);
			if (txtFiscalNum.getText().toString().isEmpty()) {
				txtFiscalNum.setText(R.string.STR_NA);
			}
		}
		// Id Number
		TextView txtIdNum = (TextView)findViewById(R.id.txt_idnum_value);
		if (txtIdNum != null) {
			txtIdNum.setText(_person.idNumber);
			if (txtIdNum.getText().toString().isEmpty()) {
				txtIdNum.setText(R.string.STR_NA);
			}
		}
		// Id Emission Date
		TextView txtIdEmission = (TextView)findViewById(R.id.txt_idemission_value);
		if (txtIdEmission != null) {
			// An empty date string from Utils.getDateAsString becomes the not-available text.
			txtIdEmission.setText( Utils.getDateAsString(_person.idEmissionDate, false, false) );
			if (txtIdEmission.getText().toString().isEmpty()) {
				txtIdEmission.setText(R.string.STR_NA);
			}
		}
		// Id Expires Date
		TextView txtIdExpires = (TextView)findViewById(R.id.txt_idexpires_value);
		if (txtIdExpires != null) {
			txtIdExpires.setText( Utils.getDateAsString(_person.idExpiresDate, false, false) );
			if (txtIdExpires.getText().toString().isEmpty()) {
				txtIdExpires.setText(R.string.STR_NA);
			}
		}
		// Birthday
		TextView txtBirthday = (TextView)findViewById(R.id.txt_birthday_value);
		if (txtBirthday != null) {
			txtBirthday.setText( Utils.getDateAsString(_person.birthDate, false, false) );
			if (txtBirthday.getText().toString().isEmpty()) {
				txtBirthday.setText(R.string.STR_NA);
			}
		}
		
		// Set roles section
		LinearLayout layoutRoles = (LinearLayout)findViewById(R.id.layout_roles);
		if (layoutRoles != null) {
			// Hide label if no roles
			if (_person.roles == null || _person.roles.size() == 0) {
				layoutRoles.setVisibility(View.GONE);
			}
			else
			{
				layoutRoles.setVisibility(View.VISIBLE);
				FlowLayout innerRoles = (FlowLayout)findViewById(R.id.layout_inner_roles);
				if (innerRoles != null) {
					innerRoles.removeAllViews();
					// One params object is reused for every role added.
					FlowLayout.LayoutParams innerRolesParams = new FlowLayout.LayoutParams(10, 10);
					for (Role r : _person.roles) {

						// Add one role to layout
						if (r.name != null) {
							String name = r.name.value(this);
							if (name != null && !name.isEmpty()) {
								TextView newRole = (TextView)getLayoutInflater().inflate(R.layout.label, innerRoles, false);
								newRole.setText(name);
								innerRoles.addView(newRole, innerRolesParams);
							}
						}
					}
				}
			}
		}
		
		// Set labels section
		LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_labels);
		if (layoutLabels != null) {
			// Hide label if no labels
			if (_person.labels == null || _person.labels.size() == 0) {
				layoutLabels.setVisibility(View.GONE);
			}
			else
			{
				layoutLabels.setVisibility(View.VISIBLE);
				FlowLayout innerLabels = (FlowLayout)findViewById(R.id.layout_inner_labels);
				if (innerLabels != null) {
					innerLabels.removeAllViews();
					FlowLayout.LayoutParams innerLabelsParams = new FlowLayout.LayoutParams(10, 10);
					for (Label l : _person.labels) {
						// Add one label to layout
						if (!l.name.isEmpty()) {
							TextView newLabel = (TextView)getLayoutInflater().inflate(R.layout.label, innerLabels, false);
							newLabel.setText(l.name);
							innerLabels.addView(newLabel, innerLabelsParams);
						}
					}
				}
			}
		}		
		
		// Set buttons
		// Show all notes button
		Button btnAllNotes = (Button)findViewById(R.id.btn_all_notes);
		if (btnAllNotes != null) {
			btnAllNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeAll);
				}
			});
		}
		// Show user notes button
		Button btnUserNotes = (Button)findViewById(R.id.btn_user_notes);
		if (btnUserNotes != null) {
			btnUserNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeUser);
				}
			});
		}
		// Show system notes button
		Button btnSysNotes = (Button)findViewById(R.id.btn_sys_notes);
		if (btnSysNotes != null) {
			btnSysNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeSystem);
				}
			});
		}
		// Add note button
		Button btnAddNote = (Button)findViewById(R.id.btn_add_note);
		if (btnAddNote != null) {
			// Notes are tied to personId, so a person without a positive id gets no add button.
			// Once hidden it is never made visible again by this method, although the listener is
			// still attached.
			if (_person.personId <= 0) {
				btnAddNote.setVisibility(View.GONE);
			}
			btnAddNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAddNoteView();
				}
			});
		}
	}
	
	// Add PersonContact fields to a person layout
	private void addPersonContact(PersonContact contact, LinearLayout layout, int defaultTitle, boolean includesButton, boolean typeInTitle) {
		// Appends one title/value row followed by a divider. A null contact or layout adds
		// nothing.
		if (contact != null && layout != null) {
			RelativeLayout newContact = null;
			if (includesButton) {
				// Contact is a button
				newContact = (RelativeLayout)getLayoutInflater().inflate(R.layout.detail_title_value_multiline_button, layout, false);
			} else {
				// Contact is just text
				newContact = (RelativeLayout)getLayoutInflater().inflate(R.layout.detail_title_value_multiline, layout, false);
			}
			// The contact id is kept on the row so the click handler can find the contact again in
			// _person.personContacts.
			newContact.setTag(R.id.TAG_VIEW_PERSONCONTACT_ID, contact.personContactId);
			
			// Fill in title
			TextView txtTitle = (TextView)newContact.findViewById(R.id.txt_title);
			if (contact.personContactPlace != null && contact.personContactPlace.name != null) {
				if (typeInTitle && contact.personContactType != null && contact.personContactType.name != null) {
					// Type and place joined by a space: type "Twitter" and place "Work" give
					// "Twitter Work".
					txtTitle.setText(String.format(Locale.US, "%s %s", contact.personContactType.name.value(this), contact.personContactPlace.name.value(this)));
				} else {
					txtTitle.setText(contact.personContactPlace.name.value(this));
				}
			} else {
				// If we did not have a place, use default
				txtTitle.setText(defaultTitle);
			}
			
			// Fill in value
			TextView txtValue = (TextView)newContact.findViewById(R.id.txt_value);
			// contact.contact must not be null here. Empty shows the not-available text.
			if (!contact.contact.isEmpty()) {
				txtValue.setText(contact.contact);
			} else {
				// If we did not have contact, show not available
				txtValue.setText(R.string.STR_NA);
			}
			
			// When adding a single button, add click listener
			if (includesButton) {
				newContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPersonContact((int)v.getTag(R.id.TAG_VIEW_PERSONCONTACT_ID));
					}
				});
			}
			
			// Add all to the layout
			layout.addView(newContact);
			
			// Separator
			View sep2 = getLayoutInflater().inflate(R.layout.divider, layout, false);
			layout.addView(sep2);
		}
	}
	
	// Receives an id for a person and opens that person in detail view
	private void openPerson(int personId) {
		Intent intent = new Intent(getApplicationContext(), PersonDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("IntentExtraPersonId", personId);
		// Results for ACTIVITY_PERSON_DETAIL are not handled in onActivityResult, so edits made on the company's
		// own screen do not set the edit flag here.
		startActivityForResult(intent, Constants.ACTIVITY_PERSON_DETAIL);
		overridePendingTransition(0, 0);
	}

	// Receives an id for a person contact and opens that contact
	private void openPersonContact(int personContactId) {
		// Ids of zero or below are ignored, as is a person without a contact list.
		if (personContactId <= 0 || _person.personContacts == null) {
			return;
		}

		// Find the contact that was clicked
		PersonContact clickedContact = null;
		// The first contact with a matching id wins.
		for (PersonContact pc : _person.personContacts) {
			if (pc.personContactId == personContactId) {
				clickedContact = pc;
				break;
			}
		}

		// Open contact based on its type
		if (clickedContact != null && clickedContact.personContactType != null) {
			// Types are matched by id against metadata types looked up by these names. A name
			// absent from metadata gives null and that branch is skipped. Web, Facebook, LinkedIn
			// and Twitter all open the value as a URL, and a type outside these six does nothing.
			PersonContactType webType = _theApp.metaDataWorker.getPersonContactType("Páginas Web");
			if (webType != null && webType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.openUrl(clickedContact.contact, this);
				return;
			}
			
			PersonContactType fbType = _theApp.metaDataWorker.getPersonContactType("Facebook");
			if (fbType != null && fbType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.openUrl(clickedContact.contact, this);
				return;
			}

			PersonContactType liType = _theApp.metaDataWorker.getPersonContactType("LinkedIn");
			if (liType != null && liType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.openUrl(clickedContact.contact, this);
				return;
			}

			PersonContactType twType = _theApp.metaDataWorker.getPersonContactType("Twitter");
			if (twType != null && twType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.openUrl(clickedContact.contact, this);
				return;
			}

			PersonContactType mailType = _theApp.metaDataWorker.getPersonContactType("Mail");
			if (mailType != null && mailType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.sendMail(clickedContact.contact, this);
				return;
			}
			
			PersonContactType phoneType = _theApp.metaDataWorker.getPersonContactType("Telefone");
			if (phoneType != null && phoneType.personContactTypeId == clickedContact.personContactType.personContactTypeId) {
				TheApplication.callNumber(clickedContact.contact, this);
				return;
			}
		}
	}
	
	// Opens the person in edit mode, or create mode
	private void openEditMode() {
		Intent intent = new Intent(getApplicationContext(), PersonEditActivity.class);
		// Create mode passes id 0 and forwards the new-company and import flags from this screen's
		// own intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("IntentExtraPersonId", _personId);
		// The person goes out as JSON, and onActivityResult expects the edited person back in the
		// same extra.
		if (_person != null) {
			// Edit mode
			intent.putExtra("IntentExtraPerson", _person.getAsJson());
		}
		else {
			// Create mode
			intent.putExtra("IntentExtraPersonIsNewCompany", getIntent().getBooleanExtra("IntentExtraPersonIsNewCompany", false));
			intent.putExtra("IntentExtraPersonIsImport", getIntent().getBooleanExtra("IntentExtraPersonIsImport", false));
		}
		startActivityForResult(intent, Constants.ACTIVITY_PERSON_EDIT);
		overridePendingTransition(0, 0);
	}
	
	// Asks user to delete person and then deletes it
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Texts follow the same personId > 0 split as the delete button label, so both places must
		// change together.
		builder.setMessage( (_person.personId > 0 ? R.string.STR_RevertChangesConfirmMsg : R.string.STR_DeletePersonConfirmMsg) );
		builder.setTitle( (_person.personId > 0 ? R.string.STR_RevertChangesConfirmTitle : R.string.STR_DeletePersonConfirmTitle) );
		builder.setPositiveButton( (_person.personId > 0 ? R.string.STR_RevertChanges : R.string.STR_DeletePerson), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
		builder.setNegativeButton(R.string.STR_Cancel, null);
		builder.create().show();
	}
	
	// Deletes the person
	private void delete() {
		// The screen closes without reloading. Result INTENT_RESULT_DELETED tells the caller the person was
		// removed or reverted.
		_person.deleteFromDatabase(this);
		setResult(Constants.INTENT_RESULT_DELETED);
		finish();
	}
	
	// Exports contact to users phone
	private void exportContact() {
		// addContact reports success as a boolean, and only a toast follows either way.
		if (ContactWorker.addContact(_person, this, _theApp)) {
			// Show confirmation
			Toast.makeText(this, R.string.STR_ContactExportedSuccess, Toast.LENGTH_LONG).show();
		} else {
			// Show error
			Toast.makeText(this, R.string.STR_ContactExportedError, Toast.LENGTH_LONG).show();
		}
	}
	
	// Opens the note list for this person
	private void openNotesView(NoteType type) {
		Intent intent = new Intent(getApplicationContext(), NoteListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("IntentExtraNotesType", type.getValue());  // All, User, System
		intent.putExtra("IntentExtraObjectType", ObjectType.objectTypePerson.getValue());
		intent.putExtra("IntentExtraObjectId", _person.personId);
		startActivityForResult(intent, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);
	}

	// Opens the note list for this person in add mode
	private void openAddNoteView() {
		Intent intent = new Intent(getApplicationContext(), NoteListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("IntentExtraNotesType", NoteType.noteTypeUser.getValue());
		intent.putExtra("IntentExtraObjectType", ObjectType.objectTypePerson.getValue());
		intent.putExtra("IntentExtraObjectId", _person.personId);
		intent.putExtra("IntentExtraNoteIsCreateNew", true);
		startActivityForResult(intent, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);
	}
	
	/**********************************************************************
	 * 
	 * FROM: OnObjectDetailListener
	 * 
	 */
	
	@Override
	public void onObjectDetailGotEvent(Event event) {
		// This is not needed here
	}
	
	@Override
	public void onObjectDetailGotPerson(Person person) {
		// Even a null person is passed on, because loadPerson handles that by closing.
		_person = person;
		loadPerson();
	}
	
	@Override
	public void onObjectDetailGotProperty(Property property) {
		// This is not needed here
	}

	@Override
	public void onObjectDetailGotOpportunity(Opportunity opportunity) {
		// This is not needed here
	}
	
	@Override
	public void onObjectDetailGotLead(Lead lead) {
		// This is not needed here
	}
	
	@Override
	public void onObjectDetailFailed(AppErrorCode errorCode, ObjectType objectType) {
		// Error loading person, show error and close
		if (errorCode == AppErrorCode.errorCodeUnauthorized) {
			Toast.makeText(this, R.string.STR_ContactNoPermission, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.STR_ContactDetailError, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
