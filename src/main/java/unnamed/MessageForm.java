/*
 * Shows a titled text message on a Form with two commands, then hands the display back to a screen
 * the caller supplies; the cancel-type command also exits the midlet after switching back. The
 * form and its text item are built lazily by their getters, so the constructor's calls to them
 * create the form, attach both commands and register this object as listener before anything is
 * shown.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class MessageForm implements CommandListener {
	private Display			display;
	private Form			form;
	private StringItem		message;

	private Command			okCommand;
	private Command			cancelCommand;
	private Displayable		returnTo;

	public MessageForm(Display display, Displayable returnTo, String title,
			String messageText) {
		super();
		this.display = display;
		this.returnTo = returnTo;
		getForm().setTitle(title);
		getMessageItem().setText(messageText);
	}

	/**
	 * The alert argument is not used; only the given displayable is made current.
	 */
	public final void showDisplayable(Alert alert, Displayable displayable) {
		display.setCurrent(displayable);
	}

	/**
	 * Commands coming from any displayable other than this form are ignored, and both commands
	 * return to the saved screen first.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == form) {
			if (c == okCommand) {
				goBack();
			} else if (c == cancelCommand) {
				goBack();

				// Exit is requested only after the switch back, so the return screen is already
				// set as current when the midlet shuts down.
				HexinMidlet.GetMidlet().exit();
			}
		}
	}

	public final Form getForm() {
		if (form == null) {
			form = new Form("", new Item[] { getMessageItem() });
			if (okCommand == null) {
				okCommand = new Command("确定", Command.OK, 0);
			}
			form.addCommand(okCommand);
			if (cancelCommand == null) {
				cancelCommand = new Command("取消", Command.BACK, 0);
			}
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
		}
		return form;
	}

	private StringItem getMessageItem() {
		if (message == null) {
			message = new StringItem(null, null);
		}
		return message;
	}

	protected void goBack() {
		showDisplayable(null, returnTo);
	}
}
