/*
 * A timer task that, when it runs, opens the page mapped to the panel's selected tab, and does
 * nothing when no page matches.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;

import java.util.TimerTask;

final class FileView extends TimerTask {
	private final TabPanel panel;

	FileView(TabPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		int[] tabIds = TabPanel.getTabIds(panel);
		int page = AppConfig.pageForOrder(tabIds[TabPanel.getSelectedTab(panel)]);
		// pageForOrder gives a negative value when the selected tab's order has no page.
		if (page >= 0) {
			HexinMidlet.GetUI().gotoPage((char) page, true);
		}
	}
}
