/*
 * Shows a swipeable full-screen gallery of the media passed in the launching intent. onCreate
 * parses the JSON array extra into Media objects, skips panoramic ones, and records where the
 * selected media id lands in the filtered list. prepareViewFlow then gives an adapter one
 * full-screen URL per item and jumps the ViewFlow to that position. The ViewFlow calls back
 * onSwitched on each page change, and the screen title becomes the item's description plus an "n /
 * total" counter.
 */
package com.norroro.egorealestate;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norroro.egorealestate.adapters.ImagesFullAdapter;
import com.norroro.egorealestate.classes.Media;
import com.norroro.jdframework.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class ImagesFullActivity extends ActivityWrapper implements ViewFlow.ViewSwitchListener {

    private ArrayList<Media> _media = null;
    /**
     * Stays -1 when the selected id matches no non-panoramic item, and then no initial selection
     * is made.
     */
    private int _selectedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_full);
        setTitle(R.string.STR_Images);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        int selectedMediaId = this.getIntent().getIntExtra("IntentExtraSelectedMediaId", 0);
        String mediaJson = this.getIntent().getStringExtra("IntentExtraMedias");
        if(!mediaJson.isEmpty()) {
            try {
                _media = new ArrayList<Media>();
                JSONArray media = new JSONArray(mediaJson);
                for(int i = 0; i < media.length(); i++) {
                    Media newMedia = new Media();
                    newMedia.initFromJson(media.getJSONObject(i));
                    if(newMedia.mediaTypeId != ImageType.imageTypePanoramic.getValue()) {
                        if(newMedia.mediaId == selectedMediaId) {
                            // The size is read before the add, so it equals the index the item
                            // gets in the filtered list. For example, if items 0 and 2 are
                            // panoramic and item 3 is selected, it is stored at 1.
                            _selectedPos = _media.size();
                        }
                        _media.add(newMedia);
                    }
                }
            }
            catch(Exception e) {
                // A parse failure throws away any partial list, so prepareViewFlow returns without
                // showing anything.
                _media = null;
            }
        }

        prepareViewFlow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    private void prepareViewFlow() {
        if(_media == null || _media.size() == 0)
            return;

        ViewFlow viewFlow = (ViewFlow) this.findViewById(R.id.img_viewflow);
        if(viewFlow != null) {
            viewFlow.setOnViewSwitchListener(this);

            ImagesFullAdapter adapter = new ImagesFullAdapter(this, this);
            for (Media media : _media) {
                // Each item adds its 2x URL when Utils.is2x reports true and its plain full-screen
                // URL otherwise, keeping adapter order equal to _media order.
                if(Utils.is2x(this))
                    adapter.addURL(media.urlFullScreen2x);
                else
                    adapter.addURL(media.urlFullScreen);
            }

            viewFlow.setAdapter(adapter);
            if(_selectedPos >= 0) {
                viewFlow.setSelection(_selectedPos);
            }
        }
    }

    @Override
    public void onSwitched(View view, int position) {
        if(_media == null || _media.size() == 0) {
            return;
        }

        // Only positions inside the list are used. For example, position 0 of 5 with description
        // "Kitchen" gives the title "Kitchen - 1 / 5", and with no description just "1 / 5".
        if(position < _media.size()) {
            Media media = _media.get(position);
            String page = String.format(Locale.US, "%d / %d", position+1, _media.size());
            String desc = "";
            if(media.description != null)
                desc = media.description.value(this);

            if(desc == null || desc.isEmpty()) {
                this.setTitle(page);
            }
            else {
                this.setTitle(String.format(Locale.US, "%s - %s", desc, page));
            }
        }
    }
}
