/*
 * Draws a route on a Google map from a track document fetched from the URL passed in the intent.
 * onCreate starts MapTask and sets up the map, centred on the last fix or a fixed default at zoom
 * 12. MapTask downloads the document in the background, then on the main thread parses it as XML
 * and collects the lat and lon attributes of the first track segment's points into positions.
 * paintRoute then draws those points as one polyline.
 */
package com.ixvevel.vvv.android.base;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RouteActivity extends SherlockFragmentActivity {

	/**
	 * Obtained once by setUpMapIfNeeded; it stays null if the fragment returns no map, and then
	 * paintRoute draws nothing.
	 */
	private GoogleMap mMap;

	/**
	 * Route points in document order, filled by MapTask and read by paintRoute.
	 */
	public ArrayList<LatLng> positions;
	
	public double defaultLat = 51.68277383281325;
	public double defaultLon = 5.3009033203125;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);
		
		// Created before the task starts, because the task's onPostExecute appends to it.
		positions = new ArrayList<LatLng>();
		
		Bundle bundle = getIntent().getExtras();
		
		// Without a url extra no route is loaded and only the centred map is shown.
		if (bundle.getString("url") != null) {
			MapTask task = new MapTask(bundle.getString("url"));
			
	        task.execute();
		}
		
		if (bundle.getString("title") != null) {
			getSupportActionBar().setTitle(bundle.getString("title"));
		} 
		
		// Called here and again in onResume; once the map has been obtained it is not set up
		// again, so the location pin is added only once.
		setUpMapIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setUpMapIfNeeded();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		Bundle bundle = getIntent().getExtras();
		
		if (bundle.getString("title") != null) {
			// The screen name is "Route" followed by the title when one was passed.
			EasyTracker.getTracker().sendView("Route " + bundle.getString("title"));
		} else {
			EasyTracker.getTracker().sendView("Route");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	
	/**
	 * The map is not cleared here; this runs only when the map is first obtained.
	 */
	private void setUpMap() {
		CameraUpdate zoom, center;
		LocationInfo location = new LocationInfo(this);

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

		// Zoom 12 shows a wider area than the zoom 13 used by the POI map.
		zoom = CameraUpdateFactory.zoomTo(12);

		// The centre move is instant and the zoom is animated afterwards, so the camera zooms in
		// on the new centre.
		mMap.moveCamera(center);
		
		mMap.animateCamera(zoom);
	}
	
	
	
	/**
	 * An empty list, or a map that could not be obtained, draws nothing. Points are joined
	 * geodesically in red, 3 pixels wide.
	 */
	private void paintRoute() {
			
		if (positions.size() > 0 && mMap != null){
			PolylineOptions polyOptions = new PolylineOptions();
			for (LatLng pos : positions) {
			  polyOptions.add(pos);
			}
			 
			polyOptions.color(Color.RED);
			polyOptions.width(3);
	
			// Geodesic segments follow the curve of the Earth between points instead of straight
			// lines on the flat map.
			mMap.addPolyline(polyOptions.geodesic(true));
		}
	}

	/**
	 * Downloads the route document off the main thread, then parses and draws it in onPostExecute
	 * on the main thread, where the map calls are made.
	 */
	private class MapTask extends AsyncTask<Void, Void, Void> {

		/**
		 * url is the document to fetch; result holds its body, or stays null when reading the
		 * response throws.
		 */
		private String url, result;
		
	    public MapTask(String url) {
	        this.url= url;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        RestClient client = new RestClient(url);
	        try{
	            // A failed request is only logged, and the response is still read below.
	            client.execute(RestClient.RequestMethod.GET);
	            client.getResponseCode();
	           
	           
	        }catch(Exception e){
	           Log.d("Webservice", "Exception: " + e.getMessage());
	           
	        }
	       
	        try{
	                         
	            result = client.getResponse();
	            
	        }catch(Exception e){
	            
	        }
	       
	        return null;  
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        // Nothing is parsed or drawn when no body was obtained.
	        if(this.result != null){
	            
	         DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	         // Refuse DOCTYPE declarations so no external entities are resolved; ignored where unsupported
	         try {
	             builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	         } catch (ParserConfigurationException e) {
	             e.printStackTrace();
	         }
	         // Entity references are not expanded into their text, alongside the DOCTYPE feature
	         // above.
	         builderFactory.setExpandEntityReferences(false);
	         DocumentBuilder builder = null;
	         try {
	             builder = builderFactory.newDocumentBuilder();
	         } catch (ParserConfigurationException e) {
	             e.printStackTrace();
	         }
	         
	         try {
	         
	        	 
	              // The string is turned back into bytes so the parser can read it as a stream.
	              InputStream is = new ByteArrayInputStream(this.result.getBytes());	    
	              Document document = builder.parse(is);
	                
	                Element rootElement = document.getDocumentElement();
	                
	                NodeList nodeList = rootElement.getElementsByTagName("name");
	                Node node = nodeList.item(0);
	                if (node != null && node.hasChildNodes())
	                	node.getChildNodes().item(0).getNodeValue();
	                
	                nodeList = rootElement.getElementsByTagName("desc");
	                nodeList.item(0);
	                if (node != null && node.hasChildNodes())
	                	node.getChildNodes().item(0).getNodeValue();
	         
	                
	                // Only the first trkseg is read, if there is one; each element child that has lat
	                // and lon attributes contributes them.
	                nodeList = rootElement.getElementsByTagName("trkseg");
	                if (nodeList.getLength() > 0)
	                	nodeList = nodeList.item(0).getChildNodes();
	                // For <trkseg> <trkpt lat="51.68" lon="5.30"/> </trkseg>, the whitespace text
	                // nodes are skipped as non-elements and the trkpt adds LatLng(51.68, 5.30);
	                // with no trkseg the list is the empty trkseg list and nothing is added.
	                for (int temp = 0; temp < nodeList.getLength(); temp++) {
	                	
	                	Node nNode = nodeList.item(temp);
	                	if (nNode.getNodeType() == Node.ELEMENT_NODE && ((Element) nNode).hasAttribute("lat")
	                			&& ((Element) nNode).hasAttribute("lon")) {
	                		
	                		Element eElement = (Element) nNode;
	                		
	                		String strlat = eElement.getAttribute("lat");
		                    String strlon = eElement.getAttribute("lon");
		                    
		                    Double dlat = Double.parseDouble(strlat);
		                    Double dlon = Double.parseDouble(strlon);
		                    
		                    // A value written as NaN parses without error but is skipped here, so
		                    // that point is left out of the route.
		                    if ( ! dlat.isNaN() && ! dlon.isNaN() ) {
		                      positions.add(new LatLng(dlat, dlon));
		                    }
	                	}
	                }
	                
			       // Runs after every point is collected, so the route is drawn as a single
			       // polyline in document order.
			       paintRoute();
			       
			       
			      } catch (SAXException e) {
			          // handle SAXException
				  e.printStackTrace();
			      } catch (IOException e) {
			    	 // handle IOException
				     e.printStackTrace();
			      }
			        
	        }
	    }

	}
}
