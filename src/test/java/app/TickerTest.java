package app;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ticker (跑马灯): HexinMidlet asks on its timer, packets id -4 go to Ticker, the line scrolls under the title (JOBS §14). */
public class TickerTest {
	static HexinMidlet midlet;
	static KLineCanvas ui;

	@BeforeClass
	public static void start() throws Exception {
		AppHarness.startServer();
		midlet = AppHarness.startClient(0);
		ui = AppHarness.loggedIn(midlet);
	}

	@AfterClass
	public static void stop() {
		AppHarness.stop();
	}

	/** The ticker line of the last frame (one font line under the title bar). */
	static int[] tickerRow() {
		BufferedImage screen = MeHost.screen();
		int y = AppConfig.getTitleHeight(), h = AppConfig.getFont().getHeight() + 2, w = screen.getWidth();
		return screen.getRGB(0, y, w, h, null, 0, w);
	}

	@Test
	public void serverTextScrollsOnTheMainScreen() throws Exception {
		assertNotNull("logged in", ui);
		MeHost.waitFor(new MeHost.Condition() {	// each reply puts the request a minute off: the login's RES replies first
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 15000);
		Ticker.stop();
		for (int i = 0; i < 5 && Ticker.dataId == 0; i++) {	// the timer queue drops what comes 200 ms late (a busy machine)
			HexinMidlet.setTimer(HexinMidlet.TIMER_TICKER_REQUEST, 300);	// the minute's request, now
			MeHost.waitFor(new MeHost.Condition() {
				public boolean holds() { return Ticker.dataId != 0; }
			}, 1500);
		}
		assertTrue("ticker packet taken", Ticker.dataId != 0);
		assertTrue(Ticker.hasText());
		Thread.sleep(600);
		final int[] before = tickerRow();
		assertTrue("the line moves", MeHost.waitFor(new MeHost.Condition() {	// TIMER_TICKER repaints every 0.5 s
			public boolean holds() { return !java.util.Arrays.equals(before, tickerRow()); }
		}, 15000));
	}

	/** Body after the header: i32 dataId, u16 count, then (string, u32 0xRRGGBB) per item; count 0 keeps the items. */
	@Test
	public void tickerPacketIsParsedAndPaintedInItsColour() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		PacketBuffer.writeInt(body, 77, 4);
		PacketBuffer.writeInt(body, 1, 2);
		PacketBuffer.writeString(body, "\u6d4b\u8bd5 TEST");
		PacketBuffer.writeInt(body, 0x00FF00, 4);
		byte[] b = body.toByteArray();
		Ticker.stop();
		Ticker.parse(new ByteArrayInputStream(b), 16, b);
		assertEquals(77, Ticker.dataId);
		assertTrue(greenIn(paintTicker(10)));

		byte[] same = { 78, 0, 0, 0, 0, 0 };	// id 78 (little-endian), no items
		Ticker.parse(new ByteArrayInputStream(same), 16, same);
		assertEquals(78, Ticker.dataId);
		assertTrue("items kept", greenIn(paintTicker(1)));
	}

	// paints the ticker n times (it moves on each) into an image, returns its pixels
	private static int[] paintTicker(int n) {
		int w = AppConfig.screenWidth, h = AppConfig.getFont().getHeight() + 2;
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		for (int i = 0; i < n; i++)
			Ticker.paint(g, 0, 0, w);
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	private static boolean greenIn(int[] rgb) {
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFF00FF) == 0 && (rgb[i] & 0xFF00) > 0x8000)
				return true;
		return false;
	}
}
