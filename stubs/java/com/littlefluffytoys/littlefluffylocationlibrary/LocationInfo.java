// Stand-in for the little fluffy location library's LocationInfo (not served by any registry): the
// newest last known location that Android's LocationManager holds, from any provider.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationInfo {
	public float lastLat;
	public float lastLong;
	private Location newest;

	public LocationInfo(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		if (newest != null) {
			lastLat = (float) newest.getLatitude();
			lastLong = (float) newest.getLongitude();
		}
	}

	public boolean anyLocationDataReceived() {
		return newest != null;
	}
}
