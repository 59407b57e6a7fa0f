/*
 * Full-screen camera that opens the device camera on a background task at each resume, shows a
 * preview and saves every capture. Each capture goes to the system gallery or to a private app
 * folder, as a setting chooses, and the file URI of each saved picture is collected. The close
 * button releases the camera and returns the URI list in "IntentExtraImageUrls" with RESULT_OK.
 * onPause and the opening task lock on the activity, so releasing and opening never overlap.
 * _isPreviewing gates each capture.
 */
package com.norroro.egorealestate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norroro.egorealestate.workers.SettingsWorker;
import com.norroro.jdframework.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends ActivityWrapper {
	
	
	private Camera _camera = null;
	private CameraPreview _preview = null;
	/**
	 * A new task is made at every resume; onPause cancels it.
	 */
	private CameraInitWorker _initWorker = null;
	/**
	 * True only while a preview runs; cleared on pause and while a picture is taken.
	 */
	private boolean _isPreviewing = false;
	/**
	 * Outer activity reference used by the inner task classes.
	 */
	private Activity _this = this;
	/**
	 * URIs of the saved pictures in save order, returned on close.
	 */
	private ArrayList<String> _images = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		ImageButton btnCapture = (ImageButton)findViewById(R.id.btn_capture);
		if(btnCapture!=null){
			btnCapture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					captureImage();
				}
			});
		}
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		if(btnClose!=null){
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Releasing here frees the camera at once; the later onPause then finds it
					// null.
					if(_camera!=null){
						_camera.stopPreview();
						_camera.release();
						_camera = null;
					}
					Intent i = new Intent();
					i.putExtra("IntentExtraImageUrls", _images);
					setResult(RESULT_OK, i);
					finish();
				}
			});
		}

		Button btnFlash = (Button)findViewById(R.id.btn_flash);
		if(btnFlash!=null){
			btnFlash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFlash();
				}
			});
		}

		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// An AsyncTask can run only once, so each resume needs a new one.
		_initWorker = new CameraInitWorker();
		_initWorker.execute();
	}

	
	@Override
	public void onPause() {
		// Releasing on pause frees the device camera for other apps. The lock waits for an open
		// that is running, and the cancel stops one that has not started.
		synchronized(this) {
			_initWorker.cancel(false);
			if(_camera != null) _camera.release();
			_camera = null;
		}
		_isPreviewing = false;
		super.onPause();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	private void captureImage(){
		// A picture needs a running preview, which is not there before the camera is open or
		// while the previous picture is taken.
		if(!_isPreviewing) return;
		_isPreviewing = false;
		_camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				new SavePictureWorker().execute(data);
				// The camera stops its preview after takePicture, so it is restarted here before
				// another capture is allowed.
				_camera.startPreview();
				_isPreviewing = true;
			}
		});
	}
	

	private void setFlash(){
		if(_camera == null) return;
		Camera.Parameters params = _camera.getParameters();
		// Flash is only switched on; nothing here turns it off.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		_camera.setParameters(params);
	}

	
	private class CameraInitWorker extends AsyncTask<Void, Void, Boolean> {
		
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Cleared first so onPostExecute sees null when opening fails. A pause waits for the
			// open, or cancels it before it starts.
			synchronized(CameraActivity.this) {
				_camera = null; 
				if(isCancelled()) return false;
				try {
					_camera = Camera.open();
					return true;
				}
			    catch (Exception e){
			    	return false;
			    }
			}
		}

		
		@Override
		protected void onPostExecute(Boolean gotten) {
			// A failed or cancelled open closes the screen with RESULT_CANCELED.
			if(_camera==null || !gotten){
				Toast.makeText(_this, R.string.STR_ErrorCameraImage, Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// The preview view is placed in the camera_preview frame before the preview starts.
			_preview = new CameraPreview(_this, _camera);
			FrameLayout previewLayout = (FrameLayout)_this.findViewById(R.id.camera_preview);
			if(previewLayout!=null) previewLayout.addView(_preview);
			_camera.startPreview();
			_isPreviewing = true;
		}
	}


	private class SavePictureWorker extends AsyncTask<byte[], String, String> {

		
		@Override
		protected String doInBackground(byte[]... jpeg) {
			String fileUrl = "";
			if(SettingsWorker.getIsSaveImagesToGallery(_this)) {
				// insertImage gives a content URI string or null; the DATA column then gives the
				// file path, which becomes a file URI.
				fileUrl = MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length), "", "");
				if(fileUrl!=null){
					Cursor cursor = _this.getContentResolver().query(Uri.parse(fileUrl), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				    cursor.moveToFirst();
				    fileUrl = cursor.getString(0);
				    cursor.close();
				    File file = new File(fileUrl);
				    fileUrl = file.toURI().toString();
				}
			}
			else{						
				// app-private folder "app_EgoMedia"
				File projMediaFolder = getDir("EgoMedia", Context.MODE_PRIVATE);
				if(!projMediaFolder.exists() && !projMediaFolder.mkdirs()) return "";
				// The name is the current time down to milliseconds: 17 digits then ".jpg".
				File file = new File(projMediaFolder.getPath(), String.format(Locale.US, "%s.jpg", Utils.getDateAsString(new Date(), "yyyyMMddHHmmssSSS")) );
				// A file with the same name is deleted first.
				if(file.exists()) file.delete();
				try {
					FileOutputStream fos = new FileOutputStream(file.getPath());
					fos.write(jpeg[0]);
					fos.close();
					fileUrl = file.toURI().toString();
				} 
				catch (Exception e) {
					// A write failure yields an empty string, which onPostExecute ignores.
					fileUrl = "";
				}
			}
			return fileUrl;
		}
		

		@Override
	    protected void onPostExecute(String fileUrl) {
			if(fileUrl!=null && !fileUrl.isEmpty()){
				// Each saved URI is shown in a toast and added to the list returned on close.
				Toast.makeText(_this, fileUrl, Toast.LENGTH_LONG).show();
				_images.add(fileUrl);
			}
		}
		
		
	}
	
}
