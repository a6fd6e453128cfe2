package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ForecastChart;
import unnamed.ForecastPanel;

/**
 * 业绩预测 and 机构评级 of a stock, chosen in its minute chart's options: "tb" tables whose column names
 * pick the view (ForecastChart: year / mgsy; ForecastPanel: zhpj_new ...) (JOBS §11). 600519 of stubs/data.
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
