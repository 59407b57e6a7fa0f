/*
 * Robolectric tests that walk the note screens (list, detail, editor) opened from event and
 * opportunity detail screens, and check that new notes sync to the fake backend. Each helper
 * clicks a control, reads the started intent with peek(...) and then takes the child with
 * next(...). Results are handed back by hand through receiveResult, because nothing carries them
 * up on its own here. Two kinds of state are shared across steps: the fake backend, which
 * Backend.reset() can make refuse requests, and the app's store of local notes, which
 * Note.getNotesToSync reads. A note created in the editor stays local with a negative id until a
 * return to the main screen syncs it.
 */
package com.norroro.egorealestate;

import static com.norroro.egorealestate.EventLeadOpportunityTest.EVENTS;
import static com.norroro.egorealestate.EventLeadOpportunityTest.OPPORTUNITIES;
import static com.norroro.egorealestate.EventLeadOpportunityTest.date;
import static com.norroro.egorealestate.EventLeadOpportunityTest.fromList;
import static com.norroro.egorealestate.EventLeadOpportunityTest.open;
import static com.norroro.egorealestate.EventLeadOpportunityTest.section;
import static com.norroro.egorealestate.EventLeadOpportunityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norroro.egorealestate.classes.Note;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Note list, detail and editor, reached from the event and opportunity screens, and the sync of new notes. */
public class NotesTest extends AppTestBase {

    /** Taps a notes button of a detail screen and waits for the list's first answer. */
    static NoteListActivity notes(Activity detail, int button) {
        // For callers that don't need the list's starting intent: a throwaway one-slot array takes
        // it.
        return notes(detail, button, new Intent[1]);
    }

    /**
     * started is a one-slot out-parameter. Slot 0 receives the intent that started the list, so a
     * later up(...) or back(...) can deliver the list's result to the detail screen.
     */
    static NoteListActivity notes(Activity detail, int button, Intent[] started) {
        detail.findViewById(button).performClick();
        // peek leaves the intent queued, so it has to be read before next(...) takes the child
        // started from the same screen.
        started[0] = peek(detail);
        NoteListActivity list = next(detail, NoteListActivity.class);
        // The list loads in the background. The progress view going hidden marks its first answer,
        // whether that is rows or an error, so this also returns on the failure path.
        waitFor("notes loaded", () -> !shown(list, R.id.progress_working));
        return list;
    }

    static ListView rows(NoteListActivity list) {
        return (ListView) list.findViewById(R.id.note_list);
    }

    static View row(NoteListActivity list, int pos) {
        // Builds a fresh row view straight from the adapter, with no recycled view, so the texts
        // read match the adapter's current data even if the ListView has not laid itself out.
        return rows(list).getAdapter().getView(pos, null, rows(list));
    }

