/*
 * Computes and draws indicator panels for a stock chart. setChartType picks a chart type and sets
 * the number of series, their periods, draw modes, colours, labels and number format.
 * allocateSeries then sizes the series arrays, computeSeries fills them from the StockData rows,
 * and computeRange scans the shown rows for minValue and maxValue. The draw methods map each value
 * linearly between top and bottom using that range, and look up x pixels in the shared static
 * xPositions. The value 2147483647 marks a point with no value, and both the compute and draw
 * paths skip it.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One instance per panel, but widthIndex, drawLimit, maxPoints and xPositions are static, so every
 * panel shares one horizontal layout and candle width.
 */
public final class IndicatorChart extends ChartBase {
    /**
     * barWidths is indexed by widthIndex and gives the candle or bar width in pixels. With the
     * default index 1 the width is 2, so the wick offset half is 1. Where a width equals
     * barWidths[0], the draw methods use a single line instead of a box.
     */
    protected static final int[] barWidths = {
        1, 2, 4, 6
    },  barSpacings = {
        2, 4, 6, 8
    };
    /**
     * These start values are the empty-range sentinels. The first real value scanned replaces
     * both, and isUnset recognises them, so isRangeUnset stays true until a scan has seen data.
     */
    public long maxValue = -2147483647L;
    public long minValue = 2147483647L;
    /**
     * One label per line. Every per-line array is sized 4, which matches the largest line count
     * any chart type uses.
     */
    protected String  []labels;
    /**
     * series[line][row] holds one value per StockData row at the same index, so row k of data.rows
     * and column k of each series describe the same point.
     */
    protected long[][] series;
    /**
     * Set by initSeries from its lines argument; only that many leading periods entries are zeroed
     * before setChartType assigns them.
     */
    protected int lineCount;
    /**
     * Period or window length for each line, read by computeSeries. Chart types that call
     * loadPeriods replace these with values from KLineCanvas.paramTable.
     */
    protected int[] periods;
    private int seriesCount;
    /**
     * drawIndicator dispatches on these per series: 512 draws a polyline, 768 draws vertical bars
     * up from the bottom, 1024 draws bars up or down from the zero line, and any other value (such
     * as 0) draws nothing there.
     */
    private int[] drawModes;
    /**
     * valueDecimals and valueScale are only written together through setNumberFormat. setChartType
     * first sets 4 and 2, then most cases override them.
     */
    protected int valueDecimals;
    protected int valueScale;
    protected int[] colors;
    /**
     * Static, so changing it resizes candles and bars in every panel at once. It must stay within
     * 0..3 to index barWidths.
     */
    protected static int widthIndex = 1;
    /**
     * Stays -1 until setChartType runs; it selects the branch taken in computeSeries, computeRange
     * and parts of the draw code.
     */
    protected int chartType;
    /**
     * Row length of each series as set by allocateSeries. computeSeries for types 17 and 18
     * refuses to fill when the row count exceeds it.
     */
    protected static int maxPoints;
    /**
     * drawKLine and drawHistogram stop as soon as the slot index k - from goes past this value.
     */
    protected static int drawLimit;
    protected static int firstShown;
    protected static int cursorIndex;
    protected static int sessionPoints;
    /**
     * x pixel of each visible slot, where slot = k - from. The draw loops stop or break once a
     * slot falls outside this array.
     */
    protected static int[] xPositions;
    /**
     * Receives the indicator title from initSeries and supplies displayMode to the K-line drawing
     * paths.
     */
    private KLineCanvas host;
    public  String defaultTitle;


    /**
     * The four bound values go to ChartBase with the last two swapped. The per-line arrays are
     * created with room for four lines, and series stays null until allocateSeries runs. Setting
     * the static xPositions to null clears the layout for every instance, so positions must be set
     * again before any draw.
     */
    public IndicatorChart(KLineCanvas host, int[] bounds) {
        super(bounds[0], bounds[1], bounds[3], bounds[2]);
        this.labels     = null;
        this.series     = null;
        this.lineCount  = 0;
        this.periods    = null;
        this.seriesCount= 0;
        this.drawModes  = null;
        this.valueDecimals= 0;
        this.valueScale = 0;
        this.colors     = null;
        this.chartType  = -1;
        this.defaultTitle="上证";
        this.host       = host;
        this.maxValue = -2147483647L;
        this.minValue = 2147483647L;
        this.lineCount  = 0;
        this.seriesCount= 0;
        this.valueDecimals= 0;
        this.valueScale = 0;
        xPositions = null;
        this.periods    = new int[4];
        this.drawModes  = new int[4];
        this.colors     = new int[4];
        this.labels     = new String[4];
        this.series     = null;
        return;
    }

    /**
     * Clears the shared paging counters for all panels. cursorIndex and xPositions are not touched
     * here.
     */
    protected static void resetPoints() {
        drawLimit  = 0;
        firstShown  = 0;
        sessionPoints= 0;
        maxPoints  = 0;
    }

    /**
     * Restores the sentinel bounds so the next scan starts from an empty range. Both computeRange
     * and computeSeries call this first, so a range must always be recomputed after new series
     * values.
     */
    private void resetRange() {
        this.minValue = 2147483647L;
        this.maxValue = -2147483647L;
    }

    protected final void setNumberFormat(int scale, int decimals) {
        this.valueScale = scale;
        this.valueDecimals= decimals;
    }

    /**
     * The row count comes from seriesCount, so this must run after setChartType; run earlier, the
     * outer dimension is stale or 0. For example, after type 2 (three series) with points 120 the
     * result is long[3][120]. Zero or negative points leave series null, and drawIndicator then
     * draws nothing.
     */
    protected final void allocateSeries(int points) {
        if (points <= 0) {
            this.series = null;
            maxPoints = 0;
            return;
        }
        this.series = new long[this.seriesCount][points];
        maxPoints = points;
    }

