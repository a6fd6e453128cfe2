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

	private Button(int x, int y, int x2, int y2) {
		super(x, y, x2, y2);

		// 设置颜色
		this.normalColor = AppConfig.theme.getCtrlButtonBgColor();
		this.pressedColor = AppConfig.theme.getCtrlButtonFocusBgColor();
		this.borderColor = AppConfig.theme.getCtrlButtonBorderColor();
		this.textColor = AppConfig.theme.getCtrlButtonFontColor();
	}

	public Button(Rect rect, int parameters) {
		this(rect.getLeft(), rect.getTop(), rect.getLeft() + rect.getWidth(),
				rect.getTop() + rect.getHeight());

		this.index = parameters;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void paint(Graphics paramGraphics) {
		if (!this.enabled)
			return;

		paramGraphics.setColor(this.borderColor);
		paramGraphics.fillRect(this.left, this.top, this.getWidth(),
				this.getHeight());

		paramGraphics.setColor(this.normalColor);
		if (this.pressed)
			paramGraphics.setColor(this.pressedColor);

		paramGraphics.fillRoundRect(this.left + 1, this.top + 1,
				this.getWidth() - 2, this.getHeight() - 2, 5, 5);

		if (this.label != null) {
			paramGraphics.setColor(this.textColor);
			paramGraphics.drawString(this.label, this.left + this.getWidth()
					/ 2, this.top + (this.getHeight() - AppConfig.fontHeight) / 2,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final boolean onKey(int keyCode) {
		if (this.enabled) {
			this.pressed = true;
			return true;
		}

		return super.onKey(keyCode);
	}

	public final boolean onPress(int paramInt1, int paramInt2) {
		if (this.enabled) {
			this.pressed = true;
			return true;
		}

		return super.onPress(paramInt1, paramInt2);
	}

	public final boolean onRelease(int paramInt1, int paramInt2) {
		if (this.enabled && this.pressed) {
			clearTrail();

			pressed = false;

			return true;
		}

		return super.onRelease(paramInt1, paramInt2);
	}

	public void clearTrail() {
		if (this.owner == null) {
			this.owner = (MainCanvas) HexinMidlet.GetUI();
		}

	}
}
