package app;

import static org.junit.Assert.*;

import org.junit.Test;

/** Info boxes (信息地雷 / 实时解盘): the K-line's landmine key opens the box, Left/Right step through its items. */
public class InfoBoxTest extends AppHarness {
	static String boxText(String field) throws Exception {
		java.lang.reflect.Field f = unnamed.ListPanel.class.getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(midlet.gralInofBox);
	}

	static void waitTitle(final String title) throws Exception {
		await(() -> midlet.gralInofBox != null && title.equals(boxText("title")));
	}

	@Test
	public void landmineBoxStepsThroughItsItems() throws Exception {
		assertNotNull("logged in", ui);
		midlet.getDisplay().callSerially(new Runnable() {
			public void run() { ui.gotoPage((char) 38, true); }	// 个股K线 of 600000: two dates with mines
		});
		assertTrue("K-line with its mine dates", MeHost.waitFor(new MeHost.Condition() {
			public boolean holds() { return HexinMidlet.landmineItemCount == 2; }
		}, 15000));
		MeHost.key(midlet, AppConfig.landmineKey);	// the cursor stands on the last day: the newest mine
		waitTitle("信息地雷(2/2)");
		assertTrue(boxText("body").startsWith("20240315"));

		MeHost.key(midlet, AppConfig.keyLeft);	// <<上一条
		waitTitle("信息地雷(1/2)");
		assertTrue(boxText("body").startsWith("20240220"));
		MeHost.key(midlet, AppConfig.keyLeft);	// no item before the first
		assertEquals(1, HexinMidlet.currentLandmineItem);
		MeHost.key(midlet, AppConfig.keyRight);	// 下一条>>
		waitTitle("信息地雷(2/2)");

		MeHost.key(midlet, AppConfig.keyRightSoft);	// closes the box, the K-line stays
		assertFalse(midlet.isShowLandmine);
		assertEquals(38, ui.getCurrentIndex());
	}

	@Test
	public void gralBoxFollowsItsPageAndSteps() throws Exception {
		assertNotNull("logged in", ui);
		midlet.getDisplay().callSerially(new Runnable() {
			public void run() { ui.gotoPage((char) 11, true); }	// 实时解盘: its title gives the count, the box packet follows
		});
		waitTitle("实时解盘(3/3)");	// the stub's clock stands at 10:30: three items, the newest shown
		assertTrue(midlet.isShowGral);
		assertTrue(boxText("body").startsWith("10:30"));
		MeHost.key(midlet, AppConfig.keyLeft);	// <<上一条 asks for item 2
		waitTitle("实时解盘(2/3)");
		assertTrue(boxText("body").startsWith("10:00"));
	}
}
