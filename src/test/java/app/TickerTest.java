package app;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The ticker (跑马灯): HexinMidlet asks on its timer, packets id -4 go to Ticker, the line scrolls under the title. */
public class TickerTest extends AppHarness {
	/** The ticker line of the last frame (one font line under the title bar). */
	static int[] tickerRow() {
		BufferedImage screen = MeHost.screen();
		int y = AppConfig.getTitleHeight(), h = AppConfig.getFont().getHeight() + 2, w = screen.getWidth();
		// The full width, one font line plus 2 pixels high, starting at the bottom edge of the
		// title bar.
		return screen.getRGB(0, y, w, h, null, 0, w);
	}

	@Test
	public void serverTextScrollsOnTheMainScreen() throws Exception {
		assertNotNull("logged in", ui);	// each reply puts the request a minute off: the login's RES replies came first
		Ticker.stop();
		// Up to five tries of 1.5 s each, since a single late timer event can be dropped.
		for (int i = 0; i < 5 && Ticker.dataId == 0; i++) {	// the timer queue drops what comes 200 ms late (a busy machine)
			HexinMidlet.setTimer(HexinMidlet.TIMER_TICKER_REQUEST, 300);	// the minute's request, now
			MeHost.waitFor(new MeHost.Condition() {
				public boolean holds() { return Ticker.dataId != 0; }
			}, 1500);
		}
		assertTrue("ticker packet taken", Ticker.dataId != 0);
		assertTrue(Ticker.hasText());
		byte[] none = { 78, 0, 0, 0, 0, 0 };	// data id 78 (little-endian), count 0: the items shown stay
		Ticker.parse(new ByteArrayInputStream(none), 16, none);
		assertEquals(78, Ticker.dataId);
		// Longer than one 0.5 s repaint period, so the reference row is a settled frame.
		Thread.sleep(600);
		final int[] before = tickerRow();
		assertTrue("the line moves", MeHost.waitFor(new MeHost.Condition() {	// TIMER_TICKER repaints every 0.5 s
			public boolean holds() { return !java.util.Arrays.equals(before, tickerRow()); }
		}, 15000));
	}
}
