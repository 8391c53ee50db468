/*
 * Shows a map filling the screen and marks the position saved in the default shared preferences,
 * if there is one. Each tap saves the tapped point and moves the marker there.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.maps;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * The manual weather position: a map with the stored position marked; a tap stores the new one in
 * the phone's preferences.
 */
public class MapsActivity extends AppCompatActivity implements MapView.OnMapClickListener {

    public static final String LATITUDE_PREF = "WEATHER_LATITUDE";
    public static final String LONGITUDE_PREF = "WEATHER_LONGITUDE";

    private MapView mMapView;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new MapView(this);
        setContentView(mMapView);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the latitude key is tested, since onMapClick always writes both keys together; a
        // missing longitude would read as 0.
        if (mPrefs.contains(LATITUDE_PREF)) {
            mMapView.setMarker(new LatLng(mPrefs.getFloat(LATITUDE_PREF, 0), mPrefs.getFloat(LONGITUDE_PREF, 0)));
        }
        mMapView.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        // The doubles are narrowed to float, which keeps about seven significant digits, and apply
        // saves asynchronously.
        mPrefs.edit().putFloat(LATITUDE_PREF, (float) point.latitude)
                .putFloat(LONGITUDE_PREF, (float) point.longitude).apply();
        mMapView.setMarker(point);
    }
}
