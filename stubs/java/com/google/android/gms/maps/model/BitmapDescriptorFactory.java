// Stand-in for Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works with no map set up, unlike Play services, which throws until maps are initialized.
 */
public final class BitmapDescriptorFactory {
	public static final float HUE_AZURE = 210.0F;

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0, Float.NaN);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId, Float.NaN);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, 0, hue);
	}
}
