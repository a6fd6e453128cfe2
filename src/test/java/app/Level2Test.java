package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.TabPanel;

/**
 * The Level-2 tabs of a stock (五档 / 十档 / 买卖队列, node orders 5 / 414 / 415): opened from the minute
 * chart's options, switched with Left/Right (TabPanel's FileView timer), the order queue (unnamed.Editor)
 * asked again by unnamed.RefreshTask while it is shown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Level2Test extends AppHarness {
	@BeforeClass
	public static void start() throws Exception {
		openMinuteChart();
	}

	static void awaitTab(final int order) throws Exception {
		await(() -> ui.getCurrentItem().order == order && ui.pageView instanceof TabPanel && ui.pageData != null);
	}

	@Test
	public void a_tabsOpenAndSwitch() throws Exception {
		key(OPTIONS);
		key(DOWN);
		key(FIRE);	// 五档
		awaitTab(5);
		assertEquals(10, ((TableReader) ui.pageData).getRowCount());	// 卖五..卖一, 买一..买五
		key(RIGHT);
		awaitTab(414);
		assertEquals(20, ((TableReader) ui.pageData).getRowCount());
		key(RIGHT);
		awaitTab(415);
	}

	@Test
	public void b_orderQueueIsAskedAgainWhileShown() throws Exception {
		final Object shown = ui.pageData;
		final Object view = ui.pageView;
		assertTrue(MeHost.waitFor(() -> ui.pageData != shown, 20000));	// Editor's refresh period is 5 s
		assertEquals(415, ui.getCurrentItem().order);
		assertSame(view, ui.pageView);
	}
}
