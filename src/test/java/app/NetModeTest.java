/*
 * Logs the client in over three transports in turn, all against one stub server, and checks the
 * stub's log after each login. The HTTP login has to finish its resource round before the address
 * record is rewritten, then each later mode is saved, the address record is rewritten and the
 * MIDlet is restarted. The last mode goes through a local relay that returns the server's replies
 * in 10-byte writes, so the client has to rebuild each reply from many small reads.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import hexinstub.StubServer;

/**
 * Log in over HTTP POST (net mode 2), then over the WAP gateway with X-Online-Host (net mode 3), then over TCP read with
 * blocking reads (net mode 1) with the replies handed out in segments.
 */
public class NetModeTest {
	@After
	public void stop() {
		AppHarness.stop();
	}

	@Test
	public void logsInOverHttpThenThroughTheWapGatewayThenOverTcpInSegments() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StubServer s = AppHarness.startServer();
		s.setLog(new PrintStream(log, true, "UTF-8"));
		HexinMidlet midlet = AppHarness.startClient(2);
		AppHarness.loggedIn(midlet);
		assertTrue(log.toString("UTF-8").matches("(?s)\\[http#\\w+ ~guest-\\w+\\] LOGIN .*-> LOGIN .*LOGIN ok.*"));

		// The RES replies rewrite the "address" record with the stub's list, so writeAddress must
		// run only after both have been answered, or its ports would be overwritten.
		assertTrue("both RES requests answered", MeHost.waitFor(new MeHost.Condition() {	// they rewrite "address" (port 9000)
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 5000));
		// Clears the log so the next match sees only the gateway login.
		log.reset();
		AppConfig.setNetMode(3);
		AppConfig.proxyHost = "127.0.0.1:" + s.getHttpPort();
		AppConfig.saveSettings();
		AppHarness.writeAddress(s.getTcpPort(), s.getHttpPort());
		midlet = AppHarness.restart(midlet);
		AppHarness.loggedIn(midlet);
		assertTrue(log.toString("UTF-8").contains(" via WAP gateway for 127.0.0.1:" + s.getHttpPort() + "] LOGIN "));

		log.reset();
		AppConfig.setNetMode(1);
		AppConfig.saveSettings();
		// The address record now names the relay's port for TCP, so the client's TCP traffic goes
		// through the relay.
		AppHarness.writeAddress(relay(s.getTcpPort()), s.getHttpPort());
		midlet = AppHarness.restart(midlet);
		AppHarness.loggedIn(midlet);
		assertTrue("the login reply and both RES replies taken", MainCanvas.isActive() && UpdateManager.getInstance().isDone());
		assertTrue(log.toString("UTF-8").matches("(?s).*\\[tcp#\\w+ ~guest-\\w+\\] LOGIN .*LOGIN ok.*"));
	}

	/** A port that passes one connection on to the given one, handing the replies back in segments of 10 bytes. */
	static int relay(final int port) throws Exception {
		// Port 0 takes any free port, and the backlog of 1 is enough because only one connection
		// is accepted.
		final ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				Socket client = relay.accept(), server = new Socket("127.0.0.1", port);
				// Turns off Nagle's algorithm on the client side so each 10-byte write is sent on
				// its own rather than merged.
				client.setTcpNoDelay(true);
				// Requests are forwarded in chunks up to the 4096-byte buffer, which means
				// unsplit; only replies are cut up.
				pipe(client.getInputStream(), server.getOutputStream(), 4096);
				pipe(server.getInputStream(), client.getOutputStream(), 10);
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return relay.getLocalPort();
	}

	static void pipe(final InputStream in, final OutputStream out, final int segment) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[4096];
			try {
				// Ends when read returns -1 at end of stream. With n = 25 and segment 10 it writes
				// 10, 10, then 5 bytes.
				for (int n; (n = in.read(b)) > 0;)
					for (int i = 0; i < n; i += segment) {
						out.write(b, i, Math.min(segment, n - i));
						out.flush();
						Thread.sleep(1);
					}
			} catch (Exception e) {
			}
		});
		// A daemon thread, so a pipe still blocked in read does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
