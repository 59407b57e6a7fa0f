/*
 * Drives the app's main screen under Robolectric to open events, leads and opportunities from
 * their list sections, then checks the detail screens' texts, hidden rows and the intents their
 * taps start. Each test logs in, then `fromList` chains `section`, `tapRow` and `open`. `section`
 * switches the navigation item and, except for events, passes through the search filter screen to
 * pick the "all" type. The tests read intents from the shadow activity's started-activity queue,
 * so each check takes the next intent the preceding tap produced. The last test resets the backend
 * between listing and opening to reach the no-permission path.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norroro.jdframework.Utils;

import org.junit.Test;

import backend.Backend;

/** Event, lead and opportunity screens, the client's call and mail rows and the stages screen. */
public class EventLeadOpportunityTest extends AppTestBase {

    /**
     * Positions of the main screen's navigation items, given to `setSelectedNavigationItem`.
     */
    static final int OPPORTUNITIES = 0, EVENTS = 3, LEADS = 4;

    /** Switches the main screen to a section; leads and opportunities get the "all" filter, since the default "updated" list holds only records changed since creation. */
    static void section(MainActivity main, int nav) {
        // Lets a list answer still on its way land first: one arriving after the switch goes to the new section's fragment before it is attached.
        long settle = System.currentTimeMillis() + 500;
        // Polls until the time taken above is 500 ms old, so the wait lasts at least half a second
        // whatever else is pending.
        waitFor("answers in flight", () -> System.currentTimeMillis() > settle);
        main.getActionBar().setSelectedNavigationItem(nav);
        // The section counts as ready only when the container holds a fragment and that fragment
        // already has its view; a fragment without a view would have no list to search.
        waitFor("section " + nav, () -> main.getFragmentManager().findFragmentById(R.id.fragment_container) != null
                && main.getFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        // Events skip the filter step, so their list keeps its default content.
        if (nav == EVENTS) return;
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Peeked rather than taken, so `next` can still start the filter screen from it; the same
        // intent is kept as the request that `receiveResult` answers below.
        Intent filterIntent = shadowOf(main).peekNextStartedActivity();
        SearchFilterActivity filter = next(main, SearchFilterActivity.class);
        ViewGroup types = (ViewGroup) filter.findViewById(R.id.type_layout);
        // The type buttons are matched by their tag being the `SearchType.searchAll` object
        // itself, not by position.
        for (int i = 0; i < types.getChildCount(); i++)
            if (types.getChildAt(i).getTag() == SearchType.searchAll) types.getChildAt(i).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_ok);
        // Hands the filter screen's result code and intent back to the main screen as the answer
        // to the request peeked above.
        shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** Waits for the row with this id in the list, then taps it. */
    static void tapRow(Activity activity, int listId, long id) {
        // Checks for the list view and the row in one condition, since right after a switch the
        // list view may not exist yet.
        waitFor("row " + id, () -> activity.findViewById(listId) != null && position((ListView) activity.findViewById(listId), id) >= 0);
        ListView list = (ListView) activity.findViewById(listId);
        int pos = position(list, id);
        // Builds the row view through the adapter and passes the record id as the item id, as a
        // real tap on that row would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, id);
    }

    /** Starts the screen the tap asked for and waits until its content shows. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        T screen = next(from, cls);
        // Waiting for `layout_main` covers screens that load their record after they start.
        waitFor(cls.getSimpleName() + " content", () -> shown(screen, R.id.layout_main));
        return screen;
    }

    /**
     * Lists a section, taps the record with this id and returns the opened screen, waiting at each
     * step.
     */
    static <T extends Activity> T fromList(MainActivity main, int nav, long id, Class<T> cls) {
        section(main, nav);
        tapRow(main, R.id.object_list, id);
        return open(main, cls);
    }

    /**
     * Formats an ISO date through the app's own `Utils`, so the expected text follows the same
     * locale and pattern as the screen.
     */
    static String date(String iso, boolean withHour) {
        return Utils.getDateAsString(Utils.getDateFromISOString(iso), withHour, false);
    }

    /**
     * Takes, and so removes, the next started intent; a missing extra reads as 0, which never
     * equals the ids asserted.
     */
    static int extra(Activity from, String key) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent.getIntExtra(key, 0);
    }

