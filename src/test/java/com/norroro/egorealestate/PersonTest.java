/*
 * Robolectric tests for the person and company detail screen, driven through the real navigation
 * path: log in, pick the events list, open an event, then tap its person row. Before each test a
 * fake contacts provider is registered under the ContactsContract authority, so exports from the
 * screen land in its in-memory database, where `value` can read them back. The `rows`, `rowValue`
 * and `row` helpers find contact rows inside a section layout by the `txt_value` child that each
 * row carries. The inherited helpers such as `login`, `waitFor`, `next`, `shown`, `text` and
 * `toast` carry the activity flow between steps.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norroro.egorealestate.adapters.EventListItemAdapter;
import com.norroro.egorealestate.classes.Person;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Person and company detail screen: view, company row, contact intents, export, notes, revert. */
public class PersonTest extends AppTestBase {

    /** The phone's contacts: an in-memory ContactsContract provider (raw contacts, data rows, a contacts view). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * In-memory database built in onCreate; tests read it through value.
         */
        public SQLiteDatabase db;

        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so every provider instance
         * starts empty.
         */
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            StringBuilder cols = new StringBuilder();
            // Builds ", data1 TEXT" through ", data14 TEXT"; the leading comma lets the text
            // follow "mimetype TEXT" directly in the data table schema.
            for (int i = 1; i <= 14; i++) cols.append(", data").append(i).append(" TEXT");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT" + cols + ", data15 BLOB)");
            // The view derives each contact from its data rows. For example, given name "Sofia"
            // (data2) and family name "Almeida" (data3) give display_name "Sofia Almeida", and
            // trim drops the joining space when one part is missing. has_phone_number is 0 or 1,
            // and photo_id is the _id of the Photo row.
            db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
                    + " (SELECT trim(coalesce(data2,'') || ' ' || coalesce(data3,'')) FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                    + " (SELECT count(*) > 0 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                    + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_id"
                    + " FROM raw_contacts r");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths under "/contacts" read the view; any other path reads the data table.
            String path = uri.getPath(), table = path.startsWith("/contacts") ? "contacts" : "data";
            // Paths ending in "/phones" or "/emails" add a mimetype filter, so a query there
            // returns only phone rows or only email rows.
            String mime = path.endsWith("/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.endsWith("/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (mime != null) {
                // concatenateWhere ANDs the filter onto the caller's selection, and the mimetype
                // is appended after the caller's args, so the placeholder order still matches.
                selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
                args = DatabaseUtils.appendSelectionArgs(args, new String[] {mime});
            }
            // A numeric last segment, as in "/contacts/7", replaces the whole selection with an
            // _id match, so any caller selection and mimetype filter are dropped.
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id = ?";
                args = new String[] {uri.getLastPathSegment()};
            }
            return db.query(table, projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Raw contact inserts return the given uri with the new row id appended, which the
            // caller can parse back as raw_contact_id.
            if (uri.getPath().startsWith("/raw_contacts")) return Uri.withAppendedPath(uri, "" + db.insert("raw_contacts", null, values));
            // contact_id mirrors raw_contact_id, so each raw contact is its own contact, the same
            // pairing that add uses.
            values.put("contact_id", values.getAsLong("raw_contact_id"));
            return Uri.withAppendedPath(uri, "" + db.insert("data", null, values));
        }

        /** Adds a device contact (one raw contact) with data rows given as mimetype, then column/value pairs. */
        public long add(Object[]... rows) {
            // The nullColumnHack "account_type" lets an empty ContentValues still insert a row;
            // the returned id keys every data row below.
            long id = db.insert("raw_contacts", "account_type", new ContentValues());
            for (Object[] row : rows) {
                ContentValues v = new ContentValues();
                v.put("raw_contact_id", id);
                v.put("contact_id", id);
                v.put("mimetype", (String) row[0]);
                // Entries after the mimetype are read as column/value pairs. For example {mime,
                // "data1", "x", "data2", 2} stores data1="x" and data2="2", so the pairs must be
                // complete.
                for (int i = 1; i < row.length; i += 2) {
                    // A byte array is stored as a blob (such as for data15). Anything else goes
                    // through String.valueOf, so numbers are stored as text.
                    if (row[i + 1] instanceof byte[] blob) v.put((String) row[i], blob);
                    else v.put((String) row[i], String.valueOf(row[i + 1]));
                }
                db.insert("data", null, v);
            }
            return id;
        }

        /** The value of one column of the first data row of a mimetype, or null. */
        public String value(String mimetype, String column) {
            // Ordering by _id makes the earliest inserted row of the mimetype the one returned.
            try (Cursor c = db.query("data", new String[]{column}, "mimetype = ?", new String[]{mimetype}, null, null, "_id")) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        /**
         * Only query and insert are needed; the other operations report nothing and change no
         * rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    PhoneContacts phone;

    @Before
    public void phoneContacts() {
        // setupContentProvider creates the provider, runs onCreate and registers it, so the app's
        // resolver calls to ContactsContract reach it.
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Logs in, opens the events list, the event and then the person of its person row. */
    static PersonDetailActivity personFromEvent(int eventId) {
        MainActivity main = login();
        settle();
        // Navigation item 3 must show the events list. The wait below only passes once the list
        // has an EventListItemAdapter with at least one row.
        main.getActionBar().setSelectedNavigationItem(3);
        waitFor("events list", () -> ((ListView) main.findViewById(R.id.object_list)).getAdapter() instanceof EventListItemAdapter
                && ((ListView) main.findViewById(R.id.object_list)).getAdapter().getCount() > 0);
        ListView list = (ListView) main.findViewById(R.id.object_list);
        int pos = 0;
        while (list.getAdapter().getItemId(pos) != eventId) pos++;
        // The clicked view is built from the adapter, so the list's click listener gets a real row
        // view, position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, eventId);
        EventDetailActivity event = next(main, EventDetailActivity.class);
        waitFor("event's person row", () -> shown(event, R.id.layout_person_btn));
        event.findViewById(R.id.layout_person_btn).performClick();
        return loaded(next(event, PersonDetailActivity.class));
    }

    static PersonDetailActivity loaded(PersonDetailActivity detail) {
        // The wait also ends when the screen is finishing, so error cases that close the detail
        // return instead of timing out.
        waitFor("person detail", () -> shown(detail, R.id.layout_main) || detail.isFinishing());
        return detail;
    }

    /** Contact rows of a section (each row is followed by a divider; the title comes first). */
    static int rows(Activity a, int section) {
        ViewGroup g = (ViewGroup) a.findViewById(section);
        int n = 0;
        // Only children containing txt_value count. A section laid out as title, row, divider,
        // row, divider yields 2.
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).findViewById(R.id.txt_value) != null) n++;
        return n;
    }

    static String rowValue(Activity a, int section, int index) {
        ViewGroup g = (ViewGroup) a.findViewById(section);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView v = (TextView) g.getChildAt(i).findViewById(R.id.txt_value);
            // The post-decrement compares before it counts down, so index 0 returns the first row
            // and index 1 skips one. Fewer rows than index+1 gives null.
            if (v != null && index-- == 0) return v.getText().toString();
        }
        return null;
    }

    static View row(Activity a, int section, int index) {
        ViewGroup g = (ViewGroup) a.findViewById(section);
        // Counts rows the same way as rowValue but returns the row view, so tests can click it.
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).findViewById(R.id.txt_value) != null && index-- == 0) return g.getChildAt(i);
        return null;
    }

    @Test
    public void personRowOfAnEventShowsThePerson() {
        PersonDetailActivity d = personFromEvent(305);
        assertEquals("Sofia Almeida", d.getTitle().toString());
        assertEquals(d.getString(R.string.STR_Contact), text(d, R.id.txt_type));
        assertEquals("Sofia Almeida", text(d, R.id.txt_name));
        assertEquals("Architect", text(d, R.id.txt_job));
        assertTrue(shown(d, R.id.layout_company));
        assertEquals("Atlântico Investimentos Lda", text(d, R.id.txt_company_value));
        assertEquals(1, rows(d, R.id.layout_phone));
        assertEquals("+351 935 000 204", rowValue(d, R.id.layout_phone, 0));
        assertEquals("sofia.almeida@example.com", rowValue(d, R.id.layout_email, 0));
        assertFalse(shown(d, R.id.layout_internet));
        assertFalse(shown(d, R.id.layout_address));
        assertFalse(shown(d, R.id.layout_obs));
        assertFalse(shown(d, R.id.layout_labels));
        // A missing fiscal number is shown as the STR_NA text, not hidden.
        assertEquals(d.getString(R.string.STR_NA), text(d, R.id.txt_fiscalnum_value));
        assertTrue(shown(d, R.id.btn_add_note));
        // The revert button only appears once a local copy exists; see the editor test.
        assertFalse("no local copy, nothing to revert", shown(d, R.id.btn_delete));
    }

    @Test
    public void companyRowOpensTheCompany() {
        PersonDetailActivity d = personFromEvent(305);
        // The company opens in another PersonDetailActivity, shown as a company.
        d.findViewById(R.id.layout_company_button).performClick();
        PersonDetailActivity c = loaded(next(d, PersonDetailActivity.class));
        assertEquals("Atlântico Investimentos Lda", c.getTitle().toString());
        assertEquals(c.getString(R.string.STR_Company), text(c, R.id.txt_type));
        // A company hides its job and company rows.
        assertFalse(shown(c, R.id.txt_job));
        assertFalse(shown(c, R.id.layout_company));
        assertEquals("https://atlantico.example.com", rowValue(c, R.id.layout_internet, 0));
        assertEquals("509000203", text(c, R.id.txt_fiscalnum_value));
        assertTrue(text(c, R.id.txt_obs_value).length() > 0);
        ViewGroup labels = (ViewGroup) c.findViewById(R.id.layout_inner_labels);
        assertEquals(1, labels.getChildCount());
        assertEquals("Investor", ((TextView) labels.getChildAt(0)).getText().toString());
    }

    @Test
    public void contactRowsCallMailOrOpenTheUrl() {
        PersonDetailActivity d = personFromEvent(302);
        row(d, R.id.layout_phone, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click below reads its own
        // intent.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+351 210 000 203", call.getData().toString());
        row(d, R.id.layout_email, 0).performClick();
        // The email row starts a chooser that wraps the SENDTO intent in EXTRA_INTENT. The '@'
        // appears percent-encoded as %40 in the mailto data.
        Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:geral%40atlantico.example.com", mail.getData().toString());
        row(d, R.id.layout_internet, 0).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://atlantico.example.com", web.getData().toString());
    }

    @Test
    public void unknownOrForbiddenPersonShowsItsErrorAndCloses() {
        login();
        // An id the backend does not know (999) and a negative id (-5) both end with the
        // detail-error toast.
        for (int id : new int[]{999, -5}) {
            PersonDetailActivity d = loaded(start(PersonDetailActivity.class, new Intent().putExtra("IntentExtraPersonId", id)));
            assertTrue(d.isFinishing());
            assertEquals(d.getString(R.string.STR_ContactDetailError), toast());
        }
        // With the session reset, the valid id 201 ends with the no-permission toast instead.
        backend.Backend.reset(); // the session is gone: the backend answers "unauthorized"
        PersonDetailActivity d = loaded(start(PersonDetailActivity.class, new Intent().putExtra("IntentExtraPersonId", 201)));
        assertTrue(d.isFinishing());
        assertEquals(d.getString(R.string.STR_ContactNoPermission), toast());
    }

    @Test
    public void exportWritesThePersonToThePhonesContacts() {
        PersonDetailActivity d = personFromEvent(305);
        d.findViewById(R.id.btn_export).performClick();
        assertEquals(d.getString(R.string.STR_ContactExportedSuccess), toast());
        // Export splits the name "Sofia Almeida" into given name data2 "Sofia" and family name
        // data3 "Almeida".
        assertEquals("Sofia", phone.value(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2"));
        assertEquals("Almeida", phone.value(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data3"));
        // In the Organization row, data4 holds the job title and data1 the company name.
        assertEquals("Architect", phone.value(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data4"));
        assertEquals("Atlântico Investimentos Lda", phone.value(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1"));
        assertEquals("+351 935 000 204", phone.value(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1"));
        // The provider stores the numeric type as text, so the expected value is converted with ""
        // +.
        assertEquals("" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, phone.value(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data2"));
        assertEquals("sofia.almeida@example.com", phone.value(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1"));
        assertEquals("" + ContactsContract.CommonDataKinds.Email.TYPE_WORK, phone.value(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data2"));
    }

    @Test
    public void notesButtonsOpenTheNoteListOfThePerson() {
        PersonDetailActivity d = personFromEvent(305);
        d.findViewById(R.id.btn_user_notes).performClick();
        Intent list = shadowOf(d).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(NoteType.noteTypeUser.getValue(), list.getIntExtra("IntentExtraNotesType", -1));
        assertEquals(ObjectType.objectTypePerson.getValue(), list.getIntExtra("IntentExtraObjectType", -1));
        // 204 is the id of event 305's person, the same id the editor test looks up locally.
        assertEquals(204, list.getIntExtra("IntentExtraObjectId", 0));
        d.findViewById(R.id.btn_add_note).performClick();
        Intent add = shadowOf(d).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("IntentExtraNoteIsCreateNew", false));
        assertEquals(204, add.getIntExtra("IntentExtraObjectId", 0));
    }

    /** Named fault: rows were appended again after the editor returned. Then the local copy is reverted. */
    @Test
    public void editorReturnKeepsOneRowPerContactAndRevertDropsTheLocalCopy() {
        PersonDetailActivity d = personFromEvent(305);
        // peek leaves the intent queued for next, while keeping it for receiveResult below.
        shadowOf(d).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(d).peekNextStartedActivity();
        PersonEditActivity edit = next(d, PersonEditActivity.class);
        ((TextView) edit.findViewById(R.id.edit_job)).setText("Urbanist");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertTrue(edit.isFinishing());
        // The editor's result is handed back to the detail screen explicitly, which triggers its
        // reload with the edited job.
        shadowOf(d).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Urbanist", text(d, R.id.txt_job));
        // After the reload, each section still holds exactly one phone and one email row.
        assertEquals(1, rows(d, R.id.layout_phone));
        assertEquals(1, rows(d, R.id.layout_email));
        assertEquals(0, ((ViewGroup) d.findViewById(R.id.layout_inner_roles)).getChildCount());

        Button revert = (Button) d.findViewById(R.id.btn_delete);
        assertTrue(revert.isShown());
        assertEquals(d.getString(R.string.STR_RevertChanges), revert.getText().toString());
        revert.performClick();
        // The revert only happens once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("reverted", d::isFinishing);
        // The detail reports INTENT_RESULT_DELETED to its caller after the revert.
        assertEquals(Constants.INTENT_RESULT_DELETED, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        Person local = new Person();
        local.personId = 204;
        // The local copy of person 204 no longer exists in the app's database.
        assertFalse(local.existsInDatabase(d));
    }
}
