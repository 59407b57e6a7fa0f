/*
 * Lets the user search companies as Person records through ObjectListWorker. The search is built
 * from the free text in a SearchView. Results fill a list adapter, which gains an extra "load
 * more" row while fewer results are loaded than the server's total. Tapping a company returns it
 * to the caller as JSON with RESULT_OK; the Up arrow returns RESULT_CANCELED. The worker is
 * created on the first search and reused afterwards, so paging and row selection read from the
 * same getAllResults list.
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

import com.norroro.egorealestate.adapters.CompanyListItemAdapter;
import com.norroro.egorealestate.classes.Person;
import com.norroro.egorealestate.workers.ObjectListWorker;

import java.util.ArrayList;

public class SearchCompanyActivity extends ActivityWrapper implements ObjectListWorker.OnObjectListListener {

    /**
     * Kept in step with the search box by the query listener below.
     */
    private String _freeText = "";
    /**
     * Stays null until doSearch runs; rows only appear after results arrive, so the click handlers
     * can rely on it being set.
     */
    private ObjectListWorker _worker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);

        setTitle(R.string.STR_Company);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.search_freetext);
        if (searchView != null) {

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    _freeText = query;
                    // Focus is dropped from the box before searching, so it no longer holds input
                    // focus while results load.
                    searchView.clearFocus();
                    doSearch();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    _freeText = newText;
                    // Returning false lets the SearchView keep its default handling of text
                    // changes.
                    return false;
                }
            });
            // Passing false fills the box without submitting, so no search starts when the screen
            // is created.
            searchView.setQuery(_freeText, false);
            searchView.clearFocus();
        }

        ListView companyList = (ListView) findViewById(R.id.company_list);
        if (companyList != null) {
            companyList.setAdapter(new CompanyListItemAdapter(this));
            companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id, not its position, is passed on; it is either a personId or
                    // Constants.LOAD_MORE_ID.
                    didSelectCompany((int) id);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The dummy layout takes focus so the search box does not grab it each time the screen
        // resumes.
        View dummyFocusView = findViewById(R.id.dummy_focus_layout);
        if (dummyFocusView != null) {
            dummyFocusView.requestFocus();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar only offers the Up arrow handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId() ) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                doClose();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void didSelectCompany(int companyId) {

        // LOAD_MORE_ID is the id of the "load more" row
        if (companyId != Constants.LOAD_MORE_ID) {
            // A linear scan for the matching personId; the first match closes the screen, and if
            // none matches nothing happens and the screen stays open.
            for (int i = 0; i < _worker.getAllResults().size(); i++) {
                Person company = (Person) _worker.getAllResults().get(i);
                if (company.personId == companyId) {
                    Intent intent = new Intent();
                    // The caller must read the result under this same extra key.
                    intent.putExtra("IntentExtraCompany", company.getAsJson());
                    setResult(RESULT_OK, intent);
                    doClose();
                    break;
                }
            }
        }
        else {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_working);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The next page is delivered to onObjectListResults, which rebuilds the whole list
            // from getAllResults.
            _worker.getNextPage();
        }
    }

    private void doClose() {
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0,0);
    }

    private void doSearch() {

        // Fall back to the box's text in case _freeText was not updated by the listener.
        if (_freeText.isEmpty()) {
            SearchView searchView = (SearchView) findViewById(R.id.search_freetext);
            if (searchView != null) {
                _freeText = searchView.getQuery().toString();
            }
        }
        if (_worker == null) {
            _worker = new ObjectListWorker();
            _worker.setListener(this, this);
        }

        // commence search
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_working);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Persons are searched with the searchAll filter; the null arguments leave out the
        // worker's other criteria.
        _worker.getObjects(ObjectType.objectTypePerson,
                _freeText, null, SearchType.searchAll, null);
    }

    //region OnObjectListListener

    @Override
    public void onObjectListResults(ArrayList<Object> list, int totalCount) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_working);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        ListView companyList = (ListView) findViewById(R.id.company_list);
        if (companyList != null) {
            // The adapter is refilled with every result loaded so far, not just the newest page.
            if (_worker.getAllResults() != null && _worker.getAllResults().size() > 0) {
                companyList.setVisibility(View.VISIBLE);
                CompanyListItemAdapter adapter = (CompanyListItemAdapter) companyList.getAdapter();
                if (adapter != null) {
                    adapter.setCompanyListAndRefresh(_worker.getAllResults());
                }
                // For example, with 20 results loaded and a totalCount of 45, a "load more" row is
                // added; once all 45 are loaded, none is added.
                if (_worker.getAllResults().size() < totalCount) {
                    adapter.addLoadMore();
                }
            }
            else {
                // With no results the list is hidden and a toast explains why.
                companyList.setVisibility(View.INVISIBLE);
                Toast.makeText(this, R.string.STR_NoCompaniesFound, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Nothing to do on completion; all UI updates happen in onObjectListResults and
     * onObjectListFailed.
     */
    @Override
    public void onObjectListComplete() {
    }

    @Override
    public void onObjectListFailed(AppErrorCode error) {
        // On failure only the spinner is hidden; any list already shown stays as it was.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_working);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(this, R.string.STR_ErrorCompanyList, Toast.LENGTH_LONG).show();
    }

    //endregion
}
