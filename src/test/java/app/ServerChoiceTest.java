/*
 * Checks the server choice screen against an address record that lists three servers, where the
 * third does not allow selection. The class setup writes that record, starts and logs in a client,
 * and waits for the login's resource round. The tests then pick a row on the choice form and check
 * the alert, serverIndex, the stored connectfirst value and the host that is in use.
 */
package app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 连接服务器选择 (ServerSelectionScreen from the menu): VIP-only servers refused, the choice kept for the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerChoiceTest {
	static HexinMidlet midlet;
	static KLineCanvas ui;

	@BeforeClass
	public static void start() throws Exception {
		AppHarness.startServer();
		int tcp = AppHarness.server.getTcpPort(), http = AppHarness.server.getHttpPort();
		// Per server i the record has visible, name, selectenable, TCP and HTTP address and port.
		// Server 2 gets selectenable2=0.
		String text = "addcount=3\nconnectfirst=0\n";
		String[] names = { "127.0.0.1", "localhost", "127.0.0.1" };	// 0 and 1 reach the stub by two names, 2 is VIP-only
		for (int i = 0; i < 3; i++)
			text += "visible" + i + "=1\nnameaddr" + i + "=S" + i + "\nselectenable" + i + "=" + (i < 2 ? 1 : 0) + "\ntcpaddr" + i + "="
					+ names[i] + "\ntcpport" + i + "=" + tcp + "\nhttpaddr" + i + "=" + names[i] + "\nhttpport" + i + "=" + http + "\n";
		// Must run before writeRecords, since init installs the memory record store.
		MeHost.init();
		// Stored XORed, and addressRecord undoes it with the same call.
		byte[] data = NumberFormat.xorBytes(text.getBytes("UTF-8"));
		PacketBuffer.writeRecords("address", data, 0, data.length);
		AppConfig.setNetMode(0);
		AppConfig.saveSettings();
		midlet = new HexinMidlet();
		MeHost.start(midlet);
		ui = AppHarness.loggedIn(midlet);
		MeHost.waitFor(new MeHost.Condition() {	// the login's RES replies rewrite "address" first
			public boolean holds() { return UpdateManager.getInstance().isDone(); }
		}, 15000);
	}

	@AfterClass
	public static void stop() {
		AppHarness.stop();
	}

	static Form chooseServer(int row) throws Exception {
		midlet.getDisplay().callSerially(new Runnable() {
			// Runs on the event thread; the flush then waits for the form to be shown.
			public void run() { ui.gotoPage((char) 26, true); }	// 系统设置 > 选择服务器 (PGID_CHOOSESERVER)
		});
		MeHost.flush(midlet);
		Form form = (Form) MeHost.access(midlet).getCurrent();
		((ChoiceGroup) form.get(0)).setSelectedIndex(row, true);
		MeHost.command(midlet, "确定");
		return form;
	}

	static String addressRecord() throws Exception {
		return new String(NumberFormat.xorBytes(PacketBuffer.readRecords("address")), "UTF-8");
	}

	@Test
	public void a_vipOnlyServerIsRefused() throws Exception {
		assertNotNull("logged in", ui);
		chooseServer(2);
		Alert alert = (Alert) MeHost.access(midlet).getCurrent();
		assertEquals("该服务器只限VIP用户使用，请选择其他服务器", alert.getString());
		// The refused choice leaves serverIndex at -1 and the stored connectfirst at 0.
		assertEquals(-1, AppConfig.serverIndex);
		assertTrue(addressRecord().indexOf("connectfirst=0") >= 0);
	}

	@Test
	public void b_chosenServerIsUsedAfterRestart() throws Exception {
		chooseServer(1);
		assertEquals(ui, MeHost.access(midlet).getCurrent());
		assertEquals(1, AppConfig.serverIndex);
		assertTrue(addressRecord().indexOf("connectfirst=1") >= 0);
		// The new server is saved but the live connection keeps its host until a restart.
		assertEquals("127.0.0.1", NetworkConnection.host);	// 设置重启生效

		midlet = AppHarness.restart(midlet);
		assertNotNull("logged in again", AppHarness.loggedIn(midlet));
		// After the restart the client connects to server 1, which is named localhost.
		assertEquals("localhost", NetworkConnection.host);
	}
}
