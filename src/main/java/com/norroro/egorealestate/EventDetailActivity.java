/*
 * Shows the details of one event. The event id comes from the launching intent, and an
 * ObjectDetailWorker is asked to fetch that event. While it loads, a progress bar is shown and the
 * content is hidden. When the worker calls back with the event, loadEvent fills the layout and
 * wires taps to the person, property, opportunity and notes screens. A missing id, a null event or
 * a failed fetch shows a toast and finishes the screen. Once a notes screen reports a save, a flag
 * is kept, and pressing home passes INTENT_RESULT_SAVED back to the caller.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.content.Intent;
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

import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.ObjectDetailWorker;
import com.norroro.jdframework.Utils;

import java.util.Locale;

public class EventDetailActivity extends ActivityWrapper implements
		ObjectDetailWorker.OnObjectDetailListener {

	/**
	 * Defaults to 0 when the intent has no id extra, and onCreate treats 0 as "no event", so a
	 * real event id must be non-zero.
	 */
	private int _eventId = 0;
	/**
	 * Stays null until the worker delivers the event; the click listeners set in loadEvent read it
	 * only when tapped, by which time it is set.
	 */
	private Event _event = null;
	/**
	 * Set only by onActivityResult and never reset, so one save on any notes screen keeps it true
	 * for the rest of this activity's life.
	 */
	private Boolean _didEditNotesWithSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);

		setTitle(R.string.STR_Event);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The 0 default here is what routes a missing extra to the error toast below.
		_eventId = getIntent().getIntExtra("IntentExtraEventId", 0);

		if(_eventId != 0)
		{
			getEvent();
		}
		else
		{
			Toast.makeText(this, R.string.STR_EventDetailError, Toast.LENGTH_LONG).show();
			finish();
		}
	}


	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Returns true without inflating anything, so no menu items are added; the action bar's home
	 * button is handled separately in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The result code tells the launching screen whether notes changed, so it can react to
			// INTENT_RESULT_SAVED; otherwise it gets plain RESULT_OK.
			if(_didEditNotesWithSave){
				setResult(Constants.INTENT_RESULT_SAVED);
			}else{
				setResult(RESULT_OK);
			}
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Both notes launches use request code ACTIVITY_NOTE_LIST, so viewing or adding notes can set the flag.
	 * Results from the person, property and opportunity screens are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Notes screen reports that notes were saved
		if(requestCode == Constants.ACTIVITY_NOTE_LIST && resultCode == Constants.INTENT_RESULT_SAVED){
			_didEditNotesWithSave = true;
		}
	}
	
	/**
	 * Swaps the content for the progress bar until loadEvent swaps them back. The worker answers
	 * through onObjectDetailGotEvent or onObjectDetailFailed.
	 */
	private void getEvent(){
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_working);
		if(progress != null){
			progress.setVisibility(View.VISIBLE);
		}
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		if(mainLayout != null){
			mainLayout.setVisibility(View.GONE);
		}

		ObjectDetailWorker worker = new ObjectDetailWorker();
		worker.setListener(this, this);
		worker.getObject(_eventId, ObjectType.objectTypeEvent);
	}

	/**
	 * Every view is looked up and null-checked, so a layout that lacks a view simply skips that
	 * field. A null _event takes the same toast-and-finish path as a failed fetch.
	 */
	private void loadEvent(){
		if(_event == null){
			Toast.makeText(this, R.string.STR_EventDetailError, Toast.LENGTH_LONG).show();
			finish();
		}else{

			// Uses the event type's localized name when both the type and its name exist, else the
			// generic event string; txtTitle below copies whatever title this sets.
			setTitle((_event.eventType != null && _event.eventType.name != null) ? _event.eventType.name.value(this) : getResources().getString(R.string.STR_Event));

			ProgressBar progress = (ProgressBar) findViewById(R.id.progress_working);
			if(progress != null){
				progress.setVisibility(View.GONE);
			}
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main);
			if(mainLayout != null){
				mainLayout.setVisibility(View.VISIBLE);
			}

			TextView txtTitle = (TextView) findViewById(R.id.txt_title);
			if(txtTitle != null){
				txtTitle.setText(getTitle());
			}

			TextView txtPriority = (TextView) findViewById(R.id.txt_priority);
			if(txtPriority != null){
				// INVISIBLE rather than GONE keeps the priority label's space, so the row layout
				// does not shift between priority and normal events.
				txtPriority.setVisibility(_event.isPriority ? View.VISIBLE : View.INVISIBLE);
			}
			
			ImageView imgThumb = (ImageView) findViewById(R.id.img_icon);
			if(imgThumb != null){
				imgThumb.setImageResource(_event.isPriority ? R.drawable.ic_event_priority : R.drawable.ic_event);
			}
			
			TextView txtDatePt1 = (TextView) findViewById(R.id.txt_date_pt1);
			TextView txtDatePt2 = (TextView) findViewById(R.id.txt_date_pt2);
			TextView txtDatePt3 = (TextView) findViewById(R.id.txt_date_pt3);
			if(txtDatePt1 != null && txtDatePt2 != null && txtDatePt3 != null){
				// The text is built in three parts from the sign of the day count. Example: 3
				// gives the ends-in text, " 3 " in the OK colour and the days text. -2 gives the
				// due text and " 2 " in the due colour, negated for display. 0 gives the today-at
				// text followed by the start date formatted with (false, true), and an empty third
				// part.
				int days = _event.getElapsedDays();
				if(days > 0) {
					txtDatePt1.setText(R.string.STR_EndsIn);
					txtDatePt2.setText(String.format(Locale.US," %d ", days));
					txtDatePt2.setTextColor(Constants.COLOR_EVENT_OK);
					txtDatePt3.setText(R.string.STR_Days);
				}else if(days < 0) {
					txtDatePt1.setText(R.string.STR_Due);
					txtDatePt2.setText(String.format(Locale.US," %d ", days * -1));
					txtDatePt2.setTextColor(Constants.COLOR_EVENT_DUE);
					txtDatePt3.setText(R.string.STR_Days);
				}else{
					txtDatePt1.setText(R.string.STR_TodayAt);
					txtDatePt2.setText(String.format(Locale.US," %s", Utils.getDateAsString(_event.startDate, false, true)));
					txtDatePt2.setTextColor(Constants.COLOR_EVENT_OK);
					txtDatePt3.setText("");
				}
			}
			
			TextView txtDate = (TextView) findViewById(R.id.txt_date_value);
			if(txtDate != null)
			{
				// Shows whichever of endDate and startDate is later, falling back to startDate
				// when they are equal; both dates must be non-null here.
				txtDate.setText(Utils.getDateAsString(_event.endDate.after(_event.startDate) ?  _event.endDate: _event.startDate, true, false));
			}

			TextView txtAssigned = (TextView) findViewById(R.id.txt_assigned_value);
			if(txtAssigned != null)
			{
				String name = "";
				if(_event.assignedUser != null)
				{
					name = _event.assignedUser.name;
				}

				LinearLayout layoutAssigned = (LinearLayout) findViewById(R.id.layout_assigned);

				// The name is set first and then read back from the view, so a null or empty name
				// both end up showing the N/A text.
				txtAssigned.setText(name);
				if(txtAssigned.getText().toString().isEmpty())
				{
					txtAssigned.setText(R.string.STR_NA);
					// With no name, the disclosure arrow is removed and the row made unclickable,
					// so only rows that can open a person look tappable.
					txtAssigned.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					if(layoutAssigned != null){
						layoutAssigned.setClickable(false);
					}
				}
				else
				{
					txtAssigned.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_disclosure,0);
					if(layoutAssigned != null){
						layoutAssigned.setClickable(true);
						layoutAssigned.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Reads assignedUser when tapped; the listener is only attached
								// when a name was shown, which requires assignedUser to be
								// non-null.
								openPerson(_event.assignedUser.personId);
							}
						});
					}
				}
			}

			TextView txtCreatedIn = (TextView) findViewById(R.id.txt_createdin_value);
			if(txtCreatedIn != null)
			{
				txtCreatedIn.setText(Utils.getDateAsString(_event.creationDate, true, false));
			}

			TextView txtCreatedBy = (TextView) findViewById(R.id.txt_createdby_value);
			if(txtCreatedBy != null)
			{
				String name = "";
				if(_event.creationUser != null){
					name = _event.creationUser.name;
				}

				LinearLayout layoutCreatedBy = (LinearLayout) findViewById(R.id.layout_createdby);

				txtCreatedBy.setText(name);
				// Same rule as the assigned row: an empty creator name shows N/A with no arrow,
				// otherwise the row opens the creator's person screen.
				if(txtCreatedBy.getText().toString().isEmpty())
				{
					txtCreatedBy.setText(R.string.STR_NA);
					txtCreatedBy.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					if(layoutCreatedBy != null){
						layoutCreatedBy.setClickable(false);
					}
				}
				else
				{
					txtCreatedBy.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_disclosure,0);

					if(layoutCreatedBy != null){
						layoutCreatedBy.setClickable(true);
						layoutCreatedBy.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openPerson(_event.creationUser.personId);
							}
						});
					}
				}
			}
			
			LinearLayout layoutDesc = (LinearLayout) findViewById(R.id.layout_description);
			if(layoutDesc != null)
			{
				// The description must be non-null, since isEmpty is called on it directly; an
				// empty description hides the whole section.
				layoutDesc.setVisibility(_event.description.isEmpty() ? View.GONE : View.VISIBLE);
				TextView txtDesc = (TextView) findViewById(R.id.txt_description_value);
				if(txtDesc != null)
				{
					txtDesc.setText(_event.description);
				}
			}

			LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.layout_person);
			if(layoutPerson != null)
			{
				// Each associated-object section is hidden when its object is null, and its button
				// only gets a listener when the object exists, so the listener's field access is
				// guarded.
				layoutPerson.setVisibility(_event.associatedPerson == null ? View.GONE : View.VISIBLE);
				if(_event.associatedPerson != null){
					TextView txtPerson = (TextView) findViewById(R.id.txt_person_value);
					if(txtPerson != null)
					{
						txtPerson.setText(_event.associatedPerson.name);
					}
					LinearLayout layoutPersonBtn = (LinearLayout) findViewById(R.id.layout_person_btn);
					if(layoutPersonBtn != null)
					{
						layoutPersonBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								openPerson(_event.associatedPerson.personId);
							}
						});
					}
				}
			}

			LinearLayout layoutProperty = (LinearLayout) findViewById(R.id.layout_property);
			if(layoutProperty != null)
			{
				layoutProperty.setVisibility(_event.associatedProperty == null ? View.GONE : View.VISIBLE);
				if(_event.associatedProperty != null){
					TextView txtProperty = (TextView) findViewById(R.id.txt_property_value);
					if(txtProperty != null)
					{
						txtProperty.setText(_event.associatedProperty.reference);
					}
					LinearLayout layoutPropertyBtn = (LinearLayout) findViewById(R.id.layout_property_btn);
					if(layoutPropertyBtn != null)
					{
						layoutPropertyBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openProperty(_event.associatedProperty.propertyId);
							}
						});
					}
				}
			}
			
			LinearLayout layoutOpportunity = (LinearLayout) findViewById(R.id.layout_opportunity);
			if(layoutOpportunity != null)
			{
				layoutOpportunity.setVisibility(_event.associatedOpportunity == null ? View.GONE : View.VISIBLE);
				if(_event.associatedOpportunity != null){
					TextView txtOpportunity = (TextView) findViewById(R.id.txt_opportunity_value);
					if(txtOpportunity != null)
					{
						txtOpportunity.setText(_event.associatedOpportunity.name);
					}
					LinearLayout layoutOpportunityBtn = (LinearLayout) findViewById(R.id.layout_opportunity_btn);
					if(layoutOpportunityBtn != null)
					{
						layoutOpportunityBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								openOpportunity(_event.associatedOpportunity.opportunityId);
							}
						});
					}
				}
			}
			
			// The three notes buttons open the same note list and differ only in the NoteType
			// filter passed to openNotesView.
			Button btnAllNotes = (Button) findViewById(R.id.btn_all_notes);
			if(btnAllNotes != null){
				btnAllNotes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNotesView(NoteType.noteTypeAll);
					}
				});
			}
			
			Button btnUserNotes = (Button) findViewById(R.id.btn_user_notes);
			if(btnUserNotes != null){
				btnUserNotes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNotesView(NoteType.noteTypeUser);
					}
				});
			}
			
			Button btnSysNotes = (Button) findViewById(R.id.btn_sys_notes);
			if(btnSysNotes != null){
				btnSysNotes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openNotesView(NoteType.noteTypeSystem);
					}
				});
			}
			
			Button btnAddNote = (Button) findViewById(R.id.btn_add_note);
			if(btnAddNote != null){
				// A non-positive event id hides the add-note button, but the listener is still
				// attached, so it only takes effect while the button is visible.
				if(_event.eventId <= 0){
					btnAddNote.setVisibility(View.GONE);
				}
				btnAddNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAddNoteView();
					}
				});
			}
		}
	}
	
	/**
	 * Opens the person screen for the given id with no transition animation; its result comes back
	 * under ACTIVITY_PERSON_DETAIL, which onActivityResult does not act on.
	 */
	private void openPerson(int personId){
		Intent personDetail = new Intent(getApplicationContext(),PersonDetailActivity.class);
		personDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		personDetail.putExtra("IntentExtraPersonId", personId);
		startActivityForResult(personDetail, Constants.ACTIVITY_PERSON_DETAIL);
		overridePendingTransition(0, 0);
	}

	/**
	 * Same pattern as openPerson, passing the property id under its own request code, whose result
	 * is also not acted on.
	 */
	private void openProperty(int propertyId){
		Intent propertyDetail = new Intent(getApplicationContext(),PropertyDetailActivity.class);
		propertyDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		propertyDetail.putExtra("IntentExtraPropertyId", propertyId);
		startActivityForResult(propertyDetail, Constants.ACTIVITY_PROPERTY_DETAIL);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Same pattern as openPerson, passing the opportunity id under its own request code, whose
	 * result is also not acted on.
	 */
	private void openOpportunity(int opportunityId){
		Intent opportunityDetail = new Intent(getApplicationContext(),OpportunityDetailActivity.class);
		opportunityDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		opportunityDetail.putExtra("IntentExtraOpportunityId", opportunityId);
		startActivityForResult(opportunityDetail, Constants.ACTIVITY_OPPORTUNITY_DETAIL);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Opens the note list filtered by noteType for this event; it shares request code ACTIVITY_NOTE_LIST with
	 * openAddNoteView.
	 */
	private void openNotesView(NoteType noteType){

		Intent notesView = new Intent(getApplicationContext(),NoteListActivity.class);
		notesView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The note list gets three extras: the filter, the owning object type (event) and this
		// event's id. All of them depend on _event being loaded.
		notesView.putExtra("IntentExtraNotesType", noteType.getValue());
		notesView.putExtra("IntentExtraObjectType", ObjectType.objectTypeEvent.getValue());
		notesView.putExtra("IntentExtraObjectId", _event.eventId);
		startActivityForResult(notesView, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Like openNotesView with the user filter, plus the create-new flag; because it uses the same
	 * request code, saving a new note sets _didEditNotesWithSave.
	 */
	private void openAddNoteView(){
		Intent notesView = new Intent(getApplicationContext(),NoteListActivity.class);
		notesView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notesView.putExtra("IntentExtraNotesType", NoteType.noteTypeUser.getValue());
		notesView.putExtra("IntentExtraObjectType", ObjectType.objectTypeEvent.getValue());
		notesView.putExtra("IntentExtraObjectId", _event.eventId);
		notesView.putExtra("IntentExtraNoteIsCreateNew", true);
		startActivityForResult(notesView, Constants.ACTIVITY_NOTE_LIST);
		overridePendingTransition(0, 0);
	}
	
	
	/**
	 * The worker is only ever asked for an event here, so the other object callbacks have nothing
	 * to do.
	 */
	@Override
	public void onObjectDetailGotProperty(
			com.norroro.egorealestate.classes.Property property) {
		
	}

	@Override
	public void onObjectDetailGotOpportunity(
			com.norroro.egorealestate.classes.Opportunity opportunity) {
		
	}

	@Override
	public void onObjectDetailGotPerson(
			com.norroro.egorealestate.classes.Person person) {
		
	}

	/**
	 * Stores the fetched event and renders it; if the worker passes null, loadEvent shows the
	 * error toast and finishes.
	 */
	@Override
	public void onObjectDetailGotEvent(com.norroro.egorealestate.classes.Event event) {
		_event = event;
		loadEvent();
	}

	@Override
	public void onObjectDetailGotLead(
			com.norroro.egorealestate.classes.Lead lead) {

	}

	/**
	 * Only the unauthorized code gets the no-permission message; every other error, whatever the
	 * object type, gets the generic message, and both paths close the screen.
	 */
	@Override
	public void onObjectDetailFailed(AppErrorCode error, ObjectType objectType) {
		if(error == AppErrorCode.errorCodeUnauthorized){
			Toast.makeText(this, R.string.STR_EventNoPermission, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, R.string.STR_EventDetailError, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
