/*
 * Runs paged searches for properties, persons, events, leads, opportunities and notes, and streams
 * each page to the calling activity. getObjects or getNotes stores the criteria in the public
 * Search fields, resets paging and gathers matching unsynced local records for properties, persons
 * and notes, then asks the web service for page 1. getNextPage requests the following page with
 * the same criteria. onWSAccessCallComplete merges the local records into page 1, parses the
 * server page into typed objects, keeps a running total and accumulated list, and signals
 * completion when the count is reached. cancelAll abandons the call in flight by dropping the
 * web-service worker.
 */
package com.norroro.egorealestate.workers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.NoteType;
import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.SearchType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Employee;
import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.EventType;
import com.norroro.egorealestate.classes.Label;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.WSCallResult;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class ObjectListWorker implements WSAccessWorker.OnWSAccessListener {
	
	/**
	 * onObjectListResults delivers each page's new objects with the running total;
	 * onObjectListComplete follows it when the expected total is reached or is zero.
	 */
	public interface OnObjectListListener {
		
	    public abstract void onObjectListResults(ArrayList<Object> objects, int totalResults);
	    public abstract void onObjectListComplete();
	    public abstract void onObjectListFailed(AppErrorCode error);
	    
	}
	
	/**
	 * Keys read from the web-service reply object.
	 */
	public static final String kResultTotal 			= "TotalResultCount";
	public static final String kResultResults 			= "Results";

	/**
	 * Public search criteria, most of them read by startWork on every page request, so changing
	 * them between getObjects and getNextPage changes the later pages.
	 */
	public ObjectType SearchObjectType = null;
	public String SearchFreeText = "";
	public ArrayList<Label> SearchLabels = null;
	public ArrayList<EventType> SearchEventTypes = null;
	public ArrayList<Integer> SearchObjectTypeIds = null;
	public ArrayList<Employee> SearchEmployees = null;
	public SearchType Type = SearchType.searchUpdated;
	public NoteType SearchNoteType = null;
	public ObjectType SearchNoteObjectType = null;
	public int SearchNoteObjectId = 0;
	
	OnObjectListListener _listener = null;
    private Context _context = null;
    private TheApplication _theApp = null;
    private WSAccessWorker _wsWorker = null;
    /**
     * 1-based page number sent to the service; getObjects sets it to 1 and getNextPage increments
     * it.
     */
    private int _currentPage = 1;
    /**
     * Expected overall count: the server total plus local matches, set on page 1, minus any note
     * duplicates found while parsing.
     */
    private int _totalResults = 0;
    /**
     * Every object delivered since the last getObjects; getObjects must run before getNextPage so
     * that this list exists.
     */
    private ArrayList<Object> _results = null;
    /**
     * Unsynced local matches, prepended to page 1 only; null when none were found or when the type
     * has no local store.
     */
    private ArrayList<Object> _localResults = null;
    
    public void setListener(Activity activity, Context context) {
    	
        try {
        	
            _listener = (OnObjectListListener) activity;
            _context = context;
            _theApp = (TheApplication) activity.getApplication();
            
        } catch (ClassCastException e) {
        	
            throw new ClassCastException(activity.toString() + " must implement OnObjectListListener");
            
        }
		
	}
    
    /**
     * freeText must be non-null, since it is lowercased with the default locale; local records are
     * matched against this lowercased text.
     */
    @SuppressLint("DefaultLocale")
	public void getObjects(ObjectType objectType, String freeText, ArrayList<Label> labels, SearchType type, ArrayList<Integer> objectTypeIds) {
    	
		SearchObjectType = objectType;
		SearchFreeText = freeText.toLowerCase(Locale.getDefault());
		SearchLabels = labels;
		Type = type;
		SearchObjectTypeIds = objectTypeIds;
		getObjects();
		
    }
    
    /**
     * Switches to a note search tied to one regarding object; labels, search type and type ids are
     * cleared because the note call does not use them.
     */
    @SuppressLint("DefaultLocale")
	public void getNotes(NoteType noteType, String freeText, ObjectType regardingObjectType, int regardingObjectId) {
    	
		SearchObjectType = ObjectType.objectTypeNote;
		SearchNoteObjectId = regardingObjectId;
		SearchNoteObjectType = regardingObjectType;
		SearchNoteType = noteType;
		SearchFreeText = freeText.toLowerCase(Locale.getDefault());
		SearchLabels = null;
		Type = null;
		SearchObjectTypeIds = null;
		getObjects();
		
    }
    
    @SuppressLint("DefaultLocale")
	public void getObjects() {
    	
    	if (SearchObjectType == null) {
    		
    		SearchObjectType = ObjectType.objectTypeProperty;
    		
    	}
    	
		// A new search restarts paging and the accumulated list; setting _totalResults to 0 lets
		// the first reply compute the total.
		_currentPage = 1;
		_totalResults = 0;
		_results = new ArrayList<>();
		_localResults = null;
		
		switch (SearchObjectType) {
			
			case objectTypeProperty: 
				
				loadLocalProperties();
				break;
				
			case objectTypeEvent:
				
				// Event-type filters are converted to their ids and sent through
				// SearchObjectTypeIds; with no event types the id list is emptied, so earlier ids
				// are not sent.
				if (SearchEventTypes != null && SearchEventTypes.size() > 0) {

					SearchObjectTypeIds = new ArrayList<Integer>();
					
					for (EventType eventType : SearchEventTypes) {
						
						SearchObjectTypeIds.add(eventType.eventTypeId);
						
					}
					
				} else if (SearchObjectTypeIds != null) {
					
					SearchObjectTypeIds.clear();
					
				}
				break;
			case objectTypePerson:
				
				loadLocalPersons();
				break;
				
			case objectTypeNote:
				
				loadLocalNotes();
				break;
				
			// Leads, opportunities and events have no local records here, so _localResults stays
			// null for them.
			case objectTypeLead: break;
			case objectTypeOpportunity: break;
			default: break;
			
		}
		startWork();		

    }
    
    /**
     * Reuses the stored criteria; the total is not recomputed, because it is only set from page 1.
     */
    public void getNextPage() {
    	
    	_currentPage += 1;
    	startWork();
    	
    }
    
    /**
     * Clears the criteria and results but keeps SearchObjectType; getObjects must be called again
     * before getNextPage, since the results list is now null.
     */
    public void reset() {
    	
		_results = null;
		_localResults = null;
		_totalResults = 0;
		_currentPage = 0;
		SearchFreeText = "";
		SearchLabels = null;
		SearchEventTypes = null;
		SearchObjectTypeIds = null;
		SearchEmployees = null;
		Type = SearchType.searchUpdated;
		SearchNoteObjectType = null;
		SearchNoteObjectId = 0;
		SearchNoteType = null;
    	
    }
    
    public void cancelAll() {
    	
    	if (_wsWorker != null) {
    		
    		_wsWorker.cancelCall();
    		// A new call on the same worker would clear its cancel flag, so the next call gets a new one.
    		_wsWorker = null;
    		
    	}
    	
    }
    
    public ArrayList<Object> getAllResults() {
    	
    	return _results;
    	
    }
    
    /**
     * True when free text, labels, event types, type ids or employees narrow the search; note
     * settings and Type are not counted. SearchFreeText must be non-null.
     */
    public Boolean hasFilters() {
    	
    	return (!SearchFreeText.isEmpty()) ? true : (SearchLabels != null && SearchLabels.size() > 0) ? true : (SearchEventTypes != null && SearchEventTypes.size() > 0) ? true : (SearchObjectTypeIds != null && SearchObjectTypeIds.size() > 0) ? true : (SearchEmployees != null && SearchEmployees.size() > 0) ? true : false;
    	
    }
	    
    private void checkWSWorker() {
    	
    	if (_wsWorker == null) {
    		
        	_wsWorker = new WSAccessWorker();
        	_wsWorker.setListener(this, _context, _theApp);
    		
    	}
    	
    }
    
    /**
     * Collects unsynced properties, those with id 0 or less, that pass the filters. A record
     * passes free text when its lowercased JSON contains the search text. It passes labels only if
     * it carries every search label, so a search for labels 3 and 7 rejects a record labelled only
     * 3.
     */
    private void loadLocalProperties() {
    	
    	ArrayList<Property> localProperties = Property.getPropertiesToSync(_context, _theApp);
    	if (localProperties != null && !(localProperties.size() == 0)) {
    		
    		_localResults = new ArrayList<Object>();
    		for (Property p : localProperties) {
    			
    			// Positive ids are server records that arrive in the server pages, so they are
    			// skipped here.
    			if (p.propertyId > 0) {
					continue;	    				
    			}
    			Boolean passesFreeText = false;
    			Boolean passesLabels = true;
    			if (!SearchFreeText.isEmpty()) {
 				   String pText = p.getAsJson().toLowerCase(Locale.getDefault());
				   if (pText.contains(SearchFreeText)) {
					   passesFreeText = true;
				   } 
    			} else {
    				passesFreeText = true;
    			}
    			if (SearchLabels != null && SearchLabels.size() > 0) {
    				for (Label searchLbl : SearchLabels) {
    					Boolean propertyHasLabel = false;
    					// A local record without labels matches no label.
    					for (Label propertyLbl : p.labels != null ? p.labels : new ArrayList<Label>()) {
    						if (propertyLbl.labelId == searchLbl.labelId) {
    							propertyHasLabel = true;
    							break;
    						}
    					}
    					if (!propertyHasLabel) {
                    		passesLabels = false;
                    		break;
    					}
    				}
    			}
        		if (passesLabels && passesFreeText) {
        			_localResults.add(p);
        		}
    		}
    	} else {
    		// Null rather than empty, so the later total and merge steps skip local data.
    		_localResults = null;
    	}
    	
    }
	
    /**
     * Same filtering as loadLocalProperties, applied to unsynced persons.
     */
    private void loadLocalPersons() {
    	
    	ArrayList<Person> localPersons = Person.getPersonsToSync(_context, _theApp);
    	if (localPersons != null && !(localPersons.size() == 0)) {
    		
    		_localResults = new ArrayList<Object>();
    		for (Person p : localPersons) {
    			
    			if (p.personId > 0) {
					continue;	    				
    			}
    			Boolean passesFreeText = false;
    			Boolean passesLabels = true;
    			if (!SearchFreeText.isEmpty()) {
 				   String pText = p.getAsJson().toLowerCase(Locale.getDefault());
				   if (pText.contains(SearchFreeText)) {
					   passesFreeText = true;
				   } 
    			} else {
    				passesFreeText = true;
    			}
    			if (SearchLabels != null && SearchLabels.size() > 0) {
    				for (Label searchLbl : SearchLabels) {
    					Boolean propertyHasLabel = false;
    					// A local record without labels matches no label.
    					for (Label propertyLbl : p.labels != null ? p.labels : new ArrayList<Label>()) {
    						if (propertyLbl.labelId == searchLbl.labelId) {
    							propertyHasLabel = true;
    							break;
    						}
    					}
    					if (!propertyHasLabel) {
                    		passesLabels = false;
                    		break;
    					}
    				}
    			}
        		if (passesLabels && passesFreeText) {
        			_localResults.add(p);
        		}
    		}
    	} else {
    		_localResults = null;
    	}
    	
    }
	
    private void loadLocalNotes() {
    	
    	// Only notes attached to the searched regarding object are loaded, and only the free-text
    	// filter applies. Duplicates of server notes are removed later, when the reply is parsed.
    	ArrayList<Note> localNotes = Note.getNotesToSyncForObject(_context, _theApp, SearchNoteObjectType, SearchNoteObjectId);
    	if (localNotes != null && !(localNotes.size() == 0)) {
    		
    		_localResults = new ArrayList<Object>();
    		for (Note n : localNotes) {
    			
    			Boolean passesFreeText = false;
    			if (!SearchFreeText.isEmpty()) {
    				
 				   String nText = n.getAsJson().toLowerCase(Locale.getDefault());
				   if (nText.contains(SearchFreeText)) {
					   
					   passesFreeText = true;
					   
				   }
				   
    			} else {
    				
    				passesFreeText = true;
    				
    			}
    			
        		if (passesFreeText) {
        			
        			_localResults.add(n);
        			
        		}
        		
    		}
    		
    	} else {
    		
    		_localResults = null;
    		
    	}
    	
    }
	
	private void startWork() {
		
		// Make sure we have a worker
		checkWSWorker();
		// Example: a property search asks for 10 items per page, a person search for 20.
		int pageSize = 10;
		// People, events, leads and notes use a larger page size
		if (SearchObjectType == ObjectType.objectTypePerson || SearchObjectType == ObjectType.objectTypeEvent || SearchObjectType == ObjectType.objectTypeLead || SearchObjectType == ObjectType.objectTypeNote) {
			
			pageSize += 10;
			
		}
		// Only event searches send an employee filter, made of the employees' securityUserId
		// values; other searches pass null.
		ArrayList<Integer> employeeIds = null;
		if (SearchObjectType == ObjectType.objectTypeEvent) {
			 
			if (SearchEmployees != null && SearchEmployees.size() > 0) {
				employeeIds = new ArrayList<Integer>();
				for (Employee e : SearchEmployees) {
					employeeIds.add(e.securityUserId);
				}
			}
			
		}
		// Notes use their own listing call, with the note type and regarding object in place of
		// the entity criteria.
		if (SearchObjectType == ObjectType.objectTypeNote) {
			
			_wsWorker.callListNotes(SearchNoteType, _currentPage, pageSize, SearchFreeText, SearchNoteObjectType, SearchNoteObjectId);
			
		} else {
			
			_wsWorker.callListEntities(SearchObjectType, _currentPage, pageSize, SearchFreeText, SearchLabels, Type, SearchObjectTypeIds, employeeIds);
			
		}
		
	}
	
	private void informFail(AppErrorCode error) {
	    if (_listener != null) {
	        _listener.onObjectListFailed(error);
	    }
	}

	@Override
	public void onWSAccessCallComplete(String method, WSCallResult result) {
		
		if (result != null && result.resultObject != null) {
			
			// The total is computed once, from the first page's reply, and later pages keep it. A
			// missing or unreadable TotalResultCount counts as 0 server results.
			if (_totalResults <= 0 && _currentPage == 1) {
				
				// Total results
				int totalResults = 0;
				try {
					
					if (!result.resultObject.isNull(kResultTotal)) {

						totalResults = result.resultObject.getInt(kResultTotal);
						
					}
					
				} catch (Exception ex) {
					

				}
				
				// Local matches count toward the total. Example: the server reports 22 and 3 local
				// properties match, so the total is 25.
				if (_localResults != null) {
					
					totalResults += _localResults.size();
					
				}
				
				_totalResults = totalResults;
				
			}
			
			// Results
			
			// Always start with the local objects (only will have local objects on page 1) 
			ArrayList<Object> currResults = new ArrayList<Object>();
			if (_currentPage == 1 && _localResults != null) {
				
				currResults.addAll(_localResults);
				
			}
			
			// If the Results array is absent or any item fails to parse, the catch ends the loop
			// and keeps whatever was collected so far, including the local records.
			JSONArray currResultsJson = null;
			try {
				
				if (!result.resultObject.isNull(kResultResults)) {
					
					currResultsJson = result.resultObject.getJSONArray(kResultResults);
					
				}
				
		        for (int i = 0; i < currResultsJson.length(); i++) {
		        	
		        	switch (SearchObjectType) {
		        	
			        	case objectTypeEvent:
			        		
			        		Event e = new Event();
			        		e.initFromJson(currResultsJson.getJSONObject(i), _context, _theApp);
			        		currResults.add(e);
			        		break;
			        		
						case objectTypeLead:

			        		Lead lead = new Lead();
							lead.initFromJson(currResultsJson.getJSONObject(i), _context, _theApp);
			        		currResults.add(lead);
			        		break;
							
			        	case objectTypeNote:
			        		
			        		Note n = new Note();
							n.initFromJson(currResultsJson.getJSONObject(i), _theApp);
			        		
							// Before we add, we need to make sure we haven't already added this object
							Boolean canAdd = true;
							// A note present both locally and in the server page is kept once,
							// from the local list, and the total drops by one to match.
							if (_localResults != null) {
								
								for (Object localObject : _localResults) {
									
									if (((Note)localObject).noteId == n.noteId) {
										
										canAdd = false;
										break;
										
									}
									
								}
								
							}
							
							if (canAdd) {
								
				        		currResults.add(n);
				        		
							} else {
								
								_totalResults -= 1;
								
							}
			        		break;
			        	case objectTypeOpportunity:
			        		
			        		Opportunity opp = new Opportunity();
			        		opp.initFromJson(currResultsJson.getJSONObject(i), _theApp);
			        		currResults.add(opp);
			        		break;
			        	case objectTypePerson:
			        		
			        		Person pers = new Person();
			        		pers.initFromJson(currResultsJson.getJSONObject(i), _theApp);
			        		currResults.add(pers);
			        		break;
			        	case objectTypeProperty:
			        		
			        		Property prop = new Property();
			        		prop.initFromJson(currResultsJson.getJSONObject(i), _theApp);
			        		currResults.add(prop);
			        		break;
			        	
		        	}
		        	
		        }
				
			} catch (Exception ex) {}
			
			if (currResults.size() > 0) {
				
				_results.addAll(currResults);
				
			}
			
			if (_listener != null) {
				
				_listener.onObjectListResults(currResults, _totalResults);
				// Completion fires when the total is 0, when one page carried every result, or
				// when the accumulated count reaches the total. Example with a total of 25 and 10
				// per page: the pages bring the count to 13 (3 local plus 10), 23 and then 25, so
				// completion fires after the third page.
				if (_totalResults == 0 || currResults.size() == _totalResults || _results.size() == _totalResults) {
					
					_listener.onObjectListComplete();
					
				}
				
			}
			
		} else {
			
			// Only a missing reply or a missing payload counts as failure on this path.
			informFail(AppErrorCode.errorCodeError);
			
		}
		
	}

	@Override
	public void onWSAccessCallFailed(String method, AppErrorCode error) {
		
        informFail(error);
        
	}

}
