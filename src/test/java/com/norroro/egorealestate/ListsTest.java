/*
 * Robolectric tests that drive the main screen through its section lists after a login, checking
 * what each list shows, how it pages and refreshes, how the search filter narrows it, and which
 * screens its rows and add button open. Almost every wait keys on the pull-to-refresh attacher
 * that the application holds: a list load counts as finished once it stops refreshing. Child
 * screens are entered through open(), which stores the started intent in lastIntent, so back() and
 * every receiveResult call must come after the matching open(). Backend.stop() stands in for an
 * unreachable server in the failure tests, and the AsyncTask serial executor is used to hold or
 * await background work.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.fragments.EventsFragment;
import com.norroro.egorealestate.fragments.LeadsFragment;
import com.norroro.egorealestate.fragments.OpportunitiesFragment;
import com.norroro.egorealestate.fragments.OptionsFragment;
import com.norroro.egorealestate.fragments.PersonsFragment;
import com.norroro.egorealestate.fragments.PropertiesFragment;
import com.norroro.jdframework.AppProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** Section lists, load more, pull to refresh, search filter, opening and adding from lists, company picker. */
public class ListsTest extends AppTestBase {

    /**
     * Item id of the extra load-more row appended after a page; position(), row() and tap() find
     * it by this id like any record.
     */
    static final int LOAD_MORE = Constants.LOAD_MORE_ID;
    /**
     * Positions in the action-bar navigation dropdown. The first five also index the parallel
     * per-section arrays in the tests, so these values must stay 0 to 4 in this order.
     */
    static final int OPPORTUNITIES = 0, PROPERTIES = 1, CONTACTS = 2, EVENTS = 3, LEADS = 4, OPTIONS = 5;

    // ------------------------------------------------------------------ section lists and rows

    @Test
    public void eachSectionReplacesTheFragmentInflatesItsMenuAndLoadsItsList() {
        MainActivity main = login();
        Class<?>[] fragments = {OpportunitiesFragment.class, PropertiesFragment.class, PersonsFragment.class,
                EventsFragment.class, LeadsFragment.class};
        // Indexed by section constant, not by loop step, so counts[CONTACTS] is 6 rows and
        // counts[PROPERTIES] is 11.
        int[] counts = {3, 11, 6, 5, 4}; // properties: a page of 10 and the load-more row
        // The visiting order differs from the array order; the arrays are looked up by section
        // constant, so the order can change freely.
        for (int section : new int[]{CONTACTS, EVENTS, LEADS, OPPORTUNITIES, PROPERTIES}) {
            // section() returns only once the expected fragment is in the container, refreshing
            // has stopped and the list has at least one row.
            ListView list = section(main, section, fragments[section]);
            assertEquals(counts[section], list.getAdapter().getCount());
            Menu menu = menu(main);
            assertNotNull(menu.findItem(R.id.action_search));
            // Comparing booleans checks both cases: the add item must be present for properties
            // and contacts and absent for the other three.
            assertEquals(section == PROPERTIES || section == CONTACTS, menu.findItem(R.id.action_add) != null);
        }
        // Options has no list, so section() would wait for rows forever; this waits only for the
        // fragment to be swapped in.
        main.getActionBar().setSelectedNavigationItem(OPTIONS);
        waitFor("options", () -> container(main) instanceof OptionsFragment);
        assertEquals(0, menu(main).size());
    }

