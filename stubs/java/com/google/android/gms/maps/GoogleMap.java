/*
 * Stand-in for Google Maps' GoogleMap (Google Maps, a renderer and a service, is not served): keeps
 * the markers, the camera and the listeners the screens set, and shows them as plain rows in its
 * SupportMapFragment's view: the camera, the zoom and my-location buttons when enabled, then one
 * row per marker (title, snippet, position; its info window below it once shown). A tap on a
 * marker row goes to the marker click listener and, unless that consumes it, shows the info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    /** The fragment's row container; null while the fragment has no view. */
    private LinearLayout rows;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
        markers.add(marker);
        render();
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        render();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Google Maps throws a SecurityException here when the app lacks location permission, but
        // this stub sets the flag without any permission check.
        myLocationEnabled = enabled;
        render();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        render();
    }

    void attach(LinearLayout rows) {
        this.rows = rows;
        render();
    }

    void render() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        Context context = rows.getContext();
        if (cameraPosition != null) {
            TextView camera = new TextView(context);
            camera.setText(cameraPosition.target + "  x" + cameraPosition.zoom);
            rows.addView(camera);
            if (uiSettings.zoomControlsEnabled) {
                rows.addView(zoomButton(context, "+", 1));
                rows.addView(zoomButton(context, "-", -1));
            }
        }
        if (myLocationEnabled) {
            Button myLocation = new Button(context);
            myLocation.setText("\u6211\u7684\u4f4d\u7f6e");
            myLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myLocationButtonClickListener != null) {
                        // The listener's return value is ignored. On false, Google Maps moves the
                        // camera to the user's location, but this stub never moves the camera.
                        myLocationButtonClickListener.onMyLocationButtonClick();
                    }
                }
            });
            rows.addView(myLocation);
        }
        for (final Marker marker : markers) {
            TextView row = new TextView(context);
            row.setText(marker.getTitle() + "  " + marker.getPosition());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a click the listener does not consume, Google Maps also moves the camera
                    // to the marker, but this stub only shows the info window.
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                }
            });
            rows.addView(row);
            // Google Maps shows one info window at a time. Here a shown window is never hidden, so
            // several markers can show theirs at once.
            if (marker.isInfoWindowShown()) {
                rows.addView(infoWindow(context, marker));
            }
        }
    }

    private Button zoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPosition = new CameraPosition.Builder().target(cameraPosition.target)
                        .zoom(cameraPosition.zoom + step).build();
                render();
            }
        });
        return button;
    }

    private View infoWindow(Context context, Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window != null) {
                return window;
            }
        }
        TextView window = new TextView(context);
        window.setText(marker.getSnippet() == null ? marker.getTitle()
                : marker.getTitle() + "\n" + marker.getSnippet());
        return window;
    }
}
