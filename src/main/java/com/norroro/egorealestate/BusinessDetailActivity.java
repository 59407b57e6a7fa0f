/*
 * Read-only screen that rebuilds a Business from the JSON string in the "IntentExtraBusiness"
 * extra. It shows the name and the first price's amount and currency, putting NA text in any field
 * left empty. The up arrow only closes the screen.
 */
package com.norroro.egorealestate;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Business;

import java.util.Locale;

import org.json.JSONObject;

public class BusinessDetailActivity extends ActivityWrapper {

	
	/**
	 * Stays null when building the business from the extra throws.
	 */
	private Business _business = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_business_detail);

		setTitle(R.string.STR_Business);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		loadBusiness();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the action bar shows only the up arrow.
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resp = true;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				// The up arrow enabled in onCreate closes this screen instead of opening a parent.
				finish();
				break;
			default:
				resp = super.onOptionsItemSelected(item);
		}
		
		return resp;
	}
	

	private void loadBusiness(){
		_business = new Business();
		try {
			// Any exception from parsing or init is caught below and leads to NA in every field.
			_business.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraBusiness")), (TheApplication)getApplication());
		}
		catch (Exception e){
			_business = null;
		}

		String business = "";
		String price = "";
		String currency = "";
		if(_business!=null){
			if(_business.name!=null) business = _business.name.value(this);
			if((_business.prices!=null) && _business.prices.size() > 0){
				// "%.0f" rounds to a whole number with Latin digits; for example 1234.6 shows as
				// "1235".
				price = String.format(Locale.US, "%.0f", _business.prices.get(0).value);
				currency = _business.prices.get(0).name;
			}
		}
		
		TextView txtBusiness = (TextView)findViewById(R.id.txt_business_value);
		if(txtBusiness!=null){
			txtBusiness.setText(business);
			// Empty text, from no business, no name or an empty name value, becomes NA.
			if(txtBusiness.getText().toString().isEmpty()) txtBusiness.setText(R.string.STR_NA);
		}

		TextView txtPrice = (TextView)findViewById(R.id.txt_price_value);
		if(txtPrice!=null){
			txtPrice.setText(price);
			if(txtPrice.getText().toString().isEmpty()) txtPrice.setText(R.string.STR_NA);
		}
		
		TextView txtCurrency = (TextView)findViewById(R.id.txt_currency_value);
		if(txtCurrency!=null){
			txtCurrency.setText(currency);
			if(txtCurrency.getText().toString().isEmpty()) txtCurrency.setText(R.string.STR_NA);
		}

	}
	

}
