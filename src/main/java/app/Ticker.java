package app;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Ticker.java: the scrolling marquee (跑马灯) under the title bar.
 *
 * Body of a ticker packet (package id -4), after the 16-byte header:
 * u32 dataId, u16 count, then count items of (string text, u32 colour 0xRRGGBB).
 * count 0 keeps the items shown and only takes the new dataId.
 */
public final class Ticker {
	// echoed in the next ticker request as "tickerdataid="
	public static int dataId = 0;

	private static final int STEP = 8;

	// row 0/1 of the painter: one shown, the other filled by parse
	private static final TabBar bar = new TabBar();
	private static final String[][] labels = new String[2][];
	private static final int[][] colors = new int[2][];
	private static final int[] counts = new int[2];
	private static int shown = 0;
	private static boolean pending = false;
	private static boolean stopped = false;

	// pixels scrolled from the right edge
	private static int scroll = 0;

	static {
		bar.setData(labels, colors);
	}

	private Ticker() {
	}

	public static synchronized void parse(InputStream in, int offset, byte[] data) {
		try {
			int id = PacketBuffer.readUnsigned(in, 4);
			int count = PacketBuffer.readUnsigned(in, 2);
			if (count > 0) {
				String[] texts = new String[count];
				int[] rgb = new int[count];
				for (int i = 0; i < count; i++) {
					texts[i] = PacketBuffer.readString(in);
					rgb[i] = PacketBuffer.readUnsigned(in, 4) & 0xFFFFFF;
				}
				int row = counts[shown] == 0 ? shown : 1 - shown;
				labels[row] = texts;
				colors[row] = rgb;
				counts[row] = count;
				pending = row != shown;
			}
			dataId = id;
			stopped = false;
			if (HexinMidlet.GetUI() != null)
				HexinMidlet.GetUI().repaint();	// starts the line's repaint timer when it had no text
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stop() {
		dataId = 0;
		counts[0] = 0;
		counts[1] = 0;
		pending = false;
		scroll = 0;
		stopped = true;
	}

	public static synchronized boolean hasText() {
		if (stopped) {
			return false;
		}
		return counts[shown] > 0 || (AppConfig.marquee != null && AppConfig.marquee.length() > 0);
	}

	// One line (font height + 2) at y; moves the text STEP pixels left per call
	public static synchronized void paint(Graphics g, int x, int y, int width) {
		if (!hasText()) {
			return;
		}
		if (counts[shown] == 0) {
			labels[shown] = new String[] { AppConfig.marquee };
			colors[shown] = new int[] { 0xFFFFFF };
		}
		bar.setTabIndex(shown);
		bar.setCount(counts[shown] == 0 ? 1 : counts[shown]);
		Font font = AppConfig.getFont();
		int height = font.getHeight() + 2;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setColor(AppConfig.theme.getTickerBgColor());
		g.fillRect(x, y, width, height);
		g.setColor(AppConfig.theme.getTickerBorderColor());
		g.drawRect(x, y, width - 1, height - 1);
		g.clipRect(x + 1, y, width - 2, height);
		bar.drawTabs(new int[] { x + width - scroll, y + 1 }, g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		scroll += STEP;
		// drawTabs spaces items by 4, measureWidth counts 2
		if (scroll > width + bar.measureWidth() + 2 * labels[shown].length) {
			// wrapped: new items start from the right edge
			scroll = 0;
			if (pending) {
				shown = 1 - shown;
				pending = false;
			}
		}
	}
}
