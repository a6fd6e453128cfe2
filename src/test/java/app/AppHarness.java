package app;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import hexinstub.StubServer;

/**
 * Test helper: the stub server in-process on free ports, the client's own address record pointed at it,
 * and HexinMidlet started on MicroEmulator's device as the emulator starts it. A test class that extends it runs
 * in one session: the server started, the client logged in as a guest over TCP.
 */
public class AppHarness {
	/**
	 * Negative codes as handed to MeHost.key. Digits are passed as their characters, as in
	 * key('1').
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OPTIONS = -6, BACK = -7;
	public static StubServer server;
	static HexinMidlet midlet;
	static KLineCanvas ui;

	@BeforeClass
	public static void startSession() throws Exception {
		startServer();
		midlet = startClient(0);
		ui = loggedIn(midlet);
	}

	/** Starts the stub server on free ports of 127.0.0.1. */
	public static StubServer startServer() throws Exception {
		MeHost.init();
		server = StubServer.start(new File("stubs/data"), 0, 0);
		return server;
	}

	/** Writes the "address" record (as the login reply's RES update does) with one server on the given ports. */
	public static void writeAddress(int tcpPort, int httpPort) {
		// A single enabled server and connectfirst=0, so the client can only connect to the stub
		// server.
		String text = "addcount=1\nconnectfirst=0\nvisible0=1\nnameaddr0=test\nselectenable0=1\n"
				+ "tcpaddr0=127.0.0.1\ntcpport0=" + tcpPort + "\nhttpaddr0=127.0.0.1\nhttpport0=" + httpPort + "\n";
		// Stored through xorBytes, as the client keeps this record.
		byte[] data = NumberFormat.xorBytes(text.getBytes());
		PacketBuffer.writeRecords("address", data, 0, data.length);
	}

	/** Saves a chosen net mode (so no APN form comes first) and starts the MIDlet against the running server. */
	public static HexinMidlet startClient(int netMode) throws Exception {
		MeHost.init();
		writeAddress(server.getTcpPort(), server.getHttpPort());
		// A negative mode saves nothing, and the client starts with the settings already in the
		// records.
		if (netMode >= 0) {
			AppConfig.setNetMode(netMode);
			AppConfig.saveSettings();
		}
		HexinMidlet midlet = new HexinMidlet();
		MeHost.start(midlet);
		return midlet;
	}

