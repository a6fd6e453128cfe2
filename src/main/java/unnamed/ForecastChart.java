/*
 * Draws an earnings forecast chart. loadForecast turns the list's title and cell data into period
 * labels, parsed values, six axis labels and per-period percentages of the axis span. paint
 * renders these as a grid, bars, a trend line, markers and a summary text block. setForecast has
 * to be called before loadForecast, because the summary sentence is built from the values it
 * stores. The loaded and hasData flags choose between a waiting message, the fixed no-data text
 * and the full chart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.AppConfig;
import app.MainCanvas;
import app.NumberFormat;
import app.ListControl;
import app.SkinColors;
import app.TextBlock;

public final class ForecastChart extends ListControl
{
    private int periodYears;
    private TextBlock messageView;
    private String[] axisLabels;
    private String[] periodLabels;
    private String[] epsTexts;
    /**
     * Values parsed from epsTexts; any text that does not parse, or is missing, becomes 0.
     */
    private long[] epsValues;
    /**
     * Each value is a truncated percentage of axisMax, the five-step span of the vertical axis,
     * and not a change between periods; paint multiplies it by the axis height.
     */
    private long[] growthPercents;
    private boolean loaded;
    private boolean hasData;
    private String summary;
    private String analystCount;
    private String growthRate;
    private String forecastSubject;

    /**
     * Clears to black, then draws one of three views according to the flags; the status bar is
     * painted last in every case.
     */
    public final synchronized void paint(Graphics g)
    {
        SkinColors skin = AppConfig.theme;
        int screenW = getWidth(), screenH = getHeight();
        g.setColor(0);
        g.fillRect(left, top, getWidth(), getHeight());

        if (loaded)
        {
            // Chart origin: the top of the vertical axis sits one seventh of the way across and
            // one sixth of the way down the screen.
            int x0 = screenW / 7;
            int y0 = screenH / 6;

            if (hasData)
            {
                g.setFont(AppConfig.getFont());

                // Layout scales from a 600 by 300 reference: rows are 1/12 of the height and
                // columns 85/600 of the width. At 240x320 this gives panelH 26, axisY 130, panelW
                // 34 and axisX 204.
                int panelH = screenH * 25 / 300;
                int axisY = panelH * 5;
                int panelW = screenW * 85 / 600;
                int axisX = panelW * 6;
                // axisEndY is the bottom of the vertical axis, five rows below y0, and the
                // horizontal axis is drawn there.
                int axisEndX = x0, axisEndY = y0 + axisY;

                // 坐标线
                int tickLength = screenW * 8 / 600;

                g.setColor(16711680);
                g.drawLine(x0, y0, axisEndX, axisEndY);
                // The horizontal axis starts one tick left of the vertical axis and ends 40/600 of
                // the width short of six columns.
                g.drawLine(axisEndX - tickLength, axisEndY, x0 + axisX + screenW * -40 / 600, axisEndY);
                g.drawLine(x0, y0, x0 - tickLength, y0);

                for (int i = 0; i < 5; i++)
                {
                    g.drawLine(x0, y0 + (i + 1) * panelH, x0 - tickLength, y0 + (i + 1) * panelH);
                }

                // One downward tick per period, at the same x as that period's bar.
                for (int i = 0; i < growthPercents.length; i++)
                {
                    g.drawLine(axisEndX - tickLength + (i + 1) * panelW, axisEndY, axisEndX - tickLength + (i + 1) * panelW,
                               axisEndY + tickLength);
                }

                g.setColor(8454144);
                // Dark red grid: the top line plus five lines one row apart, the last one lying on
                // the horizontal axis.
                g.drawLine(x0, y0, x0 + axisX + screenW * -40 / 600, y0);

                for (int i = 0; i < 5; i++)
                {
                    g.drawLine(x0, y0 + (i + 1) * panelH, x0 + axisX + screenW * -40 / 600, y0 + (i + 1) * panelH);
                }

                // 标签
                int labelX = x0 + screenW * 10 / 600 - 5;

                g.setColor(16776960);
                g.drawString("[\u5143]", labelX, y0, Graphics.BOTTOM | Graphics.LEFT);

                int labelX1 = labelX + (g.getFont().stringWidth("[\u5143]") + 5);

                g.setColor(16711680);
                g.fillRect(labelX1, y0 - screenH * 15 / 300, screenW * 50 / 600, screenH * 8 / 300);
                g.setColor(16776960);
                g.drawString("●", labelX1 + screenW * 25 / 600, y0 - 2, Graphics.BOTTOM | Graphics.HCENTER);

                int labelX2 = labelX1 + (screenW * 50 / 600 + 5);

                g.drawString("趋势", labelX2, y0, Graphics.BOTTOM | Graphics.LEFT);

                int labelX3 = labelX2 + (g.getFont().stringWidth("趋势") + 5);

                g.setColor(65535);
                g.fillRect(labelX3, y0 - screenH * 20 / 300, screenW * 17 / 600, screenH * 17 / 300);

                int labelX4 = labelX3 + (screenW * 17 / 600 + 5);

                g.setColor(16776960);
                g.drawString("每股收益", labelX4, y0, Graphics.BOTTOM | Graphics.LEFT);

                // 绘制 Y 轴标签
                int textOffsetY = screenH * 10 / 300;

                g.setColor(16776960);

                // Bars grow from zeroY. It defaults to the bottom axis and moves up to the
                // gridline labelled 0.00, which leaves room below for negative values.
                int zeroY = axisEndY;

                if (axisLabels != null && 0 < axisLabels.length)
                {
                    for (int i = 0; i < axisLabels.length; i++)
                    {
                        // Label 0 holds the lowest value and goes on the bottom line, label 5 on
                        // the top line; the BOTTOM anchor plus textOffsetY puts each text just
                        // below its line.
                        g.drawString(axisLabels[i], x0 - tickLength + 1, (axisLabels.length - 1 - i) * panelH + y0 + textOffsetY, Graphics.BOTTOM | Graphics.RIGHT);

                        if (axisLabels[i].equals("0.00"))
                        {
                            zeroY = (axisLabels.length - 1 - i) * panelH + y0;
                        }
                    }
                }

                // 每股收益柱
                int barWidth = screenW * 18 / 600;

                g.setColor(65535);

                for (int i = 0; i < growthPercents.length; i++)
                {
                    int barX = axisEndX - tickLength + (i + 1) * panelW - barWidth / 2;
                    // Percent of axisMax scaled to the five-row axis height: 49 percent of 130
                    // pixels gives a 63-pixel bar. A non-positive result draws downward from
                    // zeroY.
                    int barHeight = (int)(axisY * growthPercents[i] / 100L);

                    if(0 < barHeight) {
                        g.fillRect(barX, zeroY - barHeight, barWidth, barHeight);
                    } else {
                        g.fillRect(barX, zeroY, barWidth, -barHeight);
                    }
                }

                // 趋势线
                g.setColor(16711680);

                for (int i = 1; i < growthPercents.length; i++)
                {
                    // Zero values get no marker, so any segment touching one is skipped.
                    if (growthPercents[i - 1] == 0L || growthPercents[i] == 0L)
                    {
                        continue;
                    }

                    // Line thickness grows with the height difference: from 40 to 60 percent, 12
                    // times -20 over 100 is -2, made 2, so seven lines are stacked at offsets of 0
                    // to 3 pixels.
                    int slope = (int)(12L * (growthPercents[i - 1] - growthPercents[i]) / 100L);

                    if(slope < 0) {
                        slope = -slope;
                    }

                    int startX = axisEndX - tickLength + i * panelW;
                    // Segment ends sit 4 pixels above the bar tops.
                    int startY = zeroY - 4 - (int)(axisY * growthPercents[i - 1] / 100L);
                    int endX = axisEndX - tickLength + (i + 1) * panelW;
                    int endY = zeroY - 4 - (int)(axisY * growthPercents[i] / 100L);

                    for (int step = 0; step <= slope + 4; step++)
                    {
                        g.drawLine(startX, step / 2 + startY - 3, endX, step / 2 + endY);
                    }
                }

                // 标记点
                g.setColor(16776960);

                for (int i = 0; i < growthPercents.length; i++)
                {
                    if (growthPercents[i] != 0L)
                    {
                        // Bullets are bottom-anchored and shifted down by 7/300 of the height from
                        // the bar top.
                        g.drawString("●", axisEndX - tickLength + (i + 1) * panelW, zeroY - (int)(axisY * growthPercents[i] / 100L) + screenH * 7 / 300, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // 绘制 X 轴标签
                for (int i = 0; i < epsTexts.length; i++)
                {
                    // A period label is skipped where its value text is missing, and substring(2)
                    // drops its first two characters; labels under non-positive bars move left by
                    // 22/600 of the width.
                    if (epsTexts[i] != null)
                    {
                        if (0 < (int)(axisY * growthPercents[i] / 100L))
                        {
                            g.drawString(periodLabels[i].substring(2), axisEndX - tickLength + (i + 1) * panelW, axisEndY + 4, Graphics.TOP | Graphics.HCENTER);
                        }
                        else
                        {
                            g.drawString(periodLabels[i].substring(2), axisEndX - tickLength + (i + 1) * panelW - screenW * 22 / 600, axisEndY + 4, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }

                g.setColor(16711680);

                int lineHeight = AppConfig.getLineHeight();
                // The text block is measured at nearly full width so its outline box gets the
                // matching height, one line below the axis.
                int[] size = messageView.measure(skin, screenW - 5);
                g.drawRect(0, axisEndY + 4 + lineHeight, screenW - 1, size[1]);
                messageView.paint(g, skin, 0, axisEndY + 4 + lineHeight, size[0], focused);
            }
            else
            {
                int lineHeight = AppConfig.getLineHeight();
                // No-data view: only the message, one line down, never drawn as focused.
                messageView.paint(g, skin, 0, 0 + lineHeight, screenW - 5, false);
            }
        }
        else
        {
            g.drawString("请等待...", screenW / 2, screenH / 2, Graphics.BOTTOM | Graphics.HCENTER);
        }

        MainCanvas.paintStatusBar(g, placeholder);
    }

    /**
     * Stores the figures for the summary sentence that loadForecast builds; the analyst count is
     * kept as text.
     */
    public final void setForecast(int analysts, int years, String growth, String subject)
    {
        analystCount = String.valueOf(analysts);
        periodYears = years;
        forecastSubject = subject;
        growthRate = growth;
    }

    public final void loadForecast()
    {
        // Titles and cells come from the list base class; a missing or empty table ends in the
        // no-data view, still marked as loaded.
        String[] keys = getTitles();
        String[][] values = getCells();

        if (keys == null || values == null || values.length == 0)
        {
            loaded = true;
            hasData = false;
            messageView.setText("没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");
            return;
        }

        periodLabels = new String[values.length];
        epsTexts = new String[values.length];

        // Columns are copied only when the first row has at least two cells; the year column
        // supplies the period labels and the mgsy column the value texts, each matched by title.
        if (2 <= values[0].length)
        {
            for (int i = 0; i < keys.length; i++)
            {
                if ("year".equals(keys[i]))
                {
                    for (int j = 0; j < values.length; j++)
                    {
                        periodLabels[j] = values[j][i].toString();
                    }
                }
                else if ("mgsy".equals(keys[i]))
                {
                    for (int k = 0; k < values.length; k++)
                    {
                        epsTexts[k] = values[k][i].toString();
                    }
                }
            }
        }

        int length = values.length;
        // min and max start at 0, so the range always includes zero and the lowest label is never
        // above 0.
        long minValue = 0L;
        long maxValue = 0L;

        epsValues = new long[length];

        for (int i = 0; i < length; i++)
        {
            try
            {
                // parseFixed failures, including a null text from a missing column, fall back to
                // 0.
                epsValues[i] = NumberFormat.parseFixed(epsTexts[i]);
            }
            catch (Exception e)
            {
                epsValues[i] = 0L;
            }

            minValue = Math.min(minValue, epsValues[i]);
            maxValue = Math.max(maxValue, epsValues[i]);
        }

        // 纵轴刻度步长取 500 的整数倍，共 5 格
        long value = (maxValue - minValue) / 5L;
        long sectionStep = 500L;
        // The step is 500 when a fifth of the range is at most 500, otherwise the next multiple of
        // 500 above it: a range of 3300 gives 660, so the step is 1000 and axisMax is 5000.
        long step = (value <= sectionStep? sectionStep : (sectionStep * (1L + value / sectionStep)));
        long axisMax = step * 5L;
        long startValue = 0L;

        // Walks down from one step until the value is at or below minValue, giving the bottom
        // label: a minimum of 0 gives 0, and -200 with step 1000 gives -1000.
        for (startValue = step; startValue > minValue; startValue -= step)
        {
            ;
        }

        // Six labels five steps apart span exactly axisMax from startValue, which lets paint place
        // bars by percent.
        for (int j = 0; j < axisLabels.length; j++)
        {
            axisLabels[j] = NumberFormat.formatDecimal(startValue, 4, 2);
            startValue += step;
        }

        growthPercents = new long[epsValues.length];

        for (int j = 0; j < growthPercents.length; j++)
        {
            // Truncated percent of axisMax: 1234 over 2500 gives 49.
            growthPercents[j] = (int)(100L * epsValues[j] / axisMax);
        }

        summary = (new StringBuffer()).append(analystCount).append("家研究机构预测,").append(forecastSubject).append("未来三年来的业绩将以平均每年 ").append(growthRate).append("的速度增长。").toString();
        messageView.setText(summary);
        loaded = true;
        hasData = true;
    }

    /**
     * Data arrays start empty so paint's loops draw nothing before loadForecast; the six label
     * slots are filled by loadForecast.
     */
    public ForecastChart(int top, int left, int bottom, int right)
    {
    	super(0, 0, bottom, right);
    	messageView = new TextBlock("没有该股数据，可能存在以下情况：\r1、新股上市。\r2、业绩较差。\r3、公司有重组的情况，未来基本面变数较大。\r4、在3个月之内，没有研究机构对该股作出业绩预测和投资评级。");
        axisLabels = new String[6];
        periodLabels = new String[0];
        epsTexts = new String[0];
        epsValues = new long[0];
        growthPercents = new long[0];
    }
}
