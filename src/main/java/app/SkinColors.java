/*
 * Holds the UI color palette as int fields with built-in defaults and fills them once per instance
 * from a stored record named "style", fetched through PacketBuffer.readRecords. The constructor
 * decodes the record as UTF-8 and uses NumberFormat.extractTag to cut out one section per widget
 * group, then one tag per color. It parses each tag as hex after dropping its first two
 * characters. Sections are parsed in a fixed order, and parsing stops at the first failure: fields
 * assigned before that point hold record values and the rest keep their defaults. The getters only
 * return fields, and nothing in the class changes them after construction.
 */
package app;

/**
 * 皮肤配置实体类
 */

public final class SkinColors {
	/**
	 * Always true as declared. When it is false the constructor never reads the record, so every
	 * field keeps its default.
	 */
	private boolean loadStyle = true; // 从本地文件加载皮肤

	/**
	 * These defaults apply whenever the style record is absent or parsing stops before reaching a
	 * field. Field initializers run before the constructor body, so all of them are already set
	 * when parsing begins.
	 */
	private int titleFillColor = 0x0E365A;
	private int titleFontColor = 0xFFFFFF;
	/**
	 * Filled from the title section's bgcolor tag, while titleFillColor above comes from the
	 * fillstyle tag.
	 */
	private int titleBgColor = 0x5C77C4;
	private int buttonBorderColor = 0x9FD2FF;
	private int buttonBgColor = 0x0E365A;
	private int buttonFocusBgColor = 0x2C7CC5;
	private int buttonFontColor = 0xFFFFFF;
	private int ctrlButtonBgColor = 0x20377A;
	private int ctrlButtonFocusBgColor = 0x2C7CC5;
	private int ctrlButtonBorderColor = 0x7198FF;
	private int ctrlButtonFontColor = 0xFFFFFF;
	private int scrollerBorderColor = 0x80;
	private int scrollerBgPrimaryColor = 0x888888;
	private int scrollerBgSecondaryColor = 0xFFFFFF;
	private int scrollerTbPrimaryColor = 0x0E365A;
	private int scrollerTbSecondaryColor = 0x2C7CC5;
	private int scrollerTriangleColor = 0x202020;
	private int scrollerTriangleBgColor = 0xB4D5E7;
	private int scrollerTriangleBorderColor = 0x539DC6;
	private int editLabelColor = 0x9FDEFF;
	private int editUnitColor = 0xffffff;
	private int editBorderColor = 0x5182B6;
	private int editBorderFocusColor = 0x4ACAF1;
	private int editReadOnlyBgColor = 0x8e8e8e;
	private int editReadOnlyBgFocusColor = 0xE8FBFF;
	private int editBgColor = 0xFFFFFF;
	private int editBgFocusColor = 0xE8FBFF;
	private int editFloatFontColor = 0xEE00EE;
	private int editFontColor = 0x000000;
	private int comboTriangleColor = 0x000000;
	private int comboBorderColor = 0xBFCDF5;
	private int comboFontBgColor = 0xBFCDF5;
	private int comboFontBgFocusColor = 0x0E2D85;
	private int comboFontColor = 0x0E2D85;
	private int comboFontFocusColor = 0xFFFFFF;
	private int menuBgColor = 0x20377A;
	private int menuBgFocusColor = 0x5C77C4;
	private int menuFontColor = 0x9DDEFC;
	private int menuFontFocusColor = 0xFFFFFF;
	private int menuTriangleColor = 0xBBDDFF;
	private int menuBorderColor = 0x5C77C4;
	private int inputDlgBgColor = 0x0E2D85;
	private int inputDlgBorderColor = 0xA0C2FF;
	private int inputDlgFontColor = 0xFFF600;
	/**
	 * Filled from the tip section's tag spelled boder, and the key in the record must match that
	 * spelling exactly.
	 */
	private int tipBorderColor = 0xBDD2FF;
	private int tipBgColor = 0x2C7CC5;
	private int tipBgFocusColor = 0x0E365A;
	private int tipFontColor = 0x000000;
	private int tickerBorderColor = 0x5772BF;
	private int tickerBgColor = 0x152D73;
	private int staticFontColor = 0x9FDEFF;
	/**
	 * Filled from the list section's txt_fc_color tag; the other two list fields come from
	 * img_fc_boder_color and img_fc_color.
	 */
	private int listTextFontColor = 0x5C77C4;
	private int listImageBorderColor = 0x0195C5;
	private int listImageFontColor = 0x0CAEE2;
	private int messageBoxBgColor = 0xFFFFFF;
	private int messageBoxFontColor = 0x000000;
	private int messageBoxTitleBgColor = 0x5C77C4;
	private int messageBoxTitleFontColor = 0xFFFFFF;


