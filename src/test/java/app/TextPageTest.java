package app;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * Text replies by their sub-type: a paged text page, a dialog, a tip, SMS, phone and a web link,
 * from the 资讯中心 menu. Runs in name order: the web link leaves the app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextPageTest extends AppHarness {
	/**
	 * Clock time when the class starts. webLinkOpensTheBrowserAndLeaves sleeps until 5 s after it,
	 * so the splash timer has already fired.
	 */
	static long splashShown;

	@BeforeClass
	public static void start() {
		splashShown = System.currentTimeMillis();	// after the start splash's first paint, its timer set
	}

	@Before
	public void news() throws Exception {
		assertNotNull("logged in", ui);
		// Every test starts from the same state: a reset stack, page 0, then entry 2 of that menu.
		// No test depends on what an earlier one left open.
		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		MeHost.key(midlet, '2');
		assertEquals(2, ui.getCurrentIndex());
	}

	/**
	 * Holds once the UI waits for no reply. It serves keys whose reply leaves nothing visible to
	 * poll.
	 */
	static final MeHost.Condition IDLE = new MeHost.Condition() {
		public boolean holds() { return !ui.keepWaiting; }
	};

	/** The reply of a non-static text opens no page: the menu stays under it. */
	static void stillOnTheMenu() {
		assertEquals(2, ui.getCurrentIndex());
		assertEquals(MainCanvas.PAGE_MENU, ui.pageKind);
		assertEquals(8, ui.pageView.getRowCount());
	}

	@Test
	public void serverDialogShowsOverThePageAndCloses() throws Exception {
		MeHost.key(midlet, '3');		// 系统公告
		await(new MeHost.Condition() {
			public boolean holds() { return MeHost.access(midlet).getCurrent() instanceof ReturnCommand; }
		});
		MeHost.key(midlet, -6);		// 确定
		assertSame(ui, MeHost.access(midlet).getCurrent());
		stillOnTheMenu();
	}

	@Test
	public void smsAndPhoneNumbersGoToThePlatform() throws Exception {
		MeHost.key(midlet, '6');		// 短信订阅
		await(IDLE);
		MeHost.key(midlet, '5');		// 客服电话 (DialThread)
		// One request per key, so the count is 2. contains() below does not depend on their order.
		await(new MeHost.Condition() {
			public boolean holds() { return MeHost.platformRequests.size() == 2; }
		});
		assertTrue(MeHost.platformRequests.contains("sms:10690000"));
		assertTrue(MeHost.platformRequests.contains("tel:4000000000"));
		stillOnTheMenu();
	}

	@Test
	public void textPagePagesThroughTheServerParts() throws Exception {
		MeHost.key(midlet, '8');		// 长文阅读: 4 parts
		await(new MeHost.Condition() {
			public boolean holds() { return ui.getCurrentIndex() == 17 && ui.pageKind == MainCanvas.PAGE_TEXT; }
		});
		assertEquals(HexinMidlet.TEXT_HAS_LAST_DATA, ui.dataFlags & 0x300);
		// Down scrolls the text, then at its end asks for the next part
		for (int i = 0; i < 30 && (ui.dataFlags & HexinMidlet.TEXT_HAS_PREV_DATA) == 0; i++) {
			MeHost.key(midlet, -2);
			await(IDLE);
		}
		// Both bits of the 0x300 mask: the second part has a part before it and one after it.
		assertEquals("second part", 0x300, ui.dataFlags & 0x300);
		MeHost.key(midlet, -1);		// at its top: the first part again
		await(IDLE);
		assertEquals(HexinMidlet.TEXT_HAS_LAST_DATA, ui.dataFlags & 0x300);
		assertEquals(17, ui.getCurrentIndex());
		// The right soft key leaves the text page for the menu entry it came from.
		MeHost.key(midlet, -7);
		assertEquals(2, ui.getCurrentIndex());
	}

	@Test
	public void tipRunsInTheSoftKeyBar() throws Exception {
		// Start from 0 so the wait below sees movement caused by this tip, not an offset left over
		// from an earlier test.
		MainCanvas.scrollOffset = 0;
		MeHost.key(midlet, '4');		// 使用提示 (its reply comes bit-inverted)
		await(new MeHost.Condition() {
			public boolean holds() { return MainCanvas.scrollOffset >= 40; }
		});
		stillOnTheMenu();
	}

	@Test
	public void webLinkOpensTheBrowserAndLeaves() throws Exception {
		// the start splash's timer (3.5 s from its first paint) ends the MIDlet at once if it runs after the exit has
		// begun: let it run first (it is not observable, so by the clock, with room to spare)
		Thread.sleep(Math.max(0, splashShown + 5000 - System.currentTimeMillis()));
		MeHost.key(midlet, '7');		// 手机网站
		await(new MeHost.Condition() {
			public boolean holds() { return MeHost.platformRequests.contains("http://127.0.0.1:9080/"); }
		});
		assertTrue(MeHost.access(midlet).getCurrent() instanceof SplashScreen);	// the exit splash
		// A null context means the MIDlet has been destroyed. Allow up to 15 s for that.
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return MIDletBridge.getMIDletContext(midlet) == null; }
		}, 15000));
	}
}
