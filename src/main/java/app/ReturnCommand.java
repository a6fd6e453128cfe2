/*
 * Dialog whose left and right buttons both return the display to the midlet's UI screen.
 */
package app;

import javax.microedition.lcdui.Display;

final class ReturnCommand extends DialogCanvas {

    ReturnCommand(MainCanvas owner, String title, String message) {
        super(title, message);
    }

    public final void onLeftButton() {
        Display.getDisplay(HexinMidlet.GetMidlet()).setCurrent(HexinMidlet.GetUI());
    }

    /**
     * Identical to the left button, so either choice returns.
     */
    public final void onRightButton() {
        Display.getDisplay(HexinMidlet.GetMidlet()).setCurrent(HexinMidlet.GetUI());
    }
}
