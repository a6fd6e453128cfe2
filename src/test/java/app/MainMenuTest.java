package app;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Connect, log in and show the server's main menu (JOBS §4, §5). */
public class MainMenuTest {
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

	@Test
	public void logsInAndShowsTheMainMenu() throws Exception {
		assertNotNull(ui);
		assertTrue(MainCanvas.isActive());
		assertTrue(AppConfig.nodeCount > 0);
		assertNotNull(ui.getCurrentItem());
	}
}
