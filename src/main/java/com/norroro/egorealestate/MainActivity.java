/*
 * Hosts the app's single fragment container. It shows the login screen first and, once metadata
 * has loaded, a six-section dropdown in the action bar. Choosing a section swaps in a fragment
 * cached on the application object, rebuilds the options menu and points the shared
 * ObjectListWorker at that section's object type before starting a list load. List, sync and
 * updater results come back through listener callbacks: list results go to the fragment matching
 * the worker's current object type, and sync progress goes to an on-screen sync bar. On a fresh
 * start it also compares the installed version against the latest one and, if newer, forces the
 * user out to the app link.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroro.egorealestate.fragments.EventsFragment;
import com.norroro.egorealestate.fragments.LeadsFragment;
import com.norroro.egorealestate.fragments.LoginFragment;
import com.norroro.egorealestate.fragments.OpportunitiesFragment;
import com.norroro.egorealestate.fragments.OptionsFragment;
import com.norroro.egorealestate.fragments.PersonsFragment;
import com.norroro.egorealestate.fragments.PropertiesFragment;
import com.norroro.egorealestate.workers.LoginWorker;
import com.norroro.egorealestate.workers.MetaDataWorker;
import com.norroro.egorealestate.workers.ObjectListWorker;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.norroro.egorealestate.workers.SyncWorker;
import com.norroro.jdframework.Updater;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Receives navigation, pull-to-refresh, list, metadata, sync and updater callbacks; the metadata
 * and sync callbacks post their view work to the UI thread with runOnUiThread before touching
 * views.
 */
public class MainActivity extends Activity implements ActionBar.OnNavigationListener, PullToRefreshAttacher.OnRefreshListener, ObjectListWorker.OnObjectListListener, MetaDataWorker.OnMetaDataWorkerListener, SyncWorker.OnSyncStatusListener, Updater.OnUpdaterListener {

    /**
     * Application object that holds the state shared with fragments and workers (cached fragments,
     * list worker, refresh attacher, login); it is set in onCreate, so it is null before that.
     */
    private TheApplication _theApp = null;
    /**
     * Captured in onCreateOptionsMenu and refilled per section in onNavigationItemSelected; it
     * stays null until the framework builds the menu, hence the null checks before clearing or
     * inflating.
     */
    private Menu _menu = null;
    /**
     * -1 means the login screen is showing; 0 to 5 are dropdown positions in the order built by
     * showActionBar. The value is saved across rotation so the same screen comes back.
     */
    private int _selectedMenuIndex = -1;