    /**
     * pos is an adapter position, not a note id. The first row of a list is position 0.
     */
    static String line1(NoteListActivity list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.txt_line1)).getText().toString();
    }

    /** Passes a finished child's result back to the screen that started it. */
    static void back(Activity parent, Intent started, Activity child) {
        // Code and data come from the child's shadow as the child set them before finishing.
        // Without this call the parent's onActivityResult never runs.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(NoteEditActivity edit, String text) {
        EditText field = (EditText) edit.findViewById(R.id.edit_description);
        field.setText(text);
        // Acts like the keyboard's Done key, so whatever the editor does on that action runs as it
        // would for a user.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static int fileRows(NoteDetailActivity note) {
        ViewGroup files = (ViewGroup) note.findViewById(R.id.layout_files);
        int n = 0;
        // Only Button children count, so any other child of layout_files is skipped. The detail
        // test finds its single file button at index 1, not 0.
        for (int i = 0; i < files.getChildCount(); i++) if (files.getChildAt(i) instanceof Button) n++;
        return n;
    }

    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // The activity fills a blank RoboMenu itself, so tests can check which actions it offers,
        // such as action_add being absent on the system-notes list.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static Intent peek(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** On a note list: action_add, type the text in the editor and OK; returns the note screen and the intent that started it. */
    static NoteDetailActivity addNote(NoteListActivity list, String text, Intent[] started) {
        // Adding starts the note screen, and that screen starts the editor on its own. That is why
        // there are two peek/next pairs before typing.
        shadowOf(list).clickMenuItem(R.id.action_add);
        started[0] = peek(list);
        NoteDetailActivity note = next(list, NoteDetailActivity.class);
        Intent editIntent = peek(note);
        NoteEditActivity edit = next(note, NoteEditActivity.class);
        type(edit, text);
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        // The editor's result returns to the note screen, which then shows the typed text. The
        // screen itself is left open for the caller.
        back(note, editIntent, edit);
        return note;
    }

    /** Up from a child screen: its result goes back to the parent. */
    static void up(Activity parent, Intent started, Activity child) {
        // android.R.id.home is the action bar's Up item. It finishes the child with a result,
        // which is then delivered to the parent.
        shadowOf(child).clickMenuItem(android.R.id.home);
        back(parent, started, child);
    }

    static void waitForSync(MainActivity main) {
        // Polls until the app's store lists no note still waiting for the backend.
        waitFor("sync", () -> Note.getNotesToSync(main, (TheApplication) main.getApplication()).isEmpty());
    }

    static NoteDetailActivity openNote(NoteListActivity list, int noteId) {
        // Taps the row whose item id is noteId in note_list, then takes the note screen it starts.
        tapRow(list, R.id.note_list, noteId);
        return next(list, NoteDetailActivity.class);
    }

    @Test
    public void notesButtonsListTheNotesOfTheirTypeAndSearchFreeText() {
        MainActivity main = login();
        // Opportunity 501 of the fake backend holds two notes, per the asserts below: 605, a user
        // note, and 606, a system note.
        OpportunityDetailActivity opp = fromList(main, OPPORTUNITIES, 501, OpportunityDetailActivity.class);

        NoteListActivity all = notes(opp, R.id.btn_all_notes);
        assertEquals(all.getString(R.string.STR_AllNotes), all.getTitle().toString());
        assertEquals(2, rows(all).getAdapter().getCount());
        // In the all-notes list, 606 comes first, so row 1 holds 605's text.
        assertEquals(606, rows(all).getAdapter().getItemId(0));
        assertEquals("Client liked the flat, wants to see it again with her husband.", line1(all, 1));
        // The second line joins the note's date, the "by" string and the author's name with single
        // spaces.
        assertEquals(date("2024-06-16T18:00:00", false) + " " + all.getString(R.string.STR_By) + " Ann Silva",
                ((TextView) row(all, 1).findViewById(R.id.txt_line2)).getText().toString());

        SearchView search = (SearchView) all.findViewById(R.id.search_freetext);
        // The query is submitted. "HUSBAND" in upper case still matches 605's "husband", so the
        // free-text search ignores case.
        search.setQuery("HUSBAND", true);
        waitFor("search", () -> rows(all).getAdapter().getCount() == 1);
        assertEquals(605, rows(all).getAdapter().getItemId(0));
        // An empty query, not submitted, is enough to bring both rows back.
        search.setQuery("", false);
        waitFor("search cleared", () -> rows(all).getAdapter().getCount() == 2);

        NoteListActivity user = notes(opp, R.id.btn_user_notes);
        assertEquals(user.getString(R.string.STR_UserNotes), user.getTitle().toString());
        assertEquals(1, rows(user).getAdapter().getCount());
        assertEquals(605, rows(user).getAdapter().getItemId(0));
        // Only the user-notes list offers action_add. The system list checked below has none.
        assertTrue(menu(user).findItem(R.id.action_add) != null);

        NoteListActivity system = notes(opp, R.id.btn_sys_notes);
        assertEquals(system.getString(R.string.STR_SysNotes), system.getTitle().toString());
        assertEquals(1, rows(system).getAdapter().getCount());
        assertEquals(606, rows(system).getAdapter().getItemId(0));
        assertNull(menu(system).findItem(R.id.action_add));
    }

    @Test
    public void noteListFailureShowsTheErrorAndHidesTheList() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 301, EventDetailActivity.class);
        Backend.reset(); // drops the session's token
        NoteListActivity list = notes(event, R.id.btn_all_notes);
        // The failed load is reported with a toast, and the list view stays hidden rather than
        // showing empty.
        assertEquals(list.getString(R.string.STR_ErrorNotesList), toast());
        assertFalse(shown(list, R.id.note_list));
    }

    @Test
    public void noteDetailShowsTheNoteAndOpensItsFile() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 301, EventDetailActivity.class);
        NoteListActivity list = notes(event, R.id.btn_all_notes);
        NoteDetailActivity note = openNote(list, 604);

        assertEquals("Bring the floor plan.", text(note, R.id.txt_description_value));
        assertEquals(date("2024-06-15T09:05:00", false), text(note, R.id.txt_date_value));
        assertEquals("Ann Silva", text(note, R.id.txt_user_value));
        // A note's files are listed as buttons under layout_files. The one file of note 604 sits
        // at child index 1.
        assertFalse(shown(note, R.id.btn_delete)); // no local copy
        ViewGroup files = (ViewGroup) note.findViewById(R.id.layout_files);
        assertEquals(1, fileRows(note));
        Button file = (Button) files.getChildAt(1);
        assertEquals("note-604-plan.png", file.getText().toString());
        file.performClick();
        Intent view = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a file opens it with ACTION_VIEW at the backend's media base URL followed by the
        // file name.
        assertEquals(Backend.mediaBaseUrl() + "note-604-plan.png", view.getData().toString());
        assertTrue(menu(note).findItem(R.id.action_edit) != null);
    }

    @Test
    public void editedNoteShowsItsFilesOnceAndItsLocalCopyCanBeReverted() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 301, EventDetailActivity.class);
        NoteListActivity list = notes(event, R.id.btn_all_notes);
        tapRow(list, R.id.note_list, 604);
        // Kept so the note screen's final result (deleted) can be handed back to this list.
        Intent detailIntent = shadowOf(list).peekNextStartedActivity();
        NoteDetailActivity note = next(list, NoteDetailActivity.class);

        shadowOf(note).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(note).peekNextStartedActivity();
        NoteEditActivity edit = next(note, NoteEditActivity.class);
        assertEquals("Bring the floor plan.", ((EditText) edit.findViewById(R.id.edit_description)).getText().toString());
        // An empty description is refused with a toast, and the editor stays open.
        type(edit, "");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertEquals(edit.getString(R.string.STR_FillInAllFields), toast());
        assertFalse(edit.isFinishing());
        type(edit, "Bring the floor plan and the keys.");
        // The editor is recreated after typing. OK must still save the new text, so the typed
        // value survives the recreation.
        edit = rotated(edit);
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertTrue(edit.isFinishing());
        back(note, editIntent, edit);

        assertEquals("Bring the floor plan and the keys.", text(note, R.id.txt_description_value));
        // Still one file button after the edit: redrawing the note must not add its files a second
        // time.
        assertEquals(1, fileRows(note));
        Button revert = (Button) note.findViewById(R.id.btn_delete);
        assertTrue(revert.isShown());
        // With a local copy of a backend note, the delete button reads "revert changes" instead of
        // "delete note".
        assertEquals(note.getString(R.string.STR_RevertChanges), revert.getText().toString());

        revert.performClick();
        // Confirms the revert in the dialog it opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("note screen closes", note::isFinishing);
        assertEquals(Constants.INTENT_RESULT_DELETED, shadowOf(note).getResultCode());
        // Reverting drops the local copy, so nothing is left waiting to sync.
        assertEquals(0, Note.getNotesToSync(note, (TheApplication) note.getApplication()).size());
        back(list, detailIntent, note);
        waitFor("list reloaded", () -> !shown(list, R.id.progress_working));
        assertEquals(1, rows(list).getAdapter().getCount());
        // The reloaded list shows the backend's unchanged text again, as one row.
        assertEquals("Bring the floor plan.", line1(list, 0));
    }

    @Test
    public void newNoteIsListedFirstThenSyncedWithSaveNoteAndListedFromTheBackend() {
        MainActivity main = login();
        section(main, OPPORTUNITIES);
        tapRow(main, R.id.object_list, 501);
        // Kept so Up from the opportunity can return its result to the main screen, which then
        // syncs.
        Intent oppIntent = peek(main);
        OpportunityDetailActivity opp = open(main, OpportunityDetailActivity.class);
        // btn_add_note opens the list, which opens a new note, which opens the editor, all with no
        // further taps.
        opp.findViewById(R.id.btn_add_note).performClick();
        Intent listIntent = peek(opp);
        NoteListActivity list = next(opp, NoteListActivity.class);
        Intent detailIntent = peek(list);
        NoteDetailActivity note = next(list, NoteDetailActivity.class);
        Intent editIntent = peek(note);
        NoteEditActivity edit = next(note, NoteEditActivity.class);
        type(edit, "Call her back on Monday");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        back(note, editIntent, edit);

        assertEquals("Call her back on Monday", text(note, R.id.txt_description_value));
        assertEquals("Ann Silva", text(note, R.id.txt_user_value));
        // A note that exists only locally offers "delete note" instead of "revert changes".
        assertEquals(note.getString(R.string.STR_DeleteNote), text(note, R.id.btn_delete));
        up(list, detailIntent, note);
        waitFor("list with the local note", () -> rows(list).getAdapter().getCount() == 2);
        // The unsynced local note has a negative id and is listed before the backend's note.
        assertTrue(rows(list).getAdapter().getItemId(0) < 0);
        assertEquals("Call her back on Monday", line1(list, 0));

        up(opp, listIntent, list);
        up(main, oppIntent, opp); // the opportunities list refreshes and syncs
        // Up from the opportunity refreshes the main list, and that refresh sends the pending note
        // with SaveNote.
        waitForSync(main);

        tapRow(main, R.id.object_list, 501);
        OpportunityDetailActivity again = open(main, OpportunityDetailActivity.class);
        NoteListActivity user = notes(again, R.id.btn_user_notes);
        assertEquals(2, rows(user).getAdapter().getCount());
        // After the sync the note comes back from the backend with a positive id and still comes
        // first.
        assertTrue(rows(user).getAdapter().getItemId(0) > 0);
        assertEquals("Call her back on Monday", line1(user, 0));
        // The second line ends with the author's name, as with notes that came from the backend.
        assertTrue(((TextView) row(user, 0).findViewById(R.id.txt_line2)).getText().toString().endsWith(" Ann Silva"));
    }

    @Test
    public void failedSyncKeepsTheLocalNote() {
        MainActivity main = login();
        section(main, EVENTS);
        tapRow(main, R.id.object_list, 302);
        Intent eventIntent = peek(main);
        EventDetailActivity event = open(main, EventDetailActivity.class);
        Intent[] listIntent = new Intent[1], started = new Intent[1];
        NoteListActivity list = notes(event, R.id.btn_user_notes, listIntent);
        // started[0] now holds the list-to-note intent, used by the Up that follows.
        NoteDetailActivity note = addNote(list, "Ask for the signed copy", started);
        up(list, started[0], note);
        Backend.reset(); // drops the session's token: SaveNote is refused
        // The Ups happen after the reset, so the sync triggered by the main screen fails.
        up(event, listIntent[0], list);
        up(main, eventIntent, event);

        // The failure is shown in an alert whose message is STR_SyncFailed.
        waitFor("sync failed alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.STR_SyncFailed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The refused note stays stored and pending, so a later sync can send it.
        assertEquals(1, Note.getNotesToSync(main, (TheApplication) main.getApplication()).size());
    }

    @Test
    public void noteListShowsTwentyAPageAndLoadsMore() {
        MainActivity main = login();
        section(main, EVENTS);
        tapRow(main, R.id.object_list, 301);
        Intent eventIntent = peek(main);
        EventDetailActivity event = open(main, EventDetailActivity.class);
        Intent[] listIntent = new Intent[1], started = new Intent[1];
        NoteListActivity list = notes(event, R.id.btn_user_notes, listIntent);
        // Twenty notes are added one after another. Only the last note screen is closed with Up,
        // and the earlier ones receive no result.
        for (int i = 1; i <= 20; i++) {
            NoteDetailActivity note = addNote(list, "Note number " + i, started);
            if (i == 20) up(list, started[0], note);
        }
        up(event, listIntent[0], list);
        up(main, eventIntent, event);
        waitForSync(main);

        tapRow(main, R.id.object_list, 301);
        NoteListActivity all = notes(open(main, EventDetailActivity.class), R.id.btn_all_notes);
        // 20 new notes plus the backend's 604 makes 21 notes. The first page shows 20 of them,
        // plus a load-more row at position 20, for 21 rows in all.
        assertEquals(21, rows(all).getAdapter().getCount());
        assertEquals(Constants.LOAD_MORE_ID, rows(all).getAdapter().getItemId(20));
        tapRow(all, R.id.note_list, Constants.LOAD_MORE_ID);
        // The second page brings in 604. The load-more row is replaced by it, so the count stays
        // at 21 with 604 at position 20.
        waitFor("second page", () -> position(rows(all), 604) >= 0);
        assertEquals(21, rows(all).getAdapter().getCount());
        assertEquals(604, rows(all).getAdapter().getItemId(20));
    }

    @Test
    public void cancellingANewNoteAsksFirstAndStoresNothing() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 302, EventDetailActivity.class);
        // The chain list, then note, then editor starts from one click. The list and note intents
        // aren't kept, because no result travels up in this test.
        event.findViewById(R.id.btn_add_note).performClick();
        NoteListActivity list = next(event, NoteListActivity.class);
        NoteDetailActivity note = next(list, NoteDetailActivity.class);
        Intent editIntent = peek(note);
        NoteEditActivity edit = next(note, NoteEditActivity.class);
        type(edit, "Half a thought");
        // Cancel after typing asks first, and the positive button confirms losing the text.
        shadowOf(edit).clickMenuItem(R.id.action_cancel);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.STR_WillLooseChanges), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("editor closes", edit::isFinishing);
        back(note, editIntent, edit);

        // A cancelled new note also closes its note screen, and nothing is stored for sync.
        assertTrue(note.isFinishing());
        assertEquals(0, Note.getNotesToSync(main, (TheApplication) main.getApplication()).size());
    }
}
