package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import unnamed.MessageForm;

/**
 * 全局配置: 屏幕布局, 按键码, 皮肤, 服务器地址, 联网方式, 页面节点表, 账号.
 * Everything is static; HexinMidlet.startApp calls init, loadResources, loadSettings,
 * SplashScreen calls layout on its first paint.
 */
public final class AppConfig {
	// RMS chunking used by PacketBuffer.writeRecords/readRecords (declared before theme, which reads "style")
	public static int maxRecordSize = 4096;
	/**
	 * Nothing here reads this; it is kept next to maxRecordSize for the record chunking.
	 */
	public static int maxStoreSize = 32768;

	// ---- layout, set by layout() from the real canvas and fonts ----
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static int fontHeight;
	public static int lineHeight;
	public static int charWidth;			// width of one CJK character in getFont()
	public static int smallFontHeight;
	public static int smallFontWidth;
	public static int buttonHeight;		// buttons, splash button bar, soft-key bar
	public static int titleHeight;			// a full text page: PagedTextView fills its background with it
	public static int contentHeight;		// between the title bar and the soft-key bar
	public static int scrollBarWidth;
	public static int barWidth;			// column of stacked CJK labels beside ListControl's bar chart
	public static int footerOffset;
	public static int bottomMargin = 2;
	public static int curveInset = 0;		// the y-axis labels are drawn inside the chart
	public static int itemPadding;
	public static int highlightColor;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// ---- key codes: MIDP game actions of the running canvas, or /device.ini cells named like the fields ----
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire = -5;
	public static int keyLeftSoft = -6;
	public static int keyRightSoft = -7;
	public static int keyBack = -8;
	public static int keyUpAlt = Canvas.KEY_NUM2;
	public static int keyDownAlt = Canvas.KEY_NUM8;
	public static int keyFireAlt = Canvas.KEY_NUM5;
	public static int keyLeftSoftAlt = -21;
	public static int keyRightSoftAlt = -22;
	public static int keyBackAlt = -11;
	public static int keyPageUp = Canvas.KEY_STAR;
	public static int keyPageDown = Canvas.KEY_POUND;
	public static int keyAlt = Canvas.KEY_NUM0;
	public static int zoomInKey = Canvas.KEY_NUM2;
	public static int zoomOutKey = Canvas.KEY_NUM8;
	public static int switchKey = Canvas.KEY_NUM0;
	public static int landmineKey = Canvas.KEY_NUM5;
	private static Hashtable deviceCells;

	// ---- skin ----
	public static SkinColors theme = new SkinColors();

	// ---- server addresses (record "address") ----
	public static Hashtable settings = new Hashtable();
	public static int serverIndex = -1;	// server picked in ServerSelectionScreen, -1 = connectfirst
	private static String addressText = "";

	// ---- network mode (APN type codes: 0 net, 2 http, 3 wap, 4 wifi; -1 not chosen) and carrier ----
	private static int netMode = -1;
	private static int carrierType = 0;	// 1 China Mobile, 2 China Telecom, 3 China Unicom
	public static int startNetMode = 0;
	public static boolean netChosen = false;
	public static boolean cycleNetworks = false;
	public static String proxyHost = "10.0.0.172:80";
	public static boolean realData = true;
	public static int sampleKey = 0;
	private static final String[] NET_NAMES = {"NET", "", "HTTP", "WAP", "WIFI"};

	// ---- page-node table (record "resource") ----
	public static Element[] elements;
	public static int nodeCount;
	/**
	 * Starts empty rather than null, so setNodeCount can copy from it before any "resource" record
	 * was read.
	 */
	public static int[] pageIds = new int[0];
	public static String resourceVersion = "0";

