/*
 * Builds the inside of a map pin's info window, leaving the frame to the map. The marker list is
 * held by reference and read again on every call, so fields set on its entries after construction
 * show up the next time a window opens.
 */
package com.ixvevel.vvv.android.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * Fills a pin's info window with its title and, from the POI with that title (the last one, as
 * the info-window click listener matches), its city and distance.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	private List<Marker> markers;

	public CustomInfoWindowAdapter(LayoutInflater inflater, List<Marker> markers) {
		this.inflater = inflater;
		this.markers = markers;
	}

	@Override
	public View getInfoWindow(com.google.android.gms.maps.model.Marker googlemarker) {
		// Returning null makes the map keep its default window frame and ask getInfoContents for
		// the body.
		return null;
	}

	@Override
	public View getInfoContents(com.google.android.gms.maps.model.Marker googlemarker) {
		View view = inflater.inflate(R.layout.info_window, null);
		((TextView) view.findViewById(R.id.info_title)).setText(googlemarker.getTitle());
		// Every entry with a matching title overwrites the city and distance views. If no entry
		// matches, those views keep the layout's text.
		for (Marker m : markers) {
			if (m.title.equals(googlemarker.getTitle())) {
				((TextView) view.findViewById(R.id.info_city)).setText(m.city);
				if (m.distance != null)
					((TextView) view.findViewById(R.id.info_distance)).setText(Math.round(m.distance) + " m");
			}
		}
		return view;
	}
}
