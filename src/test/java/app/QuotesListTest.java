package app;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A quotes list from the server ("tb" table): it opens, asks for more rows by the reply's has-more and
 * has-previous flags, scrolls its columns behind the fixed first one, and refreshes on the real-time timer.
 * 沪深A股 pages 3 of the 4 stocks of stubs/data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuotesListTest extends AppHarness {
	/**
	 * The name in the first column of the first row shown.
	 */
	static String firstName() {
		return ui.pageView.getCells()[0][0];
	}

	@Test
	public void a_listOpensPagesAndScrollsColumns() throws Exception {
		AppHarness.openQuotes();
		final ListControl list = ui.pageView;
		assertEquals(3, list.getRowCount());
		assertEquals("浦发银行", firstName());
		assertEquals("最新", list.getTitles()[2]);
		assertTrue(ui.canScrollDown());
		assertFalse(ui.canScrollUp());

		// The RIGHT key moves scrollColumn by one. The later checks prove that paging keeps it.
		int column = list.scrollColumn;
		key(RIGHT);
		assertEquals(column + 1, list.scrollColumn);
		column = list.scrollColumn;

		key(DOWN);
		key(DOWN);
		// The list holds 3 rows, so the third DOWN steps past the last one.
		key(DOWN);	// past the last row: the next rows
		await(() -> "宁德时代".equals(firstName()));
		// Paging refills the same ListControl instead of building a new one.
		assertSame(list, ui.pageView);
		assertEquals(1, list.getRowCount());
		assertTrue(ui.canScrollUp());
		assertFalse(ui.canScrollDown());
		assertEquals(column, list.scrollColumn);

		key(UP);	// before the first row: the page before, from start=0
		await(() -> ((TableReader) ui.pageData).getStartRow() == 0);
		assertEquals(3, list.getRowCount());
	}

	@Test
	public void b_listRefreshesOnItsOwn() throws Exception {
		final ListControl list = ui.pageView;
		final Object shown = ui.pageData;
		int column = list.scrollColumn;
		// Fires the real-time timer at once instead of waiting for it. This runs after a_, which
		// left the page from start=0.
		midlet.TimeOut(HexinMidlet.TIMER_REALTIME);
		await(() -> ui.pageData != shown);
		assertSame(list, ui.pageView);
		assertEquals(3, list.getRowCount());
		assertEquals("浦发银行", firstName());
		assertEquals(column, list.scrollColumn);
	}
}
