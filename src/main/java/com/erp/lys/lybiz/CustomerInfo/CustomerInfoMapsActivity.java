package com.erp.lys.lybiz.CustomerInfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Toast;

import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.PermissionHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows one customer's address on a map: the address is geocoded on a background thread, and only
 * then is the map requested, marked with the customer name and centred at zoom 15.
 */
public class CustomerInfoMapsActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {

    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean pendingDialog = false;

    /**
     * Used when the intent has no extras; otherwise replaced by the "addrArray" extra, which is
     * null if that key is missing.
     */
    private String address = "台北市中山區南京東路一段29號";//default address
    private String name = "";
    private double latitude;
    private double longitude;

    /**
     * Start point for the marker and camera; kept as is when geocoding returns no result.
     */
    private double addressLatitude = 25.048577;
    private double addressLongitude = 121.52653459999999;

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult, which calls this
            // method again once the permission is granted.
            PermissionHelper.requestPermission(this, 1,
                    "android.permission.ACCESS_FINE_LOCATION", true);
            return;
        }
        // map stays null until onMapReady, so a grant that arrives earlier does not turn the layer
        // on.
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showGpsDialog() {
        PermissionHelper.LocationDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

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
     * Providers are tried from last to first and the first non-null location wins. With an empty
     * provider list the location stays null and setLocation shows the toast. A missing permission
     * returns before setLocation, so no toast is shown in that case.
     */
    private void findLastKnownLocation(){
        Location location = null;

        //Get list of enabled providers, iterating backwards
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        for (int indexProviders = providers.size() - 1; indexProviders >= 0; --indexProviders) {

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

        // Returning false leaves the click unconsumed, so the map still runs its default
        // my-location behaviour.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true){
            findLastKnownLocation();
            return false;
        }else{//If GPS is turned off, display a Toast message and open the location settings
            Toast.makeText(this, getResources().getString(R.string.please_turn_on_location_services), Toast.LENGTH_LONG).show();

            // Opens the system location settings; the click is still not consumed.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return false;
    }

    private GoogleMap map;

    /**
     * Called only after the geocoding thread has posted its message, so the address coordinates
     * are already final here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        LatLng startPoint = new LatLng(addressLatitude, addressLongitude);

        map.addMarker(new MarkerOptions().position(startPoint)
                .title(name)
        ).showInfoWindow();//顯示出info window

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(startPoint)
                .zoom(15)
                .build();
        map.getUiSettings().setZoomControlsEnabled(true);//缩放组件打开

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // False keeps the default marker click handling.
                return false;
            }
        });
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.setOnMyLocationButtonClickListener(this);
        // Runs after map is assigned so the map != null check inside can pass.
        enableMyLocation();
    }

    /**
     * The denied-permission dialog is deferred to this point so the fragment transaction runs once
     * the activity's fragments have resumed, not from the permission callback.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingDialog) {
            showGpsDialog();
            // Reset the pending flag
            pendingDialog = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location_demo);

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            address = bundle.getString("addrArray");
            name = bundle.getString("name");
        }
        // Geocoding does blocking I/O, so it runs off the main thread.
        Thread addrthread = new CustomerInfoMapsActivity.AddressLookupThread();
        addrthread.start();
    }

    class AddressLookupThread extends Thread {
        @Override
        public void run() {
            super.run();
            Boolean isgetaddrss = false;
            int tries = 0;
            // Only an IOException repeats the lookup, up to three tries a second apart. An empty
            // result, or the third failure, still ends the loop and posts the message, leaving the
            // default coordinates in place.
            while (!isgetaddrss) {//取得address聽過未成功則重複上述動作直至成功為止
                Log.d("getaddr Thread..", "isrunning");

                Geocoder coder = new Geocoder(CustomerInfoMapsActivity.this, Locale.TAIWAN);
                Log.e("xjp", "the falg is " + Geocoder.isPresent());
                List<Address> list = null;
                StringBuilder buf = new StringBuilder();

                try {
                    list = coder.getFromLocationName(address, 1);//透過Geocoder取得其address詳細資料
                    if (list != null && list.size() > 0) {
                        Address addr = list.get(0);

                        addressLatitude = addr.getLatitude();
                        addressLongitude = addr.getLongitude();

                        for (int i = 0; i < addr.getMaxAddressLineIndex(); i++)
                            buf.append(addr.getAddressLine(i)).append("\n");

                        // buf is only built for the log output below.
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
                    isgetaddrss = true;
                    // The empty message just hops back to the handler's thread, where the map
                    // fragment can be touched.
                    Message msg = new Message();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    isgetaddrss = false;
                    Log.d("IOException e", e.toString());
                    e.printStackTrace();
                    if (++tries == 3) {
                        isgetaddrss = true;
                        handler.sendMessage(new Message());
                    } else {
                        SystemClock.sleep(1000);
                    }
                }
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen closed (or turned) before the address came has no map to ask.
            if (isDestroyed()) {
                return;
            }
            setUpMapIfNeeded();
        }

        // Asks for the map each time a message arrives; the thread posts exactly one.
        public void setUpMapIfNeeded() {
            // Ask the map fragment for the map; onMapReady is called when it is available
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(CustomerInfoMapsActivity.this);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the request code used in enableMyLocation is handled.
        if (requestCode != 1) {
            return;
        }

        if (PermissionHelper.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            pendingDialog = true;
        }
    }
}
