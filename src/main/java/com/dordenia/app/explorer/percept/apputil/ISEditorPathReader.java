/*
 * Converts the node configs of a Percnode into DordeniaPercNode display nodes. It also condenses
 * lists of IsView records so that one view remains per time period and title combination, with the
 * ids of merged views joined by commas. A single lazily created instance is shared, and its
 * comparator orders the views before they are grouped. A view's title is read from its localtitle
 * field, which may hold a Date or a String.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.sysplat.common.tool.base64.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ISEditorPathReader {

    /**
     * Created on the first getInstance call; the synchronized accessor stops two threads from each
     * building an instance.
     */
    private static ISEditorPathReader instance;
    private IsViewComparator comparator = new IsViewComparator("serialno");

    private ISEditorPathReader() {
    }

    public synchronized static ISEditorPathReader getInstance() {
        if (instance == null) {
            instance = new ISEditorPathReader();
        }
        return instance;
    }

    public List<DordeniaPercNode> getDordeniaPercNodes(Percnode node) {
        List<Nodeconfig> nodeconfigs = node.getConfigs();
        return transNodes(nodeconfigs, node);
    }

    private List<DordeniaPercNode> transNodes(List<Nodeconfig> nodeConfigs,
            Percnode node) {
        String path = node.getName();
        List<DordeniaPercNode> cpNodes = new ArrayList<DordeniaPercNode>();
        for (Nodeconfig ncf : nodeConfigs) {
            DordeniaPercNode cpn = new DordeniaPercNode();
            String name = ncf.getName();
            String newName = name;

            // For an info-category path with exactly two dash-separated parts, each child path
            // becomes the parent path plus the config name's parts from index 2 on. Path "A-B"
            // with name "X-Y-C-D" gives "A-B-C-D". A name with fewer than three parts leaves
            // lastname null, giving "A-B-null".
            if (PercNodeHelper.isInfoCatDimension(path)
                    && path.split("-").length == 2	) {
                String[] strs = name.split("-");

                String lastname = null;
                for (int i = 2; i < strs.length; i++) {
                    if(i >2){
                    	lastname = lastname + "-" + strs[i];
                    }else{
                    	lastname = strs[i];
                    }
                }
                newName = path + "-" + lastname;
            }
            // path
            cpn.setPath(newName);
            // name
            cpn.setName(PercNodeHelper.getSimpleName(name));
            // addition
            String addition = PerceptType
                    .getPerceptType(PercNodeHelper.getRootName(name)).geteName()
                    + "/" + genEncryptCode(cpn.getName());
            // The path may be rebuilt, but the name always comes from the raw config name. The
            // addition is the root percept type's eName, a slash, then genEncryptCode of that
            // simple name.
            cpn.setAddition(addition);
            // child count
            cpn.setChildCount(ncf.getChildcount());
            // updated time
            cpn.setUpdatedtime(ncf.getUpdatedTime());
            cpn.setIscount(ncf.getIscount());

            cpNodes.add(cpn);
        }
        return cpNodes;
    }

    private String genEncryptCode(String input) {
        String ret = null;

        // A slash is appended before the cleanup, so every code ends in 'g'. All '+', '/' and '='
        // characters become 'g' and the result is lowercased.
        ret = Base64.encode(input) + "/";

        ret = ret.replaceAll("[\\+/=]", "g").toLowerCase();

        return ret;
    }

    /**
     * get only one type file's newest version
     * 
     * @param isViews
     */
    public void cleanViews(List<IsView> isViews) {
        if (isViews == null || isViews.isEmpty()) {
            return;
        }
        // The caller's list is sorted in place first, so which view is met first for each key
        // follows the serialno ordering.
        Collections.sort(isViews, comparator);

        LinkedHashMap<String, IsView> map = new LinkedHashMap<String, IsView>();
        for (IsView isv : isViews) {
            StringBuilder buildkey = new StringBuilder();
            String key = null;
            String tpid = null;
            Object objTp = isv.getViewfields().get("timeperiod");
            if (objTp != null) {
                tpid = objTp.toString();
            }
            String percName = null;
            Object objName = isv.getViewfields().get("inhertitle");
            if (objName != null) {
                percName = objName.toString();
            }
            String localname = null;
            Object objPerName = isv.getViewfields().get("localtitle");
            if (objPerName != null) {
                localname = objPerName.toString();
            }
            // The key concatenates the three fields, and a missing field contributes the text
            // "null".
            buildkey.append(tpid);
            buildkey.append(percName);
            buildkey.append(localname);
            key = buildkey.toString();

            if (map.get(key) == null) {
                map.put(key, isv);
            } else {
                IsView oldIsv = map.get(key);
                String oldSerialno = null;
                Object objOldSerialno = oldIsv.getViewfields().get("serialno");
                if (objOldSerialno != null) {
                    oldSerialno = objOldSerialno.toString();
                }
                String oldVersion = null;
                Object objOldVersion = oldIsv.getViewfields().get("version");
                if (objOldVersion != null) {
                    oldVersion = objOldVersion.toString();
                }

                String serialno = null;
                Object objSerialno = isv.getViewfields().get("serialno");
                if (objSerialno != null) {
                    serialno = objSerialno.toString();
                }
                String version = null;
                Object objVersion = isv.getViewfields().get("version");
                if (objVersion != null) {
                    version = objVersion.toString();
                }

                // When both views carry a serialno, the first one seen stays and the later id is
                // appended to it, e.g. "1,2". If neither the serialno pair nor the version pair is
                // present, the later view is dropped and its id is not appended.
                if (serialno != null && oldSerialno != null) {
                    IsView is = map.get(key);
                    is.setId(is.getId() + "," + isv.getId());
                    map.put(key, is);
                } else if (version != null && oldVersion != null) {
                    IsView is = map.get(key);
                    // Versions are compared as integers with the dots removed, so "1.2.3" becomes
                    // 123. The newer view is kept, with its own id first followed by the older
                    // view's ids.
                    int lv = Integer.parseInt(version.replace(".", ""));
                    int lov = Integer.parseInt(oldVersion.replace(".", ""));

                    if (lv > lov) {
                        isv.setId(isv.getId() + "," + is.getId());
                        map.put(key, isv);
                    } else {
                        is.setId(is.getId() + "," + isv.getId());
                        map.put(key, is);
                    }
                }
            }
        }
        // The list is refilled in the map's insertion order. Replacing the value for an existing
        // key keeps that key's first position.
        isViews.clear();
        for (Map.Entry<String, IsView> entry : map.entrySet()) {
            isViews.add(entry.getValue());
        }
    }

    public String getTitle(IsView isv) {
        String title = null;
        // A Date title is formatted by format. Anything else is cast to String, so any other type
        // fails with a ClassCastException.
        if (isv.getViewfields().get("localtitle") instanceof java.util.Date) {
            Date date = (java.util.Date) isv.getViewfields().get("localtitle");
            title = format(date);
        } else {
            title = (String) isv.getViewfields().get("localtitle");
        }
        return title;
    }

    public static String format(java.util.Date date) {
        // The pattern has two spaces between date and time and uses kk, so hours run from 1 to 24.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  kk:mm");
        String ret = sdf.format(date);
        return ret;
    }

}
