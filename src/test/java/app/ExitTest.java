package app;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the menu: confirm, the exit splash, then notifyDestroyed from app.RefreshTask. */
public class ExitTest extends AppHarness {
	@Test
	public void exitFromTheMenuAsksShowsTheSplashAndEnds() throws Exception {
		MeHost.key(midlet, '5');		// 系统设置, its last row 退出
		for (int i = 0; i < 10; i++)
			MeHost.key(midlet, -2);
		MeHost.key(midlet, -5);
		assertEquals("退出", MeHost.access(midlet).getCurrent().getTitle());
		MeHost.command(midlet, "确定");
		assertTrue(MeHost.access(midlet).getCurrent() instanceof SplashScreen);
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		assertTrue(MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return MIDletBridge.getMIDletContext(midlet) == null; }
		}, 15000));
	}
}
