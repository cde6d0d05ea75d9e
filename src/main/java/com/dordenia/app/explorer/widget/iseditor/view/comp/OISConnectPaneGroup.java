/*
 * A panel that holds an "add content" button above an OIsConnectPane showing relation rows, and
 * places both by hand. The model supplies the topic height and spacing, and the inner pane takes
 * the relation lists passed to the constructor. Nearly every public method passes straight through
 * to the inner pane for editing, table refresh, dirty state and ids.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.widget.iseditor.model.OISConnectPaneGroupModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OISConnectPaneGroupUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTableModel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class OISConnectPaneGroup extends JPanel {
	private static final String uiClassID = "OISConnectPaneGroupUI";

	private static final long serialVersionUID = -6497888280857098839L;

	private JLayeredPane layeredPane;
	private OISConnectPaneGroupModel model;
	private OButtonEx btnAdd;
	private OIsConnectPane pane;
	private UIAdapterUtil uIAdapterUtil;
	/**
	 * Same as the four-argument form with hasTopic set to TRUE.
	 */
	public OISConnectPaneGroup(List<RelationVal> relationvals,List<Relation> relations, OISEditorPanel panel) {
		this(Boolean.TRUE, relationvals, relations, panel);
	}
	public OISConnectPaneGroup(Boolean hasTopic,List<RelationVal> relationvals,List<Relation> relations, OISEditorPanel panel) {
		model = new OISConnectPaneGroupModel(hasTopic);
		model.setRelations(relations);
		model.setRelationVals(relationvals);
		init(panel);
	}

	private void init(OISEditorPanel panel) {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// With a null layout, setBounds below is the only code that positions the button and the
		// pane.
		this.setLayout(null);
		btnAdd = new OButtonEx(uIAdapterUtil.getLocalString("Pips_Memo_AddContent"),OButtonExModel.ButtonLevel.PAGE,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnAdd.setActionCommand("ISADD");
		// The button is made 20 pixels narrower than the width the adapter computes for its label.
		int width = uIAdapterUtil.getButtonW("PAGE", btnAdd.getBtnFont(), uIAdapterUtil.getLocalString("Pips_Memo_AddContent"))-20;
		int height = btnAdd.getDefaultSize().height;
		btnAdd.setPreferredSize(new Dimension(width, height));
		btnAdd.setSize(new Dimension(width, height));
		add(btnAdd);
		pane = new OIsConnectPane(model.getRelationVals(),model.getRelations(), panel);
		add(pane);
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A zero width or height skips placement, leaving the children where they were.
		if(w==0||h==0) {
			return;
		}
		// The button is centred in the second topic band and right-aligned with the model's
		// spacing. For example, topic height 40 and button height 30 give top 5, so the button
		// sits at y 45. The pane then starts at y 80 with a 1-pixel inset.
		int top = (model.getTopicHeight()-btnAdd.getDefaultSize().height)/2;
		btnAdd.setLocation(w-btnAdd.getPreferredSize().width-model.getSpace(), model.getTopicHeight()+top);
		pane.setBounds(1, model.getTopicHeight()*2, w-2, h-model.getTopicHeight()*2-2);
	}
	
	/**
	 * Replaces only the layout model; the inner pane keeps the relation data it was built with.
	 */
	public void setModel(OISConnectPaneGroupModel model) {
		this.model = model;
	}
	public OISConnectPaneGroupModel getModel() {
		return model;
	}


	public void setUI(OISConnectPaneGroupUI ui) {
		super.setUI(ui);
	}
	@Override
	public boolean isFocusTraversable() {
		return true;
	}
	public OISConnectPaneGroupUI getUI() {
		return (OISConnectPaneGroupUI)ui;
	}
	/**
	 * Gives the key used by Swing's UIManager to find the look-and-feel delegate for this
	 * component.
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	public OButtonEx getBtnAdd() {
		return btnAdd;
	}
	public void setEdit(boolean edit) {
		pane.setEdit(edit);
	}
	public String getConnectIdSet() {
		return pane.getConnectIdSet();
	}
	public List<RelationVal> getRelationVals() {
		return pane.getRelationVals();
	}
	public void addIsConnect(String connId,String tpid) {
		pane.addIsConnect(connId,tpid);
	}
	public void refreshTable(List<RelationVal> relationvals,List<Relation> relations) {
		pane.refreshTable(relationvals, relations);
	}
	public List<String> getFilterIds() {
		return pane.getFilterIds();
	}
	public OTableModel getTableModel() {
		return pane.getModel();
	}
	public void refreshTable(String isid) {
		pane.refreshTable(isid);
	}
	public boolean isDirty() {
		return pane.isDirty();
	}
	/**
	 * Dirty state is kept by the inner pane, and this resets it to false.
	 */
	public void clearDirty() {
		pane.setDirty(false);
	}


}
