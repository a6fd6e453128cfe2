package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppConfig;
import app.MeHost;

/**
 * The order queue (买卖队列) finds its columns by field id, wherever the table puts them, and puts the rows
 * flagged 0x04 (sell) before the buy rows; the largest first-row volume of a side scales the bars.
 */
public class EditorTest {
	@BeforeClass
	public static void layout() {
		MeHost.init();
		AppConfig.layout(new Canvas() {
			protected void paint(Graphics g) {
			}
		});
	}

	@Test
	public void columnsByIdAndSellRowsFirst() {
		Editor editor = new Editor(0, 0, 200, 176);
		// flag, volume, order, time, count, price
		editor.setInput(new char[] { 0x2000 | 0x8C42, 0x2000 | 13, 0x2000 | 0x8C41, 0x2000 | 1, 0x2000 | 0x8C40, 0x1000 | 10 });
		String[] buy = { "1", "24", "2", "103200", "7", "1662.13" };
		String[] buy2 = { "0", "24", "5", "103201", "7", "1662.13" };
		String[] sell = { "5", "19", "8", "103200", "6", "1662.14" };
		editor.setData(new String[][] { buy, buy2, sell }, null);
		Editor.init();	// no refresh timer left behind

		// Found by id, not by position: 0x8C42 is at 0, 0x8C41 at 2, 0x8C40 at 4 and price id 10
		// at 5.
		assertEquals(0, Editor.getFlagColumn(editor));
		assertEquals(4, Editor.getOrderCountColumn(editor));
		assertEquals(2, Editor.getOrderVolumeColumn(editor));
		assertEquals(5, Editor.getPriceColumn(editor));
		// Only the flag 5 row has bit 0x04, so it moves first. The buy rows keep their order.
		assertArrayEquals(new String[][] { sell, buy, buy2 }, Editor.getRows(editor));
		// The larger of the first-row volumes: buy 24 against sell 19.
		assertEquals(24, Editor.getMaxVolume(editor));
	}

	@Test
	public void rowsWithoutAFlagColumnAreBuyRows() {
		Editor editor = new Editor(0, 0, 200, 176);
		// time, price, volume, count, order: no flag column
		editor.setInput(new char[] { 0x2000 | 1, 0x1000 | 10, 0x2000 | 13, 0x2000 | 0x8C40, 0x2000 | 0x8C41 });
		String[] buy = { "103200", "1662.13", "24", "7", "2" };
		editor.setData(new String[][] { buy, { "103201", "1662.13", "24", "7", "5" } }, null);
		Editor.init();

		// assertSame: the rows are kept by reference, not copied.
		assertSame(buy, Editor.getRows(editor)[0]);
		assertEquals(24, Editor.getMaxVolume(editor));
	}
}
