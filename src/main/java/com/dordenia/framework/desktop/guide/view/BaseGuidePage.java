/*
 * Overlay that shows a list of {title, text} pages one at a time on a deep blue background. The
 * constructor builds the labels and two buttons, then shows page 0. A button press either advances
 * the page and fires a next event, or fires a completed event that listeners such as
 * ODeskTopController use to hide the page. doLayout positions everything by hand.
 */
package com.dordenia.framework.desktop.guide.view;

import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * 指引页：逐页显示标题与说明，"下一步"翻页，最后一页的按钮或"跳过"结束指引
 */
public class BaseGuidePage extends JComponent implements ActionListener {

	private static final long serialVersionUID = 1L;

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Each row is {title, text}; it needs at least one row, since the constructor shows page 0.
	 */
	private String[][] pages;

	/**
	 * Index of the page on screen, from 0 to pages.length - 1.
	 */
	private int pageIndex;

	private JLabel lblTitle;

	private JLabel lblContent;

	private JLabel lblPageNo;

	private OButtonEx btnNext;

	private OButtonEx btnSkip;

	/**
	 * @param pages 每页为{标题, 说明}
	 */
	public BaseGuidePage(String[][] pages) {
		this.pages = pages;
		setLayout(null);
		setOpaque(true);
		// 挡住下层的鼠标事件
		addMouseListener(new MouseAdapter() {
		});

		lblTitle = new JLabel("", SwingConstants.CENTER);
		lblTitle.setFont(adapter.getGlobalFont("TITLE_FONT"));
		lblTitle.setForeground(adapter.getGlobalColor("WHITE"));
		lblContent = new JLabel("", SwingConstants.CENTER);
		lblContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		lblContent.setForeground(adapter.getGlobalColor("WHITE"));
		lblPageNo = new JLabel("", SwingConstants.CENTER);
		lblPageNo.setFont(adapter.getGlobalFont("BODY_FONT"));
		lblPageNo.setForeground(adapter.getGlobalColor("WHITE"));

		btnNext = new OButtonEx("下一步", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnNext.setActionCommand("next");
		btnNext.addActionListener(this);
		btnSkip = new OButtonEx("跳过", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSkip.setActionCommand("skip");
		btnSkip.addActionListener(this);

		add(lblTitle);
		add(lblContent);
		add(lblPageNo);
		add(btnNext);
		add(btnSkip);
		showPage(0);
	}

	public void addGuidePageChangeListener(GuidePageChangeListener l) {
		listenerList.add(GuidePageChangeListener.class, l);
	}

	public void removeGuidePageChangeListener(GuidePageChangeListener l) {
		listenerList.remove(GuidePageChangeListener.class, l);
	}

	protected void fireGuidePageChanged(String type, String command) {
		GuidePageChangeEvent e = new GuidePageChangeEvent(this, type, command);
		for (GuidePageChangeListener l : listenerList.getListeners(GuidePageChangeListener.class)) {
			l.guidePageChanged(e);
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pages.length;
	}

	private void showPage(int index) {
		pageIndex = index;
		lblTitle.setText(pages[index][0]);
		// HTML lets the label wrap long text and centre it.
		lblContent.setText("<html><div style='text-align:center'>" + pages[index][1] + "</div></html>");
		lblPageNo.setText((index + 1) + " / " + pages.length);
		// On the last page the next button gets the start label and skip is hidden; with three
		// pages, index 2 shows "3 / 3".
		btnNext.setText(index == pages.length - 1 ? "开始" : "下一步");
		btnSkip.setVisible(index < pages.length - 1);
		repaint();
	}

	public void actionPerformed(ActionEvent e) {
		// Next advances only before the last page. Next on the last page and skip both fire
		// completed, and the command tells them apart. The page changes before the event, so
		// listeners see the new index.
		if ("next".equals(e.getActionCommand()) && pageIndex < pages.length - 1) {
			showPage(pageIndex + 1);
			fireGuidePageChanged(GuidePageChangeEvent.TYPE_NEXT, e.getActionCommand());
		} else {
			fireGuidePageChanged(GuidePageChangeEvent.TYPE_COMPLETED, e.getActionCommand());
		}
	}

	@Override
	public void doLayout() {
		// Stacks the parts from a third of the height down. For example, with height 900, spacing
		// 4, a title line of 30 and a text line of 20: title at y 300, text at 354 with height 80,
		// buttons at 466.
		int w = getWidth();
		int h = getHeight();
		int space = adapter.getGlobalBaseSize("SPACING");
		int titleH = adapter.getStringH(lblTitle.getFont());
		int contentH = 4 * adapter.getStringH(lblContent.getFont());
		int y = h / 3;
		lblTitle.setBounds(0, y, w, titleH);
		y += titleH + 6 * space;
		lblContent.setBounds(w / 6, y, w * 2 / 3, contentH);
		y += contentH + 8 * space;
		// Both buttons take the width of the next label, so they match whatever text they show.
		int btnW = adapter.getButtonW("FUNCTION", btnNext.getFont(), "下一步");
		int btnH = adapter.getButtonH("FUNCTION");
		btnSkip.setBounds(w / 2 - btnW - 2 * space, y, btnW, btnH);
		// Relies on showPage having set skip's visibility. With skip shown, the pair sits four
		// spacings apart across the centre; otherwise next is centred alone.
		if (btnSkip.isVisible()) {
			btnNext.setBounds(w / 2 + 2 * space, y, btnW, btnH);
		} else {
			btnNext.setBounds((w - btnW) / 2, y, btnW, btnH);
		}
		y += btnH + 6 * space;
		lblPageNo.setBounds(0, y, w, adapter.getStringH(lblPageNo.getFont()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color color = adapter.getGlobalColor("DEEP_BLUE");
		// Falls back to a fixed colour when the theme has no DEEP_BLUE. Only the background is
		// painted here, since children paint themselves.
		g2d.setColor(color == null ? new Color(0, 70, 130) : color);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.dispose();
	}
}
