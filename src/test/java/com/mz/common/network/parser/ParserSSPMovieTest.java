/*
 * Checks that ParserSSPMovie turns a VAST 3.0 XML stream into a DataNTMovie holding one
 * DataMovieAD, with its version, ad id, duration, skip offset, click and media URLs, impression
 * and click-tracking lists and tracking events. The second test reuses one parser for two
 * documents and expects one ad afterwards, so a new parse replaces the earlier result instead of
 * adding to it. The third test shows that doParser returns false on a truncated document.
 */
package com.mz.common.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mz.common.network.data.DataMovieAD;
import com.mz.common.network.data.DataNTMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParserSSPMovieTest {
	/**
	 * A single inline ad with a 5-second skip offset, a 15-second duration, three tracking events
	 * (start, skip, and progress at 10 seconds), one click-through, one click-tracking URL and one
	 * progressive MP4 file; the assertions below index into these in document order.
	 */
	static final String VAST = "<VAST version=\"3.0\"><Ad id=\"a1\" sequence=\"1\"><InLine>"
			+ "<AdTitle>Title</AdTitle><Impression><![CDATA[http://imp/1]]></Impression>"
			+ "<Creatives><Creative id=\"c1\" sequence=\"1\"><Linear skipoffset=\"00:00:05\">"
			+ "<Duration>00:00:15</Duration><TrackingEvents>"
			+ "<Tracking event=\"start\">http://t/start</Tracking>"
			+ "<Tracking event=\"skip\">http://t/skip</Tracking>"
			+ "<Tracking event=\"progress\" offset=\"00:00:10\">http://t/p10</Tracking>"
			+ "</TrackingEvents><VideoClicks><ClickThrough>http://landing</ClickThrough>"
			+ "<ClickTracking>http://ct</ClickTracking></VideoClicks><MediaFiles>"
			+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">http://v.mp4</MediaFile>"
			+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

	/**
	 * Encodes as UTF-8 so the parser gets the same bytes whatever the platform's default charset
	 * is.
	 */
	private static ByteArrayInputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void fillsMovieDataFromVast() throws Exception {
		ParserSSPMovie parser = new ParserSSPMovie();
		assertTrue(parser.doParser(RuntimeEnvironment.getApplication(), stream(VAST)));

		DataNTMovie movie = parser.getResult();
		assertEquals("3.0", movie.getVersion());
		DataMovieAD ad = movie.getAdList().get(0);
		assertEquals("a1", ad.getId());
		assertEquals("00:00:15", ad.getDuration());
		assertEquals("00:00:05", ad.getSkipoffset());
		assertEquals("http://landing", ad.getClickthrough());
		assertEquals("http://v.mp4", ad.getMediafile_src());
		assertEquals(Arrays.asList("http://imp/1"), ad.getImpression());
		assertEquals(Arrays.asList("http://ct"), ad.getClicktracking());
		// Tracks keep document order: index 0 is start, 1 is skip, and 2 is the progress event
		// that carries the offset.
		assertEquals(3, ad.trackingSize());
		assertTrue(ad.getTrack(0).isCheck());
		assertFalse(ad.getTrack(1).isCheck());
		assertEquals("00:00:10", ad.getTrack(2).getOffset());
		assertEquals("http://t/p10", ad.getTrack(2).getEvent_traking());
	}

	@Test
	public void secondDocumentAndAnAdWithoutIdAreReadAfresh() throws Exception {
		ParserSSPMovie parser = new ParserSSPMovie();
		parser.doParser(RuntimeEnvironment.getApplication(), stream(VAST));
		// The id and sequence attributes are removed from the ad, so this checks that an ad
		// without an id still gets its duration, impression and tracking filled, and that only
		// this document's single ad is listed.
		assertTrue(parser.doParser(RuntimeEnvironment.getApplication(),
				stream(VAST.replace("<Ad id=\"a1\" sequence=\"1\">", "<Ad>"))));
		assertEquals(1, parser.getResult().getAdList().size());
		DataMovieAD ad = parser.getResult().getAdList().get(0);
		assertEquals("00:00:15", ad.getDuration());
		assertEquals(Arrays.asList("http://imp/1"), ad.getImpression());
		assertEquals(3, ad.trackingSize());
	}

	@Test
	public void brokenDocumentIsRefused() throws Exception {
		// The stream ends inside an unclosed tag, so the XML cannot be read and doParser reports
		// false without throwing.
		assertFalse(new ParserSSPMovie().doParser(RuntimeEnvironment.getApplication(), stream("<VAST><Ad")));
	}
}
