package com.norroro.egorealestate;

import static com.norroro.egorealestate.EventLeadOpportunityTest.EVENTS;
import static com.norroro.egorealestate.EventLeadOpportunityTest.OPPORTUNITIES;
import static com.norroro.egorealestate.EventLeadOpportunityTest.date;
import static com.norroro.egorealestate.EventLeadOpportunityTest.fromList;
import static com.norroro.egorealestate.EventLeadOpportunityTest.position;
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
        detail.findViewById(button).performClick();
        NoteListActivity list = next(detail, NoteListActivity.class);
        waitFor("notes loaded", () -> !shown(list, R.id.progress_working));
        return list;
    }

    static ListView rows(NoteListActivity list) {
        return (ListView) list.findViewById(R.id.note_list);
    }

    static View row(NoteListActivity list, int pos) {
        return rows(list).getAdapter().getView(pos, null, rows(list));
    }

    static String line1(NoteListActivity list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.txt_line1)).getText().toString();
    }

    /** Passes a finished child's result back to the screen that started it. */
    static void back(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(NoteEditActivity edit, String text) {
        EditText field = (EditText) edit.findViewById(R.id.edit_description);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static int fileRows(NoteDetailActivity note) {
        ViewGroup files = (ViewGroup) note.findViewById(R.id.layout_files);
        int n = 0;
        for (int i = 0; i < files.getChildCount(); i++) if (files.getChildAt(i) instanceof Button) n++;
        return n;
    }

    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static NoteDetailActivity openNote(NoteListActivity list, int noteId) {
        tapRow(list, R.id.note_list, noteId);
        return next(list, NoteDetailActivity.class);
    }

    @Test
    public void notesButtonsListTheNotesOfTheirTypeAndSearchFreeText() {
        MainActivity main = login();
        OpportunityDetailActivity opp = fromList(main, OPPORTUNITIES, 501, OpportunityDetailActivity.class);

        NoteListActivity all = notes(opp, R.id.btn_all_notes);
        assertEquals(all.getString(R.string.STR_AllNotes), all.getTitle().toString());
        assertEquals(2, rows(all).getAdapter().getCount());
        assertEquals(606, rows(all).getAdapter().getItemId(0));
        assertEquals("Client liked the flat, wants to see it again with her husband.", line1(all, 1));
        assertEquals(date("2024-06-16T18:00:00", false) + " " + all.getString(R.string.STR_By) + " Ann Silva",
                ((TextView) row(all, 1).findViewById(R.id.txt_line2)).getText().toString());

        SearchView search = (SearchView) all.findViewById(R.id.search_freetext);
        search.setQuery("HUSBAND", true);
        waitFor("search", () -> rows(all).getAdapter().getCount() == 1);
        assertEquals(605, rows(all).getAdapter().getItemId(0));
        search.setQuery("", false);
        waitFor("search cleared", () -> rows(all).getAdapter().getCount() == 2);

        NoteListActivity user = notes(opp, R.id.btn_user_notes);
        assertEquals(user.getString(R.string.STR_UserNotes), user.getTitle().toString());
        assertEquals(1, rows(user).getAdapter().getCount());
        assertEquals(605, rows(user).getAdapter().getItemId(0));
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
        assertFalse(shown(note, R.id.btn_delete)); // no local copy
        ViewGroup files = (ViewGroup) note.findViewById(R.id.layout_files);
        assertEquals(1, fileRows(note));
        Button file = (Button) files.getChildAt(1);
        assertEquals("note-604-plan.png", file.getText().toString());
        file.performClick();
        Intent view = shadowOf(note).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Backend.mediaBaseUrl() + "note-604-plan.png", view.getData().toString());
        assertTrue(menu(note).findItem(R.id.action_edit) != null);
    }

    @Test
    public void editedNoteShowsItsFilesOnceAndItsLocalCopyCanBeReverted() {
        MainActivity main = login();
        EventDetailActivity event = fromList(main, EVENTS, 301, EventDetailActivity.class);
        NoteListActivity list = notes(event, R.id.btn_all_notes);
        tapRow(list, R.id.note_list, 604);
        Intent detailIntent = shadowOf(list).peekNextStartedActivity();
        NoteDetailActivity note = next(list, NoteDetailActivity.class);

        shadowOf(note).clickMenuItem(R.id.action_edit);
        Intent editIntent = shadowOf(note).peekNextStartedActivity();
        NoteEditActivity edit = next(note, NoteEditActivity.class);
        assertEquals("Bring the floor plan.", ((EditText) edit.findViewById(R.id.edit_description)).getText().toString());
        type(edit, "");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertEquals(edit.getString(R.string.STR_FillInAllFields), toast());
        assertFalse(edit.isFinishing());
        type(edit, "Bring the floor plan and the keys.");
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertTrue(edit.isFinishing());
        back(note, editIntent, edit);

        assertEquals("Bring the floor plan and the keys.", text(note, R.id.txt_description_value));
        assertEquals(1, fileRows(note));
        Button revert = (Button) note.findViewById(R.id.btn_delete);
        assertTrue(revert.isShown());
        assertEquals(note.getString(R.string.STR_RevertChanges), revert.getText().toString());

        revert.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("note screen closes", note::isFinishing);
        assertEquals(9963792, shadowOf(note).getResultCode());
        assertEquals(0, Note.getNotesToSync(note, (TheApplication) note.getApplication()).size());
        back(list, detailIntent, note);
        waitFor("list reloaded", () -> !shown(list, R.id.progress_working));
        assertEquals(1, rows(list).getAdapter().getCount());
        assertEquals("Bring the floor plan.", line1(list, 0));
    }
}
