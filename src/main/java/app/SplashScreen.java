/*
 * Draws the startup screen on a full-screen canvas, in one of two layouts: a logo image with
 * connection-status tips, or configured lines of text logos. Both layouts can add a two-button bar
 * and a popup menu whose picks fill a paged detail panel or open other screens. loadConfig fills
 * the static tips, colours, menu ids and help texts from a stored "logoinfo" record, and it is the
 * only place the menu object is built. The midlet reports numeric connection states through
 * setState, and paint turns each state into a tip and redraws at once. Key, pointer and command
 * events share the flags menuOpen, detailOpen, noPopup and exiting, which choose the button labels
 * and where input goes. The first paint also sets up the shared AppConfig and MainCanvas layout
 * and creates the detail panel, and every paint tries to start a one-shot timer.
 */
package app;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements CommandListener so that OK and CANCEL commands go through the same soft-key handling
 * as the physical keys.
 */
public final class SplashScreen extends BaseCanvas implements CommandListener {
    /**
     * Status tip texts: the static block sets their defaults, and loadConfig replaces each one
     * whose tag is present in the record.
     */
    private static String socketTip;
    private static String httpTip;
    private static String wapTip;
    private static String multiTip;
    private static String singleTip;
    private static String blankTip;
    private static String detectingTip;
    private static String splashTip;
    private static String exitTip;
    private static String netTip;
    /**
     * Filled on the first paint with the left edge, top, right edge and bottom of the left half of
     * the screen, just above the button bar.
     */
    private int[] buttonBounds;
    /**
     * Tip chosen by paint. It is static and keeps its previous value when a state code matches no
     * case of the switch.
     */
    private static String currentTip;
    /**
     * Menu labels, one per configured slot, taken from a fixed label table by each slot's
     * zero-based id.
     */
    private static String[] menuNames;
    /**
     * Four detail texts: slot 0 collects product lines, 1 holds the download-address line, 2
     * collects help lines and 3 collects about lines. Menu ids 0, 1, 5 and 6 display them.
     */
    private static String[] helpTexts;
    /**
     * Last state passed to setState. paint maps -2, -1, 1, 2, 3, 4 and 11 to tips and leaves other
     * values with the previous tip.
     */
    private int stateCode;
    private Image brandLogo;
    /**
     * Cleared when the record's "showbutton" tag is "false". The bar and the menu are then not
     * drawn, and keys, taps and drags are ignored.
     */
    private boolean showButtons;
    /**
     * Record name for the logo image. loadLogo falls back to "logo" when this is null or empty.
     */
    private static String logoName;
    private static int bgColor;
    private static int fgColor;
    private static int exitTipColor;
    private static String updateUrl;
    /**
     * Public settings read from the record; they keep these defaults when their tags are absent.
     */
    public static String showServerSelect;
    public static String msgInfo;
    /**
     * Popup menu visible. The right soft key closes it first, and the left soft key toggles it.
     */
    private boolean menuOpen;
    /**
     * Detail panel visible in place of the logos; it is closed by the right soft key or by a menu
     * id with no text.
     */
    private boolean detailOpen;
    /**
     * Set by setState, so the status tips appear only after at least one state has been reported.
     */
    private boolean stateShown;
    /**
     * While set and nothing is open, the left key retries the connection instead of opening the
     * menu, and most tips are replaced by a server-count tip.
     */
    private boolean noPopup;
    /**
     * While set, all key and pointer input except dragging is ignored, and both layouts skip the
     * button bar.
     */
    private boolean exiting;
    /**
     * Chooses the logo-image layout in paint; otherwise drawSplash draws the text-logo layout.
     */
    private boolean splashShown;
    /**
     * Set when menu id 6 opens the detail panel. After that, the alt key or a tap in the top-left
     * corner appends the current selection to the panel.
     */
    private boolean returnOnPick;
    private HexinMidlet midlet;
    /**
     * Delay in milliseconds before the single RefreshTask runs.
     */
    private int splashDelayMs;
    private Timer timer;
    /**
     * Text logo lines for the normal and the exiting states. Each is null until the record gives
     * its count, and may hold null entries.
     */
    private String[] textLogos;
    private String[] exitTextLogos;
    private TreeMenu menu;
    private PagedListPanel subPanel;
    /**
     * One-frame highlight flags set on pointer press and cleared by drawButtonBar after it paints
     * the highlight.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Decoded logo image, kept after the first successful load.
     */
    private Image logoImage;
    /**
     * Zero-based menu id for each menu slot, read from tags menuid1, menuid2 and so on, minus one.
     */
    private int[] menuIds;
    public String showText;

