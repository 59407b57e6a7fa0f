/*
 * Implements every LoginWorker.OnLoginListener callback as an empty method, so a subclass can
 * override only the callbacks it needs. An instance used directly ignores all login and recovery
 * results.
 */
package com.norroro.egorealestate;

import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.egorealestate.classes.LoginInfo;
import com.norroro.egorealestate.workers.LoginWorker;

import java.util.ArrayList;

public class SimpleLoginListener implements LoginWorker.OnLoginListener {

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onLoginFailed(AppErrorCode error, boolean wasUserInitiated) {

    }

    @Override
    public void onLoginNeedsApplication(ArrayList<EgoApplication> applications, LoginInfo loginInfo) {

    }

    @Override
    public void onRecoverCompleted() {

    }

    @Override
    public void onRecoverFailed(AppErrorCode error) {

    }
}
