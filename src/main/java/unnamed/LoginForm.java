/*
 * Asks for an account and password and starts a login with them. showDialog shows the form, first
 * behind an alert when a message is given. The form and its commands are built on first use. OK
 * stores both fields on the MIDlet, returns to the previous screen, then calls Login(true); cancel
 * only returns.
 */
package unnamed;

import app.HexinMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class LoginForm implements CommandListener {
	private Display			display;
	private Form			form;
	private TextField		nameField;
	private TextField		passField;

	private Command			okCommand;
	private Command			cancelCommand;
	private Displayable		returnTo;

	public LoginForm(Display display, Displayable returnTo) {
		super();
		this.display = display;
		this.returnTo = returnTo;
	}

	// message: the server's refusal, shown before the form
	public final void showDialog(String message) {
		// A null message means no alert, so the form is shown at once.
		if (message == null) {
			display.setCurrent(getForm());
			return;
		}
		Alert alert = new Alert("提示信息", message, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// Because the timeout is FOREVER, the form appears only after the user dismisses the
		// alert.
		display.setCurrent(alert, getForm());
	}

	public final void commandAction(Command c, Displayable d) {
		if (d == form) {
			if (c == okCommand) {
				HexinMidlet midlet = HexinMidlet.GetMidlet();
				midlet.m_strUserName = nameField.getString();
				midlet.m_strUserPass = passField.getString();
				goBack();
				midlet.Login(true);
			} else if (c == cancelCommand) {
				goBack();
			}
		}
	}

	public final Form getForm() {
		// The form is built once and reused, so typed values stay between showings.
		if (form == null) {
			// Each field takes at most 32 characters; the password field masks its input.
			nameField = new TextField("账号", null, 32, TextField.ANY);
			passField = new TextField("密码", null, 32, TextField.PASSWORD);
			form = new Form("登录", new Item[] { nameField, passField });
			okCommand = new Command("确定", Command.OK, 0);
			form.addCommand(okCommand);
			cancelCommand = new Command("取消", Command.BACK, 0);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
		}
		return form;
	}

	private void goBack() {
		display.setCurrent(returnTo);
	}
}
