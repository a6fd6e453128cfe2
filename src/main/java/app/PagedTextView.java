/*
 * Shows a title and word-wrapped text one page of lines at a time, scrolling by whole pages on the
 * up and down keys. append keeps the raw text in textBuffer and wraps it into lines. When the
 * lines fill more than one page, it wraps again narrower to leave room for a scroll bar, which it
 * creates or updates. The scroll methods keep topLine, the first visible line, between 0 and
 * lines.size()-linesPerPage, and paint draws from topLine until the area is full. enableButtons
 * switches paint between a white panel with two footer buttons and a status-bar layout.
 */
package app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ScrollBar;

public class PagedTextView extends ChartBase {
    private String title;
    private StringBuffer textBuffer;
    public Vector lines;
    public int topLine = 0;
    public int linesPerPage = 8;
    private Image icon = null;
    public ScrollBar scrollBar = null;
    public boolean paged = false;
    /**
     * 0 makes append replace the text and reset scrolling; any other value makes append add to the
     * existing text.
     */
    public int appendMode = 0;
    public int selectedIndex = 0;
    private boolean showButtons = false;

    public final void clearTrail() {
    }

    public PagedTextView(int top, int left, int bottomEdge, int right) {
        super(top, left, bottomEdge, right);
        this.title = "";
        this.textBuffer = new StringBuffer();
        this.topLine = 0;
        this.lines = new Vector();
        // One row of lineHeight+1 pixels is reserved for the title, hence the -1. Example:
        // bottom-top of 161 and lineHeight 15 give 160/16-1 = 9 lines.
        this.linesPerPage = (this.bottom - top - 1) / (AppConfig.lineHeight + 1) - 1;
    }

