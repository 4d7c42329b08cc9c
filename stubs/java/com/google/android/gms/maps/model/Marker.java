// Stand-in for Play services' Marker: a pin on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