	// ---- splash, texts and versions (SplashScreen.loadConfig overrides them from "logoinfo") ----
	public static String appName = "\u793a\u4f8b\u8bc1\u5238\u79fb\u52a8\u7248";
	public static String splashTitle = appName;
	public static String updateInfo = "\u8f6f\u4ef6\u6709\u65b0\u7248\u672c,\u5efa\u8bae\u5347\u7ea7.";
	public static String updateInfo2 = "\u9009\u62e9\u201c\u5347\u7ea7\u201d\u5c06\u9000\u51fa\u7a0b\u5e8f\u5e76\u6253\u5f00\u4e0b\u8f7d\u9875\u9762.";
	public static String marquee;
	public static String serverVersion;
	public static String titleLogoName;
	public static String disclaimerContent;
	public static String centerLogoPath;
	public static String splashBrandLogoPath = "/brandlogo.png";
	public static String exitBrandLogoPath;
	public static String logoPath = "/logo.png";
	public static String iconPath = "/icon.png";
	public static boolean showDisclaimer = false;
	public static boolean showCenterLogo = false;
	public static boolean showSplashTip = true;
	public static boolean showSplashBrandLogo = false;	// no brand image is shipped
	public static boolean showBrandLogo = true;
	public static boolean addTitleLogo = true;
	public static boolean textLogoFirst = false;
	public static boolean hasImages = false;
	public static boolean hasLogo = false;
	public static boolean hasSpecialMenu = false;
	public static boolean showTime = false;
	public static boolean firstConnFail = false;
	public static boolean autoNextAddress = true;
	public static boolean requestCounts = true;
	public static int splashTipColor = 0xFFFFFF;
	public static int tipExitBgColor = 0;
	public static int versionMajor = 1;
	public static int versionMinor = 0;
	public static int versionBuild = 0;
	// children of the offline menu nodes SplashScreen builds (node indexes into elements)
	public static char[] emptyChars = new char[0];
	public static char[][] logoChars = {{1, 10, 3, 6, 4, 5}, {11, 2}};	// node 7: system settings, node 13: indicator settings
	public static char[][] exitLogoChars = {{7, 9}, {9}};				// node 8: options, node 12: exit

	private AppConfig() {
	}

	/** Skin, versions and the account store; runs at start and again when the APN form closes. */
	public static void init() {
		// The theme is rebuilt first because highlightColor copies its title colour once; a later
		// skin change needs init again.
		theme = new SkinColors();
		highlightColor = theme.getTitleBgColor();
		// "1.2.3" gives 1, 2, 3; "2" gives 2, 0, 0; "1.5" gives 1, 5, 0. A part that is not a
		// number becomes 0 through parseNumber.
		String version = HexinMidlet.GetMidlet().getAppProperty("MIDlet-Version");
		if (version != null) {
			int dot = version.indexOf('.');
			int dot2 = version.indexOf('.', dot + 1);
			versionMajor = parseNumber(dot < 0 ? version : version.substring(0, dot));
			versionMinor = dot < 0 ? 0 : parseNumber(dot2 < 0 ? version.substring(dot + 1) : version.substring(dot + 1, dot2));
			versionBuild = dot2 < 0 ? 0 : parseNumber(version.substring(dot2 + 1));
		}
		UserInfo.getInstance();		// loads the "userinfo" record
		// This re-picks a server only once setAddresses has counted some; before that it does
		// nothing.
		refreshNetState();			// the APN form may have changed the transport
	}

	// ------------------------------------------------------------------ layout

	/** Screen metrics, fonts and key codes of the running canvas. */
	public static void layout(Canvas canvas) {
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// Screens narrower than 176 pixels get the small font. The small font itself is never
		// reassigned, so cell and text fonts keep the size set at class load.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, screenWidth < 176 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
		// getLineHeight and getTitleHeight both add 2 to this value.
		lineHeight = fontHeight;
		charWidth = font.charWidth('\u5b57');
		smallFontHeight = small.getHeight();
		smallFontWidth = small.charWidth('\u5b57');
		buttonHeight = fontHeight + 4;
		titleHeight = screenHeight;
		// With screenHeight 208 and fontHeight 16, the title is 18, the buttons 20 and the content
		// 170.
		contentHeight = screenHeight - getTitleHeight() - buttonHeight;
		scrollBarWidth = screenWidth < 240 ? 6 : 8;
		barWidth = charWidth;
		footerOffset = buttonHeight;

		// The table is created once per run, even when /device.ini is absent, so later layout
		// calls neither probe again nor reload it. The stream only tests that the file exists and
		// is closed before UpdateManager reads the cells.
		if (deviceCells == null && HexinMidlet.GetMidlet() != null) {
			deviceCells = new Hashtable();
			InputStream probe = HexinMidlet.GetMidlet().getClass().getResourceAsStream("/device.ini");
			if (probe != null) {
				try { probe.close(); } catch (Exception e) { }
				UpdateManager.loadDeviceCells(deviceCells);
			}
		}
		// The five directions always come from the canvas unless a cell overrides them. The keys
		// below keep their current value when no cell names them, so a later layout does not put
		// them back to the field initialisers.
		keyUp = keyCell("keyup", canvas.getKeyCode(Canvas.UP));
		keyDown = keyCell("keydown", canvas.getKeyCode(Canvas.DOWN));
		keyLeft = keyCell("keyleft", canvas.getKeyCode(Canvas.LEFT));
		keyRight = keyCell("keyright", canvas.getKeyCode(Canvas.RIGHT));
		keyFire = keyCell("keyfire", canvas.getKeyCode(Canvas.FIRE));
		keyLeftSoft = keyCell("keyleftsoft", keyLeftSoft);
		keyRightSoft = keyCell("keyrightsoft", keyRightSoft);
		keyBack = keyCell("keyback", keyBack);
		keyUpAlt = keyCell("keyupalt", keyUpAlt);
		keyDownAlt = keyCell("keydownalt", keyDownAlt);
		keyFireAlt = keyCell("keyfirealt", keyFireAlt);
		keyLeftSoftAlt = keyCell("keyleftsoftalt", keyLeftSoftAlt);
		keyRightSoftAlt = keyCell("keyrightsoftalt", keyRightSoftAlt);
		keyBackAlt = keyCell("keybackalt", keyBackAlt);
		keyPageUp = keyCell("keypageup", keyPageUp);
		keyPageDown = keyCell("keypagedown", keyPageDown);
		keyAlt = keyCell("keyalt", keyAlt);
		zoomInKey = keyCell("zoominkey", zoomInKey);
		zoomOutKey = keyCell("zoomoutkey", zoomOutKey);
		switchKey = keyCell("switchkey", switchKey);
		landmineKey = keyCell("landminekey", landmineKey);
	}