    /**
     * Created lazily inside RunSyncWorker on the first sync and reused by every later sync and by
     * the cancel dialog.
     */
    private SyncWorker _syncWorker = null;
    /**
     * Outer activity reference for the anonymous listeners and the inner task, where plain this
     * would name the inner object.
     */
    private Activity _this = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.STR_AppFullTitle);
        _theApp = (TheApplication) getApplication();
        // The attacher is kept on the application object, where the refresh, paging and list
        // callbacks below read it.
        _theApp.pullToRefreshAttacher = PullToRefreshAttacher.get(this);

        // On recreation the saved index decides between the login screen and a section, using the
        // same key that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            _selectedMenuIndex = savedInstanceState.getInt("SavedInstanceFragment");
        } else {
            //only check for updates on a fresh start
            Updater updater = new Updater();
            updater.setListener(this, this);
            updater.checkUpdate();
        }

        // With no section chosen, a new LoginFragment replaces whatever is in the container.
        // Otherwise the dropdown is rebuilt and the saved position is reselected, which goes
        // through onNavigationItemSelected to swap in that section's fragment and reload its list.
        if (_selectedMenuIndex == -1) {
            _theApp.loginFragment = new LoginFragment();

            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, _theApp.loginFragment, "FragmentLogin")
                    .commit();
        } else {
            showActionBar();
            ActionBar actionBar = getActionBar();
            actionBar.setSelectedNavigationItem(_selectedMenuIndex);
        }

    }

    /**
     * Writes -1 while logged out, so a rotation on the login screen comes back to the login screen
     * rather than to a section.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Save our own state now
        savedInstanceState.putInt("SavedInstanceFragment", _selectedMenuIndex);
    }

    @Override
    public void onPause() {
        // Detaches the views registered for pull-to-refresh while the activity is paused; the
        // attacher itself stays on the application object.
        if (_theApp.pullToRefreshAttacher != null) {
            _theApp.pullToRefreshAttacher.clearRefreshableViews();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty, menu);
        _menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item opens the filter screen with no transition animation; when it returns
        // RESULT_OK, onActivityResult reloads the list with the new filters.
        if (item.getItemId() == R.id.action_search) {
            Intent openIntent = new Intent(this.getApplicationContext(), SearchFilterActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code ACTIVITY_SEARCH_FILTER must match the check in onActivityResult, or the filter result is
            // ignored.
            startActivityForResult(openIntent, Constants.ACTIVITY_SEARCH_FILTER);
            overridePendingTransition(0, 0);
        } else if (item.getItemId() == R.id.action_add) {
            openEditActivity();
        }

        // Returns true for every item, so the framework treats all of them as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A blocked flag on the application object sends the user straight back to login.
        // Otherwise, with a logged-in session, the block status is rechecked using the stored
        // email, saved password and application id.
        if (_theApp != null && _theApp.isBlocked) {
            didLogout();

        } else if (_theApp != null && _theApp.login != null && _theApp.login.application != null) {
            LoginWorker myLogin = new LoginWorker();
            myLogin.checkBlocked(_theApp.login.loginEmail, SettingsWorker.getDefaultLoginPass(this), _theApp.login.application.applicationId, this, _theApp, new SimpleLoginListener() {
                public void onLoginFailed(AppErrorCode errorCode, boolean wasInitiatedByUser) {
                    // Only the blocked error logs out; any other failure leaves the session and
                    // current screen as they are.
                    if (errorCode == AppErrorCode.errorCodeUserBlocked) {
                        LoginWorker.doLogout(false, _theApp, MainActivity.this);
                        didLogout();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled filter screen leaves the list untouched; an accepted one reloads it and
        // updates the filter icon through onRefreshStarted.
        if(resultCode == Activity.RESULT_OK && requestCode == Constants.ACTIVITY_SEARCH_FILTER) {
            onRefreshStarted(null);
        }
    }

    /**
     * Leaving with Back always ends the session before the activity finishes.
     */
    public void onBackPressed() {
        LoginWorker.doLogout(false, _theApp, this);

        super.onBackPressed();
    }

    /**
     * Starts the metadata load; its completion arrives in onMetaDataUpdateComplete, which builds
     * the dropdown, selects Properties and starts a sync.
     */
    public void didLogin() {
        _theApp.updateMetaData(this, this);
    }

    /**
     * Puts the action bar back to standard mode so the section dropdown disappears behind the
     * login screen, and forgets the section so a rotation keeps the login screen.
     */
    public void didLogout() {
        _selectedMenuIndex = -1;
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // A fresh LoginFragment is created on every logout and stored on the application object,
        // replacing any previous one.
        _theApp.loginFragment = new LoginFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, _theApp.loginFragment, "FragmentLogin")
                .commit();
    }

    /**
     * Does nothing until the worker exists. The next page arrives through onObjectListResults,
     * which passes the worker's accumulated results to the fragment.
     */
    public void loadNextPageOfResults() {
        if (_theApp.objectListWorker != null) {
            if (_theApp.pullToRefreshAttacher != null) {
                _theApp.pullToRefreshAttacher.setRefreshing(true);
            }
            _theApp.objectListWorker.getNextPage();
        }
    }

    public void forceRefresh() {
        this.onRefreshStarted(null);
    }

    /**
     * With the Wi-Fi-only setting on and no Wi-Fi, the sync is skipped silently; otherwise
     * SyncWorker.runSync runs on an AsyncTask background thread.
     */
    public void runSync() {
        Boolean canSync = true;

        if (SettingsWorker.getIsSyncOnlyWifi(this)) {
            canSync = Utils.isWifiAvailable(this);
        }

        if (canSync) {
            new RunSyncWorker().execute();
        }
    }

    public void showSyncBar() {
        // The click handler, spinner and progress reset are set up only when the bar goes from
        // hidden to visible, so repeated status updates during one sync do not reset the progress.
        final RelativeLayout layoutSync = (RelativeLayout) findViewById(R.id.sync_bar);
        if (layoutSync != null) {
            if (layoutSync.getVisibility() != View.VISIBLE) {
                layoutSync.setVisibility(View.VISIBLE);

                layoutSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Tapping the bar asks for confirmation; only the Yes button cancels the
                        // running sync.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_this);
                        alertDialog.setMessage(R.string.STR_CancelSyncConfirmMsg);
                        alertDialog.setTitle(R.string.STR_CancelSyncConfirmTitle);
                        alertDialog.setPositiveButton(R.string.STR_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (_syncWorker != null) {
                                    _syncWorker.cancelSync();
                                }
                            }});
                        alertDialog.setNegativeButton(R.string.STR_No, null);

                        alertDialog.create().show();
                    }
                });

                ProgressBar progSpinner = (ProgressBar) findViewById(R.id.spinner_sync);
                if (progSpinner != null) {
                    progSpinner.setVisibility(View.VISIBLE);
                }

                ProgressBar progBar = (ProgressBar) findViewById(R.id.progress_sync);
                if (progBar != null) {
                    // The bar runs from 0 to 100, so setSyncBarStatus expects a percentage in that
                    // range.
                    progBar.setMax(100);
                    progBar.setProgress(0);
                }
            }
        }
    }

    public void hideSyncBar() {
        RelativeLayout layoutSync = (RelativeLayout) findViewById(R.id.sync_bar);
        if (layoutSync != null) {
            layoutSync.setVisibility(View.GONE);
        }
    }

    /**
     * Updates whichever of the status text and progress bar exist in the current layout; a missing
     * view is skipped.
     */
    public void setSyncBarStatus(String text, int percent) {
        TextView txtSyncStatus = (TextView) findViewById(R.id.txt_sync_status);
        if (txtSyncStatus != null) {
            txtSyncStatus.setText(text);
        }

        ProgressBar progBar = (ProgressBar) findViewById(R.id.progress_sync);
        if (progBar != null) {
            progBar.setProgress(percent);
        }
    }

    /**
     * Switches the action bar to list navigation without a title. The order of the six strings
     * sets the positions 0 to 5 that onNavigationItemSelected and getDropDownView rely on, so
     * reordering means changing all three.
     */
    private void showActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        //Create the list of items
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_list_item_1, android.R.id.text1,
            new String[]{getString(R.string.STR_Opportunities), getString(R.string.STR_Properties), getString(R.string.STR_Contacts), getString(R.string.STR_Events), getString(R.string.STR_Leads), getString(R.string.STR_Options)}) {

            // Styles the collapsed selection as white 18sp text.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    if (tv != null) {
                        tv.setTextColor(Color.parseColor("#FFFFFF"));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                }

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (parent != null) {
                    TextView tv = (TextView) parent.findViewById(android.R.id.text1);
                    if (tv != null) {
                        tv.setTextColor(Color.parseColor("#FFFFFF"));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                }

                View view;

                if (convertView == null) {
                    LayoutInflater v = (LayoutInflater) getLayoutInflater();
                    view = v.inflate(android.R.layout.simple_list_item_1, null, false);
                } else {
                    view = convertView;
                }

                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(tv != null) {
                    if (position == 0) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_opportunities, 0, 0, 0);
                        tv.setText(R.string.STR_Opportunities);
                    } else if (position == 1) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_properties, 0, 0, 0);
                        tv.setText(R.string.STR_Properties);
                    } else if (position == 2) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_contacts, 0, 0, 0);
                        tv.setText(R.string.STR_Contacts);
                    } else if (position == 3) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events, 0, 0, 0);
                        tv.setText(R.string.STR_Events);
                    } else if (position == 4) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_leads, 0, 0, 0);
                        tv.setText(R.string.STR_Leads);
                    } else if (position == 5) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings, 0, 0, 0);
                        tv.setText(R.string.STR_Options);
                    }
                    // setCompoundDrawablePadding takes pixels, so the gap between icon and label
                    // is 10 px.
                    tv.setCompoundDrawablePadding(10);
                    tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_actionbar_dropdown));
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                return view;
            }
        };

        // From here on, dropdown picks arrive in onNavigationItemSelected on this activity.
        actionBar.setListNavigationCallbacks(adapter, this);
    }

    /**
     * Creates the shared worker on first use, defaulting to all properties. It is called before
     * any worker access in navigation and refresh, so later code can assume it is non-null.
     */
    private void checkWorker() {
        if (_theApp.objectListWorker == null) {
            _theApp.objectListWorker = new ObjectListWorker();
            _theApp.objectListWorker.setListener(this, this);
            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypeProperty;
            _theApp.objectListWorker.Type = SearchType.searchAll;
        }
    }

    private void openEditActivity() {
        // Properties opens a details screen with 0 and persons asks to create a new record. The
        // other types do nothing, as does a type whose fragment has not been created.
        switch (_theApp.objectListWorker.SearchObjectType) {
            case objectTypeProperty:
                if(_theApp.propertiesFragment != null) {
                    ((PropertiesFragment)_theApp.propertiesFragment).openDetails(0);
                }
                break;
            case objectTypePerson:
                if(_theApp.personsFragment != null) {
                    ((PersonsFragment)_theApp.personsFragment).askCreateNew();
                }
                break;

            case objectTypeEvent:
            case objectTypeLead:
            case objectTypeOpportunity:
            default:
                break;
        }
    }

    /**
     * Tries to open the link in a browser and then ends the process with System.exit(0) whether or
     * not the browser launch succeeded.
     */
    private void exitApp(String appUrl) {
        if(appUrl != null && !appUrl.isEmpty()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                startActivity(browserIntent);
            } catch(Exception ex) {}
        }
        System.exit(0);
    }


    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        String fragName = "";
        Fragment fragShow = null;

        checkWorker();
        // A pick drops the list call still pending and ends its refresh, and another section
        // starts without filters.
        _theApp.objectListWorker.cancelAll();
        onObjectListComplete();
        // Filters survive a reselect of the same section: going from position 1 to 1 keeps them,
        // while going from 1 to 2 resets them.
        if (itemPosition != _selectedMenuIndex) {
            _theApp.objectListWorker.reset();
        }

        _selectedMenuIndex = itemPosition;

        // Each section branch reuses its cached fragment, swaps in its own menu and points the
        // worker at its object type. Events load everything, while the other list sections use the
        // updated search.
        if (itemPosition == 0) {
            fragName = "FragmentOpportunities";
            if (_theApp.opportunitiesFragment == null) {
                _theApp.opportunitiesFragment = new OpportunitiesFragment();
            }
            fragShow = _theApp.opportunitiesFragment;

            if (_menu != null) {
                _menu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_opportunities, _menu);
            }

            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypeOpportunity;
            _theApp.objectListWorker.Type = SearchType.searchUpdated;

        } else if (itemPosition == 1) {
            fragName = "FragmentProperties";
            if (_theApp.propertiesFragment == null) {
                _theApp.propertiesFragment = new PropertiesFragment();
            }
            fragShow = _theApp.propertiesFragment;

            if (_menu != null) {
                _menu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_properties, _menu);
            }

            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypeProperty;
            _theApp.objectListWorker.Type = SearchType.searchUpdated;

        } else if (itemPosition == 2) {
            fragName = "FragmentPersons";
            if (_theApp.personsFragment == null) {
                _theApp.personsFragment = new PersonsFragment();
            }
            fragShow = _theApp.personsFragment;

            if (_menu != null) {
                _menu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_persons, _menu);
            }

            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypePerson;
            _theApp.objectListWorker.Type = SearchType.searchUpdated;

        } else if (itemPosition == 3) {
            fragName = "FragmentEvents";
            if (_theApp.eventsFragment == null) {
                _theApp.eventsFragment = new EventsFragment();
            }
            fragShow = _theApp.eventsFragment;

            if (_menu != null) {
                _menu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_events, _menu);
            }

            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypeEvent;
            _theApp.objectListWorker.Type = SearchType.searchAll;

        } else if (itemPosition == 4) {
            fragName = "FragmentLeads";
            if (_theApp.leadsFragment == null) {
                _theApp.leadsFragment = new LeadsFragment();
            }
            fragShow = _theApp.leadsFragment;

            if (_menu != null) {
                _menu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_leads, _menu);
            }

            _theApp.objectListWorker.SearchObjectType = ObjectType.objectTypeLead;
            _theApp.objectListWorker.Type = SearchType.searchUpdated;

        } else if (itemPosition == 5) {
            // Options has no list, so only its menu is cleared; the worker keeps the object type
            // of the previous section.
            fragName = "FragmentOptions";
            if (_theApp.optionsFragment == null) {
                _theApp.optionsFragment = new OptionsFragment();
            }
            fragShow = _theApp.optionsFragment;

            if (_menu != null) {
                _menu.clear();
            }
        }

        // The tag given to each fragment matches the section name.
        if (fragShow != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragShow, fragName)
                    .commit();
        }

        // Options skips the reload because it shows no list.
        if (itemPosition != 5 ) {
            onRefreshStarted(null);
        }

        // Reports the pick as not handled; the fragment swap and reload above have already taken
        // place.
        return false;
    }

    /**
     * The view argument is unused, and internal callers pass null. Starts the spinner, asks the
     * worker for objects and refreshes the filter icon.
     */
    public void onRefreshStarted(View view) {
        if (_theApp.pullToRefreshAttacher != null) {
            _theApp.pullToRefreshAttacher.setRefreshing(true);
        }

        checkWorker();

        _theApp.objectListWorker.getObjects();

        if (_menu != null ) {
            MenuItem itemFilter = null;
            // The filter item is taken by position: a one-item menu uses item 0, and a larger one
            // uses item 1. For example, a menu with add and search uses search at index 1. The
            // empty Options menu changes nothing.
            if (_menu.size() == 1) {
                itemFilter = _menu.getItem(0);
            } else if (_menu.size() > 1) {
                itemFilter = _menu.getItem(1);
            }

            if (itemFilter != null) {
                if (_theApp.objectListWorker.hasFilters()) {
                    itemFilter.setIcon(R.drawable.ic_search_active);
                } else {
                    itemFilter.setIcon(R.drawable.ic_search);
                }
            }
        }
    }

    /**
     * Stops the spinner and routes results by the worker's current object type. If the target
     * fragment has not been created, the results are dropped.
     */
    public void onObjectListResults(ArrayList<Object> itemList, int totalCount) {
        if (_theApp.pullToRefreshAttacher != null) {
            _theApp.pullToRefreshAttacher.setRefreshComplete();
        }

        switch (_theApp.objectListWorker.SearchObjectType) {
            case objectTypeEvent:
                if (_theApp.eventsFragment != null) {
                    //pass all results collected by the worker instead of only itemList
                    ((EventsFragment) _theApp.eventsFragment).setEventList(_theApp.objectListWorker.getAllResults(), totalCount);
                }
                break;

            case objectTypeLead:
                if (_theApp.leadsFragment != null) {
                    ((LeadsFragment) _theApp.leadsFragment).setLeadList(_theApp.objectListWorker.getAllResults(), totalCount);
                }
                break;

            case objectTypeOpportunity:
                if (_theApp.opportunitiesFragment != null) {
                    ((OpportunitiesFragment) _theApp.opportunitiesFragment).setOpportunityList(_theApp.objectListWorker.getAllResults(), totalCount);
                }
                break;

            case objectTypePerson:
                if (_theApp.personsFragment != null) {
                    ((PersonsFragment) _theApp.personsFragment).setPersonList(_theApp.objectListWorker.getAllResults(), totalCount);
                }
                break;

            case objectTypeProperty:
                if (_theApp.propertiesFragment != null) {
                    ((PropertiesFragment) _theApp.propertiesFragment).setPropertyList(_theApp.objectListWorker.getAllResults(), totalCount);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only stops the spinner; onNavigationItemSelected also calls it directly to end the refresh
     * of a cancelled load.
     */
    public void onObjectListComplete() {
        if (_theApp.pullToRefreshAttacher != null) {
            _theApp.pullToRefreshAttacher.setRefreshComplete();
        }
    }

    /**
     * Shows a long toast naming the list that failed, chosen by object type; the error code does
     * not change the message.
     */
    public void onObjectListFailed(AppErrorCode errorCode) {
        if (_theApp.pullToRefreshAttacher != null) {
            _theApp.pullToRefreshAttacher.setRefreshComplete();
        }

        switch (_theApp.objectListWorker.SearchObjectType) {
            case objectTypeEvent:
                Toast.makeText(this, R.string.STR_ErrorEventsList, Toast.LENGTH_LONG).show();
                break;

            case objectTypeLead:
                Toast.makeText(this, R.string.STR_ErrorLeadList, Toast.LENGTH_LONG).show();
                break;

            case objectTypeOpportunity:
                Toast.makeText(this, R.string.STR_ErrorOpportunityList, Toast.LENGTH_LONG).show();
                break;

            case objectTypePerson:
                Toast.makeText(this, R.string.STR_ErrorContactList, Toast.LENGTH_LONG).show();
                break;

            case objectTypeProperty:
                Toast.makeText(this, R.string.STR_ErrorPropertyList, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    /**
     * Called by the metadata load, so the dropdown setup, the default pick and the sync start are
     * all posted to the UI thread.
     */
    public void onMetaDataUpdateComplete() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                showActionBar();
                //default to the Properties list
                getActionBar().setSelectedNavigationItem(1);
                runSync();
            }
        });
    }

    public void onSyncStatusShow(int stringId, int percentComplete) {
        // The arguments are copied into final locals so the Runnable can read them.
        final int percent = percentComplete;
        final int stringResId = stringId;
        this.runOnUiThread(new Runnable() {
            public void run() {
                showSyncBar();
                setSyncBarStatus(getResources().getString(stringResId), percent);
            }
        });
    }

    public void onSyncStatusHide() {
        // A short-lived thread waits 500 ms so the last sync status stays on screen briefly, then
        // hides the bar on the UI thread. An interrupted sleep just hides the bar sooner.
        Thread splashThread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                }
                catch(Exception ex) {
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        hideSyncBar();
                    }
                });
            }
        };
        splashThread.start();
    }

    /**
     * Reloads the current section's list on the UI thread after a sync changes data.
     */
    public void onSyncStatusRefresh() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                forceRefresh();
            }
        });
    }


    /**
     * Splits each version at its first dot into a whole part and the rest, then compares the whole
     * parts and, if equal, the rest as integers. For example, installed 2.10 against offered 2.9
     * gives 9 > 10 false, so no dialog.
     */
    public void onUpdaterUpdateAvailable(String newVersion, Boolean isMandatory, final String appUrl) {
        int curVerNum = 0;
        int curVerDeci = 0;

        String pkgName = getPackageName();
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(pkgName, 0);
            String curVerFull = pi.versionName;
            if (curVerFull.contains(".")) {
                curVerNum = Integer.parseInt(curVerFull.substring(0, curVerFull.indexOf(".")));
                curVerDeci = Integer.parseInt(curVerFull.substring(curVerFull.indexOf(".") + 1));
            } else {
                curVerNum = Integer.parseInt(curVerFull);
            }
        } catch(Exception ex) {}

        int newVerNum = 0;
        int newVerDeci = 0;

        newVersion = newVersion.trim();

        try {
            if(newVersion.contains(".")) {
                newVerNum = Integer.parseInt(newVersion.substring(0, newVersion.indexOf(".")));
                newVerDeci = Integer.parseInt(newVersion.substring(newVersion.indexOf(".")+1));
            } else {
                newVerNum = Integer.parseInt(newVersion);
            }
        } catch(Exception ex) {}

        if(newVerNum > curVerNum || (newVerNum == curVerNum && newVerDeci > curVerDeci)) {
            // Both OK and dismissing the dialog go to exitApp, so a newer version always ends the
            // app.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setMessage(R.string.STR_MandatoryUpdate);
            alertDialog.setPositiveButton(R.string.STR_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitApp(appUrl);
                }});

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    exitApp(appUrl);
                }
            });

            alertDialog.create().show();
        }
    }

    /**
     * An update check failure leaves the app running normally.
     */
    public void onUpdaterFailed() {
        //skip
    }


    /**
     * RunSyncWorker: runs the sync worker (run on background thread)
     */
    private class RunSyncWorker extends AsyncTask<Void, Void, Void> {

        /**
         * Creates the worker on the background thread the first time and sends its status
         * callbacks to this activity; later syncs reuse the same worker.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if(_syncWorker == null) {
                _syncWorker = new SyncWorker();
                _syncWorker.setStatusListener(_this);
                _syncWorker.setContextAndApp(_this, _theApp);
            }
            _syncWorker.runSync();
            return null;
        }
    }
}
