package app;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ApnSelectForm;
import unnamed.Button;
import unnamed.DualRowPanel;
import unnamed.Editor;
import unnamed.FinanceRecord;
import unnamed.ForecastChart;
import unnamed.ForecastPanel;
import unnamed.ListPanel;
import unnamed.LoginForm;
import unnamed.PagedTablePanel;
import unnamed.Rect;
import unnamed.ServerSelectionScreen;
import unnamed.TabPanel;

/**
 * The main screen: title bar, page content, soft-key bar; the pages of the node
 * tree (AppConfig.elements), the requests that fill them and the dialogs over them.
 * KLineCanvas is the concrete screen and draws the chart pages.
 *
 * How a node opens (flags and types the server's node tree follows):
 * - flags 0x08000000: an entry standing for page flags & 0xFFFF (the PGID_* pages or another node)
 * - flags & 0xFF0000 == 0x50000: a chart command (period, indicator, rights); its reply refreshes the page shown
 * - flags & 0x3800000 == 0x1000000: a chart page, K-line/minute/NAV by flags & 0x60000 (KLineCanvas)
 * - a node with children that is no data node (Element.create makes data nodes BytesRecord): a menu
 *   listed here (isKindOne: an icon grid, icons by each child's extra); data nodes list their children
 *   in a popup menu (选项)
 * - any other node is a page the server fills: its reply (table, text, menu, controls) decides what shows.
 *   A table page's node may carry a layout in its data bytes (FinanceRecord section fgid<extra>):
 *   fgmode 1 two-row table, 2 paged table, 3 bar chart (ListControl turns it into the pie chart and back);
 *   orders 5/414/415 are the Level-2 tabs.
 */
public abstract class MainCanvas extends BaseCanvas implements CommandListener
{
	// pageKind
	static final int PAGE_MENU = 0;
	static final int PAGE_CHART = 1;	// drawn by KLineCanvas
	static final int PAGE_TABLE = 2;
	static final int PAGE_TEXT = 3;
	static final int PAGE_FORM = 4;

	// pageFlags (4: a form button is pressed, cleared by TIMER_BUTTON and KLineCanvas)
	static final int PF_DATA = 1;		// a reply came since the request (HexinMidlet sets it)
	static final int PF_WAITING = 2;	// a request the user waits for is out
	static final int PF_PRESSED = 4;	// a form button is down (TIMER_BUTTON lets it up)
	private static final int PF_TIP = 8;		// a tip runs in the soft-key bar

	private static final char NO_PAGE = '\uffff';

	// text colour of a table cell by the colour index in its flag byte
	private static final int[] CELL_COLORS = {0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00, 0x00FFFF, 0xFF00FF, 0xC0C0C0, 0x8080FF};

	public static boolean initialized = false;		// SplashScreen has laid the screen out
	public static boolean ready = false;			// laid out since startHexinApp showed the screen
	public static boolean awaitingReply = false;	// a prompt or dialog over the screen waits for the user
	public static int displayOffset = 0;			// server row of the first table row (HexinMidlet clears it per packet)
	public static int scrollOffset = 0;			// pixels the tip has run in the soft-key bar
	public static int[] softKeyRect = new int[4];
	public static final int gralType = 0xFFDF;		// page id of 实时解盘 packets
	public static final int landmineType = 0xFFE0;	// page id of 信息地雷 packets
	public static boolean useSharedRow = false;	// icon grids keep their selection in ListControl.sharedRow
	public static boolean markerQRed = false;		// 前复权 marks drawn red while it is on
	public static boolean markerGRed = false;		// 后复权 marks likewise

	private static MainCanvas instance;
	private static boolean active = false;
	private static final Hashtable images = new Hashtable();
	private static final Hashtable requestedImages = new Hashtable();

	// ---- state HexinMidlet reads and writes ----
	public boolean loading = true;
	public boolean keepWaiting = false;
	public boolean pendingPush = false;			// push the page shown when the reply opens another
	public char pendingPageId = NO_PAGE;		// page asked for and not shown yet
	public PageParser parser = new PageParser();
	public char pageId;
	public char shownPageId;						// page the shown data belongs to
	public int pageFlags = PF_DATA;
	public int dataFlags;						// flags of the last reply
	public int lastDataFlags;
	public int permissionCommand;				// the last page request, sent again for sample data
	public String permissionParams = "";
	public int permissionPageId;
	public boolean forceRedraw = false;
	public ListPanel messageBox;
	public boolean barMode = false;
	public boolean pieMode = false;
	public final CurrentView currentView = new CurrentView();
	public int seriesFormat;
	public int uiStyle = 0;

	// ---- page state KLineCanvas and the charts use ----
	protected char currentPage = 0;
	protected int pageKind = PAGE_MENU;
	protected int pageMode;
	protected int subType;
	protected ListControl pageView;
	protected IndicatorChart mainChart;
	protected IndicatorChart subChart;
	protected int[] xBounds = new int[2];		// left, right of the charts
	protected int[] yBounds = new int[4];		// main chart top, bottom, sub chart top, bottom
	protected Image bufferImage;
	protected Image subBufferImage;
	protected String titleText = "";
	protected String title = "";				// title of a form
	protected String leftCommandText = "";
	protected String rightCommandText = "";
	protected boolean menuOpen;
	protected boolean helpShown;
	protected ListPanel infoPanel;
	protected boolean landmineMode;
	protected boolean landmineShown;
	protected boolean landmineLocked;
	protected boolean leftAdjusted;
	protected boolean rightAdjusted;
	protected boolean quoteMode;
	protected boolean exemplarRequested;
	protected int displayMode;
	protected String indicatorTitle;
	protected int responseFlags;
	protected Object pageData;

	// ---- a form: rows of static text and edits ----
	protected int rowCount;
	protected int selectedRow;
	protected int[] rowFlags;					// 0x1... static text, 0x2... edit, 0x3... button; edits: low byte max length,
												// 0x100 digits only, 0x200 '#' types '.', 0x400 password, 0x800 asks the server as typed
	protected char[][] cellBounds;				// x, y, width, height
	protected String[] cellTexts;				// "label\nvalue\nunit\n"
	protected char[] cellStates;				// 0: shown only (no focus), else the row takes the focus
	private Button[] buttons;					// of the button rows
	private int lookupRow;						// the edit a lookup went out for, and its text then
	private String lookupText;
	protected int focusedItem = -1;
	protected boolean editMode;
	protected boolean confirming;
	protected boolean confirmPending;
	protected boolean forceSubmit;

	private final Display display;
	private PagedListPanel textView;
	private String textTitle;
	private int textPage;
	private int pageRows;						// rows of a full table page
	private TreeMenu popup;
	private int viewShift;						// ticker line above the view
	private String noticeText;
	private String tipText;
	private String infoTitle, infoText;			// a message that came before the screen was shown
	private boolean fullScreen = true;
	// the soft keys out of full screen, by their place on the emulator (left: BACK, right: OK); the canvas shows their text
	private final Command leftCommand = new Command("", Command.BACK, 0), rightCommand = new Command("", Command.OK, 0);

	// what the server says about the view being filled (table trailer id 0x8101)
	public static final class CurrentView
	{
		public String caption;
	}

	public MainCanvas(Display display)
	{
		this.display = display;
		instance = this;
		setFullScreenMode(true);
		// The order matters: layoutSoftKeyBar reads the heights layout sets, and layoutBounds
		// reads softKeyRect.
		AppConfig.layout(this);
		layoutSoftKeyBar();
		layoutBounds();
		// The box takes the lower two thirds above the soft keys: with height 208, y = 208 - 138 =
		// 70, and with a 20-pixel bar the height is 208 - 70 - 20 - 2 = 116.
		int y = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
		int height = AppConfig.screenHeight - y - AppConfig.softKeyBarHeight() - AppConfig.bottomMargin;
		this.messageBox = new ListPanel(this, new int[] {0, y, AppConfig.screenWidth, height}, new String[] {"订购", "取消"}, "", "");
	}

