/*
 * Robolectric tests of creating, editing, deleting and syncing persons and companies, starting
 * from the main screen's Contacts section or from an event. Helpers navigate the app and open each
 * child with open(...), which records its start intent in a one-slot array. The matching
 * result(...) call later hands the child's result back to its parent. Two fake content providers
 * stand in for the phone: its contacts (registered before each test) and its gallery. Unsynced
 * local copies are read with Person.getPersonsToSync. Returning to the main screen starts a sync,
 * and the backend's copy is checked by opening the person again.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.norroro.jdframework.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Person editor: create (person, company, import), edit, contacts editor, sync to the backend. */
public class PersonEditTest extends AppTestBase {

    /**
     * Registered anew before each test. The import test fills it with phone.add.
     */
    PersonTest.PhoneContacts phone;

    @Before
    public void phoneContacts() {
        // Registered under the contacts authority, so the app's contact queries reach this fake.
        phone = Robolectric.setupContentProvider(PersonTest.PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
    }

    /** The Contacts section of the main screen, its list loaded (or found empty). */
    static void contacts(MainActivity main) {
        settle();
        // Navigation index 2 selects the Contacts section. The wait ends only when the list worker
        // is searching persons, the fragment is attached, results exist and no refresh is running.
        main.getActionBar().setSelectedNavigationItem(2);
        waitFor("contacts section", () -> app().objectListWorker.SearchObjectType == ObjectType.objectTypePerson
                && app().personsFragment != null && app().personsFragment.isAdded()
                && app().objectListWorker.getAllResults() != null && !app().pullToRefreshAttacher.isRefreshing());
    }

    /** next(...) that also keeps the intent the child was started with, for its result. */
    static <T extends Activity> T open(Activity from, Class<T> cls, Intent[] started) {
        // peek doesn't remove the intent, so it must be read before next(...) takes the child.
        started[0] = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    /** The Contacts section switched to "all" contacts through its search filter; the list. */
    static ListView allContacts(MainActivity main) {
        contacts(main);
        Intent[] fI = new Intent[1];
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchFilterActivity filter = open(main, SearchFilterActivity.class, fI);
        android.view.ViewGroup types = (android.view.ViewGroup) filter.findViewById(R.id.type_layout);
        // Filter types are found by their tag, compared by identity with the enum constant; the
        // matching view is clicked.
        for (int i = 0; i < types.getChildCount(); i++) if (types.getChildAt(i).getTag() == SearchType.searchAll) types.getChildAt(i).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        // The filter's OK result reaches the main screen, which reloads the list with the new
        // filter.
        result(main, fI[0], filter);
        ListView list = (ListView) main.findViewById(R.id.object_list);
        // Waits for six or more rows, which lets tests look up the ids they tap.
        waitFor("all contacts", () -> !app().pullToRefreshAttacher.isRefreshing() && list.getAdapter().getCount() >= 6);
        return list;
    }

    /** Taps the row of a person in the Contacts list: its detail screen, loaded. */
    static PersonDetailActivity tap(MainActivity main, ListView list, int personId, Intent[] started) {
        int pos = 0;
        while (list.getAdapter().getItemId(pos) != personId) pos++;
        // Clicks with the row view, position and id, as a user tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, personId);
        return PersonTest.loaded(open(main, PersonDetailActivity.class, started));
    }

    /** "Add" on the Contacts section, then the item of the add dialog (0 person, 1 company, 2 import). */
    static PersonDetailActivity addFromContacts(MainActivity main, int item, Intent[] started) {
        shadowOf(main).clickMenuItem(R.id.action_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The add dialog always shows three items here. The item index picks person, company or
        // import.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(item);
        return open(main, PersonDetailActivity.class, started);
    }

    /** Hands the finished child's result to its parent. */
    static void result(Activity parent, Intent childIntent, Activity child) {
        // Failing here catches a child that was expected to close but didn't, before its result is
        // read.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks the item of the latest list dialog (waiting for it, e.g. for locations loaded in the background). */
    static void pick(String item) {
        // The latest dialog must be showing and contain the item. Lists filled in the background,
        // such as districts, may appear a little later.
        waitFor("dialog with " + item, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && indexOf(ShadowAlertDialog.getLatestAlertDialog(), item) >= 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(indexOf(d, item));
        // Runs the main looper's queued work, so whatever the item click posts is done before the
        // test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int indexOf(AlertDialog d, String item) {
        ListAdapter a = d.getListView() == null ? null : d.getListView().getAdapter();
        // Items match on their trimmed toString, and the first match wins. The result is -1 if the
        // dialog has no list or no item matches.
        for (int i = 0; a != null && i < a.getCount(); i++) if (item.equals(a.getItem(i).toString().trim())) return i;
        return -1;
    }

    /** Opens the contact editor of a section: its add button (row -1) or one of its rows. */
    static PersonContactEditActivity contactEditor(PersonEditActivity edit, int section, int row, Intent[] started) {
        // Row -1 means the section's add button. Otherwise entry rows sit at odd child indices:
        // row 0 is child 1, row 1 is child 3.
        if (row < 0) edit.findViewById(section).findViewById(R.id.btn_add_contact).performClick();
        else entries(edit, section).getChildAt(1 + 2 * row).performClick();
        return open(edit, PersonContactEditActivity.class, started);
    }

    static android.view.ViewGroup entries(Activity a, int section) {
        return (android.view.ViewGroup) a.findViewById(section).findViewById(R.id.layout_contact_entries);
    }

    /** The company picker: searches the text and returns the list row of `name`'s person id (or 0). */
    static int searchCompanies(SearchCompanyActivity search, String text, String name) {
        ((SearchView) search.findViewById(R.id.search_freetext)).setQuery(text, true);
        ListView list = (ListView) search.findViewById(R.id.company_list);
        // Waits for rows and for the progress view to hide, so the list reflects the submitted
        // query.
        waitFor("company list", () -> list.getAdapter().getCount() > 0 && !shown(search, R.id.progress_working));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Only Person items are checked, by exact name. The first match is clicked, which
            // picks it, and its id is returned.
            if (o instanceof Person && ((Person) o).name.equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return ((Person) o).personId;
            }
        }
        return 0;
    }

    static int sectionRows(Activity a, int section) {
        // Entries come in pairs of children, so the rows are half the child count. A hidden
        // section counts as 0 rows.
        return entries(a, section).isShown() ? entries(a, section).getChildCount() / 2 : 0;
    }

    static String sectionValue(Activity a, int section, int row) {
        // Reads the value from the odd child of the given row, like contactEditor.
        return ((TextView) entries(a, section).getChildAt(1 + 2 * row).findViewById(R.id.txt_value)).getText().toString();
    }

    /** The phone's gallery: answers every image query with one picture file, upright. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by galleryImage and read by query. Every query answers with one row: this path and
         * orientation 0, whatever the URI or projection.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.ORIENTATION});
            c.addRow(new Object[]{path, 0});
            return c;
        }
        /**
         * The remaining operations do nothing and return empty values.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A JPEG in the phone's gallery; its content URI. */
    static Uri galleryImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // A 40 by 30 RGB image, all black, written as a JPEG into the app's cache dir.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Gallery.path = file.getPath();
        // Registered under the MediaStore authority. The returned URI is in that authority, and
        // since query ignores the URI it resolves to this file.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return Uri.parse("content://media/external/images/media/77");
    }

    @Test
    public void newPersonIsKeptLocallyThenSyncedWithItsPicture() throws Exception {
        MainActivity main = login();
        contacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1], cI = new Intent[1];
        // Item 0 of the add dialog is a new person.
        PersonDetailActivity detail = addFromContacts(main, 0, dI);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        assertEquals(edit.getString(R.string.STR_NewContact), edit.getTitle().toString());
        assertTrue(shown(edit, R.id.layout_name_person));
        ((EditText) edit.findViewById(R.id.edit_firstname)).setText("Rita");
        ((EditText) edit.findViewById(R.id.edit_lastname)).setText("Costa");
        // Row -1 uses the phone section's add button. The saved value becomes row 0 of that
        // section.
        PersonContactEditActivity pc = contactEditor(edit, R.id.layout_phone, -1, cI);
        type(pc, R.id.txt_value_value, "+351 911 222 333");
        shadowOf(pc).clickMenuItem(R.id.action_ok);
        result(edit, cI[0], pc);
        assertEquals("+351 911 222 333", sectionValue(edit, R.id.layout_phone, 0));
        edit.findViewById(R.id.btn_add_gallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The pick result carries the gallery URI, as a chosen picture would.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        assertEquals("Rita Costa", detail.getTitle().toString());
        assertEquals(detail.getString(R.string.STR_DeletePerson), text(detail, R.id.btn_delete));
        // The test asserts that the new person doesn't yet offer adding notes.
        assertFalse("a new person takes no notes yet", shown(detail, R.id.btn_add_note));
        // Saving keeps the new person as one local copy waiting to sync.
        assertEquals(1, Person.getPersonsToSync(main, app()).size());

        shadowOf(detail).clickMenuItem(android.R.id.home);
        result(main, dI[0], detail);
        // Up hands the result to the main screen, whose refresh syncs the person and its picture.
        waitFor("sync", () -> Person.getPersonsToSync(main, app()).isEmpty());
        // The backend lists it (company picker search) and returns it, picture uploaded
        int id = searchCompanies(start(SearchCompanyActivity.class), "rita", "Rita Costa");
        assertTrue(id > 0);
        // Opened straight by the id the backend gave the new person.
        PersonDetailActivity saved = PersonTest.loaded(start(PersonDetailActivity.class, new Intent().putExtra("IntentExtraPersonId", id)));
        assertEquals("Rita Costa", saved.getTitle().toString());
        assertEquals("+351 911 222 333", PersonTest.rowValue(saved, R.id.layout_phone, 0));
        // A positive media id on the thumbnail means the picture was uploaded and linked.
        assertTrue((int) saved.findViewById(R.id.img_thumb).getTag(R.id.TAG_IMAGE_VIEW_MEDIA_ID) > 0);
        String url = ((com.novoda.imageloader.core.model.ImageTag) saved.findViewById(R.id.img_thumb).getTag()).getUrl();
        assertTrue("served from the uploaded media: " + url, url.startsWith(backend.Backend.mediaBaseUrl()));
    }

    @Test
    public void newCompanyNeedsANameAndItsLocalCopyOpensFromTheListAndIsDeleted() {
        MainActivity main = login();
        // With sync limited to Wi-Fi and no Wi-Fi available, the new company stays local for the
        // whole test.
        SettingsWorker.setIsSyncOnlyWifi(true, main);
        assertFalse("no Wi-Fi, so no sync", Utils.isWifiAvailable(main));
        contacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1];
        PersonDetailActivity detail = addFromContacts(main, 1, dI);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        assertTrue(shown(edit, R.id.layout_name_company));
        // Companies are edited in the name-only company layout, and the company field itself is
        // hidden.
        assertFalse(shown(edit, R.id.layout_company));
        type(edit, R.id.edit_fiscalnum, "509111222");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        // A fiscal number without a name is refused with a toast, and the editor stays open.
        assertEquals(edit.getString(R.string.STR_FillInName), toast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Nova Lda");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        assertEquals(detail.getString(R.string.STR_Company), text(detail, R.id.txt_type));
        shadowOf(detail).clickMenuItem(android.R.id.home);
        result(main, dI[0], detail);

        ListView list = (ListView) main.findViewById(R.id.object_list);
        // The local company has a negative id and is listed first.
        waitFor("local company listed", () -> list.isShown() && list.getAdapter().getCount() > 0 && list.getAdapter().getItemId(0) < 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // dI is reused to record the intent for this second detail screen.
        PersonDetailActivity local = PersonTest.loaded(open(main, PersonDetailActivity.class, dI));
        assertEquals("Nova Lda", local.getTitle().toString());
        assertEquals("509111222", text(local, R.id.txt_fiscalnum_value));
        assertEquals(local.getString(R.string.STR_DeletePerson), text(local, R.id.btn_delete));
        local.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the local copy asks for confirmation, then the screen finishes.
        waitFor("deleted", local::isFinishing);
        result(main, dI[0], local);
        waitFor("list refreshed", () -> !app().pullToRefreshAttacher.isRefreshing());
        assertTrue(Person.getPersonsToSync(main, app()).isEmpty());
        // With the local copy gone, the first row is again a backend contact with a positive id.
        assertTrue(list.getAdapter().getItemId(0) > 0);
    }

    @Test
    public void editFromTheContactsListIsSyncedAndCancelAsksFirst() {
        MainActivity main = login();
        ListView list = allContacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1], sI = new Intent[1];
        PersonDetailActivity detail = tap(main, list, 202, dI);
        assertEquals("João Ferreira", detail.getTitle().toString());
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        assertEquals("João Ferreira", edit.getTitle().toString());
        assertEquals("João", text(edit, R.id.edit_firstname));
        type(edit, R.id.edit_job, "Chief engineer");
        shadowOf(edit).clickMenuItem(R.id.action_cancel);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.STR_WillLooseChanges), shadowOf(ask).getMessage().toString());
        // The negative button keeps the editor open with its changes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.layout_company_btn).performClick();
        SearchCompanyActivity search = open(edit, SearchCompanyActivity.class, sI);
        // Searching "atl" finds the company, whose backend id is 203. Clicking it picks it for the
        // editor.
        assertEquals(203, searchCompanies(search, "atl", "Atlântico Investimentos Lda"));
        result(edit, sI[0], search);
        assertEquals("Atlântico Investimentos Lda", text(edit, R.id.txt_company_value));
        edit.findViewById(R.id.btn_add_role).performClick();
        // The role picker's list may load in the background, and pick waits for it.
        pick("Manager");
        android.view.ViewGroup roles = (android.view.ViewGroup) edit.findViewById(R.id.layout_role_entries);
        // The picked role is the first entry of the role section, at child 1.
        assertEquals("Manager", ((TextView) roles.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        ((android.view.ViewGroup) edit.findViewById(R.id.layout_label_entries)).getChildAt(1).performClick();
        // Clicking the first label entry leaves the label section hidden. After saving, the detail
        // shows no labels either.
        assertFalse(shown(edit, R.id.layout_label_entries));
        edit.findViewById(R.id.layout_birthdate_btn).performClick();
        // The birthdate button opens a date picker. It is set and confirmed here like a user
        // would.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1985, Calendar.JULY, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String birth = text(edit, R.id.txt_birthdate_value);
        // The shown date is kept as text and compared later, so the test doesn't depend on the
        // date format.
        assertFalse(birth.isEmpty());
        // Toggles visibility to everyone. The reopened editor checks this through the view's
        // drawable.
        edit.findViewById(R.id.txt_everyone).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        assertEquals("Chief engineer", text(detail, R.id.txt_job));
        assertEquals("Atlântico Investimentos Lda", text(detail, R.id.txt_company_value));
        assertEquals(birth, text(detail, R.id.txt_birthday_value));
        assertFalse(shown(detail, R.id.layout_labels));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        result(main, dI[0], detail);
        // Also waits for the refresh to end, because tapping a row needs the reloaded list.
        waitFor("sync", () -> Person.getPersonsToSync(main, app()).isEmpty() && !app().pullToRefreshAttacher.isRefreshing());
        PersonDetailActivity again = tap(main, list, 202, dI);
        assertEquals("Chief engineer", text(again, R.id.txt_job));
        assertEquals("Atlântico Investimentos Lda", text(again, R.id.txt_company_value));
        assertEquals(birth, text(again, R.id.txt_birthday_value));
        android.view.ViewGroup shownRoles = (android.view.ViewGroup) again.findViewById(R.id.layout_inner_roles);
        // The detail lists roles as texts inside layout_inner_roles.
        assertEquals("Manager", ((TextView) shownRoles.getChildAt(0)).getText().toString());
        assertFalse(shown(again, R.id.layout_labels));
        shadowOf(again).clickMenuItem(R.id.action_edit);
        PersonEditActivity reopened = next(again, PersonEditActivity.class);
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // drawable that marks the option as set.
        assertTrue("visible to everyone", ((TextView) reopened.findViewById(R.id.txt_everyone)).getCompoundDrawables()[2] != null);
    }

    @Test
    public void pictureOfAContactSavedTwiceBeforeASyncIsKeptAndUploaded() throws Exception {
        MainActivity main = login();
        ListView list = allContacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1];
        PersonDetailActivity detail = tap(main, list, 202, dI);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        edit.findViewById(R.id.btn_add_gallery).performClick();
        // The gallery pick is answered directly with the start intent that the editor queued.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(galleryImage()));
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // A second edit and save of the same contact happens before any sync.
        edit = open(detail, PersonEditActivity.class, eI);
        type(edit, R.id.edit_job, "Chief engineer");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        // The pending copy's picture is a local "file:" URL. The prefix is stripped to get a
        // filesystem path.
        String file = Person.getPersonsToSync(main, app()).get(0).picture.urlLocal.replace("file:", "");
        assertTrue("the second save keeps the picture file", new File(file).exists());

        shadowOf(detail).clickMenuItem(android.R.id.home);
        result(main, dI[0], detail);
        waitFor("sync", () -> Person.getPersonsToSync(main, app()).isEmpty());
        // After the sync the backend copy holds both the job and the uploaded picture.
        PersonDetailActivity saved = PersonTest.loaded(start(PersonDetailActivity.class, new Intent().putExtra("IntentExtraPersonId", 202)));
        assertEquals("Chief engineer", text(saved, R.id.txt_job));
        String url = ((com.novoda.imageloader.core.model.ImageTag) saved.findViewById(R.id.img_thumb).getTag()).getUrl();
        assertTrue("served from the uploaded media: " + url, url.startsWith(backend.Backend.mediaBaseUrl()));
    }

    @Test
    public void contactEditorChecksValuesPicksTypePlaceAndAddressAndDeletes() throws Exception {
        // Opens the detail of the person linked to event 303 through PersonTest's helper.
        PersonDetailActivity detail = PersonTest.personFromEvent(303);
        Intent[] eI = new Intent[1], cI = new Intent[1];
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);

        PersonContactEditActivity mail = contactEditor(edit, R.id.layout_email, -1, cI);
        assertFalse(shown(mail, R.id.btn_delete));
        // A new email has neither a delete button nor a type field.
        assertFalse(shown(mail, R.id.layout_type));
        shadowOf(mail).clickMenuItem(R.id.action_ok);
        // OK with no value is refused with a toast.
        assertEquals(mail.getString(R.string.STR_PleaseFillInContact), toast());
        type(mail, R.id.txt_value_value, "joao@");
        shadowOf(mail).clickMenuItem(R.id.action_ok);
        // "joao@" fails the email check, and the editor stays open.
        assertEquals(mail.getString(R.string.STR_PleaseFillInValidEmail), toast());
        assertFalse(mail.isFinishing());
        type(mail, R.id.txt_value_value, "joao@casa.pt");
        mail.findViewById(R.id.layout_place_btn).performClick();
        pick("Home");
        shadowOf(mail).clickMenuItem(R.id.action_ok);
        result(edit, cI[0], mail);
        // The person's existing email plus the new one makes two rows, so the new one is row 1.
        assertEquals(2, sectionRows(edit, R.id.layout_email));
        assertEquals("joao@casa.pt", sectionValue(edit, R.id.layout_email, 1));

        PersonContactEditActivity address = contactEditor(edit, R.id.layout_address, -1, cI);
        address.findViewById(R.id.layout_district_btn).performClick();
        // The district can't be chosen before a country.
        assertEquals(address.getString(R.string.STR_SelectCountryFirst), toast());
        type(address, R.id.txt_zipcode_value, "1100-148");
        address.findViewById(R.id.layout_country_btn).performClick();
        // Country, then district, municipality and civil parish, each chosen in order from a list
        // that loads in the background.
        pick("Portugal");
        address.findViewById(R.id.layout_district_btn).performClick();
        pick("Lisboa");
        address.findViewById(R.id.layout_municipality_btn).performClick();
        pick("Lisboa");
        address.findViewById(R.id.layout_civilparish_btn).performClick();
        pick("Santa Maria Maior");
        assertEquals("Santa Maria Maior", text(address, R.id.txt_civilparish_value));
        type(address, R.id.txt_value_value, "Rua Augusta 1");
        shadowOf(address).clickMenuItem(R.id.action_ok);
        // The contact travels back as JSON in the IntentExtraPersonContact extra, with the zip
        // code and civil parish name under Location.
        org.json.JSONObject json = new org.json.JSONObject(shadowOf(address).getResultIntent().getStringExtra("IntentExtraPersonContact"));
        assertEquals("1100-148", json.getJSONObject("Location").getString("ZipCode"));
        assertEquals("Santa Maria Maior", json.getJSONObject("Location").getJSONObject("CivilParish").getString("Name"));
        result(edit, cI[0], address);
        assertEquals("Rua Augusta 1", sectionValue(edit, R.id.layout_address, 1));

        PersonContactEditActivity other = contactEditor(edit, R.id.layout_othercontacts, -1, cI);
        other.findViewById(R.id.layout_type_btn).performClick();
        // A Twitter-type entry made in the other-contacts editor is filed in the internet section,
        // as its row 0.
        pick("Twitter");
        type(other, R.id.txt_value_value, "@joaof");
        shadowOf(other).clickMenuItem(R.id.action_ok);
        result(edit, cI[0], other);
        assertEquals("a Twitter contact is an internet one", "@joaof", sectionValue(edit, R.id.layout_internet, 0));

        PersonContactEditActivity tel = contactEditor(edit, R.id.layout_phone, 0, cI);
        // Row 0 of the phone section opens with the stored number filled in.
        assertEquals("+351 213 000 202", text(tel, R.id.txt_value_value));
        ((EditText) tel.findViewById(R.id.txt_value_value)).setText("+351 213 000 203"); // OK without the keyboard's Done
        // OK takes the field's text even though the keyboard's Done was never pressed.
        shadowOf(tel).clickMenuItem(R.id.action_ok);
        result(edit, cI[0], tel);
        assertEquals("+351 213 000 203", sectionValue(edit, R.id.layout_phone, 0));
        tel = contactEditor(edit, R.id.layout_phone, 0, cI);
        // An existing contact offers delete. Deleting finishes the editor with a result that
        // removes the row.
        assertTrue(shown(tel, R.id.btn_delete));
        tel.findViewById(R.id.btn_delete).performClick();
        result(edit, cI[0], tel);
        // With its only phone row removed, the section counts 0 rows.
        assertEquals(0, sectionRows(edit, R.id.layout_phone));

        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        // On the detail screen the phone section is hidden, while email and address each show two
        // rows.
        assertFalse(shown(detail, R.id.layout_phone));
        assertEquals(2, PersonTest.rows(detail, R.id.layout_email));
        assertEquals(2, PersonTest.rows(detail, R.id.layout_address));
        assertEquals("@joaof", PersonTest.rowValue(detail, R.id.layout_internet, 0));
    }

    @Test
    public void importFillsTheEditorFromAPhoneContact() throws Exception {
        java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
        // JPEG bytes for the contact's photo, stored as a blob in data15.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // First phone contact: name, job, birthday, a note with spaces around it, a mobile phone,
        // a home email, a work address, a website and a photo.
        phone.add(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Ana", "data3", "Ribeiro"},
                new Object[]{CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data4", "Lawyer"},
                new Object[]{CommonDataKinds.Event.CONTENT_ITEM_TYPE, "data1", "1975-03-09", "data2", CommonDataKinds.Event.TYPE_BIRTHDAY},
                new Object[]{CommonDataKinds.Note.CONTENT_ITEM_TYPE, "data1", " Met at the fair "},
                new Object[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "+351 933 444 555", "data2", CommonDataKinds.Phone.TYPE_MOBILE},
                new Object[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "ana@example.pt", "data2", CommonDataKinds.Email.TYPE_HOME},
                new Object[]{CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data1", "Av. da Liberdade 10, Lisboa", "data2", CommonDataKinds.StructuredPostal.TYPE_WORK},
                new Object[]{CommonDataKinds.Website.CONTENT_ITEM_TYPE, "data1", "ana.example.pt"},
                new Object[]{CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", photo.toByteArray()});
        // Second phone contact: a name and an email but no phone.
        phone.add(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2", "Rui", "data3", "Sem Telefone"},
                new Object[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "rui@example.pt"});
        MainActivity main = login();
        contacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1];
        PersonDetailActivity detail = addFromContacts(main, 2, dI);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Only contacts with a phone number are offered, so Rui is left out.
        assertEquals("only contacts with a number are offered", 1, choose.getListView().getAdapter().getCount());
        pick("Ana Ribeiro");
        assertEquals("Ana", text(edit, R.id.edit_firstname));
        assertEquals("Ribeiro", text(edit, R.id.edit_lastname));
        assertEquals("Lawyer", text(edit, R.id.edit_job));
        Calendar birth = Calendar.getInstance();
        birth.clear();
        // The expected date: the calendar is cleared, then set to 9 March 1975 at midnight. It is
        // formatted with the same Utils call, with the same flags, that the assert compares
        // against.
        birth.set(1975, Calendar.MARCH, 9);
        assertEquals(Utils.getDateAsString(birth.getTime(), false, false), text(edit, R.id.txt_birthdate_value));
        assertEquals("+351 933 444 555", sectionValue(edit, R.id.layout_phone, 0));
        // The phone's type constants become the titles Mobile, Home and Work.
        assertEquals("Mobile", title(edit, R.id.layout_phone, 0));
        assertEquals("ana@example.pt", sectionValue(edit, R.id.layout_email, 0));
        assertEquals("Home", title(edit, R.id.layout_email, 0));
        assertEquals("Av. da Liberdade 10, Lisboa", sectionValue(edit, R.id.layout_address, 0));
        assertEquals("Work", title(edit, R.id.layout_address, 0));
        // The website lands in the internet section.
        assertEquals("ana.example.pt", sectionValue(edit, R.id.layout_internet, 0));
        assertTrue("the photo, copied to the app", thumbUrl(edit).startsWith("file:"));
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        assertEquals("Ana Ribeiro", detail.getTitle().toString());
        // The imported note appears trimmed in the observations field.
        assertEquals("Met at the fair", text(detail, R.id.txt_obs_value));
    }

    static String title(Activity a, int section, int row) {
        // Reads the title from the same odd child slot as sectionValue.
        return ((TextView) entries(a, section).getChildAt(1 + 2 * row).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void cancellingAnUnchangedNewPersonClosesBothScreens() {
        MainActivity main = login();
        contacts(main);
        Intent[] dI = new Intent[1], eI = new Intent[1];
        PersonDetailActivity detail = addFromContacts(main, 0, dI);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        shadowOf(edit).clickMenuItem(R.id.action_cancel);
        // Cancelling an unchanged new person finishes the editor at once with RESULT_CANCELED,
        // with no dialog to answer.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        result(detail, eI[0], edit);
        // Given that result, the new person's detail screen closes too, and nothing is stored.
        assertTrue(detail.isFinishing());
        assertTrue(Person.getPersonsToSync(main, app()).isEmpty());
    }

    @Test
    public void pictureIsRemovedOrTakenWithTheCamera() throws Exception {
        MainActivity main = login();
        Intent[] dI = new Intent[1], eI = new Intent[1];
        PersonDetailActivity detail = tap(main, allContacts(main), 201, dI);
        // Contact 201's thumbnail comes from the backend's media URL.
        assertTrue(thumbUrl(detail).startsWith(backend.Backend.mediaBaseUrl()));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        PersonEditActivity edit = open(detail, PersonEditActivity.class, eI);
        edit.findViewById(R.id.btn_add_camera).performClick();
        // With no camera feature, the camera button only shows a toast.
        assertEquals("no camera on this phone", edit.getString(R.string.STR_ErrorCameraImage), toast());
        edit.findViewById(R.id.btn_delete_image).performClick();
        edit = rotated(edit);
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        // After the delete and a recreation, the saved person JSON has no Picture key.
        assertFalse(new org.json.JSONObject(shadowOf(edit).getResultIntent().getStringExtra("IntentExtraPerson")).has("Picture"));
        result(detail, eI[0], edit);
        // With no picture, the detail shows the error placeholder drawable.
        assertEquals(R.drawable.ic_person_thumb_error, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.img_thumb)).getDrawable()).getCreatedFromResId());

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        edit = open(detail, PersonEditActivity.class, eI);
        shadowOf(edit.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        edit.findViewById(R.id.btn_add_camera).performClick();
        // The capture intent carries EXTRA_OUTPUT. The test writes a JPEG at that path, as the
        // camera app would.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // Writes the gallery file and sets up the MediaStore provider, whose query answers with
        // that file.
        galleryImage();
        edit = rotated(edit); // while the camera is in front
        // The result comes back with null data. The editor relies on the output path it chose when
        // starting the camera, and that choice must survive the recreation above.
        edit.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        result(detail, eI[0], edit);
        // The detail's thumbnail now points at a local file copy of the shot.
        assertTrue("the local copy of the shot", thumbUrl(detail).startsWith("file:"));
    }

    static String thumbUrl(Activity a) {
        // The URL is read from the image loader's ImageTag, which is stored as the thumbnail
        // view's tag.
        return ((com.novoda.imageloader.core.model.ImageTag) a.findViewById(R.id.img_thumb).getTag()).getUrl();
    }
}
