/*
 * Offers a software upgrade in a form with two commands and acts on the user's choice. getForm
 * builds the form, its two text items and both commands the first time and returns the same form
 * afterwards, with this object as the listener. commandAction calls the subclass's onDismiss and
 * returns to the saved screen, or exits the midlet and asks the platform to open the stored url.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * 软件升级提示.
 */
public abstract class UpgradeDialog implements CommandListener {

	private Display display;

	private Form form;
	private StringItem promptItem;
	private StringItem messageItem;
	private Command upgradeCommand;
	private Command laterCommand;

	private String url;
	private Displayable returnScreen;

	public UpgradeDialog(Display display, Displayable returnScreen, String url) {
		this.display = display;
		this.url = url;
		this.returnScreen = returnScreen;
	}

	/**
	 * 获取需要显示的屏幕.
	 *
	 * @return 用于此项目的屏幕
	 */
	public final Form getForm() {
		// Built on first call; later calls return the same form and items.
		if (form == null) {
			form = new Form("软件升级", new Item[] {
					promptItem == null ? (promptItem = new StringItem("提示:", AppConfig.updateInfo))
							: promptItem,
					messageItem == null ? (messageItem = new StringItem("", AppConfig.updateInfo2))
							: messageItem });
			form.addCommand(upgradeCommand == null ? (upgradeCommand = new Command("升级", Command.OK, 0))
					: upgradeCommand);
			form.addCommand(laterCommand == null ? (laterCommand = new Command("下次", Command.BACK, 0) )
					: laterCommand);
			form.setCommandListener(this);
		}
		return form;
	}

	/**
	 * 调用指定的屏幕.
	 *
	 * @param alert
	 *            警报
	 * @param nextDisplayable
	 *            屏幕
	 */
	public final void showScreen(Alert alert, Displayable nextDisplayable) {
		this.display.setCurrent(nextDisplayable);
	}

	/**
	 * 响应命令的回调方法.
	 *
	 * @param c
	 *            命令
	 * @param d
	 *            所选屏幕
	 */
	public void commandAction(Command c, Displayable d) {
		// Commands from any other screen are ignored.
		if (d == this.form) {
			// 下次
			if (c == laterCommand) {
				// 由子类实现
				this.onDismiss();

				this.showScreen(null, this.returnScreen);
			} else if (c == upgradeCommand) {

				// exit is called before platformRequest; if the url cannot be opened, the
				// ConnectionNotFoundException is only printed.
				HexinMidlet.GetMidlet().exit();

				try {
					HexinMidlet.GetMidlet().platformRequest(this.url);
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public abstract void onDismiss();

}
