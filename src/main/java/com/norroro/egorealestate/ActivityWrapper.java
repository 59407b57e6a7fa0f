/*
 * Base screen for the app's activities. On pause it stores this instance's toString in the shared
 * application object. On resume, a blocked user's screen is finished. The server is asked through
 * LoginWorker.checkBlocked only when this same instance was the last one paused, using the stored
 * login email, default password and application id. A user-blocked error logs out, sets the
 * blocked flag and finishes the screen.
 */
package com.norroro.egorealestate;

import android.app.Activity;
import android.os.Bundle;

import com.norroro.egorealestate.workers.LoginWorker;
import com.norroro.egorealestate.workers.SettingsWorker;

public class ActivityWrapper extends Activity {

	
	/**
	 * Application object shared by every screen; holds lastActivity, isBlocked and login.
	 */
	private TheApplication _theApp;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_theApp = (TheApplication)getApplication();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		if(_theApp!=null){
			// Activity keeps Object's toString, which names this instance, so only the same
			// instance matches on resume.
			_theApp.lastActivity = toString();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// A blocked user closes every screen; the server is only asked again when resuming the
		// same activity that was last paused
		if((_theApp!=null) && !_theApp.isBlocked && (!_theApp.lastActivity.equals(this.toString()))){
			return;
		}

		if((_theApp!=null) && _theApp.isBlocked){ 
			finish();
		}
		
		if((_theApp!=null) && (_theApp.login != null) && _theApp.login.application!=null){
			LoginWorker loginWorker = new LoginWorker();
			// Only errorCodeUserBlocked acts; any other failure leaves the screen open.
			loginWorker.checkBlocked(_theApp.login.loginEmail, SettingsWorker.getDefaultLoginPass(this), _theApp.login.application.applicationId, this, _theApp, new SimpleLoginListener() {
				
				@Override
				public void onLoginFailed(AppErrorCode error, boolean wasUserInitiated) {
					if(error == AppErrorCode.errorCodeUserBlocked){
						LoginWorker.doLogout(false, _theApp, ActivityWrapper.this);
						_theApp.isBlocked = true;
						finish();
					}
				}
			});
		}
	}

}
