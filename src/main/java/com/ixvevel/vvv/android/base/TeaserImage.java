/*
 * Holds one teaser image's size and builds its address by joining the base URL and file name.
 */
package com.ixvevel.vvv.android.base;

public class TeaserImage {			// Single item

	public int width;
	public int height;
	public String fileURL;
	public String fileName;
	
	

	public String getUrl() {
				
		return fileURL + fileName;
	
	}

	}