	// ---- hooks of the concrete screen ----
	public abstract TableReader createPageModel();

	protected abstract String getHint();

	protected abstract String getChartParams();

	protected abstract void onItemSelected(Element element);

	public void activate()
	{
		active = true;
		if (this.infoText != null)
		{
			showDialog(this.infoTitle, this.infoText);
			this.infoText = null;
		}
	}

	public static boolean isActive()
	{
		return active;
	}

	public static boolean hasFlag(int value, int flag)
	{
		return (value & flag) == flag;
	}

	public static boolean hasFlags(int value, int mask, int flags)
	{
		return (value & mask) == flags;
	}

	// HTTP and CMWAP net modes post the packets over HTTP
	public static boolean isHttpMode()
	{
		int mode = AppConfig.getNetMode();
		return mode == 2 || mode == 3;
	}

	// CMWAP: through the carrier's proxy
	public static boolean isCmwapMode()
	{
		return AppConfig.getNetMode() == 3;
	}

	// ================================================================ painting

	public void paint(Graphics g)
	{
		if (!ready)
		{
			// On the first paint the metrics are read again from the shown canvas. The buffers
			// come last because their sizes come from yBounds.
			ready = true;
			AppConfig.layout(this);
			layoutSoftKeyBar();
			layoutBounds();
			createBuffers();
		}
		// Both bits must be set: the data flag is set on a reply that arrived while the wait was
		// still on.
		if (hasFlag(this.pageFlags, PF_DATA | PF_WAITING))
			endWaiting();
		markerQRed = this.leftAdjusted;
		markerGRed = this.rightAdjusted;
		g.setFont(AppConfig.getFont());
		g.setColor(0);
		g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		paintContent(g);
		if (Ticker.hasText())
		{
			Ticker.paint(g, 0, AppConfig.getTitleHeight(), AppConfig.screenWidth);
			HexinMidlet.setTimer(HexinMidlet.TIMER_TICKER, HexinMidlet.TICKER_PAINT);
		}
		paintSoftKeyBar(g, this.leftCommandText, this.rightCommandText);
		if (this.popup != null)
			this.popup.paint(g);
		if (this.helpShown && this.infoPanel != null)
			this.infoPanel.paint(g);
		paintNotice(g);
		// A forced redraw lasts for one paint only.
		this.forceRedraw = false;
	}

	public void paintContent(Graphics g)
	{
		switch (this.pageKind)
		{
		case PAGE_TEXT:
			paintShifted(g, this.textView, this.textTitle);
			break;
		case PAGE_FORM:
			paintForm(g);
			break;
		default:
			if (this.pageView != null)
				paintShifted(g, this.pageView, this.pageView.placeholder);
			else
				paintStatusBar(g, this.titleText);
		}
	}

	// views are laid out from y 0; with a ticker they sit one line lower, under the title bar
	private void paintShifted(Graphics g, ChartBase view, String caption)
	{
		if (view == null)
			return;
		// The translation is undone before the status bar, so the bar stays at y 0.
		g.translate(0, this.viewShift);
		view.paint(g);
		g.translate(0, -this.viewShift);
		if (this.viewShift > 0)
			paintStatusBar(g, caption);
	}

