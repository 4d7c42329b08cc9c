// Stand-in for Play services' Projection: the visible region worked out from the camera's target
// and zoom (Web Mercator, 256-pixel tiles) for a screen of 480 x 800 pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double world = 256 * Math.pow(2, camera.zoom);
		double halfLon = 480 / world * 180;
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
		double halfY = 800 / world * Math.PI;
		LatLng southwest = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y - halfY))),
				camera.target.longitude - halfLon);
		LatLng northeast = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y + halfY))),
				camera.target.longitude + halfLon);
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
