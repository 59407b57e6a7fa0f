// Stand-in for Google Play Services' com.google.android.gms.maps.MapFragment, written from the app's callers.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework Fragment, usable from a layout's {@code <fragment android:name=...>} tag, whose
 * view is a plain empty View and whose GoogleMap keeps state only. One GoogleMap per fragment.
 */
public class MapFragment extends Fragment {
    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** The fragment's map; null only while the fragment is not attached to an activity. */
    public final GoogleMap getMap() {
        if (map == null) {
            if (getActivity() == null) {
                return null;
            }
            map = new GoogleMap(getActivity().getApplicationContext());
        }
        return map;
    }
}
