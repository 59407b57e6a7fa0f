/*
 * Builds a Business from the incoming JSON extra, or starts from an empty one, and shows it in
 * editable fields. The business type and currency are picked from lists served by the
 * application's metaDataWorker. The amount is typed. setCurrency and setPrice both write into the
 * first entry of the business's prices, creating it when absent, so either can come first. On OK,
 * canSubmit copies the typed amount in, then checks that a business and currency are chosen before
 * the JSON is returned.
 */
package com.norroro.egorealestate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Business;
import com.norroro.egorealestate.classes.Price;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Edit screen. It returns the business JSON with RESULT_OK, or the id with result code INTENT_RESULT_DELETED for
 * delete. Cancel or back returns RESULT_CANCELED.
 */
public class BusinessEditActivity extends ActivityWrapper {

	
	private Business _business = null;
	/**
	 * Same application object the base class holds; used here for metaDataWorker and for
	 * initFromJson.
	 */
	private TheApplication _theApp = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_business_edit);

		setTitle(R.string.STR_Business);

		getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Must be set before loadBusiness, which passes it to initFromJson.
		_theApp = (TheApplication)getApplication(); 
		loadBusiness();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Moving focus to the dummy layout keeps the price field from starting focused.
		View view = (View)findViewById(R.id.dummy_focus_layout);
		if(view!=null) view.requestFocus();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu supplies the action_cancel and action_ok items handled below.
		getMenuInflater().inflate(R.menu.menu_business_edit, menu);
		return true;
	}
	
	
	@Override
	public void onBackPressed(){
		doCancel();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resp = true;
		
		switch(item.getItemId()) {
			case R.id.action_cancel:
				doCancel();
				break;
			case R.id.action_ok:
				// A failed check shows a toast and keeps the screen open; nothing is returned.
				if(canSubmit()){
					Intent i = new Intent();
					i.putExtra("IntentExtraBusiness", _business.getAsJson());
					setResult(RESULT_OK, i);
					finish();
				}
				break;
			default:
				resp = super.onOptionsItemSelected(item);
		}
		
		return resp;
	}
	

	private void loadBusiness(){
		_business = null;
		try {
			String businessJson = getIntent().getStringExtra("IntentExtraBusiness");
			// A missing or empty extra means a new business and throws nothing.
			if(businessJson!=null && !businessJson.isEmpty()){
				_business = new Business();
				_business.initFromJson(new JSONObject(businessJson), _theApp);
			}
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
				price = String.format(Locale.US, "%.0f", _business.prices.get(0).value);
				currency = _business.prices.get(0).name;
			}
		}
		else{
			// From here on _business is never null, so the handlers below can use it directly.
			_business = new Business();
		}
		
		TextView txtBusiness = (TextView)findViewById(R.id.txt_business_value);
		if(txtBusiness!=null){
			txtBusiness.setText(business);
			if(txtBusiness.getText().toString().isEmpty()) txtBusiness.setText(R.string.STR_ChooseLowCaseElip);
		}
		
		EditText editPrice = (EditText)findViewById(R.id.edit_price);
		if(editPrice!=null){
			editPrice.setHint(getResources().getString(R.string.STR_InsertPrice).toLowerCase(Locale.US));
			editPrice.setText(price);
			editPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the Done action commits the typed amount; empty or unparsable text
					// becomes 0. Returning false leaves the event to the default handling too.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						double value = 0;
						try {
							value = Double.parseDouble(v.getText().toString());
						}
						catch(Exception e){}
						BusinessEditActivity.this.setPrice(value);
					}
					return false;
				}
			});
		}

		TextView txtCurrency = (TextView)findViewById(R.id.txt_currency_value);
		if(txtCurrency!=null){
			txtCurrency.setText(currency);
			if(txtCurrency.getText().toString().isEmpty()) txtCurrency.setText(R.string.STR_ChooseLowCaseElip);
		}

		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		if(btnDelete!=null){
			// Delete shows only for a business that already has a positive id.
			btnDelete.setVisibility(_business.businessId > 0 ? View.VISIBLE : View.GONE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent i = new Intent();
						// Only the id is sent back for a delete, not the JSON.
						i.putExtra("IntentExtraBusinessId", _business.businessId);
						// result code telling the caller to delete this business
						setResult(Constants.INTENT_RESULT_DELETED, i);
						finish();
				}
			});
		}
		
		LinearLayout layoutBusinessBtn = (LinearLayout)findViewById(R.id.layout_business_btn); 
		if(layoutBusinessBtn!=null){
			layoutBusinessBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					askBusiness();
				}
			});
		}

		LinearLayout layoutCurrencyBtn = (LinearLayout)findViewById(R.id.layout_currency_btn); 
		if(layoutCurrencyBtn!=null){
			layoutCurrencyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					askCurrency();
				}
			});
		}
		
	}

	
	private void askBusiness(){
		// Without a metadata worker, or with an empty list, a toast shows instead of the dialog.
		if(_theApp.metaDataWorker==null){
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			return;
		}
		// Dialog entries are built in list order, so the click index picks the same element from
		// objects, which is final for the listener.
		final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataBusiness, 0);
		if(objects==null || objects.size()==0){	 
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			return;
		}
		CharSequence[] items = new CharSequence[objects.size()];
		for(int i=0; i<objects.size(); i++){
			Business object = (Business)objects.get(i);
			// Entries without a name still get an NA label, which keeps indices aligned with
			// objects.
			if(object.name!=null) items[i] = object.name.value(this);
			else items[i] = getResources().getString(R.string.STR_NA);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_Business));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Business selBusiness = (Business)objects.get(item);
				setBusiness(selBusiness);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	private void askCurrency(){
		if(_theApp.metaDataWorker==null){
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			return;
		}
		// Currencies come back as Price objects; each entry is labelled with its name.
		final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataCurrency, 0);
		if(objects==null || objects.size()==0){	
			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
			return;
		}
		CharSequence[] items = new CharSequence[objects.size()];
		for(int i=0; i<objects.size(); i++){
			Price object = (Price)objects.get(i);
			items[i] = object.name;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.STR_Currency));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Price selCurrency = (Price)objects.get(item);
				setCurrency(selCurrency);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private void setBusiness(Business business){
		if(business!=null){
			// Copies only the id and name, leaving any prices as they are.
			if(_business==null) _business = new Business();
			_business.businessId = business.businessId;
			_business.name = business.name;

			TextView txtBusiness = (TextView)findViewById(R.id.txt_business_value);
			if(txtBusiness!=null && _business.name!=null) txtBusiness.setText(_business.name.value(this));
		}
	}

	
	private void setCurrency(Price currency){
		if(currency!=null){
			if(_business==null) _business = new Business();
			if(_business.prices==null) _business.prices = new ArrayList<Price>();
			// The first currency creates the price entry; a later typed amount fills the value of
			// this same entry.
			if(_business.prices.size()==0){
				Price price = new Price();
				price.priceId = currency.priceId;
				price.isoCode = currency.isoCode;
				price.name = currency.name;
				price.symbol = currency.symbol;
				_business.addPrice(price);
			}
			else{
				// choosing the same currency again leaves the existing price untouched
				Price price = _business.prices.get(0);
				if(price.priceId!=currency.priceId){
					price.priceId = currency.priceId;
					price.isoCode = currency.isoCode;
					price.name = currency.name;
					price.symbol = currency.symbol;
				}
			}

			TextView txtCurrency = (TextView)findViewById(R.id.txt_currency_value);
			// The label shows the picked name even when the price was left unchanged.
			if(txtCurrency!=null) txtCurrency.setText(currency.name);
		}
	}
	
	
	/**
	 * Copies the typed amount in first, even if Done was never pressed. It then requires a
	 * positive businessId and a first price with a positive priceId; the amount itself may be 0.
	 * For example, text "abc" with both picked stores 0 and passes.
	 */
	private boolean canSubmit(){
		EditText editPrice = (EditText)findViewById(R.id.edit_price);
		if(editPrice!=null){
			double value = 0;
			try {
				value = Double.parseDouble(editPrice.getText().toString());
			}
			catch(Exception e){}
			setPrice(value);
		}
		if(_business.businessId <= 0){
			Toast.makeText(this, R.string.STR_FillInAllFields, Toast.LENGTH_LONG).show();
			return false;
		}
		if((_business.prices == null) || _business.prices.size()==0 || _business.prices.get(0).priceId<=0){
			Toast.makeText(this, R.string.STR_FillInAllFields, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	
	private void doCancel(){
		setResult(RESULT_CANCELED);
		finish();
	}
	

	/**
	 * Writes the amount into the first price, creating that entry if needed. For example, typing
	 * 250 before choosing a currency gives one price with value 250, and setCurrency later fills
	 * in the currency fields on it.
	 */
	private void setPrice(double price){
		if(_business.prices == null) _business.prices = new ArrayList<Price>();
		if(_business.prices.size()==0){
			Price newPrice = new Price();
			newPrice.value = price;
			_business.addPrice(newPrice);
		}
		else{
			Price oldPrice = _business.prices.get(0);
			oldPrice.value = price;
		}
	}
	
	
}
