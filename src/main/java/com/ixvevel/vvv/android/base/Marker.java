/*
 * Holds one point of interest, filled by Gson from JSON or set by hand.
 */
package com.ixvevel.vvv.android.base;

public class Marker {
	public Float latitude;
	public Float longitude;
	public String title;
	public String city;
	public String poiID;
	public String enqueteType;
	public String subType;
	public Float distance;
	public TeaserImage teaserImage;
}