	/**
	 * The main screen, once the login reply has opened the main menu (it shows the screen first: a key before the menu
	 * is lost) and the login's file-list replies have come (one that comes between a page's request and reply clears
	 * the page's push).
	 */
	public static KLineCanvas loggedIn(HexinMidlet midlet) throws Exception {
		MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() {
				MainCanvas ui = HexinMidlet.GetUI();
				// The main menu alone is not enough. The file list must be done too, or a late
				// file-list reply clears a page's push.
				return ui != null && MainCanvas.isActive() && ui.pageView != null && UpdateManager.getInstance().isDone();
			}
		}, 20000);
		settle();
		return (KLineCanvas) HexinMidlet.GetUI();
	}

	/** Waits (asserting) until no request is awaited and the condition holds, then until the reply is taken whole. */
	static void await(MeHost.Condition c) throws Exception {
		final MeHost.Condition cond = c;
		org.junit.Assert.assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return !HexinMidlet.GetUI().keepWaiting && cond.holds(); }
		}, 15000));
		settle();	// the reply that met the condition part-way has been taken whole
	}

	/** 沪深行情, 沪深A股 from the main menu: the quotes list (page 6) with its rows. */
	static void openQuotes() throws Exception {
		// The first 1 picks 沪深行情 in the main menu, the second 沪深A股.
		key('1');
		key('1');
		await(new MeHost.Condition() {	// the reply ends the wait, then fills the view
			public boolean holds() {
				MainCanvas ui = HexinMidlet.GetUI();
				return ui.getCurrentIndex() == 6 && ui.pageView != null && ui.pageView.getRowCount() > 0;
			}
		});
	}

	/** 贵州茅台 (the third row of the quotes list): its minute chart (page 36). */
	static void openMinuteChart() throws Exception {
		openQuotes();
		key('3');
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
	}

	/** An entry of the minute chart's options (K线, 五档, 十档, 买卖队列, 业绩预测, 机构评级, 信息地雷, 财务数据 ..): its page. */
	static ListControl open(int entry, final int order) throws Exception {
		// Another key after BACK would land on the page a failed case left open.
		if (ui.getCurrentIndex() != 36)
			key(BACK);	// a case before failed on its page
		await(() -> ui.getCurrentIndex() == 36 && ui.currentData != null);
		key(OPTIONS);
		// The entry is counted in DOWN presses from the top of the options.
		for (int i = 0; i < entry; i++)
			key(DOWN);
		key(FIRE);
		await(() -> ui.getCurrentItem().order == order && ui.pageView != null);
		return ui.pageView;
	}

	/** A stream that hands out at most 1000 bytes a read, as a socket hands out a segment. */
	static java.io.InputStream inPieces(byte[] data) {
		return new java.io.ByteArrayInputStream(data) {
			// Each read is capped at 1000 bytes, so a reader that expects a whole record from one
			// read fails.
			public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1000)); }
		};
	}

	static void key(int k) throws Exception {
		MeHost.key(HexinMidlet.GetMidlet(), k);
	}

	/** Waits until the client has taken the packet it is reading whole: OnReceive runs on the display's thread. */
	static void settle() throws Exception {
		MeHost.flush(HexinMidlet.GetMidlet());
	}

	/**
	 * Quits the MIDlet (HexinMidlet.exit) and starts it again in this JVM with the records as they are, setting back the
	 * statics a new VM starts with (main screen not shown, not logged in, file list not read).
	 */
	public static HexinMidlet restart(final HexinMidlet midlet) throws Exception {
		midlet.exit();
		MeHost.waitFor(new MeHost.Condition() {	// the splash timers (3.5 s) end the old MIDlet first
			public boolean holds() { return org.microemu.MIDletBridge.getMIDletContext(midlet) == null; }
		}, 20000);
		// As a new VM has nothing of the old: the start splash's timer may have ended it before the exit splash's ran, and
		// a later notifyDestroyed ends the current MIDlet, or (one under way) the emulator context the old one had.
		java.lang.reflect.Field state = HexinMidlet.class.getDeclaredField("appState");
		state.setAccessible(true);
		state.setInt(midlet, 1);	// checkExit does nothing
		org.microemu.MIDletBridge.setThreadMIDletContext(null);	// the new MIDlet gets a context of its own
		java.lang.reflect.Field active = MainCanvas.class.getDeclaredField("active");
		active.setAccessible(true);
		// As at a fresh start: main screen not shown.
		active.set(null, Boolean.FALSE);
		java.lang.reflect.Field files = UpdateManager.class.getDeclaredField("instance");
		files.setAccessible(true);
		// The file list is read again by the next UpdateManager.
		files.set(null, null);
		java.lang.reflect.Field account = UserInfo.class.getDeclaredField("instance");	// the account store is read again
		account.setAccessible(true);
		account.set(null, null);
		java.lang.reflect.Field values = UserInfo.class.getDeclaredField("values");
		values.setAccessible(true);
		((java.util.Hashtable<?, ?>) values.get(null)).clear();
		java.lang.reflect.Field keys = UserInfo.class.getDeclaredField("keyOrder");
		keys.setAccessible(true);
		keys.set(null, new java.util.Vector<Object>());
		// A new MIDlet starts as a new VM would: not connected, main screen not shown, not logged
		// in.
		HexinMidlet.isConnected = false;
		HexinMidlet.isShowMain = false;
		HexinMidlet.isLogIn = false;
		HexinMidlet next = new HexinMidlet();
		MeHost.start(next);
		return next;
	}

	@AfterClass
	public static void stop() {
		// Null when startServer never ran or failed.
		if (server != null)
			server.stop();
		server = null;
	}
}
