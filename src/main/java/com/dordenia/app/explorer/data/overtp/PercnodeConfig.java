/*
 * Parsed form of a percnode config string: a config type, a root type and an ordered list of
 * Lifefield entries. PercstrucParam and PipsTemplate build it from text and turn it back into
 * text.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.List;

public class PercnodeConfig {
    private String configType;
    private String rootType;
    /**
     * No default list is set, so this stays null until setLifefields runs.
     */
    private List<Lifefield> lifefields;

    public String getConfigType() {
        return configType;
    }
    public void setConfigType(String configType) {
        this.configType = configType;
    }
    public List<Lifefield> getLifefields() {
        return lifefields;
    }
    public void setLifefields(List<Lifefield> lifefields) {
        this.lifefields = lifefields;
    }

    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }
}
