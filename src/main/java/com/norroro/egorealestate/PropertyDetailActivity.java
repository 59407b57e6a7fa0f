/*
 * Shows one property read-only and opens the editor, image viewers, business, person, location,
 * map and note screens from it. onCreate reads the property id from the intent. A non-zero id
 * makes getProperty show a spinner and ask ObjectDetailWorker for the record; the worker calls
 * back onObjectDetailGotProperty, which stores _property and lets loadProperty fill every view. A
 * zero id opens the editor at once, and the editor's JSON result rebuilds _property and runs
 * loadProperty again. _didEditPropertyWithSave is set when the editor or notes screens report a
 * save, and the Up button reports it to the caller.
 */
package com.norroro.egorealestate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Feature;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Portal;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.ObjectDetailWorker;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Displays details of an EGO property
 *
 */
public class PropertyDetailActivity extends ActivityWrapper implements ObjectDetailWorker.OnObjectDetailListener
{
	// Holds a reference to the global app data
	private TheApplication _theApp = null;
	
	// The id of the current property
	private int _propertyId = 0;
	
	// Holds the full property record
	private Property _property = null;
	
	// Used to standardize logic for showing an image loader image
	private ImageTagFactory _imageTagFactory = null;
	
	// List of the businesses that are associated with the property
	private ArrayList<Business> _displayBusinesses = null;
	
