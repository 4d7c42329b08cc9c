/*
 * Plain unit tests of Event's display date and image URL. Events are built by setting their fields
 * directly, with no Android runtime.
 */
package com.ixvevel.vvv.android.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventTest {

	private static Event event(String dateBegin, String dateEnd) {
		Event event = new Event();
		event.dateBegin = dateBegin;
		event.dateEnd = dateEnd;
		return event;
	}

	private static String dayMonth(Date date) {
		// The expected labels use the default locale and time zone, as the formatter here does, so
		// the test holds on any machine.
		return new SimpleDateFormat("dd MMM").format(date);
	}

	@Test
	public void getDateShowsTheDayToShow() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
		// A one-day event shows its own day.
		assertEquals(dayMonth(day.parse("2026/12/15")), event("2026/12/15 10:00:00", "2026/12/15 11:00:00").getDate());
		// An event that began in the past and ends in the future shows today's date.
		assertEquals(dayMonth(new Date()), event("2020/03/01 10:00:00", "2099/03/02 10:00:00").getDate());
		// A future event spanning several days shows its first day.
		assertEquals(dayMonth(day.parse("2099/07/04")), event("2099/07/04 10:00:00", "2099/07/09 10:00:00").getDate());
		// Dates not in the year/month/day hour:minute:second form give an empty string instead of
		// an exception.
		assertEquals("", event("15-12-2026", "15-12-2026").getDate());
	}

	@Test
	public void getImageUrlJoinsTheTeaserImagesUrlAndName() {
		Event event = new Event();
		event.teaserImage = new TeaserImage();
		event.teaserImage.fileURL = "http://www.tourist-data.example/images/";
		event.teaserImage.fileName = "markt.jpg";
		// The two parts are joined with no separator added, so the trailing slash of fileURL is
		// needed.
		assertEquals("http://www.tourist-data.example/images/markt.jpg", event.getImageUrl());
	}
}
