/*
 * Collects an email address and asks LoginWorker to start password recovery for it. The text field
 * is prefilled from SettingsWorker's default login user. While the request runs, the form is
 * locked and a progress bar is shown. The recover callbacks unlock the form and show a toast; on
 * success they also close the screen. The login callbacks are left empty because this screen only
 * starts a recovery.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.classes.EgoApplication;
import com.norroro.egorealestate.classes.LoginInfo;
import com.norroro.egorealestate.workers.LoginWorker;
import com.norroro.egorealestate.workers.SettingsWorker;

import java.util.ArrayList;

public class RecoverPasswordActivity extends ActivityWrapper implements LoginWorker.OnLoginListener {

    /**
     * Set both by the keyboard Done action and by recoverPassword, which reads the field again
     * before sending, so the field's current text is what gets sent.
     */
    private String _email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);

        setTitle(R.string.STR_RecoverPass);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        EditText txtUser = (EditText) findViewById(R.id.txt_user);
        if (txtUser != null) {
            txtUser.setText(SettingsWorker.getDefaultLoginUser(this));
            txtUser.setHint(R.string.STR_Email);
            txtUser.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false below marks the action as not consumed, so the keyboard's
                    // default Done behaviour still runs after the address is captured.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        _email = v.getText().toString();
                    }
                    return false;
                }
            });
        }

        Button btnRecover = (Button) findViewById(R.id.btn_recover);
        if (btnRecover != null) {
            btnRecover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recoverPassword();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recover_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId() ) {
            // The Up arrow and the cancel menu item both close the screen without sending
            // anything.
            case android.R.id.home:
            case R.id.action_cancel:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The button is set to GONE rather than disabled, so it cannot be tapped again while a request
     * is pending; hideWorking reverses each of these steps.
     */
    private void showWorking() {
        EditText txtUser = (EditText) findViewById(R.id.txt_user);
        if (txtUser != null) {
            txtUser.setEnabled(false);
        }

        Button btnRecover = (Button) findViewById(R.id.btn_recover);
        if (btnRecover != null) {
            btnRecover.setVisibility(View.GONE);
        }

        ProgressBar progressWorking = (ProgressBar) findViewById(R.id.progress_working);
        if (progressWorking != null) {
            progressWorking.setVisibility(View.VISIBLE);
        }
    }

    private void hideWorking() {
        EditText txtUser = (EditText) findViewById(R.id.txt_user);
        if (txtUser != null) {
            txtUser.setEnabled(true);
        }

        Button btnRecover = (Button) findViewById(R.id.btn_recover);
        if (btnRecover != null) {
            btnRecover.setVisibility(View.VISIBLE);
        }

        ProgressBar progressWorking = (ProgressBar) findViewById(R.id.progress_working);
        if (progressWorking != null) {
            // INVISIBLE keeps the bar's space in the layout, so the form does not shift when it is
            // hidden.
            progressWorking.setVisibility(View.INVISIBLE);
        }
    }

    private void recoverPassword() {
        EditText txtUser = (EditText) findViewById(R.id.txt_user);
        if (txtUser != null) {
            _email = txtUser.getText().toString();
        }

        // An empty field only shows a toast and sends no request; text made only of spaces is not
        // empty and passes this check.
        if (_email.isEmpty()) {
            android.widget.Toast.makeText(this, R.string.STR_RecoverNoEmailMsg, android.widget.Toast.LENGTH_LONG).show();
            return;
        }

        // The form is locked before the request starts; onRecoverCompleted or onRecoverFailed must
        // run to unlock it again.
        showWorking();

        LoginWorker worker = new LoginWorker();
        // This activity is registered with the worker, so the recover callbacks below receive the
        // outcome.
        worker.setListener(this, this);
        worker.doRecoverPassword(_email);
    }

    //region OnLoginListener
    @Override
    public void onLoginCompleted() {
    }

    /**
     * The login-only callbacks do nothing here, because this screen never starts a login.
     */
    @Override
    public void onLoginFailed(AppErrorCode error, boolean wasUserInitiated) {
    }

    @Override
    public void onLoginNeedsApplication(ArrayList<EgoApplication> applications, LoginInfo loginInfo) {
    }

    /**
     * On success the screen closes straight after the toast; hideWorking only matters if the
     * activity is still visible.
     */
    @Override
    public void onRecoverCompleted() {
        hideWorking();

        android.widget.Toast.makeText(this, R.string.STR_RecoverPassSuccess, android.widget.Toast.LENGTH_LONG).show();

        finish();

    }

    /**
     * On failure the form is unlocked so the user can edit the address and retry; the error code
     * is not shown.
     */
    @Override
    public void onRecoverFailed(AppErrorCode error) {
        hideWorking();

        android.widget.Toast.makeText(this, R.string.STR_RecoverPassError, android.widget.Toast.LENGTH_LONG).show();
    }
    //endregion
}
