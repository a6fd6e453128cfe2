package app;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** 软件下载 in the splash menu: the upgrade form (FullScreenTask), 升级 quits and hands its URL to the platform. */
public class UpgradeTest {
	@Test
	public void downloadFormOpensFromTheSplashMenuAndLeavesToItsUrl() throws Exception {
		MeHost.init();
		// Port 0 takes a free port; closing it leaves an address with nothing listening, so every
		// connection attempt fails.
		ServerSocket closed = new ServerSocket(0);	// no server: the splash stays while it tries
		closed.close();
		AppHarness.writeAddress(closed.getLocalPort(), closed.getLocalPort());
		AppConfig.setNetMode(0);
		AppConfig.saveSettings();
		HexinMidlet midlet = new HexinMidlet();
		MeHost.start(midlet);
		assertTrue(MeHost.access(midlet).getCurrent() instanceof SplashScreen);

		// Left soft, down, fire opens the second entry of the splash menu.
		MeHost.key(midlet, AppConfig.keyLeftSoft);	// 菜单
		MeHost.key(midlet, AppConfig.keyDown);	// 产品介绍, 软件下载
		MeHost.key(midlet, AppConfig.keyFire);
		Form form = (Form) MeHost.access(midlet).getCurrent();
		assertEquals("软件升级", form.getTitle());

		MeHost.command(midlet, "下次");	// back to the splash
		assertTrue(MeHost.access(midlet).getCurrent() instanceof SplashScreen);
		MeHost.key(midlet, AppConfig.keyRightSoft);	// the download text under the form closes
		MeHost.key(midlet, AppConfig.keyLeftSoft);
		MeHost.key(midlet, AppConfig.keyFire);	// 软件下载 again
		assertEquals("软件升级", MeHost.access(midlet).getCurrent().getTitle());
		MeHost.command(midlet, "升级");
		// The last platform request is the upgrade URL, and the MIDlet moves on to its exit
		// splash.
		assertEquals("http://download.example", MeHost.platformRequests.get(MeHost.platformRequests.size() - 1));
		assertTrue("the exit splash", MeHost.access(midlet).getCurrent() instanceof SplashScreen);
	}
}
