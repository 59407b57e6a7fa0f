/*
 * Edits one person or company record in a form and, when saved, returns it to the caller as JSON.
 * onCreate restores the saved bundle or reads the id and import flag from the intent; initPerson
 * then builds _person, and updateFields binds every section of the form to it. Every edit writes
 * straight into the shared _person and raises _hasChanges. Picture, company, contact, date, label,
 * role and language choices arrive through dialogs or onActivityResult, and each redraws only its
 * own section. On OK, updatePerson copies the text boxes into _person, canCommit checks the first
 * name, and createInDatabase stores the record before finish.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Language;
import com.norroro.egorealestate.classes.MLSString;
import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.egorealestate.classes.Role;
import com.norroro.egorealestate.workers.ContactWorker;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PersonEditActivity extends ActivityWrapper {

	/**
	 * Application object that supplies the login, the application's languages, labels and roles,
	 * and the image loader. It is set in onCreate before anything reads it.
	 */
	private TheApplication _theApp = null;
	/**
	 * 0 means no id is known yet. onCreate fills it from the saved state and then from the intent,
	 * and initPerson replaces 0 with Utils.getTempId() for a new record.
	 */
	private int _personId = 0;
	/**
	 * The record being edited. Every handler reads and writes it directly, and onSaveInstanceState
	 * stores it as JSON so unsaved edits survive recreation.
	 */
	private Person _person = null;
	/**
	 * When true, initPerson opens the device-contact picker after the form is bound. It is cleared
	 * once a contact is chosen.
	 */
	private Boolean _isImport = false;
	/**
	 * Raised by every edit. It decides whether confirmCancel asks before discarding and whether OK
	 * saves at all.
	 */
	private Boolean _hasChanges = false;
	/**
	 * Lets anonymous dialog listeners pass the activity as a Context, because `this` inside them
	 * is the listener.
	 */
	private Activity _this = this;
	/**
	 * Shared tag builder for the image loader. updateHeader resets its placeholder and error
	 * images for a person or a company before each build.
	 */
	private ImageTagFactory _imageTagFactory = null;
	/**
	 * File URI the camera writes into. It is kept in the saved bundle so onActivityResult can
	 * still use it if the activity is recreated while the camera is open.
	 */
	private Uri _lastMediaUri = null;
	/**
	 * Language whose observations text the box shows and edits. Observations are stored per ISO
	 * code in an MLSString.
	 */
	private Language _curDescLanguage = null;

	
	/**
	 * The saved bundle takes priority: if it holds a person id, the intent id and import flag are
	 * not read, and a restored JSON person keeps its unsaved edits.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_edit);
				
		_theApp = (TheApplication)getApplication();

		// Uses the logged-in application's default language when there is one, otherwise a
		// Language built from Utils.getWSLanguageISOName.
		if (_theApp.login != null && _theApp.login.application != null)
			_curDescLanguage = _theApp.login.application.getDefaultLanguage(this);
		else
			_curDescLanguage = new Language(Utils.getWSLanguageISOName(this));
		
        _imageTagFactory = ImageTagFactory.newInstance(this, R.drawable.ic_person_thumb_placeholder);

		ActionBar actionBar = getActionBar();
    	// Up navigation is off, so the screen is left only through OK, Cancel or Back, all of
    	// which save or go through confirmCancel.
    	actionBar.setDisplayHomeAsUpEnabled(false);
    	
    	// Check saved instance
		if (savedInstanceState != null)
		{
			_personId = savedInstanceState.getInt("SavedInstancePersonId", 0);
			_isImport = savedInstanceState.getBoolean("SavedInstanceIsImport", false);
			_hasChanges = savedInstanceState.getBoolean("SavedInstanceHasChanges", false);
			_lastMediaUri = savedInstanceState.getParcelable("SavedInstanceLastMediaUri");
			String contactJson = savedInstanceState.getString("SavedInstancePersonJson", "");
			// The empty default means no person was saved, which is the case when _person was null
			// at save time.
			if (contactJson != null && !contactJson.isEmpty()) {
				_person = new Person();
				try {
					_person.initFromJson(new JSONObject(contactJson), _theApp);
				} catch (Exception e) {
					// On a parse failure _person is left null, so initPerson reloads the record
					// from the intent instead of keeping a half-filled object.
					_person = null;
				}
			}
		}
		
	    // Check intent
	    if (_personId == 0) {
	    	// Runs only when the saved state gave no id, so a new record's temporary id restored
	    	// from the bundle is not reset to 0 from the intent.
	    	_personId = getIntent().getIntExtra("IntentExtraPersonId", 0);
	    	_isImport = getIntent().getBooleanExtra("IntentExtraPersonIsImport", false);
	    }
	    
	    // Init person
	    initPerson();
	}
	
    /**
     * Every key written here must match a key read in onCreate. The person JSON is written only
     * when _person exists, and onCreate reads its absence as an empty string.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	 
    	savedInstanceState.putBoolean("SavedInstanceHasChanges", _hasChanges);
    	savedInstanceState.putInt("SavedInstancePersonId", _personId);
    	savedInstanceState.putBoolean("SavedInstanceIsImport", _isImport);
    	savedInstanceState.putParcelable("SavedInstanceLastMediaUri", _lastMediaUri);
    	
    	if (_person != null)
    		savedInstanceState.putString("SavedInstancePersonJson", _person.getAsJson());
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Moves focus to a dummy layout so that none of the text boxes starts out focused.
		View view = findViewById(R.id.dummy_focus_layout);
		if (view != null)
			view.requestFocus();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_person_edit, menu);
		return true;
	}

	@Override 
	public void onBackPressed()
	{
		// Back goes through confirmCancel so that unsaved edits prompt before being discarded.
		confirmCancel();
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.action_ok:
	    		
	    		// Copies text typed without pressing Done into _person. It must run before the
	    		// _hasChanges test, because it may be the only step that raises the flag.
	    		updatePerson();
	    		// With nothing changed, confirmCancel finishes at once with RESULT_CANCELED, since
	    		// _hasChanges is false.
	    		if (!_hasChanges)
	    		{
	    			confirmCancel();
	    			break;
	    		}
	    		// A missing first name keeps the screen open; canCommit has already shown the
	    		// toast.
	    		if (!canCommit()) break;
	    		// The activity finishes either way. The caller tells success from failure by the
	    		// result code and, on success, reads the person's JSON under IntentExtraPerson.
	    		if (_person.createInDatabase(this, _theApp))
				{
					Intent result = new Intent();
					result.putExtra("IntentExtraPerson", _person.getAsJson());
					setResult(RESULT_OK, result);
				}
				else
		        {
		        	Toast.makeText(this, R.string.STR_ErrorSaving,  Toast.LENGTH_LONG).show();
					setResult(RESULT_CANCELED);
		        }
	    		finish();
	    		break;
	    	
	    	case R.id.action_cancel:
	    		confirmCancel();
	    		break;
	    		
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: ACTIVITY_CAMERA is the camera, ACTIVITY_GALLERY the gallery, ACTIVITY_SEARCH_COMPANY the company search and
		// ACTIVITY_PERSONCONTACT_EDIT the contact editor. They must match the startActivityForResult calls below.
		if (requestCode == Constants.ACTIVITY_CAMERA && resultCode == RESULT_OK)
			setPicture(_lastMediaUri.toString(), false);
		else if (requestCode == Constants.ACTIVITY_CAMERA && resultCode != RESULT_OK)
		{
			// The camera was cancelled or failed, so the empty file created in addImageCamera is
			// removed. Any error while deleting is ignored.
			try {
				File f = new File(_lastMediaUri.getPath());
				f.delete();
			}
			catch (Exception e) { }
		}
		else if (requestCode == Constants.ACTIVITY_GALLERY && resultCode == RESULT_OK)
		{
			// A null result intent means there is no picked image to read.
			if (data != null)
				setPicture(data.getData().toString(), true);
			else
				Toast.makeText(this, R.string.STR_ErrorGalleryImage,  Toast.LENGTH_LONG).show();
		}
		else if (requestCode == Constants.ACTIVITY_SEARCH_COMPANY && resultCode == RESULT_OK && data != null)
		{
			// Only the company's id and name are copied onto _person; the rest of the returned
			// company record is dropped. A parse error throws before any assignment, so _person
			// stays unchanged.
			String json = data.getStringExtra("IntentExtraCompany");
			if (json != null && !json.isEmpty())
			{
				try {
					Person value = new Person();
					value.initFromJson(new JSONObject(json), _theApp);
					_person.ownerCompanyId = value.personId;
					_person.company = value.name;
					_hasChanges = true;
					updateCompany();
				} catch (Exception e) {
				}
			}
		}
		else if (requestCode == Constants.ACTIVITY_PERSONCONTACT_EDIT && resultCode == RESULT_OK && data != null)
		{
			String json = data.getStringExtra("IntentExtraPersonContact");
			if (json != null && !json.isEmpty())
			{
				try {
					PersonContact value = new PersonContact();
					value.initFromJson(new JSONObject(json), _theApp);
					// deletePersonContact is called with the returned id before addPersonContact,
					// so an edited contact replaces its old entry instead of appearing twice.
					_person.deletePersonContact(value.personContactId);
					_person.addPersonContact(value);
					_hasChanges = true;
					updateContacts();
				} catch (Exception e) {
				}
			}
		}
		else if (requestCode == Constants.ACTIVITY_PERSONCONTACT_EDIT && resultCode == Constants.INTENT_RESULT_DELETED && data != null)
		{
			// The contact editor reports a deletion with INTENT_RESULT_DELETED and the contact id.
			// An id of 0 means there is nothing to remove.
			int gcId = data.getIntExtra("IntentExtraPersonContactId", 0);
			if (gcId != 0)
			{
				_person.deletePersonContact(gcId);
				_hasChanges = true;
				updateContacts();
			}
		}
	}

	/**
	 * If onCreate restored _person, it is kept as is. Otherwise a new record gets a temporary id,
	 * or an existing one is parsed from IntentExtraPerson. On a parse failure the activity ends
	 * with RESULT_CANCELED and returns before binding the form.
	 */
	private void initPerson()
	{
		// Init person
		if (_person == null)
		{
			_person = new Person();
			
			// Fields must be valued by the caller we only value the company/person flag for creation
			if (_personId == 0)
			{
				// Storing the temporary id in _personId keeps it across recreation, because
				// onCreate then skips reading the intent's id.
				_person.personId = Utils.getTempId();
				_personId = _person.personId;
				// The company flag is read only for new records; existing records take isCompany
				// from their JSON.
				_person.isCompany = getIntent().getBooleanExtra("IntentExtraPersonIsNewCompany", false);
			}
			else
			{
				try {
					_person.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraPerson")), _theApp);
				} catch (Exception e) {
					// Any exception from reading or parsing the extra ends the screen here.
					Toast.makeText(this, R.string.STR_PersonEditError,  Toast.LENGTH_LONG).show();
			        setResult(RESULT_CANCELED);
		    		finish();
		    		return;
				}
			}
		}
		
		// "New contact" is shown when the caller passed no id (the new person holds a temporary
		// id by now). Otherwise the name is used, or the generic edit title when the name is empty.
		if (getIntent().getIntExtra("IntentExtraPersonId", 0) == 0) 
			setTitle(R.string.STR_NewContact);
		else if (_person.name.isEmpty())
			setTitle(R.string.STR_Edit);
		else 
			setTitle(_person.name);
		
		// The form is bound before the import dialog opens, so the dialog appears over a filled
		// form. Choosing a contact binds it again through updateFields.
		updateFields();
		
		// Check if we have to add an imported contact
		if (_isImport)	importContact();
	}
	
	/**
	 * Called again after an import replaces _person. Each section rereads _person and sets its
	 * listeners again, and setting a view's click listener replaces the one it had. Entry lists
	 * are cleared before they are refilled.
	 */
	private void updateFields() 
	{
		updateHeader();
		updateName();
		updateCompany();
		updateContacts();
		updateObservations();
		updateDetails();
		updateRoles();
		updateLabels();
		updateSecurity();
		
		ImageButton btnDelImage = (ImageButton)findViewById(R.id.btn_delete_image);
		if (btnDelImage != null)
		{
			btnDelImage.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// With no picture, updateHeader shows the person or company error image.
					_person.picture = null;
					_hasChanges = true;
					updateHeader();
				}
			});
		}
		
		ImageButton btnAddCamera = (ImageButton)findViewById(R.id.btn_add_camera);
		if (btnAddCamera != null)
		{
			btnAddCamera.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					addImageCamera();
				}
			});
		}
		
		ImageButton btnAddGallery = (ImageButton)findViewById(R.id.btn_add_gallery);
		if (btnAddGallery != null)
		{
			btnAddGallery.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					addImageGallery();
				}
			});
		}
	}
	
	/**
	 * Each of the five sections redraws its own list from _person, so this is called after any
	 * contact is added, edited or deleted.
	 */
	private void updateContacts()
	{
		updateContactsEmail();
		updateContactsPhone();
		updateContactsInternet();
		updateContactsAddress();
		updateContactsOther();
	}
		
	/**
	 * Without a picture the error drawable is set directly and the loader is not used. With a
	 * picture the loader fetches the thumbnail into the view.
	 */
	private void updateHeader()
	{
		ImageView imgPerson = (ImageView)findViewById(R.id.img_thumb);
		if (imgPerson != null)
		{
			// We have no picture, so set error image
			if (_person.picture == null)
			{
				if (_person.isCompany)
					imgPerson.setImageDrawable(getResources().getDrawable(R.drawable.ic_company_thumb_error));
				else
					imgPerson.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_thumb_error));
			}
			else // We have a picture
			{
				// Set error and default thumb according to the fact we are on a company or on a person
				if (_person.isCompany)
				{
					// The factory is shared across calls, so its defaults are reset each time to
					// match isCompany.
					_imageTagFactory.setDefaultImageResId(R.drawable.ic_company_thumb_placeholder);
	    			_imageTagFactory.setErrorImageId(R.drawable.ic_company_thumb_error);
				}
				else
				{
					_imageTagFactory.setDefaultImageResId(R.drawable.ic_person_thumb_placeholder);
	    			_imageTagFactory.setErrorImageId(R.drawable.ic_person_thumb_error);
				}

				String url;
				// Screens for which Utils.is2x is true load the 2x thumbnail URL; all others load
				// the normal one.
				if (Utils.is2x(this))
					url = _person.picture.urlThumbnail2x;
				else
					url = _person.picture.urlThumbnail;

				// The loader reads the tag built here. The media id is kept under a separate tag
				// key on the same view.
				imgPerson.setTag(_imageTagFactory.build(url, imgPerson));
				imgPerson.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, _person.picture.mediaId);
				_theApp.imageManager.getLoader().load(imgPerson);
			}
		}
	}
	
	/**
	 * Companies get a single name box, while persons get first name, last name and job boxes.
	 * Pressing Done writes the box into _person; returning false lets the default Done handling go
	 * on.
	 */
	private void updateName() 
	{
		// Show either company or person layouts
		LinearLayout layoutPerson = (LinearLayout)findViewById(R.id.layout_name_person);
		LinearLayout layoutCompany = (LinearLayout)findViewById(R.id.layout_name_company);
		if (layoutPerson != null && layoutCompany != null)
		{
			if (_person.isCompany)
			{
				layoutPerson.setVisibility(View.GONE);
				layoutCompany.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutPerson.setVisibility(View.VISIBLE);
				layoutCompany.setVisibility(View.GONE);
			}
		}

		// Company
		if (_person.isCompany)
		{
			EditText editName = (EditText)findViewById(R.id.edit_name);
			if (editName != null)
			{
				editName.setHint(getResources().getString(R.string.STR_Name).toLowerCase(Locale.US));
				// The company box shows _person.name. updatePerson stores this box into firstName
				// and rebuilds name from it.
				editName.setText(_person.name);
				editName.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_DONE)
			            {
			            	_person.name = v.getText().toString();
			            	_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
		}
		else // Person
		{
			// First name
			EditText editFirstName = (EditText)findViewById(R.id.edit_firstname);
			if (editFirstName != null)
			{
				editFirstName.setHint(getResources().getString(R.string.STR_Name).toLowerCase(Locale.US));
				editFirstName.setText(_person.firstName);
				editFirstName.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_DONE)
			            {
			            	_person.firstName = v.getText().toString();
			            	_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
			
			// Last name
			EditText editLastName = (EditText)findViewById(R.id.edit_lastname);
			if (editLastName != null)
			{
				editLastName.setHint(getResources().getString(R.string.STR_Name).toLowerCase(Locale.US));
				editLastName.setText(_person.lastName);
				editLastName.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_DONE)
			            {
			            	_person.lastName = v.getText().toString();
			            	_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
			
			// Job
			EditText editJob = (EditText)findViewById(R.id.edit_job);
			if (editJob != null)
			{
				editJob.setHint(getResources().getString(R.string.STR_Job).toLowerCase(Locale.US));
				editJob.setText(_person.job);
				editJob.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_DONE)
			            {
			            	_person.job = v.getText().toString();
			            	_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
		}
	}

	/**
	 * Only persons have an owning company, so the row is hidden for companies.
	 */
	private void updateCompany() 
	{
		// For companies update not needed
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_company);
		if (layout != null)
		{
			if (_person.isCompany)
				layout.setVisibility(View.GONE);
			else
				layout.setVisibility(View.VISIBLE);
		}
		
		if (!_person.isCompany)
		{
			TextView txtValue = (TextView)findViewById(R.id.txt_company_value);
			if (txtValue != null)
			{
				txtValue.setText(_person.company);
				// An empty or null company name shows the choose prompt instead.
				if (txtValue.getText().toString().isEmpty())
					txtValue.setText(R.string.STR_ChooseLowCaseElip);
			}
			
			// Tapping the row opens the company search, whose result arrives in onActivityResult.
			LinearLayout btn = (LinearLayout)findViewById(R.id.layout_company_btn);
			if (btn != null)
			{
				btn.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						askCompany();						
					}
				});
			}
		}
	}
	
	/**
	 * Same pattern as the other four contact sections: a title, the entries of one contact type,
	 * and an add button that opens the editor with id 0 for a new contact.
	 */
	private void updateContactsEmail()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_email);
		if (layout != null)
		{
			TextView title = (TextView)layout.findViewById(R.id.txt_section_title);
			if (title != null)
				title.setText(R.string.STR_Email);
			
			LinearLayout layoutEntries = (LinearLayout)layout.findViewById(R.id.layout_contact_entries);
	        if (layoutEntries != null)
	        {
	        	ArrayList<PersonContact> entries = _person.getPersonContacts(_theApp, ContactType.contactTypeMail); 
	            // An empty list hides the entries area. Otherwise the old rows are removed first,
	            // so repeated calls do not duplicate them.
	            if (entries == null || entries.size() == 0)
	            	layoutEntries.setVisibility(View.GONE);
				else
				{
		        	layoutEntries.setVisibility(View.VISIBLE);
		    		layoutEntries.removeAllViews();
		    		
		    		// Add divider
		    		View divider = getLayoutInflater().inflate(R.layout.divider, layoutEntries, false);
		    		// This is the leading divider; addContactEntry adds another after each row.
		    		if (divider != null)
		    			layoutEntries.addView(divider);
		    		
		        	// Email rows use the multi-line row layout, as do the internet, address and
		        	// other sections.
		        	for (PersonContact contact: entries)
		        		addContactEntry(contact, layoutEntries, true, ContactType.contactTypeMail);
				}
	        }
	        
	        // Add button
	        Button btnAdd = (Button)layout.findViewById(R.id.btn_add_contact);
	        if (btnAdd != null)
	        {
	        	btnAdd.setText(R.string.STR_AddMail);
				btnAdd.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Passing 0 makes openPersonContact send no existing contact, so the
						// editor starts empty for the given type.
						openPersonContact(ContactType.contactTypeMail, 0);
					}
				});
	        }
		}
	}
	
	/**
	 * Phone numbers, built like updateContactsEmail.
	 */
	private void updateContactsPhone()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_phone);
		if (layout != null)
		{
			TextView title = (TextView)layout.findViewById(R.id.txt_section_title);
			if (title != null)
				title.setText(R.string.STR_Phone);
			
			LinearLayout layoutEntries = (LinearLayout)layout.findViewById(R.id.layout_contact_entries);
	        if (layoutEntries != null)
	        {
	        	ArrayList<PersonContact> entries = _person.getPersonContacts(_theApp, ContactType.contactTypePhone); 
	            if (entries == null || entries.size() == 0)
	            	layoutEntries.setVisibility(View.GONE);
				else
				{
		        	layoutEntries.setVisibility(View.VISIBLE);
		    		layoutEntries.removeAllViews();
		    		
		    		// Add divider
		    		View divider = getLayoutInflater().inflate(R.layout.divider, layoutEntries, false);
		    		if (divider != null)
		    			layoutEntries.addView(divider);
		    		
		        	// Phone rows pass false and use the single-line row layout.
		        	for (PersonContact contact: entries)
		        		addContactEntry(contact, layoutEntries, false, ContactType.contactTypePhone);
				}
	        }
	        
	        // Add button
	        Button btnAdd = (Button)layout.findViewById(R.id.btn_add_contact);
	        if (btnAdd != null)
	        {
	        	btnAdd.setText(R.string.STR_AddPhone);
				btnAdd.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						openPersonContact(ContactType.contactTypePhone, 0);
					}
				});
	        }
		}
	}
	
	/**
	 * Internet entries, built like updateContactsEmail.
	 */
	private void updateContactsInternet()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_internet);
		if (layout != null)
		{
			TextView title = (TextView)layout.findViewById(R.id.txt_section_title);
			if (title != null)
				title.setText(R.string.STR_Internet);
			
			LinearLayout layoutEntries = (LinearLayout)layout.findViewById(R.id.layout_contact_entries);
	        if (layoutEntries != null)
	        {
	        	ArrayList<PersonContact> entries = _person.getPersonContacts(_theApp, ContactType.contactTypeInternet); 
	            if (entries == null || entries.size() == 0)
	            	layoutEntries.setVisibility(View.GONE);
				else
				{
		        	layoutEntries.setVisibility(View.VISIBLE);
		    		layoutEntries.removeAllViews();
		    		
		    		// Add divider
		    		View divider = getLayoutInflater().inflate(R.layout.divider, layoutEntries, false);
		    		if (divider != null)
		    			layoutEntries.addView(divider);
		    		
		        	for (PersonContact contact: entries)
		        		addContactEntry(contact, layoutEntries, true, ContactType.contactTypeInternet);
				}
	        }
	        
	        // Add button
	        Button btnAdd = (Button)layout.findViewById(R.id.btn_add_contact);
	        if (btnAdd != null)
	        {
	        	btnAdd.setText(R.string.STR_AddURL);
				btnAdd.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						openPersonContact(ContactType.contactTypeInternet, 0);
					}
				});
	        }
		}
	}
	
	/**
	 * Postal addresses, built like updateContactsEmail.
	 */
	private void updateContactsAddress()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_address);
		if (layout != null)
		{
			TextView title = (TextView)layout.findViewById(R.id.txt_section_title);
			if (title != null)
				title.setText(R.string.STR_Address);
			
			LinearLayout layoutEntries = (LinearLayout)layout.findViewById(R.id.layout_contact_entries);
	        if (layoutEntries != null)
	        {
	        	ArrayList<PersonContact> entries = _person.getPersonContacts(_theApp, ContactType.contactTypeAddress); 
	            if (entries == null || entries.size() == 0)
	            	layoutEntries.setVisibility(View.GONE);
				else
				{
		        	layoutEntries.setVisibility(View.VISIBLE);
		    		layoutEntries.removeAllViews();
		    		
		    		// Add divider
		    		View divider = getLayoutInflater().inflate(R.layout.divider, layoutEntries, false);
		    		if (divider != null)
		    			layoutEntries.addView(divider);
		    		
		        	for (PersonContact contact: entries)
		        		addContactEntry(contact, layoutEntries, true, ContactType.contactTypeAddress);
				}
	        }
	        
	        // Add button
	        Button btnAdd = (Button)layout.findViewById(R.id.btn_add_contact);
	        if (btnAdd != null)
	        {
	        	btnAdd.setText(R.string.STR_AddAddress);
				btnAdd.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						openPersonContact(ContactType.contactTypeAddress, 0);
					}
				});
	        }
		}
	}
	
	/**
	 * Contacts of the other type, built like updateContactsEmail.
	 */
	private void updateContactsOther()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout_othercontacts);
		if (layout != null)
		{
			TextView title = (TextView)layout.findViewById(R.id.txt_section_title);
			if (title != null)
				title.setText(R.string.STR_OtherContacts);
			
			LinearLayout layoutEntries = (LinearLayout)layout.findViewById(R.id.layout_contact_entries);
	        if (layoutEntries != null)
	        {
	        	ArrayList<PersonContact> entries = _person.getPersonContacts(_theApp, ContactType.contactTypeOther); 
	            if (entries == null || entries.size() == 0)
	            	layoutEntries.setVisibility(View.GONE);
				else
				{
		        	layoutEntries.setVisibility(View.VISIBLE);
		    		layoutEntries.removeAllViews();
		    		
		    		// Add divider
		    		View divider = getLayoutInflater().inflate(R.layout.divider, layoutEntries, false);
		    		if (divider != null)
		    			layoutEntries.addView(divider);
		    		
		        	for (PersonContact contact: entries)
		        		addContactEntry(contact, layoutEntries, true, ContactType.contactTypeOther);
				}
	        }
	        
	        // Add button
	        Button btnAdd = (Button)layout.findViewById(R.id.btn_add_contact);
	        if (btnAdd != null)
	        {
	        	btnAdd.setText(R.string.STR_AddOther);
				btnAdd.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						openPersonContact(ContactType.contactTypeOther, 0);
					}
				});
	        }
		}
	}
	
	/**
	 * The language row shows the current language's name and icon. The text box shows the
	 * observations for that language only.
	 */
	private void updateObservations()
	{
		// Language
		TextView txtValue = (TextView)findViewById(R.id.txt_language_value);
		if (txtValue != null)
		{
			txtValue.setText(_curDescLanguage.Name);
			txtValue.setCompoundDrawablesWithIntrinsicBounds(_curDescLanguage.IconResourceId, 0, 0, 0);
		}
		
		LinearLayout btn = (LinearLayout)findViewById(R.id.layout_language_btn);
		if (btn != null)
		{
			btn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Stores the typed text under the current language before the dialog can
					// switch languages. Without this, updateObservations would reload the box from
					// the new language and the typed text would be lost.
					updateObservationsText();
					askLanguage();
				}
			});
		}
		
		// Text
		EditText editObservations = (EditText)findViewById(R.id.edit_observations);
		if (editObservations != null)
		{
			editObservations.setHint(getResources().getString(R.string.STR_Obs).toLowerCase(Locale.US));
			// With no observations at all, the box keeps whatever text it already holds.
			if (_person.observations != null)
				editObservations.setText(_person.observations.valueForLanguage(_curDescLanguage.Iso));
			
			// Text is stored when the box loses focus or Done is pressed, and updatePerson reads
			// it again at OK.
			editObservations.setOnFocusChangeListener(new OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if(!hasFocus)
			        	updateObservationsText();
			    }
			});
			
			editObservations.setOnEditorActionListener(new OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE)
		            	updateObservationsText();
		            return false;
		        }
		    });
		}
	}
	
	/**
	 * The fiscal number applies to both kinds. Persons also get an ID number and three dates, and
	 * companies get an AMI number.
	 */
	private void updateDetails()
	{
		LinearLayout layoutPerson = (LinearLayout)findViewById(R.id.layout_details_person);
		LinearLayout layoutCompany = (LinearLayout)findViewById(R.id.layout_details_company);
		if (layoutPerson != null && layoutCompany != null)
		{
			if (_person.isCompany)
			{
				layoutPerson.setVisibility(View.GONE);
				layoutCompany.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutPerson.setVisibility(View.VISIBLE);
				layoutCompany.setVisibility(View.GONE);
			}
		}
		
		// Fiscal number
		EditText editFiscalNum = (EditText)findViewById(R.id.edit_fiscalnum);
		if (editFiscalNum != null)
		{
			editFiscalNum.setHint(getResources().getString(R.string.STR_FiscalNumber).toLowerCase(Locale.US));
			editFiscalNum.setText(_person.fiscalNumber);
			editFiscalNum.setOnEditorActionListener(new OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	_person.fiscalNumber = v.getText().toString();
		            	_hasChanges = true;
		            }
		            return false;
		        }
		    });
		}
		
		if (!_person.isCompany)
		{
			// ID number
			EditText editIDNum = (EditText)findViewById(R.id.edit_idnum);
			if (editIDNum != null)
			{
				editIDNum.setHint(getResources().getString(R.string.STR_IdNumber).toLowerCase(Locale.US));
				editIDNum.setText(_person.idNumber);
				editIDNum.setOnEditorActionListener(new OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_DONE) {
			            	_person.idNumber = v.getText().toString();
			            	_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
			
			// Identification document emission date
			TextView txtValue = (TextView)findViewById(R.id.txt_idemissiondate_value);
			// Dates are formatted by Utils.getDateAsString. Each date picker calls updateDetails
			// again after a pick, which refreshes these rows.
			if (txtValue != null)
				txtValue.setText(Utils.getDateAsString(_person.idEmissionDate, false, false));
			
			LinearLayout btnEmissionDate = (LinearLayout)findViewById(R.id.layout_idemissiondate_btn);
			if (btnEmissionDate != null)
			{
				btnEmissionDate.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						askIDEmissionDate();
					}
				});
			}
			
			// Identification document expires date
			txtValue = (TextView)findViewById(R.id.txt_idexpiresdate_value);
			if (txtValue != null)
				txtValue.setText(Utils.getDateAsString(_person.idExpiresDate, false, false));
			
			LinearLayout btnExpiresDate = (LinearLayout)findViewById(R.id.layout_idexpiresdate_btn);
			if (btnExpiresDate != null)
			{
				btnExpiresDate.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						askIDExpiresDate();
					}
				});
			}
			
			// Birth date
			txtValue = (TextView)findViewById(R.id.txt_birthdate_value);
			if (txtValue != null)
				txtValue.setText(Utils.getDateAsString(_person.birthDate, false, false));
			
			LinearLayout btnBirthdate = (LinearLayout)findViewById(R.id.layout_birthdate_btn);
			if (btnBirthdate != null)
			{
				btnBirthdate.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						askBirthDate();
					}
				});
			}
		}
		else 
		{
			// AMI NUmber
			EditText editAmiNum = (EditText) findViewById(R.id.edit_aminum);
			if (editAmiNum != null) {
				editAmiNum.setHint(getResources().getString(R.string.STR_AMI).toLowerCase(Locale.US));
				// The company's AMI number is held in idNumber. updatePerson reads edit_aminum or
				// edit_idnum, depending on isCompany, into that same field.
				editAmiNum.setText(_person.idNumber);
				editAmiNum.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							_person.idNumber = v.getText().toString();
							_hasChanges = true;
						}
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Uses the same list pattern as the contacts: hidden when empty, otherwise cleared and given a
	 * leading divider, then one row per role. Tapping a row removes that role.
	 */
	private void updateRoles()
	{
		LinearLayout layoutRoles = (LinearLayout)findViewById(R.id.layout_role_entries);
		if (layoutRoles != null)
        {
            if (_person.roles == null || _person.roles.size() == 0)
            	layoutRoles.setVisibility(View.GONE);
			else
			{
            	layoutRoles.setVisibility(View.VISIBLE);
            	layoutRoles.removeAllViews();
        		
        		// Add divider
        		View divider = getLayoutInflater().inflate(R.layout.divider, layoutRoles, false);
        		if (divider != null)
        			layoutRoles.addView(divider);
        		
            	for (Role role: _person.roles)
            		addRoleEntry(role, layoutRoles);
			}
        }
        
		// The add button opens the role dialog in addRole.
		Button btn = (Button)findViewById(R.id.btn_add_role);
        if (btn != null)
        {
        	btn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					addRole();
				}
			});
        }
	}

	/**
	 * Labels use the same list pattern as roles; tapping a row removes that label.
	 */
	private void updateLabels()
	{
		LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_label_entries);
		if (layoutLabels != null)
        {
            if (_person.labels == null || _person.labels.size() == 0)
            	layoutLabels.setVisibility(View.GONE);
			else
			{
            	layoutLabels.setVisibility(View.VISIBLE);
        		layoutLabels.removeAllViews();
        		
        		// Add divider
        		View divider = getLayoutInflater().inflate(R.layout.divider, layoutLabels, false);
        		if (divider != null)
        			layoutLabels.addView(divider);
        		
            	for (Label label: _person.labels)
            		addLabelEntry(label, layoutLabels);
			}
        }
        
        Button btn = (Button)findViewById(R.id.btn_add_label);
        if (btn != null)
        {
        	btn.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					addLabel();
				}
			});
        }
	}
	
	/**
	 * The number of security user ids picks the checked option: 0 means everyone, 1 means only me,
	 * and more means me and others. For example, a list holding one id puts the checkmark on only
	 * me.
	 */
	private void updateSecurity()
	{
    	LinearLayout layoutEveryone = (LinearLayout)findViewById(R.id.layout_everyone);
    	LinearLayout layoutOnlyMe = (LinearLayout)findViewById(R.id.layout_onlyme);
    	LinearLayout layoutMeOthers = (LinearLayout)findViewById(R.id.layout_meothers);
    	TextView txtEveryone = (TextView)findViewById(R.id.txt_everyone);
        TextView txtOnlyMe = (TextView)findViewById(R.id.txt_onlyme);
        TextView txtMeOthers = (TextView)findViewById(R.id.txt_meothers);
        TextView txtDisclaimer = (TextView)findViewById(R.id.txt_disclaimer);
        
        // All seven views must exist, otherwise the section is left as it is.
        if (layoutEveryone == null || layoutOnlyMe == null || layoutMeOthers == null || txtEveryone == null || txtOnlyMe == null || txtMeOthers == null || txtDisclaimer == null) return;
        
        // Security can only be changed when at most one user is set
        int usersNum = (_person.securityUserIds == null) ? 0 : _person.securityUserIds.size();
        
        if (usersNum > 1)
        {
        	layoutMeOthers.setVisibility(View.VISIBLE);
        	txtDisclaimer.setVisibility(View.VISIBLE);
        	// With several users, the third option and the disclaimer appear and no option can be
        	// tapped.
        	txtEveryone.setClickable(false);
        	txtOnlyMe.setClickable(false);
        	txtMeOthers.setClickable(false);
        }
        else
        {
        	layoutMeOthers.setVisibility(View.GONE);
        	txtDisclaimer.setVisibility(View.GONE);
        	txtEveryone.setClickable(true);
    		// Only the everyone and only-me options get listeners. The me-and-others option only
    		// shows an existing multi-user list.
    		txtEveryone.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					setSecurityEveryone();
				}
	        });

    		txtOnlyMe.setClickable(true);
        	txtOnlyMe.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					setSecurityOnlyMe();
				}
	        });
        }

        // Mark the selected option
        if (usersNum == 0)
        {
        	txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
        	txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        	txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else if (usersNum == 1)
        {
        	txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        	txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
        	txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else
        {
        	txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        	txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        	txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
        }
	}

	/**
	 * Offers only labels of the person object type and skips system labels that are not public.
	 * The dialog index points into this filtered list, not into the application's list.
	 */
	private void addLabel()
	{
    	if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.labels == null || _theApp.login.application.labels.size() == 0)
    	{
    		Toast.makeText(this, R.string.STR_NoLabelsAvailable,  Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// Build a list of labels
    	final ArrayList<Label> labels = new ArrayList<Label>();
    	for (Label l: _theApp.login.application.labels)
    	{
    		// Skip system labels that are not public
    		if (l.isSystem && !l.isPublic) continue;
    		
    		// Skip labels that are not for persons
    		if (l.objectTypeId != ObjectType.objectTypePerson.getValue()) continue;
    		
    		labels.add(l);
    	}
    	
    	// Build the dialog
    	final CharSequence[] labelNames = new CharSequence[labels.size()];
    	// labelNames is filled in the same order as labels, so a dialog item index picks the
    	// matching Label.
    	for (int i = 0; i < labels.size(); i++)
    		labelNames[i] = labels.get(i).name;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_SelectLabel));
	    builder.setItems(labelNames, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	        	_person.addLabel(labels.get(item));
	        	_hasChanges = true;
	        	updateLabels();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Unlike labels, roles are not filtered, so dialog item i is role i of the application list.
	 * Null roles or names are shown as N/A.
	 */
	private void addRole()
	{
		if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.roles == null || _theApp.login.application.roles.size() == 0)
    	{
    		Toast.makeText(this, R.string.STR_NoRolesAvailable,  Toast.LENGTH_LONG).show();
    		return;
    	}
		
		// Build the dialog
    	CharSequence[] roleNames = new CharSequence[_theApp.login.application.roles.size()];
    	for (int i = 0; i < _theApp.login.application.roles.size(); i++)
    	{
    		Role role = _theApp.login.application.roles.get(i);
    		if (role == null || role.name == null)
    			roleNames[i] = getResources().getString(R.string.STR_NA); 
    		else
    			roleNames[i] = role.name.value(this);
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_Types));
	    builder.setItems(roleNames, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	        	_person.addRole(_theApp.login.application.roles.get(item));
	        	_hasChanges = true;
	        	updateRoles();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Builds a row with the label name and a close icon, followed by a divider. Tapping the row
	 * removes the label, using the id stored on the row.
	 */
	private void addLabelEntry(Label label, LinearLayout layout)
	{
		if (label == null || layout == null) return;

		LinearLayout fLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
		if (fLayout != null)
		{
			TextView title = (TextView)fLayout.findViewById(R.id.txt_title);
			if (title != null)
				title.setText(label.name);
			TextView value = (TextView)fLayout.findViewById(R.id.txt_value);
			if (value != null)
			{
				value.setText("");
				value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
			}
			// The id is kept on the view and read back in the click handler, where it is unboxed
			// to an int for removeLabel.
			fLayout.setTag(R.id.TAG_VIEW_LABEL_ID, label.labelId);
			fLayout.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					removeLabel((Integer)v.getTag(R.id.TAG_VIEW_LABEL_ID));
				}
			});
			layout.addView(fLayout);
			
			// Add divider
			View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
    		if (divider != null)
    			layout.addView(divider);
		}
	}
	
	/**
	 * Built like addLabelEntry; the title falls back to N/A when the role has no name.
	 */
	private void addRoleEntry(Role role, LinearLayout layout)
	{
		if (role == null || layout == null) return;

		LinearLayout fLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
		if (fLayout != null)
		{
			TextView title = (TextView)fLayout.findViewById(R.id.txt_title);
			if (title != null)
			{
				if (role.name != null)
					title.setText(role.name.value(this));
				else
					title.setText(R.string.STR_NA);
			}
			TextView value = (TextView)fLayout.findViewById(R.id.txt_value);
			if (value != null)
			{
				value.setText("");
				value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
			}
			fLayout.setTag(R.id.TAG_VIEW_ROLE_ID, role.roleId);
			fLayout.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					removeRole((Integer)v.getTag(R.id.TAG_VIEW_ROLE_ID));
				}
			});
			layout.addView(fLayout);
			
			// Add divider
			View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
    		if (divider != null)
    			layout.addView(divider);
		}
	}
	
	/**
	 * Redrawing the section drops the tapped row.
	 */
	private void removeLabel(int labelId)
	{
		_person.deleteLabel(labelId);
		_hasChanges = true;
		updateLabels();
	}

	/**
	 * Redrawing the section drops the tapped row.
	 */
	private void removeRole(int roleId)
	{
		_person.deleteRole(roleId);
		_hasChanges = true;
		updateRoles();
	}
	
	/**
	 * An empty list means everyone. For a record with a positive id, a list of more than one user
	 * is left as it is, matching updateSecurity.
	 */
	private void setSecurityEveryone()
	{
		if (_person.personId > 0 && _person.securityUserIds != null && _person.securityUserIds.size() > 1) return;
		
		_person.securityUserIds = new ArrayList<Integer>();
		_hasChanges = true;
		updateSecurity();
	}

	/**
	 * Only me is a one-element list holding the login's security user id, so it needs a login.
	 */
	private void setSecurityOnlyMe()
	{
		if ((_person.personId > 0 && _person.securityUserIds != null && _person.securityUserIds.size() > 1) || _theApp.login == null) return;
		
		_person.securityUserIds = new ArrayList<Integer>();
		_person.securityUserIds.add(_theApp.login.securityUserId);
		_hasChanges = true;
		updateSecurity();
	}
	
	/**
	 * With nothing changed, or no person, the screen finishes at once. Otherwise only Yes finishes
	 * with RESULT_CANCELED, and No just closes the dialog.
	 */
	private void confirmCancel()
	{
		if (_person == null || !_hasChanges)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.STR_WillLooseChanges);
		builder.setTitle(R.string.STR_CancelEdit);
		builder.setPositiveButton(R.string.STR_Yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int arg0) 
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton(R.string.STR_No, null);
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Reads each text box and raises _hasChanges only if its text differs from _person. This
	 * covers text typed without pressing Done, and a missing view counts as empty text.
	 */
	private void updatePerson()
	{
		String curValue = "";
		
		// Name
		EditText edit = (EditText)findViewById(_person.isCompany ? R.id.edit_name : R.id.edit_firstname);
		if (edit != null)
			curValue = edit.getText().toString();
		if (!curValue.equals(_person.firstName))
		{
			_person.firstName = curValue;
			_hasChanges = true;
		}
		
		
		
		if (!_person.isCompany)
		{
			// Last name
			curValue = "";
			edit = (EditText)findViewById(R.id.edit_lastname);
			if (edit != null)
				curValue = edit.getText().toString();
			if (!curValue.equals(_person.lastName))
			{
				_person.lastName = curValue;
				_hasChanges = true;
			}
			
			// Job
			curValue = "";
			edit = (EditText)findViewById(R.id.edit_job);
			if (edit != null)
				curValue = edit.getText().toString();
			if (!curValue.equals(_person.job))
			{
				_person.job = curValue;
				_hasChanges = true;
			}
		}
		else
		{
			_person.lastName = "";
			_person.job = "";
		}
		
		// The name is the concatenation of first name and last name
		_person.name = String.format(Locale.US, "%s %s", !_person.firstName.isEmpty() ? _person.firstName : "", !_person.lastName.isEmpty() ? _person.lastName : "");
		// By this point firstName and lastName are non-null, because each was compared with a
		// non-null string or assigned one. Trimming removes the spare space when a part is empty:
		// first "A" and an empty last name give "A " and then "A".
		_person.name = _person.name.trim();
		
		// Observations
		curValue = "";
		edit = (EditText)findViewById(R.id.edit_observations);
		if (edit != null)
			curValue = edit.getText().toString();
		// The text is compared with the value for the current language, and a missing MLSString
		// counts as empty. An empty box therefore never creates one.
		if (!curValue.equals(_person.observations == null ? "" : _person.observations.valueForLanguage(_curDescLanguage.Iso)))
		{
			if (_person.observations == null)
				_person.observations = new MLSString();
			_person.observations.setValue(curValue, _curDescLanguage.Iso);
			_hasChanges = true;
		}
		
		// ID Number/AMI Number
		curValue = "";
		edit = (EditText)findViewById(_person.isCompany ? R.id.edit_aminum : R.id.edit_idnum);
		if (edit != null)
			curValue = edit.getText().toString();
		if (!curValue.equals(_person.idNumber))
		{
			_person.idNumber = curValue;
			_hasChanges = true;
		}
		
		// Fiscal number
		curValue = "";
		edit = (EditText)findViewById(R.id.edit_fiscalnum);
		if (edit != null)
			curValue = edit.getText().toString();
		if (!curValue.equals(_person.fiscalNumber))
		{
			_person.fiscalNumber = curValue;
			_hasChanges = true;
		}
	}

    private boolean canCommit()
    {
    	boolean result = true;
    	// The first name is the only required field. For a company it holds the company name, as
    	// set by updatePerson.
    	if (_person.firstName == null || _person.firstName.isEmpty())
    	{
    		result = false;
    		Toast.makeText(this, R.string.STR_FillInName,  Toast.LENGTH_LONG).show();
    	}
    	return result;
    }
    
    private void askCompany()
    {
    	Intent intent = new Intent(getApplicationContext(), SearchCompanyActivity.class);
    	// The search screen's result comes back under request code ACTIVITY_SEARCH_COMPANY, and the switch is made
    	// without an animation.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Constants.ACTIVITY_SEARCH_COMPANY);
		overridePendingTransition(0, 0);
    }
    
    /**
     * The title is the contact place's name, or a generic contact string when there is none, and
     * the value is the contact text. Tapping the row opens the editor for this contact, using the
     * id tagged on the row.
     */
    private void addContactEntry(PersonContact contact, LinearLayout layout, Boolean isMultiline, ContactType type)
	{
		if (contact == null || layout == null) return;
		
		ViewGroup fLayout = (ViewGroup)getLayoutInflater().inflate(isMultiline ? R.layout.detail_title_value_multiline_button : R.layout.detail_title_value_button, layout, false);
		if (fLayout != null)
		{
			TextView title = (TextView)fLayout.findViewById(R.id.txt_title);
			if (title != null)
			{
				if (contact.personContactPlace == null || contact.personContactPlace.name == null)
					title.setText(R.string.STR_Contact);
				else
					title.setText(contact.personContactPlace.name.value(this));
			}
			TextView value = (TextView)fLayout.findViewById(R.id.txt_value);
			if (value != null)
				value.setText(contact.contact);
			
			fLayout.setTag(R.id.TAG_VIEW_PERSONCONTACT_ID, contact.personContactId);
			fLayout.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The type parameter is captured so the editor opens with the same contact
					// type as the row's section.
					openPersonContact(type, (Integer)v.getTag(R.id.TAG_VIEW_PERSONCONTACT_ID));
				}
			});
			layout.addView(fLayout);
			
			// Add divider
			View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
    		if (divider != null)
    			layout.addView(divider);
		}
	}
    
    /**
     * Creates an empty JPEG in the public Pictures directory and passes its file URI as
     * EXTRA_OUTPUT. _lastMediaUri remembers it so onActivityResult can use the file on success or
     * delete it on cancel.
     */
    private void addImageCamera()
    {
    	if (!Utils.hasCamera(this))
    	{
    		Toast.makeText(this, R.string.STR_ErrorCameraImage, Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// Create the file the camera writes the picture to
    	try
		{
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	        if (!dir.exists())
	        	dir.mkdirs();
			
	        // The file name is the current time as yyyyMMddHHmmssSSS, 17 digits down to the
	        // millisecond, followed by ".jpg".
	        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), String.format(Locale.US, "%s.jpg", Utils.getDateAsString(new Date(), "yyyyMMddHHmmssSSS")));
	        if (!file.exists())
	        	file.createNewFile();
	        // Checked again so that a file that could not be created shows an error instead of
	        // starting the camera.
	        if (file.exists())
	        {
	        	_lastMediaUri = Uri.fromFile(file);
	        	Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, _lastMediaUri);
	        	takePictureIntent.putExtra("return-data", true);
	        	startActivityForResult(takePictureIntent, Constants.ACTIVITY_CAMERA);
	        }
	        else
	        	Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		}
    }
    
    private void addImageGallery()
    {
        // Picks from the external images provider; the chosen URI arrives in onActivityResult as
        // data.getData().
        Intent pickImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickImage, Constants.ACTIVITY_GALLERY); 
    }
    
    private void setPicture(String url, Boolean isFromGallery)
	{
		// Media.addMediaFromLocalUrl turns the local URL into a person image. A null result means
		// the image cannot be used, and _person.picture keeps its old value.
		Media image = Media.addMediaFromLocalUrl(url, isFromGallery, this, ImageType.imageTypePerson);
		if (image == null)
			Toast.makeText(this, R.string.STR_CantUseImage, Toast.LENGTH_LONG).show();
		else
		{
			_person.picture = image;
			_hasChanges = true;
			updateHeader();
			
			// Delete temp file
			try 
			{
				String origUrl = _lastMediaUri.toString();
				String fUrl = url;
				fUrl = fUrl.replace("file:", "");
				File f = new File(fUrl);
				f.delete();
			}
			catch (Exception e)
			{
				Utils.doLog(e.toString());
			}
		}
	}
    
    /**
     * The dialog opens at today, or at the stored date if there is one. The Calendar starts from
     * now, so the picked date keeps the current time of day.
     */
    private void askIDEmissionDate()
    {
    	Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				// DatePicker months are 0-based like Calendar.MONTH, so 0 (January) is passed
				// through unchanged.
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				_person.idEmissionDate = c.getTime();
        		_hasChanges = true;
        		updateDetails();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		dlg.setTitle(R.string.STR_EmittedIn);
		if (_person.idEmissionDate != null)
		{
			c.setTime(_person.idEmissionDate);
			dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
        dlg.show();
    }
    
    /**
     * Same flow as askIDEmissionDate, for the expiry date.
     */
    private void askIDExpiresDate()
    {
    	Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				_person.idExpiresDate = c.getTime();
        		_hasChanges = true;
        		updateDetails();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		dlg.setTitle(R.string.STR_ExpiresIn);
		if (_person.idExpiresDate != null)
		{
			c.setTime(_person.idExpiresDate);
			dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
        dlg.show();
    }
    
    /**
     * Same flow as askIDEmissionDate, for the birth date.
     */
    private void askBirthDate()
    {
    	Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				_person.birthDate = c.getTime();
        		_hasChanges = true;
        		updateDetails();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		dlg.setTitle(R.string.STR_BirthDate);
		if (_person.birthDate != null)
		{
			c.setTime(_person.birthDate);
			dlg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
        dlg.show();
    }
    
    private void openPersonContact(ContactType type, int personContactId)
	{
		Intent intent = new Intent(getApplicationContext(), PersonContactEditActivity.class);
    	// The editor's result comes back under request code ACTIVITY_PERSONCONTACT_EDIT.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// The contact type is always sent. The contact's JSON is sent only when personContactId
    	// matches a contact of _person; with 0 or no match the editor gets no contact.
    	intent.putExtra("IntentExtraPersonContactType", type.getValue());
		if (personContactId != 0 && _person.personContacts != null)
		{
			for (PersonContact gc: _person.personContacts)
			{
				if (gc.personContactId == personContactId)
				{
					intent.putExtra("IntentExtraPersonContact", gc.getAsJson());
					break;
				}
			}
		}
		startActivityForResult(intent, Constants.ACTIVITY_PERSONCONTACT_EDIT);
		overridePendingTransition(0, 0);
	}
    
    private void importContact()
    {
    	// Lists device contacts from ContactWorker. Each is labelled by its name, or by "first
    	// last" when the name is empty.
    	final ArrayList<Person> contacts = ContactWorker.getContacts(this);
    	
    	CharSequence[] items = new CharSequence[contacts.size()];
    	for (int i = 0; i < contacts.size(); i++)
    	{
    		items[i] = contacts.get(i).name;
    		if (items[i].equals(""))
    			items[i] = contacts.get(i).firstName + " " + contacts.get(i).lastName;
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_Contacts));
	    builder.setItems(items, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	        	// The whole _person object is replaced by the full contact from
	        	// ContactWorker.getContact, so anything initPerson set on the old object is
	        	// dropped.
	        	_person = ContactWorker.getContact(contacts.get(item).personId, _this, (TheApplication)getApplication());
	        	// Clearing the flag keeps initPerson from offering the picker again if the
	        	// activity is recreated, since _isImport is saved in the bundle.
	        	_isImport = false;
	        	_hasChanges = true;
	        	updateFields();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
    /**
     * Uses the same comparison as the observations step in updatePerson. It runs on focus loss, on
     * Done, and before switching language.
     */
    private void updateObservationsText()
    {
    	EditText editText = (EditText)findViewById(R.id.edit_observations);
    	if (editText != null)
    	{
    		String curValue = editText.getText().toString();
    		if (!curValue.equals(_person.observations == null ? "" : _person.observations.valueForLanguage(_curDescLanguage.Iso)))
    		{
    			if (_person.observations == null)
    				_person.observations = new MLSString();
    			_person.observations.setValue(curValue, _curDescLanguage.Iso);
    			_hasChanges = true;
    		}
    	}
    }
    
    /**
     * Switching language only changes which text is shown and edited and does not raise
     * _hasChanges. updateObservations then reloads the box from the new language.
     */
    private void askLanguage()
    {
    	if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.languages == null || _theApp.login.application.languages.size() == 0)
    	{
    		// Without a login or with no languages, only an error toast is shown.
    		Toast.makeText(this, R.string.STR_GenOpError,  Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	// Build a list of languages
    	final ArrayList<Language> languages = _theApp.login.application.languages;
    	final CharSequence[] langNames = new CharSequence[languages.size()];
    	for (int i = 0; i < languages.size(); i++)
    		langNames[i] = languages.get(i).Name;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_Language));
	    builder.setItems(langNames, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int item) 
	        {
	        	_curDescLanguage = languages.get(item);
	        	updateObservations();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }
}
