/*
 * Runs a first start on an empty record store and goes through the carrier and access form, which
 * leads to an HTTP login. It then checks that the form reopens on the saved choice, that the
 * key-settings prompt remaps the device keys, and that a restart with the statics reset reads the
 * saved net mode back. The tests share one MIDlet and depend on running in name order.
 */
package app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first start's carrier/APN form, the choice kept across a restart, the key-settings prompt. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	static HexinMidlet midlet;

	@BeforeClass
	public static void firstStart() throws Exception {
		AppHarness.startServer();
		// An empty store gives the first-start form; the address record is then written so the
		// login reaches the stub.
		MeHost.clearRecords();
		AppHarness.writeAddress(AppHarness.server.getTcpPort(), AppHarness.server.getHttpPort());
		midlet = new HexinMidlet();
		MeHost.start(midlet);
	}

	@AfterClass
	public static void stop() {
		AppHarness.stop();
	}

	static Form form() {
		return (Form) MeHost.access(midlet).getCurrent();
	}

	static int indexOf(ChoiceGroup group, String label) {
		for (int i = 0; i < group.size(); i++)
			if (group.getString(i).equals(label)) return i;
		// Returns -1 when no item has that label.
		return -1;
	}

	@Test
	public void a_firstStartShowsTheApnFormAndOkConnects() throws Exception {
		ChoiceGroup carriers = (ChoiceGroup) form().get(0);
		assertEquals(3, carriers.size());
		carriers.setSelectedIndex(indexOf(carriers, "\u4e2d\u56fd\u8054\u901a"), true);	// 中国联通
		// Fires the form's item listener, which relabels the second group with the chosen
		// carrier's name.
		carriers.notifyStateChanged();
		ChoiceGroup access = (ChoiceGroup) form().get(1);
		assertEquals("\u4e2d\u56fd\u8054\u901a", access.getLabel());
		access.setSelectedIndex(indexOf(access, "HTTP"), true);
		MeHost.command(midlet, "\u786e\u5b9a");
		AppHarness.loggedIn(midlet);
		assertTrue(MainCanvas.isActive());
		// Choosing HTTP is stored as net mode 2.
		assertEquals(2, AppConfig.getNetMode());
	}

	@Test
	public void b_netChoiceOpensOnTheSavedCarrier() throws Exception {
		HexinMidlet.GetUI().gotoPage((char) HexinMidlet.PGID_CHOOSENET, true);
		MeHost.flush(midlet);
		ChoiceGroup carriers = (ChoiceGroup) form().get(0);
		ChoiceGroup access = (ChoiceGroup) form().get(1);
		assertEquals(access.getLabel(), carriers.getString(carriers.getSelectedIndex()));
		assertEquals("HTTP", access.getString(access.getSelectedIndex()));
		MeHost.command(midlet, "\u53d6\u6d88");
	}

	@Test
	public void c_keySettingsPromptOkMapsTheDeviceKeys() throws Exception {
		// A value no key maps to, so reading -5 below shows the prompt set it.
		AppConfig.keyFire = 99;
		HexinMidlet.GetUI().gotoPage((char) HexinMidlet.PGID_SETKEY, true);
		MeHost.flush(midlet);
		MeHost.command(midlet, "\u786e\u5b9a");
		// Without this release the dialog would not see the end of the key press that chose 确定.
		MeHost.access(midlet).keyReleased(-7);	// the release of the soft key that chose 确定 comes to the dialog
		MeHost.flush(midlet);
		assertTrue("the dialog stays", MeHost.access(midlet).getCurrent() instanceof ReturnCommand);
		assertEquals(-5, AppConfig.keyFire);
		assertEquals(-1, AppConfig.keyUp);
	}

	@Test
	public void d_restartKeepsTheChosenNetMode() throws Exception {
		// Resets the statics as a new VM has them, so the values checked below can only come from
		// the record store.
		AppConfig.setNetMode(-1);	// as a new VM starts
		AppConfig.setCarrierType(0);
		AppConfig.startNetMode = 0;
		midlet = new HexinMidlet();
		MeHost.start(midlet);
		// The splash comes up instead of the form, because a choice is already saved.
		assertTrue(MeHost.access(midlet).getCurrent() instanceof SplashScreen);
		assertEquals(2, AppConfig.getNetMode());
		assertEquals(3, AppConfig.getCarrierType());
	}
}
