/*
 * Runs the first login screen. It fills the user and password fields with saved defaults and tries
 * an automatic login each time it resumes. From here the user can also log in by hand or open
 * password recovery. Each attempt builds a new LoginWorker with this fragment as listener, while
 * showWorking locks the form. Success calls MainActivity.didLogin. A request to choose an
 * application swaps in the LoginApplicationFragment kept on TheApplication, and failure restores
 * the form.
 */
package com.norroro.egorealestate.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norroro.egorealestate.AppErrorCode;
import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.RecoverPasswordActivity;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.egorealestate.classes.LoginInfo;
import com.norroro.egorealestate.workers.LoginWorker;
import com.norroro.egorealestate.workers.SettingsWorker;

import java.util.ArrayList;

public class LoginFragment extends Fragment implements LoginWorker.OnLoginListener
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
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		
		EditText txtUser = (EditText)rootView.findViewById(R.id.txt_user);
		if (txtUser != null)
		{
			// Saved defaults from SettingsWorker, which the automatic login in onResume relies on
			// as well.
			txtUser.setText(SettingsWorker.getDefaultLoginUser(_context));
		}

		EditText txtPass = (EditText)rootView.findViewById(R.id.txt_pass);
		if (txtPass != null)
		{
			txtPass.setText(SettingsWorker.getDefaultLoginPass(_context));
		}

		// Do login button
		Button btnDoLogin = (Button)rootView.findViewById(R.id.btn_dologin);
		if (btnDoLogin != null)
		{
			btnDoLogin.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					doLogin();
				}
			});
		}
		
		// Recover button
		Button btnRecover = (Button)rootView.findViewById(R.id.btn_recover);
		if (btnRecover != null)
		{
			btnRecover.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					recoverPassword();
				}
			});
		}
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Moves focus onto the dummy layout, away from the text fields.
		View dummyFocus = (View)getActivity().findViewById(R.id.dummy_focus_layout);
		if (dummyFocus != null)
		{
			dummyFocus.requestFocus();
		}

		// Do a login with the default user/pass
		showWorking();
		LoginWorker lw = new LoginWorker();
		lw.setListener(this, _context);
		lw.doAutoLogin();
	}
	
	private void doLogin()
	{
		// Make sure we have a user and password and if so pass them to the login worker method
		EditText txtUser = (EditText)this.getView().findViewById(R.id.txt_user);
		String user = txtUser.getText().toString();
		EditText txtPass = (EditText)this.getView().findViewById(R.id.txt_pass);
		String pass = txtPass.getText().toString();
		// Both fields must be non-empty, though they are not trimmed, so a value of only spaces is
		// still sent.
		if (!user.isEmpty() && !pass.isEmpty())
		{
			showWorking();
			LoginWorker lw = new LoginWorker();
			lw.setListener(this, _context);
			// Sends 0 as the application id; a real id is sent only from LoginApplicationFragment
			// after a choice.
			lw.doLogin(user, pass, 0, true);
		}
		else
    		Toast.makeText(_context, R.string.STR_NoUserPassMsg, Toast.LENGTH_SHORT).show();
	}
	
	private void showWorking()
	{
		EditText txtUser = (EditText)this.getView().findViewById(R.id.txt_user);
		if (txtUser != null)
		{
			txtUser.setEnabled(false);
		}

		EditText txtPass = (EditText)this.getView().findViewById(R.id.txt_pass);
		if (txtPass != null)
		{
			txtPass.setEnabled(false);
		}
		
		Button btnDoLogin = (Button)this.getView().findViewById(R.id.btn_dologin);
		if (btnDoLogin != null)
		{
			// The buttons are hidden rather than disabled, so the login cannot be sent twice while
			// it runs.
			btnDoLogin.setVisibility(View.GONE);
		}
		
		Button btnRecover = (Button)this.getView().findViewById(R.id.btn_recover);
		if (btnRecover != null)
		{
			btnRecover.setVisibility(View.GONE);
		}

		ProgressBar progressWorking =(ProgressBar)this.getView().findViewById(R.id.progress_working);
		if (progressWorking != null)
		{
			progressWorking.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideWorking()
	{
		EditText txtUser = (EditText)this.getView().findViewById(R.id.txt_user);
		if (txtUser != null)
		{
			txtUser.setEnabled(true);
		}

		EditText txtPass = (EditText)this.getView().findViewById(R.id.txt_pass);
		if (txtPass != null)
		{
			txtPass.setEnabled(true);
		}
		
		Button btnDoLogin = (Button)this.getView().findViewById(R.id.btn_dologin);
		if (btnDoLogin != null)
		{
			btnDoLogin.setVisibility(View.VISIBLE);
		}
		
		Button btnRecover = (Button)this.getView().findViewById(R.id.btn_recover);
		if (btnRecover != null)
		{
			btnRecover.setVisibility(View.VISIBLE);
		}

		ProgressBar progressWorking =(ProgressBar)this.getView().findViewById(R.id.progress_working);
		if (progressWorking != null)
		{
			// INVISIBLE, as in showWorking's counterpart, keeps the progress bar's layout space.
			progressWorking.setVisibility(View.INVISIBLE);
		}
	}

	private void recoverPassword() 
	{
        Intent intent = new Intent(getActivity().getApplicationContext(), RecoverPasswordActivity.class);
        // The recovery screen is started for a result, but this fragment handles no result from
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivityForResult(intent, Constants.ACTIVITY_RECOVER_PASSWORD);

        // Disable the transition animation between activities
        getActivity().overridePendingTransition(0, 0);        
	}

	//
	// OnLoginListener methods
	@Override
	public void onLoginCompleted() 
	{
		// Skipped once the fragment is detached from its activity.
		if (getActivity() != null)
			((MainActivity)getActivity()).didLogin();
	}

	@Override
	public void onLoginNeedsApplication(ArrayList<EgoApplication> applications, LoginInfo loginInfo) 
	{
		// Keep the application list fragment in the application instance
		if (_theApp.loginApplicationFragment == null)
			_theApp.loginApplicationFragment = new LoginApplicationFragment();

	    // The commit is scheduled, not run at once, so the SetApplications call below lands before
	    // the reused fragment builds its view.
	    getFragmentManager().beginTransaction().replace(R.id.fragment_container, _theApp.loginApplicationFragment).commit();		

	    ((LoginApplicationFragment)_theApp.loginApplicationFragment).SetApplications(applications, loginInfo);
	}

	@Override
	public void onLoginFailed(AppErrorCode error, boolean wasUserInitiated) 
	{
		// A manual attempt reports its error in a toast, while a failed automatic login only
		// clears the saved password from the field.
		if (wasUserInitiated)
		{
			if (error.equals(AppErrorCode.errorCodeUnauthorized))
				Toast.makeText(_context, R.string.STR_LoginInvalidMsg, Toast.LENGTH_LONG).show();
			else 
			    Toast.makeText(_context, R.string.STR_LoginErrorMsg, Toast.LENGTH_LONG).show();
		}
		else if (getView() != null)
		{
			// Clear the password field when the automatic login fails
			EditText txtPass = (EditText)getView().findViewById(R.id.txt_pass);
			if (txtPass != null)
				txtPass.setText("");
		}

		// Must run on every path that still has a view, or the fields stay disabled and the buttons hidden.
		if (getView() != null)
			hideWorking();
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
