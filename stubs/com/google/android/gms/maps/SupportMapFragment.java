/*
 * Stand-in for Google Play services maps (not served by Maven Central): the map fragment, only the
 * members the map page calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Map fragment, placed in a layout. Its view is a plain placeholder; its map exists once the
 * view is made.
 */
public final class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (this.map == null) {
            this.map = new GoogleMap(this.getActivity());
        }
        final View placeholder = new View(this.getActivity());
        placeholder.setBackgroundColor(0xFFE5E3DF);
        return placeholder;
    }

    /** The map, null before the view is made. */
    public GoogleMap getMap() {
        return this.map;
    }
}
