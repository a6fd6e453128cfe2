package app;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/** Server-defined forms: trading login, order form with its lookup, order list, refusal. */
public class TradingFormTest extends AppHarness {
	/**
	 * Collects the server's log; tests search it for the requests the client actually sent.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	@BeforeClass
	public static void start() throws Exception {
		// Autoflush is on, so each log line is in the buffer by the time logText() reads it.
		server.setLog(new PrintStream(log, true, "UTF-8"));
		// main -> 委托交易 (3rd entry) -> 交易登录 (1st): the server's login form
		type("3");
		type("1");
		waitForForm(18);
		assertEquals(1, ui.selectedRow);
		type("demo");
		key(DOWN);
		type("123456");
		key(DOWN);
		key(FIRE);		// 登录: the button's request goes when the control timer runs out
		waitForForm(19);
	}

	@Test
	public void orderIsLookedUpSubmittedAndListed() throws Exception {
		openOrderForm();
		type("60000");
		Field buffer = NetworkConnection.class.getDeclaredField("receiveBuffer");
		buffer.setAccessible(true);
		// The lock on the client's receive buffer is what holds back the reply until the sixth
		// digit is typed.
		synchronized (buffer.get(null)) {	// the lookup of 60000 goes out; its reply waits while the last digit is typed
			assertTrue(MeHost.waitFor(new MeHost.Condition() {
				public boolean holds() throws Exception { return logText().indexOf("lookup '60000'") >= 0; }
			}, 15000));
			type("0");
		}
		await(() -> "浦发银行".equals(value(2)));	// name looked up as the code is typed
		assertEquals("600000", value(1));
		assertTrue(value(3).length() > 0);	// the price came with it
		key(DOWN);
		// From the code row, DOWN skips row 2 and lands on 3.
		assertEquals("the read-only name row takes no focus", 3, ui.selectedRow);
		key(DOWN);
		type("200");
		key(LEFT_SOFT);
		assertEquals("委托成功", waitForDialog()[0]);
		assertTrue(logText().indexOf("CTRL_OK page=19 '委托买入'") >= 0);
		// "\\r\\n" in the Java source is a literal backslash-r backslash-n, which is how the log
		// shows the line breaks between values.
		assertTrue("the request carries the values", logText().indexOf("1=600000\\r\\n2=浦发银行\\r\\n3=" + value(3) + "\\r\\n4=200") >= 0);
		key(LEFT_SOFT);	// leave the dialog
		key(RIGHT_SOFT);	// back to the trading menu
		type("4");			// 委托查询
		await(() -> ui.currentPage == 21 && ui.pageData instanceof TableReader);
		TableReader list = (TableReader) ui.pageData;
		assertEquals("600000", list.cellText[0][1]);
		assertEquals("200", list.cellText[0][5]);
	}

	@Test
	public void orderWithAnEmptyFieldIsRefusedWithTheServersMessage() throws Exception {
		openOrderForm();
		key(DOWN);
		// '#' types the decimal point, and a second '#' adds nothing: "10#5#" gives "10.5".
		type("10#5#");		// price; no quantity
		assertEquals("10.5", value(3));
		key(DOWN);
		key(DOWN);
		// Two DOWNs from the price row (3) pass the quantity row (4) and reach the button.
		assertEquals(5, ui.selectedRow);	// the 买入 button
		key(FIRE);
		String[] dialog = waitForDialog();
		assertEquals("委托失败", dialog[0]);
		assertEquals("请输入证券代码", dialog[1]);
		key(LEFT_SOFT);
		assertEquals(19, ui.currentPage);	// the form stays
	}

	@Test
	public void controlListIsReadIntoRows() throws Exception {
		openOrderForm();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketBuffer.writeString(out, "表单");
		// Row count 4 in two bytes. row() then writes flags in 4 bytes, state in 2 and the text.
		PacketBuffer.writeInt(out, 4, 2);
		row(out, 0x18000000, 1, "说明\n\n\n");
		row(out, 0x28000000 | 0x100 | 3, 0, "只读:\n12\n\n");
		row(out, 0x28000000 | 0x100 | 0x400 | 3, 1, "密码:\n\n\n");
		row(out, 0x38000000, 1, "确定\n\n\n");
		ui.processControls(ui.currentPage, new ByteArrayInputStream(out.toByteArray()));
		assertEquals(MainCanvas.PAGE_FORM, ui.pageKind);
		assertEquals("表单", ui.title);
		assertEquals(4, ui.rowCount);
		// 0x28000000 | 0x400 | 0x100 | 3 = 0x28000503: the row's flags are kept exactly as sent.
		assertEquals(0x28000503, ui.rowFlags[2]);
		assertEquals("12", ui.extractMiddleLine(ui.cellTexts[1]));
		assertEquals(0, ui.cellStates[1]);
		// Row 0 is a label and row 1 is read-only (state 0), so row 2 is the first that takes
		// focus.
		assertEquals("focus on the first row that takes it", 2, ui.selectedRow);
		assertTrue(ui.cellBounds[3][1] > ui.cellBounds[2][1]);
		// a numeric edit takes digits up to its length, no letters, and * takes one back
		type("12a34");
		// The letter is skipped, and the length 3 from the flags' low bits drops the "4".
		assertEquals("123", value(2));
		key(Canvas.KEY_STAR);
		assertEquals("12", value(2));
		key(UP);
		assertEquals("nothing above takes the focus", 2, ui.selectedRow);
		key(DOWN);
		assertEquals(3, ui.selectedRow);
		key(DOWN);
		// Row 3 is the last focusable row, so DOWN stays on it.
		assertEquals(3, ui.selectedRow);
	}

	// ---- helpers

	// from the trading menu, a fresh 委托买入 form
	static void openOrderForm() throws Exception {
		// A test may end on the form or in a dialog's page, so step back to the trading menu (page
		// 3) first.
		if (ui.currentPage != 3)
			key(RIGHT_SOFT);
		assertEquals(3, ui.currentPage);
		type("2");
		waitForForm(19);
		assertEquals("", value(1));
	}

	static void row(ByteArrayOutputStream out, int flags, int state, String text) {
		PacketBuffer.writeInt(out, flags, 4);
		PacketBuffer.writeInt(out, state, 2);
		PacketBuffer.writeString(out, text);
	}

	static String value(int row) {
		return ui.extractMiddleLine(ui.cellTexts[row]);
	}

	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			key(keys.charAt(i));
	}

	static void waitForForm(final int page) throws Exception {
		await(() -> ui.currentPage == page && ui.pageKind == MainCanvas.PAGE_FORM);
	}

	/** Title and text of the dialog the server's reply shows. */
	static String[] waitForDialog() throws Exception {
		// Reads private fields by reflection: renaming DialogCanvas.panel or PagedTextView.title
		// breaks this helper.
		await(() -> Display.getDisplay(midlet).getCurrent() instanceof DialogCanvas);
		Field f = DialogCanvas.class.getDeclaredField("panel");
		f.setAccessible(true);
		PagedTextView panel = (PagedTextView) f.get(Display.getDisplay(midlet).getCurrent());
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < panel.lines.size(); i++)
			text.append(panel.lines.elementAt(i));
		Field t = PagedTextView.class.getDeclaredField("title");
		t.setAccessible(true);
		return new String[] {(String) t.get(panel), text.toString()};
	}

	static String logText() throws Exception {
		return log.toString("UTF-8");
	}
}
