package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import hexinstub.StubServer;

/** Log in over HTTP POST (net mode 2), then over the WAP gateway with X-Online-Host (net mode 3) (JOBS §2, PROTOCOL §2.2). */
public class NetModeTest {
	@After
	public void stop() {
		AppHarness.stop();
	}

	@Test
	public void logsInOverHttpThenThroughTheWapGateway() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StubServer s = AppHarness.startServer();
		s.setLog(new PrintStream(log, true, "UTF-8"));
		HexinMidlet midlet = AppHarness.startClient(2);
		AppHarness.loggedIn(midlet);
		assertTrue(log.toString("UTF-8").matches("(?s)\\[http#\\w+ ~guest-\\w+\\] LOGIN .*-> LOGIN .*LOGIN ok.*"));

		assertTrue("both RES requests answered", MeHost.waitFor(new MeHost.Condition() {	// they rewrite "address" (port 9000)
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 5000));
		log.reset();
		AppConfig.setNetMode(3);
		AppConfig.proxyHost = "127.0.0.1:" + s.getHttpPort();
		AppConfig.saveSettings();
		AppHarness.writeAddress(s.getTcpPort(), s.getHttpPort());
		midlet = AppHarness.restart(midlet);
		AppHarness.loggedIn(midlet);
		assertTrue(log.toString("UTF-8").contains(" via WAP gateway for 127.0.0.1:" + s.getHttpPort() + "] LOGIN "));
	}
}
