/*
 * Checks two routing rules of the widget base. A dialog's soft buttons fire only on releases
 * inside their rectangles. A tab panel keeps Left/Right for itself and hands Up/Down keys, and
 * vertical drags turned into key codes, to its content. Setup must run before any dialog is built
 * so the layout's button sizes exist.
 */
package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.TabPanel;

/** Hit-testing and key/press routing of the widget base as Button (in DialogCanvas) and TabPanel use it. */
public class ChartBaseTest {
	/**
	 * Shared by all tests, but only the button test reads it.
	 */
	static final StringBuffer hits = new StringBuffer();
	static DialogCanvas dialog;

	static DialogCanvas newDialog() {
		return new DialogCanvas("t", "x") {
			public void onLeftButton() { hits.append('L'); }
			public void onRightButton() { hits.append('R'); }
		};
	}

	@BeforeClass
	public static void setUp() {
		MeHost.init();
		new HexinMidlet();	// the skin is read through it
		AppConfig.layout(newDialog());
		dialog = newDialog();	// buttons sized by the layout
	}

	@Test
	public void dialogButtonsTakeTheTouchesInsideTheirRects() {
		int w = dialog.getWidth(), h = dialog.getHeight();
		dialog.pointerReleased(w / 4, h - 2);
		dialog.pointerReleased(3 * w / 4, h - 2);
		// Just above the button row, so no button fires.
		dialog.pointerReleased(w / 4, h - AppConfig.buttonHeight - 3);
		// Mid-screen, also no button.
		dialog.pointerReleased(w / 2, h / 2);
		assertEquals("LR", hits.toString());
	}

	@Test
	public void tabPanelSwitchesTabsAndHandsOtherKeysAndDragsToItsContent() {
		final StringBuffer keys = new StringBuffer();
		TabPanel tabs = new TabPanel(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		tabs.setCanvas(dialog);
		// Records every key code the content receives.
		tabs.setContent(new ChartBase(0, 0, 100, 100) {
			public boolean onKey(int keyCode) { keys.append(keyCode).append(' '); return true; }
		});
		// Taken by the panel to switch tabs, so the content never sees it.
		assertTrue(tabs.onKey(AppConfig.keyRight));
		assertTrue(tabs.onKey(AppConfig.keyDown));
		tabs.onPress(50, 100);
		// A drag over more than one line height reaches the content as keyDown, and dragging back
		// reaches it as keyUp.
		tabs.onDrag(50, 100 + AppConfig.lineHeight + 1);	// one line down
		tabs.onDrag(50, 100);
		assertEquals(AppConfig.keyDown + " " + AppConfig.keyDown + " " + AppConfig.keyUp + " ", keys.toString());
	}
}
