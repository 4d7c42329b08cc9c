/*
 * Shows a web page of places near the user inside a WebView and lets a row of tabs filter it.
 * onCreate builds the page URL, adding lat and lng query parameters when the location library has
 * recorded a position. It also sends every link the page opens to WebviewActivity instead of
 * navigating in place. onMyTabClick swaps the tab icons and calls a JavaScript viewTab function in
 * the loaded page. It also stores the chosen filter in tab, which the menu handler passes to
 * MapviewActivity so the map opens with the same filter.
 */
package com.ixvevel.vvv.android.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

public class AroundMeActivity extends SherlockActivity {
	
	 WebView webView;
	 
	 /**
	  * Last selected filter key; it starts as "alle" so the map menu has a value before any tab is
	  * tapped, and it is sent as the "tab" extra to MapviewActivity.
	  */
	 String tab = "alle";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundme);
        
        getSupportActionBar().setTitle("Om mij heen");
        
        webView = (WebView) findViewById(R.id.webView); 
        webView.setBackgroundColor(getResources().getColor(R.color.springboard_bg)); 
        // JavaScript must be enabled because tab clicks reach the page through javascript: URLs
        // that call viewTab.
        webView.getSettings().setJavaScriptEnabled(true);  
        webView.getSettings().setSavePassword(false);
        
        String base_url = getResources().getString(R.string.url_base);
        
        // Relative page name, appended to the base URL from resources; it may gain a query string
        // below.
        String url = "om-mij-heen.html";
	       
        LocationInfo info;	
        
        info = new LocationInfo(AroundMeActivity.this);
        // Coordinates are added only when a fix has been received, e.g. lastLat 51.69 and lastLong
        // 5.3 give "om-mij-heen.html?lat=51.69&lng=5.3"; otherwise the page loads with no
        // position.
        if (info.anyLocationDataReceived())
              {
      			String coo = "lat="+Float.toString(info.lastLat);
      			coo += "&lng="+Float.toString(info.lastLong);
      			url += "?" + coo;         
              }
        
        webView.setWebViewClient(new WebViewClient(){
		       @Override
		       public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	  	                Intent intent = new Intent(AroundMeActivity.this,WebviewActivity.class);
	  	                intent.putExtra("url",url);
	  	                startActivity(intent);
	  	                return true;
		       } 
         });
        
        webView.loadUrl(base_url + url);
	}
	
	@Override  
    public void onStart() {  
      super.onStart();  
      // The analytics activityStart and activityStop calls are paired in onStart and onStop so
      // tracking covers the time the screen is visible.
      EasyTracker.getInstance().activityStart(this);
      EasyTracker.getTracker().sendView("Pagina Om mij heen");
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
	
	/**
	 * Click handler wired from the layout; it shows an informational dialog whose only OK button
	 * just dismisses it.
	 */
	public void notYetClick(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Niet op de kaart zichtbaar");
		alertDialog.setMessage("Momenteel zijn routes en arrangementen nog niet op de kaart zichtbaar via het 'om mij heen'- gedeelte");		
		alertDialog.setPositiveButton("OK", null);
		alertDialog.show();
	}
	
	/**
	 * Click handler shared by all nine tab images. The page receives func and int_type, where
	 * int_type stays 0 except 1 for "alle" and 2 for "tips". A view id matching no tab turns every
	 * icon off and sends viewTab('', 0) without changing tab.
	 */
	public void onMyTabClick(View v) {
		
		String func = "";		
		int int_type = 0;
		
		ImageView tab_alle = (ImageView) findViewById(R.id.tab_alle);
		ImageView tab_eten = (ImageView) findViewById(R.id.tab_eten);
		ImageView tab_praktisch = (ImageView) findViewById(R.id.tab_praktisch);
		ImageView tab_slaap = (ImageView) findViewById(R.id.tab_slaap);
		ImageView tab_cultuur = (ImageView) findViewById(R.id.tab_cultuur);
		ImageView tab_uit = (ImageView) findViewById(R.id.tab_uit);
		ImageView tab_tips = (ImageView) findViewById(R.id.tab_tips);
		ImageView tab_routes = (ImageView) findViewById(R.id.tab_routes);
		ImageView tab_arrangementen = (ImageView) findViewById(R.id.tab_arrangementen);
		
		// Any tab other than "alle" first turns every icon off, so after the branch below only the
		// tapped one is lit.
		if (v.getId() != R.id.tab_alle) {
			tab_alle.setImageResource(R.drawable.tab_alle_off);
			tab_eten.setImageResource(R.drawable.tab_eten_off);
			tab_praktisch.setImageResource(R.drawable.tab_praktisch_off);
			tab_slaap.setImageResource(R.drawable.tab_slaap_off);
			tab_cultuur.setImageResource(R.drawable.tab_cultuur_off);
			tab_uit.setImageResource(R.drawable.tab_uit_off);
			tab_tips.setImageResource(R.drawable.tab_tips_off);
			tab_routes.setImageResource(R.drawable.tab_routes_off);
			tab_arrangementen.setImageResource(R.drawable.tab_arrangementen_off);
		}
		
		// Selecting "alle" lights every icon instead, showing that no category is filtered out.
		if (v.getId() == R.id.tab_alle) {
			int_type = 1;
			func = "alle";
			tab = "alle";
			
			tab_alle.setImageResource(R.drawable.tab_alle);
			tab_eten.setImageResource(R.drawable.tab_eten);
			tab_praktisch.setImageResource(R.drawable.tab_praktisch);
			tab_slaap.setImageResource(R.drawable.tab_slaap);
			tab_cultuur.setImageResource(R.drawable.tab_cultuur);
			tab_uit.setImageResource(R.drawable.tab_uit);
			tab_tips.setImageResource(R.drawable.tab_tips);
			tab_routes.setImageResource(R.drawable.tab_routes);
			tab_arrangementen.setImageResource(R.drawable.tab_arrangementen);
			
		} else if (v.getId() == R.id.tab_eten) {
			func = "eet";
			tab = "eet";
			tab_eten.setImageResource(R.drawable.tab_eten);
		} else if (v.getId() == R.id.tab_praktisch) {
			func = "prak";
			tab = "prak";
			tab_praktisch.setImageResource(R.drawable.tab_praktisch);
		} else if (v.getId() == R.id.tab_slaap) {
			func = "slaap";
			tab = "slaap";
			tab_slaap.setImageResource(R.drawable.tab_slaap);
		} else if (v.getId() == R.id.tab_cultuur) {
			func = "cultuur";
			tab = "cultuur";
			tab_cultuur.setImageResource(R.drawable.tab_cultuur);
		} else if (v.getId() == R.id.tab_uit) {
			func = "uit";
			tab = "uit";
			tab_uit.setImageResource(R.drawable.tab_uit);
		} else if (v.getId() == R.id.tab_tips) {
			int_type = 2;
			func = "tips";
			tab = "tips";
			tab_tips.setImageResource(R.drawable.tab_tips);
		} else if (v.getId() == R.id.tab_routes) {
			func = "routes";
			tab = "routes";
			tab_routes.setImageResource(R.drawable.tab_routes);
		} else if (v.getId() == R.id.tab_arrangementen) {
			func = "arrangementen";
			tab = "arrangementen";
			tab_arrangementen.setImageResource(R.drawable.tab_arrangementen);
		}
		// For example, tapping tips builds "javascript:viewTab('tips', 2);", which runs inside the
		// currently loaded page rather than loading a new one.
		String execute = "javascript:viewTab('" + func + "', " + int_type + ");";
		webView.loadUrl(execute);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_with_map, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the map, whichever item was picked, passing the current filter and
		// a fixed title.
		Intent i = new Intent(this, MapviewActivity.class);
		i.putExtra("tab", this.tab);
		i.putExtra("title", "Om mij heen");
		startActivity(i);
		return true;
	}
}
