package app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ForecastChart;
import unnamed.ForecastPanel;

/**
 * 业绩预测 and 机构评级 of a stock, chosen in its minute chart's options: "tb" tables whose column names
 * pick the view (ForecastChart: year / mgsy; ForecastPanel: zhpj_new ...). 600519 of stubs/data.
 */
public class ForecastTest extends AppHarness {
	@BeforeClass
	public static void start() throws Exception {
		openMinuteChart();
	}

	@Test
	public void forecastPageShowsTheYears() throws Exception {
		ListControl view = open(4, 501);
		assertTrue(view instanceof ForecastChart);
		assertEquals("mgsy", view.getTitles()[1]);
		assertArrayEquals(new String[] { "2024", "68.64" }, view.getCells()[1]);
		key(BACK);
	}

	@Test
	public void forecastOfOneYearIsDrawn() throws Exception {
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
		key(BACK);
		await(() -> ui.getCurrentIndex() == 6 && ui.pageView != null && ui.pageView.getRowCount() > 0);	// the quotes list
		key('2');	// 平安银行 of the quotes list: one forecast year
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null && "000001".equals(ui.currentData.code));
		try {
			ListControl view = open(4, 501);
			assertEquals(1, view.getCells().length);
			view.paint(Image.createImage(ui.getWidth(), ui.getHeight()).getGraphics());
		} finally {
			key(BACK);
			await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
			key(BACK);
			await(() -> ui.getCurrentIndex() == 6 && ui.pageView != null && ui.pageView.getRowCount() > 0);
			key('3');	// 贵州茅台 again
			await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null && "600519".equals(ui.currentData.code));
		}
	}

	@Test
	public void ratingPageShowsTheTargets() throws Exception {
		ListControl view = open(5, 502);
		assertTrue(view instanceof ForecastPanel);
		assertEquals("first_target", view.getTitles()[3]);
		assertEquals("1950.00", view.getCells()[0][3]);
		assertTrue(NumberFormat.parseFixed(view.getCells()[0][1]) < 30000);	// 最新 on the 买入 side: 1 买入 .. 3 持有 .. 5 卖出
		key(BACK);
	}

	@Test
	public void textWithTwoDecimalPointsReadsAsZero() {
		assertEquals(0, NumberFormat.parseFixed("1.2.3"));
		assertEquals(12300, NumberFormat.parseFixed("1.23"));
	}
}