	private static int keyCell(String name, int value) {
		String cell = deviceCells == null ? null : (String) deviceCells.get(name);
		// A cell that is not a number yields key code 0.
		return cell == null ? value : parseNumber(cell);
	}

	public static Font getFont() {
		return font;
	}

	public static Font smallFont() {
		return small;
	}

	public static Font getCellFont() {
		return small;
	}

	public static Font getTextFont() {
		return small;
	}

	public static int getLineHeight() {
		return lineHeight + 2;
	}

	/** Title bar at the top of a page. */
	public static int getTitleHeight() {
		return lineHeight + 2;
	}

	public static int getTopOffset() {
		return getTitleHeight();
	}

	public static int getButtonHeight() {
		return buttonHeight;
	}

	public static int getBarHeight() {
		return buttonHeight;
	}

	public static int getFooterHeight() {
		return buttonHeight;
	}

	public static int softKeyBarHeight() {
		return buttonHeight;
	}

	public static int getBottomMargin() {
		return bottomMargin;
	}

	public static int getContentTop() {
		return getTitleHeight();
	}

	public static int getContentHeight() {
		return contentHeight;
	}

	public static int getBodyTop() {
		return getContentTop();
	}

	public static int getBodyBottom() {
		return getContentTop() + contentHeight;
	}

	/** Top of the last text line above the splash button bar. */
	public static int computeTop() {
		// With screenHeight 208, bar 20 and fontHeight 16 this gives 208 - 20 - 17 = 171.
		return screenHeight - getBarHeight() - (fontHeight + 1);
	}

