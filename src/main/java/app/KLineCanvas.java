/*
 * Draws stock price charts with javax.microedition.lcdui Graphics and handles their navigation,
 * data merging and keys. Bits 17–18 of the selected element's flags pick one of four page modes: 0
 * draws candlesticks with a switchable lower indicator panel, 0x20000 draws a chart whose range is
 * centred on the previous close and labelled with session times, and 0x40000 and 0x60000 draw one
 * tall value panel. onItemSelected sets the mode and builds mainChart and subChart; applyResponse
 * then replaces, merges or aligns incoming StockData, reapplies rights adjustments and recomputes
 * series and ranges; paintContent redraws the off-screen buffers only when needRedraw or
 * needPartialRedraw is set, then blits them and draws the legends and cursor tooltip. The cursor
 * index, visible window and slot positions are static IndicatorChart fields that the drawing and
 * key methods all read and write. Indicator parameters in paramTable are stored through
 * PacketBuffer under the name "tech" as little-endian ints.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.ForecastChart;
import unnamed.ForecastPanel;
import unnamed.ListPanel;
import unnamed.TabPanel;

public final class KLineCanvas extends MainCanvas {
    /**
     * Set by a left or right cursor key in chartKey and cleared by Back or by a fresh data
     * replacement in applyResponse; while false the tooltip box, crosshair and cursor date label
     * are not drawn.
     */
    private boolean cursorMoved = false;
    /**
     * Requests a full repaint of both off-screen buffers on the next paintContent; set when data
     * arrives, after relayout and after a rights change, and cleared once the buffers have been
     * redrawn.
     */
    private boolean needRedraw = true;
    /**
     * Requests that only the lower-panel buffer be redrawn; showSubChart sets it for locally
     * computed indicators, and paintContent looks at it only when needRedraw is false.
     */
    private boolean needPartialRedraw = false;
    /**
     * Makes the next paintContent call createBuffers before drawing; onItemSelected sets it when
     * the page moves between the mode pair 0/0x20000 and the pair 0x40000/0x60000, and the
     * full-screen page sets it too.
     */
    private boolean needsReload = true;
    /**
     * Title suffixes indexed by currentData.period in mode 0, so period 0 appends "1" and period 5
     * appends "日"; the period must stay within 0–7.
     */
    private String[] periodLabels = new String[] { "1", "5", "15", "30", "60", "日", "周", "月" };
    /**
     * foundMenu is scratch state for findCommandMenu; periodMenu holds the element id found for
     * commands 0x0100–0x0107 and is the page the landmine key opens on the order 46 and 48 pages.
     */
    private char foundMenu = 0, periodMenu = 0, level2Menu = 0;
    /**
     * The series being drawn: replaced by a fresh response, extended by a merge, adjusted in place
     * by the rights methods, and read by every overlay method.
     */
    protected StockData currentData;
    /**
     * Data id of the last replacing response, or -1 for none; applyResponse merges only when an
     * incoming id equals it, onItemSelected resets it so the next response replaces, and
     * getChartParams sends it as curdataid.
     */
    private long currentDataId = -1;
    /**
     * Secondary series aligned to currentData's dates by mergeCompareData; when its subtitle is
     * non-null the lower panel shows that text instead of plotted values.
     */
    private StockData compareData;
    /**
     * It takes effect only in mode 0x20000, where it adds six more points to each left or right
     * step, so one press moves the cursor seven points.
     */
    private static boolean shiftMode = false; // 是否左右移动大步
    /**
     * Element id whose grouped children fill the options menu, or -1; values above 0 enable the 选项
     * soft key and let handleSoftKey open a TreeMenu, so element 0 never offers options.
     */
    private int optionsNode = -1;
    private boolean optionsVisible = false;
    /**
     * Rights state currently applied to the rows by applyRights (0, 1 or 10); each call adjusts by
     * the difference from the state passed in and then stores its target here, so later menu
     * changes move from the right starting point.
     */
    private static int lastLeftAdjust;
    /**
     * Target state for applyRights: 0 when leftAdjusted is set and 10 otherwise, chosen in
     * onItemSelected or by menu commands 0x0110 and 0x0111.
     */
    private static int leftOffset;
    /**
     * Same role as lastLeftAdjust for applyBackwardAdjust, which changes prices only for
     * differences of plus or minus 10.
     */
    private static int lastRightAdjust;
    /**
     * Target state for applyBackwardAdjust, 0 or 10, chosen from rightAdjusted or by menu commands
     * 0x0114 and 0x0115.
     */
    private static int rightOffset;
    /**
     * Tooltip box origin and size; tipX is recomputed on each paint to the half of the screen away
     * from the cursor, while tipY stays at yBounds[0] as set when new data replaces the old.
     */
    private int tipX, tipY, tipWidth, tipHeight;
    /**
     * Running high and low shown in the mode 0x20000 tooltip; applyResponse takes the packet's
     * value when it extends the running extreme and otherwise falls back to the main chart's
     * range.
     */
    private long highValue = 0, lowValue = 0;
    /**
     * Ids gathered from the grandchildren of optionsNode in gotoPage, trimmed to the number found.
     */
    private char[] optionIds = null;
    private TreeMenu optionsMenu = null;
    /**
     * Row of paramTable shown in the parameter form; left and right keys cycle it with
     * wrap-around, and saving or opening the form resets it to 0.
     */
    private int indicatorIndex = 0;
    /**
     * Column of paramTable that holds the parameter count; the parameters follow in columns 2 to 1
     * + count.
     */
    protected static int paramCountColumn = 1;
    /**
     * Seven rows of six ints, in the order of indicatorNames. Column 0 holds values equal to the
     * chart types passed to setChartType (13 for the main chart, then 1, 2, 3, 5, 7, 10), column 1
     * the count, and the rest the parameters padded with 0. Row 0 columns 2–4 feed maxParamValue.
     */
    protected static int[][] paramTable = new int[][] { { 13, 3, 5, 10, 20, 0 }, //MA
            { 1, 2, 5, 10, 0, 0 }, //VOL
            { 2, 3, 12, 26, 9, 0 }, //MACD
            { 3, 3, 9, 3, 3, 0 }, //KDJ
            { 5, 2, 6, 12, 0, 0 }, //RSI
            { 7, 1, 14, 0, 0, 0 }, //WR
            { 10, 1, 26, 0, 0, 0 } }; //VR

    /**
     * Newline-separated names shown in the form's first row, in the same order as the rows of
     * paramTable.
     */
    private String indicatorNames = "K线均线\n成交量均线\nMACD\nKDJ\nRSI\nWR\nVR\n";

    /**
     * Gives the parser a StockData instance to fill for this page.
     */
    public final TableReader createPageModel() {
        return new StockData();
    }

    /**
     * When AppConfig.requestCounts is set, asks for a negative KLINE_COUNT sized from the screen
     * width plus the longest row-0 parameter. With screenWidth 240 and the default table: (240 −
     * 4) / 2 = 118, plus max(5, 10, 20) = 20, giving KLINE_COUNT=-138.
     */
    protected final String getHint() {
        if (AppConfig.requestCounts)
            return "||TEXT_COUNT=1000||KLINE_COUNT=-" + ((AppConfig.screenWidth - 4) / 2 + maxParamValue());
        return "";
    }

    /**
     * Handles saving the parameter table, opening the parameter form, going full screen and
     * ordinary navigation; afterwards, for chart pages, it records menu ids and builds the options
     * list from the target page's grouped children.
     */
    public final void gotoPage(char id, boolean request) {
        switch (id) {
        // Save reads the form back only if the form was open, writes the whole table, and sends
        // the new bar count; it returns to the previous page only when it was editing.
        case HexinMidlet.PGID_SAVECONFIG:
            // Captured before editMode is cleared, because it decides both whether the form is
            // read and whether goBack runs below.
            boolean edited = editMode;
            if (edited)
                readParamForm();
            editMode = false;
            indicatorIndex = 0;
            try {
                // 7 × 6 ints × 4 bytes = 168 bytes, written row by row in the same order the
                // constructor reads them back, so the two loops must stay matched.
                byte[] saved = new byte[paramTable.length * paramTable[0].length << 2];
                int offset = 0;
                for (int i = 0; i < paramTable.length; i++) {
                    for (int j = 0; j < paramTable[0].length; j++) {
                        PacketBuffer.writeLittleEndian(paramTable[i][j], saved, offset, 4);
                        offset += 4;
                    }
                }
                // A write failure is ignored; the edited values still stay in memory for this
                // session.
                PacketBuffer.writeRecords("tech", saved, 0, saved.length);
            } catch (Exception e) {
            }
            // Uses the same bar-count formula as getHint so the server sends enough bars for the
            // new MA lengths.
            this.sendRequestWith(HexinMidlet.REQUEST_SETVAR,
                    "KLINE_COUNT=-" + ((AppConfig.screenWidth - 4) / 2 + maxParamValue()), false);
            HexinMidlet.GetMidlet().ignoreNextPackage();
            // Without an open form there is no page to leave, so only the options-building code
            // after the switch runs.
            if (!edited)
                break;
            currentPage = id;
            super.goBack();
            break;

        // Pushes the current page so the goBack after saving returns to it, then turns this canvas
        // into a form for the first indicator.
        case HexinMidlet.PGID_TECHCONFIG:
            super.pushPage();
            editMode = true;
            indicatorIndex = 0;
            showParamForm();
            repaint();
            break;

        // The full-screen page changes the drawable area, so the buffers are rebuilt on the next
        // paint.
        case HexinMidlet.PGID_FULLSCREEN:
            needsReload = true;
            super.gotoPage(id, true);
            break;

        default: {
            boolean skipOptions = false;
            // In landmine mode, while landmineShown is false, an element with flag bit 0x04000000
            // returns right after the superclass navigation, skipping the menu scan and options
            // rebuild below.
            if (landmineMode) {
                if (!landmineShown) {
                    if (id >= 0 && id < AppConfig.elements.length) {
                        Element node = AppConfig.elements[id];
                        if ((node.flags & 0x04000000) != 0) {
                            skipOptions = true;
                        }
                    }
                }
            }
            super.gotoPage(id, request);
            if (skipOptions)
                return;
            break;
        }
        }

        // Menu ids are looked up only for chart pages reached without a request and only in mode
        // 0; periodMenu and level2Menu take the parent ids of elements whose command lies in
        // 0x0100–0x0107 and 0x0028–0x002D.
        if (pageKind == PAGE_CHART) {
            if (!request) {
                // Uses the current page's own flags, since onItemSelected may not have run for
                // this switch.
                pageMode = (AppConfig.elements[currentPage].flags & 0x60000);
                if (pageMode == 0) {
                    periodMenu = (char) findCommandMenu(AppConfig.elements[currentPage], id, 0x0100, 0x0107);
                    findCommandMenu(AppConfig.elements[currentPage], id, 0x0001, 0x0023);
                    findCommandMenu(AppConfig.elements[currentPage], id, 0x0110, 0x0117);
                    level2Menu = (char) findCommandMenu(AppConfig.elements[currentPage], id, 0x0028, 0x002d);
                }
            }
        }

        // Ids past the end of the element table leave the options state unchanged.
        if (AppConfig.elements.length < id)
            return;
        Element node = AppConfig.elements[id];
        // Collects the children of every child of kind two, flattening one level of grouping; the
        // scratch array holds at most 50 ids.
        int count = 0;
        char[] ids = new char[50];
        if (node.charCount() > 0) {
            for (int i = 0; i < node.charCount(); i++) {
                if (AppConfig.elements[node.chars[i]].isKindTwo()) {
                    Element group = AppConfig.elements[node.chars[i]];
                    for (int j = 0; j < group.charCount(); j++) {
                        ids[count++] = group.chars[j];
                    }
                }
            }
            // optionIds gets an exact-size copy; a page with children but no grouped children
            // clears optionsNode.
            if (count > 0) {
                optionsNode = id;
                optionIds = new char[count];
                System.arraycopy(ids, 0, optionIds, 0, count);
            } else
                optionsNode = -1;

        } else if (getCurrentItem().charCount() <= 0)
            optionsNode = -1;

        if (optionsNode > 0)
            setSoftKeys("选项", "取消");

    }

    /**
     * The left soft key opens a TreeMenu rooted at optionsNode unless a request is pending or a
     * confirmation is shown; any other key clears the menu flag and goes to the superclass.
     */
    protected final boolean handleSoftKey(int key) {
        if (!hasFlag(pageFlags, PF_WAITING) && key == AppConfig.keyLeftSoft && optionsNode > 0 && !confirming) {
            menuOpen = true;
            if (this.optionsNode > 0 || this.optionIds != null) {
                this.optionsMenu = new TreeMenu(this, AppConfig.elements, this.optionsNode);
            }
            setSoftKeys("选择", "取消");
            repaint();
            return true;
        }
        this.menuOpen = false;
        return super.handleSoftKey(key);
    }

    public final boolean handleItemKey(short item) {
        return super.handleItemKey(item);

    }

    /**
     * Draws in layers: the page, then the open options menu with its soft-key bar, then the
     * message box, then the information box when either of its display flags is set.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (this.menuOpen) {
            this.optionsMenu.paint(g);
            paintSoftKeyBar(g, leftCommandText, rightCommandText);
        }

        if (HexinMidlet.receiveExemplarData) {
            paintMessageBox(g);
        }

        if (HexinMidlet.GetMidlet().gralInofBox != null) {
            if (HexinMidlet.GetMidlet().isShowGral || HexinMidlet.GetMidlet().isShowLandmine) {
                HexinMidlet.GetMidlet().gralInofBox.paint(g);
            }
        }
    }

    /**
     * Left empty, so this canvas draws nothing through this hook.
     */
    protected final void paintButtons(Graphics g) {
    }

    /**
     * Depth-first search for an element for which hasFlag(0x50000) holds and whose low 16 bits lie
     * in [min, max]. It returns foundMenu, which each loop sets to the id whose children are being
     * scanned, so for a childless match the result is the match's parent id; -1 means no match.
     */
    private int findCommandMenu(Element parent, int id, int min, int max) {
        if (parent.chars != null) {
            for (int i = 0; i < parent.charCount(); i++) {
                foundMenu = (char) id;
                int result = findCommandMenu(AppConfig.elements[parent.chars[i]], parent.chars[i], min, max);
                if (result != -1)
                    return result;
            }
        }
        int command;
        if (AppConfig.elements[id].hasFlag(0x50000)
                && (command = AppConfig.elements[id].flags & 0xffff) >= min && command <= max)
            return foundMenu;
        return -1;
    }

    /**
     * Chart pages draw the header and soft keys, refresh the off-screen buffers as the flags
     * demand, blit them and overlay legends, axis labels and the cursor tooltip; other page kinds
     * go to the superclass.
     */
    public final void paintContent(Graphics g) {
        switch (pageKind) {
        case PAGE_CHART:
            paintHeader(g);
            paintSoftKeyBar(g, leftCommandText, rightCommandText);
            if (currentData == null)
                return;
            StockData chartData = currentData;
            // A pending press state becomes a data state and its button timer is cancelled once
            // chart data can be drawn.
            if ((pageFlags & PF_PRESSED) != 0) {
                pageFlags |= PF_DATA;
                pageFlags &= ~PF_PRESSED;
                HexinMidlet.Cancel(HexinMidlet.TIMER_BUTTON);
            }
            try {
                int right, bottom;
                int left, top;
                // Buffers are drawn while holding the lock of the StockData being shown.
                synchronized (chartData) {
                    if (needsReload) {
                        createBuffers();
                        needsReload = false;
                    }
                    // Without both buffers nothing more is drawn and the redraw flags stay set for
                    // the next paint.
                    if (bufferImage == null || subBufferImage == null)
                        return;
                    if (needRedraw) {
                        // The two single-panel modes draw only the main buffer, with a labelled
                        // three-row grid from drawPriceLines and the main indicator.
                        if (pageMode != 0 && pageMode != 0x00020000) {
                            if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                                Graphics mainG = bufferImage.getGraphics();
                                mainG.setColor(0);
                                mainG.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                                drawPriceLines(mainG, 2);
                                mainChart.drawIndicator(mainG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                            }
                        } else {
                            // Modes 0 and 0x20000 draw a labelled grid and the main chart into
                            // bufferImage and the lower panel into subBufferImage.
                            int row, col;
                            long value = 0, step = 0, base = 0;
                            Graphics mainG = bufferImage.getGraphics();
                            Graphics subG = subBufferImage.getGraphics();
                            mainG.setColor(0);
                            subG.setColor(0);
                            mainG.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                            subG.fillRect(0, 0, subBufferImage.getWidth(), subBufferImage.getHeight());
                            // K-line pages: three rows and one column, otherwise two rows and four columns.
                            Element node = getCurrentItem();
                            boolean kLine = (node.flags & 0x60000) == 0;
                            int rows, columns;
                            if (kLine) {
                                rows = 3;
                                columns = 1;
                            } else {
                                rows = 2;
                                columns = 4;
                            }
                            // Two pixels in from the frame so axis labels clear its left edge; the
                            // grid spans the main buffer's clip height.
                            left = xBounds[0] + 2;
                            top = mainG.getClipY();
                            right = xBounds[1];
                            bottom = top + mainG.getClipHeight();
                            // With xBounds 0 and 236, left is 2, so four columns are (236 − 2) / 4
                            // = 58 pixels wide.
                            int columnWidth = (right - left) / columns;
                            int rowHeight = (bottom - top) / rows;
                            int x, y;
                            y = top;
                            // Axis labels run from maxValue down in equal steps; with max 1200,
                            // min 900 and three rows the step is 100, labelling 1200, 1100, 1000
                            // and 900. An unset range leaves value and step at 0.
                            if (mainChart != null && !mainChart.isRangeUnset()) {
                                value = mainChart.maxValue;
                                step = (mainChart.maxValue - mainChart.minValue) / rows;
                            }
                            long[][] series = mainChart.getSeries();
                            // base decides label colours (white when equal, green below, red
                            // above); in mode 0x60000 it is the first visible value and labels
                            // print (value − base) × 100 with a percent sign.
                            if (pageMode == 0x00060000)
                                base = series[0][firstShownIndex()];
                            else if (pageMode == 0)
                                base = 0;
                            else if (pageMode == 0x00020000)
                                base = currentData.prevClose;
                            Font font = mainG.getFont();
                            mainG.setFont(AppConfig.smallFont());
                            // Y Axis.
                            mainG.setStrokeStyle(Graphics.DOTTED);
                            mainG.setColor(0x00FF0000);
                            String text = null;
                            for (row = 0; row <= rows; row++) {
                                if (pageMode == 0x00060000)
                                    text = NumberFormat.formatDecimal((value - base) * 100,
                                            mainChart.valueScale, 2) + '%';
                                else
                                    text = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                            mainChart.valueDecimals);

                                int lift = 0;
                                mainG.setColor(value == base ? 0x00FFFFFF : value < base ? 0x0000AA00 : 0x00AA0000);
                                // Outside K-line pages the bottom label is raised by one font
                                // height so it sits inside the frame.
                                if (row == rows && !kLine)
                                    lift = mainG.getFont().getHeight();
                                mainG.drawString(text, left + 1, y - lift, Graphics.LEFT | Graphics.TOP);
                                mainG.setColor(0x00FF0000);
                                // The last row draws no line of its own because the frame's bottom
                                // edge is drawn below.
                                if (row < rows)
                                    mainG.drawLine(left, y, right, y);
                                y += rowHeight;
                                value -= step;
                            }
                            // Three separators for four columns alternate dotted, solid, dotted;
                            // K-line pages have one column and draw none.
                            x = left + columnWidth;
                            for (col = 0; col < columns - 1; col++) {
                                mainG.setStrokeStyle(col % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);
                                mainG.drawLine(x, top, x, bottom);
                                x += columnWidth;
                            }
                            // Frame.
                            mainG.setColor(0x00FF0000);
                            mainG.setStrokeStyle(Graphics.SOLID);
                            mainG.drawRect(xBounds[0], top, xBounds[1] - xBounds[0], bottom - top);
                            mainG.setFont(font);

                            // The lower panel gets its own frame and midline in subBufferImage
                            // coordinates.
                            paintSubGrid(subG, 1);

                            // Mode 0 draws candlesticks, then the lower panel by chart type: 1 a
                            // histogram, 40 several series from compareData, 41 and 47 or 45
                            // volume in two colour pairs unless compareData carries a subtitle, in
                            // which case its text is shown.
                            if (pageMode == 0) {
                                mainChart.drawKLine(mainG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                if (subChart.chartType == 0x01) {
                                    subChart.drawHistogram(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                } else if (subChart.chartType == 40) {
                                    subChart.drawMultiSeries(subG, compareData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                } else if (subChart.chartType == 41 || subChart.chartType == 47) {
                                    if (compareData != null && compareData.subtitle != null)
                                        subChart.drawText(subG, compareData);
                                    else
                                        subChart.drawVolume(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints,
                                                0x00FF0000, 0x0000FF00);
                                } else if (subChart.chartType == 45) {
                                    if (compareData != null && compareData.subtitle != null)
                                        subChart.drawText(subG, compareData);
                                    else
                                        subChart.drawVolume(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints,
                                                0x0000FF00, 0x00FF00FF);
                                }
                            }

                            //绘制技术指标
                            mainChart.drawIndicator(mainG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);

                            // A compare subtitle replaces the lower indicator with text; this runs
                            // after the type-specific drawing above, so both can land in the sub
                            // buffer.
                            if (compareData != null && compareData.subtitle != null) {
                                subChart.drawText(subG, compareData);
                            } else {
                                subChart.drawIndicator(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                            }

                            // Marks are drawn last so they sit on top of the main chart.
                            drawLandmines(mainG);
                        }
                        // Cleared only after a full redraw, so an early return or exception before
                        // this point leaves it set.
                        needRedraw = false;
                    } else if (needPartialRedraw) {
                        Graphics subG = subBufferImage.getGraphics();
                        subG.setColor(0);
                        subG.fillRect(0, 0, subBufferImage.getWidth(), subBufferImage.getHeight());
                        paintSubGrid(subG, 1);
                        if (subChart.chartType == 0x01) {
                            subChart.drawHistogram(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                        }
                        subChart.drawIndicator(subG, chartData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                        needPartialRedraw = false;
                    }
                    // The single-panel modes clear the area first and blit just the main buffer;
                    // the others blit the main buffer at yBounds[0] and the lower one at
                    // yBounds[2].
                    if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                        g.setColor(0);
                        g.fillRect(0, yBounds[0], bufferImage.getWidth(), bufferImage.getHeight());
                        g.drawImage(bufferImage, 0, yBounds[0], Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(bufferImage, 0, yBounds[0], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(subBufferImage, 0, yBounds[2], Graphics.TOP | Graphics.LEFT);
                    }
                    // Overlay text is drawn straight onto the screen on every paint, picked by
                    // mode: legends and tooltip for 0, session legends for 0x20000, and the inline
                    // block below for 0x40000 and 0x60000.
                    if (pageMode == 0)
                        drawBottomInfo(g);
                    else if (pageMode == 0x00020000)
                        drawTopInfo(g);
                    else if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                        // Empty data draws no overlay.
                        if (IndicatorChart.maxPoints <= 0)
                            return;
                        String text = null;
                        long[][] data = currentData.rows;
                        String label = null;
                        // Also -1 when the cursor index lies outside the data, which suppresses
                        // the tooltip below.
                        int cursorX = cursorX();
                        int upColor = 0x00FF0000, downColor = 0x0000FF00;
                        mainChart.setNumberFormat(4, currentData.decimals);
                        Font font = g.getFont();
                        g.setFont(AppConfig.smallFont());
                        int digitWidth = g.getFont().charWidth('8');
                        int textHeight = g.getFont().getHeight();
                        left = xBounds[0];
                        top = yBounds[0];
                        bottom = yBounds[3];
                        // A cursor outside the visible window shows the legend for the last point
                        // instead.
                        int labelIndex = IndicatorChart.cursorIndex;
                        if (labelIndex < IndicatorChart.firstShown || labelIndex >= IndicatorChart.maxPoints)
                            labelIndex = IndicatorChart.maxPoints - 1;
                        // Type 17 shows one labelled value from column 0; type 18 adds a second
                        // value from column 2 under the default title, placed after the first.
                        if (mainChart.labels[0] != null && !mainChart.labels[0].equals("")) {
                            if (mainChart.chartType == 17) {
                                long value = data[labelIndex][0];
                                label = mainChart.labels[0] + ":";
                                text = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                label += text;
                                g.setColor(mainChart.colors[0]);
                                g.drawString(label, left, top, Graphics.LEFT | Graphics.BOTTOM);
                            } else if (mainChart.chartType == 18) {
                                long value = data[labelIndex][0];
                                label = mainChart.labels[0] + ":";
                                text = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                label += text;
                                g.setColor(mainChart.colors[0]);
                                g.drawString(label, left, top, Graphics.LEFT | Graphics.BOTTOM);
                                int nextX = left + (g.getFont().stringWidth(label) + 4);
                                value = data[labelIndex][2];
                                label = mainChart.defaultTitle + ":";
                                text = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                // Keeps the digits before the first '.', so the second value shows
                                // as a whole number.
                                text = text.substring(0, text.indexOf('.'));
                                label += text;
                                g.setColor(mainChart.colors[1]);
                                g.drawString(label, nextX, top, Graphics.LEFT | Graphics.BOTTOM);
                            }
                            // Date label.
                            g.setColor(0x00FF0000);
                            // The first visible date goes at bottom-left and the last data point's
                            // date at bottom-right.
                            text = "" + data[firstShownIndex()][1];
                            g.drawString(text, xBounds[0], bottom, Graphics.LEFT | Graphics.TOP);
                            text = "" + data[IndicatorChart.maxPoints - 1][1];
                            g.drawString(text, xBounds[1], bottom, Graphics.RIGHT | Graphics.TOP);
                            // Eight digit widths plus two pixels wide and five lines tall: the
                            // date, then 值, 昨, 增 and 幅.
                            tipWidth = (digitWidth << 3) + 2;
                            tipHeight = textHeight * 5;
                            top = tipY;

                            int decimals = currentData.decimals;
                            // The box goes to the half away from the cursor: with screenWidth 240
                            // a cursor at x 100 puts it against the right edge, one at x 150
                            // against the left.
                            if (IndicatorChart.cursorIndex >= 0 && cursorX > 0) {
                                int boxX;
                                if (cursorX < AppConfig.screenWidth / 2)
                                    boxX = xBounds[1] - tipWidth - 2;
                                else
                                    boxX = xBounds[0];

                                int valueX = boxX + tipWidth;
                                tipX = boxX;
                                if (cursorMoved && IndicatorChart.cursorIndex >= 0) {
                                    g.setColor(upColor);
                                    g.drawRect(boxX + 1, top + 1, tipWidth, tipHeight);
                                    g.setColor(0);
                                    g.fillRect(boxX + 2, top + 2, tipWidth - 1, tipHeight - 1);
                                    boxX += 2;
                                    top += 2;
                                    // The first point is compared with itself, giving a change of
                                    // 0.
                                    long previous = IndicatorChart.cursorIndex > 0 ? data[IndicatorChart.cursorIndex - 1][0]
                                            : data[IndicatorChart.cursorIndex][0];

                                    g.setColor(0x00FFFFFF);
                                    text = String.valueOf(data[IndicatorChart.cursorIndex][1]);
                                    // Keeps the last eight characters of the date value.
                                    if (text.length() > 8)
                                        text = text.substring(text.length() - 8, text.length());
                                    g.drawString(text, valueX, top, Graphics.RIGHT | Graphics.TOP);
                                    int lineY = top + textHeight;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("值", boxX, lineY, Graphics.LEFT | Graphics.TOP);
                                    long value = data[IndicatorChart.cursorIndex][0];
                                    // A zero value is treated as missing and shown as a grey dash.
                                    if (value != 0) {
                                        text = NumberFormat.formatDecimal(value, 4, decimals);
                                        g.setColor(value > previous ? upColor : downColor);
                                    } else {
                                        text = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text, valueX, lineY, Graphics.RIGHT | Graphics.TOP);

                                    lineY += textHeight;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("昨", boxX, lineY, Graphics.LEFT | Graphics.TOP);
                                    // A missing current value also hides the previous value, shown
                                    // as a grey dash.
                                    if (value != 0) {
                                        text = NumberFormat.formatDecimal(previous, 4, decimals);
                                    } else {
                                        text = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text, valueX, lineY, Graphics.RIGHT | Graphics.TOP);

                                    lineY += textHeight;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("增", boxX, lineY, Graphics.LEFT | Graphics.TOP);
                                    if (value != 0) {
                                        text = NumberFormat.formatDecimal(value - previous, 4, decimals);
                                        g.setColor(value - previous > 0 ? upColor : downColor);
                                    } else {
                                        text = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text, valueX, lineY, Graphics.RIGHT | Graphics.TOP);

                                    lineY += textHeight;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("幅", boxX, lineY, Graphics.LEFT | Graphics.TOP);
                                    // Both values must be non-zero; the difference is scaled by
                                    // 1,000,000 before integer division to keep precision, so 1100
                                    // against 1000 gives 100 × 1,000,000 / 1000 = 100000 for
                                    // formatDecimal with scale 4 and two decimals.
                                    if (value != 0 && previous != 0) {
                                        text = NumberFormat.formatDecimal((value - previous) * 1000000L / previous, 4, 2) + "%";
                                        g.setColor(value > previous ? upColor : downColor);
                                    } else {
                                        text = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text, valueX, lineY, Graphics.RIGHT | Graphics.TOP);
                                }
                            }
                            // The crosshair and bottom date label follow the cursor even when the
                            // tooltip box is skipped.
                            if (cursorMoved) {
                                drawCrosshairLine(g, cursorX);
                                drawLabel(g, cursorX, "" + data[labelIndex][1]);
                            }
                            g.setFont(font);
                        }
                    }
                }
            } catch (Exception e) {
                // Any drawing exception is printed and the rest of this paint is skipped; flags
                // not yet cleared stay set.
                e.printStackTrace();
            }
            return;

        default:
            super.paintContent(g);
        }
    }

    /**
     * Loads the saved parameter table in the order gotoPage writes it; with no saved data the
     * defaults stay, and a read failure is ignored, keeping any values read before it. Buffers are
     * created at the end.
     */
    public KLineCanvas(Display display) {
        super(display);
        try {
            byte[] saved = PacketBuffer.readRecords("tech");
            if (saved != null) {
                int offset = 0;
                for (int i = 0; i < paramTable.length; i++) {
                    for (int j = 0; j < paramTable[0].length; j++) {
                        paramTable[i][j] = PacketBuffer.readLittleEndian(saved, offset, 4);
                        offset += 4;
                    }
                }
            }
        } catch (Exception e) {
        }
        createBuffers();

    }

    public final synchronized void applyResponse(int flags, char pageId, TableReader parsedData) {
        // Kind 2 is chart data handled here; every other kind goes to the superclass first, and
        // kind 1 then updates the table view.
        if (parsedData.getKind() == 2) {
            StockData stockData = (StockData) parsedData;
            this.responseFlags = flags;
            // Navigating without a request makes pageMode, the charts and the menus match the page
            // the data belongs to before the data is used.
            if (pageId != this.currentPage)
                gotoPage(pageId, false);

            int merged = 0;
            int compared = 0;
            try {
                // Merge when the compare flag matches the current data and either the last package
                // id is -1 or the data id equals the stored id, which must not be -1; otherwise a
                // compare packet is aligned and any other packet replaces currentData.
                if ((this.currentData != null && this.currentData.compareSeries == stockData.compareSeries)
                        && (HexinMidlet.GetMidlet().getLastPackageID() == -1 || ((currentDataId == stockData.dataId) && currentDataId != -1))) {
                    // Merge data.
                    merged = 1;
                    // Mode 0x20000 appends the packet's rows from its start row; mode 0 merges
                    // them; other modes keep the rows they have.
                    if (pageMode == 0x00020000)
                        currentData.appendRows(stockData, stockData.getStartRow(), stockData.getRowCount());
                    else if (pageMode == 0)
                        currentData.mergeRows(stockData);
                    // A cursor on the last point, or never moved, follows the newest point.
                    if (IndicatorChart.cursorIndex == IndicatorChart.maxPoints - 1 || !cursorMoved) {
                        IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
                    }
                } else if (stockData.compareSeries) {
                    // For subTypes 50 and 51 the compare packet becomes currentData before
                    // alignment; outside mode 0x20000 only the main chart is recomputed and the
                    // method returns, skipping the count, title and lower-panel updates below.
                    compared = 1;
                    // Combine data.
                    if (subType == 51 || subType == 50)
                        currentData = stockData;
                    IndicatorChart.firstShown = 0;
                    mergeCompareData(stockData);
                    currentData.refCount--;
                    if (pageMode != 0x00020000) {
                        mainChart.computeSeries(currentData);
                        mainChart.computeRange(currentData);
                        needRedraw = true;
                        return;
                    } else if (subType == 51 || subType == 50)
                        currentData = stockData;
                } else {
                    // A fresh series resets the point state, applies forward and backward rights
                    // from state 0 to the chosen offsets, puts the cursor on the last point and
                    // moves the tooltip to the top-left.
                    IndicatorChart.resetPoints();
                    currentData = stockData;
                    currentDataId = currentData.dataId;
                    // With leftOffset 10 the change is 10, so applyRights divides prices dated
                    // before each event by its factor; with 0 the rows stay as received.
                    applyRights(currentData.rows, 0, currentData.getRowCount(), currentData.forwardRights,
                            0, leftOffset);
                    applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.backwardRights,
                            0, rightOffset);
                    IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
                    cursorMoved = false;
                    tipX = xBounds[0];
                    tipY = yBounds[0];
                }
                int count = currentData.getRowCount();
                // Slot positions and series arrays are rebuilt only when the point count changes.
                if (IndicatorChart.maxPoints != count) {
                    IndicatorChart.sessionPoints = currentData.sessionMinutes;
                    layoutPositions();
                    mainChart.allocateSeries(count);
                    subChart.allocateSeries(count);
                }
                // maxPoints is updated even without a mainChart, because the overlays and cursor
                // limits read it.
                IndicatorChart.maxPoints = count;
                if (mainChart != null) {
                    IndicatorChart.maxPoints = count;
                    mainChart.allocateSeries(count);
                    mainChart.computeSeries(currentData);
                    mainChart.computeRange(currentData);
                    mainChart.setNumberFormat(4, currentData.decimals);
                    // The main range is made symmetric about the previous close: with prevClose
                    // 1000, max 1060 and min 970, halfRange is 60, giving 940 to 1060.
                    if (pageMode == 0x00020000) {
                        highValue = (stockData.high >= highValue) ? stockData.high : mainChart.maxValue;
                        lowValue = (stockData.low <= lowValue) ? stockData.low : mainChart.minValue;
                        long prevClose = currentData.prevClose;
                        long halfRange = Math.max(mainChart.maxValue - prevClose, prevClose - mainChart.minValue);
                        mainChart.maxValue = prevClose + halfRange;
                        mainChart.minValue = prevClose - halfRange;
                    }
                    // Titles: code and name for 0x20000; code plus a period suffix in mode 0
                    // unless subType is 19; code, space and name for the single-panel modes.
                    if (pageMode == 0x00020000)
                        titleText = currentData.code + "" + currentData.name;
                    else if (pageMode == 0) {
                        titleText = currentData.code;
                        if (subType != 19)
                            titleText += "-" + periodLabels[(int) currentData.period];
                    } else if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                        titleText = currentData.code + " " + currentData.name;
                    }
                }
                if (subChart != null) {
                    // Server-computed lower panels (40–52) are requested again only for fresh
                    // data; recomputing from currentData is skipped for 40–47 after a merge,
                    // because those series come from compareData.
                    if ((subType >= 40 && subType <= 52) && (merged == 0 && compared == 0))
                        showSubChart(subType);
                    if (!(subType >= 40 && subType <= 47) || merged == 0) {
                        subChart.allocateSeries(count);
                        subChart.computeSeries(currentData);
                        subChart.computeRange(currentData);
                    }
                }
                needRedraw = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        super.applyResponse(flags, pageId, parsedData);
        // Table data sets the page view's selected row, scroll column and titles, then passes
        // forecast, rating or symbol data to views of those types.
        if (parsedData.getKind() == 1) {
            StockData table = (StockData) parsedData;
            pageView.setSelectedRow(table.selectedRow);
            pageView.scrollColumn = table.scrollColumn;
            if (table.getColumnNames() != null) {
                pageView.setHasTitles(true);
                pageView.setTitles(table.getColumnNames());
            } else
                pageView.setHasTitles(false);
            if (pageView instanceof ForecastChart) {
                ForecastChart forecast = (ForecastChart) pageView;
                forecast.setForecast(table.analystCount, table.forecastYears, table.growthRate, table.forecastSubject);
                forecast.loadForecast();
            }

            if (pageView instanceof ForecastPanel) {
                ((ForecastPanel) pageView).loadRating();
            }
            if (pageView instanceof TabPanel) {
                TabPanel tabs = (TabPanel) pageView;
                tabs.setInput(table.getSymbols());
            }
        }
    }

    /**
     * Aligns compareData to currentData by the date in column 1. Walking both in order, a matching
     * date copies the compare row and advances k; any other row keeps its date and gets
     * Integer.MIN_VALUE in the other columns. With current dates 1, 2, 3 and compare dates 1, 3,
     * rows 0 and 2 are copied and row 1 is filled. k advances only on a match.
     */
    private void mergeCompareData(StockData compareData) {
        this.compareData = compareData;
        int i, j, length = 0;
        // Either side being empty leaves compareData's rows as received, though compareData is
        // already stored.
        if (currentData.rows == null || currentData.rows.length <= 0)
            return;
        i = currentData.rows.length;
        if (compareData.rows == null || compareData.rows.length <= 0)
            return;
        length = compareData.rows[0].length;
        long[][] dst = new long[i][length];
        int k = 0;
        for (i = 0; i < dst.length; i++) {
            if (k < compareData.rows.length) {
                if (compareData.rows[k][1] == currentData.rows[i][1]) {
                    for (j = 0; j < length; j++) {
                        dst[i][j] = compareData.rows[k][j];
                    }
                    k++;
                } else {
                    // Set value to min value.
                    for (j = 0; j < length; j++) {
                        if (j == 1)
                            dst[i][j] = currentData.rows[i][j];
                        else
                            dst[i][j] = Integer.MIN_VALUE;
                    }
                }
            } else {
                // Rows past the end of the compare data keep their date and are marked missing.
                for (j = 0; j < length; j++) {
                    if (j == 1)
                        dst[i][j] = currentData.rows[i][j];
                    else
                        dst[i][j] = Integer.MIN_VALUE;
                }
            }
        }
        // The aligned rows replace compareData's own, and the lower panel is sized to
        // currentData's row count and computed from them.
        compareData.rows = dst;
        compareData.rowCount = dst.length;
        subChart.allocateSeries(currentData.getRowCount());
        subChart.computeSeries(compareData);
        subChart.computeRange(compareData);
    }

    /**
     * Resets the bar width to index 1, clamped to the last entry when barWidths is shorter, lays
     * out the slots, and returns the resulting number of visible slots.
     */
    private int resetBarWidth(int mode, boolean force) {
        IndicatorChart.widthIndex = 1;
        if (1 >= IndicatorChart.barWidths.length)
            IndicatorChart.widthIndex = IndicatorChart.barWidths.length - 1;
        layoutPositions();
        return IndicatorChart.drawLimit;
    }

    /**
     * Fills IndicatorChart.xPositions for the current mode. Mode 0x20000 spreads one slot per
     * session point, or per row if there are more rows, evenly across the width; the bar modes
     * place drawLimit slots barSpacings[widthIndex] apart plus one final slot at the right edge.
     */
    private void layoutPositions() {
        int width = xBounds[1] - xBounds[0];
        int left = xBounds[0];
        int right = xBounds[1];
        int i;
        int positionCount;
        if (pageMode == 0x00020000) {
            if (IndicatorChart.sessionPoints <= 0)
                return;
            positionCount = Math.max(IndicatorChart.sessionPoints, currentData.getRowCount());
            IndicatorChart.xPositions = new int[positionCount];
            // Fixed point in hundredths, rounded by +50: with width 236, left 0 and 241 slots the
            // step is 100 × 234 / 240 = 97, so x runs 100, 197, 294 and the slots are 1, 2, 3
            // until clamped at right.
            int step = 100 * (width - 2) / (positionCount - 1);
            int x = 100 * (left + 1);
            for (i = 0; i < IndicatorChart.xPositions.length; i++) {
                IndicatorChart.xPositions[i] = (x + 50) / 100;
                // Prevent overflow.
                if (IndicatorChart.xPositions[i] >= right)
                    IndicatorChart.xPositions[i] = right;
                x += step;
            }
        } else if (pageMode == 0 || pageMode == 0x00040000 || pageMode == 0x00060000) {
            // With width 236 and spacing 3 there are (236 − 2) / 3 = 78 slots; a spacing wider
            // than the width leaves the old positions in place.
            IndicatorChart.drawLimit = (width - 2) / IndicatorChart.barSpacings[IndicatorChart.widthIndex];
            if (IndicatorChart.drawLimit <= 0)
                return;

            positionCount = IndicatorChart.drawLimit;
            IndicatorChart.xPositions = new int[positionCount + 1];

            // Slot 0 sits half a bar plus two pixels in from left; the extra entry at index
            // drawLimit is set to the right edge.
            IndicatorChart.xPositions[0] = left + IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2 + 2;
            for (i = 1; i < IndicatorChart.drawLimit; i++) {
                IndicatorChart.xPositions[i] = IndicatorChart.xPositions[i - 1] + IndicatorChart.barSpacings[IndicatorChart.widthIndex];
            }
            IndicatorChart.xPositions[IndicatorChart.drawLimit] = right;
        }
    }

    /**
     * Runs when a chart element is chosen: sets pageMode from its flags, clears the title and data
     * id so the next response replaces the data, resets rights state, lays out bounds, and creates
     * fresh main and lower charts for the mode.
     */
    protected final void onItemSelected(Element element) {
        int prevMode = this.pageMode;
        pageMode = (element.flags & 0x60000);
        titleText = "";
        currentDataId = -1;
        lastLeftAdjust = 0;
        // Rights targets come from leftAdjusted and rightAdjusted; the last states reset to 0
        // because a fresh response starts from unadjusted rows.
        leftOffset = (leftAdjusted ? 0 : 10);
        lastRightAdjust = 0;
        rightOffset = (rightAdjusted ? 0 : 10);
        layoutBounds();
        // Buffers are rebuilt only when moving between the pair 0/0x20000 and the pair
        // 0x40000/0x60000; a previous mode outside these four leaves needsReload as it was.
        if (prevMode == 0x00020000 || prevMode == 0) {
            if (pageMode == 0x00040000 || pageMode == 0x00060000)
                needsReload = true;
            else
                needsReload = false;
        } else if (prevMode == 0x00040000 || prevMode == 0x00060000) {
            if (pageMode == 0x00020000 || pageMode == 0)
                needsReload = true;
            else
                needsReload = false;
        }

        switch (pageMode) {
        case 0: {
            // Lower types 40–47 survive only on elements of order 46 or 48: on 46 anything but 41
            // becomes 1, on 48 a 41 becomes 47, and on other orders they become 1. Otherwise order
            // 379 forces 19, quoteMode forces 30, and any value outside 1–12 becomes 1.
            if (subType >= 40 && subType <= 47) {
                if (element.order == 46 && subType != 41)
                    subType = 1;
                if (element.order == 48 && subType == 41)
                    subType = 47;
                if (element.order == 48 || element.order == 46) {
                } else
                    subType = 1;
            } else if (element.order == 379)
                subType = 19;
            else if (quoteMode)
                subType = 30;
            // Fall back if key is invalid.
            else if (subType < 1 || subType >= 13)
                subType = 1;

            // Chart rectangles are relative to their buffers: the main chart is as tall as
            // yBounds[0] to [1] and the lower chart as yBounds[2] to [3].
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[1] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(13);
            subChart.setChartType(subType);
            resetBarWidth(1, true);
            break;
        }

        case 0x00020000: {
            // Types 50 and 51 are kept only on elements of order 47 (which selects 51) and 45
            // (which selects 50); everything else uses type 16.
            if (subType == 50 || subType == 51) {
                if (element.order == 47)
                    subType = 51;
                if (element.order == 45)
                    subType = 50;
                if (element.order == 47 || element.order == 45) {
                } else
                    subType = 16;
            } else
                subType = 16;
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[1] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            // Flag bit 0x00010000 picks main chart type 0x0F instead of 0x0E.
            if ((element.flags & 0x00010000) == 0x00010000)
                mainChart.setChartType(0x0F);
            else
                mainChart.setChartType(0x0E);
            subChart.setChartType(subType);
            break;
        }

        // The single-panel modes give the main chart the full height from yBounds[0] to
        // yBounds[3], with main type 0x11 here and 0x12 in the next case.
        case 0x00040000: {
            subType = 17;
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(0x11);
            resetBarWidth(1, true);
            break;
        }

        case 0x00060000: {
            subType = 18;
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(0x12);
            resetBarWidth(1, true);
            break;
        }
        }
    }

    /**
     * Recomputes slot positions and ranges for the current data, taking the lower range from
     * compareData for types 40–52, and requests a full repaint.
     */
    private void relayout() {
        if (currentData == null)
            return;

        layoutPositions();
        mainChart.computeRange(currentData);
        if (subType >= 40 && subType <= 52)
            subChart.computeRange(compareData);
        else
            subChart.computeRange(currentData);
        needRedraw = true;
        repaint();
    }

    /**
     * Only the four chart modes rebuild buffers and layout on a size change; ranges are then
     * computed once more, from compareData for lower types 40–49 when it exists.
     */
    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        if (pageMode != 0 && pageMode != 0x00020000 && pageMode != 0x00040000 && pageMode != 0x00060000)
            return;

        createBuffers();
        relayout();
        if (mainChart != null)
            mainChart.computeRange(currentData);
        if (subChart != null) {
            if (subChart.chartType >= 40 && subChart.chartType < 50 && compareData != null) {
                subChart.computeRange(compareData);
                return;
            }
            subChart.computeRange(currentData);
        }
    }

    // 复权
    private void applyRights(long[][] rows, int from, int to, long[][] rights, int fromState, int toState) {
        // Moves price columns 2–5 of rows from to to − 1 between rights states 0, 1 and 10 by the
        // difference toState − fromState. rights[0] holds event dates and rights[1]–[4] per-event
        // amounts with 10000 as the unit; state 10 differs from 0 by factors on bars dated before
        // each event, state 1 by factors on bars dated on or after it. Any other difference
        // changes nothing, but lastLeftAdjust still records toState.
        if (rows == null || rights == null)
            return;
        int i, j;
        int events = rights[0].length;
        long eventDate;
        long barDate;
        int change = toState - fromState;
        switch (change) {
        // From 10 to 0, events go in index order, each scaling a price dated before it by (10000 +
        // r4 + r3) / 10000 and adding r2 − r1 × r3 / 10000.
        case -10:
            for (i = 0; i < events; i++) {
                eventDate = rights[0][i];
                for (j = from; j < to; j++) {
                    barDate = rows[j][1]; // Date.
                    // Values above 100000000 are folded with / 10000 + 19900000 before comparing
                    // with event dates: 1503051530 becomes 150305 + 19900000 = 20050305.
                    if (barDate > 100000000L)
                        barDate = barDate / 10000L + 19900000L;
                    if (eventDate > barDate) {
                        rows[j][5] = (rows[j][5] * (10000L + rights[4][i] + rights[3][i]) / 10000L + (rights[2][i] - rights[1][i] * rights[3][i]
                                / 10000L));
                        rows[j][3] = (rows[j][3] * (10000L + rights[4][i] + rights[3][i]) / 10000L + (rights[2][i] - rights[1][i] * rights[3][i]
                                / 10000L));
                        rows[j][4] = (rows[j][4] * (10000L + rights[4][i] + rights[3][i]) / 10000L + (rights[2][i] - rights[1][i] * rights[3][i]
                                / 10000L));
                        rows[j][2] = (rows[j][2] * (10000L + rights[4][i] + rights[3][i]) / 10000L + (rights[2][i] - rights[1][i] * rights[3][i]
                                / 10000L));
                    }
                }
            }
            break;

        // From 10 to 1 passes through state 0 in two steps; the 9 case does the reverse.
        case -9:
            applyRights(rows, from, to, rights, 10, 0);
            applyRights(rows, from, to, rights, 0, 1);
            break;

        // From 0 to 1 adjusts bars on or after each event, walking events from the last index
        // down, and divides by 10000 after the offsets are added.
        case 1:
            for (i = events - 1; i >= 0; i--) {
                eventDate = rights[0][i];
                for (j = from; j < to; j++) {
                    barDate = rows[j][1];
                    if (barDate > 100000000L)
                        barDate = barDate / 10000L + 19900000L;
                    if (eventDate <= barDate) {
                        rows[j][5] = (rows[j][5] * (10000L + rights[4][i] + rights[3][i]) - rights[1][i]
                                * rights[3][i] / 10000L + rights[2][i]) / 10000L;
                        rows[j][3] = (rows[j][3] * (10000L + rights[4][i] + rights[3][i]) - rights[1][i]
                                * rights[3][i] / 10000L + rights[2][i]) / 10000L;
                        rows[j][4] = (rows[j][4] * (10000L + rights[4][i] + rights[3][i]) - rights[1][i]
                                * rights[3][i] / 10000L + rights[2][i]) / 10000L;
                        rows[j][2] = (rows[j][2] * (10000L + rights[4][i] + rights[3][i]) - rights[1][i]
                                * rights[3][i] / 10000L + rights[2][i]) / 10000L;
                    }
                }
            }
            break;

        case 9:
            applyRights(rows, from, to, rights, 1, 0);
            applyRights(rows, from, to, rights, 0, 10);
            break;

        // From 0 to 10 inverts the −10 formula for bars dated before each event: with r3 1000 and
        // the other amounts 0, a price of 1100 becomes 1100 × 10000 / 11000 = 1000. Events go from
        // the last index down, the reverse of the −10 case.
        case 10:
            for (i = events - 1; i >= 0; i--) {
                eventDate = rights[0][i];
                for (j = to - 1; j >= from; j--) {
                    barDate = rows[j][1];
                    if (barDate > 100000000L)
                        barDate = barDate / 10000L + 19900000L;
                    if (eventDate > barDate) {
                        rows[j][5] = (rows[j][5] + rights[1][i] * rights[3][i] / 10000L - rights[2][i]) * 10000L
                                / (10000L + rights[4][i] + rights[3][i]);
                        rows[j][3] = (rows[j][3] + rights[1][i] * rights[3][i] / 10000L - rights[2][i]) * 10000L
                                / (10000L + rights[4][i] + rights[3][i]);
                        rows[j][4] = (rows[j][4] + rights[1][i] * rights[3][i] / 10000L - rights[2][i]) * 10000L
                                / (10000L + rights[4][i] + rights[3][i]);
                        rows[j][2] = (rows[j][2] + rights[1][i] * rights[3][i] / 10000L - rights[2][i]) * 10000L
                                / (10000L + rights[4][i] + rights[3][i]);
                    }
                }
            }
            break;

        default:
            break;
        }

        lastLeftAdjust = toState;
    }

    /**
     * Two-amount variant for bars dated before each event, with rights[1] added and rights[2] a
     * scale over 10000; only differences of −10 and 10 change prices, but lastRightAdjust records
     * toState in every case.
     */
    private static void applyBackwardAdjust(long[][] rows, int from, int count, long[][] rights, int fromState, int toState) {
        if (rows == null || rights == null)
            return;
        int i, j;
        int events = rights[0].length;
        long eventDate;
        long barDate;

        int change = toState - fromState;
        switch (change) {
        case -10:
            for (i = 0; i < events; i++) {
                eventDate = rights[0][i];
                for (j = 0; j < count; j++) {
                    barDate = rows[j][1]; // Date.
                    if (barDate > 100000000L)
                        barDate = barDate / 10000L + 19900000L;
                    if (eventDate > barDate) {
                        // With rights[2] 500 and rights[1] 0, a price of 1000 becomes 1000 × 10500
                        // / 10000 = 1050.
                        rows[j][5] = rows[j][5] * (10000L + rights[2][i]) / 10000L + rights[1][i];
                        rows[j][3] = rows[j][3] * (10000L + rights[2][i]) / 10000L + rights[1][i];
                        rows[j][4] = rows[j][4] * (10000L + rights[2][i]) / 10000L + rights[1][i];
                        rows[j][2] = rows[j][2] * (10000L + rights[2][i]) / 10000L + rights[1][i];
                    }
                }
            }
            break;

        case 10:
            for (i = events - 1; i >= 0; i--) {
                eventDate = rights[0][i];
                for (j = count - 1; j >= 0; j--) {
                    barDate = rows[j][1];
                    if (barDate > 100000000L)
                        barDate = barDate / 10000L + 19900000L;
                    if (eventDate > barDate) {
                        // The inverse of the −10 step: (1050 − 0) × 10000 / 10500 = 1000.
                        rows[j][5] = (rows[j][5] - rights[1][i]) * 10000L / (10000L + rights[2][i]);
                        rows[j][3] = (rows[j][3] - rights[1][i]) * 10000L / (10000L + rights[2][i]);
                        rows[j][4] = (rows[j][4] - rights[1][i]) * 10000L / (10000L + rights[2][i]);
                        rows[j][2] = (rows[j][2] - rights[1][i]) * 10000L / (10000L + rights[2][i]);
                    }
                }
            }
            break;

        default:
            break;
        }

        lastRightAdjust = toState;
    }

    /**
     * Draws a frame and grid on screen for chart 0 (main) or 1 (lower); K-line pages get four or
     * two rows and one column with dotted row lines, others two rows and four columns with solid
     * row lines; the single-panel modes use drawPriceLines instead.
     */
    protected final void paintGrid(Graphics g, int chart) {
        if (pageMode == 0x00040000 || pageMode == 0x00060000) {
            drawPriceLines(g, 1);
            return;
        }
        g.setColor(0x00FF0000);
        g.setStrokeStyle(Graphics.SOLID);
        Element element = getCurrentItem();
        boolean kLine = ((element.flags & 0x60000) == 0);
        // 控制画的线数
        int rows, columns;
        if (chart == 0) {
            rows = kLine ? 4 : 2;
            columns = kLine ? 1 : 4;
        } else {
            rows = 2;
            columns = kLine ? 1 : 4;
        }
        int x = xBounds[0];
        // chart << 1 picks yBounds[0] and [1] for chart 0 and yBounds[2] and [3] for chart 1.
        int y = yBounds[chart << 1];
        int right = xBounds[1];
        int bottom = yBounds[(chart << 1) + 1];
        int top = y;
        int columnWidth = (right - x) / columns;
        int rowHeight = (bottom - y) / rows;
        g.drawRect(x, y, right - x, bottom - y);
        g.setStrokeStyle(kLine ? Graphics.DOTTED : Graphics.SOLID);
        y += rowHeight;
        for (int i = 0; i < rows - 1; i++) {
            g.drawLine(x, y, right, y);
            y += rowHeight;
        }
        x += columnWidth;
        for (int j = 0; j < columns - 1; j++) {
            // Column lines alternate dotted and solid, starting with dotted.
            g.setStrokeStyle(j % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);
            g.drawLine(x, top + 1, x, bottom);
            x += columnWidth;
        }
        g.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Draws the lower panel's frame, one midline and column separators in subBufferImage
     * coordinates, where y starts at 0; K-line pages get one column and others four.
     */
    private void paintSubGrid(Graphics g, int mode) {

        Element element = getCurrentItem();
        boolean kLine = ((element.flags & 0x60000) == 0);
        int columns;
        if (kLine) {
            columns = 1;
        } else {
            columns = 4;
        }
        int x = xBounds[0];
        int end = xBounds[1];
        int height = yBounds[3] - yBounds[2];
        int width = end - x;

        g.setColor(0x00FF0000);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(x, 0, width, height);

        //是否实线
        g.setStrokeStyle(kLine ? Graphics.DOTTED : Graphics.SOLID);

        // The loop runs once, so one midline is drawn at half the panel height.
        int y = height / 2;
        for (int i = 0; i < 1; i++) {
            g.drawLine(x, y, end, y);
        }

        int columnWidth = width / columns;
        x += columnWidth; //竖依次加col
        for (int i = 0; i < columns - 1; i++) {
            g.setStrokeStyle(i % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);

            g.drawLine(x, 1, x, height);
            x += columnWidth; //竖依次加col
        }
        g.setStrokeStyle(Graphics.SOLID);

    }

    /**
     * Paint lines and prices.
     */
    private void drawPriceLines(Graphics g, int grid) {
        // Draws the three-row grid used by the single-panel modes. grid 1 draws on screen between
        // yBounds[0] and yBounds[3] with no labels; any other value draws inside the graphics clip
        // and prints four value labels from maxValue down, coloured against base.
        int left = xBounds[0];
        int top = grid == 1 ? yBounds[0] : g.getClipY();
        int right = xBounds[1];
        int bottom = grid == 1 ? yBounds[3] : top + g.getClipHeight();
        int rowHeight = (bottom - top) / 3;
        int lift, row, x, y;
        long value = 0, step = 0, base = 0;
        x = left;
        y = top;
        if (mainChart != null && !mainChart.isRangeUnset()) {
            value = mainChart.maxValue;
            step = (mainChart.maxValue - mainChart.minValue) / 3;
        }
        long[][] series = mainChart.getSeries();
        if (series == null)
            return;
        // Only mode 0x60000 with labels measures against the first visible value; otherwise base
        // stays 0, so positive labels are red.
        if (pageMode == 0x00060000 && grid > 1)
            base = series[0][firstShownIndex()];
        Font font = g.getFont();
        g.setFont(AppConfig.smallFont());
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(0x00FF0000);
        String text = null;
        for (row = 0; row <= 3; row++) {
            if (pageMode == 0x00060000)
                text = NumberFormat.formatDecimal((value - base) * 100, mainChart.valueScale, 2)
                        + '%';
            else
                text = NumberFormat
                        .formatDecimal(value, mainChart.valueScale, mainChart.valueDecimals);

            if (grid > 1) {
                g.setColor(value == base ? 0x00FFFFFF : value < base ? 0x0000AA00 : 0x00AA0000);
                lift = 0;
                if (row == 0)
                    lift = 0;
                // The bottom label is raised by one line so it stays inside the frame.
                if (row == 3)
                    lift = AppConfig.lineHeight;
                g.drawString(text, x, y - lift, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00FF0000);
            }
            // The fourth pass only prints a label; the frame supplies the bottom line.
            if (row == 3)
                break;
            g.drawLine(x, y, right, y);
            y += rowHeight;
            value -= step;
        }
        g.setColor(0x00FF0000);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(xBounds[0], top, xBounds[1] - xBounds[0], bottom - top);
        g.setFont(font);
    }

    /**
     * Returns the index into landmineDates for the cursor's date: an exact match, else 0 when the
     * date is after dates[0], the last index when it is before the last date, else the first i
     * with dates[i] < date < dates[i − 1], or −1. With dates 300, 200, 100, a date 250 gives 1,
     * 350 gives 0 and 50 gives 2.
     */
    private int landmineIndex() {
        long date = currentData.rows[IndicatorChart.cursorIndex][1];
        long[] dates = currentData.landmineDates;
        if (dates == null || dates.length == 0)
            return -1;
        int i;
        for (i = 0; i < dates.length; i++) {
            if (dates[i] == date)
                return i;
        }
        // In range.
        if (date > dates[0])
            return 0;
        else if (date < dates[dates.length - 1])
            return dates.length - 1;
        for (i = 1; i < dates.length; i++) {
            if (date > dates[i] && date < dates[i - 1])
                return i;
        }
        return -1;
    }

    /**
     * Maps each landmine date to a row and draws a '*' above that row's slot at the top of the
     * main buffer. Dates at or before the first row's date map to row 0, at or after the last to
     * the last row, exact matches to their row, and any other date stays at row 0. When dates
     * exist it also sets HexinMidlet's item count and current item to their number.
     */
    private void drawLandmines(Graphics g) {
        StockData data = this.currentData;
        long[] dates = this.currentData.landmineDates;
        int[] rows = null;
        if (dates == null || dates.length == 0)
            rows = null;
        else {
            HexinMidlet.landmineItemCount = dates.length;
            HexinMidlet.currentLandmineItem = dates.length;

            if (data == null)
                rows = null;
            else {
                rows = new int[dates.length];
                int j = 0;
                for (int mark = 0; mark < dates.length; j++, mark++) {
                    long date = dates[mark];
                    for (int i = 0; i < data.rows.length; i++) {
                        if (date <= data.rows[0][1]) {
                            rows[j] = 0;
                            break;
                        }
                        if (date >= data.rows[data.rows.length - 1][1]) {
                            rows[j] = data.rows.length - 1;
                            break;
                        }
                        if ((date == data.rows[i][1]) && (j < rows.length)) {
                            rows[j] = i;
                            break;
                        }
                    }
                }
            }
        }
        if (rows == null)
            return;

        for (int row : rows) {
            // Rows left of the visible window use the first slot, rows past the slot array use the
            // last, and rows outside the data get x −1.
            int x = ((row >= 0 && row < IndicatorChart.maxPoints && IndicatorChart.maxPoints > 0) ? (row < IndicatorChart.firstShown ? IndicatorChart.xPositions[0]
                    : (IndicatorChart.xPositions == null || (row - IndicatorChart.firstShown) < IndicatorChart.xPositions.length ? (IndicatorChart.xPositions == null ? -1
                            : IndicatorChart.xPositions[(row - IndicatorChart.firstShown)])
                            : IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1]))
                    : -1);
            // In mode 0 the mark moves half a bar right to the bar's centre.
            int shift = 0 + (pageMode == 0 ? IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2 : 0);
            g.setColor(9562094);
            g.drawString("*", x + shift, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws a white vertical line at x across both panels, yBounds[0]–[1] and yBounds[2]–[3], then
     * restores the previous colour.
     */
    private void drawCrosshairLine(Graphics g, int x) {
        int color = g.getColor();
        g.setColor(0x00FFFFFF);
        g.drawLine(0 + x, yBounds[0], 0 + x, yBounds[0 + 1]);
        g.drawLine(0 + x, yBounds[0 + 2], 0 + x, yBounds[0 + 3]);
        g.setColor(color);
    }

    /**
     * Draws text in a bordered black box at yBounds[3], centred on x but kept on screen: text 50
     * pixels wide gives a box of 52, and at x 220 on a 240 screen 220 − 26 + 52 = 246 exceeds 238,
     * so the box starts at 240 − 52 − 2 = 186.
     */
    private void drawLabel(Graphics g, int x, String text) {

        // 画日期标记
        int y = yBounds[0 + 3];
        int width = g.getFont().stringWidth(text);
        width += 2;
        if ((x - width / 2) + width > AppConfig.screenWidth - 2)
            x = AppConfig.screenWidth - width - 2;
        else
            x = x - width / 2;
        if (x < 0)
            x = 0;
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(x, yBounds[0 + 3], width, AppConfig.lineHeight);
        g.setColor(0x00FFFFFF);
        g.drawRect(x, yBounds[0 + 3], width, AppConfig.lineHeight);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.setColor(color);
    }

    /**
     * Overlay for mode 0x20000: legends for both panels, session start and end times under the
     * chart, and, when the cursor has moved, a six-line tooltip, the crosshair and an HH:MM time
     * label. It returns early without data or when the cursor lies outside the data.
     */
    private void drawTopInfo(Graphics g) {
        if (IndicatorChart.maxPoints <= 0 || currentData == null || currentData.rows == null)
            return;
        int i, n, minute;
        long[] line;
        long[][] data = currentData.rows;
        String part = null, text = null;
        String item = new String();
        int cursorX = cursorX();
        if (cursorX == -1)
            return;
        int upColor = 0x00FF0000, downColor = 0x0000FF00;
        mainChart.setNumberFormat(4, currentData.decimals);
        Font font = g.getFont();
        g.setFont(AppConfig.smallFont());
        int digitWidth = g.getFont().charWidth('8');
        int textHeight = g.getFont().getHeight();
        int x, y;
        for (n = 0; n < 2; n++) {
            x = xBounds[0];
            y = 0;
            IndicatorChart chart = null;
            if (n == 0) {
                y = yBounds[0];
                chart = mainChart;
            } else {
                y = yBounds[0 + 2];
                chart = subChart;
            }
            int labelIndex = IndicatorChart.cursorIndex;
            if (labelIndex < IndicatorChart.firstShown || labelIndex >= IndicatorChart.maxPoints)
                labelIndex = IndicatorChart.maxPoints - 1;
            int volumeFirst = 1;
            line = null;
            for (i = 0; i < chart.lineCount; i++) {
                line = chart.series[i];
                if (line == null)
                    break;
                if (chart.labels[i] == null || chart.labels[i].equals(""))
                    break;

                item = chart.labels[i] + ":";
                long value = 0;
                // For type 1 the first pass shows the volume from column 0 as "V:", coloured by
                // whether column 2 rose from the previous row; i-- makes the next pass show series
                // 0 under its own label.
                if (volumeFirst != 0 && chart.chartType == 0x01) { // Volumn chart.
                    item = "V:";
                    value = data[labelIndex][0];
                    volumeFirst = 0;
                    i--;
                    if (labelIndex > 0 && data[labelIndex][2] > data[labelIndex - 1][2])
                        g.setColor(upColor);
                    else
                        g.setColor(downColor);
                    text = NumberFormat
                            .formatDecimal(value, chart.valueScale, chart.valueDecimals);
                } else {
                    value = line[labelIndex];
                    g.setColor(chart.colors[i]);
                    // Lower types 50 and 51 use fixed formats: 50 with scale 12, two decimals and
                    // the 亿 suffix, 51 with scale 4 and two decimals.
                    if(n == 1 && chart.chartType == 50)
                        text = NumberFormat.formatDecimal(value, 12, 2) + "亿";
                    else if(n == 1 && chart.chartType == 51)
                        text = NumberFormat.formatDecimal(value, 4, 2);
                    else
                        text = NumberFormat.formatDecimal(value, chart.valueScale, chart.valueDecimals);
                }

                // Integer.MAX_VALUE marks a missing value and ends the legend for that panel.
                if (value == Integer.MAX_VALUE)
                    break;

                item += text;

                // An item that would run past the screen width is not drawn, but x still advances,
                // so the items after it are not drawn either.
                if (x + g.getFont().stringWidth(item) < AppConfig.screenWidth) {
                    g.drawString(item, x, y, Graphics.LEFT | Graphics.BOTTOM);
                }
                x += g.getFont().stringWidth(item) + 2;
                // Types 4, 7 and 12 show only their first series.
                if (chart.chartType == 0x04 || chart.chartType == 0x07 || chart.chartType == 0x0C)
                    break;
            }
        }

        g.setColor(0x00FF0000);
        // The first session time is formatted from a minute count as hours:minutes, so 570 gives
        // "9:30".
        if ((minute = currentData.sessionTimes[0]) > 0) {
            part = minute / 60 + ":";
            text = (minute % 60) < 10 ? ("0" + minute % 60) : ("" + minute % 60);
            item = part + text;
        }

        g.drawString(item, xBounds[0], yBounds[0 + 3], Graphics.LEFT | Graphics.TOP);

        // The end time is sessionTimes[3] when there are more than two entries, otherwise [1],
        // minus one minute: 900 becomes 899 and "14:59". A non-positive value leaves item holding
        // its previous text.
        if ((minute = currentData.sessionTimes.length > 2 ? currentData.sessionTimes[3] : currentData.sessionTimes[1]) > 0) {
            minute--;
            part = minute / 60 + ":";
            text = (minute % 60) < 10 ? ("0" + minute % 60) : ("" + minute % 60);
            item = part + text;
        }
        g.drawString(item, xBounds[0 + 1], yBounds[0 + 3], Graphics.RIGHT | Graphics.TOP);

        // Six lines: 时 (time), 新 (column 2), 昨 (previous close), 高 and 低 (running extremes) and 涨
        // (change against the previous close).
        if (IndicatorChart.cursorIndex >= 0 && cursorX > 0) {
            tipWidth = (digitWidth << 3) + 2;
            tipHeight = textHeight * 6;
            if (currentData.prevClose > 0) {
                // The box widens to fit the previous close's digits plus three digit widths.
                n = g.getFont().stringWidth("" + currentData.prevClose) + digitWidth * 3;
                tipWidth = Math.max(tipWidth, n);
            }

            int decimals = currentData.decimals;
            int boxX, valueX;
            if (cursorX < AppConfig.screenWidth / 2)
                boxX = xBounds[1] - tipWidth - 2;
            else
                boxX = xBounds[0];
            valueX = boxX + tipWidth;
            y = tipY;
            tipX = boxX;

            if (cursorMoved && IndicatorChart.cursorIndex >= 0) {
                g.setColor(upColor);
                g.drawRect(boxX + 1, y + 1, tipWidth, tipHeight);
                g.setColor(0);
                g.fillRect(boxX + 2, y + 2, tipWidth - 1, tipHeight - 1);
                drawCrosshairLine(g, cursorX);
                boxX += 2;
                y += 2;
                long prevClose = currentData.prevClose;
                // Time line.
                g.setColor(0x00FFFFFF);
                g.drawString("时", boxX, y, Graphics.LEFT | Graphics.TOP);
                // The last four characters become HH:MM, so a value ending in 1030 shows "10:30";
                // values of four characters or fewer are shown as they are.
                text = String.valueOf(data[IndicatorChart.cursorIndex][1]);
                if (text.length() > 4) {
                    part = text.substring(text.length() - 4, text.length());
                    text = part.substring(0, part.length() - 2) + ":" + part.substring(2, part.length());
                }

                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

                y += textHeight;
                g.drawString("新", boxX, y, Graphics.LEFT | Graphics.TOP);
                long value = data[IndicatorChart.cursorIndex][2];
                if (value != 0) {
                    text = NumberFormat.formatDecimal(value, 4, decimals);
                    g.setColor(value > prevClose ? upColor : downColor);
                } else {
                    text = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

                y += textHeight;
                g.setColor(0x00FFFFFF);
                g.drawString("昨", boxX, y, Graphics.LEFT | Graphics.TOP);
                // A zero previous close shows grey dashes for both 昨 and 高.
                if (prevClose != 0) {
                    text = NumberFormat.formatDecimal(prevClose, 4, decimals);
                } else {
                    text = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

                y += textHeight;
                g.setColor(0x00FFFFFF);
                g.drawString("高", boxX, y, Graphics.LEFT | Graphics.TOP);
                if (prevClose != 0) {
                    text = NumberFormat.formatDecimal(highValue, 4, decimals);
                    g.setColor(highValue > prevClose ? upColor : downColor);
                } else {
                    text = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

                y += textHeight;
                g.setColor(0x00FFFFFF);
                g.drawString("低", boxX, y, Graphics.LEFT | Graphics.TOP);
                if (lowValue != 0) {
                    text = NumberFormat.formatDecimal(lowValue, 4, decimals);
                    g.setColor(lowValue > prevClose ? upColor : downColor);
                } else {
                    text = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

                y += textHeight;
                g.setColor(0x00FFFFFF);
                g.drawString("涨", boxX, y, Graphics.LEFT | Graphics.TOP);
                value = data[IndicatorChart.cursorIndex][2];
                if (value != 0 && prevClose != 0) {
                    // Same 1,000,000 scaling as the other tooltips: a latest value of 1020 against
                    // a close of 1000 gives 20 × 1,000,000 / 1000 = 20000.
                    text = NumberFormat.formatDecimal((value - prevClose) * 1000000L / prevClose, 4, 2) + "%";
                    g.setColor(value > prevClose ? upColor : downColor);
                } else {
                    text = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);
            }
        }
        // The time label is drawn whenever the cursor has moved, even if the tooltip box was
        // skipped.
        if (cursorMoved) {
            // 画日期标记
            text = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (text.length() > 4) {
                part = text.substring(text.length() - 4, text.length());
                text = part.substring(0, part.length() - 2) + ":" + part.substring(2, part.length());
            }
            drawLabel(g, cursorX, text);
        }
        g.setFont(font);

    }

    /**
     * Overlay for mode 0: legends for both panels with unit-scaled values, the dates of the first
     * visible and last points, and, when the cursor has moved, a tooltip of date, open, high, low,
     * close and change, plus turnover on items that are not special.
     */
    private void drawBottomInfo(Graphics g) {
        if (IndicatorChart.maxPoints <= 0 || currentData == null || currentData.rows == null)
            return;

        int i, n;
        long[] line;
        long[][] data = currentData.rows;
        String label = null, text = null;
        String item = new String();
        IndicatorChart chart = null;
        int cursorX = cursorX();
        int upColor = 0x00FF0000, downColor = 0x0000FF00;
        mainChart.setNumberFormat(4, currentData.decimals);

        Font font = g.getFont();
        g.setFont(AppConfig.smallFont());
        int digitWidth = g.getFont().charWidth('8');
        int textHeight = g.getFont().getHeight();
        int x, y;
        for (n = 0; n < 2; n++) {
            x = xBounds[0];
            y = yBounds[n == 0 ? 0 : 0 + 2];
            if (n == 0)
                chart = mainChart;
            else
                chart = subChart;

            int labelIndex = IndicatorChart.cursorIndex;
            if (labelIndex < IndicatorChart.firstShown || labelIndex >= IndicatorChart.maxPoints)
                labelIndex = IndicatorChart.maxPoints - 1;
            int volumeFirst = 1;
            i = 0;
            line = null;
            long value;
            // A panel whose series count differs from lineCount is skipped.
            if (chart.series == null || chart.series.length != chart.lineCount) {
                continue;
            }
            for (i = 0; i < chart.lineCount; i++) {
                line = chart.series[i];
                if (line == null)
                    break;
                if (chart.labels[i] == null || chart.labels[i].equals(""))
                    break;

                item = chart.labels[i] + ":";
                // Type 1 first shows the volume from column 0 as "V:", then its own series; i--
                // repeats index 0 for that second pass.
                if (chart.chartType == 0x01) { // Cursor volumn chart.
                    if (volumeFirst != 0) {
                        i--;
                        value = data[labelIndex][0];
                        volumeFirst = 0;
                        if (labelIndex > 0 && data[labelIndex][2] > data[labelIndex - 1][2])
                            g.setColor(upColor);
                        else
                            g.setColor(downColor);
                        item = "V:";
                    } else {
                        value = line[labelIndex];
                        g.setColor(chart.colors[i]);
                    }

                    // Volume is divided by 100 before formatting, except the Integer.MAX_VALUE
                    // marker, which must survive to end the legend below.
                    value = value == Integer.MAX_VALUE ? value : value / 100;
                    // The unit suffix is picked by comparing with successively smaller
                    // NumberFormat.powersOfTen entries, falling back to the chart's own scale with
                    // 手.
                    if (value > NumberFormat.powersOfTen[11 + 2]) {
                        text = NumberFormat.formatDecimal(value, 12, 1) + "亿手";
                    } else if (value > NumberFormat.powersOfTen[10 + 2]) {
                        text = NumberFormat.formatDecimal(value, 12, 2) + "亿手";
                    } else if (value > NumberFormat.powersOfTen[8 + 2]) {
                        text = NumberFormat.formatDecimal(value, 8, 0) + "万手";
                    } else if (value > NumberFormat.powersOfTen[7 + 2]) {
                        text = NumberFormat.formatDecimal(value, 8, 1) + "万手";
                    } else {
                        text = NumberFormat.formatDecimal(value, chart.valueScale, chart.valueDecimals) + "手";
                    }

                } else if(chart.chartType == 45) {
                    // Series with a non-positive period are skipped; type 45 prints whole numbers
                    // at scale 4.
                    if(chart.periods[i] <= 0) 
                        continue;
                    value = line[labelIndex];
                    g.setColor(chart.colors[i]);
                    text = NumberFormat.formatDecimal(value, 4, 0);

                } else if (n == 1 && (chart.chartType == 40 || chart.chartType == 44 || chart.chartType == 41 ||  chart.chartType == 47  || chart.chartType == 43)) {
                    if(chart.periods[i] <= 0) 
                        continue;
                    boolean negative = false;
                    int scale = 4;
                    int places = 1;

                    g.setColor(chart.colors[i]);

                    if (chart.chartType == 44) {
                        scale = 4;
                    }

                    if (chart.chartType == 40 || chart.chartType == 41 || chart.chartType == 47) {
                        scale = 6;
                    }

                    value = line[labelIndex];
                    if (chart.chartType == 41 || chart.chartType == 47) {
                        places = 2;
                        // This writes valueDecimals on the chart itself, so later formatting of
                        // that chart also uses two decimals.
                        chart.valueDecimals = 2;
                        // The first line of the lower types 41 and 47 is red when non-negative and
                        // green when negative.
                        if(n == 1 && i == 0) {
                            if(value >= 0)
                                g.setColor(upColor);
                            else
                                g.setColor(downColor);
                        }
                    }

                    negative = value < 0;
                    if(negative) {
                        value = Math.abs(value);
                    }

                    // The fourth line of type 40 is a percentage at scale 3 with one decimal and
                    // no sign.
                    if(i == 3 && chart.chartType == 40) {
                        text = NumberFormat.formatDecimal(value, 3, 1) + "%";
                        negative = false;
                    } else if (value > NumberFormat.powersOfTen[12 + 1]) {
                        text = NumberFormat.formatDecimal(value, scale + 8, places) + "亿";
                    } else if (value > NumberFormat.powersOfTen[11 + 1]) {
                        text = NumberFormat.formatDecimal(value, scale + 8, 2) + "亿";
                    } else if (value > NumberFormat.powersOfTen[9 + 1]) {
                        // Type 41 labels this range 亿 where the other types use 万.
                        if (chart.chartType == 41) {
                           text = NumberFormat.formatDecimal(value, scale + 4, places) + "亿";
                        } else {
                           text = NumberFormat.formatDecimal(value, scale + 4, places) + "万";
                        }
                    } else if (value > NumberFormat.powersOfTen[8 + 1]) {
                        if (chart.chartType == 41) {
                            text = NumberFormat.formatDecimal(value, scale + 4, places) + "亿";
                        } else {
                            text = NumberFormat.formatDecimal(value, scale + 4, places) + "万";
                        }
                    } else {
                        // Small values use the chart's own scale plus 5 for type 47 or plus 2 for
                        // the others.
                        if (chart.chartType == 47) {
                            text = NumberFormat.formatDecimal(value, chart.valueScale + 5, chart.valueDecimals);
                        } else {
                            text = NumberFormat.formatDecimal(value, chart.valueScale + 2, chart.valueDecimals);
                        }
                    }
                    if(negative) {
                        text = "-" + text;
                        negative = false;
                    }
                } else {
                    // Other charts use the same unit ladder as volume, on the raw value and
                    // without 手.
                    if(chart.periods[i] <= 0) 
                        continue;
                    value = line[labelIndex];
                    g.setColor(chart.colors[i]);
                    if (value > NumberFormat.powersOfTen[11 + 2]) {
                        text = NumberFormat.formatDecimal(value, 12, 1) + "亿";
                    } else if (value > NumberFormat.powersOfTen[10 + 2]) {
                        text = NumberFormat.formatDecimal(value, 12, 2) + "亿";
                    } else if (value > NumberFormat.powersOfTen[8 + 2]) {
                        text = NumberFormat.formatDecimal(value, 8, 0) + "万";
                    } else if (value > NumberFormat.powersOfTen[7 + 2]) {
                        text = NumberFormat.formatDecimal(value, 8, 1) + "万";
                    } else {
                        text = NumberFormat.formatDecimal(value, chart.valueScale, chart.valueDecimals);
                    }
                }

                if (value == Integer.MAX_VALUE)
                    break;

                item += text;
                int width = g.getFont().stringWidth(item);

                if (x + width < AppConfig.screenWidth) {
                    g.drawString(item, x, y, Graphics.LEFT | Graphics.BOTTOM);
                }

                x += width + 2;
                if (chart.chartType == 0x04 || chart.chartType == 0x07 || chart.chartType == 0x0C)
                    break;
            }
        }

        g.setColor(0x00FF0000);

        // Bottom labels keep the last eight characters of the dates of the first visible point
        // (left) and the last point (right).
        label = String.valueOf(data[firstShownIndex()][1]);
        if (label.length() > 8) {
            label = label.substring(label.length() - 8, label.length());
        }
        g.drawString(label, xBounds[0], yBounds[0 + 3], Graphics.LEFT | Graphics.TOP);
        label = String.valueOf(data[IndicatorChart.maxPoints - 1][1]);
        if (label.length() > 8) {
            label = label.substring(label.length() - 8, label.length());
        }
        g.drawString(label, xBounds[0 + 1], yBounds[0 + 3], Graphics.RIGHT | Graphics.TOP);

        // The comparison price here is the previous bar's column 2, or the cursor bar's own for
        // the first bar, so the first bar shows a change of 0.
        if (cursorMoved && IndicatorChart.cursorIndex >= 0 && cursorX > 0) {
            long prevClose = IndicatorChart.cursorIndex > 0 ? data[IndicatorChart.cursorIndex - 1][2]
                    : data[IndicatorChart.cursorIndex][2];
            tipWidth = (digitWidth << 3) + 2;

            tipHeight = textHeight * 6;

            // Items that are not special get a seventh line for turnover, so the box grows by one
            // line.
            if (!getCurrentItem().isSpecial()) {
                tipHeight += textHeight;
            }

            if (prevClose > 0) {
                n = g.getFont().stringWidth("" + prevClose) + digitWidth * 3;
                tipWidth = Math.max(tipWidth, n);
            }

            int boxX, decimals = currentData.decimals, valueX;
            if (cursorX < AppConfig.screenWidth / 2)
                boxX = xBounds[1] - tipWidth - 2;
            else
                boxX = xBounds[0];
            y = tipY;
            valueX = boxX + tipWidth;
            tipX = boxX;

            g.setColor(upColor);
            g.drawRect(boxX + 1, y + 1, tipWidth, tipHeight);
            g.setColor(0);
            g.fillRect(boxX + 2, y + 2, tipWidth - 1, tipHeight - 1);
            // Mode 0 slots are offset half a bar from the bar's centre, so the crosshair moves
            // right by half a bar width.
            drawCrosshairLine(g, cursorX + IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2);

            boxX += 2;
            y += 2;

            // 画日期标记
            text = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (text.length() > 8) {
                text = text.substring(text.length() - 8, text.length());
            }

            g.setColor(0x00FFFFFF);
            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);
            y += textHeight;

            g.setColor(0x00FFFFFF);
            label = "开";
            g.drawString(label, boxX, y, Graphics.LEFT | Graphics.TOP);
            // Rows of five or fewer columns end the tooltip after the 开 label.
            if (data[IndicatorChart.cursorIndex].length <= 5)
                return;
            long value = data[IndicatorChart.cursorIndex][5];
            if (value != 0) {
                text = NumberFormat.formatDecimal(value, 4, decimals);
                g.setColor(value > prevClose ? upColor : downColor);
            } else {
                g.setColor(0x00C8C8C8);
                text = "-";
            }
            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

            y += textHeight;
            text = "高";
            g.setColor(0x00FFFFFF);
            g.drawString(text, boxX, y, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][3];
            if (value != 0) {
                text = NumberFormat.formatDecimal(value, 4, decimals);
                g.setColor(value > prevClose ? upColor : downColor);
            } else {
                g.setColor(0x00C8C8C8);
                text = "-";
            }
            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

            y += textHeight;
            text = "低";
            g.setColor(0x00FFFFFF);
            g.drawString(text, boxX, y, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][4];
            if (value != 0) {
                text = NumberFormat.formatDecimal(value, 4, decimals);
                g.setColor(value > prevClose ? upColor : downColor);
            } else {
                g.setColor(0x00C8C8C8);
                text = "-";
            }
            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

            y += textHeight;
            text = "收";
            g.setColor(0x00FFFFFF);
            g.drawString(text, boxX, y, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][2];
            if (value != 0) {
                text = NumberFormat.formatDecimal(value, 4, decimals);
                g.setColor(value > prevClose ? upColor : downColor);
            } else {
                g.setColor(0x00C8C8C8);
                text = "-";
            }
            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);

            y += textHeight;
            text = "涨";
            g.setColor(0x00FFFFFF);
            g.drawString(text, boxX, y, Graphics.LEFT | Graphics.TOP);
            if (value != 0 && prevClose != 0) {
                text = NumberFormat.formatDecimal((value - prevClose) * 1000000L / prevClose, 4, 2) + "%";
                g.setColor(value > prevClose ? upColor : downColor);
            } else {
                g.setColor(0x00C8C8C8);
                text = "-";
            }

            g.drawString(text, valueX, y, Graphics.RIGHT | Graphics.TOP);
            if (!getCurrentItem().isSpecial()) {
                y += textHeight;
                text = "换";
                g.setColor(0x00FFFFFF);
                g.drawString(text, boxX, y, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00FFFFFF);
                if (data[IndicatorChart.cursorIndex][6] > 0) {
                    // Turnover is column 0 × 1,000,000 / column 6, shown with two decimals and a
                    // percent sign; a non-positive column 6 shows "--". With 50 and 10000: 50 ×
                    // 1,000,000 / 10000 = 5000.
                    value = data[IndicatorChart.cursorIndex][0] * 1000000 / data[IndicatorChart.cursorIndex][6];
                    text = NumberFormat.formatDecimal(value, 4, 2);
                    g.drawString(text + "%", valueX, y, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawString("--", valueX, y, Graphics.RIGHT | Graphics.TOP);
                }

            }

        }
        if (cursorMoved) {
            label = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (label.length() > 8)
                label = label.substring(label.length() - 8, label.length());
            drawLabel(g, cursorX, label);
        }
        g.setFont(font);
    }

    /**
     * Sets and returns the first visible point so the newest points fill the slots: 200 points
     * with 78 slots give 122, and fewer points than slots give 0. The drawing code calls it, so
     * each paint puts the window back at the end of the data.
     */
    protected static int firstShownIndex() {
        IndicatorChart.firstShown = IndicatorChart.maxPoints - IndicatorChart.drawLimit;
        if (IndicatorChart.firstShown < 0)
            IndicatorChart.firstShown = 0;
        return IndicatorChart.firstShown;
    }

    /**
     * Screen x of the cursor: −1 when it lies outside the data or no positions exist; a cursor
     * left of the window maps to the first slot and one past the slot array to the last.
     */
    private static int cursorX() {
        if (IndicatorChart.cursorIndex >= IndicatorChart.maxPoints || IndicatorChart.maxPoints <= 0)
            return -1;
        int x = 0;
        if (IndicatorChart.cursorIndex < IndicatorChart.firstShown)
            x = IndicatorChart.xPositions[0];
        else if (IndicatorChart.xPositions != null
                && (IndicatorChart.cursorIndex - IndicatorChart.firstShown) >= IndicatorChart.xPositions.length)
            x = IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
        else if (IndicatorChart.xPositions != null)
            x = IndicatorChart.xPositions[(IndicatorChart.cursorIndex - IndicatorChart.firstShown)];
        else
            x = -1;
        return x;
    }

    /**
     * Adds the current data id to each chart request and, for lower types 50 and 51, asks for BBD
     * as well.
     */
    protected final String getChartParams() {
        if (subType == 51 || subType == 50){
            return "curdataid=" +currentDataId + "\r\n" + "tech=BBD\r\n";

        }
        else
            return "curdataid=" +currentDataId + "\r\n";
    }

    /**
     * Longest of the three MA lengths in row 0, 20 with the defaults; getHint and the save path
     * add it to the requested bar count.
     */
    private static int maxParamValue() {
        return Math.max(
                Math.max(paramTable[0][2], paramTable[0][3]),
                paramTable[0][4]);
    }

    /**
     * Keys are handled in priority order: the sample-data dialog, the help panel, the open options
     * menu, the landmine key, the fire key's hotkey requests, chart cursor and zoom keys, a
     * pending confirmation, and finally the superclass.
     */
    protected final void keyPressed(int key) {

        // While sample data is offered, fire or left soft sends its command, back or right soft
        // dismisses it (falling through when permissinPageType is non-negative), up and down
        // scroll the message box, and other keys are ignored.
        if (HexinMidlet.receiveExemplarData) {
            if (key == AppConfig.keyLeftSoft || key == AppConfig.keyFire) {
                // The command target is the first child of the first child of the requesting page.
                char samplePage = AppConfig.elements[HexinMidlet.reqPageID].chars[0];
                this.sendRequestWith(HexinMidlet.REQUEST_COMMAND | AppConfig.elements[samplePage].chars[0],
                        "CMD=" + HexinMidlet.permissinPageType, false);
                exemplarRequested = true;
                repaint();
                return;
            } else if (key == AppConfig.keyRightSoft || key == AppConfig.keyBack) {
                HexinMidlet.receiveExemplarData = false;
                if (HexinMidlet.permissinPageType < 0) {
                    repaint();
                    return;
                }
            } else {
                if (key == AppConfig.keyUp || key == AppConfig.keyDown) {
                    if (messageBox != null) {
                        messageBox.handleKey(key);
                    }
                }
                return;
            }
        }

        if (helpShown) {
            helpPanelKey(key);
            return;
        }

        if (this.menuOpen) {
            // The soft keys are mapped to fire and back for the menu, and the rest of this block
            // runs only when the menu reports the key as handled.
            if (this.optionsMenu.onKey(key == AppConfig.keyLeftSoft ? AppConfig.keyFire : key == AppConfig.keyRightSoft ? AppConfig.keyBack : key)) {

                if (key == AppConfig.keyFire || key == AppConfig.keyLeftSoft) {
                    if (pageMode == 0 && pageKind == PAGE_CHART) {
                        char chosen = (char) optionsMenu.getSelectedId();
                        // Order 9996 opens the help text for the current lower type instead of a
                        // page.
                        if (AppConfig.elements[chosen].order == 9996) {
                            helpShown = true;
                            menuOpen = false;
                            showIndicatorHelp(subType);
                            repaint();
                            return;
                        }
                        int flags = AppConfig.elements[chosen].flags;
                        // Elements whose flags have 0x05 in bits 16–23 carry a command in their
                        // low 16 bits: 1–0x34 switch the lower panel, 0x0100–0x0107 open a period
                        // page, and 0x0110–0x0117 change the rights adjustment.
                        if ((flags & 0xff0000) == 0x50000) {
                            int command = flags & 0xffff;
                            if (command >= 1 && command <= 0x34) {
                                // Cases 40 and 42–45 map to the same value written in hex; only 41
                                // changes, to 47, or back to 41 when the current item is special.
                                switch (command) {
                                case 40:
                                    command = 0x28;
                                    break;
                                case 41:
                                    command = 0x2f;
                                    if(getCurrentItem().isSpecial())
                                        command = 0x29;
                                    break;
                                case 42:
                                    command = 0x2a;
                                    break;
                                case 43:
                                    command = 0x2b;
                                    break;
                                case 44:
                                    command = 0x2c;
                                    break;
                                case 45:
                                    command = 0x2d;
                                    break;
                                default:
                                    break;
                                }
                                showSubChart(command);
                                setSoftKeys("选项", "取消");
                                menuOpen = false;
                                repaint();
                            } else if (command >= 0x0100 && command <= 0x0107) {
                                menuOpen = false;
                                gotoPage(chosen, true);
                            } else if (command >= 0x0110 && command <= 0x0117) {
                                menuOpen = false;
                                switch (command) {
                                case 0x0110:
                                    leftOffset = 0;
                                    leftAdjusted = true;
                                    applyRights(currentData.rows, 0, currentData.getRowCount(), currentData.forwardRights, lastLeftAdjust, leftOffset);
                                    break;
                                case 0x0111:
                                    leftOffset = 10;
                                    leftAdjusted = false;
                                    applyRights(currentData.rows, 0, currentData.getRowCount(), currentData.forwardRights, lastLeftAdjust, leftOffset);
                                    break;
                                case 0x0114:
                                    rightOffset = 0;
                                    rightAdjusted = true;
                                    applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.backwardRights, lastRightAdjust, rightOffset);
                                    break;
                                case 0x0115:
                                    rightOffset = 10;
                                    rightAdjusted = false;
                                    applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.backwardRights, lastRightAdjust, rightOffset);
                                    break;
                                default:
                                    break;
                                }
                                mainChart.computeSeries(currentData);
                                mainChart.computeRange(currentData);
                                needRedraw = true;
                                setSoftKeys("选项", "取消");
                                repaint();
                            } else {
                                setSoftKeys("选项", "取消");
                                gotoPage((char) this.optionsMenu.getSelectedId(), true);
                                this.menuOpen = false;
                            }
                        } else {
                            gotoPage((char) this.optionsMenu.getSelectedId(), true);
                            this.menuOpen = false;
                        }
                    } else if (pageMode == 0x00020000) {
                        // In mode 0x20000 commands 50 and 51 pick 51 on an order-47 item and 50
                        // otherwise; every other panel command becomes type 0x10.
                        char chosen = (char) optionsMenu.getSelectedId();
                        int flags = AppConfig.elements[chosen].flags;
                        int command;
                        if ((flags & 0xff0000) == 0x50000 && (command = flags & 0xffff) >= 1 && command <= 0x34) {
                            switch (command) {
                            case 50:
                            case 51:
                                command = (getCurrentItem().order == 47 ? 51 : 50);
                                break;

                            default:
                                command = 0x10;
                                break;
                            }
                            showSubChart(command);
                            setSoftKeys("选项", "取消");
                            menuOpen = false;
                            repaint();
                        } else {
                            gotoPage((char) this.optionsMenu.getSelectedId(), true);
                            this.menuOpen = false;
                        }

                    } else {
                        gotoPage((char) this.optionsMenu.getSelectedId(), true);
                        this.menuOpen = false;
                    }
                    return;

                } else if (key == AppConfig.keyBack || key == AppConfig.keyRightSoft) {
                    this.menuOpen = false;
                    setSoftKeys("选项", "取消");
                }

            }
            repaint();
            return;
        }

        if (pageKind == PAGE_CHART) {

            // The landmine key shows the entry nearest the cursor date; the current item number
            // counts from the end, so index 0 of five dates sets item 5.
            if (key == AppConfig.landmineKey) {
                // Handle landmine show.
                int idx = landmineIndex();
                if (idx == -1)
                    return;
                HexinMidlet.currentLandmineItem = HexinMidlet.landmineItemCount - idx;
                showLandmineInfo(idx);
                return;
            }
        }

        // Fire sends a hotkey request on chart pages (05 in mode 0x20000, 07 in mode 0) unless the
        // page order is 333 or 334; on pages of orders 1, 5, 451, 650, 659 and 660 it acts as
        // Back. An invalid pageId ends handling.
        if (key == AppConfig.keyFire && !hasFlag(pageFlags, PF_WAITING) && !HexinMidlet.GetMidlet().isShowLandmine) {
            boolean noHotkey = false;
            int order = 0;

            try {
                order = AppConfig.elements[pageId].order;
                noHotkey = (order == 333 || order == 334);
            } catch (Exception e) {
                return;
            }

            if (!noHotkey) {
                if (pageKind == PAGE_CHART && pageMode == 0x00020000) {
                    this.sendRequestWith(HexinMidlet.REQUEST_HOTKEY | pageId, "hotkey=05\r\ntp=stock\r\n",
                            true);
                    return;
                } else if (pageKind == PAGE_CHART && (pageMode == 0)) {
                    this.sendRequestWith(HexinMidlet.REQUEST_HOTKEY | pageId, "hotkey=07\r\ntp=stock\r\n",
                            true);
                    return;
                } else if ((order == 1 || order == 5 || order == 659 || order == 660 || order == 650 || order == 451)) {
                    keyPressed(AppConfig.keyBack);
                    return;
                }
            }
        }

        if (pageKind == PAGE_CHART && !hasFlag(pageFlags, PF_WAITING)) {
            // Back first hides the cursor overlay, and only a second Back can leave the page.
            if (key == AppConfig.keyBack && cursorMoved) {
                cursorMoved = false;
                repaint();
                return;
            } else if (!landmineLocked && !HexinMidlet.GetMidlet().isShowLandmine && chartKey(key)) {
                return;
            }
        }

        // With a confirmation pending, any key reaching here leaves the page.
        if (confirming && confirmPending) {
            confirming = false;
            confirmPending = false;
            goBack();
            return;
        }

        super.keyPressed(key);
    }

    /**
     * Steps widthIndex within 0–3 and relays out; the up key and zoom-in key pass true.
     */
    private void adjustZoom(boolean wider) {
        if (wider) {
            if (IndicatorChart.widthIndex < 3) {
                IndicatorChart.widthIndex++;
                relayout();
            }

        } else {
            if (IndicatorChart.widthIndex > 0) {
                IndicatorChart.widthIndex--;
                relayout();
            }
        }
    }

    /**
     * Returns true when the key was used. In mode 0x20000 the switch key moves to the next lower
     * panel; in mode 0 up and down zoom, the switch key cycles panels, and the landmine key on the
     * order 48 or 46 pages opens periodMenu. Left and right move the cursor in every mode, kept
     * within firstShown and maxPoints − 1 without shifting the window.
     */
    protected final boolean chartKey(int key) {
        if (pageMode == 0x00020000 && key == AppConfig.switchKey) {
            if (key == AppConfig.switchKey) {
                nextSubChart();
                repaint();
                serviceRepaints();
                return true;
            }
            shiftMode = !shiftMode;
            return true;
        }

        if (pageMode == 0) {
            if (key == AppConfig.keyUp || key == AppConfig.zoomInKey) {
                adjustZoom(true);
                return true;
            } else if (key == AppConfig.keyDown || key == AppConfig.zoomOutKey) {
                adjustZoom(false);
                return true;
            } else if(key == AppConfig.switchKey) {
                nextSubChart();
                repaint();
                serviceRepaints();
                return true;
            }

            if (key == AppConfig.landmineKey && pageMode == 0) {
                char index = getCurrentIndex();
                if (index == AppConfig.pageForOrder(48) || index == AppConfig.pageForOrder(46)) {
                    forceSubmit = true;
                    gotoPage(periodMenu, true);
                    return true;
                }
            }
        }

        if (key == AppConfig.keyLeft || key == AppConfig.keyRight) {
            cursorMoved = true;
            needRedraw = false;
            needPartialRedraw = false;

            if (key == AppConfig.keyLeft)
                IndicatorChart.cursorIndex--;
            else if (key == AppConfig.keyRight)
                IndicatorChart.cursorIndex++;

            // Together with the single step above, shift mode moves seven points per press.
            if (pageMode == 0x00020000 && shiftMode) {
                if (key == AppConfig.keyLeft)
                    IndicatorChart.cursorIndex -= 6;
                else if (key == AppConfig.keyRight)
                    IndicatorChart.cursorIndex += 6;

            }
            // Reset cursor and reserve it if needed.
            if (IndicatorChart.cursorIndex >= IndicatorChart.maxPoints)
                IndicatorChart.cursorIndex = IndicatorChart.maxPoints - 1;
            else if (IndicatorChart.cursorIndex < IndicatorChart.firstShown)
                IndicatorChart.cursorIndex = IndicatorChart.firstShown;
            repaint();
            return true;
        }

        return false;
    }

    /**
     * In mode 0 the switch key returns 0 without reaching the superclass unless a request is
     * pending.
     */
    protected final int handleDigitKey(int key) {
        if (key == AppConfig.switchKey && pageKind == PAGE_CHART && pageMode == 0) {
            if (!hasFlag(pageFlags, PF_WAITING))
                return 0;
        }
        return super.handleDigitKey(key);
    }

    /**
     * Repeats act only once data has arrived; on chart pages only the keys chartKey accepts
     * repeat.
     */
    protected final void keyRepeated(int key) {
        if (!hasFlag(pageFlags, PF_DATA))
            return;

        switch (pageKind) {
        case PAGE_CHART:
            if (chartKey(key))
                return;
            break;

        default:
            super.keyRepeated(key);
            break;
        }
    }

    /**
     * Mode 0 cycles the lower panel 1 → 2 → 3 → 5 → 7 → 10 → 1. On order-48 items with the level-2
     * switch on, 10 continues to 41 (special items) or 47, then 45 → 43 → 40 → 42 → 44 → 1. Mode
     * 0x20000 always shows type 16.
     */
    private synchronized void nextSubChart() {
        switch (pageMode) {
        case 0x00000000: {
            int next = 1;
            if (getCurrentItem().order == 48 && HexinMidlet.IS_LEVEL2_SWITCH_ON) {
                switch (subType) {
                case 1:
                    next = 2;
                    break;
                case 2:
                    next = 3;
                    break;
                case 3:
                    next = 5;
                    break;
                case 5:
                    next = 7;
                    break;
                case 7:
                    next = 10;
                    break;
                case 10:
                    if (getCurrentItem().isSpecial())
                        next = 41;
                    else
                        next = 47;

                    break;
                case 40:
                    // ZLMM.
                    next = 42;
                    break;

                case 41:
                case 47:
                    // BBD.
                    next = 45;
                    break;
                case 42:
                    // JBCJ.
                    next = 44;
                    break;
                case 43:
                    // DDJE.
                    next = 40;
                    break;
                case 44:
                    // ZJLX.
                    next = 1;
                    break;
                case 45:
                    // SHSL.
                    next = 43;
                    break;

                default:
                    next = 1;
                    break;
                }
            } else {
                switch (subType) {
                case 1:
                    next = 2;
                    break;
                case 2:
                    next = 3;
                    break;
                case 3:
                    next = 5;
                    break;
                case 5:
                    next = 7;
                    break;
                case 7:
                    next = 10;
                    break;
                case 10:
                    next = 1;
                    break;

                default:
                    next = 1;
                    break;
                }
            }
            showSubChart(next);
            break;
        }
        case 0x00020000: {
            showSubChart(16);
            break;
        }
        }
    }

    /**
     * Types 40–51 come from the server: the request names the indicator after tech=, uses
     * 0x8010000 with the current index as its id, and zeroes the lower range until data returns.
     * Other types are computed locally from currentData and only the lower buffer is redrawn.
     */
    private synchronized void showSubChart(int type) {
        if (type >= 0x0028 && type < 0x0034) {
            subType = type;
            subChart.setChartType(subType);
            String params = "tech=";
            switch (type) {

            case 40:
                params += "ZLMM";
                break;

            case 41:
            case 51:
            case 50:
            case 47:
                params += "BBD";
                break;

            case 44:
                params += "ZJLX";
                break;

            case 45:
                params += "SHSL";
                break;

            case 43:
                params += "DDJE";
                break;

            case 27:
            case 28:
            case 29:
                params += "ZHXZ";
                break;

            case 42:
                params += "JBCJ";
                break;

            case 21:
                params += "CCBH";
                break;

            case 24:
                params += "ZHSL";
                break;

            case 25:
                params += "ZSNWP";
                break;

            case 26:
                params += "XWMM";
                break;

            case 22:
                params += "JGCC";
                break;

            case 23:
                params += "SHCC";
                break;

            case 30:
                params += "KPD";
                break;

            default:
                params += "CCBH";

            }
            super.sendRequestWith(0x8010000 | getCurrentIndex(), params, true);
            subChart.maxValue = subChart.minValue = 0;
            return;
        }
        subType = type;
        subChart.setChartType(subType);
        subChart.allocateSeries(IndicatorChart.maxPoints);
        subChart.computeSeries(currentData);
        subChart.computeRange(currentData);
        needPartialRedraw = true;
        needRedraw = false;
    }

    /**
     * Turns the canvas into a form for paramTable[indicatorIndex]: row 0 selects the indicator
     * from indicatorNames, and rows 1 to count each edit one parameter. With lineHeight 16, row 0
     * sits at 21, row 1 at 21 + 17 × 2 + 5 = 60 and row 2 at 21 + 17 × 3 + 10 = 82.
     */
    private void showParamForm() {
        int count = paramTable[indicatorIndex][paramCountColumn];
        title = "指标参数设置";
        this.rowCount = (byte) (count + 1);
        this.selectedRow = 0;
        this.rowFlags = new int[rowCount];
        this.cellBounds = new char[rowCount][4];
        this.cellTexts = new String[rowCount];
        this.cellStates = new char[rowCount];

        int width = AppConfig.screenWidth ;
        int height = AppConfig.lineHeight ;

        rowFlags[0] = 0x18000000;
        {
            cellBounds[0][0] = 10;
            cellBounds[0][1] = (char) (AppConfig.lineHeight + 5);
            cellBounds[0][2] = (char) (width - 20);
            cellBounds[0][3] = (char) height;
            cellTexts[0] = indicatorNames;
            cellStates[0] = 0x01;
        }

        for (int i = 1; i <= count; i++) {
            this.rowFlags[i] = 0x28000100 | 3;
            cellBounds[i][0] = 10;
            cellBounds[i][1] = (char) (cellBounds[0][1] + (AppConfig.lineHeight + 1) * (i + 1) + 5 * i);
            cellBounds[i][2] = (char) (width - 20);
            cellBounds[i][3] = (char) height;
            // Each cell holds three lines, label, value and unit; readParamForm parses the middle
            // one.
            cellTexts[i] = "指标参数" + i + ": \n" + String.valueOf(paramTable[indicatorIndex][paramCountColumn + i])
                    + "\n \u65e5\n";
            cellStates[i] = 0x1;
        }
        this.pageData = null;
        this.pageFlags = PF_DATA;
        pageKind = PAGE_FORM;
        // Focus starts on the row named after the last element of the table, or the one before it
        // when a special menu exists.
        if (AppConfig.hasSpecialMenu)
            focusedItem = findRowNamed(AppConfig.elements[AppConfig.elements.length - 2]);
        else
            focusedItem = findRowNamed(AppConfig.elements[AppConfig.elements.length - 1]);
        updateButtons();
    }

    /**
     * Reads each parameter cell back into the current row of paramTable; text that does not parse
     * becomes 0, and only values from 0 to 999 are stored, so out-of-range entries keep the old
     * value.
     */
    private void readParamForm() {
        int value = 0;
        for (int i = 1; i <= paramTable[indicatorIndex][paramCountColumn]; i++) {

            try {
                value = Integer.parseInt(extractMiddleLine(cellTexts[i]));
            } catch (Exception e) {
                value = 0;
            }
            // Read from textbox.
            if (value >= 0 && value < 1000) {
                paramTable[indicatorIndex][paramCountColumn + i] = value;
            }
        }
    }

    /**
     * In the form, left and right store the current values, move to the previous or next indicator
     * with wrap-around between 0 and 6, and rebuild the form.
     */
    protected final boolean handleListKey(int key) {
        boolean handled = false;
        handled = super.handleListKey(key);
        if (key == AppConfig.keyLeft || key == AppConfig.keyRight) {
            if (this.editMode) {
                readParamForm();
                for (int i = 1; i <= paramTable[indicatorIndex][paramCountColumn]; i++) {

                    paramTable[indicatorIndex][paramCountColumn + i] = Integer.parseInt(extractMiddleLine(cellTexts[i]));
                }
                if (key == AppConfig.keyRight && ++indicatorIndex >= paramTable.length)
                    indicatorIndex = 0;
                if (key == AppConfig.keyLeft && --indicatorIndex < 0)
                    indicatorIndex = paramTable.length - 1;
                showParamForm();
                repaint();
            }
        }
        return handled;
    }

    /**
     * Shows the help text for an indicator type from the "klin" set, or a fixed message when
     * loading fails; the panel is created once and reused with new text. Its top is screenHeight −
     * 2 × screenHeight / 3, 107 for a 320-pixel screen, and it reaches down to the soft-key bar
     * and bottom margin.
     */
    private ListPanel showIndicatorHelp(int type) {
        String text = null;
        try {
            text = loadHelpText(type, "klin");
        } catch (Exception e) {
            text = "暂无说明信息";
        }
        if (infoPanel == null) {
            int y, height;
            y = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
            height = AppConfig.screenHeight - y - AppConfig.softKeyBarHeight() - AppConfig.bottomMargin;
            int[] bounds = new int[] {
                    0, y, AppConfig.screenWidth, height
            };
            String[] items = new String[] {
                    "确定", "取消"
            };
            infoPanel = new ListPanel(this, bounds, items, "指标说明", text);
        } else
            infoPanel.setBody(text);

        return infoPanel;
    }
}
