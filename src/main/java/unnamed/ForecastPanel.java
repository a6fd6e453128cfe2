/*
 * Draws an analyst rating view for one stock: a five-band rating scale with markers for the latest
 * and previous month, arrows with the counts of forecasts raised and lowered, and the previous
 * close with two target prices. loadRating reads the first data row from ListControl's getTitles
 * and getCells, matching columns by header name, and sets the loaded and hasData flags that paint
 * checks. paint shows a waiting message until loadRating has run, a fixed explanatory text when no
 * row exists, and the chart otherwise.
 */
package unnamed;

import app.AppConfig;
import app.MainCanvas;
import app.NumberFormat;
import app.ListControl;
import app.TextBlock;

import javax.microedition.lcdui.Graphics;

public final class ForecastPanel extends ListControl {
	/**
	 * Shown when loadRating finds no headers or no rows.
	 */
	private TextBlock noDataText = new TextBlock(
			"没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");

	/**
	 * Its row and column give the chart's top-left corner; the constructor sets both to 0.
	 */
	private Position					plotArea		= new Position();

	private String						preValue;
	private String						firstTarget;
	private String						secondTarget;
	private String						riseValue;
	private String						fallValue;
	private String						amountValue;
	private String						newScore;
	private String						oldScore;
	/**
	 * A value of 0 hides the matching marker in paint.
	 */
	private long						oldRatio;
	private long						newRatio;

	private boolean						hasData;
	private boolean						loaded;

	public ForecastPanel(int top, int left, int bottom, int right) {
		// The control and plot area are placed at 0,0 whatever top and left are given; only bottom
		// and right are used.
		super(0, 0, bottom, right);
		plotArea.setPosition(0, 0, bottom, right);
	}

