/*
 * Drives the app's session flows under Robolectric: login, agency choice, auto-login from saved
 * settings, password recovery, metadata download, syncing pending rows, the options screen, back,
 * blocked users and the version check. Each test works real activities by clicking views and menu
 * items. It then polls with waitFor until background calls land, and checks the screen, the stored
 * settings, the local SQLite tables, or what Backend answers to the app's own WSAccessWorker
 * calls. Tests change Backend's state directly through reset, setBlocked and setLatestVersion.
 * After each test the paused AsyncTask shadow is reset, so the executor override used by the
 * cancel test does not carry into later tests.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.egorealestate.workers.MetaDataWorker;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.norroro.egorealestate.workers.WSAccessWorker;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** Login, agency choice, auto-login, recover password, metadata, sync, options, back, blocked user, update check. */
public class SessionTest extends AppTestBase {

    /**
     * The Robolectric application context, used for resource strings, settings writes, opening the
     * database and building intents outside any activity.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves a resource string, so assertions compare against the same text the app puts in its
     * toasts, titles and dialogs.
     */
    private static String str(int id) {
        return ctx().getString(id);
    }

    /**
     * Ann's login, then a pause: the section dropdown fires two list loads and the login's empty sync hides its
     * bar half a second later; both settle before the test moves on.
     */
    private static MainActivity loggedIn() {
        MainActivity main = login();
        settle();
        return main;
    }

    /**
     * The row view comes straight from the adapter, so no layout pass is needed before tapping.
     * performItemClick then calls the list's item click listener with that position and the
     * adapter's id.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    /**
     * Clicks the positive button of the most recently created dialog and fails if there is none.
     * It then idles the main looper so work the click handler posts has run before the caller
     * asserts.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads Activity's private mInstrumentation field through reflection, so tests can run
     * lifecycle callbacks such as pause, resume, stop and save state on an activity that is
     * already running.
     */
    private static Instrumentation instrumentation(Activity activity) {
        return ReflectionHelpers.getField(activity, "mInstrumentation");
    }

    /** The screen goes to the background and comes back. */
    private static void resume(Activity activity) {
        // Pause runs before resume so the activity sees the same order as a real return from the
        // background. The blocked-user tests rely on onResume running again.
        instrumentation(activity).callActivityOnPause(activity);
        instrumentation(activity).callActivityOnResume(activity);
    }

    /**
     * Runs after every test. tappingTheSyncBarAndConfirmingCancels swaps the AsyncTask executor
     * for a queue, and this puts the shadow back to its default.
     */
    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void loginShowsPropertiesAndSavesDefaults() {
        // After Ann's login the section dropdown sits at index 1. The user, password and agency id
        // 1 are saved as defaults, which is what savedLoginLogsInWithoutTyping later depends on.
        MainActivity main = login();
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        assertEquals(1, app().login.application.applicationId);
        assertEquals(101, app().login.securityUserId);
        assertEquals(USER, SettingsWorker.getDefaultLoginUser(main));
        assertEquals(PASS, SettingsWorker.getDefaultLoginPass(main));
        assertEquals(1, SettingsWorker.getDefaultLoginApplicationId(main));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // An empty user name is refused with the no-user/password toast, and the login button
        // stays on screen.
        MainActivity main = login("", PASS);
        assertEquals(str(R.string.STR_NoUserPassMsg), toast());
        assertTrue(shown(main, R.id.btn_dologin));

        ((EditText) main.findViewById(R.id.txt_user)).setText(USER);
        ((EditText) main.findViewById(R.id.txt_pass)).setText("wrong");
        // A wrong password is answered asynchronously, so the test polls for the invalid-login
        // toast. The form must then be usable again (button shown, user field enabled), and no
        // session is kept.
        main.findViewById(R.id.btn_dologin).performClick();
        waitFor("login refused", () -> str(R.string.STR_LoginInvalidMsg).equals(toast()));
        assertTrue(shown(main, R.id.btn_dologin));
        assertTrue(main.findViewById(R.id.txt_user).isEnabled());
        assertNull(app().login);
    }

    // ---------------------------------------------------------------- choose an agency

