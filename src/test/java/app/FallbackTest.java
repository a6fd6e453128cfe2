package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import hexinstub.StubServer;

/**
 * No server (one taking the TCP login and never answering, then none): the splash walks through the net modes to "connection
 * failed"; the retry key starts a new round: a busy server ends it with the same tip, then it connects once the server is back.
 */
public class FallbackTest {
	@After
	public void stop() {
		AppHarness.stop();
	}

	@Test
	public void fallsBackThroughTheNetModesThenRetries() throws Exception {
		StubServer s = AppHarness.startServer();
		int http = s.getHttpPort();
		AppHarness.stop();	// nothing listens on its ports now
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		silent.setSoTimeout(20000);
		int tcp = silent.getLocalPort();
		AppHarness.writeAddress(tcp, http);
		AppConfig.setNetMode(0);
		AppConfig.proxyHost = "127.0.0.1:" + http;	// the WAP gateway (/apn.xml's proxy) is gone too
		AppConfig.saveSettings();
		final HexinMidlet midlet = new HexinMidlet();
		MeHost.start(midlet);
		Socket held = silent.accept();	// the TCP login is taken and never answered
		silent.close();	// later connections are refused

		final Field state = SplashScreen.class.getDeclaredField("stateCode");
		state.setAccessible(true);
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return state.getInt(midlet.m_pSplash) == -1; }
		}, 50000));
		// TCP (no answer: the session timer after 30 s) -> HTTP -> WAP, once per server and once more, then the "network failed, press OK to retry" state
		assertEquals(3, AppConfig.getNetMode());
		assertEquals(NetworkConnection.serverCount + 1, NetConfig.retryCount);
		assertFalse(midlet.isConnected());

		AppHarness.server = StubServer.start(new File("stubs/data"), tcp, http);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		AppHarness.server.setLog(new PrintStream(log, true, "UTF-8"));
		AppHarness.server.setting("login.busy", "yes");
		MeHost.key(midlet, AppConfig.keyFire);
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return state.getInt(midlet.m_pSplash) == -1; }
		}, 20000));
		assertEquals("busy: once per server and once more", NetworkConnection.serverCount + 1, log.toString("UTF-8").split("LOGIN states=0x02").length - 1);
		AppHarness.server.setting("login.busy", "no");
		MeHost.key(midlet, AppConfig.keyFire);
		assertNotNull(AppHarness.loggedIn(midlet));
		assertTrue(midlet.isConnected());
		assertEquals("the retry key takes the next mode", 2, AppConfig.getNetMode());
		held.close();
	}
}
