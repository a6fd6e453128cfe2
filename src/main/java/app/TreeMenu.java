/*
 * Shows a hierarchy of Element nodes as a popup list that can open nested lists to its right,
 * driven by keys or pointer presses. The constructor turns a node's children into rows, giving
 * group children their own TreeMenu, and when the node itself is not a group it lifts the children
 * of group children into its own rows. Each menu keeps a window of up to pageSize rows, topIndex
 * to bottomIndex, a selected row, expanded for showing that row's submenu and listFocused for
 * which level takes keys. drawMenu records the bounds that onPress, onRelease and contains test.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TreeMenu extends ChartBase
{
	/**
	 * The six colors are static, so all menus share them and each new menu reloads them from
	 * AppConfig.theme.
	 */
	private static int bgColor = 2111354;
	
	private static int fontColor = 0x9ddefc;
	
	private static int focusBgColor = 0x5c77c4;
	
	private static int selectedTextColor = 0xffffff;

	private static int triangleColor = 0xbbddff;
	
	private static int borderColor = 0x5c77c4;
	
	/**
	 * Capped at the item count, so a menu with no items gets pageSize 0 and bottomIndex -1.
	 */
	private int pageSize = 7;

	private int[] itemIds = null;

	private String labels[] = null;

	private TreeMenu[] subMenus = null;

	private boolean expanded = false;

	private int itemCount = 0;

	private int rootIndex = -1;

	private Element node = null;

	private int selected = 0;

	private int topIndex = 0;

	private int bottomIndex = 0;

	private BaseCanvas owner;

	private int rowHeight;

	private int menuWidth;
	
	private boolean upPressed = false;
	
	private boolean downPressed = false;
	
	/**
	 * Only a level with listFocused true highlights its selected row; up and down go to an open
	 * submenu that holds the focus.
	 */
	private boolean listFocused = true;
	
	public TreeMenu(BaseCanvas canvas, Element nodes[], int index)
	{
		// Starts at full canvas width and half the content height; drawMenu overwrites these
		// bounds with what it draws.
		super(0, 0, canvas.getWidth(), AppConfig.getContentHeight() / 2);
		owner = canvas;
		rootIndex = index;
		if (nodes != null)
		{
			node = nodes[rootIndex];
			if (nodes != null && nodes.length != 0 && rootIndex >= 0)
			{
				int subCount = 0;
				if (node.charCount() > 0)
				{
					for (int i = 0; i < node.charCount(); i++)
					{
						// A child takes one row when this node is a group or the child is not;
						// otherwise each of the child's children takes a row. Example: a non-group
						// node with a leaf child and a three-child group child gets 1 + 3 = 4
						// rows.
						if (node.isKindTwo() || !nodes[node.chars[i]].isKindTwo())
							subCount++;
						else
						subCount += nodes[node.chars[i]].charCount();
					}
					int[] idArr = new int[subCount];
					String[] labelArr = new String[subCount];
					TreeMenu[] menuArr = new TreeMenu[subCount];
					int pos = 0;
					if (node.charCount() > 0)
					{
						for (int i = 0; i < node.charCount(); i++)
						{
							if (node.isKindTwo() || !nodes[node.chars[i]].isKindTwo())
							{
								idArr[pos] = node.chars[i];
								labelArr[pos] = nodes[node.chars[i]].name;
								menuArr[pos] = null;
								if (nodes[node.chars[i]].isKindTwo())
								{
									// A direct group child always gets a submenu, left unfocused
									// until opened.
									menuArr[pos] = new TreeMenu(owner, nodes, idArr[pos]);
									menuArr[pos].listFocused = false;
								}
								pos++;
							}
							else if (nodes[node.chars[i]].isKindTwo())
							{
								// flatten the children of a group node into this menu
								Element elem = nodes[node.chars[i]];
								for (int j = 0; j < elem.charCount(); j++)
								{
									Element e = nodes[elem.chars[j]];
									idArr[pos] = elem.chars[j];
									labelArr[pos] = e.name;
									// A lifted grandchild gets a submenu only if it is a group
									// with children; otherwise its slot stays null and it acts as
									// a leaf.
									if (e.charCount() > 0 && e.isKindTwo())
									{
										menuArr[pos] = new TreeMenu(owner,
												nodes, idArr[pos]);
										menuArr[pos].listFocused = false;
									}
									pos++;
								}
							}
						}
						// Set here because setItems receives null ids and does not touch itemIds.
						itemIds = idArr;
						setItems(labelArr, null, menuArr);
						// A first row with a submenu starts expanded, showing the submenu without
						// giving it focus.
						if (subMenus != null && subMenus[selected] != null)
						expanded = true;
					}
				}
			}
			if (labels != null)
				itemCount = labels.length;
			pageSize = Math.min(itemCount, pageSize);
			topIndex = 0;
			bottomIndex = pageSize - 1;
		}
		bgColor = AppConfig.theme.getMenuBgColor();
	    fontColor = AppConfig.theme.getMenuFontColor();
	    focusBgColor = AppConfig.theme.getMenuBgFocusColor();
	    selectedTextColor = AppConfig.theme.getMenuFontFocusColor();
	    triangleColor = AppConfig.theme.getMenuTriangleColor();
	    borderColor = AppConfig.theme.getMenuBorderColor();
	}

	public final void setItems(String[] items, int[] ids, TreeMenu[] menus)
	{
		if (items != null)
			itemCount = items.length;
		else
			itemCount = 0;
		labels = items;
		subMenus = menus;
		pageSize = Math.min(itemCount, pageSize);
		bottomIndex = pageSize - 1;
	}

	/**
	 * Follows open submenus down to the deepest selected row and returns that node's index in the
	 * constructor's array.
	 */
	public final int getSelectedId()
	{
		if (subMenus != null && expanded)
			return subMenus[selected].getSelectedId();
		else
			return itemIds[selected];
	}

	public final void paint(Graphics g)
	{
		drawMenu(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g
				.getClipHeight());
	}

	/**
	 * For a submenu, y is the middle of the parent's selected row.
	 */
	private void drawMenu(Graphics g, int x, int y, int clipW, int clipH)
	{
		rowHeight = AppConfig.getFont().getHeight();
		Font ft = AppConfig.getFont();
		int maxWidth = 0;
		for (int i = 0; i < labels.length; i++)
		{
			if (labels[i] != null)
			{
				int textWidth = ft.stringWidth(labels[i]);
				if (textWidth > maxWidth)
					maxWidth = textWidth;
			}
		}
		// Labels sit 10 pixels in, with 10 more on the right where the submenu arrow is drawn.
		menuWidth = maxWidth + 10 + 10;
		int oldColor = g.getColor();
		// The menu hangs upward from 2 pixels above the content bottom; e.g. 12-pixel rows and 7
		// visible rows put topY 88 pixels above bottomY, 84 for rows plus 4 for the border.
		int bottomY = AppConfig.getContentHeight() + AppConfig.getContentTop() - 2;
		int topY = bottomY - rowHeight * (bottomIndex - topIndex + 1) - 4;
		// If the top would fall below y, the whole menu is lifted so its top meets y; a y of 0
		// skips this.
		int outOfFrameY = topY - y;
		if (outOfFrameY > 0 && y != 0)
		{
			topY -= outOfFrameY;
			bottomY -= outOfFrameY;
		}
		// Each scroll arrow adds a row above the top; with a down arrow the item rows also move up
		// one, freeing the bottom row for it.
		int rowY = topY + 2;
		if (hasScrollUp())
			topY -= rowHeight;
		if (hasScrollDown())
		{
			topY -= rowHeight;
			rowY -= rowHeight;
		}
		// A menu that would pass the screen's right edge is moved to end 2 pixels before it.
		if (x + menuWidth > AppConfig.screenWidth)
			x = AppConfig.screenWidth - menuWidth - 2;
		// These inherited bounds are what super.contains tests.
		left = x;
		top = topY;
		right = menuWidth + left;
		bottom = bottomY;
		g.setColor(bgColor);
		g.fillRect(x, topY, menuWidth, bottomY - topY);
		g.setColor(borderColor);
		g.drawRect(x, topY, menuWidth, bottomY - topY);
		if (hasScrollUp())
		{
			int midX = 0;
			int midY = 0;
			midX = x + menuWidth / 2;
			midY = topY + rowHeight / 4;
			// upPressed and downPressed, set by onPress and cleared by onRelease, outline an arrow
			// row while held.
			if (upPressed)
			{
				g.setColor(focusBgColor);
				g.drawRect(x + 2, topY, menuWidth - 3, rowHeight);
			}
			g.setColor(triangleColor);
			NumberFormat.drawUpDownArrow(g, true, midX, midY, 6);
		}
		if (hasScrollDown())
		{
			int midX = 0;
			int midY = 0;
			midX = x + menuWidth / 2;
			midY = bottomY - rowHeight / 4;
			if (downPressed)
			{
				g.setColor(focusBgColor);
				g.drawRect(x + 2, bottomY - rowHeight, menuWidth - 3, rowHeight);
			}
			g.setColor(triangleColor);
			NumberFormat.drawUpDownArrow(g, false, midX, midY, 6);
		}
		int expandedRow = -1;
		int expandedY = 0;
		for (int row = topIndex; row <= bottomIndex; row++)
		{
			if (row == selected && expanded)
			{
				expandedRow = selected;
				expandedY = rowY;
			}
			if (row == selected && listFocused)
			{
				g.setColor(focusBgColor);
				g.drawRect(x + 2, rowY, menuWidth - 3, rowHeight);
				g.setColor(selectedTextColor);
				g.drawString(labels[row], x + 10, rowY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setColor(fontColor);
				g.drawString(labels[row], x + 10, rowY, Graphics.TOP | Graphics.LEFT);
			}
			if (subMenus != null && subMenus[row] != null)
			{
				g.setColor(triangleColor);
				NumberFormat.drawLeftRightArrow(g, false, x + menuWidth - 2, rowY + rowHeight / 2, 5);
			}
			rowY += rowHeight;
		}
		// Drawn last so the submenu paints over this list, at its right edge beside the selected
		// row.
		if (expanded && expandedRow == selected && subMenus[selected] != null)
			subMenus[selected].drawMenu(g, x + menuWidth, expandedY + rowHeight / 2,
					clipW, clipH);
		g.setColor(oldColor);
	}
	
	private boolean hasScrollUp()
	{
		if (topIndex > 0)
			return true;
		return false;
	}
	
	private boolean hasScrollDown()
	{
		if (bottomIndex < labels.length - 1)
			return true;
		return false;
	}

	/**
	 * Returns true when the key was handled; fire on a leaf row returns true with expanded and
	 * listFocused both false. Every call repaints.
	 */
	public final boolean onKey(int keyCode)
	{
		boolean ret = false;
		if (AppConfig.keyBack == keyCode || AppConfig.keyBackAlt == keyCode)
		{
			// Back on a submenu row closes it, moves focus into it and lets it handle back too;
			// otherwise back only refocuses this list.
			if (subMenus != null && subMenus[selected] != null)
			{
				expanded = false;
				subMenus[selected].listFocused = true;
				listFocused = false;
				ret = subMenus[selected].onKey(keyCode);
			}
			else
			{
				listFocused = true;
				ret = true;
			}
		}
		else if (AppConfig.keyFire == keyCode || AppConfig.keyFireAlt == keyCode)
		{
			if (subMenus != null && subMenus[selected] != null)
			{
				// The first fire opens the submenu, focuses it and resets it to its first row;
				// later fires go to it while it has focus, or give it focus back.
				if (!expanded)
				{
					expanded = true;
					listFocused = false;
					subMenus[selected].listFocused = true;
					subMenus[selected].reset();
				}
				else
				{
					if (subMenus[selected].listFocused)
						ret = subMenus[selected].onKey(keyCode);
					else
					{
						listFocused = false;
						subMenus[selected].listFocused = true;
					}
				}
			}
			else
			{
				expanded = false;
				listFocused = false;
				ret = true;
			}
		}
		else if (AppConfig.keyUp == keyCode)
		{
			// Otherwise the selection moves up, scrolling the window one row when it passes the
			// top.
			if (subMenus != null && subMenus[selected] != null && expanded
					&& subMenus[selected].listFocused)
				subMenus[selected].onKey(keyCode);
			else if (selected > 0)
			{
				selected--;
				if (selected < topIndex)
				{
					topIndex--;
					bottomIndex--;
				}
			}
			else if (selected == 0)
			{
				// wrap around to the last item
				selected = itemCount - 1;
				bottomIndex = itemCount - 1;
				// Example: 10 items with pageSize 7, up on row 0 selects row 9 and shows rows 3 to
				// 9.
				topIndex = bottomIndex >= pageSize ? bottomIndex - (pageSize - 1) : 0;
			}
			// Landing on a submenu row opens it as a preview; while this list has focus the
			// submenu stays unfocused.
			if (subMenus != null && subMenus[selected] != null)
			{
				expanded = true;
				if (listFocused)
					subMenus[selected].listFocused = false;
			}
			else
				expanded = false;
			ret = true;
		}
		else if (AppConfig.keyDown == keyCode)
		{
			if (subMenus != null && subMenus[selected] != null && expanded
					&& subMenus[selected].listFocused)
				subMenus[selected].onKey(keyCode);
			else if (selected < itemCount - 1)
			{
				selected++;
				if (selected > bottomIndex)
				{
					bottomIndex++;
					topIndex++;
				}
			}
			else if (selected == itemCount - 1)
			{
				// wrap around to the first item
				selected = 0;
				// Wrapping from the last row shows the first page again.
				topIndex = 0;
				bottomIndex = pageSize - 1;
			}
			if (subMenus != null && subMenus[selected] != null)
			{
				expanded = true;
				if (listFocused)
					subMenus[selected].listFocused = false;
			}
			else
				expanded = false;
			ret = true;
		}
		else if (AppConfig.keyLeft == keyCode)
		{
			// Left closes an open submenu and returns focus here; right opens and focuses the
			// selected row's submenu.
			if (expanded)
			{
				expanded = false;
				subMenus[selected].listFocused = false;
				listFocused = true;
			}
			ret = true;
		}
		else if (AppConfig.keyRight == keyCode)
		{
			if (subMenus != null && subMenus[selected] != null)
			{
				expanded = true;
				subMenus[selected].listFocused = true;
				listFocused = false;
			}
			ret = true;
		}
		HexinMidlet.GetUI().repaint();
		return ret;
	}

	/**
	 * A point inside an open submenu, at any depth, counts as inside.
	 */
	public final boolean contains(int x, int y)
	{
		boolean contains = super.contains(x, y);
		if (!contains && expanded && subMenus != null
				&& subMenus[selected] != null)
			contains = subMenus[selected].contains(x, y);
		return contains;
	}
	
	/**
	 * Moves the window one page, clamped at the ends; selected is unchanged. Example: 10 items,
	 * pageSize 7, rows 0 to 6: down gives 3 to 9, and up from there gives 0 to 6.
	 */
	private void scrollPage(boolean up)
	{
		if (up)
		{
			topIndex = (topIndex >= pageSize) ? topIndex - pageSize : 0;
			bottomIndex = topIndex + (pageSize - 1);
		}
		else
		{
			bottomIndex = (bottomIndex + pageSize >= itemCount) ? itemCount - 1 : bottomIndex + pageSize;
			topIndex = bottomIndex - (pageSize - 1);
		}
	}

	public final boolean onRelease(int x, int y)
	{
		upPressed = false;
		downPressed = false;
		boolean ret = false;
		if (super.contains(x, y))
		{
			// Row index below the 2-pixel border. With an up arrow, row 0 is the arrow and items
			// start at row 1; the down arrow row is pageSize + 1 with an up arrow, pageSize
			// without.
			int i = (y - top - 2) / rowHeight;
			if (i == 0 && hasScrollUp())
				scrollPage(true);
			else if ((i == pageSize + 1 && hasScrollUp() && hasScrollDown()) || (i == pageSize && !hasScrollUp() && hasScrollDown()))
				scrollPage(false);
			else if (i < pageSize + (hasScrollUp() ? 1 : 0))
			{
				if (hasScrollUp())
					i--;
				// A closed submenu row is opened; onPress already opens it, so a release on the
				// same row usually adds nothing. A leaf row sends the fire key to the owning
				// canvas.
				selected = i + topIndex;
				if (subMenus != null && subMenus[selected] != null)
				{
					if (!expanded)
					{
						onKey(AppConfig.keyFire);
						listFocused = false;
					}
				}
				else
					owner.keyPressed(AppConfig.keyFire);
			}
			ret = true;
		}
		else if (subMenus != null && expanded && subMenus[selected] != null)
		{
			// Points outside this list go on to the open submenu.
			listFocused = true;
			ret = subMenus[selected].onRelease(x, y);
		}
		
		return ret;
	}
	
	/**
	 * Shares onRelease's row maths but only marks an arrow as held, leaving paging to the release;
	 * a row with a closed submenu opens at once through onKey's fire branch.
	 */
	public final boolean onPress(int x, int y)
	{
		boolean ret = false;
		if (super.contains(x, y))
		{
			int i = (y - top - 2) / rowHeight;
			if (i == 0 && hasScrollUp())
				upPressed = true;
			else if ((i == pageSize + 1 && hasScrollUp() && hasScrollDown()) || (i == pageSize && !hasScrollUp() && hasScrollDown()))
				downPressed = true;
			else if (i < pageSize + (hasScrollUp() ? 1 : 0))
			{
				if (hasScrollUp())
					i--;
				selected = i + topIndex;
				if (subMenus != null && subMenus[selected] != null && !expanded)
				{
					listFocused = false;
					onKey(AppConfig.keyFire);
				}
			}
			ret = true;
		}
		else if (subMenus != null && expanded && subMenus[selected] != null)
		{
			listFocused = true;
			ret = subMenus[selected].onPress(x, y);
		}
		
		return ret;
	}

	public final int getSelectedIndex()
	{
		return selected;
	}

	/**
	 * Back to the first page and row; expanded and focus stay as they are.
	 */
	public final void reset()
	{
		topIndex = 0;
		bottomIndex = pageSize - 1;
		selected = 0;
	}
}
