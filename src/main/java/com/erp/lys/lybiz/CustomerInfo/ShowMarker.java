/*
 * Shows a map with one labelled marker per customer address passed in the intent, plus an optional
 * centre marker. onCreate asks for the map asynchronously, reads parallel address, name, phone and
 * contact lists from the extras, and starts a worker thread that geocodes each address in turn.
 * Each successful lookup is posted to the main-thread handler as a message carrying the list index
 * and coordinates. The handler keeps re-posting until onMapReady has stored the map, then adds the
 * marker. The my-location button and layer depend on the fine location permission, which is
 * requested once the map is ready.
 */
package com.erp.lys.lybiz.CustomerInfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.PermissionHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowMarker extends AppCompatActivity
                            implements ActivityCompat.OnRequestPermissionsResultCallback,
                                       GoogleMap.OnMyLocationButtonClickListener,
                                       OnMapReadyCallback {

    /**
     * Replaced by the "lat"/"lng" extras when they are given (the nearby results give them).
     */
    private double centerLatitude = 25.048577;
    private double centerLongitude = 121.52653459999999;
    private double latitude;
    private double longitude;
    private String markerTitle;
    /**
     * Written by the worker thread for each address found and sent with its message.
     */
    private double markerLatitude = 25.048577;
    private double markerLongitude = 121.52653459999999;

    /**
     * Parallel lists filled from the intent: the same index picks one customer's address, name,
     * phone and contact, so names, phones and contacts must hold at least as many entries as
     * addresses or the handler's get(i) fails.
     */
    private ArrayList<String> addresses = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> contacts = new ArrayList<>();

    /**
     * Only stores the fix into latitude and longitude; a null location, for instance when no
     * enabled provider has a cached fix, shows a toast instead.
     */
    private void setLocation(Location loc) {
        // Keep the coordinates of the last known location, if any
        if (loc != null) {
            longitude = loc.getLongitude();
            latitude = loc.getLatitude();
        } else {
            Toast.makeText(this, getResources().getString(R.string.unable_to_locate_the_coordinates), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code for location permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with this code, which calls back
            // into this method once the permission is granted.
            PermissionHelper.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    "android.permission.ACCESS_FINE_LOCATION", true);
            return;
        }
        // Guards calls made before onMapReady has stored the map.
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result array or another request code does nothing, so the My Location
        // layer stays off.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        }
    }

    /**
     * Walks the enabled providers from the last in the list to the first and keeps the first
     * non-null cached fix; with no enabled providers the loop is skipped and setLocation receives
     * null.
     */
    private void findLastKnownLocation(){
        Location location = null;

        //Get list of enabled providers, iterating backwards
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        for (int indexProviders = providers.size() - 1; indexProviders >= 0; --indexProviders) {

            // Without either location permission this returns before setLocation, so no
            // coordinates are stored and no toast appears.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // If we do not have access, stop here
                return;
            }

            // Retrieve the last known location of this provider
            location = lm.getLastKnownLocation(providers.get(indexProviders));

            // Stop at the first provider that has a location
            if (location != null) {
                break;
            }
        }
        setLocation(location);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        LocationManager mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Returning false in both branches lets the map still run its default handling of the
        // button, moving the camera to the device location when it is known; with GPS off, the
        // settings screen opens so the user can turn it on.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true){
            findLastKnownLocation();
            return false;
        }else{//If GPS is turned off, display a Toast message and open the location settings
            Toast.makeText(this, getResources().getString(R.string.please_turn_on_location_services), Toast.LENGTH_LONG).show();

            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return false;
    }

    private GoogleMap map;
    private boolean destroyed;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map here is what lets the handler's waiting marker messages proceed; until
        // then they are re-posted.
        map = googleMap;

        // The camera centres on the "lat"/"lng" extras, or the default point, at zoom 15; no
        // markers are added here, they arrive later through the handler.
        LatLng startPoint = new LatLng(centerLatitude, centerLongitude);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(startPoint)
                .zoom(15)
                .build();
        map.getUiSettings().setZoomControlsEnabled(true);//缩放组件打开

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.setOnMyLocationButtonClickListener(this);
        enableMyLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(ShowMarker.this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            addresses = bundle.getStringArrayList("addrArray");
            names = bundle.getStringArrayList("name");
            phones = bundle.getStringArrayList("tel");
            contacts = bundle.getStringArrayList("contact");
            // The list's "show all" sends no centre: the camera then stays on the default point.
            centerLatitude = bundle.getDouble("lat", centerLatitude);
            centerLongitude = bundle.getDouble("lng", centerLongitude);
            // markerTitle stays null when "nametxt" is absent or there are no extras, and the
            // handler uses that null to skip the centre marker.
            markerTitle = bundle.getString("nametxt");
        }

        // The geocoder lookups block, so they run off the main thread and hand their results back
        // only through the handler.
        Thread addrthread = new ShowMarker.MarkerAddressThread();
        addrthread.start();
    }

    @Override
    protected void onDestroy() {
        // Set before the queue is cleared so a handled message cannot re-post a waiting marker
        // afterwards; both run on the main thread, so no message is handled in between.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    class MarkerAddressThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Addresses are looked up one after another in list order, and each result is sent
            // with its index.
            for(int i=0; i < addresses.size(); i++) {
                Boolean isgetaddrss = false;
                // An address whose lookup fails three times, a second apart, gets no marker.
                int tries = 0;
                while (!isgetaddrss) {//取得address聽過未成功則重複上述動作直至成功為止
                    Log.d("getaddr Thread..", "isrunning");

                    // Locale.TAIWAN sets the language of the returned address details; asking for
                    // one result keeps only the first match.
                    Geocoder coder = new Geocoder(ShowMarker.this, Locale.TAIWAN);
                    Log.e("xjp", "the falg is " + Geocoder.isPresent());
                    List<Address> list = null;
                    StringBuilder buf = new StringBuilder();

                    try {
                        list = coder.getFromLocationName(addresses.get(i), 1);//透過Geocoder取得其address詳細資料

                        // A null list from the geocoder throws here and lands in the generic catch
                        // below, which ends the lookup for that address without a marker.
                        if (list.size() > 0) {
                            Address addr = list.get(0);

                            // These shared fields are copied into a new LatLng on this same thread
                            // before sending, so the handler never reads them while the next
                            // lookup overwrites them.
                            markerLatitude = addr.getLatitude();
                            markerLongitude = addr.getLongitude();
                            for (int j = 0; j < addr.getMaxAddressLineIndex(); j++)
                                buf.append(addr.getAddressLine(j)).append("\n");

                            buf.append(addr.getCountryName()).append("_");
                            buf.append(addr.getFeatureName()).append("_");
                            buf.append(addr.getLocality()).append("_");
                            buf.append(addr.getPostalCode()).append("_");
                            buf.append(addr.getCountryCode()).append("_");
                            buf.append(addr.getAdminArea()).append("_");
                            buf.append(addr.getSubAdminArea()).append("_");
                            buf.append(addr.getThoroughfare()).append("_");
                            buf.append(addr.getSubLocality()).append("_");

                            buf.append(addr.getLatitude()).append("_");
                            buf.append(addr.getLongitude());

                            System.out.println(buf.toString());
                        }
                        // Not posted for an empty result: that address gets no marker rather than
                        // one at the last stored coordinates.
                        isgetaddrss = true;
                        Message msg = new Message();
                        // arg1 carries the list index so the handler can pick the matching name,
                        // contact and phone.
                        msg.arg1 = i;
                        msg.obj = new LatLng(markerLatitude, markerLongitude);
                        if (list.size() > 0) {
                            handler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        // Example: failures on tries 1 and 2 leave the flag false and retry after
                        // a one second sleep; the third sets it true and the loop moves on to the
                        // next address without a marker.
                        isgetaddrss = ++tries == 3;
                        Log.d("IOException e", e.toString());
                        e.printStackTrace();
                        SystemClock.sleep(1000);
                    } catch (Exception e) {
                        isgetaddrss = true;
                        Log.d("Exception e", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so this
     * handler runs on the main looper and may touch the map and views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The map may not be ready yet: the marker waits for it.
            if (map == null) {
                if (!destroyed) {
                    // Message.obtain(msg) copies the message because the original is recycled once
                    // handleMessage returns; the copy is retried every 100 ms until the map is set
                    // or the activity is destroyed.
                    sendMessageDelayed(Message.obtain(msg), 100);
                }
                return;
            }
            int i = msg.arg1;

            LatLng position = (LatLng) msg.obj;

            // Each customer marker is a bitmap icon showing the customer's name with no padding,
            // anchored at the point the icon generator reports.
            IconGenerator iconFactory = new IconGenerator(ShowMarker.this);
            iconFactory.setColor(-16776961);
            iconFactory.setTextAppearance(R.style.iconGenText);
            iconFactory.setContentPadding(0, 0, 0, 0);

            // The snippet puts the contact and the phone on two lines, joined by a newline that
            // the custom info window below can show.
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(names.get(i))))
                    .position(position)
                    .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV())
                    .title(names.get(i))
                    .snippet(getResources().getString(R.string.contact_persone) + contacts.get(i) + "\n"
                       +getResources().getString(R.string.cust_phone) + phones.get(i));
            map.addMarker(markerOptions);

            // The adapter is set again for every message, each one replacing the last;
            // getInfoWindow returns null so the default window frame is kept and only its contents
            // come from getInfoContents.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
                @Override
                public View getInfoContents(Marker marker) {
                    LinearLayout info = new LinearLayout(ShowMarker.this);
                    info.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(ShowMarker.this);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    // Style 1 is Typeface.BOLD, so the title is drawn bold above the grey snippet.
                    title.setTypeface(null, 1);
                    title.setText(marker.getTitle());

                    TextView snippet = new TextView(ShowMarker.this);
                    snippet.setTextColor(Color.GRAY);
                    snippet.setText(marker.getSnippet());

                    info.addView(title);
                    info.addView(snippet);
                    return info;
                }
            });
            // Without a centre (the list's "show all") there is no centre marker.
            if (markerTitle == null) {
                return;
            }
            //show center marker
            LatLng position2 = new LatLng(centerLatitude,centerLongitude);

            // The centre marker sits on the same point the camera started on, in a colour that
            // differs from the customer markers, and is added again by every handled message while
            // markerTitle is set.
            IconGenerator iconFactory2 = new IconGenerator(ShowMarker.this);
            iconFactory2.setColor(Color.parseColor("#18BDDD"));
            iconFactory2.setTextAppearance(R.style.iconGenText);
            iconFactory2.setContentPadding(0, 0, 0, 0);

            MarkerOptions markerOptions2 = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory2.makeIcon(markerTitle)))
                    .position(position2)
                    .anchor(iconFactory2.getAnchorU(), iconFactory2.getAnchorV())
                    .title(markerTitle);
            map.addMarker(markerOptions2);
        }
    };
}
