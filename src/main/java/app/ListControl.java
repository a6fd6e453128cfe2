/*
 * Draws a table of string cells on a MIDP canvas and moves a cursor through it. It has two other
 * display modes: an icon grid used after initGrid, and pie and bar-chart views for multi-column
 * data, chosen by flags on the UI object. setData checks and stores cells and colours, then
 * layoutCells works out column widths and how many wrapped lines each cell needs. Those line
 * counts feed updateRowHeights, the page counts and the scroll bar. paint and setData share a
 * private lock. onKey and handleGridKey move selectedRow and topRow, update the scroll bar and ask
 * the UI to repaint. The static listSavedSelectedRow copies the last selection so that handleChar
 * can restore it.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.FinanceRecord;
import unnamed.ScrollBar;

public class ListControl extends ChartBase
{
	/**
	 * Held by setData and paint, so a repaint never sees cells, colours and layout arrays from two
	 * different data sets.
	 */
	private final Object lock = new Object();
	private static boolean active = false;
	private boolean inverted = false;
	private boolean numberKeysEnabled = false;
	/**
	 * Pixel height of one text line: the font line height plus one. A drawn row slot uses
	 * lineSpacing + 1 pixels.
	 */
	protected int lineSpacing;
	/**
	 * topRow is the first row drawn and selectedRow is the cursor. In grid mode selectedRow is the
	 * index of the highlighted icon.
	 */
	protected int topRow, selectedRow;
	/**
	 * Index of the first scrollable column that paintList draws. With headerRow set, paintList
	 * keeps it at 1 or more because column 0 is always drawn.
	 */
	public int scrollColumn;
	protected String placeholder;
	private String[][] cells;
	private int[][] cellColors;
	private String[] titles;
	private boolean hasTitles = false;
	private boolean headerRow = false;
	private int counter = 0;
	private Font font;
	private Font titleFont;
	public int rowCount = 0;
	private int columnCount = 0;
	private int[] columnWidths;
	private int cjkWidth;
	/**
	 * Rows by columns: how many wrapped lines each cell needs, filled by layoutCells. A null cell
	 * stays at zero.
	 */
	private int[][] cellLineCounts = null;
	private boolean[] rowWrapped = null;
	/**
	 * Height of each row in text lines, not pixels. It is the largest line count among the columns
	 * updateRowHeights was given.
	 */
	private int[] rowHeights = null;
	protected int visibleColumnCount = 1;
	/**
	 * Number of text lines that fit on one page. The constructor sets it, and paintList recomputes
	 * it from its own bounds on every draw.
	 */
	protected int rowsPerPage;
	/**
	 * Draws a small arrow beside a title. The value minus one, taken without its sign, picks the
	 * title column. A positive value points the arrow up and a negative one points it down; zero
	 * draws no arrow.
	 */
	protected int arrowRow = 0;
	protected boolean pageMode;
	private boolean wrapEnabled;
	/**
	 * False when nine lines of lineHeight + 1 plus the footer do not fit the screen height. The
	 * bar view then falls back to the coloured table built in setData.
	 */
	private boolean fitsScreen = true;
	protected int contentTop = 0;
	/**
	 * Static, so all instances share it. When MainCanvas.useSharedRow is set it is the highlighted
	 * grid item.
	 */
	public static int sharedRow = 0;
	private FinanceRecord listener;
	/**
	 * Static pixel width kept free at the right edge for the scroll bar. The last setData or
	 * initGrid call on any instance decides its value.
	 */
	private static int reservedWidth = 0;
	public ScrollBar scrollBar;
	public boolean scrollBarVisible = false;
	public final FinanceRecord getListener() {return this.listener;}
	public final void setListener(FinanceRecord value) {this.listener = value;}
	public final void setNumberKeysEnabled(boolean value)
	{
		this.numberKeysEnabled = value;
	}
	public ListControl(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.gridMode = false;
		this.topRow = 0;
		this.selectedRow = 0;
		this.scrollColumn = 0;
		this.placeholder = " ";
		// Default column width for tables with more than one column: five times the font width of
		// the reference character.
		this.cjkWidth = 5 * AppConfig.getFont().charWidth('字');
		this.pageMode = false;
		this.wrapEnabled = true;
		this.lineSpacing = AppConfig.lineHeight + 1;
		// Lines that fit below one header line. Example: top 0, bottom 200, lineHeight 12 gives
		// lineSpacing 13 and (200 - 13 - 1) / 14 = 13.
		this.rowsPerPage = (this.bottom - this.lineSpacing - 1 - this.top) / (1 + this.lineSpacing);
		if ((AppConfig.lineHeight + 1) * (1 + 8) + AppConfig.getFooterHeight() > AppConfig.screenHeight)
			this.fitsScreen = false;
	}