	protected void paintHeader(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, AppConfig.screenWidth, softKeyRect[1]);
		paintStatusBar(g, this.titleText);
	}

	protected void paintMessageBox(Graphics g)
	{
		if (this.messageBox != null)
			this.messageBox.paint(g);
	}

	// title bar at the top of the screen
	public static void paintStatusBar(Graphics g, String text)
	{
		int height = AppConfig.getTitleHeight();
		g.setColor(AppConfig.theme.getTitleBgColor());
		g.fillRect(0, 0, AppConfig.screenWidth, height);
		if (text != null)
		{
			g.setFont(AppConfig.getFont());
			g.setColor(AppConfig.theme.getTitleFontColor());
			g.drawString(text, AppConfig.screenWidth / 2, (height - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// soft-key bar at the bottom; a tip runs between the two labels
	public static void paintSoftKeyBar(Graphics g, String left, String right)
	{
		int[] r = softKeyRect;
		Font font = AppConfig.getFont();
		int y = r[1] + (r[3] - AppConfig.fontHeight) / 2;
		g.setFont(font);
		g.setColor(AppConfig.theme.getTitleBgColor());
		g.fillRect(r[0], r[1], r[2], r[3]);
		g.setColor(AppConfig.theme.getTitleFontColor());
		if (left != null)
			g.drawString(left, r[0] + 2, y, Graphics.TOP | Graphics.LEFT);
		if (right != null)
			g.drawString(right, r[0] + r[2] - 2, y, Graphics.TOP | Graphics.RIGHT);
		String tip = instance == null ? null : instance.tipText;
		if (tip != null)
		{
			// The tip runs in the space between the two labels, keeping 6 pixels from each.
			int x = r[0] + (left == null ? 0 : font.stringWidth(left)) + 6;
			int width = r[0] + r[2] - (right == null ? 0 : font.stringWidth(right)) - 6 - x;
			// clipRect only narrows the clip, so the clip is saved before and restored after.
			int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
			g.clipRect(x, r[1], width, r[3]);
			g.setColor(AppConfig.theme.getTipFontColor());
			// The tip enters at the right edge and moves left, repeating every width + tip width
			// pixels. With width 100 and tip 60, offsets 0 and 160 draw it at the same place.
			g.drawString(tip, x + width - scrollOffset % (width + font.stringWidth(tip)), y, Graphics.TOP | Graphics.LEFT);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	// the waiting notice in the middle of the screen
	public static void paintNotice(Graphics g)
	{
		MainCanvas ui = instance;
		// While loading, the connecting text replaces any other notice.
		String text = ui == null ? null : ui.loading ? "正在连接服务器..." : ui.noticeText;
		if (text == null)
			return;
		Font font = AppConfig.getFont();
		// A notice wider than the screen is cut to the screen width.
		int width = Math.min(font.stringWidth(text) + 8, AppConfig.screenWidth);
		int height = AppConfig.fontHeight + 6;
		int x = (AppConfig.screenWidth - width) / 2;
		int y = (AppConfig.screenHeight - height) / 2;
		g.setFont(font);
		g.setColor(AppConfig.theme.getTipBgColor());
		g.fillRect(x, y, width, height);
		g.setColor(AppConfig.theme.getTipBorderColor());
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(AppConfig.theme.getTipFontColor());
		g.drawString(text, x + width / 2, y + 3, Graphics.TOP | Graphics.HCENTER);
	}

	// what the screen lays over a view: its title and the notice
	public static void paintOverlay(Graphics g, String text)
	{
		paintStatusBar(g, text);
		paintNotice(g);
	}

	// the soft-key bar, from the screen metrics
	public static void layoutSoftKeyBar()
	{
		int height = AppConfig.softKeyBarHeight();
		softKeyRect[0] = 0;
		softKeyRect[1] = AppConfig.screenHeight - height;
		softKeyRect[2] = AppConfig.screenWidth;
		softKeyRect[3] = height;
	}

	// breaks text into lines no wider than width ("\r\n", "\r" and "\n" break too); returns the line count
	public static int wrapText(Font font, int width, String text, Vector lines)
	{
		lines.removeAllElements();
		if (text == null)
			return 0;
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		int length = text.length();
		for (int i = 0; i < length; i++)
		{
			char c = text.charAt(i);
			if (c == '\r' || c == '\n')
			{
				// "\r\n" counts as one break. Consecutive breaks keep their empty lines, and a
				// trailing break adds no empty line.
				if (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n')
					i++;
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			// width <= 0 means no wrapping. A character wider than width still goes on a line of
			// its own, since a line is never left empty.
			if (width > 0 && lineWidth + w > width && line.length() > 0)
			{
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		if (line.length() > 0)
			lines.addElement(line.toString());
		return lines.size();
	}

	// icon by id: record "<id>" (RES replies store them) or the bundled "/<id>.png"; -1 is the stand-in
	public static Image loadImage(int id)
	{
		// Only images that loaded are cached, so a missing or bad record is tried again on the
		// next call.
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image != null)
			return image;
		if (id < 0)
		{
			// At least 16 pixels; with fontHeight 16 it is 32.
			int size = Math.max(16, AppConfig.fontHeight * 2);
			image = Image.createImage(size, size);
			Graphics g = image.getGraphics();
			g.setColor(0xC0C0C0);
			g.drawRect(0, 0, size - 1, size - 1);
			g.drawLine(0, 0, size - 1, size - 1);
			g.drawLine(0, size - 1, size - 1, 0);
		}
		else
		{
			byte[] data = PacketBuffer.readRecords(String.valueOf(id));
			if (data == null)
				return null;
			try
			{
				image = Image.createImage(data, 0, data.length);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		images.put(key, image);
		return image;
	}

	// asks the server once for icons that are not here (RES kind 1 items come back)
	public void requestImages(IntList ids)
	{
		StringBuffer names = new StringBuffer("RES_IMAGE=");
		int count = 0;
		for (int i = 0; i < ids.size(); i++)
		{
			Integer key = new Integer(ids.get(i));
			// Each id is asked for at most once per run, even if no reply comes. An id listed
			// twice is sent once.
			if (requestedImages.get(key) == null)
			{
				requestedImages.put(key, key);
				names.append(ids.get(i)).append(',');
				count++;
			}
		}
		if (count > 0)
			sendRequestWith(HexinMidlet.REQUEST_RES, names.append('\n').toString(), false);
	}

	protected void setSoftKeys(String left, String right)
	{
		this.leftCommandText = left;
		this.rightCommandText = right;
		repaint();
	}

	private void showDefaultSoftKeys()
	{
		Element node = getCurrentItem();
		String left = "";
		if (this.pageKind == PAGE_MENU)
			left = "选择";
		else if (this.pageKind == PAGE_FORM)
			left = "确定";
		else if (this.pageKind != PAGE_CHART && node != null && node.charCount() > 0)
			left = "选项";
		setSoftKeys(left, this.currentPage == HexinMidlet.PGID_MAIN ? "退出" : "返回");
	}

	// ---- chart layout ----
	protected void layoutBounds()
	{
		// Example: title 18, no ticker, small font 12, soft keys at 188, lineHeight 16. Then
		// yBounds are 31, 115, 128, 171: the main chart gets two thirds of the 127 pixels left
		// after the labels.
		int top = AppConfig.getTitleHeight() + tickerHeight();
		int label = AppConfig.smallFont().getHeight() + 1;
		this.xBounds[0] = 1;
		this.xBounds[1] = AppConfig.screenWidth - 2;
		this.yBounds[0] = top + label;
		this.yBounds[3] = softKeyRect[1] - AppConfig.lineHeight - 1;
		int height = this.yBounds[3] - this.yBounds[0] - label;
		this.yBounds[1] = this.yBounds[0] + height * 2 / 3;
		this.yBounds[2] = this.yBounds[1] + label;
	}

	// off-screen images of the main and the sub chart; NAV charts use the whole height
	protected void createBuffers()
	{
		boolean whole = this.pageMode == 0x40000 || this.pageMode == 0x60000;
		int height = (whole ? this.yBounds[3] : this.yBounds[1]) - this.yBounds[0];
		// Image.createImage rejects a size below 1, which a small screen could give here.
		this.bufferImage = Image.createImage(AppConfig.screenWidth, Math.max(1, height));
		this.subBufferImage = Image.createImage(AppConfig.screenWidth, Math.max(1, this.yBounds[3] - this.yBounds[2]));
	}

	private static int tickerHeight()
	{
		return Ticker.hasText() ? AppConfig.getFont().getHeight() + 2 : 0;
	}

	protected void sizeChanged(int width, int height)
	{
		super.sizeChanged(width, height);
		AppConfig.layout(this);
		layoutSoftKeyBar();
		layoutBounds();
	}

	protected void showNotify()
	{
		// The canvas is back, so no prompt or dialog is over it any more.
		awaitingReply = false;
	}

	// ================================================================ keys and touch

	protected void keyPressed(int key)
	{
		// The order decides who takes the key: the popup, then the info box, the soft keys, Back,
		// the digits, and last the page.
		if (this.popup != null)
		{
			popupKey(key);
			return;
		}
		if (infoBoxKey(key))
			return;
		if ((key == AppConfig.keyLeftSoft || key == AppConfig.keyRightSoft) && handleSoftKey(key))
			return;
		if (key == AppConfig.keyBack || key == AppConfig.keyBackAlt)
			goBack();
		else if (handleDigitKey(key) == 0)
			handleListKey(key);
	}

	protected void keyRepeated(int key)
	{
		// Charts handle their own repeats; elsewhere only Up and Down repeat.
		if (this.pageKind != PAGE_CHART && (key == AppConfig.keyUp || key == AppConfig.keyDown))
			keyPressed(key);
	}

	protected boolean handleSoftKey(int key)
	{
		// The right soft key is always Back outside the popup and the info box.
		if (key == AppConfig.keyRightSoft)
		{
			goBack();
			return true;
		}
		switch (this.pageKind)
		{
		case PAGE_MENU:
			return this.pageView != null && handleItemKey((short) this.pageView.getSelectedRow());
		case PAGE_FORM:
			if (this.editMode)
				gotoPage((char) HexinMidlet.PGID_SAVECONFIG, false);
			else
				sendCtrl(HexinMidlet.REQUEST_CTRL_OK, this.selectedRow);
			return true;
		case PAGE_CHART:
			return false;
		}
		Element node = getCurrentItem();
		if (node == null || node.charCount() == 0)
			return false;
		// The popup lists the children of the page shown.
		this.popup = new TreeMenu(this, AppConfig.elements, this.currentPage);
		setSoftKeys("选择", "取消");
		return true;
	}

	private void popupKey(int key)
	{
		TreeMenu menu = this.popup;
		if (key == AppConfig.keyRightSoft || key == AppConfig.keyBack || key == AppConfig.keyBackAlt)
		{
			this.popup = null;
			showDefaultSoftKeys();
		}
		else if ((key == AppConfig.keyLeftSoft || key == AppConfig.keyFire) && menu.onKey(AppConfig.keyFire))
		{
			this.popup = null;
			showDefaultSoftKeys();
			gotoPage((char) menu.getSelectedId(), true);
		}
		else
			menu.onKey(key);
		repaint();
	}

	// digits 1-9 open the row of a menu or table; returns the digit taken, 0 if none
	protected int handleDigitKey(int key)
	{
		// Key 1 opens row 0. Digit 0 and digits past the row count are left to the list.
		int digit = key - Canvas.KEY_NUM0;
		if (digit < 1 || digit > 9 || this.pageView == null || digit > this.pageView.getRowCount())
			return 0;
		if (this.pageKind != PAGE_MENU && this.pageKind != PAGE_TABLE)
			return 0;
		this.pageView.setSelectedRow(digit - 1);
		handleItemKey((short) (digit - 1));
		return digit;
	}

	// keys of the page's list, text or form
	protected boolean handleListKey(int key)
	{
		switch (this.pageKind)
		{
		case PAGE_MENU:
		case PAGE_TABLE:
			return this.pageView != null && this.pageView.onKey(key);
		case PAGE_TEXT:
			if (this.textView == null)
				return false;
			int top = this.textView.topLine;
			boolean handled = this.textView.onKey(key);
			// at either end of the text: the server's previous or next part
			if (top == this.textView.topLine && !this.keepWaiting)
			{
				if (key == AppConfig.keyDown && hasFlag(this.dataFlags, HexinMidlet.TEXT_HAS_LAST_DATA))
					requestText(this.textPage + 1);
				else if (key == AppConfig.keyUp && hasFlag(this.dataFlags, HexinMidlet.TEXT_HAS_PREV_DATA) && this.textPage > 0)
					requestText(this.textPage - 1);
			}
			return handled;
		case PAGE_FORM:
			return formKey(key);
		}
		return false;
	}

	// Fire on a row: a menu opens the child node, a table asks for the row's page (the stock)
	public boolean handleItemKey(short item)
	{
		Element node = getCurrentItem();
		if (node == null || item < 0)
			return false;
		if (this.pageKind == PAGE_MENU)
		{
			if (item >= node.charCount())
				return false;
			gotoPage(node.chars[item], true);
			return true;
		}
		if (this.pageKind == PAGE_TABLE && !this.keepWaiting)
		{
			this.pendingPush = true;
			// The server counts rows from the table's start: start 20 and item 3 send row=23.
			sendRequestWith(HexinMidlet.REQUEST_KEYDOWN | this.currentPage, "row=" + (tableStart() + item) + "\r\n", true);
			return true;
		}
		return false;
	}

	// keys of the indicator help panel (KLineCanvas opens it)
	protected void helpPanelKey(int key)
	{
		if (key == AppConfig.keyUp || key == AppConfig.keyDown)
		{
			if (this.infoPanel != null)
				this.infoPanel.handleKey(key);
		}
		else if (key == AppConfig.keyFire || key == AppConfig.keyLeftSoft || key == AppConfig.keyRightSoft || key == AppConfig.keyBack)
			this.helpShown = false;
		repaint();
	}

	protected void pointerPressed(int x, int y)
	{
		// Presses on the soft-key bar wait for the release, which picks the left or the right soft
		// key by the half of the screen.
		if (y >= softKeyRect[1])
			return;
		if (this.popup != null)
			this.popup.onPress(x, y);
		else if (touchTarget() != null)
			touchTarget().onPress(x, y - this.viewShift);
	}

	protected void pointerReleased(int x, int y)
	{
		if (y >= softKeyRect[1])
			keyPressed(x < AppConfig.screenWidth / 2 ? AppConfig.keyLeftSoft : AppConfig.keyRightSoft);
		else if (this.popup != null)
			this.popup.onRelease(x, y);
		else if (touchTarget() != null)
			touchTarget().onRelease(x, y - this.viewShift);
	}

	protected void pointerDragged(int x, int y)
	{
		if (this.popup == null && touchTarget() != null)
			touchTarget().onDrag(x, y - this.viewShift);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		keyPressed(command == this.leftCommand ? AppConfig.keyLeftSoft : AppConfig.keyRightSoft);
	}

	private ChartBase touchTarget()
	{
		return this.pageKind == PAGE_TEXT ? this.textView : this.pageView;
	}

	// ================================================================ pages

	public char getCurrentIndex()
	{
		return this.currentPage;
	}

	public Element getCurrentItem()
	{
		Element[] nodes = AppConfig.elements;
		// A page index past the table gives null.
		return nodes != null && this.currentPage < nodes.length ? nodes[this.currentPage] : null;
	}

	// page id the requests carry: the page asked for, else the page shown
	public char getTargetPageId()
	{
		return this.pendingPageId != NO_PAGE ? this.pendingPageId : this.currentPage;
	}

	/**
	 * request: open the node as the user chose it (menus show at once, other pages are asked
	 * from the server and open with the reply); otherwise the page's reply is coming in and
	 * only the frame changes.
	 */
	public void gotoPage(char id, boolean request)
	{
		Element[] nodes = AppConfig.elements;
		// Ids from PGID_EXIT up are client pages and have no node.
		if (id >= HexinMidlet.PGID_EXIT)
		{
			openSpecialPage(id, request);
			return;
		}
		if (nodes == null || id >= nodes.length)
			return;
		Element node = nodes[id];
		if ((node.flags & 0x08000000) != 0)
		{
			gotoPage((char) (node.flags & 0xFFFF), request);
			return;
		}
		if ((node.flags & 0xFF0000) == 0x50000)
		{
			if (request)
				sendRequestWith(HexinMidlet.REQUEST_COMMAND | id, null, true);
			return;
		}
		if (node.charCount() > 0 && !(node instanceof BytesRecord) && kindOf(node) != PAGE_CHART)
		{
			// Only a move to a different page is pushed, so reopening a menu does not stack it
			// twice.
			if (request && id != this.currentPage)
				pushPage();
			showPage(id, PAGE_MENU);
			showMenu(node);
			return;
		}
		if (request)
		{
			// tabs of one group replace each other
			this.pendingPush = id != this.currentPage && !(this.pageView instanceof TabPanel);
			requestPage(id);
			return;
		}
		showPage(id, kindOf(node));
	}

	private static int kindOf(Element node)
	{
		return (node.flags & 0x3800000) == 0x1000000 ? PAGE_CHART : PAGE_TABLE;
	}

	// the frame of a page; its content comes with showMenu or the reply
	private void showPage(char id, int kind)
	{
		Element node = AppConfig.elements[id];
		this.currentPage = id;
		this.pageId = id;
		this.shownPageId = id;
		// A reply for another page leaves the pending request in place.
		if (this.pendingPageId == id)
			this.pendingPageId = NO_PAGE;
		this.pageKind = kind;
		this.parser = new PageParser();
		// The parser starts at the current depth of the page stack.
		this.parser.level = (char) HexinMidlet.GetMidlet().m_sStackIndex;
		this.titleText = node.text != null && node.text.length() > 0 ? node.text : node.name;
		this.pageView = null;
		this.textView = null;
		this.popup = null;
		this.pageData = null;
		this.editMode = false;
		this.barMode = false;
		this.pieMode = false;
		HexinMidlet.GetMidlet().isShowGral = HexinMidlet.GetMidlet().isShowLandmine = false;	// the info box stays with its page
		// The ticker may have come or gone since the last page.
		this.viewShift = tickerHeight();
		useSharedRow = false;
		showDefaultSoftKeys();
		if (kind == PAGE_CHART)
			onItemSelected(node);
		if (kind == PAGE_CHART || kind == PAGE_TABLE)
			HexinMidlet.SetRealtimeTimer();
		repaint();
	}

	// a list of the node's children, or an icon grid of them
	private void showMenu(Element node)
	{
		int count = node.charCount();
		String[][] rows = new String[count][1];
		int[] icons = new int[count];
		for (int i = 0; i < count; i++)
		{
			Element child = AppConfig.elements[node.chars[i]];
			rows[i][0] = child.name == null ? "" : child.name;
			icons[i] = child.extra;
		}
		ListControl view = new ListControl(0, 0, softKeyRect[1] - this.viewShift, AppConfig.screenWidth);
		view.setPlaceholder(this.titleText);
		view.setData(rows, null);
		if (node.isKindOne() && count > 0)
		{
			view.setImageIds(icons);
			// A first icon that is here shows the grid; otherwise a list is shown and every
			// missing icon is asked for.
			if (loadImage(icons[0]) != null)
			{
				useSharedRow = true;
				view.initGrid(false, this);
			}
			else
			{
				// a list until the icons have come
				IntList missing = new IntList();
				for (int i = 0; i < count; i++)
				{
					if (loadImage(icons[i]) == null)
						missing.push(icons[i]);
				}
				requestImages(missing);
			}
		}
		this.pageView = view;
		repaint();	// showPage's paint may have run before the list was here
	}

	private void requestPage(char id)
	{
		this.pendingPageId = id;
		this.textPage = 0;
		// Kept so the same page request can be sent again.
		this.permissionCommand = HexinMidlet.REQUEST_COMMAND | id;
		this.permissionParams = "";
		this.permissionPageId = id;
		HexinMidlet.currentGralItem = -1;	// a 实时解盘 page opened anew shows its newest item
		sendRequestWith(this.permissionCommand, null, true);
	}

	private void requestText(int page)
	{
		this.textPage = page;
		sendRequestWith(HexinMidlet.REQUEST_COMMAND | this.currentPage, "page=" + page + "\r\n", true);
	}

	public void pushPage()
	{
		HexinMidlet.GetMidlet().Push(this.currentPage, this.shownPageId, this.parser, this.parser.level, this.pageFlags, this.dataFlags);
	}

	// Back: gives up a request, leaves a local form, or reopens the page under this one
	public void goBack()
	{
		if (this.keepWaiting)
		{
			cancelRequest(AppConfig.keyBack);
			return;
		}
		char id = this.currentPage;
		if (this.pageKind != PAGE_FORM || !this.editMode)
		{
			id = HexinMidlet.GetMidlet().Pop();
			// Pop giving back the page shown means nothing is under it, so Back asks to exit.
			if (id == this.currentPage)
			{
				gotoPage((char) HexinMidlet.PGID_EXIT, true);
				return;
			}
		}
		// The frame opens at once; a page that is not a menu is then asked for again.
		gotoPage(id, false);
		if (this.pageKind != PAGE_MENU)
			requestPage(id);
	}

	// the pages the client handles itself; request asks first where the step can't be undone
	private void openSpecialPage(char id, boolean request)
	{
		HexinMidlet midlet = HexinMidlet.GetMidlet();
		switch (id)
		{
		case HexinMidlet.PGID_EXIT:
			if (request)
				prompt(id, "退出", "确定要退出程序吗?");
			else
				midlet.exit();
			break;
		case HexinMidlet.PGID_FULLSCREEN:
			this.fullScreen = !this.fullScreen;
			setFullScreenMode(this.fullScreen);
			// The listener is set on every switch so the two commands reach commandAction when
			// they are added.
			setCommandListener(this);
			if (this.fullScreen)
			{
				removeCommand(this.leftCommand);
				removeCommand(this.rightCommand);
			}
			else
			{
				addCommand(this.leftCommand);
				addCommand(this.rightCommand);
			}
			break;
		case HexinMidlet.PGID_REALTIEMSWITCH:
			AppConfig.realData = !AppConfig.realData;
			AppConfig.saveSettings();
			showDialog("行情服务", AppConfig.realData ? "实时行情刷新已打开" : "实时行情刷新已关闭");
			break;
		case HexinMidlet.PGID_CONNECT:
		case HexinMidlet.PGID_CONN:
			if (request)
				prompt(id, "连接", "确定要重新连接服务器吗?");
			else
				midlet.ReConnect();
			break;
		case HexinMidlet.PGID_LOGIN:
			new LoginForm(this.display, this.display.getCurrent()).showDialog(this.infoText);	// a refusal before the screen was shown
			this.infoText = null;
			break;
		case HexinMidlet.PGID_NET_NET:
		case HexinMidlet.PGID_NET_WAP:
		case HexinMidlet.PGID_NET_WAP_PROXY:
			// NET maps to mode 0, WAP to 2 and WAP_PROXY to 3. It is only saved here and takes
			// effect on the next connection.
			AppConfig.setNetMode(id == HexinMidlet.PGID_NET_NET ? 0 : id == HexinMidlet.PGID_NET_WAP ? 2 : 3);
			AppConfig.saveSettings();
			showDialog("设置网络", "联网方式已保存,重新连接后生效");
			break;
		case HexinMidlet.PGID_CHOOSENET:
			new ApnSelectForm(this.display, this)
			{
				public void onFinish(boolean isOk)
				{
				}
			}.showDialog();
			break;
		case HexinMidlet.PGID_CHOOSESERVER:
			new ServerSelectionScreen(this.display, this)
			{
			}.showServerList();
			break;
		case HexinMidlet.PGID_SETKEY:
			if (request)
				prompt(id, "设置按键", "恢复本机默认的按键设置?");
			else
			{
				// This reads the canvas keys and /device.ini again.
				AppConfig.layout(this);
				showDialog("设置按键", "已恢复默认按键");
			}
			break;
		case HexinMidlet.PGID_RESTORE:
			if (request)
				prompt(id, "恢复", "恢复默认的系统配置和指标参数?");
			else
			{
				// The records are deleted only; the values in memory stay until the next start.
				PacketBuffer.deleteStores("options");
				PacketBuffer.deleteStores("tech");
				showDialog("恢复", "已恢复默认配置,重新启动后生效");
			}
			break;
		case HexinMidlet.PGID_SAVEACCOUNT:
			if (midlet.m_strUserName == null || midlet.m_strUserName.length() == 0)
				showDialog("保存用户登录信息", "没有可保存的用户信息");
			else
			{
				UserInfo.getInstance().put("name", midlet.m_strUserName);
				UserInfo.getInstance().put("pwd", midlet.m_strUserPass == null ? "" : midlet.m_strUserPass);
				showDialog("保存用户登录信息", "用户登录信息已保存");
			}
			break;
		}
	}

	// OK opens the page again with request false
	private void prompt(char id, String title, String text)
	{
		awaitingReply = true;
		this.display.setCurrent(new KeyCommand(this, this.display, this, title, text, id).getForm());
	}

	// ================================================================ requests

	/**
	 * Packet: HexinMidlet's header, the crypto prefix of an encrypted page, then the
	 * params as one string ("key=value\r\n" lines). wait: the user waits for the reply.
	 */
	public void sendRequestWith(int command, String params, boolean wait)
	{
		HexinMidlet midlet = HexinMidlet.GetMidlet();
		PacketBuffer packet = midlet.GetRequestStream(command);
		// The crypto prefix has to come between the header and the params.
		midlet.WriteRandomData(packet);
		PacketBuffer.writeString(packet, params == null ? "" : params);
		if (wait)
		{
			// before the send: the reply may be taken before send returns
			showWaiting("正在请求数据...", true);
			HexinMidlet.SetSessionTimer(HexinMidlet.SESSION_SHORTTIME);
		}
		// A failed send ends the wait only if this call started one.
		if (!packet.send(NetConfig.connection) && wait)
			endWaiting();
	}

	// a request nobody waits for; held back while one is out, whose reply its sequence number would drop
	public void sendCommand(int command, String params)
	{
		// Icon requests (REQUEST_RES) go out even while a reply is awaited.
		if (!this.keepWaiting || hasFlags(command, HexinMidlet.REQUEST_MASK, HexinMidlet.REQUEST_RES))
			sendRequestWith(command, params, false);
	}

	public boolean isRealtimePage(char id)
	{
		return id == this.currentPage && (this.pageKind == PAGE_CHART || this.pageKind == PAGE_TABLE) && !this.editMode;
	}

	public void requestRealtime()
	{
		if (isRealtimePage(this.currentPage))
			sendCommand(HexinMidlet.REQUEST_REALTIME | this.currentPage, getRealtimeParams());
	}

	// a table asks for the rows shown, a chart for the data after its data id
	public String getRealtimeParams()
	{
		if (this.pageKind == PAGE_TABLE)
			return tableParams(tableStart());
		return getChartParams();
	}

	public void cancelRequest(int key)
	{
		endWaiting();
		this.pendingPageId = NO_PAGE;
		this.pendingPush = false;
		repaint();
	}

	private void endWaiting()
	{
		this.noticeText = null;
		this.keepWaiting = false;
		// The data flag is set with the wait cleared, so paint does not end the wait again.
		this.pageFlags = (this.pageFlags & ~PF_WAITING) | PF_DATA;
		HexinMidlet.Cancel(HexinMidlet.TIMER_SESSION);
	}

	// ================================================================ text pages and dialogs

	public void showText(int flags, char pageId, String title, String text)
	{
		endWaiting();
		// Only a static text opens a page; every other kind drops the pending page id.
		if ((flags & HexinMidlet.DATATYPE_EXT_MASK) != HexinMidlet.TEXT_STATIC)
			this.pendingPageId = NO_PAGE;	// no page opens for these
		switch (flags & HexinMidlet.DATATYPE_EXT_MASK)
		{
		case HexinMidlet.TEXT_DLG:
			showDialog(title, text);
			return;
		case HexinMidlet.TEXT_TIP:
			// A tip without text shows its title.
			this.tipText = text != null ? text : title;
			this.pageFlags |= PF_TIP;
			scrollOffset = 0;
			HexinMidlet.setTimer(HexinMidlet.TIMER_TIP, HexinMidlet.TIP_PAINT);
			repaint();
			return;
		case HexinMidlet.TEXT_SMS:
			// text: the number, optionally "?body=..."
			try
			{
				// platformRequest throws when the device cannot take the request; that failure is
				// caught here.
				HexinMidlet.GetMidlet().platformRequest("sms:" + text);
			}
			catch (Exception e)
			{
				showDialog("信息提示", "无法发送短信,请确认操作或者联系客户服务！");
			}
			return;
		case HexinMidlet.TEXT_HTTP:
			HexinMidlet.GetMidlet().GotoURL(text);
			return;
		case HexinMidlet.TEXT_TEL:
			new DialThread(this, text).start();
			return;
		}
		this.pageKind = PAGE_TEXT;
		this.pageView = null;
		// The title falls back to the page title and is never empty.
		this.textTitle = title != null && title.length() > 0 ? title : this.titleText;
		if (this.textTitle == null || this.textTitle.length() == 0)
			this.textTitle = " ";
		this.viewShift = tickerHeight();
		PagedListPanel view = new PagedListPanel(0, 0, softKeyRect[1] - this.viewShift, AppConfig.screenWidth);
		view.setTitle(this.textTitle);
		view.append(text != null ? text : "");
		this.textView = view;
		showDefaultSoftKeys();
		repaint();
	}

	// a message over the screen; before the screen is shown, over the splash
	public void showDialog(String title, String text)
	{
		if (!active)
		{
			Alert alert = new Alert(title, text, null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			Displayable current = this.display.getCurrent();
			// Display.setCurrent(Alert, Displayable) throws on a null next screen, hence the
			// branch.
			if (current != null)
				this.display.setCurrent(alert, current);
			else
				this.display.setCurrent(alert);
			return;
		}
		awaitingReply = true;
		this.display.setCurrent(new ReturnCommand(this, title, text));
	}

	// a message that waits for the screen if it is not shown yet (login replies)
	public void showInfo(String title, String text)
	{
		if (active)
		{
			showDialog(title, text);
			return;
		}
		// Only the last message waits; activate shows it.
		this.infoTitle = title;
		this.infoText = text;
	}

	public void showWaiting(String text, boolean wait)
	{
		this.noticeText = text;
		if (wait)
		{
			this.keepWaiting = true;
			// The wait bit is set and the data bit cleared; a reply sets the data bit again and
			// the next paint ends the wait.
			this.pageFlags = (this.pageFlags | PF_WAITING) & ~PF_DATA;
		}
		repaint();
	}

	public static void resetInfoState()
	{
		scrollOffset = 0;
		HexinMidlet.Cancel(HexinMidlet.TIMER_TIP);
		if (instance != null)
			instance.tipText = null;
	}

	// 信息地雷 of the index-th marked date; the reply comes as a landmineType packet
	protected void showLandmineInfo(int index)
	{
		this.landmineMode = true;
		sendRequestWith(HexinMidlet.REQUEST_COMMAND | landmineType, "index=" + index + "\r\n" + getChartParams(), false);
	}

	// 实时解盘 / 信息地雷 box over the page: Left/Right ask for the previous/next item, Up/Down scroll it, other keys close it
	private boolean infoBoxKey(int key)
	{
		HexinMidlet midlet = HexinMidlet.GetMidlet();
		if (midlet.gralInofBox == null || !(midlet.isShowGral || midlet.isShowLandmine))
			return false;
		if (key == AppConfig.keyLeft || key == AppConfig.keyRight)
		{
			int step = key == AppConfig.keyLeft ? -1 : 1;
			// Items run from 1 to the item count. A step past either end does nothing.
			if (midlet.isShowGral && HexinMidlet.currentGralItem + step >= 1 && HexinMidlet.currentGralItem + step <= HexinMidlet.itemCount)
			{
				HexinMidlet.currentGralItem += step;
				sendRequestWith(HexinMidlet.REQUEST_COMMAND | gralType, "index=" + HexinMidlet.currentGralItem + "\r\n", false);
			}
			else if (midlet.isShowLandmine && HexinMidlet.currentLandmineItem + step >= 1 && HexinMidlet.currentLandmineItem + step <= HexinMidlet.landmineItemCount)
			{
				HexinMidlet.currentLandmineItem += step;
				// Landmine items are counted from the end: count 5 and item 2 ask for index 3.
				showLandmineInfo(HexinMidlet.landmineItemCount - HexinMidlet.currentLandmineItem);
			}
		}
		else if (key == AppConfig.keyUp || key == AppConfig.keyDown)
			midlet.gralInofBox.handleKey(key);
		else
		{
			midlet.isShowGral = midlet.isShowLandmine = false;
			repaint();
		}
		// While the box is shown it takes every key.
		return true;
	}

	// help text of one indicator id from record (or bundled resource) name, as <id>text</id>
	protected String loadHelpText(int id, String name) throws UnsupportedEncodingException
	{
		byte[] data = PacketBuffer.readRecords(name);
		String text = data == null ? null : NumberFormat.extractTag(new String(data, "UTF-8"), String.valueOf(id));
		// A missing record or a missing id shows the default text.
		return text != null ? text : "暂无说明信息";
	}

	// ================================================================ tables

	/**
	 * A "tb" table into the page's view (KLineCanvas takes the "cv" series itself).
	 * A reply for the page shown (more rows, real-time) refills its view.
	 */
	public void applyResponse(int flags, char pageId, TableReader data)
	{
		endWaiting();
		// Only kind 1 (a "tb" table) is taken here.
		if (data.getKind() != 1)
			return;
		int rows = data.getRowCount();
		int columns = data.getColumnCount();
		String[][] cells = new String[rows][columns];
		int[][] colors = new int[rows][columns];
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				String text = data.cellText[i][j];
				int color = data.cellColors[i][j];
				cells[i][j] = text == null ? "--" : text;
				// A colour index past the table shows white.
				colors[i][j] = color < CELL_COLORS.length ? CELL_COLORS[color] : 0xFFFFFF;
			}
		}
		// The view is reused for more rows of the page shown, so its selection and scroll stay.
		// Any other reply gets a new view.
		if (this.pageView == null || this.pageKind != PAGE_TABLE || pageId != this.currentPage)
		{
			this.pageKind = PAGE_TABLE;
			this.textView = null;
			this.viewShift = tickerHeight();
			this.pageView = createTableView(data);
			showDefaultSoftKeys();
		}
		this.pageData = data;
		displayOffset = data.getStartRow();
		String caption = this.currentView.caption;
		// The caption applies to one reply only.
		this.currentView.caption = null;
		this.pageView.setPlaceholder(caption != null ? caption : this.titleText);
		this.pageView.setData(cells, colors);
	}

	private ListControl createTableView(TableReader data)
	{
		int bottom = softKeyRect[1] - this.viewShift;
		int width = AppConfig.screenWidth;
		Element node = getCurrentItem();
		String[] names = data instanceof StockData ? ((StockData) data).getColumnNames() : null;
		// Column names decide first, before the node order and the layout bytes.
		if (hasName(names, "mgsy"))
			return new ForecastChart(0, 0, bottom, width);
		if (hasName(names, "zhpj_new"))
			return new ForecastPanel(0, 0, bottom, width);
		if (node != null && (node.order == 5 || node.order == 414 || node.order == 415))
		{
			TabPanel tabs = new TabPanel(0, 0, bottom, width);
			tabs.setContent(node.order == 415 ? new Editor(0, 0, bottom, width) : new ListControl(0, 0, bottom, width));
			tabs.selectTabByCode(node);
			return tabs;
		}
		FinanceRecord layout = null;
		if (node instanceof BytesRecord && ((BytesRecord) node).data != null)
		{
			try
			{
				// A layout that fails to parse leaves a plain list.
				layout = FinanceRecord.parseRecord(((BytesRecord) node).data, node.extra);
			}
			catch (Exception e)
			{
			}
		}
		ListControl view;
		int mode = layout == null ? 0 : layout.mode;
		if (mode == 1)
			view = new DualRowPanel(0, 0, bottom, width);
		else if (mode == 2)
			view = new PagedTablePanel(0, 0, bottom, width);
		else
		{
			view = new ListControl(0, 0, bottom, width);
			view.setHeaderRow(data.getColumnCount() > 2);	// the first column stays, Left/Right scroll the others
			view.setPageMode(mode == 3);	// bar chart: Up turns it into the pie chart, Down back (the arrows they draw)
		}
		this.barMode = mode == 3;
		view.setListener(layout);
		return view;
	}

	private static boolean hasName(String[] names, String name)
	{
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (name.equals(names[i]))
				return true;
		}
		return false;
	}

	private int tableStart()
	{
		return this.pageData instanceof TableReader ? ((TableReader) this.pageData).getStartRow() : 0;
	}

	private int tableRows()
	{
		return this.pageData instanceof TableReader ? ((TableReader) this.pageData).getRowCount() : 0;
	}

	public boolean canScrollUp()
	{
		return this.pageKind == PAGE_TABLE && hasFlag(this.dataFlags, HexinMidlet.TABLE_HAS_PREV_DATA);
	}

	public boolean canScrollDown()
	{
		return this.pageKind == PAGE_TABLE && hasFlag(this.dataFlags, HexinMidlet.TABLE_HAS_LAST_DATA);
	}

	// the rows before the table: true if they were asked for
	public boolean scrollUp()
	{
		if (!canScrollUp() || this.keepWaiting)
			return false;
		// Steps back one page: start 40, pageRows 20 and 15 rows shown ask from 20, never below 0.
		sendRequestWith(HexinMidlet.REQUEST_COMMAND | this.currentPage, tableParams(Math.max(0, tableStart() - Math.max(this.pageRows, tableRows()))), true);
		return true;
	}

	// the rows after the table: true if they were asked for
	public boolean scrollDown()
	{
		if (!canScrollDown() || this.keepWaiting)
			return false;
		// A table with rows after it is a full page, so its size is kept for scrolling back.
		this.pageRows = tableRows();	// a page with rows after it is a full one
		sendRequestWith(HexinMidlet.REQUEST_COMMAND | this.currentPage, tableParams(tableStart() + this.pageRows), true);
		return true;
	}

	// rows from start; offset: the first scrolled column, which the reply gives back (trailer 0x8200)
	private String tableParams(int start)
	{
		return "start=" + start + "\r\noffset=" + (this.pageView == null ? 0 : this.pageView.scrollColumn) + "\r\n";
	}

	// ================================================================ forms (controls)

	/**
	 * A CTRL reply: string title, u16 row count, then per row u32 flags (rowFlags), u16 state (cellStates)
	 * and string "label\nvalue\nunit\n" (cellTexts). The rows are laid out here, one under the other.
	 * A reply for the form shown (a lookup as a code is typed) keeps the focus.
	 */
	public void processControls(char pageId, InputStream in)
	{
		endWaiting();
		boolean same = pageId == this.currentPage && this.pageKind == PAGE_FORM && !this.editMode;
		// Computed before the rows are replaced: if the edit changed while the lookup was out, the
		// newer text is kept.
		String typed = same && this.lookupText != null && !this.cellTexts[this.lookupRow].equals(this.lookupText) ? this.cellTexts[this.lookupRow] : null;
		this.lookupText = null;
		// showPage runs only for a different page; it resets the views and soft keys.
		if (pageId != this.currentPage && AppConfig.elements != null && pageId < AppConfig.elements.length)
			showPage(pageId, PAGE_FORM);
		this.pageKind = PAGE_FORM;
		this.textView = null;
		this.pageView = null;
		String text = PacketBuffer.readString(in);
		this.title = text != null ? text : this.titleText;
		this.rowCount = PacketBuffer.readUnsigned(in, 2);
		this.rowFlags = new int[this.rowCount];
		this.cellBounds = new char[this.rowCount][4];
		this.cellTexts = new String[this.rowCount];
		this.cellStates = new char[this.rowCount];
		this.buttons = new Button[this.rowCount];
		// Rows start 4 pixels under the title bar and keep 4 pixels between them.
		int y = AppConfig.getTitleHeight() + 4;
		for (int i = 0; i < this.rowCount; i++)
		{
			this.rowFlags[i] = PacketBuffer.readUnsigned(in, 4);
			this.cellStates[i] = (char) PacketBuffer.readUnsigned(in, 2);
			text = PacketBuffer.readString(in);
			this.cellTexts[i] = text != null ? text : "";
			int width = AppConfig.screenWidth - 8;
			int height = AppConfig.lineHeight;
			int x = 4;
			if (isButton(i))
			{
				height = AppConfig.buttonHeight;
				// A button is its label plus 16 pixels, at least a third of the screen and at most
				// the row width.
				width = Math.min(width, Math.max(AppConfig.screenWidth / 3, AppConfig.getFont().stringWidth(line(this.cellTexts[i], 0)) + 16));
				x = (AppConfig.screenWidth - width) / 2;
				// Rect takes x, y, width, height here as DialogCanvas gives them
				this.buttons[i] = new Button(new Rect(x, y, width, height), i);
				this.buttons[i].setLabel(line(this.cellTexts[i], 0));
			}
			// Kept as char, so coordinates must lie within 0..65535.
			this.cellBounds[i][0] = (char) x;
			this.cellBounds[i][1] = (char) y;
			this.cellBounds[i][2] = (char) width;
			this.cellBounds[i][3] = (char) height;
			y += height + 4;
		}
		if (!same)
			this.selectedRow = -1;
		else if (typed != null)
			this.cellTexts[this.lookupRow] = typed;	// typed after the lookup went out
		// A new form or lookup reply lets any pressed button up.
		this.pageFlags &= ~PF_PRESSED;
		updateButtons();
	}

	// focus on the first row that takes it, and the form's soft keys, after the rows are set
	protected void updateButtons()
	{
		this.viewShift = tickerHeight();
		// The focus stays where it is while that row still takes it.
		if (!isFocusable(this.selectedRow))
		{
			this.selectedRow = -1;
			for (int i = 0; i < this.rowCount; i++)
			{
				if (isFocusable(i))
				{
					this.selectedRow = i;
					break;
				}
			}
		}
		showDefaultSoftKeys();
	}

	// row whose label is the node's name, -1 if none
	protected int findRowNamed(Element node)
	{
		if (node == null || node.name == null || node.name.length() == 0)
			return -1;
		for (int i = 0; this.cellTexts != null && i < this.rowCount; i++)
		{
			// The label only has to start with the node's name.
			if (this.cellTexts[i] != null && this.cellTexts[i].startsWith(node.name))
				return i;
		}
		return -1;
	}

	// the value of "label\nvalue\nunit\n"
	protected String extractMiddleLine(String text)
	{
		return line(text, 1);
	}

	// the index-th line of text, "" past its end
	private static String line(String text, int index)
	{
		int start = 0;
		for (int i = 0; i < index; i++)
		{
			// line("a\nb\nc\n", 1) gives "b"; line("a", 2) gives "".
			start = text.indexOf('\n', start) + 1;
			if (start == 0)
				return "";
		}
		int end = text.indexOf('\n', start);
		return end < 0 ? text.substring(start) : text.substring(start, end);
	}

	private boolean isEdit(int row)
	{
		// The top nibble of the row flags holds the row type.
		return row >= 0 && row < this.rowCount && this.rowFlags != null && (this.rowFlags[row] & 0xF0000000) == 0x20000000;
	}

	private boolean isButton(int row)
	{
		return row >= 0 && row < this.rowCount && this.rowFlags != null && (this.rowFlags[row] & 0xF0000000) == 0x30000000;
	}

	private boolean isFocusable(int row)
	{
		// Edits and buttons with state 0 are shown but skipped by the focus.
		return (isEdit(row) || isButton(row)) && this.cellStates[row] != 0;
	}

	// the value of every edit, one "row=value" line each
	private String formValues()
	{
		StringBuffer params = new StringBuffer();
		for (int i = 0; i < this.rowCount; i++)
		{
			if (isEdit(i))
				params.append(i).append('=').append(extractMiddleLine(this.cellTexts[i])).append("\r\n");
		}
		return params.toString();
	}

	// the button's id (its row; the focused row for CTRL_OK) and the value of every edit
	public void sendCtrl(int request, int ctrlId)
	{
		sendRequestWith(request | this.currentPage, "ctrlid=" + ctrlId + "\r\n" + formValues(), true);
	}

	// the form as typed, for a lookup by the focused edit; not while a reply is waited for, which it would drop
	public void sendEditRequest()
	{
		if (this.pageKind == PAGE_FORM && isEdit(this.selectedRow) && !this.keepWaiting)
		{
			this.lookupRow = this.selectedRow;
			this.lookupText = this.cellTexts[this.selectedRow];
			sendRequestWith(HexinMidlet.REQUEST_CTRL | this.currentPage, "editid=" + this.selectedRow + "\r\n" + formValues(), false);
		}
	}

	/**
	 * Up/Down move the focus over the edits and buttons; Fire presses a button, whose request goes
	 * when the control timer runs out; digits type into an edit, other printable keys into a text edit
	 * (no 0x100), # a point where 0x200 allows it, * takes the last character back.
	 */
	private boolean formKey(int key)
	{
		if (key == AppConfig.keyUp || key == AppConfig.keyDown)
		{
			int step = key == AppConfig.keyUp ? -1 : 1;
			// With no focusable row in that direction the focus stays.
			for (int i = this.selectedRow + step; i >= 0 && i < this.rowCount; i += step)
			{
				if (isFocusable(i))
				{
					this.selectedRow = i;
					break;
				}
			}
			repaint();
			return true;
		}
		int row = this.selectedRow;
		if (isButton(row))
		{
			// A second Fire while the button is down, or while a reply is awaited, is ignored; the
			// request goes when the control timer runs out.
			if (key != AppConfig.keyFire || hasFlag(this.pageFlags, PF_PRESSED) || this.keepWaiting)
				return false;
			this.buttons[row].onKey(key);
			this.pageFlags |= PF_PRESSED;
			HexinMidlet.SetButtonTimer();
			HexinMidlet.SetCtrlTimer(row);
			repaint();
			return true;
		}
		if (!isEdit(row))
			return false;
		int flags = this.rowFlags[row];
		String text = this.cellTexts[row];
		String value = extractMiddleLine(text);
		if (key == Canvas.KEY_STAR)
		{
			if (value.length() == 0)
				return true;
			// the local form keeps a number in every edit
			value = value.length() > 1 || !this.editMode ? value.substring(0, value.length() - 1) : "0";
		}
		else if ((key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) || (key == Canvas.KEY_POUND && (flags & 0x200) != 0)
				|| (key > ' ' && key < 0x7F && (flags & 0x100) == 0))
		{
			// In the local form the first key replaces a lone "0".
			if (this.editMode && value.equals("0"))
				value = "";
			// The low byte caps the length, so a row with 0 takes no typing; only one point is
			// allowed.
			if (value.length() >= (flags & 0xFF) || (key == Canvas.KEY_POUND && (flags & 0x200) != 0 && value.indexOf('.') >= 0))
				return true;
			value += key == Canvas.KEY_POUND && (flags & 0x200) != 0 ? '.' : (char) key;
		}
		else
			return false;
		int start = text.indexOf('\n') + 1;
		int end = start == 0 ? -1 : text.indexOf('\n', start);
		// The value line is replaced in place: "Qty\n12\nlot\n" with '3' typed gives
		// "Qty\n123\nlot\n". A text with no newline gets one added.
		this.cellTexts[row] = (start == 0 ? text + "\n" : text.substring(0, start)) + value + (end < 0 ? "\n" : text.substring(end));
		// 0x800 edits start the edit-request timer on every change.
		if ((flags & 0x800) != 0)
			HexinMidlet.SetEditRequestTimer();
		repaint();
		return true;
	}

	// static text, edits (label, box, unit) and buttons; the form moves up to keep the focused row above the soft keys
	private void paintForm(Graphics g)
	{
		Font font = AppConfig.getFont();
		SkinColors skin = AppConfig.theme;
		g.setFont(font);
		int labelWidth = 0;
		for (int i = 0; i < this.rowCount; i++)
		{
			if (isEdit(i))
				labelWidth = Math.max(labelWidth, font.stringWidth(line(this.cellTexts[i], 0)) + 2);
		}
		int shift = this.viewShift;
		if (this.selectedRow >= 0 && this.cellBounds != null)
			shift -= Math.max(0, this.cellBounds[this.selectedRow][1] + this.cellBounds[this.selectedRow][3] + this.viewShift + 2 - softKeyRect[1]);
		g.translate(0, shift);
		for (int i = 0; i < this.rowCount; i++)
		{
			String text = this.cellTexts[i];
			if (text == null || this.cellBounds == null)
				continue;
			int x = this.cellBounds[i][0];
			int y = this.cellBounds[i][1];
			int width = this.cellBounds[i][2];
			int height = this.cellBounds[i][3];
			boolean focused = i == this.selectedRow;
			String label = line(text, 0);
			if (isButton(i))
			{
				// Buttons are drawn released again unless one is pressed.
				if (!hasFlag(this.pageFlags, PF_PRESSED))
					this.buttons[i].onRelease(x, y);
				if (focused)
				{
					g.setColor(skin.getEditBorderFocusColor());
					g.drawRect(x - 2, y - 2, width + 3, height + 3);
				}
				this.buttons[i].paint(g);
				continue;
			}
			if (!isEdit(i))
			{
				g.setColor(skin.getStaticFontColor());
				g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
				continue;
			}
			String value = line(text, 1);
			String unit = line(text, 2);
			if ((this.rowFlags[i] & 0x400) != 0)
				value = "********************".substring(0, Math.min(20, value.length()));
			int boxWidth = width - labelWidth - font.stringWidth(unit) - 2;
			boolean readOnly = this.cellStates[i] == 0;
			g.setColor(skin.getEditLabelColor());
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
			if (readOnly)
				g.setColor(skin.getEditReadOnlyBgColor());
			else
				g.setColor(focused ? skin.getEditBgFocusColor() : skin.getEditBgColor());
			g.fillRect(x + labelWidth, y, boxWidth, height);
			g.setColor(focused ? skin.getEditBorderFocusColor() : skin.getEditBorderColor());
			g.drawRect(x + labelWidth, y, boxWidth, height);
			g.setColor(skin.getEditFontColor());
			g.drawString(value, x + labelWidth + 2, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(skin.getEditUnitColor());
			g.drawString(unit, x + width, y, Graphics.TOP | Graphics.RIGHT);
		}
		g.translate(0, -shift);
		// The title bar is painted last, so rows moved up slide under it.
		paintStatusBar(g, this.title);
	}
}
