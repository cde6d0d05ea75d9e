/*
 * Exposes static checks that each create a fresh ONativeFunctions, ask it whether a given
 * component is installed, and return its answer unchanged.
 */
package com.dordenia.sysplat.common.tool.registery;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

public class RegisteryTool {
	public static boolean checkOfficeActiveXInstalled() {
		// A new native wrapper is made on every call, so no state carries between checks, and
		// clearing the local afterwards does not affect the result.
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkOfficeActiveXInstalled();
		nat = null;
		return installed;
	}


	public static boolean checkMsWordInstalled() {
		ONativeFunctions nat = new ONativeFunctions();
		boolean installed = nat.checkMsWordInstalled();
		nat = null;
		return installed;
	}

    public static boolean checkMsPptInstalled() {
        ONativeFunctions nat = new ONativeFunctions();
        boolean installed = nat.checkMsPptInstalled();
        nat = null;
        return installed;
    }
 
    public static boolean checkMsExcelInstalled() {
        ONativeFunctions nat = new ONativeFunctions();
        boolean installed = nat.checkMsExcelInstalled();
        nat = null;
        return installed;
    }
}
