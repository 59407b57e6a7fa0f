/*
 * Fetches a single property, person, event, lead or opportunity and hands it to the calling
 * activity through callbacks. getObject routes by id: negative ids are records kept on the device
 * awaiting sync and are looked up in the local sync lists, while other ids go to the web service
 * through a lazily created WSAccessWorker. The reply comes back in onWSAccessCallComplete or
 * onWSAccessCallFailed, which read the type saved by getObject to choose the parser. So
 * setListener must run first, and only one request should be outstanding at a time. Every failure
 * path reports through informFail.
 */
package com.norroro.egorealestate.workers;

import android.app.Activity;
import android.content.Context;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.ObjectType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.Event;
import com.norroro.egorealestate.classes.Lead;
import com.norroro.egorealestate.classes.Opportunity;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.WSCallResult;

import java.util.ArrayList;

public class ObjectDetailWorker implements WSAccessWorker.OnWSAccessListener {
	
	/**
	 * Outcome of getObject: either a typed success callback or onObjectDetailFailed carrying the
	 * requested type.
	 */
	public interface OnObjectDetailListener {
		
	    public abstract void onObjectDetailGotProperty(Property property);
	    public abstract void onObjectDetailGotPerson(Person person);
	    public abstract void onObjectDetailGotEvent(Event event);
	    public abstract void onObjectDetailGotLead(Lead lead);
	    public abstract void onObjectDetailGotOpportunity(Opportunity opp);
	    public abstract void onObjectDetailFailed(AppErrorCode error, ObjectType objType);
	    
	}

    /**
     * Package-visible and null until setListener; every callback checks it, so a worker without a
     * listener drops results silently.
     */
    OnObjectDetailListener _listener = null;
    private Context _context = null;
    private TheApplication _theApp = null;
    private WSAccessWorker _wsWorker = null;
    /**
     * Type of the most recent getObject call, shared by the local path, informFail and the
     * web-service reply. A second request sent before the first reply arrives would make that
     * reply be parsed as the newer type.
     */
    private ObjectType _objectType = null;
    
    /**
     * Both casts sit inside the try, so an activity whose application is not TheApplication also
     * gets the "must implement OnObjectDetailListener" message. Call this before getObject, since
     * the web-service worker is built with the context and application stored here.
     */
    public void setListener(Activity activity, Context context) {
    	
        try {
        	
            _listener = (OnObjectDetailListener) activity;
            _context = context;
            _theApp = (TheApplication) activity.getApplication();
            
        } catch (ClassCastException e) {
        	
            throw new ClassCastException(activity.toString() + " must implement OnObjectDetailListener");
            
        }
        
    }
    
    public void getObject(int objectId, ObjectType objType) {
    	
    	_objectType = objType;
    	// Example: id -5 is searched among the local unsynced records, while ids 0 and 12 both go
    	// to the server.
    	if (objectId < 0) {
    		
    		// Local object
    		getObjectFromDB(objectId, objType);
    		
    	} else {
    		
	    	checkWSWorker();
	    	_wsWorker.callGetEntity(objType, objectId);
	    	
    	}
    	
    }
    
    /**
     * Builds the web-service worker once and reuses it for later requests; it reports back to this
     * object.
     */
    private void checkWSWorker() {
    	
    	if (_wsWorker == null) {
    		
        	_wsWorker = new WSAccessWorker();
        	_wsWorker.setListener(this, _context, _theApp);
    		
    	}
    	
    }
    
    private void getObjectFromDB(int objectId, ObjectType objType) {

		switch (objType) {
		
			// These types have no local store here, so a negative id for any of them fails at
			// once.
			case objectTypeLead: 			
			case objectTypeOpportunity: 	
			case objectTypeEvent: 
			case objectTypeNote: 			informFail(AppErrorCode.errorCodeError);
											break;
			case objectTypePerson: 			loadLocalPerson(objectId);
											break;
			case objectTypeProperty: 		loadLocalProperty(objectId);
											break;
		}
    	
    }

