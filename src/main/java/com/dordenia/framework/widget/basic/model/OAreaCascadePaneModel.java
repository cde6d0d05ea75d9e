/*
 * Holds the province-to-cities table and the currently chosen province and city for a cascading
 * picker. The constructor reads each resource line of the form province=city,city into an
 * insertion-ordered map. getCity splits a province's entry into a list, and getValue and setValue
 * move the choice in and out as a map keyed prov and city.
 */
package com.dordenia.framework.widget.basic.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 省市级联下拉框数据模型。
 */
public class OAreaCascadePaneModel {

    private static final String CITY_PATH = "/com/dordenia/framework/widget/resource/city.txt";

    private String provience;

    private String city;

    /**
     * LinkedHashMap keeps provinces in file order. A repeated province replaces its cities but
     * keeps its first position.
     */
    private LinkedHashMap<String, String> mapProvAndCity = new LinkedHashMap<String, String>();

    private Map<String, String> value;

    public OAreaCascadePaneModel() {
        loadData();
        provience = "北京";
        city = "北京";
    }

    private void loadData() {
        // Reads UTF-8. A missing resource throws NullPointerException here.
        // A line without "=" throws ArrayIndexOutOfBoundsException, which is not caught.
        InputStreamReader read = new InputStreamReader(this.getClass().getResourceAsStream(CITY_PATH), java.nio.charset.StandardCharsets.UTF_8);
        String text = "";
        BufferedReader br = new BufferedReader(read);
        try {
            while ((text = br.readLine()) != null) {
                // Only the first two pieces are used. A line such as A= also yields a single
                // piece, because split drops trailing empty strings.
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0], cities[1]);
            }
        } catch (IOException ex) {
            Logger.getLogger(OAreaCascadePaneModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 根据省份获取城市数据
     */
    public List<String> getCity(String prov) {
        // Returns null for a null, unknown or empty province; otherwise the entry is split on
        // commas, so x,y gives [x, y].
        if (prov == null) {
            return null;
        }
        String cities = mapProvAndCity.get(prov);
        if (cities == null || cities.isEmpty()) {
            return null;
        }
        String[] cs = cities.split(",");
        List<String> options = new ArrayList<String>();

        for (String s : cs) {
            options.add(s);
        }
        return options;
    }

    public List<String> getProvinces() {
        if (mapProvAndCity == null) {
            return null;
        }
        List<String> provinces = new ArrayList<String>();
        Iterator<String> iter = mapProvAndCity.keySet().iterator();
        while (iter.hasNext()) {
            provinces.add(iter.next());
        }
        return provinces;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvience() {
        return provience;
    }

    public void setProvience(String provience) {
        this.provience = provience;
    }

    /**
     * One map is reused and prov and city are overwritten on each call. After setValue, this
     * writes into the map the caller passed in.
     */
    public Map<String, String> getValue() {
        if (value == null) {
            value = new HashMap<String, String>();
        }
        value.put("prov", getProvience());
        value.put("city", getCity());
        return value;
    }

    /**
     * Null or empty entries (a new snippet's area) leave the current province or city unchanged.
     */
    public void setValue(Map<String, String> value) {
        this.value = value;
        if (value == null) {
            return;
        }
        String prov = value.get("prov");
        if (prov != null && !prov.isEmpty()) {
            this.setProvience(prov);
        }
        String cityT = value.get("city");
        if (cityT != null && !cityT.isEmpty()) {
            this.setCity(cityT);
        }
    }

}
