package com.norroro.egorealestate;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norroro.egorealestate.workers.SettingsWorker;

/**
 * Lets the user pick one coordinate by tapping the map or the my-location button. OK returns
 * "IntentExtraLatitude"/"IntentExtraLongitude" with RESULT_OK. Back and cancel return
 * RESULT_CANCELED with no data.
 */
public class MapEditActivity extends ActivityWrapper implements ActionBar.OnNavigationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * (0, 0) means "no location" throughout this class. A real point at exactly 0,0 is treated as
	 * unset.
	 */
	private double _latitude = 0;
	private double _longitude = 0;
	private LocationClient _locationClient = null;
	/**
	 * True only after onConnected and until a disconnect or failure. Guards the getLastLocation
	 * call.
	 */
	private boolean _canAccessCurLocation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_edit);
		setTitle(R.string.STR_Map);
		
		// build the action bar
		ActionBar actionBar = getActionBar();
		// Up is hidden, so the screen is left only through OK, cancel or back, each of which sets
		// a result.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		// set up subclass for adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, new String[] {
						getString(R.string.STR_Map),
						getString(R.string.STR_Satellite),
						getString(R.string.STR_Hybrid)})
		{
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
		actionBar.setSelectedNavigationItem(mapType == GoogleMap.MAP_TYPE_SATELLITE ? 1 : (mapType == GoogleMap.MAP_TYPE_HYBRID ? 2 : 0));
		
		// set the delegate for the map fragment
		final GoogleMap map = ((MapFragment)getFragmentManager().findFragmentById(R.id.location_map)).getMap();
		// If the map is not ready, no tap or my-location handlers are installed and nothing can be
		// picked.
		if (map != null) {
			// set the map type
			map.setMapType(SettingsWorker.getDefaultMapType(this));
			
			// enable user location (layers a 'my location' button on the map)
			map.setMyLocationEnabled(true);
			
			// add handler for touch events
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				// Each tap replaces the stored coordinate and redraws the single marker.
				@Override
				public void onMapClick(LatLng latLng) {
					if (latLng!=null) {
						_latitude = latLng.latitude;
						_longitude = latLng.longitude;
						setMarker(map);
					}
				}
			});
			
			// add handler for the 'my location' button that we use to obtain the current location
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					if (map != null) {
						// obtain the last known location
						Location myLoc = map.getMyLocation();
						if (myLoc!=null) {
							_latitude = myLoc.getLatitude();
							_longitude = myLoc.getLongitude();
							setMarker(map);
						}
					}
					// False keeps the map's default behaviour of moving the camera to the user's
					// location.
					return false;
				}
			});
		}
			
		// instantiate locationclient
		_locationClient = new LocationClient(this, this, this);
	}
	
	/**
	 * connect() completes asynchronously. This loadLocation sees only the intent extras, and
	 * onConnected runs it again once the last known location is available.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// connect to location services
		_locationClient.connect();
		
		// load the existing location info from the caller
		loadLocation();
	}
	
	/**
	 * Disconnect before super.onStop so the client is not left connected while stopped.
	 */
	@Override
	public void onStop() {
		// disconnect from location services
		_locationClient.disconnect();
		
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_map_edit, menu);
		return true;
	}
	
	/**
	 * Back is treated as cancel, so the caller gets RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		doCancel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch (item.getItemId()) {
		// Returns whatever is held, including 0,0 when nothing was chosen. The caller must treat
		// 0,0 as unset.
		case R.id.action_ok:
			// return the updated location to the caller
			Intent data = new Intent();
			data.putExtra("IntentExtraLatitude", _latitude);
			data.putExtra("IntentExtraLongitude", _longitude);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.action_cancel:
			doCancel();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Starts from the intent extras (default 0) only while no point is held. A point picked earlier
	 * is kept across onStart and connection callbacks.
	 */
	private void loadLocation() {
		
		// retrieve the passed Location
		if (_latitude==0 && _longitude==0) {
			_latitude = getIntent().getDoubleExtra("IntentExtraLatitude", 0);
			_longitude = getIntent().getDoubleExtra("IntentExtraLongitude", 0);
		}
		
		// if no current location passed, see if we can access the device's location services
		// that will return the device's last known location, which may or may not be current
		if (_latitude==0 && _longitude==0) {
			// The last known location may be stale or null. In that case the coordinate stays 0,0
			// and no marker is drawn.
			if (_canAccessCurLocation) {
				Location curLocation = _locationClient.getLastLocation();
				if (curLocation!=null) {
					_latitude = curLocation.getLatitude();
					_longitude = curLocation.getLongitude();
				}
			}
		}
		
		// if we have a location at this point, set the marker and move the camera
		if (_latitude != 0 || _longitude != 0) {
			// load up the map
			GoogleMap map = ((MapFragment)getFragmentManager().findFragmentById(R.id.location_map)).getMap();
			if (map != null) {
				// add the marker
				setMarker(map);
				
				// set zoom level
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude, _longitude), 16));
			}
		}
	}

	/**
	 * map.clear() removes everything drawn on the map, which keeps exactly one marker. Any other
	 * overlays added later would be lost too.
	 */
	private void setMarker(GoogleMap map) {
		
		if (map!=null) {
			// clear previous marker
			map.clear();
			
			// add the marker
			Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(_latitude, _longitude)));
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));
		}
	}
	
	private void doCancel() {
		// return
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Location services became available, so reload to fall back on the device location if none
	 * was passed.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		_canAccessCurLocation = true;
		
		loadLocation();
	}

	/**
	 * Without the client, reload uses only the intent extras.
	 */
	@Override
	public void onDisconnected() {
		_canAccessCurLocation = false;
		
		loadLocation();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		_canAccessCurLocation = false;
		
		loadLocation();
	}

	/**
	 * Same mapping as the adapter order: 0 normal, 1 satellite, 2 hybrid. The choice is saved as
	 * the default for later map screens.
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
		
		return false;
	}
}
