/*
 * Links the device contacts provider and the app's Person model through three static methods that
 * keep no state between calls. getContacts scans the aggregated contacts table and returns a
 * sorted list of persons that have a display name and a phone number, each carrying only the
 * device id and that name. A caller can pass one of those ids to getContact, which runs a separate
 * query per kind of data (name, job title, birthday, photo, note, phones, emails, postal
 * addresses, websites) and fills a new Person. Each of those queries sits in its own try block, so
 * a failure in one kind keeps the fields already read. addContact goes the other way: it queues
 * one raw-contact insert followed by data-row inserts that point back to it, then applies them all
 * in a single batch.
 */
package com.norroro.egorealestate.workers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import com.norroro.egorealestate.ContactType;
import com.norroro.egorealestate.PersonContactAddressType;
import com.norroro.egorealestate.PersonContactEmailType;
import com.norroro.egorealestate.PersonContactPhoneType;
import com.norroro.egorealestate.PersonContactUrlType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.MLSString;
import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.PersonContact;
import com.norroro.jdframework.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * ContactWorker
 *
 * Class used to work with contacts in Android Contact Manager
 *
 */
public class ContactWorker {

    //region Contacts read/add methods
    /**
     * Lists the device contacts that have a name and a phone number
     *
     * @param context context used to access the contacts provider
     * @return sorted list of persons with id and first name
     */
    public static ArrayList<Person> getContacts(Context context) {
        // Stays empty, and is returned empty, when the cursor is null, has no rows, or no row
        // passes the filters below.
        ArrayList<Person> result = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // A null projection, selection and sort order return every column of every aggregated
        // contact in no set order. The sort at the end of the method decides the final order.
        Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // A null or empty cursor gives an empty list. The cursor is closed after this branch.
        if ((contactsCursor != null) && (contactsCursor.getCount() > 0)) {
            // A fresh cursor sits before the first row, so moveToNext visits each row once,
            // starting with the first.
            while (contactsCursor.moveToNext()) {
                // Get field values
                String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                // The display name becomes the person's firstName. Rows whose name is null, or
                // blank after trimming, are dropped, so every returned person has a non-empty
                // firstName.
                String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if(name != null) {
                    name = name.trim();
                    if(!name.isEmpty()) {
                        // The boxed Boolean starts false and only becomes true when the column
                        // parses to a number above zero.
                        Boolean hasPhoneNumber = false;
                        try {
                            // HAS_PHONE_NUMBER is read as text and parsed. For example "1" gives
                            // true and "0" gives false. Any exception from reading or parsing the
                            // column counts as no phone number.
                            hasPhoneNumber = Integer.parseInt(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
                        } catch (Exception e) {
                            hasPhoneNumber = false;
                        }

                        if(hasPhoneNumber) {
                            Person newPerson = new Person();
                            newPerson.firstName = name;
                            try {
                                // A non-numeric id leaves personId as it was. The check below
                                // drops any person whose id is still 0, so only contacts with a
                                // usable numeric id are returned.
                                newPerson.personId = Integer.parseInt(id);
                            } catch (Exception e) {
                            }
                            if (newPerson.personId != 0)
                                result.add(newPerson);
                        }
                    }
                }
            }
        }
        if (contactsCursor != null)
            contactsCursor.close();

        // Collections.sort uses Person's natural ordering, so the list order is whatever
        // Person.compareTo defines.
        Collections.sort(result);

        // Each returned person carries only personId and firstName. Callers need getContact to get
        // the other fields.
        return result;
    }

    /**
     * Reads a device contact into a Person object
     *
     * @param contactId id of the device contact
     * @param context context used to access the contacts provider
     * @param theApp application instance
     * @return person filled with the contact data
     */
    public static Person getContact(int contactId, Context context, TheApplication theApp) {
        // Locale.US keeps the digits ASCII whatever the device locale. For example, 42 becomes
        // "42". This string is the bound argument for every query below.
        String id = String.format(Locale.US, "%d", contactId);
        // The cursor and selection variables are reused by each section in turn. Each section
        // assigns them again before use.
        Cursor cursor;
        String where;

        // Any field that no section finds keeps the default Person gives it.
        Person contact = new Person();
        // The returned Person gets a temporary id from Utils.getTempId, not contactId. The device
        // id is used only for the lookups.
        contact.personId = Utils.getTempId();
        ContentResolver contentResolver = context.getContentResolver();

        //region Get contact name and lastname

        // Get it only once

        try {
            // Get cursor (name and lastname are saved on the same record)

            String[] projection1 = {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
            where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            // Binding both the contact id and the structured-name MIME type matches only this
            // contact's name rows. Only the first matching row is read.
            String[] args1 = {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection1, where, args1, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Get name
                String value = "";
                // getColumnIndex returns -1 when a column is absent from the cursor. That is why
                // every read below is guarded by an index >= 0 check.
                int indexFirstName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                if (indexFirstName >= 0) {
                    value = cursor.getString(indexFirstName);
                    if (value != null) {
                        value = value.trim();
                        contact.firstName = value;
                    }
                }

                // Get lastname
                int indexLastName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                if (indexLastName >= 0) {
                    value = cursor.getString(indexLastName);
                    if (value != null) {
                        value = value.trim();
                        contact.lastName = value;
                    }
                }

                // Joins first and last name with one space, and the next line trims the result.
                // For example, "Ana" and "" give "Ana " and then "Ana". Two empty names give "".
                contact.name = String.format(Locale.US, "%s %s", (!contact.firstName.isEmpty()) ? contact.firstName : "", (!contact.lastName.isEmpty()) ? contact.lastName : "");
                contact.name = contact.name.trim();

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get job

        // Get it only once

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.Organization.TITLE};
            where = "" + ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] args = {id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            // Only the organization TITLE is projected, so getContact sets job but never company.
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Get job
                String value = "";
                int indexJob = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
                if (indexJob >= 0) {
                    value = cursor.getString(indexJob);
                    if (value != null) {
                        value = value.trim();
                        contact.job = value;
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get BirthDate

        // Get it only once

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.Event.START_DATE};
            where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = " + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
            // The birthday type is written into the selection as a literal, so the contact id and
            // the event MIME type are the only bound arguments.
            String[] args = {id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
            // Only the first birthday event row is read. Other event types are excluded by the
            // selection.
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Get date
                String value = "";
                int indexDate = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
                if (indexDate >= 0) {
                    value = cursor.getString(indexDate);
                    if (value != null) {
                        value = value.trim();
                        // The start date is parsed with the pattern yyyy-MM-dd.
                        // Utils.getDateFromString decides the result for text in any other form.
                        contact.birthDate = Utils.getDateFromString(value, "yyyy-MM-dd");
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get PictureId to get Media object

        // Get it only once, not on each raw result on cursor

        try {
            // Get cursor

            String[] projection = {ContactsContract.Contacts.PHOTO_ID};
            where = ContactsContract.Contacts._ID + "= ?";
            String[] args = {id};
            // PHOTO_ID lives on the aggregated contacts table, so this query selects on
            // Contacts._ID rather than Data.CONTACT_ID.
            cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Get PhotoId to generate Media object
                int indexPicture = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                if (indexPicture >= 0) {
                    int pictureId = cursor.getInt(indexPicture);
                    // A PHOTO_ID of 0 is treated as no photo, and no Media is created.
                    if (pictureId != 0) {
                        // Generate media object from file
                        Media newMedia = Media.addMediaFromImportedContact(pictureId, contentResolver, context);
                        if (newMedia != null)
                            contact.picture = newMedia;
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get Note

        // Get it only once, not on each raw result on cursor

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.Note.NOTE};
            where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] args = {id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Get Note
                String value = "";
                int indexNote = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
                if (indexNote >= 0) {
                    value = cursor.getString(indexNote);
                    if (value != null) {
                        value = value.trim();
                    }
                    // Only a non-empty trimmed note creates observations. The note is stored under
                    // the language that Utils.getWSLanguageISOName returns for this context. A
                    // blank or missing note leaves observations as it was.
                    if (value != null && !value.isEmpty()) {
                        contact.observations = new MLSString();
                        contact.observations.setValue(value, Utils.getWSLanguageISOName(context));
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get Phone number/s

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
            where = ContactsContract.Data.CONTACT_ID + "= ?";
            String[] args = {id};
            // The phone content URI holds only phone rows, so filtering on the contact id alone is
            // enough; no MIME type condition is needed.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0) {
                // Every phone row of the contact is visited. Each non-empty number leads to one
                // addPhone call, in cursor order.
                while (cursor.moveToNext()) {

                    String value;
                    int type;
                    value = "";
                    // Reset on each row, so a row with a missing column gets an empty value and
                    // type 0 instead of the previous row's values.
                    type = 0;

                    int indexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (indexNumber >= 0) {
                        value = cursor.getString(indexNumber);
                        if (value != null) {
                            value = value.trim();
                        } else
                            value = "";
                    }

                    int indexType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    if (indexType >= 0) {
                        type = cursor.getInt(indexType);
                    }

                    // Maps device phone types to app types. Home and work map directly. Mobile and
                    // work mobile both become mobile. Every other type, including 0 from a missing
                    // column, becomes other.
                    PersonContactPhoneType phoneType = PersonContactPhoneType.phoneTypeOther;
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        phoneType = PersonContactPhoneType.phoneTypeHome;
                    else {
                        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                            phoneType = PersonContactPhoneType.phoneTypeWork;
                        else {
                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE || type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                phoneType = PersonContactPhoneType.phoneTypeMobile;
                        }
                    }

                    // Blank numbers are skipped. Repeated numbers reach addPhone as they come; no
                    // deduplication happens here.
                    if (!value.isEmpty())
                        contact.addPhone(theApp, value, phoneType);
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get Email/s

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE};
            where = ContactsContract.Data.CONTACT_ID + "= ?";
            String[] args = {id};
            // The email content URI holds only email rows, so the contact id is the only
            // condition.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String value;
                    int type;
                    value = "";
                    type = 0;

                    int indexEmail = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    if (indexEmail >= 0) {
                        value = cursor.getString(indexEmail);
                        if (value != null) {
                            value = value.trim();
                        } else
                            value = "";
                    }

                    int indexType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    if (indexType >= 0) {
                        type = cursor.getInt(indexType);
                    }

                    // Only home and work map to their own app types. Every other device email type
                    // becomes other.
                    PersonContactEmailType emailType = PersonContactEmailType.emailTypeOther;
                    if (type == ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                        emailType = PersonContactEmailType.emailTypeHome;
                    else {
                        if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                            emailType = PersonContactEmailType.emailTypeWork;
                    }

                    // Empty addresses are skipped. Each remaining address is added in cursor
                    // order.
                    if (!value.isEmpty()) {
                        contact.addEmail(theApp, value, emailType);
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }


        //endregion

        //region Get Address/es

        try {
            // Get cursor

            String[] projection = {ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, ContactsContract.CommonDataKinds.StructuredPostal.TYPE};
            where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] args = {id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            // Only the formatted address and its type are read. The two empty strings passed to
            // addAddress leave its other address parts blank.
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String value;
                    int type;
                    value = "";
                    type = 0;

                    int indexAddress = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
                    if (indexAddress >= 0) {
                        value = cursor.getString(indexAddress);
                        if (value != null) {
                            value = value.trim();
                        } else
                            value = "";
                    }

                    int indexType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
                    if (indexType >= 0) {
                        type = cursor.getInt(indexType);
                    }

                    // Home and work map directly. Every other postal type, including 0 from a
                    // missing column, becomes other.
                    PersonContactAddressType addressType = PersonContactAddressType.addressTypeOther;
                    if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                        addressType = PersonContactAddressType.addressTypeHome;
                    else {
                        if (type == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                            addressType = PersonContactAddressType.addressTypeWork;
                    }

                    if (!value.isEmpty()) {
                        contact.addAddress(theApp, value, "", "", addressType);
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        //region Get url/s

        try {
            // Get cursor
            String[] projection = {ContactsContract.CommonDataKinds.Website.URL};
            where = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] args = {id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
            // TYPE is not projected for websites, so every URL is stored below as a homepage
            // whatever type it has on the device.
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, args, null);

            // Retrieve data from cursor if found
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String value;
                    value = "";

                    int indexAddress = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                    if (indexAddress >= 0) {
                        value = cursor.getString(indexAddress);
                        if (value != null) {
                            value = value.trim();
                        } else
                            value = "";
                    }

                    // Blank URLs are skipped. Each remaining URL is added with the homepage type.
                    if (!value.isEmpty()) {
                        contact.addUrl(theApp, value, PersonContactUrlType.urlTypeHomepage);
                    }
                }

            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e) {
        }

        //endregion

        return contact;
    }

    /**
     * Adds a person as a new contact in the device contacts
     *
     * @param contact person to add
     * @param context context used to access the contacts provider
     * @param theApp application instance
     * @return true if the contact was saved
     */
    public static Boolean addContact(Person contact, Context context, TheApplication theApp) {
        // Returns false at once when the contact or the context is null; no operations are built
        // in that case.
        Boolean result;
        if(contact == null || context == null)
            result = false;
        else {
            ArrayList<ContentProviderOperation> contentOperations = new ArrayList<>();

            // Operation 0 inserts the raw contact with a null account type and name. Every later
            // insert calls withValueBackReference(RAW_CONTACT_ID, 0) to take the id this insert
            // produces, so it must stay first in the list.
            contentOperations.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

            //region Name
            contentOperations.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.lastName).build());
            //endregion

            //region Job and company
            contentOperations.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.job)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.company)
                    .build());
            //endregion

            //region Observations

            String obs = "";
            // observations is resolved with value(context). A null or empty result adds no note
            // row.
            if (contact.observations != null) {
                obs = contact.observations.value(context);
            }
            if (obs != null && !obs.isEmpty()) {
                contentOperations.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, obs).build());
            }

            //endregion

            //region BirthDate

            String bd = "";
            if (contact.birthDate != null) {
                // The birthday is written with the same yyyy-MM-dd pattern that getContact parses,
                // and is typed as a birthday event.
                bd = Utils.getDateAsString(contact.birthDate, "yyyy-MM-dd");
            }
            if (bd != null && !bd.isEmpty()) {
                contentOperations.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, bd)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).build());
            }

            //endregion

            //region PhoneContacts

            ArrayList<PersonContact> phoneContacts = contact.getPersonContacts(theApp, ContactType.contactTypePhone);
            if (phoneContacts != null && phoneContacts.size() > 0) {
                // type is declared outside the loop. An item whose converted type reaches the
                // default branch keeps the previous item's provider type, or 0 for the first item.
                int type = 0;
                for (PersonContact item : phoneContacts) {

                    // Reverses the mapping in getContact. Work mobile is never written back; all
                    // app mobiles become TYPE_MOBILE.
                    PersonContactPhoneType currentType = item.convertToPhoneType();
                    switch (currentType) {
                        case phoneTypeHome:
                            type = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                            break;
                        case phoneTypeWork:
                            type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                            break;
                        case phoneTypeMobile:
                            type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                            break;
                        case phoneTypeOther:
                            type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                            break;
                        default:
                            break;
                    }

                    // Adds one phone data row per item, using item.contact as the number.
                    contentOperations.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.contact)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build());
                }
            }

            //endregion

            //region EmailContacts

            ArrayList<PersonContact> emailContacts = contact.getPersonContacts(theApp, ContactType.contactTypeMail);
            if (emailContacts != null && emailContacts.size() > 0) {
                // Same pattern as the phones: type lives across iterations, so a default-branch
                // item inherits the previous item's email type.
                int type = 0;
                for (PersonContact item : emailContacts) {

                    PersonContactEmailType currentType = item.convertToEmailType();
                    switch (currentType) {
                        case emailTypeHome:
                            type = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                            break;
                        case emailTypeWork:
                            type = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                            break;
                        case emailTypeOther:
                            type = ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                            break;
                        default:
                            break;
                    }

                    // Adds one email data row per item, using item.contact as the address.
                    contentOperations.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, item.contact)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type).build());
                }
            }

