package app;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import hexinstub.StubServer;

/** No server: the splash walks through the net modes to "connection failed"; the retry key connects once it is back (JOBS §1, §2). */
public class FallbackTest {
	@After
	public void stop() {
		AppHarness.stop();
	}

	@Test
	public void fallsBackThroughTheNetModesThenRetries() throws Exception {
		StubServer s = AppHarness.startServer();
		int tcp = s.getTcpPort(), http = s.getHttpPort();
		AppHarness.stop();	// nothing listens on either port now
		AppHarness.writeAddress(tcp, http);
		AppConfig.setNetMode(0);
		AppConfig.proxyHost = "127.0.0.1:" + http;	// the WAP gateway (/apn.xml's proxy) is gone too
		AppConfig.saveSettings();
		final HexinMidlet midlet = new HexinMidlet();
		MeHost.start(midlet);

		final Field state = SplashScreen.class.getDeclaredField("stateCode");
		state.setAccessible(true);
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return state.getInt(midlet.m_pSplash) == -1; }
		}, 20000));
		// TCP -> HTTP -> WAP, once per server and once more, then the "network failed, press OK to retry" state
		assertEquals(3, AppConfig.getNetMode());
		assertEquals(NetworkConnection.serverCount + 1, NetConfig.retryCount);
		assertFalse(midlet.isConnected());

		AppHarness.server = StubServer.start(new File("stubs/data"), tcp, http);
		MeHost.key(midlet, AppConfig.keyFire);
		assertNotNull(AppHarness.loggedIn(midlet));
		assertTrue(midlet.isConnected());
		assertEquals(0, AppConfig.getNetMode());
	}
}
