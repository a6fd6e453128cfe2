package app;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DualRowPanel;
import unnamed.PagedTablePanel;

/**
 * The table layouts a page node carries in its data (FinanceRecord section fgid<extra>: fgmode 1 two-row table,
 * 2 paged table, 3 bar chart that turns into the pie chart): 财务数据, 成交明细 and 资金流向 in the
 * options of 600519's minute chart, nodes 86-88 of stubs/data.
 */
public class TableLayoutTest extends AppHarness {
	@BeforeClass
	public static void start() throws Exception {
		openMinuteChart();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, not its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// pixels of the screen in one of the colours
	static int pixels(int... colours) {
		BufferedImage img = MeHost.screen();
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				for (int c : colours)
					if ((img.getRGB(x, y) & 0xFFFFFF) == c)
						n++;
		return n;
	}

	@Test
	public void twoRowTableSplitsTheRowsAndDrawsRedEdges() throws Exception {
		ListControl view = open(7, 503);
		assertTrue(view instanceof DualRowPanel);
		assertEquals(0x10100, view.getListener().typeCodes[0]);	// row 1, bottom edge
		ListControl left = (ListControl) field(view, "leftList"), right = (ListControl) field(view, "rightList");
		assertEquals("净资收益", left.getCells()[1][0]);	// finance.txt row 3
		assertEquals("每股净资", right.getCells()[0][0]);	// row 2
		// Over 50 red pixels means the edges were drawn.
		assertTrue(pixels(0xFF0000) > 50);
		key(BACK);
	}

	@Test
	public void pagedTableShowsPagesSideBySideAndPagesDown() throws Exception {
		ListControl view = open(8, 504);
		assertTrue(view instanceof PagedTablePanel);
		Vector<?> pages = (Vector<?>) field(view, "pageLists");
		assertEquals(2, pages.size());	// fgSub
		String[][] rows = ((TableReader) ui.pageData).cellText;
		// The second page starts at data row rowsPerPage, beside the first page.
		assertEquals(rows[view.rowsPerPage][0], ((ListControl) pages.get(1)).getCells()[0][0]);
		assertTrue(((ListControl) pages.get(0)).contentTop >= AppConfig.getTitleHeight());	// the first row under the title
		String newest = rows[0][0];

		key(DOWN);	// the rows after these
		// DOWN asks for the rows after the 20 shown, so start becomes 20.
		await(() -> ((TableReader) ui.pageData).getStartRow() == 20);
		pages = (Vector<?>) field(view, "pageLists");
		String first = ((ListControl) pages.get(0)).getCells()[0][0];
		assertEquals(((TableReader) ui.pageData).cellText[0][0], first);
		// The later rows compare lower than the first row shown before.
		assertTrue(first.compareTo(newest) < 0);
		key(BACK);
	}

	@Test
	public void barChartTurnsIntoThePieChartAndBack() throws Exception {
		// The slice colours of the pie. The bar chart draws fewer than 5000 pixels of them and the
		// pie more.
		int[] slices = { 0xff0000, 0xbe0404, 0x850202, 0x470303, 0x055301, 0x088402, 0x0cba03, 0x0cff00 };
		ListControl view = open(9, 505);
		assertEquals(ListControl.class, view.getClass());
		assertTrue(ui.barMode && !ui.pieMode);
		assertEquals("特大单", view.getCells()[0][1]);	// the pie's names and shares
		assertTrue(view.getCells()[0][3].endsWith("%"));
		assertTrue(pixels(slices) < 5000);

		key(UP);
		MeHost.flush(midlet);
		assertTrue(ui.pieMode && !ui.barMode);
		assertTrue(pixels(slices) > 5000);

		key(DOWN);
		assertTrue(ui.barMode && !ui.pieMode);
		key(BACK);
	}
}
