/*
 * A message form whose OK command returns to the previous screen and then runs the subclass's
 * activate; any other command on it only returns.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public abstract class PromptScreen extends MessageForm {

	public PromptScreen(Display display, Displayable returnTo, String title,
			String messageText) {
		super(display, returnTo, title, messageText);
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == getForm()) {
			// goBack runs first, so a screen that activate makes current is not replaced by the
			// return.
			goBack();
			if (c.getCommandType() == Command.OK) {
				activate();
			}
		}
	}

	/* 确定后执行 */
	public abstract void activate();
}
