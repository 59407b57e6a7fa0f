/*
 * Edits a single feature of a property and hands it back to the calling screen as an activity
 * result. The caller passes the master property type id and the country id, plus an existing
 * feature as JSON when one is being edited; loadFeature reads these and sets up the screen. The
 * user picks a feature class and then a feature from metadata dialogs, and updateValueSection
 * shows the input that matches the feature's data type. Every edit goes through setFeature,
 * setProperty, setValue or the date listener, each of which sets _hasChanges and redraws the value
 * section. OK returns RESULT_OK, delete returns a deleted result code with the feature id, and
 * back or cancel return RESULT_CANCELED.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Feature;
import com.norroro.egorealestate.classes.FeatureClass;
import com.norroro.egorealestate.classes.FeatureProperty;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FeatureEditActivity extends ActivityWrapper {

	/**
	 * The feature being edited. It is null until one is loaded from the intent or picked, and
	 * every value setter writes into it.
	 */
	private Feature _feature = null;
	/**
	 * Only features whose masterPropertyTypeIds contain this id are offered in askFeature. A value
	 * of zero or less means the extra was missing, and the screen cancels.
	 */
	private int _masterPropertyTypeId = 0;
	/**
	 * Read from the intent only to check that it is positive; nothing else here uses it.
	 */
	private int _countryId = 0;
	private TheApplication _theApp = null;
	/**
	 * Set by each edit path. It decides whether OK attaches the feature JSON to the result.
	 */
	private Boolean _hasChanges = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_edit);
		
		this.setTitle(R.string.STR_Feature);
		
		// disabling up button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		_theApp = (TheApplication)getApplication();
		
		loadFeature();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	// Moves focus to the dummy_focus_layout view on each resume, so it does not land on an
    	// input field.
    	View view = findViewById(R.id.dummy_focus_layout);
    	if (view != null)
    		view.requestFocus();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_feature_edit, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like Cancel, so pending edits are discarded.
		doCancel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_ok: {
				// canSubmit shows its own toast when it fails, so the screen simply stays open.
				if (canSubmit()) {
					Intent i = new Intent();
					// With no changes the result is still RESULT_OK but carries no feature extra.
					if (_hasChanges)
						i.putExtra("IntentExtraFeature", _feature.getAsJson());
					setResult(RESULT_OK, i);
					this.finish();
				}
				
				break;
			}
			
			case R.id.action_cancel: {
				doCancel();
				break;
			}
			
			default: {
				ret = super.onOptionsItemSelected(item);
			}
		}
		
		return ret;
	}
	
	private void loadFeature() {
		// Any parse failure leaves _feature null, which the rest of the screen treats as no
		// feature chosen yet.
		_feature = null;
		try {
			_masterPropertyTypeId = getIntent().getIntExtra("IntentExtraMasterPropertyTypeId", 0);
			_countryId = getIntent().getIntExtra("IntentExtraCountryId", 0);
			
			String featJson = getIntent().getStringExtra("IntentExtraFeature");
			// A missing or empty extra means a new feature is being added.
			if (featJson != null && !featJson.isEmpty()) {
				_feature = new Feature();
				_feature.initFromJson(new JSONObject(featJson), _theApp);
			}
		} catch (Exception ex) {
			_feature = null;
		}
		
		// Both ids are required. A missing extra defaults to 0 and lands here, which closes the
		// screen after an error toast.
		if (_masterPropertyTypeId <= 0 || _countryId <= 0) {
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			
			this.doCancel();
		} else {
			TextView txtFeatureTitle = (TextView)findViewById(R.id.txt_feature_title);
			if (txtFeatureTitle != null) {
				if (_feature != null && _feature.name != null)
					txtFeatureTitle.setText(_feature.name.value(this));
				
				// Falls back to the generic title when the feature has no name or its localized
				// name is empty.
				if (txtFeatureTitle.getText().toString().isEmpty())
					txtFeatureTitle.setText(R.string.STR_Feature);
			}
			
			TextView txtFeatureValue = (TextView)findViewById(R.id.txt_feature_value);
			if (txtFeatureValue != null) {
				if (_feature == null)
					txtFeatureValue.setText(R.string.STR_ChooseLowCaseElip);
				else
					txtFeatureValue.setText("");
			}
			
			Button btnDelete = (Button)findViewById(R.id.btn_delete);
			if (btnDelete != null) {
				// Delete is offered only when an existing feature was loaded.
				btnDelete.setVisibility(_feature == null ? View.GONE : View.VISIBLE);
				// Captures the feature as loaded. The delete result then carries the original id
				// even after setFeature has replaced _feature with a picked feature that has a
				// temporary id.
				final Feature originalFeature = _feature;
				btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("IntentExtraFeatureId", originalFeature.featureId);
						// result code telling the caller to delete the feature
						setResult(Constants.INTENT_RESULT_DELETED, i);
						FeatureEditActivity.this.finish();
					}
				});
			}
			
			LinearLayout layoutFeatureBtn = (LinearLayout)findViewById(R.id.layout_feature_btn);
			if (layoutFeatureBtn != null) {
				layoutFeatureBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						askFeatureClass();
					}
				});
			}
			
			updateValueSection();
		}
	}
	
	/**
	 * Shows exactly one of three value inputs (property picker, date picker or free value), or
	 * none, depending on _feature.dataTypeId, and refreshes that input's text from _feature. It is
	 * called after every edit so the screen mirrors the model. If any of the three layouts is
	 * missing, nothing changes.
	 */
	private void updateValueSection() {
		LinearLayout layoutValueProperty = (LinearLayout)findViewById(R.id.layout_value_property);
		LinearLayout layoutValueDate = (LinearLayout)findViewById(R.id.layout_value_date);
		LinearLayout layoutValueValue = (LinearLayout)findViewById(R.id.layout_value_value);
		
		if (layoutValueDate != null && layoutValueProperty != null && layoutValueValue != null) {
			// No feature, no data type, or a bit-type feature needs no value input, so all three
			// are hidden.
			if (_feature == null || _feature.dataTypeId <= 0 || _feature.dataTypeId == FeatureDataType.featureDataTypeBit.getValue()) {
				layoutValueProperty.setVisibility(View.GONE);
				layoutValueDate.setVisibility(View.GONE);
				layoutValueValue.setVisibility(View.GONE);
			} else if (_feature.dataTypeId == FeatureDataType.featureDataTypeProperty.getValue()) {
				layoutValueProperty.setVisibility(View.VISIBLE);
				layoutValueDate.setVisibility(View.GONE);
				layoutValueValue.setVisibility(View.GONE);
				
				LinearLayout layoutPropertyBtn = (LinearLayout)findViewById(R.id.layout_property_btn);
				if (layoutPropertyBtn != null) {
					// Listeners are set again on each refresh; each new one replaces the previous
					// one.
					layoutPropertyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							askProperty();
						}
					});
				}
				
				TextView txtPropertyValue = (TextView)findViewById(R.id.txt_property_value);
				if (txtPropertyValue != null)
					txtPropertyValue.setText(_feature == null || _feature.featureProperty == null || _feature.featureProperty.name == null ? getResources().getString(R.string.STR_ChooseLowCaseElip) : _feature.featureProperty.name.value(this));
			} else if (_feature.dataTypeId == FeatureDataType.featureDataTypeDate.getValue()) {
				layoutValueProperty.setVisibility(View.GONE);
				layoutValueDate.setVisibility(View.VISIBLE);
				layoutValueValue.setVisibility(View.GONE);
				
				LinearLayout layoutPropertyBtn = (LinearLayout)findViewById(R.id.layout_date_btn);
				if (layoutPropertyBtn != null) {
					layoutPropertyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							askDate();
						}
					});
				}
				
				TextView txtDateValue = (TextView)findViewById(R.id.txt_date_value);
				// Shows the stored dd/MM/yyyy string, or the choose prompt while it is empty.
				if (txtDateValue != null)
					txtDateValue.setText(_feature == null || _feature.value.isEmpty() ? getResources().getString(R.string.STR_ChooseLowCaseElip) : _feature.value);
			} else {
				layoutValueProperty.setVisibility(View.GONE);
				layoutValueDate.setVisibility(View.GONE);
				layoutValueValue.setVisibility(View.VISIBLE);
				
				// Area, integer and money types get their own label. Float and any other type keep
				// the generic Value label; for example, a money feature is titled Price.
				int strTitle = R.string.STR_Value;
				if (_feature != null) {
					if (_feature.dataTypeId == FeatureDataType.featureDataTypeArea.getValue())
						strTitle = R.string.STR_Area;
					else if (_feature.dataTypeId == FeatureDataType.featureDataTypeInt.getValue())
						strTitle = R.string.STR_Total;
					else if (_feature.dataTypeId == FeatureDataType.featureDataTypeMoney.getValue())
						strTitle = R.string.STR_Price;
				}
				
				TextView txtValueTitle = (TextView)findViewById(R.id.txt_value_title);
				if (txtValueTitle != null)
					txtValueTitle.setText(strTitle);
				
				EditText editValue = (EditText)findViewById(R.id.edit_value);
				if (editValue != null) {
					editValue.setHint(getResources().getString(strTitle).toLowerCase(Locale.US));
					editValue.setText(_feature != null ? _feature.value : "");
					// Only the Done action commits the text through setValue. Returning false
					// leaves the action unconsumed, so the system's default handling still runs.
					editValue.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE)
								setValue(v.getText().toString());
							
							return false;
						}
					});
				}
			}
		}
	}
	
	/**
	 * First step of choosing a feature. It lists every feature class from the metadata cache and
	 * passes the chosen class id to askFeature. A missing worker or an empty list only shows an
	 * error toast.
	 */
	private void askFeatureClass() {
		if (_theApp.metaDataWorker == null) 
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		else {
			final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataFeatureClass, 0);
			if (objects == null || objects.size() == 0)
				Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			else {
				// items[i] stays aligned with objects.get(i), so the index the dialog reports maps
				// back to the same class.
				CharSequence[] items = new CharSequence[objects.size()];
				
				for (int i = 0; i < objects.size(); i++) {
					FeatureClass object = (FeatureClass)objects.get(i);
					if (object.name != null)
						items[i] = object.name.value(this);
					else
						items[i] = getResources().getString(R.string.STR_NA);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getText(R.string.STR_Feature));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	FeatureClass selFeatureClass = (FeatureClass)objects.get(item);
				    	askFeature(selFeatureClass.featureClassId);
				    }
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Lists the features of the given class, keeping only those allowed for the current master
	 * property type. Picking one calls setFeature.
	 */
	private void askFeature(int classId) {
		if (_theApp.metaDataWorker == null) 
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		else {
			ArrayList<Object> tempObjects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataFeature, classId);
			if (tempObjects == null || tempObjects.size() == 0)
				Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			else {
				int i = 0;
				final ArrayList<Object> objects = new ArrayList<Object>();
				for (i = 0; i < tempObjects.size(); i++) {
					Feature object = (Feature)tempObjects.get(i);
					// Features without a type list are excluded. For example, with
					// _masterPropertyTypeId 3, a feature listing [1, 3] is kept and one listing
					// [2] is dropped.
					if (object.masterPropertyTypeIds != null && object.masterPropertyTypeIds.contains(_masterPropertyTypeId))
						objects.add(object);
				}
				
				// Separates "this class has features but none fit this property type" from a
				// metadata failure.
				if (objects.size() == 0)
					Toast.makeText(this, R.string.STR_NoFeaturesForPropertyType, Toast.LENGTH_LONG).show();
				else {
					CharSequence[] items = new CharSequence[objects.size()];
					
					for (i = 0; i < objects.size(); i++) {
						Feature object = (Feature)objects.get(i);
						if (object.name != null)
							items[i] = object.name.value(this);
						else
							items[i] = getResources().getString(R.string.STR_NA);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getText(R.string.STR_Feature));
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	Feature selFeature = (Feature)objects.get(item);
					    	setFeature(selFeature);
					    }
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}
	
	/**
	 * Offers the options defined for the current feature, looked up by its metaFeatureId, and
	 * hands the choice to setProperty.
	 */
	private void askProperty() {
		if (_theApp.metaDataWorker == null) 
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		else {
			final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataFeatureProperty, _feature.metaFeatureId);
			if (objects == null || objects.size() == 0)
				Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			else {
				CharSequence[] items = new CharSequence[objects.size()];
				
				for (int i = 0; i < objects.size(); i++) {
					FeatureProperty object = (FeatureProperty)objects.get(i);
					if (object.name != null)
						items[i] = object.name.value(this);
					else
						items[i] = getResources().getString(R.string.STR_NA);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getText(R.string.STR_Option));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	FeatureProperty selProperty = (FeatureProperty)objects.get(item);
				    	setProperty(selProperty);
				    }
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	/**
	 * Opens a date picker set to today, or to the feature's stored date when that parses as
	 * dd/MM/yyyy. The chosen date is written back in the same format, so it round-trips.
	 */
	private void askDate() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this, new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day are replaced on a fresh Calendar. The stored string
				// drops the time of day anyway.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so it is passed through
				// unchanged.
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				_feature.value = Utils.getDateAsString(calendar.getTime(), "dd/MM/yyyy");
				
				_hasChanges = true;
				updateValueSection();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dlg.setTitle(R.string.STR_Date);
		// A stored value that does not parse is ignored, and the picker stays on today.
		if (_feature != null && !_feature.value.isEmpty()) {
			Date date = Utils.getDateFromString(_feature.value, "dd/MM/yyyy");
			if (date != null) {
				calendar.setTime(date);
				dlg.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
		
		dlg.show();
	}
	
	/**
	 * Replaces the edited feature with the one picked in askFeature, giving it a temporary id and
	 * an empty value so no value from an earlier pick carries over. It then updates the title and
	 * redraws the value section for the new data type.
	 */
	private void setFeature(Feature feature) {
		if (feature != null) {
			_feature = new Feature();
			_feature = feature;
			_feature.featureId = Utils.getTempId();
			_feature.value = "";
			
			TextView txtFeatureTitle = (TextView)findViewById(R.id.txt_feature_title);
			if (txtFeatureTitle != null) {
				if (_feature.name != null)
					txtFeatureTitle.setText(_feature.name.value(this));
			}
			
			TextView txtFeatureValue = (TextView)findViewById(R.id.txt_feature_value);
			if (txtFeatureValue != null)
				txtFeatureValue.setText("");
			
			_hasChanges = true;
			updateValueSection();
		}
	}

	private void setProperty(FeatureProperty property) {
		if (property != null) {
			// Stores a new FeatureProperty that holds only the id and name of the picked option.
			_feature.featureProperty = new FeatureProperty();
			_feature.featureProperty.featurePropertyId = property.featurePropertyId;
			_feature.featureProperty.name = property.name;
			// The localized option name is also written to value.
			if (property.name != null)
				_feature.value = property.name.value(this);
			
			_hasChanges = true;
			updateValueSection();
		}
	}
	
	/**
	 * Normalizes typed text by data type before storing it. Area and integer become a plain
	 * integer, float keeps two decimals, money is rounded to a whole number, and other types are
	 * stored as typed. For example, float "3.456" becomes "3.46", money "1999.6" becomes "2000",
	 * and integer "12.5" fails to parse and is stored as empty.
	 */
	private void setValue(String value) {
		if (_feature != null) {
			if (!value.isEmpty()) {
				try {
					if ( _feature.dataTypeId == FeatureDataType.featureDataTypeArea.getValue() || _feature.dataTypeId == FeatureDataType.featureDataTypeInt.getValue()) {
						int valInt = Integer.parseInt(value);
						value = String.format(Locale.US, "%d", valInt);
					} else if (_feature.dataTypeId == FeatureDataType.featureDataTypeFloat.getValue()) {
						double valFloat = Double.parseDouble(value);
						value = String.format(Locale.US, "%.2f", valFloat);
					} else  if (_feature.dataTypeId == FeatureDataType.featureDataTypeMoney.getValue()) {
						double valFloat = Double.parseDouble(value);
						value = String.format(Locale.US, "%.0f", valFloat);
					}
				} catch (Exception ex) { value = ""; }
				
				_feature.value = value;
				
				_hasChanges = true;
				updateValueSection();
			} else {
				// Empty text clears the value. canSubmit then rejects every type except integer,
				// bit and property.
				_feature.value = value;
				
				_hasChanges = true;
				updateValueSection();
			}
		}
	}
	
	/**
	 * Returns false and shows a toast when no feature with a positive metaFeatureId is chosen,
	 * when a type other than integer, bit or property has an empty value, or when a property type
	 * has no option. An integer feature can therefore be submitted with an empty value.
	 */
	private boolean canSubmit() {
		boolean value = true;
		
		if (_feature == null || _feature.metaFeatureId <= 0 || (_feature.dataTypeId != FeatureDataType.featureDataTypeInt.getValue() && _feature.dataTypeId != FeatureDataType.featureDataTypeBit.getValue() && _feature.dataTypeId != FeatureDataType.featureDataTypeProperty.getValue() && _feature.value.isEmpty()) || (_feature.dataTypeId == FeatureDataType.featureDataTypeProperty.getValue() && _feature.featureProperty == null)) {
			Toast.makeText(this, R.string.STR_FillInAllFields, Toast.LENGTH_LONG).show();
			
			value = false;
		}
		
		return value;
	}
	
	private void doCancel() {
		// Shared by Cancel, back, and the missing-id path in loadFeature. The result carries no
		// data.
		setResult(RESULT_CANCELED);
		this.finish();
	}
}
