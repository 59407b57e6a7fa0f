package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norroro.egorealestate.fragments.EventsFragment;
import com.norroro.egorealestate.fragments.LeadsFragment;
import com.norroro.egorealestate.fragments.OpportunitiesFragment;
import com.norroro.egorealestate.fragments.OptionsFragment;
import com.norroro.egorealestate.fragments.PersonsFragment;
import com.norroro.egorealestate.fragments.PropertiesFragment;

import org.junit.Test;

/** Section lists, load more, pull to refresh, search filter, opening and adding from lists, company picker (issue 5). */
public class ListsTest extends AppTestBase {

    static final int LOAD_MORE = -161061273;
    static final int OPPORTUNITIES = 0, PROPERTIES = 1, CONTACTS = 2, EVENTS = 3, LEADS = 4, OPTIONS = 5;

    // ------------------------------------------------------------------ jobs 1 and 2

    @Test
    public void eachSectionReplacesTheFragmentInflatesItsMenuAndLoadsItsList() {
        MainActivity main = login();
        Class<?>[] fragments = {OpportunitiesFragment.class, PropertiesFragment.class, PersonsFragment.class,
                EventsFragment.class, LeadsFragment.class};
        int[] counts = {3, 11, 6, 5, 4}; // properties: a page of 10 and the load-more row
        for (int section : new int[]{CONTACTS, EVENTS, LEADS, OPPORTUNITIES, PROPERTIES}) {
            ListView list = section(main, section, fragments[section]);
            assertEquals(counts[section], list.getAdapter().getCount());
            Menu menu = menu(main);
            assertNotNull(menu.findItem(R.id.action_search));
            assertEquals(section == PROPERTIES || section == CONTACTS, menu.findItem(R.id.action_add) != null);
        }
        main.getActionBar().setSelectedNavigationItem(OPTIONS);
        waitFor("options", () -> container(main) instanceof OptionsFragment);
        assertEquals(0, menu(main).size());
    }

    @Test
    public void rowsShowTheirRecordsWithThumbnails() {
        MainActivity main = login();
        ListView list = waitForList(main, "properties");
        View row = row(list, 1001);
        assertEquals("Flat, LX-1001", text(row, R.id.txt_title));
        assertEquals("Baixa", text(row, R.id.txt_subtitle));
        assertEquals("Casa Lisboa Imobiliária", text(row, R.id.txt_agency));
        assertEquals("Sale: ", text(row, R.id.txt_business1_title));
        assertEquals("85 m2", text(row, R.id.txt_areau_value));
        assertEquals("Available", text(row, R.id.txt_availability));
        ImageView thumb = row.findViewById(R.id.img_thumb);
        waitFor("property thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        row = row(section(main, CONTACTS, PersonsFragment.class), 201);
        assertEquals("Maria Santos", text(row, R.id.txt_name));
        assertEquals("Teacher", text(row, R.id.txt_job));
        assertEquals("+351 912 000 201", text(row, R.id.txt_phone_value));
        assertEquals("maria.santos@example.com", text(row, R.id.txt_email_value));
        ImageView picture = row.findViewById(R.id.img_thumb);
        waitFor("person picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("Sofia Almeida", text(row(section(main, CONTACTS, PersonsFragment.class), 204), R.id.txt_name));
        assertEquals("Architect, Atlântico Investimentos Lda", text(row(list(main), 204), R.id.txt_job));

        row = row(section(main, EVENTS, EventsFragment.class), 301);
        assertEquals("Visit", text(row, R.id.txt_title));
        assertEquals("Ann Silva", text(row, R.id.txt_assigned_value));

        row = row(section(main, LEADS, LeadsFragment.class), 403);
        assertEquals("Visit request for LX-1008, Visit request", text(row, R.id.txt_title));
        assertEquals("LX-1008", text(row, R.id.txt_property_value));
        assertEquals("Ann Silva", text(row, R.id.txt_assigned_value));

        row = row(section(main, OPPORTUNITIES, OpportunitiesFragment.class), 502);
        assertEquals("Seller, Atlântico Investimentos Lda", text(row, R.id.txt_title));
        assertEquals("LX-1002", text(row, R.id.txt_property_value));
        assertEquals("Visit", text(row, R.id.txt_timeline_left));
        assertEquals("Proposal", text(row, R.id.txt_timeline_middle));
        assertEquals("Negotiation", text(row, R.id.txt_timeline_right));
    }

    // ------------------------------------------------------------------ helpers

    /** Picks the section from the action-bar dropdown and waits for its fragment's list to show rows. */
    static ListView section(MainActivity main, int position, Class<?> fragment) {
        main.getActionBar().setSelectedNavigationItem(position);
        waitFor(fragment.getSimpleName() + " rows", () -> fragment.isInstance(container(main))
                && !attacher(main).isRefreshing() && list(main).getAdapter().getCount() > 0);
        return list(main);
    }

    /** The action-bar menu MainActivity keeps (Robolectric's shadow only records menus made through super). */
    static Menu menu(MainActivity main) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("_menu");
            f.setAccessible(true);
            return (Menu) f.get(main);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static Fragment container(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.object_list);
    }

    static uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher attacher(Activity main) {
        return ((TheApplication) main.getApplication()).pullToRefreshAttacher;
    }

    static int position(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItemId(i) == id) return i;
        return -1;
    }

    static View row(ListView list, long id) {
        int pos = position(list, id);
        assertTrue("no row for " + id, pos >= 0);
        return list.getAdapter().getView(pos, null, list);
    }

    static void tap(ListView list, long id) {
        int pos = position(list, id);
        assertTrue("no row for " + id, pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