////////////////////////////////////////////////////////////////////////////////
	public final void setSelectedRow(int value)
	{
		// Negative values are ignored. An accepted value is also copied to the static
		// listSavedSelectedRow.
		if (value >= 0)
		{
			this.selectedRow = value;
			listSavedSelectedRow = this.selectedRow;
		}
	}
	public final void setHasTitles(boolean value) {this.hasTitles = value;}
	public final boolean getHasTitles() {return this.hasTitles;}
	public final void setHeaderRow(boolean value) {this.headerRow = value;}
	public final boolean getHeaderRow() {return this.headerRow;}
	public final void setPageMode(boolean value)
	{
		this.pageMode = value;
	}
	public void setTitles(String[] values)
	{
		// Titles are accepted only when the array is non-empty and has no null entry. Otherwise
		// they are cleared and hasTitles goes false. layoutCells reads titles[colIdx] for every
		// column, so the array needs at least columnCount entries.
		boolean okValues = ((values != null) && (values.length > 0))?true:false;
		if (okValues)
		{
			for (int i = 0; i < values.length; ++i)
			{
				if (null == values[i])
				{
					okValues = false;
					break;
				}
			}
		}
		if (okValues)
		{
			this.titles = values;
			this.hasTitles = true;
		}
		else
		{
			this.titles = null;
			this.hasTitles = false;
		}
		// Runs the layout again because a title can widen its column.
		this.layoutCells();
	}
	public final String[] getTitles() {return this.titles;}

	// only the first column of the given row is written
	public final void setCell(int row , int col , String value)
	{
		// Throws until setData has stored a model. A negative row index fails on the array access.
		if (this.cells == null)
			throw new IllegalArgumentException("No values set to the model");
		if (this.cells.length <= row)
			throw new IllegalArgumentException("Specified row ("+row+") is larger than the number of rows available in values ("+this.cells.length+")." );
		if (this.cells[row].length < 0)
			throw new IllegalArgumentException("Specified column ("+0+") is larger than the number of columns available in values ("+this.cells[row].length+")." );
		this.cells[row][0] = value;
	}

	/**
	 * Adds the first-column line counts of rows 0 to until - 1. It returns 0 when there is no
	 * layout or until is out of range. Example: counts 1, 2, 1 with until 3 give 4.
	 */
	protected final int sumCellLines(int from , int until , int scrollCol)
	{
		int sum = 0;
		if ((this.cellLineCounts != null) && (this.cellLineCounts[0].length > 0) && (until >= 0) && (until <= this.cellLineCounts.length))
			for (int n = 0; n < until; ++n)
				sum += this.cellLineCounts[n][0];
		return sum;
	}
	
	public void setData(String[][] values , int[][] colors)
	{
		synchronized (this.lock)
		{
			// Both counts are zeroed before checking, so a null values array throws with the
			// counts at zero.
			this.rowCount = 0;
			this.columnCount = 0;
			if (null == values)
				throw new IllegalArgumentException("Values cannot be null.");
			this.rowCount = values.length;
			if (this.rowCount > 0)
				this.columnCount = values[0].length;
			for(int i = 0 ; i < values.length ; i++)
			{
				String[] row = values[i];
				if (null == row)
					throw new IllegalArgumentException("Data cannot contain null rows (row "+i+").");
				// Every row must be as long as row 0. Row 0 itself is checked for null on the
				// first pass.
				if (values[0].length != row.length)
					throw new IllegalArgumentException("Data cannot contain different row lengths (row "+i+").");
			}
			// With no colours given, every cell gets the default colour from createColors, or null
			// when the data is empty.
			if(null == colors)
				colors = createColors(this.rowCount , this.columnCount);
			String sideChars = "主动买入主动卖出";
			// on small screens the chart views fall back to a coloured table
			if ((HexinMidlet.GetUI().barMode || HexinMidlet.GetUI().pieMode) && !this.fitsScreen && colors != null)
			{
				// Rows in the first half of the array are coloured 0xff0000 and the rest 0x0cff00.
				// For rows 0 to 7, the first cell is overwritten with one character of sideChars
				// and coloured white. These writes go into the caller's values and colors arrays.
				for (int i = 0; i < colors.length; ++i)
				{
					for (int j = 0; j < colors[0].length; ++j)
					{
						if (i < colors.length / 2)
							colors[i][j] = 0xff0000;
						else
							colors[i][j] = 0x0cff00;
					}
					if ((i >= 0) && (i <= 7))
					{
						values[i][0] = String.valueOf(sideChars.charAt(i));
						colors[i][0] = 0xffffff;
					}
				}
			}
			this.cellColors = colors;
			this.cells = values;
			// The first layout runs with no width reserved, so the page count reflects the full
			// width. If the list needs more than one page and has no listener, the layout runs
			// again with room for the scroll bar, because single-column wrap width depends on
			// reservedWidth.
			reservedWidth = 0;
			this.layoutCells();
			
			if (this.getPageCount() > 1 && this.listener == null)
			{
				this.scrollBarVisible = true;
				reservedWidth = AppConfig.scrollBarWidth + 5;
				this.layoutCells();
				if (this.scrollBar == null)
				{
					// A strip at the right edge, starting one line below the top. Its total is the
					// sum of wrapped lines in the first column.
					int[] bounds = {this.right - (AppConfig.scrollBarWidth + 2), this.top + (AppConfig.lineHeight + 1), AppConfig.scrollBarWidth + 2, this.bottom - this.top - 2 - (AppConfig.lineHeight + 1)};
					this.scrollBar = new ScrollBar(1, bounds, sumCellLines(0, this.rowCount, 0) , this.rowsPerPage);
				}
				else
				{
					this.scrollBar.update(this.topRow, this.rowCount, this.rowsPerPage);
					// The second update passes a line-based position and total, the same unit the
					// constructor used.
					this.scrollBar.update(sumCellLines(0, this.topRow, 0) , sumCellLines(0, this.rowCount, 0) , this.rowsPerPage);
				}
			}
			else
			{
				this.scrollBarVisible = false;
				reservedWidth = 0;
			}
		}
		// Clamps the cursor to the new data outside the lock. With no rows, selectedRow first
		// becomes -1 and then 0.
		if (this.scrollColumn >= this.columnCount) {this.scrollColumn = 0;}
		if (this.scrollColumn < 0) {this.scrollColumn = 0;}
		if (this.selectedRow >= this.rowCount) {this.selectedRow = this.rowCount - 1;}
		if (this.selectedRow < 0) {this.selectedRow = 0;}
	}
	
	/**
	 * Gives every cell white, or black when inverted is set. Returns null for an empty table.
	 */
	private int[][] createColors(int rowCount , int colCount)
	{
		if (rowCount <= 0 || colCount <= 0)
			return null;
		int[][] answer = new int[rowCount][colCount];
		for(int rowIdx = 0 ; rowIdx < rowCount ; rowIdx++)
			for(int colIdx = 0 ; colIdx < colCount ; colIdx++)
				answer[rowIdx][colIdx] = (this.inverted) ? 0x000000 : 0xffffff;
		return answer;
	}
	
	public final String[][] getCells() {return this.cells;}
	public final int[] getColumnWidths() {return this.columnWidths;}
	
	
	private int[] imageIds;
	public final void setImageIds(int[] ids) {this.imageIds = ids;}
	// recomputes column widths and the number of wrapped lines of every cell
	private void layoutCells()
	{
		// With no model the counts are zero, so every array below is empty and the loops do
		// nothing.
		if (this.cells == null)
		{
			this.columnCount = 0;
			this.rowCount = 0;
		}
		this.rowWrapped = new boolean[this.rowCount];
		this.rowHeights = new int[this.rowCount];
		this.cellLineCounts = new int[this.rowCount][this.columnCount];
		this.columnWidths = new int[this.columnCount];
////////////////////////////////////////////////////////////////////////////////
		int defaultWidth = (this.columnCount > 1) ? this.cjkWidth : getWidth() - reservedWidth;
		for (int j = 0; j < this.columnCount; ++j)
			this.columnWidths[j] = defaultWidth;
		int maxColumnWidth = 0;
		StringBuffer tmpBuf = new StringBuffer();
		if (this.font == null)
			this.font = AppConfig.getFont();
		if (this.cells != null)
		{
			for (int colIdx = 0, columnLimit = this.columnCount, rowLimit = this.rowCount; colIdx < columnLimit; ++colIdx)
			{
				for(int rowIdx = 0 ; rowIdx < rowLimit ; ++rowIdx)
				{
					String str = cells[rowIdx][colIdx];
					if (str != null)
					{
						int w = this.font.stringWidth(str);
						maxColumnWidth = Math.max(maxColumnWidth, w);
						// Counts wrapped lines greedily, one character at a time, starting a new
						// line when the next character no longer fits. Example: width 30, 10-pixel
						// characters, "abcdefg" gives "abc", "def", "g", so 3 lines.
						if (w > this.columnWidths[colIdx] && this.wrapEnabled)
						{
							tmpBuf.setLength(0);
							tmpBuf.append("");
							int cellLineCount = 1;
							for (int charIdx = 0, maxCharIdx = str.length() - 1; charIdx <= maxCharIdx; ++charIdx)
							{
								if (this.font.stringWidth( str.charAt(charIdx) + tmpBuf.toString()) <= this.columnWidths[colIdx])
								{
									tmpBuf.append(str.charAt(charIdx));
								}
								else
								{
									tmpBuf.delete(0, tmpBuf.length());
									tmpBuf.append(str.charAt(charIdx));
									++cellLineCount;
								}
							}
							this.cellLineCounts[rowIdx][colIdx] = cellLineCount;
						}
						else
						{
							// A cell that fits, or any cell when wrapping is off, takes one line.
							this.cellLineCounts[rowIdx][colIdx] = 1;
						}
					}
				}
				// Narrows a column to its widest cell but never widens it here; wider cells wrap
				// instead. Example: start 60 and widest cell 40 gives 40. Column 0 keeps its width
				// when headerRow is set.
				if ((maxColumnWidth > 0) && (maxColumnWidth < this.columnWidths[colIdx]) && (!this.headerRow || (colIdx != 0)))
				{
					this.columnWidths[colIdx] = maxColumnWidth;
				}
				maxColumnWidth = 0;
			} //for loop
			if ((this.hasTitles) && (this.titles != null))
			{
				for (int colIdx = 0; colIdx < this.columnCount; ++colIdx)
				{
					String str = this.titles[colIdx];
					if (str != null)
					{
						int w;
						if (this.titleFont == null)
							this.titleFont = AppConfig.getFont();
						// A title no wider than cjkWidth can widen its column to the title's
						// width. A wider title leaves the column unchanged.
						if ((w = this.titleFont.stringWidth(str)) < this.cjkWidth)
							this.columnWidths[colIdx] = Math.max(w , this.columnWidths[colIdx]);
						else if ((w > this.columnWidths[colIdx]) && (w <= this.cjkWidth))
							this.columnWidths[colIdx] = w;
					}
				}
			}
		}
	}
	public final void setPlaceholder(String value)
	{
		// Null becomes a single space. paintList reserves a top line whenever the placeholder is
		// non-empty.
		this.placeholder = value;
		if (this.placeholder == null)
			this.placeholder = " ";
	}
	public final int getPageCount()
	{
		// A single-column table counts wrapped lines; wider tables count rows. The result is
		// rounded up. Example: 25 lines with 13 per page gives 1 and remainder 12, so 2 pages.
		int lineCount = this.rowCount;
		if (this.columnCount == 1)
		{
			lineCount = 0;
			for (int n = 0; n < this.cellLineCounts.length; ++n)
				lineCount += this.cellLineCounts[n][0];
		}
		int remainder = lineCount % this.rowsPerPage;
		int answer = (lineCount / this.rowsPerPage);
		if(remainder != 0)
			++answer;
		return answer;
	}
	private int getSelectedPage()
	{
		// Zero-based page holding the cursor, counted the same way as getPageCount.
		int lineCount = this.selectedRow;
		if (this.columnCount == 1)
		{
			lineCount = 0;
			for (int n = 0; n < this.selectedRow; ++n)
				lineCount += this.cellLineCounts[n][0];
		}
		return (lineCount / this.rowsPerPage);
	}
	public final void disableWrap(boolean arg) {this.wrapEnabled = false;}
	public synchronized void paint(Graphics g)
	{
		synchronized (this.lock)
		{
			if (this.gridMode)
			{
				g.setFont(AppConfig.getFont());
				// Fills the area below the header line, grey behind a centred background image
				// when one loads, otherwise white.
				if (this.showBackground)
				{
					if (this.backgroundImage == null)
						this.backgroundImage = ResourceLoader.loadImage("/background.png");
					if (this.backgroundImage != null)
					{
						g.setColor(0xd4d4d4);
						g.fillRect(0, this.top + AppConfig.lineHeight + 1, this.right, AppConfig.screenHeight - AppConfig.lineHeight - 1);
						g.drawImage(this.backgroundImage , g.getClipX() + g.getClipWidth() / 2, g.getClipY() + g.getClipHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					}
					else
					{
						g.setColor(0xffffff);
						g.fillRect(0, this.top + AppConfig.lineHeight + 1, this.right, AppConfig.screenHeight - AppConfig.lineHeight - 1);
					}
				}
				else
				{
					g.setColor(0xffffff);
					g.fillRect(0, this.top + AppConfig.lineHeight + 1, this.right, AppConfig.screenHeight - AppConfig.lineHeight - 1);
				}
				int matrixStartX = this.left;
				int matrixStartY = this.top + AppConfig.lineHeight + 2;
				// Reset on every frame so the cell geometry below is computed again from the first
				// icon drawn.
				this.cellsLaidOut = false;
				
////////////////////////////////////////////////////////////////////////////////		
				try
				{
					g.setColor(0x000000);
					Image errorIcon = MainCanvas.loadImage(-1);
					Font currentFont = g.getFont();
					g.setFont(AppConfig.getCellFont());
					// gridPage is the first visible grid row, so the first drawn item is gridPage
					// * gridColumns. Icons that are not loaded yet are drawn with the default
					// image.
					for (int itemCursor = this.gridPage * this.gridColumns; itemCursor < this.imageIds.length; ++itemCursor)
					{
						Image iconImage = null;
						if ((iconImage = MainCanvas.loadImage(this.imageIds[itemCursor])) == null)
							iconImage = errorIcon;
////////////////////////////////////////////////////////////////////////////////			
						// cell geometry is derived from the first icon drawn
						if (this.cellsLaidOut == false)
						{
							int screenW = this.right;
							// More icons than cells means the scroll bar is shown, so its width
							// comes off the usable width.
							if ((this.imageIds != null) && (this.imageIds.length > (this.gridRows * this.gridColumns)))
							{
								screenW -= AppConfig.scrollBarWidth;
							}
							this.cellWidth = (screenW - matrixStartX) / this.gridColumns;
							this.cellHeight = (this.bottom - matrixStartY) / this.gridRows;
							this.cellImageHeight = iconImage.getHeight();
							// From here on matrixStartX and matrixStartY are the centre of the
							// current cell, not its corner.
							matrixStartX = this.left + this.cellWidth / 2;
							matrixStartY = this.top + this.cellHeight / 2 + AppConfig.lineHeight + 2 - AppConfig.lineHeight / 2;
							this.cellsLaidOut = true;
						}
						String label = this.cells[itemCursor][0];
////////////////////////////////////////////////////////////////////////////////			
						int highlightIndex = MainCanvas.useSharedRow ? ListControl.sharedRow : this.selectedRow;
						if (itemCursor == highlightIndex)
						{
							// The highlight is two nested rounded boxes, the inner one 2 pixels
							// smaller on each side. Both are wide enough for the label or the
							// icon, whichever is wider, plus 8 pixels.
							int boxWidth = Math.max(g.getFont().stringWidth(label), iconImage.getWidth()) + 8;
							g.setColor(AppConfig.theme.getListImageFontColor());
							g.fillRoundRect(matrixStartX - boxWidth / 2, matrixStartY - iconImage.getHeight() / 2 - 4, boxWidth, iconImage.getHeight() + AppConfig.lineHeight + 8, 8, 8);
							g.setColor(AppConfig.theme.getListImageBorderColor());
							g.fillRoundRect(matrixStartX - boxWidth / 2 + 2, matrixStartY - iconImage.getHeight() / 2 - 4 + 2, boxWidth - 4, iconImage.getHeight() + AppConfig.lineHeight + 8 - 4, 8, 8);
							g.setColor(AppConfig.theme.getListImageFontColor());
							g.drawString(label, matrixStartX , matrixStartY + this.cellImageHeight / 2, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							g.setColor(0x000000);
							g.drawString(label, matrixStartX , matrixStartY + this.cellImageHeight / 2, Graphics.HCENTER | Graphics.TOP);
						}
						g.drawImage(iconImage, matrixStartX , matrixStartY, Graphics.HCENTER | Graphics.VCENTER);
						// Moves to the next cell centre. It starts a new grid row when the next
						// centre would pass the right edge minus half a cell, and stops once a row
						// centre falls below the bottom.
						matrixStartX += this.cellWidth;
						if (matrixStartX > this.right - this.cellWidth / 2)
						{
							matrixStartY += this.cellHeight;
							matrixStartX = this.left + this.cellWidth / 2;
							if (matrixStartY > this.bottom - this.cellHeight / 2)
								break;
						}
					}
					g.setFont(currentFont);
//////////////////////////////////////////////////////////////////////////////		
					if ((this.scrollBar != null) && (this.scrollBarVisible))
					{
						this.scrollBar.paint(g);
					}
				}
				catch (Exception qe) {}
			}
			else
				paintList(g , this.left , this.top , this.right - reservedWidth , this.bottom , true);
		}
		// Drawn last and outside the lock, so they sit on top of both the grid and the list.
		MainCanvas.paintStatusBar(g , this.placeholder);
		MainCanvas.paintNotice(g);
	}//end paint

	/**
	 * Draws the list inside the given bounds. showGrid reserves one header line when a placeholder
	 * is set. For data with more than one column, it can draw the pie or bar view instead.
	 */
	public void paintList(Graphics g , int left , int top , int right , int bottom , boolean showGrid)
	{
		try
		{
			int startY = top;
			int listBottom = bottom;
			g.setFont(AppConfig.getFont());
			if (!this.inverted)
			{
				g.setColor(0x000000);
				g.fillRect(left, top, this.getWidth(), this.getHeight());
			}
			else
			{
				g.setColor(0xffffff);
				g.fillRect(left, top, this.getWidth(), this.getHeight());
			}
			// the pie and bar views replace the table
			if (this.columnCount > 1)
			{
				if (HexinMidlet.GetUI().pieMode)
				{
					String[][] cells = this.cells;
					if (cells == null)
						return;
					int offsetY = 0;
					int radius = 0;
					int xPos;
					offsetY = AppConfig.lineHeight / 2;
					// Radius comes from the body height less the offset and two lines, then
					// halved. If that height is larger than the screen, the radius is half the
					// screen height instead.
					radius = AppConfig.getBodyBottom() - AppConfig.getBodyTop() - offsetY - 2 * (AppConfig.lineHeight + 1);
					if (radius > AppConfig.screenHeight)
						radius = AppConfig.screenHeight / 2;
					else
						radius /= 2;
					if (cells != null)
					{
						int[] sliceAngles = new int[cells.length];
						String[] categoryData = new String[cells.length];
						int dataIdx, dataTotal, percent, angle, startAngle;
						String percentText = null;
						for (dataIdx = dataTotal = 0; dataIdx < cells.length; ++dataIdx)
						{
							for (int j = 0; j < cells[dataIdx].length; ++j)
							{
								// Column 3 holds text like "25%". The part before '%' is parsed,
								// and a row that fails to parse gets no angle. Degrees are
								// rounded: 25% gives (9000 + 50) / 100 = 90, and 33% gives 119.
								if (j == 3)
								{
									int percentIndex = cells[dataIdx][j].indexOf("%");
									percentText = cells[dataIdx][j].substring(0, percentIndex);
									percent = 0;
									if (percentText != null)
									{
										try
										{
											percent = Integer.parseInt(percentText);
										}
										catch (Exception e)
										{
											continue;
										}
									}
									// the last slice takes the rest of the circle
									if (dataIdx == cells.length - 1)
										angle = 360 - dataTotal;
									else
										angle = (percent * 360 + 50) / 100;
									sliceAngles[dataIdx] = angle;
									dataTotal += angle;
								}
								if (j == 1)
								{
									// Column 1 is the slice label, used later for the legend.
									categoryData[dataIdx] = cells[dataIdx][j];
								}
							}
						}
						int[] drawAngles = new int[sliceAngles.length];
						int lastSlice = sliceAngles.length - 1;
						// Keeps the first four angles in place and fills positions above 3 from
						// the end backwards. With eight slices the order becomes s0, s1, s2, s3,
						// s7, s6, s5, s4.
						for (dataIdx = 0; dataIdx < sliceAngles.length; ++dataIdx)
						{
							if (dataIdx > 3)
							{
								drawAngles[dataIdx] = sliceAngles[lastSlice];
								lastSlice--;
							}
							else
							{
								drawAngles[dataIdx] = sliceAngles[dataIdx];
							}
						}
						int angleSum = 0;
						startAngle = 0;
						xPos = AppConfig.screenWidth / 2 - radius + 5;
						// Slices are drawn from the last index down, each starting where the
						// previous one ended. In MIDP, fillArc measures angles counterclockwise
						// from three o'clock, so an offset of -270 puts angle 0 at twelve o'clock.
						for (dataIdx = drawAngles.length - 1; dataIdx >= 0; --dataIdx)
						{
							startAngle = angleSum;
							switch (dataIdx)
							{
								case 0:
									g.setColor(0xff0000);
									break;
								case 1:
									g.setColor(0xbe0404);
									break;
								case 2:
									g.setColor(0x850202);
									break;
								case 3:
									g.setColor(0x470303);
									break;
								case 4:
									g.setColor(0x055301);
									break;
								case 5:
									g.setColor(0x088402);
									break;
								case 6:
									g.setColor(0x0cba03);
									break;
								case 7:
									g.setColor(0x0cff00);
									break;
								default:
									break;
							}
							g.fillArc(xPos, AppConfig.getBodyTop() + offsetY, 2 * (radius - offsetY), 2 * (radius - offsetY), startAngle - 270, drawAngles[dataIdx]);
							angleSum += drawAngles[dataIdx];
						}
						g.setColor(0xffffff);
						// The legend is a two-row table. The first half of the labels uses the
						// four red shades and the second half the four green shades. The colour
						// table passed with it is all zeros.
						Widget[][] labels = new Widget[2][categoryData.length / 2];
						int[][] colorData = new int[2][categoryData.length / 2];
						for (dataIdx = 0; dataIdx < categoryData.length; ++dataIdx)
						{
							if (dataIdx < categoryData.length / 2)
							{
								labels[0][dataIdx] = new LabelItem2();
								labels[0][dataIdx].setText(categoryData[dataIdx]);
								labels[0][dataIdx].selected = true;
								switch (dataIdx)
								{
									case 0:
										labels[0][dataIdx].color = 0xff0000;
										break;
									case 1:
										labels[0][dataIdx].color = 0xbe0404;
										break;
									case 2:
										labels[0][dataIdx].color = 0x850202;
										break;
									case 3:
										labels[0][dataIdx].color = 0x470303;
										break;
									default:
										break;
								}
							}
							else
							{
								labels[1][dataIdx - categoryData.length / 2] = new LabelItem2();
								labels[1][dataIdx - categoryData.length / 2].setText(categoryData[dataIdx]);
								labels[1][dataIdx - categoryData.length / 2].selected = true;
								switch (dataIdx - categoryData.length / 2)
								{
									case 0:
										labels[1][dataIdx - categoryData.length / 2].color = 0x0cff00;
										break;
									case 1:
										labels[1][dataIdx - categoryData.length / 2].color = 0x0cba03;
										break;
									case 2:
										labels[1][dataIdx - categoryData.length / 2].color = 0x088402;
										break;
									case 3:
										labels[1][dataIdx - categoryData.length / 2].color = 0x055301;
										break;
									default:
										break;
								}
							}
						}
						drawBarChart(g , labels , colorData , 0xff0000 , AppConfig.screenWidth - 4 , (AppConfig.lineHeight + 1) << 1 , 2 , AppConfig.getBodyBottom() - ((AppConfig.lineHeight + 1) << 1) - offsetY , true , false);
						g.setColor(0xffffff);
						// Its base lies above the tip, so the arrow points down. The bar view
						// draws the same shape pointing up.
						drawScrollArrow(g, AppConfig.screenWidth - 20, radius * 2, 17, 8, 8, 8, false);
					}
					return;
				}
				else
				if (HexinMidlet.GetUI().barMode && this.fitsScreen)
				{
					String[][] cells = this.cells;
					int posY, offsetY;
					String title;
					int chartWidth, chartHeight, sx, sy, barHeight, numRows, numCols;
					int startX = 5;
					startY = AppConfig.lineHeight + 1 + 5;
					title = "逐笔成交成交量统计";
					g.setColor(0xffffff);
					g.drawString(title, startX, startY, Graphics.LEFT | Graphics.TOP);
					drawScrollArrow(g, AppConfig.screenWidth - 20, startY, 17, 8, 8, 8, true);
					numRows = cells.length;
					numCols = cells[0].length;
					chartWidth = AppConfig.screenWidth - 10 - AppConfig.barWidth - 1;
					chartHeight = AppConfig.screenHeight - (AppConfig.lineHeight + 1) - 20 - AppConfig.footerOffset;
					sx = startX + AppConfig.barWidth + 1;
					sy = startY + 20 + 5;
					// Eight boxes, each lineHeight + 2 high, the same height drawBarChart gives
					// each row. The red outline therefore spans eight table rows.
					barHeight = (8 * (AppConfig.lineHeight + 2));
					offsetY = barHeight / 2;
					g.setColor(0xff0000);
					g.drawRect(startX, sy, AppConfig.barWidth + 1, barHeight);
					g.setColor(0xffffff);
					// Two vertical captions drawn one character per line, centred near one quarter
					// and three quarters of the outline height.
					posY = sy + (barHeight / 4);
					g.drawString("主", startX, posY - 2 * (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					g.drawString("动", startX, posY - (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					g.drawString("买", startX, posY, Graphics.LEFT | Graphics.TOP);
					g.drawString("入", startX, posY + (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					posY = posY + offsetY;
					g.drawString("主", startX, posY - 2 * (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					g.drawString("动", startX, posY - (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					g.drawString("卖", startX, posY, Graphics.LEFT | Graphics.TOP);
					g.drawString("出", startX, posY + (AppConfig.lineHeight), Graphics.LEFT | Graphics.TOP);
					g.setColor(0xff0000);
					// Column 0 of the data is dropped. Column 1 labels are selected and given a
					// per-row shade; later columns are plain. drawBarChart reads cellColors at the
					// label's own index, which is one column left of the cell it labels.
					Widget[][] labels = new Widget[numRows][numCols - 1];
					for (int i = 0; i < numRows; ++i)
						for (int j = 1; j < numCols; ++j)
						{
							if (j == 1)
							{
								labels[i][j - 1] = new LabelItem2();
								labels[i][j - 1].setText(cells[i][j]);
								labels[i][j - 1].selected = true;
								switch (i)
								{
									case 0:
										labels[i][j - 1].color = 0xff0000;
										break;
									case 1:
										labels[i][j - 1].color = 0xbe0404;
										break;
									case 2:
										labels[i][j - 1].color = 0x850202;
										break;
									case 3:
										labels[i][j - 1].color = 0x470303;
										break;
									case 4:
										labels[i][j - 1].color = 0x0cff00;
										break;
									case 5:
										labels[i][j - 1].color = 0x0cba03;
										break;
									case 6:
										labels[i][j - 1].color = 0x088402;
										break;
									case 7:
										labels[i][j - 1].color = 0x055301;
										break;
									default:
										break;
								}
							}
							else
							{
								labels[i][j - 1] = new LabelItem2();
								labels[i][j - 1].setText(cells[i][j]);
								labels[i][j - 1].selected = false;
							}
						}
					drawBarChart(g, labels, this.cellColors, 0xff0000, chartWidth, chartHeight, sx, sy, true, false);
					return;
				}
			}
			int origColor = g.getColor();
			// One line slot per lineSpacing + 1 pixels, less the header line when showGrid is set
			// and less one more slot for titles.
			this.rowsPerPage = (bottom - (showGrid ? this.lineSpacing + 1 : 0) - top) / (this.lineSpacing + 1);
			if(this.hasTitles)
				--this.rowsPerPage;

			if ((this.rowCount == 0) || (this.columnCount == 0))
				return;
			// Heights are maxed into the existing array, which only layoutCells resets to zeros.
			// When headerRow is set, each row first restarts from its column-0 line count.
			this.updateRowHeights(0 , 1);
			if (showGrid && this.placeholder != null && this.placeholder.length() != 0)
			{
				startY += this.lineSpacing + 1;
				listBottom -= this.lineSpacing + 1;
			}
			// Scrolls up if the cursor has moved above topRow. Scrolling down is done by the key
			// handlers.
			int firstRow = this.clampTopRow();
			if(this.headerRow && (this.scrollColumn == 0))
				++(this.scrollColumn);
			int firstColumn = this.scrollColumn;
			// count the columns that fit after the frozen first column
			int effectiveTableWidth = 0;
			this.visibleColumnCount = 0;
			// Counts the columns that fit. Each column costs its width plus a 10-pixel gap.
			// Example: width 176 and frozen column 40 gives 50; a 60-pixel column gives 120; the
			// next 60-pixel column stops the count because 120 > 116.
			if((this.headerRow))
				effectiveTableWidth += this.columnWidths[0] + 10;
			for (int colIdx = this.scrollColumn; colIdx < this.columnCount; ++colIdx)
			{
				if (!this.headerRow || 0 != colIdx)
				{
					if ((effectiveTableWidth > (this.getWidth() - this.columnWidths[colIdx])) && this.wrapEnabled)
						break;
					effectiveTableWidth += this.columnWidths[colIdx] + 10;
					++(this.visibleColumnCount);
				}
			}
			int cellTop = startY + 1;
			this.contentTop = cellTop;
			int labelX = left + 2;
			int rowEndIndex = Math.min(this.rowCount , firstRow + this.rowsPerPage);
			int colLimit = Math.min(this.columnCount, firstColumn + this.visibleColumnCount);
			// Recomputed for only the visible columns, so hidden wide cells do not make rows
			// taller.
			updateRowHeights(firstColumn, colLimit);
			if (this.hasTitles && this.titles != null)
			{
				g.setColor(0xffffff);
				for (int colIdx = 0; colIdx < colLimit; ++colIdx)
				{
					String title = this.titles[colIdx];
					if (this.headerRow && colIdx == 0)
					{
						g.drawString(title, labelX, cellTop , Graphics.TOP | Graphics.LEFT);
					}
					else if (colIdx < this.scrollColumn)
					{
						// Skipping here also skips the labelX advance, so columns scrolled out
						// take no space.
						continue;
					}
					else if(colIdx == 0)
					{
						g.drawString(title, labelX, cellTop , Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						// arrow showing that columns are scrolled out on the left
						if ((colIdx == this.scrollColumn) && (this.scrollColumn > 1))
						{
							int arrowX = this.columnWidths[0] + 2;
							g.fillTriangle(arrowX, cellTop + this.lineSpacing / 2 , arrowX + 5, cellTop + this.lineSpacing / 2 - 5, arrowX + 5, cellTop + this.lineSpacing / 2 + 5);
						}
						// arrow showing that more columns follow on the right
						if ( colIdx == colLimit - 1 && colLimit < this.columnCount)
						{
							int arrowX = this.getWidth() - reservedWidth - 2;
							g.fillTriangle(arrowX, cellTop + this.lineSpacing / 2 , arrowX - 5, cellTop + this.lineSpacing / 2 - 5, arrowX - 5, cellTop + this.lineSpacing / 2 + 5);
						}
						if (colIdx == colLimit - 1)
						{
							// Marker arrow beside the last visible title. A positive arrowRow
							// draws a triangle pointing up with its stem below; a negative one
							// points down with its stem above.
							if (colIdx == Math.abs(this.arrowRow) - 1)
							{
								int arrowX = this.getWidth() - reservedWidth - 2;
								arrowX -= 12;
								int direction = 1;
								if (this.arrowRow < 0)
									direction = -1;
								int baseY = cellTop + ((direction < 0) ? (this.lineSpacing - 3) : 3);
								g.fillTriangle(arrowX, baseY, arrowX + 5, baseY + (direction * 5), arrowX - 5, baseY + (direction * 5));
								g.fillRect(arrowX - 2, (direction < 0) ? (baseY + (direction * 5) - 4) : baseY + (direction * 5), 4, 4);
								g.drawString(title, this.getWidth() - reservedWidth - 4 - 15, cellTop , Graphics.TOP | Graphics.RIGHT);
							}
							else
							{
								g.drawString(title, this.getWidth() - reservedWidth - 4 - 8, cellTop , Graphics.TOP | Graphics.RIGHT);
							}
						}
						else
						{
							// Centres a middle title in its share of the free width. Example:
							// width 176, labelX 52, two 40-pixel columns up to colLimit 3. Then
							// restWidth is 80, free width 44, margin 44 / 3 = 14, and the centre
							// is 52 + 27 = 79.
							int restWidth = 0;
							int len;
							for (len = colIdx; len < colLimit ; ++len)
							   restWidth += this.columnWidths[len];
							int availableWidth = this.getWidth() - reservedWidth - labelX - restWidth;
							int marginSize = availableWidth / len ;
							if (colIdx == Math.abs(this.arrowRow) - 1)
							{
								int arrowX = labelX + this.columnWidths[colIdx];
								int direction = 1;
								if (this.arrowRow < 0)
									direction = -1;
								int baseY = cellTop + ((direction < 0) ? (this.lineSpacing - 3) : 3);
								g.fillTriangle(arrowX, baseY, arrowX + 5, baseY + (direction * 5), arrowX - 5, baseY + (direction * 5));
								g.fillRect(arrowX - 2, (direction < 0) ? (baseY + (direction * 5) - 4) : baseY + (direction * 5), 4, 4);
								g.drawString(title, arrowX - g.getFont().stringWidth(title) - 8, cellTop , Graphics.TOP | Graphics.LEFT);
							}
							else
							{
								g.drawString(title, labelX + ((this.columnWidths[colIdx] + marginSize) / 2) , cellTop , Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
					labelX += this.columnWidths[colIdx] + 10;
					if (labelX > this.getWidth() - reservedWidth)
						break;
				}
				cellTop += this.lineSpacing;
			}
			else
			{
				String indicatorText = null;
				// Without titles, a three-column table shows "<<" when columns are hidden on the
				// left and ">>" when fewer than three are visible. ">>" wins when both apply.
				if (this.columnCount == 3 && (firstColumn > 1 || colLimit <= 2))
				{
					if (firstColumn > 1)
						indicatorText = "<<";
					if (colLimit <= 2)
						indicatorText = ">>";
				}
				
				if (indicatorText != null)
				{
					MainCanvas.paintStatusBar(g , this.placeholder);
					g.setColor(0xffffff);
					g.drawString(indicatorText, right - 2, startY - 1, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
			for(int rowIdx = firstRow ; rowIdx < rowEndIndex ; ++rowIdx)
			{
				this.rowWrapped[rowIdx] = (this.rowHeights[rowIdx] > 1);
				++cellTop;
				labelX = left + 2;
				// row cursor
				if((rowIdx == this.selectedRow) && !this.pageMode)
				{
					if (!this.inverted)
					{
						g.setColor(AppConfig.theme.getListTextFontColor());
						g.fillRect(left + 2, cellTop , right - 2 , this.rowHeights[rowIdx] * (this.lineSpacing + 1));
					}
					else
					{
						g.setColor(0x000000);
						g.drawRect(left + 2, cellTop, right - 4 , this.rowHeights[rowIdx] * (this.lineSpacing + 1));
					}
				}
				
				for(int colIdx = 0 ; colIdx < colLimit ; ++colIdx)
				{
					String text = this.cells[rowIdx][colIdx];
					// Normal mode uses each cell's stored colour. Inverted mode uses a fixed
					// accent colour for the cursor row and black for the rest.
					if (!this.inverted)
						g.setColor(this.cellColors[rowIdx][colIdx]);
					else if ((rowIdx == this.selectedRow) && !this.pageMode)
						g.setColor(0xfa682d);
					else
						g.setColor(0x000000);
					if (this.headerRow && colIdx == 0)
					{
						// The frozen column is always drawn at the left, whatever scrollColumn is.
						doPaint(g, text, labelX, cellTop, this.columnWidths[colIdx], this.rowHeights[rowIdx], bottom, Graphics.TOP | Graphics.LEFT, this.wrapEnabled);
					}
					else
					{
						if (colIdx < firstColumn)
							continue;
						if (colIdx == 0)
						{
							doPaint(g, text, labelX, cellTop, this.columnWidths[colIdx], this.rowHeights[rowIdx], bottom, Graphics.TOP | Graphics.LEFT, this.wrapEnabled);
						}
						else if (colIdx == colLimit - 1)
						{
							// The last visible column is right-aligned 4 pixels from the right
							// edge. Middle columns are centred the same way as their titles.
							doPaint(g, text, right - 4, cellTop, this.columnWidths[colIdx], this.rowHeights[rowIdx], bottom, Graphics.TOP | Graphics.RIGHT, this.wrapEnabled);
						}
						else
						{
							int restWidth = 0;
							int len;
							for (len = colIdx; len < colLimit ; ++len)
								restWidth += this.columnWidths[len];
							int marginSize = (right - labelX - restWidth) / len;
							doPaint(g, text, labelX + (this.columnWidths[colIdx] + marginSize) / 2, cellTop, this.columnWidths[colIdx], this.rowHeights[rowIdx], bottom, Graphics.TOP | Graphics.HCENTER, this.wrapEnabled);
						}
					}
					labelX += this.columnWidths[colIdx] + 10;
					if (labelX > right)
						break;
				}//end column-wise for loop
				// Stops before a row whose first two lines would pass the bottom. After this check
				// the row advances by lineSpacing times its height, plus the one pixel added at
				// the top of each pass.
				if ((cellTop + this.lineSpacing + this.lineSpacing) > (startY + listBottom))
					break;
				cellTop += this.lineSpacing * this.rowHeights[rowIdx];
			}
			g.setColor(origColor);
			if ((this.scrollBar != null) && (this.scrollBarVisible))
			{
				this.scrollBar.paint(g);
			}
		}
		catch (Exception err)
		{
		}
	}

	// draws a cell text, wrapped over several lines when it is wider than the column
	private static void doPaint(Graphics g , String label , int labelX , int cellTop , int cellWidth , int lineCount , int end , int anchor , boolean wrap)
	{
		// A null cell is shown as "--".
		if (label == null)
			label = "--";
		Font font  = AppConfig.getFont();
		String[] temp = new String[lineCount];
		StringBuffer tmpBuf = new StringBuffer("");
		// Wraps with the same greedy rule as layoutCells. A line whose bottom would pass end is
		// not drawn, but cellTop still moves down past it. lineCount is the row height, at least
		// this cell's own count, and it sizes the temp array.
		if (wrap && (lineCount > 1) && (font.stringWidth(label) > cellWidth))
		{
			int j = 0;
			for (int k = 0; k < label.length(); k++)
			{
				if (font.stringWidth(new StringBuffer().append(label.charAt(k)).append(tmpBuf.toString()).toString()) <= cellWidth)
				{
					tmpBuf.append(label.charAt(k));
				}
				else
				{
					temp[j] = tmpBuf.toString();
					tmpBuf.delete(0, tmpBuf.length());
					tmpBuf.append(label.charAt(k));
					if (cellTop + g.getFont().getHeight() <= end)
						g.drawString(temp[j], labelX, cellTop , anchor);
					cellTop += font.getHeight();
					j++;
				}
			}
			String rest = tmpBuf.toString();
			if (cellTop + g.getFont().getHeight() <= end)
				g.drawString(rest, labelX, cellTop , anchor);
			return;
		}
		if (cellTop + g.getFont().getHeight() <= end)
			g.drawString(label, labelX, cellTop , anchor);
	}

	private int clampTopRow()
	{
		int adjust = 0;
		try
		{
			// Moves topRow up by one row, or by a page in page mode, never below 0. Otherwise the
			// cursor is clamped to the last row.
			if (this.selectedRow < this.topRow)
			{
				if(this.pageMode)
					this.topRow -= this.rowsPerPage;
				else
					--(this.topRow);
				
				if(this.topRow < 0)
					this.topRow = 0;
				return this.topRow;
			}
			if ((cells != null) && (this.selectedRow >= cells.length))
				this.selectedRow = cells.length - 1;
		}
		catch(Exception err)
		{
			HexinMidlet.GetUI().showDialog("ListCtrlGF-" + adjust, err.toString());
		}
		return this.topRow;
	}

	public final int getSelectedRow()
	{
		// Returns -1 for an empty list.
		if (rowCount > 0)
			return this.selectedRow;
		return -1;
	}
	
	public final boolean canScroll()
	{
		// In grid mode, scrolling is possible when there are more items than cells on screen.
		if (this.gridMode)
			return (this.rowCount > this.gridCellCount) ? true : false;
		// List mode can scroll when the UI reports it can scroll up or down, or when the cursor is
		// not on the first or last page.
		boolean atTop = (HexinMidlet.GetUI() != null) && ((HexinMidlet.GetUI().canScrollUp() || (this.getSelectedPage() > 0)));
		if (atTop)
			return true;
		boolean atBottom = (HexinMidlet.GetUI() != null) && ((HexinMidlet.GetUI().canScrollDown() || ((this.getSelectedPage() + 1 < this.getPageCount()) && (this.getSelectedPage() >= 0))));

		return atBottom;
	}

	protected final void pageUp()
	{
		// Walks back from the cursor adding row heights until they exceed a page. That row becomes
		// the new top and cursor. Example: 5 lines per page, one-line rows, cursor 10: the sum
		// reaches 6 at row 5, so both become 5.
		if (this.topRow > 0)
		{
			int cumulativeHeight = 0;
			int rwIndex = this.selectedRow;
			for ( ; rwIndex >= 0; --rwIndex)
			{
				cumulativeHeight += this.rowHeights[rwIndex];
				if (cumulativeHeight > this.rowsPerPage)
				{
					this.selectedRow = rwIndex;
					break;
				}
				this.selectedRow = rwIndex;
			}
			this.topRow = this.selectedRow;
			if(this.topRow < 0)
				this.topRow = 0;
			if (this.selectedRow < 0)
				this.selectedRow = 0;
		}
		else
		{
			// At the top, the UI is asked to scroll. If it cannot and the bar view is on, bar and
			// pie swap, and the selection is not saved.
			if(!HexinMidlet.GetUI().scrollUp() && HexinMidlet.GetUI().barMode)
			{
				HexinMidlet.GetUI().pieMode = !HexinMidlet.GetUI().pieMode;
				HexinMidlet.GetUI().barMode = !HexinMidlet.GetUI().barMode;
				return;
			}
		}
		listSavedSelectedRow = this.selectedRow;
	}

	protected final void pageDown()
	{
		int cumulativeHeight = 0;
		// From the pie view, page down switches to the bar view. From a bar view that fits the
		// screen, it switches back.
		if (HexinMidlet.GetUI().pieMode)
		{
			HexinMidlet.GetUI().pieMode = !HexinMidlet.GetUI().pieMode;
			HexinMidlet.GetUI().barMode = !HexinMidlet.GetUI().barMode;
			return;
		}
		if (HexinMidlet.GetUI().barMode && this.fitsScreen)
		{
			HexinMidlet.GetUI().pieMode = !HexinMidlet.GetUI().pieMode;
			HexinMidlet.GetUI().barMode = !HexinMidlet.GetUI().barMode;
			return;
		}
////
		int rwIndex = this.selectedRow;
		// Finds the first row past the current page, or rowCount when the rest already fits.
		for (int index = this.topRow ; index < this.rowCount; ++index)
		{
			cumulativeHeight += this.rowHeights[index];
			if (cumulativeHeight > this.rowsPerPage)
			{
				rwIndex = index;
				break;
			}
			rwIndex = index + 1;
		}
		if (rwIndex <= this.rowCount - 1)
		{
			cumulativeHeight = 0;
			for (int index = rwIndex; index < this.rowCount; ++index)
				cumulativeHeight += this.rowHeights[index];
			// too few rows left: align the last page to the end of the list
			if (cumulativeHeight < this.rowsPerPage)
			{
				cumulativeHeight = 0;
				// Counts back from the end so the last page ends on the last row. Example: 12
				// one-line rows, 5 per page, topRow 5: the forward pass gives 10, only 2 rows
				// remain, and the backward pass gives 7.
				for (int index = this.rowCount - 1; index > 0; --index)
				{
					cumulativeHeight += this.rowHeights[index];
					if (cumulativeHeight > this.rowsPerPage)
					{
						rwIndex = index + 1;
						break;
					}
					rwIndex = index;
				}
			}
		}
////
		if (rwIndex >= this.rowCount)
		{
			// With no further page, the UI is asked to scroll down. Only if it does is the list
			// reset to its first row.
			rwIndex = this.selectedRow;
			if (HexinMidlet.GetUI().scrollDown())
				this.selectedRow = this.topRow = 0;
		}
		else
		{
			this.topRow = this.selectedRow = rwIndex;
			listSavedSelectedRow = this.selectedRow;
		}
	}
	protected final int getRowHeight(int row) {return this.rowHeights[row];}

	public boolean onKey(int keyCode)
	{
		// Grid mode uses its own key handling. In a bar view that fits the screen, the down key is
		// consumed with no effect.
		if (this.gridMode)
			return handleGridKey(keyCode);
		if (HexinMidlet.GetUI().barMode && keyCode == AppConfig.keyDown && this.fitsScreen)
			return true;
		if (keyCode == AppConfig.keyUp)
		{
			if(this.pageMode)
			{
				this.pageUp();
			}
			else
			{
				if(this.selectedRow > 0)
					--(this.selectedRow);
				else
					if(!HexinMidlet.GetUI().scrollUp())
					{
						// wrap around to the last page
						int cumulativeHeight = 0;
						// Wraps to the last row and sets topRow just after the row where the
						// running height first passes a page. Example: 12 one-line rows with 5 per
						// page gives topRow 7. If every row fits, topRow is left unchanged.
						int rwIndex = this.rowCount - 1;
						for ( ; rwIndex >= 0; --rwIndex)
						{
							cumulativeHeight += this.rowHeights[rwIndex];
							if (cumulativeHeight > this.rowsPerPage)
							{
								this.topRow = rwIndex + 1;
								break;
							}
						}
						this.selectedRow = this.rowCount - 1;
					}
			}
			if ((this.scrollBar != null) && (this.scrollBarVisible))
			{
				this.scrollBar.update(this.topRow , this.rowCount , this.rowsPerPage);
				this.scrollBar.update(sumCellLines(0, this.topRow, 0) , sumCellLines(0, this.rowCount, 0) , this.rowsPerPage);
			}
			HexinMidlet.GetUI().repaint();
		}
		else
			if (keyCode == AppConfig.keyDown)
			{
				if(this.pageMode)
				{
					this.pageDown();
				}
				else
				{
					int lineHeight = 0;
					if (this.selectedRow < this.rowCount - 1)
					{
						++(this.selectedRow);
						// If the rows from topRow to the new cursor no longer fit, topRow becomes
						// the smallest index from which the cursor still fits. Example: top 0, 5
						// lines, cursor 5 gives top 1.
						int row = this.topRow;
						for ( ; row <= this.selectedRow; ++row)
						{
							lineHeight += this.rowHeights[row];
							if (lineHeight > this.rowsPerPage)
							{
								lineHeight = 0;
								int startLine = this.topRow;
								this.topRow = this.selectedRow;
								for (int n = this.selectedRow; n >= startLine; --n)
								{
									lineHeight += this.rowHeights[n];
									if ((lineHeight <= this.rowsPerPage))
										this.topRow = n;
								}
								break;
							}
						}
					}
					else
					{
						// From the last row the UI is asked to scroll down, and the list returns
						// to the top whatever the answer.
						HexinMidlet.GetUI().scrollDown();
						this.selectedRow = 0;
						this.topRow = 0;
					}
				}
				if ((this.scrollBar != null) && (this.scrollBarVisible))
				{
					this.scrollBar.update(this.topRow , this.rowCount , this.rowsPerPage);
					this.scrollBar.update(sumCellLines(0, this.topRow, 0) , sumCellLines(0, this.rowCount, 0) , this.rowsPerPage);
				}
				HexinMidlet.GetUI().repaint();
			}
			else
			{
				if(keyCode == AppConfig.keyFire)
				{
					if(this.selectedRow < this.rowCount)
						HexinMidlet.GetUI().handleItemKey((short)this.selectedRow);
				}
				else
					if(keyCode == AppConfig.keyLeft)
					{
						// Column scrolling works only with a frozen header column. Right stops
						// once the last column is already visible.
						if(this.scrollColumn > 1 && this.headerRow)
							--(this.scrollColumn);
						HexinMidlet.GetUI().repaint();
					}
					else
						if(keyCode == AppConfig.keyRight)
						{
							if(this.scrollColumn < (this.columnCount - 1) && this.headerRow)
							{
								if ((this.scrollColumn + this.visibleColumnCount) < this.columnCount)
									++(this.scrollColumn);
							}
							HexinMidlet.GetUI().repaint();
						}
						else
							if(keyCode == AppConfig.keyPageDown)
							{
								this.pageDown();
								HexinMidlet.GetUI().repaint();
							}
							else
								if(keyCode == AppConfig.keyPageUp)
								{
									this.pageUp();
									HexinMidlet.GetUI().repaint();
								}
								else
								{
									// digit keys 1-9 pick a row directly
									if ((keyCode > '0') && (keyCode <= '9'))
									{
										// In MIDP, KEY_NUM0 is the code of '0', so key '1' selects
										// row 0. With number keys disabled, the key is still
										// consumed.
										int index = (keyCode - Canvas.KEY_NUM0) - 1;
										if ((this.numberKeysEnabled) && index < this.rowCount)
										{
											this.selectedRow = index;
											HexinMidlet.GetUI().handleItemKey((short)index);
										}
									}
									else
										return false;
								}
			}
		// Reached by every handled key except the page-up path that swaps chart views. Keys not
		// handled return false before this point.
		listSavedSelectedRow = this.selectedRow;
		return true;
	}
	public final int getRowCount() {return this.rowCount;}
	public final int getTopRow() {return this.topRow;}
	public final void setTopRow(int top)
	{
		// Accepted only between 0 and the total less one page. A single-column table counts
		// wrapped lines; wider tables count rows. Values outside the range are ignored.
		int total = this.rowCount;
		if (this.columnCount == 1)
		{
			total = 0;
			for (int n = 0; n < this.cellLineCounts.length; ++n)
				total += this.cellLineCounts[n][0];
		}
		int maxTop = (total > this.rowsPerPage) ? total - this.rowsPerPage : 0;
		if ((top >= 0) && (top <= maxTop))
			this.topRow = top;
	}
	public final synchronized void clear(boolean resetAll)
	{
		// Drops the model but keeps the layout arrays until the next layoutCells. resetAll also
		// moves the cursor and topRow back to 0.
		if(resetAll)
		{
			this.selectedRow = 0;
			if(this.columnCount < this.scrollColumn && this.headerRow && (this.scrollColumn == 0))
				this.scrollColumn = 0;
			this.topRow = 0;
		}
		this.cells = null;
		this.cellColors = null;
		this.titles = null;
		this.rowCount = 0;
		this.columnCount = 0;
	}

	protected final void initGrid(boolean isRecycled, MainCanvas canvas)
	{
		this.gridMode = true;
		// Asks the canvas for every icon that is not loaded yet. Layout uses the first icon, or
		// the default image until that icon arrives.
		if ((this.imageIds != null) && (this.imageIds.length > 0))
		{
			IntList list = new IntList();
			Image img = null;
			for(int i = 0 ; i < this.imageIds.length ; i++)
			{
				img = MainCanvas.loadImage(this.imageIds[i]);
				if (null == img)
					list.push(this.imageIds[i]);
			}
			if(list.size() > 0)
				canvas.requestImages(list);
		}
		
		int iconCount = 0;
		if ((this.imageIds != null) && (this.imageIds.length > 0))
			iconCount = this.imageIds.length;
		Image firstIcon = MainCanvas.loadImage(iconCount > 0 ? this.imageIds[0] : -1);
		if (firstIcon == null)
			firstIcon = MainCanvas.loadImage(-1);	// 图标未到时按缺省图标排布
		int iconWidth  = firstIcon.getWidth();
		int iconHeight = firstIcon.getHeight();
		int iconSpan = iconHeight + AppConfig.lineHeight;
		int rows = 0;
		// In portrait, rows is how many icon-plus-label heights fit. Four or fewer icons use 2 by
		// 2; more than nine with room for four rows use 3 by 4; otherwise 3 columns with at most 3
		// rows. Landscape measures icon widths across and uses 4 by 3 for large sets.
		if(AppConfig.screenWidth < AppConfig.screenHeight)
		{
			rows = (this.bottom - this.top - AppConfig.lineHeight - 2) / iconSpan;
			if (iconCount <= 4)
			{
				this.gridColumns = 2;
				this.gridRows = 2;
			}
			else if ((iconCount > 9) && (rows >= 4))
			{
				this.gridColumns = 3;
				this.gridRows = 4;
			}
			else
			{
				if (rows < 3)
				{
					this.gridColumns = 3;
					this.gridRows = rows;
				}
				else
				{
					this.gridColumns = 3;
					this.gridRows = 3;
				}
			}
		}
		else
		{
			iconSpan = iconWidth;
			rows = (this.right - this.left) / iconSpan;
			if (iconCount <= 4)
			{
				this.gridColumns = 2;
				this.gridRows = 2;
			}
			else if ((iconCount > 9) && (rows >= 4))
			{
				this.gridColumns = 4;
				this.gridRows = 3;
			}
			else
			{
				if (rows < 3)
				{
					this.gridColumns = 3;
					this.gridRows = rows;
				}
				else
				{
					this.gridColumns = 3;
					this.gridRows = 3;
				}
			}
		}
		
		this.gridCellCount = this.gridColumns * this.gridRows;
		this.selectedRow = 0;
		this.gridStartIndex = 0;
		this.gridStartOffset = 0;
		this.cellsLaidOut = false;
		this.gridPage = 0;
		this.cellWidth = (this.right - this.left) / this.gridColumns;
		this.cellHeight = (this.bottom - this.top) / this.gridRows;
		// Scroll range for the bar: rows plus one for each extra grid row needed. Example: a 3 by
		// 3 grid, 14 icons and rows 4: j goes 9, 12, 15, giving 6.
		this.gridScrollCount = rows;
		int j = this.gridCellCount;
		for (int iconTotal = iconCount; j < iconTotal; ++(this.gridScrollCount))
		{
			j += this.gridColumns;
		}
		// The scroll bar appears, and its width is reserved, only when some icons fall outside the
		// first screen.
		if ((this.imageIds != null) && (this.imageIds.length > (this.gridRows * this.gridColumns)))
		{
			if (this.scrollBar == null)
			{
				int[] bounds = {this.right - (AppConfig.scrollBarWidth + 2), this.top + (AppConfig.lineHeight + 1), AppConfig.scrollBarWidth + 2, this.bottom - this.top - 2 - (AppConfig.lineHeight + 1)};
				this.scrollBar = new ScrollBar(1, bounds, this.gridScrollCount , this.gridColumns);
			}
			else
			{
				this.scrollBar.update(this.topRow , this.gridScrollCount , this.gridColumns);
			}
			this.scrollBarVisible = true;
			reservedWidth = AppConfig.scrollBarWidth + 5;
			return;
		}
		this.scrollBarVisible = false;
		reservedWidth = 0;
	}
	
	/**
	 * The last character handleChar saw. It starts at 0xffff.
	 */
	private static char lastKey = 0xffff;
	
	protected final boolean handleGridKey(int keyCode)
	{
		// Up and down move a whole grid row; left and right move one item. Up from the first row
		// and left or right at either end are consumed with no change. Only up and down update the
		// scroll bar.
		if (MainCanvas.useSharedRow)
			this.selectedRow = ListControl.sharedRow;
		
		if (keyCode == AppConfig.keyUp)
		{
			if (this.selectedRow < this.gridColumns)
				return true;
			this.selectedRow -= this.gridColumns;
			this.gridPage = computePageStart();
			if ((this.scrollBar != null) && (this.scrollBarVisible))
			{
				this.scrollBar.update(this.gridPage , this.gridScrollCount , this.gridColumns);
			}
		}
		else if (keyCode == AppConfig.keyDown)
		{
			this.selectedRow += this.gridColumns;
			if (this.selectedRow >= this.rowCount)
				this.selectedRow = this.rowCount - 1;
			this.gridPage = computePageStart();
			if ((this.scrollBar != null) && (this.scrollBarVisible))
			{
				this.scrollBar.update(this.gridPage , this.gridScrollCount , this.gridColumns);
			}
		}
		else if (keyCode == AppConfig.keyLeft)
		{
			if (this.selectedRow <= 0)
				return true;
			this.selectedRow -= 1;
			this.gridPage = computePageStart();
		}
		else if (keyCode == AppConfig.keyRight)
		{
			if(this.selectedRow >= this.rowCount - 1)
				return true;
			this.selectedRow += 1;
			this.gridPage = computePageStart();
		}
		else if (keyCode == AppConfig.keyFire)
		{
			if (this.selectedRow >= 0 && this.selectedRow < this.rowCount)
				HexinMidlet.GetUI().handleItemKey((short)this.selectedRow);
		}
		else
		{
			return false;
		}
		listSavedSelectedRow = this.selectedRow;
		if (MainCanvas.useSharedRow)
			ListControl.sharedRow = this.selectedRow;
		HexinMidlet.GetUI().repaint();
		return true;
	}
	
	protected static int listSavedSelectedRow = 0;

	// first grid row to show so that the selected cell stays visible
	private int computePageStart()
	{
		// Example: 3 columns, 3 rows, item 13: 14 items up to it need 5 grid rows, so 5 - 3 = 2 is
		// the first row shown, starting at item 6.
		int pageStartIndex = 0;
		int lastVisibleIndex = this.selectedRow + 1;
		int rem = lastVisibleIndex % this.gridColumns;
		int requestedPage = (rem != 0 ? 1 : 0) + (lastVisibleIndex / this.gridColumns);
		if ((pageStartIndex = (requestedPage - this.gridRows)) < 0)
			pageStartIndex = 0;
		return pageStartIndex;
	}
	
	
	public final boolean handleChar(char c)
	{
		// Pressing the same character twice in a row restores the saved selection. A new character
		// is remembered and the saved row goes back to 0.
		if (c == ListControl.lastKey)
		{
			this.selectedRow = ListControl.listSavedSelectedRow;
			return true;
		}
		ListControl.lastKey = c;
		ListControl.listSavedSelectedRow = 0;
		return false;
	}

	private boolean updateRowHeights(int startCol, int endCol)
	{
		// Returns true when any row spans more than one line.
		boolean anyWrapped = false;
		if ((this.rowHeights == null) || (this.cellLineCounts == null))
			return anyWrapped;
		for (int rowIndex = 0; rowIndex < this.rowCount; ++rowIndex)
		{
			if (this.headerRow)
				this.rowHeights[rowIndex] = Math.max(this.cellLineCounts[rowIndex][0] , 1);
			for (int colIdx = startCol; colIdx < endCol; ++colIdx)
				this.rowHeights[rowIndex] = Math.max( this.cellLineCounts[rowIndex][colIdx] , this.rowHeights[rowIndex]);
			if ((this.rowHeights[rowIndex] > 1))
				anyWrapped = true;
		}
		return anyWrapped;
	}
	
	private static int drawScrollArrow(Graphics g, int tipX, int tipY, int lineHeight, int ssWidth, int height, int inputFieldWidth, boolean up)
	{
		// A triangle 16 pixels wide and 8 tall with its tip at the given point, plus an 8 by 8
		// stem on its base side. The other size parameters have no effect, and it always returns
		// 0.
		int halfWidth = 8;
		int baseLeftX = tipX - halfWidth;
		int triangleBaseY = 0;
		int rectWidth = 8;
		int rectHeight = 8;
		int rectY = 0;
		int baseRightX = tipX + halfWidth;
		int rectX = tipX - (rectWidth / 2);
		
		if (up)
			triangleBaseY = tipY + halfWidth;
		else
			triangleBaseY = tipY - halfWidth;
			
		if(up)
			rectY = triangleBaseY;
		else
			rectY = triangleBaseY - rectWidth;
			
		g.fillTriangle(baseLeftX, triangleBaseY, tipX, tipY, baseRightX, triangleBaseY);
		g.fillRect(rectX, rectY, rectWidth, rectHeight);
		return 0;
	}

	private static int drawBarChart(Graphics g , Widget[][] dataArray , int[][] colorData , int color , 
			int horizontalWidth , int verticalHeight , int x , int y , boolean showNumbers , boolean showLines)
	{
		int boxHeight = AppConfig.lineHeight + 2;
		// Every row is lineHeight + 2 high and every column horizontalWidth / columns wide. The
		// result is 0 when a row is taller than verticalHeight divided by the row count. Example:
		// height 100 over 8 rows gives 12, so line height 12 returns 0. colorData must be at least
		// as large as dataArray.
		int rowHeightLimit = verticalHeight / dataArray.length;
		int rowCount = dataArray.length;
		int columnCount = dataArray[0].length;
		int columnWidth = horizontalWidth / columnCount;
		int tableWidth = columnCount * columnWidth;
		int tableHeight = rowCount * boxHeight;
		int i = 0;
		
		for (i = 0; i < rowCount; ++i)
		{
			g.setColor(color);
			g.drawLine(x, y + (i * boxHeight), x + tableWidth, y + (i * boxHeight));
			for (int j = 0; j < dataArray[0].length; ++j)
			{
				if (i == 0)
				{
					g.setColor(color);
					g.drawLine(x + (j * columnWidth), y, x + (j * columnWidth), y + tableHeight);
				}
				// Each label is painted 2 pixels inside its box with the colour stored at the same
				// index.
				dataArray[i][j].paint(g , x + (j * columnWidth) + 1 + 1, y + (i * boxHeight) + 1 + 1, colorData[i][j]);
			}
		}
		g.setColor(color);
		g.drawLine(x + tableWidth, y, x + tableWidth, y + tableHeight);
		g.drawLine(x, y + tableHeight, x + tableWidth, y + tableHeight);
		if (boxHeight > rowHeightLimit)
			return 0;
		else 
			return 1;
	}
	
	/**
	 * In grid mode, the background image is loaded on the first paint and reused after that.
	 */
	private boolean showBackground = true;
	private Image backgroundImage = null;
	
	protected int gridColumns = 3;
	protected int gridRows = 3;
	private int gridCellCount;
	private int cellImageHeight;
	private int gridStartIndex;
	private int gridStartOffset;
	protected boolean cellsLaidOut;
	/**
	 * First grid row on screen, set by computePageStart.
	 */
	protected int gridPage;
	protected int cellWidth;
	protected int cellHeight;

	/**
	 * Total scroll positions given to the scroll bar in grid mode.
	 */
	private int gridScrollCount = 0;

	/**
	 * Cleared by the constructor and set by initGrid. It switches paint, onKey and canScroll to
	 * the grid.
	 */
	protected boolean gridMode;

	public final void setInverted(boolean inverted)
	{
		// createColors reads this flag, so set it before setData for the default colours to match.
		this.inverted = inverted;
	}
}
