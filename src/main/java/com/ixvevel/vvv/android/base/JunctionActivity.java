/*
 * Shows a map with a walking or cycling junction network drawn over the visible area. On resume it
 * sets the action bar title from the intent extras. The first time a map is available, it centres
 * the view on the last known location or a fixed default at zoom 13. Each camera change stores the
 * visible bounds in curScreen, clears the map and starts a LoadOverlay task. That task downloads a
 * WMS image for those bounds and lays it on the map as a ground overlay with a current-location
 * marker.
 */
package com.ixvevel.vvv.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.InputStream;
import java.net.URL;

public class JunctionActivity extends SherlockFragmentActivity {
	private GoogleMap mMap;
    
    /**
     * Visible bounds from the latest camera change; getUrl and each new LoadOverlay read it.
     */
    public LatLngBounds curScreen;
	public BitmapDescriptor overlay;
	
	/**
	 * Fallback map centre, used when the location library has no fix.
	 */
	public double defaultLat = 51.68277383281325;
    public double defaultLon = 5.3009033203125;
    
    /**
     * Comes from the "overlayType" extra; "fietsen" selects the cycling layers and any other value
     * the walking layers. getUrl needs it to be non-null.
     */
    public String overlayType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // The intent must carry extras, since getExtras returns null when there are none and the
	    // calls below would then fail.
	    Bundle extra = getIntent().getExtras();
	    
	    if (extra.getString("title") != null)
	    	getSupportActionBar().setTitle(extra.getString("title"));
	    
	    // Any overlayType other than "wandelen" gives the title "Fietsen", replacing the title
	    // extra.
	    if (extra.getString("overlayType") != null) {
	    	this.overlayType = extra.getString("overlayType");
		    if (this.overlayType.equals("wandelen"))
		    	getSupportActionBar().setTitle("Wandelen");
		    else
		    	getSupportActionBar().setTitle("Fietsen");
	    }
	    
        setUpMapIfNeeded();
	}
	
	@Override  
    public void onStart() {  
      super.onStart();  
      EasyTracker.getInstance().activityStart(this);
	  Bundle extras = getIntent().getExtras();
	  if (extras.getString("title") != null)
	      EasyTracker.getTracker().sendView("Kaart " + extras.getString("title"));
	  else 
	      EasyTracker.getTracker().sendView("Kaart");
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
	
	private void setUpMapIfNeeded() {
        // Only the first map obtained is set up, so a resume keeps the user's view. getMap() may
        // return null, in which case no listener or camera position is set.
        if (mMap != null)
            return;
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        if (mMap != null) {
            mMap.setOnCameraChangeListener(getCameraChangeListener());
            setUpMap();
        }
    }
    
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }
    
    private void setUpMap() {
    	
    	CameraUpdate center;
    	
    	LocationInfo info;
    	
    	info = new LocationInfo(JunctionActivity.this);
        if (info.anyLocationDataReceived())
            center = CameraUpdateFactory.newLatLng(new LatLng(info.lastLat, info.lastLong));
        else 

    	    center = CameraUpdateFactory.newLatLng(new LatLng(defaultLat, defaultLon));    	
    	
        
        // The camera change listener is installed before these moves, so moving to the centre and
        // zooming to level 13 lead to overlay loads.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);
    }
    
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            	// Bounds are stored before the task starts because LoadOverlay copies curScreen
            	// when it is constructed.
            	curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
            	// remove the previous overlay before the new one is loaded
            	mMap.clear();
            	
        		// Tasks may overlap. Each one draws its own image at its own bounds when it
        		// finishes, clearing the map first.
        		new LoadOverlay().execute(getUrl());
            }
        };
    }
    
    /**
     * Builds a WMS 1.1.1 GetMap request in EPSG:4326, where BBOX is minLon,minLat,maxLon,maxLat.
     * For example, southwest (51.6, 5.2) and northeast (51.7, 5.4) give BBOX=5.2,51.6,5.4,51.7.
     * The image size stays 640x832 pixels whatever the screen shape.
     */
    private String getUrl()
    {
    	LatLng northeast = curScreen.northeast;
    	LatLng southwest = curScreen.southwest;
    	
    	String layer = "wandel1_netwerk,wandel1_knopen";
    	
    	if (this.overlayType.equals("fietsen"))
    		layer = "fiets_netwerk,fiets_knopen";
    	
    	String url = "http://wms.fietsrouteplanner.info/geoserver/goudappel/wms?FORMAT=image/png&TRANSPARENT=TRUE&LAYERS=" + layer + "&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&STYLES=&SRS=EPSG:4326&BBOX=" + southwest.longitude + "," + southwest.latitude + "," + northeast.longitude + "," + northeast.latitude + "&WIDTH=640&HEIGHT=832";
    	
    	Log.d("debug", url);
    	
    	return url;
    }
    
    private class LoadOverlay extends AsyncTask<String, Void, BitmapDescriptor> {
    	// The area the image is fetched for; the camera may have moved on when it arrives.
    	private LatLngBounds bounds = curScreen;

    	@Override
    	protected BitmapDescriptor doInBackground(String... uri) {
    		
    		// Any failure while opening, reading or decoding is caught and leaves bm null, which
    		// onPostExecute reports with a toast.
    		BitmapDescriptor bm = null;
        	
    		try {
    		    // Only the first argument is used.
    		    URL obj = new URL(uri[0]);
    		    InputStream in = obj.openConnection().getInputStream();
    		    Bitmap bmp = BitmapFactory.decodeStream(in);
    		    in.close();
    		    bm = BitmapDescriptorFactory.fromBitmap(bmp);
    		}catch(Exception e) { }
    		
            return bm;
        }
    	
    	@Override
    	protected void onPostExecute(BitmapDescriptor response) {
    		
    		if (response != null)
    		{
    			// Runs on the UI thread. It clears any earlier overlay and marker, then places the
    			// image exactly on the bounds it was requested for, with transparency 0.
    			overlay = response;
    			
    			mMap.clear();
    			
		        mMap.addGroundOverlay(new GroundOverlayOptions()
		        .image(overlay).positionFromBounds(bounds).transparency(0));
		        
	    		LocationInfo info;
	        	
		        info = new LocationInfo(JunctionActivity.this);
		        // The location marker is added again with each overlay because clear removes it as
		        // well.
		        if (info.anyLocationDataReceived())
		        	mMap.addMarker(new MarkerOptions()
		        	.position(new LatLng(info.lastLat, info.lastLong))
		        	.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
		        	.title("Huidige locatie"));
    		}
    		else
    		{
        		// On failure a short toast is shown and the map stays empty, since the camera
        		// change already cleared it.
        		Context context = getApplicationContext();
	   	        CharSequence text = "Kan kaartdata niet laden.";
	   	        int duration = Toast.LENGTH_SHORT;
	   	        Toast toast = Toast.makeText(context, text, duration);
	   	        toast.show();
    		}
    	}
    }
}
