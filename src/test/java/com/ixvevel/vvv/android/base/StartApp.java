/*
 * Asks the package manager for the activities answering a launcher intent restricted to this
 * package, then builds each one in turn. For each it prints the title and class name, then the web
 * view's loaded page or the favourites list where the screen has those views.
 */
package com.ixvevel.vvv.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does, with Robolectric as the host: each MAIN/LAUNCHER
 * activity of the packaged manifest is started through its own class, and what it shows is
 * printed. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			// asSubclass throws if a resolved class is not an Activity, which stops the run.
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Uses the framework action bar, not the support one that the other tests read.
			System.out.println("== " + activity.getActionBar().getTitle() + " (" + screen.getSimpleName() + ")");
			WebView webView = (WebView) activity.findViewById(R.id.webView);
			// findViewById gives null when a screen has no view with that id, so each part prints
			// only for screens that have it.
			if (webView != null)
				System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			if (list != null) {
				System.out.println("favourites: " + list.getCount());
				// getCount counts every adapter item, not only the visible rows, so all favourites
				// are printed.
				for (int i = 0; i < list.getCount(); i++)
					System.out.println("- " + ((Favo) list.getItemAtPosition(i)).getPoiname());
			}
		}
	}
}
