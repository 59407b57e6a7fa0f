/*
 * Lists persons in a ListView backed by PersonListItemAdapter, opens the person detail screen on a
 * tap, and offers a menu to create a contact, create a company or import. MainActivity supplies
 * one page at a time through setPersonList together with a total count. When fewer rows are shown
 * than that total, the adapter adds a load-more row whose id sends the tap to
 * loadNextPageOfResults instead of a detail screen. Results from the detail screen come back
 * through onActivityResult and make MainActivity refresh, and also sync after a save. In onStart
 * the list is registered with the application's shared pull-to-refresh attacher.
 */
package com.norroro.egorealestate.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.PersonDetailActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.adapters.PersonListItemAdapter;

import java.util.ArrayList;

public class PersonsFragment extends Fragment {
    /**
     * Both are cached in onCreate; the adapter and the pull-to-refresh setup use them later.
     */
    private Context _context = null;
    private TheApplication _theApp = null;

    public PersonsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _theApp = (TheApplication)getActivity().getApplication();
        _context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_object_list, container, false);
        ListView personList = (ListView) rootView.findViewById(R.id.object_list);
        if (personList != null) {
            personList.setAdapter(new PersonListItemAdapter(getActivity(),_context));
            personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row id, not the position, carries the person id or LOAD_MORE_ID, so the
                    // adapter's ids decide what a tap does.
                    didSelectPerson((int) id);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is looked up in this fragment's own view, as the list of the section it
        // replaces may still be attached.
        View scrollView = getView().findViewById(R.id.object_list);
        if (_theApp.pullToRefreshAttacher != null && scrollView != null) {
            // The attacher is shared through TheApplication and may be null, in which case the
            // list gets no pull-to-refresh; MainActivity is passed along with the list.
            _theApp.pullToRefreshAttacher.addRefreshableView(scrollView, (MainActivity)getActivity());
        }
    }


    /**
     * Only results from openDetails (request ACTIVITY_PERSON_DETAIL) are handled. INTENT_RESULT_DELETED only refreshes; INTENT_RESULT_SAVED
     * refreshes and then syncs. Any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the person detail screen
        if (requestCode == Constants.ACTIVITY_PERSON_DETAIL) {
            if (resultCode == Constants.INTENT_RESULT_DELETED) {
                ((MainActivity)getActivity()).forceRefresh();
            } else if (resultCode == Constants.INTENT_RESULT_SAVED) {
                ((MainActivity)getActivity()).forceRefresh();
                ((MainActivity)getActivity()).runSync();
            }
        }
    }


    /**
     * Does nothing if the view does not exist yet. totalCount is the full number of matches, not
     * the size of this page.
     */
    public void setPersonList(ArrayList<Object> persons, int totalCount) {
        ListView personList = getView() != null ? (ListView) getView().findViewById(R.id.object_list) : null;
        if (personList != null) {
            // A null or empty page hides the list and shows a toast; the adapter keeps whatever
            // rows it had.
            if (persons != null && persons.size() > 0) {
                personList.setVisibility(View.VISIBLE);
                PersonListItemAdapter adapter = (PersonListItemAdapter) personList.getAdapter();
                if (adapter != null) adapter.setPersonListAndRefresh(persons);
                // For example, 20 persons with a total of 55 gives 20 < 55, so a load-more row is
                // added; 55 of 55 adds none.
                if (persons.size() < totalCount) adapter.addLoadMore();
            } else {
                personList.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), R.string.STR_NoContactsFound, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A personId of 0 means a new record, and only then are the company and import flags sent; for
     * an existing person they are ignored.
     */
    public void openDetails(int personId, Boolean isCompany, Boolean isImport) {
        Intent detail = new Intent(getActivity().getApplicationContext(), PersonDetailActivity.class);
        if (personId != 0) {
            // Open a person detail screen
            detail.putExtra("IntentExtraPersonId", personId);
        } else {
            // Open a new person detail screen
            detail.putExtra("IntentExtraPersonIsNewCompany", isCompany);
            detail.putExtra("IntentExtraPersonIsImport", isImport);
        }
        // The detail screen opens without a transition animation, and its result returns to
        // onActivityResult under ACTIVITY_PERSON_DETAIL.
        detail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(detail, Constants.ACTIVITY_PERSON_DETAIL);
        getActivity().overridePendingTransition(0, 0);
    }


    public void askCreateNew() {
        // The order of these items fixes the indexes used below: 0 is a new contact, 1 a new
        // company, 2 an import.
        CharSequence items[] = new CharSequence[] {getResources().getString(R.string.STR_NewContact),getResources().getString(R.string.STR_NewCompany),getResources().getString(R.string.STR_Import)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getText(R.string.STR_CreateContact));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openDetails(0,false,false);
                } else if (item == 1) {
                    openDetails(0,true,false);
                } else {
                    // Any index other than 0 or 1 is treated as an import.
                    openDetails(0,false,true);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void didSelectPerson(int personId) {
        // Special id of the "load more" list item
        if (personId == Constants.LOAD_MORE_ID) {
            ((MainActivity)getActivity()).loadNextPageOfResults();
        } else {
            // Existing persons always open with both flags false, because those flags only matter
            // for a new record.
            openDetails(personId,false,false);
        }
    }
}