	public final synchronized void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		g.setColor(0x000000);
		// The whole control is cleared to black before any of the three states is drawn.
		g.fillRect(left, top, getWidth(), getHeight());
		if (!loaded) {
			g.drawString("请等待...", w / 2, h / 2,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if (!hasData) {
			noDataText.paint(g, AppConfig.theme, 0,
					AppConfig.getTopOffset(), w, false);
		} else {
			g.setFont(AppConfig.getFont());
			int plotX = plotArea.getColumn();
			int plotY = plotArea.getRow() + AppConfig.getTopOffset();
			int plotWidth = w - 1;
			// Width is split into 12 columns, and the height below plotY, less 3 pixels, into
			// three panels of three rows each. Example: w=240, h=300, plotY=20 gives plotWidth
			// 239, cellWidth 19, panelHeight (300-20-3)/3=92 and cellHeight 30.
			int cellWidth = plotWidth / 12;
			int panelHeight = (h - plotY - 3) / 3;
			int cellHeight = panelHeight / 3;

			g.setColor(0x300000);

			// The top panel holds the scale; the lower two are split by the vertical centre line,
			// with forecast arrows on the left and prices on the right.
			g.fillRect(plotX, plotY, plotWidth, panelHeight * 3);
			g.setColor(0xFF0000);

			g.drawLine(plotX, plotY, plotX + plotWidth, plotY);
			g.drawLine(plotX, plotY + panelHeight, plotX + plotWidth, plotY + panelHeight);
			g.drawLine(plotX, plotY + panelHeight * 3, plotX + plotWidth, plotY + panelHeight * 3);
			// This evaluates to 0, so it adds nothing to the x positions it is used in.
			int shift = 0 / 300;
			g.drawLine(plotX, plotY, plotX, plotY + panelHeight * 3);
			g.drawLine(plotX + plotWidth, plotY, plotX + plotWidth, plotY + panelHeight * 3);
			g.drawLine(plotX + plotWidth / 2 + shift, plotY + panelHeight, plotX + plotWidth / 2 + shift, plotY
					+ panelHeight * 3);

			// rating scale, drawn from the widest bar down to the narrowest
			int barX = plotX + cellWidth;
			int barY = plotY + cellHeight;

			g.setColor(0x00FF00);
			// Every bar starts at barX, and each narrower one overdraws the left part of the one
			// before, leaving five bands two cells wide; the labels below, at cells 2, 4, 6, 8 and
			// 10, sit at the band centres.
			g.fillRect(barX, barY, cellWidth * 10, cellHeight);

			g.setColor(0xC1C200);
			g.fillRect(barX, barY, cellWidth * 8, cellHeight);

			g.setColor(0xFFFF00);
			g.fillRect(barX, barY, cellWidth * 6, cellHeight);

			g.setColor(0xFFC100);
			g.fillRect(barX, barY, cellWidth * 4, cellHeight);

			g.setColor(0xFF0000);
			g.fillRect(barX, barY, cellWidth * 2, cellHeight);

			// Offsets scale with width relative to 600 pixels, using integer division that
			// truncates toward zero. Example: w=240 gives textShift -720/600 = -1 and labelOffset
			// 8.
			int textShift = -3 * w / 600;
			g.setColor(0x000000);
			g.drawString("买入", plotX + cellWidth * 2, plotY + cellHeight * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("增持", plotX + cellWidth * 4, plotY + cellHeight * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("持有", plotX + cellWidth * 6, plotY + cellHeight * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("减持", plotX + cellWidth * 8, plotY + cellHeight * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("卖出", plotX + cellWidth * 10, plotY + cellHeight * 2 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.setColor(0xFFFFFF);
			int labelOffset = 20 * w / 600;
			// Labels start just right of the centre line; the values at the end of the chart are
			// right-aligned at the x where each unit label begins.
			g.drawString("昨收:", plotX + plotWidth / 2 + shift + labelOffset, plotY + cellHeight
					* 4 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("预测未来一年", plotX + plotWidth / 2 + shift + labelOffset, plotY
					+ cellHeight * 5 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("第一目标:", plotX + plotWidth / 2 + shift + labelOffset, plotY
					+ cellHeight * 6 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("第二目标:", plotX + plotWidth / 2 + shift + labelOffset, plotY
					+ cellHeight * 8 + textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", plotX + plotWidth - labelOffset * 2, plotY + cellHeight * 4
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", plotX + plotWidth - labelOffset * 2, plotY + cellHeight * 7
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("元", plotX + plotWidth - labelOffset * 2, plotY + cellHeight * 9
					+ textShift, Graphics.BOTTOM | Graphics.LEFT);

			g.drawString("调低", plotX + plotWidth * 5 / 16, plotY + cellHeight * 5 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(amountValue + "家预测机构中", plotX + plotWidth / 4, plotY + cellHeight * 8
					+ textShift + h * 10 / 300, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("（30日内）", plotX + plotWidth / 4, plotY + cellHeight * 9 + textShift,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.drawString("调高", plotX + plotWidth * 3 / 16, plotY + cellHeight * 6 + textShift + h
					* 15 / 300, Graphics.TOP | Graphics.HCENTER);

			// The lowered count uses a green down arrow at 5/16 of the width; the raised count
			// uses a red up arrow at 3/16, its triangle tip above the shaft.
			int arrowLen = h * 20 / 300;
			g.setColor(0x00FF00);
			g.drawString(fallValue + "", plotX + plotWidth * 5 / 16, plotY + cellHeight * 6
					+ textShift + h * 15 / 300, Graphics.TOP
					| Graphics.HCENTER);
			g.fillRect(plotX + plotWidth * 5 / 16 - w * 5 / 600, plotY + cellHeight * 5, w * 10
					/ 600, arrowLen);
			g.fillTriangle(plotX + plotWidth * 5 / 16 - w * 10 / 600 + shift, plotY + cellHeight
					* 5 + arrowLen, plotX + plotWidth * 5 / 16 + w * 10 / 600 + shift,
					plotY + cellHeight * 5 + arrowLen, plotX + plotWidth * 5 / 16 + shift, plotY + cellHeight
							* 5 + h * 12 / 300 + arrowLen);

			g.setColor(0xFF0000);

			g.drawString(riseValue + "", plotX + plotWidth * 3 / 16, plotY + cellHeight * 5,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.fillRect(plotX + plotWidth * 3 / 16 - w * 5 / 600, plotY + cellHeight * 5 + h * 15
					/ 300, w * 10 / 600, arrowLen);

			g.fillTriangle(plotX + plotWidth * 3 / 16 - w * 10 / 600, plotY + cellHeight * 5 + h
					* 15 / 300, plotX + plotWidth * 3 / 16 + w * 10 / 600, plotY + cellHeight * 5
					+ h * 15 / 300, plotX + plotWidth * 3 / 16, plotY + cellHeight * 5 + h * 3 / 300);

			g.drawString(preValue + "", plotX + plotWidth - labelOffset * 2, plotY + cellHeight * 4
					+ textShift, Graphics.BOTTOM | Graphics.RIGHT);

			g.drawString(firstTarget + "", plotX + plotWidth - labelOffset * 2, plotY + cellHeight
					* 7 + textShift, Graphics.BOTTOM | Graphics.RIGHT);

			g.drawString(secondTarget + "", plotX + plotWidth - labelOffset * 2, plotY + cellHeight
					* 9 + textShift, Graphics.BOTTOM | Graphics.RIGHT);

			// markers on the rating scale; ratios are scaled by 10000
			int arrowHalf = 8 * w / 600;
			// A ratio of 10000 lands at plotX + cellWidth, the scale's left edge, and each further
			// 10000 moves two cells, one band; oldRatio being long keeps the product in long
			// arithmetic. Example: cellWidth 19 and oldRatio 25000 give plotX - 19 + 95 = plotX +
			// 76, the centre of the second band.
			int markX = plotX - cellWidth + (int) (2 * cellWidth * oldRatio / 10000);
			// The previous-month marker sits below the scale, with its triangle pointing up to the
			// scale's bottom edge; the latest marker is drawn above it and points down to the top
			// edge.
			int markY = plotY + cellHeight + cellHeight + (8 * h / 300);
			int markW = 4 * w / 600;
			int markH = 13 * h / 300;

			g.setColor(0xFFFFFF);
			// A score that failed to parse gives 0 and is skipped; a missing score gives 10000 and
			// is drawn at the left edge.
			if (oldRatio != 0) {
				g.fillRect(markX - markW, markY, markW, markH);
				g.fillRect(markX, markY, markW, markH);
				g.fillTriangle(markX - arrowHalf, markY, markX, plotY + cellHeight + cellHeight,
						markX + arrowHalf, markY);
				g.drawString("上个月", markX + 10, markY + markH,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			markX = plotX - cellWidth + (int) (2 * cellWidth * newRatio / 10000);
			markY = plotY + (5 * h / 300);
			markW = 4 * w / 600;
			markH = 13 * h / 300;
			g.setColor(0xFFFFFF);

			if (newRatio != 0) {
				g.fillRect(markX - markW, markY, markW, markH);
				g.fillRect(markX, markY, markW, markH);
				g.fillTriangle(markX - arrowHalf, markY + markH, markX, plotY
						+ cellHeight - 1, markX + arrowHalf, markY + markH);
				g.drawString("最新", markX + 10 * w / 600, markY + cellHeight - 8 * h
						/ 300, Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// Drawn last, so it sits above whichever state was painted.
		MainCanvas.paintOverlay(g, placeholder);
	}

	/**
	 * Only row 0 is read, and headers it does not recognise are ignored. Scores then become
	 * ratios: an absent score gives 10000, and one that parseFixed rejects gives 0.
	 */
	public final void loadRating() {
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
