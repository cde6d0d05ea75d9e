/*
 * Static helpers for the time-period settings screens. Two process-wide maps act as a registry of
 * components and objects by id. The main card panel ("mainpanel"), the detail panel
 * ("detailpanel") and the CardLayout ("cardlayout") must be registered through putCompToCache and
 * putObjectToCache before addPageToTPPanel or showTP run; otherwise their getters return null and
 * those calls fail. Other methods build labels, text fields and separator lines in the shared
 * fonts and colors, and look up templates by name through a cached list.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.percept.setting.TPDetailPanel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.CardLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

public class SettingUtil {
	/**
	 * Entries persist for the life of the process, and a later put with the same id replaces the
	 * earlier entry.
	 */
	private static Map<String, JComponent> compCache = new HashMap<String, JComponent>();
	private static Map<String, Object> objCache = new HashMap<String, Object>();

	public static int getPageContentWidth() {
		return UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH");
	}

	public static void putCompToCache(String id, JComponent comp) {
		compCache.put(id, comp);
	}

	public static void putObjectToCache(String id, Object obj) {
		objCache.put(id, obj);
	}

	public static JComponent getCompFromCache(String id) {
		return compCache.get(id);
	}

	public static Object getObjectFromCache(String id) {
		return objCache.get(id);
	}

	public static void addPageToTPPanel(JPanel panel, String pageId) {
		getOriTPPanel().add(panel, pageId);
	}

	/**
	 * Ending the time period is allowed only when exactly one frame is open; a null frame list
	 * also gives false.
	 */
	public static boolean checkCanEndTimePeriod() {
		List<OBaseFrame> allFrames = FrameManager.getInstance().getAllFrames();
		if (allFrames != null && allFrames.size() == 1) {
			return true;
		}
		return false;
	}

	public static String formatDate(Date date) {
		return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static void showTP(String pageId) {
		CardLayout lay = getLayoutManager();
		lay.show(getOriTPPanel(), pageId);
	}

	public static CardLayout getLayoutManager() {
		// Returns null rather than failing when nothing is registered under this id. An object of
		// another type stored here would fail the cast.
		String id = "cardlayout";
		if (objCache.containsKey(id)) {
			return (CardLayout) objCache.get(id);
		}
		return null;
	}

	public static JPanel getOriTPPanel() {
		String id = "mainpanel";
		if (compCache.containsKey(id)) {
			return (JPanel) compCache.get(id);
		}
		return null;
	}

	public static TPDetailPanel getTPDetailPanel() {
		String id = "detailpanel";
		if (compCache.containsKey(id)) {
			return (TPDetailPanel) compCache.get(id);
		}
		return null;
	}

	public static JLabel createLabelDesc(String text) {
		JLabel label = new JLabel();
		label.setText(text);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		return label;
	}

	public static JLabel createLabelLeftAlign(final String text) {
		JLabel label = new JLabel() {
			@Override
			public JToolTip createToolTip() {
				return LocalResCache.getInstance().getTip();
			}

			@Override
			public Point getToolTipLocation(MouseEvent e) {
				// Tooltips appear 22 pixels below the mouse point instead of at the default
				// position.
				Point mpt = e.getPoint();
				return new Point(mpt.x, mpt.y + 22);
			}
		};
		label.setText(text);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT"));
		label.setHorizontalAlignment(SwingConstants.LEFT);

		return label;
	}

	public static OTextField createTextField(String caption) {
		OTextField text = new OTextField();
		text.setCaption(caption);

		return text;
	}

	public static void addLine(JComponent parent, int x, int y) {
		JPanel panel = new JPanel();
		panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor(
				"TEXTBORDER_DISABLED_LIGHT_GRAY"));
		// A one-pixel-high panel as wide as the page content serves as a horizontal rule at the
		// given position.
		panel.setBounds(x, y, getPageContentWidth(), 1);
		parent.add(panel);
	}

	public static String translateBase64(String name) {
		String ret = null;
		// Uses the same scheme as ISEditorPathReader's code: Base64 plus a slash, with every '+',
		// '/' and '=' turned into 'g', then lowercased.
		ret = Base64.encode(name) + "/";

		ret = ret.replaceAll("[\\+/=]", "g").toLowerCase();
		return ret;
	}

	public static PipsTemplate getTemplateByName(String name) {
		List<PipsTemplate> templates = null;

		// The first call loads all templates with an empty filter and caches the list. If that
		// load returns null, the null is cached, so the next call loads again.
		Object allTemplates = getObjectFromCache("allTemplates");
		if (allTemplates != null) {
			templates = (List<PipsTemplate>) allTemplates;
		} else {
			templates = OISEditorProcessor.lookPIPSTemplates("");
			putObjectToCache("allTemplates", templates);
		}

		if (templates == null) {
			return null;
		}
		int size = templates.size();
		// Searches linearly on the exact name; the first match wins and no match gives null.
		for (int i = 0; i < size; i++) {
			PipsTemplate template = templates.get(i);
			if (template.getName().equals(name)) {
				return template;
			}
		}
		return null;
	}
	
	public static OAppFrame getSettingFrame(JComponent comp) {
		OBaseFrame baseFrame = FrameUtil.getParentFrame(comp);
		if(baseFrame != null) {
			// Assumes the parent frame of a settings component is an OAppFrame; any other frame
			// type fails the cast.
			return (OAppFrame) baseFrame;
		}
		return null;
	}
}
