// Stand-in for Google Play services' GoogleMap (not served by any registry; it needs the Play
// services app on a device). It draws nothing: it keeps what it is told to show, moves its camera
// as told and calls the listeners as the real map does, so a run can read what the screen shows.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public final List<GroundOverlayOptions> groundOverlays = new ArrayList<GroundOverlayOptions>();

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnInfoWindowClickListener infoWindowListener;
	private InfoWindowAdapter infoWindowAdapter;

	public void clear() {
		markers.clear();
		polylines.clear();
		groundOverlays.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void addGroundOverlay(GroundOverlayOptions options) {
		groundOverlays.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once and calls the listener before returning, unlike the real map, which
		// animates the camera over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	/** A tap on a pin: the window the adapter builds for it, as the real map asks for it. */
	public View tapMarker(Marker marker) {
		if (infoWindowAdapter == null)
			return null;
		View window = infoWindowAdapter.getInfoWindow(marker);
		// When both adapter methods give null this returns null, while the real map then falls
		// back to its default window with the title and snippet.
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on a pin's info window. */
	public void tapInfoWindow(Marker marker) {
		if (infoWindowListener != null)
			infoWindowListener.onInfoWindowClick(marker);
	}
}