	/**
	 * Does the whole load synchronously, so each new instance reads and parses the record again.
	 * The outer catch reports failures from fetching the record, and the inner catch silently ends
	 * parsing.
	 */
	public SkinColors(){
		try
		{
			// Stays null when loadStyle is false, which skips parsing entirely.
			byte styleData[] = null;
			if(loadStyle){
				// If this returns null, every default is kept; if it throws, the outer catch
				// prints the trace and the defaults are kept as well.
				styleData = PacketBuffer.readRecords("style");
			}
			try
			{
				if(styleData!=null)
				{
					// The checked UnsupportedEncodingException this line can raise is caught by
					// the inner handler like any parse failure.
					String style = new String(styleData, "UTF-8");
					// Each section is extracted once and then searched for its tags, so one tag
					// name such as bgcolor or ftcolor feeds different fields depending on the
					// section it was cut from.
					String section = NumberFormat.extractTag(style, "title");
					// Every color follows this pattern: drop the first two characters, then parse
					// the rest in base 16. For example, the text 0x5C77C4 becomes 5C77C4 and then
					// 6059972. A null value, one shorter than two characters, or hex beyond int
					// range such as 0xFFFFFFFF throws, ending the parse here.
					titleBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16); 
					// The fillstyle tag is parsed as a color like the others and stored in
					// titleFillColor.
					titleFillColor = Integer.parseInt(NumberFormat.extractTag(section, "fillstyle").substring(2), 16); 
					titleFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16); 
					section = NumberFormat.extractTag(style, "button");
					buttonBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "boardcolor").substring(2), 16); 
					// The result is not stored, but the tag must still parse. A missing or
					// malformed boardfocuscolor stops parsing before bgcolor, leaving the rest of
					// the button section and every later section on defaults.
					Integer.parseInt(NumberFormat.extractTag(section, "boardfocuscolor").substring(2), 16);
					buttonBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16); 
					buttonFocusBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgfocuscolor").substring(2), 16); 
					buttonFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16); 
					// Same as boardfocuscolor: the value is dropped, but failing to parse it
					// leaves ctrlButton and all later sections on defaults.
					Integer.parseInt(NumberFormat.extractTag(section, "ftfocuscolor").substring(2), 16);
					//ctrl button
					section = NumberFormat.extractTag(style, "ctrlButton");
					// Tag names repeat those of the button section, but the values go to the
					// ctrlButton fields.
					ctrlButtonBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16); 
					ctrlButtonFocusBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgfocuscolor").substring(2), 16); 
					ctrlButtonBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "boardcolor").substring(2), 16); 
					ctrlButtonFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16); 
					//keyboard
					section = NumberFormat.extractTag(style, "keyboard");
					// All twelve keyboard tags are parsed and dropped, so this section sets no
					// field. Each tag must still be present and valid, or scroller and every later
					// section stay on defaults.
					Integer.parseInt(NumberFormat.extractTag(section, "backgroundColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "fontColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "boardColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "highLightBoardColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "highLightBackgroundColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "highLightFontColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "titleBackgroundColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "titleFontColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "changeBackgroundColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "changeFontColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "textBackgroundColor").substring(2), 16);
					Integer.parseInt(NumberFormat.extractTag(section, "textFontColor").substring(2), 16);
					
					//scroller
					section = NumberFormat.extractTag(style, "scroller");
					// The scroller tags use underscore names such as bg_primary and
					// triangle_border, unlike the run-together names of earlier sections.
					scrollerBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "border").substring(2), 16); 
					scrollerBgPrimaryColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_primary").substring(2), 16); 
					scrollerBgSecondaryColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_secondary").substring(2), 16); 
					scrollerTbPrimaryColor = Integer.parseInt(NumberFormat.extractTag(section, "tb_primary").substring(2), 16); 
					scrollerTbSecondaryColor = Integer.parseInt(NumberFormat.extractTag(section, "tb_secondary").substring(2), 16); 
					scrollerTriangleColor = Integer.parseInt(NumberFormat.extractTag(section, "triangle").substring(2), 16); 
					scrollerTriangleBgColor = Integer.parseInt(NumberFormat.extractTag(section, "triangle_bg").substring(2), 16); 
					scrollerTriangleBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "triangle_border").substring(2), 16); 
					//edit
					section = NumberFormat.extractTag(style, "edit");
					// The edit section reads eleven tags; the last one, ftfocuscolor, is parsed
					// but not stored, so it can still stop parsing before combox.
					editLabelColor = Integer.parseInt(NumberFormat.extractTag(section, "label").substring(2), 16); 
					editUnitColor = Integer.parseInt(NumberFormat.extractTag(section, "unit").substring(2), 16); 
					editBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "boardcolor").substring(2), 16); 
					editBorderFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "boardfocuscolor").substring(2), 16); 
					editReadOnlyBgColor = Integer.parseInt(NumberFormat.extractTag(section, "readonlybg").substring(2), 16); 
					editReadOnlyBgFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "readonlybgfocus").substring(2), 16); 
					editBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16); 
					editBgFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "bgfocuscolor").substring(2), 16); 
					editFloatFontColor = Integer.parseInt(NumberFormat.extractTag(section, "floatftcolor").substring(2), 16); 
					editFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16); 
					Integer.parseInt(NumberFormat.extractTag(section, "ftfocuscolor").substring(2), 16);
					//combox
					section = NumberFormat.extractTag(style, "combox");
					// The section key is combox as spelled here, and a record using any other
					// spelling fails at this point.
					comboTriangleColor = Integer.parseInt(NumberFormat.extractTag(section, "triangle").substring(2), 16); 
					comboBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "boardcolor").substring(2), 16); 
					// Not stored, yet a bad value here leaves the remaining combo fields and every
					// later section on defaults.
					Integer.parseInt(NumberFormat.extractTag(section, "boardfocuscolor").substring(2), 16);
					comboFontBgColor = Integer.parseInt(NumberFormat.extractTag(section, "ftbgcolor").substring(2), 16); 
					comboFontBgFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "ftbgfocuscolor").substring(2), 16);
					comboFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16); 
					comboFontFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "ftfocuscolor").substring(2), 16); 
					//menu
					section = NumberFormat.extractTag(style, "menu");
					// The menu tags abbreviate focus as fc: bg_fc_color feeds menuBgFocusColor and
					// ft_fc_color feeds menuFontFocusColor.
					menuBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_color").substring(2), 16); 
					menuBgFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_fc_color").substring(2), 16); 
					menuFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ft_color").substring(2), 16); 
					menuFontFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "ft_fc_color").substring(2), 16); 
					menuTriangleColor = Integer.parseInt(NumberFormat.extractTag(section, "triangle").substring(2), 16); 
					menuBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "border").substring(2), 16);
					//inputdlg
					section = NumberFormat.extractTag(style, "inputdlg");
					// The inputdlg section supplies three colors, from its bg_color, border and
					// ft_color tags.
					inputDlgBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_color").substring(2), 16); 
					inputDlgBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "border").substring(2), 16);
					inputDlgFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ft_color").substring(2), 16);
					//tip
					section = NumberFormat.extractTag(style, "tip");
					// The key is boder, not border, unlike the menu and ticker sections.
					tipBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "boder").substring(2), 16); 
					tipBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16); 
					tipBgFocusColor = Integer.parseInt(NumberFormat.extractTag(section, "bgfccolor").substring(2), 16); 
					tipFontColor = Integer.parseInt(NumberFormat.extractTag(section, "fontcolor").substring(2), 16); 
					//ticker
					section = NumberFormat.extractTag(style, "ticker");
					// The ticker section supplies only its border and bgcolor tags.
					tickerBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "border").substring(2), 16); 
					tickerBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bgcolor").substring(2), 16);
					//static
					section = NumberFormat.extractTag(style, "static");
					// The static section has a single tag, ftcolor.
					staticFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ftcolor").substring(2), 16);
					//List
					section = NumberFormat.extractTag(style, "list");
					// The image border color comes from img_fc_boder_color, with the same boder
					// spelling as the tip section.
					listTextFontColor = Integer.parseInt(NumberFormat.extractTag(section, "txt_fc_color").substring(2), 16); 
					listImageBorderColor = Integer.parseInt(NumberFormat.extractTag(section, "img_fc_boder_color").substring(2), 16);
					listImageFontColor = Integer.parseInt(NumberFormat.extractTag(section, "img_fc_color").substring(2), 16); 
					//messagebox
					section = NumberFormat.extractTag(style, "messagebox");
					// The last section parsed, so these four are set only when every earlier tag,
					// stored or not, parsed without error.
					messageBoxBgColor = Integer.parseInt(NumberFormat.extractTag(section, "bg_color").substring(2), 16);
					messageBoxFontColor = Integer.parseInt(NumberFormat.extractTag(section, "ft_color").substring(2), 16);
					messageBoxTitleBgColor = Integer.parseInt(NumberFormat.extractTag(section, "title_bg_color").substring(2), 16);
					messageBoxTitleFontColor = Integer.parseInt(NumberFormat.extractTag(section, "title_ft_color").substring(2), 16);
				}
			}catch(Exception e){
				// 解析出错时保留已读取的颜色
			}
			
		}catch(Exception e){
			// Reached only by failures outside the inner try, which means from readRecords. All
			// fields then keep their defaults.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return the buttonBgColor
	 */
	public final int getButtonBgColor() {
		// Like every getter here, returns the value fixed during construction, either a default or
		// a parsed record value.
		return buttonBgColor;
	}
	/**
	 * @return the buttonFocusBgColor
	 */
	public final int getButtonFocusBgColor() {
		return buttonFocusBgColor;
	}
	/**
	 * @return the buttonBorderColor
	 */
	public final int getButtonBorderColor() {
		return buttonBorderColor;
	}
	/**
	 * @return the ctrlButtonBgColor
	 */
	public final int getCtrlButtonBgColor() {
		return ctrlButtonBgColor;
	}
	/**
	 * @return the ctrlButtonFocusBgColor
	 */
	public final int getCtrlButtonFocusBgColor() {
		return ctrlButtonFocusBgColor;
	}
	/**
	 * @return the ctrlButtonBorderColor
	 */
	public final int getCtrlButtonBorderColor() {
		return ctrlButtonBorderColor;
	}
	/**
	 * @return the ctrlButtonFontColor
	 */
	public final int getCtrlButtonFontColor() {
		return ctrlButtonFontColor;
	}
	/**
	 * @return the buttonFontColor
	 */
	public final int getButtonFontColor() {
		return buttonFontColor;
	}
	/**
	 * @return the titleBgColor
	 */
	public final int getTitleBgColor() {
		// Comes from the title section's bgcolor tag; its default 0x5C77C4 applies if the title
		// section fails to parse.
		return titleBgColor;
	}
	/**
	 * @return the titleFillColor
	 */
	public final int getTitleFillColor() {
		return titleFillColor;
	}
	/**
	 * @return the titleFontColor
	 */
	public final int getTitleFontColor() {
		return titleFontColor;
	}
	/**
	 * @return the scrollerBorderColor
	 */
	public final int getScrollerBorderColor() {
		return scrollerBorderColor;
	}
	/**
	 * @return the scrollerBgPrimaryColor
	 */
	public final int getScrollerBgPrimaryColor() {
		return scrollerBgPrimaryColor;
	}
	/**
	 * @return the scrollerBgSecondaryColor
	 */
	public final int getScrollerBgSecondaryColor() {
		return scrollerBgSecondaryColor;
	}
	/**
	 * @return the scrollerTbPrimaryColor
	 */
	public final int getScrollerTbPrimaryColor() {
		return scrollerTbPrimaryColor;
	}
	/**
	 * @return the scrollerTbSecondaryColor
	 */
	public final int getScrollerTbSecondaryColor() {
		return scrollerTbSecondaryColor;
	}
	/**
	 * @return the scrollerTriangleColor
	 */
	public final int getScrollerTriangleColor() {
		return scrollerTriangleColor;
	}
	/**
	 * @return the scrollerTriangleBgColor
	 */
	public final int getScrollerTriangleBgColor() {
		return scrollerTriangleBgColor;
	}
	/**
	 * @return the scrollerTriangleBorderColor
	 */
	public final int getScrollerTriangleBorderColor() {
		return scrollerTriangleBorderColor;
	}
	/**
	 * @return the comboBorderColor
	 */
	public final int getComboBorderColor() {
		return comboBorderColor;
	}
	/**
	 * @return the comboFontBgColor
	 */
	public final int getComboFontBgColor() {
		return comboFontBgColor;
	}
	/**
	 * @return the comboFontBgFocusColor
	 */
	public final int getComboFontBgFocusColor() {
		return comboFontBgFocusColor;
	}
	/**
	 * @return the comboFontColor
	 */
	public final int getComboFontColor() {
		return comboFontColor;
	}
	/**
	 * @return the comboFontFocusColor
	 */
	public final int getComboFontFocusColor() {
		return comboFontFocusColor;
	}
	/**
	 * @return the comboTriangleColor
	 */
	public final int getComboTriangleColor() {
		return comboTriangleColor;
	}
	/**
	 * @return the editBgColor
	 */
	public final int getEditBgColor() {
		return editBgColor;
	}
	/**
	 * @return the editBgFocusColor
	 */
	public final int getEditBgFocusColor() {
		return editBgFocusColor;
	}
	/**
	 * @return the editBorderColor
	 */
	public final int getEditBorderColor() {
		return editBorderColor;
	}
	/**
	 * @return the editBorderFocusColor
	 */
	public final int getEditBorderFocusColor() {
		return editBorderFocusColor;
	}
	/**
	 * @return the editFloatFontColor
	 */
	public final int getEditFloatFontColor() {
		return editFloatFontColor;
	}
	/**
	 * @return the editFontColor
	 */
	public final int getEditFontColor() {
		return editFontColor;
	}
	/**
	 * @return the editLabelColor
	 */
	public final int getEditLabelColor() {
		return editLabelColor;
	}
	/**
	 * @return the editReadOnlyBgColor
	 */
	public final int getEditReadOnlyBgColor() {
		return editReadOnlyBgColor;
	}
	/**
	 * @return the editReadOnlyBgFocusColor
	 */
	public final int getEditReadOnlyBgFocusColor() {
		return editReadOnlyBgFocusColor;
	}
	/**
	 * @return the editUnitColor
	 */
	public final int getEditUnitColor() {
		return editUnitColor;
	}
	/**
	 * @return the menuBgColor
	 */
	public final int getMenuBgColor() {
		return menuBgColor;
	}
	/**
	 * @return the menuBgFocusColor
	 */
	public final int getMenuBgFocusColor() {
		return menuBgFocusColor;
	}
	/**
	 * @return the menuBorderColor
	 */
	public final int getMenuBorderColor() {
		return menuBorderColor;
	}
	/**
	 * @return the menuFontColor
	 */
	public final int getMenuFontColor() {
		return menuFontColor;
	}
	/**
	 * @return the menuFontFocusColor
	 */
	public final int getMenuFontFocusColor() {
		return menuFontFocusColor;
	}
	/**
	 * @return the menuTriangleColor
	 */
	public final int getMenuTriangleColor() {
		return menuTriangleColor;
	}
	/**
	 * @return the listImageFontColor
	 */
	public final int getListImageFontColor() {
		return listImageFontColor;
	}
	/**
	 * @return the messageBoxBgColor
	 */
	public final int getMessageBoxBgColor() {
		return messageBoxBgColor;
	}
	/**
	 * @return the messageBoxFontColor
	 */
	public final int getMessageBoxFontColor() {
		return messageBoxFontColor;
	}
	/**
	 * @return the messageBoxTitleBgColor
	 */
	public final int getMessageBoxTitleBgColor() {
		return messageBoxTitleBgColor;
	}
	/**
	 * @return the messageBoxTitleFontColor
	 */
	public final int getMessageBoxTitleFontColor() {
		return messageBoxTitleFontColor;
	}
	/**
	 * @return the listImageBorderColor
	 */
	public final int getListImageBorderColor() {
		return listImageBorderColor;
	}
	/**
	 * @return the listTextFontColor
	 */
	public final int getListTextFontColor() {
		return listTextFontColor;
	}
	/**
	 * @return the staticFontColor
	 */
	public final int getStaticFontColor() {
		return staticFontColor;
	}
	/**
	 * @return the tickerBgColor
	 */
	public final int getTickerBgColor() {
		return tickerBgColor;
	}
	/**
	 * @return the tickerBorderColor
	 */
	public final int getTickerBorderColor() {
		return tickerBorderColor;
	}
	/**
	 * @return the tipBgColor
	 */
	public final int getTipBgColor() {
		// Comes from the tip section's bgcolor tag; the focus variant comes from bgfccolor.
		return tipBgColor;
	}
	/**
	 * @return the tipBgFocusColor
	 */
	public final int getTipBgFocusColor() {
		return tipBgFocusColor;
	}
	/**
	 * @return the tipFontColor
	 */
	public final int getTipFontColor() {
		return tipFontColor;
	}
	/**
	 * @return the tipBorderColor
	 */
	public final int getTipBorderColor() {
		return tipBorderColor;
	}


	/**
	 * @return the inputDlgBgColor
	 */
	public final int getInputDlgBgColor() {
		return inputDlgBgColor;
	}


	/**
	 * @return the inputDlgBorderColor
	 */
	public final int getInputDlgBorderColor() {
		return inputDlgBorderColor;
	}


	/**
	 * @return the inputDlgFontColor
	 */
	public final int getInputDlgFontColor() {
		// Comes from the inputdlg ft_color tag, with default 0xFFF600 when that section is not
		// reached.
		return inputDlgFontColor;
	}
}
