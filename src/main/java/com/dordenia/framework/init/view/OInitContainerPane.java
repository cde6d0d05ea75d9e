/*
 * Hosts the four-step sign-up wizard: a main title, a navigation bar, a subtitle and four pages
 * stacked in one configured block. Only the selected page is a child at any time, and the bar's
 * selected index tells which one that is. Each page reports navigation to this container through
 * navigationChanged. Type 0 hides the container and runs the "register" action, type 2 runs the
 * "exitDordenia" action, and any other type moves the selection by that offset. After a move the
 * container swaps the page, updates the subtitle, runs the page's doInit and gives it focus.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.event.NavigationChangeListener;
import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
import com.dordenia.framework.init.widget.view.OInitExecutePane;
import com.dordenia.framework.init.widget.view.OInitNaviBar;
import com.dordenia.framework.init.widget.view.OInitPerInfoPane;
import com.dordenia.framework.init.widget.view.OInitPipsSetPane;
import com.dordenia.framework.init.widget.view.OInitRegPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * 功能描述:用户初始化向导界面的容器
 * 
 */

public class OInitContainerPane extends DordeniaBasePanel implements
        NavigationChangeListener, MouseListener, KeyListener,
        MouseMotionListener {

	/**
	 * Only used to log exceptions thrown when the navigation index is set.
	 */
	protected static Logger log = OriLog.getLogger(OInitContainerPane.class);
	/**
	 * 主标题标签
	 */
	private JLabel lblMainTitle;

	/**
	 * 子标题标签
	 */
	private JLabel lblSubTitle;

	/**
	 * 导航按钮模块
	 */
	private OInitNaviBar naviBar;

	/**
	 * 业务面板
	 */
	private OInitBasePane[] bsnPanes;

	public OInitContainerPane() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// One spacing unit, used below to scale every vertical gap and the width of the bar items.
		int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

		// With no layout manager, the setBounds calls below fix every child's position and size.
		setLayout(null);
		setBackground(uIAdapterUtil
				.getGlobalColor("DEEP_BLUE"));

		lblMainTitle = new JLabel(uIAdapterUtil
				.getGlobalString("Init_Regist_Label_Guide"));
		lblMainTitle.setFont(uIAdapterUtil
				.getGlobalFont("TITLE_FONT"));
		lblMainTitle.setForeground(uIAdapterUtil
				.getGlobalColor("WHITE"));
		lblMainTitle.setHorizontalAlignment(SwingConstants.LEFT);
		lblSubTitle = new JLabel();
		lblSubTitle.setFont(uIAdapterUtil
				.getGlobalFont("SUBJECT_FONT"));
		lblSubTitle.setForeground(uIAdapterUtil
				.getGlobalColor("WHITE"));
		lblSubTitle.setHorizontalAlignment(SwingConstants.LEFT);

		// Array order is step order: the bar titles and the offsets in navigationChanged both
		// index into this array.
		bsnPanes = new OInitBasePane[4];
		bsnPanes[0] = new OInitRegPane();
		bsnPanes[1] = new OInitPerInfoPane();
		bsnPanes[2] = new OInitPipsSetPane();
		bsnPanes[3] = new OInitExecutePane();
		naviBar = new OInitNaviBar();
                                                         
		Rectangle rectBlock;
		// The pages must exist before the model, because the bar titles are read from each page.
		Object[] titles = new Object[bsnPanes.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = bsnPanes[i].getNaviTitle();
		}
		// The item width measures one fixed title string in the font of the bar's current model,
		// before the new model is set at 328, and adds five spacing units.
		OInitNaviBarModel model = new OInitNaviBarModel(titles);
		// 以最长的导航标题宽度作为每项的宽度
		model.setBarItemWidth(uIAdapterUtil.getStringW(naviBar.getModel()
				.getNaviFont(), "2、填写个人信息")
				+ 5 * space);

		// If selecting the first step throws, the error is only logged and the subtitle stays
		// empty.
		try {
			model.setSelectIndex(0);
			lblSubTitle
					.setText(bsnPanes[model.getSelectIndex()].getNaviTip());
		} catch (Exception ex) {
			log.error(ex);
		}
		naviBar.setModel(model);

		// The configured block holds the whole stack, and all four children share its x and width.
		rectBlock = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
		int mainTitleHeight = uIAdapterUtil.getStringH(lblMainTitle.getFont());
		lblMainTitle.setBounds(rectBlock.x, rectBlock.y, rectBlock.width,
				mainTitleHeight);
		add(lblMainTitle);

		int naviBarHeight = uIAdapterUtil.getStringH(naviBar.getModel()
				.getNaviFont())
				+ 10;
		// Worked stack: with block y=100, space=2, a 30 px main title and a 30 px bar (20 px font
		// + 10), the bar's y is 100+30+14=144 and the subtitle's y is 100+30+30+20=180.
		naviBar.setBounds(rectBlock.x, rectBlock.y + mainTitleHeight + 7
				* space, rectBlock.width, naviBarHeight);
		add(naviBar);

		int subTitleHeight = uIAdapterUtil.getStringH(lblSubTitle.getFont());
		lblSubTitle.setBounds(rectBlock.x, rectBlock.y + mainTitleHeight
				+ naviBarHeight + 10 * space, rectBlock.width, subTitleHeight);
		add(lblSubTitle);

		for (int i = 0; i < bsnPanes.length; i++) {
			// Continuing that example with a 20 px subtitle, a page's y is 100+30+30+20+30=210,
			// and its height is the block height minus 90.
			bsnPanes[i].setBounds(rectBlock.x, rectBlock.y + mainTitleHeight
					+ naviBarHeight + subTitleHeight + 15 * space,
					rectBlock.width, rectBlock.height - mainTitleHeight
							- naviBarHeight - 15 * space);

			// Every page reports back to this container, which is how navigationChanged gets
			// called.
			bsnPanes[i].setNavigationChangeListener(this);
			// This call must follow setBounds, because initKeyboard places the button from the
			// page size.
			bsnPanes[i].initKeyboard();
		}
		// The other pages stay detached until navigation swaps them in.
		add(bsnPanes[naviBar.getSelectIndex()]);

		// Registering makes this panel receive its own mouse and key events; the handler bodies
		// below are all empty.
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

	}

	/**
	 * 类型0为取消注册,类型2为退出,其余类型作为导航步进的偏移量
	 */
	public void navigationChanged(NavigationChangeEvent e) {
		// Types 0 and 2 need "register" and "exitDordenia" in the ActionMap; a missing key returns
		// null. Because 2 means exit, a step offset of 2 can never be used.
		if (e.getType() == 0) {
			// The container is hidden before the register action runs, so it no longer shows.
			setVisible(false);
			// The action gets a null event, so the action must not read its event.
			getActionMap().get("register").actionPerformed(null);
		} else if (e.getType() == 2) {
			ActionEvent event = new ActionEvent(this, 0, "");
			getActionMap().get("exitDordenia").actionPerformed(event);
		} else {
			// The current page has to be removed while the index still points to it.
			remove(bsnPanes[naviBar.getSelectIndex()]);
			try {
				// Example: type 1 at index 0 moves to index 1, and type -1 at index 1 goes back to
				// 0; if the setter throws, the index stays the same and the same page is re-added.
				naviBar.setSelectIndex(naviBar.getSelectIndex() + e.getType());
			} catch (Exception ex) {
				log.error(ex);
			}
			add(bsnPanes[naviBar.getSelectIndex()]);
			lblSubTitle
					.setText(bsnPanes[naviBar.getSelectIndex()].getNaviTip());
			// doInit runs every time a page becomes current, including return visits.
			bsnPanes[naviBar.getSelectIndex()].doInit();
			bsnPanes[naviBar.getSelectIndex()].requestFocusDefault();
			// Children were swapped without a layout manager, so a repaint is needed to show the
			// new page.
			repaint();
		}
	}

	/**
	 * Focus goes to the current page's default component; the desktop pane calls this when the
	 * wizard is first shown.
	 */
	public void requestFocusDefault() {
		bsnPanes[naviBar.getSelectIndex()].requestFocusDefault();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		
	}
}