    @Test
    public void userWithTwoAgenciesChoosesOne() {
        // This user has two agencies, so login stops at the agency list. The wait also requires
        // the adapter to hold both rows before any row is read.
        MainActivity main = login("bob@example.com", PASS);
        waitFor("agency list", () -> shown(main, R.id.application_list)
                && ((ListView) main.findViewById(R.id.application_list)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.application_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Porto Homes", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        ImageView logo = row.findViewById(R.id.img_logo);
        // The drawable passes only when it is neither the placeholder nor the error image, so this
        // waits for the real logo to arrive, not just for a drawable to be set.
        waitFor("logo loaded", () -> logo.getDrawable() != null
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo_placeholder
                && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo_error);
        // Tapping row 1 picks the second agency. List navigation mode on the action bar means the
        // sections dropdown has appeared, and agency 2 becomes both the current and the saved
        // default.
        tapRow(list, 1);
        waitFor("sections", () -> main.getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST);
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        assertEquals(2, app().login.application.applicationId);
        assertEquals(2, SettingsWorker.getDefaultLoginApplicationId(main));
    }

    // ---------------------------------------------------------------- auto-login

    @Test
    public void savedLoginLogsInWithoutTyping() {
        // Defaults are written before the activity exists, so MainActivity finds a user, password
        // and agency id 1 at launch and reaches the property list without the form being filled.
        SettingsWorker.setDefaultLoginUser(USER, ctx());
        SettingsWorker.setDefaultLoginPass(PASS, ctx());
        SettingsWorker.setDefaultLoginApplicationId(1, ctx());
        MainActivity main = start(MainActivity.class);
        waitForList(main, "properties");
        assertEquals(1, app().login.application.applicationId);
    }

    @Test
    public void failedAutoLoginClearsThePasswordSilently() {
        // With a stale saved password the automatic login fails. The expected result is an
        // emptied, enabled password field, the user name kept, no toast at all and no session.
        SettingsWorker.setDefaultLoginUser(USER, ctx());
        SettingsWorker.setDefaultLoginPass("stale", ctx());
        SettingsWorker.setDefaultLoginApplicationId(1, ctx());
        MainActivity main = start(MainActivity.class);
        waitFor("password cleared", () -> text(main, R.id.txt_pass).isEmpty() && main.findViewById(R.id.txt_pass).isEnabled());
        assertEquals(USER, text(main, R.id.txt_user));
        assertNull(toast());
        assertNull(app().login);
    }

    // ---------------------------------------------------------------- recover password

    private static RecoverPasswordActivity openRecover() {
        // Waits for the recover button on the login form, taps it and returns the screen it opens.
        MainActivity main = start(MainActivity.class);
        waitFor("login form", () -> shown(main, R.id.btn_recover));
        main.findViewById(R.id.btn_recover).performClick();
        return next(main, RecoverPasswordActivity.class);
    }

    private static void recover(RecoverPasswordActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.txt_user)).setText(email);
        screen.findViewById(R.id.btn_recover).performClick();
    }

