/*
 * Shows a web page in a WebView and turns taps on custom-scheme links inside it into native
 * actions. The page URL and an optional maps URL arrive as intent extras; onCreate loads the first
 * and stores the second, which later decides whether the map menu appears and what the map screen
 * receives. Every link goes through shouldOverrideUrlLoading, which splits it into a scheme and a
 * pipe-separated key=value list. It then dials, mails, shares, saves a favourite, opens a map,
 * route or calendar event, or starts a new copy of this activity for the next page. Analytics page
 * views and ui_action events are sent along the way.
 */
package com.ixvevel.vvv.android.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends SherlockActivity {

	/**
	 * Maps data URL for this page, or null; it is read from the extras in onCreate and checked
	 * when the options menu is built.
	 */
	private String mapsUrl;

	WebView webView;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		getSupportActionBar();

		Bundle extras = getIntent().getExtras();

		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// On pages whose URL contains poi-detail, devices below API 11 get the page's
				// hideOverflowY script called once loading finishes.
				if (url.contains("poi-detail")) {
					if (Build.VERSION.SDK_INT < 11) {
					    webView.loadUrl("javascript:hideOverflowY();");
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Stays false only when a dateAction date fails to parse; returning false lets the
				// WebView load the URL itself, while true means the tap was handled here.
				boolean loadedDirectly = false;

				// Get latitude and longitude (if available)
				String Params = "";
				LocationInfo locationInfo = new LocationInfo(
						WebviewActivity.this);
				// Location is appended as extra query parameters that begin with &, so it only
				// fits after a URL that already has a query; Params stays empty when no fix has
				// been received.
				if (locationInfo.anyLocationDataReceived()) {
					Params += "&lat=" + Float.toString(locationInfo.lastLat);
					Params += "&lng=" + Float.toString(locationInfo.lastLong);
				}

				// Determine URL properties
				int dubbelepunt;
				String protocol = "";
				String protocolparamstring = "";
				dubbelepunt = url.indexOf(":");
				if (dubbelepunt != -1) {
					protocol = url.substring(0, dubbelepunt);
					protocolparamstring = url.substring(dubbelepunt + 3);
				}

				Map<String, String> parameterMap = new HashMap<String, String>();
				String[] Array;
				String[] SubArray;
				// Pairs are split on | and then on =; empty pieces and pieces without exactly one
				// = are dropped, and a repeated key keeps its last value.
				Array = protocolparamstring.split("\\|");
				for (String element : Array) {
					if (!element.equalsIgnoreCase("")) {
						SubArray = element.split("=");
						if (SubArray.length == 2) {
							parameterMap.put(SubArray[0], SubArray[1]);
						}
					}
				}

				// See if URL is a category link
				if (protocol.equalsIgnoreCase("subcat")) {
					// The maps URL of this link alone; the page keeps its own.
					String mapsUrl = null;
					// For subcat the whole parameter string is the category name: evenement and
					// congres open agenda lists, known aliases are rewritten to comma-separated
					// POI types, and any other name is passed through as the type.
					if (protocolparamstring.equalsIgnoreCase("evenement")) {
						url = getResources().getString(R.string.url_base)
								+ "agenda-overview.html?maxEntries=50" + Params;
					} else {
						if (protocolparamstring.equalsIgnoreCase("congres")) {
							url = getResources().getString(R.string.url_base)
									+ "agenda-overview.html?cat=cngr&maxEntries=50"
									+ Params;
						} else {
							if (protocolparamstring.equalsIgnoreCase("uitgaan")) {
								protocolparamstring = "entertain,theater";
							}
							if (protocolparamstring.equalsIgnoreCase("overig")) {
								protocolparamstring = "policedept,firedept";
							}
							if (protocolparamstring.equalsIgnoreCase("natuur")) {
								protocolparamstring = "visitorcenter,park,nature";
							}
							if (protocolparamstring.equalsIgnoreCase("parkeren")) {
								protocolparamstring = "parking,transferia";
							}
							if (protocolparamstring.equalsIgnoreCase("sportief")) {
								protocolparamstring = "manege,golf,skihall,sport,attraction,excursion,marina,wellness";
							}

							// Route categories open their own screens and set loadedDirectly,
							// which skips the generic page launch below; themaroutes opens the
							// route list in a new WebviewActivity, while wandelen and fietsen open
							// JunctionActivity.
							if (protocolparamstring.equalsIgnoreCase("themaroutes")
									|| protocolparamstring.equalsIgnoreCase("wandelen")
									|| protocolparamstring.equalsIgnoreCase("fietsen")) {

								if (protocolparamstring.equalsIgnoreCase("themaroutes")) {
									url = getResources().getString(R.string.url_base)
											+ "route-overview.html?maxEntries=50";
									Intent webviewIntent = new Intent(WebviewActivity.this, WebviewActivity.class);
									webviewIntent.putExtra("url", url);
									startActivity(webviewIntent);
									loadedDirectly = true;
								} else {

									Intent i = new Intent(WebviewActivity.this, JunctionActivity.class);
									i.putExtra("overlayType", protocolparamstring);
									startActivity(i);
									loadedDirectly = true;
								}

							} else {
								// Example: uitgaan became entertain,theater, giving
								// poi-overview.html?type=entertain,theater&maxEntries=50 plus
								// location, along with a matching maps data URL that enables the
								// map menu in the new activity.
								url = getResources().getString(R.string.url_base)
										+ "poi-overview.html?type="
										+ protocolparamstring
										+ "&maxEntries=50" + Params;

								mapsUrl = "http://www.tourist-data.example/dataservices/app/databroker.cfc?method=getPOIs&appid="
										+ getResources().getString(R.string.app_id)
										+ "&lang=NL&type="
										+ protocolparamstring
										+ "&range=500&maxEntries=50" + Params;
							}
						}
					}

					// Category pages always open in a new activity instead of this WebView,
					// carrying mapsUrl only when one was built.
					if (!loadedDirectly) {
						Intent webviewIntent = new Intent(
								WebviewActivity.this, WebviewActivity.class);
						webviewIntent.putExtra("url", url);
						if (mapsUrl != null) {
							webviewIntent.putExtra("mapsUrl", mapsUrl);
						}
						startActivity(webviewIntent);
						loadedDirectly = true;
					}

				} else if (protocol.equalsIgnoreCase("callAction")) {
					// The phone number is passed undecoded to the dialer, which shows it without
					// placing the call.
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("number"), 0L);
					// call poi
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + parameterMap.get("number")));
					startActivity(intent);
					loadedDirectly = true;

				} else if (protocol.equalsIgnoreCase("mailAction")) {
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("mailaddress"), 0L);
					// send mail to poi host
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setAction(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					// The address is URL-decoded before it goes into EXTRA_EMAIL; the
					// message/rfc822 type asks for mail-handling apps.
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { Uri
							.decode(parameterMap.get("mailaddress")) });
					startActivity(i);
					loadedDirectly = true;

				} else if (protocol.equalsIgnoreCase("wwwAction")) {
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("webaddress"), 0L);
					// open poi website
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Uri.decode(parameterMap.get("webaddress"))));
					startActivity(intent);
					loadedDirectly = true;

				} else if (protocol.equalsIgnoreCase("shareAction")) {
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("poiname"), 0L);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The subject is the decoded POI name and the body is the decoded backLink.
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							Uri.decode(parameterMap.get("poiname")));
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							Uri.decode(parameterMap.get("backLink")));
					startActivity(sharingIntent);

					loadedDirectly = true;

				} else if (protocol.equalsIgnoreCase("favoAction")) {
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("poiname"), 0L);
					// toevoegen aan favoriets
					FavosDataSource datasource = new FavosDataSource(
							WebviewActivity.this);
					// The datasource is opened for just this insert and closed right after it.
					datasource.open();

					Favo favo = new Favo();
					favo.setPoiID(Uri.decode(parameterMap.get("poiID")));
					favo.setPoiname(Uri.decode(parameterMap.get("poiname")));
					favo.setImage(Uri.decode(parameterMap.get("image")));
					datasource.createFavo(favo);

					datasource.close();

					Toast.makeText(getApplicationContext(),
							"Toegevoegd aan uw favorieten.", Toast.LENGTH_SHORT)
							.show();

					loadedDirectly = true;

				} else if (protocol.equalsIgnoreCase("mapAction")) {
					// A gpx parameter picks the route screen; otherwise the POI's lat, lon, image,
					// ID and name go to MapviewActivity as decoded strings.
					if (Uri.decode(parameterMap.get("gpx")) != null) {
						Intent newIntent = new Intent(WebviewActivity.this,
								RouteActivity.class);
						newIntent.putExtra("url",
								Uri.decode(parameterMap.get("gpx")));
						newIntent.putExtra("title",
								Uri.decode(parameterMap.get("poiname")));
						startActivity(newIntent);
						loadedDirectly = true;
					} else {
						Intent newIntent = new Intent(WebviewActivity.this,
								MapviewActivity.class);
						newIntent.putExtra("lat",
								Uri.decode(parameterMap.get("lat")));
						newIntent.putExtra("lon",
								Uri.decode(parameterMap.get("lon")));
						newIntent.putExtra("image",
								Uri.decode(parameterMap.get("image")));
						newIntent.putExtra("poiID",
								Uri.decode(parameterMap.get("poiID")));
						newIntent.putExtra("title",
								Uri.decode(parameterMap.get("poiname")));
						startActivity(newIntent);
						loadedDirectly = true;
					}
				} else if (protocol.equalsIgnoreCase("dateAction")) {
					EasyTracker.getTracker().sendEvent("ui_action", protocol,
							parameterMap.get("event"), 0L);
					SimpleDateFormat df;

					// The date must be day-month-year with dashes; it parses to local midnight and
					// is sent in milliseconds as an all-day event's start.
					df = new SimpleDateFormat("dd-MM-yyyy");

					Date d;
					try {
						d = df.parse(Uri.decode(parameterMap.get("date")));
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);

						Intent i = new Intent(Intent.ACTION_EDIT);
						i.setType("vnd.android.cursor.item/event");
						i.putExtra("beginTime", cal.getTimeInMillis());
						i.putExtra("allDay", true);
						i.putExtra("title",
								Uri.decode(parameterMap.get("event")));
						i.putExtra("eventLocation",
								Uri.decode(parameterMap.get("locatie")));
						startActivity(i);

						loadedDirectly = true;

					} catch (ParseException e) {
						// An unparseable date is only logged, and because loadedDirectly stays
						// false the WebView loads the link itself.
						e.printStackTrace();
					}
				} else {
					// just launch the new page in a webview

					Intent webviewIntent = new Intent(WebviewActivity.this,
							WebviewActivity.class);
					// Ordinary links also open in a new WebviewActivity, so each followed page
					// gets its own back-stack entry.
					webviewIntent.putExtra("url", url);
					startActivity(webviewIntent);
					loadedDirectly = true;
				}
				return loadedDirectly;
			}// end of shouldOverrideUrlLoading

		});// end of setWebViewClient

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String sTitle) {
				super.onReceivedTitle(view, sTitle);
				// An empty or null title falls back to VVV and sends no page view.
				if (sTitle != null && sTitle.length() > 0) {
					setTitle(sTitle);

					EasyTracker.getTracker().sendView("Pagina " + sTitle);
				} else
					setTitle("VVV");
			}
		});

		// Use javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);

		// Handle url
		if (extras.getString("url") != null)
			webView.loadUrl(extras.getString("url"));
		// This is read here, before the options menu is built, because onCreateOptionsMenu only
		// inflates the map menu when it is non-null.
		if (extras.getString("mapsUrl") != null)
			mapsUrl = extras.getString("mapsUrl");

	}// end of onCreate

	@Override
	public void onBackPressed() {
		// Back first steps through this WebView's history and only leaves the activity when there
		// is none.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mapsUrl != null) {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.menu_with_map, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any selected item opens the map with this page's mapsUrl and current action-bar title, then
	 * reports the selection as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		Intent i = new Intent(WebviewActivity.this, MapviewActivity.class);
		i.putExtra("mapsUrl", mapsUrl);
		i.putExtra("title", getSupportActionBar().getTitle());
		startActivity(i);

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop calls are paired with the activity's onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
