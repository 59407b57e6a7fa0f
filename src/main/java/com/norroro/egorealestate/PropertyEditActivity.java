/*
 * Edits a single real-estate property on one Android screen. The property comes from a saved-state
 * bundle or from intent JSON and lives in the shared _property object. A family of update* methods
 * fills the views from that object and attaches the listeners. Pickers, inline text fields and
 * child editor activities write changes back into _property and set _hasChanges; child editors
 * report through onActivityResult. That flag decides whether leaving needs a confirmation and
 * whether OK tries to save. Saving runs updateProperty, then canCommit, then createInDatabase, and
 * hands the property JSON back to the caller; location lists arrive asynchronously through the
 * OnLocationListener callbacks.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.norroro.egorealestate.classes.Availability;
import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Condition;
import com.norroro.egorealestate.classes.Conservation;
import com.norroro.egorealestate.classes.Feature;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Language;
import com.norroro.egorealestate.classes.Location;
import com.norroro.egorealestate.classes.MLSString;
import com.norroro.egorealestate.classes.MasterPropertyType;
import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Portal;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.PropertyType;
import com.norroro.egorealestate.workers.LocationWorker;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnLocationListener so that the LocationWorker started in askLocation reports back to
 * this activity, which then either shows a choice dialog or shows an error toast and closes the
 * progress dialog.
 */
public class PropertyEditActivity extends ActivityWrapper implements LocationWorker.OnLocationListener {

    /**
     * The application object supplies the login (languages, labels, portals, the current security
     * user id and the portal-publishing permission) and the metaDataWorker behind the picker
     * lists. It is set first thing in onCreate, before any other method reads it.
     */
    private TheApplication _theApp = null;

    /**
     * Holds the id passed by the caller, an id restored from saved state, or, for a new property,
     * the temporary id from Utils.getTempId. A value of zero in onCreate means no id is known yet,
     * so the intent extra is read.
     */
    private int _propertyId = 0;
    /**
     * Parent category of the chosen property type. It is set by askPropertyType or derived in
     * initProperty and is kept across recreation. addFeature refuses to open the feature editor
     * while it is zero or below, and both feature methods pass it to FeatureEditActivity.
     */
    private int _masterPropertyTypeId = 0;
    /**
     * The single working copy of the property: every section reads its views from it and every
     * handler writes into it. It is null only before initProperty builds it, or when restoring its
     * JSON failed.
     */
    private Property _property = null;
    /**
     * Set by every edit path and never cleared on this screen. It decides whether confirmCancel
     * asks before discarding, and whether OK goes on to validation and saving.
     */
    private Boolean _hasChanges = false;

    /**
     * Lets the anonymous dialog listeners in addPortal use the activity as a Context, because
     * inside those listeners plain this refers to the listener object.
     */
    private Activity _this = this;
    /**
     * Created lazily by showWorking on first use and then reused for every later location lookup.
     */
    private ProgressDialog _progress = null;

    /**
     * Snapshot taken from Property.buildDisplayBusinesses each time updateBusiness runs.
     * openBusiness looks a tapped id up in this list, so the list has to be rebuilt after every
     * business change for lookups to find current entries.
     */
    private ArrayList<Business> _displayBusinesses = null;
    /**
     * The language whose description text the description editor shows right now. Every read and
     * write of the description text uses its Iso code, so it has to change only after the text in
     * progress has been stored.
     */
    private Language _curDescLanguage = null;

    //
    // onCreate
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before any findViewById, and initProperty below fills the
        // views it inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_edit);

        // The cast needs the manifest to declare TheApplication as the application class; the cast
        // fails at runtime otherwise.
        _theApp = (TheApplication)getApplication();

        // get default language for descriptions
        if (_theApp.login != null && _theApp.login.application != null) {
            // With a login, the application's default language is used. Without one, a Language is
            // built from the ISO name returned by Utils.getWSLanguageISOName.
            _curDescLanguage = _theApp.login.application.getDefaultLanguage(this);
        }
        else {
            _curDescLanguage = new Language(Utils.getWSLanguageISOName(this));
        }

        // configure actionbar
        ActionBar actionBar = getActionBar();
        // Up navigation is turned off, so the only ways out are the cancel and OK menu items and
        // the back key, all of which end in confirmCancel or in the save path.
        actionBar.setDisplayHomeAsUpEnabled(false);

        // restore previous state
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState; the defaults (false, 0,
            // empty string) apply when a key is absent.
            _hasChanges = savedInstanceState.getBoolean("SavedInstanceHasChanges", false);
            _propertyId = savedInstanceState.getInt("SavedInstancePropertyId", 0);
            _masterPropertyTypeId = savedInstanceState.getInt("SavedInstanceMasterPropertyTypeId", 0);
            String json = savedInstanceState.getString("SavedInstancePropertyJson", "");
            if (json != null && !json.isEmpty()) {
                _property = new Property();
                try {
                    // When the saved JSON fails to parse, _property is reset to null so
                    // initProperty builds the property again rather than keeping a half-filled
                    // object.
                    _property.initFromJson(new JSONObject(json), _theApp);
                }
                catch (Exception e) {
                    _property = null;
                }
            }
        }
        // Only a fresh start or a saved id of zero falls back to the intent. A caller that sends
        // no id, or an id of 0, leaves this at zero, and initProperty then treats the property as
        // new.
        if (_propertyId==0) {
            _propertyId = getIntent().getIntExtra("IntentExtraPropertyId",0);
        }

