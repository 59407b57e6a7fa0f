/*
 * Holds one person or company record (names, job, identity documents, contacts, roles, labels,
 * picture and page ratings) and moves it between JSON and the local SQLite Person table.
 * getAsJsonObject builds the JSON that createInDatabase stores in the Data column, and
 * initFromDatabase and getPersonsToSync parse that text back through initFromJson. The contact
 * helpers look up contact types and places by name through theApp.metaDataWorker and group
 * contacts into ContactType buckets. Per-bucket counts are cached until addPersonContact or
 * deletePersonContact changes the list. compareTo orders persons by a display name built from
 * name, or from first and last name.
 */
package com.norroro.egorealestate.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norroro.egorealestate.ContactType;
import com.norroro.egorealestate.LocationLevel;
import com.norroro.egorealestate.PersonContactAddressType;
import com.norroro.egorealestate.PersonContactEmailType;
import com.norroro.egorealestate.PersonContactPhoneType;
import com.norroro.egorealestate.PersonContactUrlType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Person implements Comparable<Person> {

    /**
     * JSON keys shared by initFromJson and getAsJsonObject, so a key renamed here changes both the
     * reader and the writer, and rows already stored under the old key stop loading that field.
     */
    private static final String kPersonId = "PersonID";
    private static final String kPersonName = "Name";
    private static final String kPersonApplication = "Application";
    private static final String kPersonJob = "Job";
    private static final String kPersonCompany = "Company";
    private static final String kPersonPersonContacts = "PersonContacts";
    private static final String kPersonPicture = "Picture";
    private static final String kPersonRoles = "Roles";
    private static final String kPersonObservations = "Observations";
    private static final String kPersonBirthDate = "BirthDate";
    private static final String kPersonFiscalNumber = "FiscalNumber";
    private static final String kPersonIdNumber = "IdNumber";
    private static final String kPersonIdEmissionDate = "IdEmissionDate";
    private static final String kPersonIdExpiresDate = "IdExpiresDate";
    private static final String kPersonLabels = "Labels";
    private static final String kPersonFirstName = "FirstName";
    private static final String kPersonLastName = "LastName";
    private static final String kPersonIsCompany = "IsCompany";
    private static final String kPersonOwnerCompanyId = "OwnerCompanyID";
    private static final String kPersonEmailSMTPStatus = "EmailSMTPStatus";
    private static final String kPersonEmailSMTPStatusKey = "EmailSMTPStatusKey";
    private static final String kPersonEmailValidationDate = "EmailValidationDate";
    private static final String kPersonPageFeaturesRate = "PageFeaturesRate";
    private static final String kPersonPageGraphicsRate = "PageGraphicsRate";
    private static final String kPersonPageProvider = "PageProvider";
    private static final String kPersonSoftwareProvider = "SoftwareProvider";
    private static final String kPropertySecurityUserIds = "SecurityUserIDs";

    /**
     * Public fields with no accessors. The constructor sets strings to "" and lists and objects to
     * null, and getAsJsonObject depends on that: empty strings, zero numbers and null references
     * are left out of the JSON.
     */
    public int personId;
    public String name;
    public EgoApplication application;
    public String job;
    public String company;
    public ArrayList<PersonContact> personContacts;
    public Media picture;
    public ArrayList<Role> roles;
    public MLSString observations;
    public Date birthDate;
    public String fiscalNumber;
    public String idNumber;
    public Date idEmissionDate;
    public Date idExpiresDate;
    public ArrayList<Label> labels;
    public String firstName;
    public String lastName;
    public boolean isCompany;
    public int ownerCompanyId;
    public int emailSMTPStatus;
    public int emailSMTPStatusKey;
    public String emailValidationDate;
    public int pageFeaturesRate;
    public int pageGraphicsRate;
    public String pageProvider;
    public String softwareProvider;
    public ArrayList<Integer> securityUserIds;

    /**
     * Count of contacts per ContactType, filled in one pass by getPersonContactsCount. Null means
     * no counts have been built yet. addPersonContact and deletePersonContact reset it to null so
     * the next count reflects the change; assigning personContacts directly does not reset it.
     */
    private HashMap<ContactType,Integer> _personContactCountCache;

    /**
     * Strings start as "" rather than null because getAsJsonObject calls isEmpty on them. A null
     * string assigned later makes serialization stop at that field.
     */
    public Person() {
        personId = 0;
        name = "";
        application = null;
        job = "";
        company = "";
        personContacts = null;
        picture = null;
        roles = null;
        observations = null;
        birthDate = null;
        fiscalNumber = "";
        idNumber = "";
        idEmissionDate = null;
        idExpiresDate = null;
        labels = null;
        firstName = "";
        lastName = "";
        isCompany = false;
        ownerCompanyId = 0;
        emailSMTPStatus = 0;
        emailSMTPStatusKey = 0;
        emailValidationDate = "";
        pageFeaturesRate = 0;
        pageGraphicsRate = 0;
        pageProvider = "";
        softwareProvider = "";
        securityUserIds = null;
    }

    /**
     * Fills fields from a JSON object written by getAsJsonObject. A key that is missing or JSON
     * null leaves the field at its current value, so calling this on a fresh Person keeps
     * constructor defaults. Returns true only when every present key parsed. An exception (for
     * example, a string where an int is expected) ends the method early, leaving the fields
     * assigned before it set and the rest untouched, and returns false. A null object also returns
     * false.
     */
    public boolean initFromJson(JSONObject jsonObj, TheApplication theApp) {

        boolean success = false;

        try {

            if (jsonObj != null) {

                // org.json's isNull is true both for an absent key and for an explicit null, so
                // either case is skipped.
                if (!jsonObj.isNull(kPersonId)) personId = jsonObj.getInt(kPersonId);
                if (!jsonObj.isNull(kPersonName)) name = jsonObj.getString(kPersonName);

                // Nested objects are built from their own JSON with their own initFromJson. Their
                // results are not checked, so a nested object that fails to parse is still
                // attached.
                if (!jsonObj.isNull(kPersonApplication)) {
                    application = new EgoApplication();
                    application.initFromJson(jsonObj.getJSONObject(kPersonApplication));
                }

                if (!jsonObj.isNull(kPersonJob)) job = jsonObj.getString(kPersonJob);
                if (!jsonObj.isNull(kPersonCompany)) company = jsonObj.getString(kPersonCompany);

                // An array key replaces the list with a new one instead of appending, so repeated
                // calls never duplicate entries. Duplicate ids inside the array are all kept here,
                // unlike addPersonContact, which skips ids it already has.
                if (!jsonObj.isNull(kPersonPersonContacts)) {
                    personContacts = new ArrayList<>();
                    JSONArray jsonPersonContacts = jsonObj.getJSONArray(kPersonPersonContacts);
                    for (int i = 0; i < jsonPersonContacts.length(); i++) {
                        PersonContact personContact = new PersonContact();
                        personContact.initFromJson(jsonPersonContacts.getJSONObject(i), theApp);
                        personContacts.add(personContact);
                    }
                }

                if (!jsonObj.isNull(kPersonPicture)) {
                    picture = new Media();
                    picture.initFromJson(jsonObj.getJSONObject(kPersonPicture));
                }

                if (!jsonObj.isNull(kPersonRoles)) {
                    roles = new ArrayList<>();
                    JSONArray jsonRoles = jsonObj.getJSONArray(kPersonRoles);
                    for (int i = 0; i < jsonRoles.length(); i++) {
                        Role role = new Role();
                        role.initFromJson(jsonRoles.getJSONObject(i), theApp);
                        roles.add(role);
                    }
                }

                // Observations arrive as a plain array of strings and are wrapped whole into an
                // MLSString. getAsJsonObject writes them back through getAsJsonArray.
                if (!jsonObj.isNull(kPersonObservations)) {
                    JSONArray jsonObservations = jsonObj.getJSONArray(kPersonObservations);
                    ArrayList<String> arrayStrings = new ArrayList<>();
                    for (int i = 0; i < jsonObservations.length(); i++) {
                        arrayStrings.add(jsonObservations.getString(i));
                    }
                    observations = new MLSString(arrayStrings);
                }

                // Dates are parsed with Utils.getDateFromISOString, the counterpart of the
                // Utils.getDateAsISOString calls in getAsJsonObject.
                if (!jsonObj.isNull(kPersonBirthDate)) birthDate = Utils.getDateFromISOString(jsonObj.getString(kPersonBirthDate));
                if (!jsonObj.isNull(kPersonFiscalNumber)) fiscalNumber = jsonObj.getString(kPersonFiscalNumber);
                if (!jsonObj.isNull(kPersonIdNumber)) idNumber = jsonObj.getString(kPersonIdNumber);
                if (!jsonObj.isNull(kPersonIdEmissionDate)) idEmissionDate = Utils.getDateFromISOString(jsonObj.getString(kPersonIdEmissionDate));
                if (!jsonObj.isNull(kPersonIdExpiresDate)) idExpiresDate = Utils.getDateFromISOString(jsonObj.getString(kPersonIdExpiresDate));

                if (!jsonObj.isNull(kPersonLabels)) {
                     labels = new ArrayList<>();
                    JSONArray jsonLabels = jsonObj.getJSONArray(kPersonLabels);
                    for (int i = 0; i < jsonLabels.length(); i++) {
                        Label label = new Label();
                        label.initFromJson(jsonLabels.getJSONObject(i), theApp);
                        labels.add(label);
                    }
                }

                if (!jsonObj.isNull(kPersonFirstName)) firstName = jsonObj.getString(kPersonFirstName);
                if (!jsonObj.isNull(kPersonLastName)) lastName = jsonObj.getString(kPersonLastName);
                // IsCompany is stored as an integer. Any nonzero value means true, and
                // getAsJsonObject always writes it back as 1 or 0.
                if (!jsonObj.isNull(kPersonIsCompany)) isCompany = (jsonObj.getInt(kPersonIsCompany) != 0);
                if (!jsonObj.isNull(kPersonOwnerCompanyId)) ownerCompanyId = jsonObj.getInt(kPersonOwnerCompanyId);
                if (!jsonObj.isNull(kPersonEmailSMTPStatus)) emailSMTPStatus = jsonObj.getInt(kPersonEmailSMTPStatus);
                if (!jsonObj.isNull(kPersonEmailSMTPStatusKey)) emailSMTPStatusKey = jsonObj.getInt(kPersonEmailSMTPStatusKey);
                if (!jsonObj.isNull(kPersonEmailValidationDate)) emailValidationDate = jsonObj.getString(kPersonEmailValidationDate);
                if (!jsonObj.isNull(kPersonPageFeaturesRate)) pageFeaturesRate = jsonObj.getInt(kPersonPageFeaturesRate);
                if (!jsonObj.isNull(kPersonPageGraphicsRate)) pageGraphicsRate = jsonObj.getInt(kPersonPageGraphicsRate);
                if (!jsonObj.isNull(kPersonPageProvider)) pageProvider = jsonObj.getString(kPersonPageProvider);
                if (!jsonObj.isNull(kPersonSoftwareProvider)) softwareProvider = jsonObj.getString(kPersonSoftwareProvider);
                // Security user ids are read as plain ints. A non-numeric element throws and ends
                // parsing with a false result.
                if (!jsonObj.isNull(kPropertySecurityUserIds)) {
                    securityUserIds = new ArrayList<>();
                    JSONArray jsonSecurityUserIds = jsonObj.getJSONArray(kPropertySecurityUserIds);
                    for (int i = 0; i < jsonSecurityUserIds.length(); i++) {
                        securityUserIds.add(jsonSecurityUserIds.getInt(i));
                    }
                }

                // Reached only when every present key parsed without an exception.
                success = true;
            }

        }
        catch(Exception ignored) {}

        return success;
    }

    /**
     * Loads the row whose EgoID equals id and parses its Data column with initFromJson. Returns
     * false when context is null, the query fails, no row matches or the JSON is invalid. This
     * Person's fields are overwritten only for keys present in the stored JSON.
     */
    public boolean initFromDatabase(int id, Context context, TheApplication theApp) {

        boolean success = false;

        if (context == null)
            return success;

        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        // Locale.US keeps %d formatting to ASCII digits; some locales would otherwise produce
        // digits SQLite does not read as a number. Because id is an int, the query text can
        // contain only digits and an optional minus sign.
        if (sql.executeQuery(String.format(Locale.US, "SELECT Data FROM Person WHERE EgoID = %d", id))) {
            if (sql.hasRecords()) {
                try {
                    // Reads column 0, the only column selected, of the current record. A
                    // JSONException from malformed text is caught, and the method returns false.
                    JSONObject jsonObj = new JSONObject(sql.getValueAsString(0));
                    success = this.initFromJson(jsonObj, theApp);
                }
                catch (Exception ignored) {}
            }
        }
        // The connection is closed on every path after it was opened, including a failed query or
        // a parse error.
        sql.closeConnection();

        return success;
    }

    // Convert the information in this person into a JSON string

    public String getAsJson() {

        return getAsJsonObject().toString();
    }

    /**
     * Builds the JSON form in the field order of the keys. Zero ids and rates, empty strings and
     * null references are omitted, and initFromJson then keeps its defaults for them, so a round
     * trip preserves values. IsCompany is always written. An exception (such as a null string
     * field) stops filling and returns the object as built so far, with no error reported.
     */
    public JSONObject getAsJsonObject() {

        JSONObject jsonObj = new JSONObject();

        try {

            // personId is written when it is nonzero, including negative values, while the ints
            // below are written only when greater than zero. For example, ownerCompanyId -1 is
            // dropped and reads back as 0.
            if (personId != 0) jsonObj.put(kPersonId, personId);
            if (!name.isEmpty()) jsonObj.put(kPersonName, name);
            if (application != null) jsonObj.put(kPersonApplication, application.getAsJsonObject());
            if (!job.isEmpty()) jsonObj.put(kPersonJob, job);
            if (!company.isEmpty()) jsonObj.put(kPersonCompany, company);

            if (personContacts != null) {
                JSONArray jsonPersonContacts = new JSONArray();
                for (PersonContact personContact : personContacts) {
                    jsonPersonContacts.put(personContact.getAsJsonObject());
                }
                jsonObj.put(kPersonPersonContacts, jsonPersonContacts);
            }

            if (picture != null) jsonObj.put(kPersonPicture, picture.getAsJsonObject());

            if (roles != null) {
                JSONArray jsonRoles = new JSONArray();
                for (Role role : roles) {
                    jsonRoles.put(role.getAsJsonObject());
                }
                jsonObj.put(kPersonRoles, jsonRoles);
            }

            if (observations != null) jsonObj.put(kPersonObservations, observations.getAsJsonArray());
            if (birthDate != null) jsonObj.put(kPersonBirthDate, Utils.getDateAsISOString(birthDate));
            if (!fiscalNumber.isEmpty()) jsonObj.put(kPersonFiscalNumber, fiscalNumber);
            if (!idNumber.isEmpty()) jsonObj.put(kPersonIdNumber, idNumber);
            if (idEmissionDate != null) jsonObj.put(kPersonIdEmissionDate, Utils.getDateAsISOString(idEmissionDate));
            if (idExpiresDate != null) jsonObj.put(kPersonIdExpiresDate, Utils.getDateAsISOString(idExpiresDate));

            if (labels != null) {
                JSONArray jsonLabels = new JSONArray();
                for (Label label : labels) {
                    jsonLabels.put(label.getAsJsonObject());
                }
                jsonObj.put(kPersonLabels, jsonLabels);
            }

            if (!firstName.isEmpty()) jsonObj.put(kPersonFirstName, firstName);
            if (!lastName.isEmpty()) jsonObj.put(kPersonLastName, lastName);
            // Values of zero or below are omitted. They come back as 0 on reload, so a stored
            // negative status or rate is lost.
            if (ownerCompanyId > 0) jsonObj.put(kPersonOwnerCompanyId, ownerCompanyId);
            if (emailSMTPStatus > 0) jsonObj.put(kPersonEmailSMTPStatus, emailSMTPStatus);
            if (emailSMTPStatusKey > 0) jsonObj.put(kPersonEmailSMTPStatusKey, emailSMTPStatusKey);
            if (!emailValidationDate.isEmpty()) jsonObj.put(kPersonEmailValidationDate, emailValidationDate);
            if (pageFeaturesRate > 0) jsonObj.put(kPersonPageFeaturesRate, pageFeaturesRate);
            if (pageGraphicsRate > 0) jsonObj.put(kPersonPageGraphicsRate, pageGraphicsRate);
            if (!pageProvider.isEmpty()) jsonObj.put(kPersonPageProvider, pageProvider);
            if (!softwareProvider.isEmpty()) jsonObj.put(kPersonSoftwareProvider, softwareProvider);
            if (securityUserIds != null) {
                JSONArray jsonSecurityUserIds = new JSONArray();
                for (Integer id : securityUserIds) {
                    jsonSecurityUserIds.put(id.intValue());
                }
                jsonObj.put(kPropertySecurityUserIds, jsonSecurityUserIds);
            }

            // Written last and unconditionally, so a reader can always find IsCompany, unless an
            // earlier exception stops the method before this line.
            jsonObj.put(kPersonIsCompany, isCompany ? 1 : 0);
        }
        catch (Exception ignored) {}

        return jsonObj;
    }

    /**
     * Appends a contact unless one with the same personContactId is already present; the first one
     * added is kept. The list is created on first use. The count cache is reset only when a
     * contact is actually added.
     */
    public void addPersonContact(PersonContact personContact) {

        if (personContacts == null) personContacts = new ArrayList<>();
        for(PersonContact personContact2 : personContacts) {
            // The match is by id only, so a different contact that reuses an existing id is
            // silently ignored.
            if (personContact2.personContactId == personContact.personContactId) return;
        }
        personContacts.add(personContact);

        // Clean the cache

        _personContactCountCache = null;
    }

    /**
     * Adds an address contact with the "Morada" type and a place chosen by addressType. It returns
     * without change if theApp or its metaDataWorker is missing, or if either name lookup returns
     * null. The text is trimmed before storing; the other add helpers store their value as given.
     */
    public void addAddress(TheApplication theApp, String addressText, String civilParishName, String countryName, PersonContactAddressType addressType) {

        if (theApp == null || theApp.metaDataWorker == null) return;

        // Get the necessary objects

        PersonContactType pcType = theApp.metaDataWorker.getPersonContactType("Morada");
        if (pcType == null) return;

        PersonContactPlace pcPlace = null;
        // Maps each address kind to a place name looked up in the metadata. Any unmatched value
        // leaves pcPlace null, so nothing is added.
        switch (addressType) {
            case addressTypeHome:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Casa");
                break;
            case addressTypeWork:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Trabalho");
                break;
            case addressTypeOther:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Outro");
                break;
            default:
                break;
        }
        if (pcPlace == null) return;

        // Add the personContact

        PersonContact personContact = new PersonContact();
        personContact.personContactId = Utils.getTempId();
        // Utils.getTempId supplies the id. addPersonContact compares ids, so this id is what keeps
        // the new contact from being treated as a duplicate of an existing one.
        personContact.contact = addressText.trim();
        personContact.personContactType = pcType;
        personContact.personContactPlace = pcPlace;
        Location locCountry = new Location();
        locCountry.locationLevelId = LocationLevel.levelCountry.getValue();
        locCountry.name = countryName;
        Location locCivilParish = new Location();
        locCivilParish.locationLevelId = LocationLevel.levelCivilParish.getValue();
        locCivilParish.name = civilParishName;
        Location loc = new Location();
        loc.country = locCountry;
        loc.civilParish = locCivilParish;

        addPersonContact(personContact);
    }

    /**
     * Adds a phone contact with the "Telefone" type. phoneType picks the place, where the mobile
     * case looks up "Telemóvel". Missing metadata or a failed lookup returns without adding
     * anything.
     */
    public void addPhone(TheApplication theApp, String phoneNumber, PersonContactPhoneType phoneType) {

        if (theApp == null || theApp.metaDataWorker == null) return;

        // Get the necessary objects

        PersonContactType pcType = theApp.metaDataWorker.getPersonContactType("Telefone");
        if (pcType == null) return;

        PersonContactPlace pcPlace = null;
        // Each phone kind maps to one place name. The default branch leaves pcPlace null, and the
        // check below then skips the add.
        switch (phoneType) {
            case phoneTypeMobile:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Telemóvel");
                break;
            case phoneTypeHome:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Casa");
                break;
            case phoneTypeWork:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Trabalho");
                break;
            case phoneTypeOther:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Outro");
                break;
            default:
                break;
        }
        if (pcPlace == null) return;

        // Add the personContact

        PersonContact personContact = new PersonContact();
        personContact.personContactId = Utils.getTempId();
        personContact.contact = phoneNumber;
        personContact.personContactType = pcType;
        personContact.personContactPlace = pcPlace;
        addPersonContact(personContact);
    }

    /**
     * Adds an email contact with the "Mail" type and a home, work or other place. It has the same
     * early returns as addPhone when metadata or a lookup is missing.
     */
    public void addEmail(TheApplication theApp, String emailAddress, PersonContactEmailType emailType) {

        if (theApp == null || theApp.metaDataWorker == null) return;

        // Get the necessary objects

        PersonContactType pcType = theApp.metaDataWorker.getPersonContactType("Mail");
        if (pcType == null) return;

        PersonContactPlace pcPlace = null;
        switch (emailType) {
            case emailTypeHome:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Casa");
                break;
            case emailTypeWork:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Trabalho");
                break;
            case emailTypeOther:
                pcPlace = theApp.metaDataWorker.getPersonContactPlace("Outro");
                break;
            default:
                break;
        }
        if (pcPlace == null) return;

        // Add the personContact

        PersonContact personContact = new PersonContact();
        personContact.personContactId = Utils.getTempId();
        personContact.contact = emailAddress;
        personContact.personContactType = pcType;
        personContact.personContactPlace = pcPlace;
        addPersonContact(personContact);
    }

    /**
     * Unlike the other add helpers, the URL kind selects the contact type, while the place is
     * always "Outro". For example, urlTypeFacebook gives type "Facebook" and place "Outro".
     */
    public void addUrl(TheApplication theApp, String url, PersonContactUrlType urlType) {

        if (theApp == null || theApp.metaDataWorker == null) return;

        // Get the necessary objects

        PersonContactType pcType = null;
        // The place is looked up before the switch, so it is resolved even for URL kinds that end
        // up not being added.
        PersonContactPlace pcPlace = theApp.metaDataWorker.getPersonContactPlace("Outro");
        switch (urlType) {
            case urlTypeHomepage:
                pcType = theApp.metaDataWorker.getPersonContactType("Páginas Web");
                break;
            case urlTypeFacebook:
                pcType = theApp.metaDataWorker.getPersonContactType("Facebook");
                break;
            case urlTypeLinkedin:
                pcType = theApp.metaDataWorker.getPersonContactType("LinkedIn");
                break;
            case urlTypeTwitter:
                pcType = theApp.metaDataWorker.getPersonContactType("Twitter");
                break;
        }

        // Either lookup failing, or a URL kind with no case, leaves a null that stops the add.
        if ((pcType == null) || (pcPlace == null)) return;

        // Add the personContact

        PersonContact personContact = new PersonContact();
        personContact.personContactId = Utils.getTempId();
        personContact.contact = url;
        personContact.personContactType = pcType;
        personContact.personContactPlace = pcPlace;
        addPersonContact(personContact);
    }

    /**
     * Returns how many contacts fall into contactType. The first call resolves the seven type ids
     * by name and counts all contacts into five buckets in one pass. Later calls answer from the
     * cache without using theApp until the contact list changes through addPersonContact or
     * deletePersonContact. The buckets match getPersonContacts: phone, mail, address, the four web
     * types as internet, and everything else as other.
     */
    public int getPersonContactsCount(TheApplication theApp, ContactType contactType) {

        // A cached answer does not depend on theApp, so metadata that changes after the first
        // count is not picked up.
        if (_personContactCountCache != null) {

            return _personContactCountCache.get(contactType);
        }
        else {

            // Without metadata it returns 0 and builds no cache, so a later call with metadata
            // still computes the counts.
            if (theApp == null || theApp.metaDataWorker == null) return 0;

            _personContactCountCache = new HashMap<>();

            // First, obtain the PersonContactType ids

            int pctIdAddress = 0;
            int pctIdWeb = 0;
            int pctIdFacebook = 0;
            int pctIdLinkedin = 0;
            int pctIdTwitter = 0;
            int pctIdEmail = 0;
            int pctIdPhone = 0;

            // A type name the metadata does not know leaves its id at 0. Contacts whose type id is
            // also 0 then match that bucket.
            PersonContactType pcType = theApp.metaDataWorker.getPersonContactType("Morada");
            if (pcType != null) pctIdAddress = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("Páginas Web");
            if (pcType != null) pctIdWeb = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("Facebook");
            if (pcType != null) pctIdFacebook = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("LinkedIn");
            if (pcType != null) pctIdLinkedin = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("Twitter");
            if (pcType != null) pctIdTwitter = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("Mail");
            if (pcType != null) pctIdEmail = pcType.personContactTypeId;

            pcType = theApp.metaDataWorker.getPersonContactType("Telefone");
            if (pcType != null) pctIdPhone = pcType.personContactTypeId;

            // Now calculate the objects counting

            int countPhone = 0;
            int countMail = 0;
            int countAddress = 0;
            int countInternet = 0;
            int countOther = 0;

            if (personContacts != null) {
                for (PersonContact personContact : personContacts) {

                    // Branches are tested in order: phone, mail, address, web. A contact counts
                    // once, in the first bucket its type id matches. Example: with "Telefone" id 7
                    // and "Mail" id 9, contacts of types 7, 7, 9 and 12 give phone 2, mail 1 and
                    // other 1.
                    if (personContact.personContactType.personContactTypeId == pctIdPhone) countPhone++;
                    else if (personContact.personContactType.personContactTypeId == pctIdEmail) countMail++;
                    else if (personContact.personContactType.personContactTypeId == pctIdAddress) countAddress++;
                    else if (personContact.personContactType.personContactTypeId == pctIdWeb || personContact.personContactType.personContactTypeId == pctIdFacebook || personContact.personContactType.personContactTypeId == pctIdLinkedin || personContact.personContactType.personContactTypeId == pctIdTwitter) countInternet++;
                    else countOther++;

                }
            }

            // All five buckets are stored, even with count 0, so a later lookup for any of these
            // five keys finds a value.
            _personContactCountCache.put(ContactType.contactTypePhone, countPhone);
            _personContactCountCache.put(ContactType.contactTypeMail, countMail);
            _personContactCountCache.put(ContactType.contactTypeAddress, countAddress);
            _personContactCountCache.put(ContactType.contactTypeInternet, countInternet);
            _personContactCountCache.put(ContactType.contactTypeOther, countOther);

            return _personContactCountCache.get(contactType);
        }
    }

    /**
     * Returns the person's contacts in one ContactType bucket, in list order, using the same id
     * rules as getPersonContactsCount but without caching. The result holds the person's own
     * PersonContact objects, so editing one edits this person. Returns null when metadata or the
     * contact list is missing, and an empty list when none match.
     */
    public ArrayList<PersonContact> getPersonContacts(TheApplication theApp, ContactType contactType) {

        // A null return here means "cannot tell" or "no contact list", which differs from an empty
        // result, so callers must handle both.
        if (theApp == null || theApp.metaDataWorker == null || personContacts == null) return null;

        // First, obtain the PersonContactType ids

        int pctIdAddress = 0;
        int pctIdWeb = 0;
        int pctIdFacebook = 0;
        int pctIdLinkedin = 0;
        int pctIdTwitter = 0;
        int pctIdEmail = 0;
        int pctIdPhone = 0;

        PersonContactType pcType = theApp.metaDataWorker.getPersonContactType("Morada");
        if (pcType != null) pctIdAddress = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("Páginas Web");
        if (pcType != null) pctIdWeb = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("Facebook");
        if (pcType != null) pctIdFacebook = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("LinkedIn");
        if (pcType != null) pctIdLinkedin = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("Twitter");
        if (pcType != null) pctIdTwitter = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("Mail");
        if (pcType != null) pctIdEmail = pcType.personContactTypeId;

        pcType = theApp.metaDataWorker.getPersonContactType("Telefone");
        if (pcType != null) pctIdPhone = pcType.personContactTypeId;

        // Now add all objects meeting the criteria

        ArrayList<PersonContact> objsToReturn = new ArrayList<>();

        // Each contact is tested against one bucket. A contact is added at most once, since only
        // the case for contactType runs.
        for (PersonContact personContact : personContacts) {
            switch (contactType) {
                case contactTypePhone:
                    if (personContact.personContactType.personContactTypeId == pctIdPhone) objsToReturn.add(personContact);
                    break;
                case contactTypeMail:
                    if (personContact.personContactType.personContactTypeId == pctIdEmail) objsToReturn.add(personContact);
                    break;
                case contactTypeAddress:
                    if (personContact.personContactType.personContactTypeId == pctIdAddress) objsToReturn.add(personContact);
                    break;
                case contactTypeInternet:
                    if (personContact.personContactType.personContactTypeId == pctIdWeb || personContact.personContactType.personContactTypeId == pctIdFacebook || personContact.personContactType.personContactTypeId == pctIdLinkedin || personContact.personContactType.personContactTypeId == pctIdTwitter) objsToReturn.add(personContact);
                    break;
                case contactTypeOther:
                    // "Other" means matching none of the seven ids. This is the same set that
                    // reaches the final else when counting.
                    if (personContact.personContactType.personContactTypeId != pctIdAddress && personContact.personContactType.personContactTypeId != pctIdWeb && personContact.personContactType.personContactTypeId != pctIdFacebook && personContact.personContactType.personContactTypeId != pctIdLinkedin && personContact.personContactType.personContactTypeId != pctIdTwitter && personContact.personContactType.personContactTypeId != pctIdEmail && personContact.personContactType.personContactTypeId != pctIdPhone) objsToReturn.add(personContact);
                    break;
            }

        }

        return objsToReturn;
    }

    /**
     * Adds a label unless one with the same labelId is already present. The first label with that
     * id is kept, and the list is created on first use.
     */
    public void addLabel(Label label) {

        if (labels == null) labels = new ArrayList<>();
        for(Label label2 : labels) {
            // Matching is by id only; a second Label object with the same labelId is dropped even
            // if its other fields differ.
            if (label2.labelId == label.labelId) return;
        }
        labels.add(label);
    }

    public void addRole(Role role) {

        if (roles == null) roles = new ArrayList<>();
        for(Role role2 : roles) {
            if (role2.roleId == role.roleId) return;
        }
        roles.add(role);
    }

    /**
     * Removes only the first label whose labelId matches, then stops. A missing list or an unknown
     * id does nothing.
     */
    public void deleteLabel(int labelId) {

        if (labels == null) return;
        // Removing by index and returning right away avoids modifying the list while still
        // iterating over it.
        for(int indx = 0; indx < labels.size(); indx++) {
            if (labels.get(indx).labelId == labelId) {
                labels.remove(indx);
                return;
            }
        }
    }

    public void deleteRole(int roleId) {

        if (roles == null) return;
        for(int indx = 0; indx < roles.size(); indx++) {
            if (roles.get(indx).roleId == roleId) {
                roles.remove(indx);
                return;
            }
        }
    }

    /**
     * Removes the first contact with this id and resets the count cache. If no contact matches,
     * the cache is left as it is.
     */
    public void deletePersonContact(int personContactId) {

        if (personContacts == null) return;
        for(int indx = 0; indx < personContacts.size(); indx++) {
            if (personContacts.get(indx).personContactId == personContactId) {
                personContacts.remove(indx);

                // Clean the cache

                _personContactCountCache = null;

                return;
            }
        }
    }

    /**
     * Writes this person as a new row. An existing row with the same EgoID is deleted first; the
     * local picture file is kept, since the new row still points to it. The new row is
     * flagged IsChanged = 1 and IsUploaded = 0, which is exactly what getPersonsToSync selects.
     */
    public boolean createInDatabase(Context context, TheApplication theApp) {

        // Both are required: context opens the database and theApp supplies the ApplicationID
        // stored with the row.
        if ((context == null) || (theApp == null)) return false;

        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

        // First check whether the object exists, so it can be deleted inside the transaction

        boolean exists = false;
        // The existence check runs on the SQLiteCommand before the transaction starts. The delete
        // it enables runs inside the transaction, so the old row is only removed if the insert
        // also succeeds.
        if (sql.executeQuery(String.format(Locale.US, "SELECT EgoID FROM Person WHERE EgoID = %d", personId))) {
            if (sql.hasRecords()) {
                exists = true;
            }
        }

        // Next, insert the object

        SQLiteDatabase db = sql.getDatabase();
        if (db == null) {
            sql.closeConnection();
            return false;
        }

        boolean success = true;
        SQLiteStatement statement = null;
        try {
            // Anything that throws before setTransactionSuccessful, including a null theApp.login
            // or application, makes endTransaction roll back both the delete and the insert. The
            // method then returns false.
            db.beginTransaction();

            if (exists) {
                db.delete("Person", "EgoID = ?", new String[]{String.valueOf(personId)});
            }

            // Values are bound as parameters, so the JSON text in Data needs no escaping.
            String strSql = "INSERT INTO Person (EgoID, ApplicationID, CreatedDate, Data, IsChanged, IsUploaded) VALUES (?, ?, ?, ?, ?, ?)";
            statement = db.compileStatement(strSql);
            Date dateNow = new Date();
            statement.bindLong(1, this.personId);
            statement.bindLong(2, theApp.login.application.applicationId);
            // CreatedDate holds milliseconds since the epoch. getPersonsToSync sorts on it, newest
            // first.
            statement.bindLong(3, dateNow.getTime());
            // The stored Data is the same JSON that initFromDatabase and getPersonsToSync parse
            // back.
            statement.bindString(4, this.getAsJson());
            statement.bindLong(5, 1);
            statement.bindLong(6, 0);
            statement.executeInsert();

            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {
            success = false;
        }

        // The statement is closed and the transaction ended whether or not the insert succeeded. A
        // failure while closing also makes the result false.
        try {
            if (statement != null) statement.close();
            db.endTransaction();
            sql.closeConnection();
        }
        catch (Exception ignored) {
            success = false;
        }

        return success;
    }

    /**
     * True when a Person row with this personId exists. A failed query, a null context or no match
     * all give false.
     */
    public boolean existsInDatabase(Context context) {

        if (context == null) return false;

        boolean success = false;

        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        if (sql.executeQuery(String.format(Locale.US, "SELECT Data FROM Person WHERE EgoID = %d", this.personId))) {
            if (sql.hasRecords()) {
                success = true;
            }
        }
        sql.closeConnection();

        return success;
    }

    /**
     * Deletes the local picture file, then removes the Person row with this personId. The file is
     * removed before the context check, so a null context still deletes the file but leaves the
     * row and returns false. The result reflects only whether the DELETE statement ran; it is true
     * even when no row matched.
     */
    public boolean deleteFromDatabase(Context context) {

        // First remove the corresponding media files

        deleteAllMediaFiles();

        // And now delete it from the database

        if (context == null) return false;

        boolean success = false;

        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());
        if (sql.executeSQL(String.format(Locale.US, "DELETE FROM Person WHERE EgoID = %d", this.personId))) {
            success = true;
        }
        sql.closeConnection();

        return success;
    }

    /**
     * Only the picture is handled here. Contacts, roles and labels have no local files in this
     * class.
     */
    public void deleteAllMediaFiles() {

        if (picture != null) picture.deleteLocalFile();
    }

    /**
     * Returns the rows of the logged-in application that are flagged changed and not yet uploaded,
     * newest CreatedDate first. These are the flags createInDatabase sets. Returns null when
     * context, theApp, login or application is missing, and an empty list when nothing is pending.
     */
    public static ArrayList<Person> getPersonsToSync(Context context, TheApplication theApp) {

        // Missing prerequisites give null rather than an empty list, so callers can tell "nothing
        // to sync" from "could not check".
        if ((context == null) || (theApp == null) || (theApp.login == null) || (theApp.login.application == null)) return null;

        ArrayList<Person> arrayToReturn = new ArrayList<>();

        SQLiteCommand sql = new SQLiteCommand(context, DBWorker.getDBName());

        // The application filter keeps persons saved under another login out of this sync.
        String strSql = "SELECT Data FROM Person WHERE ApplicationID = %d AND IsChanged = 1 AND IsUploaded = 0 ORDER BY CreatedDate DESC";
        if (sql.executeQuery(String.format(Locale.US, strSql, theApp.login.application.applicationId))) {
            while(sql.hasRecords()) {
                try {
                    Person person = new Person();
                    // Text that is not valid JSON throws in the JSONObject constructor, and that
                    // row is skipped. For other rows, the result of initFromJson is not checked,
                    // so a partly parsed person is still returned.
                    person.initFromJson(new JSONObject(sql.getValueAsString(0)), theApp);
                    arrayToReturn.add(person);
                }
                catch (Exception ignored) {}
            }
        }
        sql.closeConnection();

        return arrayToReturn;
    }

    /**
     * Orders by display name: name, or "firstName lastName" trimmed when name is empty. The
     * comparison is String.compareTo, which is case-sensitive by UTF-16 code unit, so "Zed" sorts
     * before "adam". A null argument compares as equal.
     */
    @Override
    public int compareTo(Person person) {

        if (person == null) return 0;

        // When this person's name is empty, it is filled from first and last name and kept in
        // name. The other person's derived name goes only into a local. For example, firstName
        // "Lee" and lastName "" gives "Lee " and, after trim, "Lee".
        if (name == null || name.isEmpty()) {
            name = String.format(Locale.US, "%s %s", !firstName.isEmpty() ? firstName : "", !lastName.isEmpty() ? lastName : "");
            name = name.trim();
        }

        String strName = person.name;
        if (strName == null || strName.isEmpty()) {
            strName = String.format(Locale.US, "%s %s", !person.firstName.isEmpty() ? person.firstName : "", !person.lastName.isEmpty() ? person.lastName : "");
            strName = strName.trim();
        }

        // Both sides are derived the same way, so a person with only first and last name sorts
        // among persons that have a full name.
        return name.compareTo(strName);
    }

}
