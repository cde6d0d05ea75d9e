package com.dordenia.pips.tool.gui.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** A click closes a tab of the PIPS client only when it lands on the close icon as last painted. */
class OriImageIconTest {

	@Test
	void hitOnlyWhereLastPainted() {
		OriImageIcon icon = new OriImageIcon(getClass().getResource("/resources/stdclose.gif"), "op1");
		assertFalse(icon.IsSelected(0, 0));
		icon.paintIcon(new JLabel(), new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB).getGraphics(), 40, 10);
		assertTrue(icon.IsSelected(40, 10));
		assertTrue(icon.IsSelected(40 + icon.getIconWidth() - 1, 10 + icon.getIconHeight() - 1));
		assertFalse(icon.IsSelected(40 + icon.getIconWidth(), 10));
		assertFalse(icon.IsSelected(39, 12));
	}
}
