/*
 * Draws a theme-coloured rectangular button with a centred label and turns a press followed by a
 * release into a click. A key or pointer press sets the pressed flag, which paint reads to choose
 * the fill colour. onRelease fires onClick only after a press, then clears the flag. A disabled
 * button draws nothing and hands every event to the base class.
 */
package unnamed;

import app.ChartBase;
import app.AppConfig;
import app.HexinMidlet;
import app.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class Button extends ChartBase {

	private static final int ENABLE_BORDER_COLOR = 7444735;

	private int normalColor = 0x20377a;
	private int pressedColor = 0x2c7cc5;
	private int borderColor = ENABLE_BORDER_COLOR;
	private int textColor = 0xffffff;

	private String label;

	/* 当前按钮是否按下 */
	private boolean pressed = false;
	/* 当前按钮是否激活 */
	private boolean enabled = true;

	/** 按钮标识 */
	private int index = 0;

	private MainCanvas owner;

	/**
	 * The colours set in the field initialisers are overwritten here by theme values read at
	 * construction time, so later theme changes do not reach an existing button.
	 */
	private Button(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);

		// 设置颜色
		this.normalColor = AppConfig.theme.getCtrlButtonBgColor();
		this.pressedColor = AppConfig.theme.getCtrlButtonFocusBgColor();
		this.borderColor = AppConfig.theme.getCtrlButtonBorderColor();
		this.textColor = AppConfig.theme.getCtrlButtonFontColor();
	}

	/**
	 * Converts the rect's left/top/width/height into edges, e.g. Rect(10, 20, 60, 30) becomes top
	 * 20, left 10, bottom 50, right 70.
	 */
	public Button(Rect rect, int index) {
		this(rect.getTop(), rect.getLeft(), rect.getTop() + rect.getHeight(),
				rect.getLeft() + rect.getWidth());

		this.index = index;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void paint(Graphics g) {
		if (!this.enabled)
			return;

		// The rounded fill drawn one pixel inside this filled rectangle leaves a one-pixel frame
		// in border colour, and the square corners show through the rounded ones.
		g.setColor(this.borderColor);
		g.fillRect(this.left, this.top, this.getWidth(),
				this.getHeight());

		g.setColor(this.normalColor);
		if (this.pressed)
			g.setColor(this.pressedColor);

		g.fillRoundRect(this.left + 1, this.top + 1,
				this.getWidth() - 2, this.getHeight() - 2, 5, 5);

		if (this.label != null) {
			g.setColor(this.textColor);
			// The label is centred horizontally, and the line of text is centred vertically, e.g.
			// height 30 and fontHeight 12 put its top 9 pixels down.
			g.drawString(this.label, this.left + this.getWidth()
					/ 2, this.top + (this.getHeight() - AppConfig.fontHeight) / 2,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Any key code presses an enabled button and is consumed; only onRelease clears the flag
	 * again.
	 */
	public final boolean onKey(int keyCode) {
		if (this.enabled) {
			this.pressed = true;
			return true;
		}

		return super.onKey(keyCode);
	}

	public final boolean onPress(int x, int y) {
		if (this.enabled) {
			this.pressed = true;
			return true;
		}

		return super.onPress(x, y);
	}

	public final boolean onRelease(int x, int y) {
		if (this.enabled && this.pressed) {
			// onClick runs before pressed is cleared, so during the click the button still counts
			// as pressed.
			onClick();

			pressed = false;

			return true;
		}

		return super.onRelease(x, y);
	}

	public void onClick() {
		// Looks up the canvas on the first click and keeps it for later clicks.
		if (this.owner == null) {
			this.owner = HexinMidlet.GetUI();
		}

	}
}
