// Stand-in for Play services' GroundOverlayOptions: an image laid over an area of the map.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	private BitmapDescriptor image;
	private LatLngBounds bounds;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		// The transparency is dropped here, while the real options keep it for drawing.
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}
