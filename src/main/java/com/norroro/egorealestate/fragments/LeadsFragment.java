/*
 * Shows leads in a list view with the same flow as the other list fragments. Callers pass a page
 * of leads and the total count to setLeadList. Shorter pages get a load-more row, and tapping it
 * asks MainActivity for the next page. Other taps open the lead detail screen. Results coming back
 * from that screen are not handled here, so any refresh after an edit has to come from elsewhere.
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
import com.norroro.egorealestate.LeadDetailActivity;
import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.adapters.LeadListItemAdapter;

import java.util.ArrayList;

public class LeadsFragment extends Fragment 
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
			// This is the adapter setLeadList later retrieves from the list to load rows into.
			LeadListItemAdapter adapter = new LeadListItemAdapter(getActivity(), _context);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick (AdapterView<?> parent, View v, int position, long id) 
				{
					// Row ids hold lead ids; the load-more row's id is checked in didSelectLead.
					didSelectLead((int)id);
				}
			});
		}

		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	     // Needs the view made in onCreateView; the list is registered only when the application
	     // holds an attacher.
	     View theView = getView().findViewById(R.id.object_list);
		 if ((_theApp.pullToRefreshAttacher != null) && (theView != null))
		 {
			 // Set the scrolling view in the PullToRefreshAttacher instance
	         _theApp.pullToRefreshAttacher.addRefreshableView(theView, (MainActivity)getActivity());
		 }
	}

	/**
	 * Ignored while the view is absent. Example: 10 leads with totalCount 10 adds no load-more
	 * row, while 10 of 11 adds one. A null or empty list hides the list and shows a toast.
	 */
	public void setLeadList (ArrayList<Object> leadList, int totalCount)
	{
		ListView list = (getView() != null) ? (ListView)getView().findViewById(R.id.object_list) : null;
		if (list != null)
		{
			if (leadList != null && leadList.size() > 0)
			{
				list.setVisibility(View.VISIBLE);
				
				LeadListItemAdapter adapter = (LeadListItemAdapter)list.getAdapter();
				if (adapter != null)
					adapter.setLeadListAndRefresh(leadList);

				if (leadList.size() < totalCount)
				{
					adapter.addLoadMore();
				}
			}
			else
			{
				list.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), R.string.STR_NoLeadsFound, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void didSelectLead (int leadId)
	{
		// The "load more" item has a special id
		if (leadId == Constants.LOAD_MORE_ID)
		{
			((MainActivity)getActivity()).loadNextPageOfResults();
		}
		else
		{
	        Intent intent = new Intent(getActivity().getApplicationContext(), LeadDetailActivity.class);
	        intent.putExtra("IntentExtraLeadId", leadId);
	        // Unlike the event and opportunity screens, this one starts with NEW_TASK rather than
	        // CLEAR_TOP.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivityForResult(intent, Constants.ACTIVITY_LEAD_DETAIL);
	
	        // Disable the transition animation
	        getActivity().overridePendingTransition(0, 0);        
		}

	}
	

}
