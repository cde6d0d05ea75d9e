/*
 * Holds no members: the class declares no fields or methods.
 */
package com.dordenia.app.explorer.data.constant;

public class ExplorerConstants {
}
