/*
 * Holds an id, a percsel string and a list of PreTimeperiodPerc entries. PercstrucParam carries
 * one of these in its preTimeperiod field.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.List;

public class PreTimeperiod {
    private String id;
    private String percsel;
    /**
     * No default list is set, so getPercs returns null until setPercs runs.
     */
    private List<PreTimeperiodPerc> percs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<PreTimeperiodPerc> getPercs() {
        return percs;
    }

    public void setPercs(List<PreTimeperiodPerc> percs) {
        this.percs = percs;
    }

    public String getPercsel() {
        return percsel;
    }

    public void setPercsel(String percsel) {
        this.percsel = percsel;
    }


}