	/** Decimal number, 0 when missing or malformed. */
	public static int parseNumber(String text) {
		// A null text throws inside the try and also gives 0. Surrounding blanks are trimmed and a
		// leading minus sign is accepted.
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ server addresses

	/**
	 * Reads the address text (UTF-16LE as the login reply sends it, or UTF-8),
	 * one "key=value" a line, into settings and points NetworkConnection at the first server.
	 */
	public static void setAddresses(byte[] address) {
		try {
			// A zero second byte is taken as UTF-16LE, since an ASCII first character has a zero
			// high byte. An odd trailing byte is dropped by the length / 2.
			addressText = address.length > 1 && address[1] == 0
					? PacketBuffer.readChars(address, 0, address.length / 2)
					: new String(address, "UTF-8");
		} catch (Exception e) {
			// If decoding fails, addressText and settings keep their previous contents.
			return;
		}
		settings.clear();
		int start = 0;
		while (start < addressText.length()) {
			int end = addressText.indexOf('\n', start);
			if (end < 0)
				end = addressText.length();
			// trim also removes the '\r' of "\r\n" line ends.
			String line = addressText.substring(start, end).trim();
			int eq = line.indexOf('=');
			// Lines without '=' or starting with '=' are skipped. Keys are lower-cased, and a key
			// seen twice keeps its last value.
			if (eq > 0)
				settings.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
			start = end + 1;
		}
		// A missing or malformed addcount gives 0, and then no server is selected.
		int count = parseNumber((String) settings.get("addcount"));
		NetworkConnection.serverCount = count;
		// The index the user picked wins only while it is below addcount. Addcount 3 with
		// serverIndex 5 falls back to connectfirst.
		NetworkConnection.skipCount = serverIndex >= 0 && serverIndex < count
				? serverIndex : parseNumber((String) settings.get("connectfirst"));
		if (count > 0)
			NetworkConnection.selectServer();
	}

	/** Reloads the "address" record (XOR-obfuscated, bundled fallback /address.png). */
	public static void reloadAddresses() {
		byte[] data = PacketBuffer.readRecords("address");
		// Without the record the previous addresses stay in force.
		if (data != null)
			setAddresses(NumberFormat.xorBytes(data));
	}

	/** The whole address text; ServerSelectionScreen rewrites its connectfirst entry. */
	public static String getAddressText() {
		return addressText;
	}

	// ------------------------------------------------------------------ network mode and carrier

	public static int getNetMode() {
		return netMode;
	}

	public static void setNetMode(int mode) {
		netMode = mode;
	}

	/** Receive mode of the socket reader (NetworkConnection): the net mode. */
	public static int getConnectionMode() {
		return netMode;
	}

	public static int getCarrierType() {
		return carrierType;
	}

	public static void setCarrierType(int type) {
		carrierType = type;
	}

	/** Re-picks the server's TCP or HTTP address after the transport changed. */
	public static void refreshNetState() {
		if (NetworkConnection.serverCount > 0)
			NetworkConnection.selectServer();
	}

	/** First start: the carrier/APN form (next). */
	public static void showNetChoice(Display display, Displayable next) {
		display.setCurrent(next);
	}

	/** Asks before going online; OK leads to the carrier/APN form (next), Cancel quits. */
	public static void showNetConfirm(Display display, Displayable next) {
		String text = logoInfo("networkconfirmcontent",
				"\u672c\u8f6f\u4ef6\u9700\u8981\u8fde\u63a5\u7f51\u7edc,\u53ef\u80fd\u4ea7\u751f\u6d41\u91cf\u8d39\u7528,\u662f\u5426\u7ee7\u7eed?");
		display.setCurrent(new MessageForm(display, next, appName, text).getForm());
	}

	/** Hidden diagnostic shown in the splash "about" text: net mode and server. */
	public static String currentSelection() {
		// Net mode 1 has an empty name; any mode outside 0..4, including -1, shows "-".
		return "\n" + (netMode >= 0 && netMode < NET_NAMES.length ? NET_NAMES[netMode] : "-")
				+ " " + NetworkConnection.host + ":" + NetworkConnection.port;
	}

	// ------------------------------------------------------------------ persistence

	/** Record "options": net mode, carrier, server index, real-time switch, proxy host. */
	public static void loadSettings() {
		byte[] data = PacketBuffer.readRecords("options");
		// The mere existence of the record counts as the network having been chosen.
		netChosen = data != null;
		if (data != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			// The field order and widths (4, 4, 4, 1 bytes, then a string) must match
			// saveSettings.
			netMode = PacketBuffer.readUnsigned(in, 4);
			carrierType = PacketBuffer.readUnsigned(in, 4);
			serverIndex = PacketBuffer.readUnsigned(in, 4);
			realData = PacketBuffer.readUnsigned(in, 1) != 0;
			String proxy = PacketBuffer.readString(in);
			if (proxy != null)
				proxyHost = proxy;
		}
		// This must come after serverIndex is read, because setAddresses uses it to choose the
		// first server.
		reloadAddresses();
		HexinMidlet midlet = HexinMidlet.GetMidlet();
		// A name already set for this run is not replaced by the saved account.
		if (midlet.m_strUserName == null && hasAccount()) {
			midlet.m_strUserName = UserInfo.get("name");
			midlet.m_strUserPass = UserInfo.get("pwd");
		}
	}

	public static void saveSettings() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Keep this layout in step with loadSettings.
		PacketBuffer.writeInt(out, netMode, 4);
		PacketBuffer.writeInt(out, carrierType, 4);
		PacketBuffer.writeInt(out, serverIndex, 4);
		PacketBuffer.writeInt(out, realData ? 1 : 0, 1);
		PacketBuffer.writeString(out, proxyHost == null ? "" : proxyHost);
		byte[] data = out.toByteArray();
		PacketBuffer.writeRecords("options", data, 0, data.length);
	}

