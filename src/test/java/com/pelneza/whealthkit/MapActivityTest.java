/*
 * Robolectric checks of the nearby-places screen and of the "Where to buy" link that leads to it.
 * A test fixes the device's last known location through the shadow LocationManager, may start
 * PlacesServer with the rows of stubs/places.csv, then builds MapActivity and reads its
 * RecyclerView. The search runs as an AsyncTask: @Before makes its background work run inside
 * execute(), and startMap idles the main looper so the result reaches the list before any check.
 * @After stops the server when a test started one.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.concurrent.Executor;

import nearbyplaces.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    // a condition of res/raw/treatment_medications.txt with medicines, so "Where to buy" shows
    private static final String CONDITION = "Migraine";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Left null by tests that need no answer from the service; stopServer checks for that.
     */
    private HttpServer server;

    @Before
    public void runSearchOnCallingThread() {
        // doInBackground runs inside execute(); onPostExecute still waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void startServer() throws Exception {
        // Only the port is taken from the app's own URL, so the server listens where the app sends
        // its requests.
        int port = Uri.parse(app.getString(R.string.places_service_url)).getPort();
        server = PlacesServer.start(port, Paths.get("stubs/places.csv"));
    }

    private void knowLocation(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Only the named provider gets a location, so a test can leave GPS empty and make the
        // screen use the network one.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, location);
    }

    private MapActivity startMap() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Without this idle the adapter would still be empty when a test reads it, since
        // onPostExecute waits on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(RecyclerView list, int position, int id) {
        // Reads the TextView with the given id in the row at that adapter position; only rows
        // already laid out have a holder to find.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyPlacesNearestFirstAndOpensThePickedOneOnAMap() throws Exception {
        startServer();
        knowLocation(LocationManager.GPS_PROVIDER, 47.1, 8.5);
        MapActivity activity = startMap();
        RecyclerView list = activity.findViewById(R.id.rvNearby);

        // 8 of the 10 places lie within 5 km of the town centre
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Market Square Pharmacy", text(list, 0, R.id.tvName));
        assertEquals("3 Market Square, Lindenholm", text(list, 0, R.id.tvAddress));
        // Distances under a kilometre show as whole metres; the next test shows larger ones in
        // kilometres with one decimal, such as 1.7 km.
        assertEquals("105 m", text(list, 0, R.id.tvDistance));
        assertEquals("Station Pharmacy", text(list, 1, R.id.tvName));
        assertEquals("459 m", text(list, 1, R.id.tvDistance));

        // Picking the second row opens that place, so the geo URI carries its coordinates rather
        // than the nearest one's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The query part repeats the coordinates and adds the name in brackets, its space written
        // as %20.
        assertEquals("geo:47.0995,8.506?q=47.0995,8.506(Station%20Pharmacy)", map.getData().toString());
    }

    @Test
    public void fallsBackToTheNetworkLocationAndShowsKilometres() throws Exception {
        startServer();
        // Only the network provider has a location, so the screen must fall back to it; 3 places
        // of the same stub data come back for this point, nearest first.
        knowLocation(LocationManager.NETWORK_PROVIDER, 47.165, 8.51);
        RecyclerView list = startMap().findViewById(R.id.rvNearby);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Northfield Regional Hospital", text(list, 0, R.id.tvName));
        assertEquals("1.7 km", text(list, 0, R.id.tvDistance));
        assertEquals("Hillcrest Children's Hospital", text(list, 1, R.id.tvName));
        assertEquals("Meadowgate Pharmacy", text(list, 2, R.id.tvName));
        assertEquals("4.6 km", text(list, 2, R.id.tvDistance));
    }

    @Test
    public void withoutALocationSaysSoAndListsNothing() {
        MapActivity activity = startMap();

        assertEquals(app.getString(R.string.map_no_location), ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvNearby)).getAdapter().getItemCount());
    }

    @Test
    public void whenTheServiceDoesNotAnswerSaysSoAndListsNothing() {
        // A location is known but startServer is not called, so the request gets no answer on that
        // port.
        knowLocation(LocationManager.GPS_PROVIDER, 47.1, 8.5);
        MapActivity activity = startMap();

        assertEquals(app.getString(R.string.map_no_answer), ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvNearby)).getAdapter().getItemCount());
    }

    @Test
    public void whereToBuyNeedsTheNetworkThenOpensTheMapScreen() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ConditionDetailsActivity details = Robolectric.buildActivity(ConditionDetailsActivity.class,
                new Intent(app, ConditionDetailsActivity.class).putExtra("condition", CONDITION)).setup().get();
        TextView buy = details.findViewById(R.id.tvBuy);

        // With no active network the link shows the dialog and starts nothing; idling lets the
        // dialog appear before its message is read.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check your internet connection and location permission.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(details).getNextStartedActivity());

        // Only the network state changes between the two clicks, so it alone decides whether
        // MapActivity starts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        buy.performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
