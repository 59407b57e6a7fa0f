/*
 * Shows the notes of one parent object, filtered by note type and by free-text search, and opens a
 * detail screen for the row the user picks. onCreate reads the parent id, object type and note
 * type from intent extras, wires up the search box and the list, then calls getNotes. getNotes
 * sends the request to one worker, which reports back through onObjectListResults or
 * onObjectListFailed. A load-more row asks the worker for its next page instead of opening a note.
 * When a detail screen reports a save, the list reloads, and pressing home later tells the parent
 * screen to refresh.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.norroro.egorealestate.adapters.NoteListItemAdapter;
import com.norroro.egorealestate.classes.Note;
import com.norroro.egorealestate.workers.ObjectListWorker;

import java.util.ArrayList;

public class NoteListActivity extends ActivityWrapper implements ObjectListWorker.OnObjectListListener
{
	/**
	 * Filter values sent with every worker request; an _objectId of 0 means no parent object was
	 * given.
	 */
	private NoteType _noteType = null;
	private ObjectType _objectType = null;
	private int _objectId = 0;
	private String _freeText = "";
	
	private ObjectListWorker _worker = null;
	/**
	 * True from onCreate until the first worker callback, so that emptying the search text during
	 * setup does not start a second load.
	 */
	private Boolean _isStartup = false;
	/**
	 * Set once any detail screen reports a save; it decides what result home returns.
	 */
	private Boolean _shouldRefresh = false;
	/**
	 * False for system notes or when there is no parent; it clears the add menu and is passed on
	 * to the detail screen.
	 */
	private Boolean _canShowMenu = false;
	/**
	 * Null until onCreateOptionsMenu runs.
	 */
	private Menu _menu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_isStartup = true;
		
		setContentView(R.layout.activity_note_list);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// A missing extra gives 0, which later turns the menu off.
		_objectId = getIntent().getIntExtra("IntentExtraObjectId", 0);
		
		// Any code not matched below falls back to property, including a missing extra and
		// noteTypeNote's 6.
		int objType = getIntent().getIntExtra("IntentExtraObjectType", ObjectType.objectTypeProperty.getValue());
			
		if (objType == ObjectType.objectTypeEvent.getValue()) 
		{
			_objectType = ObjectType.objectTypeEvent;
		}
		else if (objType == ObjectType.objectTypeLead.getValue())
		{
			_objectType = ObjectType.objectTypeLead;
		}
		else if (objType == ObjectType.objectTypeOpportunity.getValue())
		{
			_objectType = ObjectType.objectTypeOpportunity;
		}
		else if (objType == ObjectType.objectTypePerson.getValue())
		{
			_objectType = ObjectType.objectTypePerson;
		}
		else
		{
			_objectType = ObjectType.objectTypeProperty;
		}
		
		int noteType = getIntent().getIntExtra("IntentExtraNotesType", NoteType.noteTypeAll.getValue());
		
		// Codes with no branch here, such as log (3) or voice (4), fall through to "all".
		if (noteType == NoteType.noteTypeSystem.getValue()) 
		{
			_canShowMenu = false;
			_noteType = NoteType.noteTypeSystem;
			setTitle(R.string.STR_SysNotes);
		}
		else if (noteType == NoteType.noteTypeUser.getValue())
		{
			_canShowMenu = true;
			_noteType = NoteType.noteTypeUser;
			setTitle(R.string.STR_UserNotes);
		}
		else
		{
			_canShowMenu = true;
			_noteType = NoteType.noteTypeAll;
			setTitle(R.string.STR_AllNotes);
		}
		
		// No menu without a valid parent object
		if (_objectId <= 0)
		{
			_canShowMenu = false;
		}
		
		// onCreateOptionsMenu repeats this check, which covers a menu created after this point.
		if (_menu != null && _canShowMenu == false)
		{
			_menu.clear();
		}
		
		final SearchView searchView = (SearchView) findViewById(R.id.search_freetext);
	    if (searchView != null) 
	    {
	        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
	        {
	        	public boolean onQueryTextSubmit(String query) 
	        	{
	        		// Submitting stores the query, clears focus from the search box and reloads
	        		// the list.
	        		_freeText = query;
	        		searchView.clearFocus();
	        		getNotes();
	        		return true;
	            }
	        	
	        	public boolean onQueryTextChange(String newText)
	        	{
	        		// Clearing the text reloads the unfiltered list, while other edits only store
	        		// the text until submit; returning false leaves the default handling to the
	        		// SearchView.
	        		_freeText = newText;
	        		
	        		if (_freeText.isEmpty() && !_isStartup)
	        		{
	        			getNotes();
	        		}
	                
	        		return false;
	            }
	        });
	        
	        // Runs while _isStartup is true, so the empty text here does not trigger a load next
	        // to the one at the end of onCreate.
	        searchView.setQuery(_freeText, false);
	        searchView.clearFocus();
	        
	    }
		
	    ListView listView = (ListView) findViewById(R.id.note_list);
	    View dividerTop = (View) findViewById(R.id.divider_top);
	    View dividerBottom = (View) findViewById(R.id.divider_bottom);
	    
	    if (listView != null && dividerTop != null && dividerBottom != null) 
	    {
	        listView.setAdapter(new NoteListItemAdapter(this));
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	        	
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
				{
					// The row may be the load-more placeholder; openNote tells the two apart.
					final Note note = (Note) parent.getItemAtPosition(position);
					openNote(note);
				}
	        	
			});
	        
	        // Hidden until results arrive; onObjectListResults shows it again.
	        listView.setVisibility(View.INVISIBLE);
	        dividerTop.setVisibility(View.INVISIBLE);
	        dividerBottom.setVisibility(View.INVISIBLE);
	        
	    }
	    
		getNotes();
		
		// For a create request, a blank note opens straight away while the list loads behind it.
		Boolean isNew = getIntent().getBooleanExtra("IntentExtraNoteIsCreateNew", false);
		
		if (isNew == true)
		{
			Note newNote = new Note();
			openNote(newNote);
		}
		
	}

	@Override
	public void onResume () 
	{
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_note_list, menu);
		_menu = menu;
		
		// Removes the inflated add item when adding is not allowed.
		if (!_canShowMenu && _menu != null)
		{
			_menu.clear();
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		
		boolean handled = true;
		
		switch (itemId)
		{
			case android.R.id.home:
				// Home returns INTENT_RESULT_SAVED if any note was saved during this visit, so the
				// caller reloads its own list.
				if (_shouldRefresh == true) 
				{
					// Tell the parent screen to refresh its list
					setResult(Constants.INTENT_RESULT_SAVED);
				} 
				else
				{
					setResult(RESULT_OK);
				}
				finish();
				break;
	
			case R.id.action_add:
				final Note note = new Note();
				openNote(note);
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Came back from note detail screen
		if (requestCode == Constants.ACTIVITY_NOTE_DETAIL)
		{
			// Something changed and we need to refresh the list
			if (resultCode == Constants.INTENT_RESULT_SAVED)
			{
				_shouldRefresh = true;
				getNotes();
			}
			// Nothing changed and we need to still stay on list screen
			else if (resultCode == Constants.INTENT_RESULT_DELETED)
			{
				// A delete reloads the list but does not set _shouldRefresh.
				getNotes();
			}
			
		}
	}

	
	/**
	 * Shows the spinner and creates the worker only on the first call, reusing it afterwards so
	 * getNextPage runs on the same worker; each call sends the current filters.
	 */
	private void getNotes()
	{
		showWorking(true);
		
		if (_worker == null)
		{
			_worker = new ObjectListWorker();
			_worker.setListener(this, this);
		}
		
		_worker.getNotes(_noteType, _freeText, _objectType, _objectId);
	}
	
	private void openNote(Note note)
	{
		// Check if it is the special Load More note=LOAD_MORE_ID
		if (note != null && note.noteId == Constants.LOAD_MORE_ID)
		{
			showWorking(true);
			_worker.getNextPage();
		}
		// Pushed a note
		else if (note != null)
		{
			Intent intent = new Intent(getApplicationContext(), NoteDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent.putExtra("IntentExtraNoteId", note.noteId);
			// The detail screen gets the note as JSON plus its parent type, parent id and menu
			// permission, so it can apply the same rules.
			intent.putExtra("IntentExtraNote", note.getAsJson());
			intent.putExtra("IntentExtraNoteObjectType", _objectType.getValue());
			intent.putExtra("IntentExtraNoteObjectId", _objectId);
			intent.putExtra("IntentExtraNoteCanShowMenu", _canShowMenu);
			
			startActivityForResult(intent, Constants.ACTIVITY_NOTE_DETAIL);
			// Turns off the transition animation.
			overridePendingTransition(0,0);
		}
	}
	
	private void showWorking(Boolean isWorking)
	{
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress_working);
		
		if (progress != null)
		{
			// Uses GONE rather than INVISIBLE when idle.
			progress.setVisibility(isWorking ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onObjectListResults(ArrayList<Object> results, int totalCount)
	{
		if (_isStartup)
		{
			_isStartup = false;
		}
		
		showWorking(false);
		
		ListView listView = (ListView) findViewById(R.id.note_list);
		View dividerTop = (View) findViewById(R.id.divider_top);
	    View dividerBottom = (View) findViewById(R.id.divider_bottom);
		
		// Something was found
		if (_worker.getAllResults() != null && _worker.getAllResults().size() > 0)
		{
			if (listView != null && dividerTop != null && dividerBottom != null) 
			{
				listView.setVisibility(View.VISIBLE);
				dividerTop.setVisibility(View.VISIBLE);
				dividerBottom.setVisibility(View.VISIBLE);
				
				NoteListItemAdapter adapter = (NoteListItemAdapter) listView.getAdapter();
				
				if (adapter != null)
				{
					adapter.setNoteListAndRefresh(_worker.getAllResults());
				}
				
				// For example, 20 loaded out of 45 adds a load-more row; 45 out of 45 adds none.
				if (_worker.getAllResults().size() < totalCount)
				{
					adapter.addLoadMore();
				}
			}
			
		}
		// Empty results
		else
		{
			if (listView != null && dividerTop != null && dividerBottom != null) 
			{
				listView.setVisibility(View.INVISIBLE);
				dividerTop.setVisibility(View.INVISIBLE);
				dividerBottom.setVisibility(View.INVISIBLE);
				
				// The toast only appears when the list and both dividers were found.
				Toast.makeText(this, R.string.STR_NoNotesFound, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onObjectListComplete ()
	{
	}
	
	@Override
	public void onObjectListFailed (AppErrorCode error)
	{
		if (_isStartup)
		{
			_isStartup = false;
		}
		
		showWorking(false);
		
		// A failure hides the list as well, so rows from earlier results are no longer shown.
		Toast.makeText(this, R.string.STR_ErrorNotesList, Toast.LENGTH_LONG).show();
			
		ListView listView = (ListView) findViewById(R.id.note_list);
		View dividerTop = (View) findViewById(R.id.divider_top);
	    View dividerBottom = (View) findViewById(R.id.divider_bottom);
		
		if (listView != null && dividerTop != null && dividerBottom != null) 
		{
			listView.setVisibility(View.INVISIBLE);
			dividerTop.setVisibility(View.INVISIBLE);
			dividerBottom.setVisibility(View.INVISIBLE);
		}
	}
	
}