    @Test
    public void rowsShowTheirRecordsWithThumbnails() {
        MainActivity main = login();
        ListView list = waitForList(main, "properties");
        // row() builds a fresh view from the adapter by item id, so these checks do not depend on
        // what is scrolled into view.
        View row = row(list, 1001);
        assertEquals("Flat, LX-1001", text(row, R.id.txt_title));
        assertEquals("Baixa", text(row, R.id.txt_subtitle));
        assertEquals("Casa Lisboa Imobiliária", text(row, R.id.txt_agency));
        assertEquals("Sale: ", text(row, R.id.txt_business1_title));
        assertEquals("85 m2", text(row, R.id.txt_areau_value));
        assertEquals("Available", text(row, R.id.txt_availability));
        ImageView thumb = row.findViewById(R.id.img_thumb);
        // The thumbnail arrives asynchronously, so the test polls until the image view holds a
        // decoded bitmap.
        waitFor("property thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        row = row(section(main, CONTACTS, PersonsFragment.class), 201);
        assertEquals("Maria Santos", text(row, R.id.txt_name));
        assertEquals("Teacher", text(row, R.id.txt_job));
        assertEquals("+351 912 000 201", text(row, R.id.txt_phone_value));
        assertEquals("maria.santos@example.com", text(row, R.id.txt_email_value));
        ImageView picture = row.findViewById(R.id.img_thumb);
        waitFor("person picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        // list(main) is still the contacts list; the expected text shows that the job line joins
        // the job and the company with a comma.
        assertEquals("Architect, Atlântico Investimentos Lda", text(row(list(main), 204), R.id.txt_job));

        row = row(section(main, EVENTS, EventsFragment.class), 301);
        assertEquals("Visit", text(row, R.id.txt_title));
        assertEquals("Ann Silva", text(row, R.id.txt_assigned_value));

        row = row(section(main, LEADS, LeadsFragment.class), 403);
        // For leads the title joins the property reference with the request text.
        assertEquals("Visit request for LX-1008, Visit request", text(row, R.id.txt_title));
        assertEquals("LX-1008", text(row, R.id.txt_property_value));
        assertEquals("Ann Silva", text(row, R.id.txt_assigned_value));

        row = row(section(main, OPPORTUNITIES, OpportunitiesFragment.class), 502);
        assertEquals("Seller, Atlântico Investimentos Lda", text(row, R.id.txt_title));
        assertEquals("LX-1002", text(row, R.id.txt_property_value));
        // The three timeline labels come from the same opportunity row.
        assertEquals("Visit", text(row, R.id.txt_timeline_left));
        assertEquals("Proposal", text(row, R.id.txt_timeline_middle));
        assertEquals("Negotiation", text(row, R.id.txt_timeline_right));
    }

    @Test
    public void localUnsyncedRecordsComeFirstOnPageOne() throws Exception {
        MainActivity main = login();
        waitForList(main, "properties");
        awaitQueuedTasks(); // the sync started at login has run
        Property local = new Property();
        // Negative ids mark records that exist only in the local database; the property and the
        // contact created below both use them.
        local.initFromJson(new JSONObject("{\"PropertyID\": -9, \"Reference\": \"NEW-9\", \"PropertyType\": {\"PropertyTypeID\": 2},"
                + " \"Location\": {\"LocationID\": 1121, \"Name\": \"Cascais e Estoril\"}}"), (TheApplication) main.getApplication());
        assertTrue(local.createInDatabase(main, (TheApplication) main.getApplication()));
        localPerson(main, -6, "Zé", "Local");

        ListView list = section(main, CONTACTS, PersonsFragment.class);
        // The six server contacts plus the local one make 7, and the local one is at position 0.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(-6, list.getAdapter().getItemId(0));
        // Compound drawable index 2 is the right-hand icon: the local row has none, while a server
        // row carries the cloud icon.
        assertNull(((TextView) row(list, -6).findViewById(R.id.txt_name)).getCompoundDrawables()[2]);
        assertEquals(R.drawable.ic_cloud, shadowOf(((TextView) row(list, 201).findViewById(R.id.txt_name)).getCompoundDrawables()[2]).getCreatedFromResId());

        list = section(main, PROPERTIES, PropertiesFragment.class);
        assertEquals(12, list.getAdapter().getCount()); // the local one, a page of 10 and load more (13 in all)
        assertEquals(-9, list.getAdapter().getItemId(0));
        assertEquals("House, NEW-9", text(row(list, -9), R.id.txt_title));
        tap(list, LOAD_MORE);
        // Load more is done once the attacher stops refreshing; 13 is the local one, the two pages
        // of 12 and no load-more row.
        waitFor("second page", () -> !attacher(main).isRefreshing());
        assertEquals(13, list(main).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ load more and pull to refresh

    @Test
    public void loadMoreAppendsTheNextPageUntilAllAreShown() {
        MainActivity main = login();
        ListView list = waitForList(main, "properties");
        // Page one is 10 records plus the load-more row at position 10.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(LOAD_MORE, list.getAdapter().getItemId(10));
        assertEquals(View.VISIBLE, row(list, LOAD_MORE).findViewById(R.id.txt_loadmore).getVisibility());
        tap(list, LOAD_MORE);
        // The tap starts the refresh indicator at once, before the page arrives.
        assertTrue(attacher(main).isRefreshing());
        waitFor("second page", () -> !attacher(main).isRefreshing());
        assertEquals(12, list.getAdapter().getCount());
        // With all 12 records shown, the load-more row is gone, so its position is -1.
        assertEquals(-1, position(list, LOAD_MORE));
        assertEquals(1004, list.getAdapter().getItemId(10)); // the two least recently changed come last
        assertEquals(1002, list.getAdapter().getItemId(11));
    }

    @Test
    public void pullingTheListDownAtItsTopReloadsPageOne() {
        MainActivity main = login();
        ListView list = waitForList(main, "properties");
        tap(list, LOAD_MORE);
        // Both conditions are needed because the count alone could be read before the refresh flag
        // settles.
        waitFor("second page", () -> !attacher(main).isRefreshing() && list.getAdapter().getCount() == 12);
        // A 120 dp drag starting at the top of the list triggers pull to refresh.
        pull(list, 120);
        assertTrue(attacher(main).isRefreshing());
        waitFor("page one again", () -> !attacher(main).isRefreshing());
        // The reload replaces both pages with page one, so the count goes back from 12 to 10 plus
        // load more.
        assertEquals(11, list(main).getAdapter().getCount());
        assertEquals(LOAD_MORE, list(main).getAdapter().getItemId(10));
    }

    @Test
    public void aReloadThatFailsEndsTheRefreshAndShowsTheListError() {
        MainActivity main = login();
        waitForList(main, "properties");
        // The contacts list is loaded while the server is still up; only the pull that follows
        // fails.
        ListView list = section(main, CONTACTS, PersonsFragment.class);
        Backend.stop();
        pull(list, 120);
        assertTrue(attacher(main).isRefreshing());
        waitFor("failed reload", () -> !attacher(main).isRefreshing());
        // The failure both ends the refresh indicator and shows the contacts list error as a
        // toast.
        assertEquals(main.getString(R.string.STR_ErrorContactList), toast());
    }

    // ------------------------------------------------------------------ search and filters

    @Test
    public void searchFilterAppliesTextLabelAndTypeAndClearRemovesThem() {
        MainActivity main = login();
        waitForList(main, "properties");
        SearchFilterActivity filter = filter(main);
        ((SearchView) filter.findViewById(R.id.search_freetext)).setQuery("Baixa", false);
        filter.findViewById(R.id.btn_add_label).performClick();
        // pick() checks that exactly these three labels are offered, then chooses the first
        // argument.
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Exclusive", "Featured", "Sea view", "Exclusive");
        // The chosen label shows up as child 1 of the inner labels layout.
        assertEquals("Exclusive", ((TextView) ((ViewGroup) filter.findViewById(R.id.layout_inner_labels)).getChildAt(1)).getText().toString());
        // The type buttons behave as a single choice: checking my records leaves the updated
        // button with an empty checkmark.
        typeButton(filter, SearchType.searchMyRecords).performClick();
        assertEquals(R.drawable.ic_checkmark, checkmark(typeButton(filter, SearchType.searchMyRecords)));
        assertEquals(R.drawable.ic_checkmark_empty, checkmark(typeButton(filter, SearchType.searchUpdated)));
        // OK finishes the filter screen; back() then passes its result to the main screen and
        // waits for the reload.
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        back(main, filter);
        ListView list = list(main);
        // Text, label and type together narrow the list to one property with no load-more row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1001, list.getAdapter().getItemId(0));
        // While any filter is set, the search action shows the active icon.
        assertEquals(R.drawable.ic_search_active, shadowOf(menu(main).findItem(R.id.action_search).getIcon()).getCreatedFromResId());

        filter = filter(main);
        // Reopening the filter shows the type chosen before, so the screen keeps its earlier
        // state.
        assertEquals(R.drawable.ic_checkmark, checkmark(typeButton(filter, SearchType.searchMyRecords)));
        shadowOf(filter).clickMenuItem(R.id.action_clear);
        back(main, filter);
        // Clear removes every filter, so page one and the plain search icon return.
        assertEquals(11, list(main).getAdapter().getCount());
        assertEquals(R.drawable.ic_search, shadowOf(menu(main).findItem(R.id.action_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void eventsFilterByEventTypeAndAssignedEmployee() {
        MainActivity main = login();
        section(main, EVENTS, EventsFragment.class);
        SearchFilterActivity filter = filter(main);
        // For events the type buttons are hidden, and the label button picks an event type
        // instead.
        assertFalse(shown(filter, R.id.type_layout));
        assertEquals(filter.getString(R.string.STR_SelectEventType), ((TextView) filter.findViewById(R.id.btn_add_label)).getText().toString());
        filter.findViewById(R.id.btn_add_label).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Visit", "Visit", "Meeting", "Phone call", "Task");
        filter.findViewById(R.id.btn_add_employee).performClick();
        // Employees load in the background, so the test waits until the dialog's list exists and
        // holds all four.
        waitFor("employees", () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == 4);
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Ann Silva", "Ann Silva", "Bob Costa", "Carl Mendes", "Diana Reis");
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        back(main, filter);
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals(301, list(main).getAdapter().getItemId(0)); // the visit assigned to Ann (305 is Bob's, 303 is a call)
    }

    @Test
    public void employeesThatFailToLoadCloseTheProgressAndSaySo() {
        MainActivity main = login();
        section(main, EVENTS, EventsFragment.class);
        SearchFilterActivity filter = filter(main);
        Backend.stop();
        filter.findViewById(R.id.btn_add_employee).performClick();
        // A progress dialog shows while employees load and must be closed when the load fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("employees failed", () -> filter.getString(R.string.STR_ErrorContactList).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheFilterByUpKeepsTheListAndItsFilters() {
        MainActivity main = login();
        ListView list = waitForList(main, "properties");
        SearchFilterActivity filter = filter(main);
        ((SearchView) filter.findViewById(R.id.search_freetext)).setQuery("Baixa", false);
        // These edits are made but never confirmed with OK.
        typeButton(filter, SearchType.searchAll).performClick();
        // android.R.id.home is the action-bar Up button.
        shadowOf(filter).clickMenuItem(android.R.id.home);
        assertTrue(filter.isFinishing());
        // The result is passed on with no data intent, and no reload starts, so the list keeps its
        // 11 rows.
        shadowOf(main).receiveResult(lastIntent, shadowOf(filter).getResultCode(), null);
        assertFalse(attacher(main).isRefreshing());
        assertEquals(11, list.getAdapter().getCount());
        filter = filter(main);
        // Reopening shows the unconfirmed text dropped and the type back on updated records.
        assertEquals("", ((SearchView) filter.findViewById(R.id.search_freetext)).getQuery().toString());
        assertEquals(R.drawable.ic_checkmark, checkmark(typeButton(filter, SearchType.searchUpdated)));
    }

    @Test
    public void aSearchWithNoMatchesHidesTheListAndSaysSo() {
        MainActivity main = login();
        waitForList(main, "properties");
        SearchFilterActivity filter = filter(main);
        ((SearchView) filter.findViewById(R.id.search_freetext)).setQuery("Timbuktu", true); // submit applies at once
        back(main, filter);
        // With no matches the list is made invisible rather than emptied in place, and a toast
        // names the empty result.
        assertEquals(View.INVISIBLE, list(main).getVisibility());
        assertEquals(main.getString(R.string.STR_NoPropertiesFound), toast());
    }

    @Test
    public void freeTextWithCapitalsFindsLocalUnsyncedContacts() {
        MainActivity main = login();
        section(main, CONTACTS, PersonsFragment.class);
        // The local contact is written after the list has loaded, so the search itself must find
        // it.
        localPerson(main, -7, "Zé", "Local");
        SearchFilterActivity filter = filter(main);
        ((SearchView) filter.findViewById(R.id.search_freetext)).setQuery("Zé Local", false);
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        back(main, filter);
        assertEquals(View.VISIBLE, list(main).getVisibility());
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals(-7, list(main).getAdapter().getItemId(0));
    }

    @Test
    public void aLabelFilterPassesOverLocalContactsWithoutLabelsAndAnotherSectionDropsIt() {
        MainActivity main = login();
        section(main, CONTACTS, PersonsFragment.class);
        localPerson(main, -7, "Zé", "Local");
        SearchFilterActivity filter = filter(main);
        filter.findViewById(R.id.btn_add_label).performClick();
        // Only one label is offered for contacts.
        pick(ShadowAlertDialog.getLatestAlertDialog(), "Investor", "Investor");
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        back(main, filter);
        assertEquals(2, list(main).getAdapter().getCount()); // 202 and 203, not the local one
        // The local contact has no labels, so a label filter leaves it out.
        assertEquals(-1, position(list(main), -7));

        // Switching section drops the contacts filter: properties shows its full page and the
        // plain search icon.
        assertEquals(11, section(main, PROPERTIES, PropertiesFragment.class).getAdapter().getCount());
        assertEquals(R.drawable.ic_search, shadowOf(menu(main).findItem(R.id.action_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void aListAnswerArrivingAfterAnotherSectionIsPickedIsDropped() {
        MainActivity main = login();
        // The latch blocks the serial AsyncTask executor, so every task queued after it waits,
        // including the contacts load started below.
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        main.getActionBar().setSelectedNavigationItem(CONTACTS);
        waitFor("contacts section", () -> container(main) instanceof PersonsFragment);
        main.getActionBar().setSelectedNavigationItem(OPTIONS); // before the contacts answer: the pick ends its refresh
        waitFor("options", () -> container(main) instanceof OptionsFragment);
        // Leaving the contacts section ends its refresh even though its answer has not come.
        assertFalse(attacher(main).isRefreshing());
        main.getActionBar().setSelectedNavigationItem(EVENTS);
        waitFor("events section", () -> container(main) instanceof EventsFragment);
        // Releasing the latch lets the held contacts answer run, followed by the events load
        // queued after it.
        hold.countDown();
        assertEquals(5, section(main, EVENTS, EventsFragment.class).getAdapter().getCount());
        // settle() lets any remaining work run; the count is still 5 events, not the 6 contacts,
        // so the late contacts answer did not replace the list.
        settle();
        assertEquals(5, list(main).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ opening rows

    @Test
    public void rowsOpenTheirDetailScreenWithTheIdItReads() {
        MainActivity main = login();
        String[] extras = {"IntentExtraOpportunityId", "IntentExtraPropertyId", "IntentExtraPersonId", "IntentExtraEventId", "IntentExtraLeadId"};
        Class<?>[] details = {OpportunityDetailActivity.class, PropertyDetailActivity.class, PersonDetailActivity.class,
                EventDetailActivity.class, LeadDetailActivity.class};
        Class<?>[] fragments = {OpportunitiesFragment.class, PropertiesFragment.class, PersonsFragment.class,
                EventsFragment.class, LeadsFragment.class};
        // Indexed by section constant; the loop from OPPORTUNITIES to LEADS relies on those
        // constants being 0 to 4.
        int[] ids = {502, 1003, 204, 303, 402};
        for (int section = OPPORTUNITIES; section <= LEADS; section++) {
            tap(section(main, section, fragments[section]), ids[section]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(details[section].getName(), intent.getComponent().getClassName());
            // The default 0 makes the check fail if the extra is missing.
            assertEquals(ids[section], intent.getIntExtra(extras[section], 0));
        }
    }

    @Test
    public void aDetailThatSavedRefreshesTheListAndSyncs() {
        MainActivity main = login();
        ListView list = section(main, CONTACTS, PersonsFragment.class);
        tap(list, 201);
        // open() keeps the started intent in lastIntent, which the receiveResult call below needs.
        PersonDetailActivity detail = open(main, PersonDetailActivity.class);
        localPerson(main, -8, "Rita", "Nova"); // what the editor leaves in the local database
        // This stands in for the detail screen reporting a save when it closes.
        detail.setResult(Constants.INTENT_RESULT_SAVED);
        detail.finish();
        shadowOf(main).receiveResult(lastIntent, Constants.INTENT_RESULT_SAVED, null);
        // rowNamed returns the person id, so a value above 0 means the contact is both listed and
        // has its server id, that is, synced.
        waitFor("the new contact, synced", () -> !attacher(main).isRefreshing() && rowNamed(list(main), "Rita Nova") > 0);
        // After the refresh no local contact is left waiting to sync.
        assertTrue(Person.getPersonsToSync(main, (TheApplication) main.getApplication()).isEmpty());
    }

    // ------------------------------------------------------------------ adding from lists

    @Test
    public void addOpensANewPropertyEditorOrTheNewContactChoices() {
        MainActivity main = login();
        waitForList(main, "properties");
        shadowOf(main).clickMenuItem(R.id.action_add);
        PropertyDetailActivity property = open(main, PropertyDetailActivity.class);
        // With no property id the detail screen treats the property as new and opens the editor
        // right away.
        assertFalse(lastIntent.hasExtra("IntentExtraPropertyId"));
        assertEquals(PropertyEditActivity.class.getName(), shadowOf(property).getNextStartedActivity().getComponent().getClassName());

        section(main, CONTACTS, PersonsFragment.class);
        // The create-contact dialog has three choices: 0 a plain contact, 1 a new company, 2 an
        // import.
        for (int item = 0; item < 3; item++) {
            shadowOf(main).clickMenuItem(R.id.action_add);
            AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.STR_CreateContact), shadowOf(choices).getTitle().toString());
            shadowOf(choices).clickOnItem(item);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PersonDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertFalse(intent.hasExtra("IntentExtraPersonId"));
            assertEquals(item == 1, intent.getBooleanExtra("IntentExtraPersonIsNewCompany", false));
            assertEquals(item == 2, intent.getBooleanExtra("IntentExtraPersonIsImport", false));
            if (item == 1) {
                // Only the company choice is followed further, to check that the detail screen
                // passes the flag on to the editor.
                Intent edit = shadowOf(start(PersonDetailActivity.class, intent)).getNextStartedActivity();
                assertEquals(PersonEditActivity.class.getName(), edit.getComponent().getClassName());
                assertTrue(edit.getBooleanExtra("IntentExtraPersonIsNewCompany", false));
            }
        }
    }

    // ------------------------------------------------------------------ company picker

    @Test
    public void companyPickerSearchesLoadsMoreAndReturnsTheChoice() throws Exception {
        MainActivity main = login();
        // Twenty companies sharing a prefix are saved first, so the company search needs more than
        // one page.
        for (int i = 1; i <= 20; i++) savePersonOnServer(main, "Atlântico Filial " + i);
        section(main, CONTACTS, PersonsFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PersonDetailActivity detail = open(main, PersonDetailActivity.class);
        PersonEditActivity edit = open(detail, PersonEditActivity.class);
        edit.findViewById(R.id.layout_company_btn).performClick();
        SearchCompanyActivity picker = open(edit, SearchCompanyActivity.class);
        ListView companies = picker.findViewById(R.id.company_list);
        ((SearchView) picker.findViewById(R.id.search_freetext)).setQuery("Timbuktu", true);
        waitFor("no match", () -> picker.getString(R.string.STR_NoCompaniesFound).equals(toast()));
        assertEquals(View.INVISIBLE, companies.getVisibility());
        ((SearchView) picker.findViewById(R.id.search_freetext)).setQuery("ATLÂNTICO", true);
        // 21 is a first page of 20 companies plus the load-more row.
        waitFor("first page", () -> companies.getAdapter().getCount() == 21);
        assertEquals(LOAD_MORE, companies.getAdapter().getItemId(20));
        tap(companies, LOAD_MORE);
        // After load more, 22 companies match in all and the load-more row is gone.
        waitFor("second page", () -> companies.getAdapter().getCount() == 22);
        assertEquals(-1, position(companies, LOAD_MORE));
        // Company 203 existed before the test, so picking it checks the returned record, not a new
        // one.
        tap(companies, 203);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The pick finishes the picker with the chosen company as a JSON string extra.
        assertEquals(203, new JSONObject(shadowOf(picker).getResultIntent().getStringExtra("IntentExtraCompany")).getInt("PersonID"));
        // Handing the picker's result to the editor fills in the company field.
        shadowOf(edit).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Atlântico Investimentos Lda", text(edit, R.id.txt_company_value));
    }

    // ------------------------------------------------------------------ helpers

    Intent lastIntent;

    /** Starts the activity that `from` asked for last, keeping its intent for the result. */
    <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be opened once.
        lastIntent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), lastIntent);
        // Fails when the screen started is not the expected one, before start() creates anything.
        assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
        return start(cls, lastIntent);
    }

    SearchFilterActivity filter(MainActivity main) {
        // The search action starts the filter screen, which is then opened from the recorded
        // intent.
        shadowOf(main).clickMenuItem(R.id.action_search);
        return open(main, SearchFilterActivity.class);
    }

    /** Hands the finished filter screen's result to the main screen and waits for the reload. */
    void back(MainActivity main, Activity child) {
        // Only a finished child has a result to hand back.
        assertTrue(child.isFinishing());
        shadowOf(main).receiveResult(lastIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The result starts a reload when filters change; the wait also passes at once when no
        // reload starts.
        waitFor("reload", () -> !attacher(main).isRefreshing());
    }

    /** A pull down on the list, from near its top, by dp. */
    static void pull(ListView list, int dp) {
        // Dots are turned into pixels by the display density, so at density 2 a 120 dp pull moves
        // 240 px; y = 5 starts the touch near the top of the list.
        float d = dp * list.getResources().getDisplayMetrics().density, y = 5;
        long t = SystemClock.uptimeMillis();
        // Down, two moves at half and at full distance, then up, 50 ms apart at the same x, read
        // as a drag rather than a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + d / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + d, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + d, 0));
    }

    /** Checks the dialog offers exactly these items (in any order) and clicks the one named. */
    static void pick(AlertDialog dialog, String name, String... items) {
        // The labels are read from the dialog's own adapter, in the order shown.
        android.widget.ListAdapter adapter = dialog.getListView().getAdapter();
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i).toString());
        // The set comparison ignores order; the size check next catches a label offered twice,
        // which the sets would hide.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(items)), new java.util.TreeSet<>(shown));
        assertEquals(items.length, shown.size());
        // Clicks the first row whose text equals the name.
        shadowOf(dialog).clickOnItem(shown.indexOf(name));
    }

    static Button typeButton(Activity filter, SearchType type) {
        ViewGroup types = filter.findViewById(R.id.type_layout);
        // Buttons are matched by their tag being the same enum constant, so identity comparison is
        // enough.
        for (int i = 0; i < types.getChildCount(); i++) if (types.getChildAt(i).getTag() == type) return (Button) types.getChildAt(i);
        throw new AssertionError("no button for " + type);
    }

    static int checkmark(Button button) {
        // Index 2 is the right-hand drawable; the shadow reports the resource it was made from.
        return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Waits for the AsyncTasks queued so far (they run one after another). */
    static void awaitQueuedTasks() {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // The serial executor runs tasks in order, so once this marker has run, every task queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("queued background work", done::get);
    }

    /** An unsynced contact in the local database, as the person editor leaves it. */
    static void localPerson(Activity main, int id, String first, String last) {
        // Only the id and name fields are set, as the person editor would leave a new contact.
        Person p = new Person();
        p.personId = id;
        p.firstName = first;
        p.lastName = last;
        // The full name is built from the two parts with one space; rowNamed matches on this
        // field.
        p.name = first + " " + last;
        assertTrue(p.createInDatabase(main, (TheApplication) main.getApplication()));
    }

    /** A contact saved on the server by another client (SavePerson through the proxy, with this session). */
    static void savePersonOnServer(Activity main, String name) throws Exception {
        // Uses the session of the logged-in app, so the save counts as coming from the same
        // account.
        com.norroro.egorealestate.classes.Login login = ((TheApplication) main.getApplication()).login;
        // PersonID -1 with IsCompany 1 asks for a new company record.
        JSONObject person = new JSONObject().put("PersonID", -1).put("Name", name).put("FirstName", name).put("IsCompany", 1);
        // The person is sent as a JSON string inside Post, and that request is wrapped in a
        // CallEgoApiMethod envelope for the proxy.
        JSONObject post = new JSONObject().put("Method", "SavePerson").put("SecurityToken", login.securityToken)
                .put("ApplicationID", login.application.applicationId).put("Post", person.toString());
        HttpURLConnection c = (HttpURLConnection) new URL(AppProxy.WEB_PROXY_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("method", "CallEgoApiMethod").put("post", post).toString().getBytes(StandardCharsets.UTF_8));
        // The reply's Error field must equal the value this test expects for a successful save.
        assertEquals(6291456, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("Error"));
    }

    static int rowNamed(ListView list, String name) {
        // Walks every adapter item and skips rows that are not Person records, such as a load-more
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Person && name.equals(((Person) item).name)) return ((Person) item).personId;
        }
        // 0 means no row has that name; a local unsynced contact returns its negative id instead.
        return 0;
    }

    /** Picks the section from the action-bar dropdown and waits for its fragment's list to show rows. */
    static ListView section(MainActivity main, int position, Class<?> fragment) {
        // Picking the dropdown entry swaps the fragment and starts its list load.
        main.getActionBar().setSelectedNavigationItem(position);
        waitFor(fragment.getSimpleName() + " rows", () -> fragment.isInstance(container(main))
                && !attacher(main).isRefreshing() && list(main).getAdapter().getCount() > 0);
        return list(main);
    }

    /** The action-bar menu MainActivity keeps (Robolectric's shadow only records menus made through super). */
    static Menu menu(MainActivity main) {
        try {
            // The menu is read from the private _menu field by reflection; an AssertionError is
            // thrown if the field is missing.
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("_menu");
            f.setAccessible(true);
            return (Menu) f.get(main);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static Fragment container(Activity main) {
        // The section fragment is swapped into the fragment_container view.
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ListView list(Activity main) {
        // Every section fragment shows its rows in the object_list view, so one lookup serves all
        // sections.
        return (ListView) main.findViewById(R.id.object_list);
    }

    static uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher attacher(Activity main) {
        // One attacher is held by the application, so its refreshing flag covers whichever list is
        // showing.
        return ((TheApplication) main.getApplication()).pullToRefreshAttacher;
    }

    static View row(ListView list, long id) {
        // position() gives -1 when no row has the id, which the assertion turns into a clear
        // failure.
        int pos = position(list, id);
        assertTrue("no row for " + id, pos >= 0);
        // A null convertView makes the adapter inflate a new row view for the checks.
        return list.getAdapter().getView(pos, null, list);
    }

    static void tap(ListView list, long id) {
        int pos = position(list, id);
        assertTrue("no row for " + id, pos >= 0);
        // performItemClick with the row's position and id runs the list's item click listener as a
        // user tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, id);
    }

    static String text(View row, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
