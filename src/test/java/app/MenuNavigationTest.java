package app;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** Log in, the server's main menu, rows, sub-menus, Back and the popup menu. */
public class MenuNavigationTest extends AppHarness {
	/** Every test starts on the main menu with an empty page stack. */
	@Before
	public void home() throws Exception {
		assertNotNull("logged in", ui);
		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		MeHost.flush(midlet);
	}

	static void waitPage(final int id, final int kind) throws Exception {
		AppHarness.await(new MeHost.Condition() {
			public boolean holds() { return ui.getCurrentIndex() == id && ui.pageKind == kind; }
		});
		assertEquals(id, ui.getCurrentIndex());
		assertEquals(kind, ui.pageKind);
	}

	@Test
	public void mainMenuIsShownAndPaintedWithoutAKeyPress() throws Exception {
		assertTrue(AppConfig.nodeCount > 0);
		assertEquals("同花顺", AppConfig.elements[0].name);
		assertEquals(5, ui.pageView.getRowCount());
		// a menu opened off the event thread (as the login reply opens it) is on the screen once the
		// paints queued so far have run (the first paint may come before the list is there)
		ui.gotoPage((char) 2, false);
		MeHost.flush(midlet);
		BufferedImage screen = MeHost.screen();
		int lit = 0;
		for (int y = MainCanvas.softKeyRect[1] / 4; y < MainCanvas.softKeyRect[1] / 2; y++)
			for (int x = 0; x < screen.getWidth(); x++)
				if ((screen.getRGB(x, y) & 0xFFFFFF) != 0)
					lit++;
		assertTrue("menu rows painted", lit > 100);
	}

	@Test
	public void digitsAndUpDownFireChooseRows() throws Exception {
		MeHost.key(midlet, '2');
		waitPage(2, MainCanvas.PAGE_MENU);
		assertEquals("资讯中心", ui.titleText);
		MeHost.key(midlet, -7);
		waitPage(0, MainCanvas.PAGE_MENU);
		MeHost.key(midlet, -2);
		MeHost.key(midlet, -2);
		MeHost.key(midlet, -2);
		MeHost.key(midlet, -1);
		assertEquals(2, ui.pageView.getSelectedRow());
		MeHost.key(midlet, -5);
		waitPage(3, MainCanvas.PAGE_MENU);
		assertEquals("委托交易", ui.titleText);
		assertEquals(5, ui.pageView.getRowCount());
	}

	@Test
	public void serverBuiltSubMenuOpensAndBackWalksTheStack() throws Exception {
		int nodes = AppConfig.nodeCount;
		MeHost.key(midlet, '2');
		MeHost.key(midlet, '1');		// 财经要闻: its children come in a MENU reply
		waitPage(10, MainCanvas.PAGE_MENU);
		int rows = ui.pageView.getRowCount();
		assertTrue(rows > 0);
		assertEquals(nodes + rows, AppConfig.nodeCount);
		assertEquals(AppConfig.elements[AppConfig.elements[10].chars[0]].name, ui.pageView.getCells()[0][0]);
		MeHost.key(midlet, -5);		// the first news text
		waitPage(AppConfig.elements[10].chars[0], MainCanvas.PAGE_TEXT);
		assertEquals(3, midlet.m_sStackIndex);	// 0, 2, 10 under it
		MeHost.key(midlet, -7);
		waitPage(10, MainCanvas.PAGE_MENU);
		MeHost.key(midlet, -7);
		waitPage(2, MainCanvas.PAGE_MENU);
		MeHost.key(midlet, -7);
		waitPage(0, MainCanvas.PAGE_MENU);
		// Back on the main page asks to leave; 取消 returns to the menu
		MeHost.key(midlet, -7);
		assertEquals("退出", MeHost.access(midlet).getCurrent().getTitle());
		MeHost.command(midlet, "取消");
		assertSame(ui, MeHost.access(midlet).getCurrent());
	}

	@Test
	public void optionsSoftKeyOpensThePopupMenu() throws Exception {
		MeHost.key(midlet, '1');
		MeHost.key(midlet, '1');		// 沪深A股
		waitPage(6, MainCanvas.PAGE_TABLE);
		MeHost.key(midlet, -5);		// its first stock: the minute chart, whose 选项 group is the popup
		waitPage(36, MainCanvas.PAGE_CHART);
		assertEquals("选项", ui.leftCommandText);
		MeHost.key(midlet, -6);
		assertTrue(ui.menuOpen);
		MeHost.key(midlet, -2);		// 个股K线, 五档
		MeHost.key(midlet, -5);
		assertFalse(ui.menuOpen);
		waitPage(39, MainCanvas.PAGE_TABLE);
		assertEquals("五档", ui.titleText);
	}

