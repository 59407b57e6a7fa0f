/*
 * Shows the signed-in user, the agency name and the app version, offers two setting check boxes,
 * and lets the user end the session. The user and agency values come from the login object on
 * TheApplication, which onCreate caches with the host activity before onCreateView reads it. Each
 * check box starts from the value SettingsWorker returns and writes back through SettingsWorker on
 * every change. Logout asks for confirmation first, then calls LoginWorker and the host
 * MainActivity's didLogout.
 */
package com.norroro.egorealestate.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norroro.egorealestate.MainActivity;
import com.norroro.egorealestate.R;
import com.norroro.egorealestate.TheApplication;
import com.norroro.egorealestate.workers.LoginWorker;
import com.norroro.egorealestate.workers.SettingsWorker;

public class OptionsFragment extends Fragment {
    /**
     * Both are set in onCreate, which runs before onCreateView, so the view setup and the
     * listeners can rely on them.
     */
    private TheApplication _theApp = null;
    private Activity _activity = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _theApp = (TheApplication)getActivity().getApplication();
        _activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_options, container, false);

        // Username
        TextView txtUser = (TextView)rootView.findViewById(R.id.txt_user);
        if (txtUser != null) {
            if (_theApp.login != null) {
                txtUser.setText(_theApp.login.securityUserName);
            }
            // Testing the text after the optional setText covers both a missing login and an empty
            // user name, and either case shows STR_NA.
            if (txtUser.getText().toString().isEmpty()) txtUser.setText(R.string.STR_NA);
        }

        // Agency Name
        TextView txtAgency = (TextView)rootView.findViewById(R.id.txt_agency);
        if (txtAgency != null) {
            if (_theApp.login != null && _theApp.login.application != null) {
                // The agency name needs both the login and its application object; if either is
                // null the text stays empty and the next line puts STR_NA in its place.
                txtAgency.setText(_theApp.login.application.name);
            }
            if (txtAgency.getText().toString().isEmpty()) txtAgency.setText(R.string.STR_NA);
        }

        // Logout button
        Button btnLogout = (Button)rootView.findViewById(R.id.btn_logout);
        if (btnLogout != null) {
            btnLogout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doLogout();
                }
            });
        }

        // Save to gallery checkbox
        CheckBox checkSaveToGallery = (CheckBox)rootView.findViewById(R.id.check_save_in_gallery);
        if (checkSaveToGallery != null) {
            // The stored value is applied before the listener is attached, so loading it does not
            // trigger a write back to SettingsWorker.
            checkSaveToGallery.setChecked(SettingsWorker.getIsSaveImagesToGallery(getActivity()));
            checkSaveToGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the activity cached in onCreate as the context; the listener fires on
                    // every toggle, not only on a real change of the stored setting.
                    SettingsWorker.setIsSaveImagesToGallery(isChecked,_activity);
                }
            });
        }

        // Sync only on WiFi checkbox
        CheckBox checkSyncOnlyWifi = (CheckBox)rootView.findViewById(R.id.check_sync_only_wifi);
        if (checkSyncOnlyWifi != null) {
            checkSyncOnlyWifi.setChecked(SettingsWorker.getIsSyncOnlyWifi(getActivity()));
            checkSyncOnlyWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsWorker.setIsSyncOnlyWifi(isChecked,_activity);
                }
            });
        }

        // Version
        TextView txtVersion = (TextView)rootView.findViewById(R.id.txt_version);
        if (txtVersion != null) {
            try {
                // Reads versionName for this package with flags 0; any exception, such as a
                // missing package entry, falls through to STR_NA.
                txtVersion.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (Exception e) {
                txtVersion.setText(R.string.STR_NA);
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the superclass behaviour.
        super.onStart();
    }


    private void doLogout() {
        // The session ends only if the positive button is pressed; the dialog itself changes
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.STR_EndSessionConfirmMsg);
        builder.setPositiveButton(R.string.STR_EndSession, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // LoginWorker runs first and MainActivity is told after it; the cast needs the
                // host activity to be a MainActivity.
                LoginWorker.doLogout(true, _theApp, getActivity());
                ((MainActivity)getActivity()).didLogout();
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.STR_Cancel, null);
        builder.create().show();
    }
}
