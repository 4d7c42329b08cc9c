/*
 * Shows points of interest as pins on a Google map, in one of three modes chosen from the
 * launching intent's extras: a list fetched from a given URL, a set of category tabs that each
 * query the POI service, or a single point given by latitude and longitude. onResume picks the
 * mode and resets the markers list. Tab selections build query URLs and start LoadMarkers tasks,
 * which parse the JSON reply into Marker objects, append them to a list and redraw the map.
 * setUpMap redraws from scratch each time, centred on the device's last fix or a fixed default.
 * Tapping a pin's info window opens its detail page in WebviewActivity.
 */
package com.ixvevel.vvv.android.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class MapviewActivity extends SherlockFragmentActivity {

	/**
	 * Map taken from the map fragment; it is fetched again in setUpMapIfNeeded and is null until
	 * that has run, so clearMap does nothing before then.
	 */
	private GoogleMap mMap;
	
	/**
	 * Tab image views, assigned only in the tab mode of onResume; onMyTabClick looks the same
	 * views up again into locals of the same names.
	 */
	ImageView alle;
	ImageView eten;
	ImageView praktisch;
	ImageView slaap;
	ImageView cultuur;
	ImageView uit;
	
	/**
	 * Fallback camera centre, used by setUpMap when no location fix has been received.
	 */
	public double defaultLat = 51.68277383281325;
	public double defaultLon = 5.3009033203125;

	/**
	 * Points drawn by setUpMap; replaced by a fresh list on each resume and each tab selection,
	 * and appended to by LoadMarkers tasks.
	 */
	public List<Marker> markers=new ArrayList<Marker>();
	

	 /**
	  * Code of the selected tab, one of alle, eet, prak, slaap, cultuur or uit; onResume
	  * overwrites it from the intent and onMyTabClick sets it on each selection.
	  */
	 String tab="alle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; setUpMapIfNeeded looks up the map fragment in it later.
		setContentView(R.layout.activity_mapview);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the chosen mode's loading is repeated, into an empty list, each
		// time the activity comes back to the front.
		Bundle bundle = getIntent().getExtras();
		markers = new ArrayList<Marker>();
		
		// The title extra serves both as the action bar title here and as the single pin's title
		// further down.
		if (bundle.getString("title") != null) {
			getSupportActionBar().setTitle(bundle.getString("title"));
		} 
		
		// The mapsUrl extra takes precedence over tab, and tab over the single-point case, so only
		// one branch runs.
		if (bundle.getString("mapsUrl") != null) {
		String mapUrl = bundle.getString("mapsUrl");
		// The task takes the list created above, so its results land in the list that this resume
		// draws.
		new LoadMarkers().execute(mapUrl);
		}
		else if (bundle.getString("tab") != null) {
			//MapView van alle pois, tab uit bundle
			findViewById(R.id.ll_tabs).setVisibility(View.VISIBLE);

			alle = (ImageView) findViewById(R.id.tab_alle);
			eten = (ImageView) findViewById(R.id.tab_eten);
			praktisch = (ImageView) findViewById(R.id.tab_praktisch);
			slaap = (ImageView) findViewById(R.id.tab_slaap);
			cultuur = (ImageView) findViewById(R.id.tab_cultuur);
			uit = (ImageView) findViewById(R.id.tab_uit);
			
			tab = bundle.getString("tab");
			// The checks are separate ifs, but the codes differ so at most one matches; a value
			// outside the six highlights no tab, requests nothing and leaves the map as it was.
			if(tab.equals("alle")){
				onMyTabClick(alle);
			}
			if(tab.equals("eet")){
				onMyTabClick(eten);
			}
			if(tab.equals("prak")){
				onMyTabClick(praktisch);
			}
			if(tab.equals("slaap")){
				onMyTabClick(slaap);
			}
			if(tab.equals("cultuur")){
				onMyTabClick(cultuur);
			}
			if(tab.equals("uit")){
				onMyTabClick(uit);
			}
		}
		else {
			//MapView van 1 POI Latitude, Longitude uit bundle
			Marker m = new Marker();
			// The coordinates arrive as strings and are parsed to Float, e.g. "51.68" becomes
			// 51.68f; the single pin gets no city or type, so setUpMap draws it with the default
			// icon and no snippet.
			m.latitude= Float.parseFloat(bundle.getString("lat"));
			m.longitude=Float.parseFloat(bundle.getString("lon"));
			m.poiID=bundle.getString("poiID");
			m.title=bundle.getString("title");
		
			markers.add(m);
			// Drawn at once, since this mode needs no network request.
			setUpMapIfNeeded();
		}
	}

	/**
	 * Selects the tab whose view is given, and is also called directly from onResume. It updates
	 * the tab images, stores the tab code, clears the map and markers, and starts one POI request
	 * for a single tab or five for alle, each limited to the device's position when a fix exists.
	 */
	public void onMyTabClick(View view) {
		String searchQuery="";
		ImageView alle = (ImageView) findViewById(R.id.tab_alle);
		ImageView eten = (ImageView) findViewById(R.id.tab_eten);
		ImageView praktisch = (ImageView) findViewById(R.id.tab_praktisch);
		ImageView slaap = (ImageView) findViewById(R.id.tab_slaap);
		ImageView cultuur = (ImageView) findViewById(R.id.tab_cultuur);
		ImageView uit = (ImageView) findViewById(R.id.tab_uit);
		
		// Stays empty without a fix, so the query then carries no position.
		String latLong="";
		// With a fix at 51.68, 5.3 this gives "&lat=51.68&lng=5.3", which becomes the last query
		// parameters of each URL.
		LocationInfo location = new LocationInfo(this);
		if (location.anyLocationDataReceived()) {
			latLong = "&lat=" + Float.toString(location.lastLat);
			latLong += "&lng=" +  Float.toString(location.lastLong);
		}
		
		// For a single tab, every image is first switched to its off version and the chosen one is
		// switched back on below, so only that one looks active; alle shows all six in the on
		// state.
		if(view.getId() != R.id.tab_alle) {
			alle.setImageResource(R.drawable.tab_alle_off);
			eten.setImageResource(R.drawable.tab_eten_off);
			praktisch.setImageResource(R.drawable.tab_praktisch_off);
			slaap.setImageResource(R.drawable.tab_slaap_off);
			cultuur.setImageResource(R.drawable.tab_cultuur_off);
			uit.setImageResource(R.drawable.tab_uit_off);
		}
		
		if(view.getId() == R.id.tab_alle) {
			tab="alle";
			alle.setImageResource(R.drawable.tab_alle);
			eten.setImageResource(R.drawable.tab_eten);
			praktisch.setImageResource(R.drawable.tab_praktisch);
			slaap.setImageResource(R.drawable.tab_slaap);
			cultuur.setImageResource(R.drawable.tab_cultuur);
			uit.setImageResource(R.drawable.tab_uit);
	
			// Pins and list are reset before the requests so that their results are collected together.
			clearMap();
			markers= new ArrayList<Marker>();
			
			// The five queries use the same type lists as the five single tabs, each capped at
			// maxEntries=4, so alle asks for at most 20 pins, all gathered in one list.
			searchQuery = "restaurant,fietscafe,farming";
			String url1= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			// Each task redraws the whole list when it finishes, so pins appear in steps as the
			// five replies come back, in whatever order they complete.
			new LoadMarkers().execute(url1);
			searchQuery = "vvv,parking,rental,banking,transferia,bicyclestorage,policedept,firedept,mc";
			String url2= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			new LoadMarkers().execute(url2);
			searchQuery = "hotel,bnb,bungalow,camping,groupacc,partvacation";
			String url3= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			new LoadMarkers().execute(url3);
			searchQuery = "architecture,museum,theater";
			String url4= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			new LoadMarkers().execute(url4);
			searchQuery = "visitorcenter,park,nature,shopping,manege,golf,skihall,sport,attraction,excursion,marina,wellness,entertain,theater,sauna";
			String url5= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			new LoadMarkers().execute(url5);
	}
		else {
			
			if (view.getId() == R.id.tab_eten) {
				tab="eet";
				searchQuery = "restaurant,fietscafe,farming";
				eten.setImageResource(R.drawable.tab_eten);
			}
			else if (view.getId() == R.id.tab_praktisch) {
				tab="prak";
				searchQuery = "vvv,parking,rental,banking,transferia,bicyclestorage,policedept,firedept,mc";
				praktisch.setImageResource(R.drawable.tab_praktisch);
			}
			else if (view.getId() == R.id.tab_slaap) {
				tab="slaap";
				searchQuery = "hotel,bnb,bungalow,camping,groupacc,partvacation";
				slaap.setImageResource(R.drawable.tab_slaap);
			}
			else if (view.getId() == R.id.tab_cultuur) {
				tab="cultuur";
				searchQuery = "architecture,museum,theater";
				cultuur.setImageResource(R.drawable.tab_cultuur);
			}
			else if (view.getId() == R.id.tab_uit) {
				tab="uit";
				searchQuery = "visitorcenter,park,nature,shopping,manege,golf,skihall,sport,attraction,excursion,marina,wellness,entertain,theater,sauna";
				uit.setImageResource(R.drawable.tab_uit);
			}
			// Clearing first removes the previous tab's pins at once rather than after the reply;
			// the fresh list is the one the new task captures.
			clearMap();
			markers= new ArrayList<Marker>();
			// Same URL shape as the alle queries, carrying only the chosen tab's type list.
			String url= "http://www.poi-service.example/dataservices/app/databroker.cfc?method=getPOIs&appid="+getResources().getString(R.string.app_id)+"&lang=NL&type="+searchQuery+"&range=500&maxEntries=4"+latLong;
			new LoadMarkers().execute(url);
		}
	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics screen name is "Kaart" followed by the title when one was passed, e.g.
		// "Kaart Museum".
		EasyTracker.getInstance().activityStart(this);
		Bundle bundle = getIntent().getExtras();
		
		if (bundle.getString("title") != null) {
			EasyTracker.getTracker().sendView("Kaart " + bundle.getString("title"));
		} else {
			EasyTracker.getTracker().sendView("Kaart");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	

	private void setUpMapIfNeeded() {
		// The map is set up again on every call so newly loaded markers are drawn.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// Check if we were successful in obtaining the map.
		if (mMap != null) {
			// Without a map the markers stay in the list and are drawn by a later call that does
			// obtain one.
			setUpMap();
		}
	}
	
	/**
	 * Called before a new query so old pins vanish before the reply arrives.
	 */
	private void clearMap(){
		if (mMap != null) {
			mMap.clear();
		}
	}
	

	/**
	 * Clears the map and centres on the last fix, adding an azure pin for it, or on the default
	 * point. Then draws every entry of markers, wires info-window clicks and animates to zoom 13.
	 */
	private void setUpMap() {
		CameraUpdate zoom, center;
		LocationInfo location = new LocationInfo(this);
		// Needed because every call draws all markers again; without it pins from earlier calls
		// would pile up on top of each other.
		mMap.clear();

		if (location.anyLocationDataReceived()) {
			center = CameraUpdateFactory.newLatLng(new LatLng(location.lastLat,
					location.lastLong));
			mMap.addMarker(new MarkerOptions()
			.position(
					new LatLng(location.lastLat,  location.lastLong))
			.icon(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
					.title("Huidige locatie"));
			
		} else {
			center = CameraUpdateFactory.newLatLng(new LatLng(defaultLat,
					defaultLon));
		}

		zoom = CameraUpdateFactory.zoomTo(13);

		mMap.moveCamera(center);

		if (markers != null) {
			// A new adapter is set on every redraw, each given the list being drawn.
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getLayoutInflater(), markers));

			for (Marker m : markers) {
				 MarkerOptions mo = new MarkerOptions(); 
				 
				 mo = mo .position(new LatLng(m.latitude, m.longitude))
						 		.title(m.title);
				 
				 // A null or empty city leaves the pin without a snippet.
				 if(m.city!=null && !m.city.equals("")){
					 mo = mo.snippet(m.city);
				 }
				 
				 // Pins without enqueteType keep the default icon; otherwise the icon may come
				 // from subType instead, as getResourceIdFromName decides.
				 if (m.enqueteType!=null){
					 mo = mo.icon(BitmapDescriptorFactory.fromResource(getResourceIdFromName(m.enqueteType, m.subType)));
				 }
				 
				 mMap.addMarker(mo);
			}
		}
		
		//info window clicked
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			 
			 @Override
		       public void onInfoWindowClick(com.google.android.gms.maps.model.Marker googlemarker) {
				 
				 // Detail URLs are the url_base resource plus poi-detail.html and the POI's id,
				 // e.g. base + "poi-detail.html?poiID=123".
				 String baseUrl = getResources().getString(R.string.url_base);
				 String url="";
				 // Matches by title, so with duplicate titles the last match wins. With no match,
				 // for instance on the current-location pin, url stays empty and no page opens.
				 for (Marker m : markers) {
					
					if( m.title.equals(googlemarker.getTitle()) ){
						 url = baseUrl + "poi-detail.html?poiID=" + m.poiID;
				 }
				 }
				 if (url.equals(""))
					 return;
				 
				 // The detail page opens in WebviewActivity, which gets the address in the url
				 // extra.
				 Intent intent = new Intent(MapviewActivity.this, WebviewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
		       }
		   });
		
		// The centre move above is instant and the zoom is animated afterwards, so the camera
		// zooms in on the new centre.
		mMap.animateCamera(zoom);
	}

	/**
	 * Maps a category name to a pin drawable, ignoring case. A non-empty subType replaces input:
	 * input "Restaurants" with subType "B&B" gives pin_bnb, while an empty subType keeps input and
	 * gives pin_restaurant. A null input also gives pin_restaurant.
	 */
	private int getResourceIdFromName(String input, String subType) {
		
		if ( subType != null && subType.length() > 0 ) {
			input = subType;
		}
			
		if( input == null)                                                                   				 return R.drawable.pin_restaurant;
		else if( input.equalsIgnoreCase("Attracties") )                                                      return R.drawable.pin_sport;
		else if( input.equalsIgnoreCase("Architectuur") ) 		                                             return R.drawable.pin_bezien;
		else if( input.equalsIgnoreCase("Bezoekerscentrum") )                                                return R.drawable.pin_natuur;
		else if( input.equalsIgnoreCase("Dorpen en steden") )                                                return R.drawable.pin_restaurant; 
		else if( input.equalsIgnoreCase("Evenementen") )                                                     return R.drawable.pin_arrangement;
		else if( input.equalsIgnoreCase("Excursies/dagtocht") )                                              return R.drawable.pin_sport;
		else if( input.equalsIgnoreCase("Fietscafes") )                                                      return R.drawable.pin_fietscafe;
		else if( input.equalsIgnoreCase("Winkels") )                                                         return R.drawable.pin_shop;       
		else if( input.equalsIgnoreCase("Golfbaan") )                                                        return R.drawable.pin_uit;   
		else if( input.equalsIgnoreCase("Groeps") )                                                          return R.drawable.pin_groupacc; 
		else if( input.equalsIgnoreCase("Groepsaccomodatie") )                                               return R.drawable.pin_groupacc; 
		else if( input.equalsIgnoreCase("Highlights") )                                                      return R.drawable.pin_tips;      
		else if( input.equalsIgnoreCase("Jachthaven") )                                                      return R.drawable.pin_restaurant; 
		else if( input.equalsIgnoreCase("Maneges en hippische bedrijven") )                                  return R.drawable.pin_sport;     
		else if( input.equalsIgnoreCase("M&C") )                                                             return R.drawable.pin_congres;         
		else if( input.equalsIgnoreCase("Campings") )                                                        return R.drawable.pin_camping; 
		else if( input.equalsIgnoreCase("Musea en galleries") )                                              return R.drawable.pin_musea;     
		else if( input.equalsIgnoreCase("Natuurgebieden") )                                                  return R.drawable.pin_natuur;      
		else if( input.equalsIgnoreCase("Parken en tuinen") )                                                return R.drawable.pin_natuur;      
		else if( input.equalsIgnoreCase("Particuliere vakantiewoning") )                                     return R.drawable.pin_vakantie;      
		else if( input.equalsIgnoreCase("Restaurants") )                                                     return R.drawable.pin_restaurant;  
		else if( input.equalsIgnoreCase("Sauna en beauty") )                                                 return R.drawable.pin_wellness; 
		else if( input.equalsIgnoreCase("Skihal/-baan") )                                                    return R.drawable.pin_sport;          
		else if( input.equalsIgnoreCase("Div. sportieve activiteiten") )                                     return R.drawable.pin_sport;      
		else if( input.equalsIgnoreCase("Streekproducten") )                                                 return R.drawable.pin_farming;       
		else if( input.equalsIgnoreCase("Tentoonstellingen") )                                               return R.drawable.pin_musea;     
		else if( input.equalsIgnoreCase("Theaters/concertzalen/bioscopen") )                                 return R.drawable.pin_theater;         
		else if( input.equalsIgnoreCase("Uitgaansgelegenheid") )                                             return R.drawable.pin_uit;     
		else if( input.equalsIgnoreCase("Verhuur vervoermiddel") )                                           return R.drawable.pin_huur;       
		else if( input.equalsIgnoreCase("VVV Addresses") )                                                   return R.drawable.pin_vvv;              
		else if( input.equalsIgnoreCase("Recreactieplassen en zwembaden") )                                  return R.drawable.pin_sport;       
		else if( input.equalsIgnoreCase("Pinautomaten") )                                                    return R.drawable.pin_pin; 
		else if( input.equalsIgnoreCase("Fietsenstalling") )                                                 return R.drawable.pin_fiets;     
		else if( input.equalsIgnoreCase("Ziekenhuis") )                                                      return R.drawable.pin_overig; 
		else if( input.equalsIgnoreCase("Politie") )                                                         return R.drawable.pin_overig;       
		else if( input.equalsIgnoreCase("Parkeren") )                                                        return R.drawable.pin_parkeer;    
		else if( input.equalsIgnoreCase("Transferia") )                                                      return R.drawable.pin_parkeer; 
		else if( input.equalsIgnoreCase("Hotel/pension") )                                                   return R.drawable.pin_hotel;          
		else if( input.equalsIgnoreCase("B&B") )                                                             return R.drawable.pin_bnb;  

		// Reached for any name not listed above, e.g. "Restaurants " with a trailing space.
		return R.drawable.search;
	}
	
	/**
	 * Fetches one POI URL off the main thread; then, back on the main thread, it adds the parsed
	 * markers and redraws the map.
	 */
	private class LoadMarkers extends AsyncTask<String, Void, String> {
		/**
		 * The list of the tab that started this request; a later tab click replaces markers.
		 */
		private List<Marker> tabMarkers = markers;

		@Override
		protected String doInBackground(String... params) {
			// The whole body is read as one string on a background thread and handed to
			// onPostExecute.
			String response = HttpRequest.get(params[0]).body();
			
			return response;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String response) {
			Gson gson = new Gson();

			try {
				// The reply is read as a JSON array of objects whose keys match Marker's fields;
				// if parsing throws, nothing is added and the map is not redrawn.
				Marker[] newMarkers = gson.fromJson(response, Marker[].class);

				for (Marker m : newMarkers) {
					// Appends to the list of the tab that made the request, so results of a tab
					// left before they arrived are not drawn.
					tabMarkers.add(m);
				}
				
				// Redraws markers, which after a later tab selection is a different list from
				// tabMarkers, so a late reply still redraws the current tab's pins.
				setUpMapIfNeeded();

			} catch (Exception e) {

			}
		}
	}

	
}
