/*
 * Holds one information record: its id, path, use and share counters, structured and unstructured
 * content, property, annotations, relation values, relations, and use, travel and share record
 * lists. Annotations and relation values each have two setters: one that replaces the list
 * reference, and one that merges incoming items into the current list in place. clone copies the
 * object, then uses the replacing setters to attach element-wise copies of every list and nested
 * part. Merging never runs during cloning.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.istpl.Istemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoSnippet implements Cloneable{

	
	private String id;
	private String percpath;
	/**
	 * usetotal and sharetotal are stored on their own; nothing here recomputes them from
	 * userecords or sharerecords, so they can differ from those list sizes.
	 */
	private int usetotal;
	private int sharetotal;
	private MainStruct mainstruct = new MainStruct();
	/**
	 * unstruData is the only content part that starts null. clone checks it for null, but it
	 * dereferences mainstruct, property and the record lists directly.
	 */
	private UnstruData unstruData;

	private Property property = new Property();
	private List<Annotation> annotations = new ArrayList<Annotation>();
	private List<RelationVal> relationvals = new ArrayList<RelationVal>();
	private List<Relation> relations = new ArrayList<Relation>();
	private List<UseRecord> userecords = new ArrayList<UseRecord>();
	private List<TravelRecord> travelrecords;
	private List<ShareRecord> sharerecords = new ArrayList<ShareRecord>();
	
	/**
	 * Transient, so Java serialization skips it; clone keeps the same reference in the copy.
	 */
	private transient Istemplate istemplate;
	private String status;
	private String label;
	private InfoSource source;
	
	public InfoSnippet() {
		// A new instance gets an empty, non-null list here, which clone relies on when it iterates
		// travelrecords.
		travelrecords = new ArrayList<TravelRecord>();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPercpath() {
		return percpath;
	}

	public void setPercpath(String percpath) {
		this.percpath = percpath;
	}

	public UnstruData getUnstruData() {
		return unstruData;
	}

	public void setUnstruData(UnstruData unstruData) {
		this.unstruData = unstruData;
	}
	
	public InfoSource getSource() {
		return source;
	}
	public void setSource(InfoSource source) {
		this.source = source;
	}

	public List<Annotation> getAnnotations() {
		return annotations;
	}
	
	/**
	 * Merges into the current list through putAnnotations instead of storing the caller's list;
	 * use setSimpleAnnotations to replace the list outright.
	 */
	public void setAnnotations(List<Annotation> annos){
		putAnnotations(annos);
	}
	
	public void setSimpleAnnotations(List<Annotation> annos){
		this.annotations = annos;
	}
	
	/**
	 * Merges in two passes, matching on type plus name and leaving SYSTEM-type entries alone on
	 * both sides. Pass one copies incoming values onto a match, or appends the incoming object.
	 * Pass two empties the values of current entries absent from the input, keeping the entries.
	 * Example: current A(tag,[x]) and B(note,[y]), incoming A(tag,[z]) gives A=[z] and B=[]. annos
	 * must not be null.
	 */
	public void putAnnotations(List<Annotation> annos){
		boolean exist = false;
		for (int i = 0; i < annos.size(); i++) {
			exist = false;
			Annotation anno = annos.get(i);
			if(anno.getType().equals(AssignType.SYSTEM)){
				continue;
			}else{
				for (int j = 0; j < annotations.size(); j++) {
					Annotation existanno = annotations.get(j);
					if(anno.getType().equals(existanno.getType())&&anno.getName().equals(existanno.getName())){
						existanno.setValues(anno.getValues());
						exist = true;
						break;
					}
				}
				if(!exist){
					annotations.add(anno);
				}
			}
		}
		// An annotation appended in pass one matches itself in annos here, so it keeps its values.
		for (int i = 0; i < annotations.size(); i++) {
			exist = false;
			Annotation existanno = annotations.get(i);
			if(existanno.getType().equals(AssignType.SYSTEM)){
				continue;
			}else{
				for (int j = 0; j < annos.size(); j++) {
					Annotation anno = annos.get(j);
					if(anno.getType().equals(existanno.getType())&&anno.getName().equals(existanno.getName())){
						exist = true;
						break;
					}
				}
				if(!exist){
					existanno.setValues(new ArrayList());
				}
			}
		}
	}
	
	/**
	 * Upserts one annotation by name and type, whatever the type, including SYSTEM. It never
	 * clears other entries.
	 */
	public void putAnnotation(Annotation anno){
		boolean existed = false;
		for (int i = 0; i < annotations.size(); i++) {
			Annotation eanno = annotations.get(i);
			if(eanno.getName().equals(anno.getName())&&eanno.getType().equals(anno.getType())){
				eanno.setValues(anno.getValues());
				existed = true;
				break;
			}
		}
		if(!existed){
			annotations.add(anno);
		}
	}
	
	
	public List<Relation> getRelations() {
		return relations;
	}

	public void setRelations(List<Relation> newrelations) {
		this.relations = newrelations;
	}

	public List<UseRecord> getUserecords() {
		return userecords;
	}
	public void setUserecords(List<UseRecord> userecords) {
		this.userecords = userecords;
	}
	public List<TravelRecord> getTravelrecords() {
		return travelrecords;
	}
	public void setTravelrecords(List<TravelRecord> travelrecords) {
		this.travelrecords = travelrecords;
	}
	public List<ShareRecord> getSharerecords() {
		return sharerecords;
	}
	public void setSharerecords(List<ShareRecord> sharerecords) {
		this.sharerecords = sharerecords;
	}
	public int getSharetotal() {
		return sharetotal;
	}
	public void setSharetotal(int sharetotal) {
		this.sharetotal = sharetotal;
	}
	public int getUsetotal() {
		return usetotal;
	}
	public void setUsetotal(int usetotal) {
		this.usetotal = usetotal;
	}

	public Istemplate getIstemplate() {
		return istemplate;
	}

	public void setIstemplate(Istemplate istemplate) {
		this.istemplate = istemplate;
	}

	public MainStruct getMainstruct() {
		return mainstruct;
	}

	public void setMainstruct(MainStruct mainstruct) {
		this.mainstruct = mainstruct;
	}

	public Property getProperty() {
		return property;
	}
	
	public void setProperty(Property property) {
		this.property = property;
	}
	
	public List<RelationVal> getRelationvals() {
		return relationvals;
	}
	/**
	 * Merges by the "id" key of map-valued vals, and only for USER_DEFINED and PRIMARY_SLAVERY
	 * entries. Other current entries stay unchanged and other incoming ones are dropped. Example:
	 * current ids {1,2}, incoming {2,3}: entry 1 gets val null, entry 2 stays as it was (not
	 * replaced), and 3 is appended.
	 */
	public void setRelationvals(List<RelationVal> newrelationvals) {
		// A null input is treated as empty, so every matching-type current entry has its val
		// nulled.
		if(newrelationvals==null){
			newrelationvals = new ArrayList<RelationVal>();
		}
		
		for (int i = 0; i < relationvals.size(); i++) {
			RelationVal relationval = relationvals.get(i);
			if((relationval.getType().equals(RelationType.USER_DEFINED)||relationval.getType().equals(RelationType.PRIMARY_SLAVERY))&&relationval.getVal()!=null){
				boolean exist = false;
				for (int j = 0; j < newrelationvals.size(); j++) {
					RelationVal newrelationval = newrelationvals.get(j);
					// A String val never matches anything. So a current String val is always
					// nulled in pass one, and an incoming String val is always appended in pass
					// two.
					if(newrelationval.getVal()!=null&&!(newrelationval.getVal() instanceof String)&&!(relationval.getVal() instanceof String)){
						String left = ((HashMap)relationval.getVal()).get("id").toString();
						String right = ((HashMap)newrelationval.getVal()).get("id").toString();
						if(left.equals(right)){
							exist = true;
							break;
						}
					}
				}
				if(!exist){
					// The entry stays in the list with a null val. Pass two then skips it when
					// matching, because its val is null.
					relationval.setVal(null);
				}
			}
		}
		for (int i = 0; i < newrelationvals.size(); i++) {
			RelationVal newrelationval = newrelationvals.get(i);
			if(newrelationval.getVal()!=null&&(newrelationval.getType().equals(RelationType.USER_DEFINED)||newrelationval.getType().equals(RelationType.PRIMARY_SLAVERY))){
				boolean exist = false;
				for (int j = 0; j < relationvals.size(); j++) {
					RelationVal relationval = relationvals.get(j);
					if(relationval.getVal()!=null&&!(relationval.getVal() instanceof String)&&!(newrelationval.getVal() instanceof String)){
						String left = ((HashMap)relationval.getVal()).get("id").toString();
						String right = ((HashMap)newrelationval.getVal()).get("id").toString();
						if(left.equals(right)){
							exist = true;
							break;
						}
					}
				}
				if(!exist){
					relationvals.add(newrelationval);
				}
			}
		}
	}

	/**
	 * Replaces the list reference with no merging; clone uses this to attach its copied list.
	 */
	public void setSimpleRelationvals(List<RelationVal> newrelationvals) {
		this.relationvals = newrelationvals;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Deep-copies every list element and the mainstruct, property and unstruData parts by calling
	 * their clone. Strings, counters, source and istemplate stay shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy first, so until they are replaced below, every list field still points at
		// the original's lists.
		InfoSnippet info = (InfoSnippet)super.clone();
		
		List<Annotation> annoClone = new ArrayList<Annotation>();
		for (int i = 0; i < info.getAnnotations().size(); i++) {
			annoClone.add((Annotation)info.getAnnotations().get(i).clone());
		}
		info.setSimpleAnnotations(annoClone);
		
		List<Relation> relationClone = new ArrayList<Relation>();
		for (int i = 0; i < info.getRelations().size(); i++) {
			relationClone.add((Relation)info.getRelations().get(i).clone());
		}
		info.setRelations(relationClone);
		
		List<RelationVal> relationValClone = new ArrayList<RelationVal>();
		for (int i = 0; i < info.getRelationvals().size(); i++) {
			relationValClone.add((RelationVal)info.getRelationvals().get(i).clone());
		}
		info.setSimpleRelationvals(relationValClone);

		info.setMainstruct((MainStruct)info.getMainstruct().clone());

		if(info.getUnstruData()!=null){
			info.setUnstruData((UnstruData)info.getUnstruData().clone());
		}
		
		info.setProperty((Property)info.getProperty().clone());
		
		List<ShareRecord> shareRecordClone = new ArrayList<ShareRecord>();
		for (int i = 0; i < info.getSharerecords().size(); i++) {
			shareRecordClone.add((ShareRecord)info.getSharerecords().get(i).clone());
		}
		info.setSharerecords(shareRecordClone);

		List<UseRecord> useRecordClone = new ArrayList<UseRecord>();
		for (int i = 0; i < info.getUserecords().size(); i++) {
			useRecordClone.add((UseRecord)info.getUserecords().get(i).clone());
		}
		info.setUserecords(useRecordClone);

		List<TravelRecord> travelRecordClone = new ArrayList<TravelRecord>();
		for (int i = 0; i < info.getTravelrecords().size(); i++) {
			travelRecordClone.add((TravelRecord)info.getTravelrecords().get(i).clone());
		}
		info.setTravelrecords(travelRecordClone);
		
		return info;
	}

}
