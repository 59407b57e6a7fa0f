/*
 * Shows a location's levels, from country down to zone, and its street address, read from a JSON
 * string extra. loadLocation parses that extra into a Location and takes each level's name only
 * when that level is present. The address gets the zip code appended after a space when the zip
 * code is non-empty. Each value goes into its TextView, and any value that ends up empty,
 * including every value when parsing fails, is shown as STR_NA.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Location;

import java.util.Locale;

import org.json.JSONObject;

public class LocationDetailActivity extends ActivityWrapper {

    /**
     * Left null when the intent's JSON cannot be parsed, and each lookup below checks for that.
     */
    private Location _location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);
        setTitle(R.string.STR_Location);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    private void loadLocation() {
        _location = new Location();
        try {
            // Any exception thrown while reading or parsing the extra is caught and leaves
            // _location null instead of ending the activity.
            _location.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraLocation")));
        }
        catch(Exception e) {
            _location = null;
        }

        // Every level starts as an empty string, so a missing level or an unparsed location
        // becomes STR_NA further down.
        String country = "";
        if(_location != null && _location.country != null)
            country = _location.country.name;

        String district = "";
        if(_location != null && _location.district != null)
            district = _location.district.name;

        String municipality = "";
        if(_location != null && _location.municipality != null)
            municipality = _location.municipality.name;

        String civilParish = "";
        if(_location != null && _location.civilParish != null)
            civilParish = _location.civilParish.name;

        String zone = "";
        if(_location != null && _location.zone != null)
            zone = _location.zone.name;

        String address = "";
        if(_location != null) {
            // For example, address "Main St 1" with zip "1000" gives "Main St 1 1000"; with an
            // empty zip only the address is used.
            if(!_location.zipCode.isEmpty())
                address = String.format(Locale.US, "%s %s", _location.address, _location.zipCode);
            else
                address = _location.address;
        }

        TextView txtCountry = (TextView) this.findViewById(R.id.txt_country_value);
        if(txtCountry != null) {
            txtCountry.setText(country);
            // The text is read back after setting, so an empty string or a missing name is
            // replaced by STR_NA; the rows below do the same.
            if (txtCountry.getText().toString().isEmpty())
                txtCountry.setText(R.string.STR_NA);
        }

        TextView txtDistrict = (TextView)this.findViewById(R.id.txt_district_value);
        if(txtDistrict != null) {
            txtDistrict.setText(district);
            if(txtDistrict.getText().toString().isEmpty())
                txtDistrict.setText(R.string.STR_NA);
        }

        TextView txtMunicipality = (TextView)this.findViewById(R.id.txt_municipality_value);
        if(txtMunicipality != null) {
            txtMunicipality.setText(municipality);
            if(txtMunicipality.getText().toString().isEmpty())
                txtMunicipality.setText(R.string.STR_NA);
        }

        TextView txtCivilParish = (TextView)this.findViewById(R.id.txt_civilparish_value);
        if(txtCivilParish != null) {
            txtCivilParish.setText(civilParish);
            if(txtCivilParish.getText().toString().isEmpty())
                txtCivilParish.setText(R.string.STR_NA);
        }

        TextView txtZone = (TextView)this.findViewById(R.id.txt_zone_value);
        if(txtZone != null) {
            txtZone.setText(zone);
            if(txtZone.getText().toString().isEmpty())
                txtZone.setText(R.string.STR_NA);
        }

        TextView txtAddress = (TextView)this.findViewById(R.id.txt_address_value);
        if(txtAddress != null) {
            txtAddress.setText(address);
            if(txtAddress.getText().toString().isEmpty())
                txtAddress.setText(R.string.STR_NA);
        }
    }
}
