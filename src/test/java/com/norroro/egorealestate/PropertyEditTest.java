/*
 * Drives the property editor through Robolectric, one test per section: the description kept per
 * language, the country-to-zone location pickers, the map point, businesses, features, labels,
 * portals and visibility. Each test logs in and opens either a listed property's detail screen or
 * a new one, then opens the editor. It works the pickers through helpers statically imported from
 * PropertyTest. It then checks what the editor shows and, after saving, what the detail screen
 * shows. Child editors for businesses, features and the map finish on OK or delete, and their
 * result is handed back with returnResult before the parent is checked.
 */
package com.norroro.egorealestate;

import static com.norroro.egorealestate.PropertyTest.dialog;
import static com.norroro.egorealestate.PropertyTest.localCopies;
import static com.norroro.egorealestate.PropertyTest.map;
import static com.norroro.egorealestate.PropertyTest.menu;
import static com.norroro.egorealestate.PropertyTest.openEditor;
import static com.norroro.egorealestate.PropertyTest.openProperty;
import static com.norroro.egorealestate.PropertyTest.pick;
import static com.norroro.egorealestate.PropertyTest.returnResult;
import static com.norroro.egorealestate.PropertyTest.rows;
import static com.norroro.egorealestate.PropertyTest.flowTexts;
import static com.norroro.egorealestate.PropertyTest.saveEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The property editor's sections: description per language, location, map, businesses, features, labels, portals, visibility. */
public class PropertyEditTest extends AppTestBase {

    /** The editor of a new property, reached from the list's add action. */
    static PropertyEditActivity newPropertyEditor(MainActivity main) {
        // The add action opens a detail screen for a new property, which starts the editor itself,
        // so the editor is the activity that detail screen started.
        menu(main, R.id.action_add);
        PropertyDetailActivity d = next(main, PropertyDetailActivity.class);
        return next(d, PropertyEditActivity.class);
    }

