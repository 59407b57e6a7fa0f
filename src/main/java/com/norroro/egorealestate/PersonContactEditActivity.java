/*
 * Edits one person contact and hands the result back to the calling activity. onCreate calls
 * loadPersonContact, which reads the contact JSON and contact type from the intent, or builds a
 * new contact with a temporary id and default place and type. updateLayout then fills the views
 * from _contact and wires their listeners. Each later edit (type or place dialog, location pick,
 * IME Done) changes _contact, sets _hasChanges and usually calls updateLayout again. Finishing
 * returns one of three results: RESULT_OK with the contact JSON when something changed,
 * RESULT_CANCELED, or Constants.INTENT_RESULT_DELETED with the contact id.
 */
package com.norroro.egorealestate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Location;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.egorealestate.classes.PersonContactPlace;
import com.norroro.egorealestate.classes.PersonContactType;
import com.norroro.egorealestate.workers.LocationWorker;
import com.norroro.jdframework.Utils;
import com.norroro.jdframework.Validator;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class PersonContactEditActivity extends ActivityWrapper implements LocationWorker.OnLocationListener {
	
	// Variables
	private PersonContact _contact = null;
	/**
	 * Defaults to the "other" type until loadPersonContact reads the intent extra; it decides
	 * which rows updateLayout shows, the input type of the value field and the default contact
	 * type.
	 */
	private int _contactType = ContactType.contactTypeOther.getValue();
	private TheApplication _theApp = null;
	/**
	 * Set by every edit path and by canSubmit when the value text differs; it decides whether the
	 * OK result carries the contact JSON.
	 */
	private Boolean _hasChanges = false;
	/**
	 * Created lazily by showWorking and reused for every location download.
	 */
	private ProgressDialog _progress = null;
	/**
	 * True when the intent held no usable contact JSON; updateLayout hides the delete button in
	 * that case.
	 */
	private Boolean _isNew = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcontact_edit);
		// Translation
	    setTitle(R.string.STR_Contact);
		// Hide back button
		getActionBar().setDisplayHomeAsUpEnabled(false);
		// Load contact
		_theApp = (TheApplication)this.getApplication();
		// Must run after _theApp is assigned, since loading reads metaDataWorker and passes the
		// application to initFromJson.
		loadPersonContact();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Request focus to dummy view to avoid keyboard showing
	    View view = this.findViewById(R.id.dummy_focus_layout);
	    if (view != null) {
	        view.requestFocus();
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_personcontact_edit, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back acts like the cancel action, so edits are dropped and no data is returned.
		doCancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle press on the action bar items
		switch (item.getItemId()) {
			case R.id.action_cancel:
				doCancel();
				break;
			case R.id.action_ok:
				// canSubmit copies the typed value into _contact and may set _hasChanges, so it
				// has to run before _hasChanges is read below.
				if(canSubmit()) {
					Intent result = new Intent();
					// When nothing changed, RESULT_OK comes back with an intent that has no
					// contact extra, and the caller must treat that as "unchanged".
					if(_hasChanges) {
						result.putExtra("IntentExtraPersonContact", _contact.getAsJson());
					}
					setResult(Activity.RESULT_OK, result);
					finish();
				}
				break;
		    default:
		    	// Other items go to the superclass, and its return value is passed on.
		    	handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void loadPersonContact() {
		// Load info
		_contact = null;
		try {
			_contactType = getIntent().getIntExtra("IntentExtraPersonContactType", ContactType.contactTypeOther.getValue());
			String contactJson = getIntent().getStringExtra("IntentExtraPersonContact");
			// A missing or empty extra leaves _contact null, so the contact is treated as new.
			if(contactJson != null && !contactJson.isEmpty()) {
				_contact = new PersonContact();
				_contact.initFromJson(new JSONObject(contactJson), _theApp);
			}
		} catch(Exception e) { _contact = null; }
		if(_contact == null) {
			_isNew = true;
			_contact = new PersonContact();
			// The temporary id is what the delete result would carry; for a new contact the delete
			// button stays hidden.
			_contact.personContactId = Utils.getTempId();
			// Init default place and type by contact type
			if(_theApp.metaDataWorker != null) {
				// The default place is looked up by the name "Trabalho" for every contact type.
				_contact.personContactPlace = _theApp.metaDataWorker.getPersonContactPlace("Trabalho");
				if(_contactType == ContactType.contactTypeMail.getValue()) {
					_contact.personContactType = _theApp.metaDataWorker.getPersonContactType("Mail");
				} else if(_contactType == ContactType.contactTypePhone.getValue()) {
					_contact.personContactType = _theApp.metaDataWorker.getPersonContactType("Telefone");
				} else if(_contactType == ContactType.contactTypeInternet.getValue()) {
					_contact.personContactType = _theApp.metaDataWorker.getPersonContactType("Páginas Web");
				} else if(_contactType == ContactType.contactTypeAddress.getValue()) {
					_contact.personContactType = _theApp.metaDataWorker.getPersonContactType("Morada");
				} else if(_contactType == ContactType.contactTypeOther.getValue()) {
					_contact.personContactType = _theApp.metaDataWorker.getPersonContactType("IM");
				}
			}
		}
		// Update view
		updateLayout();
	}
	
	/**
	 * Copies the field text first, and marks a changed text, because the editor listener only
	 * stores it on IME Done. An empty or null value fails. For mail, the text must also pass
	 * Validator.isValidEmail. Each failure shows exactly one toast.
	 */
	private boolean canSubmit() {
		boolean v = false;
		// Get value directly
		EditText txtValueValue = (EditText)findViewById(R.id.txt_value_value);
		if(txtValueValue != null && _contact != null) {
			if(!txtValueValue.getText().toString().equals(_contact.contact)) _hasChanges = true;
			_contact.contact = txtValueValue.getText().toString();
		}
		// Is contact filled
		if(_contact != null && _contact.contact != null && !_contact.contact.isEmpty()) {
			// Validate email
			if(_contactType == ContactType.contactTypeMail.getValue() && !Validator.isValidEmail(_contact.contact)) {
				Toast.makeText(this, R.string.STR_PleaseFillInValidEmail, Toast.LENGTH_LONG).show();
			} else {
				v = true;
			}
		} else {
			Toast.makeText(this, R.string.STR_PleaseFillInContact, Toast.LENGTH_LONG).show();
		}
		return v;
	}
	
	private void doCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Rebuilds every view from _contact and sets all listeners again, so it can be called after
	 * each change. The value field is reloaded from _contact.contact, which holds only text stored
	 * on IME Done or by canSubmit.
	 */
	private void updateLayout() {
		// Type
		LinearLayout layoutType = (LinearLayout)findViewById(R.id.layout_type);
		if(layoutType != null) {
			// The type picker is offered only for internet and other contacts; mail, phone and
			// address contacts keep the type chosen in loadPersonContact.
			if(_contactType == ContactType.contactTypeInternet.getValue() || _contactType == ContactType.contactTypeOther.getValue()) {
				// Btn
				LinearLayout layoutTypeBtn = (LinearLayout)findViewById(R.id.layout_type_btn);
				if(layoutTypeBtn != null) {
					layoutTypeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							askType();
						}
					});
				}
				// Value
				TextView txtTypeValue	= (TextView)findViewById(R.id.txt_type_value);
				if(txtTypeValue != null) {
					if(_contact.personContactType != null && _contact.personContactType.name != null) {
						txtTypeValue.setText(_contact.personContactType.name.value(this));
					} else {
						txtTypeValue.setText(R.string.STR_ChooseLowCaseElip);
					}
				}
			} else {
				// Hides the whole type row, so its button gets no listener.
				layoutType.setVisibility(View.GONE);
			}
		}
		// Place
		LinearLayout layoutPlace = (LinearLayout)findViewById(R.id.layout_place_btn);
		if(layoutPlace != null) {
			layoutPlace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					askPlace();
				}
			});
			// Value
			TextView txtPlaceValue	= (TextView)findViewById(R.id.txt_place_value);
			if(txtPlaceValue != null) {
				if(_contact.personContactPlace != null && _contact.personContactPlace.name != null) {
					txtPlaceValue.setText(_contact.personContactPlace.name.value(this));
				} else {
					txtPlaceValue.setText(R.string.STR_ChooseLowCaseElip);
				}
			}
		}
		// Content
		if(_contactType != ContactType.contactTypeAddress.getValue()) {
			// Hide address layout
			RelativeLayout layoutZip = (RelativeLayout)findViewById(R.id.layout_zipcode);
			// For every type except address, the zip code and location rows are hidden and get no
			// listeners.
			if(layoutZip != null) {
				layoutZip.setVisibility(View.GONE);
			}
			LinearLayout layoutLocation = (LinearLayout)findViewById(R.id.layout_location);
			if(layoutLocation != null) {
				layoutLocation.setVisibility(View.GONE);
			}
		} else {
			// Zip
			EditText txtZipValue = (EditText)findViewById(R.id.txt_zipcode_value);
			if(txtZipValue != null) {
				// The hint is the localized "zip code" label lowered with Locale.US, so the
				// lowering does not depend on the device locale.
				txtZipValue.setHint(this.getResources().getString(R.string.STR_ZipCode).toLowerCase(Locale.US));
				if(_contact.location != null) {
					txtZipValue.setText(_contact.location.zipCode);
				}
				txtZipValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            // The zip code is stored only on IME Done. Returning false leaves the
			            // event unconsumed, so the default Done handling still runs.
			            if (actionId == EditorInfo.IME_ACTION_DONE) {
			                // The location is created the first time any of its parts is set.
			                if(_contact.location == null) { _contact.location = new Location(); }
							_contact.location.zipCode = v.getText().toString();
							_hasChanges = true;
			            }
			            return false;
			        }
			    });
			}
			// Country (location)
			TextView txtCountry = (TextView)findViewById(R.id.txt_country_value);
			if(txtCountry != null) {
				if(_contact.location != null && _contact.location.country != null) {
					txtCountry.setText(_contact.location.country.name);
				}
				// The lowercase label is set as the text itself, not as a hint, when no country
				// name is shown.
				if(txtCountry.getText().toString().isEmpty()) {
					txtCountry.setText(this.getResources().getString(R.string.STR_Country).toLowerCase(Locale.US));
				}
			}
			LinearLayout btnCountry = (LinearLayout)findViewById(R.id.layout_country_btn);
			if(btnCountry != null) {
				btnCountry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A country has no parent, so askLocation requests it with parentId 0.
						askLocation(LocationLevel.levelCountry);
					}
				});
			}
			// District (location)
			TextView txtDistrict = (TextView)findViewById(R.id.txt_district_value);
			if(txtDistrict != null) {
				if(_contact.location != null && _contact.location.district != null) {
					txtDistrict.setText(_contact.location.district.name);
				} else {
					// Clearing the text first makes a district that setLocation reset to null show
					// the placeholder instead of the previous name.
					txtDistrict.setText("");
				}
				if(txtDistrict.getText().toString().isEmpty()) {
					txtDistrict.setText(this.getResources().getString(R.string.STR_District).toLowerCase(Locale.US));
				}
			}
			LinearLayout btnDistrict = (LinearLayout)findViewById(R.id.layout_district_btn);
			if(btnDistrict != null) {
				btnDistrict.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askLocation(LocationLevel.levelDistrict);
					}
				});
			}
			// Municipality (location)
			TextView txtMunicipality = (TextView)findViewById(R.id.txt_municipality_value);
			if(txtMunicipality != null) {
				if(_contact.location != null && _contact.location.municipality != null) {
					txtMunicipality.setText(_contact.location.municipality.name);
				} else {
					// Same clearing as for district, so a municipality reset by a new district or
					// country pick shows the placeholder.
					txtMunicipality.setText("");
				}
				if(txtMunicipality.getText().toString().isEmpty()) {
					txtMunicipality.setText(this.getResources().getString(R.string.STR_Municipality).toLowerCase(Locale.US));
				}
			}
			LinearLayout btnMunicipality = (LinearLayout)findViewById(R.id.layout_municipality_btn);
			if(btnMunicipality != null) {
				btnMunicipality.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askLocation(LocationLevel.levelMunicipality);
					}
				});
			}
			// Civil parish
			TextView txtParish = (TextView)findViewById(R.id.txt_civilparish_value);
			if(txtParish != null) {
				if(_contact.location != null && _contact.location.civilParish != null) {
					txtParish.setText(_contact.location.civilParish.name);
				}
				if(txtParish.getText().toString().isEmpty()) {
					txtParish.setText(this.getResources().getString(R.string.STR_CivilParish).toLowerCase(Locale.US));
				}
			}
			LinearLayout btnParish = (LinearLayout)findViewById(R.id.layout_civilparish_btn);
			if(btnParish != null) {
				btnParish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askLocation(LocationLevel.levelCivilParish);
					}
				});
			}
		}
		// Value
		TextView txtValueTitle	= (TextView)findViewById(R.id.txt_value_title);
		EditText txtValueValue	= (EditText)findViewById(R.id.txt_value_value);
		if(txtValueTitle != null && txtValueValue != null) {
			// Value (text)
			txtValueValue.setText(_contact.contact);
			// Title & type
			if(_contactType == ContactType.contactTypeMail.getValue()) {
				txtValueTitle.setText(R.string.STR_Email);
				txtValueValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if(_contactType == ContactType.contactTypePhone.getValue()) {
				txtValueTitle.setText(R.string.STR_Phone);
				txtValueValue.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if(_contactType == ContactType.contactTypeInternet.getValue()) {
				txtValueTitle.setText(R.string.STR_Link);
				txtValueValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			} else if(_contactType == ContactType.contactTypeAddress.getValue()) {
				txtValueTitle.setText(R.string.STR_Address);
				txtValueValue.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			} else {
				txtValueTitle.setText(R.string.STR_Contact);
				txtValueValue.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			// The hint repeats the title chosen above in lowercase, for example the email label
			// for mail contacts.
			txtValueValue.setHint(txtValueTitle.getText().toString().toLowerCase(Locale.US));
			txtValueValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // As with the zip code, the value is stored only on IME Done; canSubmit picks
		            // up text typed without Done.
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		                _contact.contact = v.getText().toString();
		                _hasChanges = true;
		            }
		            return false;
		        }
		    });
		}
		// Delete button
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		if(btnDelete != null) {
			// A new contact has nothing for the caller to remove, so the button is hidden for it.
			btnDelete.setVisibility(_isNew.booleanValue() ? View.GONE : View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Return a delete
					Intent result = new Intent();
					// Only the id goes back, under the custom result code, and none of the edits
					// made on this screen are returned.
					result.putExtra("IntentExtraPersonContactId", _contact.personContactId);
					setResult(Constants.INTENT_RESULT_DELETED, result);
					finish();
				}
			});
		}
	}
	
	/**
	 * Each level below country needs its parent level chosen first; otherwise a toast names the
	 * missing parent and nothing is downloaded.
	 */
	private void askLocation(final LocationLevel level) {
		// Check logic
				
		if(level == LocationLevel.levelDistrict && (_contact.location == null || _contact.location.country == null)) {
			Toast.makeText(this, R.string.STR_SelectCountryFirst, Toast.LENGTH_LONG).show();
		} else if(level == LocationLevel.levelMunicipality && (_contact.location == null || _contact.location.district == null)) {
			Toast.makeText(this, R.string.STR_SelectDistrictFirst, Toast.LENGTH_LONG).show();
		} else if(level == LocationLevel.levelCivilParish && (_contact.location == null || _contact.location.municipality == null)) {
			Toast.makeText(this, R.string.STR_SelectMunicipalityFirst, Toast.LENGTH_LONG).show();
		} else if(level == LocationLevel.levelZone && (_contact.location == null || _contact.location.civilParish == null)) {
			Toast.makeText(this, R.string.STR_SelectCivilParishFirst, Toast.LENGTH_LONG).show();
		} else {
			// Get parentId
			int parentId = 0;
			if(level == LocationLevel.levelDistrict) {
				parentId = _contact.location.country.locationId;
			} else if(level == LocationLevel.levelMunicipality) {
				parentId = _contact.location.district.locationId;
			} else if(level == LocationLevel.levelCivilParish) {
				parentId = _contact.location.municipality.locationId;
			} else if(level == LocationLevel.levelZone) {
				parentId = _contact.location.civilParish.locationId;
			}
			// Download locations
			showWorking(true, this.getResources().getString(R.string.STR_Loading));
			LocationWorker worker = new LocationWorker();
			// This activity is the listener, so the outcome comes back through onLocationResults
			// or onLocationFailed.
			worker.setListener(this, this);
			worker.getLocations(parentId, level);
		}
	}
	
	private void showWorking(Boolean show, String message) {
		if(_progress == null) {
			_progress = new ProgressDialog(this);
    		_progress.setIndeterminate(true);
    		_progress.setCancelable(false);
		}
		if(show) {
			// If the dialog is already showing, the call does nothing, and the new message is not
			// applied.
			if(!_progress.isShowing()) {
				_progress.setMessage(message);
				_progress.show();
			}
		} else {
			// Dismisses the lazily created dialog; onLocationResults and onLocationFailed reach
			// this only after asking to show it.
			_progress.dismiss();
		}
	}

	private void setLocation(Location location, LocationLevel level) {
		if(_contact.location == null) { _contact.location = new Location(); }
		// The top-level id and name take the values of the item picked most recently at any level.
		// For example, picking a country again after a municipality makes them the country's.
		_contact.location.locationId = location.locationId;
		_contact.location.name = location.name;
		// Coordinates are copied only when both are nonzero; otherwise the earlier coordinates
		// stay.
		if(location.latitude != 0 && location.longitude != 0) {
			_contact.location.latitude = location.latitude;
			_contact.location.longitude = location.longitude;
		}
		switch(level) {
			case levelCountry:
				// Picking a level clears every level below it, because those were chosen under the
				// old parent; a new country clears district through zone.
				_contact.location.country = location;
				_contact.location.district = null;
				_contact.location.municipality = null;
				_contact.location.civilParish = null;
				_contact.location.zone = null;
				break;
			case levelDistrict:
				_contact.location.district = location;
				_contact.location.municipality = null;
				_contact.location.civilParish = null;
				_contact.location.zone = null;
				break;
			case levelMunicipality:
				_contact.location.municipality = location;
				_contact.location.civilParish = null;
				_contact.location.zone = null;
				break;
			case levelCivilParish:
				_contact.location.civilParish = location;
				_contact.location.zone = null;
				break;
			case levelZone:
				_contact.location.zone = location;
				break;
		}
		_hasChanges = true;
		// Redraws the labels, which shows the placeholders for the levels just cleared.
		updateLayout();
	}
	
	@Override
	public void onLocationResults(final ArrayList<Location> locations, int parentId, final LocationLevel level) {
		showWorking(false, "");
		// A null list means the download failed, while an empty list means the parent has no
		// children; each case gets its own toast.
		if(locations == null) {
			Toast.makeText(this, R.string.STR_ErrorLocationList, Toast.LENGTH_LONG).show();
		} else if(locations.size() == 0) {
			Toast.makeText(this, R.string.STR_NoLocationsAvailable, Toast.LENGTH_LONG).show();
		} else {
			// The names are kept in the same order as locations, so the index the dialog returns
			// selects the matching Location.
			final CharSequence[] names = new CharSequence[locations.size()];
			for(int i = 0; i < locations.size(); i++) {
				Location location = locations.get(i);
				names[i] = location.name;
			}
			// Get dialog title by level
			int titleResId = R.string.STR_NA;
			switch(level) {
				case levelCountry:
					titleResId = R.string.STR_Country;
					break;
				case levelDistrict:
					titleResId = R.string.STR_District;
					break;
				case levelMunicipality:
					titleResId = R.string.STR_Municipality;
					break;
				case levelCivilParish:
					titleResId = R.string.STR_CivilParish;
					break;
				case levelZone:
					titleResId = R.string.STR_Zone;
					break;
			}
    		// Show dialog
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getText(titleResId));
    		// Only a tap on an item changes the contact; dismissing the dialog leaves it as it
    		// was.
    		builder.setItems(names, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		        setLocation(locations.get(item), level);
    		    }
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
		}
	}
	
	@Override
	public void onLocationFailed(int parentId, LocationLevel level) {
		// Closes the progress dialog before reporting the error, so the screen is usable again.
		showWorking(false, "");
		Toast.makeText(this, R.string.STR_ErrorLocationList, Toast.LENGTH_LONG).show();
	}
	
	private void askType() {
		if(_theApp.metaDataWorker == null) {
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		} else {
			// Every entry returned for this metadata type is cast to PersonContactType, and a null
			// or empty list only shows a general error.
			final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataPersonContactType, 0);
			if(objects == null || objects.size() == 0) {
				Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			} else {
				final CharSequence[] names = new CharSequence[objects.size()];
				for(int i = 0; i < objects.size(); i++) {
					PersonContactType object = (PersonContactType)objects.get(i);
					// A type with no name is listed as "not available" so that the names stay
					// aligned by index with the objects.
					if(object.name != null) {
						names[i] = object.name.value(this);
					} else {
						names[i] = this.getResources().getString(R.string.STR_NA);
					}
				}
				// Show dialog
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle(getResources().getText(R.string.STR_Type));
	    		builder.setItems(names, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int item) {
	    		    	// The chosen object is stored directly, and updateLayout then shows its
	    		    	// name in the type row.
	    		    	_contact.personContactType = (PersonContactType)objects.get(item);
	    		        _hasChanges = true;
	    		        updateLayout();
	    		    }
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();				
			}
		}
	}
	
	private void askPlace() {
		if(_theApp.metaDataWorker == null) {
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		} else {
			// Same flow as askType, but it reads place metadata and casts the entries to
			// PersonContactPlace.
			final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataPersonContactPlace, 0);
			if(objects == null || objects.size() == 0) {
				Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			} else {
				final CharSequence[] names = new CharSequence[objects.size()];
				for(int i = 0; i < objects.size(); i++) {
					PersonContactPlace object = (PersonContactPlace)objects.get(i);
					if(object.name != null) {
						names[i] = object.name.value(this);
					} else {
						names[i] = this.getResources().getString(R.string.STR_NA);
					}
				}
				// Show dialog
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle(getResources().getText(R.string.STR_Type));
	    		builder.setItems(names, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int item) {
	    		    	// The chosen place is stored directly, and updateLayout then refreshes the
	    		    	// place label.
	    		    	_contact.personContactPlace = (PersonContactPlace)objects.get(item);
	    		        _hasChanges = true;
	    		        updateLayout();
	    		    }
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();				
			}
		}
	}
	
}
