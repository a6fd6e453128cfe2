package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local pages of 系统设置 (JOBS §20, §22): key settings through KeyCommand, switches, reconnect. */
public class SettingsTest {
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
		AppHarness.server.setLog(null);
		AppHarness.stop();
	}

	@Before
	public void settings() throws Exception {
		assertNotNull("logged in", ui);
		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		MeHost.key(midlet, '5');
		assertEquals("系统设置", ui.titleText);
	}

	/** A local page's message is a dialog over the menu; 确定 closes it. */
	static void closeDialog() throws Exception {
		assertTrue(MeHost.access(midlet).getCurrent() instanceof ReturnCommand);
		MeHost.key(midlet, -6);
		assertSame(ui, MeHost.access(midlet).getCurrent());
	}

	@Test
	public void keySettingsAskThenRestoreTheDeviceKeys() throws Exception {
		AppConfig.keyFire = 99;
		MeHost.key(midlet, '4');		// 按键设置
		assertEquals("设置按键", MeHost.access(midlet).getCurrent().getTitle());
		MeHost.command(midlet, "确定");
		MeHost.access(midlet).keyReleased(-7);	// the release of the soft key that chose 确定 comes to the dialog
		MeHost.flush(midlet);
		assertEquals(-5, AppConfig.keyFire);
		closeDialog();
	}

	@Test
	public void localSettingsSwitchSaveAndReconnect() throws Exception {
		boolean realData = AppConfig.realData;
		MeHost.key(midlet, '8');		// 行情服务
		closeDialog();
		assertEquals(!realData, AppConfig.realData);
		AppConfig.realData = realData;
		AppConfig.loadSettings();
		assertEquals("kept in RMS", !realData, AppConfig.realData);

		MeHost.key(midlet, '9');		// 全屏切换
		assertFalse(MeHost.access(midlet).isFullScreenMode());
		MeHost.key(midlet, '9');
		assertTrue(MeHost.access(midlet).isFullScreenMode());

		MeHost.key(midlet, '7');		// 保存配置: saves the parameters as they are, 系统设置 stays
		assertEquals(5, KLineCanvas.paramTable[0][2]);
		assertEquals("系统设置", ui.titleText);

		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		AppHarness.server.setLog(new PrintStream(log, true));
		AppHarness.writeAddress(AppHarness.server.getTcpPort(), AppHarness.server.getHttpPort());	// the login's RES replies
		AppConfig.reloadAddresses();	// rewrote "address" (the stub's list names port 9000), loadSettings read it
		MeHost.key(midlet, '3');		// 重新连接, after a prompt
		assertEquals("连接", MeHost.access(midlet).getCurrent().getTitle());
		MeHost.command(midlet, "确定");
		assertTrue(log.toString(), MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return log.toString().contains("] LOGIN ") && ui.getCurrentIndex() == 0; }
		}, 15000));
		assertTrue(log.toString().contains("] connected from "));
	}
}