    @Test
    public void eventFromTheEventsListShowsItsDetailsAndOpensLinkedScreens() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 301, EventDetailActivity.class);

        assertEquals("Visit", event.getTitle().toString());
        assertEquals("Visit", text(event, R.id.txt_title));
        assertTrue(shown(event, R.id.txt_priority));
        // Whole days since the due date, by integer division of milliseconds. For example 10.6
        // days elapsed gives 10, shown as " 10 " in `txt_date_pt2`.
        long days = (System.currentTimeMillis() - Utils.getDateFromISOString("2024-06-20T11:00:00").getTime()) / 86400000L;
        assertEquals(event.getString(R.string.STR_Due), text(event, R.id.txt_date_pt1));
        assertEquals(" " + days + " ", text(event, R.id.txt_date_pt2));
        assertEquals(date("2024-06-20T11:00:00", true), text(event, R.id.txt_date_value));
        assertEquals("Ann Silva", text(event, R.id.txt_assigned_value));
        assertEquals("Ann Silva", text(event, R.id.txt_createdby_value));
        assertEquals(date("2024-06-15T09:00:00", true), text(event, R.id.txt_createdin_value));
        assertEquals("Visit LX-1001 with Lucía", text(event, R.id.txt_description_value));
        assertEquals("Lucía Fernández", text(event, R.id.txt_person_value));
        assertEquals("LX-1001", text(event, R.id.txt_property_value));
        assertEquals("Lucía Fernández", text(event, R.id.txt_opportunity_value));

        // Person and property taps are checked only through the ids they put in the intent; the
        // opportunity tap is followed into its screen.
        event.findViewById(R.id.layout_person_btn).performClick();
        assertEquals(206, extra(event, "IntentExtraPersonId"));
        event.findViewById(R.id.layout_property_btn).performClick();
        assertEquals(1001, extra(event, "IntentExtraPropertyId"));
        event.findViewById(R.id.layout_opportunity_btn).performClick();
        OpportunityDetailActivity opportunity = open(event, OpportunityDetailActivity.class);
        assertEquals("Buyer Lucía Fernández", opportunity.getTitle().toString());
    }

    @Test
    public void eventWithoutLinksHidesTheirRows() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 304, EventDetailActivity.class);

        assertEquals("Task", event.getTitle().toString());
        // Event 304 has no priority, so its priority text is hidden.
        assertFalse(shown(event, R.id.txt_priority));
        assertEquals("Diana Reis", text(event, R.id.txt_assigned_value));
        assertEquals("Bob Costa", text(event, R.id.txt_createdby_value));
        assertFalse(shown(event, R.id.layout_person));
        assertFalse(shown(event, R.id.layout_opportunity));
        assertEquals("LX-1007", text(event, R.id.txt_property_value));
    }

    @Test
    public void leadFromTheLeadsListShowsItsDetails() {
        MainActivity main = login();
        LeadDetailActivity lead = fromList(main, LEADS, 401, LeadDetailActivity.class);

        assertEquals("Search request", lead.getTitle().toString());
        // Compares the icon by the drawable resource it was created from, which identifies the
        // lead type's icon.
        assertEquals(R.drawable.ic_lead_find, shadowOf(((ImageView) lead.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Lucía Fernández", text(lead, R.id.txt_title));
        assertEquals("Search request", text(lead, R.id.txt_type));
        assertEquals(date("2024-06-10T10:00:00", true), text(lead, R.id.txt_date));
        assertEquals("Website", text(lead, R.id.txt_origin_value));
        assertEquals("Contact form", text(lead, R.id.txt_suborigin_value));
        assertEquals("Ann Silva", text(lead, R.id.txt_assigned_value));
        assertEquals("Budget up to 400 000 EUR", text(lead, R.id.txt_obs_value));
        assertEquals("Lucía Fernández", text(lead, R.id.txt_person_name_value));
        assertEquals("+34 600 000 206", text(lead, R.id.txt_person_phone_value));
        assertEquals("lucia.fernandez@example.com", text(lead, R.id.txt_person_email_value));
        // No property: the reference row hides and the preference shows.
        assertFalse(shown(lead, R.id.layout_property_reference));
        assertEquals("Lift, balcony", text(lead, R.id.txt_preference));
    }

    @Test
    public void opportunityFromItsListShowsItsDetails() {
        MainActivity main = login();
        OpportunityDetailActivity opp = fromList(main, OPPORTUNITIES, 501, OpportunityDetailActivity.class);

        assertEquals("Buyer Lucía Fernández", opp.getTitle().toString());
        assertEquals("Buyer", text(opp, R.id.txt_type_value));
        assertEquals("Website", text(opp, R.id.txt_origin_value));
        assertEquals("Ann Silva", text(opp, R.id.txt_assigned_value));
        assertEquals(date("2024-06-14T10:00:00", false), text(opp, R.id.txt_date_value));
        assertEquals(opp.getString(R.string.STR_OppInProgress), text(opp, R.id.txt_status_value));
        assertEquals(opp.getString(R.string.STR_ProbabilityHigh), text(opp, R.id.txt_probability_value));
        assertEquals("Visit", text(opp, R.id.txt_timeline_value));
        assertEquals("Second visit planned", text(opp, R.id.txt_description_value));
        assertEquals("Lucía Fernández", text(opp, R.id.txt_person_name_value));
        // The buyer opportunity has no owner, so the owner row is hidden.
        assertFalse(shown(opp, R.id.layout_owner));
        assertEquals("LX-1001", text(opp, R.id.txt_reference_value));
        ViewGroup labels = (ViewGroup) opp.findViewById(R.id.layout_inner_labels);
        // Exactly one label view is built, for the single label "Hot".
        assertEquals(1, labels.getChildCount());
        assertEquals("Hot", ((TextView) labels.getChildAt(0)).getText().toString());
        for (int id : new int[]{R.id.btn_all_notes, R.id.btn_user_notes, R.id.btn_sys_notes, R.id.btn_add_note})
            assertTrue(shown(opp, id));
    }

    @Test
    public void opportunityWithOwnerAndNoLabelsFromItsEvent() {
        MainActivity main = login();
        // Event 305 links to a seller opportunity, which is opened from the event rather than from
        // the list.
        EventDetailActivity event = fromList(main, EVENTS, 305, EventDetailActivity.class);
        event.findViewById(R.id.layout_opportunity_btn).performClick();
        OpportunityDetailActivity opp = open(event, OpportunityDetailActivity.class);

        assertEquals("Seller Atlântico Investimentos Lda", opp.getTitle().toString());
        // A missing sub-origin shows the "not available" string instead of an empty text.
        assertEquals(opp.getString(R.string.STR_NA), text(opp, R.id.txt_suborigin_value));
        assertEquals("Atlântico Investimentos Lda", text(opp, R.id.txt_owner_value));
        opp.findViewById(R.id.layout_owner_btn).performClick();
        // The owner tap starts a person screen for the owner's id, here 203.
        assertEquals(203, extra(opp, "IntentExtraPersonId"));
        assertFalse(shown(opp, R.id.layout_labels));
        assertFalse(shown(opp, R.id.layout_property_preference));
    }

    @Test
    public void phoneRowCallsAndMailRowMailsTheClient() {
        MainActivity main = login();
        LeadDetailActivity lead = fromList(main, LEADS, 401, LeadDetailActivity.class);

        lead.findViewById(R.id.layout_person_phone_btn).performClick();
        // The phone row starts `ACTION_CALL` directly, with the number kept as written, spaces
        // included.
        Intent call = shadowOf(lead).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+34 600 000 206", call.getData().toString());

        lead.findViewById(R.id.layout_person_email_btn).performClick();
        Intent chooser = shadowOf(lead).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail row wraps a `SENDTO` intent in a chooser; the address's `@` is percent-encoded
        // in the `mailto:` data.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lucia.fernandez%40example.com", mail.getData().toString());
    }

    @Test
    public void leadClientWithoutMailHasNoMailRowToTap() {
        MainActivity main = login();
        LeadDetailActivity lead = fromList(main, LEADS, 402, LeadDetailActivity.class);

        assertEquals("+351 966 000 205", text(lead, R.id.txt_person_phone_value));
        assertEquals(lead.getString(R.string.STR_NA), text(lead, R.id.txt_person_email_value));
        // Without an address the mail row is left unclickable, so no chooser can start.
        assertFalse(lead.findViewById(R.id.layout_person_email_btn).isClickable());
    }

    @Test
    public void timelineRowShowsTheStagesWithTheCurrentOneChecked() {
        MainActivity main = login();
        OpportunityDetailActivity opp = fromList(main, OPPORTUNITIES, 501, OpportunityDetailActivity.class);
        opp.findViewById(R.id.layout_timeline).performClick();
        // The timeline row opens the stages screen without a content wait, since its list is read
        // straight from the adapter.
        TimelineDetailActivity stages = next(opp, TimelineDetailActivity.class);

        assertEquals(stages.getString(R.string.STR_Stages), stages.getTitle().toString());
        ListView list = (ListView) stages.findViewById(R.id.timeline_list);
        // Five stages are listed in this order; only index 1, "Visit", the opportunity's current
        // stage, gets the filled checkmark.
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"First contact", "Visit", "Proposal", "Negotiation", "Deed"};
        for (int i = 0; i < 5; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name);
            assertEquals(names[i], row.getText().toString());
            // Index 2 of the compound drawables is the right-hand one, where the check icon sits.
            int icon = shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId();
            assertEquals(i == 1 ? R.drawable.ic_checkmark : R.drawable.ic_checkmark_empty, icon);
        }
    }

    @Test
    public void eventScreenClosesWithThePermissionToastWhenTheSessionIsGone() {
        MainActivity main = login();
        section(main, EVENTS);
        Backend.reset(); // drops the session's token
        // The row is already in the list from before the reset, so the tap still opens the event
        // screen, which then fails to load it.
        tapRow(main, R.id.object_list, 302);
        EventDetailActivity event = next(main, EventDetailActivity.class);
        waitFor("event screen closes", event::isFinishing);
        // The screen closes by itself and the toast names the missing permission.
        assertEquals(event.getString(R.string.STR_EventNoPermission), toast());
    }
}
