/*
 * Lets the user edit a property's image list and hands the result back to the calling activity.
 * Thumbnails are grouped by type, each with edit and delete buttons, and new pictures can come
 * from the camera or the gallery. The screen's state is the working list _media, the removed
 * entries in _mediaToDelete, the _hasChanges flag, and the camera output URI _lastMediaUri. All of
 * it is written to the instance bundle and read back in onCreate, so it survives recreation while
 * the camera or gallery is open. Every change (addMedia, deleteImage, an edit result) sets
 * _hasChanges and mostly redraws through loadImages. The OK action returns both lists as JSON only
 * when _hasChanges is true.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesEditActivity extends ActivityWrapper {

	/**
	 * Working list shown on screen. It is filled from saved state or the intent, then changed by
	 * adds, edits and deletions.
	 */
	private ArrayList<Media> _media = null;
	/**
	 * Entries the user removed, returned under "IntentExtraMediasToDelete" so the caller can act
	 * on them.
	 */
	private ArrayList<Media> _mediaToDelete = null;
	
	private int _countNormal = 0;
	private int _countBlueprint = 0;
	private int _countLogo = 0;
	private int _countBrochure = 0;

	private ImageTagFactory _imageTagFactory = null;
	private TheApplication _theApp = null;
	
	/**
	 * Set by adds, deletions and description edits. It decides whether OK returns data or
	 * RESULT_CANCELED.
	 */
	private boolean _hasChanges = false;
	/**
	 * File URI handed to the camera app. onActivityResult needs it to add or delete the captured
	 * file, which is why it is also kept in the bundle.
	 */
	private Uri _lastMediaUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_edit);
				
		setTitle(R.string.STR_Images);
		
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(false);

		_theApp = (TheApplication)getApplication();

		_imageTagFactory = ImageTagFactory
				.newInstance(this, R.drawable.ic_property_thumb_placeholder);
		_imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);

		_media = null;
		
		String mediaJson = "";
		String mediaToDelJson = "";
		
		// A non-null bundle means the activity is being recreated, for example after the process
		// was stopped while the camera was open. The lists and the camera URI come from the
		// bundle.
		if (savedInstanceState != null) {
			
			mediaJson = savedInstanceState.getString("SavedInstanceMediasJson", "");
			mediaToDelJson = savedInstanceState.getString("SavedInstanceMediasToDelJson", "");
			_hasChanges =  savedInstanceState.getBoolean("SavedInstanceHasChanges", false);
			_lastMediaUri = savedInstanceState.getParcelable("SavedInstanceLastMediaUri");
			
		}

		// Restore media from saved instance
		if (!mediaJson.isEmpty()){
			
			_media = new ArrayList<Media>();

			try {

				JSONArray medias = new JSONArray(mediaJson);

				for (int i = 0; i < medias.length(); i++) {
					Media newMedia = new Media();
					newMedia.initFromJson(medias.getJSONObject(i));
					_media.add(newMedia);
				}

			} catch (Exception e) {
				// A corrupt saved list becomes null, which lets the intent fallback below run if
				// the other list is null too.
				_media = null;
			}
		}
		
		// Restore mediaDelete from saved instance
		if (!mediaToDelJson.isEmpty()){
			
			_mediaToDelete = new ArrayList<Media>();

			try {

				JSONArray medias = new JSONArray(mediaToDelJson);

				for (int i = 0; i < medias.length(); i++) {
					Media newMedia = new Media();
					newMedia.initFromJson(medias.getJSONObject(i));
					_mediaToDelete.add(newMedia);
				}

			} catch (Exception e) {
				_mediaToDelete = null;
			}
		}
		
		// The intent extras are read only when neither list was restored. Because
		// onSaveInstanceState skips empty lists, a recreated screen with no media and no deletions
		// reloads from the intent. Restored lists are not filtered again because they were saved
		// after the panoramic filter ran.
		if (_media == null && _mediaToDelete == null){
			
			mediaJson = getIntent().getStringExtra("IntentExtraMedias");
	
	   	 	if (!mediaJson.isEmpty()){
	   	 		try {
					_media = new ArrayList<Media>();
					JSONArray media = new JSONArray(mediaJson);
													
		   	 		for (int i=0; i < media.length(); i++){
		   	 			Media newMedia = new Media();
		   	 			newMedia.initFromJson(media.getJSONObject(i));
		   	 			
		   	 			// Filtering Panoramic images.
		   	 			if (newMedia.mediaTypeId != ImageType.imageTypePanoramic.getValue()){		   	 		
		   	 				_media.add(newMedia);
		   	 			}
					}
									
				} catch (Exception e) {
					_media = null;
				}
	   	 	}
	   	 	
			mediaToDelJson = getIntent().getStringExtra("IntentExtraMediasToDelete");

	   	 	if (!mediaToDelJson.isEmpty()){
	   	 		try {
					_mediaToDelete = new ArrayList<Media>();
					JSONArray media = new JSONArray(mediaToDelJson);
													
		   	 		for (int i=0; i < media.length(); i++){
		   	 			Media newMedia = new Media();
		   	 			newMedia.initFromJson(media.getJSONObject(i));
		   	 			_mediaToDelete.add(newMedia);
					}
									
				} catch (Exception e) {
					_mediaToDelete = null;
				}
	   	 	}
			
		}
		
   	 	Button btnAddCamera = (Button)findViewById(R.id.btn_add_camera);   	 	
   		if (btnAddCamera != null){
   			
   			btnAddCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addImageCamera();
				}   				
   			});
   		}

		Button btnAddGallery = (Button)findViewById(R.id.btn_add_gallery);
   		if (btnAddGallery != null){
   			
   			btnAddGallery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addImageGallery();
				}   				
   			});
   		}
   		
   	 	// Thumbnails are drawn before any camera or gallery launch, so the list is in place when
   	 	// the user returns.
   	 	loadImages();

		// If request to add from camera or gallery, calls it
		if (savedInstanceState == null && getIntent().getBooleanExtra("IntentExtraAddFromCamera", false)) {
			
			// Opens camera
			addImageCamera();
			
		} else if (savedInstanceState == null && getIntent().getBooleanExtra("IntentExtraAddFromGallery", false)) {

			// Opens gallery
			addImageGallery();
			
		}
		
	}
	
	@Override	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("SavedInstanceHasChanges", _hasChanges);
		savedInstanceState.putParcelable("SavedInstanceLastMediaUri", _lastMediaUri);
		
	    // Serialize medias
	    if (_media != null && _media.size() > 0){	    	
	    	
	    	JSONArray medias = new JSONArray();
	    	
	    	for (Media media : _media) {
	    		
	    		medias.put(media.getAsJsonObject());
	    		
	    	}
	    	
	    	savedInstanceState.putString("SavedInstanceMediasJson", medias.toString());
	    	
	    }
	    
	    // Serialize mediasToDel
	    if (_mediaToDelete != null && _mediaToDelete.size() > 0){	    	
	    	
	    	JSONArray medias = new JSONArray();
	    	
	    	for (Media media : _mediaToDelete) {
	    		
	    		medias.put(media.getAsJsonObject());
	    		
	    	}
	    	
	    	savedInstanceState.putString("SavedInstanceMediasToDelJson", medias.toString());
	    	
	    }
	    
	} 
	
	@Override
	public void onResume(){
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_images_edit, menu);
		return true;
		
	}

	@Override
	public void onBackPressed() {
		
		// Back discards all edits, the same as the cancel action.
		doCancel();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()){
		
			case R.id.action_cancel:
				doCancel();
				break;
		
			case R.id.action_ok :				
				// Without changes the caller gets RESULT_CANCELED even though OK was tapped. With
				// changes, a null list is left out of the result intent and an empty one is sent
				// as "[]".
				if (_hasChanges){
				
					Intent result_images = new Intent();
					
					if (_media != null){
						JSONArray mediasToReturn = new JSONArray();
			    	
						for (Media media : _media) {
				    		mediasToReturn.put(media.getAsJsonObject());
						}
			    	
						result_images.putExtra("IntentExtraMedias", mediasToReturn.toString());
					}
										
					if (_mediaToDelete != null){
						JSONArray mediasToReturn = new JSONArray();
			    	
						for (Media media : _mediaToDelete) {
				    		mediasToReturn.put(media.getAsJsonObject());
						}
			    	
						result_images.putExtra("IntentExtraMediasToDelete", mediasToReturn.toString());
					}
					
					setResult(RESULT_OK, result_images);

				} else {

					setResult(RESULT_CANCELED);
					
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

		// These request codes match the ones used by addImageCamera (ACTIVITY_CAMERA), addImageGallery
		// (ACTIVITY_GALLERY) and editImage (ACTIVITY_IMAGE_EDIT).
		if (requestCode == Constants.ACTIVITY_CAMERA && resultCode == RESULT_OK){

			// Add image from camera
			addMedia(_lastMediaUri.toString(), false);
			loadImages();
			
		} else if (requestCode == Constants.ACTIVITY_CAMERA && resultCode != RESULT_OK){

			// Delete temp file from camera (if exists)
			try {
				
				// On cancel or failure, the file that addImageCamera pre-created is removed, and
				// any error is ignored.
				File f = new File(_lastMediaUri.getPath());
				f.delete();
				
			} catch (Exception ex) {
				
			}
			
		} else if (requestCode == Constants.ACTIVITY_GALLERY && resultCode == RESULT_OK) {

		    // The gallery returns the picked image's URI through data.getData().
		    if (data != null) {

		    	// Add image from gallery
				addMedia(data.getData().toString(), true);

				loadImages();

		    } else {
		    	
		        Toast.makeText(this, R.string.STR_ErrorGalleryImage, Toast.LENGTH_LONG).show();
		        
		    }
		    
		} else if (requestCode == Constants.ACTIVITY_IMAGE_EDIT && resultCode == RESULT_OK) {

		    if (data != null) {

		    	// Only description and canPublish are copied back, onto the entry with the same
		    	// mediaId. loadImages is not called here.
		    	Media media = new Media();
		    	
		    	try {

		    		media.initFromJson(new JSONObject(data.getStringExtra("IntentExtraMedia")));
		    		
		    	} catch (Exception e) {
		    		
		    		media = null;
		    		
		    	}
		    	
		    	if (media != null){
		    		
			    	// Update description / canPublish properties
		    		for (Media existMedia : _media) {
		    			
						// If no entry matches, nothing changes and _hasChanges keeps its value.
						if (existMedia.mediaId == media.mediaId){
							
							existMedia.description = media.description;
							existMedia.canPublish = media.canPublish;
							_hasChanges = true;
							break;
							
						}							
					}
		    		
		    	} else {
		    		
			        Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();

		    	}

		    } else {
		    	
		        Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
		        
		    }
		    
		}
		
	}

	/**
	 * Same tally as on the read-only screen. Media of any other type is neither counted nor drawn.
	 */
	private void buildImageCounts(){
		
		// Init counts
		_countNormal = 0;
		_countBlueprint = 0;
		_countLogo = 0;
		_countBrochure = 0;
		
		// Initialize counters for image type.
		if (_media != null){
			for (Media media : _media) {
				
				if (media.mediaTypeId == ImageType.imageTypeNormal.getValue()){
					_countNormal++;
				} else if (media.mediaTypeId == ImageType.imageTypeBlueprint.getValue()){
					_countBlueprint++;
				} else if (media.mediaTypeId == ImageType.imageTypeLogo.getValue()){
					_countLogo++;					
				} else if (media.mediaTypeId == ImageType.imageTypeBrochure.getValue()){
					_countBrochure++;					
				}
										
			}
		}
		
	}
	
	private void loadImages(){
		
		buildImageCounts();
		
		LinearLayout layoutNormal = (LinearLayout)findViewById(R.id.layout_images_normal);
		LinearLayout layoutBlueprint = (LinearLayout)findViewById(R.id.layout_images_blueprint);
		LinearLayout layoutLogo = (LinearLayout)findViewById(R.id.layout_images_logo);
		LinearLayout layoutBrochure = (LinearLayout)findViewById(R.id.layout_images_brochure);

		if (layoutNormal != null && layoutBlueprint != null &&
			layoutLogo != null && layoutBrochure != null){
		
			// Set view visibility based on number of images
			layoutNormal.setVisibility(_countNormal == 0 ? View.GONE : View.VISIBLE);
			layoutBlueprint.setVisibility(_countBlueprint == 0 ? View.GONE : View.VISIBLE);
			layoutLogo.setVisibility(_countLogo == 0 ? View.GONE : View.VISIBLE);
			layoutBrochure.setVisibility(_countBrochure == 0 ? View.GONE : View.VISIBLE);

			FlowLayout flowNormal = (FlowLayout)findViewById(R.id.layout_inner_images_normal);        	
			// Each container is emptied first so that a redraw after an add or delete starts
			// clean; without this the thumbnails would pile up on every call.
			flowNormal.removeAllViews();
			FlowLayout flowBlueprint = (FlowLayout)findViewById(R.id.layout_inner_images_blueprint);
   			flowBlueprint.removeAllViews();
			FlowLayout flowLogo = (FlowLayout)findViewById(R.id.layout_inner_images_logo);
			flowLogo.removeAllViews();
			FlowLayout flowBrochure = (FlowLayout)findViewById(R.id.layout_inner_images_brochure);
			flowBrochure.removeAllViews();
			
			if (_media != null){
				for (Media media : _media) {
					
					if (media.mediaTypeId == ImageType.imageTypeNormal.getValue()){
						addImage(media, flowNormal);
					} else if (media.mediaTypeId == ImageType.imageTypeBlueprint.getValue()){
						addImage(media, flowBlueprint);
					} else if (media.mediaTypeId == ImageType.imageTypeLogo.getValue()){
						addImage(media, flowLogo);
					} else if (media.mediaTypeId == ImageType.imageTypeBrochure.getValue()){
						addImage(media, flowBrochure);
					}
				}
			}
		}
	}
	
	private void addImage(Media media, FlowLayout layout){
				
		if (media != null && layout != null){

			FlowLayout.LayoutParams layoutParams =
					new FlowLayout.LayoutParams(
							10,  10);
	    	
			// Each entry is a RelativeLayout inflated from edit_image, holding the thumbnail plus
			// edit and delete buttons.
			RelativeLayout layoutImg = (RelativeLayout)getLayoutInflater().inflate(R.layout.edit_image,
	                layout,
	                false);
			
			ImageView imgView = (ImageView)layoutImg.findViewById(R.id.img_thumb); 
						
			String url;
			
			if (Utils.is2x(this)){
				url = media.urlThumbnail2x;
			} else {
				url = media.urlThumbnail;
			}

			imgView.setTag(_imageTagFactory.build(
								url,
								imgView));
	
			_theApp.imageManager.getLoader().load(imgView);

			Button btnEdit = (Button)layoutImg.findViewById(R.id.btn_edit);
			
			if (btnEdit != null){
				
				// The id travels on the button itself, so the click handler can find the entry
				// without capturing the loop variable.
				btnEdit.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, media.mediaId);
				
				btnEdit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						editImage(((Integer)v.getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID)).intValue());
					}   				
				});
			}

			ImageButton btnDelete = (ImageButton)layoutImg.findViewById(R.id.btn_delete);
			
			if (btnDelete != null){
				
				btnDelete.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, media.mediaId);
				
				btnDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Deletion goes through a confirmation dialog rather than happening
						// directly.
						confirmDeleteImage(((Integer)v.getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID)).intValue());
					}   				
				});
			}

			layout.addView(layoutImg, layoutParams);
				
		}		
	}
	
	private void addImageCamera(){

		if (!Utils.hasCamera(this)){
	        Toast.makeText(this, R.string.STR_ErrorCameraImage, Toast.LENGTH_LONG).show();
		} else {
						
			try {

				// The target folder is created if missing, because the file below is placed in it.
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				
	            if(!dir.exists()){
	                dir.mkdirs();
	            }

	            // The name is the current time formatted as yyyyMMddHHmmssSSS plus ".jpg", 17
	            // digits down to the millisecond, so successive captures get different names.
	            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
	            		String.format(Locale.US, "%s.jpg", Utils.getDateAsString(new Date(), "yyyyMMddHHmmssSSS")));

	            if (!file.exists()){
	            	file.createNewFile();
	            }
	            
            	if (file.exists()){
            	
	        		// The URI is stored before launching because the result callback uses it to
	        		// find the captured file.
	        		_lastMediaUri = Uri.fromFile(file);
	        		Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        		camera.putExtra(MediaStore.EXTRA_OUTPUT, _lastMediaUri);
	        		camera.putExtra("return-data", true);
					startActivityForResult(camera, Constants.ACTIVITY_CAMERA);	            		
            	
	            } else {
	            
	    	        Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();

	            }
	            
			} catch (Exception ex) {

    	        // Any failure creating the file or launching the camera only shows a toast; no
    	        // camera request is pending then.
    	        Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
    	        
			}
			
		}
		
	}

	private void addImageGallery(){

		// Picks from external image content; the result arrives with request code
		// ACTIVITY_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 
		startActivityForResult(intent, Constants.ACTIVITY_GALLERY);
		
	}

	private void editImage(int imageId){
		
		Media mediaToEdit = null;
		
		// Linear search by mediaId. If nothing matches, no editor opens.
		for (int i = 0; i < _media.size(); i++) {

			Media media = _media.get(i);
			
			if (media.mediaId == imageId){

				mediaToEdit = media;
				break;

			}
		}

		if (mediaToEdit != null){
			
			Intent edit = new Intent(getApplicationContext(), ImageEditActivity.class);
			edit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			edit.putExtra("IntentExtraMedia", mediaToEdit.getAsJson());
			startActivityForResult(edit, Constants.ACTIVITY_IMAGE_EDIT);
			overridePendingTransition(0, 0);
	        
		}
		
	}
	
	private void confirmDeleteImage(final int imageId){
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setMessage(R.string.STR_DeleteImageConfirm);
	    
	    builder.setPositiveButton(R.string.STR_Delete, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface arg0, int arg1) {
	        	
	        	deleteImage(imageId);
	        	
	        }
	    });
	    
	    // A null listener makes Cancel simply dismiss the dialog.
	    builder.setNegativeButton(R.string.STR_Cancel, null);
	    
	    builder.create().show();
	    
	}
	
	private void deleteImage(int imageId){

		// Returns before setting _hasChanges when the list is empty or null.
		if (_media == null || _media.size() == 0){
			return;
		}
		
		// The first matching entry moves to _mediaToDelete. remove(i) inside the loop is harmless
		// because the loop breaks right after.
		for (int i = 0; i < _media.size(); i++) {

			Media media = _media.get(i);
			
			if (media.mediaId == imageId){
				
				if (_mediaToDelete == null){
					_mediaToDelete = new ArrayList<Media>();
				}
				
				_mediaToDelete.add(media);
				
				_media.remove(i);
				break;
			}
		}
		
		// Set even when no id matched, so OK then returns data although no entry changed.
		_hasChanges = true;
		
		loadImages();
		
	}

	private void addMedia(String url, Boolean isFromGallery){
						
		// Add the image to _media
		Media newMedia = Media.addMediaFromLocalUrl(url, isFromGallery, this, ImageType.imageTypeNormal);
		
		if (newMedia == null){

			Toast.makeText(this, R.string.STR_CantUseImage, Toast.LENGTH_LONG).show();
			
		} else {

			if (_media == null){
				_media = new ArrayList<Media>();
			}
			
			_media.add(newMedia);
			
			// Add camera picture to gallery if option is set, otherwise delete it.
			if (!isFromGallery){

				String mediaFileUri = _lastMediaUri.toString();

				mediaFileUri.replace("file://", "");
				mediaFileUri = mediaFileUri.replace("file:", "");
				
				// With the setting on, a media-scan broadcast makes the capture appear in the
				// device gallery. Otherwise the captured file is deleted and any error is ignored.
				if (SettingsWorker.getIsSaveImagesToGallery(this)){
					
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				
					File f = new File(mediaFileUri);
					Uri contentUri = Uri.fromFile(f);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
																		
				} else {
					
					// Delete camera image.
					try {
						
						File file = new File(mediaFileUri);
						file.delete();
						
					} catch (Exception e) {
					}
					
				}
			}
			
			_hasChanges = true;
		}
		
	}
	
	private void doCancel(){

		// The caller gets no extras, so nothing from this session is applied.
		setResult(RESULT_CANCELED);
		finish();
		
	}
}
