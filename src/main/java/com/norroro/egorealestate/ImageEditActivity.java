/*
 * Shows one media item's thumbnail and lets the user edit its localized description and whether it
 * may be published on the internet, then returns the media as JSON. onCreate restores the media
 * from saved state if present, otherwise from the intent extra, and loadImage binds it to the
 * views. The description and checkbox listeners write straight into _media and set _hasChanges.
 * doOk also copies any description text not yet confirmed with Done, then returns RESULT_OK with
 * the JSON only when something changed, and RESULT_CANCELED otherwise.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norroro.egorealestate.classes.MLSString;
import com.norroro.egorealestate.classes.Media;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.model.ImageTagFactory;

import java.util.Locale;

import org.json.JSONObject;

public class ImageEditActivity extends ActivityWrapper {

	private Media _media = null;
	private ImageTagFactory _imageTagFactory = null;
	private TheApplication _theApp = null;
	private boolean _hasChanges = false;
	
	/**
	 * Lets the anonymous editor listener pass this activity to Utils.getWSLanguageISOName.
	 */
	private Activity _this = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		
		setTitle(R.string.STR_ImageDetails);
		
		// disabling up button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		_theApp = (TheApplication)getApplication();
		
		_imageTagFactory =  ImageTagFactory.newInstance(this, R.drawable.ic_property_thumb_placeholder);
		_imageTagFactory.setErrorImageId(R.drawable.ic_property_thumb_error);
		
		_media = null;
		String mediaJson = "";
		// Saved state takes priority over the intent, so edits survive recreation such as
		// rotation.
		if (savedInstanceState != null) {
			mediaJson = savedInstanceState.getString("SavedInstanceMediaJson", "");
			_hasChanges = savedInstanceState.getBoolean("SavedInstanceHasChanges", false);
		}
		if (mediaJson.isEmpty())
			mediaJson = getIntent().getStringExtra("IntentExtraMedia");
		// Malformed JSON leaves _media null, and loadImage then leaves the views unbound.
		if(!mediaJson.isEmpty()) {
			_media = new Media();
			try {
				_media.initFromJson(new JSONObject(mediaJson));
			} catch (Exception e) {
				_media = null;
			}
		}
		
		loadImage();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the edited media rather than the intent's copy, so recreation resumes with unsaved
		// edits.
		savedInstanceState.putBoolean("SavedInstanceHasChanges", _hasChanges);
		if (_media != null)
			savedInstanceState.putString("SavedInstanceMediaJson", _media.getAsJson());
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	View view = findViewById(R.id.dummy_focus_layout);
    	if (view != null)
    		view.requestFocus();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image_edit, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		doCancel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_ok: {
				doOk();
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
	
	private void loadImage() {
		if (_media != null) {
			ImageView imgView = (ImageView)findViewById(R.id.img_thumb);
			String urlStr = "";
			// Picks the double-resolution thumbnail URL when Utils.is2x is true for this context.
			if (Utils.is2x(this))
				urlStr = _media.urlThumbnail2x;
			else
				urlStr = _media.urlThumbnail;
			
			// The tag built from the URL tells the shared image loader what to fetch, with the
			// placeholder and error drawables set in onCreate.
			imgView.setTag(_imageTagFactory.build(urlStr, imgView));
			
			_theApp.imageManager.getLoader().load(imgView);
			
			EditText editDescription = (EditText)findViewById(R.id.edit_description);
			if (editDescription != null) {
				if (_media.description != null)
					editDescription.setText(_media.description.value(this));
				
				if (editDescription.getText().toString().isEmpty())
					editDescription.setHint(getResources().getString(R.string.STR_Description).toLowerCase(Locale.US));
				
				editDescription.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (_media.description == null)
								_media.description = new MLSString();
							
							// The text is stored under the language code returned by
							// Utils.getWSLanguageISOName.
							_media.description.setValue(v.getText().toString(), Utils.getWSLanguageISOName(_this));
							
							_hasChanges = true;
						}
						
						return false;
					}
				});
			}
			
			CheckBox checkPublish = (CheckBox)findViewById(R.id.check_publish_on_internet);
			if (checkPublish != null) {
				checkPublish.setChecked(_media.canPublish);
				checkPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						_media.canPublish = isChecked;
						
						_hasChanges = true;
					}
				});
			}
		}
	}
	
	private void doCancel() {
		setResult(RESULT_CANCELED);
		this.finish();
	}
	
	private void doOk() {
		EditText editDescription = (EditText)findViewById(R.id.edit_description);
		if (editDescription != null && _media != null) {
			if (_media.description == null)
				_media.description = new MLSString();
			
			// Catches text typed without pressing Done. Text that matches the current description
			// does not count as a change.
			if (!editDescription.getText().toString().equals(_media.description.value(this))) {
				_media.description.setValue(editDescription.getText().toString(), Utils.getWSLanguageISOName(this));
				_hasChanges = true;
			}
		}
		
		// With no change, the caller gets RESULT_CANCELED even though OK was pressed.
		if (_hasChanges) {
			Intent i = new Intent();
			
			if (_media != null)
				i.putExtra("IntentExtraMedia", _media.getAsJson());
			
			setResult(RESULT_OK, i);
		} else 
			setResult(RESULT_CANCELED);
		
		this.finish();
	}
}
