/*
 * Shows a read-only screen of a property's images, grouped into four sections by media type.
 * onCreate parses the JSON array in the "IntentExtraMedias" extra into Media objects, drops
 * panoramic entries and any whose thumbnail URL contains ".pdf", then calls loadImages. loadImages
 * first has buildImageCounts tally each type, hides every section whose count is zero, and adds
 * one loader-backed thumbnail per media to the matching flow layout. Tapping a thumbnail passes
 * its media id to ImagesFullActivity.
 */
package com.norroro.egorealestate;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norroro.egorealestate.classes.Media;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.ArrayList;

import org.json.JSONArray;

public class ImagesDetailActivity extends ActivityWrapper {

	/**
	 * Filtered list parsed from the intent. It stays null when the extra is empty or parsing
	 * throws, and then every section ends up hidden.
	 */
	private ArrayList<Media> _media = null;
	
	/**
	 * Per-type totals that buildImageCounts rebuilds on each loadImages call. They only decide
	 * which sections are visible.
	 */
	private int _countNormal = 0;
	private int _countBlueprint = 0;
	private int _countLogo = 0;
	private int _countBrochure = 0;

	/**
	 * Builds image-loader tags with one placeholder and one error drawable shared by all
	 * thumbnails.
	 */
	private ImageTagFactory _imageTagFactory = null;
	private TheApplication _theApp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_detail);
				
		setTitle(R.string.STR_Images);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		_theApp = (TheApplication)getApplication();

		_imageTagFactory = ImageTagFactory
				.newInstance(this, R.drawable.ic_property_thumb_placeholder);
		_imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);
		
		String mediaJson = getIntent().getStringExtra("IntentExtraMedias");

   	 	if (!mediaJson.isEmpty()){
   	 		try {
				_media = new ArrayList<Media>();
				JSONArray media = new JSONArray(mediaJson);
												
	   	 		for (int i=0; i < media.length(); i++){
	   	 			Media newMedia = new Media();
	   	 			newMedia.initFromJson(media.getJSONObject(i));
	   	 			
	   	 			// Filtering Panoramic images and PDF.
	   	 			if (newMedia.mediaTypeId != ImageType.imageTypePanoramic.getValue() &&
	   	 				!newMedia.urlThumbnail.contains(".pdf")){
		   	 		
	   	 				_media.add(newMedia);
	   	 			}
				}
			} catch (Exception e) {
				// Any parse failure also discards the entries already added, so a partly valid
				// array shows no images rather than some of them.
				_media = null;
			}
   	 	}
		
   	 	// Runs even when _media is null; all counts are then zero and all four sections become
   	 	// GONE.
   	 	loadImages();
		
	}

	@Override
	public void onResume(){
		super.onResume();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returns true without inflating a menu, so the up button is the only action handled.
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch (item.getItemId()){
		
			case android.R.id.home :
				finish();
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
		
	}
	
	private void buildImageCounts(){
		
		// Init counts
		_countNormal = 0;
		_countBlueprint = 0;
		_countLogo = 0;
		_countBrochure = 0;
		
		// Initialize counters for image type.
		if (_media != null){
			// Media whose type matches none of the four types is counted nowhere, and loadImages
			// adds it to no section.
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

		// If any of the four section containers is missing from the layout, nothing is drawn at
		// all.
		if (layoutNormal != null && layoutBlueprint != null &&
			layoutLogo != null && layoutBrochure != null){
		
			// Set view visibility based on number of images
			layoutNormal.setVisibility(_countNormal == 0 ? View.GONE : View.VISIBLE);
			layoutBlueprint.setVisibility(_countBlueprint == 0 ? View.GONE : View.VISIBLE);
			layoutLogo.setVisibility(_countLogo == 0 ? View.GONE : View.VISIBLE);
			layoutBrochure.setVisibility(_countBrochure == 0 ? View.GONE : View.VISIBLE);

			FlowLayout flowNormal = (FlowLayout)findViewById(R.id.layout_inner_images_normal);        	
			FlowLayout flowBlueprint = (FlowLayout)findViewById(R.id.layout_inner_images_blueprint);
			FlowLayout flowLogo = (FlowLayout)findViewById(R.id.layout_inner_images_logo);
			FlowLayout flowBrochure = (FlowLayout)findViewById(R.id.layout_inner_images_brochure);
				
			if (_media != null){
				// Uses the same type tests as buildImageCounts, so a section is visible exactly
				// when it receives at least one thumbnail.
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
			
			ImageView imgView = (ImageView)getLayoutInflater().inflate(R.layout.detail_image,
	                layout,
	                false);
			
			// The media id goes under a keyed tag because the plain tag is set to the loader's
			// image tag below.
			imgView.setTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID, media.mediaId);
			imgView.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					openImage(((Integer)v.getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID)).intValue());
				}
			});

			String url;
			
			// Devices that Utils.is2x accepts get the double-resolution thumbnail URL.
			if (Utils.is2x(this)){
				url = media.urlThumbnail2x;
			} else {
				url = media.urlThumbnail;
			}
			
			imgView.setTag(_imageTagFactory.build(
								url,
								imgView));
	
			// The loader reads the tag set just above to learn which URL to fetch into this view.
			_theApp.imageManager.getLoader().load(imgView);
			

			layout.addView(imgView, layoutParams);
				
		}		
	}
	
	
	/**
	 * Sends the unfiltered extra rather than _media, so the full-screen view also gets the
	 * panoramic and PDF entries. It uses the media id, not a list position, to pick the selected
	 * image.
	 */
	private void openImage(int mediaId){
		
		Intent imagesFull = new Intent(getApplicationContext(), ImagesFullActivity.class);
		imagesFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		imagesFull.putExtra("IntentExtraSelectedMediaId", mediaId);
		imagesFull.putExtra("IntentExtraMedias", getIntent().getStringExtra("IntentExtraMedias"));
		startActivityForResult(imagesFull, Constants.ACTIVITY_IMAGES_FULL);
		// Zero animation ids turn off the transition.
		overridePendingTransition(0, 0);
		
	}
}