            //endregion

            //region WebContacts

            ArrayList<PersonContact> webContacts = contact.getPersonContacts(theApp, ContactType.contactTypeInternet);
            if (webContacts != null && webContacts.size() > 0) {
                for (PersonContact item : webContacts) {

                    // Every website row is typed as a homepage, which matches how getContact
                    // labels imported URLs.
                    contentOperations.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.URL, item.contact)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE).build());
                }
            }

            //endregion

            //region AddressContacts

            ArrayList<PersonContact> addressContacts = contact.getPersonContacts(theApp, ContactType.contactTypeAddress);
            if (addressContacts != null && addressContacts.size() > 0) {
                // type persists across iterations here too, with 0 before the first item that
                // matches a known case.
                int type = 0;
                for (PersonContact item : addressContacts) {

                    PersonContactAddressType currentType = item.convertToAddressType();
                    switch (currentType) {
                        case addressTypeHome:
                            type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                            break;
                        case addressTypeWork:
                            type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                            break;
                        case addressTypeOther:
                            type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                            break;
                        default:
                            break;
                    }

                    // A builder is used so the optional postal fields are added only when they
                    // hold data.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI);
                    builder = builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                    builder = builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                    // item.contact is written to STREET. getContact, by contrast, reads the
                    // FORMATTED_ADDRESS column when it imports an address.
                    if (!item.contact.isEmpty())
                        builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, item.contact);

                    // With a location, the zip code goes to POSTCODE when non-empty,
                    // civilParish.name to CITY and country.name to COUNTRY, each only when its
                    // object is present.
                    if (item.location != null) {
                        if (!item.location.zipCode.isEmpty())
                            builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, item.location.zipCode);

                        if (item.location.civilParish != null)
                            builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, item.location.civilParish.name);

                        if (item.location.country != null)
                            builder = builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, item.location.country.name);
                    }

                    // TYPE is set last, then the row is built and queued.
                    contentOperations.add(builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type).build());
                }
            }

            //endregion

            //region Photo

            if(contact.picture != null && theApp.imageManager != null && theApp.imageManager.getCacheManager() != null) {
                // The photo comes from the image cache, looked up by the picture's urlThumbnail2x.
                // When the cache has no bitmap for it, no photo row is added.
                Bitmap media = theApp.imageManager.getCacheManager().get(contact.picture.urlThumbnail2x, 0, 0);
                if(media != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is encoded as PNG. PNG is lossless, so the quality argument of
                    // 100 has no effect on it.
                    media.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    // toByteArray copies the encoded bytes into the operation here, before the
                    // stream is flushed.
                    contentOperations.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray()).build());
                    try {
                        stream.flush();
                    }
                    catch (Exception e) {

                    }
                }
            }

            //endregion

            try {
                // applyBatch runs all queued operations against the contacts authority. Any
                // exception from it makes the method return false.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentOperations);
                result = true;
            }
            catch (Exception e) {
                result = false;
            }
        }

        // true means only that applyBatch returned without throwing.
        return result;
    }

    //endregion
}
