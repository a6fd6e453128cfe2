package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Log in (as a guest, then with an account through 系统设置 > 登录), open a page whose node is marked encrypted, and log in again after a restart with the passport. */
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
		login(midlet, "1");	// 系统设置 > 登录: a wrong password, the server's refusal text over the menu
		assertTrue(logShows("LOGIN refused: 账号demo的密码错误"));
		assertTrue(MeHost.waitFor(() -> MeHost.access(HexinMidlet.GetMidlet()).getCurrent() instanceof ReturnCommand, 15000));
		MeHost.key(midlet, -6);
		login(midlet, "123456");
		assertTrue(logShows("LOGIN ok account demo, passport "));
		AppHarness.await(() -> MeHost.access(HexinMidlet.GetMidlet()).getCurrent() == ui && ui.getCurrentIndex() == 0);	// the main menu
		MeHost.key(midlet, '5');
		MeHost.key(midlet, '5');	// 保存账号
		MeHost.key(midlet, -6);
		MeHost.key(midlet, -7);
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
		assertTrue(logShows("LOGIN ok account demo \\(by passport\\), passport " + new String(passport)));
		assertArrayEquals(passport, AppConfig.getPassport());
		assertEquals("the saved account", "demo", midlet.m_strUserName);
		MeHost.key(midlet, '3');
		MeHost.key(midlet, '5');
		assertTrue(logShows("'资金查询' seq=\\d+ flags=0x1001\\w* ENCRYPTED\\(DES\\) random-ok -> TEXT"));
		assertFalse("the saved session key is used at once", log.toString("UTF-8").contains("ENCRYPTED(RSA)"));
	}

	// 系统设置 > 登录 (its last row: Up from the first) with account demo
	static void login(HexinMidlet midlet, String password) throws Exception {
		MeHost.key(midlet, '5');
		MeHost.key(midlet, -1);
		MeHost.key(midlet, -5);
		Form form = (Form) MeHost.access(midlet).getCurrent();
		assertEquals("登录", form.getTitle());
		((TextField) form.get(0)).setString("demo");
		((TextField) form.get(1)).setString(password);
		MeHost.command(midlet, "确定");
	}

	static boolean logShows(final String regex) throws Exception {
		final java.util.regex.Pattern p = java.util.regex.Pattern.compile(regex);
		return MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() throws Exception { return p.matcher(log.toString("UTF-8")).find(); }
		}, 15000);
	}
}
