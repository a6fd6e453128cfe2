/*
 * Shows one side of an order queue: a header with the side, price and time, a summary line with
 * volume, order count and average, a volume bar, and a scrollable grid of single order volumes.
 * load copies these from the Editor's rows. draw lays them out and calls drawOrderList for the
 * grid. onKey moves a selected grid row while the view is focused and hands focus back to the
 * Editor at either end. Focus can be taken only after load has filled at least one order volume.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TradeEntryView
{
    private boolean isBuy = false;
    private boolean isFocusing = false;
    private String orderCountText;
    private String volumeText;
    private String timeText;
    private String priceText;
    private String averageText;
    /**
     * Sum of the flagged order volumes, drawn as an overlay on the volume bar.
     */
    private int matchedVolume;
    private String[] orderVolumes;
    private String widthSample;
    private int volume;
    private int spacing;
    private int lineGap;
    /**
     * A rowTotal of 0 means the grid layout is not computed yet; drawOrderList then sets
     * visibleRows, columns, cellWidth and rowTotal.
     */
    private int rowTotal;
    private int columns;
    private int cellWidth;
    /**
     * -1 means no row is selected; the first down key selects row 0.
     */
    private int selectedRow;
    private int firstRow;
    private int visibleRows;
    private final Editor editor;

    public TradeEntryView(Editor editor, boolean isBuy)
    {
        orderCountText = "笔";
        volumeText = "手";
        timeText = "";
        priceText = "";
        averageText = "";
        widthSample = "9999";
        spacing = 6;
        lineGap = 3;
        selectedRow = -1;
        this.editor = editor;
        this.isBuy = isBuy;
    }

    /**
     * Reads the row at rowIndex for the header and summary, and the order-volume column of count
     * rows starting at rowIndex, so those rows must exist. A count of 0 or less changes nothing
     * and the view stays empty.
     */
    public final void load(int rowIndex, int count)
    {
        if (count > 0)
        {
            timeText = Editor.getRows(editor)[rowIndex][Editor.getTimeColumn(editor)];
            priceText = Editor.getRows(editor)[rowIndex][Editor.getPriceColumn(editor)];
            volume = Integer.parseInt(Editor.getRows(editor)[rowIndex][Editor.getVolumeColumn(editor)]);
            orderCountText = (new StringBuffer()).append(Editor.getRows(editor)[rowIndex][Editor.getOrderCountColumn(editor)]).append("笔").toString();
            volumeText = (new StringBuffer()).append(Editor.getRows(editor)[rowIndex][Editor.getVolumeColumn(editor)]).append("手").toString();
            // Volume is multiplied by 100 before the integer division so the fraction survives: 50
            // over 4 orders gives 1250, not 12. An order count of zero throws ArithmeticException.
            averageText = (new StringBuffer()).append(app.NumberFormat.formatDecimal((volume * 100) / Integer.parseInt(Editor.getRows(editor)[rowIndex][Editor.getOrderCountColumn(editor)]), 2, 1)).append("手/笔").toString();
            orderVolumes = new String[count];

            for (int offset = 0; offset < count; offset++)
            {
                orderVolumes[offset] = Editor.getRows(editor)[offset + rowIndex][Editor.getOrderVolumeColumn(editor)];

                // Only orders whose flag has low two bits equal to 1 count toward the overlay.
                if ((Editor.cellValue(Editor.getRows(editor)[offset + rowIndex], Editor.getFlagColumn(editor)) & 3) == 1)
                {
                    matchedVolume += Integer.parseInt(Editor.getRows(editor)[offset + rowIndex][Editor.getOrderVolumeColumn(editor)]);
                }
            }
        }
    }

    private boolean isEmpty()
    {
        if (orderVolumes == null || orderVolumes.length == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean getActive()
    {
        return isFocusing;
    }

    /**
     * Returns false and leaves the flag alone when no order volumes are loaded; otherwise sets it
     * and returns true.
     */
    public final boolean setFocusing(boolean flag)
    {
        if (!isEmpty())
        {
            isFocusing = flag;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Draws the header at y, a divider, the summary line, the bars and then the grid, and restores
     * the caller's colour at the end; row heights come from the Editor.
     */
    public final void draw(Graphics g, int x, int y, int right, int bottom)
    {
        int textX = 0;
        int textY = y + 2;
        int barWidth = right - x;
        int savedColor = g.getColor();

        g.setColor(16776960);

        if (isBuy)
        {
            // The price starts after the side label's width plus spacing.
            textX = g.getFont().stringWidth("委买") + spacing;
            g.drawString("委买", x, textY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            textX = g.getFont().stringWidth("委卖") + spacing;
            g.drawString("委卖", x, textY, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(12632256);
        g.drawString(priceText, textX, textY, Graphics.TOP | Graphics.LEFT);
        textX += spacing + g.getFont().stringWidth(priceText);
        g.setColor(16777215);

        StringBuffer timeBuffer = new StringBuffer();

        try
        {
            // Expects at least six time digits, so 123456 becomes 12:34:56; a shorter text makes
            // substring throw, and a dash is shown.
            timeBuffer.append(timeText.substring(0, 2)).append(":").append(timeText.substring(2, 4)).append(":").append(timeText.substring(4));
        }
        catch (Exception ex)
        {
            timeBuffer.append("-");
        }

        g.drawString(timeBuffer.toString(), textX, textY, Graphics.TOP | Graphics.LEFT);
        textY += Editor.getHeaderHeight(editor);
        g.setColor(16711680);
        g.drawLine(x, textY, barWidth, textY);

        textY += lineGap;
        textX = 2;
        g.setColor(16777215);

        if (isBuy)
        {
            g.drawString("买1", textX, textY, Graphics.TOP | Graphics.LEFT);
            textX += spacing + g.getFont().stringWidth("买1");
        }
        else
        {
            g.drawString("卖1", textX, textY, Graphics.TOP | Graphics.LEFT);
            textX += spacing + g.getFont().stringWidth("卖1");
        }

        g.setColor(16776960);
        g.drawString(volumeText, textX, textY, Graphics.TOP | Graphics.LEFT);
        textX += spacing + g.getFont().stringWidth(volumeText);
        g.drawString(orderCountText, textX, textY, Graphics.TOP | Graphics.LEFT);
        textX += spacing + g.getFont().stringWidth(orderCountText);
        g.drawString(averageText, textX, textY, Graphics.TOP | Graphics.LEFT);

        textY += Editor.getSummaryLineHeight(editor);

        int progressWidth;

        // Bar width is volume over the Editor's maximum, inside a 2-pixel margin on each side:
        // with barWidth 200, 30 of 120 gives 49 pixels, and the maximum fills all 196.
        if (volume == Editor.getMaxVolume(editor))
        {
            progressWidth = barWidth - 4;
        }
        else
        {
            progressWidth = ((barWidth - 4) * volume) / Editor.getMaxVolume(editor);
        }

        g.setColor(isBuy? 16738681 : 15925153);
        g.fillRect(2, textY, progressWidth, Editor.getBarHeight(editor));

        int matchedWidth = 0;

        if (matchedVolume > 0)
        {
            // The overlay is scaled against this row's volume, not against the maximum.
            matchedWidth = ((barWidth - 4) * matchedVolume) / volume;
            g.setColor(isBuy? 12386334 : 45362);
            g.fillRect(2, textY, matchedWidth, Editor.getMatchedBarHeight(editor));
        }

        // The grid starts one bar gap below the bars and is skipped when no order volumes were
        // loaded.
        if (!isEmpty())
        {
            drawOrderList(g, 2, textY + Editor.getBarGap(editor), right - 2, bottom);
        }

        g.setColor(savedColor);
    }

    private void drawOrderList(Graphics g, int x1, int y1, int x2, int y2)
    {
        int color = g.getColor();

        if(isBuy) {
          g.setColor(16711680);
        } else {
          g.setColor(65280);
        }

        // 首次绘制时计算可见行数、列数与列宽
        if (rowTotal == 0)
        {
            int listHeight = y2 - y1;
            int listWidth = x2 - x1;
            visibleRows = listHeight / Editor.getRowHeight(editor);

            int sampleWidth = g.getFont().stringWidth(widthSample);

            // Columns are sized from the width of four nines plus spacing, with one extra column
            // when it fits without trailing spacing: width 196, sample 24 and spacing 6 give 6
            // columns of 32 pixels.
            columns = listWidth / (sampleWidth + spacing);

            if ((1 + columns) * sampleWidth + columns * spacing < listWidth)
            {
                columns++;
            }

            cellWidth = listWidth / columns;
            // Rounds up: 20 orders in 6 columns make 4 rows.
            rowTotal = orderVolumes.length / columns;

            if (orderVolumes.length % columns != 0)
            {
                rowTotal = rowTotal + 1;
            }
        }

        // Only the rows from firstRow that fit in the window are drawn.
        int rowCount = Math.min(visibleRows, rowTotal);
        int total = orderVolumes.length;
        for (int row = 0; row < rowCount; row++)
        {
            int baseIndex = (firstRow + row) * columns;

            // The selected row gets a background bar only while the view is focused.
            if (isFocusing && firstRow + row == selectedRow)
            {
                int rowColor = g.getColor();

                g.setColor(6059972);
                g.fillRect(x1, y1 + (row * Editor.getHighlightRowStep(editor)), x2 - 2, Editor.getHighlightHeight(editor));
                g.setColor(rowColor);
            }

            for (int col = 0; col < columns; col++)
            {
                // Cells past the last order in a partly filled final row stay blank.
                if ((baseIndex + col <= total - 1))
                {
                    // When more rows lie below the window, the last visible cell shows an ellipsis
                    // in place of its volume.
                    if ((row == rowCount - 1) && (col == columns - 1) && (firstRow + visibleRows < rowTotal))
                    {
                        g.drawString("...", x1 + col * cellWidth, y1 + (row * Editor.getMoreRowStep(editor)), Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.drawString(orderVolumes[(baseIndex + col)], x1 + col * cellWidth, y1 + (row * Editor.getTextRowStep(editor)), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        g.setColor(color);
    }

    /**
     * Up and down move the selection within rowTotal and scroll firstRow by one when the selection
     * leaves the window. Past either end the Editor is asked to move focus out, and focus is
     * dropped if it does. Always returns false.
     */
    public final boolean onKey(int key)
    {
        if (key == app.AppConfig.keyUp)
        {
            if (selectedRow > 0)
            {
                selectedRow--;

                if (selectedRow < firstRow)
                {
                    firstRow--;
                }
            }
            else if (editor.moveFocusOut(key))
            {
                setFocusing(false);
            }
        }
        else if (key == app.AppConfig.keyDown)
        {
            if (selectedRow < rowTotal - 1)
            {
                selectedRow++;

                if (selectedRow >= firstRow + visibleRows)
                {
                    firstRow++;
                }
            }
            else if (editor.moveFocusOut(key))
            {
                setFocusing(false);
            }
        }

        return false;
    }
}
