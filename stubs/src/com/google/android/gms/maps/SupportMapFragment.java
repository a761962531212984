// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (not served by any registry): its view
// is a plain list of the map's camera and markers (see GoogleMap).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.rgb(232, 240, 224));
        view.setPadding(24, 24, 24, 24);
        mMap.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        mMap.setView(null);
        super.onDestroyView();
    }

    /**
     * Never null here, unlike Google Maps before the view exists.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
