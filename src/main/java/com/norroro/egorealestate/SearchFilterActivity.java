/*
 * Lets the user edit the search filters held by the application's shared objectListWorker: free
 * text, labels or event types, assigned employees and a search type. onCreate copies the worker's
 * current filters into this activity's fields, builds only the sections that fit the worker's
 * SearchObjectType, and every add or remove action edits those local copies and then rebuilds its
 * section through updateLabels, updateEmployees or updateTypeButtons. Nothing reaches the worker
 * until applyFilters or clearFilters writes it back, sets RESULT_OK and closes. The home button
 * closes with RESULT_CANCELED and leaves the worker as it was. Employee choices are fetched
 * through an ApplicationInfoWorker whose callbacks arrive in the listener methods at the end.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Employee;
import com.norroro.egorealestate.classes.EventType;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.workers.ApplicationInfoWorker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class: SearchFilterActivity
 * Implementing ApplicationInfoWorker.OnApplicationInfoListener
 *
 * PURPOSE: custom filters for list items
 * 
 */

public class SearchFilterActivity extends ActivityWrapper implements ApplicationInfoWorker.OnApplicationInfoListener {
	/**
	 * Working copy of the free text, kept current on every keystroke so the OK action applies
	 * whatever is typed even without a submit.
	 */
	private String _freeText = "";
	/**
	 * Working copies of the list filters; null means no filter of that kind and is what the worker
	 * receives if nothing was ever picked.
	 */
	public ArrayList<Label> _labels = null;
	public ArrayList<EventType> _eventTypes = null;
	/**
	 * Starts as searchUpdated, the same value clearFilters resets the worker to, so an activity
	 * opened without a list worker shows that choice.
	 */
	public SearchType _searchType = SearchType.searchUpdated;
	public ArrayList<Employee> _employees = null;
	
	/**
	 * Cast of getApplication(), cached once in onCreate; every later method reads
	 * objectListWorker, login and metaDataWorker through it.
	 */
	private TheApplication _theApp = null;
	/**
	 * Created lazily by showWorking and reused for every later show or dismiss.
	 */
	private ProgressDialog _progress = null;