    public final void append(String text) {
        if (this.appendMode == 0) {
            this.textBuffer.delete(0, this.textBuffer.length());
            if (this.lines != null) {
                this.lines.removeAllElements();
            }

            this.topLine = 0;
        }

        this.textBuffer.append(text);
        Font font = AppConfig.getFont();
        // This first wrap at full width only decides whether paging is needed.
        MainCanvas.wrapText(font, this.right - this.left, this.textBuffer.toString(), this.lines);
        if (this.getPageCount() > 1) {
            this.paged = true;
            // Re-wrapping narrower keeps text out from under the scroll bar, and this second
            // result is what paint draws.
            MainCanvas.wrapText(font, this.right - this.left - AppConfig.scrollBarWidth, this.textBuffer.toString(), this.lines);
            if (this.scrollBar == null) {
                // The bar sits at the right edge, from just below the title row to 2 pixels above
                // the bottom.
                int[] scrollBounds = new int[]{this.right - AppConfig.scrollBarWidth, this.top + (AppConfig.lineHeight + 1), AppConfig.scrollBarWidth,
                        this.bottom - this.top - 2 - (AppConfig.lineHeight + 1)};
                this.scrollBar = new ScrollBar(1, scrollBounds, this.lines.size(), this.linesPerPage);
            } else {
                this.scrollBar.update(this.topLine, this.lines.size(), this.linesPerPage);
            }
        } else {
            this.scrollBar = null;
            this.paged = false;
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ceiling division: 17 lines at 8 per page make 3 pages, and no lines make 0.
     */
    public final int getPageCount() {
        int remainder = this.lines.size() % this.linesPerPage;
        int pages = this.lines.size() / this.linesPerPage;
        return remainder == 0 ? pages : pages + 1;
    }

    /**
     * Down moves only when there is more than one page, and the clamp keeps the last page full.
     * With 20 lines at 8 per page, topLine goes 0, 8, 12 and then stays at 12.
     */
    private void scrollByPage(boolean up) {
        if (up) {
            this.topLine -= this.linesPerPage;
            if (this.topLine < 0) {
                this.topLine = 0;
                return;
            }
        } else if (getPageCount() > 1) {
            this.topLine += this.linesPerPage;
            if (this.topLine > this.lines.size() - this.linesPerPage) {
                this.topLine = this.lines.size() - this.linesPerPage;
            }
        }
    }

    /**
     * Uses the same bounds as scrollByPage, one line at a time.
     */
    public final void scrollByLine(boolean up) {
        if (up) {
            this.topLine--;
            if (this.topLine < 0) {
                this.topLine = 0;
                return;
            }
        } else if (getPageCount() > 1) {
            this.topLine++;
            if (this.topLine > this.lines.size() - this.linesPerPage) {
                this.topLine = this.lines.size() - this.linesPerPage;
            }
        }
    }

    /**
     * Returns true when the key was used here. The right soft key resets selectedIndex but returns
     * false, so the caller still handles it.
     */
    public final boolean onKey(int key) {
        if (key == AppConfig.keyUp || key == AppConfig.keyUpAlt) {
            this.scrollByPage(true);
            if (this.scrollBar != null && this.paged) {
                this.scrollBar.update(this.topLine, this.lines.size(), this.linesPerPage);
            }

            this.repaintCanvas();
            return true;
        } else if (key == AppConfig.keyDown || key == AppConfig.keyDownAlt) {
            this.scrollByPage(false);
            if (this.scrollBar != null && this.paged) {
                this.scrollBar.update(this.topLine, this.lines.size(), this.linesPerPage);
            }


            this.repaintCanvas();
            return true;
        } else if (key == AppConfig.keyRightSoft || key == AppConfig.keyRightSoftAlt) {
            this.selectedIndex = 0;

            return false;
        } else {
            return false;
        }
    }

    final void enableButtons(boolean enable) {
        this.showButtons = enable;
    }

    public final void paint(Graphics g) {
        Font savedFont = g.getFont();
        g.setFont(AppConfig.getFont());
        int charHeight = AppConfig.lineHeight + 1;
        // Recomputed from the current bounds on every paint, so later changes to top or bottom are
        // picked up.
        this.linesPerPage = (this.bottom - this.top - 1) / charHeight - 1;
        int drawTop = this.top;
        int drawLeft = this.left;
        int drawWidth = this.right - this.left;
        int drawHeight = this.bottom - this.top;
        int savedColor = g.getColor();
        g.setColor(savedColor);
        // With empty text nothing is drawn; only the font is restored.
        if (this.textBuffer.length() == 0) {
            g.setFont(savedFont);
        } else {
            int pageCount = this.getPageCount();
            // Button style: white background, a coloured title band and the title in white.
            if (this.showButtons) {
                g.setColor(16777215);
                g.fillRect(drawLeft, drawTop, drawWidth, drawHeight);
                g.setColor(6059972);
                g.fillRect(drawLeft, drawTop, drawWidth + 6, AppConfig.lineHeight + 2);
                g.setColor(16777215);
                g.drawString(this.title, drawLeft, drawTop + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                if (HexinMidlet.GetUI().uiStyle == 1) {
                    g.setColor(AppConfig.highlightColor);
                } else {
                    g.setColor(16777215);
                }

                g.fillRect(drawLeft, drawTop, drawWidth, AppConfig.titleHeight);
                MainCanvas.paintStatusBar(g, this.title);
            }

            // The text area moves down by one row plus one pixel only when there is a title.
            if (this.title.length() != 0) {
                drawTop += charHeight + 1;
                drawHeight -= charHeight + 1;
            }

            // The logo image is loaded again on every paint, while the icon is loaded once into
            // icon and reused. A load failure is printed and painting goes on.
            if (AppConfig.hasImages && HexinMidlet.GetUI().uiStyle == 1) {
                // Logo centred in the title area
                if (AppConfig.hasLogo) {
                    try {
                        Image logoImg = Image.createImage(AppConfig.logoPath);
                        int logoW = logoImg.getWidth();
                        int logoH = logoImg.getHeight();
                        int logoX = AppConfig.screenWidth / 2;
                        int availH = AppConfig.titleHeight - AppConfig.getFooterHeight() - logoH - AppConfig.getBottomMargin();
                        int logoY = availH / 2;
                        // The HCENTER anchor at half the screen width centres the logo. Its y is
                        // half the title-area height left after the footer, the image and the
                        // bottom margin.
                        g.drawImage(logoImg, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                }

                // Icon at the right edge, loaded once and cached
                if (this.icon == null) {
                    try {
                        this.icon = Image.createImage(AppConfig.iconPath);
                        int iconW = this.icon.getWidth();
                        int iconH = this.icon.getHeight();
                        int iconX = AppConfig.screenWidth - iconW;
                        int availH = AppConfig.titleHeight - AppConfig.getFooterHeight() - iconH - AppConfig.getBottomMargin();
                        int iconY = availH;
                        g.drawImage(this.icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                    } catch (IOException exc2) {
                        exc2.printStackTrace();
                    }
                } else {
                    int iconW = this.icon.getWidth();
                    int iconH = this.icon.getHeight();
                    int iconX = AppConfig.screenWidth - iconW;
                    int availH = AppConfig.titleHeight - AppConfig.getFooterHeight() - iconH - AppConfig.getBottomMargin();
                    int iconY = availH;
                    g.drawImage(this.icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
                }
            }

            int curY = drawTop;

            for (int lineIdx = this.topLine; lineIdx < this.lines.size(); lineIdx++) {
                String lineText = (String) this.lines.elementAt(lineIdx);
                g.setColor(16777215);
                // The second setColor wins, so lines are drawn in black.
                g.setColor(0);
                if (lineText != null && lineText.length() > 0) {
                    g.drawString(lineText, drawLeft, curY, Graphics.TOP | Graphics.LEFT);
                }

                curY += charHeight;
                // Stops before any line whose bottom would pass the text area, so no partial line
                // is drawn.
                if (curY + charHeight > drawTop + drawHeight) {
                    break;
                }
            }

            if (this.showButtons) {
                g.setFont(AppConfig.getFont());
                // Footer strip just below the text area, filled with whatever colour is current at
                // this point.
                g.fillRect(drawLeft, drawTop + drawHeight, drawWidth, AppConfig.getFooterHeight());
                g.setColor(AppConfig.theme.getButtonFontColor());
                int footerY = drawTop + drawHeight;
                int footerHeight = AppConfig.getFooterHeight();
                // Two fixed labels, each given half the width.
                String[] buttonLabels = new String[]{"\u8ba2\u8d2d", "\u53d6\u6d88"};
                int btnWidth = drawWidth / 2;
                int btnX = drawLeft;
                int btnCount = 2;

                for (int i = 0; i < btnCount; i++) {
                    if (i >= 0 && buttonLabels[i] != null && buttonLabels[i].length() > 0) {
                        g.setColor(AppConfig.theme.getButtonBgColor());
                        // Each button is an outer rounded rectangle in the background colour, a
                        // second one inset by 1 pixel in the border colour, and its label centred
                        // in the footer.
                        g.fillRoundRect(btnX, footerY, btnWidth, footerHeight, 8, 8);
                        g.setColor(AppConfig.theme.getButtonBorderColor());
                        g.fillRoundRect(btnX + 1, footerY + 1, btnWidth - 2, footerHeight - 2, 4, 4);
                        g.setColor(AppConfig.theme.getButtonFontColor());
                        g.drawString(buttonLabels[i], btnX + btnWidth / 2, footerY + (footerHeight - AppConfig.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
                    }

                    btnX += btnWidth;
                }
            }

            // Painted last so it lies over the text.
            if (this.scrollBar != null && this.paged) {
                this.scrollBar.paint(g);
            }

            // Restores the caller's colour and font.
            g.setColor(savedColor);
            g.setFont(savedFont);
        }
    }

    /**
     * Emptying the buffer makes paint draw nothing until the next append.
     */
    public final void reset() {
        this.topLine = 0;
        this.textBuffer.delete(0, this.textBuffer.length());
    }
}
