/*
 * Defines string constants for launching the application: four dotted property keys, then two
 * plain values, a Swing mode name and a default directory name.
 */
package com.dordenia.framework.launch.constants;

public interface ConfigConstant {
    /**
     * Fields declared in an interface are already public, static and final, so these modifiers
     * change nothing.
     */
    public final static String APPLICATION_MODE = "original.application.mode";
    public final static String APPLICATION_DIR = "original.application.install.dir";
    public final static String APPLICATION_AUTO_INSTALL = "original.application.install.auto";
    public final static String APPLICATION_MODEL_GUI = "original.application.startup.mode.gui";
    public final static String MODE_PC_JAVA_SWING = "javax.swing";
    public final static String APPLICATION_DEFAULT_DIR = "applications";
}
