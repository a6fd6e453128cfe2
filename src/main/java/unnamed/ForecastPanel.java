package unnamed;

import app.AppConfig;
import app.MainCanvas;
import app.NumberFormat;
import app.ListControl;
import app.TextBlock;

import javax.microedition.lcdui.Graphics;

public final class ForecastPanel extends ListControl {
	private TextBlock noDataText = new TextBlock(
			"没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");

	private Position					plotArea		= new Position();

	private String						preValue;
	private String						firstTarget;
	private String						secondTarget;
	private String						riseValue;
	private String						fallValue;
	private String						amountValue;
	private String						newScore;
	private String						oldScore;
	private long						oldRatio;
	private long						newRatio;

	private boolean						hasData;
	private boolean						loaded;

	public ForecastPanel(int x, int y, int w, int h) {
		super(0, 0, w, h);
		plotArea.setPosition(0, 0, w, h);
	}

	public final synchronized void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		g.setColor(0x000000);
		g.fillRect(left, top, getWidth(), getHeight());
		if (!loaded) {
			g.drawString("请等待...", w / 2, h / 2,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (!hasData) {
			noDataText.paint(g, AppConfig.theme, 0,
					AppConfig.getTopOffset(), w, false);
		} else {
			g.setFont(AppConfig.getFont());
			int px = plotArea.getColumn();
			int py = plotArea.getRow() + AppConfig.getTopOffset();
			int pw = w - 1;
			int cw = pw / 12;
			int ph = (h - py - 3) / 3;
			int ch = ph / 3;

			g.setColor(0x300000);

			g.fillRect(px, py, pw, ph * 3);
			g.setColor(0xFF0000);

			g.drawLine(px, py, px + pw, py);
			g.drawLine(px, py + ph, px + pw, py + ph);
			g.drawLine(px, py + ph * 3, px + pw, py + ph * 3);
			int shift = 0 / 300;
			g.drawLine(px, py, px, py + ph * 3);
			g.drawLine(px + pw, py, px + pw, py + ph * 3);
			g.drawLine(px + pw / 2 + shift, py + ph, px + pw / 2 + shift, py
					+ ph * 3);

			// rating scale, drawn from the widest bar down to the narrowest
			int barX = px + cw;
			int barY = py + ch;

			g.setColor(0x00FF00);
			g.fillRect(barX, barY, cw * 10, ch);

			g.setColor(0xC1C200);
			g.fillRect(barX, barY, cw * 8, ch);

			g.setColor(0xFFFF00);
			g.fillRect(barX, barY, cw * 6, ch);

			g.setColor(0xFFC100);
			g.fillRect(barX, barY, cw * 4, ch);

			g.setColor(0xFF0000);
			g.fillRect(barX, barY, cw * 2, ch);

			int textShift = -3 * w / 600;
			g.setColor(0x000000);
			g.drawString("买入", px + cw * 2, py + ch * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("增持", px + cw * 4, py + ch * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("持有", px + cw * 6, py + ch * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("减持", px + cw * 8, py + ch * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("卖出", px + cw * 10, py + ch * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.setColor(0xFFFFFF);
			int labelOffset = 20 * w / 600;
			g.drawString("昨收:", px + pw / 2 + shift + labelOffset, py + ch
					* 4 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("预测未来一年", px + pw / 2 + shift + labelOffset, py
					+ ch * 5 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("第一目标:", px + pw / 2 + shift + labelOffset, py
					+ ch * 6 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("第二目标:", px + pw / 2 + shift + labelOffset, py
					+ ch * 8 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", px + pw - labelOffset * 2, py + ch * 4
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", px + pw - labelOffset * 2, py + ch * 7
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", px + pw - labelOffset * 2, py + ch * 9
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);

			g.drawString("调低", px + pw * 5 / 16, py + ch * 5 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(amountValue + "家预测机构中", px + pw / 4, py + ch * 8
					+ textShift + h * 10 / 300, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("（30日内）", px + pw / 4, py + ch * 9 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.drawString("调高", px + pw * 3 / 16, py + ch * 6 + textShift + h
					* 15 / 300, Graphics.TOP | Graphics.HCENTER);

			int arrowLen = h * 20 / 300;
			g.setColor(0x00FF00);
			g.drawString(fallValue + "", px + pw * 5 / 16, py + ch * 6
					+ textShift + h * 15 / 300, Graphics.TOP
					| Graphics.HCENTER);
			g.fillRect(px + pw * 5 / 16 - w * 5 / 600, py + ch * 5, w * 10
					/ 600, arrowLen);
			g.fillTriangle(px + pw * 5 / 16 - w * 10 / 600 + shift, py + ch
					* 5 + arrowLen, px + pw * 5 / 16 + w * 10 / 600 + shift,
					py + ch * 5 + arrowLen, px + pw * 5 / 16 + shift, py + ch
							* 5 + h * 12 / 300 + arrowLen);

			g.setColor(0xFF0000);

			g.drawString(riseValue + "", px + pw * 3 / 16, py + ch * 5,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.fillRect(px + pw * 3 / 16 - w * 5 / 600, py + ch * 5 + h * 15
					/ 300, w * 10 / 600, arrowLen);

			g.fillTriangle(px + pw * 3 / 16 - w * 10 / 600, py + ch * 5 + h
					* 15 / 300, px + pw * 3 / 16 + w * 10 / 600, py + ch * 5
					+ h * 15 / 300, px + pw * 3 / 16, py + ch * 5 + h * 3 / 300);

			g.drawString(preValue + "", px + pw - labelOffset * 2, py + ch * 4
					+ textShift, Graphics.BOTTOM | Graphics.RIGHT);

			g.drawString(firstTarget + "", px + pw - labelOffset * 2, py + ch
					* 7 + textShift, Graphics.BOTTOM | Graphics.RIGHT);

			g.drawString(secondTarget + "", px + pw - labelOffset * 2, py + ch
					* 9 + textShift, Graphics.BOTTOM | Graphics.RIGHT);

			// markers on the rating scale; ratios are scaled by 10000
			int arrowHalf = 8 * w / 600;
			int markX = px - cw + (int) (2 * cw * oldRatio / 10000);
			int markY = py + ch + ch + (8 * h / 300);
			int markW = 4 * w / 600;
			int markH = 13 * h / 300;

			g.setColor(0xFFFFFF);
			if (oldRatio != 0) {
				g.fillRect(markX - markW, markY, markW, markH);
				g.fillRect(markX, markY, markW, markH);
				g.fillTriangle(markX - arrowHalf, markY, markX, py + ch + ch,
						markX + arrowHalf, markY);
				g.drawString("上个月", markX + 10, markY + markH,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			markX = px - cw + (int) (2 * cw * newRatio / 10000);
			markY = py + (5 * h / 300);
			markW = 4 * w / 600;
			markH = 13 * h / 300;
			g.setColor(0xFFFFFF);

			if (newRatio != 0) {
				g.fillRect(markX - markW, markY, markW, markH);
				g.fillRect(markX, markY, markW, markH);
				g.fillTriangle(markX - arrowHalf, markY + markH, markX, py
						+ ch - 1, markX + arrowHalf, markY + markH);
				g.drawString("最新", markX + 10 * w / 600, markY + ch - 8 * h
						/ 300, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		MainCanvas.paintOverlay(g, placeholder);
	}

	public final void clearTrail() {
		int i;
		String[] headers = getTitles();
		String[][] data = getCells();
		if ((headers == null) || (data == null) || (data.length == 0)) {
			loaded = true;
			hasData = false;
			return;
		}

		for (i = 0; i < headers.length; i++) {
			if ("zhpj_old".equals(headers[i])) {
				oldScore = data[0][i].toString();
			} else if ("zhpj_new".equals(headers[i])) {
				newScore = data[0][i].toString();
			} else if ("pre".equals(headers[i])) {
				preValue = data[0][i].toString();
			} else if ("first_target".equals(headers[i])) {
				firstTarget = data[0][i].toString();
			} else if ("second_target".equals(headers[i])) {
				secondTarget = data[0][i].toString();
			} else if ("rise".equals(headers[i])) {
				riseValue = data[0][i].toString();
			} else if ("fall".equals(headers[i])) {
				fallValue = data[0][i].toString();
			} else if ("amount".equals(headers[i])) {
				amountValue = data[0][i].toString();
			}
		}
		loaded = true;
		hasData = true;

		if (oldScore != null) {
			try {
				oldRatio = NumberFormat.parseFixed(oldScore);
			} catch (Exception e) {
				oldRatio = 0L;
			}
		} else {
			oldRatio = 10000L;
		}

		if (newScore != null) {
			try {
				newRatio = NumberFormat.parseFixed(newScore);
			} catch (Exception e) {
				newRatio = 0L;
			}
		} else {
			newRatio = 10000L;
		}
	}
}
