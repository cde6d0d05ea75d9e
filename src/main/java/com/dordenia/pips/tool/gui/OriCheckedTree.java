/*
 * Shows a tree of check nodes, either strings or JSONObjects wrapped in OriJSONObjectModel, under
 * a single root node. JSON data can be laid out from a flat array: each item is placed under the
 * node whose key value matches its father-key value, and the same key walk is reused to set check
 * marks. Clicking a row, or pressing space, toggles the selected node through setClickedNode. The
 * two flags can spread a new check to all ancestors, or spread a toggle to the whole subtree.
 * getValue finds nodes by value, getSelectedValues collects the checked ones, and setLabel with
 * setEnabled or setEditable keeps a required label coloured.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.model.OriJSONObjectModel;
import com.dordenia.pips.tool.gui.model.OriTreeModel;
import com.dordenia.pips.tool.gui.util.OriCheckedTreeCellRender;
import com.dordenia.pips.tool.gui.util.OriTreeCheckNode;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class OriCheckedTree extends OriTree {
    /**
     * When true, checking a node by click also checks every ancestor up to the root. Unchecking
     * never clears ancestors.
     */
    private boolean m_isCheckParent = false;
    /**
     * When true, a click copies the node's new state, checked or unchecked, to all of its
     * descendants.
     */
    private boolean m_isCheckChild = false;

    /**
     * When this is null, every item's father is taken as "0".
     */
    private String m_strFatherKey = null;// 父数据名字
    /**
     * When this is null, items have no key, so setValue and setCheck never descend below the first
     * level.
     */
    private String m_strKeyName = null;// 主键名字

    public OriCheckedTree() {
        this(null, false);
    }

    public OriCheckedTree(String rootName, boolean isCheck) {
        OriCheckedTreeCellRender cell = new OriCheckedTreeCellRender();
        cell.setFont(new java.awt.Font("微软雅黑", 0, 14));
        setCellRenderer(cell);
        setFont(new java.awt.Font("微软雅黑", 0, 14));

        // The model exists only when a root name is given here. The mouse and key listeners are
        // always installed, so a root given later by setRootName still toggles on click or key.
        if (rootName != null && rootName.length() > 0) {
            OriTreeCheckNode root = new OriTreeCheckNode(rootName, isCheck);
            OriTreeModel treemodel = new OriTreeModel(root);
            this.setModel(treemodel);
        }

            this.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    TreePath selPath = getPathForLocation(e.getX(), e.getY());
                    if (selPath == null) {
                        return;
                    } else {
                        // The row under the pointer is selected before toggling, because
                        // setClickedNode acts on the selection path. A click anywhere on the row
                        // toggles it, and clicks outside any row do nothing.
                        setSelectionPath(new TreePath(selPath.getPath()));
                        setClickedNode();
                    }
                }
            });
            this.addKeyListener(new KeyAdapter() {
                public void keyReleased(java.awt.event.KeyEvent e) {
                    // Only the space key toggles the selected node. Other keys, such as the
                    // navigation keys, typed letters and Shift or Ctrl, may move the selection.
                    if (e.getKeyCode() != java.awt.event.KeyEvent.VK_SPACE) {
                        return;
                    }
                    setClickedNode();
                }
            });
    }

    public void expendAll() {
        int currentRow = 0;
        // Expanding a row inserts its children as the rows right after it. The growing row index
        // therefore reaches them too, and the whole tree opens out. The loop stops when
        // getPathForRow returns null past the last row.
        while (getPathForRow(currentRow) != null) {
            if (isCollapsed(currentRow)) {
                expandRow(currentRow);
            }
            currentRow++;
        }
    }

    public void setRootName(String rootName, boolean isCheck) {
        if (rootName != null && rootName.length() > 0) {
            // Creates the model only when none with a check-node root exists. Otherwise it renames
            // and rechecks the existing root in place, keeping its children.
            if (this.getRootNode() == null) {
                OriTreeCheckNode root = new OriTreeCheckNode(rootName, isCheck);
                OriTreeModel treemodel = new OriTreeModel(root);
                this.setModel(treemodel);
            } else {
                this.getRootNode().setChecked(isCheck);
                this.getRootNode().setUserObject(rootName);
            }
        }
    }

    /** 功能描述：选中节点时是否同时选中父节点 */
    public void setCheckParent(boolean checkp) {
        m_isCheckParent = checkp;
    }

    /** 功能描述：点击节点时是否同时改变所有子节点 */
    public void setCheckChild(boolean checkc) {
        m_isCheckChild = checkc;
    }

    /**
     * 功能描述：设置父关系对应的字段名
     */
    public void setFatherKey(String FatherKey) {
        m_strFatherKey = FatherKey;
    }

    /**
     * 功能描述：设置主键对应的字段名
     */
    public void setKey(String key) {
        m_strKeyName = key;
    }

    /** 功能描述：返回父关系对应的字段名 */
    public String getFatherKey() {
        return m_strFatherKey;
    }

    /** 功能描述：返回主键对应的字段名 */
    public String getKeyName() {
        return m_strKeyName;
    }

    /** 功能描述：返回选中节点时是否同时选中父节点 */
    public boolean isCheckParent() {
        return m_isCheckParent;
    }

    /** 功能描述：返回点击节点时是否同时改变所有子节点 */
    public boolean isCheckChild() {
        return m_isCheckChild;
    }

    /**
     * 功能描述：创建新数据
     *
     */
    public void setValue(JSONArray objdatas, String strName) {
        setValue(this.getRootNode(), objdatas, strName);
    }

    /**
     * 功能描述：创建新数据
     *
     */
    public void setValue(OriTreeCheckNode _treeNode, JSONArray objdatas, String strName) {
        setValue(_treeNode, objdatas, strName, "0");
    }

    /**
     * 功能描述：创建新数据
     *
     */
    public void setValue(OriTreeCheckNode _treeNode, JSONArray objdatas, String strName, String strKey) {
        // Places each item whose father value equals strKey under _treeNode, then recurses with
        // that item's key to place its children. For example, with key "id" and father key "pid",
        // the items {id:"1",pid:"0"} and {id:"2",pid:"1"} give root, then "1", then "2". The whole
        // array is rescanned at every level.
        if (_treeNode == null) {
            return;
        }
        if (strKey == null)
            strKey = "0";

        for (int i = 0; objdatas != null && i < objdatas.length(); i++) {
            JSONObject obj = objdatas.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            String sKey = m_strKeyName == null ? null : (String) obj.opt(m_strKeyName);
            // A missing father field also counts as "0", so such items land at the top level of
            // the call that starts with "0".
            String sFather = m_strFatherKey == null ? "0" : (String) obj.opt(m_strFatherKey);
            if (sFather == null)
                sFather = "0";
            if (strKey.equals(sFather)) {
                OriTreeCheckNode newnode = createNewNode(_treeNode, obj, strName, false);
                // A key of "0" or null stops the recursion. This keeps a node from matching the
                // top-level father value "0" again and looping.
                if (sKey != null && !sKey.equals("0") && newnode != null) {
                    this.setValue(newnode, objdatas, strName, sKey);
                }
            }
        }
    }

    /**
     * 功能描述：创建新数据
     *
     */
    public OriTreeCheckNode createNewNode(OriTreeCheckNode _treeNode, JSONObject obj, String strName, boolean isCheck) {
        // Wraps obj together with strName in an OriJSONObjectModel and appends it as the last
        // child of _treeNode. A null parent adds nothing and returns null.
        if (_treeNode == null) {
            return null;
        }
        OriJSONObjectModel nodemodel = new OriJSONObjectModel(obj, strName);
        OriTreeCheckNode newnode = new OriTreeCheckNode(nodemodel, false);
        _treeNode.add(newnode);
        return newnode;
    }

    /**
     * 创建新节点
     *
     */
    public void setValue(Object[] objdatas) {
        this.setValue(this.getRootNode(), objdatas);
    }

    /**
     * 创建新节点
     *
     */
    public void setValue(OriTreeCheckNode _treeNode, Object[] objdatas) {
        if (_treeNode == null) {
            return;
        }

        // Each element's toString becomes an unchecked child of _treeNode, kept in array order.
        for (int i = 0; objdatas != null && i < objdatas.length; i++) {
            this.createNewNode(_treeNode, objdatas[i].toString(), false);
        }
    }

    /**
     * 创建新节点
     *
     */
    public OriTreeCheckNode createNewNode(OriTreeCheckNode _treeNode, Object obj, boolean isCheck) {
        if (_treeNode == null) {
            return null;
        }
        // The node stores the string form of obj, not obj itself, so getValue later matches it by
        // that text.
        OriTreeCheckNode newnode = new OriTreeCheckNode(obj.toString(), isCheck);
        _treeNode.add(newnode);
        return newnode;
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(JSONArray objdatas, String strName) {
        this.setCheck(this.getRootNode(), objdatas, strName);
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(OriTreeCheckNode _treeNode, JSONArray objdatas, String strName) {
        setCheck(_treeNode, objdatas, strName, "0");
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(OriTreeCheckNode _treeNode, JSONArray objdatas, String strName, String strKey) {
        // Follows the same key walk as the JSON setValue, but looks items up instead of adding
        // them. Each matching item is searched for only among the direct children of _treeNode, by
        // its strName value. The found node is checked, and its own children are then searched
        // with its key. Nodes that are not found are skipped, together with their subtrees.
        if (_treeNode == null) {
            return;
        }
        if (strKey == null)
            strKey = "0";

        for (int i = 0; objdatas != null && i < objdatas.length(); i++) {
            JSONObject obj = objdatas.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            String sKey = m_strKeyName == null ? null : (String) obj.opt(m_strKeyName);
            String sFather = m_strFatherKey == null ? "0" : (String) obj.opt(m_strFatherKey);
            String sValue = (String) obj.opt(strName);
            if (sFather == null)
                sFather = "0";
            if (strKey.equals(sFather)) {
                OriTreeCheckNode node = getValue(_treeNode, sValue, strName, false);

                if (node != null) {
                    node.setChecked(true);
                    if (sKey != null && !sKey.equals("0")) {
                        this.setCheck(node, objdatas, strName, sKey);
                    }
                }
            }

        }
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(Object[] objdatas) {
        this.setCheck(this.getRootNode(), objdatas);
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(OriTreeCheckNode _treeNode, Object[] objdatas) {
        setCheck(_treeNode, objdatas, null);
    }

    /**
     * 设置选择项
     *
     */
    public void setCheck(OriTreeCheckNode _treeNode, Object[] objdatas, String strName) {
        if (_treeNode == null) {
            return;
        }

        // Matches each element's string form against the direct children of _treeNode only, with
        // no recursion, and checks every node it finds. Nothing is ever unchecked here.
        for (int i = 0; objdatas != null && i < objdatas.length; i++) {
            OriTreeCheckNode node = getValue(_treeNode, objdatas[i].toString(), strName, false);
            if (node != null) {
                node.setChecked(true);
            }
        }
    }

    /** 清除根节点下的所有节点 */
    public void reset() {
        if (getModel() == null) {
            return;
        }
        // Only the root's children are removed. The root node itself, with its name and check
        // state, is kept.
        Object o = this.getModel().getRoot();
        if (o instanceof OriTreeCheckNode) {
            ((OriTreeCheckNode) o).removeAllChildren();
        }
    }

    /** 返回根节点 */
    public OriTreeCheckNode getRootNode() {
        if (getModel() == null) {
            return null;
        }
        // Returns null when there is no model or the root is not an OriTreeCheckNode. Every
        // overload that starts from the root then does nothing.
        Object o = this.getModel().getRoot();
        if (o instanceof OriTreeCheckNode) {
            return (OriTreeCheckNode) o;
        }

        return null;
    }

    /** 查找值对应的节点 */
    public OriTreeCheckNode getValue(String strValue) {
        return getValue(this.getRootNode(), strValue);
    }

    /** 查找值对应的节点 */
    public OriTreeCheckNode getValue(OriTreeCheckNode _treeNode, String strValue) {
        return getValue(_treeNode, strValue, null, true);
    }

    /** 查找值对应的节点 */
    public OriTreeCheckNode getValue(OriTreeCheckNode _treeNode, String strValue, String strName, boolean isRecurse) {
        // A null start node means the search begins at the root. The start node itself is never
        // compared, only its descendants.
        if (_treeNode == null)
            _treeNode = this.getRootNode();

        // Searches depth-first: each child is compared before its own subtree, and the first match
        // in that order is returned.
        for (int i = 0; _treeNode != null && i < _treeNode.getChildCount(); i++) {
            OriTreeCheckNode treeNodeChild = (OriTreeCheckNode) _treeNode.getChildAt(i);
            Object o = treeNodeChild.getUserObject();
            String strValue1 = null;
            if (o instanceof OriJSONObjectModel) {
                OriJSONObjectModel objModel = (OriJSONObjectModel) o;
                // When no name is given, it is taken from the first JSON-model child met. Because
                // strName is reassigned and passed into the recursion, that same name is used for
                // all later siblings and descendants.
                if (strName == null) {
                    strName = objModel.getNameIndex();
                }
                JSONObject obj = (JSONObject) objModel.getJSONObject();
                strValue1 = (String) obj.opt(strName);
            } else {
                // Plain nodes are compared by the string form of their user object.
                strValue1 = o.toString();
            }
            if (strValue.equals(strValue1)) {
                return treeNodeChild;
            }

            if (isRecurse) {
                OriTreeCheckNode node1 = getValue(treeNodeChild, strValue, strName, isRecurse);
                if (node1 != null) {
                    return node1;
                }
            }
        }
        return null;
    }

    /** 返回所有被选中节点的值 */
    public JSONArray getSelectedValues() {
        return getSelectNodeChild(this.getRootNode());
    }

    /** 获取节点及其子节点中被选中的值 */
    public JSONArray getSelectNodeChild(OriTreeCheckNode treeNode) {
        // Collects in pre-order: the node itself if checked, then the results of each child in
        // turn. A checked root with a string name therefore puts that name first in
        // getSelectedValues.
        JSONArray result = new JSONArray();
        if (treeNode == null) {
            return result;
        }
        Object o = treeNode.getUserObject();

        if (o instanceof OriJSONObjectModel) {
            OriJSONObjectModel objModel = (OriJSONObjectModel) o;
            JSONObject obj = (JSONObject) objModel.getJSONObject();
            if (treeNode.isChecked()) {
                try {
                    // A checked JSON node contributes a new JSONObject built from the model's
                    // toElement("obj") result, not the model's own object. If this throws
                    // JSONException, the node is left out without any message.
                    obj = new JSONObject(((JSONObject) objModel.getJSONObject()).toElement("obj"));
                    result.put(obj);
                } catch (com.dordenia.platform.json.JSONException ex) {
                }
            }

        } else {
            if (treeNode.isChecked())
                result.put(o.toString());
        }

        for (int j = 0; j < treeNode.getChildCount(); j++) {
            OriTreeCheckNode treeNodeChild = (OriTreeCheckNode) treeNode.getChildAt(j);

            JSONArray childResult = getSelectNodeChild(treeNodeChild);
            for (int k = 0; k < childResult.length(); k++) {
                result.put(childResult.opt(k));
            }

        }
        return result;
    }

    void setClickedNode() { // 处理选择状态影响和子树的关系
        final TreePath oPath = this.getSelectionPath();
        if (oPath != null) {
            DefaultMutableTreeNode oNode = (DefaultMutableTreeNode) oPath.getLastPathComponent();
            if (oNode instanceof OriTreeCheckNode) {
                OriTreeCheckNode oCheckNode = (OriTreeCheckNode) oNode;
                // The node's state is flipped first, and the flags are applied using the new
                // value. Ancestors are affected only when the node becomes checked, while
                // descendants follow in both directions. Non-check nodes and an empty selection
                // are ignored.
                boolean bCheckBox = !oCheckNode.isChecked();
                oCheckNode.setChecked(bCheckBox);
                if (bCheckBox && isCheckParent()) { // 如果被选中
                    setParentsNodeSelected(oCheckNode); // 处理同父节点关系
                }
                if (isCheckChild()) { // 处理父子关系
                    selectAllChildNode(oCheckNode, bCheckBox);
                }
                repaint();
            }
        }
    }

    void setParentsNodeSelected(OriTreeCheckNode _oTreeNodePrama) {
        // Walks up one parent at a time and checks each one, root included, until getParent
        // returns null.
        OriTreeCheckNode oTreeNodeFather = (OriTreeCheckNode) _oTreeNodePrama.getParent();
        if (oTreeNodeFather != null) {
            oTreeNodeFather.setChecked(true);
            setParentsNodeSelected(oTreeNodeFather);
        }
    }

    void selectAllChildNode(OriTreeCheckNode _otreeNodePrame, boolean _bCheckBoxPrama) {
        // Sets every descendant depth-first. A leaf has nothing to change.
        int iCount = _otreeNodePrame.getChildCount();
        if (iCount == 0) {
        } else {
            for (int i = 0; i < iCount; i++) {
                OriTreeCheckNode oChildNode = (OriTreeCheckNode) _otreeNodePrame.getChildAt(i);
                oChildNode.setChecked(_bCheckBoxPrama);
                selectAllChildNode(oChildNode, _bCheckBoxPrama);
            }

        }
    }

    /** 必填项提示标签的文字 */
    private String m_labinfo = null;

    /**
     * Same required-label logic as the single-argument form. m_labinfo is reset first, so a false
     * isMust or a null label removes the required mark.
     */
    public void setLabel(boolean isMust, JLabel lab) {
        m_labinfo = null;
        if (lab != null) {
            if (isMust) {
                m_labinfo = lab.getText();
                lab.setForeground(Color.RED);
            } else {
                lab.setForeground(Color.BLACK);
            }
        }
        // Stored even when null, so the single-argument setLabel later has no label to recolour.
        m_lab = lab;
    }

    private JLabel m_lab = null;

    @Override
    protected void finalize() throws Throwable {
        // Drops the label reference before the superclass finalizer runs.
        m_lab = null;
        super.finalize();
    }

    public void setLabel(boolean isMust) {

        // A true value records the label text, marking the tree required. False only recolours the
        // label black and keeps the mark, so setEnabled and setEditable can keep switching the
        // colour.
        if (m_lab != null) {
            if (isMust) {
                m_labinfo = m_lab.getText();
                m_lab.setForeground(Color.RED);
            } else {
                m_lab.setForeground(Color.BLACK);
            }
        }
    }

    @Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // For a mandatory tree the label shows red while editable or enabled, black otherwise.
        // Whichever of setEnabled or setEditable was called last decides the colour.
        if (m_labinfo != null)
            setLabel(enabled);
    }

    @Override
    public void setEditable(boolean b) {
        // The tree's editable state is updated first; the label colour then follows it only when
        // the tree is marked required.
        super.setEditable(b);
        if (m_labinfo != null)
            setLabel(b);
    }
}
