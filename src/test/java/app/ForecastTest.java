package app;

import static app.AppHarness.await;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ForecastChart;
import unnamed.ForecastPanel;

/**
 * 业绩预测 and 机构评级 of a stock, chosen in its minute chart's options: "tb" tables whose column names
 * pick the view (ForecastChart: year / mgsy; ForecastPanel: zhpj_new ...) (JOBS §11). 600519 of stubs/data.
 */
public class ForecastTest {
	static final int DOWN = -2, FIRE = -5, OPTIONS = -6, BACK = -7;
	static HexinMidlet midlet;
	static KLineCanvas ui;

	@BeforeClass
	public static void start() throws Exception {
		AppHarness.startServer();
		midlet = AppHarness.startClient(0);
		ui = AppHarness.loggedIn(midlet);
		AppHarness.openQuotes();
		key('3');
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
	}

	@AfterClass
	public static void stop() {
		AppHarness.stop();
	}

	static void key(int k) throws Exception {
		MeHost.key(midlet, k);
	}


	// the minute chart's options: K线, 五档, 十档, 买卖队列, 业绩预测, 机构评级, 信息地雷
	static ListControl open(int entry, final int order) throws Exception {
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
		key(OPTIONS);
		for (int i = 0; i < entry; i++)
			key(DOWN);
		key(FIRE);
		await(() -> ui.getCurrentItem().order == order && ui.pageView != null);
		return ui.pageView;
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
		key(BACK);
	}
}
