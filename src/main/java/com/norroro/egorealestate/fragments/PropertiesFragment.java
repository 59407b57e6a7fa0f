/*
 * Lists properties in a ListView backed by PropertyListItemAdapter and opens the property detail
 * screen when a row is tapped. MainActivity supplies pages through setPropertyList with a total
 * count, and a load-more row asks MainActivity for the next page. Detail results return through
 * onActivityResult, where a delete refreshes and a save refreshes and syncs. The list joins the
 * application's shared pull-to-refresh attacher in onStart.
 */
package com.norroro.egorealestate.fragments;

import android.app.Fragment;
import android.content.Context;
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
import com.norroro.egorealestate.PropertyDetailActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.adapters.PropertyListItemAdapter;

import java.util.ArrayList;

public class PropertiesFragment extends Fragment {
    /**
     * Set in onCreate and used later by the adapter and by onStart.
     */
    private Context _context = null;
    private TheApplication _theApp = null;

    public PropertiesFragment() {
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
        ListView propertyList = (ListView) rootView.findViewById(R.id.object_list);
        if (propertyList != null) {
            propertyList.setAdapter(new PropertyListItemAdapter(getActivity(),_context));
            propertyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter's row id is the property id or LOAD_MORE_ID; didSelectProperty
                    // tells the two apart.
                    didSelectProperty((int)id);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookup uses this fragment's own view, so it gets this list and not one from a
        // section still attached.
        View scrollView = getView().findViewById(R.id.object_list);
        if (_theApp.pullToRefreshAttacher != null && scrollView != null) {
            // Without a shared attacher the list still works but cannot be pulled to refresh.
            _theApp.pullToRefreshAttacher.addRefreshableView(scrollView, (MainActivity)getActivity());
        }
    }


    /**
     * Request ACTIVITY_PROPERTY_DETAIL differs from the persons screen's ACTIVITY_PERSON_DETAIL. INTENT_RESULT_DELETED only refreshes; INTENT_RESULT_SAVED
     * refreshes and then syncs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the property detail screen
        if (requestCode == Constants.ACTIVITY_PROPERTY_DETAIL) {
            if (resultCode == Constants.INTENT_RESULT_DELETED) {
                ((MainActivity)getActivity()).forceRefresh();
            } else if (resultCode == Constants.INTENT_RESULT_SAVED) {
                ((MainActivity)getActivity()).forceRefresh();
                ((MainActivity)getActivity()).runSync();
            }
        }
    }


    /**
     * Returns quietly before the view exists. For example, 30 properties out of 30 adds no
     * load-more row, while 30 out of 90 adds one.
     */
    public void setPropertyList(ArrayList<Object> properties, int totalCount) {
        ListView propertyList = getView() != null ? (ListView) getView().findViewById(R.id.object_list) : null;
        if (propertyList != null) {
            // An empty or null page hides the list and shows a toast but leaves the adapter's old
            // rows in place.
            if (properties != null && properties.size() > 0) {
                propertyList.setVisibility(View.VISIBLE);
                PropertyListItemAdapter adapter = (PropertyListItemAdapter) propertyList.getAdapter();
                if (adapter != null) adapter.setPropertyListAndRefresh(properties);
                if (properties.size() < totalCount) adapter.addLoadMore();
            } else {
                propertyList.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), R.string.STR_NoPropertiesFound, Toast.LENGTH_LONG).show();
            }
        }
    }


    public void openDetails(int propertyId) {
        Intent detail = new Intent(getActivity().getApplicationContext(), PropertyDetailActivity.class);
        // An id of 0 sends no id extra at all, which opens the detail screen for a new property.
        if (propertyId != 0) detail.putExtra("IntentExtraPropertyId", propertyId);
        // With CLEAR_TOP, if a PropertyDetailActivity is already in the task, the activities above
        // it are closed instead of a second copy being stacked.
        detail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(detail, Constants.ACTIVITY_PROPERTY_DETAIL);
        // A zero animation on both sides opens the screen with no transition.
        getActivity().overridePendingTransition(0, 0);
    }


    private void didSelectProperty(int propertyId) {
        // Special id of the "load more" list item
        if (propertyId == Constants.LOAD_MORE_ID) {
            ((MainActivity)getActivity()).loadNextPageOfResults();
        } else {
            openDetails(propertyId);
        }
    }
}
