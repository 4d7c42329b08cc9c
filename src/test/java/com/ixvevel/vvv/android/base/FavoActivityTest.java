/*
 * Robolectric tests of the favourites database and the favourites screen. store writes rows
 * through FavosDataSource into the test application's database and reads everything back. The
 * screen tests store before building FavoActivity, so the list already holds those rows when it is
 * created, and each test starts from an empty database.
 */
package com.ixvevel.vvv.android.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoActivityTest {

	/**
	 * The arguments alternate POI id and name, so the count must be even, and each image URL is
	 * made from the id, for example "1002" gives img.example/1002.jpg. With no arguments it only
	 * reads the current rows.
	 */
	private static List<Favo> store(String... poiIdsAndNames) {
		FavosDataSource datasource = new FavosDataSource(RuntimeEnvironment.getApplication());
		// The data source is opened before any call and closed after the last one, the same order
		// every use here follows.
		datasource.open();
		for (int i = 0; i < poiIdsAndNames.length; i += 2) {
			Favo favo = new Favo();
			favo.setPoiID(poiIdsAndNames[i]);
			favo.setPoiname(poiIdsAndNames[i + 1]);
			favo.setImage("http://img.example/" + poiIdsAndNames[i] + ".jpg");
			datasource.createFavo(favo);
		}
		// The tests rely on rows coming back in the order they were created.
		List<Favo> all = datasource.getAllFavos();
		datasource.close();
		return all;
	}

	private static List<String> names(List<Favo> favos) {
		List<String> names = new ArrayList<String>();
		for (Favo favo : favos)
			names.add(favo.getPoiname());
		return names;
	}

	@Test
	public void theDataSourceCreatesListsAndDeletesFavourites() {
		List<Favo> favos = store("1002", "Het Bastion", "2001", "Stadsmuseum");
		assertEquals(List.of("Het Bastion", "Stadsmuseum"), names(favos));
		assertEquals("2001", favos.get(1).getPoiID());
		assertEquals("http://img.example/2001.jpg", favos.get(1).getImage());

		FavosDataSource datasource = new FavosDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		// Deletes using a Favo read back from the database, not one built by hand. Only the second
		// row remains afterwards.
		datasource.deleteFavo(favos.get(0));
		assertEquals(List.of("Stadsmuseum"), names(datasource.getAllFavos()));
		datasource.close();
	}

	@Test
	public void listsTheFavouritesAndATapOpensThePoiPage() {
		store("1002", "Het Bastion", "2001", "Stadsmuseum");
		FavoActivity activity = Robolectric.setupActivity(FavoActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Runs the pending main-thread work so the list view has laid out its rows before they are
		// counted or read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getChildCount());
		assertEquals("Stadsmuseum", ((TextView) list.getChildAt(1).findViewById(R.id.favo_name)).getText().toString());

		// Position 1 is Stadsmuseum, id 2001, so the started page is poi-detail.html with
		// poiID=2001.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.tourist-data.example/app/poi-detail.html?poiID=2001", page.getStringExtra("url"));
	}

	@Test
	public void swipingAFavouriteAwayDeletesIt() {
		store("1002", "Het Bastion", "2001", "Stadsmuseum", "3001", "Hotel De Poort");
		FavoActivity activity = Robolectric.setupActivity(FavoActivity.class);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(1);
		// The touch points use the vertical middle of the second row, so the whole gesture lands
		// on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Down at x 10, a move to the middle and up near the right edge within 100 ms make one
		// left-to-right swipe across the row.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
		// Runs the main-thread work the swipe queued before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Both the adapter and the database lose the middle row, leaving Hotel De Poort at index
		// 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hotel De Poort", ((Favo) list.getAdapter().getItem(1)).getPoiname());
		assertEquals(List.of("Het Bastion", "Hotel De Poort"), names(store()));
	}
}