    /**
     * Maps a chart type number to its configuration. The defaults 4 and 2 for the number format
     * apply unless a case overrides them. An unknown type only stores chartType and leaves
     * seriesCount, periods and labels as the previous type left them, so later computeSeries falls
     * to its default and fills nothing.
     */
    protected final void setChartType(int chartType) {
        int[] palette = new int[]{ 0xFFFFFF, 0xFFFF00, 0xB200B2, 0xC8C8 };
        this.chartType = chartType;
        this.setNumberFormat(4, 2);
        switch (this.chartType) {
            case 13:
            {
                // Three moving-average lines. The default periods 5, 10 and 20 are overwritten by
                // row 0 of the parameter table, and the labels are built after loadPeriods so they
                // show the loaded values.
                this.initSeries("KLINE", 3, 3);
                this.periods[0] = 5;
                this.periods[1] = 10;
                this.periods[2] = 20;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[2];
                this.loadPeriods(0);
                this.labels[0] = new StringBuffer().append("").append(this.periods[0]).toString();
                this.labels[1] = new StringBuffer().append("").append(this.periods[1]).toString();
                this.labels[2] = new StringBuffer().append("").append(this.periods[2]).toString();
                return;
            }
            case 14: {
                this.initSeries("FENSHI", 2, 2);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.labels[0] = "最新";
                this.labels[1] = "均价";
                return;
            }
            case 15: {
                // Two labelled lines but three series. The third is drawn in mode 1024, and
                // computeRange leaves it out of the shared range because the 1024 branch uses its
                // own fixed range for this type.
                this.initSeries("DAPANFENSHI", 2, 3);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.drawModes[2] = 1024;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[2];
                this.labels[0] = "最新";
                this.labels[1] = "领先";
                return;
            }
            case 16: {
                // Mode 768 draws per-minute bars. computeSeries turns the cumulative column into
                // differences, and computeRange pins minValue to 0 so bars rise from the bottom.
                this.initSeries("Vol", 1, 1);
                this.periods[0] = 0;
                this.drawModes[0] = 768 ;
                this.colors[0] = palette[0];
                this.labels[0] = "分时量";
                this.setNumberFormat(4, 0);
                return;
            }
            case 17: {
                this.setNumberFormat(4, 3);
               this.initSeries("净值", 1, 1);
                this.periods[0] = 0;
                this.drawModes[0] = 512 ;
                this.colors[0] = palette[1];
               this.labels[0] = "净值";
                return;
            }
            case 18: {
                this.setNumberFormat(4, 3);
               this.initSeries("累计净值", 2, 2);
                this.periods[0] = 0;
                this.periods[1] = 0;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.labels[0] = "累计";
                this.labels[1] = "上证";
                return;
            }

            case 40: {
                // Only series 2 has a drawModes value drawIndicator handles (512); the other three
                // use 0 and are skipped by drawIndicator. All four are still computed and
                // labelled.
                this.initSeries("主力买卖", 4, 4);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.periods[3] = 1;
                this.drawModes[0] = 0;
                this.drawModes[1] = 0;
                this.drawModes[2] = 512;
                this.drawModes[3] = 0;
                this.colors[0] = palette[1];
                this.colors[1] = palette[1];
                this.colors[2] = palette[1];
                this.colors[3] = palette[1];
                this.labels[0] = "买";
                this.labels[1] = "卖";
                this.labels[2] = "净";
                this.labels[3] = "比";
                this.setNumberFormat(1, 1);
                break;
            }
            case 41: {
                // periods[0] is 1 for the raw net value. The other three are window lengths for
                // the running sums computeSeries builds from series 0.
                this.initSeries("净量", 4, 4);
                this.periods[0] = 1;
                this.periods[1] = 3;
                this.periods[2] = 5;
                this.periods[3] = 10;
                this.drawModes[0] = 0;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.drawModes[3] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[3];
                this.colors[3] = palette[0];
                this.labels[0] = "净";
                this.labels[1] = "三日";
                this.labels[2] = "五日";
                this.labels[3] = "十日";
                this.setNumberFormat(1, 1);
                break;
            }
            case 42:{
                this.initSeries("均笔成交", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
                this.labels[0] = "均笔成交";
                this.setNumberFormat(2, 2);
                break;
            }
            case 43:{
                this.initSeries("大单金额", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
                this.labels[0] = "大单金额";
                this.setNumberFormat(1, 1);
                break;
            }
            case 44:{
                // Series 0 and 1 are drawn as zero-line bars and series 2 as a line. computeRange
                // takes the top of the range from series 1 and the bottom from series 0.
                this.initSeries("资金流向", 3, 3);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.drawModes[0] = 1024;
                this.drawModes[1] = 1024;
                this.drawModes[2] = 512;
                this.colors[0] = 189172;
                this.colors[1] = 16724530;
                this.colors[2] = palette[1];
                this.labels[0] = "流出";
                this.labels[1] = "流入";
                this.labels[2] = "流向";
                this.setNumberFormat(1, 1);
                break;
            }
            case 45:{
                this.initSeries("净量", 4, 4);
                this.periods[0] = 1;
                this.periods[1] = 5;
                this.periods[2] = 10;
                this.periods[3] = 20;
                this.drawModes[0] = 0;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.drawModes[3] = 512;
                this.colors[0] = palette[1];
                this.colors[1] = palette[2];
                this.colors[2] = palette[3];
                this.colors[3] = palette[0];
                this.labels[0] = "数量";
                this.labels[1] = "MA5";
                this.labels[2] = "MA10";
                this.labels[3] = "MA20";
                this.setNumberFormat(1, 0);
                break;
            }
            case 47:{
                this.initSeries("净量", 4, 4);
                this.periods[0] = 1;
                this.periods[1] = 5;
                this.periods[2] = 10;
                this.periods[3] = 20;
                this.drawModes[0] = 0;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.drawModes[3] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[3];
                this.colors[3] = palette[0];
                this.labels[0] = "净";
                this.labels[1] = "MA5";
                this.labels[2] = "MA10";
                this.labels[3] = "MA20";
                this.setNumberFormat(1, 1);
                break;
            }
            case 1: {
                // Two averages of column 0 whose periods come from parameter row 1. Labels are
                // built after loading so they match the windows actually used.
                this.initSeries("Vol", 2, 2);
                this.periods[0] = 5;
                this.periods[1] = 10;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.loadPeriods(1);
                this.labels[0] = new StringBuffer().append("").append(this.periods[0]).toString();
                this.labels[1] = new StringBuffer().append("").append(this.periods[1]).toString();
                this.setNumberFormat(4, 0);
                break;
            }
            case 2: {
               // The three periods feed computeSeries as the fast EMA, slow EMA and signal EMA
               // lengths. Series 2 is the bar series drawn from the zero line.
               this.initSeries("MACD", 3, 3);
                this.periods[0] = 12;
                this.periods[1] = 26;
                this.periods[2] = 9;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.drawModes[2] = 1024;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[2];
               this.loadPeriods(2);
                this.labels[0] = "D";
                this.labels[1] = "D";
                this.labels[2] = "M";
                break;
            }
            case 3: {
               // periods[0] is the high/low window and periods[1] and periods[2] are the two
               // smoothing lengths in computeSeries. The defaults are replaced from parameter row
               // 3.
               this.initSeries("KDJ", 3, 3);
                this.periods[0] = 9;
                this.periods[1] = 3;
                this.periods[2] = 3;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.colors[2] = palette[2];
               this.loadPeriods(3);
                this.labels[0] = "K";
                this.labels[1] = "D";
                this.labels[2] = "J";
                this.setNumberFormat(2, 2);
                break;
            }
            case 5: {
                // Labels put the loaded period before the text, so a loaded period of 6 gives
                // "6RSI".
                this.initSeries("RSI", 2, 2);
                this.periods[0] = 6;
                this.periods[1] = 12;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.loadPeriods(4);
                this.labels[0] = new StringBuffer().append(this.periods[0]).append("RSI").toString();
                this.labels[1] = new StringBuffer().append(this.periods[1]).append("RSI").toString();
                this.setNumberFormat(2, 2);
                break;
            }
            case 7: {
               this.initSeries("W&R", 1, 1);
                this.periods[0] = 14;
                this.drawModes[0] = 512;
                this.colors[0] = palette[0];
               this.loadPeriods(5);
                this.labels[0] = "W&R";
                this.setNumberFormat(2, 2);
                break;
            }
            case 10:{
                this.initSeries("VR", 1, 1);
                this.periods[0] = 26;
                this.drawModes[0] = 512;
                this.colors[0] = palette[0];
                this.loadPeriods(6);
                this.labels[0] = "VR";
                this.setNumberFormat(2, 2);
                break;
            }
            case 50:{
                this.initSeries("BBD", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
                this.labels[0] = "净差BBD";
                this.setNumberFormat(2, 2);
                break;
            }
            case 51:{
                this.initSeries("BBD", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
                this.labels[0] = "净量";
                this.setNumberFormat(2, 2);
                break;
            }
            case 21:{
                this.initSeries("持仓变化", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawModes[0] =  512;
                this.drawModes[1] =  512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.labels[0] = "机构(%)";
                this.labels[1] = "散户(%)";
                this.setNumberFormat(2, 2);
                break;
            }
            case 25:{
                this.initSeries("真实内外盘", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawModes[0] = 512 ;
                this.drawModes[1] = 512;
                this.colors[0] = 65280;
                this.colors[1] = 0xff0000;
               this.labels[0] = "内盘";
               this.labels[1] = "外盘";
               this.setNumberFormat(4, 0);
                break;
            }
            case 26: {
                this.initSeries("席位净买卖", 2, 2);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = 0xff0000;
                this.colors[1] = 65280;
               this.labels[0] = "席位 买";
               this.labels[1] = "卖";
               this.setNumberFormat(4, 0);
                break;
            }
            case 22:{
               // initSeries sets one series, so only index 0 of these per-line assignments is ever
               // drawn; the index 1 entries have no series behind them.
               this.initSeries("机构持仓", 1, 1);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.labels[0] = "机构持仓(%)";
               this.setNumberFormat(2, 2);
                break;
            }
            case 23: {
               this.initSeries("散户持仓", 1, 1);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.colors[0] = palette[0];
                this.colors[1] = palette[1];
                this.labels[0] = "散户持仓(%)";
               this.setNumberFormat(2, 2);
                break;
            }
            case 27:{
                this.initSeries("帐户性质", 3, 3);
                this.periods[0] = 1;
                this.periods[1] = 1;
                this.periods[2] = 1;
                this.drawModes[0] = 512;
                this.drawModes[1] = 512;
                this.drawModes[2] = 512;
                this.colors[0] = 0xff3232;
                this.colors[1] = 0x2e2f4;
                this.colors[2] = 0xff80ff;
               this.labels[0] = "券基%";
               this.labels[1] = "法人%";
               this.labels[2] = "普通%";
               this.setNumberFormat(2, 2);
                break;
            }
            case 28:{
               this.initSeries("券基", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 0xff3232;
               this.labels[0] = "券基(%)";
               this.setNumberFormat(2, 2);
                break;
            }
            case 29:{
               this.initSeries("A大户", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
               this.labels[0] = "A大户(%)";
               this.setNumberFormat(2, 2);
                break;
            }
            case 30:{
               this.initSeries("控盘度", 1, 1);
                this.periods[0] = 1;
                this.drawModes[0] = 512;
                this.colors[0] = 16776971;
               this.labels[0] = "控盘度(%)";
               this.setNumberFormat(2, 2);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Publishes the title to the host before any values are set. A non-positive lines or series
     * argument keeps the previous count. lines must not exceed 4 or the zeroing loop runs past
     * periods.
     */
    private void initSeries(String name, int lines, int series) {
        this.host.indicatorTitle = name;
        if (lines > 0) {
            this.lineCount = lines;
            for (int i = 0; i < this.lineCount; ++i) {
                this.periods[i] = 0;
            }
        }
        if (series > 0) {
            this.seriesCount = series;
        }
    }

    /**
     * Copies all four periods from the chosen parameter row, starting one column after
     * paramCountColumn. For example, with paramCountColumn 0 it reads columns 1 to 4. Entries past
     * the type's line count are overwritten too, but computeSeries does not read them.
     */
    private void loadPeriods(int row) {
        for (int i = 0; i < this.periods.length; ++i) {
            this.periods[i] = KLineCanvas.paramTable[row][KLineCanvas.paramCountColumn + 1 + i];
        }
    }

    /**
     * Returns the live array itself, so callers that write into it change what the next draw
     * shows.
     */
    protected final long[][] getSeries() {
        return this.series;
    }

    /**
     * Draws only when series has exactly seriesCount rows, which holds only after allocateSeries
     * has run for the current type. Series are visited from last to first, so series 0 is painted
     * last and lies on top. from and to are row indices, and each row k uses xPositions[k - from].
     */
    protected final void drawIndicator(Graphics g, StockData data, int from, int to) {
        if (this.series != null && this.series.length == this.seriesCount) {
            for (int i = this.seriesCount - 1; i >= 0; i--) {
                switch (this.drawModes[i]) {
                    case 512: {
                        // line series
                        long[] values = this.series[i];
                        // lastY is the screen y of the previous drawn point, or -1 when there is
                        // no previous point to join to.
                        int color = this.colors[i];
                        int lastY = -1;
                        int top = this.top;
                        int bottom = this.bottom;
                        // In display mode 0 the K-line panel gives up one font height at the
                        // bottom. drawKLine uses the same reduced bottom when it prints its marker
                        // letters.
                        if (this.host.displayMode == 0 && this.chartType == 13) {
                            bottom -= g.getFont().getHeight();
                        }
                        int height = bottom - top;
                        long range;
                        // A zero range would divide by zero in the y mapping, so a flat or empty
                        // range draws nothing for this series.
                        if ((range = this.maxValue - this.minValue) != 0L) {
                            if (this.chartType == 19) {
                                color = 16776960;
                            }
                            g.setColor(color);
                            int slot;
                            // The slot test ends the loop as soon as a row has no x position, so
                            // rows past the visible window are never read against xPositions.
                            for (int k = from; k < to && (slot = k - from) >= 0 && slot < xPositions.length; k++) {
                                int x = xPositions[slot];
                                // The sentinel marks a point with no value (such as the warm-up
                                // points of a moving average). Skipping it leaves a gap, because
                                // lastY is cleared at the bottom of the loop.
                                if (values[k] != 2147483647L) {
                                    // Row 0 is excluded because joining to the previous point
                                    // reads values[k - 1].
                                    if (x >= this.left && x <= this.right && k > 0) {
                                        // Linear mapping, for example bottom 200, height 100,
                                        // minValue 0, range 1000 and value 250 gives y = 200 - 25
                                        // = 175.
                                        int y = bottom - (int) (height * (values[k] - this.minValue) / range);
                                        if (slot > 0 && values[k - 1] != 2147483647L) {
                                            // The first visible point has no lastY yet, so the
                                            // previous row's y is computed here, letting the line
                                            // start from the left edge instead of from this point.
                                            if (lastY < 0) {
                                                lastY = bottom - (int) (height * (values[k - 1] - this.minValue) / range);
                                            }
                                            // Segments lying wholly above top or wholly below
                                            // bottom are dropped. Ones that cross the panel are
                                            // kept but clamped.
                                            if (y < top && lastY < top || y > bottom && lastY > bottom) {
                                                continue;
                                            }
                                            // Both ends are clamped one pixel inside top and
                                            // bottom, so out-of-range values draw along the border
                                            // instead of over the neighbouring panel.
                                            int y1 = Math.max(Math.min(lastY, bottom - 1), top + 1);
                                            int y2 = Math.max(Math.min(y, bottom - 1), top + 1);
                                            g.drawLine(xPositions[slot - 1], y1, xPositions[slot], y2);
                                        }
                                        lastY = y;
                                        continue;
                                    }
                                    // A point outside left..right, or row 0, still finishes the
                                    // segment from the last drawn point. lastY is then cleared, so
                                    // no line continues from an off-panel point.
                                    if (lastY >= 0) {
                                        int y = bottom - (int) (height * (values[k] - this.minValue) / range);
                                        if (y < top && lastY < top || y > bottom && lastY > bottom) {
                                            continue;
                                        }
                                        int y1 = Math.max(Math.min(lastY, bottom - 1), top + 1);
                                        int y2 = Math.max(Math.min(y, bottom - 1), top + 1);
                                        g.drawLine(xPositions[slot - 1], y1, xPositions[slot], y2);
                                    }
                                }
                                lastY = -1;
                            }
                        }
                        break;
                    }
                    case 768: {
                        // vertical volume bars, coloured by the price change
                        long[] prices = null;
                        // Only type 16 colours bars by price: column 2 of each row is copied so
                        // each bar can be compared with the row before.
                        if (this.chartType == 16) {
                            prices = new long[data.getRowCount()];
                            for (int j = 0; j < prices.length; j++) {
                                prices[j] = data.rows[j][2];
                            }
                        }
                        long[] values = this.series[i];
                        // Local colours: index 2 is the default and the rising colour, 1 is for an
                        // unchanged price, and 3 is for a fall. Index 0, the series colour, is not
                        // used below.
                        int[] palette = new int[]{ this.colors[i], 0xFFFFFF, 0xFFFF00, 0xFFFF };
                        int top = this.top;
                        int bottom = this.bottom;
                        int height = bottom - top;
                        long range;
                        if ((range = this.maxValue - this.minValue) != 0L) {
                            g.setColor(palette[2]);
                            for (int k = from; k < to; k++) {
                                int slot = k - from;
                                // A value equal to minValue would give a zero-height bar, so it is
                                // skipped.
                                if (values[k] != this.minValue) {
                                    if (slot >= xPositions.length || slot < 0) {
                                        break;
                                    }
                                    int x = xPositions[slot];
                                    int fromY = bottom - 1;
                                    int toY;
                                    // The bar runs from bottom - 1 up to toY - 1, with toY clamped
                                    // inside the panel. For example, bottom 200, height 100,
                                    // minValue 0, range 500 and value 250 gives toY 150.
                                    if ((toY = bottom - (int) (height * (values[k] - this.minValue) / range)) <= top) {
                                        toY = top + 1;
                                    }
                                    if (toY > bottom - 1) {
                                        toY = bottom - 1;
                                    }
                                    // The first slot has no previous price, so it keeps the colour
                                    // set before the loop.
                                    if (slot > 0 && prices != null) {
                                        if (prices[k] > prices[k - 1]) {
                                            g.setColor(palette[2]);
                                        } else if (prices[k] == prices[k - 1]) {
                                            g.setColor(palette[1]);
                                        } else {
                                            g.setColor(palette[3]);
                                        }
                                    }
                                    g.drawLine(x, fromY, xPositions[slot], toY - 1);
                                }
                            }
                        }
                        break;
                    }
                    case 1024: {
                        // bars growing up or down from the zero line
                        int top = this.top;
                        int bottom = this.bottom;
                        int height = bottom - top;
                        long range;
                        // Returning here leaves the whole method, so series with lower indices are
                        // not drawn either when the range is flat.
                        if ((range = this.maxValue - this.minValue) == 0L) {
                            return;
                        }
                        // base is the screen y of value zero, computed in thousandths to keep
                        // precision. For example, minValue -500, range 1000, height 100 and bottom
                        // 200 give 500 * 100 / 1000 = 50, so base is 150.
                        int base = bottom - (int) (height * (0L - this.minValue * 1000L / range)) / 1000;
                        // Type 15 ignores the computed range for its bars, using a fixed range of
                        // 300 centred in the panel.
                        if (this.chartType == 15) {
                            range = 300L;
                            base = bottom - height / 2;
                        }
                        long[] values = this.series[i];
                        for (int k = from; k < to; k++) {
                            int slot = k - from;
                            // Zero and the sentinel draw nothing, so gaps and flat points leave no
                            // mark on the zero line.
                            if (values[k] != 2147483647L && values[k] != 0L) {
                                if (slot >= xPositions.length || slot < 0) {
                                    break;
                                }
                                int x = xPositions[slot];
                                int y;
                                // For example, value 100, range 1000, height 100 and base 150 give
                                // 100 * 1000 / 1000 = 100, then 100 * 100 / 1000 = 10, so y is
                                // 140. Positive values rise and negative values fall from base.
                                if ((y = base - (int) (height * (values[k] * 1000L / range)) / 1000) <= top) {
                                    y = top + 1;
                                }
                                if (y >= bottom) {
                                    y = bottom - 1;
                                }
                                if (values[k] > 0L) {
                                    g.setColor(0xff0000);
                                    g.drawLine(x, base, xPositions[slot], y - 1);
                                } else if (values[k] < 0L) {
                                    g.setColor(65280);
                                    g.drawLine(x, base, xPositions[slot], y + 1);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shared by drawVolume and drawMultiSeries. scale is the divisor that sets bar length: with
     * scale three times the range, a value equal to the range gives 2500 / 3 = 833 thousandths of
     * the height, so about 83 pixels in a 100-pixel panel. It returns as soon as a slot has no x
     * position.
     */
    private void drawBars(Graphics g, long[] values, int from, int to, long scale, int base, int upColor, int downColor) {
        int top = this.top;
        int bottom = this.bottom;
        int barWidth = barWidths[widthIndex];
        int height = bottom - top;
        for (int k = from; k < to; k++) {
            int slot = k - from;
            if (values[k] != 2147483647L && values[k] != 0L) {
                if (slot >= xPositions.length || slot < 0) {
                    return;
                }
                int x = xPositions[slot];
                int y;
                if (this.chartType == 41) {
                    // Type 41 works in tenths of a pixel, with ten times the multiplier, so small
                    // net values still round to a visible offset before the two-pixel minimum
                    // below is applied.
                    y = (base * 10 - (int) (height * (values[k] * 25000L / scale)) / 1000) / 10;
                    // keep tiny bars at least two pixels high
                    if (values[k] > 0L && base - y >= 0 && base - y < 2) {
                        y = base - 2;
                    }
                    if (values[k] < 0L && y - base >= 0 && y - base < 2) {
                        y = base + 2;
                    }
                } else {
                    // For example, height 100, value 300, scale 900 and base 150 give 300 * 2500 /
                    // 900 = 833, then 833 * 100 / 1000 = 83, so y is 67.
                    y = base - (int) (height * (values[k] * 2500L / scale)) / 1000;
                }
                if (y <= top) {
                    y = top + 1;
                }
                if (y >= bottom) {
                    y = bottom - 1;
                }
                // Positive bars fill from y down to base and negative bars from base down to y,
                // each barWidth + 1 pixels wide.
                if (values[k] > 0L) {
                    g.setColor(upColor);
                    g.fillRect(x, y, barWidth + 1, base - y);
                } else if (values[k] < 0L) {
                    g.setColor(downColor);
                    g.fillRect(x, base, barWidth + 1, y - base);
                }
            }
        }
    }

    /**
     * Draws one candle per row from columns 5, 3, 4 and 2, scaled with scaleToY against the
     * current range. The bounds test before the loop keeps start and end inside data.rows. Any
     * exception while drawing is printed and ends the drawing.
     */
    protected final void drawKLine(Graphics g, StockData data, int from, int to) {
        long max = this.maxValue;
        long min = this.minValue;
        if (max != min && data.rows != null) {
            int barWidth = barWidths[widthIndex];
            int half = barWidth / 2;
            int top = this.top;
            int bottom = this.bottom;
            if (this.host.displayMode == 0 && this.chartType == 13) {
                bottom -= g.getFont().getHeight();
            }
            int end = Math.min(to, data.getRowCount());
            int start;
            if ((start = Math.max(from, 0)) <= end && start < data.rows.length && end <= data.rows.length) {
                try {
                    for (int k = start; k < end; k++) {
                        int slot;
                        if ((slot = k - start) >= 0) {
                            // Slots past drawLimit end the whole drawing, so drawLimit must be set
                            // for the current window before calling.
                            if (slot > drawLimit) {
                                return;
                            }
                            int openY = scaleToY(data.rows[k][5], max, min, top, bottom);
                            int highY = scaleToY(data.rows[k][3], max, min, top, bottom);
                            int lowY = scaleToY(data.rows[k][4], max, min, top, bottom);
                            int closeY = scaleToY(data.rows[k][2], max, min, top, bottom);
                            // Row 0 has no previous row, so its style depends only on column 5
                            // against column 2: lower column 5 gives an outlined box with wicks
                            // above and below, otherwise a filled box.
                            if (k == 0) {
                                if (data.rows[k][5] < data.rows[k][2]) {
                                    g.setColor(16711680);
                                    if (barWidth > barWidths[0]) {
                                        g.drawRect(xPositions[slot], closeY, barWidth, openY - closeY);
                                        g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, openY);
                                        g.drawLine(xPositions[slot] + half, highY, xPositions[slot] + half, closeY);
                                    } else {
                                        g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, highY);
                                    }
                                } else {
                                    g.setColor(65535);
                                    if (barWidth > barWidths[0]) {
                                        // Equal y values would give a zero-height fill, so a
                                        // horizontal line marks the body instead.
                                        if (closeY == openY) {
                                            g.drawLine(xPositions[slot], openY, xPositions[slot] + barWidth, openY);
                                        } else {
                                            g.fillRect(xPositions[slot], openY, barWidth + 1, closeY - openY);
                                        }
                                    }
                                    g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, highY);
                                }
                            } else if (data.rows[k][5] >= data.rows[k][2]
                                    && (data.rows[k][5] != data.rows[k][2] || data.rows[k][2] <= data.rows[k - 1][2])) {
                                g.setColor(65535);
                                if (barWidth > barWidths[0]) {
                                    if (closeY == openY) {
                                        g.drawLine(xPositions[slot], openY, xPositions[slot] + barWidth, openY);
                                    } else {
                                        g.fillRect(xPositions[slot], openY, barWidth + 1, closeY - openY);
                                    }
                                }
                                g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, highY);
                            } else {
                                g.setColor(16711680);
                                if (barWidth > barWidths[0]) {
                                    g.drawRect(xPositions[slot], closeY, barWidth, openY - closeY);
                                    g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, openY);
                                    g.drawLine(xPositions[slot] + half, highY, xPositions[slot] + half, closeY);
                                } else {
                                    g.drawLine(xPositions[slot] + half, lowY, xPositions[slot] + half, highY);
                                }
                            }
                            // Each row of forwardRights[0] is an event date. A marker is drawn
                            // when column 1 equals that date, or when the date falls strictly
                            // between the previous and current rows, so events on days with no row
                            // still show. Row 0 is skipped because it has no previous row.
                            if (data.forwardRights != null && k != 0) {
                                long date = data.rows[k][1];
                                long prevDate = data.rows[k - 1][1];
                                for (int event = 0; event < data.forwardRights[0].length; ++event) {
                                    long eventDate = data.forwardRights[0][event];
                                    if (date == eventDate || date > eventDate && prevDate < eventDate) {
                                        g.setColor(KLineCanvas.markerQRed ? 16711680 : 65535);
                                        g.drawString("q", xPositions[slot], bottom, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                            }
                            // Same date test as above for backwardRights, with a different letter
                            // and its own colour flag.
                            if (data.backwardRights != null && k != 0) {
                                long date = data.rows[k][1];
                                long prevDate = data.rows[k - 1][1];
                                for (int event = 0; event < data.backwardRights[0].length; ++event) {
                                    long eventDate = data.backwardRights[0][event];
                                    if (date == eventDate || date > eventDate && prevDate < eventDate) {
                                        g.setColor(KLineCanvas.markerGRed ? 16711680 : 65535);
                                        g.drawString("G", xPositions[slot], bottom, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Draws series 0 as bars from the zero line with scale three times the range. When the range
     * is flat or there are no rows, the subtitle text is shown instead.
     */
    final void drawVolume(Graphics g, StockData data, int from, int to, int upColor, int downColor) {
        if (this.maxValue - this.minValue != 0L && data.rows != null) {
            int top = this.top;
            int bottom = this.bottom;
            int height = bottom - top;
            long range;
            if ((range = this.maxValue - this.minValue) == 0L) {
                return;
            }
            // Same zero-line formula as the 1024 mode. With minValue 0 the base sits at bottom and
            // all bars rise.
            int base = bottom - (int) (height * (0L - this.minValue * 1000L / range)) / 1000;
            this.drawBars(g, this.series[0], from, to, range * 3L, base, upColor, downColor);
            return;
        }
        this.drawText(g, data);
    }

    /**
     * Four bar passes share one baseline in the middle of the panel and one scale of three times
     * maxValue: series 0 upward, series 1 negated downward, row column 0 upward, and row column 3
     * negated downward. Each pass runs to the end of data.rows rather than to, relying on drawBars
     * to stop once slots pass xPositions.
     */
    final void drawMultiSeries(Graphics g, StockData data, int from, int to) {
        if (this.maxValue - this.minValue != 0L && data.rows != null) {
            int top = this.top;
            int bottom = this.bottom;
            int height = bottom - top;
            long max = this.maxValue;
            int length = data.rows.length;
            long[] values = new long[data.rows.length];
            this.drawBars(g, this.series[0], from, length, max * 3L, bottom - height / 2, 6291478, 6291478);
            // The values buffer is reused for each pass, so each fill must finish before its
            // drawBars call. Series 1 must be at least as long as data.rows.
            for (int i = 0; i < values.length; ++i) {values[i] = -this.series[1][i];}
            this.drawBars(g, values, from, length, max * 3L, bottom - height / 2, 24598, 24598);

            for (int i = 0; i < values.length; ++i) {values[i] = data.rows[i][0];}
            this.drawBars(g, values, from, length, max * 3L, bottom - height / 2, 16711680, 16711680);

            for (int i = 0; i < values.length; ++i) {values[i] = -data.rows[i][3];}
            this.drawBars(g, values, from, length, max * 3L, bottom - height / 2, 65280, 65280);
            return;
        }
        this.drawText(g, data);
    }

    /**
     * Used when there is no range to plot. It clears from top to the screen bottom with colour 0,
     * wraps data.subtitle to the screen width, draws one line per lineHeight, then restores the
     * caller's font and colour. A null or empty subtitle leaves the panel untouched.
     */
    public final void drawText(Graphics g, StockData data) {
	    if (data.subtitle == null || data.subtitle.length() <= 0)return;
	    int color = g.getColor();
	    g.setColor(0);
	    Font font = g.getFont();
	    g.setFont(AppConfig.getTextFont());
	    g.fillRect(0, top, AppConfig.screenWidth, AppConfig.screenHeight);
	    Vector v = new Vector();
	    MainCanvas.wrapText(g.getFont(), AppConfig.screenWidth, data.subtitle, v);
	    g.setColor(0xffffff);
	    for (int i = 0; i < v.size(); i++) {
	        g.drawString((String)v.elementAt(i), 0,top + i * AppConfig.lineHeight, Graphics.LEFT | Graphics.TOP);
	    }
	    g.setFont(font);
	    g.setColor(color);
	}

    /**
     * Draws column 0 of each row as a bar from bottom up to its scaled height, coloured by
     * comparing columns 5 and 2 as drawKLine does. A flat range or missing rows fall back to
     * drawText.
     */
    protected final void drawHistogram(Graphics g, StockData data, int from, int to) {
        if (maxValue - minValue == 0L || data.rows == null) {
        	drawText(g, data);
        	return;
        }
        int barWidth = barWidths[widthIndex];
        int half = barWidth / 2;

        int bottom=this.bottom;
        
        for (int k = from; k < to; ++k) {
        	int slot = k- from;
			if(slot<0)continue;
			// As in drawKLine, passing drawLimit ends the drawing instead of skipping the row.
			if (slot > drawLimit) return;
        	long volume = data.rows[k][0];
			int y = scaleToY(volume, maxValue, minValue, top, this.bottom);
	        if (k == 0) {
	            if (data.rows[k][5] < data.rows[k][2])
	            {
	                g.setColor(0xff0000);
	                int height = bottom - y;
	                if (barWidth > barWidths[0]) {
	                    g.fillRect(xPositions[slot], y, barWidth, height);
	                }
	                else {
	                    g.drawLine(xPositions[slot] + half, y, xPositions[slot] + half, bottom);
	                }
	            } else {
	                g.setColor(65535);
	                int height = bottom - y;
	                if (barWidth > barWidths[0]) {
	                    g.fillRect(xPositions[slot], y, barWidth + 1, height);
	                }
	                else {
	                    g.drawLine(xPositions[slot] + half, y, xPositions[slot] + half, bottom);
	                }
	            }
	        } else if (data.rows[k].length <= 5) {
	            return;
	        } else if (data.rows[k][5] < data.rows[k][2] || data.rows[k][5] == data.rows[k][2] && data.rows[k][2] > data.rows[k - 1][2]) {
	            g.setColor(0xff0000);
	            int height = bottom - y;
	            if (barWidth > barWidths[0]) {
	                g.drawRect(xPositions[slot], y, barWidth, height);
	            }
	            else {
	                g.drawLine(xPositions[slot] + half, y, xPositions[slot] + half, bottom);
	            }
	        } else {
	            g.setColor(65535);
	            int height = bottom - y;
	            if (barWidth > barWidths[0]) {
	                g.fillRect(xPositions[slot], y, barWidth + 1, height);
	            }
	            else {
	                g.drawLine(xPositions[slot] + half, y, xPositions[slot] + half, bottom);
	            }
	        }
        }
    }

    /**
     * The caller must ensure maxValue differs from minValue. For example, top 100, bottom 200,
     * minValue 0, maxValue 1000 and value 600 give 200 - 60 = 140. Results outside the panel are
     * pulled one pixel inside.
     */
    private static int scaleToY(long value, long maxValue, long minValue, int top, int bottom) {
	    int y = bottom - (int)((bottom - top) * (value - minValue) / (maxValue - minValue));
	    if (y < top) {
	        y = top + 1;
	    }
	    else if (y > bottom) {
	        y = bottom - 1;
	    }
	    return y;
	}

    /**
     * True when either bound is still a sentinel, for example right after resetRange or when every
     * scanned value was unset.
     */
    protected final boolean isRangeUnset() {
    	if (!isUnset(maxValue) && !isUnset(minValue)) {
    		return false;
    	}
		return true;
    }

    /**
     * Treats both reset sentinels and the integer minimum as missing, so scanRange never lets a
     * placeholder stretch the range.
     */
    private static boolean isUnset(long value) {
	    if ((value == -2147483647L)
	            || (value == 2147483647L)
	            || (value == -2147483648L)
	       ) {
	    return true;
	    } 
	    return false;
	}

    /**
     * Widens the current range over indices startIndex up to endIndex - 1, skipping unset values.
     * It never narrows the range, so resetRange must run first.
     */
    private void scanRange(long[] values, int startIndex, int endIndex) {
    	for (int i = startIndex; i < endIndex; ) { if(! isUnset(values[i])) { if( ( values[i] > maxValue ) )  { maxValue = values[i]; } if ( values[i] < minValue )  { minValue = values[i]; } } ++i; }
    }

    /**
     * Shares the object lock with computeSeries, so a range is never scanned while the series are
     * being rewritten. With no rows it returns before resetRange, leaving the previous range as it
     * was. The intraday types 14 to 16 and 50/51 scan from row 0; the other types start at
     * KLineCanvas.firstShownIndex().
     */
    protected final synchronized void computeRange(StockData data) {
		if (data == null || data.getRowCount() <= 0 ) return;
		resetRange();
		long[][] rows = data.rows;
		int visibleCount = data.getRowCount();
		if (this.chartType == 14 || this.chartType == 15 || this.chartType == 16) {
			int lines = this.seriesCount;
			if (this.chartType == 15) {
				// the last series is drawn as bars on its own scale
				lines--;
			}
			for (int i = 0; i < lines; i++) {
				// Series 0 always counts. The later series count only when the data has five
				// columns, the same layout computeSeries needs before it fills the extra series
				// for type 15.
				if (i < 1 || data.getColumnCount() == 5) {
					scanRange(this.series[i], 0, visibleCount);
				}
			}
			// Volume bars must rise from the bottom, so the lower bound is pinned to 0 whatever
			// the data holds.
			if (this.chartType == 16) {
				this.minValue = 0L;
			}
			return;
		}
		if (this.chartType == 50 || this.chartType == 51) {
			if (rows != null) {
				for (int j = 0; j < visibleCount; j++) {
					// These scans filter only the integer minimum, so a series value equal to
					// 2147483647 would count as data.
					if (series[0][j] > maxValue && series[0][j] != -2147483648L) maxValue = series[0][j];
					if (series[0][j] < minValue && series[0][j] != -2147483648L) minValue = series[0][j];
				}
			}
			return;
		}
		int start = KLineCanvas.firstShownIndex();
		if (this.chartType == 44) {
			if (rows != null) {
				for (int j = start; j < visibleCount; j++) {
					// The top comes from series 1 and the bottom from series 0. computeSeries
					// stores outflow negated in series 0, so the range spans both sides of zero.
					if (series[1][j] > maxValue && series[1][j] != -2147483648L) maxValue = series[1][j];
					if (series[0][j] < minValue && series[0][j] != -2147483648L) minValue = series[0][j];
				}
			}
			return;
		}
		// Types 42 and 47 scale on series 0 alone. For type 47 the running averages in the other
		// series are drawn against that same range.
		if (this.chartType == 42 || this.chartType == 47) {
			if (rows != null) {
				for (int j = start; j < visibleCount; j++) {
					if (series[0][j] > maxValue && series[0][j] != -2147483648L) maxValue = series[0][j];
					if (series[0][j] < minValue && series[0][j] != -2147483648L) minValue = series[0][j];
				}
			}
			return;
		}
		// All four series widen the range, because the running sums of type 41 grow larger than
		// the single values.
		if (this.chartType == 41) {
			if (rows != null) {
				for (int i = 0; i < this.seriesCount; i++) {
					for (int j = start; j < visibleCount; j++) {
						if (series[i][j] > maxValue && series[i][j] != -2147483648L) maxValue = series[i][j];
						if (series[i][j] < minValue && series[i][j] != -2147483648L) minValue = series[i][j];
					}
				}
			}
			return;
		}
		// These two types take the range from row column 0, not from the computed series.
		if (this.chartType == 45 || this.chartType == 43) {
			if (rows != null) {
				for (int j = start; j < visibleCount; j++) {
					if (rows[j][0] > maxValue && rows[j][0] != -2147483648L) maxValue = rows[j][0];
					if (rows[j][0] < minValue && rows[j][0] != -2147483648L) minValue = rows[j][0];
				}
			}
			return;
		}
		if (this.chartType == 40) {
			// symmetric range around zero: buying above, selling below
			long buyMax = 0L;
			long sellMin = 0L;
			for (int j = start; j < visibleCount; j++) {
				if (rows[j][0] + rows[j][2] > buyMax) {
					buyMax = rows[j][0] + rows[j][2];
				}
				if (-rows[j][3] - rows[j][4] < sellMin) {
					sellMin = -rows[j][3] - rows[j][4];
				}
			}
			// The larger of the buy and sell extremes wins. For example, buyMax 800 and sellMin
			// -1200 sum to -400, so maxValue becomes 1200 and minValue -1200. With no data both
			// stay 0, which gives a flat range.
			if (buyMax + sellMin <= 0L) {
				maxValue = -sellMin;
			} else {
				maxValue = buyMax;
			}
			minValue = -maxValue;
			return;
		}
		int from = KLineCanvas.firstShownIndex();
	    switch (this.chartType) {
	    	case 1:
	    	case 19:{
	    		// Starting minValue at 0 keeps zero inside the range, so volume bars have a
	    		// baseline unless a value is negative.
	    		minValue = 0L;
	    		for (int j = from; j < visibleCount; j++) {
	    			maxValue = (rows[j][0] > maxValue ? rows[j][0] : maxValue);
	    			minValue = (rows[j][0] < minValue ? rows[j][0] : minValue);
	    		}
	    		return;
	    	}
	    	case 13: {
	    		// Only columns 3 and 4 set the range, so moving averages outside the price span
	    		// can be clipped by the draw code.
	    		for (int j = from; j < visibleCount; j++) {
	    			if (rows[j][3] > maxValue && rows[j][3] != 2147483647L) maxValue = rows[j][3];
	    			if (rows[j][4] < minValue && rows[j][4] != -2147483647L) minValue = rows[j][4];
	    		}
	    		return;
	    	}
		    case 21:
			case 25:
			case 26: {
		        if (rows != null) {
		            for (int j = from; j < visibleCount; j++) {
		            	// Both column 0 and column 2 widen one shared range, because both lines
		            	// are drawn on the same scale.
		            	maxValue = (rows[j][0] > maxValue && rows[j][0] != -2147483648L ? rows[j][0] : maxValue);
		            	minValue = (rows[j][0] < minValue && rows[j][0] != -2147483648L ? rows[j][0] : minValue);
		            }
		            for (int j = from; j < visibleCount; j++) {
		            	maxValue = (rows[j][2] > maxValue && rows[j][2] != -2147483648L ? rows[j][2] : maxValue);
		            	minValue = (rows[j][2] < minValue && rows[j][2] != -2147483648L ? rows[j][2] : minValue);
		            }
		        }
		        return;
		    }
		    case 22:
		    case 24:
		    case 30: {
		        if (rows != null) {
		            for (int j = from; j < visibleCount; j++) {
		            	maxValue = (rows[j][0] > maxValue && rows[j][0] != -2147483648L ? rows[j][0] : maxValue);
		            	minValue = (rows[j][0] < minValue && rows[j][0] != -2147483648L ? rows[j][0] : minValue);
		            }
		        }
		        return;
		    }
		    case 23: {
		        if (rows != null) {
		            for (int j = from; j < visibleCount; j++) {
		            	maxValue = (rows[j][2] > maxValue && rows[j][2] != -2147483648L ? rows[j][2] : maxValue);
		            	minValue = (rows[j][2] < minValue && rows[j][2] != -2147483648L ? rows[j][2] : minValue);
		            }
		        }
		        return;
		    }
		    case 27: {
		        for (int j = from; j < visibleCount; ++j) {
		        	maxValue = (rows[j][0] > maxValue && rows[j][0] != -2147483648L ? rows[j][0] : maxValue);
		        	minValue = (rows[j][0] < minValue && rows[j][0] != -2147483648L ? rows[j][0] : minValue);
		        }
		        for (int j = from; j < visibleCount; ++j) {
		        	maxValue = (rows[j][2] > maxValue && rows[j][2] != -2147483648L ? rows[j][2] : maxValue);
		        	minValue = (rows[j][2] < minValue && rows[j][2] != -2147483648L ? rows[j][2] : minValue);
		        }
		        for (int j = from; j < visibleCount; ++j) {
		        	maxValue = (rows[j][3] > maxValue && rows[j][3] != -2147483648L ? rows[j][3] : maxValue);
		        	minValue = (rows[j][3] < minValue && rows[j][3] != -2147483648L ? rows[j][3] : minValue);
		        }
		        return;
		    }
		    case 28: {
		        for (int j = from; j < visibleCount; j++) {
		        	maxValue = (rows[j][0] > maxValue && rows[j][0] != -2147483648L ? rows[j][0] : maxValue);
		        	minValue = (rows[j][0] < minValue && rows[j][0] != -2147483648L ? rows[j][0] : minValue);
		        }
		        return;
		    }
		    case 29: {
		        for (int j = from; j < visibleCount; j++) {
		        	maxValue = (rows[j][4] > maxValue && rows[j][4] != -2147483648L ? rows[j][4] : maxValue);
		        	minValue = (rows[j][4] < minValue && rows[j][4] != -2147483648L ? rows[j][4] : minValue);
		        }
		        return;
		    }
		    default: {
		    	// Types without their own rule scan every series from the first shown row.
		    	// Sentinel warm-up points are skipped by scanRange.
		    	for (int j = 0; j < this.seriesCount; j++) {
		    		scanRange(this.series[j], from, visibleCount);
		    	}
		    	return;
		    }
	    }
	}

	/**
	 * Exponential average step with weight 2/(period+1). For example, value 110, period 12 and
	 * previous 100 give (220 + 1100) / 13 = 101, with integer division truncating.
	 */
	private static final long emaStep(long value, long period, long previous) {
		  return (2L * value + (period - 1L) * previous) / (period + 1L);
	}

	/**
	 * Running average step of (value + (period - 1) * previous) / period. For example, 8000 with
	 * period 3 and previous 5000 gives 18000 / 3 = 6000. The weight argument does not enter the
	 * formula.
	 */
	private static final long smaStep(long value, long period, long weight, long previous) {
		  return (value * 1L + (period - 1L) * previous) / period;
		}

	/**
	 * Rewrites the series for the current chart type from data.rows. Every series must already
	 * hold at least getRowCount() entries. It resets the range, so computeRange must run
	 * afterwards. Any exception, such as an index past a short row or series, is swallowed,
	 * leaving the series partly updated.
	 */
	protected final synchronized void computeSeries(StockData data) {
		if (data == null  )  return;
		resetRange();
		long[][] rows = data.rows;
		int count = data.getRowCount();
		try{
			
			if( this.chartType == 14  || this.chartType == 15 || this.chartType == 16 )
			{
		        long amount = 0L;
		        long prevVolume = 0L;
		        
		        if (this.chartType == 16) {
		            // column 0 is cumulative; store the difference per point
		            for (int i = 0; i < count; i++) {
		                if (i > 0) {
		                    // For example, cumulative values 100, 150 and 210 give 100, 50 and 60.
		                    this.series[0][i] = rows[i][0]- rows[i- 1][0];
		                } else {
		                    this.series[0][i] = rows[i][0];
		                }
		             }
		            return;
		        }
		        if (this.chartType == 14) {
		            for (int i = 0; i < count; i++) {
		                // A point with no new volume and a zero price repeats the previous value,
		                // or prevClose at the first row, so gaps do not drop the line to 0.
		                if ((rows[i][0] - prevVolume == 0L) && (rows[i][2] == 0L)) {
		                    if (i == 0) {
		                        this.series[0][i] = data.prevClose;
		                    } else {
		                        this.series[0][i] = (this.series[0][i - 1]);
		                    }
		                } else {
		                    this.series[0][i] = rows[i][2];
		                }
		                prevVolume = rows[i][0];
		                // When the amount column is present and non-zero it is used, scaled by
		                // 10000. Otherwise price times volume is accumulated. For example, rows
		                // (volume 100, price 10) then (volume 300, price 12) give 1000 + 12 * 200
		                // = 3400, and 3400 / 300 = 11.
		                if (StockData.amountColumn < data.columnCount && rows[i][StockData.amountColumn] != 0L) {
		                    amount = rows[i][StockData.amountColumn] * 10000L;
		                } else if (i == 0) {
		                    amount = rows[i][2] * rows[i][0];
		                } else {
		                    amount += rows[i][2] * (rows[i][0] - rows[(i - 1)][0]);
		                }
		                // With no cumulative volume yet, the average is taken as prevClose to
		                // avoid dividing by zero.
		                if (rows[i][0] == 0L) {
		                    this.series[1][i] = data.prevClose;
		                } else {
		                    this.series[1][i] = amount / rows[i][0];
		                }
		            }
		            return;
		        }
		        if (this.chartType != 50) {
		            for (int i = 0; i < count; i++) {
		                if ((rows[i][0] == 0L) && (rows[i][2] == 0L)) {
		                    if (i == 0) {
		                        this.series[0][i] = data.prevClose;
		                    } else {
		                        this.series[0][i] = this.series[0][i - 1];
		                    }
		                } else {
		                    this.series[0][i] = rows[i][2];
		                }
		                // Column 3 is an offset in units of 1/10000 applied to prevClose. For
		                // example, 150 with prevClose 2000 gives 10150 * 2000 / 10000 = 2030. A
		                // zero or missing offset repeats the last value, or the current price at
		                // row 0.
		                if (data.getColumnCount() == 5 || this.chartType == 15 && data.getColumnCount() == 6) {
		                    if ((rows[i][3] != 0L) && (rows[i][3] != -2147483648L)) {
		                        this.series[1][i] = ((rows[i][3] + 10000L) * data.prevClose / 10000L);
		                    } else if (i == 0) {
		                        this.series[1][i] = rows[i][2];
		                    } else {
		                        this.series[1][i] = this.series[1][i - 1];
		                    }
		                }
		                if (data.getColumnCount() == 5 || this.chartType == 15 && data.getColumnCount() == 6) {
		                    // Series 2 is column 4 divided by 100, and drawIndicator plots it as
		                    // bars in mode 1024.
		                    this.series[2][i] = rows[i][4] / 100L;
		                }
		            }
		        }
		        return;
			}
			if (this.chartType == 17 || this.chartType == 18) {
				// Fills nothing when there are no rows or more rows than the allocated series
				// length, so a stale allocation leaves the old values shown.
				if ((0 < count) && (count <= maxPoints)  && (maxPoints !=0))
			     {
			       if (this.chartType == 17) {
			           for (int i = 0; i < count; ++i) {
			               series[0][i] = rows[i][0];
			           }
			           return;
			       }
			       if (chartType == 18) {
			           long firstNav = rows[0][0];
			           long firstIndex = rows[0][2];

			           if ((firstNav != 0L) && (firstIndex != 0L)) {
			               for (int i = 0; i < count; ++i) {
			                   // Change from the first row in units of 1/10000. For example, first
			                   // value 1000 and current value 1050 give 500. If either first value
			                   // is 0 the series is left unfilled.
			                   series[0][i] = (rows[i][0] - firstNav) * 10000L / firstNav;
			                   series[1][i] = (rows[i][2] - firstIndex) * 10000L / firstIndex;
			               }
			           }
			       }
			     }
				return;
			}

	        switch (this.chartType) {
	            case 1: {
	            	// moving averages of column 0
					for (int i=0;i < this.seriesCount;i++) {
						// A non-positive period leaves that line untouched. Rows before the window
						// fills hold the sentinel, so the line starts at row period - 1.
						if (this.periods[i] > 0) {
							long windowSum = 0L;
							for (int j = 0; j < count; j++) {
								if (j < this.periods[i] - 1) {
									this.series[i][j] = 2147483647L;
									windowSum += rows[j][0];
								}
								else{
									// For example, with period 5 at row 4, total is the sum of
									// rows 0 to 4 and the average is total / 5. Removing row 0
									// then leaves the sum of rows 1 to 4, ready for row 5.
									long total = windowSum + rows[j][0];
									this.series[i][j] = total / this.periods[i];
									windowSum = total - rows[j + 1 - this.periods[i]][0];
								}
							}
						}
					}
		            break;
	            }
	            case 2:{//MACD
	            	long fast = 0L;
				    long slow = 0L;
				    long signal = 0L;
				    for(int i=0;i<count;i++){
						   // Row 0 seeds each average with its own input, so the averages start at
						   // that row's value instead of rising from 0.
						   if (i > 0) {
								 fast=emaStep(rows[i][2] , periods[0], fast) ;
								 slow=emaStep(rows[i][2] , periods[1], slow);
								 signal=emaStep(fast - slow, periods[2], signal);
							} else {
								 fast=emaStep(rows[i][2] , periods[0], rows[i][2]) ;
								 slow=emaStep(rows[i][2] , periods[1], rows[i][2]) ;
								 signal=emaStep(fast - slow, periods[2], fast - slow) ;
							}
            			this.series[0][i]=fast - slow ;
            			this.series[1][i]=signal;
        				// The bar series is twice the gap between the difference line and its
        				// signal, so it changes sign where the two lines cross.
        				this.series[2][i] = 2L * (series[0][i] - series[1][i]);
				    }
	            	break;
	            }
	            case 3: {//KDJ
		            long high = 0L;
		            long low = 0L;
		            long rsv = 0L;

		            for (int j = 0; j < count; ++j)
		            {
		              if (j == 0) {
			              // RSV is the close's place in the high/low span, scaled to 0..10000. For
			              // example, high 120, low 100 and close 115 give 15 * 10000 / 20 = 7500.
			              // A zero span gives 0 instead of dividing by zero.
			              rsv = (rows[j][3] != rows[j][4]) ? (rows[j][2] - rows[j][4]) * 10000L / (rows[j][3] - rows[j][4]) : 0L;
			              this.series[0][j] = smaStep(rsv, periods[1], 1L, 0L);
			              this.series[1][j] = smaStep(series[0][j], periods[2], 1L, 0L);
			              this.series[2][j] = 3L * series[0][j] - 2L * series[1][j];
		              } else if (j <= periods[0] - 1) {
		                  for (int k = 0; k <= j; ++k) {
		                      if (k == 0) {
				                  high = rows[k][3];
				                  low = rows[k][4];
		                      } else {
		                    	  if(high < rows[k][3]) {high= rows[k][3];}
		            	          if (low > rows[k][4]) {low= rows[k][4];}
		                      }
		                  }

		                  rsv = (high != low) ? (rows[j][2] - low) * 10000L / (high - low) : 0L;
		                  this.series[0][j] = smaStep(rsv, periods[1], 1L, series[0][j - 1]);
		                  this.series[1][j] = smaStep(series[0][j], periods[2], 1L, series[1][j - 1]);
		                  this.series[2][j] = 3L * series[0][j] - 2L * series[1][j];
		              } else {
			              for (int k = j + 1 - periods[0]; k <= j; ++k) {
			                  if (k == j + 1 - periods[0]) {
			                      high = rows[k][3];
			                      low = rows[k][4];
			                  }
			                  else {
			                      if (high < rows[k][3]) {
			                          high = rows[k][3];
			                      }
			                      if (low > rows[k][4]) {
			                          low = rows[k][4];
			                      }
			                  }
			              }

			              rsv = (high != low) ? (rows[j][2] - low) * 10000L / (high - low) : 0L;
			              this.series[0][j] = smaStep(rsv, periods[1], 1L, series[0][j - 1]);
			              this.series[1][j] = smaStep(series[0][j], periods[2], 1L, series[1][j - 1]);
			              this.series[2][j] = 3L * series[0][j] - 2L * series[1][j];
		              }

		              // Every line is capped at 10000. Values below 100, negative J included, are
		              // then forced to 0, so plotted values stay in 0..10000.
		              this.series[0][j] = series[0][j] > 10000L ? 10000L : series[0][j];
		              this.series[1][j] = series[1][j] > 10000L ? 10000L : series[1][j];
		              this.series[2][j] = series[2][j] > 10000L ? 10000L : series[2][j];

		              this.series[0][j] = series[0][j] < 100L ? 0L : series[0][j];
		              this.series[1][j] = series[1][j] < 100L ? 0L : series[1][j];
		              this.series[2][j] = series[2][j] < 100L ? 0L : series[2][j];
		            }
	            	break;
	            }
	            case 5: {//RSI
	            	long upSum0 = 0L;
	            	long downSum0 = 0L;
	            	long upSum1 = 0L;
	            	long downSum1 = 0L;
	            	long avgUp0 = 0L;
	            	long avgDown0 = 0L;
	            	long avgUp1 = 0L;
	            	long avgDown1 = 0L;
	            	for (int i = 0; i < count; i++) {
	            		// Row 0 has no previous close, so both lines start with the sentinel and
	            		// are not drawn there.
	            		if (i == 0) {
	            			series[0][i] = 2147483647L;
	            			series[1][i] = 2147483647L;
	            		} else {
	            			// Before the window is full, rises and falls are only summed, and the
	            			// point is marked as missing.
	            			if (i < this.periods[0]) {
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					upSum0 += rows[i][2] - rows[i - 1][2];
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					downSum0 += rows[i - 1][2] - rows[i][2];
	            				}
	            				series[0][i] = 2147483647L;
	            			} else if (i == this.periods[0]) {
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					upSum0 += rows[i][2] - rows[i - 1][2];
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					downSum0 += rows[i - 1][2] - rows[i][2];
	            				}
	            				// The averages are kept ten times larger for precision. The first
	            				// value comes from the raw sums with rounding: for example, up 30
	            				// and down 10 give 3000000 / 40 = 75000, then (75000 + 5) / 10 =
	            				// 7500, a percentage scaled by 100.
	            				avgUp0 = upSum0 * 10L / this.periods[0];
	            				avgDown0 = downSum0 * 10L / this.periods[0];
	            				if (avgUp0 + avgDown0 != 0L) {
	            					series[0][i] = (upSum0 * 100000L / (upSum0 + downSum0) + 5L) / 10L;
	            				} else {
	            					series[0][i] = 0L;
	            				}
	            			} else {
	            				long up;
	            				long down;
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					// Each later row carries the old average for period - 1 parts
	            					// and adds today's move, times 10, as the last part. Both
	            					// averages are then divided by the period.
	            					up = avgUp0 * (this.periods[0] - 1) + (rows[i][2] - rows[i - 1][2]) * 10L;
	            					down = avgDown0 * (this.periods[0] - 1);
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					up = avgUp0 * (this.periods[0] - 1);
	            					down = avgDown0 * (this.periods[0] - 1) + (rows[i - 1][2] - rows[i][2]) * 10L;
	            				} else {
	            					up = avgUp0 * (this.periods[0] - 1);
	            					down = avgDown0 * (this.periods[0] - 1);
	            				}
	            				avgUp0 = up / this.periods[0];
	            				avgDown0 = down / this.periods[0];
	            				if (avgUp0 + avgDown0 != 0L) {
	            					series[0][i] = (avgUp0 * 100000L / (avgUp0 + avgDown0) + 5L) / 10L;
	            				} else {
	            					series[0][i] = 0L;
	            				}
	            			}
	            			// Same scheme as above for the second period, with its own sums and
	            			// averages, so the two lines can warm up over different numbers of
	            			// rows.
	            			if (i < this.periods[1]) {
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					upSum1 += rows[i][2] - rows[i - 1][2];
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					downSum1 += rows[i - 1][2] - rows[i][2];
	            				}
	            				series[1][i] = 2147483647L;
	            			} else if (i == this.periods[1]) {
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					upSum1 += rows[i][2] - rows[i - 1][2];
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					downSum1 += rows[i - 1][2] - rows[i][2];
	            				}
	            				avgUp1 = upSum1 * 10L / this.periods[1];
	            				avgDown1 = downSum1 * 10L / this.periods[1];
	            				if (avgUp1 + avgDown1 != 0L) {
	            					series[1][i] = (upSum1 * 100000L / (upSum1 + downSum1) + 5L) / 10L;
	            				} else {
	            					series[1][i] = 0L;
	            				}
	            			} else {
	            				long up;
	            				long down;
	            				if (rows[i][2] > rows[i - 1][2]) {
	            					up = avgUp1 * (this.periods[1] - 1) + (rows[i][2] - rows[i - 1][2]) * 10L;
	            					down = avgDown1 * (this.periods[1] - 1);
	            				} else if (rows[i][2] < rows[i - 1][2]) {
	            					up = avgUp1 * (this.periods[1] - 1);
	            					down = avgDown1 * (this.periods[1] - 1) + (rows[i - 1][2] - rows[i][2]) * 10L;
	            				} else {
	            					up = avgUp1 * (this.periods[1] - 1);
	            					down = avgDown1 * (this.periods[1] - 1);
	            				}
	            				avgUp1 = up / this.periods[1];
	            				avgDown1 = down / this.periods[1];
	            				if (avgUp1 + avgDown1 != 0L) {
	            					series[1][i] = (avgUp1 * 100000L / (avgUp1 + avgDown1) + 5L) / 10L;
	            				} else {
	            					series[1][i] = 0L;
	            				}
	            			}
	            		}
	            	}
	            	break;
	            }
	            case 7: {//W&R
	            	long high = 0L;
	            	long low = 0L;
	            	for (int line = 0; line < this.seriesCount; ++line) {
	            		// A line with no period is filled entirely with the sentinel, so it is
	            		// never drawn.
	            		if (this.periods[line] <= 0) {
	            			for (int j = 0; j < count; ++j) {
	            				this.series[line][j] = 2147483647L;
	            			}
	            		} else {
	            			for (int j = 0; j < count; ++j) {
	            				if (j < this.periods[line] - 1) {
	            					this.series[line][j] = 2147483647L;
	            				} else {
	            					for (int k = j + 1 - this.periods[line]; k <= j; ++k) {
	            						if (k == j + 1 - this.periods[line]) {
	            							high = rows[k][3];
	            							low = rows[k][4];
	            						} else {
	            							if (high < rows[k][3]) {
	            								high = rows[k][3];
	            							}
	            							if (low > rows[k][4]) {
	            								low = rows[k][4];
	            							}
	            						}
	            					}
	            					if (high != low) {
	            						// Distance of the close below the window high, scaled to
	            						// 0..10000. For example, high 120, low 100 and close 105
	            						// give 15 * 10000 / 20 = 7500.
	            						this.series[line][j] = (high - rows[j][2]) * 10000L / (high - low);
	            					} else {
	            						this.series[line][j] = 0L;
	            					}
	            				}
	            			}
	            		}
	            	}
	            	break;
	            }
	            case 10: {//VR
	            	for (int j = 0; j < count; ++j) {
	            		// The first periods[0] rows are missing because each window compares every
	            		// row with the row before it, which needs k - 1 to be at least 0.
	            		if (j < periods[0]) {
	            			this.series[0][j] = 2147483647L;
	            		} else {
	            			long flat = 0L;
	            			long down = 0L;
	            			long up = 0L;
	            			for (int k = j + 1 - periods[0]; k <= j; ++k) {
	            				// Column 0 is divided by 10000 before summing, to keep the
	            				// products below small. Rows whose column 2 did not change split
	            				// their volume evenly between the two sides.
	            				if (rows[k][2] > rows[k - 1][2]) {
	            					up += rows[k][0] / 10000L;
	            				} else if (rows[k][2] < rows[k - 1][2]) {
	            					down += rows[k][0] / 10000L;
	            				} else {
	            					flat += rows[k][0] / 10000L;
	            				}
	            			}
	            			if (down + flat / 2L != 0L) {
	            				// For example, up 30, down 10 and flat 20 give (30 + 10) * 10000 /
	            				// (10 + 10) = 20000. When both the falling and the halved flat
	            				// parts are 0 the result is 0.
	            				series[0][j] = (up + flat / 2L) * 10000L / (down + flat / 2L);
	            			} else {
	            				this.series[0][j] = 0L;
	            			}
	            		}
	            	}
	            	break;
	            }
	            case 13:{//KLine
	            	// moving averages of column 2
					for (int i=0;i < this.seriesCount;i++) {
						if (this.periods[i] > 0) {
							long windowSum = 0L;
							for (int j = 0; j < count; j++) {
								if (j < this.periods[i] - 1) {
									this.series[i][j] = 2147483647L;
									windowSum += rows[j][2];
								} else {
									// Same sliding-window average as type 1, but over column 2, so
									// the lines follow that column rather than column 0.
									long total = windowSum + rows[j][2];
									this.series[i][j] = total / this.periods[i];
									windowSum = total - rows[j + 1 - this.periods[i]][2];
								}
							}
						}
					}
		            break;
	            }
				case 21:
				case 25:
				case 26: {
					if (rows != null) {
					  // Copies column 0 to series 0 and column 2 to series 1 unchanged, to match
					  // the columns computeRange scans for these types.
					  for (int j = 0; j < count ; j++) {
					      this.series[0][j] = rows[j][0];
					  }
					}
					if (rows != null) {
					  for (int j = 0; j < count; j++) {
					      this.series[1][j] = (rows[j][2]);
					  }
					}
				    break;
				}
				case 22:
				case 24:
				case 30:
				case 43: {
					if (rows != null) {
					  for (int j = 0; j < count; j++) {
					      this.series[0][j] = rows[j][0];
					  }
					}
				    break;
				}
				case 23:{
					if (rows != null) {
					  for (int j = 0; j < count; j++) {
					      this.series[0][j] = (rows[j][2]);
					  }
					}
				    break;
				}
				case 27: {
				        for (int j = 0; j < count; ++j) {
				            // Three columns map straight to three lines. Column 1 is skipped,
				            // matching the columns computeRange uses for this type.
				            this.series[0][j] = (rows[j][0]);
				            this.series[1][j] = (rows[j][2]);
				            this.series[2][j] = (rows[j][3]);
				        }
				    break;
				}
				case 28: {
					if (rows != null) {
					  for (int j = 0; j < count; j++) {
					      this.series[0][j] = rows[j][0];
					  }
					}
				    break;
				}
				case 29: {
					if (rows != null) {
					  for (int j = 0; j < count; j++) {
					      this.series[0][j] = rows[j][4];
					  }
					}
				    break;
				}
				case 40: {
					// The ratio divides by column 0 of the data shown in the main K-line view.
					// That data must have at least as many rows as this one, or the lookup throws
					// and the rest of the series is abandoned.
					long[][] stockRows=((KLineCanvas)HexinMidlet.GetUI()).currentData.rows;
					for (int i = 0; i < count; i++) {
						long buy = rows[i][0] + rows[i][2];
						long sell = rows[i][3] + rows[i][4];
						this.series[0][i] = buy;
						this.series[1][i] = sell;
						this.series[2][i] = buy - sell;
						// The ratio is only written when buy is non-negative, so other rows keep
						// whatever series 3 held before.
						if (buy >= 0L) {
							if (stockRows[i][0] == 0L) {
								this.series[3][i] = (buy - sell) * 100L;
							} else {
								// For example, buy 500, sell 300 and main column 0 4000 give 200 *
								// 1000 / 4000 = 50, times 100 = 5000. The division happens before
								// the final multiply, so fractions of the scaled ratio are lost.
								this.series[3][i] = (buy - sell) * 1000L / stockRows[i][0] * 100L;
							}
						}
					}
					break;
				}
				case 41:{
					for (int i=0;i < count;i++) {
	        			if (rows[i][0] == -2147483648L)
	        				this.series[0][i] = 0L;
	        			else {
	        				// Net flow is both inflow columns minus both outflow columns, divided
	        				// by 100. A missing first column gives 0 so it does not break the
	        				// sums.
	        				this.series[0][i] = (rows[i][0] + rows[i][2] - rows[i][3] - rows[i][4]) / 100L;
	        			}
					}
					// running landmineDates over each period
					for (int i=1;i < this.seriesCount;i++) {
						if (this.periods[i] > 0) {
							long windowSum = 0L;
							for (int j = 0; j < count; j++) {
								if (j < this.periods[i] - 1) {
									this.series[i][j] = 0L;
									windowSum += series[0][j];
									continue;
								}
								long total = windowSum + series[0][j];
								// Unlike types 45 and 47, the window total is stored without
								// dividing by the period. For example, period 3 at row 2 stores
								// series0[0] + series0[1] + series0[2]. Rows before the window
								// fills hold 0.
								this.series[i][j] = total;
								windowSum = total - series[0][j - this.periods[i] + 1];
							}
						}
					}
					break;
	    		}
				case 42:{
					if (rows != null) {
						// Column 0 of the main view's data is divided by this data's column 0 and
						// scaled by 100. A zero or missing divisor stores 0.
						long[][] stockRows=((KLineCanvas)HexinMidlet.GetUI()).currentData.rows;
						for (int i = 0; i < count; i++) {
							if(rows[i][0] == -2147483648L || rows[i][0] == 0L)
								this.series[0][i] = 0L;
							else
								this.series[0][i] = stockRows[i][0] * 100L / rows[i][0];
						}
					}
		            break;
	            }
				case 44: {
					for(int i=0;i<count;i++ ){
						long inflow=rows[i][0];
						long outflow=rows[i][2];
						// Outflow is stored negated so series 0 plots below zero and series 1
						// above, and series 2 is their sum. A missing value in either column
						// zeroes all three.
						if (inflow != -2147483648L && outflow != -2147483648L) {
				              this.series[0][i] = -outflow;
				    		  this.series[1][i] = inflow;
				    		  this.series[2][i] = (inflow + -outflow);
				    		} 
				    		else {
				    		  this.series[0][i] = 0L;
				    		  this.series[1][i] = 0L;
				    		  this.series[2][i] = 0L;
				    		}
						}
					break;
	            }
				case 45:{
					for (int i=0;i < count;i++) {
	        			if (rows[i][0] == -2147483648L)
	        				this.series[0][i] = 0L;
	        			else {
	        				this.series[0][i] = rows[i][0];
	        			}        			
	    			}
					for (int i=1;i < this.seriesCount;i++) {
						if (this.periods[i] > 0) {
							long windowSum = 0L;
							for (int j = 0; j < count; j++) {
								if (j < this.periods[i] - 1) {
									this.series[i][j] = 0L;
									windowSum += series[0][j];
									continue;
								}
								// Same running window as type 41, but divided by the period,
								// giving an average. Rows before the window fills hold 0, not the
								// sentinel, so the line is drawn from the first row.
								long total = windowSum + series[0][j];
								this.series[i][j] = total / this.periods[i];
								windowSum = total - series[0][j - this.periods[i] + 1];
							}
						}
					}
					break;
	            }
				case 47:{
					long[][] stockRows=((KLineCanvas)HexinMidlet.GetUI()).currentData.rows;
					for (int i=0;i < count;i++) {
	        			if (rows[i][0] == -2147483648L)
	        				this.series[0][i] = 0L;
	        			else {
	        				long net = rows[i][0] + rows[i][2] - rows[i][3] - rows[i][4];
	        				// When the main view's column 6 is at least 10000, net flow is scaled
	        				// by it. For example, net 500 and column 6 50000 give 500 * 10000 / 5
	        				// = 1000000. Otherwise net flow is only divided by 100.
	        				if(stockRows[i][6]>=10000L){
	        					this.series[0][i] = net * 10000L / (stockRows[i][6]/10000L);
	        				}else{
	        				    this.series[0][i] = net /100L;
	        				}
	        			}
	    			}
					for (int i=1;i < this.seriesCount;i++) {
						if (this.periods[i] > 0) {
							long windowSum = 0L;
							for (int j = 0; j < count; j++) {
								if (j < this.periods[i] - 1) {
									this.series[i][j] = 0L;
									windowSum += series[0][j];
									continue;
								}
								long total = windowSum + series[0][j];
								this.series[i][j] = total / this.periods[i];
								windowSum = total - series[0][j - this.periods[i] + 1];
							}
						}
					}
					break;
	            }
				case 50:{// BBD
					if (rows != null) {
						for(int i=0;i<count;i++ ){
							// These single-line types copy one column as is, column 5 here and
							// column 4 for type 51. computeRange then scans the copied series from
							// row 0.
							this.series[0][i] = (rows[i][5]);
						}
					}
					break;
	            }
				case 51:{
					if (rows != null) {
						for(int i=0;i<count;i++ ){
							this.series[0][i] = rows[i][4];
						}
					}
					break;
	            }
	            default: {
	            	return;
	            }
	        }
		}catch(Exception ex){
		}
	}
	
}