    /** Taps the row whose title is given in a section of the screen. */
    static void tapRow(Activity a, int layoutId, String title) {
        ViewGroup layout = a.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView t = layout.getChildAt(i).findViewById(R.id.txt_title);
            // Rows without a txt_title view are skipped, and the first row whose title matches
            // exactly gets the click, so with duplicate titles only the first is ever tapped.
            if (t != null && t.getText().toString().equals(title)) { layout.getChildAt(i).performClick(); return; }
        }
        // The failure lists the section in the "title=value" form that rows returns, so a mistyped
        // title shows what was there instead.
        throw new AssertionError(title + " not in " + rows(a, layoutId));
    }

    static List<String> items() {
        // The entries of the latest showing choice dialog, in the order offered; dialog() waits
        // for one to show and passes over progress dialogs.
        return Arrays.stream(shadowOf(dialog()).getItems()).map(CharSequence::toString).toList();
    }

    static boolean checked(Activity a, int id) {
        // A choice counts as checked when its TextView has a right-hand compound drawable; the
        // array is left, top, right, bottom, so index 2 is the right one.
        return ((TextView) a.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void descriptionIsKeptPerWorkingLanguage() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        PropertyEditActivity e = openEditor(d);
        assertEquals("English (U.K.)", text(e, R.id.txt_language_value));
        assertEquals("Bright two-bedroom flat in the Baixa.", text(e, R.id.edit_description));
        e.findViewById(R.id.layout_language_btn).performClick();
        // The language picker lists every working language, not only those that already have a
        // text.
        assertEquals(List.of("Português (Portugal)", "English (U.K.)", "Español (España)"), items());
        // Switching language swaps the edit box to that language's text.
        pick("Português (Portugal)");
        assertEquals("Apartamento T2 luminoso na Baixa.", text(e, R.id.edit_description));
        type(e, R.id.edit_description, "T2 renovado na Baixa.");
        // The Portuguese edit must survive switching back to English, which shows the editor keeps
        // one description per language rather than one shared box.
        e.findViewById(R.id.layout_language_btn).performClick();
        pick("English (U.K.)");
        assertEquals("Bright two-bedroom flat in the Baixa.", text(e, R.id.edit_description));
        type(e, R.id.edit_description, "Renovated flat in the Baixa.");
        saveEditor(d, e);
        // Only the English text reaches the detail screen, since English is the working language
        // here.
        assertEquals("Renovated flat in the Baixa.", text(d, R.id.txt_description_value));

        PropertyEditActivity again = openEditor(d);
        again.findViewById(R.id.layout_language_btn).performClick();
        pick("Português (Portugal)");
        // Reopening and switching to Portuguese proves the edit made in the non-working language
        // was saved too, not just the visible one.
        assertEquals("T2 renovado na Baixa.", text(again, R.id.edit_description));
    }

    @Test
    public void locationIsPickedLevelByLevelAndKeptLocally() {
        PropertyEditActivity e = newPropertyEditor(login());
        e.findViewById(R.id.layout_district_btn).performClick();
        // A new property has no country yet, so the district picker is refused with a toast
        // instead of opening.
        assertEquals(e.getString(R.string.STR_SelectCountryFirst), toast());

        e.findViewById(R.id.layout_country_btn).performClick();
        assertEquals(List.of("España", "Portugal"), items());
        pick("Portugal");
        e.findViewById(R.id.layout_district_btn).performClick();
        pick("Lisboa");
        e.findViewById(R.id.layout_municipality_btn).performClick();
        pick("Lisboa");
        e.findViewById(R.id.layout_civilparish_btn).performClick();
        pick("Santa Maria Maior");
        e.findViewById(R.id.layout_zone_btn).performClick();
        pick("Alfama");
        assertEquals("Alfama", text(e, R.id.txt_zone_value));
        // Picking the zone also fills the map point, shown as latitude and longitude with five
        // decimals each.
        assertEquals("38.71180, -9.13000", text(e, R.id.txt_map_value));

        e.findViewById(R.id.layout_district_btn).performClick();
        pick("Porto");
        assertEquals("Porto", text(e, R.id.txt_district_value));
        // Changing a coarser level empties every finer one, so a Porto district cannot keep a
        // Lisboa municipality, parish or zone.
        assertEquals("finer levels cleared", "", text(e, R.id.txt_municipality_value));
        assertEquals("", text(e, R.id.txt_civilparish_value));
        assertEquals("", text(e, R.id.txt_zone_value));

        // With the backend stopped, the district list fetched before is still offered from the
        // local tables.
        Backend.stop();
        e.findViewById(R.id.layout_district_btn).performClick();
        assertEquals("districts answered from the local tables", List.of("Lisboa", "Porto"), items());
        pick("Porto");
        e.findViewById(R.id.layout_municipality_btn).performClick();
        // Porto's municipalities were never fetched, so that lookup fails; the toast comes only
        // once the failed lookup ends, hence the wait, and the value stays empty.
        waitFor("the failed lookup's toast", () -> e.getString(R.string.STR_ErrorLocationList).equals(toast()));
        assertEquals("", text(e, R.id.txt_municipality_value));
    }

    @Test
    public void mapPointComesFromTheLastLocationOrATapAndOkReturnsIt() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.75);
        here.setLongitude(-9.2);
        here.setTime(System.currentTimeMillis());
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The GPS last known location is seeded before the editor opens, so the map editor can
        // place its first marker there.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        PropertyEditActivity e = newPropertyEditor(login());
        // A new property has no map point, so it shows the not-defined text.
        assertEquals(e.getString(R.string.STR_NotDefined), text(e, R.id.txt_map_value));
        e.findViewById(R.id.layout_map_btn).performClick();
        MapEditActivity m = next(e, MapEditActivity.class);
        GoogleMap map = map(m);
        // The marker appears only once the map and the last location are ready, so the test waits
        // for it.
        waitFor("marker at the last location", () -> map.getMarkers().size() == 1);
        assertEquals(38.75, map.getMarkers().get(0).getPosition().latitude, 1e-9);

        // A tap moves the one marker instead of adding a second.
        map.simulateMapClick(new LatLng(38.7223, -9.1393));
        assertEquals(1, map.getMarkers().size());
        assertEquals(-9.1393, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        // The my-location button puts the marker back at the last known location, which is why OK
        // returns 38.75, -9.2 and not the tapped point.
        map.simulateMyLocationButtonClick();
        assertEquals(1, map.getMarkers().size());
        menu(m, R.id.action_ok);
        returnResult(e, m, m.getIntent());
        // The returned point is formatted with five decimals, so -9.2 shows as -9.20000.
        assertEquals("38.75000, -9.20000", text(e, R.id.txt_map_value));
    }

    @Test
    public void businessesAreAddedEditedDeletedAndShown() {
        // Property 1003 starts with a single Rent business.
        PropertyDetailActivity d = openProperty(login(), 1003);
        tapRow(d, R.id.layout_business, "Rent");
        BusinessDetailActivity shown = next(d, BusinessDetailActivity.class);
        assertEquals("Rent", text(shown, R.id.txt_business_value));
        assertEquals("1800", text(shown, R.id.txt_price_value));
        assertEquals("Euro", text(shown, R.id.txt_currency_value));

        PropertyEditActivity e = openEditor(d);
        // The editor's row formats the price with grouping and the currency symbol ("1.800 €"),
        // while the business detail screen showed the raw "1800".
        assertEquals(List.of("Rent=1.800 €"), rows(e, R.id.layout_business_entries));
        e.findViewById(R.id.btn_add_business).performClick();
        BusinessEditActivity b = next(e, BusinessEditActivity.class);
        // A business being added has nothing to delete, so its delete button is hidden.
        assertFalse(shown(b, R.id.btn_delete));
        b.findViewById(R.id.layout_business_btn).performClick();
        pick("Sale");
        type(b, R.id.edit_price, "250000");
        menu(b, R.id.action_ok);
        // A business with a type and price but no currency is refused with a toast on OK.
        assertEquals("a currency is needed", b.getString(R.string.STR_FillInAllFields), toast());
        b.findViewById(R.id.layout_currency_btn).performClick();
        pick("US Dollar");
        menu(b, R.id.action_ok);
        returnResult(e, b, b.getIntent());
        // The new business is appended after the existing one.
        assertEquals(List.of("Rent=1.800 €", "Sale=250.000 $"), rows(e, R.id.layout_business_entries));

        tapRow(e, R.id.layout_business_entries, "Rent");
        BusinessEditActivity edit = next(e, BusinessEditActivity.class);
        assertEquals("1800", text(edit, R.id.edit_price));
        // Delete finishes the child with a result that drops this business from the editor's list.
        edit.findViewById(R.id.btn_delete).performClick();
        returnResult(e, edit, edit.getIntent());
        assertEquals(List.of("Sale=250.000 $"), rows(e, R.id.layout_business_entries));
        saveEditor(d, e);
        assertEquals(List.of("Sale=250.000 $"), rows(d, R.id.layout_business));
    }

    @Test
    public void featuresArePickedForTheTypeValuedByDataTypeAndDeleted() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        PropertyEditActivity e = openEditor(d);
        // These are the editor's rows for property 1001; a feature's value reads as the editor
        // shows it.
        assertEquals(List.of("Equipped kitchen=1", "Parking spaces=1", "Sun exposure=Sul"), rows(e, R.id.layout_feature_entries));

        e.findViewById(R.id.btn_add_feature).performClick();
        FeatureEditActivity f = next(e, FeatureEditActivity.class);
        f.findViewById(R.id.layout_feature_btn).performClick();
        // Picking a group leads to a second list holding only that group's features allowed for
        // the property's type.
        pick("Exterior");
        assertEquals("the Exterior features allowed for Residential, one sent with no excluded countries", List.of("Condominium fee", "Garden area", "Sun exposure", "Swimming pool", "View"), items());
        pick("Condominium fee");
        assertEquals(f.getString(R.string.STR_Price), text(f, R.id.txt_value_title));
        type(f, R.id.edit_value, "59.6");
        // Condominium fee takes a price, so its value box is titled Price, and the test expects
        // 59.6 to be shown rounded to 60.
        assertEquals("60", text(f, R.id.edit_value));
        menu(f, R.id.action_ok);
        returnResult(e, f, f.getIntent());
        assertTrue(rows(e, R.id.layout_feature_entries).contains("Condominium fee=60"));

        e.findViewById(R.id.btn_add_feature).performClick();
        FeatureEditActivity date = next(e, FeatureEditActivity.class);
        date.findViewById(R.id.layout_feature_btn).performClick();
        pick("Interior");
        pick("Last renovation");
        PropertyTest.setDate(date, R.id.layout_date_btn, 2022, 8, 5);
        // Month 8 is September because months count from zero, so 5 September 2022 shows as
        // 05/09/2022.
        assertEquals("05/09/2022", text(date, R.id.txt_date_value));
        menu(date, R.id.action_ok);
        returnResult(e, date, date.getIntent());
        assertTrue(rows(e, R.id.layout_feature_entries).contains("Last renovation=05/09/2022"));

        tapRow(e, R.id.layout_feature_entries, "Sun exposure");
        FeatureEditActivity same = next(e, FeatureEditActivity.class);
        menu(same, R.id.action_ok);
        returnResult(e, same, same.getIntent());
        // OK with nothing changed must keep the feature's value as it was.
        assertTrue("unchanged", rows(e, R.id.layout_feature_entries).contains("Sun exposure=Sul"));

        tapRow(e, R.id.layout_feature_entries, "Sun exposure");
        FeatureEditActivity option = next(e, FeatureEditActivity.class);
        option.findViewById(R.id.layout_property_btn).performClick();
        // An option-valued feature is changed through the option picker, not the text box.
        pick("North");
        menu(option, R.id.action_ok);
        returnResult(e, option, option.getIntent());
        assertTrue(rows(e, R.id.layout_feature_entries).contains("Sun exposure=North"));

        tapRow(e, R.id.layout_feature_entries, "Parking spaces");
        FeatureEditActivity del = next(e, FeatureEditActivity.class);
        del.findViewById(R.id.btn_delete).performClick();
        returnResult(e, del, del.getIntent());
        // Parking spaces is gone and the two added features sit in the list alongside the
        // remaining ones.
        assertEquals(List.of("Equipped kitchen=1", "Condominium fee=60", "Last renovation=05/09/2022", "Sun exposure=North"), rows(e, R.id.layout_feature_entries));

        tapRow(e, R.id.layout_feature_entries, "Equipped kitchen");
        FeatureEditActivity repicked = next(e, FeatureEditActivity.class);
        repicked.findViewById(R.id.layout_feature_btn).performClick();
        pick("Exterior");
        pick("View");
        repicked.findViewById(R.id.btn_delete).performClick();
        returnResult(e, repicked, repicked.getIntent());
        // Picking View and then deleting removes Equipped kitchen, the feature the screen opened
        // with, and adds nothing for View.
        assertEquals("the feature the screen opened with", List.of("Condominium fee=60", "Last renovation=05/09/2022", "Sun exposure=North"), rows(e, R.id.layout_feature_entries));
    }

    @Test
    public void featurePickerRefusesWhatTheTypeDoesNotAllow() {
        MainActivity main = login();
        PropertyEditActivity fresh = newPropertyEditor(main);
        // A new property's editor is titled New Property until it has a reference.
        assertEquals(fresh.getString(R.string.STR_NewProperty), fresh.getTitle().toString());
        fresh.findViewById(R.id.btn_add_feature).performClick();
        assertEquals(fresh.getString(R.string.STR_SelectPropertyTypeFirst), toast());
        // Without a property type, adding a feature toasts and starts no activity.
        assertNull(shadowOf(fresh).getNextStartedActivity());

        PropertyEditActivity land = openEditor(openProperty(main, 1001));
        assertEquals("LX-1001", land.getTitle().toString());
        land.findViewById(R.id.layout_proptype_btn).performClick();
        dialog().dismiss();
        land.findViewById(R.id.btn_add_feature).performClick();
        // Dismissing the type picker leaves the type set, so adding a feature still starts the
        // feature editor.
        assertEquals("a dismissed type picker keeps the type", FeatureEditActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());
        land.findViewById(R.id.layout_proptype_btn).performClick();
        pick("Land");
        // The type is picked in two steps, group then type.
        pick("Building plot");
        land.findViewById(R.id.btn_add_feature).performClick();
        FeatureEditActivity f = next(land, FeatureEditActivity.class);
        menu(f, R.id.action_ok);
        assertEquals(f.getString(R.string.STR_FillInAllFields), toast());
        // OK with no feature chosen toasts and keeps the screen open.
        assertFalse(f.isFinishing());
        f.findViewById(R.id.layout_feature_btn).performClick();
        pick("Interior");
        // Land has no Interior features, so the group pick toasts instead of offering an empty
        // list.
        assertEquals(f.getString(R.string.STR_NoFeaturesForPropertyType), toast());
    }

    @Test
    public void labelsPortalsAndVisibilityAreChosenInTheEditor() {
        MainActivity main = login();
        PropertyDetailActivity d = openProperty(main, 1003);
        PropertyEditActivity e = openEditor(d);
        // Property 1003 starts visible only to its owner.
        assertTrue(checked(e, R.id.txt_onlyme));
        assertFalse(checked(e, R.id.txt_everyone));

        e.findViewById(R.id.btn_add_label).performClick();
        assertEquals(List.of("Exclusive", "Featured", "Sea view"), items());
        pick("Sea view");
        e.findViewById(R.id.btn_add_label).performClick();
        pick("Exclusive");
        // Label rows have no value view, so each reads as "title=", in the order picked.
        assertEquals(List.of("Sea view=", "Exclusive="), rows(e, R.id.layout_label_entries));
        // Tapping a label row in the editor removes that label.
        tapRow(e, R.id.layout_label_entries, "Sea view");
        assertEquals(List.of("Exclusive="), rows(e, R.id.layout_label_entries));

        e.findViewById(R.id.btn_add_portal).performClick();
        assertEquals(List.of("Agency website", "Casas Portal"), items());
        pick("Agency website");
        // The first portal pick goes over the portal limit, so it is refused with a toast and adds
        // no row.
        assertEquals(e.getString(R.string.STR_PortalLimitExceeded), toast());
        e.findViewById(R.id.btn_add_portal).performClick();
        pick("Casas Portal");
        assertEquals(List.of("Casas Portal="), rows(e, R.id.layout_portal_entries));

        e.findViewById(R.id.txt_everyone).performClick();
        assertTrue(checked(e, R.id.txt_everyone));
        // The two visibility choices are exclusive: checking one unchecks the other.
        assertFalse(checked(e, R.id.txt_onlyme));
        saveEditor(d, e);
        assertEquals(List.of("Exclusive"), flowTexts(d, R.id.layout_inner_labels));
        assertEquals(List.of("Casas Portal"), flowTexts(d, R.id.layout_inner_portals));
        // Visible to everyone is stored as an empty list of security user ids on the saved local
        // copy.
        assertTrue("visible to everyone", localCopies(main).get(0).securityUserIds.isEmpty());
    }
}