        // Has to run after _propertyId and any restored _property are set, because initProperty
        // only builds a property when none was restored.
        initProperty();
    }

    //
    // onSaveInstanceState
    //
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The super call saves the view hierarchy state; the lines below add the editing state
        // that the views do not hold.
        super.onSaveInstanceState(savedInstanceState);

        // Save ui state changes to the savedInstanceState
        savedInstanceState.putBoolean("SavedInstanceHasChanges", _hasChanges);
        // The temporary id of a new property is saved too, so a recreated screen keeps the same id
        // instead of drawing a new one.
        savedInstanceState.putInt("SavedInstancePropertyId", _propertyId);
        savedInstanceState.putInt("SavedInstanceMasterPropertyTypeId", _masterPropertyTypeId);
        if (_property != null) {
            // The JSON includes edits that are not yet committed, so a rotation keeps them. When
            // _property is null nothing is written, and onCreate then reads the empty default
            // string.
            savedInstanceState.putString("SavedInstancePropertyJson", _property.getAsJson());
        }
    }

    //
    // onResume
    //
    @Override
    public void onResume() {
        // Runs again each time a child editor or the map returns to this screen.
        super.onResume();

        // to prevent focus on edited text
        View layout = findViewById(R.id.dummy_focus_layout);
        if (layout != null) {
            // Moving focus to an invisible layout keeps the text fields from taking focus on
            // return. If the description field held focus, its focus-loss listener fires and
            // stores the text.
            layout.requestFocus();
        }
    }

    //
    // onCreateOptionsMenu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_property_edit, menu);
        // Returning true makes the inflated cancel and OK items appear.
        return true;
    }

    //
    // onBackPressed
    //
    @Override
    public void onBackPressed() {
        // The back key takes the same route as the cancel item, so unsaved edits always bring up
        // the confirmation first.
        confirmCancel();
    }

    //
    // onOptionsItemSelected
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two handled items; any other item takes its result from the
        // superclass.
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                confirmCancel();
                break;
            case R.id.action_ok:
                // Pulls in text that was typed without pressing Done, so those edits count before
                // _hasChanges is checked.
                updateProperty();
                if (!_hasChanges) {
                    // With nothing changed, confirmCancel finishes at once with RESULT_CANCELED,
                    // because it only asks when _hasChanges is true.
                    confirmCancel();
                }
                else {
                    // can't save empty property, complete minimal info before
                    if (canCommit()) {
                        // When canCommit is false, the screen stays open with a picker for the
                        // first missing field. Only a complete property reaches createInDatabase.
                        if (_property.createInDatabase(this, _theApp)) {
                            // tell the caller to refresh data
                            Intent result = new Intent();
                            // The caller receives the full property JSON under IntentExtraProperty
                            // and can refresh from it without reloading.
                            result.putExtra("IntentExtraProperty", _property.getAsJson());
                            setResult(RESULT_OK, result);
                        } else {
                            Toast.makeText(this, R.string.STR_ErrorSaving, Toast.LENGTH_LONG).show();
                            // On failure the caller gets RESULT_CANCELED. The screen still closes
                            // below, so the edits are not kept here.
                            setResult(RESULT_CANCELED);
                        }
                        // Runs after both the success and the failure branch; only a failed
                        // canCommit keeps the activity alive.
                        finish();
                    }
                }
                break;
            default:
                // Items this menu does not define go to the base class.
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    //
    // onActivityResult
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code, and each code matches the one passed to
        // startActivityForResult. ACTIVITY_MAP_EDIT comes from openMap, ACTIVITY_BUSINESS_EDIT from addBusiness and
        // openBusiness, ACTIVITY_IMAGES_EDIT from the image methods, and ACTIVITY_FEATURE_EDIT from addFeature and openFeature.
        // The business and feature editors report a deletion with result code INTENT_RESULT_DELETED.
        if (requestCode == Constants.ACTIVITY_MAP_EDIT) {
            // location changed in map
            if (resultCode == RESULT_OK) {
                // A missing extra reads as 0.0. Both coordinates at zero are treated as no
                // position rather than as a real point.
                double latitude = data.getDoubleExtra("IntentExtraLatitude", 0.0);
                double longitude = data.getDoubleExtra("IntentExtraLongitude", 0.0);
                // Only one coordinate has to be nonzero. For example, (0.0, 0.0) is ignored, while
                // (12.5, 0.0) is accepted.
                if (latitude!=0.0 || longitude!=0.0) {
                    if (_property.location == null) {
                        _property.location = new Location();
                    }
                    // Marks a change only when the position really moved, so coming back from the
                    // map without moving the pin does not trigger the cancel confirmation.
                    if (latitude != _property.location.latitude || longitude != _property.location.longitude) {
                        _property.location.latitude = latitude;
                        _property.location.longitude = longitude;
                        _hasChanges = true;
                        // Refreshes the whole location section, including the coordinate text
                        // under the map row.
                        updateLocation();
                    }
                }
            }
        }
        else if (requestCode == Constants.ACTIVITY_BUSINESS_EDIT) {
            // update or delete a business
            if (resultCode == RESULT_OK) {
                String businessJson = data.getStringExtra("IntentExtraBusiness");
                // An empty JSON string means the business editor had nothing to hand back, and the
                // property is left as it is.
                if (!businessJson.isEmpty()) {
                    // business updated
                    Business business = new Business();
                    try {
                        // If parsing fails, the business keeps whatever state its constructor gave
                        // it, and the id check below decides whether it is used.
                        business.initFromJson(new JSONObject(businessJson), _theApp);
                    } catch (Exception e) {
                        // Ignore
                    }
                    // A business that ends up with id zero, including one whose JSON could not be
                    // read, is dropped without any message.
                    if (business.businessId != 0) {
                        // partial info to display
                        _property.addBusiness(business);
                        _hasChanges = true;
                        // Rebuilds both the entries on screen and _displayBusinesses, so
                        // openBusiness finds the updated business on the next tap.
                        updateBusiness();
                    }
                }
            }
            else if (resultCode == Constants.INTENT_RESULT_DELETED) {
                // business deleted
                int businessId = data.getIntExtra("IntentExtraBusinessId", 0);
                // A deletion result without an id reads as 0 and is ignored.
                if (businessId != 0) {
                    _property.deleteBusiness(businessId);
                    _hasChanges = true;
                    updateBusiness();
                }
            }
        }
        else if (requestCode == Constants.ACTIVITY_IMAGES_EDIT) {
            // add new media content
            if (resultCode == RESULT_OK) {
                // The image editor can return RESULT_OK without an Intent; that case is skipped.
                if (data != null) {
                    String mediasJsonStr = data.getStringExtra("IntentExtraMedias");
                    String mediasToDelJsonStr = data.getStringExtra("IntentExtraMediasToDelete");
                    // A parse error stops at the failing entry. A list that was already replaced
                    // keeps only the entries read before the error, and any list after it is left
                    // unchanged.
                    try {
                        if (mediasJsonStr != null && !mediasJsonStr.isEmpty()) {
                            JSONArray mediasJson = new JSONArray(mediasJsonStr);
                            // The returned list replaces the property's media list as a whole
                            // rather than being merged. For example, if the editor returns 3
                            // items, the property then holds exactly those 3.
                            _property.medias = new ArrayList<>();
                            for (int i = 0; i < mediasJson.length(); i++) {
                                Media newMedia = new Media();
                                newMedia.initFromJson(mediasJson.getJSONObject(i));
                                _property.medias.add(newMedia);
                            }
                        }
                        if (mediasToDelJsonStr != null && !mediasToDelJsonStr.isEmpty()) {
                            JSONArray mediasJsonToDel = new JSONArray(mediasToDelJsonStr);
                            // The pending-deletion list is replaced in the same way. The image
                            // editor receives the current list through the image methods, so it
                            // sees and returns the full set.
                            _property.mediasToDelete = new ArrayList<>();
                            for (int i = 0; i < mediasJsonToDel.length(); i++) {
                                Media newMedia = new Media();
                                newMedia.initFromJson(mediasJsonToDel.getJSONObject(i));
                                _property.mediasToDelete.add(newMedia);
                            }
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                    // The change flag depends only on whether either string is non-empty, so it is
                    // set even when parsing failed part way.
                    if ((mediasJsonStr != null && !mediasJsonStr.isEmpty()) || (mediasToDelJsonStr != null && !mediasToDelJsonStr.isEmpty())) {
                        _hasChanges = true;
                    }
                }
            }
        }
        else if (requestCode == Constants.ACTIVITY_FEATURE_EDIT) {
            // update details
            if (resultCode == RESULT_OK) {
                String featureJson = data.getStringExtra("IntentExtraFeature");
                // An untouched feature comes back with no JSON, and nothing changes
                if (featureJson != null && !featureJson.isEmpty()) {
                    // feature updated
                    Feature feature = new Feature();
                    try {
                        // If parsing fails, the feature keeps its constructor defaults, and the
                        // metaFeatureId check below then decides whether it is used.
                        feature.initFromJson(new JSONObject(featureJson), _theApp);
                    } catch (Exception e) {
                        // Ignore
                    }
                    // Only a positive metaFeatureId is accepted; zero or a negative value leaves
                    // the features unchanged.
                    if (feature.metaFeatureId > 0) {
                        // partial info to display
                        _property.addFeature(feature);
                        _hasChanges = true;
                        // Clears and rebuilds the feature rows so the edited value shows straight
                        // away.
                        updateFeatures();
                    }
                }
            }
            else if (resultCode == Constants.INTENT_RESULT_DELETED) {
                // feature deleted
                int featureId = data.getIntExtra("IntentExtraFeatureId", 0);
                // A deletion result without an id reads as 0 and is ignored.
                if (featureId != 0) {
                    _property.deleteFeature(featureId);
                    _hasChanges = true;
                    updateFeatures();
                }
            }
        }
    }

    //
    // initProperty
    //
    private void initProperty() {
        // initialize property if not restored
        if (_property==null) {
            // Reached on a first start and whenever restoring the saved JSON failed.
            _property = new Property();
            if (_propertyId == 0) {
                // new property
                _property.propertyId = Utils.getTempId();
                _propertyId = _property.propertyId;
            } else {
                // property coming from extra intent
                try {
                    // An existing property is built entirely from the JSON the caller put in the
                    // intent. Any exception while reading or parsing it goes to the catch below.
                    _property.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraProperty")), _theApp);
                    if (_property.propertyType!=null) {
                        // Derives the parent category from the loaded type, so features can be
                        // added to an existing property without picking the type again.
                        _masterPropertyTypeId = PropertyType.getMasterPropertyType(_property.propertyType.propertyTypeId, this);
                    }
                }
                catch (Exception e) {
                    Toast.makeText(this, R.string.STR_PropertyEditError, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    // Returns before updateFields, because the views must not be bound to a
                    // property that failed to load.
                    return;
                }
            }
        }
        // The title shows "new" when the caller passed no id (the new property holds a temporary
        // id by now), the generic edit title when there is no reference, and otherwise the reference.
        if (getIntent().getIntExtra("IntentExtraPropertyId", 0) == 0) {
            setTitle(R.string.STR_NewProperty);
        }
        else {
            if (_property.reference.isEmpty()) {
                setTitle(R.string.STR_Edit);
            }
            else {
                setTitle(_property.reference);
            }
        }
        // Has to come last: every section reads _property, which is complete only at this point.
        updateFields();
    }

    //
    // updateFields
    //
    private void updateFields() {
        // Each section method looks up its own views and attaches its own listeners, so any one of
        // them can be called again later to refresh just that part.
        updateGeneral();
        updateLocation();
        updateDescription();
        updateBusiness();
        updateDetails();
        updateFeatures();
        updateLabels();
        updatePortals();
        updateSecurity();

        // images
        Button btnAddCamera = (Button) findViewById(R.id.btn_add_camera);
        // The three image buttons are wired only here, unlike the other sections, because the
        // image methods read _property when they are clicked and not when they are bound.
        if (btnAddCamera != null) {
            btnAddCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImageCamera();
                }
            });
        }
        Button btnAddGallery = (Button) findViewById(R.id.btn_add_gallery);
        if (btnAddGallery != null) {
            btnAddGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImageGallery();
                }
            });
        }
        Button btnManage = (Button) findViewById(R.id.btn_manage);
        if (btnManage != null) {
            btnManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImages();
                }
            });
        }

    }

    //
    // updateGeneral
    //
    private void updateGeneral() {
        // reference
        EditText editReference = (EditText) findViewById(R.id.edit_reference);
        // The hint is the localized label lowercased with Locale.US, so "Reference" shows as
        // "reference" whatever the device's locale rules for case are.
        if (editReference != null) {
            editReference.setHint(getResources().getString(R.string.STR_Reference).toLowerCase(Locale.US));
            editReference.setText(_property.reference);
            // Pressing Done stores the reference at once. Returning false lets the keyboard carry
            // out its default Done handling, and text left without Done is still picked up by
            // updateProperty when saving.
            editReference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        _property.reference = v.getText().toString();
                        _hasChanges = true;
                    }
                    return false;
                }
            });
        }

        // property type
        TextView txtPropTypeValue = (TextView) findViewById(R.id.txt_proptype_value);
        if (txtPropTypeValue != null) {
            if (_property.propertyType != null && _property.propertyType.name != null) {
                // The localized name is resolved through value(this). A missing type or a type
                // without a name shows a blank value.
                txtPropTypeValue.setText(_property.propertyType.name.value(this));
            } else {
                txtPropTypeValue.setText("");
            }
        }
        LinearLayout layoutPropTypeBtn = (LinearLayout) findViewById(R.id.layout_proptype_btn);
        if (layoutPropTypeBtn != null) {
            layoutPropTypeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Picking is done in two steps: a master category first, then a type within
                    // it, where askPropertyType stores the result.
                    askMasterPropertyType();
                 }
            });
        }

        // availability
        TextView txtAvailabilityValue = (TextView) findViewById(R.id.txt_availability_value);
        if (txtAvailabilityValue != null) {
            if (_property.availability != null && _property.availability.name != null) {
                txtAvailabilityValue.setText(_property.availability.name.value(this));
                // The text takes the availability's own color. The else branch resets it to black
                // so the color of an earlier choice does not stay after the value is cleared.
                txtAvailabilityValue.setTextColor(_property.availability.getColor());
            } else {
                txtAvailabilityValue.setText("");
                txtAvailabilityValue.setTextColor(Color.BLACK);
            }
        }
        LinearLayout layoutAvailabilityBtn = (LinearLayout) findViewById(R.id.layout_availability_btn);
        if (layoutAvailabilityBtn != null) {
            layoutAvailabilityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The availability chosen in askAvailability is written straight into
                    // _property and shown by calling updateGeneral again.
                    askAvailability();
                }
            });
        }

        // condition
        TextView txtConditionValue = (TextView) findViewById(R.id.txt_condition_value);
        if (txtConditionValue != null) {
            if (_property.condition != null && _property.condition.name != null) {
                txtConditionValue.setText(_property.condition.name.value(this));
            } else {
                txtConditionValue.setText("");
            }
        }
        LinearLayout layoutConditionBtn = (LinearLayout) findViewById(R.id.layout_condition_btn);
        if (layoutConditionBtn != null) {
            layoutConditionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the condition list; canCommit also opens it when no condition is set
                    // at save time.
                    askCondition();
                }
            });
        }
    }

    //
    // updateLocation
    //
    private void updateLocation() {
        // country
        TextView txtCountryValue = (TextView)findViewById(R.id.txt_country_value);
        // Each of the five levels shows its name, or a blank when the location or that level is
        // missing.
        if (txtCountryValue != null) {
            if (_property.location != null && _property.location.country != null) {
                txtCountryValue.setText(_property.location.country.name);
            }
            else {
                txtCountryValue.setText("");
            }
        }
        LinearLayout layoutCountryBtn = (LinearLayout) findViewById(R.id.layout_country_btn);
        if (layoutCountryBtn != null) {
            layoutCountryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // askLocation enforces the order of the levels, so every row can be tapped but
                    // only the next level down actually opens a list.
                    askLocation(LocationLevel.levelCountry);
                }
            });
        }

        // district
        TextView txtDistrictValue = (TextView)findViewById(R.id.txt_district_value);
        if (txtDistrictValue != null) {
            if (_property.location != null && _property.location.district!= null) {
                txtDistrictValue.setText(_property.location.district.name);
            }
            else {
                txtDistrictValue.setText("");
            }
        }
        LinearLayout layoutDistrictBtn = (LinearLayout) findViewById(R.id.layout_district_btn);
        if (layoutDistrictBtn != null) {
            layoutDistrictBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askLocation(LocationLevel.levelDistrict);
                }
            });
        }

        // municipality
        TextView txtMunicipalityValue = (TextView)findViewById(R.id.txt_municipality_value);
        if (txtMunicipalityValue != null) {
            if (_property.location != null && _property.location.municipality!= null) {
                txtMunicipalityValue.setText(_property.location.municipality.name);
            }
            else {
                txtMunicipalityValue.setText("");
            }
        }
        LinearLayout layoutMunicipalityBtn = (LinearLayout) findViewById(R.id.layout_municipality_btn);
        if (layoutMunicipalityBtn != null) {
            layoutMunicipalityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askLocation(LocationLevel.levelMunicipality);
                }
            });
        }

        // civilparish
        TextView txtCivilParishValue = (TextView)findViewById(R.id.txt_civilparish_value);
        if (txtCivilParishValue != null) {
            if (_property.location != null && _property.location.civilParish!= null) {
                txtCivilParishValue.setText(_property.location.civilParish.name);
            }
            else {
                txtCivilParishValue.setText("");
            }
        }
        LinearLayout layoutCivilParishBtn = (LinearLayout) findViewById(R.id.layout_civilparish_btn);
        if (layoutCivilParishBtn != null) {
            layoutCivilParishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askLocation(LocationLevel.levelCivilParish);
                }
            });
        }

        // zone
        TextView txtZoneValue = (TextView)findViewById(R.id.txt_zone_value);
        if (txtZoneValue != null) {
            if (_property.location != null && _property.location.zone!= null) {
                txtZoneValue.setText(_property.location.zone.name);
            }
            else {
                txtZoneValue.setText("");
            }
        }
        LinearLayout layoutZoneBtn = (LinearLayout) findViewById(R.id.layout_zone_btn);
        if (layoutZoneBtn != null) {
            layoutZoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askLocation(LocationLevel.levelZone);
                }
            });
        }

        // address
        EditText editAddress = (EditText) findViewById(R.id.edit_address);
        if (editAddress!=null) {
            if (_property.location != null) {
                // Fills the field from the stored address when a location exists. The hint below
                // is only set when the field is still empty afterwards.
                editAddress.setText(_property.location.address);
            }
            if (editAddress.getText().toString().isEmpty()) {
                editAddress.setHint(getResources().getString(R.string.STR_Address).toLowerCase(Locale.US));
            }
            editAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        // Creates the location on demand, so an address can be entered before any
                        // level has been picked.
                        if (_property.location == null) {
                            _property.location = new Location();
                        }
                        _property.location.address = v.getText().toString();
                        _hasChanges = true;
                    }
                    return false;
                }
            });
        }

        // zipcode
        EditText editZipCode = (EditText) findViewById(R.id.edit_zipcode);
        if (editZipCode!=null) {
            if (_property.location != null) {
                // The zip code follows the same pattern as the address: filled when a location
                // exists, with the lowercased hint only when the field is empty.
                editZipCode.setText(_property.location.zipCode);
            }
            if (editZipCode.getText().toString().isEmpty()) {
                editZipCode.setHint(getResources().getString(R.string.STR_ZipCode).toLowerCase(Locale.US));
            }
            editZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        // A location is created here too, so a zip code alone is enough to make
                        // _property.location non-null.
                        if (_property.location == null) {
                            _property.location = new Location();
                        }
                        _property.location.zipCode = v.getText().toString();
                        _hasChanges = true;
                    }
                    return false;
                }
            });
        }

        // map
        TextView txtMapValue = (TextView)findViewById(R.id.txt_map_value);
        if (txtMapValue != null) {
            // Zero for both coordinates means the point has not been set. Otherwise five decimals
            // are shown with Locale.US so the decimal mark is a dot; for example, 12.5 and -3.25
            // show as "12.50000, -3.25000".
            if (_property.location == null || (_property.location.latitude == 0 && _property.location.longitude == 0)) {
                txtMapValue.setText(R.string.STR_NotDefined);
            }
            else {
                txtMapValue.setText(String.format(Locale.US, "%.5f, %.5f", _property.location.latitude, _property.location.longitude));
            }
        }
        LinearLayout layoutMapBtn = (LinearLayout) findViewById(R.id.layout_map_btn);
        if (layoutMapBtn != null) {
            layoutMapBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // openMap passes the current point, if any, and the result comes back under
                    // ACTIVITY_MAP_EDIT.
                    openMap();
                }
            });
        }
    }

    //
    // updateDescription
    //
    private void updateDescription() {

        // language
        TextView txtLanguageValue = (TextView) findViewById(R.id.txt_language_value);
        if (txtLanguageValue != null) {
            // Shows the language name with its icon as the left-hand drawable, from the Name and
            // IconResourceId of _curDescLanguage.
            txtLanguageValue.setText(_curDescLanguage.Name);
            txtLanguageValue.setCompoundDrawablesWithIntrinsicBounds(_curDescLanguage.IconResourceId, 0, 0, 0);
        }
        LinearLayout layoutLanguageBtn = (LinearLayout) findViewById(R.id.layout_language_btn);
        if (layoutLanguageBtn != null) {
            layoutLanguageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // save description in progress before switching language
                    updateDescriptionText();
                    // The language picked in askLanguage becomes _curDescLanguage, and
                    // updateDescription then reloads the editor with that language's text.
                    askLanguage();
                }
            });
        }

        // description
        EditText editDescription = (EditText)findViewById(R.id.edit_description);
        if (editDescription!=null) {
            if (_property.description != null) {
                // Loads the text stored for the current language's Iso code. When there is no
                // description yet, the editor text is not touched.
                editDescription.setText(_property.description.valueForLanguage(_curDescLanguage.Iso));
            }
            if (editDescription.getText().toString().isEmpty()) {
                editDescription.setHint(getResources().getString(R.string.STR_Description).toLowerCase(Locale.US));
            }
            editDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus stores the text under the current language. Together with the
                    // explicit save before switching, this keeps text from ending up under the
                    // wrong language.
                    if (!hasFocus) {
                        updateDescriptionText();
                    }
                }
            });
            editDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        // Done stores the text under the current language; returning false keeps
                        // the keyboard's default handling.
                        updateDescriptionText();
                    }
                    return false;
                }
            });
        }
    }

    //
    // updateBusiness
    //
    private void updateBusiness() {

        // businesses
        _displayBusinesses = _property.buildDisplayBusinesses();
        LinearLayout layoutBusinessEntries = (LinearLayout) findViewById(R.id.layout_business_entries);
        if (layoutBusinessEntries!=null) {
            // A null or empty list hides the container. Its old child views are left in place but
            // are not visible.
            if (_displayBusinesses==null || _displayBusinesses.size()==0) {
                layoutBusinessEntries.setVisibility(View.GONE);
            }
            else {
                layoutBusinessEntries.setVisibility(View.VISIBLE);
                // Clearing first keeps repeated refreshes from stacking copies of the same
                // entries.
                layoutBusinessEntries.removeAllViews();

                // top divider
                View divider = getLayoutInflater().inflate(R.layout.divider, layoutBusinessEntries, false);
                if (divider!=null) {
                    layoutBusinessEntries.addView(divider);
                }

                // value list
                for (Business business: _displayBusinesses) {
                    // Each entry adds a divider under itself. For example, 2 businesses give 5
                    // children: divider, entry, divider, entry, divider.
                    addBusinessEntry(business, layoutBusinessEntries);
                }
            }
        }
        Button btnAddBusiness = (Button) findViewById(R.id.btn_add_business);
        if (btnAddBusiness!=null) {
            btnAddBusiness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addBusiness opens the business editor with no data, which is how a new
                    // business is started.
                    addBusiness();
                }
            });
        }
    }

    //
    // updateDetails
    //
    private void updateDetails() {

        // bedrooms
        EditText editBedrooms = (EditText) findViewById(R.id.edit_bedrooms);
        if (editBedrooms!=null) {
            // Only positive counts are written into the field. Zero shows the hint instead, so an
            // unset count and an explicit zero look the same.
            if (_property.bedrooms > 0) {
                editBedrooms.setText(String.format(Locale.US, "%d", _property.bedrooms));
            }
            else {
                editBedrooms.setHint(getResources().getString(R.string.STR_Bedrooms).toLowerCase(Locale.US));
            }
            editBedrooms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // Text that does not parse, such as "three", leaves bedrooms
                            // unchanged. "3" stores 3 and marks a change.
                            _property.bedrooms = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // interior bedrooms
        EditText editInteriorBedrooms = (EditText) findViewById(R.id.edit_interior_bedrooms);
        if (editInteriorBedrooms!=null) {
            if (_property.interiorBedrooms > 0) {
                // Same display rule as bedrooms: a positive value is shown as digits, otherwise
                // the lowercased hint.
                editInteriorBedrooms.setText(String.format(Locale.US, "%d", _property.interiorBedrooms));
            }
            else {
                editInteriorBedrooms.setHint(getResources().getString(R.string.STR_InteriorBedrooms).toLowerCase(Locale.US));
            }
            editInteriorBedrooms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // Parse failures are ignored here. updateProperty parses the field
                            // again at save time and falls back to 0 there.
                            _property.interiorBedrooms = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // floors
        EditText editFloors = (EditText) findViewById(R.id.edit_floors);
        if (editFloors!=null) {
            if (_property.floors > 0) {
                // Floors follow the same pattern: digits for a positive value, hint otherwise.
                editFloors.setText(String.format(Locale.US, "%d", _property.floors));
            }
            else {
                editFloors.setHint(getResources().getString(R.string.STR_Floors).toLowerCase(Locale.US));
            }
            editFloors.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // A non-numeric entry leaves floors as it was until updateProperty
                            // runs.
                            _property.floors = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // useful area
        EditText editAreaU = (EditText) findViewById(R.id.edit_area_used);
        if (editAreaU!=null) {
            if (_property.usefulArea > 0) {
                // Areas are shown with a " m2" suffix; for example, 120 shows as "120 m2".
                editAreaU.setText(String.format(Locale.US, "%d m2", _property.usefulArea));
            }
            else {
                editAreaU.setHint(getResources().getString(R.string.STR_AreaUsed).toLowerCase(Locale.US));
            }
            editAreaU.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // The Done handler parses the raw text. Text still carrying the " m2"
                            // suffix does not parse and leaves the value unchanged; updateProperty
                            // strips the suffix before parsing when saving.
                            _property.usefulArea = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // total area
        EditText editAreaT = (EditText) findViewById(R.id.edit_area_total);
        if (editAreaT!=null) {
            if (_property.totalArea > 0) {
                // Total area uses the same " m2" display and the same hint fallback for zero.
                editAreaT.setText(String.format(Locale.US, "%d m2", _property.totalArea));
            }
            else {
                editAreaT.setHint(getResources().getString(R.string.STR_AreaTotal).toLowerCase(Locale.US));
            }
            editAreaT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // As with useful area, text with the suffix is not parsed here but is
                            // handled in updateProperty.
                            _property.totalArea = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // plot area
        EditText editAreaP = (EditText) findViewById(R.id.edit_area_plot);
        if (editAreaP!=null) {
            if (_property.plotArea > 0) {
                // Plot area uses the same display rule as the other two areas.
                editAreaP.setText(String.format(Locale.US, "%d m2", _property.plotArea));
            }
            else {
                editAreaP.setHint(getResources().getString(R.string.STR_AreaPlot).toLowerCase(Locale.US));
            }
            editAreaP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // Same parsing behaviour as the other areas: raw text here, suffix
                            // stripped in updateProperty.
                            _property.plotArea = Integer.parseInt(v.getText().toString());
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // conservation
        TextView txtConservationValue = (TextView) findViewById(R.id.txt_conservation_value);
        if (txtConservationValue != null) {
            if (_property.conservation != null && _property.conservation.name != null) {
                // The conservation name is localized through value(this); without a value the row
                // shows a blank.
                txtConservationValue.setText(_property.conservation.name.value(this));
            } else {
                txtConservationValue.setText("");
            }
        }
        LinearLayout layoutConservationBtn = (LinearLayout) findViewById(R.id.layout_conservation_btn);
        if (layoutConservationBtn != null) {
            layoutConservationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askConservation();
                }
            });
        }

        // construction start date
        TextView txtConstStartValue = (TextView) findViewById(R.id.txt_conststartdate_value);
        if (txtConstStartValue != null) {
            // Formatted by Utils.getDateAsString on every refresh, so the date pickers only need
            // to set the field and call updateDetails.
            txtConstStartValue.setText(Utils.getDateAsString(_property.constructionStartDate, false, false));
        }
        LinearLayout layoutConstStartBtn = (LinearLayout) findViewById(R.id.layout_conststartdate_btn);
        if (layoutConstStartBtn != null) {
            layoutConstStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The three date rows each open their own picker, all built the same way.
                    askConstStartDate();
                }
            });
        }

        // construction end date
        TextView txtConstEndValue = (TextView) findViewById(R.id.txt_constenddate_value);
        if (txtConstEndValue != null) {
            txtConstEndValue.setText(Utils.getDateAsString(_property.constructionEndDate, false, false));
        }
        LinearLayout layoutConstEndBtn = (LinearLayout) findViewById(R.id.layout_constenddate_btn);
        if (layoutConstEndBtn != null) {
            layoutConstEndBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askConstEndDate();
                }
            });
        }

        // energy class
        TextView txtEnergyClassValue = (TextView) findViewById(R.id.txt_energyclass_value);
        if (txtEnergyClassValue != null) {
            // Property.getEnergyClassAsText turns the stored index, set by askEnergyClass, into
            // display text.
            txtEnergyClassValue.setText(_property.getEnergyClassAsText(this));
        }
        LinearLayout layoutEnergyClassBtn = (LinearLayout) findViewById(R.id.layout_energyclass_btn);
        if (layoutEnergyClassBtn != null) {
            layoutEnergyClassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    askEnergyClass();
                }
            });
        }

        // energy certification number
        EditText editEnergyNum = (EditText) findViewById(R.id.edit_energynum);
        if (editEnergyNum!=null) {
            editEnergyNum.setText(_property.energyCertNumber);
            // Unlike the numeric fields, the hint is always set; it only shows while the field is
            // empty.
            editEnergyNum.setHint(getResources().getString(R.string.STR_EnergyNum).toLowerCase(Locale.US));
            editEnergyNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId== EditorInfo.IME_ACTION_DONE) {
                        try {
                            // Any text, including an empty string, is accepted as the certificate
                            // number.
                            _property.energyCertNumber = v.getText().toString();
                            _hasChanges = true;
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    return false;
                }
            });
        }

        // energy certification date
        TextView txtEnergyDateValue = (TextView) findViewById(R.id.txt_energydate_value);
        if (txtEnergyDateValue != null) {
            txtEnergyDateValue.setText(Utils.getDateAsString(_property.energyCertDate, false, false));
        }
        LinearLayout layoutEnergyDateBtn = (LinearLayout) findViewById(R.id.layout_energydate_btn);
        if (layoutEnergyDateBtn != null) {
            layoutEnergyDateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The certificate date is picked in askEnergyDate with the same picker pattern
                    // as the construction dates.
                    askEnergyDate();
                }
            });
        }
    }

    //
    // updateFeatures
    //
    private void updateFeatures() {

        // features
        LinearLayout layoutFeatureEntries = (LinearLayout) findViewById(R.id.layout_feature_entries);
        if (layoutFeatureEntries!=null) {
            // Features are listed straight from _property.features, not from a separate snapshot
            // as businesses are. Empty or null hides the container.
            if (_property.features==null || _property.features.size()==0) {
                layoutFeatureEntries.setVisibility(View.GONE);
            }
            else {
                layoutFeatureEntries.setVisibility(View.VISIBLE);
                layoutFeatureEntries.removeAllViews();

                // top divider
                View divider = getLayoutInflater().inflate(R.layout.divider, layoutFeatureEntries, false);
                if (divider!=null) {
                    layoutFeatureEntries.addView(divider);
                }

                // value list
                for (Feature feature : _property.features) {
                    // Each row carries its feature id as a tag, and a tap opens that feature in
                    // the editor.
                    addFeatureEntry(feature, layoutFeatureEntries);
                }
            }
        }
        Button btnAddFeature = (Button) findViewById(R.id.btn_add_feature);
        if (btnAddFeature!=null) {
            btnAddFeature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addFeature checks for a property type and a country before opening the
                    // editor.
                    addFeature();
                }
            });
        }
    }

    //
    // updateLabels
    //
    private void updateLabels() {

        // labels
        LinearLayout layoutLabelEntries = (LinearLayout) findViewById(R.id.layout_label_entries);
        if (layoutLabelEntries!=null) {
            // Labels use the same hide, clear, top divider and per-entry divider scheme as
            // businesses.
            if (_property.labels==null || _property.labels.size()==0) {
                layoutLabelEntries.setVisibility(View.GONE);
            }
            else {
                layoutLabelEntries.setVisibility(View.VISIBLE);
                layoutLabelEntries.removeAllViews();

                // top divider
                View divider = getLayoutInflater().inflate(R.layout.divider, layoutLabelEntries, false);
                if (divider!=null) {
                    layoutLabelEntries.addView(divider);
                }

                // value list
                for (Label label : _property.labels) {
                    // Label rows work as remove buttons: a tap deletes the label instead of
                    // opening an editor.
                    addLabelEntry(label, layoutLabelEntries);
                }
            }
        }

        Button btnAddLabel = (Button) findViewById(R.id.btn_add_label);
        if (btnAddLabel!=null) {
            btnAddLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addLabel offers only the labels that pass its filter, and the chosen one is
                    // added at once.
                    addLabel();
                }
            });
        }
    }

    //
    // updatePortals
    //
    private void updatePortals() {

        // portals
        LinearLayout layoutPortalEntries = (LinearLayout) findViewById(R.id.layout_portal_entries);
        if (layoutPortalEntries!=null) {
            // Portals are listed from the property itself, whatever the user's publishing
            // permission.
            if (_property.portals==null || _property.portals.size()==0) {
                layoutPortalEntries.setVisibility(View.GONE);
            }
            else {
                layoutPortalEntries.setVisibility(View.VISIBLE);
                layoutPortalEntries.removeAllViews();

                // top divider
                View divider = getLayoutInflater().inflate(R.layout.divider, layoutPortalEntries, false);
                if (divider!=null) {
                    layoutPortalEntries.addView(divider);
                }

                // value list
                for (Portal portal : _property.portals) {
                    addPortalEntry(portal, layoutPortalEntries);
                }
            }
        }
        Button btnAddPortal = (Button) findViewById(R.id.btn_add_portal);
        // Without portal-publishing permission the add button is hidden. The existing rows stay
        // visible, but addPortalEntry gives them no remove action.
        if (!_theApp.login.canPublishPortals()) {
            // hide if not supported
            btnAddPortal.setVisibility(View.GONE);
        }
        else if (btnAddPortal!=null) {
            btnAddPortal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addPortal may add more than one portal for a single choice, because of
                    // companion portals.
                    addPortal();
                }
            });
        }
    }

    //
    // updateSecurity
    //
    private void updateSecurity() {
        LinearLayout layoutEveryone = (LinearLayout) findViewById(R.id.layout_everyone);
        LinearLayout layoutOnlyMe = (LinearLayout) findViewById(R.id.layout_onlyme);
        LinearLayout layoutMeOthers = (LinearLayout)findViewById(R.id.layout_meothers);
        TextView txtEveryone = (TextView)findViewById(R.id.txt_everyone);
        TextView txtOnlyMe = (TextView)findViewById(R.id.txt_onlyme);
        TextView txtMeOthers = (TextView)findViewById(R.id.txt_meothers);
        TextView txtDisclaimer = (TextView)findViewById(R.id.txt_disclaimer);
        // All seven views have to be present; if any is missing, the section is left as the layout
        // defines it.
        if (layoutEveryone!=null && layoutOnlyMe!=null && layoutMeOthers!=null && txtEveryone!=null && txtOnlyMe!=null && txtMeOthers!=null && txtDisclaimer!=null) {

            // A null list counts as 0 users. The count alone picks the displayed mode.
            int count = (_property.securityUserIds==null ? 0 : _property.securityUserIds.size());

            // With 0 or 1 users, "everyone" and "only me" can be tapped and the third row is
            // hidden. With 2 or more, the third row and the disclaimer are shown and none of the
            // options can be tapped, so that sharing cannot be changed here.
            if (count <= 1) {
                layoutMeOthers.setVisibility(View.GONE);
                txtDisclaimer.setVisibility(View.GONE);
                txtEveryone.setClickable(true);
                txtEveryone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setSecurityEveryone();
                    }
                });
                txtOnlyMe.setClickable(true);
                txtOnlyMe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setSecurityOnlyMe();
                    }
                });
            }
            else {
                layoutMeOthers.setVisibility(View.VISIBLE);
                txtDisclaimer.setVisibility(View.VISIBLE);
                txtEveryone.setClickable(false);
                txtOnlyMe.setClickable(false);
                txtMeOthers.setClickable(false);
            }

            // The checkmark goes on the right-hand drawable: 0 users marks "everyone", 1 marks
            // "only me", and 2 or more marks "me and others".
            if (count==0) {
                txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else if (count==1) {
                txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else {
                txtEveryone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtOnlyMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtMeOthers.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
            }
        }
    }

    //
    // askMasterPropertyType
    //
    private void askMasterPropertyType() {
        // Every metadata picker needs the application's metaDataWorker; without it only an error
        // toast is shown.
        if (_theApp.metaDataWorker == null) {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        }
        else {
            // get and validate data
            final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataMasterPropertyType, 0);
            if (objects==null || objects.size()==0) {
                // should not happen
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            }
            else {
                // Build names list
                CharSequence[] labelNames = new CharSequence[objects.size()];
                // Names are built in the same order as objects, so the index passed to onClick
                // maps back to the same object. An entry without a name shows N/A.
                for (int i = 0; i < objects.size(); i++) {
                    MasterPropertyType object = (MasterPropertyType) objects.get(i);
                    if (object.name != null) {
                        labelNames[i] = object.name.value(this);
                    } else {
                        labelNames[i] = getResources().getString(R.string.STR_NA);
                    }
                }

                // selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.STR_PropertyType));
                builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        // ask sub property type
                        MasterPropertyType master = (MasterPropertyType)objects.get(item);
                        // Nothing is stored at this step; closing the second dialog leaves the
                        // current type and master id unchanged.
                        askPropertyType(master.masterPropertyTypeId);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //
    // askPropertyType
    //
    private void askPropertyType(final int parentId) {
        if (_theApp.metaDataWorker == null) {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        }
        else {
            // get and validate data
            final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataPropertyType, parentId);
            // The second list is fetched using the chosen master id as its parent, so it only
            // holds types of that category.
            if (objects==null || objects.size()==0) {
                // should not happen
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            }
            else {
                // Build names list
                CharSequence[] labelNames = new CharSequence[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    PropertyType object = (PropertyType) objects.get(i);
                    if (object.name != null) {
                        labelNames[i] = object.name.value(this);
                    } else {
                        labelNames[i] = getResources().getString(R.string.STR_NA);
                    }
                }

                // selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.STR_PropertyType));
                builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        // The master id is stored together with the type, so the pair stays
                        // consistent for addFeature and the feature editor.
                        _masterPropertyTypeId = parentId;
                        _property.propertyType = (PropertyType) objects.get(item);
                        _hasChanges = true;
                        // updateGeneral shows the new type name; the features already on the
                        // property are not revisited.
                        updateGeneral();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //
    // askAvailability
    //
    private void askAvailability() {
        if (_theApp.metaDataWorker == null) {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        }
        else {
            // get and validate data
            final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataAvailability, 0);
            if (objects==null || objects.size()==0) {
                // should not happen
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            }
            else {
                // Build names list
                CharSequence[] labelNames = new CharSequence[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    // Same parallel name list as the other metadata pickers, with N/A for entries
                    // without a name.
                    Availability object = (Availability) objects.get(i);
                    if (object.name != null) {
                        labelNames[i] = object.name.value(this);
                    } else {
                        labelNames[i] = getResources().getString(R.string.STR_NA);
                    }
                }

                // selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.STR_Availability));
                builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        // The chosen Availability object is stored as it is, and its color is used
                        // when updateGeneral redraws the text.
                        _property.availability = (Availability)objects.get(item);
                        _hasChanges = true;
                        updateGeneral();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //
    // askCondition
    //
    private void askCondition() {
        if (_theApp.metaDataWorker == null) {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        }
        else {
            // get and validate data
            final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataCondition, 0);
            if (objects==null || objects.size()==0) {
                // should not happen
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            }
            else {
                // Build names list
                CharSequence[] labelNames = new CharSequence[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    // Names are built by index in the same order as the condition objects.
                    Condition object = (Condition) objects.get(i);
                    if (object.name != null) {
                        labelNames[i] = object.name.value(this);
                    } else {
                        labelNames[i] = getResources().getString(R.string.STR_NA);
                    }
                }

                // selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.STR_Condition));
                builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        // canCommit only checks that the condition id is not negative, so any
                        // condition picked here satisfies the save check.
                        _property.condition = (Condition)objects.get(item);
                        _hasChanges = true;
                        updateGeneral();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //
    // askLocation
    //
    private void askLocation(LocationLevel level) {
        // Levels go country, district, municipality, civil parish, zone, and each needs the level
        // above it. For example, tapping municipality with no district shows a toast instead of a
        // list.
        if (level==LocationLevel.levelDistrict && (_property.location==null || _property.location.country==null)) {
            Toast.makeText(this, R.string.STR_SelectCountryFirst, Toast.LENGTH_LONG).show();
        }
        else if (level==LocationLevel.levelMunicipality && (_property.location==null || _property.location.district==null)) {
            Toast.makeText(this, R.string.STR_SelectDistrictFirst, Toast.LENGTH_LONG).show();
        }
        else if (level==LocationLevel.levelCivilParish && (_property.location==null || _property.location.municipality==null)) {
            Toast.makeText(this, R.string.STR_SelectMunicipalityFirst, Toast.LENGTH_LONG).show();
        }
        else if (level==LocationLevel.levelZone && (_property.location==null || _property.location.civilParish==null)) {
            Toast.makeText(this, R.string.STR_SelectCivilParishFirst, Toast.LENGTH_LONG).show();
        }
        else {
            // The country level has no parent and asks for parent id 0. Every other level uses the
            // locationId of the level directly above it.
            int parentId = 0;
            if (level==LocationLevel.levelDistrict) {
                parentId = _property.location.country.locationId;
            }
            else if (level==LocationLevel.levelMunicipality) {
                parentId = _property.location.district.locationId;
            }
            else if (level==LocationLevel.levelCivilParish) {
                parentId = _property.location.municipality.locationId;
            }
            else if (level==LocationLevel.levelZone) {
                parentId = _property.location.civilParish.locationId;
            }
            // The progress dialog cannot be cancelled. Both onLocationResults and onLocationFailed
            // close it, so one of them has to be called for the screen to become usable again.
            showWorking(true, getResources().getString(R.string.STR_Loading));
            LocationWorker worker = new LocationWorker();
            // Registers this activity to receive onLocationResults or onLocationFailed for this
            // request.
            worker.setListener(this, this);
            worker.getLocations(parentId, level);
        }
    }

    //
    // openMap
    //
    private void openMap() {
        Intent map = new Intent(getApplicationContext(), MapEditActivity.class);
        map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current point is passed only when it is set. Otherwise the map opens without a
        // position, and its result is handled under ACTIVITY_MAP_EDIT.
        if (_property.location!=null && (_property.location.latitude!=0.0 || _property.location.longitude!=0.0)) {
            map.putExtra("IntentExtraLatitude", _property.location.latitude);
            map.putExtra("IntentExtraLongitude", _property.location.longitude);

        }
        startActivityForResult(map, Constants.ACTIVITY_MAP_EDIT);
        // Passing 0 for both animations turns off the transition; the child editor methods do the
        // same.
        overridePendingTransition(0, 0);
    }

    //
    // askConservation
    //
    private void askConservation() {
        if (_theApp.metaDataWorker == null) {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        }
        else {
            // get and validate data
            final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataConservation, 0);
            if (objects==null || objects.size()==0) {
                // should not happen
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            }
            else {
                // Build names list
                CharSequence[] labelNames = new CharSequence[objects.size()];
                for (int i = 0; i < objects.size(); i++) {
                    // Conservation names are built by index in the same order as the objects, with
                    // N/A for a missing name.
                    Conservation object = (Conservation) objects.get(i);
                    if (object.name != null) {
                        labelNames[i] = object.name.value(this);
                    } else {
                        labelNames[i] = getResources().getString(R.string.STR_NA);
                    }
                }

                // selection dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.STR_Conservation));
                builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        _property.conservation = (Conservation)objects.get(item);
                        _hasChanges = true;
                        // Conservation is shown in the details section, so that section is the one
                        // redrawn.
                        updateDetails();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    //
    // askLanguage
    //
    private void askLanguage() {
        // get and validate data
        if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.languages == null || _theApp.login.application.languages.size() == 0) {
            // should not happen
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
        } else {
            // Only languages configured for the application are offered; without a login or with
            // no languages an error toast is shown.
            final ArrayList<Language> languages = _theApp.login.application.languages;

            // Build names list
            CharSequence[] langNames = new CharSequence[languages.size()];
            for (int i = 0; i < languages.size(); i++) {
                langNames[i] = languages.get(i).Name;
            }

            // selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.STR_Language));
            builder.setItems(langNames, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    // The text in progress was already stored under the old language by the click
                    // handler, so switching here cannot move it to the new one.
                    _curDescLanguage = languages.get(item);
                    updateDescription();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //
    // askEnergyClass
    //
    private void askEnergyClass() {
        // The order of this array defines the stored values: index 0 is none, 1 is A+, 3 is B, 10
        // is exempt and 11 is in evaluation.
        CharSequence[] labelNames = {
                getResources().getString(R.string.STR_EnergyNone),
                getResources().getString(R.string.STR_EnergyAPlus),
                getResources().getString(R.string.STR_EnergyA),
                getResources().getString(R.string.STR_EnergyB),
                getResources().getString(R.string.STR_EnergyBMinus),
                getResources().getString(R.string.STR_EnergyC),
                getResources().getString(R.string.STR_EnergyD),
                getResources().getString(R.string.STR_EnergyE),
                getResources().getString(R.string.STR_EnergyF),
                getResources().getString(R.string.STR_EnergyG),
                getResources().getString(R.string.STR_EnergyExempt),
                getResources().getString(R.string.STR_EnergyInEval)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.STR_EnergyClass));
        builder.setItems(labelNames, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int item) {
                // The list position itself is stored; for example, picking B stores 3.
                // getEnergyClassAsText reads the same index back.
                _property.energyClass = item;
                _hasChanges = true;
                updateDetails();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //
    // askConstStartDate
    //
    private void askConstStartDate() {
        // The picker opens on today's date unless a stored date replaces it below.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A new Calendar is built from now, so the stored date keeps the current time of
                // day; monthOfYear is zero-based, so March arrives as 2.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                _property.constructionStartDate = calendar.getTime();
                _hasChanges = true;
                updateDetails();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dlg.setTitle(R.string.STR_ConstStart);
        // When a start date already exists, the picker is moved to it before it is shown.
        if (_property.constructionStartDate!=null) {
            calendar.setTime(_property.constructionStartDate);
            dlg.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dlg.show();
    }

    //
    // askConstEndDate
    //
    private void askConstEndDate() {
        // Same pattern as the start date: open on today, or on the stored end date if there is
        // one.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Stores the end date with the current time of day. No order against the start
                // date is checked.
                _property.constructionEndDate = calendar.getTime();
                _hasChanges = true;
                updateDetails();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dlg.setTitle(R.string.STR_ConstEnd);
        if (_property.constructionEndDate!=null) {
            calendar.setTime(_property.constructionEndDate);
            dlg.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dlg.show();
    }

    //
    // askEnergyDate
    //
    private void askEnergyDate() {
        // The certificate date picker follows the same steps as the construction date pickers.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The picked day is stored with the current time of day and shown through
                // updateDetails.
                _property.energyCertDate = calendar.getTime();
                _hasChanges = true;
                updateDetails();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dlg.setTitle(R.string.STR_EnergyDate);
        if (_property.energyCertDate!=null) {
            calendar.setTime(_property.energyCertDate);
            dlg.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dlg.show();
    }

    //
    // addBusiness
    //
    private void addBusiness() {
        // No business extra is sent, so the editor starts empty. Its result comes back under
        // ACTIVITY_BUSINESS_EDIT.
        Intent businessEdit = new Intent(getApplicationContext(), BusinessEditActivity.class);
        businessEdit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(businessEdit, Constants.ACTIVITY_BUSINESS_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    // addBusinessEntry
    //
    private void addBusinessEntry(Business business, LinearLayout layout) {
        // A null business or layout adds nothing, which keeps the divider pattern intact.
        if (business==null || layout==null) {
            return;
        }

        // new business entry
        LinearLayout newEntry = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
        if (newEntry != null) {
            // name
            TextView txtTitle = (TextView) newEntry.findViewById(R.id.txt_title);
            if (txtTitle != null) {
                if (business.name != null) {
                    txtTitle.setText(business.name.value(this));
                } else {
                    txtTitle.setText(R.string.STR_Business);
                }
            }
            // value
            TextView txtValue = (TextView) newEntry.findViewById(R.id.txt_value);
            if (txtValue != null) {
                if (business.prices!=null && business.prices.size()>0) {
                    // Only the first price is shown in the row; a business without prices shows
                    // N/A.
                    txtValue.setText(business.prices.get(0).getValueAsString(this));
                }
                else {
                    txtValue.setText(R.string.STR_NA);
                }
            }
            // id
            newEntry.setTag(R.id.TAG_VIEW_BUSINESS_ID, business.businessId);

            // click event
            newEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds an Integer set from businessId and is unboxed here.
                    int businessId = (int)v.getTag(R.id.TAG_VIEW_BUSINESS_ID);
                    openBusiness(businessId);
                }
            });

            // add entry to layout
            layout.addView(newEntry);

            // add a divider under entry
            View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
            if (divider!=null) {
                layout.addView(divider);
            }
        }
    }

    //
    // openBusiness
    //
    private void openBusiness(int businessId) {
        Intent businessEdit = new Intent(getApplicationContext(), BusinessEditActivity.class);
        businessEdit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tapped id is looked up in _displayBusinesses. If it is not found, no business extra
        // is sent and the editor opens as if for a new business.
        if (_displayBusinesses!=null) {
            for (Business business : _displayBusinesses) {
                if (business.businessId==businessId) {
                    // edit the business
                    businessEdit.putExtra("IntentExtraBusiness", business.getAsJson());
                    break;
                }
            }
        }
        startActivityForResult(businessEdit, Constants.ACTIVITY_BUSINESS_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    // addFeature
    //
    private void addFeature() {
        // The feature editor needs both a master property type and a country, and the checks run
        // in that order. For example, with a type chosen but no country, the country toast is
        // shown.
        if (_property.propertyType==null || _masterPropertyTypeId<=0) {
            Toast.makeText(this, R.string.STR_SelectPropertyTypeFirst, Toast.LENGTH_LONG).show();
        }
        else if (_property.location==null || _property.location.country==null) {
            Toast.makeText(this, R.string.STR_SelectCountryFirst, Toast.LENGTH_LONG).show();
        }
        else {
            Intent featureEdit = new Intent(getApplicationContext(), FeatureEditActivity.class);
            featureEdit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            featureEdit.putExtra("IntentExtraMasterPropertyTypeId", _masterPropertyTypeId);
            // The country's locationId is passed so the editor can offer features for that
            // country.
            featureEdit.putExtra("IntentExtraCountryId", _property.location.country.locationId);
            startActivityForResult(featureEdit, Constants.ACTIVITY_FEATURE_EDIT);
            overridePendingTransition(0, 0);
        }
    }

    //
    // addFeatureEntry
    //
    private void addFeatureEntry(Feature feature, LinearLayout layout) {
        if (feature==null || layout==null) {
            return;
        }

        // new feature entry
        LinearLayout newEntry = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
        if (newEntry != null) {
            // name
            TextView txtTitle = (TextView) newEntry.findViewById(R.id.txt_title);
            if (txtTitle != null) {
                if (feature.name != null) {
                    txtTitle.setText(feature.name.value(this));
                } else {
                    txtTitle.setText(R.string.STR_Feature);
                }
            }
            // value
            TextView txtValue = (TextView) newEntry.findViewById(R.id.txt_value);
            if (txtValue != null) {
                txtValue.setText(feature.value);
            }
            // id
            newEntry.setTag(R.id.TAG_VIEW_FEATURE_ID, feature.featureId);

            // click event
            newEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int featureId = (int)v.getTag(R.id.TAG_VIEW_FEATURE_ID);
                    openFeature(featureId);
                }
            });

            // add entry to layout
            layout.addView(newEntry);

            // add a divider under entry
            View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
            if (divider!=null) {
                layout.addView(divider);
            }
        }
    }

    //
    // openFeature
    //
    private void openFeature(int featureId) {
        Intent featureEdit = new Intent(getApplicationContext(), FeatureEditActivity.class);
        featureEdit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Sends the same master id and country as addFeature and reads the country without
        // checking it. Rows only exist once features were added, which needs a country.
        featureEdit.putExtra("IntentExtraMasterPropertyTypeId", _masterPropertyTypeId);
        featureEdit.putExtra("IntentExtraCountryId", _property.location.country.locationId);
        if (_property.features!=null) {
            for (Feature feature : _property.features) {
                // The matching feature's JSON is sent for editing. Without a match the editor gets
                // no feature and starts empty.
                if (feature.featureId==featureId) {
                    // edit the feature
                    featureEdit.putExtra("IntentExtraFeature", feature.getAsJson());
                    break;
                }
            }
        }
        startActivityForResult(featureEdit, Constants.ACTIVITY_FEATURE_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    // addLabel
    //
    private void addLabel() {
        // A missing login, a missing application or an empty label list leads to the "no labels"
        // toast instead of a dialog.
        if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.labels == null || _theApp.login.application.labels.size()==0) {
            Toast.makeText(this, R.string.STR_NoLabelsAvailable, Toast.LENGTH_LONG).show();
        }
        else {
            // filter available labels
            final ArrayList<Label> labels = new ArrayList<>();
            for (Label label : _theApp.login.application.labels) {
                // A label is offered when it is not a system label, or when it is a system label
                // that is public, and only if it applies to the property object type. For example,
                // a non-public system label is left out.
                if (!label.isSystem || label.isPublic) {
                    if (label.objectTypeId == ObjectType.objectTypeProperty.getValue()) {
                        labels.add(label);
                    }
                }
            }

            // Build names list
            CharSequence[] labelNames = new CharSequence[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                labelNames[i] = labels.get(i).name;
            }

            // selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.STR_SelectLabel));
            builder.setItems(labelNames, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    // The index maps into the filtered list, not the application's full list.
                    _property.addLabel(labels.get(item));
                    _hasChanges = true;
                    updateLabels();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //
    // addLabelEntry
    //
    private void addLabelEntry(Label label, LinearLayout layout) {
        if (label==null || layout==null) {
            return;
        }

        // new label entry
        LinearLayout newEntry = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
        if (newEntry != null) {
            // name
            TextView txtTitle = (TextView) newEntry.findViewById(R.id.txt_title);
            if (txtTitle != null) {
                txtTitle.setText(label.name);
            }
            // value
            TextView txtValue = (TextView) newEntry.findViewById(R.id.txt_value);
            if (txtValue != null) {
                txtValue.setText("");
                // An empty value with a close icon marks the row as removable.
                txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            }
            // id
            newEntry.setTag(R.id.TAG_VIEW_LABEL_ID, label.labelId);

            // click event
            newEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int labelId = (int)v.getTag(R.id.TAG_VIEW_LABEL_ID);
                    // A tap removes the label at once, without asking for confirmation.
                    removeLabel(labelId);
                }
            });

            // add entry to layout
            layout.addView(newEntry);

            // add a divider under entry
            View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
            if (divider!=null) {
                layout.addView(divider);
            }
        }
    }

    //
    // removeLabel
    //
    private void removeLabel(int labelId) {
        // Rebuilding the labels section removes the tapped row from the screen.
        _property.deleteLabel(labelId);
        _hasChanges = true;
        updateLabels();
    }

    //
    // addPortal
    //
    private void addPortal() {
        if (_theApp.login == null || _theApp.login.application == null || _theApp.login.application.portals == null || _theApp.login.application.portals.size()==0) {
            Toast.makeText(this, R.string.STR_NoPortalsAvailable, Toast.LENGTH_LONG).show();
        }
        else {
            // filter available portals
            final ArrayList<Portal> portals = new ArrayList<>();
            for (Portal portal : _theApp.login.application.portals) {
                // Only portals that are active, selectable and not hidden are offered.
                if (portal.isActive && portal.isSelectable && !portal.isHidden) {
                    // add visible
                    portals.add(portal);
                }
            }

            // Build names list
            CharSequence[] portalNames = new CharSequence[portals.size()];
            for (int i = 0; i < portals.size(); i++) {
                portalNames[i] = portals.get(i).name;
            }

            // selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.STR_Portals));
            builder.setItems(portalNames, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    Portal newPortal = portals.get(item);
                    // A portal is refused when its published count has reached its limit. For
                    // example, with a limit of 10, 10 published is refused and 9 is accepted.
                    if (newPortal.publishedProperties>=newPortal.limit) {
                        Toast.makeText(_this, _this.getResources().getString(R.string.STR_PortalLimitExceeded), Toast.LENGTH_LONG).show();
                    }
                    else {
                        _property.addPortal(newPortal);

                        // check if this portal requires another portal selection
                        for (Portal portal : _theApp.login.application.portals) {
                            // Skips the chosen portal itself, in case it points at its own id.
                            if (portal.portalId != newPortal.portalId && portal.selectIfPortalId == newPortal.portalId) {
                                // only check if active, selectable and not hidden
                                if (portal.isActive && portal.isSelectable && !portal.isHidden) {
                                    // only add the portal if has not exceed limit
                                    if (portal.publishedProperties < portal.limit) {
                                        _property.addPortal(portal);
                                    }
                                }
                            }
                        }

                        _hasChanges = true;
                        updatePortals();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //
    // addPortalEntry
    //
    private void addPortalEntry(Portal portal, LinearLayout layout) {
        if (portal==null || layout==null) {
            return;
        }

        // new portal entry
        LinearLayout newEntry = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
        if (newEntry != null) {
            // name
            TextView txtTitle = (TextView) newEntry.findViewById(R.id.txt_title);
            if (txtTitle != null) {
                txtTitle.setText(portal.name);
            }
            // value
            TextView txtValue = (TextView) newEntry.findViewById(R.id.txt_value);
            if (txtValue != null) {
                txtValue.setText("");
                // hide delete icon if user can't publish to portals
                txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, _theApp.login.canPublishPortals() ? R.drawable.ic_close : 0, 0);
            }
            // id
            newEntry.setTag(R.id.TAG_VIEW_PORTAL_ID, portal.portalId);

            // click event
            if (_theApp.login.canPublishPortals()) {
                newEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int portalId = (int) v.getTag(R.id.TAG_VIEW_PORTAL_ID);
                        removePortal(portalId);
                    }
                });
            }

            // add entry to layout
            layout.addView(newEntry);

            // add a divider under entry
            View divider = getLayoutInflater().inflate(R.layout.divider, layout, false);
            if (divider!=null) {
                layout.addView(divider);
            }
        }
    }

    //
    // removePortal
    //
    private void removePortal(int portalId) {
        // The portals section is rebuilt from the property after the removal.
        _property.deletePortal(portalId);
        _hasChanges = true;
        updatePortals();
    }

    //
    // setSecurityEveryone
    //
    private void setSecurityEveryone() {
        // Applies only to a property id of zero or below, or to a list of at most one user. An
        // empty list is what updateSecurity shows as "everyone".
        if (_property.propertyId<=0 || _property.securityUserIds==null || _property.securityUserIds.size()<=1) {
            // can change security for new or every one that's not set for me and someone else - set to everyone
            _property.securityUserIds = new ArrayList<>();
            _hasChanges = true;
            updateSecurity();
        }
    }

    //
    // setSecurityOnlyMe
    //
    private void setSecurityOnlyMe() {
        if (_property.propertyId<=0 || _property.securityUserIds==null || _property.securityUserIds.size()<=1) {
            // can change security for new or every one that's not set for me and someone else - set to only me
            if (_theApp.login != null) {
                _property.securityUserIds = new ArrayList<>();
                // A single entry holding the current user's security user id is what
                // updateSecurity shows as "only me". Nothing happens without a login.
                _property.securityUserIds.add(_theApp.login.securityUserId);
                _hasChanges = true;
                updateSecurity();
            }
        }
    }

    //
    // confirmCancel
    //
    private void confirmCancel() {
        // With no property or no changes there is nothing to lose, so the screen closes without a
        // dialog.
        if (_property==null || !_hasChanges) {
            // nothing to loose
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // confirm loose changes
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.STR_WillLooseChanges);
        builder.setTitle(R.string.STR_CancelEdit);
        builder.setPositiveButton(R.string.STR_Yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                setResult(RESULT_CANCELED);
                // Discarding finishes with RESULT_CANCELED, the same result the caller gets from
                // the no-changes path.
                finish();
            }

        });
        // A null listener just closes the dialog and keeps the screen open with its edits.
        builder.setNegativeButton(R.string.STR_No, null);
        AlertDialog confirm = builder.create();
        confirm.show();
    }

    //
    // updateProperty
    //
    private void updateProperty() {

        // reference
        String reference = "";
        // Each field is read from its view; a missing view is treated as an empty string or as 0.
        EditText editReference = (EditText) findViewById(R.id.edit_reference);
        if (editReference!=null) {
            reference = editReference.getText().toString();
        }
        // The reference is replaced, and a change marked, only when the text differs from the
        // stored value.
        if (!reference.equals(_property.reference)) {
            _property.reference = reference;
            _hasChanges = true;
        }

        // address
        String address = "";
        EditText editAddress = (EditText) findViewById(R.id.edit_address);
        if (editAddress!=null) {
            address = editAddress.getText().toString();
        }
        // With no location yet, this branch always runs and creates one, so a new property gets a
        // location and _hasChanges becomes true even if nothing was typed.
        if (_property.location==null || !_property.location.address.equals(address)) {
            if (_property.location==null) {
                _property.location = new Location();
            }
            _property.location.address = address;
            _hasChanges = true;
        }

        // zipcode
        String zipCode = "";
        EditText editZipCode = (EditText) findViewById(R.id.edit_zipcode);
        if (editZipCode!=null) {
            zipCode = editZipCode.getText().toString();
        }
        // The zip code is compared and stored in the same way as the address.
        if (_property.location==null || !_property.location.zipCode.equals(zipCode)) {
            if (_property.location==null) {
                _property.location = new Location();
            }
            _property.location.zipCode = zipCode;
            _hasChanges = true;
        }

        // description
        String description = "";
        EditText editDescription = (EditText) findViewById(R.id.edit_description);
        if (editDescription!=null) {
            description = editDescription.getText().toString();
        }
        // The editor text is compared against value(this), but it is stored under
        // _curDescLanguage.Iso, so the comparison and the write can refer to different languages.
        if (_property.description==null || _property.description.value(this) == null || !_property.description.value(this).equals(description)) {
            if (_property.description==null) {
                _property.description = new MLSString();
            }
            _property.description.setValue(description, _curDescLanguage.Iso);
            _hasChanges = true;
        }

        // bedrooms
        int bedrooms = 0;
        EditText editBedrooms = (EditText) findViewById(R.id.edit_bedrooms);
        // An empty field counts as 0, and so does text that fails to parse. For example, clearing
        // the bedrooms field sets bedrooms to 0 and marks a change.
        if (editBedrooms!=null && !editBedrooms.getText().toString().isEmpty()) {
            try {
                bedrooms  =Integer.parseInt(editBedrooms.getText().toString());
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.bedrooms != bedrooms) {
            _property.bedrooms = bedrooms;
            _hasChanges = true;
        }

        // interior bedrooms
        int interiorBedrooms = 0;
        EditText editInteriorBedrooms = (EditText) findViewById(R.id.edit_interior_bedrooms);
        // Same rule as bedrooms: empty or unparseable text becomes 0.
        if (editInteriorBedrooms!=null && !editInteriorBedrooms.getText().toString().isEmpty()) {
            try {
                interiorBedrooms = Integer.parseInt(editInteriorBedrooms.getText().toString());
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.interiorBedrooms != interiorBedrooms) {
            _property.interiorBedrooms = interiorBedrooms;
            _hasChanges = true;
        }

        // floors
        int floors = 0;
        EditText editFloors = (EditText) findViewById(R.id.edit_floors);
        // Floors use the same rule: empty or unparseable text becomes 0.
        if (editFloors!=null && !editFloors.getText().toString().isEmpty()) {
            try {
                floors = Integer.parseInt(editFloors.getText().toString());
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.floors != floors) {
            _property.floors = floors;
            _hasChanges = true;
        }

        // useful area
        int areaU = 0;
        EditText editAreaU = (EditText) findViewById(R.id.edit_area_used);
        if (editAreaU!=null && !editAreaU.getText().toString().isEmpty()) {
            try {
                // The display suffix is stripped before parsing; for example, "120 m2" becomes
                // "120" and then 120.
                areaU = Integer.parseInt(editAreaU.getText().toString().replace(" m2",""));
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.usefulArea!= areaU) {
            _property.usefulArea = areaU;
            _hasChanges = true;
        }

        // total area
        int areaT = 0;
        EditText editAreaT = (EditText) findViewById(R.id.edit_area_total);
        if (editAreaT!=null && !editAreaT.getText().toString().isEmpty()) {
            try {
                // Total area strips " m2" the same way before parsing.
                areaT = Integer.parseInt(editAreaT.getText().toString().replace(" m2",""));
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.totalArea!= areaT) {
            _property.totalArea = areaT;
            _hasChanges = true;
        }

        // plot area
        int areaP = 0;
        EditText editAreaP = (EditText) findViewById(R.id.edit_area_plot);
        if (editAreaP!=null && !editAreaP.getText().toString().isEmpty()) {
            try {
                // Plot area strips " m2" the same way; text that still fails to parse becomes 0.
                areaP = Integer.parseInt(editAreaP.getText().toString().replace(" m2",""));
            }
            catch (Exception e) {
                // Ignore
            }
        }
        if (_property.plotArea!= areaP) {
            _property.plotArea = areaP;
            _hasChanges = true;
        }

    }

    //
    // showWorking
    //
    private void showWorking(Boolean show, String message) {
        // The dialog is built once and reused for every later lookup.
        if (_progress==null) {
            // create dialog
            _progress = new ProgressDialog(this);
            _progress.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user cannot dismiss it while a lookup is
            // running.
            _progress.setCancelable(false);
        }
        if (show) {
            // If the dialog is already showing, it stays as it is and its message is not replaced.
            if (!_progress.isShowing()) {
                _progress.setMessage(message);
                _progress.show();
            }
        }
        else {
            // Dismiss is called even if the dialog is not showing.
            _progress.dismiss();
        }
    }

    //
    // setLocation
    //
    private void setLocation(Location location, LocationLevel level) {

        if (_property.location==null) {
            _property.location = new Location();
        }

        // The top-level id and name always follow the most recent pick at any level. canCommit
        // relies on this id being nonzero.
        _property.location.locationId = location.locationId;
        _property.location.name = location.name;
        // Coordinates are copied only when both are nonzero, unlike the map result, which needs
        // only one. This keeps an existing point from being overwritten with zero.
        if (location.latitude != 0 && location.longitude != 0) {
            // use location sent back if valid
            _property.location.latitude = location.latitude;
            _property.location.longitude = location.longitude;
        }
        // Picking a level clears every level below it. For example, a new district keeps the
        // country and clears municipality, civil parish and zone.
        switch (level) {
            case levelCountry:
                _property.location.country = location;
                _property.location.district = null;
                _property.location.municipality = null;
                _property.location.civilParish = null;
                _property.location.zone = null;
                break;
            case levelDistrict:
                _property.location.district = location;
                _property.location.municipality = null;
                _property.location.civilParish = null;
                _property.location.zone = null;
                break;
            case levelMunicipality:
                _property.location.municipality = location;
                _property.location.civilParish = null;
                _property.location.zone = null;
                break;
            case levelCivilParish:
                _property.location.civilParish = location;
                _property.location.zone = null;
                break;
            case levelZone:
                _property.location.zone = location;
                break;
        }
        _hasChanges = true;
        // The location section is redrawn so the cleared levels show blank.
        updateLocation();
    }

    //
    // addImageCamera
    //
    private void addImageCamera() {
        Intent images = new Intent(getApplicationContext(), ImagesEditActivity.class);
        images.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both the current media list and the pending deletions are sent. The image editor returns
        // both under the same keys with request code ACTIVITY_IMAGES_EDIT.
        images.putExtra("IntentExtraMedias", _property.getMediasAsJson());
        images.putExtra("IntentExtraMediasToDelete", _property.getMediasToDeleteAsJson());
        // This flag asks the image editor to start adding from the camera; the media lists are
        // sent so the editor works on the full current state.
        images.putExtra("IntentExtraAddFromCamera",true);
        startActivityForResult(images, Constants.ACTIVITY_IMAGES_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    // addImageGallery
    //
    private void addImageGallery() {
        Intent images = new Intent(getApplicationContext(), ImagesEditActivity.class);
        images.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        images.putExtra("IntentExtraMedias", _property.getMediasAsJson());
        images.putExtra("IntentExtraMediasToDelete", _property.getMediasToDeleteAsJson());
        // Same extras as the camera path, with the gallery flag instead.
        images.putExtra("IntentExtraAddFromGallery",true);
        startActivityForResult(images, Constants.ACTIVITY_IMAGES_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    // openImages
    //
    private void openImages() {
        Intent images = new Intent(getApplicationContext(), ImagesEditActivity.class);
        images.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        images.putExtra("IntentExtraMedias", _property.getMediasAsJson());
        images.putExtra("IntentExtraMediasToDelete", _property.getMediasToDeleteAsJson());
        // No add flag is sent, so the editor opens on the existing images only.
        startActivityForResult(images, Constants.ACTIVITY_IMAGES_EDIT);
        overridePendingTransition(0, 0);
    }

    //
    //canCommit
    //
    private boolean canCommit() {

        // must check for required fields before saving changes to database
        boolean result = true;

        // The checks run in this order and only the first failure is reported; its picker opens so
        // the user can fill the missing field.
        if (_property.propertyType == null || _property.propertyType.propertyTypeId == 0) {
            Toast.makeText(this, R.string.STR_SelectPropertyType, Toast.LENGTH_LONG).show();
            result = false;
            askMasterPropertyType();
        }
        else if (_property.condition == null || _property.condition.conditionId < 0) {
            Toast.makeText(this, R.string.STR_SelectCondition, Toast.LENGTH_LONG).show();
            result = false;
            askCondition();
        }
        else if (_property.location==null || _property.location.locationId==0) {
            Toast.makeText(this, R.string.STR_SelectLocation, Toast.LENGTH_LONG).show();
            result = false;
            askLocation(LocationLevel.levelCountry);
        }

        // OK saves only when this returns true; otherwise the screen stays open with the picker
        // that was opened.
        return result;
    }

    //
    // updateDescriptionText
    //
    private void updateDescriptionText() {
        // save language description
        EditText editDescription = (EditText) findViewById(R.id.edit_description);
        if (editDescription!=null) {
            if (_property.description==null) {
                _property.description = new MLSString();
            }
            // The text is stored under the current language's Iso code. Callers run this before
            // _curDescLanguage changes.
            _property.description.setValue(editDescription.getText().toString(), _curDescLanguage.Iso);
            // A change is marked whenever the field exists, even if the text is unchanged, so a
            // focus change alone is enough to trigger the cancel confirmation.
            _hasChanges = true;
        }
    }

    ///////////////////////////////////////////////////
    // Callbacks
    ///////////////////////////////////////////////////

    //
    // onLocationResults
    //
    @Override
    public void onLocationResults(final ArrayList<Location> locations, int parentId, final LocationLevel level) {
        // Closes the progress dialog first, whatever the outcome.
        showWorking(false, "");
        // A null list is reported as a loading error, while an empty list is reported as "no
        // locations available".
        if (locations==null) {
            Toast.makeText(this, R.string.STR_ErrorLocationList, Toast.LENGTH_LONG).show();
        }
        else if (locations.size()==0) {
            Toast.makeText(this, R.string.STR_NoLocationsAvailable, Toast.LENGTH_LONG).show();
        }
        else {
            // Build names list
            CharSequence[] names = new CharSequence[locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                Location location = locations.get(i);
                // Names follow the list order, so the clicked index maps back to the same
                // Location.
                names[i] = location.name;
            }

            // The title defaults to N/A and is replaced by the name of the level that was
            // requested.
            int titleResId = R.string.STR_NA;
            switch (level) {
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

            // selection dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(titleResId));
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    // The level comes from the callback, so the pick is stored at the level that
                    // was requested in askLocation.
                    setLocation(locations.get(item), level);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //
    // onLocationFailed
    //
    @Override
    public void onLocationFailed(int parentId, LocationLevel level) {
        // The progress dialog is closed and the same error toast as for a null list is shown; no
        // location is changed.
        showWorking(false, "");
        Toast.makeText(this, R.string.STR_ErrorLocationList, Toast.LENGTH_LONG).show();
    }

}
