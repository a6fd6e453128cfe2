package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/** Log in, open a page whose node is marked encrypted, and log in again after a restart with the passport (JOBS §4, §19). */
public class LoginTest {
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@After
	public void stop() {
		AppHarness.stop();
	}

	@Test
	public void encryptedPageAndPassportAcrossRestart() throws Exception {
		AppHarness.startServer().setLog(new PrintStream(log, true, "UTF-8"));
		HexinMidlet midlet = AppHarness.startClient(0);
		KLineCanvas ui = AppHarness.loggedIn(midlet);
		byte[] passport = AppConfig.getPassport();
		assertNotNull(passport);
		// 委托交易 (3) > 资金查询 (5): node 22, flag 0x10000000
		MeHost.key(midlet, '3');
		MeHost.key(midlet, '5');
		assertTrue(logShows("'资金查询' seq=\\d+ flags=0x2001\\w* ENCRYPTED\\(RSA\\).*-> DES.*\n.*'资金查询' seq=\\d+ flags=0x1001\\w* ENCRYPTED\\(DES\\) random-ok -> TEXT"));
		MeHost.waitFor(() -> ui.getCurrentIndex() == 22, 15000);	// the stub logs a request before it replies
		assertEquals(22, ui.getCurrentIndex());
		assertNotNull("the session key is kept", PacketBuffer.readRecords("DesKey"));

		log.reset();
		MeHost.waitFor(new MeHost.Condition() {	// the login's RES replies rewrite "address" (the stub's list names port 9000)
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 15000);
		AppHarness.writeAddress(AppHarness.server.getTcpPort(), AppHarness.server.getHttpPort());
		midlet = AppHarness.restart(midlet);
		AppHarness.loggedIn(midlet);
		assertTrue(logShows("LOGIN .* \\(by passport\\), passport " + new String(passport)));
		assertArrayEquals(passport, AppConfig.getPassport());
		MeHost.key(midlet, '3');
		MeHost.key(midlet, '5');
		assertTrue(logShows("'资金查询' seq=\\d+ flags=0x1001\\w* ENCRYPTED\\(DES\\) random-ok -> TEXT"));
		assertFalse("the saved session key is used at once", log.toString("UTF-8").contains("ENCRYPTED(RSA)"));
	}

	static boolean logShows(final String regex) throws Exception {
		final java.util.regex.Pattern p = java.util.regex.Pattern.compile(regex);
		return MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return p.matcher(log.toString("UTF-8")).find(); }
		}, 15000);
	}
}
