/*
 * Tests of WebviewActivity: opening its url extra, taking the page title, going back in the page,
 * and turning links into intents. follow feeds a link to the web view client as a click would and
 * returns whatever activity was started. Action links carry "|"-separated key=value pairs with
 * URL-encoded values, and subcat links name a category that becomes a page, a maps query or a
 * junction screen.
 */
package com.ixvevel.vvv.android.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
	private static final String BASE = "http://www.tourist-data.example/app/";

	/**
	 * The mapsUrl extra is added only when given, so a null call leaves it out entirely.
	 */
	private static WebviewActivity open(String url, String mapsUrl) {
		Intent intent = new Intent().putExtra("url", url);
		if (mapsUrl != null)
			intent.putExtra("mapsUrl", mapsUrl);
		return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
	}

	/** Follows a link as the WebView does and gives what it started, or null. */
	private static Intent follow(WebviewActivity activity, String url) {
		WebView webView = activity.webView;
		// Every link followed here must be handled by the activity, not loaded by the web view.
		// The result is null when nothing was started.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> screen, Intent intent) {
		// Compares class names, since the started intent names its target by component.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void opensTheUrlTakesThePageTitleAndGoesBackInThePage() {
		WebviewActivity activity = open(BASE + "agenda-overview.html", null);
		WebView webView = activity.webView;
		assertEquals(BASE + "agenda-overview.html", shadowOf(webView).getLastLoadedUrl());

		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Agenda");
		assertEquals("Agenda", activity.getTitle());
		// An empty page title falls back to "VVV".
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "");
		assertEquals("VVV", activity.getTitle());

		// With two history entries, the first back press steps back in the page and keeps the
		// activity. The next finds nothing to go back to and finishes it.
		shadowOf(webView).pushEntryToHistory(BASE + "agenda-overview.html");
		shadowOf(webView).pushEntryToHistory(BASE + "poi-detail.html?poiID=1");
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoryLinksOpenTheirPagesAndScreens() {
		// The fix is set before the activity exists so that category links get
		// "&lat=51.68&lng=5.3" appended.
		AroundMeActivityTest.setFix(51.68, 5.3);
		WebviewActivity activity = open(BASE + "index.html", null);
		String fix = "&lat=51.68&lng=5.3";

		// evenement gives the agenda overview with maxEntries=50 and the fix, congres adds
		// cat=cngr, and themaroutes gets no fix.
		assertEquals(BASE + "agenda-overview.html?maxEntries=50" + fix,
				follow(activity, "subcat://evenement").getStringExtra("url"));
		assertEquals(BASE + "agenda-overview.html?cat=cngr&maxEntries=50" + fix,
				follow(activity, "subcat://congres").getStringExtra("url"));
		assertEquals(BASE + "route-overview.html?maxEntries=50", follow(activity, "subcat://themaroutes").getStringExtra("url"));

		// wandelen and fietsen open the junction map with the category as overlayType instead of a
		// page.
		Intent walk = follow(activity, "subcat://wandelen");
		assertStarts(JunctionActivity.class, walk);
		assertEquals("wandelen", walk.getStringExtra("overlayType"));
		assertEquals("fietsen", follow(activity, "subcat://fietsen").getStringExtra("overlayType"));

		Intent out = follow(activity, "subcat://uitgaan");
		assertStarts(WebviewActivity.class, out);
		// uitgaan gives both a page URL and a maps query for entertain,theater. Only the maps
		// query carries range=500.
		assertEquals(BASE + "poi-overview.html?type=entertain,theater&maxEntries=50" + fix, out.getStringExtra("url"));
		assertEquals("http://www.tourist-data.example/dataservices/app/databroker.cfc?method=getPOIs&appid=vvvdenbosch"
				+ "&lang=NL&type=entertain,theater&range=500&maxEntries=50" + fix, out.getStringExtra("mapsUrl"));
		assertTrue(follow(activity, "subcat://sportief").getStringExtra("url").contains("type=manege,golf,skihall,"));
		// A category not otherwise handled, such as "museum,theater", is used as the type list
		// itself.
		assertTrue(follow(activity, "subcat://museum,theater").getStringExtra("mapsUrl").contains("&type=museum,theater&"));
	}

	@Test
	public void actionLinksStartTheirIntentsWithTheDecodedValues() {
		WebviewActivity activity = open(BASE + "poi-detail.html?poiID=1002", null);

		// The number becomes a tel: URI for the dialer, and poiname is not part of it.
		Intent dial = follow(activity, "callAction://number=0736123123|poiname=Het%20Bastion");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0736123123", dial.getDataString());

		// %40 decodes to "@", and the address goes into the EXTRA_EMAIL array.
		Intent mail = follow(activity, "mailAction://mailaddress=info%40bastion.example|poiname=Het%20Bastion");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@bastion.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The whole address is decoded before it becomes the data of a view intent.
		Intent www = follow(activity, "wwwAction://webaddress=http%3A%2F%2Fwww.bastion.example%2F%3Fa%3Db");
		assertEquals(Intent.ACTION_VIEW, www.getAction());
		assertEquals("http://www.bastion.example/?a=b", www.getDataString());

		// "stray" has no "=" and is passed over.
		Intent share = follow(activity, "shareAction://poiname=Het%20Bastion|stray|backLink=http%3A%2F%2Fvvv.example%2F1002");
		// The share intent is plain text, with the POI name as subject and the back link as body.
		assertEquals("text/plain", share.getType());
		assertEquals("Het Bastion", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://vvv.example/1002", share.getStringExtra(Intent.EXTRA_TEXT));

		// The date is read as day-month-year and begins at local midnight of that day. event
		// becomes the title and locatie the location.
		Intent date = follow(activity, "dateAction://date=24-12-2026|event=Kerst%20markt|locatie=De%20Markt");
		assertEquals(Intent.ACTION_EDIT, date.getAction());
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 24).getTimeInMillis(), date.getLongExtra("beginTime", 0));
		assertEquals("Kerst markt", date.getStringExtra("title"));
		assertEquals("De Markt", date.getStringExtra("eventLocation"));

		WebView webView = activity.webView;
		// A date that cannot be parsed makes the handler return false and start nothing, leaving
		// the link to the web view.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "dateAction://date=morgen|event=X"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void favoActionStoresTheFavourite() {
		WebviewActivity activity = open(BASE + "poi-detail.html?poiID=1002", null);
		// favoAction starts no activity. It stores the favourite with its values decoded and
		// confirms with a toast.
		assertNull(follow(activity, "favoAction://poiID=1002|poiname=Het%20Bastion|image=http%3A%2F%2Fimg.example%2Fb.jpg"));
		assertEquals("Toegevoegd aan uw favorieten.", ShadowToast.getTextOfLatestToast());

		// A new data source on the activity's context reads the same database the link wrote to.
		FavosDataSource datasource = new FavosDataSource(activity);
		datasource.open();
		List<Favo> favos = datasource.getAllFavos();
		datasource.close();
		assertEquals(1, favos.size());
		assertEquals("1002", favos.get(0).getPoiID());
		assertEquals("Het Bastion", favos.get(0).getPoiname());
		assertEquals("http://img.example/b.jpg", favos.get(0).getImage());
	}

	@Test
	public void mapActionOpensTheRouteOrThePlaceAndOtherLinksANewPage() {
		WebviewActivity activity = open(BASE + "route-overview.html", null);

		// mapAction with a gpx value opens the route screen with the decoded file URL and poiname
		// as title.
		Intent route = follow(activity, "mapAction://gpx=http%3A%2F%2Fwww.tourist-data.example%2Fgpx%2Fv.gpx|poiname=Vesting%20route");
		assertStarts(RouteActivity.class, route);
		assertEquals("http://www.tourist-data.example/gpx/v.gpx", route.getStringExtra("url"));
		assertEquals("Vesting route", route.getStringExtra("title"));

		// mapAction with lat and lon opens the map screen instead, passing the coordinates on as
		// the same strings.
		Intent place = follow(activity, "mapAction://lat=51.684|lon=5.302|poiID=1002|poiname=Het%20Bastion");
		assertStarts(MapviewActivity.class, place);
		assertEquals("51.684", place.getStringExtra("lat"));
		assertEquals("5.302", place.getStringExtra("lon"));
		assertEquals("1002", place.getStringExtra("poiID"));
		assertEquals("Het Bastion", place.getStringExtra("title"));

		// Any other link opens a new web view screen instead of loading in the current one.
		Intent page = follow(activity, BASE + "poi-detail.html?poiID=2001");
		assertStarts(WebviewActivity.class, page);
		assertEquals(BASE + "poi-detail.html?poiID=2001", page.getStringExtra("url"));
	}

	@Test
	public void aPageWithAMapsUrlHasTheMapItem() {
		// The menu is built on one instance and filled by another, and a page without a mapsUrl
		// adds no map item.
		MenuBuilder menu = new MenuBuilder(open(BASE + "index.html", null));
		open(BASE + "index.html", null).onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_map));

		String mapsUrl = "http://www.tourist-data.example/dataservices/app/databroker.cfc?method=getPOIs&type=museum";
		WebviewActivity activity = open(BASE + "poi-overview.html?type=museum", mapsUrl);
		// The same menu is reused, and only the activity with a mapsUrl adds the map item.
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_map));
		// The title arrives from the page before the click, so the map intent carries "Musea" as
		// its title.
		shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "Musea");
		shadowOf(activity).clickMenuItem(R.id.menu_map);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertStarts(MapviewActivity.class, map);
		// The maps query is passed on unchanged.
		assertEquals(mapsUrl, map.getStringExtra("mapsUrl"));
		assertEquals("Musea", map.getStringExtra("title"));
	}
}
