package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.ForecastChart;
import unnamed.ForecastPanel;
import unnamed.ListPanel;
import unnamed.TabPanel;

public final class KLineCanvas extends MainCanvas {
    private boolean cursorMoved = false;
    private boolean needRedraw = true;
    private boolean needPartialRedraw = false;
    private boolean needsReload = true;
    private String[] periodLabels = new String[] { "1", "5", "15", "30", "60", "日", "周", "月" };
    private char lookupKey = 0, storedKey = 0, periodKey = 0;
    protected StockData currentData;
    private long currentDataId = -1;
    private StockData compareData;
    private static boolean shiftMode = false; // 是否左右移动大步
    private int selectionIndex = -1;
    private boolean optionsVisible = false;
    private static int lastLeftAdjust;
    private static int leftOffset;
    private static int lastRightAdjust;
    private static int rightOffset;
    private int hitX, hitY, tipWidth, tipHeight;
    private long highValue = 0, lowValue = 0;
    private char[] selectedChars = null;
    private TreeMenu selectionMenu = null;
    private int periodIndex = 0;
    protected static int paramIndex = 1;
    protected static int[][] paramTable = new int[][] { { 13, 3, 5, 10, 20, 0 }, //MA
            { 1, 2, 5, 10, 0, 0 }, //VOL
            { 2, 3, 12, 26, 9, 0 }, //MACD
            { 3, 3, 9, 3, 3, 0 }, //KDJ
            { 5, 2, 6, 12, 0, 0 }, //RSI
            { 7, 1, 14, 0, 0, 0 }, //WR
            { 10, 1, 26, 0, 0, 0 } }; //VR

    private String helpText = "K线均线\n成交量均线\nMACD\nKDJ\nRSI\nWR\nVR\n";

    public final TableReader createPageModel() {
        return new StockData();
    }

    protected final String getHint() {
        if (AppConfig.requestCounts)
            return "||TEXT_COUNT=1000||KLINE_COUNT=-" + ((AppConfig.screenWidth - 4) / 2 + maxParamValue());
        return "";
    }

    public final void gotoPage(char type, boolean shell) {
        switch (type) {
        case '\uffe4':
            boolean edited = editMode;
            if (edited)
                resetSoftKeys();
            editMode = false;
            periodIndex = 0;
            try {
                byte[] dataBuffer = new byte[paramTable.length * paramTable[0].length << 2];
                int offset = 0;
                for (int i = 0; i < paramTable.length; i++) {
                    for (int j = 0; j < paramTable[0].length; j++) {
                        PacketBuffer.writeLittleEndian(paramTable[i][j], dataBuffer, offset, 4);
                        offset += 4;
                    }
                }
                PacketBuffer.writeRecords("tech", dataBuffer, 0, dataBuffer.length);
            } catch (Exception e) {
            }
            this.sendRequestWith(589824,
                    "KLINE_COUNT=-" + ((AppConfig.screenWidth - 4) / 2 + maxParamValue()), false);
            HexinMidlet.GetMidlet().ignoreNextPackage();
            if (!edited)
                break;
            currentPage = type;
            super.goBack();
            break;

        case '\uffe7':
            super.pushPage();
            editMode = true;
            periodIndex = 0;
            clearCommands();
            repaint();
            break;

        case '\uffee':
            needsReload = true;
            super.gotoPage(type, true);
            break;

        default: {
            boolean der = false;
            if (landmineMode) {
                if (!landmineShown) {
                    if (type >= 0 && type < AppConfig.elements.length) {
                        Element ref = AppConfig.elements[type];
                        if ((ref.flags & 0x04000000) != 0) {
                            der = true;
                        }
                    }
                }
            }
            super.gotoPage(type, shell);
            if (der)
                return;
            break;
        }
        }

        if (pageKind == 1) {
            if (!shell) {
                pageMode = (AppConfig.elements[currentPage].flags & 0x60000);
                if (pageMode == 0) {
                    storedKey = (char) findCharInRange(AppConfig.elements[currentPage], (int) type, 0x0100, 0x0107);
                    findCharInRange(AppConfig.elements[currentPage], (int) type, 0x0001, 0x0023);
                    findCharInRange(AppConfig.elements[currentPage], (int) type, 0x0110, 0x0117);
                    periodKey = (char) findCharInRange(AppConfig.elements[currentPage], (int) type, 0x0028, 0x002d);
                }
            }
        }

        if (AppConfig.elements.length < type)
            return;
        Element element = AppConfig.elements[type];
        int d = 0;
        char[] values = new char[50];
        if (element.charCount() > 0) {
            for (int i = 0; i < element.charCount(); i++) {
                if (AppConfig.elements[element.chars[i]].isKindTwo()) {
                    Element value = AppConfig.elements[element.chars[i]];
                    for (int j = 0; j < value.charCount(); j++) {
                        values[d++] = value.chars[j];
                    }
                }
            }
            if (d > 0) {
                selectionIndex = type;
                selectedChars = new char[d];
                System.arraycopy(values, 0, selectedChars, 0, d);
            } else
                selectionIndex = -1;

        } else if (getCurrentItem().charCount() <= 0)
            selectionIndex = -1;

        if (selectionIndex > 0)
            setSoftKeys("选项", "取消");

    }

    protected final boolean handleSoftKey(int ch) {
        if (!hasFlag(pageFlags, 2) && ch == AppConfig.keyLeftSoft && selectionIndex > 0 && !confirming) {
            menuOpen = true;
            if (this.selectionIndex > 0 || this.selectedChars != null) {
                this.selectionMenu = new TreeMenu(this, AppConfig.elements, this.selectionIndex);
            }
            setSoftKeys("选择", "取消");
            repaint();
            return true;
        }
        this.menuOpen = false;
        return super.handleSoftKey(ch);
    }

