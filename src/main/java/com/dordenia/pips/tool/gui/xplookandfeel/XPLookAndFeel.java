/*
 * Metal look and feel whose class defaults point tab panes, split panes and trees at this
 * package's UI classes, and whose component defaults add two list colour keys. Both overrides call
 * the Metal version first, so the entries put afterwards replace Metal's.
 */
package com.dordenia.pips.tool.gui.xplookandfeel;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * 信息库工具的界面风格：在 Metal 之上换用本包的页签、分隔条和树的界面类，
 * 控件据此取用各自的颜色与尺寸设置。
 */
public class XPLookAndFeel extends MetalLookAndFeel
{
	public XPLookAndFeel()
	{
		super();
	}

	@Override
	public String getName()
	{
		return "XPLookAndFeel";
	}

	@Override
	public String getID()
	{
		return "XPLookAndFeel";
	}

	@Override
	public String getDescription()
	{
		return "信息库工具界面风格";
	}

	@Override
	public boolean isNativeLookAndFeel()
	{
		return false;
	}

	@Override
	public boolean isSupportedLookAndFeel()
	{
		return true;
	}

	@Override
	protected void initClassDefaults(UIDefaults table)
	{
		super.initClassDefaults(table);
		// The UI entries are fully qualified class names, so this prefix must match the package if
		// the classes move.
		String pkg = "com.dordenia.pips.tool.gui.xplookandfeel.";
		// 界面类从本类的类加载器取，JDK 自带的控件也能找到它们
		table.putDefaults(new Object[] {
			"ClassLoader", XPLookAndFeel.class.getClassLoader(),
			"TabbedPaneUI", pkg + "XPTabbedPaneUI",
			"SplitPaneUI", pkg + "XPSplitPaneUI",
			"TreeUI", pkg + "XPCustomTreeUI"
		});
	}

	@Override
	protected void initComponentDefaults(UIDefaults table)
	{
		super.initComponentDefaults(table);
		// 勾选列表的单元格读这两个键，未选中时用列表的前景与背景色
		table.putDefaults(new Object[] {
			"List.textForeground", new ColorUIResource(Color.BLACK),
			"List.textBackground", new ColorUIResource(Color.WHITE)
		});
	}
}
