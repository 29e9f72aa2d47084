/*
 * Shows the last position reported by the bound ScanService on a Google map, as a marker with an
 * accuracy circle, and frames the camera to also include the phone's own last network location.
 * onCreate asks for the map asynchronously and starts network location updates. Binding to the
 * service starts only in onMapReady, so the binder's onServiceConnected callback always runs after
 * map is set. lastLocation is kept current by onLocationChanged and is read only when the camera
 * bounds are built.
 */
package com.ixsano.android.bitfinder.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.ScanService;
import com.ixsano.android.bitfinder.utils.TimeFormatter;
import com.ixsano.android.bitfinder.utils.Utils;

public class MapsActivity extends FragmentActivity implements LocationListener, OnMapReadyCallback {

    /**
     * Set in onMapReady; moveCameraToLastLocation draws nothing while it is null.
     */
    private GoogleMap map;
    /**
     * Held between onServiceConnected and onServiceDisconnected; null means no service is bound.
     */
    private ScanService.ScanServiceBinder scanBinder;

    private Location lastLocation; //To improve camera bounds location

    /**
     * Created in onCreate before the location calls, so it exists even when those throw
     * SecurityException; onDestroy unbinds it.
     */
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which also starts the service binding.
        mapFragment.getMapAsync(this);

        try {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    scanBinder = (ScanService.ScanServiceBinder) service;

                    // Drawing can happen here because binding starts only after onMapReady has
                    // stored the map.
                    moveCameraToLastLocation(MapsActivity.this.map, scanBinder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    scanBinder = null;
                }
            };

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Network provider updates with zero minimum time and distance feed onLocationChanged;
            // onDestroy removes this listener.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            // Seeds lastLocation so the bounds can include the phone's position before the first
            // update arrives; the result may be null.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException se) {
            // Without location permission the map still works; only the phone's own position is
            // left out of the camera bounds.
            BitFinderApplication.report(se);
        }
    }

    @Override
    @Deprecated
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
            // A SecurityException from removing updates is only logged, while any other teardown
            // exception, such as one from unbinding, is reported instead of propagating.
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (SecurityException se) {
            BitFinderApplication.log(se.getMessage());
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    public void onLocationChanged(Location location) {
        // Only the newest fix is kept; it is used the next time the camera is framed, and nothing
        // is redrawn now.
        lastLocation = location;
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        Intent service = new Intent(this, ScanService.class);
        // BIND_AUTO_CREATE creates ScanService if it is not running; the connection callback then
        // draws the location.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AbstractMenuActivity.onOptionsItemSelected(this, item);
    }

    /**
     * Keeps the RGB channels and multiplies only the alpha, rounding; e.g. alpha 255 with factor
     * 0.5 gives round(127.5) = 128.
     */
    private int scaleColorAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws the binder's last geo location and frames the camera around it, or shows a toast when
     * the service has no location yet; when either argument is null it only logs an error.
     */
    private void moveCameraToLastLocation(GoogleMap map, ScanService.ScanServiceBinder binder) {
        if (binder != null && map != null) {
            Location fitbitLastLocation = binder.getLastGeoLocation();
            if (fitbitLastLocation != null) {

                LatLng currentPos = new LatLng(fitbitLastLocation.getLatitude(), fitbitLastLocation.getLongitude());
                String formattedTime = TimeFormatter.formatTime(fitbitLastLocation.getTime());
                String formattedDate = TimeFormatter.formatDate(fitbitLastLocation.getTime());

                int circleColor = ContextCompat.getColor(this, R.color.color_style_background);
                // Halving the background color's opacity lets the map show through the accuracy
                // circle.
                circleColor = scaleColorAlpha(circleColor, 0.5f);

                float locationAccuracy = fitbitLastLocation.getAccuracy();

                // The marker title is the device address and its snippet is the fix date and time;
                // showInfoWindow opens the bubble at once.
                map.addMarker(
                        new MarkerOptions()
                                .position(currentPos)
                                .title(binder.getDeviceAddress())
                                .snippet(formattedDate + " @ " + formattedTime)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bitfinder_32_pin))
                ).showInfoWindow();

                // The circle radius equals the reported accuracy in meters, marking the area the
                // device may be in.
                map.addCircle(
                        new CircleOptions()
                                .center(currentPos)
                                .radius(locationAccuracy) //Meters
                                .fillColor(circleColor)
                                .strokeColor(Color.GRAY)
                                .strokeWidth(1f));

                // Points at the accuracy distance to the north, east, south and west make the
                // bounds cover the whole circle, not just its center.
                LatLngBounds.Builder builder = new LatLngBounds.Builder()
                        .include(currentPos)
                        .include(SphericalUtil.computeOffset(currentPos, locationAccuracy, 0d))
                        .include(SphericalUtil.computeOffset(currentPos, locationAccuracy, 90d))
                        .include(SphericalUtil.computeOffset(currentPos, locationAccuracy, 180d))
                        .include(SphericalUtil.computeOffset(currentPos, locationAccuracy, 270d));

                // A phone fix whose accuracy is 0, which Location reports when no accuracy is set,
                // is left out of the bounds.
                if (lastLocation != null && lastLocation.getAccuracy() != 0) {
                    LatLng lastLocationPos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    builder.include(lastLocationPos);
                }

                LatLngBounds locationBounds = builder.build();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int marginPercentage = 40;
                // Padding is 40% of the screen width in pixels; e.g. a 1080 px wide screen gives
                // 432 px.
                int padding = metrics.widthPixels * marginPercentage / 100;

                try {
                    // An IllegalStateException from moving the camera is only logged, and the
                    // camera stays where it was.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(locationBounds, padding));
                } catch (IllegalStateException e) {
                    Log.w("MAP", e.getMessage());
                }
            } else {
                Log.w("MAP", "fitbitLastLocation == null");
                Toast toast = Utils.makeToast(
                        MapsActivity.this,
                        getString(R.string.map_location_unknown),
                        Toast.LENGTH_LONG,
                        16);
                toast.show();
            }
        } else {
            Log.e("MAP", "Can't moveCamera binder or map == null");
        }
    }
}
