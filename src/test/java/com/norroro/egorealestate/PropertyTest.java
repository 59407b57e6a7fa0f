/*
 * Covers the property detail and edit screens end to end under Robolectric, and supplies the
 * helpers that PropertyEditTest imports. openProperty and openEditor go through the same steps as
 * the app: a list row, then the detail screen, then the edit action. dialog and pick answer list
 * dialogs, rows and flowTexts read a section back as text, and returnResult hands a finished
 * child's result to its parent. Saving writes a local copy that localCopies reads. Going Up to the
 * list lets the sync send that copy to the backend, after which the copy is gone and the property
 * reloads with the new values.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.norroro.egorealestate.classes.Property;
import com.novoda.imageloader.core.model.ImageTag;
import com.norroro.egorealestate.workers.SettingsWorker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Property screens: view, create, edit, save and sync, revert and delete a local copy. */
public class PropertyTest extends AppTestBase {

    /** Taps the list row of the property and starts the detail screen it asked for, waiting for its load. */
    static PropertyDetailActivity openProperty(MainActivity main, int propertyId) {
        // The list is read only once it has loaded its properties.
        ListView list = waitForList(main, "properties");
        int pos = -1;
        // Positions depend on list order, so each position's item id is compared with the property
        // id; with duplicates the last match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItemId(i) == propertyId) pos = i;
        assertTrue("property " + propertyId + " listed", pos >= 0);
        // A freshly built row view is passed so the click goes through the list's item click
        // listener as a tap would.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        PropertyDetailActivity detail = next(main, PropertyDetailActivity.class);
        // The wait ends either when the main layout shows or when the screen finishes on a load
        // error, so callers check which of the two happened.
        waitFor("property detail", () -> shown(detail, R.id.layout_main) || detail.isFinishing());
        return detail;
    }

