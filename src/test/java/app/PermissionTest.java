package app;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A page the account may not open: the server's message over sample data, subscribe sends CMD=<n> (JOBS §16). */
public class PermissionTest {
	static HexinMidlet midlet;
	static KLineCanvas ui;

	@BeforeClass
	public static void start() throws Exception {
		AppHarness.startServer();
		midlet = AppHarness.startClient(0);
		ui = AppHarness.loggedIn(midlet);
	}

	@AfterClass
	public static void stop() {
		AppHarness.stop();
	}

	static void open(final int id) throws Exception {
		midlet.getDisplay().callSerially(new Runnable() {
			public void run() { ui.gotoPage((char) id, true); }
		});
		MeHost.flush(midlet);
	}

	static int rowsShown(final int rows) throws Exception {
		MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return ui.pageView != null && ui.pageView.getRowCount() == rows && !ui.keepWaiting; }
		}, 15000);
		AppHarness.settle();	// the reply that met the condition part-way has been taken whole
		return ui.pageView == null ? -1 : ui.pageView.getRowCount();
	}

	@Test
	public void pageWithoutPermissionShowsMessageAndSampleThenSubscribes() throws Exception {
		assertNotNull("logged in", ui);
		open(23);	// DDE决策 (order 888): the guest lacks its right
		assertEquals("sample data: two stocks", 2, rowsShown(2));
		assertTrue(HexinMidlet.receiveExemplarData);
		assertEquals(5, HexinMidlet.permissinPageType);	// "cmd=5" of the server's description
		java.lang.reflect.Field body = unnamed.ListPanel.class.getDeclaredField("body");
		body.setAccessible(true);
		assertTrue(((String) body.get(ui.messageBox)).startsWith("您尚未开通DDE决策权限"));

		MeHost.key(midlet, AppConfig.keyLeftSoft);	// 订购: CMD=5 to the first child's first child (订购DDE)
		assertTrue("the server's answer ends the sample", MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return !HexinMidlet.receiveExemplarData; }
		}, 15000));
		AppHarness.settle();	// the reply that met the condition part-way has been taken whole

		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		open(23);
		assertEquals("all stocks now", 4, rowsShown(4));
		assertFalse(HexinMidlet.receiveExemplarData);
	}
}
