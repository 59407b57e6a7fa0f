/*
 * Edits the description of a note, either a new one built here or one passed in as JSON, and
 * returns the saved note as JSON. updateNote copies the field's text into _note and raises
 * _hasChanges. OK saves through createInDatabase when something changed and the description is not
 * empty. Cancel and back ask for confirmation before changes are discarded. The id, the change
 * flag, the object type and id, and the note JSON are kept across activity recreation through the
 * instance-state bundle.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Employee;
import com.norroro.egorealestate.classes.Note;
import com.norroro.jdframework.Utils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NoteEditActivity extends ActivityWrapper {

    private TheApplication _theApp = null;

    private int _noteId = 0;
    /**
     * Stays null until getObjectTypeFromId runs; onSaveInstanceState calls getValue on it.
     */
    private ObjectType _objectType = null;
    private int _objectId = 0;
    private Note _note = null;

    /**
     * Set only by updateNote and never cleared, so it stays true even if the text is later changed
     * back.
     */
    private Boolean _hasChanges = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);

        _theApp = (TheApplication) getApplication();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // On recreation a restored note makes initNote skip building one; JSON that fails to parse
        // leaves _note null, so a note is built again as on first launch.
        if (savedInstanceState != null) {
            _noteId = savedInstanceState.getInt("SavedInstanceNoteId", 0);
            _hasChanges = savedInstanceState.getBoolean("SavedInstanceHasChanges", false);
            getObjectTypeFromId(savedInstanceState.getInt("SavedInstanceNoteObjectType", 0));
            _objectId = savedInstanceState.getInt("SavedInstanceNoteObjectId", 0);
            String json = savedInstanceState.getString("SavedInstanceNoteJson", "");
            if ((json != null) && (!json.isEmpty())) {
                _note = new Note();
                try {
                    _note.initFromJson(new JSONObject(json), _theApp);
                }
                catch (Exception e) {
                    _note = null;
                }
            }
        }

        // A restored id takes precedence, so a new note keeps the temporary id it got on first
        // creation instead of getting another.
        if (_noteId == 0)
            _noteId = getIntent().getIntExtra("IntentExtraNoteId", 0);

        initNote();
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("SavedInstanceHasChanges", _hasChanges);
        savedInstanceState.putInt("SavedInstanceNoteId", _noteId);
        savedInstanceState.putInt("SavedInstanceNoteObjectType", _objectType.getValue());
        savedInstanceState.putInt("SavedInstanceNoteObjectId", _objectId);
        if (_note != null)
            savedInstanceState.putString("SavedInstanceNoteJson", _note.getAsJson());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Moving focus to the dummy layout keeps the description field from holding focus when the
        // screen resumes.
        View view = findViewById(R.id.dummy_focus_layout);
        if (view != null)
            view.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_edit, menu);
        return true;
    }

    @Override
    public void onBackPressed () {
        // Back goes through the same discard check as the cancel action.
        confirmCancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case R.id.action_cancel:
                confirmCancel();
                break;
            case R.id.action_ok:
                // Reads the field first so text that was never committed by focus loss or Done
                // still counts.
                updateNote();
                // With no changes, confirmCancel finds nothing to confirm and finishes with
                // RESULT_CANCELED.
                if (!_hasChanges)
                    confirmCancel();
                else {
                    // An empty description shows a toast and keeps the editor open.
                    if (canCommit()) {
                        // Success returns the note JSON that NoteDetailActivity parses; failure
                        // returns RESULT_CANCELED. The screen finishes either way.
                        if (_note.createInDatabase(this, _theApp, _objectType, _objectId)) {
                            Intent result = new Intent();
                            result.putExtra("IntentExtraNote", _note.getAsJson());
                            setResult(RESULT_OK, result);
                        }
                        else {
                            Toast.makeText(this, R.string.STR_ErrorSaving, Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                }
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    private void initNote () {
        if (_note == null) {
            _note = new Note();

            // A zero id means a new note: it gets a temporary id, the current time and the
            // logged-in user as its employee.
            if (_noteId == 0) {
                _note.noteId = Utils.getTempId();
                _note.creationDate = new Date();
                _note.employee = new Employee();
                _note.employee.securityUserId = _theApp.login.securityUserId;
                _note.employee.name = _theApp.login.securityUserName;
                // Kept in step with the note so onSaveInstanceState stores the temporary id.
                _noteId = _note.noteId;
            }
            else {
                try {
                    _note.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraNote")), _theApp);
                }
                catch (Exception e) {
                    Toast.makeText(this, R.string.STR_NoteEditError, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                    finish();
                    // Returning skips the field setup because the activity is already finishing.
                    return;
                }
            }
        }

        // Read again on every creation, including restores, because these values come only from
        // the intent.
        getObjectTypeFromId(getIntent().getIntExtra("IntentExtraNoteObjectType", 0));
        _objectId = getIntent().getIntExtra("IntentExtraNoteObjectId", 0);

        setTitle(R.string.STR_AddNote);

        updateFields();
    }

    /**
     * Puts the description into the field and wires focus loss and the Done action to
     * updateDescriptionText.
     */
    private void updateFields () {
        EditText editDescription = (EditText) findViewById(R.id.edit_description);
        if (editDescription != null) {
            editDescription.setText(_note.description);
            // The hint is set only when the field is empty.
            if (editDescription.getText().toString().isEmpty())
                editDescription.setHint(getResources().getString(R.string.STR_Description).toLowerCase(Locale.US));
            editDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange (View v, boolean hasFocus) {
                    if (!hasFocus)
                        updateDescriptionText();
                }
            });
            editDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        updateDescriptionText();
                    // Returning false leaves the action unconsumed, so the keyboard's default
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * Syncs the field first, then asks only when there are changes; otherwise it finishes at once.
     */
    private void confirmCancel () {
        updateNote();
        if ((_note != null) && (_hasChanges)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.STR_WillLooseChanges);
            builder.setTitle(R.string.STR_CancelEdit);
            builder.setPositiveButton(R.string.STR_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            // A null listener means No just closes the dialog and keeps editing.
            builder.setNegativeButton(R.string.STR_No, null);

            Dialog dialog = builder.create();
            dialog.show();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The field text is compared with the stored description. For example, "Call back" against a
     * field holding "Call back " differs, so the text is copied and the flag is set. If the field
     * is missing, the empty string is used.
     */
    private void updateNote () {
        String s = "";
        EditText edit = (EditText) findViewById(R.id.edit_description);
        if (edit != null)
            s = edit.getText().toString();
        if (!_note.description.equals(s)) {
            _note.description = s;
            _hasChanges = true;
        }
    }

    /**
     * The only rule is a non-empty description; whitespace alone passes, since the text is not
     * trimmed.
     */
    private boolean canCommit () {
        boolean retVal = true;

        if (_note.description.isEmpty()) {
            Toast.makeText(this, R.string.STR_FillInAllFields, Toast.LENGTH_LONG).show();
            retVal = false;
        }

        return retVal;
    }

    private void updateDescriptionText () {
        updateNote();
    }

    /**
     * Maps the stored or intent int back to an ObjectType by comparing enum values; any id that
     * matches none of the first five checks falls to objectTypeProperty.
     */
    private void getObjectTypeFromId (int objectTypeId) {
        if (objectTypeId == ObjectType.objectTypeEvent.getValue())
            _objectType = ObjectType.objectTypeEvent;
        else if (objectTypeId == ObjectType.objectTypeLead.getValue())
            _objectType = ObjectType.objectTypeLead;
        else if (objectTypeId == ObjectType.objectTypeNote.getValue())
            _objectType = ObjectType.objectTypeNote;
        else if (objectTypeId == ObjectType.objectTypeOpportunity.getValue())
            _objectType = ObjectType.objectTypeOpportunity;
        else if (objectTypeId == ObjectType.objectTypePerson.getValue())
            _objectType = ObjectType.objectTypePerson;
        else
            _objectType = ObjectType.objectTypeProperty;
    }
}