    /** The texts of the title/value rows of a section, "title=value" each. */
    static List<String> rows(Activity a, int layoutId) {
        List<String> out = new ArrayList<>();
        ViewGroup layout = a.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View row = layout.getChildAt(i);
            TextView title = row.findViewById(R.id.txt_title), value = row.findViewById(R.id.txt_value);
            // Rows without a title, such as buttons, are skipped; a row without a value view gives
            // an empty value, e.g. "Exclusive=".
            if (title != null) out.add(title.getText() + "=" + (value == null ? "" : value.getText()));
        }
        return out;
    }

    /** The texts shown in a FlowLayout (labels, portals). */
    static List<String> flowTexts(Activity a, int flowId) {
        List<String> out = new ArrayList<>();
        ViewGroup flow = a.findViewById(flowId);
        // Every child of the flow is read as a TextView.
        for (int i = 0; i < flow.getChildCount(); i++) out.add(((TextView) flow.getChildAt(i)).getText().toString());
        return out;
    }

    /** Hands the finished child's result back to the parent that started it. */
    static void returnResult(Activity parent, Activity child, Intent childIntent) {
        // The child must already be finishing, otherwise its result code and data are not final.
        assertTrue(child.isFinishing());
        // Robolectric finds the request code from the intent that started the child, which is why
        // the child's own intent is passed, and then calls the parent's onActivityResult.
        shadowOf(parent).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The latest choice dialog (not a progress dialog) once it shows. */
    static AlertDialog dialog() {
        waitFor("a dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is itself an AlertDialog in Android, so it is excluded; otherwise a
            // loading spinner could be returned instead of the choice dialog.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the item with this text in the latest list dialog. */
    static void pick(String item) {
        AlertDialog d = dialog();
        CharSequence[] items = shadowOf(d).getItems();
        // Only an exact text match counts; clickOnItem runs the dialog's item listener as a tap
        // would.
        for (int i = 0; i < items.length; i++) if (items[i].toString().equals(item)) { shadowOf(d).clickOnItem(i); return; }
        // The failure lists what the dialog offered, e.g. when a list loaded from another level.
        throw new AssertionError(item + " not offered in " + java.util.Arrays.toString(items));
    }

    /** Types into an edit box and presses the keyboard's Done, where the code stores the value. */
    /** Presses a dialog button; the dialog delivers the click through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs the posted click, so the caller can check its effects
        // straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity a, int id) {
        // Fires onOptionsItemSelected with this id without needing a visible action bar.
        shadowOf(a).clickMenuItem(id);
    }

    static PropertyEditActivity openEditor(PropertyDetailActivity d) {
        // The detail screen's edit action starts the editor for the property it shows.
        menu(d, R.id.action_edit);
        return next(d, PropertyEditActivity.class);
    }

    /** OK in the editor, its result handed to the detail screen. */
    static void saveEditor(PropertyDetailActivity d, PropertyEditActivity e) {
        menu(e, R.id.action_ok);
        // The editor finishes on OK, and its result reaches the detail screen, which then shows
        // the saved values.
        returnResult(d, e, e.getIntent());
    }

    static List<Property> localCopies(Activity a) {
        // The local copies are the saved properties still waiting to be sent; an empty list means
        // each one has been synced, reverted or deleted.
        return Property.getPropertiesToSync(a, (TheApplication) a.getApplication());
    }

    @Test
    public void viewPropertyShowsItsRecord() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        assertEquals("LX-1001", d.getTitle().toString());
        assertEquals("Flat", text(d, R.id.txt_propertytype));
        assertEquals("Used", text(d, R.id.txt_condition));
        assertEquals("Available", text(d, R.id.txt_availability));
        assertEquals("Baixa", text(d, R.id.btn_location));
        assertEquals("Bright two-bedroom flat in the Baixa.", text(d, R.id.txt_description_value));
        // The first line of images holds this property's two pictures.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.layout_images_line1)).getChildCount());
        assertEquals(List.of("Sale=385.000 €"), rows(d, R.id.layout_business));
        assertEquals(List.of("Entity=Maria Santos", "Entity=Ann Silva"), rows(d, R.id.layout_entities));
        assertEquals("2", text(d, R.id.txt_bedrooms_value));
        // A count with no value shows the N/A text rather than 0.
        assertEquals(d.getString(R.string.STR_NA), text(d, R.id.txt_interior_bedrooms_value));
        assertEquals("1", text(d, R.id.txt_floors_value));
        assertEquals("85 m2", text(d, R.id.txt_area_used_value));
        assertEquals("Good", text(d, R.id.txt_conservation_value));
        assertEquals(d.getString(R.string.STR_EnergyC), text(d, R.id.txt_energyclass_value));
        assertEquals("SCE0000001001", text(d, R.id.txt_energynum_value));
        // A feature with no shown value reads with an empty value.
        assertEquals(List.of("Equipped kitchen=", "Parking spaces=1", "Sun exposure=South"), rows(d, R.id.layout_features));
        assertEquals(List.of("Featured", "Exclusive"), flowTexts(d, R.id.layout_inner_labels));
        assertEquals(List.of("Agency website", "Casas Portal"), flowTexts(d, R.id.layout_inner_portals));
        assertTrue(shown(d, R.id.btn_add_note));
        // The delete or revert button shows only when a local copy exists.
        assertFalse("no local copy to revert", shown(d, R.id.btn_delete));
    }

    @Test
    public void detailOfMissingLocalPropertyToastsAndCloses() {
        MainActivity main = login();
        PropertyDetailActivity d = start(PropertyDetailActivity.class,
                new Intent(main, PropertyDetailActivity.class).putExtra("IntentExtraPropertyId", -5));
        waitFor("detail closes", d::isFinishing);
        // The load fails, so the screen toasts and finishes instead of showing an empty record.
        assertEquals(d.getString(R.string.STR_PropertyDetailError), toast());
    }

    @Test
    public void createOpensEditorWithTemporaryIdAndCancelClosesBoth() {
        MainActivity main = login();
        menu(main, R.id.action_add);
        PropertyDetailActivity d = next(main, PropertyDetailActivity.class);
        PropertyEditActivity e = next(d, PropertyEditActivity.class);
        Bundle state = new Bundle();
        e.onSaveInstanceState(state);
        // The editor's saved state carries the property id; a new property gets a negative
        // temporary id.
        assertTrue("temporary id " + state.getInt("SavedInstancePropertyId"), state.getInt("SavedInstancePropertyId") < 0);
        assertEquals("", text(e, R.id.edit_reference));
        menu(e, R.id.action_cancel);
        returnResult(d, e, e.getIntent());
        // Cancel on an untouched new property closes the editor without asking, and the detail
        // screen, having nothing to show, closes too.
        assertTrue(d.isFinishing());
    }

    @Test
    public void editGetsThePropertyAndItsPickersAndBoxesChangeIt() {
        PropertyDetailActivity d = openProperty(login(), 1003);
        PropertyEditActivity e = openEditor(d);
        assertEquals("LX-1003", e.getTitle().toString());
        assertEquals("Flat", text(e, R.id.txt_proptype_value));
        assertEquals("3", text(e, R.id.edit_bedrooms));
        assertEquals("120 m2", text(e, R.id.edit_area_used));
        assertEquals("Lapa", text(e, R.id.txt_zone_value));

        e.findViewById(R.id.layout_proptype_btn).performClick();
        pick("Commercial");
        pick("Office");
        e.findViewById(R.id.layout_availability_btn).performClick();
        pick("Sold");
        e.findViewById(R.id.layout_condition_btn).performClick();
        pick("New");
        e.findViewById(R.id.layout_conservation_btn).performClick();
        pick("Excellent");
        e.findViewById(R.id.layout_energyclass_btn).performClick();
        // The energy class item is looked up from resources, so the test does not hang on its
        // wording.
        pick(e.getString(R.string.STR_EnergyAPlus));
        // Months count from zero: 0 is January, 5 is June and 2 is March.
        setDate(e, R.id.layout_conststartdate_btn, 2019, 0, 15);
        setDate(e, R.id.layout_constenddate_btn, 2020, 5, 30);
        setDate(e, R.id.layout_energydate_btn, 2021, 2, 1);
        type(e, R.id.edit_reference, "LX-1003-B");
        type(e, R.id.edit_address, "Rua Nova 1");
        type(e, R.id.edit_zipcode, "1200-001");
        type(e, R.id.edit_bedrooms, "4");
        type(e, R.id.edit_floors, "2");
        type(e, R.id.edit_area_total, "140");
        type(e, R.id.edit_energynum, "SCE42");
        saveEditor(d, e);

        assertEquals("LX-1003-B", d.getTitle().toString());
        assertEquals("Office", text(d, R.id.txt_propertytype));
        assertEquals("Sold", text(d, R.id.txt_availability));
        assertEquals("New", text(d, R.id.txt_condition));
        assertEquals("Excellent", text(d, R.id.txt_conservation_value));
        assertEquals(d.getString(R.string.STR_EnergyAPlus), text(d, R.id.txt_energyclass_value));
        assertEquals("4", text(d, R.id.txt_bedrooms_value));
        assertEquals("2", text(d, R.id.txt_floors_value));
        assertEquals("140 m2", text(d, R.id.txt_area_total_value));
        assertEquals("SCE42", text(d, R.id.txt_energynum_value));
        // date() formats the day the same way the detail screen does, so the test holds under any
        // default locale.
        assertEquals(date(2019, 0, 15), text(d, R.id.txt_const_start_value));
        assertEquals(date(2020, 5, 30), text(d, R.id.txt_const_end_value));
        assertEquals(date(2021, 2, 1), text(d, R.id.txt_energydate_value));
    }

    @Test
    public void returningFromTheEditorShowsEachRowOnce() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        PropertyEditActivity e = openEditor(d);
        type(e, R.id.edit_reference, "LX-1001-B");
        saveEditor(d, e);
        assertEquals("LX-1001-B", d.getTitle().toString());
        // Refreshing after the editor must replace rows, not append them, so each section keeps
        // the counts it had before the save.
        assertEquals(List.of("Sale=385.000 €"), rows(d, R.id.layout_business));
        assertEquals(2, rows(d, R.id.layout_entities).size());
        assertEquals(3, rows(d, R.id.layout_features).size());
        assertEquals(List.of("Featured", "Exclusive"), flowTexts(d, R.id.layout_inner_labels));
        assertEquals(List.of("Agency website", "Casas Portal"), flowTexts(d, R.id.layout_inner_portals));
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.layout_images_line1)).getChildCount());
    }

    @Test
    public void saveStoresLocallyAndUpSyncsItToTheBackend() {
        MainActivity main = login();
        PropertyDetailActivity d = openProperty(main, 1003);
        PropertyEditActivity e = openEditor(d);
        type(e, R.id.edit_reference, "LX-1003-S");
        type(e, R.id.edit_bedrooms, "5");
        e.findViewById(R.id.btn_add_gallery).performClick();
        ImagesEditActivity images = next(e, ImagesEditActivity.class);
        // The images screen starts the gallery at once; the test takes that intent and answers it
        // with a generated JPEG's file URI.
        Intent gallery = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(images).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        menu(images, R.id.action_ok);
        returnResult(e, images, images.getIntent());
        saveEditor(d, e);
        // Saving an existing property leaves exactly one local copy until the sync sends it.
        assertEquals(1, localCopies(main).size());
        assertEquals("5", text(d, R.id.txt_bedrooms_value));
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.layout_images_line1)).getChildCount());

        menu(d, android.R.id.home);
        returnResult(main, d, d.getIntent());
        // Going Up to the list starts the sync, which empties the local copies once the backend
        // has the property.
        waitFor("sync sends the local copy", () -> localCopies(main).isEmpty());
        PropertyDetailActivity again = openProperty(main, 1003);
        assertEquals("LX-1003-S", again.getTitle().toString());
        assertEquals("5", text(again, R.id.txt_bedrooms_value));
        LinearLayout pictures = again.findViewById(R.id.layout_images_line1);
        assertEquals(2, pictures.getChildCount());
        String url = ((ImageTag) pictures.getChildAt(1).getTag()).getUrl();
        // The reloaded second picture's URL points at the backend's media, so the picture was
        // uploaded before the record was sent.
        assertTrue("the picture was uploaded first: " + url, url.startsWith(Backend.mediaBaseUrl()));
        assertFalse(shown(again, R.id.btn_delete));
    }

    @Test
    public void saveAsksForTypeConditionAndLocationThenTheLocalCopyIsListedShownAndDeleted() {
        MainActivity main = login();
        menu(main, R.id.action_add);
        PropertyDetailActivity d = next(main, PropertyDetailActivity.class);
        PropertyEditActivity e = next(d, PropertyEditActivity.class);
        type(e, R.id.edit_reference, "NEW-1");
        menu(e, R.id.action_ok);
        // Each missing field toasts and opens its picker at once, so the pick that follows answers
        // the picker the toast asked for.
        assertEquals(e.getString(R.string.STR_SelectPropertyType), toast());
        pick("Residential");
        pick("House");
        menu(e, R.id.action_ok);
        assertEquals(e.getString(R.string.STR_SelectCondition), toast());
        pick("New");
        menu(e, R.id.action_ok);
        assertEquals(e.getString(R.string.STR_SelectLocation), toast());
        pick("Portugal");
        // The editor stays open until type, condition and location are all given.
        assertFalse(e.isFinishing());
        saveEditor(d, e);

        assertEquals("NEW-1", d.getTitle().toString());
        assertEquals("House", text(d, R.id.txt_propertytype));
        assertEquals("Portugal", text(d, R.id.btn_location));
        // Notes need an id from the backend, so a property saved only locally hides the add-note
        // button.
        assertFalse("notes need a saved id", shown(d, R.id.btn_add_note));
        assertEquals(1, localCopies(main).size());
        int localId = localCopies(main).get(0).propertyId;
        // The local copy keeps its negative temporary id until synced.
        assertTrue(localId < 0);

        // Sync on Wi-Fi only (Wi-Fi is off here): Up refreshes the list, which shows the local copy
        SettingsWorker.setIsSyncOnlyWifi(true, main);
        menu(d, android.R.id.home);
        returnResult(main, d, d.getIntent());
        ListView list = waitForList(main, "properties");
        // With the sync held back, the local copy stays and is listed first.
        waitFor("the local copy listed", () -> list.getAdapter().getItemId(0) == localId);
        PropertyDetailActivity local = openProperty(main, localId);
        assertEquals("NEW-1", local.getTitle().toString());
        // For a local-only property the button deletes the copy; for an edited existing one it
        // reads Revert changes instead.
        assertEquals(local.getString(R.string.STR_DeleteProperty), text(local, R.id.btn_delete));
        local.findViewById(R.id.btn_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(local.isFinishing());
        // Confirming removes the local copy at once and closes the detail screen.
        assertTrue(localCopies(main).isEmpty());
        returnResult(main, local, local.getIntent());
        // The list is refreshed after the return, so the wait ends once its first row is no longer
        // the deleted copy.
        waitFor("the list without it", () -> list.getAdapter().getCount() > 0 && list.getAdapter().getItemId(0) != localId);
    }

    @Test
    public void revertDropsTheLocalCopyOfAnExistingProperty() {
        MainActivity main = login();
        PropertyDetailActivity d = openProperty(main, 1003);
        PropertyEditActivity e = openEditor(d);
        type(e, R.id.edit_reference, "LX-1003-R");
        saveEditor(d, e);
        // Once an existing property has a local copy, the same button offers to revert the
        // changes.
        assertEquals(d.getString(R.string.STR_RevertChanges), text(d, R.id.btn_delete));
        d.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = dialog();
        assertEquals(d.getString(R.string.STR_RevertChangesConfirmMsg), shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        assertTrue(localCopies(main).isEmpty());
        returnResult(main, d, d.getIntent());
        // Reverting drops only the local copy, so reopening shows the backend's reference again.
        assertEquals("LX-1003", openProperty(main, 1003).getTitle().toString());
    }

    @Test
    public void cancelWithChangesAsksBeforeLosingThem() {
        PropertyDetailActivity d = openProperty(login(), 1003);
        PropertyEditActivity e = openEditor(d);
        type(e, R.id.edit_bedrooms, "9");
        menu(e, R.id.action_cancel);
        AlertDialog confirm = dialog();
        // A changed field makes cancel ask before discarding.
        assertEquals(e.getString(R.string.STR_WillLooseChanges), shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps the editor open with its changes.
        assertFalse(e.isFinishing());
        menu(e, R.id.action_cancel);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        returnResult(d, e, e.getIntent());
        assertFalse("an existing property stays shown", d.isFinishing());
        // Discarding leaves the existing property shown with its old bedroom count and no local
        // copy.
        assertEquals("3", text(d, R.id.txt_bedrooms_value));
        assertTrue(localCopies(d).isEmpty());
    }

    @Test
    public void locationBreakdownAndReadOnlyMapWhoseTypeIsStored() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        d.findViewById(R.id.btn_location).performClick();
        LocationDetailActivity loc = next(d, LocationDetailActivity.class);
        assertEquals("Portugal", text(loc, R.id.txt_country_value));
        assertEquals("Lisboa", text(loc, R.id.txt_district_value));
        assertEquals("Lisboa", text(loc, R.id.txt_municipality_value));
        assertEquals("Santa Maria Maior", text(loc, R.id.txt_civilparish_value));
        assertEquals("Baixa", text(loc, R.id.txt_zone_value));
        assertEquals("Rua dos Fanqueiros 12, 3º 1100-231", text(loc, R.id.txt_address_value));

        d.findViewById(R.id.btn_map).performClick();
        MapDetailActivity m = next(d, MapDetailActivity.class);
        GoogleMap map = map(m);
        assertEquals(1, map.getMarkers().size());
        assertEquals(38.7114, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Navigation item 2 selects the hybrid map type; the map starts as normal.
        m.getActionBar().setSelectedNavigationItem(2);
        waitFor("hybrid map", () -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        // The chosen type is stored in settings as the default for later maps.
        assertEquals("stored as the default", GoogleMap.MAP_TYPE_HYBRID, SettingsWorker.getDefaultMapType(m));
        menu(m, android.R.id.home);
        assertTrue(m.isFinishing());
    }

    @Test
    public void chosenMapTypeComesBackOnTheNextOpenOfEitherMap() {
        PropertyDetailActivity d = openProperty(login(), 1001);
        d.findViewById(R.id.btn_map).performClick();
        MapDetailActivity m = next(d, MapDetailActivity.class);
        m.getActionBar().setSelectedNavigationItem(1);
        waitFor("satellite map", () -> map(m).getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
        menu(m, android.R.id.home);
        d.findViewById(R.id.btn_map).performClick();
        MapDetailActivity again = next(d, MapDetailActivity.class);
        settle();
        // Reopening restores both the stored type and the matching navigation index, here 1 for
        // satellite.
        assertEquals(1, again.getActionBar().getSelectedNavigationIndex());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(again).getMapType());

        PropertyEditActivity e = openEditor(d);
        e.findViewById(R.id.layout_map_btn).performClick();
        MapEditActivity edit = next(e, MapEditActivity.class);
        settle();
        // The edit map starts with the type last chosen on the detail map, since both read the
        // same default.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(edit).getMapType());
        edit.getActionBar().setSelectedNavigationItem(2);
        waitFor("hybrid map", () -> map(edit).getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        // Cancel in the map editor still keeps the type chosen there as the default.
        menu(edit, R.id.action_cancel);
        e.findViewById(R.id.layout_map_btn).performClick();
        MapEditActivity editAgain = next(e, MapEditActivity.class);
        settle();
        assertEquals(2, editAgain.getActionBar().getSelectedNavigationIndex());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(editAgain).getMapType());
    }

    /** A small JPEG in a temporary folder, as a gallery would hand it over. */
    static File jpeg() {
        try {
            File f = File.createTempFile("gallery", ".jpg");
            // A 64 by 48 black RGB image is written as JPEG; an IOException is rethrown unchecked
            // so callers need no throws clause.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
            return f;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** A day as the device's date format shows it. */
    static String date(int year, int month, int day) {
        // Uses the default locale's date format; months count from zero, so date(2019, 0, 15) is
        // 15 January 2019.
        return java.text.DateFormat.getDateInstance().format(new java.util.GregorianCalendar(year, month, day).getTime());
    }

    static GoogleMap map(Activity a) {
        // Both the detail and the edit map screens hold their map in the fragment at location_map.
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.location_map)).getMap();
    }

    static void setDate(Activity a, int buttonId, int year, int month, int day) {
        a.findViewById(buttonId).performClick();
        // The button opens a date picker, and the latest dialog is taken as that picker.
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(year, month, day);
        // Pressing OK through press runs the picker's listener, so the screen stores and shows the
        // date before the caller checks it.
        press(dlg, DialogInterface.BUTTON_POSITIVE);
    }
}
