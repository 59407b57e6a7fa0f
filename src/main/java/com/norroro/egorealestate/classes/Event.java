/*
 * Models a calendar event that is read from a JSON object and written back to JSON under the same
 * key names. It also has a helper that counts days from now to the event. initFromJson reads each
 * key only when it is present and non-null, and hands nested objects to EventType, EgoApplication,
 * Person, Opportunity and Property. It then gives any person that has an id but a blank name a
 * localized no-permission label, taken from the given Context. getAsJsonObject reverses the
 * process and leaves out unset values. getElapsedDays picks either the end date or the start date
 * and returns a signed day count.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;

import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.jdframework.Utils;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class Event {

    /**
     * These JSON key names are shared by initFromJson and getAsJsonObject, so changing one changes
     * both reading and writing.
     */
    private final static String kEventId = "EventID";
    private final static String kEventEventType = "EventType";
    private final static String kEventApplication = "Application";
    private final static String kEventStartDate = "StartDate";
    private final static String kEventEndDate = "EndDate";
    private final static String kEventAssignedUser = "AssignedUser";
    private final static String kEventIsPriority = "IsPriority";
    private final static String kEventCreationDate = "CreationDate";
    private final static String kEventCreationUser = "CreationUser";
    private final static String kEventDescription = "Description";
    private final static String kEventAssociatedOpportunity = "AssociatedOpportunity";
    private final static String kEventAssociatedPerson = "AssociatedPerson";
    private final static String kEventAssociatedProperty = "AssociatedProperty";

    //Member Properties
    public int eventId = 0;
    /**
     * Each nested object stays null unless its key held a non-null value in the JSON that was
     * read.
     */
    public EventType eventType = null;
    public EgoApplication application = null;
    public Date startDate = null;
    public Date endDate = null;
    public Person assignedUser = null;
    public boolean isPriority = false;
    public Date creationDate = null;
    public Person creationUser = null;
    /**
     * Starts as an empty string so that getAsJsonObject can use isEmpty to decide whether to write
     * the description.
     */
    public String description = "";
    public Opportunity associatedOpportunity = null;
    public Person associatedPerson = null;
    public Property associatedProperty = null;

    /**
     * Returns true only when jsonObject is non-null and no exception escapes the parsing. If an
     * exception occurs, the fields already assigned keep their new values, so a false result can
     * leave a partly filled event. context is used only for the no-permission labels, and theApp
     * is passed on to the nested initFromJson calls.
     */
    public boolean initFromJson(JSONObject jsonObject, Context context, TheApplication theApp) {
        //Returns TRUE if no exceptions thrown

        boolean success = false;

        if (jsonObject != null) {

            try {

                //--- EventId
                if (! jsonObject.isNull(kEventId)) {
                    this.eventId = jsonObject.getInt(kEventId);
                }

                //--- EventType
                if (! jsonObject.isNull(kEventEventType)) {
                    // A new object is created for each present key, so it replaces any earlier
                    // value instead of merging into it.
                    this.eventType = new EventType();
                    this.eventType.initFromJson(jsonObject.getJSONObject(kEventEventType), theApp);
                }

                //--- Application
                if (! jsonObject.isNull(kEventApplication)) {
                    this.application = new EgoApplication();
                    this.application.initFromJson(jsonObject.getJSONObject(kEventApplication));
                }

                //--- StartDate
                if (! jsonObject.isNull(kEventStartDate)) {
                    // Dates are parsed by Utils.getDateFromISOString, and getAsJsonObject writes
                    // them back with Utils.getDateAsISOString.
                    this.startDate = Utils.getDateFromISOString(jsonObject.getString(kEventStartDate));
                }

                //--- EndDate
                if (! jsonObject.isNull(kEventEndDate)) {
                    this.endDate = Utils.getDateFromISOString(jsonObject.getString(kEventEndDate));
                }

                //--- AssignedUser
                if (! jsonObject.isNull(kEventAssignedUser)) {
                    this.assignedUser = new Person();
                    this.assignedUser.initFromJson(jsonObject.getJSONObject(kEventAssignedUser), theApp);
                }

                //--- IsPriority
                if (! jsonObject.isNull(kEventIsPriority)) {
                    // A missing or null key leaves isPriority at its current value, which is false
                    // on a new instance.
                    this.isPriority = jsonObject.getBoolean(kEventIsPriority);
                }

                //--- CreationDate
                if (! jsonObject.isNull(kEventCreationDate)) {
                    this.creationDate = Utils.getDateFromISOString(jsonObject.getString(kEventCreationDate));
                }

                //--- CreationUser
                if (! jsonObject.isNull(kEventCreationUser)) {
                    this.creationUser = new Person();
                    this.creationUser.initFromJson(jsonObject.getJSONObject(kEventCreationUser), theApp);
                }

                //--- Description
                if (! jsonObject.isNull(kEventDescription)) {
                    this.description = jsonObject.getString(kEventDescription);
                }

                //--- AssociatedOpportunity
                if (! jsonObject.isNull(kEventAssociatedOpportunity)) {
                    this.associatedOpportunity = new Opportunity();
                    this.associatedOpportunity.initFromJson(jsonObject.getJSONObject(kEventAssociatedOpportunity), theApp);
                }

                //--- AssociatedPerson
                if (! jsonObject.isNull(kEventAssociatedPerson)) {
                    this.associatedPerson = new Person();
                    this.associatedPerson.initFromJson(jsonObject.getJSONObject(kEventAssociatedPerson), theApp);
                }

                //--- AssociatedProperty
                if (! jsonObject.isNull(kEventAssociatedProperty)) {
                    this.associatedProperty = new Property();
                    this.associatedProperty.initFromJson(jsonObject.getJSONObject(kEventAssociatedProperty), theApp);
                }

                //Persons with an id but no name get the no-permission label
                if ((this.creationUser != null) && (this.creationUser.personId > 0) && (this.creationUser.name.isEmpty())) {
                    // Without a Context the string resource cannot be read, so the name stays
                    // empty and the method still returns true. A person whose personId is 0 or
                    // less also keeps an empty name.
                    if (context != null) {
                        this.creationUser.name = context.getResources().getString(R.string.STR_NoPermission);
                    }
                }

                if ((this.assignedUser != null) && (this.assignedUser.personId > 0) && (this.assignedUser.name.isEmpty())) {
                    if (context != null) {
                        this.assignedUser.name = context.getResources().getString(R.string.STR_NoPermission);
                    }
                }

                if ((this.associatedPerson != null) && (this.associatedPerson.personId > 0) && (this.associatedPerson.name.isEmpty())) {
                    if (context != null) {
                        this.associatedPerson.name = context.getResources().getString(R.string.STR_NoPermission);
                    }
                }

                success = true;

            } catch (Exception exInitFromJson) {

            }

        }
        return success;

    }

    public String getAsJson() {
        return this.getAsJsonObject().toString();
    }

    /**
     * Builds an object holding only the set values: an eventId above zero, non-null dates and
     * nested objects, and a non-empty description; isPriority is always written. Any exception is
     * swallowed and the keys added so far are returned, so the result is never null.
     */
    public JSONObject getAsJsonObject() {
        JSONObject json = new JSONObject();
        try {

            if (this.eventId > 0) {
                json.put(kEventId, this.eventId);
            }

            if (this.eventType != null) {
                json.put(kEventEventType, this.eventType.getAsJsonObject());
            }

            if (this.application != null) {
                json.put(kEventApplication, this.application.getAsJsonObject());
            }

            if (this.startDate != null) {
                json.put(kEventStartDate, Utils.getDateAsISOString(this.startDate));
            }

            if (this.endDate != null) {
                json.put(kEventEndDate, Utils.getDateAsISOString(this.endDate));
            }

            if (this.assignedUser != null) {
                json.put(kEventAssignedUser, this.assignedUser.getAsJsonObject());
            }

            if (this.creationDate != null) {
                json.put(kEventCreationDate, Utils.getDateAsISOString(this.creationDate));
            }

            if (this.creationUser != null) {
                json.put(kEventCreationUser, this.creationUser.getAsJsonObject());
            }

            if (!this.description.isEmpty()) {
                json.put(kEventDescription, this.description);
            }

            if (this.associatedOpportunity != null) {
                json.put(kEventAssociatedOpportunity, this.associatedOpportunity.getAsJsonObject());
            }

            if (this.associatedPerson != null) {
                json.put(kEventAssociatedPerson, this.associatedPerson.getAsJsonObject());
            }

            if (this.associatedProperty != null) {
                json.put(kEventAssociatedProperty, this.associatedProperty.getAsJsonObject());
            }

            //Write out regardless
            json.put(kEventIsPriority, this.isPriority);

        } catch (Exception ex) {

        }

        return json;
    }

    /**
     * Returns the signed whole-day distance from now to the chosen date: positive for the future
     * and negative for the past. It returns 0 when there is no date or when Utils.isDateToday
     * accepts the date. A nonzero gap shorter than a day is reported as 1 or -1, so it is never
     * mistaken for today.
     */
    public int getElapsedDays() {

        Date dateToUse;

        //Determine whether to use End Date or Start Date
        if ((this.endDate != null) && ((this.startDate == null) || this.endDate.after(this.startDate))) {
            // The end date is used only when it exists and either there is no start date or it is
            // strictly after the start. For example, a start at 10:00 and an end at 12:00 on the
            // same day uses the end. An end equal to or before the start falls back to the start,
            // which may itself be null.
            dateToUse = this.endDate;
        } else {
            dateToUse = this.startDate;
        }

        int days = 0;

        if ((dateToUse != null) && (!Utils.isDateToday(dateToUse))) {

            //Positive for dates in the future, negative for dates in the past

            GregorianCalendar c1 = new GregorianCalendar(); //today
            GregorianCalendar c2 = new GregorianCalendar();
            c2.setTime(dateToUse);

            c1.setTime(new Date());

            long secondsDiff = ((c2.getTimeInMillis() - c1.getTimeInMillis()) / 1000);

            long numberOfSecsInADay = (24 * 60 * 60);

            // This is long division, which truncates toward zero before Math.round is applied, so
            // the rounding changes nothing. For example, 129600 seconds (1.5 days) gives 1, and
            // -129600 gives -1, not -2.
            days = Math.round(secondsDiff / numberOfSecsInADay);

            //If no days but the difference between Dates is negative, then make return a numerical value anyway
            if ((days == 0) && (secondsDiff < 0)) {
                // A past date less than a day away, such as -43200 seconds, truncates to 0 and is
                // turned into -1 here.
                days = -1;
            }
            //If no days but the difference between Dates is positive, return 1
            else if (days == 0) {
                // A future date less than a day away, such as 43200 seconds, becomes 1.
                days = 1;
            }


        }

        return days;
    }
}
