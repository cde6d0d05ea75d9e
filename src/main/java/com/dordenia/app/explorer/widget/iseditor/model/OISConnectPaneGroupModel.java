/*
 * Holds the relations and relation values shown in one related-information group, together with
 * layout sizes that it reads from the global base sizes whenever they are requested.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联信息组的数据：关联与关联值，标题栏高度与间距
 */
public class OISConnectPaneGroupModel {

	/**
	 * Only an explicit Boolean.FALSE hides the title bar, so null counts as having a title.
	 */
	private Boolean hasTopic;
	private List<Relation> relations = new ArrayList<Relation>();
	private List<RelationVal> relationVals = new ArrayList<RelationVal>();
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OISConnectPaneGroupModel(Boolean hasTopic) {
		this.hasTopic = hasTopic;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	/**
	 * Both setters store the given list reference as is, with no copy and no null replacement.
	 */
	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}

	public List<RelationVal> getRelationVals() {
		return relationVals;
	}

	public void setRelationVals(List<RelationVal> relationVals) {
		this.relationVals = relationVals;
	}

	/**
	 * 标题栏高度；没有标题时为0
	 */
	public int getTopicHeight() {
		// The title bar is one component height plus two spacings, so COMP_HEIGHT 30 and SPACING 5
		// give 40.
		return Boolean.FALSE.equals(hasTopic) ? 0 : adapter.getGlobalBaseSize("COMP_HEIGHT") + adapter.getGlobalBaseSize("SPACING") * 2;
	}

	public int getSpace() {
		return adapter.getGlobalBaseSize("SPACING");
	}
}
