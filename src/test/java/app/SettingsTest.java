package app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** The local pages of 系统设置: switches, 保存配置, reconnect. */
public class SettingsTest extends AppHarness {
	@Before
	public void settings() throws Exception {
		assertNotNull("logged in", ui);
		// Every test starts from the root menu, where key 5 opens 系统设置.
		midlet.ResetStack();
		ui.gotoPage((char) 0, false);
		MeHost.key(midlet, '5');
		assertEquals("系统设置", ui.titleText);
	}

	/** A local page's message is a dialog over the menu; 确定 closes it. */
	static void closeDialog() throws Exception {
		assertTrue(MeHost.access(midlet).getCurrent() instanceof ReturnCommand);
		// Soft key -6 is the key that closes the dialog.
		MeHost.key(midlet, -6);
		assertSame(ui, MeHost.access(midlet).getCurrent());
	}

	@Test
	public void localSettingsSwitchSaveAndReconnect() throws Exception {
		boolean realData = AppConfig.realData;
		MeHost.key(midlet, '8');		// 行情服务
		closeDialog();
		assertEquals(!realData, AppConfig.realData);
		// The field is put back in memory, so a flipped value after loadSettings can only have
		// come from RMS.
		AppConfig.realData = realData;
		AppConfig.loadSettings();
		assertEquals("kept in RMS", !realData, AppConfig.realData);

		// Pressing twice leaves full screen as it was for the following tests.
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
		// A new connection, not a reuse of the old one.
		assertTrue(log.toString().contains("] connected from "));
	}
}
