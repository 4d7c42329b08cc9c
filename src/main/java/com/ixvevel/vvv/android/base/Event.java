/*
 * Holds one event record as public fields, mostly strings, and turns its begin and end strings
 * into a short display date.
 */
package com.ixvevel.vvv.android.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Event {
	
	public String eventID;
	
	public String poiID;
	
	public TeaserImage teaserImage;
	
	public String title;
	
	public String city;
	
	public String longitude;
	
	public String latitude;
	
	public String eventType;
	
	public String eventTypeCode;
	
	public String starttime;
	
	public String  dateBegin;
	
	public String dateEnd;
	
	public String distance;
	
	public int minAge;
	
	public Boolean freeOfCharge;
	
	/**
	 * Requires teaserImage to be non-null; the URL comes from TeaserImage.getUrl.
	 */
	public String getImageUrl() {
		return this.teaserImage.getUrl();
	}
	
	/**
	 * Returns a "dd MMM" label. A single-day event shows its begin date; a longer one shows the
	 * begin date while that is still in the future, otherwise today's date. Both strings must
	 * match "yyyy/MM/dd hh:mm:ss"; if either fails to parse, the stack trace is printed and an
	 * empty string is returned.
	 */
	public String getDate() {
		
		boolean sameDay = false;
		
		String output = "";
		
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss", Locale.ENGLISH);
			Date dateB = df.parse(this.dateBegin);
			Date dateE = df.parse(this.dateEnd);
			
			Calendar cbegin = new GregorianCalendar();
			Calendar cend = new GregorianCalendar();
			cbegin.setTime(dateB);
			cend.setTime(dateE);
			
			// Same day means equal year and equal day-of-year in the default time zone, so times
			// on one calendar day still count as a single-day event.
			if ((cbegin.get(Calendar.YEAR) == cend.get(Calendar.YEAR)) && (cbegin.get(Calendar.DAY_OF_YEAR) == cend.get(Calendar.DAY_OF_YEAR)))
				sameDay = true;
			
			Date dateToCheck;
			
    		if (sameDay)
    			dateToCheck = dateB;
    		else {
    			if (dateB.after(Calendar.getInstance().getTime()))
    				dateToCheck = dateB;
    			else
    				dateToCheck = Calendar.getInstance().getTime();
    		}
    					
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
			output = sdf.format(dateToCheck);					 						
		} catch (ParseException e) {
    		e.printStackTrace();
		}
		return output;
	}
}
