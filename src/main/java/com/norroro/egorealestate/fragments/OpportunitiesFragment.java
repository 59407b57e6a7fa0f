/*
 * Lists opportunities and routes taps, like the other list fragments. Callers pass a page and a
 * total count to setOpportunityList, which adds a load-more row while more remain. Tapping that
 * row asks MainActivity for the next page, and other rows open the opportunity detail screen for a
 * result. A delete result refreshes the list, and a save refreshes and syncs. onStart adds the
 * list to the application's shared pull-to-refresh attacher.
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
import com.norroro.egorealestate.OpportunityDetailActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.adapters.OpportunityListItemAdapter;

import java.util.ArrayList;

public class OpportunitiesFragment extends Fragment 
{
	private Context _context = null;
	private TheApplication _theApp = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		_theApp = (TheApplication)getActivity().getApplication();
		_context = getActivity();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_object_list, container, false);
		ListView list = (ListView)rootView.findViewById(R.id.object_list);
		
		if (list != null)
		{
			// This is the adapter setOpportunityList later gets from the list, so it must be set
			// here.
			OpportunityListItemAdapter adapter = new OpportunityListItemAdapter(getActivity(), _context);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick (AdapterView<?> parent, View v, int position, long id) 
				{
					// The row id carries the opportunity id; the load-more row is recognised by
					// its id in didSelectOpportunity.
					didSelectOpportunity((int)id);
				}
			});
		}

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
	     // Found in this fragment's own view, as the list of the section it replaces may still be
	     // attached. It is registered only when an attacher exists.
	     View theView = getView().findViewById(R.id.object_list);
		 if ((_theApp.pullToRefreshAttacher != null) && (theView != null))
		 {
			 // Set the scrolling view in the PullToRefreshAttacher instance
	         _theApp.pullToRefreshAttacher.addRefreshableView(theView, (MainActivity)getActivity());
		 }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result from the opportunity detail activity
		if (requestCode == Constants.ACTIVITY_OPPORTUNITY_DETAIL)
		{
			// Any other result code leaves the list as it is.
			if (resultCode == Constants.INTENT_RESULT_DELETED)
			{
				((MainActivity)getActivity()).forceRefresh();
			}
			else if (resultCode == Constants.INTENT_RESULT_SAVED)
			{
				((MainActivity)getActivity()).forceRefresh();
				((MainActivity)getActivity()).runSync();
			}
		}
	}
	
	/**
	 * Works only once the view exists. Example: 25 opportunities with totalCount 60 adds a
	 * load-more row after them. A null or empty list hides the list and shows a toast.
	 */
	public void setOpportunityList (ArrayList<Object> opportunityList, int totalCount)
	{
		ListView list = (getView() != null) ? (ListView)getView().findViewById(R.id.object_list) : null;
		if (list != null)
		{
			if (opportunityList != null && opportunityList.size() > 0)
			{
				list.setVisibility(View.VISIBLE);
				
				OpportunityListItemAdapter adapter = (OpportunityListItemAdapter)list.getAdapter();
				if (adapter != null)
					adapter.setOpportunityListAndRefresh(opportunityList);

				// Compares the number of items shown so far with the server's total.
				if (opportunityList.size() < totalCount)
				{
					adapter.addLoadMore();
				}
			}
			else
			{
				list.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), R.string.STR_NoOpportunitiesFound, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Called with the id of the tapped row.
	 */
	private void didSelectOpportunity (int opportunityId)
	{
		// The "load more" item has a special id
		if (opportunityId == Constants.LOAD_MORE_ID)
		{
			((MainActivity)getActivity()).loadNextPageOfResults();
		}
		else
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), OpportunityDetailActivity.class);
			intent.putExtra("IntentExtraOpportunityId", opportunityId);
			// CLEAR_TOP brings an open detail screen to the front instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, Constants.ACTIVITY_OPPORTUNITY_DETAIL);
			// Both animations set to 0 turn off the transition.
			getActivity().overridePendingTransition(0, 0);
		}
	}
	

}
