/*
 * Shows events in a list view and routes taps on it. Callers push a page of events through
 * setEventList along with the total count. When fewer items than the total are shown, a load-more
 * row is appended, and tapping it asks the host MainActivity for the next page. Other rows open
 * the event detail screen for a result. A delete there refreshes the list, and a save also starts
 * a sync. In onStart the list is added to the application's shared pull-to-refresh attacher, with
 * the host MainActivity passed along.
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
import com.norroro.egorealestate.EventDetailActivity;
import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.adapters.EventListItemAdapter;

import java.util.ArrayList;

public class EventsFragment extends Fragment 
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
			// Created empty; setEventList later fetches this same adapter through list.getAdapter
			// to give it data.
			EventListItemAdapter adapter = new EventListItemAdapter(getActivity(), _context);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick (AdapterView<?> parent, View v, int position, long id) 
				{
					// The row id, not its position, carries the event id, narrowed from long to
					// int; the load-more row is told apart by its id.
					didSelectEvent((int)id);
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
	     // attached. It is registered for pull to refresh only when an attacher exists.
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
		// Result from the event detail activity
		if (requestCode == Constants.ACTIVITY_EVENT_DETAIL)
		{
			// Any other result code, such as a plain back press, leaves the list untouched.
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
	 * Does nothing while the fragment has no view, so a list delivered before onCreateView is
	 * dropped. Example: 20 events with totalCount 45 shows the 20 plus a load-more row; 45 of 45
	 * shows none. A null or empty list hides the list and shows a toast instead.
	 */
	public void setEventList (ArrayList<Object> eventList, int totalCount)
	{
		ListView list = (getView() != null) ? (ListView)getView().findViewById(R.id.object_list) : null;
		if (list != null)
		{
			if (eventList != null && eventList.size() > 0)
			{
				list.setVisibility(View.VISIBLE);
				
				EventListItemAdapter adapter = (EventListItemAdapter)list.getAdapter();
				if (adapter != null)
					adapter.setEventListAndRefresh(eventList);
				
				if (eventList.size() < totalCount)
				{
					adapter.addLoadMore();
				}
			}
			else
			{
				list.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), R.string.STR_NoEventsFound, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Gets the row id from the click listener set up in onCreateView.
	 */
	private void didSelectEvent (int eventId)
	{
		// The "load more" item has a special id
		if (eventId == Constants.LOAD_MORE_ID)
		{
			((MainActivity)getActivity()).loadNextPageOfResults();
		}
		else
		{
			Intent intent = new Intent(getActivity().getApplicationContext(), EventDetailActivity.class);
			intent.putExtra("IntentExtraEventId", eventId);
			// CLEAR_TOP reuses an existing detail screen in the stack instead of stacking a second
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, Constants.ACTIVITY_EVENT_DETAIL);
			// Passing 0 for both animations turns off the transition.
			getActivity().overridePendingTransition(0, 0);
		}
	}

}