    /**
     * Writes into helpTexts, which the static block has already allocated. Slot 1 gets the escaped
     * label followed by updateUrl as it is now; loadConfig rebuilds it after it may change
     * updateUrl.
     */
    public SplashScreen(HexinMidlet midlet) {
        this.buttonBounds = new int[4];
        this.stateCode = 0;
        this.showButtons = true;
        this.menuOpen = false;
        this.detailOpen = false;
        this.stateShown = false;
        this.noPopup = false;
        this.exiting = false;
        this.splashShown = false;
        this.returnOnPick = false;
        this.splashDelayMs = 3500;
        this.menu = null;
        this.subPanel = null;
        this.leftPressed = false;
        this.rightPressed = false;
        this.logoImage = null;
        this.menuIds = null;
        this.showText = "";
        // Full-screen mode lets the canvas draw its own button bar at the bottom of the screen.
        setFullScreenMode(true);
        this.midlet = midlet;
        helpTexts[0] = "";
        helpTexts[1] = "\u8f6f\u4ef6\u4e0b\u8f7d\u5730\u5740 " + updateUrl;
        helpTexts[2] = "";
        helpTexts[3] = "";
    }

    /**
     * serviceRepaints blocks until the repaint has run, so the new tip is on screen before the
     * caller continues, even if the caller then does slow work.
     */
    public final void setState(int state) {
        this.stateCode = state;
        this.stateShown = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Switches paint to the logo-image layout for every later frame; nothing in this class clears
     * the flag again.
     */
    public final void markSplashShown(boolean shown) {
        this.splashShown = true;
    }

    /**
     * Reads the image bytes from the record store under logoName, or under "logo" when logoName is
     * null or empty, decodes them once and keeps the result. Any failure, including a missing
     * record whose null data throws on length, is swallowed and null is returned, so paint draws
     * the app name instead. Each later call tries again while the image is still null.
     */
    private Image loadLogo() {
        if (this.logoImage == null) {
            try {
                byte[] logoData = null;
                if (logoName == null || logoName.length() <= 0) {
                    logoData = PacketBuffer.readRecords("logo");
                } else {
                    logoData = PacketBuffer.readRecords(logoName);
                }
                this.logoImage = Image.createImage(logoData, 0, logoData.length);
            } catch (Exception e) {
            }
        }
        return this.logoImage;
    }

    public final void setNoPopup(boolean noPopup) {
        this.noPopup = noPopup;
    }

    public final void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /**
     * Every paint calls this, but the null check lets only the first call create a timer and
     * schedule the task.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new RefreshTask(this), this.splashDelayMs);
        }
    }

    /**
     * The field stays non-null after cancel, so later calls to startTimer schedule nothing.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Fills a bar barHeight tall across the bottom and splits it into two rounded halves. Each
     * half is filled with the border colour first, then with the button colour inset by one pixel,
     * which leaves a one-pixel border. For a screen 240 wide, each half is 120 wide and the inner
     * fills start at x=1 and x=121 with width 118.
     */
    private void drawButtonBar(Graphics graphics) {
        graphics.setFont(AppConfig.getFont());
        int barHeight = AppConfig.getBarHeight();
        int barTop = AppConfig.screenHeight - AppConfig.getBarHeight();
        graphics.setColor(bgColor);
        graphics.fillRect(0, barTop, AppConfig.screenWidth, barHeight);
        graphics.setColor(AppConfig.theme.getButtonBorderColor());
        graphics.fillRoundRect(0, barTop, AppConfig.screenWidth / 2, barHeight, 8, 8);
        graphics.fillRoundRect(AppConfig.screenWidth / 2, barTop, AppConfig.screenWidth / 2, barHeight, 8, 8);
        // The pressed flag is used up here, so the focus colour lasts for a single frame.
        if (this.leftPressed) {
            this.leftPressed = false;
            graphics.setColor(AppConfig.theme.getButtonFocusBgColor());
        } else {
            graphics.setColor(AppConfig.theme.getButtonBgColor());
        }
        graphics.fillRoundRect(1, barTop + 1, (AppConfig.screenWidth / 2) - 2, barHeight - 2, 8, 8);
        if (this.rightPressed) {
            this.rightPressed = false;
            graphics.setColor(AppConfig.theme.getButtonFocusBgColor());
        } else {
            graphics.setColor(AppConfig.theme.getButtonBgColor());
        }
        graphics.fillRoundRect((AppConfig.screenWidth / 2) + 1, barTop + 1, (AppConfig.screenWidth / 2) - 2, barHeight - 2, 8, 8);
        graphics.setColor(AppConfig.theme.getButtonFontColor());
        // Left label: the retry label while noPopup is set and no detail is open, otherwise the
        // menu label, matching what keyPressed does with the left soft key. Text is vertically
        // centred in the bar; with a bar 24 high and a font 16 high, it starts 4 pixels below the
        // bar's top.
        if (this.noPopup && !this.detailOpen) {
            graphics.drawString("重试", AppConfig.screenWidth / 4, barTop + ((barHeight - AppConfig.fontHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("菜单", AppConfig.screenWidth / 4, barTop + ((barHeight - AppConfig.fontHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        }
        // Right label: the back label while a panel is open, otherwise the exit label, matching
        // the right soft-key order in keyPressed.
        if (this.detailOpen || this.menuOpen) {
            graphics.drawString("返回", AppConfig.screenWidth - (AppConfig.screenWidth / 4), barTop + ((barHeight - AppConfig.fontHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("退出", AppConfig.screenWidth - (AppConfig.screenWidth / 4), barTop + ((barHeight - AppConfig.fontHeight) / 2), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Layout used while splashShown is false: it clears the clip, then draws either the detail
     * panel or the text logos with an optional brand image, and finally the bar and the menu.
     */
    private void drawSplash(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setFont(AppConfig.getFont());
        graphics.setColor(bgColor);
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        if (this.detailOpen) {
            this.subPanel.paint(graphics);
        } else {
            graphics.setColor(fgColor);
            // The exiting state switches to its own text logo set. When that set is null, no lines
            // are drawn.
            String[] logoLines = this.exiting ? this.exitTextLogos : this.textLogos;
            if (logoLines != null) {
                for (int i = 0; i < logoLines.length; i++) {
                    if (logoLines[i] != null && logoLines[i].length() > 0) {
                        // The first line starts four font heights above the vertical middle, and
                        // each following line is two font heights lower. For a screen 320 high
                        // with a 16-pixel font, lines start at y=96, 128, 160 and so on; empty or
                        // null entries leave a gap.
                        graphics.drawString(logoLines[i], AppConfig.screenWidth / 2, (AppConfig.screenHeight / 2) - (AppConfig.fontHeight * 4) + (i * 2 * AppConfig.fontHeight), Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            if (AppConfig.showSplashBrandLogo) {
                try {
                    // The image is loaded again from the resource path on every paint. A failure
                    // is printed and the rest of the frame is still drawn.
                    this.brandLogo = Image.createImage(AppConfig.splashBrandLogoPath);
                    int width = this.brandLogo.getWidth();
                    int height = this.brandLogo.getHeight();
                    // Places the image flush with the right edge, with its bottom one pixel above
                    // the button bar.
                    int logoY = AppConfig.screenHeight - AppConfig.getBarHeight() - height - 1;
                    graphics.drawImage(this.brandLogo, AppConfig.screenWidth - width, logoY, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // While exiting, this layout ends here, without the bar and the menu.
        if (this.exiting) {
            return;
        }
        if (this.showButtons) {
            drawButtonBar(graphics);
        }
        // The menu is painted last, so it sits on top of the bar and the logos.
        if (this.menuOpen && this.showButtons) {
            this.menu.paint(graphics);
        }
    }

    /**
     * When the screen size changes, this restores full-screen mode and recomputes the shared
     * layout. The detail panel and buttonBounds from the first paint are not rebuilt here.
     */
    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        setFullScreenMode(true);
        AppConfig.layout(this);
        MainCanvas.layoutSoftKeyBar();
    }

    /**
     * The setup block runs only when the shared MainCanvas.initialized flag is still false, so the
     * detail panel is created only by a paint that finds it false.
     */
    protected final void paint(Graphics graphics) {
        if (!MainCanvas.initialized) {
            AppConfig.layout(this);
            MainCanvas.layoutSoftKeyBar();
            MainCanvas.initialized = true;
            this.buttonBounds[0] = 0;
            // Top of the left-button area: five text lines plus the bar above the bottom edge.
            // With a height of 320, a font 15 high and a bar 20 high, this is 320 - 80 - 20 = 220.
            this.buttonBounds[1] = (AppConfig.screenHeight - (5 * (AppConfig.fontHeight + 1))) - AppConfig.getBarHeight();
            this.buttonBounds[2] = AppConfig.screenWidth / 2;
            this.buttonBounds[3] = AppConfig.screenHeight - AppConfig.getBarHeight();
            // The detail panel starts one text line below the top computed by AppConfig.
            int computeTop = AppConfig.computeTop() + (AppConfig.fontHeight + 1);
            // Padding is 1/22 of the width; a screen 240 wide gives 10.
            AppConfig.itemPadding = AppConfig.screenWidth / 22;
            this.subPanel = new PagedListPanel(0, 0, computeTop, AppConfig.screenWidth);
            this.subPanel.setCanvas(this);
            this.subPanel.setTitle(AppConfig.splashTitle);
        }
        // Only the first paint actually schedules the task; see startTimer.
        startTimer();
        if (this.splashShown) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // The height is measured from the font already set on the graphics, before setFont,
            // plus 2 pixels of spacing.
            int lineHeight = graphics.getFont().getHeight() + 2;
            graphics.setFont(AppConfig.getFont());
            graphics.setColor(bgColor);
            graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
            // Default tip position is the vertical middle of the clip; a drawn logo moves it.
            int textY = clipHeight / 2;
            Image logo = loadLogo();
            if (logo != null) {
                // The anchor is the image centre, so clamping the centre to at least half the
                // image height keeps the image's top on screen. With a clip 100 high and a logo
                // 160 high, (100 - 160) / 2 = -30 is raised to 80. The tips then start at 80 + 80
                // = 160, the logo's bottom edge.
                int logoY = (clipHeight - logo.getHeight()) / 2;
                if (logoY < logo.getHeight() / 2) {
                    logoY = logo.getHeight() / 2;
                }
                graphics.drawImage(logo, clipWidth / 2, logoY, Graphics.HCENTER | Graphics.VCENTER);
                textY = logoY + (logo.getHeight() / 2);
            } else {
                // Without a logo image, the app name is drawn at the vertical middle instead.
                graphics.setColor(16777215);
                graphics.drawString(AppConfig.appName, clipWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
            }
            if (AppConfig.showSplashTip) {
                // While exiting, the splash and exit tips and the status bar are drawn, and the
                // method returns early, skipping the panel, the brand image and the buttons.
                if (this.exiting) {
                    graphics.setColor(exitTipColor);
                    graphics.drawString(splashTip, 20, textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(exitTip, 20, textY + (lineHeight + 1), Graphics.TOP | Graphics.LEFT);
                    MainCanvas.paintStatusBar(graphics, AppConfig.splashTitle);
                    return;
                } else if (this.stateShown) {
                    graphics.setColor(AppConfig.splashTipColor);
                    graphics.drawString(splashTip, 20, textY, Graphics.TOP | Graphics.LEFT);
                    int tipY = textY + (lineHeight + 1);
                    int state = this.stateCode;
                    // States -2 and 3 both select wapTip. A state with no case leaves currentTip
                    // as it was.
                    switch (state) {
                        case -2:
                            currentTip = wapTip;
                            break;
                        case -1:
                            currentTip = netTip;
                            break;
                        case 1:
                            currentTip = socketTip;
                            break;
                        case 2:
                            currentTip = httpTip;
                            break;
                        case 3:
                            currentTip = wapTip;
                            break;
                        case 4:
                            currentTip = detectingTip;
                            break;
                        case 11:
                            currentTip = exitTip;
                            break;
                    }
                    // While noPopup is set, every state except 11 and -1 shows a tip chosen by the
                    // number of servers: multiTip when there is more than one, otherwise
                    // singleTip.
                    if (this.noPopup && 11 != state && -1 != state) {
                        currentTip = NetworkConnection.serverCount > 1 ? multiTip : singleTip;
                    }
                    Vector lines = new Vector();
                    // The wrap width is the screen width minus 40, matching the 20-pixel left
                    // margin on both sides. Each wrapped line is drawn one lineHeight+1 below the
                    // previous one.
                    MainCanvas.wrapText(AppConfig.getFont(), AppConfig.screenWidth - 40, currentTip, lines);
                    MainCanvas.wrapText(graphics.getFont(), AppConfig.screenWidth - 40, currentTip, lines);
                    for (int line = 0; line < lines.size(); line++) {
                        graphics.drawString(lines.elementAt(line).toString(), 20, tipY + (lineHeight + 1) * line, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // An open detail panel replaces the brand image on this layout.
            if (this.detailOpen) {
                this.subPanel.paint(graphics);
            } else if (AppConfig.showSplashBrandLogo) {
                try {
                    this.brandLogo = Image.createImage(AppConfig.splashBrandLogoPath);
                    int width = this.brandLogo.getWidth();
                    int height = this.brandLogo.getHeight();
                    int logoY = AppConfig.screenHeight - AppConfig.getBarHeight() - height - 1;
                    graphics.drawImage(this.brandLogo, AppConfig.screenWidth - width, logoY, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Buttons are skipped while exiting, as the exiting branch above already returned.
            if (!this.exiting && this.showButtons) {
                drawButtonBar(graphics);
            }
            if (this.menuOpen && this.showButtons) {
                this.menu.paint(graphics);
            }
        } else {
            drawSplash(graphics);
        }
        // Both layouts end with the shared status bar carrying the splash title.
        MainCanvas.paintStatusBar(graphics, AppConfig.splashTitle);
    }

    /**
     * Handles the right soft key as close menu, else close detail, else exit. Handles the left
     * soft key as toggle menu, or as fire when noPopup is set and nothing is open. Other keys go
     * to the open menu, then the open detail panel, and otherwise fire starts a retry.
     */
    public final void keyPressed(int keyCode) {
        if (!this.exiting) {
            if (!this.showButtons) {
                return;
            }
            if (keyCode == AppConfig.keyRightSoft) {
                if (this.menuOpen) {
                    this.menuOpen = false;
                } else if (this.detailOpen) {
                    this.detailOpen = false;
                } else {
                    // State 11 makes paint show exitTip before the midlet is asked to exit.
                    setState(11);
                    startTimer();
                    this.midlet.exit();
                }
            } else if (keyCode == AppConfig.keyLeftSoft) {
                if (!this.noPopup || this.detailOpen || this.menuOpen) {
                    this.menuOpen = !this.menuOpen;
                } else {
                    // With the menu and the detail panel both closed, this fire reaches the last
                    // branch below and retries the connection.
                    keyPressed(AppConfig.keyFire);
                }
            } else if (this.menuOpen && this.menu != null) {
                // Fire opens the detail panel with the text for the selected id. Ids without text
                // (2, 3, 4 and any other) close the panel again, and the second switch then opens
                // other screens for ids 1 to 4.
                if (keyCode == AppConfig.keyFire) {
                    this.menuOpen = false;
                    this.detailOpen = true;
                    switch (this.menuIds[this.menu.getSelectedIndex()]) {
                        case 0:
                            this.subPanel.append(helpTexts[0]);
                            break;
                        case 1:
                            this.subPanel.append(helpTexts[1]);
                            break;
                        case 5:
                            this.subPanel.append(helpTexts[2]);
                            break;
                        case 6:
                            this.subPanel.append(helpTexts[3]);
                            break;
                        default:
                            this.subPanel.append("");
                            this.detailOpen = false;
                            break;
                    }
                    switch (this.menuIds[this.menu.getSelectedIndex()]) {
                        case 1:
                            FullScreenTask fullScreenTask = new FullScreenTask(this, HexinMidlet.GetMidlet().getDisplay(), this, updateUrl);
                            fullScreenTask.showScreen(null, fullScreenTask.getForm());
                            break;
                        case 2:
                            AppConfig.showHelp(this.midlet.getDisplay(), this);
                            break;
                        case 3:
                            AppConfig.showAbout(this.midlet.getDisplay(), this);
                            break;
                        case 4:
                            AppConfig.showSupport(this.midlet.getDisplay(), this);
                            break;
                        case 6:
                            // Only id 6 reaches this case, and its panel is open here, so
                            // returnOnPick becomes true.
                            this.returnOnPick = this.detailOpen;
                            break;
                    }
                } else {
                    // Other keys move within the menu.
                    this.menu.onKey(keyCode);
                }
            } else if (this.detailOpen) {
                this.subPanel.onKey(keyCode);
                // The alt key appends the current selection only when the panel was opened through
                // id 6.
                if (keyCode == AppConfig.keyAlt && this.returnOnPick) {
                    this.subPanel.append(AppConfig.currentSelection());
                }
            } else {
                // Reached with nothing open, so both flags are already false; only fire does
                // anything here.
                this.menuOpen = false;
                this.detailOpen = false;
                if (keyCode == AppConfig.keyFire) {
                    // Retry the connection with the next server
                    this.noPopup = false;
                    // The counters are reset and the server is advanced before connectNext, so the
                    // next attempt starts a fresh round on the next server. State -2 then makes
                    // paint show wapTip.
                    NetConfig.connectAttempts = 1; // a new round
                    NetConfig.retryCount = 0;
                    NetworkConnection.advanceServer();
                    this.midlet.connectNext();
                    setState(-2);
                }
            }
            // Repaints after every key that was not ignored, so flag changes show at once.
            repaint();
        }
    }

    /**
     * Hit-tests the bottom strip, where y > screenHeight - fontHeight - 1. Left is x < centre - 10
     * and right is x > centre + 10, which leaves a 20-pixel dead zone in the middle. For a 240x320
     * screen with a 16-pixel font: left x<110, right x>130, both with y>303. A button press only
     * sets a highlight; the action waits for release.
     */
    public final void pointerPressed(int x, int y) {
        if (!this.exiting) {
            if (!this.showButtons) {
                return;
            }
            if (x < (AppConfig.screenWidth / 2) - 10 && y > (AppConfig.screenHeight - AppConfig.fontHeight) - 1) {
                this.leftPressed = true;
            } else if (x > (AppConfig.screenWidth / 2) + 10 && y > (AppConfig.screenHeight - AppConfig.fontHeight) - 1) {
                this.rightPressed = true;
            } else if (this.menuOpen && this.menu != null && this.menu.contains(x, y)) {
                this.menu.onPress(x, y);
            } else if (this.detailOpen) {
                this.subPanel.onPress(x, y);
            }
            repaint();
        }
    }

    /**
     * Uses the same regions as pointerPressed. The else-if condition is the negation of the
     * right-button test, so the final else is exactly the right button. Taps outside both buttons
     * go to the open menu or the detail panel; with neither open, the method returns without
     * repainting.
     */
    public final void pointerReleased(int x, int y) {
        if (!this.exiting) {
            if (!this.showButtons) {
                return;
            }
            if (x < (AppConfig.screenWidth / 2) - 10 && y > (AppConfig.screenHeight - AppConfig.fontHeight) - 1) {
                keyPressed(AppConfig.keyLeftSoft);
            } else if (x <= (AppConfig.screenWidth / 2) + 10 || y <= (AppConfig.screenHeight - AppConfig.fontHeight) - 1) {
                if (this.menuOpen && this.menu != null && this.menu.contains(x, y)) {
                    this.menu.onRelease(x, y);
                } else if (this.detailOpen) {
                    this.subPanel.onRelease(x, y);
                    // With returnOnPick set, a tap in the corner 1 to 9 pixels from the top-left
                    // also appends the current selection.
                    if (this.returnOnPick && x > 0 && x < 10 && y > 0 && y < 10) {
                        this.subPanel.append(AppConfig.currentSelection());
                    }
                } else {
                    return;
                }
                repaint();
            } else {
                keyPressed(AppConfig.keyRightSoft);
            }
        }
    }

    /**
     * Only the detail panel scrolls on drag. Unlike the other handlers, this one still repaints
     * while exiting.
     */
    protected final void pointerDragged(int x, int y) {
        if (this.showButtons) {
            if (this.detailOpen) {
                this.subPanel.onDrag(x, y);
            }
            repaint();
        }
    }

    // Reads the splash, menu and text settings from the "logoinfo" record
    public final void loadConfig() {
        // When the record is missing, every default stays. The whole body is inside one try, so an
        // exception part-way keeps the settings already applied and skips the rest, including
        // building the menu.
        try {
            byte[] record = PacketBuffer.readRecords("logoinfo");
            if (record == null) {
                return;
            }
            // The bytes are decoded as UTF-8, then narrowed to the content of the outer logoinfo
            // tag before the inner tags are read.
            String config = new String(record, "UTF-8");
            config = NumberFormat.extractTag(config, "logoinfo");
            // Each string tag replaces its default only when the tag is present.
            String value = NumberFormat.extractTag(config, "sockettip");
            if (value != null) {
                socketTip = value;
            }
            value = NumberFormat.extractTag(config, "httptip");
            if (value != null) {
                httpTip = value;
            }
            value = NumberFormat.extractTag(config, "waptip");
            if (value != null) {
                wapTip = value;
            }
            value = NumberFormat.extractTag(config, "appname");
            if (value != null) {
                AppConfig.appName = value;
            }
            value = NumberFormat.extractTag(config, "splashtitlename");
            if (value != null) {
                AppConfig.splashTitle = value;
            }
            try {
                // Colour tags have their first two characters dropped and the rest parsed as hex:
                // "0x1A2B3C" becomes 1715004. When the tag is absent, substring on null throws,
                // the exception is swallowed and the default colour stays.
                bgColor = Integer.parseInt(NumberFormat.extractTag(config, "bgcolor").substring(2), 16);
            } catch (Exception e) {
            }
            try {
                fgColor = Integer.parseInt(NumberFormat.extractTag(config, "ftcolor").substring(2), 16);
            } catch (Exception e) {
            }
            value = NumberFormat.extractTag(config, "update_url");
            if (value != null) {
                updateUrl = value;
            }
            NumberFormat.extractTag(config, "souniu_url");
            value = NumberFormat.extractTag(config, "update_info");
            if (value != null) {
                AppConfig.updateInfo = value;
            }
            value = NumberFormat.extractTag(config, "update_info2");
            if (value != null) {
                AppConfig.updateInfo2 = value;
            }
            value = NumberFormat.extractTag(config, "show_select_server");
            if (value != null) {
                showServerSelect = value;
            }
            value = NumberFormat.extractTag(config, "msg_info");
            if (value != null) {
                msgInfo = value;
            }
            value = NumberFormat.extractTag(config, "showText");
            if (value != null) {
                this.showText = value;
            }
            value = NumberFormat.extractTag(config, "titlelogoname");
            if (value != null) {
                AppConfig.titleLogoName = value;
            }
            value = NumberFormat.extractTag(config, "netfild");
            if (value != null) {
                netTip = value;
            }
            value = NumberFormat.extractTag(config, "exitsplashtip");
            if (value != null) {
                exitTip = value;
            }
            value = NumberFormat.extractTag(config, "showdisclaimer");
            // Boolean tags of this kind change the default only for the exact text "true" (or
            // "false" below), and only in that one direction.
            if (value != null && value.equals("true")) {
                AppConfig.showDisclaimer = true;
            }
            value = NumberFormat.extractTag(config, "disclaimercontent");
            if (value != null) {
                AppConfig.disclaimerContent = value;
            }
            NumberFormat.extractTag(config, "networkconfirmcontent");
            value = NumberFormat.extractTag(config, "showcenterlogo");
            if (value != null && value.equals("true")) {
                AppConfig.showCenterLogo = true;
            }
            value = NumberFormat.extractTag(config, "showbutton");
            if (value != null && value.equals("false")) {
                this.showButtons = false;
            }
            value = NumberFormat.extractTag(config, "centerlogoname");
            if (value != null) {
                // The tag value becomes a root resource path: "center" gives "/center.png".
                AppConfig.centerLogoPath = "/" + value + ".png";
            }
            try {
                // Both colours are parsed in one try, so a failure on the first leaves the second
                // unparsed as well.
                AppConfig.splashTipColor = Integer.parseInt(NumberFormat.extractTag(config, "splashtipcolor").substring(2), 16);
                AppConfig.tipExitBgColor = Integer.parseInt(NumberFormat.extractTag(config, "tipExitBGcolor").substring(2), 16);
            } catch (Exception e) {
            }
            value = NumberFormat.extractTag(config, "splashtip");
            if (value != null) {
                splashTip = value;
            }
            value = NumberFormat.extractTag(config, "showsplashtip");
            if (value != null && value.equals("false")) {
                AppConfig.showSplashTip = false;
            }
            try {
                exitTipColor = Integer.parseInt(NumberFormat.extractTag(config, "exittipcolor").substring(2), 16);
            } catch (Exception e) {
            }
            value = NumberFormat.extractTag(config, "addTitleLogo");
            if (value != null && value.equals("false")) {
                AppConfig.addTitleLogo = false;
            }
            value = NumberFormat.extractTag(config, "showSplashHexinLogo");
            if (value != null && value.equals("false")) {
                AppConfig.showSplashBrandLogo = false;
            }
            value = NumberFormat.extractTag(config, "showHexinLogo");
            if (value != null && value.equals("false")) {
                AppConfig.showBrandLogo = false;
            }
            value = NumberFormat.extractTag(config, "textlogofirst");
            if (value != null) {
                AppConfig.textLogoFirst = value.equals("true");
            }
            value = NumberFormat.extractTag(config, "splashhexinlogo");
            if (value != null) {
                AppConfig.splashBrandLogoPath = "/" + value + ".png";
            }
            value = NumberFormat.extractTag(config, "exittiphexinlogo");
            if (value != null) {
                AppConfig.exitBrandLogoPath = "/" + value + ".png";
            }
            value = NumberFormat.extractTag(config, "paomadeng");
            if (value != null) {
                AppConfig.marquee = value;
            }
            value = NumberFormat.extractTag(config, "userver");
            if (value != null) {
                AppConfig.serverVersion = value;
            }
            // The count carries over to the next block when a count fails to parse
            value = NumberFormat.extractTag(config, "produceCount");
            // For a count of 2, lines produce1 and produce2 are appended to slot 0, each followed
            // by a newline and two spaces of indent; empty lines are skipped.
            int count = 0;
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int index = 0; index < count; index++) {
                    String line = NumberFormat.extractTag(config, "produce" + (index + 1));
                    if (line != null && line.length() > 0) {
                        helpTexts[0] = new StringBuffer().append(helpTexts[0]).append(line).append("\n  ").toString();
                    }
                }
            }
            value = NumberFormat.extractTag(config, "helpCount");
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int index = 0; index < count; index++) {
                    String line = NumberFormat.extractTag(config, "help" + (index + 1));
                    if (line != null && line.length() > 0) {
                        // Help lines use the same newline-and-indent ending. About lines below end
                        // with a bare newline.
                        helpTexts[2] = new StringBuffer().append(helpTexts[2]).append(line).append("\n  ").toString();
                    }
                }
            }
            value = NumberFormat.extractTag(config, "aboutCount");
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int index = 0; index < count; index++) {
                    String line = NumberFormat.extractTag(config, "about" + (index + 1));
                    if (line != null && line.length() > 0) {
                        helpTexts[3] = new StringBuffer().append(helpTexts[3]).append(line).append("\n").toString();
                    }
                }
            }
            value = NumberFormat.extractTag(config, "textlogocount");
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                    // The array is sized to the count, so lines missing from the record stay null;
                    // drawSplash skips those null entries.
                    this.textLogos = new String[count];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int index = 0; index < count; index++) {
                    String line = NumberFormat.extractTag(config, "textlogo" + (index + 1));
                    if (line != null && line.length() > 0) {
                        this.textLogos[index] = line;
                    }
                }
            }
            value = NumberFormat.extractTag(config, "exittextlogocount");
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                    this.exitTextLogos = new String[count];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int index = 0; index < count; index++) {
                    String line = NumberFormat.extractTag(config, "exittextlogo" + (index + 1));
                    if (line != null && line.length() > 0) {
                        this.exitTextLogos[index] = line;
                    }
                }
            }
            // Label table indexed by zero-based menu id; ids 0, 1, 5 and 6 have detail texts in
            // keyPressed.
            String[] menuLabels = new String[]{"产品介绍", "软件下载", "操作说明", "关于软件", "客户服务", "使用帮助", "关于"};
            value = NumberFormat.extractTag(config, "menuCount");
            if (value != null && value.length() > 0) {
                try {
                    count = Integer.parseInt(value);
                    this.menuIds = new int[count];
                    menuNames = new String[count];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the scan, so the flag reflects only the ids listed in this
                // record.
                AppConfig.hasSpecialMenu = false;
                for (int index = 0; index < count; index++) {
                    String menuId = NumberFormat.extractTag(config, "menuid" + (index + 1));
                    if (menuId != null && menuId.length() > 0) {
                        // A record value of 3 becomes id 2, which takes the third label and sets
                        // hasSpecialMenu.
                        this.menuIds[index] = Integer.parseInt(menuId) - 1;
                        menuNames[index] = menuLabels[this.menuIds[index]];
                        if (this.menuIds[index] == 2) {
                            AppConfig.hasSpecialMenu = true;
                        }
                    }
                }
            }
            value = NumberFormat.extractTag(config, "showtime");
            if (value != null && value.length() > 0) {
                try {
                    // Any non-zero number means on: "0" gives false and "1" gives true. Text that
                    // is not a number leaves the setting unchanged.
                    AppConfig.showTime = Integer.parseInt(value) != 0;
                } catch (Exception e) {
                }
            }
            value = NumberFormat.extractTag(config, "firstconnfail");
            if (value != null && value.length() > 0) {
                try {
                    AppConfig.firstConnFail = Integer.parseInt(value) != 0;
                } catch (Exception e) {
                }
            }
            value = NumberFormat.extractTag(config, "autonextaddress");
            if (value != null && value.length() > 0) {
                try {
                    AppConfig.autoNextAddress = Integer.parseInt(value) != 0;
                } catch (Exception e) {
                }
            }
            // The menu is rebuilt from the names just read, and slot 1 is rebuilt so it shows the
            // updateUrl that may have come from the record.
            this.menu = new TreeMenu(this, null, 0);
            this.menu.setItems(menuNames, null, null);
            this.menu.reset();
            helpTexts[1] = "\u8f6f\u4ef6\u4e0b\u8f7d\u5730\u5740 " + updateUrl;
            // The element table has 14 entries without the special menu id; the 15-entry branch
            // below adds one more at the end.
            if (!AppConfig.hasSpecialMenu) {
                AppConfig.emptyChars = new char[0];
                Element[] nodes = new Element[14];
                nodes[0] = new Element(25165824, "", AppConfig.appName, AppConfig.emptyChars);
                nodes[1] = new Element(134283238, "", "", null);
                nodes[2] = new Element(134283239, "", "", null);
                nodes[3] = new Element(134283237, "", "", null);
                nodes[4] = new Element(134283235, "", "", null);
                nodes[5] = new Element(134283242, "", "", null);
                nodes[6] = new Element(134283246, "", "", null);
                nodes[7] = new Element(579076096, "", AppConfig.appName, AppConfig.logoChars[0]);
                nodes[8] = new Element(25559040, "", "", AppConfig.exitLogoChars[0]);
                nodes[9] = new Element(134283233, "", "", null);
                nodes[10] = new Element(134283240, "", "", null);
                nodes[11] = new Element(134283236, "", "", null);
                nodes[12] = new Element(25559040, "", "", AppConfig.exitLogoChars[1]);
                nodes[13] = new Element(579076096, "", "", AppConfig.logoChars[1]);
                AppConfig.elements = nodes;
                // Returning here skips the 15-entry build below.
                return;
            }
            AppConfig.emptyChars = new char[0];
            Element[] nodes = new Element[15];
            nodes[0] = new Element(25165824, "", AppConfig.appName, AppConfig.emptyChars);
            nodes[1] = new Element(134283238, "", "", null);
            nodes[2] = new Element(134283239, "", "", null);
            nodes[3] = new Element(134283237, "", "", null);
            nodes[4] = new Element(134283235, "", "", null);
            nodes[5] = new Element(134283242, "", "", null);
            nodes[6] = new Element(134283246, "", "", null);
            nodes[7] = new Element(579076096, "", AppConfig.appName, AppConfig.logoChars[0]);
            nodes[8] = new Element(25559040, "", "", AppConfig.exitLogoChars[0]);
            nodes[9] = new Element(134283233, "", "", null);
            nodes[10] = new Element(134283240, "", "", null);
            nodes[11] = new Element(134283236, "", "", null);
            nodes[12] = new Element(25559040, "", "", AppConfig.exitLogoChars[1]);
            nodes[13] = new Element(579076096, "", "", AppConfig.logoChars[1]);
            nodes[14] = new Element(134283234, "", "", null);
            AppConfig.elements = nodes;
        } catch (Exception e) {
            // Any failure is printed, and whatever was applied before it stays in effect.
            e.printStackTrace();
        }
    }

    /**
     * Maps CANCEL to the right soft key and OK to the left soft key; other command types do
     * nothing.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command != null) {
            switch (command.getCommandType()) {
                case Command.CANCEL:
                    keyPressed(AppConfig.keyRightSoft);
                    break;
                case Command.OK:
                    keyPressed(AppConfig.keyLeftSoft);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Package-level static accessor for the midlet field.
     */
    static HexinMidlet getMidlet(SplashScreen splashScreen) {
        return splashScreen.midlet;
    }

    static {
        // Defaults set once per class load, before any instance exists. helpTexts gets its four
        // slots here, which the constructor needs before it writes into them.
        socketTip = "";
        httpTip = "正在尝试http联网...";
        wapTip = "";
        multiTip = "";
        singleTip = "";
        blankTip = "";
        detectingTip = "正在检测可用网络\r\n请耐心等待...";
        splashTip = "";
        exitTip = "";
        netTip = "";
        currentTip = blankTip;
        menuNames = null;
        helpTexts = new String[4];
        logoName = "logo";
        bgColor = 463662;
        fgColor = 16777215;
        exitTipColor = 0;
        updateUrl = "http://download.example";
        showServerSelect = "-1";
        msgInfo = "短信发送成功.";
    }
}
