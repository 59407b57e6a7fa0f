/*
 * Shows one location passed in by the caller as a marker on a map, with an action-bar list for
 * switching between normal, satellite and hybrid map types. onCreate builds that list, selects the
 * item that matches the map type stored through SettingsWorker, and then calls loadLocation to
 * parse the location from the intent and draw it. Choosing a list item changes the map type and
 * also saves it, so MapEditActivity and later openings of this screen start with the same type.
 * The up button closes the activity.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norroro.egorealestate.classes.Location;
import com.norroro.egorealestate.workers.SettingsWorker;

import org.json.JSONObject;

public class MapDetailActivity extends ActivityWrapper implements ActionBar.OnNavigationListener {

	/**
	 * Filled by loadLocation from the JSON intent extra; set back to null if parsing throws, and a
	 * null value means no marker is drawn.
	 */
	private Location _location = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		setTitle(R.string.STR_Map);
		
		// build the action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		// set up subclass for adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, new String[] {
						getString(R.string.STR_Map),
						getString(R.string.STR_Satellite),
						getString(R.string.STR_Hybrid)})
		{
			// Styles the collapsed item shown in the action bar: the base adapter builds the view,
			// then its text is made white at 18sp.
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				if (v!= null) {
					TextView title = (TextView)v.findViewById(android.R.id.text1);
					if (title!=null) {
						title.setTextColor(Color.parseColor("#FFFFFF"));
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
				}
				return v;
			}
			
	        // Builds each dropdown row itself, reusing convertView when one is given, and sets the
	        // label by position (0 Map, 1 Satellite, 2 Hybrid) rather than reading the adapter
	        // array.
	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) {
	            if (parent != null) {
					TextView title = (TextView)parent.findViewById(android.R.id.text1);
					if (title!=null) {
						title.setTextColor(Color.parseColor("#FFFFFF"));
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					}
	            }
	            if (convertView == null) {
	                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null, false);
	            }
	            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
	            if (label != null) {
	                // update the text for this item
	                if (position == 0)
	                	label.setText(R.string.STR_Map);
	                else if (position == 1)
	                	label.setText(R.string.STR_Satellite);
	                else if (position == 2)
	                	label.setText(R.string.STR_Hybrid);
	                label.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_actionbar_dropdown));
	                label.setTextColor(0xFFFFFFFF);
	                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	            }
	            return convertView;
	        }
		};
		
		// set the data source for the actionbar
		actionBar.setListNavigationCallbacks(adapter, this);
		// start on the stored map type's item, so the callback does not store "Map" over it
		int mapType = SettingsWorker.getDefaultMapType(this);
		// Example: a stored MAP_TYPE_HYBRID selects item 2, and any value other than satellite or
		// hybrid selects item 0, "Map".
		actionBar.setSelectedNavigationItem(mapType == GoogleMap.MAP_TYPE_SATELLITE ? 1 : (mapType == GoogleMap.MAP_TYPE_HYBRID ? 2 : 0));
		
		// load the location details
		loadLocation();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Home is the up arrow enabled in onCreate and simply finishes the activity; other items are
	 * passed to the superclass, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Reads "IntentExtraLocation" as a JSON string and fills a Location through initFromJson. If
	 * that works and the map exists, it applies the stored map type, adds a marker with the app's
	 * icon and centres the camera on it at zoom 16.
	 */
	private void loadLocation() {
		
		// retrieve the passed Location
		_location = new Location();
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("IntentExtraLocation"));
			_location.initFromJson(json);
		}
		catch (Exception ex) {
			// Any exception, including bad JSON, leaves _location null, so the map below stays
			// empty rather than the activity failing.
			_location = null;
		}
		
		// load up the map
		GoogleMap map = ((MapFragment)getFragmentManager().findFragmentById(R.id.location_map)).getMap();
		// Both values are checked: without a parsed location there is nothing to place, and a null
		// map means nothing can be drawn.
		if (_location != null && map != null) {
			// set the map type
			map.setMapType(SettingsWorker.getDefaultMapType(this));
			
			// add the marker
			LatLng markerLatLon = new LatLng(_location.latitude, _location.longitude);
			Marker marker = map.addMarker(new MarkerOptions().position(markerLatLon));
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));
			
			// set zoom level
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLon, 16));
		}
	}

	/**
	 * Positions follow the adapter order. Each one sets the map type and stores it as the default.
	 * When the map is null, nothing changes and nothing is saved.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		GoogleMap map = ((MapFragment)getFragmentManager().findFragmentById(R.id.location_map)).getMap();
		
		if (map!=null) {
			if (itemPosition==0) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				SettingsWorker.setDefaultMapType(GoogleMap.MAP_TYPE_NORMAL, this);
			}
			else if (itemPosition==1) {
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				SettingsWorker.setDefaultMapType(GoogleMap.MAP_TYPE_SATELLITE, this);
			}
			else if (itemPosition==2) {
				map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				SettingsWorker.setDefaultMapType(GoogleMap.MAP_TYPE_HYBRID, this);
			}
		}
		
		// Always returns false, so the event is reported as not handled.
		return false;
	}
}
