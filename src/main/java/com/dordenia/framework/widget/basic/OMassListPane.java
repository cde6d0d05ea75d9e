/*
 * Stacks a list of blocks vertically inside a scroll pane that shows a vertical bar only as needed
 * and never a horizontal one, and reports a click on a block to registered listeners as an
 * ITEMSELECTED event. setBlocks owns the block list: it moves the shared mouse listener from the
 * old blocks to the new ones and refills the null-layout view panel. The view's doLayout and its
 * preferred size both read that list, so the list and the panel's children must change together.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.AbstractBlock;
import com.dordenia.framework.widget.basic.event.MassListEvent;
import com.dordenia.framework.widget.basic.event.MassListListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * 块列表：把一组AbstractBlock自上而下排开（可滚动），点一块时通知MassListListener
 */
public class OMassListPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private final List<AbstractBlock> blocks = new ArrayList<AbstractBlock>();

	private final List<MassListListener> listeners = new ArrayList<MassListListener>();

	/**
	 * With a null layout, doLayout is overridden so the blocks are placed here. The preferred
	 * height is the sum of the block heights, taken at viewport width, so the scroll bar appears
	 * once that sum exceeds the viewport height; heights 40, 60 and 30 give 130.
	 */
	private final JPanel view = new JPanel(null) {
		private static final long serialVersionUID = 1L;

		@Override
		public void doLayout() {
			layoutBlocks();
		}

		@Override
		public Dimension getPreferredSize() {
			int h = 0;
			for (AbstractBlock b : blocks) {
				h += b.getBlockHeight();
			}
			return new Dimension(getViewport().getWidth(), h);
		}
	};

	/**
	 * One instance is shared by every block so setBlocks can detach it from each old block.
	 */
	private final MouseAdapter clicker = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getSource() instanceof AbstractBlock) {
				fireEvent(new MassListEvent(OMassListPane.this, MassListEvent.EventType.ITEMSELECTED,
						(AbstractBlock) e.getSource()));
			}
		}
	};

	public OMassListPane() {
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		view.setOpaque(false);
		setViewportView(view);
		getViewport().setOpaque(false);
		setOpaque(false);
		setShowBorder(true);
	}

	public void setShowBorder(boolean show) {
		Color c = UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE");
		setBorder(show ? BorderFactory.createLineBorder(c == null ? Color.GRAY : c) : BorderFactory.createEmptyBorder());
	}

	/**
	 * Returns the live internal list; adding to it directly skips the click listener and the view
	 * panel.
	 */
	public List<AbstractBlock> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<AbstractBlock> newBlocks) {
		// Detach first so replaced blocks stop firing events for this pane; a null argument then
		// leaves the pane empty.
		for (AbstractBlock b : blocks) {
			b.removeMouseListener(clicker);
		}
		blocks.clear();
		view.removeAll();
		if (newBlocks != null) {
			for (AbstractBlock b : newBlocks) {
				blocks.add(b);
				b.addMouseListener(clicker);
				view.add(b);
			}
		}
		view.revalidate();
		view.repaint();
	}

	private void layoutBlocks() {
		int y = 0;
		int w = getViewport().getWidth();
		for (AbstractBlock b : blocks) {
			// Width-adapting blocks, and any block without a positive preferred width, span the
			// viewport; others keep their preferred width. Tops accumulate from 0, so heights 40
			// and 60 put the second block at y 40.
			int bw = b.isWidthadapting() || b.getPreferredSize().width <= 0 ? w : b.getPreferredSize().width;
			b.setBounds(0, y, bw, b.getBlockHeight());
			y += b.getBlockHeight();
		}
	}

	public void addMassListListener(MassListListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeMassListListener(MassListListener l) {
		listeners.remove(l);
	}

	private void fireEvent(MassListEvent e) {
		// Iterates a copy so a listener may add or remove listeners during dispatch.
		for (MassListListener l : new ArrayList<MassListListener>(listeners)) {
			l.onMassListEvent(e);
		}
	}
}
