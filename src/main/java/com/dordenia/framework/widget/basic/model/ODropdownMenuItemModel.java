/*
 * Button model carrying one dropdown menu item's text, its type and the values used to paint it.
 * The constructor stores the text and type and fills in a font, colors, icon paths and display
 * flags as defaults, which callers may change through the setters. The channel type has no default
 * and stays null until setChnltype is called.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultButtonModel;

/**
 * 下拉框菜单数据模型。
 */
public class ODropdownMenuItemModel extends DefaultButtonModel {

	private String menutext;
	private MENUTYPE menutype;
	private Font font;
	private Color backGroundColor;
	private Color mouseMovedColor;
	private Color imgBgColor;
	private String arrowIcon;
	private ChannelType chnltype;
	// mail icon
	private String mailIcon;
	// qq icon
	private String qqIcon;
	// weibo icon
	private String weiboIcon;
	// top line
	private boolean topLine;
	private boolean showIcon;
	private boolean showArrowIcon;

	/**
	 * Marks a plain item or one that leads to a submenu; the constructor takes it for each item.
	 */
	public static enum MENUTYPE {
		NORMENUITEM, SUBMENUITEM
	};

	public ODropdownMenuItemModel(String menutext, MENUTYPE menutype) {
		this.menutext = menutext;
		this.menutype = menutype;
		// Only the font comes from the shared UIAdapterUtil, under SMALL_FONT; the colors below
		// are fixed values.
		font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");
		backGroundColor = Color.WHITE;
		mouseMovedColor = new Color(90, 90, 90);
		imgBgColor = new Color(230, 250, 250);
		// Icons are held as path strings, and this model loads no image itself.
		arrowIcon = "/basic/widget/arrow/right_enabled.png";
		mailIcon = "/basic/widget/email_enabled.png";
		qqIcon = "/basic/widget/qq_enabled.png";
		weiboIcon = "/basic/widget/weibo_enabled.png";
		topLine = true;
		showIcon = false;
		showArrowIcon = true;
	}

	public String getMenutext() {
		return menutext;
	}

	public void setMenutext(String menutext) {
		this.menutext = menutext;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getImgBgColor() {
		return imgBgColor;
	}

	public void setImgBgColor(Color imgBgColor) {
		this.imgBgColor = imgBgColor;
	}

	public Color getMouseMovedColor() {
		return mouseMovedColor;
	}

	public void setMouseMovedColor(Color mouseMovedColor) {
		this.mouseMovedColor = mouseMovedColor;
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	public String getArrowIcon() {
		return arrowIcon;
	}

	public void setArrowIcon(String arrowIcon) {
		this.arrowIcon = arrowIcon;
	}

	public String getMailIcon() {
		return mailIcon;
	}

	public void setMailIcon(String mailIcon) {
		this.mailIcon = mailIcon;
	}

	public String getQqIcon() {
		return qqIcon;
	}

	public void setQqIcon(String qqIcon) {
		this.qqIcon = qqIcon;
	}

	public String getWeiboIcon() {
		return weiboIcon;
	}

	public void setWeiboIcon(String weiboIcon) {
		this.weiboIcon = weiboIcon;
	}

	public ChannelType getChnltype() {
		return chnltype;
	}

	public void setChnltype(ChannelType chnltype) {
		this.chnltype = chnltype;
	}

	public MENUTYPE getMenutype() {
		return menutype;
	}

	public void setMenutype(MENUTYPE menutype) {
		this.menutype = menutype;
	}

	public boolean isTopLine() {
		return topLine;
	}

	public void setTopLine(boolean topLine) {
		this.topLine = topLine;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public boolean isShowArrowIcon() {
		return showArrowIcon;
	}

	public void setShowArrowIcon(boolean showArrowIcon) {
		this.showArrowIcon = showArrowIcon;
	}

}
