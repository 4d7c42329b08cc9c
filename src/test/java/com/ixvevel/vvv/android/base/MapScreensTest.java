/*
 * Robolectric tests of the map screens for POI lists, single places, junction overlays and GPX
 * routes. A StubServer acts as the HTTP proxy, so every fetch gets a canned answer and its URL is
 * recorded in server.requests. The screens fetch on background threads, so the tests call await,
 * which idles the main looper until the expected markers, overlays or polylines appear on the
 * GoogleMap.
 */
package com.ixvevel.vvv.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	/**
	 * Base POI query, to which the tests append type, range and maxEntries.
	 */
	private static final String POIS = "http://www.tourist-data.example/dataservices/app/databroker.cfc?method=getPOIs&appid=vvvdenbosch&lang=NL";
	/**
	 * Every map screen tested here ends up centred on this point, which is also used as the
	 * location fix.
	 */
	private static final double DEFAULT_LAT = 51.68277383281325, DEFAULT_LON = 5.3009033203125;
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		// Setting the stub as proxy routes all HTTP from the app through it. stopServer clears the
		// same two system properties.
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing the proxy properties keeps later test classes in the same JVM from using a
		// stopped stub.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the fetches on background threads have given their result. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of idling, checking and sleeping 50 ms, about ten seconds, before the
		// test fails. Idling first delivers any results the background threads have posted.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("no result");
	}

	private static GoogleMap map(android.support.v4.app.FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker pin(GoogleMap map, String title) {
		// Returns the first pin with that title, or fails with the title in the message.
		for (Marker marker : map.markers)
			if (marker.getTitle().equals(title))
				return marker;
		throw new AssertionError("no pin " + title);
	}

	private static void assertCentredOn(double lat, double lon, GoogleMap map) {
		// Allows 1e-5 degrees of difference in each coordinate.
		assertEquals(lat, map.getCameraPosition().target.latitude, 1e-5);
		assertEquals(lon, map.getCameraPosition().target.longitude, 1e-5);
	}

	@Test
	public void aMapsUrlShowsAPinForEachPoi() throws Exception {
		// The mapsUrl extra is fetched as given, and each POI in the answer becomes a pin.
		Intent intent = new Intent().putExtra("mapsUrl", POIS + "&type=museum,theater,restaurant&range=500&maxEntries=50")
				.putExtra("title", "Musea");
		MapviewActivity activity = Robolectric.buildActivity(MapviewActivity.class, intent).setup().get();
		GoogleMap map = map(activity);
		await(() -> map.markers.size() == 4);

		assertEquals("Musea", activity.getSupportActionBar().getTitle());
		Marker museum = pin(map, "Stadsmuseum");
		assertEquals("'s-Hertogenbosch", museum.getSnippet());
		// The icon follows the POI type: museum gives pin_musea, theater pin_theater and
		// restaurant pin_restaurant, while the snippet is the city.
		assertEquals(R.drawable.pin_musea, museum.getIcon().resourceId);
		assertEquals(51.682, museum.getPosition().latitude, 1e-6);
		assertEquals(R.drawable.pin_theater, pin(map, "Stadstheater").getIcon().resourceId);
		assertEquals(R.drawable.pin_restaurant, pin(map, "Eetcafe De Markt").getIcon().resourceId);
		// The camera stays at the default centre and zoom 13 whatever the pins' positions.
		assertCentredOn(DEFAULT_LAT, DEFAULT_LON, map);
		assertEquals(13, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void aTabQueriesItsCategoriesNearTheFix() throws Exception {
		// The fix is set before the activity is built so the tab query can carry it.
		AroundMeActivityTest.setFix(DEFAULT_LAT, DEFAULT_LON);
		MapviewActivity activity = Robolectric.buildActivity(MapviewActivity.class, new Intent().putExtra("tab", "eet"))
				.setup().get();
		GoogleMap map = map(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tabs).getVisibility());
		// Waits on the activity's own marker list, not the map's pins, because the map also
		// carries the current-location pin.
		await(() -> activity.markers.size() == 1);

		assertEquals("Brasserie Het Bastion", activity.markers.get(0).title);
		// The eet tab asks for restaurant,fietscafe,farming within 500 with at most 4 entries. The
		// fix appears shortened, 51.68277383281325 as 51.682774, so a change in how coordinates
		// are formatted breaks this match.
		assertTrue(server.requests.get(server.requests.size() - 1).contains(
				"&type=restaurant,fietscafe,farming&range=500&maxEntries=4&lat=51.682774&lng=5.3009033"));
		// tab_alle showing its off image means the eet tab is the lit one.
		assertEquals(R.drawable.tab_alle_off, shadowOf(((ImageView) activity.findViewById(R.id.tab_alle)).getDrawable()).getCreatedFromResId());
		Marker here = pin(map, "Huidige locatie");
		// The current-location pin uses a default marker with hue 210 instead of a drawable.
		assertEquals(210, here.getIcon().hue, 0);
		assertCentredOn(DEFAULT_LAT, DEFAULT_LON, map);

		activity.findViewById(R.id.tab_alle).performClick();
		// Eight markers match seven names because the TreeSet drops duplicate titles and ignores
		// order.
		await(() -> activity.markers.size() == 8);
		List<String> titles = new ArrayList<String>();
		for (com.ixvevel.vvv.android.base.Marker m : activity.markers)
			titles.add(m.title);
		assertEquals(new TreeSet<String>(List.of("Brasserie Het Bastion", "Parkeergarage Centrum", "Hotel De Poort",
				"B&B Aan de Dieze", "Stadsmuseum", "Stadstheater", "Zuiderpark")), new TreeSet<String>(titles));

		// A tab chosen while the previous one still loads shows its own results alone.
		activity.findViewById(R.id.tab_eten).performClick();
		// slaap is clicked before the eten fetch has finished. Once a slaap result arrives, only
		// slaap titles may remain, so late eten results must not be added.
		activity.findViewById(R.id.tab_slaap).performClick();
		await(() -> activity.markers.stream().anyMatch(m -> m.title.equals("Hotel De Poort")));
		titles.clear();
		for (com.ixvevel.vvv.android.base.Marker m : activity.markers)
			titles.add(m.title);
		assertEquals(List.of("B&B Aan de Dieze", "Hotel De Poort"), new ArrayList<String>(new TreeSet<String>(titles)));
	}

	@Test
	public void onePoiShowsWithItsWindowWhichOpensItsPage() throws Exception {
		// Coordinates travel as strings, and this intent has no mapsUrl.
		Intent intent = new Intent().putExtra("lat", "51.684").putExtra("lon", "5.302").putExtra("poiID", "1002")
				.putExtra("title", "Het Bastion");
		MapviewActivity activity = Robolectric.buildActivity(MapviewActivity.class, intent).setup().get();
		GoogleMap map = map(activity);
		// A single POI is placed at once without a fetch, so there is no await here.
		assertEquals(1, map.markers.size());
		assertEquals(5.302, map.markers.get(0).getPosition().longitude, 1e-6);
		// The camera stays on the default centre, not on the POI's own position.
		assertCentredOn(DEFAULT_LAT, DEFAULT_LON, map);

		// Setting city and distance on the activity's entry after it is created shows that the
		// info window reads the shared list at tap time, and 156.4 becomes "156 m".
		activity.markers.get(0).city = "'s-Hertogenbosch";
		activity.markers.get(0).distance = 156.4f;
		View window = map.tapMarker(map.markers.get(0));
		assertEquals("Het Bastion", ((TextView) window.findViewById(R.id.info_title)).getText().toString());
		assertEquals("'s-Hertogenbosch", ((TextView) window.findViewById(R.id.info_city)).getText().toString());
		assertEquals("156 m", ((TextView) window.findViewById(R.id.info_distance)).getText().toString());

		// Tapping the window opens the POI page with the same poiID.
		map.tapInfoWindow(map.markers.get(0));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.tourist-data.example/app/poi-detail.html?poiID=1002", page.getStringExtra("url"));
	}

	@Test
	public void junctionMapsLayTheNetworkOverTheVisibleAreaOrSayTheyCannot() throws Exception {
		for (String type : new String[] { "wandelen", "fietsen" }) {
			JunctionActivity activity = Robolectric.buildActivity(JunctionActivity.class,
					new Intent().putExtra("overlayType", type)).setup().get();
			GoogleMap map = map(activity);
			LatLngBounds area = activity.curScreen;
			// The visible width in longitude follows a 480-pixel screen at zoom 13 with 256-pixel
			// tiles: 480 / 2,097,152 × 360 gives about 0.0824 degrees.
			assertEquals(480.0 / (256 << 13) * 360, area.northeast.longitude - area.southwest.longitude, 1e-9);
			// The box is written southwest then northeast, longitude before latitude. The
			// ampersands at both ends make it match only as a whole parameter.
			String bbox = "&BBOX=" + area.southwest.longitude + "," + area.southwest.latitude + ","
					+ area.northeast.longitude + "," + area.northeast.latitude + "&";
			String layers = type.equals("wandelen") ? "wandel1_netwerk,wandel1_knopen" : "fiets_netwerk,fiets_knopen";
			// The == check requires the overlay to be placed on the very LatLngBounds object held
			// in curScreen.
			await(() -> map.groundOverlays.size() == 1 && map.groundOverlays.get(0).getBounds() == area);

			// Any recorded request may match, since both loop passes share one server, and the
			// layer names depend on the overlay type.
			assertTrue(server.requests.stream().anyMatch(url -> url.contains(bbox) && url.contains("&LAYERS=" + layers + "&")));
			assertEquals(type.equals("wandelen") ? "Wandelen" : "Fietsen", activity.getSupportActionBar().getTitle());
			GroundOverlayOptions overlay = map.groundOverlays.get(0);
			assertEquals(640, overlay.getImage().bitmap.getWidth());
			assertEquals(832, overlay.getImage().bitmap.getHeight());
		}

		// Binding port 0 takes a free port, and closing it leaves a port nothing listens on, so
		// proxied connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			Robolectric.buildActivity(JunctionActivity.class, new Intent().putExtra("overlayType", "wandelen")).setup();
			// A failed load is reported only as this toast text.
			await(() -> "Kan kaartdata niet laden.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restores the stub as proxy even if the wait fails, so later tests still reach it.
			server.useAsProxy();
		}
	}

	/**
	 * Opens RouteActivity on a GPX file served by the stub, always with the same title.
	 */
	private static RouteActivity route(String file) {
		Intent intent = new Intent().putExtra("url", "http://www.tourist-data.example/gpx/" + file)
				.putExtra("title", "Vestingroute");
		return Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
	}

	@Test
	public void aRouteIsDrawnAsARedLineThroughTheFirstSegment() throws Exception {
		RouteActivity activity = route("vestingroute.gpx");
		GoogleMap map = map(activity);
		// A route becomes exactly one polyline on the map.
		await(() -> map.polylines.size() == 1);

		assertEquals(Color.RED, map.polylines.get(0).getColor());
		List<LatLng> points = map.polylines.get(0).getPoints();
		// Four points are expected, all taken from the first segment of the file.
		assertEquals(4, points.size());
		assertEquals(51.6830, points.get(0).latitude, 1e-9);
		assertEquals(5.3010, points.get(1).longitude, 1e-9);
		assertEquals(5.3071, points.get(3).longitude, 1e-9);
	}

	@Test
	public void aRouteWithoutNameOrSegmentStillShowsItsMap() throws Exception {
		// The fetches run one after another, so the first has been handled once the second is drawn.
		GoogleMap withoutSegment = map(route("wegpunten.gpx"));
		// This route is opened second, so by the time it is drawn the first fetch has been
		// handled.
		GoogleMap withoutName = map(route("zonder-naam.gpx"));
		await(() -> withoutName.polylines.size() == 1);

		// A route without a name still draws its line, here of two points.
		assertEquals(2, withoutName.polylines.get(0).getPoints().size());
		// A route without a segment draws nothing, but its screen still opens.
		assertEquals(0, withoutSegment.polylines.size());
	}
}
