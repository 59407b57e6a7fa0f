/*
 * Shows one saved or pending note (description, creation date, author and attached files) and
 * passes editing to NoteEditActivity. An existing note arrives as JSON in the launching intent and
 * is parsed by initNote, then drawn by loadNote; a zero note id skips straight to the editor. Each
 * editor result comes back through onActivityResult, replaces _note and redraws it. When the
 * screen closes, the result code tells the caller whether a save or a delete happened. The edit
 * menu is shown only when the caller allows it and gives a positive object id.
 */
package com.norroro.egorealestate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Note;
import com.norroro.jdframework.Utils;

import org.json.JSONObject;

public class NoteDetailActivity extends ActivityWrapper {

    private TheApplication _theApp = null;

    /**
     * Note id and the object it belongs to, copied from the intent and handed on unchanged to the
     * editor.
     */
    private int _noteId = 0;
    private int _objectId = 0;
    private int _objectType = 0;
    /**
     * Replaced by a fresh Note after each successful edit, so no earlier field values carry over.
     */
    private Note _note = null;

    /**
     * Set once the editor returns a note; the home button uses it to pick the result code.
     */
    private Boolean _didEditNoteWithSave = false;

    private Boolean _canShowMenu = false;
    /**
     * Kept so the menu can be cleared, which is only possible once onCreateOptionsMenu has
     * supplied it.
     */
    private Menu _menu = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);

        setTitle(R.string.STR_Note);

        _theApp = (TheApplication) getApplication();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        _noteId = getIntent().getIntExtra("IntentExtraNoteId", 0);
        _objectId = getIntent().getIntExtra("IntentExtraNoteObjectId", 0);
        _objectType = getIntent().getIntExtra("IntentExtraNoteObjectType", 0);
        _canShowMenu = getIntent().getBooleanExtra("IntentExtraNoteCanShowMenu", false);
        // Without a parent object there is nothing to attach edits to, so the menu stays hidden
        // whatever the caller asked.
        if (_objectId <= 0)
            _canShowMenu = false;

        // A zero id means a new note: the editor opens at once, and cancelling there also closes
        // this screen.
        if (_noteId != 0) {
            initNote();
            loadNote();
            if (!_canShowMenu) {
                if (_menu != null)
                    _menu.clear();
            }
        }
        else
            openEditMode();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_detail, menu);
        _menu = menu;
        // Clearing drops the inflated items, including action_edit, leaving only the home button.
        if (!_canShowMenu) {
            if (_menu != null)
                _menu.clear();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // INTENT_RESULT_SAVED tells the caller a save happened from this screen. A plain RESULT_OK
                // means nothing was saved.
                if (_didEditNoteWithSave)
                    setResult(Constants.INTENT_RESULT_SAVED);
                else
                    setResult(RESULT_OK);
                finish();
                break;
            case R.id.action_edit:
                openEditMode();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // ACTIVITY_NOTE_EDIT is the request code passed in openEditMode; the two must stay equal.
        if (requestCode == Constants.ACTIVITY_NOTE_EDIT) {
            // Cancelling a new note leaves nothing to show, so this screen closes too; cancelling
            // an existing note keeps the current display.
            if (resultCode == RESULT_CANCELED) {
                if (_noteId == 0)
                    finish();
            }
            else if (resultCode == RESULT_OK) {
                if (data != null) {
                    String json = data.getStringExtra("IntentExtraNote");
                    // Only a non-empty JSON extra counts as a save.
                    if ((json != null) && (!json.isEmpty())) {
                        _didEditNoteWithSave = true;
                        try {
                            _note = new Note();
                            _note.initFromJson(new JSONObject(json), _theApp);
                            // A note that started with id 0 now carries its saved id, so a later
                            // cancel no longer finishes this screen and the next edit opens with
                            // that id.
                            _noteId = _note.noteId;
                            loadNote();
                        }
                        catch (Exception e) {
                            Toast.makeText(this, R.string.STR_NoteDetailError, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the note from the intent's JSON extra; any exception, such as malformed JSON, shows
     * an error and finishes with RESULT_CANCELED.
     */
    private void initNote () {
        if (_note == null)
            _note = new Note();

        try {
            _note.initFromJson(new JSONObject(getIntent().getStringExtra("IntentExtraNote")), _theApp);
        }
        catch (Exception e) {
            Toast.makeText(this, R.string.STR_NoteDetailError, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Runs on create and after every edit, so each section is rewritten rather than appended to.
     */
    private void loadNote () {
        if (_note == null) {
            Toast.makeText(this, R.string.STR_NoteDetailError, Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            // Each view is null-checked, so a layout without that view is skipped.
            TextView txtDesc = (TextView) findViewById(R.id.txt_description_value);
            if (txtDesc != null)
                txtDesc.setText(_note.description);

            TextView txtDate = (TextView) findViewById(R.id.txt_date_value);
            if (txtDate != null)
                txtDate.setText(Utils.getDateAsString(_note.creationDate, false, false));

            TextView txtUser = (TextView) findViewById(R.id.txt_user_value);
            if (txtUser != null) {
                // A note with no employee shows the not-available string.
                if (_note.employee != null)
                    txtUser.setText(_note.employee.name);
                else
                    txtUser.setText(getResources().getString(R.string.STR_NA));
            }

            LinearLayout layoutFiles = (LinearLayout) findViewById(R.id.layout_files);
            if (layoutFiles != null) {
                // Rows of an earlier load go first; the heading at index 0 stays.
                layoutFiles.removeViews(1, layoutFiles.getChildCount() - 1);
                if (_note.medias != null) {
                    for (Media media : _note.medias) {
                        Button btnFile = (Button) getLayoutInflater().inflate(R.layout.list_button, layoutFiles, false);
                        // The tag holds the media id, and the click handler reads it back as an
                        // Integer.
                        btnFile.setTag (media.mediaId);
                        btnFile.setText (media.fileName);
                        btnFile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_disclosure, 0);
                        btnFile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The lookup runs on the list held at click time, and every media
                                // whose id matches the tag is opened.
                                for (Media media : _note.medias) {
                                    if (media.mediaId == ((Integer) v.getTag())) {
                                        openFile(media.urlOriginal);
                                    }
                                }
                            }
                        });
                        layoutFiles.addView(btnFile);

                        View divider = getLayoutInflater().inflate(R.layout.divider, layoutFiles, false);
                        layoutFiles.addView(divider);
                    }
                }
                // The files section is hidden when there are no attachments.
                layoutFiles.setVisibility(_note.medias != null && _note.medias.size() > 0 ? View.VISIBLE : View.GONE);
            }

            Button btnDelete = (Button) findViewById(R.id.btn_delete);
            if (btnDelete != null) {
                // A positive note id gets the revert wording, any other id the delete wording;
                // confirmDelete uses the same test, and both paths end in deleteFromDatabase.
                if (_note.noteId > 0)
                    btnDelete.setText(R.string.STR_RevertChanges);
                else
                    btnDelete.setText(R.string.STR_DeleteNote);
                // The button is shown only while the note exists in the local database.
                btnDelete.setVisibility(!_note.existsInDatabase(this) ? View.GONE : View.VISIBLE);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
            }
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; the (0, 0) transition turns off the
     * switch animation.
     */
    private void openFile (String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fileUrl));
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Sends the ids and, when one is loaded, the note as JSON. The editor reads that JSON only for
     * a non-zero id, and the result returns to onActivityResult.
     */
    private void openEditMode () {
        Intent intent = new Intent(getApplicationContext(), NoteEditActivity.class);
        // CLEAR_TOP clears any activities above an editor instance that is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IntentExtraNoteId", _noteId);
        intent.putExtra("IntentExtraNoteObjectId", _objectId);
        intent.putExtra("IntentExtraNoteObjectType", _objectType);
        if (_note != null)
            intent.putExtra("IntentExtraNote", _note.getAsJson());
        startActivityForResult(intent, Constants.ACTIVITY_NOTE_EDIT);
        overridePendingTransition(0, 0);
    }

    /**
     * Wording follows the same positive-id test as loadNote; delete runs only from the positive
     * button, and Cancel just closes the dialog.
     */
    private void confirmDelete () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_note.noteId > 0 ? R.string.STR_RevertChangesConfirmMsg : R.string.STR_DeleteNoteConfirmMsg);
        builder.setTitle(_note.noteId > 0 ? R.string.STR_RevertChangesConfirmTitle : R.string.STR_DeleteNoteConfirmTitle);
        builder.setPositiveButton(_note.noteId > 0 ? R.string.STR_RevertChanges : R.string.STR_DeleteNote, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        builder.setNegativeButton(R.string.STR_Cancel, null);

        Dialog dialog = builder.create();
        dialog.show();
    }

    private void delete () {
        _note.deleteFromDatabase(this);
        // INTENT_RESULT_DELETED tells the caller the note was removed.
        setResult(Constants.INTENT_RESULT_DELETED);
        finish();
    }
}