    public final boolean handleItemKey(short item) {
        return super.handleItemKey(item);

    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (this.menuOpen) {
            this.selectionMenu.paint(g);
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

    protected final void paintButtons(Graphics g) {
    }

    private int findCharInRange(Element parent, int childCount, int min, int max) {
        if (parent.chars != null) {
            for (int i = 0; i < parent.charCount(); i++) {
                lookupKey = (char) childCount;
                int result = findCharInRange(AppConfig.elements[parent.chars[i]], parent.chars[i], min, max);
                if (result != -1)
                    return result;
            }
        }
        int range;
        if (AppConfig.elements[childCount].hasFlag(0x50000)
                && (range = AppConfig.elements[childCount].flags & 0xffff) >= min && range <= max)
            return lookupKey;
        return -1;
    }

    public final void paintContent(Graphics g) {
        switch (pageKind) {
        case 1:
            paintHeader(g);
            paintSoftKeyBar(g, leftCommandText, rightCommandText);
            if (currentData == null)
                return;
            StockData pFile = currentData;
            if ((pageFlags & 4) != 0) {
                pageFlags |= 1;
                pageFlags &= ~4;
                HexinMidlet.Cancel(2);
            }
            try {
                int width, height;
                int px, py;
                synchronized (pFile) {
                    if (needsReload) {
                        createBuffers();
                        needsReload = false;
                    }
                    if (bufferImage == null || subBufferImage == null)
                        return;
                    if (needRedraw) {
                        if (pageMode != 0 && pageMode != 0x00020000) {
                            if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                                Graphics gb = bufferImage.getGraphics();
                                gb.setColor(0);
                                gb.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                                drawPriceLines(gb, 2);
                                mainChart.drawIndicator(gb, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                            }
                        } else {
                            int row, col;
                            long maxV = 0, minV = 0, pos = 0;
                            Graphics gb = bufferImage.getGraphics();
                            Graphics gb2 = subBufferImage.getGraphics();
                            gb.setColor(0);
                            gb2.setColor(0);
                            gb.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                            gb2.fillRect(0, 0, subBufferImage.getWidth(), subBufferImage.getHeight());
                            // Plain items: three rows and one column, otherwise two rows and four columns.
                            Element c = getCurrentItem();
                            boolean plainItem = (c.flags & 0x60000) == 0;
                            int v, n;
                            if (plainItem) {
                                v = 3;
                                n = 1;
                            } else {
                                v = 2;
                                n = 4;
                            }
                            px = xBounds[0] + 2;
                            py = gb.getClipY();
                            width = xBounds[1];
                            height = py + gb.getClipHeight();
                            int offPerX = (width - px) / n;
                            int offPerY = (height - py) / v;
                            int x, y;
                            y = py;
                            if (mainChart != null && !mainChart.isRangeUnset()) {
                                maxV = mainChart.maxValue;
                                minV = (mainChart.maxValue - mainChart.minValue) / (long) v;
                            }
                            long[][] vals = mainChart.getSeries();
                            if (pageMode == 0x00060000)
                                pos = vals[0][getSelectedIndex()];
                            else if (pageMode == 0)
                                pos = 0;
                            else if (pageMode == 0x00020000)
                                pos = currentData.prevClose;
                            Font f = gb.getFont();
                            gb.setFont(AppConfig.smallFont());
                            // Y Axis.
                            gb.setStrokeStyle(Graphics.DOTTED);
                            gb.setColor(0x00FF0000);
                            String text = null;
                            for (row = 0; row <= v; row++) {
                                if (pageMode == 0x00060000)
                                    text = NumberFormat.formatDecimal((maxV - pos) * 100,
                                            mainChart.valueScale, 2) + '%';
                                else
                                    text = NumberFormat.formatDecimal(maxV, mainChart.valueScale,
                                            mainChart.valueDecimals);

                                int n2 = 0;
                                gb.setColor(maxV == pos ? 0x00FFFFFF : maxV < pos ? 0x0000AA00 : 0x00AA0000);
                                if (row == v && !plainItem)
                                    n2 = gb.getFont().getHeight();
                                gb.drawString(text, px + 1, y - n2, Graphics.LEFT | Graphics.TOP);
                                gb.setColor(0x00FF0000);
                                if (row < v)
                                    gb.drawLine(px, y, width, y);
                                y += offPerY;
                                maxV -= minV;
                            }
                            x = px + offPerX;
                            for (col = 0; col < n - 1; col++) {
                                gb.setStrokeStyle(col % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);
                                gb.drawLine(x, py, x, height);
                                x += offPerX;
                            }
                            // Frame.
                            gb.setColor(0x00FF0000);
                            gb.setStrokeStyle(Graphics.SOLID);
                            gb.drawRect(xBounds[0], py, xBounds[1] - xBounds[0], height - py);
                            gb.setFont(f);

                            paintImage(gb2, 1);

                            if (pageMode == 0) {
                                mainChart.drawKLine(gb, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                if (subChart.chartType == 0x01) {
                                    subChart.drawHistogram(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                } else if (subChart.chartType == 40) {
                                    subChart.drawMultiSeries(gb2, compareData, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                                } else if (subChart.chartType == 41 || subChart.chartType == 47) {
                                    if (compareData != null && compareData.subtitle != null)
                                        subChart.drawText(gb2, compareData);
                                    else
                                        subChart.drawVolume(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints,
                                                0x00FF0000, 0x0000FF00);
                                } else if (subChart.chartType == 45) {
                                    if (compareData != null && compareData.subtitle != null)
                                        subChart.drawText(gb2, compareData);
                                    else
                                        subChart.drawVolume(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints,
                                                0x0000FF00, 0x00FF00FF);
                                }
                            }

                            //绘制技术指标
                            mainChart.drawIndicator(gb, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);

                            if (compareData != null && compareData.subtitle != null) {
                                subChart.drawText(gb2, compareData);
                            } else {
                                subChart.drawIndicator(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                            }

                            drawLandmines(gb);
                        }
                        needRedraw = false;
                    } else if (needPartialRedraw) {
                        Graphics gb2 = subBufferImage.getGraphics();
                        gb2.setColor(0);
                        gb2.fillRect(0, 0, subBufferImage.getWidth(), subBufferImage.getHeight());
                        paintImage(gb2, 1);
                        if (subChart.chartType == 0x01) {
                            subChart.drawHistogram(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                        }
                        subChart.drawIndicator(gb2, pFile, IndicatorChart.firstShown, IndicatorChart.maxPoints);
                        needPartialRedraw = false;
                    }
                    if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                        g.setColor(0);
                        g.fillRect(0, yBounds[0], bufferImage.getWidth(), bufferImage.getHeight());
                        g.drawImage(bufferImage, 0, yBounds[0], 20);
                    } else {
                        g.drawImage(bufferImage, 0, yBounds[0], 20);
                        g.drawImage(subBufferImage, 0, yBounds[2], 20);
                    }
                    if (pageMode == 0)
                        drawBottomInfo(g);
                    else if (pageMode == 0x00020000)
                        drawTopInfo(g);
                    else if (pageMode == 0x00040000 || pageMode == 0x00060000) {
                        if (IndicatorChart.maxPoints <= 0)
                            return;
                        String text2 = null;
                        long[][] data = currentData.rows;
                        String s = null;
                        int cx = startWait();
                        int color1 = 0x00FF0000, color2 = 0x0000FF00;
                        mainChart.setNumberFormat(4, currentData.decimals);
                        Font f = g.getFont();
                        g.setFont(AppConfig.smallFont());
                        int iw = g.getFont().charWidth('8');
                        int ih = g.getFont().getHeight();
                        px = xBounds[0];
                        py = yBounds[0];
                        height = yBounds[3];
                        int maxK = IndicatorChart.cursorIndex;
                        if (maxK < IndicatorChart.firstShown || maxK >= IndicatorChart.maxPoints)
                            maxK = IndicatorChart.maxPoints - 1;
                        if (mainChart.labels[0] != null && !mainChart.labels[0].equals("")) {
                            if (mainChart.chartType == 17) {
                                long value = data[maxK][0];
                                s = mainChart.labels[0] + ":";
                                text2 = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                s += text2;
                                g.setColor(mainChart.colors[0]);
                                g.drawString(s, px, py, Graphics.LEFT | Graphics.BOTTOM);
                            } else if (mainChart.chartType == 18) {
                                long value = data[maxK][0];
                                s = mainChart.labels[0] + ":";
                                text2 = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                s += text2;
                                g.setColor(mainChart.colors[0]);
                                g.drawString(s, px, py, Graphics.LEFT | Graphics.BOTTOM);
                                int v = px + (g.getFont().stringWidth(s) + 4);
                                value = data[maxK][2];
                                s = mainChart.defaultTitle + ":";
                                text2 = NumberFormat.formatDecimal(value, mainChart.valueScale,
                                        mainChart.valueDecimals);
                                text2 = text2.substring(0, text2.indexOf('.'));
                                s += text2;
                                g.setColor(mainChart.colors[1]);
                                g.drawString(s, v, py, Graphics.LEFT | Graphics.BOTTOM);
                            }
                            // Date label.
                            g.setColor(0x00FF0000);
                            text2 = "" + data[getSelectedIndex()][1];
                            g.drawString(text2, xBounds[0], height, Graphics.LEFT | Graphics.TOP);
                            text2 = "" + data[IndicatorChart.maxPoints - 1][1];
                            g.drawString(text2, xBounds[1], height, Graphics.RIGHT | Graphics.TOP);
                            tipWidth = (iw << 3) + 2;
                            tipHeight = ih * 5;
                            py = hitY;

                            int dm = currentData.decimals;
                            if (IndicatorChart.cursorIndex >= 0 && cx > 0) {
                                int cursorHitX;
                                if (cx < AppConfig.screenWidth / 2)
                                    cursorHitX = xBounds[1] - tipWidth - 2;
                                else
                                    cursorHitX = xBounds[0];

                                int vx = cursorHitX + tipWidth;
                                hitX = cursorHitX;
                                if (cursorMoved && IndicatorChart.cursorIndex >= 0) {
                                    g.setColor(color1);
                                    g.drawRect(cursorHitX + 1, py + 1, tipWidth, tipHeight);
                                    g.setColor(0);
                                    g.fillRect(cursorHitX + 2, py + 2, tipWidth - 1, tipHeight - 1);
                                    cursorHitX += 2;
                                    py += 2;
                                    long last = IndicatorChart.cursorIndex > 0 ? data[IndicatorChart.cursorIndex - 1][0]
                                            : data[IndicatorChart.cursorIndex][0];

                                    g.setColor(0x00FFFFFF);
                                    text2 = String.valueOf(data[IndicatorChart.cursorIndex][1]);
                                    if (text2.length() > 8)
                                        text2 = text2.substring(text2.length() - 8, text2.length());
                                    g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);
                                    int v = py + ih;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("值", cursorHitX, v, Graphics.LEFT | Graphics.TOP);
                                    long value = data[IndicatorChart.cursorIndex][0];
                                    if (value != 0) {
                                        text2 = NumberFormat.formatDecimal(value, 4, dm);
                                        g.setColor(value > last ? color1 : color2);
                                    } else {
                                        text2 = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text2, vx, v, Graphics.RIGHT | Graphics.TOP);

                                    v += ih;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("昨", cursorHitX, v, Graphics.LEFT | Graphics.TOP);
                                    if (value != 0) {
                                        text2 = NumberFormat.formatDecimal(last, 4, dm);
                                    } else {
                                        text2 = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text2, vx, v, Graphics.RIGHT | Graphics.TOP);

                                    v += ih;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("增", cursorHitX, v, Graphics.LEFT | Graphics.TOP);
                                    if (value != 0) {
                                        text2 = NumberFormat.formatDecimal(value - last, 4, dm);
                                        g.setColor(value - last > 0 ? color1 : color2);
                                    } else {
                                        text2 = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text2, vx, v, Graphics.RIGHT | Graphics.TOP);

                                    v += ih;
                                    g.setColor(0x00FFFFFF);
                                    g.drawString("幅", cursorHitX, v, Graphics.LEFT | Graphics.TOP);
                                    if (value != 0 && last != 0) {
                                        text2 = NumberFormat.formatDecimal((value - last) * 1000000L / last, 4, 2) + "%";
                                        g.setColor(value > last ? color1 : color2);
                                    } else {
                                        text2 = "-";
                                        g.setColor(0x00C8C8C8);
                                    }
                                    g.drawString(text2, vx, v, Graphics.RIGHT | Graphics.TOP);
                                }
                            }
                            if (cursorMoved) {
                                drawCrosshairLine(g, cx);
                                drawLabel(g, cx, "" + data[maxK][1]);
                            }
                            g.setFont(f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;

        default:
            super.paintContent(g);
        }
    }

    public KLineCanvas(Display display) {
        super(display);
        try {
            byte[] b = PacketBuffer.readRecords("tech");
            if (b != null) {
                int offset = 0;
                for (int i = 0; i < paramTable.length; i++) {
                    for (int j = 0; j < paramTable[0].length; j++) {
                        paramTable[i][j] = PacketBuffer.readLittleEndian(b, offset, 4);
                        offset += 4;
                    }
                }
            }
        } catch (Exception e) {
        }
        createBuffers();

    }

    public final synchronized void applyResponse(int seqNo, char pageId, TableReader parsedData) {
        if (parsedData.getKind() == 2) {
            StockData stockData = (StockData) parsedData;
            this.responseFlags = seqNo;
            if (pageId != this.currentPage)
                gotoPage(pageId, false);

            int dl = 0;
            int type = 0;
            try {
                if (stockData.amount != 0)
                    Math.abs((int) stockData.amount);
                new StringBuffer().append("m_nCurDataID = ").append(currentDataId).append(" / pFile.m_nCurDataID = ").append(
                        stockData.dataId).toString();
                if ((this.currentData != null && this.currentData.compareSeries == stockData.compareSeries)
                        && (HexinMidlet.GetMidlet().getLastPackageID() == -1 || ((currentDataId == stockData.dataId) && currentDataId != -1))) {
                    // Merge data.
                    dl = 1;
                    if (pageMode == 0x00020000)
                        currentData.appendRows(stockData, stockData.getStartRow(), stockData.getRowCount());
                    else if (pageMode == 0)
                        currentData.mergeRows(stockData);
                    if (IndicatorChart.cursorIndex == IndicatorChart.maxPoints - 1 || !cursorMoved) {
                        IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
                    }
                } else if (stockData.compareSeries) {
                    type = 1;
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
                    IndicatorChart.resetPoints();
                    currentData = stockData;
                    currentDataId = currentData.dataId;
                    applyRights(currentData.rows, 0, currentData.getRowCount(), currentData.forwardRights,
                            0, leftOffset);
                    applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.backwardRights,
                            0, rightOffset);
                    IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
                    cursorMoved = false;
                    hitX = xBounds[0];
                    hitY = yBounds[0];
                }
                int count = currentData.getRowCount();
                if (IndicatorChart.maxPoints != count) {
                    IndicatorChart.sessionPoints = currentData.sessionMinutes;
                    isInputAllowed();
                    mainChart.allocateSeries(count);
                    subChart.allocateSeries(count);
                }
                IndicatorChart.maxPoints = count;
                if (mainChart != null) {
                    IndicatorChart.maxPoints = count;
                    mainChart.allocateSeries(count);
                    mainChart.computeSeries(currentData);
                    mainChart.computeRange(currentData);
                    mainChart.setNumberFormat(4, currentData.decimals);
                    if (pageMode == 0x00020000) {
                        highValue = (stockData.high >= highValue) ? stockData.high : mainChart.maxValue;
                        lowValue = (stockData.low <= lowValue) ? stockData.low : mainChart.minValue;
                        long volume = currentData.prevClose;
                        long min = Math.max(mainChart.maxValue - volume, volume - mainChart.minValue);
                        mainChart.maxValue = volume + min;
                        mainChart.minValue = volume - min;
                    }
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
                    if ((subType >= 40 && subType <= 52) && (dl == 0 && type == 0))
                        handleEditKey(subType);
                    if (!(subType >= 40 && subType <= 47) || dl == 0) {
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
        super.applyResponse(seqNo, pageId, parsedData);
        if (parsedData.getKind() == 1) {
            StockData itemFile = (StockData) parsedData;
            pageView.setSelectedRow(itemFile.selectedRow);
            pageView.scrollColumn = itemFile.scrollColumn;
            if (itemFile.getColumnNames() != null) {
                pageView.setHasTitles(true);
                pageView.setTitles(itemFile.getColumnNames());
            } else
                pageView.setHasTitles(false);
            if (pageView instanceof ForecastChart) {
                ForecastChart s = (ForecastChart) pageView;
                s.setForecast(itemFile.analystCount, itemFile.forecastYears, itemFile.growthRate, itemFile.forecastSubject);
                s.clearTrail();
            }

            if (pageView instanceof ForecastPanel) {
                ((ForecastPanel) pageView).clearTrail();
            }
            if (pageView instanceof TabPanel) {
                TabPanel pl = (TabPanel) pageView;
                pl.setInput(itemFile.getSymbols());
            }
        }
    }

    private void mergeCompareData(StockData compareData) {
        this.compareData = compareData;
        int i, j, length = 0;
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
        compareData.rows = dst;
        compareData.rowCount = dst.length;
        subChart.allocateSeries(currentData.getRowCount());
        subChart.computeSeries(compareData);
        subChart.computeRange(compareData);
    }

    private int layoutPages(int mode, boolean force) {
        IndicatorChart.widthIndex = 1;
        if (1 >= IndicatorChart.barWidths.length)
            IndicatorChart.widthIndex = IndicatorChart.barWidths.length - 1;
        isInputAllowed();
        return IndicatorChart.drawLimit;
    }

    private void isInputAllowed() {
        int grossWidth = xBounds[1] - xBounds[0];
        int start = xBounds[0];
        int end = xBounds[1];
        int i;
        int positionCount;
        if (pageMode == 0x00020000) {
            if (IndicatorChart.sessionPoints <= 0)
                return;
            positionCount = Math.max(IndicatorChart.sessionPoints, currentData.getRowCount());
            IndicatorChart.xPositions = new int[positionCount];
            int offPerX = 100 * (grossWidth - 2) / (positionCount - 1);
            int x = 100 * (start + 1);
            for (i = 0; i < IndicatorChart.xPositions.length; i++) {
                IndicatorChart.xPositions[i] = (x + 50) / 100;
                // Prevent overflow.
                if (IndicatorChart.xPositions[i] >= end)
                    IndicatorChart.xPositions[i] = end;
                x += offPerX;
            }
        } else if (pageMode == 0 || pageMode == 0x00040000 || pageMode == 0x00060000) {
            IndicatorChart.drawLimit = (grossWidth - 2) / IndicatorChart.barSpacings[IndicatorChart.widthIndex];
            if (IndicatorChart.drawLimit <= 0)
                return;

            positionCount = IndicatorChart.drawLimit;
            IndicatorChart.xPositions = new int[positionCount + 1];

            IndicatorChart.xPositions[0] = start + IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2 + 2;
            for (i = 1; i < IndicatorChart.drawLimit; i++) {
                IndicatorChart.xPositions[i] = IndicatorChart.xPositions[i - 1] + IndicatorChart.barSpacings[IndicatorChart.widthIndex];
            }
            IndicatorChart.xPositions[IndicatorChart.drawLimit] = end;
        }
    }

    protected final void onItemSelected(Element element) {
        int prevMode = this.pageMode;
        pageMode = (element.flags & 0x60000);
        titleText = "";
        currentDataId = -1;
        lastLeftAdjust = 0;
        leftOffset = (leftAdjusted ? 0 : 10);
        lastRightAdjust = 0;
        rightOffset = (rightAdjusted ? 0 : 10);
        layoutBounds();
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

            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[1] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(13);
            subChart.setChartType(subType);
            layoutPages(1, true);
            break;
        }

        case 0x00020000: {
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
            if ((element.flags & 0x00010000) == 0x00010000)
                mainChart.setChartType(0x0F);
            else
                mainChart.setChartType(0x0E);
            subChart.setChartType(subType);
            break;
        }

        case 0x00040000: {
            subType = 17;
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(0x11);
            layoutPages(1, true);
            break;
        }

        case 0x00060000: {
            subType = 18;
            mainChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[0] });
            subChart = new IndicatorChart(this, new int[] { 0, 0, xBounds[1] - xBounds[0],
                    yBounds[3] - yBounds[2] });
            mainChart.setChartType(0x12);
            layoutPages(1, true);
            break;
        }
        }
    }

    private void showGralInfo() {
        if (currentData == null)
            return;

        isInputAllowed();
        mainChart.computeRange(currentData);
        if (subType >= 40 && subType <= 52)
            subChart.computeRange(compareData);
        else
            subChart.computeRange(currentData);
        needRedraw = true;
        repaint();
    }

    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        if (pageMode != 0 && pageMode != 0x00020000 && pageMode != 0x00040000 && pageMode != 0x00060000)
            return;

        createBuffers();
        showGralInfo();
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
    private void applyRights(long[][] data, int start1, int start2, long[][] parameters, int left1, int left2) {
        if (data == null || parameters == null)
            return;
        int i, j;
        int stride = parameters[0].length;
        long min;
        long t;
        int increase = left2 - left1;
        switch (increase) {
        case -10:
            for (i = 0; i < stride; i++) {
                min = parameters[0][i];
                for (j = start1; j < start2; j++) {
                    t = data[j][1]; // Date.
                    if (t > 100000000L)
                        t = t / 10000L + 19900000L;
                    if (min > t) {
                        data[j][5] = (data[j][5] * (10000L + parameters[4][i] + parameters[3][i]) / 10000L + (parameters[2][i] - parameters[1][i] * parameters[3][i]
                                / 10000L));
                        data[j][3] = (data[j][3] * (10000L + parameters[4][i] + parameters[3][i]) / 10000L + (parameters[2][i] - parameters[1][i] * parameters[3][i]
                                / 10000L));
                        data[j][4] = (data[j][4] * (10000L + parameters[4][i] + parameters[3][i]) / 10000L + (parameters[2][i] - parameters[1][i] * parameters[3][i]
                                / 10000L));
                        data[j][2] = (data[j][2] * (10000L + parameters[4][i] + parameters[3][i]) / 10000L + (parameters[2][i] - parameters[1][i] * parameters[3][i]
                                / 10000L));
                    }
                }
            }
            break;

        case -9:
            applyRights(data, start1, start2, parameters, 10, 0);
            applyRights(data, start1, start2, parameters, 0, 1);
            break;

        case 1:
            for (i = stride - 1; i >= 0; i--) {
                min = parameters[0][i];
                for (j = start1; j < start2; j++) {
                    t = data[j][1];
                    if (t > 100000000L)
                        t = t / 10000L + 19900000L;
                    if (min <= t) {
                        data[j][5] = (data[j][5] * (10000L + parameters[4][i] + parameters[3][i]) - parameters[1][i]
                                * parameters[3][i] / 10000L + parameters[2][i]) / 10000L;
                        data[j][3] = (data[j][3] * (10000L + parameters[4][i] + parameters[3][i]) - parameters[1][i]
                                * parameters[3][i] / 10000L + parameters[2][i]) / 10000L;
                        data[j][4] = (data[j][4] * (10000L + parameters[4][i] + parameters[3][i]) - parameters[1][i]
                                * parameters[3][i] / 10000L + parameters[2][i]) / 10000L;
                        data[j][2] = (data[j][2] * (10000L + parameters[4][i] + parameters[3][i]) - parameters[1][i]
                                * parameters[3][i] / 10000L + parameters[2][i]) / 10000L;
                    }
                }
            }
            break;

        case 9:
            applyRights(data, start1, start2, parameters, 1, 0);
            applyRights(data, start1, start2, parameters, 0, 10);
            break;

        case 10:
            for (i = stride - 1; i >= 0; i--) {
                min = parameters[0][i];
                for (j = start2 - 1; j >= start1; j--) {
                    t = data[j][1];
                    if (t > 100000000L)
                        t = t / 10000L + 19900000L;
                    if (min > t) {
                        data[j][5] = (data[j][5] + parameters[1][i] * parameters[3][i] / 10000L - parameters[2][i]) * 10000L
                                / (10000L + parameters[4][i] + parameters[3][i]);
                        data[j][3] = (data[j][3] + parameters[1][i] * parameters[3][i] / 10000L - parameters[2][i]) * 10000L
                                / (10000L + parameters[4][i] + parameters[3][i]);
                        data[j][4] = (data[j][4] + parameters[1][i] * parameters[3][i] / 10000L - parameters[2][i]) * 10000L
                                / (10000L + parameters[4][i] + parameters[3][i]);
                        data[j][2] = (data[j][2] + parameters[1][i] * parameters[3][i] / 10000L - parameters[2][i]) * 10000L
                                / (10000L + parameters[4][i] + parameters[3][i]);
                    }
                }
            }
            break;

        default:
            break;
        }

        lastLeftAdjust = left2;
    }

    private static void applyBackwardAdjust(long[][] series, int offset, int count, long[][] param, int left1, int left2) {
        if (series == null || param == null)
            return;
        int i, j;
        int stride = param[0].length;
        long min;
        long t;

        int increase = left2 - left1;
        switch (increase) {
        case -10:
            for (i = 0; i < stride; i++) {
                min = param[0][i];
                for (j = 0; j < count; j++) {
                    t = series[j][1]; // Date.
                    if (t > 100000000L)
                        t = t / 10000L + 19900000L;
                    if (min > t) {
                        series[j][5] = series[j][5] * (10000L + param[2][i]) / 10000L + param[1][i];
                        series[j][3] = series[j][3] * (10000L + param[2][i]) / 10000L + param[1][i];
                        series[j][4] = series[j][4] * (10000L + param[2][i]) / 10000L + param[1][i];
                        series[j][2] = series[j][2] * (10000L + param[2][i]) / 10000L + param[1][i];
                    }
                }
            }
            break;

        case 10:
            for (i = stride - 1; i >= 0; i--) {
                min = param[0][i];
                for (j = count - 1; j >= 0; j--) {
                    t = series[j][1];
                    if (t > 100000000L)
                        t = t / 10000L + 19900000L;
                    if (min > t) {
                        series[j][5] = (series[j][5] - param[1][i]) * 10000L / (10000L + param[2][i]);
                        series[j][3] = (series[j][3] - param[1][i]) * 10000L / (10000L + param[2][i]);
                        series[j][4] = (series[j][4] - param[1][i]) * 10000L / (10000L + param[2][i]);
                        series[j][2] = (series[j][2] - param[1][i]) * 10000L / (10000L + param[2][i]);
                    }
                }
            }
            break;

        default:
            break;
        }

        lastRightAdjust = left2;
    }

    protected final void paintGrid(Graphics g, int escaped) {
        if (pageMode == 0x00040000 || pageMode == 0x00060000) {
            drawPriceLines(g, 1);
            return;
        }
        g.setColor(0x00FF0000);
        g.setStrokeStyle(Graphics.SOLID);
        Element element = getCurrentItem();
        boolean loginText = ((element.flags & 0x60000) == 0);
        // 控制画的线数
        int v, n;
        if (escaped == 0) {
            v = loginText ? 4 : 2;
            n = loginText ? 1 : 4;
        } else {
            v = 2;
            n = loginText ? 1 : 4;
        }
        int x = xBounds[0];
        int y = yBounds[escaped << 1];
        int width = xBounds[1];
        int height = yBounds[(escaped << 1) + 1];
        int top = y;
        int val = (width - x) / n;
        int val2 = (height - y) / v;
        g.drawRect(x, y, width - x, height - y);
        g.setStrokeStyle(loginText ? Graphics.DOTTED : Graphics.SOLID);
        y += val2;
        for (int i = 0; i < v - 1; i++) {
            g.drawLine(x, y, width, y);
            y += val2;
        }
        x += val;
        for (int j = 0; j < n - 1; j++) {
            g.setStrokeStyle(j % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);
            g.drawLine(x, top + 1, x, height);
            x += val;
        }
        g.setStrokeStyle(Graphics.SOLID);
    }

    private void paintImage(Graphics gb2, int mode) {

        Element element = getCurrentItem();
        boolean loginText = ((element.flags & 0x60000) == 0);
        int n;
        if (loginText) {
            n = 1;
        } else {
            n = 4;
        }
        int x = xBounds[0];
        int end = xBounds[1];
        int height = yBounds[3] - yBounds[2];
        int width = end - x;

        gb2.setColor(0x00FF0000);
        gb2.setStrokeStyle(Graphics.SOLID);
        gb2.drawRect(x, 0, width, height);

        //是否实线
        gb2.setStrokeStyle(loginText ? Graphics.DOTTED : Graphics.SOLID);

        int y = height / 2;
        for (int i = 0; i < 1; i++) {
            gb2.drawLine(x, y, end, y);
        }

        int col = width / n;
        x += col; //竖依次加col
        for (int i = 0; i < n - 1; i++) {
            gb2.setStrokeStyle(i % 2 != 0 ? Graphics.SOLID : Graphics.DOTTED);

            gb2.drawLine(x, 1, x, height);
            x += col; //竖依次加col
        }
        gb2.setStrokeStyle(Graphics.SOLID);

    }

    /**
     * Paint lines and prices.
     */
    private void drawPriceLines(Graphics g, int grid) {
        int cx = xBounds[0];
        int cy = grid == 1 ? yBounds[0] : g.getClipY();
        int ex = xBounds[1];
        int ey = grid == 1 ? yBounds[3] : cy + g.getClipHeight();
        int offPer = (ey - cy) / 3;
        int off, n, x, y;
        long maxV = 0, minV = 0, pos = 0;
        x = cx;
        y = cy;
        if (mainChart != null && !mainChart.isRangeUnset()) {
            maxV = mainChart.maxValue;
            minV = (mainChart.maxValue - mainChart.minValue) / 3;
        }
        long[][] vals = mainChart.getSeries();
        if (vals == null)
            return;
        if (pageMode == 0x00060000 && grid > 1)
            pos = vals[0][getSelectedIndex()];
        Font f = g.getFont();
        g.setFont(AppConfig.smallFont());
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(0x00FF0000);
        String text = null;
        for (n = 0; n <= 3; n++) {
            if (pageMode == 0x00060000)
                text = NumberFormat.formatDecimal((maxV - pos) * 100, mainChart.valueScale, 2)
                        + '%';
            else
                text = NumberFormat
                        .formatDecimal(maxV, mainChart.valueScale, mainChart.valueDecimals);

            if (grid > 1) {
                g.setColor(maxV == pos ? 0x00FFFFFF : maxV < pos ? 0x0000AA00 : 0x00AA0000);
                off = 0;
                if (n == 0)
                    off = 0;
                if (n == 3)
                    off = AppConfig.lineHeight;
                g.drawString(text, x, y - off, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00FF0000);
            }
            if (n == 3)
                break;
            g.drawLine(x, y, ex, y);
            y += offPer;
            maxV -= minV;
        }
        g.setColor(0x00FF0000);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(xBounds[0], cy, xBounds[1] - xBounds[0], ey - cy);
        g.setFont(f);
    }

    private int resetButtons() {
        long t = currentData.rows[IndicatorChart.cursorIndex][1];
        long[] ls = currentData.landmineDates;
        if (ls == null || ls.length == 0)
            return -1;
        int i;
        for (i = 0; i < ls.length; i++) {
            if (ls[i] == t)
                return i;
        }
        // In range.
        if (t > ls[0])
            return 0;
        else if (t < ls[ls.length - 1])
            return ls.length - 1;
        for (i = 1; i < ls.length; i++) {
            if (t > ls[i] && t < ls[i - 1])
                return i;
        }
        return -1;
    }

    private void drawLandmines(Graphics graphics) {
        StockData data = this.currentData;
        long[] ls = this.currentData.landmineDates;
        int[] buttons = null;
        if (ls == null || ls.length == 0)
            buttons = null;
        else {
            HexinMidlet.landmineItemCount = ls.length;
            HexinMidlet.currentLandmineItem = ls.length;

            if (data == null)
                buttons = null;
            else {
                buttons = new int[ls.length];
                int j = 0;
                for (int mnumber = 0; mnumber < ls.length; j++, mnumber++) {
                    long ft = ls[mnumber];
                    for (int i = 0; i < data.rows.length; i++) {
                        if (ft <= data.rows[0][1]) {
                            buttons[j] = 0;
                            break;
                        }
                        if (ft >= data.rows[data.rows.length - 1][1]) {
                            buttons[j] = data.rows.length - 1;
                            break;
                        }
                        if ((ft == data.rows[i][1]) && (j < buttons.length)) {
                            buttons[j] = i;
                            break;
                        }
                    }
                }
            }
        }
        if (buttons == null)
            return;

        for (int item : buttons) {
            int nx = item;
            nx = ((nx >= 0 && nx < IndicatorChart.maxPoints && IndicatorChart.maxPoints > 0) ? (nx < IndicatorChart.firstShown ? IndicatorChart.xPositions[0]
                    : (IndicatorChart.xPositions == null || (nx - IndicatorChart.firstShown) < IndicatorChart.xPositions.length ? (IndicatorChart.xPositions == null ? -1
                            : IndicatorChart.xPositions[(nx - IndicatorChart.firstShown)])
                            : IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1]))
                    : -1);
            int ny = 0 + (pageMode == 0 ? IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2 : 0);
            graphics.setColor(9562094);
            graphics.drawString("*", nx + ny, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawCrosshairLine(Graphics g, int x) {
        int n = g.getColor();
        g.setColor(0x00FFFFFF);
        g.drawLine(0 + x, yBounds[0], 0 + x, yBounds[0 + 1]);
        g.drawLine(0 + x, yBounds[0 + 2], 0 + x, yBounds[0 + 3]);
        g.setColor(n);
    }

    private void drawLabel(Graphics g, int cx, String text) {

        // 画日期标记
        int cy = yBounds[0 + 3];
        int offPerX = g.getFont().stringWidth(text);
        offPerX += 2;
        if ((cx - offPerX / 2) + offPerX > AppConfig.screenWidth - 2)
            cx = AppConfig.screenWidth - offPerX - 2;
        else
            cx = cx - offPerX / 2;
        if (cx < 0)
            cx = 0;
        int n = g.getColor();
        g.setColor(0);
        g.fillRect(cx, yBounds[0 + 3], offPerX, AppConfig.lineHeight);
        g.setColor(0x00FFFFFF);
        g.drawRect(cx, yBounds[0 + 3], offPerX, AppConfig.lineHeight);
        g.drawString(text, cx + 1, cy, Graphics.LEFT | Graphics.TOP);
        g.setColor(n);
    }

    private void drawTopInfo(Graphics g) {
        if (IndicatorChart.maxPoints <= 0 || currentData == null || currentData.rows == null)
            return;
        int i, n, vala;
        long[] val;
        long[][] data = currentData.rows;
        String text1 = null, text2 = null;
        String pre = new String();
        int cx = startWait();
        if (cx == -1)
            return;
        int color1 = 0x00FF0000, color2 = 0x0000FF00;
        mainChart.setNumberFormat(4, currentData.decimals);
        Font f = g.getFont();
        g.setFont(AppConfig.smallFont());
        int iw = g.getFont().charWidth('8');
        int ih = g.getFont().getHeight();
        int px, py;
        for (n = 0; n < 2; n++) {
            px = xBounds[0];
            py = 0;
            IndicatorChart c = null;
            if (n == 0) {
                py = yBounds[0];
                c = mainChart;
            } else {
                py = yBounds[0 + 2];
                c = subChart;
            }
            int maxK = IndicatorChart.cursorIndex;
            if (maxK < IndicatorChart.firstShown || maxK >= IndicatorChart.maxPoints)
                maxK = IndicatorChart.maxPoints - 1;
            int dls = 1;
            val = null;
            for (i = 0; i < c.lineCount; i++) {
                val = c.series[i];
                if (val == null)
                    break;
                if (c.labels[i] == null || c.labels[i].equals(""))
                    break;

                pre = c.labels[i] + ":";
                long l = 0;
                if (dls != 0 && c.chartType == 0x01) { // Volumn chart.
                    pre = "V:";
                    l = data[maxK][0];
                    dls = 0;
                    i--;
                    if (maxK > 0 && data[maxK][2] > data[maxK - 1][2])
                        g.setColor(color1);
                    else
                        g.setColor(color2);
                    text2 = NumberFormat
                            .formatDecimal(l, c.valueScale, c.valueDecimals);
                } else {
                    l = val[maxK];
                    g.setColor(c.colors[i]);
                    if(n == 1 && c.chartType == 50)
                        text2 = NumberFormat.formatDecimal(l, 12, 2) + "亿";
                    else if(n == 1 && c.chartType == 51)
                        text2 = NumberFormat.formatDecimal(l, 4, 2);
                    else
                        text2 = NumberFormat.formatDecimal(l, c.valueScale, c.valueDecimals);
                }

                if (l == Integer.MAX_VALUE)
                    break;

                pre += text2;

                if (px + g.getFont().stringWidth(pre) < AppConfig.screenWidth) {
                    g.drawString(pre, px, py, Graphics.LEFT | Graphics.BOTTOM);
                }
                px += g.getFont().stringWidth(pre) + 2;
                if (c.chartType == 0x04 || c.chartType == 0x07 || c.chartType == 0x0C)
                    break;
            }
        }

        g.setColor(0x00FF0000);
        if ((vala = currentData.sessionTimes[0]) > 0) {
            text1 = vala / 60 + ":";
            text2 = (vala % 60) < 10 ? ("0" + vala % 60) : ("" + vala % 60);
            pre = text1 + text2;
        }

        g.drawString(pre, xBounds[0], yBounds[0 + 3], Graphics.LEFT | Graphics.TOP);

        if ((vala = currentData.sessionTimes.length > 2 ? currentData.sessionTimes[3] : currentData.sessionTimes[1]) > 0) {
            vala--;
            text1 = vala / 60 + ":";
            text2 = (vala % 60) < 10 ? ("0" + vala % 60) : ("" + vala % 60);
            pre = text1 + text2;
        }
        g.drawString(pre, xBounds[0 + 1], yBounds[0 + 3], Graphics.RIGHT | Graphics.TOP);

        if (IndicatorChart.cursorIndex >= 0 && cx > 0) {
            tipWidth = (iw << 3) + 2;
            tipHeight = ih * 6;
            if (currentData.prevClose > 0) {
                n = g.getFont().stringWidth("" + currentData.prevClose) + iw * 3;
                tipWidth = Math.max(tipWidth, n);
            }

            int dm = currentData.decimals;
            int cursorHitX, vx;
            if (cx < AppConfig.screenWidth / 2)
                cursorHitX = xBounds[1] - tipWidth - 2;
            else
                cursorHitX = xBounds[0];
            vx = cursorHitX + tipWidth;
            py = hitY;
            hitX = cursorHitX;

            if (cursorMoved && IndicatorChart.cursorIndex >= 0) {
                g.setColor(color1);
                g.drawRect(cursorHitX + 1, py + 1, tipWidth, tipHeight);
                g.setColor(0);
                g.fillRect(cursorHitX + 2, py + 2, tipWidth - 1, tipHeight - 1);
                drawCrosshairLine(g, cx);
                cursorHitX += 2;
                py += 2;
                long time = currentData.prevClose;
                // Time line.
                g.setColor(0x00FFFFFF);
                g.drawString("时", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                text2 = String.valueOf(data[IndicatorChart.cursorIndex][1]);
                if (text2.length() > 4) {
                    text1 = text2.substring(text2.length() - 4, text2.length());
                    text2 = text1.substring(0, text1.length() - 2) + ":" + text1.substring(2, text1.length());
                }

                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

                py += ih;
                g.drawString("新", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                long value = data[IndicatorChart.cursorIndex][2];
                if (value != 0) {
                    text2 = NumberFormat.formatDecimal(value, 4, dm);
                    g.setColor(value > time ? color1 : color2);
                } else {
                    text2 = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

                py += ih;
                g.setColor(0x00FFFFFF);
                g.drawString("昨", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                if (time != 0) {
                    text2 = NumberFormat.formatDecimal(time, 4, dm);
                } else {
                    text2 = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

                py += ih;
                g.setColor(0x00FFFFFF);
                g.drawString("高", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                if (time != 0) {
                    text2 = NumberFormat.formatDecimal(highValue, 4, dm);
                    g.setColor(highValue > time ? color1 : color2);
                } else {
                    text2 = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

                py += ih;
                g.setColor(0x00FFFFFF);
                g.drawString("低", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                if (lowValue != 0) {
                    text2 = NumberFormat.formatDecimal(lowValue, 4, dm);
                    g.setColor(lowValue > time ? color1 : color2);
                } else {
                    text2 = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

                py += ih;
                g.setColor(0x00FFFFFF);
                g.drawString("涨", cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                value = data[IndicatorChart.cursorIndex][2];
                if (value != 0 && time != 0) {
                    text2 = NumberFormat.formatDecimal((value - time) * 1000000L / time, 4, 2) + "%";
                    g.setColor(value > time ? color1 : color2);
                } else {
                    text2 = "-";
                    g.setColor(0x00C8C8C8);
                }
                g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);
            }
        }
        if (cursorMoved) {
            // 画日期标记
            text2 = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (text2.length() > 4) {
                text1 = text2.substring(text2.length() - 4, text2.length());
                text2 = text1.substring(0, text1.length() - 2) + ":" + text1.substring(2, text1.length());
            }
            drawLabel(g, cx, text2);
        }
        g.setFont(f);

    }

    private void drawBottomInfo(Graphics g) {
        if (IndicatorChart.maxPoints <= 0 || currentData == null || currentData.rows == null)
            return;

        int i, n;
        long[] val;
        long[][] data = currentData.rows;
        String text1 = null, text2 = null;
        String pre = new String();
        String pre2 = new String();
        IndicatorChart c = null;
        int cx = startWait();
        int color1 = 0x00FF0000, color2 = 0x0000FF00;
        mainChart.setNumberFormat(4, currentData.decimals);

        Font f = g.getFont();
        g.setFont(AppConfig.smallFont());
        int iw = g.getFont().charWidth('8');
        int ih = g.getFont().getHeight();
        int px, py;
        for (n = 0; n < 2; n++) {
            px = xBounds[0];
            py = yBounds[n == 0 ? 0 : 0 + 2];
            if (n == 0)
                c = mainChart;
            else
                c = subChart;

            int maxK = IndicatorChart.cursorIndex;
            if (maxK < IndicatorChart.firstShown || maxK >= IndicatorChart.maxPoints)
                maxK = IndicatorChart.maxPoints - 1;
            int dls = 1;
            i = 0;
            val = null;
            long l;
            if (c.series == null || c.series.length != c.lineCount) {
                continue;
            }
            for (i = 0; i < c.lineCount; i++) {
                val = c.series[i];
                if (val == null)
                    break;
                if (c.labels[i] == null || c.labels[i].equals(""))
                    break;

                pre = c.labels[i] + ":";
                if (c.chartType == 0x01) { // Cursor volumn chart.
                    if (dls != 0) {
                        i--;
                        l = data[maxK][0];
                        dls = 0;
                        if (maxK > 0 && data[maxK][2] > data[maxK - 1][2])
                            g.setColor(color1);
                        else
                            g.setColor(color2);
                        pre = "V:";
                    } else {
                        l = val[maxK];
                        g.setColor(c.colors[i]);
                    }

                    l = l == Integer.MAX_VALUE ? l : l / 100;
                    if (l > NumberFormat.powersOfTen[11 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 12, 1) + "亿手";
                    } else if (l > NumberFormat.powersOfTen[10 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 12, 2) + "亿手";
                    } else if (l > NumberFormat.powersOfTen[8 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 8, 0) + "万手";
                    } else if (l > NumberFormat.powersOfTen[7 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 8, 1) + "万手";
                    } else {
                        text2 = NumberFormat.formatDecimal(l, c.valueScale, c.valueDecimals) + "手";
                    }

                } else if(c.chartType == 45) {
                    if(c.periods[i] <= 0) 
                        continue;
                    l = val[maxK];
                    g.setColor(c.colors[i]);
                    text2 = NumberFormat.formatDecimal(l, 4, 0);

                } else if (n == 1 && (c.chartType == 40 || c.chartType == 44 || c.chartType == 41 ||  c.chartType == 47  || c.chartType == 43)) {
                    if(c.periods[i] <= 0) 
                        continue;
                    boolean pos = false;
                    int digit1 = 4;
                    int digit2 = 1;

                    g.setColor(c.colors[i]);

                    if (c.chartType == 44) {
                        digit1 = 4;
                    }

                    if (c.chartType == 40 || c.chartType == 41 || c.chartType == 47) {
                        digit1 = 6;
                    }

                    l = val[maxK];
                    if (c.chartType == 41 || c.chartType == 47) {
                        digit2 = 2;
                        c.valueDecimals = 2;
                        if(n == 1 && i == 0) {
                            if(l >= 0)
                                g.setColor(color1);
                            else
                                g.setColor(color2);
                        }
                    }

                    pos = l < 0;
                    if(pos) {
                        l = Math.abs(l);
                    }

                    if(i == 3 && c.chartType == 40) {
                        text2 = NumberFormat.formatDecimal(l, 3, 1) + "%";
                        pos = false;
                    } else if (l > NumberFormat.powersOfTen[12 + 1]) {
                        text2 = NumberFormat.formatDecimal(l, digit1 + 8, digit2) + "亿";
                    } else if (l > NumberFormat.powersOfTen[11 + 1]) {
                        text2 = NumberFormat.formatDecimal(l, digit1 + 8, 2) + "亿";
                    } else if (l > NumberFormat.powersOfTen[9 + 1]) {
                        if (c.chartType == 41) {
                           text2 = NumberFormat.formatDecimal(l, digit1 + 4, digit2) + "亿";
                        } else {
                           text2 = NumberFormat.formatDecimal(l, digit1 + 4, digit2) + "万";
                        }
                    } else if (l > NumberFormat.powersOfTen[8 + 1]) {
                        if (c.chartType == 41) {
                            text2 = NumberFormat.formatDecimal(l, digit1 + 4, digit2) + "亿";
                        } else {
                            text2 = NumberFormat.formatDecimal(l, digit1 + 4, digit2) + "万";
                        }
                    } else {
                        if (c.chartType == 47) {
                            text2 = NumberFormat.formatDecimal(l, c.valueScale + 5, c.valueDecimals);
                        } else {
                            text2 = NumberFormat.formatDecimal(l, c.valueScale + 2, c.valueDecimals);
                        }
                    }
                    if(pos) {
                        text2 = "-" + text2;
                        pos = false;
                    }
                } else {
                    if(c.periods[i] <= 0) 
                        continue;
                    l = val[maxK];
                    g.setColor(c.colors[i]);
                    if (l > NumberFormat.powersOfTen[11 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 12, 1) + "亿";
                    } else if (l > NumberFormat.powersOfTen[10 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 12, 2) + "亿";
                    } else if (l > NumberFormat.powersOfTen[8 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 8, 0) + "万";
                    } else if (l > NumberFormat.powersOfTen[7 + 2]) {
                        text2 = NumberFormat.formatDecimal(l, 8, 1) + "万";
                    } else {
                        text2 = NumberFormat.formatDecimal(l, c.valueScale, c.valueDecimals);
                    }
                }

                if (l == Integer.MAX_VALUE)
                    break;

                pre += text2;
                int warning = g.getFont().stringWidth(pre);

                if (px + warning < AppConfig.screenWidth) {
                    g.drawString(pre, px, py, Graphics.LEFT | Graphics.BOTTOM);
                }

                px += warning + 2;
                if (c.chartType == 0x04 || c.chartType == 0x07 || c.chartType == 0x0C)
                    break;
            }
        }

        g.setColor(0x00FF0000);

        text1 = String.valueOf(data[getSelectedIndex()][1]);
        if (text1.length() > 8) {
            text1 = text1.substring(text1.length() - 8, text1.length());
        }
        g.drawString(text1, xBounds[0], yBounds[0 + 3], Graphics.LEFT | Graphics.TOP);
        text1 = String.valueOf(data[IndicatorChart.maxPoints - 1][1]);
        if (text1.length() > 8) {
            text1 = text1.substring(text1.length() - 8, text1.length());
        }
        g.drawString(text1, xBounds[0 + 1], yBounds[0 + 3], Graphics.RIGHT | Graphics.TOP);

        if (cursorMoved && IndicatorChart.cursorIndex >= 0 && cx > 0) {
            long time = IndicatorChart.cursorIndex > 0 ? data[IndicatorChart.cursorIndex - 1][2]
                    : data[IndicatorChart.cursorIndex][2];
            tipWidth = (iw << 3) + 2;

            tipHeight = ih * 6;

            if (!getCurrentItem().isSpecial()) {
                tipHeight += ih;
            }

            if (time > 0) {
                n = g.getFont().stringWidth("" + time) + iw * 3;
                tipWidth = Math.max(tipWidth, n);
            }

            int cursorHitX, dm = currentData.decimals, vx;
            if (cx < AppConfig.screenWidth / 2)
                cursorHitX = xBounds[1] - tipWidth - 2;
            else
                cursorHitX = xBounds[0];
            py = hitY;
            vx = cursorHitX + tipWidth;
            hitX = cursorHitX;

            g.setColor(color1);
            g.drawRect(cursorHitX + 1, py + 1, tipWidth, tipHeight);
            g.setColor(0);
            g.fillRect(cursorHitX + 2, py + 2, tipWidth - 1, tipHeight - 1);
            drawCrosshairLine(g, cx + IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2);

            cursorHitX += 2;
            py += 2;

            // 画日期标记
            text2 = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (text2.length() > 8) {
                text2 = text2.substring(text2.length() - 8, text2.length());
            }

            g.setColor(0x00FFFFFF);
            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);
            py += ih;

            g.setColor(0x00FFFFFF);
            text1 = "开";
            g.drawString(text1, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
            if (data[IndicatorChart.cursorIndex].length <= 5)
                return;
            long value = data[IndicatorChart.cursorIndex][5];
            if (value != 0) {
                text2 = NumberFormat.formatDecimal(value, 4, dm);
                g.setColor(value > time ? color1 : color2);
            } else {
                g.setColor(0x00C8C8C8);
                text2 = "-";
            }
            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

            py += ih;
            text2 = "高";
            g.setColor(0x00FFFFFF);
            g.drawString(text2, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][3];
            if (value != 0) {
                text2 = NumberFormat.formatDecimal(value, 4, dm);
                g.setColor(value > time ? color1 : color2);
            } else {
                g.setColor(0x00C8C8C8);
                text2 = "-";
            }
            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

            py += ih;
            text2 = "低";
            g.setColor(0x00FFFFFF);
            g.drawString(text2, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][4];
            if (value != 0) {
                text2 = NumberFormat.formatDecimal(value, 4, dm);
                g.setColor(value > time ? color1 : color2);
            } else {
                g.setColor(0x00C8C8C8);
                text2 = "-";
            }
            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

            py += ih;
            text2 = "收";
            g.setColor(0x00FFFFFF);
            g.drawString(text2, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
            value = data[IndicatorChart.cursorIndex][2];
            if (value != 0) {
                text2 = NumberFormat.formatDecimal(value, 4, dm);
                g.setColor(value > time ? color1 : color2);
            } else {
                g.setColor(0x00C8C8C8);
                text2 = "-";
            }
            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);

            py += ih;
            text2 = "涨";
            g.setColor(0x00FFFFFF);
            g.drawString(text2, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
            if (value != 0 && time != 0) {
                text2 = NumberFormat.formatDecimal((value - time) * (long) 1000000 / time, 4, 2) + "%";
                g.setColor(value > time ? color1 : color2);
            } else {
                g.setColor(0x00C8C8C8);
                text2 = "-";
            }

            g.drawString(text2, vx, py, Graphics.RIGHT | Graphics.TOP);
            if (!getCurrentItem().isSpecial()) {
                py += ih;
                text2 = "换";
                g.setColor(0x00FFFFFF);
                g.drawString(text2, cursorHitX, py, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00FFFFFF);
                if (data[IndicatorChart.cursorIndex][6] > 0) {
                    value = data[IndicatorChart.cursorIndex][0] * 1000000 / data[IndicatorChart.cursorIndex][6];
                    text2 = NumberFormat.formatDecimal(value, 4, 2);
                    g.drawString(text2 + "%", vx, py, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawString("--", vx, py, Graphics.RIGHT | Graphics.TOP);
                }

            }

        }
        if (cursorMoved) {
            text1 = String.valueOf(data[IndicatorChart.cursorIndex][1]);
            if (text1.length() > 8)
                text1 = text1.substring(text1.length() - 8, text1.length());
            drawLabel(g, cx, text1);
        }
        g.setFont(f);
    }

    protected static int getSelectedIndex() {
        IndicatorChart.firstShown = IndicatorChart.maxPoints - IndicatorChart.drawLimit;
        if (IndicatorChart.firstShown < 0)
            IndicatorChart.firstShown = 0;
        return IndicatorChart.firstShown;
    }

    private static int startWait() {
        if (IndicatorChart.cursorIndex >= IndicatorChart.maxPoints || IndicatorChart.maxPoints <= 0)
            return -1;
        int px = 0;
        if (IndicatorChart.cursorIndex < IndicatorChart.firstShown)
            px = IndicatorChart.xPositions[0];
        else if (IndicatorChart.xPositions != null
                && (IndicatorChart.cursorIndex - IndicatorChart.firstShown) >= IndicatorChart.xPositions.length)
            px = IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
        else if (IndicatorChart.xPositions != null)
            px = IndicatorChart.xPositions[(IndicatorChart.cursorIndex - IndicatorChart.firstShown)];
        else
            px = -1;
        return px;
    }

    protected final String getSubtitle() {
        if (subType == 51 || subType == 50){
            return "curdataid=" +currentDataId + "\r\n" + "tech=BBD\r\n";

        }
        else
            return "curdataid=" +currentDataId + "\r\n";
    }

    private static int maxParamValue() {
        return Math.max(
                Math.max(paramTable[0][2], paramTable[0][3]),
                paramTable[0][4]);
    }

    protected final void keyPressed(int key) {

        if (HexinMidlet.receiveExemplarData) {
            if (key == AppConfig.keyLeftSoft || key == AppConfig.keyFire) {
                char pageId = AppConfig.elements[HexinMidlet.reqPageID].chars[0];
                this.sendRequestWith(0x10000 | AppConfig.elements[pageId].chars[0],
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
            if (this.selectionMenu.onKey(key == AppConfig.keyLeftSoft ? AppConfig.keyFire : key == AppConfig.keyRightSoft ? AppConfig.keyBack : key)) {

                if (key == AppConfig.keyFire || key == AppConfig.keyLeftSoft) {
                    if (pageMode == 0 && pageKind == 1) {
                        char pageId = (char) selectionMenu.clearTrail();
                        if (AppConfig.elements[pageId].order == 9996) {
                            helpShown = true;
                            menuOpen = false;
                            handleCursorKey(subType);
                            repaint();
                            return;
                        }
                        int flags = AppConfig.elements[pageId].flags;
                        if ((flags & 0xff0000) == 0x50000) {
                            int range = flags & 0xffff;
                            if (range >= 1 && range <= 0x34) {
                                switch (range) {
                                case 40:
                                    range = 0x28;
                                    break;
                                case 41:
                                    range = 0x2f;
                                    if(getCurrentItem().isSpecial())
                                        range = 0x29;
                                    break;
                                case 42:
                                    range = 0x2a;
                                    break;
                                case 43:
                                    range = 0x2b;
                                    break;
                                case 44:
                                    range = 0x2c;
                                    break;
                                case 45:
                                    range = 0x2d;
                                    break;
                                default:
                                    break;
                                }
                                handleEditKey(range);
                                setSoftKeys("选项", "取消");
                                menuOpen = false;
                                repaint();
                            } else if (range >= 0x0100 && range <= 0x0107) {
                                menuOpen = false;
                                gotoPage(pageId, true);
                            } else if (range >= 0x0110 && range <= 0x0117) {
                                menuOpen = false;
                                switch (range) {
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
                                gotoPage((char) this.selectionMenu.clearTrail(), true);
                                this.menuOpen = false;
                            }
                        } else {
                            gotoPage((char) this.selectionMenu.clearTrail(), true);
                            this.menuOpen = false;
                        }
                    } else if (pageMode == 0x00020000) {
                        char pageId = (char) selectionMenu.clearTrail();
                        int flags = AppConfig.elements[pageId].flags;
                        int range;
                        if ((flags & 0xff0000) == 0x50000 && (range = flags & 0xffff) >= 1 && range <= 0x34) {
                            switch (range) {
                            case 50:
                            case 51:
                                range = (getCurrentItem().order == 47 ? 51 : 50);
                                break;

                            default:
                                range = 0x10;
                                break;
                            }
                            handleEditKey(range);
                            setSoftKeys("选项", "取消");
                            menuOpen = false;
                            repaint();
                        } else {
                            gotoPage((char) this.selectionMenu.clearTrail(), true);
                            this.menuOpen = false;
                        }

                    } else {
                        gotoPage((char) this.selectionMenu.clearTrail(), true);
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

        if (pageKind == 1) {

            if (key == AppConfig.landmineKey) {
                // Handle landmine show.
                int idx = resetButtons();
                if (idx == -1)
                    return;
                HexinMidlet.currentLandmineItem = HexinMidlet.landmineItemCount - idx;
                showLandmineInfo(idx);
                return;
            }
        }

        if (key == AppConfig.keyFire && !hasFlag(pageFlags, 2) && !HexinMidlet.GetMidlet().isShowLandmine) {
            boolean return_ = false;
            int id = 0;

            try {
                id = AppConfig.elements[pageId].order;
                return_ = (id == 333 || id == 334);
            } catch (Exception e) {
                return;
            }

            if (!return_) {
                if (pageKind == 1 && pageMode == 0x00020000) {
                    this.sendRequestWith(0x20000 | pageId, "hotkey=05\r\ntp=stock\r\n",
                            true);
                    return;
                } else if (pageKind == 1 && (pageMode == 0)) {
                    this.sendRequestWith(0x20000 | pageId, "hotkey=07\r\ntp=stock\r\n",
                            true);
                    return;
                } else if ((id == 1 || id == 5 || id == 659 || id == 660 || id == 650 || id == 451)) {
                    keyPressed(AppConfig.keyBack);
                    return;
                }
            }
        }

        if (pageKind == 1 && !hasFlag(pageFlags, 2)) {
            if (key == AppConfig.keyBack && cursorMoved) {
                cursorMoved = false;
                repaint();
                return;
            } else if (!landmineLocked && !HexinMidlet.GetMidlet().isShowLandmine && handleCodeKey(key)) {
                return;
            }
        }

        if (confirming && confirmPending) {
            confirming = false;
            confirmPending = false;
            goBack();
            return;
        }

        super.keyPressed(key);
    }

    private void adjustZoom(boolean direction) {
        if (direction) {
            if (IndicatorChart.widthIndex < 3) {
                IndicatorChart.widthIndex++;
                showGralInfo();
            }

        } else {
            if (IndicatorChart.widthIndex > 0) {
                IndicatorChart.widthIndex--;
                showGralInfo();
            }
        }
    }

    protected final boolean handleCodeKey(int key) {
        if (pageMode == 0x00020000 && key == AppConfig.switchKey) {
            if (key == AppConfig.switchKey) {
                handleDefaultAction();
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
                handleDefaultAction();
                repaint();
                serviceRepaints();
                return true;
            }

            if (key == AppConfig.landmineKey && pageMode == 0) {
                char index = getCurrentIndex();
                if (index == AppConfig.pageForOrder(48) || index == AppConfig.pageForOrder(46)) {
                    forceSubmit = true;
                    gotoPage(storedKey, true);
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

    protected final int handleDigitKey(int key) {
        if (key == AppConfig.switchKey && pageKind == 1 && pageMode == 0) {
            if (!hasFlag(pageFlags, 2))
                return 0;
        }
        return super.handleDigitKey(key);
    }

    protected final void keyRepeated(int key) {
        if (!hasFlag(pageFlags, 1))
            return;

        switch (pageKind) {
        case 1:
            if (handleCodeKey(key))
                return;
            break;

        default:
            super.keyRepeated(key);
            break;
        }
    }

    private synchronized void handleDefaultAction() {
        switch (pageMode) {
        case 0x00000000: {
            int tp = 1;
            if (getCurrentItem().order == 48 && HexinMidlet.IS_LEVEL2_SWITCH_ON) {
                switch (subType) {
                case 1:
                    tp = 2;
                    break;
                case 2:
                    tp = 3;
                    break;
                case 3:
                    tp = 5;
                    break;
                case 5:
                    tp = 7;
                    break;
                case 7:
                    tp = 10;
                    break;
                case 10:
                    if (getCurrentItem().isSpecial())
                        tp = 41;
                    else
                        tp = 47;

                    break;
                case 40:
                    // ZLMM.
                    tp = 42;
                    break;

                case 41:
                case 47:
                    // BBD.
                    tp = 45;
                    break;
                case 42:
                    // JBCJ.
                    tp = 44;
                    break;
                case 43:
                    // DDJE.
                    tp = 40;
                    break;
                case 44:
                    // ZJLX.
                    tp = 1;
                    break;
                case 45:
                    // SHSL.
                    tp = 43;
                    break;

                default:
                    tp = 1;
                    break;
                }
            } else {
                switch (subType) {
                case 1:
                    tp = 2;
                    break;
                case 2:
                    tp = 3;
                    break;
                case 3:
                    tp = 5;
                    break;
                case 5:
                    tp = 7;
                    break;
                case 7:
                    tp = 10;
                    break;
                case 10:
                    tp = 1;
                    break;

                default:
                    tp = 1;
                    break;
                }
            }
            handleEditKey(tp);
            break;
        }
        case 0x00020000: {
            handleEditKey(16);
            break;
        }
        }
    }

    private synchronized void handleEditKey(int subId) {
        if (subId >= 0x0028 && subId < 0x0034) {
            subType = subId;
            subChart.setChartType(subType);
            String keys = "tech=";
            switch (subId) {

            case 40:
                keys += "ZLMM";
                break;

            case 41:
            case 51:
            case 50:
            case 47:
                keys += "BBD";
                break;

            case 44:
                keys += "ZJLX";
                break;

            case 45:
                keys += "SHSL";
                break;

            case 43:
                keys += "DDJE";
                break;

            case 27:
            case 28:
            case 29:
                keys += "ZHXZ";
                break;

            case 42:
                keys += "JBCJ";
                break;

            case 21:
                keys += "CCBH";
                break;

            case 24:
                keys += "ZHSL";
                break;

            case 25:
                keys += "ZSNWP";
                break;

            case 26:
                keys += "XWMM";
                break;

            case 22:
                keys += "JGCC";
                break;

            case 23:
                keys += "SHCC";
                break;

            case 30:
                keys += "KPD";
                break;

            default:
                keys += "CCBH";

            }
            super.sendRequestWith(0x8010000 | getCurrentIndex(), keys, true);
            subChart.maxValue = subChart.minValue = 0;
            return;
        }
        subType = subId;
        subChart.setChartType(subType);
        subChart.allocateSeries(IndicatorChart.maxPoints);
        subChart.computeSeries(currentData);
        subChart.computeRange(currentData);
        needPartialRedraw = true;
        needRedraw = false;
    }

    private void clearCommands() {
        int length = paramTable[periodIndex][paramIndex];
        title = "指标参数设置";
        this.rowCount = (byte) (length + 1);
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
            cellTexts[0] = helpText;
            cellStates[0] = 0x01;
        }

        for (int i = 1; i <= length; i++) {
            this.rowFlags[i] = 0x28000100 | 3;
            cellBounds[i][0] = 10;
            cellBounds[i][1] = (char) (cellBounds[0][1] + (AppConfig.lineHeight + 1) * (i + 1) + 5 * i);
            cellBounds[i][2] = (char) (width - 20);
            cellBounds[i][3] = (char) height;
            cellTexts[i] = "指标参数" + i + ": \n" + String.valueOf(paramTable[periodIndex][paramIndex + i])
                    + "\n \u65e5\n";
            cellStates[i] = 0x1;
        }
        this.pageData = null;
        this.pageFlags = 1;
        pageKind = 4;
        if (AppConfig.hasSpecialMenu)
            focusedItem = findRowNamed(AppConfig.elements[AppConfig.elements.length - 2]);
        else
            focusedItem = findRowNamed(AppConfig.elements[AppConfig.elements.length - 1]);
        updateButtons();
    }

    private void resetSoftKeys() {
        int val = 0;
        for (int i = 1; i <= paramTable[periodIndex][paramIndex]; i++) {

            try {
                val = Integer.parseInt(extractMiddleLine(cellTexts[i]));
            } catch (Exception ce) {
                val = 0;
            }
            // Read from textbox.
            if (val >= 0 && val < 1000) {
                paramTable[periodIndex][paramIndex + i] = val;
            }
        }
    }

    protected final boolean handleListKey(int key) {
        boolean back = false;
        back = super.handleListKey(key);
        if (key == AppConfig.keyLeft || key == AppConfig.keyRight) {
            if (this.editMode) {
                resetSoftKeys();
                for (int i = 1; i <= paramTable[periodIndex][paramIndex]; i++) {

                    paramTable[periodIndex][paramIndex + i] = Integer.parseInt(extractMiddleLine(cellTexts[i]));
                }
                if (key == AppConfig.keyRight && ++periodIndex >= paramTable.length)
                    periodIndex = 0;
                if (key == AppConfig.keyLeft && --periodIndex < 0)
                    periodIndex = paramTable.length - 1;
                clearCommands();
                repaint();
            }
        }
        return back;
    }

    private ListPanel handleCursorKey(int keyCode) {
        String text = null;
        try {
            text = loadHelpText(keyCode, "klin");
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