	@Test
	public void pageStackStartsAtTheMainPageAndCutsBackToAPageOnIt() throws Exception {
		midlet.Push((char) 5, (char) 5, new PageParser(), (char) 0, 1, 0);
		assertEquals("no page under the main page", 0, midlet.m_sStackIndex);
		midlet.Push((char) 0, (char) 0, new PageParser(), (char) 0, 1, 0x33);
		midlet.Push((char) 2, (char) 2, new PageParser(), (char) 1, 1, 0x11);
		midlet.Push((char) 10, (char) 10, new PageParser(), (char) 2, 1, 0);
		midlet.Push((char) 2, (char) 2, new PageParser(), (char) 1, 1, 0x22);
		assertEquals("pushing a page on the stack cuts back to it", 2, midlet.m_sStackIndex);
		// the page shown is skipped; the page under it comes back with its flags
		ui.gotoPage((char) 2, false);
		assertEquals(0, midlet.Pop());
		assertEquals(0x33, ui.dataFlags);
		assertEquals(0, midlet.Pop());	// empty: the main page
		assertEquals(0, midlet.m_sStackIndex);
	}

	@Test
	public void requestCarriesTheHeaderAndParams() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		AppHarness.server.setLog(new PrintStream(log, true, "UTF-8"));
		MeHost.key(midlet, '1');
		MeHost.key(midlet, '1');
		waitPage(6, MainCanvas.PAGE_TABLE);
		MeHost.key(midlet, -2);
		MeHost.key(midlet, -5);		// KEYDOWN on the second row
		waitPage(36, MainCanvas.PAGE_CHART);
		AppHarness.server.setLog(null);
		String text = log.toString("UTF-8");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("COMMAND page=6 '沪深A股' seq=(\\d+) flags=0x10006 ->").matcher(text);
		assertTrue(text, m.find());	// no params
		int seq = Integer.parseInt(m.group(1));
		assertTrue(text, text.contains("KEYDOWN page=6 '沪深A股' seq=" + (seq + 1) + " flags=0x30006 params=\"row=1\\r\\n\" ->"));
	}

	@Test
	public void popupMenuLeavesASubMenuRowAndTakesTapsOnItsRowsOnly() throws Exception {
		int group = 0x18a0000;	// kind two: a group row opens a sub-menu
		Element[] nodes = { new Element(group, "R", null, new char[] { 1, 2 }), new Element(group, "A", null, new char[] { 3 }),
				new Element(0, "B", null, null), new Element(0, "C", null, null) };
		TreeMenu menu = new TreeMenu(ui, nodes, 0);	// A (its sub-menu C shown), B
		menu.onKey(AppConfig.keyDown);
		menu.onKey(AppConfig.keyLeft);
		assertEquals(2, menu.getSelectedId());	// B
		menu.onKey(AppConfig.keyUp);
		assertEquals(3, menu.getSelectedId());	// A shows C
		menu.paint(javax.microedition.lcdui.Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight).getGraphics());
		assertTrue(menu.onPress(menu.left + 1, menu.bottom - 1));	// the border under the last row
		assertTrue(menu.onRelease(menu.left + 1, menu.bottom - 1));
		assertEquals(0, menu.getSelectedIndex());
	}

	@Test
	public void iconGridDownKeepsTheSelectedRowOnTheScreen() throws Exception {
		String[][] rows = new String[18][1];
		for (int i = 0; i < rows.length; i++)
			rows[i][0] = "i" + i;
		ListControl grid = new ListControl(0, 0, 200, 200);
		grid.setData(rows, null);
		grid.gridColumns = 3;	// 3 columns by 4 rows, 6 rows of icons
		grid.gridRows = 4;
		boolean shared = MainCanvas.useSharedRow;
		MainCanvas.useSharedRow = false;
		for (int i = 0; i < 5; i++)
			grid.handleGridKey(AppConfig.keyDown);
		MainCanvas.useSharedRow = shared;
		assertEquals(15, grid.getSelectedRow());	// the sixth row
		assertEquals(2, grid.gridPage);	// rows 3-6 shown
	}
}