	// Fixed view tags
	final static private int TAG_FIXED_1	= -1;			// AddLabel button
	/**
	 * The fixed tags are negative ints; the rebuild loops in updateLabels and updateEmployees keep
	 * any child carrying one of them and drop all others.
	 */
	final static private int TAG_FIXED_2	= -2;			// Labels separator 1
	final static private int TAG_FIXED_3	= -3;			// Labels separator 2
	/**
	 * Separate tag set for the employee section, checked only by updateEmployees.
	 */
	final static private int TAG_EMP_FIXED_1 = -10;			// AddEmployee button
	final static private int TAG_EMP_FIXED_2 = -20;			// Employees separator 1
	final static private int TAG_EMP_FIXED_3 = -30;			// Employees separator 2
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_filter);
		
		setTitle(R.string.STR_Search);
		
		// Must come before the block below, which reads objectListWorker through it.
		_theApp = (TheApplication) getApplication();
		
		// Get some defaults from listWorker
		if (_theApp.objectListWorker != null ) {
			// Only the worker's free text is read when the worker exists; otherwise _freeText
			// stays empty.
			_freeText = String.format(Locale.US, "%s", _theApp.objectListWorker.SearchFreeText);
			// ArrayList.clone gives a shallow copy, so adding or removing entries here does not
			// change the worker's lists until applyFilters assigns them back; Cancel therefore
			// discards every edit.
			if (_theApp.objectListWorker.SearchLabels != null) _labels = (ArrayList<Label>)_theApp.objectListWorker.SearchLabels.clone();
			if (_theApp.objectListWorker.SearchEventTypes != null) _eventTypes = (ArrayList<EventType>) _theApp.objectListWorker.SearchEventTypes.clone();
			if (_theApp.objectListWorker.SearchEmployees != null) _employees = (ArrayList<Employee>) _theApp.objectListWorker.SearchEmployees.clone();
			_searchType = _theApp.objectListWorker.Type;
		}

		// enable back
		ActionBar actionBar = getActionBar();
		// Shows the up arrow; its click reaches onOptionsItemSelected as android.R.id.home and
		// cancels.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		SearchView searchView = (SearchView) findViewById(R.id.search_freetext);
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String newText) {
					// Takes the submitted text and applies at once, the same as pressing the OK
					// action.
					_freeText = newText;
					searchView.clearFocus();
					applyFilters();
					// Returning true marks the submit as handled here.
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					_freeText = newText;
					// Returning false leaves the SearchView's own handling of the change in place;
					// only the field is updated.
					return false;
				}
			});
			// The false argument fills the box without submitting, so opening the screen does not
			// trigger applyFilters.
			searchView.setQuery(_freeText, false);
			searchView.clearFocus();
		}
		
		TextView txtLabels = (TextView)findViewById(R.id.search_labels_title);
		if (txtLabels != null && _theApp.objectListWorker != null) {
			txtLabels.setVisibility(View.VISIBLE);
			// Event searches filter by event type; every other object type filters by label, and
			// the title and add button text follow that split.
			if (_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
				txtLabels.setText(R.string.STR_FilterByEventType);
			} else {
				txtLabels.setText(R.string.STR_FilterByLabels);
			}
		}

		Button btnAddLabel = (Button)findViewById(R.id.btn_add_label);
		if (btnAddLabel != null && _theApp.objectListWorker != null) {
			if (_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
				btnAddLabel.setText(R.string.STR_SelectEventType);
			} else {
				btnAddLabel.setText(R.string.STR_AddLabel);
			}
			// Fixed tag so updateLabels keeps this button when it clears the old entries.
			btnAddLabel.setTag(TAG_FIXED_1); // avoid deletion
			btnAddLabel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This listener is only registered when objectListWorker was non-null, so
					// reading it here relies on that check.
					if (_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
						askEventType();
					} else {
						askLabel();
					}
				}
			});
		}

		View sep1 = findViewById(R.id.labels_sep1);
		if (sep1 != null) sep1.setTag(TAG_FIXED_2);
		View sep2 = findViewById(R.id.labels_sep2);
		if (sep2 != null) sep2.setTag(TAG_FIXED_3);

		LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_labels);
		// Leads get no label section at all; updateLabels and applyFilters skip labels for them
		// too.
		if (layoutLabels != null && _theApp.objectListWorker != null) layoutLabels.setVisibility(_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeLead ? View.GONE : View.VISIBLE);
		
		// Fills the label or event type entries from the lists copied above.
		updateLabels();
		
		TextView txtEmployees = (TextView)findViewById(R.id.search_employees_title);
		if (txtEmployees != null && _theApp.objectListWorker != null) {
			txtEmployees.setText(R.string.STR_FilterByAssignedTo);
		}

		Button btnAddEmployee = (Button)findViewById(R.id.btn_add_employee);
		if (btnAddEmployee != null) {
			btnAddEmployee.setText(R.string.STR_AssignedTo);
			btnAddEmployee.setTag(TAG_EMP_FIXED_1); // avoid deletion
			btnAddEmployee.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					askEmployee();
				}
			});
		}

		View sepEmp1 = findViewById(R.id.employees_sep1);
		if (sepEmp1 != null) sepEmp1.setTag(TAG_EMP_FIXED_2);
		View sepEmp2 = findViewById(R.id.employees_sep2);
		if (sepEmp2 != null) sepEmp2.setTag(TAG_EMP_FIXED_3);

		LinearLayout layoutEmployees = (LinearLayout)findViewById(R.id.layout_employees);
		// The employee section is shown only for events, matching the check in updateEmployees and
		// applyFilters.
		if (layoutEmployees != null && _theApp.objectListWorker != null) layoutEmployees.setVisibility(_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent ? View.VISIBLE : View.GONE);

		updateEmployees();

		LinearLayout layoutType = (LinearLayout)findViewById(R.id.type_layout);
		if (layoutType != null && _theApp.objectListWorker != null) {
			ObjectType objType = _theApp.objectListWorker.SearchObjectType;
			// Event searches have no search type choice, so the whole type section including its
			// title is hidden.
			if (objType == ObjectType.objectTypeEvent) { // hide entirely
				layoutType.setVisibility(View.GONE);
				TextView txtType = (TextView)findViewById(R.id.search_type_title);
				if (txtType != null) txtType.setVisibility(View.GONE);
			} else {
				// Buttons and dividers are inserted at fixed positions starting at 1, below the
				// existing first child. For a property the order is All 1, divider 2, Updated 3,
				// divider 4, Added 5, divider 6, NoNotes 7, divider 8, Mine 9, divider 10,
				// Available 11, divider 12; a lead stops at 8 and an opportunity at 10.
				Button btnTypeAll = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
				// The SearchType tag is what updateTypeButtons compares with _searchType to place
				// the checkmark; dividers carry no tag and are skipped there.
				btnTypeAll.setTag(SearchType.searchAll);
				// Opportunity and Lead use the ...F text resources, every other object type the
				// ...M ones.
				btnTypeAll.setText(objType == ObjectType.objectTypeOpportunity || objType == ObjectType.objectTypeLead ? R.string.STR_SearchTypeAllF : R.string.STR_SearchTypeAllM);
				btnTypeAll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_searchType = SearchType.searchAll;
						updateTypeButtons();
					}
				});
				layoutType.addView(btnTypeAll, 1);
				View divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
				layoutType.addView(divider, 2);

				Button btnTypeUpd = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
				btnTypeUpd.setTag(SearchType.searchUpdated);
				btnTypeUpd.setText(objType == ObjectType.objectTypeOpportunity || objType == ObjectType.objectTypeLead ? R.string.STR_SearchTypeUpdatedF : R.string.STR_SearchTypeUpdatedM);
				btnTypeUpd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_searchType = SearchType.searchUpdated;
						updateTypeButtons();
					}
				});
				layoutType.addView(btnTypeUpd, 3);
				divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
				layoutType.addView(divider, 4);

				Button btnTypeAdded = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
				btnTypeAdded.setTag(SearchType.searchAdded);
				btnTypeAdded.setText(objType == ObjectType.objectTypeOpportunity || objType == ObjectType.objectTypeLead ? R.string.STR_SearchTypeAddedF : R.string.STR_SearchTypeAddedM);
				btnTypeAdded.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_searchType = SearchType.searchAdded;
						updateTypeButtons();
					}
				});
				layoutType.addView(btnTypeAdded, 5);
				divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
				layoutType.addView(divider, 6);

				Button btnTypeNotes = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
				btnTypeNotes.setTag(SearchType.searchNoNotes);
				btnTypeNotes.setText(R.string.STR_SearchTypeNoNotes);
				btnTypeNotes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_searchType = SearchType.searchNoNotes;
						updateTypeButtons();
					}
				});
				layoutType.addView(btnTypeNotes, 7);
				divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
				layoutType.addView(divider, 8);

				// "My records" is offered only for properties and opportunities.
				if (objType == ObjectType.objectTypeProperty || objType == ObjectType.objectTypeOpportunity) {
					Button btnTypeMine = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
					btnTypeMine.setTag(SearchType.searchMyRecords);
					btnTypeMine.setText(R.string.STR_SearchTypeMyRecords);
					btnTypeMine.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							_searchType = SearchType.searchMyRecords;
							updateTypeButtons();
						}
					});
					layoutType.addView(btnTypeMine, 9);
					divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
					layoutType.addView(divider, 10);
				}

				// "Available" is offered only for properties.
				if (objType == ObjectType.objectTypeProperty) {
					Button btnTypeAvailable = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutType, false);
					btnTypeAvailable.setTag(SearchType.searchAvailable);
					btnTypeAvailable.setText(R.string.STR_SearchTypeAvailable);
					btnTypeAvailable.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							_searchType = SearchType.searchAvailable;
							updateTypeButtons();
						}
					});
					layoutType.addView(btnTypeAvailable, 11);
					divider = getLayoutInflater().inflate(R.layout.divider, layoutType, false);
					layoutType.addView(divider, 12);
				}
				// Marks the button matching the _searchType read from the worker.
				updateTypeButtons();
			}
		}
	}
		

	public void onResume() {
		// The dummy layout takes focus after super.onResume, so the SearchView stays unfocused
		// when the screen appears.
		super.onResume();

		// prevent SearchView from grabbing focus
		View view = findViewById(R.id.dummy_focus_layout);
		if (view != null) view.requestFocus();
	}

    // Create actionbar menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_searchfilter, menu);
     
        return true;
    }
     
    // Handle actionbar item clicks
    public boolean onOptionsItemSelected(MenuItem item) {
 		// Only unknown items fall through to the superclass, whose answer is returned instead.
 		boolean handled = true;
    	switch (item.getItemId()) {
      	case android.R.id.home:
    		// Cancel: the worker keeps its previous filters because none of the local copies were
    		// written back.
    		setResult(RESULT_CANCELED);
    		doClose();
     		break;
      	case R.id.action_ok:
     		applyFilters();
     		break;
      	case R.id.action_clear:
     		clearFilters();
     		break;
     	default: handled = super.onOptionsItemSelected(item); break;
    	}
 
    	return handled;
	}

    
    
    /**
     * Writes the working copies into the worker, then closes with RESULT_OK. Filters that do not
     * apply to the current object type are set to null so a leftover filter from another type
     * cannot affect the search. The lists are handed over by reference, not copied.
     */
    private void applyFilters() {
    	if (_theApp.objectListWorker != null) {
    		// Lower-cased as ObjectListWorker expects: local records are matched as lower-cased JSON.
    		_theApp.objectListWorker.SearchFreeText = _freeText.toLowerCase(Locale.getDefault());
    		// Event types and employees apply only to event searches.
    		if (_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
    			_theApp.objectListWorker.SearchEventTypes = _eventTypes;
    			_theApp.objectListWorker.SearchEmployees = _employees;
    		} else {
    			_theApp.objectListWorker.SearchEventTypes = null;
    			_theApp.objectListWorker.SearchEmployees = null;
    		}
    		// Labels apply to every type except leads.
    		if (_theApp.objectListWorker.SearchObjectType != ObjectType.objectTypeLead) {
    			_theApp.objectListWorker.SearchLabels = _labels;
    		} else {
    			_theApp.objectListWorker.SearchLabels = null;
    		}
    		_theApp.objectListWorker.Type = _searchType;
    	}
    	// Closes with RESULT_OK even when no list worker exists and nothing was written.
    	setResult(RESULT_OK);
    	doClose();
    }
 
    /**
     * Resets the worker straight away, without touching the local fields or the visible controls,
     * and closes. Unlike applyFilters it also nulls SearchObjectTypeIds.
     */
    private void clearFilters() {
    	if (_theApp.objectListWorker != null) {
     		_theApp.objectListWorker.SearchFreeText = "";
    		_theApp.objectListWorker.SearchEventTypes = null;
    		_theApp.objectListWorker.SearchLabels = null;
    		_theApp.objectListWorker.SearchObjectTypeIds = null;
    		_theApp.objectListWorker.SearchEmployees = null;
    		// Same default that _searchType starts with.
    		_theApp.objectListWorker.Type = SearchType.searchUpdated;
    	}
    	setResult(RESULT_OK);
    	doClose();
    }

    private void doClose() {
    	// Finishes first; the zero transition arguments then drop the closing animation.
    	finish(); // close immediately
    	overridePendingTransition(0, 0);
    }

    /**
     * Walks every child of the type section and gives the tagged ones either the filled or the
     * empty checkmark on the right, depending on whether their SearchType tag equals _searchType.
     * Each tap calls this after changing the field, so exactly one matching button shows as
     * checked.
     */
    private void updateTypeButtons() {
    	final LinearLayout layoutType = (LinearLayout)findViewById(R.id.type_layout);
    	if (layoutType != null) {
            for (int i=0; i<layoutType.getChildCount(); i++) {
            	View v = layoutType.getChildAt(i);
            	if (v.getTag() != null) {
                	// Enum constants are singletons, so comparing them with == is sufficient.
                	if ((SearchType)v.getTag() == _searchType) {
                		((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
                	} else {
                		((Button)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark_empty, 0);
                	}
            	}
            }
    	}
    }
    
    /**
     * Rebuilds the label or event type entries from the local lists: first removes every child
     * without a fixed tag, then inserts a divider and a removable button per entry from index 0
     * upward, so the entries sit above the fixed add button and separators. Does nothing for leads
     * or without a list worker.
     */
    private void updateLabels() {
    	if (_theApp.objectListWorker != null && _theApp.objectListWorker.SearchObjectType != ObjectType.objectTypeLead) {
			final LinearLayout layoutLabels = (LinearLayout)findViewById(R.id.layout_inner_labels);
			if (layoutLabels != null) {
				// Remove old
		        for (int i=0; i<layoutLabels.getChildCount(); i++) {
		    		View v = layoutLabels.getChildAt(i);
		    		if (v != null) {
		    			// An untagged child reads as 0, which is no fixed tag, so it is removed.
		    			int tag = v.getTag() != null ? (Integer)v.getTag() : 0;
		    			if (tag != TAG_FIXED_1 && tag != TAG_FIXED_2 && tag != TAG_FIXED_3) {
			                layoutLabels.removeViewAt(i);
			                // Stepping back keeps the next child from being skipped after removal
			                // shifts it down. For children [add button, divider, label 5]: at i=1
			                // the divider goes, i drops to 0 and rises to 1 again, where label 5
			                // now sits and goes too.
			                i--;
		    			}
		    		}
		        }
	    		
	    		// Add new
		        int index = 0;
	    		if (_theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
	            	if (_eventTypes != null) {
	        			for (int i = 0; i < _eventTypes.size(); i++) {
	        				final EventType type = _eventTypes.get(i);
	        				
	        				View divider = getLayoutInflater().inflate(R.layout.divider, layoutLabels, false);
	        				layoutLabels.addView(divider, index++);
	        				
	        				Button btnType = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutLabels, false);
	        				// The id tag is what the remove listener below matches against.
	        				btnType.setTag(type.eventTypeId);
	        				btnType.setText(type.name != null ? type.name.value(this) : getResources().getString(R.string.STR_NA));
	        				btnType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
	        				btnType.setOnClickListener(new View.OnClickListener() {
	        					public void onClick(View v) {
	        						// remove from list
	        						for (int c=0; c<_eventTypes.size(); c++) {
	        							// The Integer tag is unboxed before comparison; only the
	        							// first entry with that id is removed, then the section is
	        							// rebuilt.
	        							if (_eventTypes.get(c).eventTypeId == (Integer)v.getTag()) {
	        								_eventTypes.remove(c);
	        								break;
	        							}
	        						}
	        						updateLabels();
	        					}
	        				});
	        				layoutLabels.addView(btnType, index++);
	        			}
	            	}
	    		} else { // labels
	            	if (_labels != null) {
	        			for (int i = 0; i < _labels.size(); i++) {
	        				final Label label = _labels.get(i);
	        				
	        				View divider = getLayoutInflater().inflate(R.layout.divider, layoutLabels, false);
	        				layoutLabels.addView(divider, index++);
	        				
	        				Button btnLabel = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutLabels, false);
	        				// As with event types, the id tag drives removal in the listener
	        				// below.
	        				btnLabel.setTag(label.labelId);
	        				btnLabel.setText(label.name);
	        				btnLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
	        				btnLabel.setOnClickListener(new View.OnClickListener() {
	        					public void onClick(View v) {
	        						// remove from list
	        						for (int c=0; c<_labels.size(); c++) {
	        							if (_labels.get(c).labelId == (Integer)v.getTag()) {
	        								_labels.remove(c);
	        								break;
	        							}
	        						}
	        						updateLabels();
	        					}
	        				});
	        				layoutLabels.addView(btnLabel, index++);
	        			}
	            	}
	    		}
			}
    	}
    }

    /**
     * Same remove-and-rebuild steps as updateLabels for the employee section, but it runs only for
     * event searches and keeps the TAG_EMP_FIXED views instead.
     */
    private void updateEmployees() {
    	if (_theApp.objectListWorker != null && _theApp.objectListWorker.SearchObjectType == ObjectType.objectTypeEvent) {
			final LinearLayout layoutEmployees = (LinearLayout)findViewById(R.id.layout_inner_employees);
			if (layoutEmployees != null) {
				// Remove old
		        for (int i=0; i<layoutEmployees.getChildCount(); i++) {
		    		View v = layoutEmployees.getChildAt(i);
		    		if (v != null) {
		    			int tag = v.getTag() != null ? (Integer)v.getTag() : 0;
		    			if (tag != TAG_EMP_FIXED_1 && tag != TAG_EMP_FIXED_2 && tag != TAG_EMP_FIXED_3) {
		    				layoutEmployees.removeViewAt(i);
			                // Same step back as in updateLabels, so neighbouring removable
			                // children are not skipped.
			                i--;
		    			}
		    		}
		        }
	    		
	    		// Add new
		        int index = 0;
	            if (_employees != null) {
	        		for (int i = 0; i < _employees.size(); i++) {
	        			final Employee employee = _employees.get(i);
	        			
	        			View divider = getLayoutInflater().inflate(R.layout.divider, layoutEmployees, false);
	        			layoutEmployees.addView(divider, index++);
	        			
	        			Button btnEmployee = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutEmployees, false);
	        			btnEmployee.setTag(employee.employeeId);
	        			btnEmployee.setText(employee.name);
	        			btnEmployee.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
	        			btnEmployee.setOnClickListener(new View.OnClickListener() {
	        				public void onClick(View v) {
	        					// remove from list
	        					for (int c=0; c<_employees.size(); c++) {
	        						// Removes the first employee whose id equals the tapped
	        						// button's tag, then redraws the section.
	        						if (_employees.get(c).employeeId == (Integer)v.getTag()) {
	        							_employees.remove(c);
	        							break;
	        						}
	        					}
	        					updateEmployees();
	        				}
	        			});
	        			layoutEmployees.addView(btnEmployee, index++);
	        		}
	            }
	    	}
    	}
    }

    /**
     * Lists the account's labels for the current object type and adds the one picked to _labels. A
     * toast is shown instead if the login, its application or its label list is missing or empty.
     */
    private void askLabel() {
    	if (_theApp.login != null && _theApp.login.application != null && _theApp.login.application.labels != null &&	_theApp.login.application.labels.size() != 0) {
    		final ArrayList<Label> finalLabels = new ArrayList<Label>();
    		for (Label label : _theApp.login.application.labels) {
    			// add only matching object type, and exclude system labels unless public
    			if (label.objectTypeId == _theApp.objectListWorker.SearchObjectType.getValue() && (label.isSystem == false || label.isPublic == true)) {
    				finalLabels.add(label);
    			}
    		}
    		// Dialog positions match finalLabels one to one, so the clicked index picks the Label
    		// directly.
    		CharSequence[] labelNames = new CharSequence[finalLabels.size()];
    		for (int i=0; i<finalLabels.size(); i++) {
    			labelNames[i] = finalLabels.get(i).name;
    		}
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getText(R.string.STR_SelectLabel));
    		builder.setItems(labelNames, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int item) {
    				// Create new array if necessary
    				if (_labels == null) {
    					// The list can still be null if the worker held no label filter when the
    					// screen opened.
    					_labels = new ArrayList<Label>();
    				}
    				// avoid duplicates
    				Label newLabel = finalLabels.get(item);
    				// A label already in the list, matched by id, ends the handler without adding
    				// or redrawing.
    				for (Label label : _labels) {
    					if (label.labelId == newLabel.labelId) {
    						return;
    					}
    				}
    				// Inserted at the front so the newest choice is drawn first.
    				_labels.add(0, newLabel);
    				updateLabels();
    			}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    	} else {
    		Toast.makeText(this, R.string.STR_NoLabelsAvailable, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Offers the event types returned by metaDataWorker and adds the one picked to _eventTypes. A
     * missing worker, or a null or empty result, gives the generic error toast instead.
     */
    private void askEventType() {
    	if (_theApp.metaDataWorker == null) {
    		Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
    	} else {
    		// The entries come back as Object and are cast to EventType when read.
    		final ArrayList<Object> objects = _theApp.metaDataWorker.getMetaData(MetaDataType.metadataEventType, 0);
    		if (objects == null || objects.size() == 0) {
    			Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
    		} else {
    			CharSequence[] names = new CharSequence[objects.size()];
    			for (int i=0; i<objects.size(); i++) {
    				EventType object = ((EventType)objects.get(i));
    				// An event type without a name is listed as the N/A string, the same fallback
    				// updateLabels uses.
    				if (object.name != null) {
        				names[i] = ((EventType)objects.get(i)).name.value(this);
    				} else {
        				names[i] = getResources().getString(R.string.STR_NA);
    				}
    			}
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setTitle(getResources().getText(R.string.STR_EventTypes));
    			builder.setItems(names, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int item) {
    					// Create new array if necessary
    					if (_eventTypes == null) {
    						_eventTypes = new ArrayList<EventType>();
    					}
    					// avoid duplicates
    					EventType newType = (EventType)objects.get(item);
    					for (EventType type : _eventTypes) {
    						if (type.eventTypeId == newType.eventTypeId) {
    							return;
    						}
    					}
    					_eventTypes.add(0, newType);
        				// Event types share the label section, so updateLabels redraws them.
        				updateLabels();
    				}
    			});
    			AlertDialog alert = builder.create();
    			alert.show();
    		}
    	}
    }

    private void askEmployee() {
    	// The progress dialog stays up until one of the two listener methods below dismisses it.
    	showWorking(true, getResources().getString(R.string.STR_Loading));
    	ApplicationInfoWorker worker = new ApplicationInfoWorker();
    	// This activity is registered as the listener, so the result is delivered to
    	// onApplicationInfoGotEmployees or onApplicationInfoFailed.
    	worker.setListener(this, this);
    	worker.getEmployees();
    }

	// Handle progress dialog
	private void showWorking(Boolean show, String message) {
		if (_progress == null) {
			_progress = new ProgressDialog(this);
			// Indeterminate and not cancelable, so the user waits for the callback to dismiss it.
			_progress.setIndeterminate(true);
			_progress.setCancelable(false);
		}
		if (show) {
			// The message is set only when the dialog is not already showing; a second call while
			// it is up keeps the first message.
			if (!_progress.isShowing()) {
				_progress.setMessage(message);
				_progress.show();
			}
		} else {			
			_progress.dismiss();
		}
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ApplicationInfoWorker.OnApplicationInfoListener interface methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onApplicationInfoGotEmployees(final ArrayList<Employee> employees) {
		// Dismisses the progress first, then a null list shows the error toast, an empty list
		// shows the "none found" toast, and otherwise a picker dialog lists the names.
		showWorking(false, "");
		if (employees == null) {
			Toast.makeText(this, R.string.STR_ErrorContactList, Toast.LENGTH_LONG).show();
		} else if (employees.size() == 0) {
			Toast.makeText(this, R.string.STR_NoContactsFound, Toast.LENGTH_LONG).show();
		} else {
			// Ask for employee to add
			CharSequence[] names = new CharSequence[employees.size()];
			for (int i=0; i<employees.size(); i++) {
				final Employee employee = employees.get(i); 
				names[i] = employee.name;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getText(R.string.STR_AssignedTo));
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Created here if no employee filter was copied from the worker in onCreate.
					if (_employees == null) _employees = new ArrayList<Employee>();
					// avoid duplicates
					Employee newEmployee = employees.get(item);
					for (Employee employee : _employees) {
						// An employee already chosen, matched by id, is ignored without redrawing.
						if (employee.employeeId == newEmployee.employeeId) {
							return;
						}
					}
					// Added at the front, then the employee section is rebuilt.
					_employees.add(0, newEmployee);
					updateEmployees();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	public void onApplicationInfoFailed(final AppErrorCode error) {
		// On failure the progress is dismissed and the same error toast used for a null list is
		// shown.
		showWorking(false, "");
		Toast.makeText(this, R.string.STR_ErrorContactList, Toast.LENGTH_LONG).show();
	}
}
