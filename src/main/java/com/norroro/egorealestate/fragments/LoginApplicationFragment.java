/*
 * Runs the second login step, listing applications to pick from when a login needs one.
 * SetApplications must store the list and the LoginInfo before a row can be tapped. A tap writes
 * the chosen id into that LoginInfo and logs in again through a new LoginWorker, with this
 * fragment as listener. Success hands control to MainActivity.didLogin. Failure, or another
 * request to choose an application, shows a toast and swaps in a fresh LoginFragment. showWorking
 * and hideWorking swap the list for a progress bar while the call runs.
 */
package com.norroro.egorealestate.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.adapters.ApplicationListItemAdapter;
import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.egorealestate.classes.LoginInfo;
import com.norroro.egorealestate.workers.LoginWorker;

import java.util.ArrayList;

public class LoginApplicationFragment extends Fragment implements LoginWorker.OnLoginListener
{
	private Context _context = null;
	/**
	 * Kept so onCreateView can fill the adapter even when the data arrives before the view exists.
	 */
	private ArrayList<EgoApplication> _applications = null;
	/**
	 * Holds the user and password from the first login step; didSelectApplication changes it in
	 * place.
	 */
	private LoginInfo _loginInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		_context = getActivity();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_login_application, container, false);
		
		ListView list = (ListView)rootView.findViewById(R.id.application_list);
		if (list != null)
		{
			ApplicationListItemAdapter adapter = new ApplicationListItemAdapter(getActivity(), _context);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick (AdapterView<?> parent, View v, int position, long id) 
				{
					// The row id is used directly as the application id sent to the server.
					didSelectApplication((int)id);
				}
			});
			
			// If we already have the application list, set it in the adapter
			if (_applications != null && _applications.size() > 0)
			{
				ApplicationListItemAdapter adapter2 = (ApplicationListItemAdapter)list.getAdapter();
				if (adapter2 != null)
					adapter2.setApplicationListAndRefresh(_applications);
			}
		}

		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Only stores the data and never touches the view. LoginFragment commits the fragment swap
	 * before calling this, and because a commit runs later, onCreateView still finds the list
	 * here.
	 */
	public void SetApplications (ArrayList<EgoApplication> applications, LoginInfo loginInfo)
	{
		_applications = applications;
		_loginInfo = loginInfo;
	}
	
	private void didSelectApplication (int applicationId)
	{
		showWorking();
		// Changes the caller's LoginInfo object instead of a copy.
		_loginInfo.applicationId = applicationId;
		
		LoginWorker lw = new LoginWorker();
		lw.setListener(this, _context);
		lw.doLogin(_loginInfo.user, _loginInfo.pass, _loginInfo.applicationId, true);
	}
	
	private void goBack()
	{
 	    // A new LoginFragment runs an automatic login again in its onResume.
 	    LoginFragment nextFrag = new LoginFragment();
	    getFragmentManager().beginTransaction().replace(R.id.fragment_container, nextFrag).commit();		
	}
	
	
	private void showWorking()
	{
		ListView llApps = (ListView)this.getView().findViewById(R.id.application_list);
		if (llApps != null)
		{
			// GONE frees the list's space for the progress bar.
			llApps.setVisibility(View.GONE);
		}

		ProgressBar progressWorking =(ProgressBar)this.getView().findViewById(R.id.progress_working);
		if (progressWorking != null)
		{
			progressWorking.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideWorking()
	{
		ListView llApps = (ListView)this.getView().findViewById(R.id.application_list);
		if (llApps != null)
		{
			llApps.setVisibility(View.VISIBLE);
		}

		ProgressBar progressWorking =(ProgressBar)this.getView().findViewById(R.id.progress_working);
		if (progressWorking != null)
		{
			// Set to INVISIBLE rather than GONE, so the bar keeps its layout space.
			progressWorking.setVisibility(View.INVISIBLE);
		}
	}
	

	//
	// OnLoginListener methods
	@Override
	public void onLoginCompleted() 
	{
		// The login callback can arrive after the fragment has been detached, so there may be no
		// activity to notify.
		if (getActivity() == null)
			return;
		((MainActivity)getActivity()).didLogin();
	}

	@Override
	public void onLoginNeedsApplication(ArrayList<EgoApplication> applications, LoginInfo loginInfo) 
	{
		// hideWorking reads getView, so a detached fragment stops here.
		if (getView() == null)
			return;
		hideWorking();
		
		// Show the login error message and go back to the login page
		Toast.makeText(_context, R.string.STR_LoginErrorMsg, Toast.LENGTH_LONG).show();
		// Being asked to choose an application again at this step counts as an error.
		goBack();
	}

	@Override
	public void onLoginFailed(AppErrorCode error, boolean wasUserInitiated) 
	{
		if (getView() == null)
			return;
		hideWorking();
		
		// An unauthorized result gets the invalid-credentials message; every other code gets the
		// generic error.
		if (error.equals(AppErrorCode.errorCodeUnauthorized))
			Toast.makeText(_context, R.string.STR_LoginInvalidMsg, Toast.LENGTH_LONG).show();
		else 
		    Toast.makeText(_context, R.string.STR_LoginErrorMsg, Toast.LENGTH_LONG).show();
		
		goBack();
	}

	@Override
	public void onRecoverCompleted() 
	{
		// Not used here
	}

	@Override
	public void onRecoverFailed(AppErrorCode error) 
	{
		// Not used here
	}

}
