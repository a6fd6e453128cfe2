package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** A page the account may not open: the server's message over sample data, subscribe sends CMD=<n>. */
public class PermissionTest extends AppHarness {
	/**
	 * callSerially runs gotoPage on the display's thread, as a key would.
	 */
	static void open(final int id) throws Exception {
		midlet.getDisplay().callSerially(new Runnable() {
			public void run() { ui.gotoPage((char) id, true); }
		});
		MeHost.flush(midlet);
	}

	@Test
	public void pageWithoutPermissionShowsMessageAndSampleThenSubscribes() throws Exception {
		assertNotNull("logged in", ui);
		open(23);	// DDE决策 (order 888): the guest lacks its right
		await(() -> ui.pageView != null && ui.pageView.getRowCount() == 2);	// sample data: two stocks
		assertTrue(HexinMidlet.receiveExemplarData);
		assertEquals(5, HexinMidlet.permissinPageType);	// "cmd=5" of the server's description
		// body is private, so reflection is the only way to read the message text.
		java.lang.reflect.Field body = unnamed.ListPanel.class.getDeclaredField("body");
		body.setAccessible(true);
		assertTrue(((String) body.get(ui.messageBox)).startsWith("您尚未开通DDE决策权限"));

		MeHost.key(midlet, AppConfig.keyLeftSoft);	// 订购: CMD=5 to the first child's first child (订购DDE)
		await(() -> !HexinMidlet.receiveExemplarData);	// the server's answer ends the sample

		// Back to the root first, so the second open asks the server again instead of reusing the
		// sample.
		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		open(23);
		await(() -> ui.pageView != null && ui.pageView.getRowCount() == 4);	// all stocks now
		assertFalse(HexinMidlet.receiveExemplarData);
	}
}
