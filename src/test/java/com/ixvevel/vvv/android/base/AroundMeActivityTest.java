/*
 * Robolectric tests of the around-me screen, checking what its web view was told to load, how tab
 * clicks change the tab images and call into the page, where link clicks and the map menu item
 * lead, and the notice dialog. The helpers read state through shadows, and setFix is shared with
 * the map and web view tests.
 */
package com.ixvevel.vvv.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AroundMeActivityTest {

	/**
	 * Puts a GPS last-known location into the shadow location manager. An activity reads it when
	 * it is set up, so it must be called before building the activity it should affect.
	 */
	static void setFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static String loaded(AroundMeActivity activity) {
		// Returns the last URL given to the web view, which covers both page loads and the
		// javascript: calls a tab click makes.
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	private static int image(AroundMeActivity activity, int id) {
		// Returns the drawable resource id an ImageView's image was created from, so tests compare
		// against R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensThePageWithTheFixWhenThereIsOne() {
		AroundMeActivity activity = Robolectric.setupActivity(AroundMeActivity.class);
		assertEquals("Om mij heen", activity.getSupportActionBar().getTitle());
		// Without a fix the page loads with no query string.
		assertEquals("http://www.tourist-data.example/app/om-mij-heen.html", loaded(activity));

		setFix(51.68, 5.3);
		activity = Robolectric.setupActivity(AroundMeActivity.class);
		// With a fix set before setup, the same page gets lat and lng appended, printed as 51.68
		// and 5.3.
		assertEquals("http://www.tourist-data.example/app/om-mij-heen.html?lat=51.68&lng=5.3", loaded(activity));
	}

	@Test
	public void aTabLightsItselfAndTellsThePage() {
		AroundMeActivity activity = Robolectric.setupActivity(AroundMeActivity.class);

		// Each tab sends its own key and number to the page: eten gives 'eet', 0, tips gives
		// 'tips', 2, and alle gives 'alle', 1. The clicked tab shows its lit image and the others
		// their off images.
		activity.findViewById(R.id.tab_eten).performClick();
		assertEquals("javascript:viewTab('eet', 0);", loaded(activity));
		assertEquals(R.drawable.tab_eten, image(activity, R.id.tab_eten));
		assertEquals(R.drawable.tab_alle_off, image(activity, R.id.tab_alle));
		assertEquals(R.drawable.tab_tips_off, image(activity, R.id.tab_tips));

		activity.findViewById(R.id.tab_tips).performClick();
		assertEquals("javascript:viewTab('tips', 2);", loaded(activity));
		assertEquals(R.drawable.tab_eten_off, image(activity, R.id.tab_eten));
		assertEquals(R.drawable.tab_tips, image(activity, R.id.tab_tips));

		activity.findViewById(R.id.tab_alle).performClick();
		assertEquals("javascript:viewTab('alle', 1);", loaded(activity));
		// After alle, eten and arrangementen show their lit images again, so choosing alle lights
		// the category tabs as well.
		assertEquals(R.drawable.tab_eten, image(activity, R.id.tab_eten));
		assertEquals(R.drawable.tab_arrangementen, image(activity, R.id.tab_arrangementen));
	}

	@Test
	public void linksOpenInAWebviewAndTheMapItemOpensTheMapOnTheTab() {
		AroundMeActivity activity = Robolectric.setupActivity(AroundMeActivity.class);

		// True means the activity handles the link instead of the web view, here by starting a new
		// web view screen with the link as its url extra.
		assertTrue(shadowOf(activity.webView).getWebViewClient()
				.shouldOverrideUrlLoading(activity.webView, "http://www.tourist-data.example/app/poi-detail.html?poiID=7"));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.tourist-data.example/app/poi-detail.html?poiID=7", page.getStringExtra("url"));

		// The map intent carries the name of the tab clicked last, "cultuur", along with the
		// screen's title.
		activity.findViewById(R.id.tab_cultuur).performClick();
		shadowOf(activity).clickMenuItem(R.id.menu_map);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapviewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("cultuur", map.getStringExtra("tab"));
		assertEquals("Om mij heen", map.getStringExtra("title"));
	}

	@Test
	public void theNotOnTheMapNoticeShowsItsDialog() {
		AroundMeActivity activity = Robolectric.setupActivity(AroundMeActivity.class);
		// A click on the not_yet view opens an alert dialog, fetched here as the latest one shown.
		activity.findViewById(R.id.not_yet).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Niet op de kaart zichtbaar", shadowOf(dialog).getTitle());
	}
}