    /**
     * Linear scan of the unsynced property list for the matching id; a null list and a missing id
     * both report errorCodeError.
     */
    private void loadLocalProperty(int propertyId) {
    
    	ArrayList<Property> localProperties = Property.getPropertiesToSync(_context, _theApp);
    	if (localProperties != null) {
    		
    		Property propertyToReturn = null;
    		for (Property p : localProperties) {
    			
    			if (p.propertyId == propertyId) {
    				
    				propertyToReturn = p;
    				break;
    				
    			}
    			
    		}
    		
    		if (propertyToReturn != null) {
    			
    			if (_listener != null) {
    				
    				_listener.onObjectDetailGotProperty(propertyToReturn);
    				
    			}
    			
    		} else {
    			
    			informFail(AppErrorCode.errorCodeError);
    			
    		}
    		
    	} else {
    		
    		informFail(AppErrorCode.errorCodeError);
    		
    	}
    	
    }
	
    /**
     * Same lookup as loadLocalProperty, over the unsynced person list.
     */
    private void loadLocalPerson(int personId) {
    	
    	ArrayList<Person> localPersons = Person.getPersonsToSync(_theApp, _theApp);
    	if (localPersons != null) {
    		
    		Person personToReturn = null;
    		for (Person p : localPersons) {
    			
    			if (p.personId == personId) {
    				
    				personToReturn = p;
    				break;
    				
    			}
    			
    		}
    		
    		if (personToReturn != null) {
    			
    			if (_listener != null) {
    				
    				_listener.onObjectDetailGotPerson(personToReturn);
    				
    			}
    			
    		} else {
    			
    			informFail(AppErrorCode.errorCodeError);
    			
    		}
    		
    	} else {
    		
    		informFail(AppErrorCode.errorCodeError);
    		
    	}
    	
    }
	
	/**
	 * Sends the error together with the saved request type, so the listener knows which request
	 * failed.
	 */
	private void informFail(AppErrorCode error) {
	    if (_listener != null) {
	        _listener.onObjectDetailFailed(error, _objectType);
	    }
	}

	@Override
	public void onWSAccessCallComplete(String method, WSCallResult result) {

		// Success needs a non-null result, a payload and an error field equal to the success
		// code's value. Anything else, including a success code with no payload, reports
		// errorCodeError.
		if (result != null && result.resultObject != null && result.error == AppErrorCode.errorCodeSuccess.getValue()) {
		    // Success
			
			if (_listener != null) {
								
				switch (_objectType) {
				
					case objectTypeEvent: 
						
						Event event = new Event();
						// initFromJson returning false means the payload could not be turned into
						// the object, and that is reported as a generic error.
						if (event.initFromJson(result.resultObject, _context, _theApp)) {
							
							_listener.onObjectDetailGotEvent(event);
							
						} else {
							
            				informFail(AppErrorCode.errorCodeError);
						}
						break;
						
					case objectTypeLead:
						
						Lead lead = new Lead();
						if (lead.initFromJson(result.resultObject, _context, _theApp)) {
							
							_listener.onObjectDetailGotLead(lead);
							
						} else {
							
            				informFail(AppErrorCode.errorCodeError);
						}
						break;
						
					// Notes are never fetched singly here, so a reply for this type always reports
					// a failure.
					case objectTypeNote:
	            			informFail(AppErrorCode.errorCodeError);
						break;
					case objectTypeOpportunity:
						
						Opportunity opp = new Opportunity();
						if (opp.initFromJson(result.resultObject, _theApp)) {
							
							_listener.onObjectDetailGotOpportunity(opp);
									
						} else {
							
            				informFail(AppErrorCode.errorCodeError);
						}
						break;
						
					case objectTypePerson:
						
						Person pers = new Person();
						if (pers.initFromJson(result.resultObject, _theApp)) {
							
							_listener.onObjectDetailGotPerson(pers);
							
            			} else {
            				
            				informFail(AppErrorCode.errorCodeError);
            			}
						break;
						
					case objectTypeProperty:
						
						Property property = new Property();
						if (property.initFromJson(result.resultObject, _theApp)) {
							
							_listener.onObjectDetailGotProperty(property);
							
            			} else {
            				
            				informFail(AppErrorCode.errorCodeError);
            			}
						break;
				}
				
			}
			
		} else {
			
    		informFail(AppErrorCode.errorCodeError);
		}
		
	}

	@Override
	public void onWSAccessCallFailed(String method, AppErrorCode error) {
		
        // Passes the web-service error code to the listener unchanged.
        informFail(error);
        
	}

}
