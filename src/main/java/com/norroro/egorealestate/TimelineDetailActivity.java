/*
 * Shows a read-only list of lead timeline stages, passed in as a JSON array string extra. Each
 * element is parsed into a LeadTimeline and shown through TimelineListItemAdapter, with the id
 * from a second extra marked as selected. A missing or empty extra, a parse error, or an empty
 * array each show a generic error toast and close the screen with RESULT_CANCELED.
 */
package com.norroro.egorealestate;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.norroro.egorealestate.adapters.TimelineListItemAdapter;
import com.norroro.egorealestate.classes.LeadTimeline;

import java.util.ArrayList;

import org.json.JSONArray;

public class TimelineDetailActivity extends ActivityWrapper {

    /**
     * Stays null unless the extra parses as a JSON array.
     */
    private ArrayList<LeadTimeline> _timelines = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_detail);

        setTitle(R.string.STR_Stages);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        String jsonTimelines = getIntent().getStringExtra("IntentExtraTimelines");
        if (jsonTimelines != null && !jsonTimelines.isEmpty()) {

            // Defaults to 0 when the caller does not pass a current id.
            int selectedId = getIntent().getIntExtra("IntentExtraTimelineCurrentId", 0);

            try {
                // Malformed JSON, or a failure inside initFromJson, throws and lands in the catch
                // below, which closes the screen.
                JSONArray jsonArr = new JSONArray(jsonTimelines);
                if (jsonArr != null) {
                    _timelines = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        LeadTimeline timeline = new LeadTimeline();
                        timeline.initFromJson(jsonArr.getJSONObject(i));
                        _timelines.add(timeline);
                    }
                }
            }
            catch (Exception e) {
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
                doCancel();
                return;
            }

            // A well-formed but empty array such as "[]" parses without error, so it is rejected
            // here instead.
            if (_timelines == null || _timelines.size() == 0) {
                Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
                doCancel();
                return;
            }

            ListView timelineList = (ListView) findViewById(R.id.timeline_list);
            if (timelineList != null) {
                TimelineListItemAdapter adapter = new TimelineListItemAdapter(this);
                timelineList.setAdapter(adapter);
                // The adapter gets its data before the selected id, so that id refers to rows that
                // already exist.
                adapter.setTimelineListAndRefresh(_timelines);
                adapter.setSelectedId(selectedId);
            }

        }
        else {
            Toast.makeText(this, R.string.STR_GenOpError, Toast.LENGTH_LONG).show();
            doCancel();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                doCancel();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Every exit path uses this, including errors in onCreate, so the caller always gets
     * RESULT_CANCELED and no closing animation.
     */
    private void doCancel() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0,0);
    }
}
