/*
 * Holds one shared hand cursor for clickable components.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import java.awt.Cursor;

public class MainContConstants {

	public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
}
