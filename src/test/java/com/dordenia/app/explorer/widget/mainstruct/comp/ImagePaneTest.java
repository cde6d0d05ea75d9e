package com.dordenia.app.explorer.widget.mainstruct.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class ImagePaneTest {

	/**
	 * cmyk.jpg: 16x16 CMYK JPEG made with ImageMagick, red, green / blue, white quarters, its Adobe
	 * transform byte set to 1 so that ImageIO.read refuses it and the pane falls back to the raster.
	 */
	@Test
	void aCmykJpegTheReaderRefusesShowsItsColours() throws Exception {
		ImagePane pane = new ImagePane();
		pane.setImage(new File(getClass().getResource("cmyk.jpg").toURI()).getPath());
		BufferedImage shown = (BufferedImage) ((ImageIcon) ((JLabel) pane.scrollPane.getViewport().getView())
				.getIcon()).getImage();
		assertColour(0xFFFF0000, shown.getRGB(3, 3));
		assertColour(0xFF00FF00, shown.getRGB(12, 3));
		assertColour(0xFF0000FF, shown.getRGB(3, 12));
		assertColour(0xFFFFFFFF, shown.getRGB(12, 12));
	}

	private static void assertColour(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 24,
					String.format("expected %08X, shown %08X", expected, actual));
		}
	}
}
