/*
 * Lists hospitals and pharmacies near the device, nearest first, and opens a picked one in a map
 * app. On creation it reads the device's last known location, builds a query URL from it and
 * starts NearbySearch. That task downloads and parses the places off the main thread, measures
 * each one's distance from the same fix and sorts them. It then hands the list to the adapter on
 * the main thread. When there is no location, no readable answer or no places, a text message is
 * shown instead. Row taps come back through onItemClick.
 */
package com.pelneza.whealthkit;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.adapters.NearbyHospitalAdapter;
import com.pelneza.whealthkit.helpers.NearbyHospitalDetails;
import com.pelneza.whealthkit.listeners.MapListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the hospitals and pharmacies near the device's last known location, nearest first, as the
 * nearby-places service (R.string.places_service_url) names them; a picked one opens in a map app.
 */
public class MapActivity extends AppCompatActivity implements MapListener {

    /**
     * Sent unchanged as the radius query parameter; the unit is whatever the service expects.
     */
    private static final int RADIUS = 5000;
    /**
     * Sent as the type parameter; appendQueryParameter percent-encodes the '|' along with the rest
     * of the value.
     */
    private static final String PLACE_TYPE = "hospital|pharmacy";
    /**
     * Ten seconds in milliseconds, applied separately to connecting and to each read, so a whole
     * request can take longer than this.
     */
    private static final int TIMEOUT = 10 * 1000;

    private ImageView imvBack;
    private TextView tvMessage;
    private RecyclerView rvNearby;

    private NearbyHospitalAdapter nearbyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        tvMessage = findViewById(R.id.tvMessage);
        rvNearby = findViewById(R.id.rvNearby);
        // Starts with an empty list so the RecyclerView has an adapter before the answer arrives;
        // onPostExecute later swaps in the real list.
        nearbyAdapter = new NearbyHospitalAdapter(new ArrayList<NearbyHospitalDetails>(), this);
        rvNearby.setAdapter(nearbyAdapter);
        rvNearby.setLayoutManager(new LinearLayoutManager(this));

        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no fix at all, no request is made and only the message is shown.
        Location location = getLastLocation();
        if(location == null) {
            showMessage(getString(R.string.map_no_location));
        } else {
            // For example, latitude 51.5 and longitude -0.12 give
            // location=51.5,-0.12&radius=5000&type=hospital|pharmacy (shown before encoding)
            // appended to the service URL.
            String url = Uri.parse(getString(R.string.places_service_url)).buildUpon()
                    .appendQueryParameter("location", location.getLatitude() + "," + location.getLongitude())
                    .appendQueryParameter("radius", String.valueOf(RADIUS))
                    .appendQueryParameter("type", PLACE_TYPE)
                    .build().toString();
            // The task keeps this same Location so the distances are measured from the point the
            // query was centred on.
            new NearbySearch(location).execute(url);
        }
    }

    /**
     * The GPS fix when there is one, else the network provider's; null when neither is known or
     * the location permission is not granted.
     */
    private Location getLastLocation() {
        // getLastKnownLocation returns a cached fix and requests no new one, so the result can be
        // old.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Nothing in this class hides the message again; each call only replaces its text.
     */
    private void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(NearbyHospitalDetails results) {
        // geo:lat,lng?q=lat,lng(name) puts a pin labelled with the name at the place.
        String position = results.getLatitude() + "," + results.getLongitude();
        // Uri.encode keeps spaces and parentheses in the name from breaking the query, so "City
        // Clinic" becomes "City%20Clinic".
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(results.getName()) + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Asks the service for the places around the location; the answer is null when the service
     * cannot be reached or its answer cannot be read.
     */
    private class NearbySearch extends AsyncTask<String, Void, List<NearbyHospitalDetails>> {
        /**
         * The fix that every distance is measured from.
         */
        private Location location;

        NearbySearch(Location location) {
            this.location = location;
        }

        @Override
        protected List<NearbyHospitalDetails> doInBackground(String... params) {
            try {
                // params[0] is the URL built in onCreate; any further parameters are ignored.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                // A failed connection, a timeout or an error status all throw here; the catch
                // below turns that into a null result.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                // readLine strips line endings and "\n" puts one back; the JSON parser ignores
                // that whitespace.
                for (String line = null; (line = reader.readLine()) != null;) {
                    sb.append(line).append("\n");
                }
                reader.close();
                urlConnection.disconnect();

                // Expects a top-level object whose results array holds objects with latitude,
                // longitude, name and address. A single missing or mistyped key throws, so the
                // whole answer becomes null, not just that place.
                JSONArray results = new JSONObject(sb.toString()).getJSONArray("results");
                List<NearbyHospitalDetails> places = new ArrayList<>();
                // One-element output array for distanceBetween, which writes the distance in
                // metres to index 0. It is reused for every place.
                float[] distance = new float[1];
                for(int i = 0; i < results.length(); i++) {
                    JSONObject place = results.getJSONObject(i);
                    double latitude = place.getDouble("latitude");
                    double longitude = place.getDouble("longitude");
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
                    places.add(new NearbyHospitalDetails(place.getString("name"), place.getString("address"),
                            latitude, longitude, distance[0]));
                }
                // Ascending by distance. Collections.sort is stable, so places at equal distances
                // keep the service's order.
                Collections.sort(places, new Comparator<NearbyHospitalDetails>() {
                    @Override
                    public int compare(NearbyHospitalDetails a, NearbyHospitalDetails b) {
                        return Float.compare(a.getDistance(), b.getDistance());
                    }
                });
                return places;
            }
            catch (Exception e) {
                // Network, timeout and JSON failures all end here and all come out as null.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<NearbyHospitalDetails> places) {
            // Runs on the main thread, so it may touch views and the adapter.
            if(places == null) {
                showMessage(getString(R.string.map_no_answer));
            } else {
                // An empty list is still given to the adapter below, so the message appears over a
                // cleared list.
                if(places.isEmpty()) {
                    showMessage(getString(R.string.map_no_places));
                }
                // The adapter keeps this list itself without copying it. setList does not refresh
                // the view, so the notify call after it is needed.
                nearbyAdapter.setList(places);
                nearbyAdapter.notifyDataSetChanged();
            }
        }
    }
}