	// ------------------------------------------------------------------ page-node table

	/** Record "resource" (HexinMidlet.SaveNodes layout): version, u16 n + n u32 page ids, u16 count + nodes. */
	public static void loadResources() {
		byte[] data = PacketBuffer.readRecords("resource");
		if (data == null)
			return;
		// Everything is parsed into locals first, so a short or broken record leaves the previous
		// table, ids and version in place.
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			String version = PacketBuffer.readString(in);
			int[] ids = new int[PacketBuffer.readUnsigned(in, 2)];
			for (int i = 0; i < ids.length; i++)
				ids[i] = PacketBuffer.readUnsigned(in, 4);
			Element[] nodes = new Element[PacketBuffer.readUnsigned(in, 2)];
			for (int i = 0; i < nodes.length; i++)
				nodes[i] = Element.readFrom(in);
			resourceVersion = version == null ? "" : version;
			pageIds = ids;
			elements = nodes;
			// This also pads pageIds when the record lists fewer ids than nodes.
			setNodeCount(nodes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pageIds only grows, with zeros for the new nodes: 3 ids and count 5 gives {a, b, c, 0, 0}. A
	 * smaller count never trims it.
	 */
	public static void setNodeCount(int count) {
		nodeCount = count;
		if (pageIds.length < count) {
			int[] ids = new int[count];
			System.arraycopy(pageIds, 0, ids, 0, pageIds.length);
			pageIds = ids;
		}
	}

	/** Index of the first node of the given page type (Element.order), -1 if none. */
	public static int pageForOrder(int order) {
		// Returns -1 when no table is loaded; null entries are skipped.
		for (int i = 0; elements != null && i < elements.length; i++) {
			if (elements[i] != null && elements[i].order == order)
				return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ passport and account (UserInfo)

	public static byte[] getPassport() {
		String hex = UserInfo.get("passport");
		// An empty stored passport means none. Characters are read in pairs, so an odd trailing
		// digit is dropped.
		if (hex.length() == 0)
			return null;
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	public static void savePassport(byte[] data, int offset, int length) {
		StringBuffer hex = new StringBuffer();
		for (int i = offset; i < offset + length; i++)
			hex.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
		UserInfo.getInstance().put("passport", hex.toString());
	}

	public static void clearPassport() {
		UserInfo.getInstance().put("passport", "");
	}

	/** A saved user name ("name"/"pwd" in UserInfo) to log in with. */
	public static boolean hasAccount() {
		return UserInfo.get("name").length() > 0;
	}

	public static String getImei() {
		return HexinMidlet.GetMidlet().m_strImei;
	}

	/** Appended to the login info. */
	public static String getExtraInfo() {
		return "";
	}

	// ------------------------------------------------------------------ splash menu texts

	public static void showHelp(Display display, Displayable previous) {
		showText(display, previous, "\u5e2e\u52a9",
				"\u65b9\u5411\u952e\u79fb\u52a8, \u786e\u5b9a\u952e\u8fdb\u5165, \u53f3\u8f6f\u952e\u8fd4\u56de; "
				+ "K\u7ebf\u56fe\u4e2d\u4e0a\u4e0b\u952e\u7f29\u653e, \u5de6\u53f3\u952e\u79fb\u52a8\u5149\u6807.");
	}

	public static void showAbout(Display display, Displayable previous) {
		showText(display, previous, "\u5173\u4e8e", appName + " " + HexinMidlet.GetMidlet().GetAppVer()
				+ (serverVersion != null ? "\n" + serverVersion : ""));
	}

	public static void showSupport(Display display, Displayable previous) {
		showText(display, previous, "\u5ba2\u6237\u670d\u52a1",
				"\u5982\u6709\u95ee\u9898\u8bf7\u8054\u7cfb\u5ba2\u670d." + currentSelection());
	}

	private static void showText(Display display, Displayable previous, String title, String text) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it; it then returns to previous.
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, previous);
	}

	private static String logoInfo(String tag, String fallback) {
		try {
			// A missing record makes the String constructor throw, which falls through to the
			// fallback text.
			String value = NumberFormat.extractTag(new String(PacketBuffer.readRecords("logoinfo"), "UTF-8"), tag);
			if (value != null)
				return value;
		} catch (Exception e) {
		}
		return fallback;
	}
}
