/*
 * Timer task that stops the editor's refresh when the canvas is in HTTP mode or the current item's
 * order is no longer 0x19f, and otherwise sends a request command for the current index.
 */
package unnamed;

import app.HexinMidlet;
import app.MainCanvas;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private final Editor owner;

	RefreshTask(Editor editor) {
		this.owner = editor;
	}

	public final void run() {
		MainCanvas ui = HexinMidlet.GetUI();
		if (MainCanvas.isHttpMode() || ui.getCurrentItem().order != 0x19f) {
			Editor.stopRefreshOf(owner);
		} else {
			ui.sendRequestWith(HexinMidlet.REQUEST_COMMAND | ui.getCurrentIndex(), null, false);
		}
	}
}