    @Test
    public void recoverPasswordRefusesEmptyAndUnknownThenSendsForAKnownEmail() {
        RecoverPasswordActivity screen = openRecover();
        // Walks the three cases in order. An empty email is refused at once. An unknown email gets
        // the error toast and leaves the form open and enabled. A known email gets the success
        // toast and finishes the screen.
        assertEquals(str(R.string.STR_RecoverPass), screen.getTitle().toString());
        recover(screen, "");
        assertEquals(str(R.string.STR_RecoverNoEmailMsg), toast());
        recover(screen, "nobody@example.com");
        waitFor("recover answer", () -> str(R.string.STR_RecoverPassError).equals(toast()));
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen, R.id.btn_recover));
        assertTrue(screen.findViewById(R.id.txt_user).isEnabled());
        recover(screen, USER);
        waitFor("recover answer", () -> str(R.string.STR_RecoverPassSuccess).equals(toast()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoverPasswordCancelAndUpClose() {
        RecoverPasswordActivity screen = openRecover();
        // Both the cancel action and the home (Up) item finish the screen. A second screen is
        // opened for the Up case because the first one is already finishing.
        shadowOf(screen).clickMenuItem(R.id.action_cancel);
        assertTrue(screen.isFinishing());
        RecoverPasswordActivity again = openRecover();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- metadata

    @Test
    public void metadataDownloadFillsTheLookups() {
        // Login downloads the metadata tables. Lookups by id or name return the stored rows, and
        // an unknown id (999) or an unknown contact type name returns null instead of throwing.
        // The listed counts are 3 business rows and 2 currencies.
        login();
        MetaDataWorker meta = app().metaDataWorker;
        assertEquals("Sale", meta.getBusinessName(1).valueForLanguage("EN-GB"));
        assertEquals("Arrendamento", meta.getBusinessName(2).valueForLanguage("PT-PT"));
        assertEquals("Visit", meta.getEventTypeName(1).valueForLanguage("EN-GB"));
        assertNull(meta.getBusinessName(999));
        assertEquals("EUR", meta.getCurrency(1).isoCode);
        assertEquals(2, meta.getPersonContactType("Phone").personContactTypeId);
        assertEquals(2, meta.getPersonContactPlace("Home").personContactPlaceId);
        assertNull(meta.getPersonContactType("Carrier pigeon"));
        assertEquals(3, meta.getMetaData(MetaDataType.metadataBusiness, 0).size());
        assertEquals(2, meta.getMetaData(MetaDataType.metadataCurrency, 0).size());

        // The version stored locally in MetaVersions for MetaBusiness must match the version the
        // login answer reported for that table.
        SQLiteCommand sql = new SQLiteCommand(ctx(), DBWorker.getDBName());
        assertTrue(sql.executeQuery("SELECT TableVersion FROM MetaVersions WHERE TableName = 'MetaBusiness'"));
        assertTrue(sql.hasRecords());
        assertEquals(app().login.getMetaVersion("MetaBusiness"), sql.getValueAsInt(0));
        sql.closeConnection();
    }

    @Test
    public void laterUpdateRefetchesOnlyTablesBehindTheServer() {
        // Sets up a mixed state. MetaBusiness gets version 0 and no rows, so it is behind the
        // server. MetaCondition loses its rows but keeps a current version.
        MainActivity main = loggedIn();
        SQLiteCommand sql = new SQLiteCommand(ctx(), DBWorker.getDBName());
        sql.executeSQL("UPDATE MetaVersions SET TableVersion = 0 WHERE TableName = 'MetaBusiness'");
        sql.executeSQL("DELETE FROM MetaBusiness");
        sql.executeSQL("DELETE FROM MetaCondition"); // its version stays current: not fetched again
        sql.closeConnection();
        // Two days back (2 × 86400000 ms = 48 hours), so the next didLogin treats the metadata as
        // stale and runs an update. The wait ends when the update date becomes today.
        app().lastMetaDataUpdate = new Date(System.currentTimeMillis() - 2 * 86400000L);
        main.didLogin();
        waitFor("metadata update", () -> Utils.isDateToday(app().lastMetaDataUpdate));
        // Only the table whose version was behind is fetched again. MetaBusiness is back to 3
        // rows, while MetaCondition stays empty because its version already matched.
        assertEquals(3, app().metaDataWorker.getMetaData(MetaDataType.metadataBusiness, 0).size());
        assertTrue(app().metaDataWorker.getMetaData(MetaDataType.metadataCondition, 0).isEmpty());
    }

    // ---------------------------------------------------------------- sync

    /** A note typed on the note editor for property 1001 and stored as a pending row. */
    private static Note writeNote(String text) {
        // Opens the note editor for property 1001 and saves with OK. Because the test returns the
        // first pending note, it relies on that note being the only pending one.
        Intent intent = new Intent(ctx(), NoteEditActivity.class)
                .putExtra("IntentExtraNoteObjectType", ObjectType.objectTypeProperty.getValue())
                .putExtra("IntentExtraNoteObjectId", 1001);
        NoteEditActivity edit = start(NoteEditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.edit_description)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return pending().get(0);
    }

    private static ArrayList<Note> pending() {
        return Note.getNotesToSync(ctx(), app());
    }

    /** What the backend answers to one of the app's own calls. */
    private static JSONObject ask(java.util.function.Consumer<WSAccessWorker> call) {
        // Each call gets a fresh WSAccessWorker whose listener stores the result. Any failure
        // becomes an AssertionError. The helper blocks until one result has arrived and returns
        // its JSON.
        List<WSCallResult> got = new ArrayList<>();
        WSAccessWorker ws = new WSAccessWorker();
        ws.setListener(new WSAccessWorker.OnWSAccessListener() {
            public void onWSAccessCallComplete(String m, WSCallResult r) { got.add(r); }
            public void onWSAccessCallFailed(String m, AppErrorCode e) { throw new AssertionError(m + " " + e); }
        }, ctx(), app());
        call.accept(ws);
        waitFor("backend answer", () -> !got.isEmpty());
        return got.get(0).resultObject;
    }

    /** The notes the backend holds for property 1001, read with the app's own list call. */
    private static String backendNotes() {
        // Returns the backend's note list as JSON text, so tests only need to search it for a
        // note's wording.
        return ask(ws -> ws.callListNotes(NoteType.noteTypeAll, 1, 50, "", ObjectType.objectTypeProperty, 1001)).toString();
    }

    private static Property backendProperty(int id) {
        // Builds a Property from the backend's entity JSON. The assertion fails the test if that
        // JSON cannot be parsed into a property.
        Property property = new Property();
        assertTrue(property.initFromJson(ask(ws -> ws.callGetEntity(ObjectType.objectTypeProperty, id)), app()));
        return property;
    }

    @Test
    public void syncSendsPendingPersonAndNoteAndDeletesTheRows() {
        // A new person is saved from the editor and a note is written, giving one pending person
        // and one pending note before sync.
        MainActivity main = loggedIn();
        PersonEditActivity person = start(PersonEditActivity.class, new Intent(ctx(), PersonEditActivity.class));
        ((EditText) person.findViewById(R.id.edit_firstname)).setText("Rita");
        ((EditText) person.findViewById(R.id.edit_lastname)).setText("Lopes");
        shadowOf(person).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        writeNote("Owner wants a quick sale");
        assertEquals(1, Person.getPersonsToSync(ctx(), app()).size());

        // The waits follow the sync's visible order: the bar appears, the local rows are removed,
        // the status reads Synchronized, and the bar hides. The backend is then asked directly to
        // confirm that both records arrived.
        main.runSync();
        waitFor("sync bar", () -> shown(main, R.id.sync_bar));
        waitFor("rows sent", () -> pending().isEmpty() && Person.getPersonsToSync(ctx(), app()).isEmpty());
        waitFor("synchronized", () -> str(R.string.STR_Synchronized).equals(text(main, R.id.txt_sync_status)));
        waitFor("bar hidden", () -> !shown(main, R.id.sync_bar));
        assertTrue(backendNotes().contains("Owner wants a quick sale"));
        assertTrue(ask(ws -> ws.callListEntities(ObjectType.objectTypePerson, 1, 50, "Lopes", null, SearchType.searchAll, null, null))
                .toString().contains("Rita"));
    }

    @Test
    public void syncUploadsANewPictureBeforeTheProperty() throws Exception {
        MainActivity main = loggedIn();
        // The backend's current picture count is the baseline for the later check.
        Property property = backendProperty(1001);
        int pictures = property.medias.size();
        File photo = File.createTempFile("photo", ".jpg");
        // A few bytes framed by the JPEG start and end markers. This is enough of a file for the
        // upload path to send.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        Media picture = new Media();
        picture.urlLocal = photo.getPath();
        picture.mediaTypeId = ImageType.imageTypeNormal.getValue();
        // The new Media has only a local path and no uid. The property is then stored as a pending
        // row, so the next sync must upload the picture.
        property.addMedia(picture);
        assertTrue(property.createInDatabase(main, app()));

        main.runSync();
        waitFor("property sent", () -> Property.getPropertiesToSync(ctx(), app()).isEmpty());
        Property saved = backendProperty(1001);
        // One more picture on the backend, and a non-empty uid on every media, shows the upload
        // finished and its uid was saved with the property.
        assertEquals(pictures + 1, saved.medias.size());
        for (Media m : saved.medias) assertFalse(m.mediaUid.isEmpty());
    }

    @Test
    public void syncFailureShowsDialogAndKeepsTheRow() {
        MainActivity main = loggedIn();
        writeNote("Kept for later");
        Backend.reset(); // the session token is no longer known: the save is refused
        main.runSync();
        waitFor("failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The refused save surfaces as the sync-failed dialog, and the note stays pending so a
        // later sync can retry it.
        assertEquals(str(R.string.STR_SyncFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, pending().size());
    }

    @Test
    public void syncOnlyOnWifiWithoutWifiSendsNothing() {
        MainActivity main = loggedIn();
        writeNote("Waits for Wi-Fi");
        // Sync is limited to Wi-Fi, and the shadow connectivity manager reports Wi-Fi as
        // disconnected. runSync must then do nothing visible: no bar appears and the note is still
        // pending.
        SettingsWorker.setIsSyncOnlyWifi(true, main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        main.runSync();
        settle();
        assertFalse(shown(main, R.id.sync_bar));
        assertEquals(1, pending().size());
    }

    @Test
    public void tappingTheSyncBarAndConfirmingCancels() {
        MainActivity main = loggedIn();
        writeNote("Cancelled upload");
        // Background work is held in a queue so the bar can be tapped while the upload is out.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is queued into held instead of running, and each remove(0).run()
        // releases the oldest one. This lets the test run the sync worker first and the save
        // call's answer later.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.runSync();
        held.remove(0).run(); // the sync worker: shows the bar and sends the note
        assertTrue(shown(main, R.id.sync_bar));
        // Tapping the bar asks for confirmation. Confirming sets the status text to Canceled right
        // away, before the outstanding call returns.
        main.findViewById(R.id.sync_bar).performClick();
        assertEquals(str(R.string.STR_CancelSyncConfirmMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(str(R.string.STR_Canceled), text(main, R.id.txt_sync_status));
        held.remove(0).run(); // the save call's answer arrives after the cancel
        // Even though the answer arrives after the cancel, the bar hides and the note is left
        // pending instead of being removed.
        waitFor("bar hidden", () -> !shown(main, R.id.sync_bar));
        assertEquals(1, pending().size());
    }

    // ---------------------------------------------------------------- options

    /** Picks Options in the dropdown once the list loads in flight have landed (their answers go to the list fragment). */
    private static void showOptions(MainActivity main) {
        // Index 5 of the dropdown is the options screen. The wait ends once the logout button is
        // visible.
        settle();
        main.getActionBar().setSelectedNavigationItem(5);
        waitFor("options", () -> shown(main, R.id.btn_logout));
    }

    @Test
    public void optionsShowTheSessionAndKeepTheSwitches() {
        MainActivity main = loggedIn();
        showOptions(main);
        // Options show the logged-in user's name, the agency name and the app version (2.5).
        // Ticking a box writes the setting immediately, with no save step.
        assertEquals("Ann Silva", text(main, R.id.txt_user));
        assertEquals("Casa Lisboa Imobiliária", text(main, R.id.txt_agency));
        assertEquals("2.5", text(main, R.id.txt_version));
        ((CheckBox) main.findViewById(R.id.check_save_in_gallery)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.check_sync_only_wifi)).setChecked(true);
        assertTrue(SettingsWorker.getIsSaveImagesToGallery(main));
        assertTrue(SettingsWorker.getIsSyncOnlyWifi(main));

        // Leaving for the properties section and coming back rebuilds the options view. The boxes
        // must then be read back from the saved settings.
        main.getActionBar().setSelectedNavigationItem(1);
        waitForList(main, "properties");
        showOptions(main);
        assertTrue(((CheckBox) main.findViewById(R.id.check_save_in_gallery)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.check_sync_only_wifi)).isChecked());
    }

    @Test
    public void logoutFromOptionsClearsPasswordAndAgency() {
        MainActivity main = loggedIn();
        showOptions(main);
        // Logout asks for confirmation first. Once confirmed, the agency is cleared, the password
        // is blanked and the agency id is set to 0, while the user name stays saved and prefilled.
        // This means the next launch cannot log in by itself.
        main.findViewById(R.id.btn_logout).performClick();
        assertEquals(str(R.string.STR_EndSessionConfirmMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("login screen", () -> shown(main, R.id.btn_dologin));
        assertNull(app().login.application);
        assertEquals(USER, SettingsWorker.getDefaultLoginUser(main));
        assertEquals("", SettingsWorker.getDefaultLoginPass(main));
        assertEquals(0, SettingsWorker.getDefaultLoginApplicationId(main));
        assertEquals(USER, text(main, R.id.txt_user));

        android.os.Bundle state = new android.os.Bundle(); // a rotation keeps the login screen
        instrumentation(main).callActivityOnSaveInstanceState(main, state);
        // A fresh MainActivity is built from the saved state bundle and must still open on the
        // login form.
        MainActivity turned = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup(state).get();
        waitFor("login screen after a rotation", () -> shown(turned, R.id.btn_dologin));
    }

    // ---------------------------------------------------------------- back

    @Test
    public void backLogsOutAndTheNextLaunchLogsInAndSyncs() {
        MainActivity main = loggedIn();
        writeNote("Written before leaving");
        // Back finishes the screen, and the test drives the rest of the lifecycle by hand. Unlike
        // logout, the saved password is kept.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        instrumentation(main).callActivityOnPause(main);
        instrumentation(main).callActivityOnStop(main);
        instrumentation(main).callActivityOnDestroy(main);
        assertNull(app().login.application);
        assertEquals(PASS, SettingsWorker.getDefaultLoginPass(main));

        // Because the password is kept, the next launch logs in from the saved settings, and that
        // login syncs the note written before leaving.
        MainActivity again = start(MainActivity.class);
        waitForList(again, "properties");
        assertNotNull(app().login.application);
        waitFor("sync after login", () -> pending().isEmpty());
        assertTrue(backendNotes().contains("Written before leaving"));
    }

    // ---------------------------------------------------------------- blocked user

    @Test
    public void blockedUserIsLoggedOutOnResume() {
        MainActivity main = loggedIn();
        resume(main); // not blocked: stays
        settle();
        assertEquals(1, app().login.application.applicationId);
        assertFalse(shown(main, R.id.btn_dologin));

        // Once the backend marks the user blocked, the next resume sends the screen back to the
        // login form, clears the agency and drops the sections dropdown.
        Backend.setBlocked(USER, true);
        resume(main);
        waitFor("login screen", () -> shown(main, R.id.btn_dologin));
        assertNull(app().login.application);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, main.getActionBar().getNavigationMode());
    }

    @Test
    public void blockedUserClosesTheOpenScreen() {
        MainActivity main = loggedIn();
        ListView list = waitForList(main, "properties");
        tapRow(list, 0);
        PropertyDetailActivity detail = next(main, PropertyDetailActivity.class);
        PropertyEditActivity editor = PropertyTest.openEditor(detail);
        // The detail screen is paused because the editor covers it.
        instrumentation(detail).callActivityOnPause(detail);
        Backend.setBlocked(USER, true);
        // Resuming the editor while the user is blocked finishes it and sets the app-wide blocked
        // flag.
        resume(editor);
        waitFor("screen closed", editor::isFinishing);
        assertTrue(app().isBlocked);
        assertNull(app().login.application);
        instrumentation(detail).callActivityOnResume(detail); // the screen below comes back
        // The detail screen finishes on resume without any further backend call being awaited,
        // since the app-wide flag is already set. Main then returns to the login form.
        assertTrue(detail.isFinishing());
        resume(main);
        waitFor("login screen", () -> shown(main, R.id.btn_dologin));
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, main.getActionBar().getNavigationMode());
    }

    // ---------------------------------------------------------------- update check

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // A mandatory update to 2.10 against an app showing 2.5. The dialog only appears if
        // versions compare by their numeric parts: as plain text "2.10" sorts before "2.5", but 10
        // is greater than 5.
        Backend.setLatestVersion("2.10", true, "https://example.com/app.apk");
        start(MainActivity.class);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(str(R.string.STR_MandatoryUpdate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        // With Backend left at its defaults, the test waits for the login form and then settles,
        // so any late version answer would already have opened a dialog.
        MainActivity main = start(MainActivity.class);
        waitFor("login form", () -> shown(main, R.id.btn_dologin));
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
