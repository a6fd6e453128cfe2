/*
 * Loads carrier and access-type choices from the bundled /apn.xml resource and shows a form where
 * the user picks a carrier in a popup list and one of that carrier's access types in an exclusive
 * list. The constructor parses the XML once into ConfigEntry objects. getForm builds the form
 * lazily, preselecting from the carrier and net mode stored in AppConfig. Picking another carrier
 * rebuilds the access list. OK maps the chosen type strings to the numeric codes AppConfig keeps
 * and saves them. OK and cancel both call the subclass's onFinish and then return to the caller's
 * screen.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ApnSelectForm implements CommandListener,
		ItemStateListener {

	private Display display;
	private Form form;
	private Command okCommand;
	private Command cancelCommand;

	private Displayable returnTo;

	/**
	 * Holds only enabled ConfigEntry objects in file order, so a position in operatorGroup is also
	 * a position here; commandAction and itemStateChanged rely on that.
	 */
	private Vector carriers = new Vector();

	private StringItem tipItem;

	private ChoiceGroup apnGroup;

	/**
	 * Position of the shown carrier in carriers and operatorGroup; it starts at 0, so getForm
	 * falls back to the first carrier.
	 */
	private int selectedIndex = 0;
	private ChoiceGroup operatorGroup;

	public ApnSelectForm(Display display, Displayable returnTo) {

		super();
		this.display = display;
		this.returnTo = returnTo;

		InputStreamReader reader = null;

		// Errors in each stage are only printed, so the constructor always reaches parseCarriers,
		// and the carrier list may end up empty.
		try {
			reader = new InputStreamReader(HexinMidlet.GetMidlet().getClass()
					.getResourceAsStream("/apn.xml"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		KXmlParser xmlParser = new KXmlParser();
		try {
			xmlParser.setInput(reader);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		XmlDocument doc = new XmlDocument();
		try {
			doc.parse(xmlParser);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// The whole document is already held in doc, so the reader can be closed before the tree
		// is walked.
		try {
			if (reader != null)
				reader.close();
		} catch (IOException e) {
		}
		parseCarriers(doc.getRoot());
	}

	/**
	 * Each direct child of root is a carrier, and each of its children is an access option; only
	 * nodes whose enable attribute is exactly "true" are kept. Example: a carrier whose options
	 * have enable true, false, true gets an options array of length 2.
	 */
	private void parseCarriers(PropertySet root) {
		Vector options = new Vector();

		PropertySet child;

		PropertySet optionNode;
		ConfigEntry entry;
		ApnEntry option;

		ApnEntry[] optionArray;
		int count = root.size();
		// An empty root leaves carriers empty.
		if (count <= 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			child = root.getElement(i);
			if (child == null) {
				continue;
			}

			entry = new ConfigEntry(this);
			entry.enabled = "true".equals(child.findValue(null, "enable"));
			if (!entry.enabled) {
				continue;
			}

			entry.name = child.findValue(null, "name");
			entry.type = child.findValue(null, "type");
			entry.proxy = child.findValue(null, "proxy");

			int optionCount = child.size();
			if (optionCount > 0) {
				// k counts the kept options so the array is sized exactly to them; the shared
				// options Vector is cleared afterwards so one carrier's options do not carry into
				// the next.
				int k = 0;
				for (int j = 0; j < optionCount; j++) {
					optionNode = child.getElement(j);
					if (optionNode == null) {
						continue;
					}

					option = new ApnEntry(this);
					option.enabled = "true".equals(optionNode.findValue(
							null, "enable"));
					if (!option.enabled) {
						continue;
					}
					option.name = optionNode.findValue(null, "name");
					option.type = optionNode.findValue(null, "type");

					options.addElement(option);
					k++;
				}

				optionArray = new ApnEntry[k];
				options.copyInto(optionArray);
				entry.options = optionArray;

				options.removeAllElements();
			}

			carriers.addElement(entry);
		}
	}

	public final void showDialog() {
		showDisplayable(null, getForm());
	}

	private void showDisplayable(Alert alert, Displayable displayable) {
		display.setCurrent(displayable);
	}

	public void commandAction(Command c, Displayable d) {
		if (d == form) {
			if (c == cancelCommand) {
				finish(false);
			} else if (c == okCommand) {
				// The previous net mode is kept so that, when HexinMidlet.isConnected is set, the
				// in-memory mode goes back to it after saveSettings has recorded the new choice.
				int oldType = AppConfig.getNetMode();
				ConfigEntry carrier;
				int operatorIndex = operatorGroup.getSelectedIndex();
				// operatorIndex indexes carriers directly because both lists hold the same enabled
				// entries in the same order.
				carrier = (ConfigEntry) carriers.elementAt(operatorIndex);

				// carrier codes: 1 China Mobile, 2 China Telecom, 3 China Unicom
				int carrierType = 0;
				// Any other type string leaves carrierType at 0, which getForm's switch does not
				// map back to a name.
				if ("cmcc".equals(carrier.type)) {
					carrierType = 1;
				} else if ("unicom".equals(carrier.type)) {
					carrierType = 3;
				} else if ("telecom".equals(carrier.type)) {
					carrierType = 2;
				}
				AppConfig.setCarrierType(carrierType);
				AppConfig.proxyHost = carrier.proxy;

				ApnEntry apn;
				int apnIndex = apnGroup.getSelectedIndex();
				// apnGroup lists exactly the entries of options, which are all enabled, so the
				// selected position indexes the array directly.
				apn = carrier.options[apnIndex];
				// These codes must mirror findIndexByType (net 0, http 2, wap 3, wifi 4); an
				// unrecognised type stores -1.
				int apnType = -1;
				if ("net".equals(apn.type)) {
					apnType = 0;
				} else if ("wap".equals(apn.type)) {
					apnType = 3;
				} else if ("http".equals(apn.type)) {
					apnType = 2;
				} else if ("wifi".equals(apn.type)) {
					apnType = 4;
				}
				AppConfig.setNetMode(apnType);
				AppConfig.saveSettings();

				if (HexinMidlet.isConnected) {
					AppConfig.setNetMode(oldType);
				}
				finish(true);
			}
		}
	}

	/**
	 * Receives true after OK has saved the settings and false on cancel, and runs before returnTo
	 * is shown again.
	 */
	public abstract void onFinish(boolean isOk);

	/**
	 * Only the operator popup triggers work here; the access list's selection is read when OK is
	 * pressed.
	 */
	public void itemStateChanged(Item item) {
		if ((item == null) || !(item instanceof ChoiceGroup)) {
			return;
		}

		ChoiceGroup choiceGroup = (ChoiceGroup) item;
		if (choiceGroup == getOperatorGroup()) {
			selectedIndex = choiceGroup.getSelectedIndex();
			if (selectedIndex < 0) {
				return;
			}

			// The form is emptied and refilled in the same order because buildApnGroup returns a
			// new ChoiceGroup, titled with the newly picked carrier's name.
			form.deleteAll();
			form.append(getOperatorGroup());
			form.append(buildApnGroup((ConfigEntry) carriers
					.elementAt(selectedIndex), true));
			form.append(getTipItem());

			return;
		}
	}

	/**
	 * On the first call, the stored carrier code is turned back into a type string (1 cmcc, 2
	 * telecom, 3 unicom), and the first carrier with that type is preselected; otherwise
	 * carriers[selectedIndex] is used. Example: stored code 3 with no "unicom" carrier picks the
	 * first carrier. Later calls return the cached form unchanged.
	 */
	public final Form getForm() {
		if (form != null) {
			return form;
		}
		int oldCarrierType = AppConfig.getCarrierType();
		ConfigEntry carrier;
		carrier = null;
		String name = null;
		Enumeration en;

		switch (oldCarrierType) {
		case 1:
			name = "cmcc";
			break;

		case 2:
			name = "telecom";
			break;

		case 3:
			name = "unicom";
			break;
		}

		if (name != null) {
			en = carriers.elements();
			while (en.hasMoreElements()) {
				ConfigEntry candidate = (ConfigEntry) en.nextElement();
				if (name.equals(candidate.type)) {
					carrier = candidate;
					break;
				}
			}
		}
		if ((carrier == null) || (!carrier.enabled)) {
			carrier = (ConfigEntry) carriers.elementAt(selectedIndex);
		}
		// the operator list shows the carrier whose access types are listed
		selectedIndex = carriers.indexOf(carrier);
		getOperatorGroup().setSelectedIndex(selectedIndex, true);

		form = new Form("示例证券移动版", new Item[] { getOperatorGroup(),
				buildApnGroup(carrier, false), getTipItem() });

		// Commands are created once and reused.
		if (cancelCommand == null) {
			cancelCommand = new Command("取消", Command.EXIT, 0);
		}
		form.addCommand(cancelCommand);
		if (okCommand == null) {
			okCommand = new Command("确定", Command.OK, 0);
		}
		form.addCommand(okCommand);
		form.setCommandListener(this);
		form.setItemStateListener(this);
		return form;
	}

	/**
	 * Inverse of the mapping in commandAction: it returns the first option whose type matches the
	 * mode, or 0 when the mode is unknown (for example -1), when carrier or its options are null,
	 * or when nothing matches. Example: mode 3 with options [net, wap] returns 1.
	 */
	private static int findIndexByType(ConfigEntry carrier, int apnType) {
		int defaultIndex = 0;
		String type = null;
		switch (apnType) {
		case 2:
			type = "http";
			break;

		case 0:
			type = "net";
			break;

		case 3:
			type = "wap";
			break;

		case 4:
			type = "wifi";
			break;
		}

		if ((type == null) || (carrier == null) || (carrier.options == null)) {
			return defaultIndex;
		}

		for (int i = 0; i < carrier.options.length; i++) {
			if (type.equals(carrier.options[i].type)) {
				return i;
			}
		}
		return defaultIndex;
	}

	/**
	 * With rebuild false an existing group is returned as is; a null carrier returns the current
	 * group, which may still be null. A new group preselects the option that matches the stored
	 * net mode.
	 */
	private ChoiceGroup buildApnGroup(ConfigEntry carrier, boolean rebuild) {
		if ((apnGroup == null) || rebuild) {
			if (carrier == null) {
				return apnGroup;
			}
			apnGroup = new ChoiceGroup(carrier.name, ChoiceGroup.EXCLUSIVE);
			if (carrier.options != null) {
				for (int k = 0; k < carrier.options.length; k++) {
					ApnEntry option = carrier.options[k];
					if (option.enabled) {
						apnGroup.append(option.name, null);
					}
				}
				int oldApnType = AppConfig.getNetMode();
				int defaultOption = findIndexByType(carrier, oldApnType);
				apnGroup.setSelectedIndex(defaultOption, true);
			}
		}
		return apnGroup;
	}

	private ChoiceGroup getOperatorGroup() {
		if (operatorGroup == null) {
			operatorGroup = new ChoiceGroup("运营商", ChoiceGroup.POPUP);
			Enumeration en = carriers.elements();
			while (en.hasMoreElements()) {
				ConfigEntry entry = (ConfigEntry) (en.nextElement());
				if (entry.enabled) {
					operatorGroup.append(entry.name, null);
				}
			}
		}
		return operatorGroup;
	}

	private StringItem getTipItem() {
		if (tipItem == null) {
			tipItem = new StringItem("提示：", "仅首次使用需选择网络连接方式，以后如需变更请在“在线服务—系统设置”进行操作。");
		}
		return tipItem;
	}

	/**
	 * onFinish runs before the screen switches, while this form is still current.
	 */
	private void finish(boolean isOk) {
		onFinish(isOk);
		showDisplayable(null, returnTo);
	}
}