	// Property was edited
	private Boolean _didEditPropertyWithSave = false;
	
    	
	/**
	 * Order matters: the layout must be set before getProperty looks up the spinner, and _theApp
	 * and _imageTagFactory must exist before loadProperty uses them for image loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_property_detail);
		
		setTitle(R.string.STR_Property);
		
		_theApp = (TheApplication) getApplication();
		getActionBar().setDisplayHomeAsUpEnabled(true);	
    	
    	_imageTagFactory = ImageTagFactory.newInstance(this, R.drawable.ic_property_thumb_placeholder);
    	_imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);

    	Intent intent = getIntent();
    	// A missing extra also yields 0, which this screen treats as a new property that has no
    	// record to fetch yet.
    	_propertyId = intent.getIntExtra("IntentExtraPropertyId", 0);
    	if(_propertyId != 0){
    		getProperty();
    	}
    	else{
    		// With id 0 and _property still null, the editor receives only the id 0; cancelling it
    		// then closes this screen through onActivityResult.
    		openEditMode();
    	}    	
	}


	@Override
	public void onResume()
	{
		super.onResume();		
	}

	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_property_detail, menu);
        // Returning true shows the menu, whose action_edit item is handled in
        // onOptionsItemSelected.
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and edit are consumed here; any other item id goes to the superclass, whose answer
        // is returned instead.
        boolean returnVal = true;

        int id = item.getItemId();

        switch(id){
        // The notes screen returns the same result code INTENT_RESULT_SAVED when it changed something, so a
        // note change counts as a save here too.
        case android.R.id.home:
			// Tell the caller whether the property was saved while this screen was open
			if(_didEditPropertyWithSave)
				setResult(Constants.INTENT_RESULT_SAVED);
			else
				setResult(Activity.RESULT_OK);
			// setResult must come before finish so the calling screen receives the chosen code.
			finish();
			break;
        case R.id.action_edit:
        	// The editor gets the current _property as JSON when one has been loaded.
        	openEditMode();
        	break;
		default:
			returnVal = super.onOptionsItemSelected(item);
        }
		    
        return returnVal;         
    }
    
    
    
    /**
     * Handles two request codes; results from the image, business, person, location and map
     * screens fall through both branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Returning from a view or edit activity
    	if(requestCode == Constants.ACTIVITY_PROPERTY_EDIT){
	    	// Request ACTIVITY_PROPERTY_EDIT is the editor opened by openEditMode. A cancel only closes this screen
	    	// when there was never an id to show; an existing property stays displayed as it was.
	    	if(resultCode == Activity.RESULT_CANCELED){
	    		// If it was a new property being added, close Activity.
	    		if(_propertyId == 0)
	    			finish();
	    	}
	    	else if(resultCode == Activity.RESULT_OK && data != null){
	    		// The editor returns the whole saved property as a JSON string; a null or empty
	    		// string leaves the display and the save flag unchanged.
	    		String jsonString = data.getStringExtra("IntentExtraProperty");
		    	if(jsonString != null && !jsonString.isEmpty()){
		    		// The flag is set before parsing, so the caller is told about the save even
		    		// when the JSON below fails to parse.
		    		_didEditPropertyWithSave = true;
		    		try{
		    			// A parse or init failure only shows a toast; the views keep what the
		    			// previous loadProperty drew.
		    			_property = new Property();
		    			_property.initFromJson(new JSONObject(jsonString), _theApp);
		    			// Taking the id from the saved record means a later cancel from the editor
		    			// closes this screen only while that id is still 0.
		    			_propertyId = _property.propertyId;
		    			
		    			loadProperty();
		    		}
		    		catch(Exception e){
		    			Toast.makeText(this, R.string.STR_PropertyDetailError, Toast.LENGTH_LONG).show();
		    		}
		    	}
	    	}
    	}
    	// Returning from the notes view activity
    	else if(requestCode == Constants.ACTIVITY_NOTE_LIST){
	     	// Any other result from the notes screens leaves the flag as it was.
	     	if(resultCode == Constants.INTENT_RESULT_SAVED)
	    		_didEditPropertyWithSave = true;
    	}
    }
    
    
    
    // Loads the property with the given id by asking the object detail worker for the full object.
    private void getProperty()
    {
    	// Show the loading spinner while waiting for response
    	ProgressBar progWorking = (ProgressBar)findViewById(R.id.progress_working); 
    	// The spinner replaces the main layout until loadProperty swaps them back; each view is
    	// null-checked before use.
    	if(progWorking != null)
    		progWorking.setVisibility(View.VISIBLE);
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		if(layoutMain != null)
			layoutMain.setVisibility(View.GONE);
    	
    	// Start the object detail worker
    	ObjectDetailWorker objectWorker = new ObjectDetailWorker();
    	// This activity receives the worker's onObjectDetail* callbacks.
    	objectWorker.setListener(this, this);
    	// The answer arrives in onObjectDetailGotProperty or onObjectDetailFailed.
    	objectWorker.getObject(_propertyId, ObjectType.objectTypeProperty);
    }
    
    
    
    
    // Loads the property into the UI. This is called once we have the property object 
    private void loadProperty()
    {
    	// Without a property nothing can be drawn, so the screen reports the error and closes.
    	// Otherwise _displayBusinesses is kept in a field because openBusiness later looks rows up
    	// by id in it, and the title falls back to the generic property string when the reference
    	// is empty.
    	if(_property == null){
			Toast.makeText(this, R.string.STR_PropertyDetailError, Toast.LENGTH_LONG).show();
			finish();    		
    		return;
    	}

    	// Set up display businesses
    	_displayBusinesses = _property.buildDisplayBusinesses();
    	
    	// Set the activity window/tab title
    	setTitle((_property.reference.isEmpty() ? getResources().getString(R.string.STR_Property) : _property.reference));
    	
    	// Hide the loading spinner and show the main layout now that we have information
    	ProgressBar progWorking = (ProgressBar)findViewById(R.id.progress_working);    	
    	if(progWorking != null)
    		progWorking.setVisibility(View.GONE);
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		if(layoutMain != null)
			layoutMain.setVisibility(View.VISIBLE);
		
		
		// The same button serves two actions: a positive id gives the revert-changes wording, any
		// other id the delete wording, matching the choice confirmDelete makes.
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		if(btnDelete != null){
			if(_property.propertyId > 0)
				btnDelete.setText(R.string.STR_RevertChanges);
			else
				btnDelete.setText(R.string.STR_DeleteProperty);
			// Hidden unless existsInDatabase reports a stored copy, so there is nothing to revert
			// or delete otherwise.
			btnDelete.setVisibility(_property.existsInDatabase(this) ? View.VISIBLE : View.GONE);
			
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();					
				}
			});
		}

		// Shared by the thumbnail and the gallery loop below; each sets it before use.
		String loaderUrl;
		
    	// Set up ui elements
		ImageView imgThumb = (ImageView)findViewById(R.id.img_thumb);
		if(imgThumb != null){
			// The first media in the list becomes the header thumbnail, using the 2x URL when
			// Utils.is2x says the screen needs it.
			if(_property.medias != null && _property.medias.size() > 0){
		        if(Utils.is2x(this))
		        	loaderUrl = _property.medias.get(0).urlThumbnail2x;
		        else
		        	loaderUrl = _property.medias.get(0).urlThumbnail;
		        // The plain tag holds what the image loader reads (URL plus the placeholder and
		        // error images set in onCreate), so the media id goes into a separate keyed tag.
		        imgThumb.setTag(_imageTagFactory.build(loaderUrl, imgThumb));
		        imgThumb.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, _property.medias.get(0).mediaId);
		        _theApp.imageManager.getLoader().load(imgThumb);
		        imgThumb.setOnClickListener(new View.OnClickListener() {
		            @Override
				    public void onClick(View v) {	
		            	// The id is read back from the keyed tag, so one listener class works for
		            	// every image view.
		            	openImage((Integer)v.getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID));
				    }
		        });
			}
			else{
				// With no media the error drawable is shown and no click listener is attached.
				imgThumb.setImageDrawable(getResources().getDrawable(R.drawable.ic_property_thumb_error));
			}
		}
		
		TextView txtReference = (TextView)findViewById(R.id.txt_reference);
		if(txtReference != null)
			txtReference.setText(_property.reference);
		
		TextView txtPropType = (TextView)findViewById(R.id.txt_propertytype);
		if(txtPropType != null){
			// Names are localized objects; value(this) picks the text for this context, with N/A
			// when the type or its name is missing.
			if(_property.propertyType != null && _property.propertyType.name != null)
				txtPropType.setText(_property.propertyType.name.value(this));
			else
				txtPropType.setText(R.string.STR_NA);
		}
		
		TextView txtCondition = (TextView)findViewById(R.id.txt_condition);
		if(txtCondition != null){
			if(_property.condition != null && _property.condition.name != null)
				txtCondition.setText(_property.condition.name.value(this));
			else
				txtCondition.setText(R.string.STR_NA);
		}
		
		TextView txtAvailability = (TextView)findViewById(R.id.txt_availability);
		if(txtAvailability != null){
			if(_property.availability != null && _property.availability.name != null){
				txtAvailability.setText(_property.availability.name.value(this));
				// The text colour comes from the availability itself; the black fallback replaces
				// a colour left by an earlier load.
				txtAvailability.setTextColor(_property.availability.getColor());
			}
			else{
				txtAvailability.setText(R.string.STR_NA);
				txtAvailability.setTextColor(Color.BLACK);
			}
		}
		
		Button btnLocation = (Button)findViewById(R.id.btn_location);
		if(btnLocation != null){
			// The click handler is attached either way; with no location the detail screen gets no
			// IntentExtraLocation extra.
			if(_property.location != null)
				btnLocation.setText(_property.location.name);
			else
				btnLocation.setText(R.string.STR_NA);
			btnLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLocationView();					
				}
			});
		}
		
		Button btnMap = (Button)findViewById(R.id.btn_map);
		if(btnMap != null){
			btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMapView();
				}
			});
		}
		
		LinearLayout layoutImages = (LinearLayout)findViewById(R.id.layout_images);
		LinearLayout layoutImagesLine1 = (LinearLayout)findViewById(R.id.layout_images_line1);
		LinearLayout layoutImagesLine2 = (LinearLayout)findViewById(R.id.layout_images_line2);
		Button btnImagesViewMore = (Button)findViewById(R.id.btn_images_view_more);		
		// The gallery is only touched when all four views exist in the layout.
		if(layoutImages != null && layoutImagesLine1 != null && layoutImagesLine2 != null && btnImagesViewMore != null){
			// A reload after the editor returns draws into the same views, so earlier rows are removed first
			layoutImagesLine1.removeAllViews();
			layoutImagesLine2.removeAllViews();
			if(_property.medias != null && _property.medias.size() != 0){
				// The row layout depends on getMediaCount, not on medias.size().
				int mediaCount = _property.getMediaCount();
				if(mediaCount != 0){
					layoutImages.setVisibility(View.VISIBLE);
					layoutImagesLine2.setVisibility(View.VISIBLE);
					btnImagesViewMore.setVisibility(View.VISIBLE);
					
					// For example, a count of 2 shows only the first row; 5 shows both rows
					// without the view-more button; 8 shows both rows plus the button.
					if(mediaCount <= 3){
						layoutImagesLine2.setVisibility(View.GONE);
						btnImagesViewMore.setVisibility(View.GONE);						
					}
					else if(mediaCount <= 6){
						btnImagesViewMore.setVisibility(View.GONE);
					}
					
					LinearLayout layoutToUse = layoutImagesLine1;
					int numAdded = 0;
					// Panoramic images and PDF thumbnails are skipped and do not count toward
					// numAdded.
					for(Media media : _property.medias){
						// Do not show panoramic images here
						if(media.mediaTypeId == ImageType.imageTypePanoramic.getValue())
							continue;
						// Can't show pdf, skip it
						if(media.urlThumbnail.contains(".pdf"))
							continue;
						
				    	// Inflated without attaching, so tags, listener and loader are set before
				    	// addView puts it in the row.
				    	ImageView imgViewNext = (ImageView)getLayoutInflater().inflate(R.layout.detail_image, layoutToUse, false);
				    	imgViewNext.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, media.mediaId);
				    	imgViewNext.setOnClickListener(new View.OnClickListener() {
				            @Override
						    public void onClick(View v) {	
				            	openImage((Integer)v.getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID));
						    }
				        });
					    if(Utils.is2x(this))
				        	loaderUrl = media.urlThumbnail2x;
				        else
				        	loaderUrl = media.urlThumbnail;
					    imgViewNext.setTag(_imageTagFactory.build(loaderUrl, imgViewNext));
					    _theApp.imageManager.getLoader().load(imgViewNext);
				    	layoutToUse.addView(imgViewNext);
				    	
				    	// After 3 images the second row is filled, and the loop stops at 6; with 7
				    	// eligible media the 7th is reachable only through view more.
				    	++numAdded;
				    	if(numAdded == 3)
				    		layoutToUse = layoutImagesLine2;
				    	else if(numAdded == 6)
					    	break;
					}
					
					// The view-more button opens the images screen with every media, not just the
					// six shown.
					btnImagesViewMore.setOnClickListener(new View.OnClickListener() {
					    @Override
						public void onClick(View v) {
					    	openImagesDetail();
					    }
					});
				}
				else{
					layoutImages.setVisibility(View.GONE);
				}
			}
			else{
				layoutImages.setVisibility(View.GONE);
			}
		}

		LinearLayout layoutDescription = (LinearLayout)findViewById(R.id.layout_description);
		TextView txtDescription = (TextView)findViewById(R.id.txt_description_value);
		if(layoutDescription != null && txtDescription != null){
			// The description block appears only when its localized text is non-null and
			// non-empty.
			if(_property.description != null && _property.description.value(this) != null && !_property.description.value(this).isEmpty()){
				layoutDescription.setVisibility(View.VISIBLE);
				txtDescription.setText(_property.description.value(this));
			}
			else{
				layoutDescription.setVisibility(View.GONE);			
			}
		}
		
		LinearLayout layoutBusiness = (LinearLayout)findViewById(R.id.layout_business);
		if(layoutBusiness != null){	
			// Keep only the section title
			layoutBusiness.removeViews(1, layoutBusiness.getChildCount() - 1);
			// Rows end up as title, one divider, then a row and a divider per business; with 2
			// businesses the section has 1 + 1 + 4 children.
			if(_displayBusinesses != null && _displayBusinesses.size() > 0){
				layoutBusiness.setVisibility(View.VISIBLE);
				
				// Create the divider to separate the two subviews
				View sepView1 = getLayoutInflater().inflate(R.layout.divider, layoutBusiness, false);
				layoutBusiness.addView(sepView1);
				
				for(Business business : _displayBusinesses){
					LinearLayout layoutBusinessNext = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_title_value_button, layoutBusiness, false);
					// The business id rides on the row tag so the shared click handler can pass it
					// to openBusiness.
					layoutBusinessNext.setTag(R.id.TAG_VIEW_BUSINESS_ID, business.businessId);
					TextView txtTitle = (TextView)layoutBusinessNext.findViewById(R.id.txt_title);
					if(business.name != null)
						txtTitle.setText(business.name.value(this));
					else
						txtTitle.setText(R.string.STR_NA);
					TextView txtValue = (TextView)layoutBusinessNext.findViewById(R.id.txt_value);
					// Only the first price is shown; with no prices the under-appreciation text
					// replaces it.
					if(business.prices != null && business.prices.size() > 0)
						txtValue.setText(business.prices.get(0).getValueAsString(this));
					else
						txtValue.setText(R.string.STR_UnderAppreciation);
					layoutBusinessNext.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openBusiness((Integer)v.getTag(R.id.TAG_VIEW_BUSINESS_ID));
						}
					});
					layoutBusiness.addView(layoutBusinessNext);
					
					// Create the divider to separate the two subviews
					View sepView2 = getLayoutInflater().inflate(R.layout.divider, layoutBusiness, false);
					layoutBusiness.addView(sepView2);					
				}
			} else {
				layoutBusiness.setVisibility(View.GONE);
			}
		}
				
		LinearLayout layoutEntities = (LinearLayout)findViewById(R.id.layout_entities);
		if(layoutEntities != null){	
			// Child 0, the section header, stays; rows from an earlier load are removed.
			layoutEntities.removeViews(1, layoutEntities.getChildCount() - 1);
			// The section shows when at least one of the four roles is set, with rows added in the
			// order broker, informer, owner, salesman.
			if(_property.broker != null || _property.informer != null || _property.owner != null || _property.salesman != null) {
				layoutEntities.setVisibility(View.VISIBLE);
				View sepView1 = getLayoutInflater().inflate(R.layout.divider, layoutEntities, false);
				layoutEntities.addView(sepView1);

				if(_property.broker != null) {
					addEntityBlock(_property.broker, layoutEntities);
				}
				if(_property.informer != null) {
					addEntityBlock(_property.informer, layoutEntities);
				}
				if(_property.owner != null) {
					addEntityBlock(_property.owner, layoutEntities);
				}
				if(_property.salesman != null) {
					addEntityBlock(_property.salesman, layoutEntities);
				}
			}
			else
				layoutEntities.setVisibility(View.GONE);
		}
		
		TextView txtBedrooms = (TextView)findViewById(R.id.txt_bedrooms_value);
		if(txtBedrooms != null){
			// A zero count prints "0", which is then replaced by N/A; Locale.US keeps the digits
			// ASCII, so for example 3 shows as "3".
			txtBedrooms.setText(String.format(Locale.US,"%d",_property.bedrooms));
			if(txtBedrooms.getText().toString().isEmpty() || txtBedrooms.getText().toString().equals("0"))
				txtBedrooms.setText(R.string.STR_NA);
		}

		TextView txtInteriorBedrooms = (TextView)findViewById(R.id.txt_interior_bedrooms_value);
		if(txtInteriorBedrooms != null){
			txtInteriorBedrooms.setText(String.format(Locale.US,"%d",_property.interiorBedrooms));
			if(txtInteriorBedrooms.getText().toString().isEmpty() || txtInteriorBedrooms.getText().toString().equals("0"))
				txtInteriorBedrooms.setText(R.string.STR_NA);
		}

		TextView txtFloors = (TextView)findViewById(R.id.txt_floors_value);
		if(txtFloors != null){
			txtFloors.setText(String.format(Locale.US,"%d",_property.floors));
			if(txtFloors.getText().toString().isEmpty() || txtFloors.getText().toString().equals("0"))
				txtFloors.setText(R.string.STR_NA);
		}
		
		TextView txtAreaUsed = (TextView)findViewById(R.id.txt_area_used_value);
		if(txtAreaUsed != null){
			// Areas use the same rule with a unit suffix: 0 formats as "0 m2" and becomes N/A,
			// while 120 shows "120 m2".
			txtAreaUsed.setText(String.format(Locale.US,"%d m2",_property.usefulArea));
			if(txtAreaUsed.getText().toString().isEmpty() || txtAreaUsed.getText().toString().equals("0 m2"))
				txtAreaUsed.setText(R.string.STR_NA);
		}

		TextView txtAreaTotal = (TextView)findViewById(R.id.txt_area_total_value);
		if(txtAreaTotal != null){
			txtAreaTotal.setText(String.format(Locale.US,"%d m2",_property.totalArea));
			if(txtAreaTotal.getText().toString().isEmpty() || txtAreaTotal.getText().toString().equals("0 m2"))
				txtAreaTotal.setText(R.string.STR_NA);
		}
		
		TextView txtAreaPlot = (TextView)findViewById(R.id.txt_area_plot_value);
		if(txtAreaPlot != null){
			txtAreaPlot.setText(String.format(Locale.US,"%d m2",_property.plotArea));
			if(txtAreaPlot.getText().toString().isEmpty() || txtAreaPlot.getText().toString().equals("0 m2"))
				txtAreaPlot.setText(R.string.STR_NA);
		}
		
		TextView txtConservation = (TextView)findViewById(R.id.txt_conservation_value);
		if(txtConservation != null){
			// N/A covers a missing conservation, a missing name, and a name whose localized value
			// is null or empty.
			String conservationStr = "";
			if(_property.conservation != null && _property.conservation.name != null){
				conservationStr = _property.conservation.name.value(this);
			}
			if(conservationStr == null || conservationStr.isEmpty())
				txtConservation.setText(R.string.STR_NA);
			else
				txtConservation.setText(conservationStr);
		}
		
		TextView txtConstStart = (TextView)findViewById(R.id.txt_const_start_value);
		if(txtConstStart != null){
			// An empty string from Utils.getDateAsString is shown as N/A, as for the other dates
			// below.
			txtConstStart.setText(Utils.getDateAsString(_property.constructionStartDate, false, false));
			if(txtConstStart.getText().toString().isEmpty())
				txtConstStart.setText(R.string.STR_NA);
		}
		
		TextView txtConstEnd = (TextView)findViewById(R.id.txt_const_end_value);
		if(txtConstEnd != null){
			txtConstEnd.setText(Utils.getDateAsString(_property.constructionEndDate, false, false));
			if(txtConstEnd.getText().toString().isEmpty())
				txtConstEnd.setText(R.string.STR_NA);
		}

		TextView txtFraction = (TextView)findViewById(R.id.txt_fraction_value);
		if(txtFraction != null){
			// Plain string fields are shown as-is, with N/A when the view ends up empty.
			txtFraction.setText(_property.fraction);
			if(txtFraction.getText().toString().isEmpty())
				txtFraction.setText(R.string.STR_NA);
		}
		
		TextView txtEnergyClass = (TextView)findViewById(R.id.txt_energyclass_value);
		if(txtEnergyClass != null){
			// The energy class text comes from the property and follows the same empty-to-N/A
			// rule.
			txtEnergyClass.setText(_property.getEnergyClassAsText(this));
			if(txtEnergyClass.getText().toString().isEmpty())
				txtEnergyClass.setText(R.string.STR_NA);
		}
		
		TextView txtEnergyNum = (TextView)findViewById(R.id.txt_energynum_value);
		if(txtEnergyNum != null){
			txtEnergyNum.setText(_property.energyCertNumber);
			if(txtEnergyNum.getText().toString().isEmpty())
				txtEnergyNum.setText(R.string.STR_NA);
		}
		
		TextView txtEnergyDate = (TextView)findViewById(R.id.txt_energydate_value);
		if(txtEnergyDate != null){
			txtEnergyDate.setText(Utils.getDateAsString(_property.energyCertDate, false, false));
			if(txtEnergyDate.getText().toString().isEmpty())
				txtEnergyDate.setText(R.string.STR_NA);
		}
		
		
		LinearLayout layoutFeatures = (LinearLayout)findViewById(R.id.layout_features);
		if(layoutFeatures != null){
			// Child 0 stays as the header; each feature adds a row and a divider through
			// addFeature.
			layoutFeatures.removeViews(1, layoutFeatures.getChildCount() - 1);
			if(_property.features != null && _property.features.size() != 0){
				layoutFeatures.setVisibility(View.VISIBLE);

				// Create the divider to separate the two subviews
				View sepView1 = getLayoutInflater().inflate(R.layout.divider, layoutFeatures, false);
				layoutFeatures.addView(sepView1);

				Iterator<Feature> iter = _property.features.iterator();
				while(iter.hasNext()){
					Feature feature = iter.next();
					addFeature(feature, layoutFeatures);				
				}
			}
			else{
				layoutFeatures.setVisibility(View.GONE);
			}
		}

		LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_labels);
		if(layoutLabels != null){
			// Labels and portals are drawn as chips in a FlowLayout, cleared first and skipping
			// entries with an empty name.
			if(_property.labels != null && _property.labels.size() != 0){
				layoutLabels.setVisibility(View.VISIBLE);
				FlowLayout layoutInnerLabels = (FlowLayout)findViewById(R.id.layout_inner_labels);
				if(layoutInnerLabels != null){
					layoutInnerLabels.removeAllViews();
					// One LayoutParams object is reused for every chip in this section.
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(10, 10);
					Iterator<Label> iter = _property.labels.iterator();
					while(iter.hasNext()){
						Label label = iter.next();
						if(label.name.isEmpty())
							continue;
						TextView lblViewNext = (TextView)getLayoutInflater().inflate(R.layout.label, layoutInnerLabels, false);
						lblViewNext.setText(label.name);
						layoutInnerLabels.addView(lblViewNext, params);
					}
				}
			}
			else{
				layoutLabels.setVisibility(View.GONE);
			}
		}
		
		LinearLayout layoutPortals = (LinearLayout)findViewById(R.id.layout_portals);
		if(layoutPortals != null){
			if(_property.portals != null && _property.portals.size() != 0){
				layoutPortals.setVisibility(View.VISIBLE);
				FlowLayout layoutInnerPortals = (FlowLayout)findViewById(R.id.layout_inner_portals);
				if(layoutInnerPortals != null){
					layoutInnerPortals.removeAllViews();
					// Same chip construction as the labels section, with its own params object.
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(10, 10);
					Iterator<Portal> iter = _property.portals.iterator();
					while(iter.hasNext()){
						Portal portal = iter.next();
						if(portal.name.isEmpty())
							continue;
						TextView portalViewNext = (TextView)getLayoutInflater().inflate(R.layout.label, layoutInnerPortals, false);
						portalViewNext.setText(portal.name);
						layoutInnerPortals.addView(portalViewNext, params);
					}
				}
			}
			else{
				layoutPortals.setVisibility(View.GONE);
			}
		}
		
		// The three note buttons open the same list screen and differ only in the note type they
		// pass.
		Button btnAllNotes = (Button)findViewById(R.id.btn_all_notes);
		if(btnAllNotes != null){
			btnAllNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeAll);
				}
			});
		}
		
		Button btnUserNotes = (Button)findViewById(R.id.btn_user_notes);
		if(btnUserNotes != null){
			btnUserNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeUser);
				}
			});
		}
		
		Button btnSysNotes = (Button)findViewById(R.id.btn_sys_notes);
		if(btnSysNotes != null){
			btnSysNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNotesView(NoteType.noteTypeSystem);
				}
			});
		}
		
		Button btnAddNote = (Button)findViewById(R.id.btn_add_note);
		if(btnAddNote != null){
			// Notes are keyed by the property id, so adding one is hidden until the property has a
			// positive id; the listener is attached either way.
			if(_property.propertyId <= 0)
				btnAddNote.setVisibility(View.GONE);
			btnAddNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAddNoteView();
				}
			});
		}
    }
    

    
    private void openLocationView()
    {
    	// Location and map screens receive the location as JSON, or no location extra when the
    	// property has none.
    	Intent detailView = new Intent(getApplicationContext(), LocationDetailActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	if(_property.location != null)
    		detailView.putExtra("IntentExtraLocation", _property.location.getAsJson());
			
		// Request codes ACTIVITY_IMAGES_FULL to ACTIVITY_PERSON_DETAIL are not handled in onActivityResult, so anything these
		// screens return is ignored.
		startActivityForResult(detailView, Constants.ACTIVITY_LOCATION_DETAIL);
		// Passing 0 for both animations switches off the transition, as in every screen opened
		// here.
		overridePendingTransition(0, 0);    	
    }
    

    
    private void openMapView()
    {
    	// Same extras as openLocationView, but opens the map screen under its own request code.
    	Intent detailView = new Intent(getApplicationContext(), MapDetailActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	if(_property.location != null)
    		detailView.putExtra("IntentExtraLocation", _property.location.getAsJson());
			
		startActivityForResult(detailView, Constants.ACTIVITY_MAP_DETAIL);
		overridePendingTransition(0, 0);    	
    }

    
    
    
    private void openImage(int mediaId)
    {
    	Intent detailView = new Intent(getApplicationContext(), ImagesFullActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	// The tapped media id travels with the full media list, so the viewer has every image and
    	// knows which was chosen.
    	detailView.putExtra("IntentExtraSelectedMediaId", mediaId);
		detailView.putExtra("IntentExtraMedias", _property.getMediasAsJson());
		
		startActivityForResult(detailView, Constants.ACTIVITY_IMAGES_FULL);
		overridePendingTransition(0, 0);    	    	
    }
    
    
    
    private void openBusiness(int businessId)
    {
    	// The business is found by id in _displayBusinesses; the first match is sent as JSON, and
    	// with no match the screen starts without that extra.
    	Intent detailView = new Intent(getApplicationContext(), BusinessDetailActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	if(_displayBusinesses != null){
    		for(Business business : _displayBusinesses){
    			if(business.businessId == businessId){
    				detailView.putExtra("IntentExtraBusiness", business.getAsJson());
    				break;
    			}
    		}
    	}
			
		startActivityForResult(detailView, Constants.ACTIVITY_BUSINESS_DETAIL);
		overridePendingTransition(0, 0);    	
    }
    
    private void openPerson(int personId) {
    	Intent detailView = new Intent(getApplicationContext(), PersonDetailActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the id is passed here, unlike the business screen, which receives the whole object.
		detailView.putExtra("IntentExtraPersonId", personId);

		startActivityForResult(detailView, Constants.ACTIVITY_PERSON_DETAIL);
		overridePendingTransition(0, 0);
    }

    
    
    private void openImagesDetail()
    {
    	Intent detailView = new Intent(getApplicationContext(), ImagesDetailActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Receives the same media JSON as openImage but no selected id.
		detailView.putExtra("IntentExtraMedias", _property.getMediasAsJson());
		
		startActivityForResult(detailView, Constants.ACTIVITY_IMAGES_DETAIL);
		overridePendingTransition(0, 0);    	
    }
    
    private void addEntityBlock(Person entity, LinearLayout layout) {
    	// Each entity adds a title/value row followed by a divider to the given layout.
    	if(entity != null) {
			LinearLayout layoutNext = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_title_value_button, layout, false);
			layoutNext.setTag(R.id.TAG_VIEW_PERSON_ID, entity.personId);
			TextView txtTitle = (TextView)layoutNext.findViewById(R.id.txt_title);
			// The row title is the name of the first role, or a generic entity label when there
			// are no roles or the first has no name.
			if(entity.roles != null && entity.roles.size() > 0 && entity.roles.get(0).name != null){
				txtTitle.setText(entity.roles.get(0).name.value(this));
			}
			else{
				txtTitle.setText(R.string.STR_Entity);
			}

			TextView txtValue = (TextView)layoutNext.findViewById(R.id.txt_value);
			// An empty name is read as no permission: the row then shows that message, has no
			// disclosure icon and is not clickable.
			if(!entity.name.isEmpty()) {
				txtValue.setText(entity.name);
				txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
				layoutNext.setClickable(true);
				layoutNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The person id comes back from the keyed row tag set above.
						openPerson((Integer) v.getTag(R.id.TAG_VIEW_PERSON_ID));
					}
				});
			}
			else {
				txtValue.setText(R.string.STR_NoPermission);
				txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				layoutNext.setClickable(false);
			}
			layout.addView(layoutNext);

			// Create the divider to separate the two subviews
			View separatorView = getLayoutInflater().inflate(R.layout.divider, layout, false);
			layout.addView(separatorView);
		}
    }
    
    private void addFeature(Feature feature, LinearLayout layout) {
		// A feature without a localized name adds nothing, neither row nor divider.
		if(feature != null){
			LinearLayout layoutNext = (LinearLayout)getLayoutInflater().inflate(R.layout.detail_title_value, layout, false);
			TextView txtTitle = (TextView)layoutNext.findViewById(R.id.txt_title);
			if(feature.name != null && feature.name.value(this)!=null){
				txtTitle.setText(feature.name.value(this));
				TextView txtValue = (TextView)layoutNext.findViewById(R.id.txt_value);
				// A feature linked to a featureProperty shows that option's name; otherwise
				// bit-type features and empty values show a checkmark and others show their raw
				// value.
				if(feature.featureProperty!=null){
					if(feature.featureProperty.name != null && feature.featureProperty.name.value(this)!=null){
						txtValue.setText(feature.featureProperty.name.value(this));
					}
					else
						txtValue.setText(R.string.STR_NA);
				}else{
					if(feature.dataTypeId == FeatureDataType.featureDataTypeBit.getValue()||feature.value==null || feature.value.isEmpty()){
						txtValue.setText("");
						// The text is cleared so only the checkmark icon shows; the other branch
						// removes the icon again.
						txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
					}else{			
						txtValue.setText(feature.value);
						txtValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}		
				}
				layout.addView(layoutNext);

				// Create the divider to separate the two subviews
				View separatorView = getLayoutInflater().inflate(R.layout.divider, layout, false);
				layout.addView(separatorView);
			}
		}
    }
	
    
	private void openEditMode(){
    	// The editor receives the id and, when one is loaded, the current property as JSON; its
    	// answer returns through onActivityResult under ACTIVITY_PROPERTY_EDIT.
    	Intent detailView = new Intent(getApplicationContext(), PropertyEditActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	detailView.putExtra("IntentExtraPropertyId", _propertyId);
    	if(_property != null)
    		detailView.putExtra("IntentExtraProperty", _property.getAsJson());		
		startActivityForResult(detailView, Constants.ACTIVITY_PROPERTY_EDIT);
		overridePendingTransition(0, 0);
	}
	
	
	private void confirmDelete()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Title, message and confirm label all use the same positive-id test as the button text
		// set in loadProperty.
		builder.setMessage((_property.propertyId > 0 ? R.string.STR_RevertChangesConfirmMsg : R.string.STR_DeletePropertyConfirmMsg));
		builder.setTitle((_property.propertyId > 0 ? R.string.STR_RevertChangesConfirmTitle : R.string.STR_DeletePropertyConfirmTitle));
		builder.setPositiveButton((_property.propertyId > 0 ? R.string.STR_RevertChanges : R.string.STR_DeleteProperty), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				delete();				
			}
		});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.STR_Cancel, null);
		builder.create().show();		
	}
	
	
	private void delete()
	{
		// The caller is given result code INTENT_RESULT_DELETED and the screen closes at once, without returning
		// to the displayed property.
		_property.deleteFromDatabase(this);
		setResult(Constants.INTENT_RESULT_DELETED);
		finish();
	}

    
    
    private void openNotesView(NoteType type)
    {
    	// The list screen gets the note type, the property object type and the property id, which
    	// together pick the notes to show.
    	Intent detailView = new Intent(getApplicationContext(), NoteListActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	detailView.putExtra("IntentExtraNotesType", type.getValue());
    	detailView.putExtra("IntentExtraObjectType", ObjectType.objectTypeProperty.getValue());
    	detailView.putExtra("IntentExtraObjectId", _property.propertyId);
			
		// This uses request ACTIVITY_NOTE_LIST, whose only effect in onActivityResult is the save flag.
		startActivityForResult(detailView, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);    	
    }  
    
    
    
    private void openAddNoteView()
    {
    	// Same extras as openNotesView, fixed to user notes, plus a flag asking the screen to
    	// start a new note.
    	Intent detailView = new Intent(getApplicationContext(), NoteListActivity.class);
    	detailView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	detailView.putExtra("IntentExtraNotesType", NoteType.noteTypeUser.getValue());
    	detailView.putExtra("IntentExtraObjectType", ObjectType.objectTypeProperty.getValue());
    	detailView.putExtra("IntentExtraObjectId", _property.propertyId);
    	// This shares request code ACTIVITY_NOTE_LIST with the notes list, so both report back through the same
    	// branch.
    	detailView.putExtra("IntentExtraNoteIsCreateNew", true);
			
		startActivityForResult(detailView, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);    	
    }

    

    /**
     * Workers callbacks
     */
	@Override
	public void onObjectDetailGotProperty(Property property) {
		// The worker's result replaces _property; a null result is caught by the check at the top
		// of loadProperty.
		_property = property;
		loadProperty();
	}
	/**
	 * The listener interface also has callbacks for other object types; this screen only requests
	 * properties, so they do nothing.
	 */
	@Override
	public void onObjectDetailGotOpportunity(Opportunity opportunity) { }
	@Override
	public void onObjectDetailGotPerson(Person person) { }
	@Override
	public void onObjectDetailGotEvent(Event event) { }
	@Override
	public void onObjectDetailGotLead(Lead lead) { }
	
	@Override
	public void onObjectDetailFailed(AppErrorCode error, ObjectType objectType) {
		// An unauthorized error gets the no-permission message and any other error the generic
		// one; both close the screen.
		if(error == AppErrorCode.errorCodeUnauthorized)
			Toast.makeText(this, R.string.STR_PropertyNoPermission, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, R.string.STR_PropertyDetailError, Toast.LENGTH_LONG).show();
		finish();

	}
}
