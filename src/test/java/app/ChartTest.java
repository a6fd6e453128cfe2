package app;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A stock chosen from the quotes list opens its minute chart, Fire its K-line chart; the popup menu changes the
 * period, the sub-chart indicator and the ex-rights view; the cursor moves; both charts take real-time replies
 * into the shown data; the index minute chart draws 领先. One session, the steps in order (600519
 * from stubs/data).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartTest extends AppHarness {
	static List<long[]> minute, daily;	// HHMM|date, price|close (x10^4)
	static int marketMinute;			// index into minute of the chart's last row

	@BeforeClass
	public static void start() throws Exception {
		// The minute file's column 1 is the price, the daily file's column 4 the close, both times
		// 10^4.
		minute = bars("minute/600519", 1);
		daily = bars("daily/600519", 4);
		openQuotes();
	}

	static List<long[]> bars(String file, int column) throws Exception {
		List<long[]> list = new ArrayList<long[]>();
		BufferedReader in = new BufferedReader(new FileReader("stubs/data/" + file + ".txt"));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			// Comment lines, and lines too short for the column, are skipped.
			if (!line.startsWith("#") && f.length > column)
				list.add(new long[] { Long.parseLong(f[0]), new BigDecimal(f[column]).movePointRight(4).longValue() });
		}
		in.close();
		return list;
	}

	static long[] last() {
		return ui.currentData.rows[ui.currentData.getRowCount() - 1];
	}

	static int minuteIndex(long hhmm) {
		for (int i = 0; i < minute.size(); i++)
			if (minute.get(i)[0] == hhmm)
				return i;
		return -1;
	}

	// popup menu of the K-line: group (周期 0, 指标 1, 复权 2), then the entry in it
	static void choose(int group, int entry) throws Exception {
		key(OPTIONS);
		for (int i = 0; i < group; i++)
			key(DOWN);
		key(FIRE);
		for (int i = 0; i < entry; i++)
			key(DOWN);
		key(FIRE);
	}

	@Test
	public void a_choosingAStockOpensItsMinuteChart() throws Exception {
		key(DOWN);
		key(DOWN);
		key(FIRE);	// 贵州茅台, the third row
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
		assertEquals(0x20000, ui.pageMode);
		assertEquals("600519贵州茅台", ui.titleText);
		assertEquals(daily.get(daily.size() - 1)[1], ui.currentData.prevClose);	// previous close: the centre line
		assertEquals(241, ui.currentData.sessionMinutes);
		marketMinute = minuteIndex(last()[1]);
		// The row count is one more than the index, so the chart starts at the file's first
		// minute.
		assertEquals(marketMinute + 1, ui.currentData.getRowCount());
		assertEquals(minute.get(marketMinute)[1], last()[2]);
	}

	@Test
	public void b_minuteChartRefreshesOnItsOwn() throws Exception {
		final StockData shown = ui.currentData;
		final int rows = shown.getRowCount();
		// Called directly so the test does not wait for the timer.
		midlet.TimeOut(HexinMidlet.TIMER_REALTIME);
		await(() -> shown.getRowCount() == rows + 1);
		assertSame(shown, ui.currentData);	// merged into the data shown
		marketMinute++;
		assertEquals(minute.get(marketMinute)[0], last()[1]);
		assertEquals(minute.get(marketMinute)[1], last()[2]);
	}

	@Test
	public void bb_timeAxisEndsOnTheSessionsLastMinute() throws Exception {
		final List<String> drawn = new Vector<String>();
		J2SEMutableImage image = new J2SEMutableImage(ui.getWidth(), ui.getHeight());
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, ui.getWidth(), ui.getHeight());
		final Graphics g = new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.add(s);
				super.drawString(s, x, y, anchor);
			}
		};
		// 570 is 9:30 and 691 one past 690 (11:30). 900 is 15:00, so its last minute is 899,
		// 14:59.
		int[][] sessions = { { 570, 691 }, { 570, 691, 781, 900 } };	// minutes; a session ends on the minute after its last
		String[] last = { "11:30", "14:59" };
		int[] shown = ui.currentData.sessionTimes;
		try {
			for (int k = 0; k < sessions.length; k++) {
				ui.currentData.sessionTimes = sessions[k];
				drawn.clear();
				midlet.getDisplay().callSerially(() -> ui.paint(g));
				settle();
				assertTrue(drawn.toString(), drawn.contains(last[k]));
			}
		} finally {
			// Restored so later steps paint the real sessions.
			ui.currentData.sessionTimes = shown;
		}
	}

	@Test
	public void c_fireOpensTheKLineChart() throws Exception {
		final Graphics g = Image.createImage(ui.getWidth(), ui.getHeight()).getGraphics();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(printed, true));	// paint prints what it throws
		key(FIRE);
		midlet.getDisplay().callSerially(new Runnable() {	// painted on the display's thread until the K-line is there
			public void run() {
				ui.paint(g);
				// Painted again on each display turn until the K-line's title is shown, so the
				// switch between charts is painted too.
				if (!"600519-日".equals(ui.titleText))
					midlet.getDisplay().callSerially(this);
			}
		});
		await(() -> ui.getCurrentIndex() == 38 && ui.currentData != null && ui.pageMode == 0);
		System.setErr(err);
		assertEquals("", printed.toString());
		assertEquals("600519-日", ui.titleText);
		assertEquals(daily.size() + 1, ui.currentData.getRowCount());	// the file's days and today
		assertEquals(20240329, last()[1]);
		assertEquals(minute.get(marketMinute)[1], last()[2]);
		long lots = 0;
		// bars scales by 10^4, so dividing by 10000 gives back the file's volume.
		for (long[] m : bars("minute/600519", 2).subList(0, marketMinute + 1))
			lots += m[1] / 10000;
		assertEquals(String.valueOf(lots), NumberFormat.formatDecimal(last()[0] / 100, 4, 0));	// VOL's label V:<lots>手, today so far
	}

	@Test
	public void d_movingAverageFromTheDailyBars() throws Exception {
		long sum = 0;
		// Rows 54..58 of the daily file are the chart's rows 54..58. MA5 at 58 is their integer
		// mean.
		for (int i = 54; i <= 58; i++)
			sum += daily.get(i)[1];
		assertEquals(sum / 5, ui.mainChart.getSeries()[0][58]);	// MA5
	}

	@Test
	public void e_kLineRefreshesOnItsOwn() throws Exception {
		final int rows = ui.currentData.getRowCount();
		final long close = minute.get(++marketMinute)[1];
		// The next minute's price must differ, or the wait could pass before the update.
		assertTrue(close != last()[2]);
		midlet.TimeOut(HexinMidlet.TIMER_REALTIME);
		await(() -> last()[2] == close);
		assertEquals(rows, ui.currentData.getRowCount());	// today's bar updated, none added
		assertEquals(20240329, last()[1]);
		// The bar before today's keeps the file's close.
		assertEquals(daily.get(daily.size() - 1)[1], ui.currentData.rows[rows - 2][2]);
	}

	@Test
	public void f_exRightsOn() throws Exception {
		// 600519 paid 30.88 a share on 20240115 (rights.txt): shown 前复权 until 除权 is chosen
		assertEquals(20240112, ui.currentData.rows[5][1]);
		// 30.88 a share is 308800 at 10^4. Days before 20240115 are lowered by it, later days
		// unchanged.
		assertEquals(daily.get(5)[1] - 308800, ui.currentData.rows[5][2]);
		assertEquals(daily.get(6)[1], ui.currentData.rows[6][2]);
		choose(2, 0);
		assertTrue(ui.leftAdjusted);
		assertEquals(daily.get(5)[1], ui.currentData.rows[5][2]);
	}

	@Test
	public void g_cursorMovesOverTheBars() throws Exception {
		int rows = ui.currentData.getRowCount();
		key(LEFT);
		key(LEFT);
		// The cursor starts on the last bar, rows-1, so two LEFTs bring it to rows-3.
		assertEquals(rows - 3, IndicatorChart.cursorIndex);
	}

	@Test
	public void h_subChartIndicatorChanges() throws Exception {
		assertEquals(1, ui.subType);	// VOL
		key(OPTIONS);
		key(BACK);	// 取消 closes the popup
		assertFalse(ui.menuOpen);
		choose(1, 1);	// MACD
		assertEquals(2, ui.subType);
		assertEquals(2, ui.subChart.chartType);
		assertTrue(ui.subChart.getSeries()[0][58] != 0);
	}

	@Test
	public void ha_rangeOfARisingSeries() throws Exception {
		long[][] lines = ui.subChart.getSeries();	// MACD's, rising bar by bar, each above the one before
		int from = KLineCanvas.firstShownIndex(), n = ui.currentData.getRowCount();
		for (int k = 0; k < lines.length; k++)
			for (int i = 0; i < n; i++)
				lines[k][i] = 1000 + k * n + i;
		ui.subChart.computeRange(ui.currentData);
		assertEquals(1000 + from, ui.subChart.minValue);
		assertEquals(1000 + lines.length * n - 1, ui.subChart.maxValue);
		// The real series and range are computed again for the steps that follow.
		ui.subChart.computeSeries(ui.currentData);
		ui.subChart.computeRange(ui.currentData);
	}

	@Test
	public void hb_averageTradeOfABarWithoutTrades() throws Exception {
		int n = ui.currentData.getRowCount();
		StockData trades = new StockData();	// tech=JBCJ: the trades (笔数) of each bar
		trades.rows = new long[n][2];
		trades.rowCount = n;
		for (int i = 1; i < n; i++)
			trades.rows[i][0] = 1000;	// none on the first day
		ui.subChart.setChartType(42);	// 均笔成交
		ui.subChart.allocateSeries(n);
		ui.subChart.computeSeries(trades);
		assertEquals(0, ui.subChart.getSeries()[0][0]);
		// The average trade at bar i is volume*100/trades: here the last bar's volume*100/1000.
		assertEquals(ui.currentData.rows[n - 1][0] * 100 / 1000, ui.subChart.getSeries()[0][n - 1]);
		// Back to the sub-chart the popup chose, for the steps that follow.
		ui.subChart.setChartType(ui.subType);
		ui.subChart.allocateSeries(n);
		ui.subChart.computeSeries(ui.currentData);
		ui.subChart.computeRange(ui.currentData);
	}

	@Test
	public void i_periodChange() throws Exception {
		choose(0, 1);	// 5分钟
		await(() -> ui.currentData.period == 1);
		assertEquals("600519-5", ui.titleText);
		assertEquals(3290935, ui.currentData.rows[0][1]);	// MMDDHHMM of the first 5-minute bar
	}

	@Test
	public void j_indexMinuteChartLeads() throws Exception {
		// gotoPage is run on the display's thread.
		midlet.getDisplay().callSerially(() -> ui.gotoPage((char) 45, true));	// 指数分时 of 上证指数
		await(() -> ui.getCurrentIndex() == 45 && ui.currentData != null && "1A0001".equals(ui.currentData.code));
		int k = ui.currentData.getRowCount() - 1;
		String[] stocks = { "600000", "000001", "600519", "300750" };
		long change = 0;	// 领先: the previous close moved by the stocks' mean change (x 10^4)
		for (String code : stocks) {
			List<long[]> days = bars("daily/" + code, 4);
			long prev = days.get(days.size() - 1)[1];
			// Each change is an integer ratio times 10^4. A rise of 1% gives 100.
			change += (bars("minute/" + code, 1).get(k)[1] - prev) * 10000 / prev;
		}
		// With a mean change of 25 the factor is 10025, so 领先 is prevClose*1.0025.
		assertEquals((change / stocks.length + 10000) * ui.currentData.prevClose / 10000, ui.mainChart.getSeries()[1][k]);
	}

	static StockData bars(long... dates) {
		StockData d = new StockData();
		d.rows = new long[dates.length][3];
		for (int i = 0; i < dates.length; i++)
			d.rows[i] = new long[] { i, dates[i], dates[i] % 100 };
		d.rowCount = dates.length;
		d.columnCount = 3;
		return d;
	}

	@Test
	public void k_updateOverTheLastBarWithTwoNewOnes() {
		StockData shown = bars(20240327, 20240328, 20240329);
		StockData update = bars(20240329, 20240401, 20240402);
		update.rows[0][2] = 77;	// the last bar's close moved
		// The update's first bar has the same date as the last bar shown, so it replaces that bar
		// in place. Only two rows are added.
		assertEquals(2, shown.mergeRows(update));
		assertEquals(5, shown.getRowCount());
		assertEquals(77, shown.rows[2][2]);
		assertEquals(20240401, shown.rows[3][1]);
		assertEquals(20240402, shown.rows[4][1]);
	}

	@Test
	public void l_labelWithMoreDecimalsThanTheValueHas() {
		// 1234 with 3 decimals is 1.234, padded to the 4 shown.
		assertEquals("1.2340", NumberFormat.formatDecimal(1234, 3, 4));
		assertEquals("5.000", NumberFormat.formatDecimal(5, 0, 3));
	}
}
