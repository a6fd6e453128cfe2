/*
 * Starts the client against two stub servers listed in a hand-built "address" record. The first
 * answers every login as busy. The client is then expected to reach the second, which rejects the
 * unknown passport, takes a fresh login with the saved account and refuses its wrong password.
 * Each step is checked in the servers' logs, the cleared passport and the screens shown.
 */
package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

import hexinstub.StubServer;

/** The login reply's branches: server busy, connection details outdated, user refused. */
public class LoginReplyTest {
	StubServer other;

	@After
	public void stop() {
		// The second server is not started through AppHarness, so it is stopped separately; the
		// null check covers a failure before it started.
		AppHarness.stop();
		if (other != null)
			other.stop();
	}

	@Test
	public void busyServerThenOutdatedPassportThenRefusedAccount() throws Exception {
		ByteArrayOutputStream logA = new ByteArrayOutputStream(), logB = new ByteArrayOutputStream();
		StubServer a = AppHarness.startServer();
		a.setLog(new PrintStream(logA, true, "UTF-8"));
		a.setting("login.busy", "yes");
		// Port 0 for both lets the system pick free ports, which server() reads back.
		other = StubServer.start(new File("stubs/data"), 0, 0);
		other.setLog(new PrintStream(logB, true, "UTF-8"));
		String text = "addcount=2\nconnectfirst=0\n" + server(0, a) + server(1, other);
		// The record is stored XOR-ed, as the client expects to read it.
		byte[] data = NumberFormat.xorBytes(text.getBytes());
		PacketBuffer.writeRecords("address", data, 0, data.length);
		// a saved account (保存账号) with a wrong password, and a passport no server issued
		UserInfo.getInstance().put("name", "demo");
		UserInfo.getInstance().put("pwd", "wrong");
		// 11 is the byte length of "HXP1:demo:0".
		AppConfig.savePassport("HXP1:demo:0".getBytes(), 0, 11);
		AppConfig.setNetMode(0);
		AppConfig.saveSettings();
		final HexinMidlet midlet = new HexinMidlet();
		MeHost.start(midlet);

		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return MeHost.access(midlet).getCurrent() instanceof Alert; }
		}, 20000));
		assertTrue(logA.toString("UTF-8").contains("states=0x02"));
		String b = logB.toString("UTF-8");
		// (?s) lets .* span lines, so the three steps must appear in this order anywhere in the
		// log.
		assertTrue("state 0x20: the client reconnects and logs in with its account", b.matches("(?s).*passport-unknown.*\\[tcp#2.*LOGIN refused: 账号demo的密码错误.*"));
		assertNull("state 0x08 clears the passport", AppConfig.getPassport());
		MeHost.command(midlet, "OK");	// the refusal text, then the 登录 page
		assertEquals("登录", MeHost.access(midlet).getCurrent().getTitle());
	}

	/**
	 * Emits one server's key=value lines, suffixed by its index, with the ports the running stub
	 * took.
	 */
	private static String server(int i, StubServer s) {
		return "visible" + i + "=1\nnameaddr" + i + "=s" + i + "\nselectenable" + i + "=1\ntcpaddr" + i + "=127.0.0.1\ntcpport" + i + "="
				+ s.getTcpPort() + "\nhttpaddr" + i + "=127.0.0.1\nhttpport" + i + "=" + s.getHttpPort() + "\n";
	}
}
