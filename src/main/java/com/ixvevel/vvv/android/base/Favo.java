/*
 * Plain bean for one favourite row; id is the database row id that FavosDataSource deletes by, and
 * poiID is used to build the detail page URL.
 */
package com.ixvevel.vvv.android.base;

public class Favo {
	private long id;
	private String image;
	private String poiname;
	private String poiID;
	private String lat;
	private String lng;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getPoiID() {
		return poiID;
	}
	
	public void setPoiID(String poiID) {
		this.poiID = poiID;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public String getPoiname() {
		return poiname;
	}
	
	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}
}
