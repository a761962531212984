// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (not served by any registry): keeps the
// markers and the camera, and shows them as a list in the SupportMapFragment's view; tapping a row is a
// marker click.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMarkerClickListener mMarkerClickListener;
    private CameraUpdate mCamera;
    private LinearLayout mView;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        show();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /**
     * Applied at once, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
        show();
    }

    void setView(LinearLayout view) {
        mView = view;
        show();
    }

    private void show() {
        if (mView == null) {
            return;
        }
        mView.removeAllViews();

        TextView camera = new TextView(mView.getContext());
        camera.setTextColor(Color.DKGRAY);
        camera.setText(mCamera == null ? "Map" : "Map at " + mCamera.target + ", zoom " + mCamera.zoom);
        mView.addView(camera);

        for (final Marker marker : mMarkers) {
            TextView row = new TextView(mView.getContext());
            row.setTextColor(Color.BLACK);
            row.setTextSize(18);
            row.setPadding(0, 16, 0, 16);
            row.setText(marker.getTitle() + " (" + marker.getPosition() + ")");
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(
                        new BitmapDrawable(mView.getResources(), marker.getIcon().getBitmap()), null, null, null);
                row.setCompoundDrawablePadding(16);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's result is ignored; the real map, given false, centres on the
                    // marker and opens its info window.
                    if (mMarkerClickListener != null) {
                        mMarkerClickListener.onMarkerClick(marker);
                    }
                }
            });
            mView.addView(row);
        }
    }
}
