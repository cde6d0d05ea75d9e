/*
 * Converts explorer entities into JSONObject trees for output. EntityToJson checks the runtime
 * type and hands the object to one private builder for TimePeriod, Percnode, InfoSnippet, IsView
 * or PipsUser. Each builder copies getter values into fixed keys and nests child lists as
 * JSONArrays. Each builder also catches JSONException, logs it and returns null. toMainContent
 * walks MainStruct field maps recursively for the InfoSnippet builder. The only shared state is
 * the static logger, so one instance can be reused from any caller.
 */
package com.dordenia.app.explorer.data.converter;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Has no instance fields, so each conversion depends only on the entity passed in.
 */
public class LDataConverter {
	/**
	 * Receives every JSONException caught by the builders; callers only see the null result.
	 */
	protected static Logger log = OriLog.getLogger(LDataConverter.class);

	public LDataConverter() {
	}

	/**
	 * The type checks run in order and the first match wins. A caller gets null in three cases:
	 * the input is null, the type is not one of the five handled, or the chosen builder hit a
	 * JSONException. These cases cannot be told apart from the return value.
	 */
	public JSONObject EntityToJson(Object entity) {
		if (entity == null)
			return null;
		if (entity instanceof TimePeriod)
			return transTimePeriod(entity);
		if (entity instanceof Percnode)
			return transPercnode(entity);
		if (entity instanceof InfoSnippet)
			return transInfoSnippet(entity);
		if (entity instanceof IsView)
			return transIsView(entity);
		if (entity instanceof PipsUser)
			return transUser(entity);
		return null;
	}

	/**
	 * Builds the time-period object with its scalar fields, then adds an optional "profile" object
	 * and an optional "pipstpls" array. The nested "live", "school" and "work" objects each appear
	 * only when their part of the profile is non-null, so clients must treat these keys as
	 * optional.
	 */
	private JSONObject transTimePeriod(Object entity) {
		try {
			TimePeriod tp = (TimePeriod) entity;
			JSONObject tpobj = new JSONObject();
			tpobj.put("id", tp.getId());
			tpobj.put("tpid", tp.getTpid());
			tpobj.put("pretpid", tp.getPretpid());
			tpobj.put("uid", tp.getUid());
			tpobj.put("name", tp.getName());
			tpobj.put("stime", tp.getStime());
			tpobj.put("etime", tp.getEtime());
			tpobj.put("current", tp.isCurrent());
			tpobj.put("active", tp.isActive());
			// Without a profile, the "profile" key is left out entirely; it is not written as a
			// JSON null.
			if (tp.getProfile() != null) {
				JSONObject pfobj = new JSONObject();
				pfobj.put("email", tp.getProfile().getEmail());
				pfobj.put("uhead", tp.getProfile().getUserhead());
				pfobj.put("birthday", tp.getProfile().getBirthday());
				pfobj.put("gender", tp.getProfile().getGender());
				pfobj.put("country", tp.getProfile().getCountry());
				pfobj.put("province", tp.getProfile().getProvince());
				pfobj.put("city", tp.getProfile().getCity());
				pfobj.put("role", tp.getProfile().getRole());
				if (tp.getProfile().getLive() != null) {
					JSONObject liveobj = new JSONObject();
					liveobj.put("marriage", tp.getProfile().getLive().getMarriage());
					liveobj.put("childsize", tp.getProfile().getLive().getChildsize());
					pfobj.put("live", liveobj);
				}
				if (tp.getProfile().getSchool() != null) {
					JSONObject schoolobj = new JSONObject();
					schoolobj.put("name", tp.getProfile().getSchool().getName());
					schoolobj.put("profession", tp.getProfile().getSchool().getProfession());
					schoolobj.put("degree", tp.getProfile().getSchool().getDegree());
					pfobj.put("school", schoolobj);
				}
				if (tp.getProfile().getWork() != null) {
					JSONObject workobj = new JSONObject();
					workobj.put("name", tp.getProfile().getWork().getName());
					workobj.put("department", tp.getProfile().getWork().getDepartment());
					workobj.put("position", tp.getProfile().getWork().getPosition());
					pfobj.put("work", workobj);
				}
				tpobj.put("profile", pfobj);
			}
			// A non-null but empty template list still produces an empty "pipstpls" array. The
			// node, snippet and view builders instead skip empty lists.
			if (tp.getPipsTpls() != null) {
				List<PipsTpl> pipsTpls = tp.getPipsTpls();
				JSONArray array = new JSONArray();
				for (int i = 0; i < pipsTpls.size(); i++) {
					JSONObject jsontpl = new JSONObject();
					PipsTpl tpl = pipsTpls.get(i);
					jsontpl.put("id", tpl.getId());
					jsontpl.put("name", tpl.getName());
					// "cmd" is omitted rather than written as null when a template has no command.
					if (tpl.getCmd() != null)
						jsontpl.put("cmd", tpl.getCmd());
					jsontpl.put("ltime", tpl.getLtime());
					array.put(jsontpl);
				}
				tpobj.put("pipstpls", array);
			}

			return tpobj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Writes the node's own fields. It then adds "config", "islist" and "concept" arrays, each
	 * only when its list is non-null and non-empty, so an empty list leaves the key out.
	 */
	private JSONObject transPercnode(Object entity) {

		try {
			Percnode node = (Percnode) entity;
			JSONObject obj = new JSONObject();
			obj.put("id", node.getId());
			obj.put("name", node.getName());
			obj.put("height", node.getHeight());
			obj.put("childcount", node.getChildcount());
			obj.put("property", node.getProperty());
			obj.put("covertype", node.getCovertype());
			obj.put("selftpid", node.getSelftpid());
			obj.put("lasttpid", node.getLasttpid());
			obj.put("lastpnid", node.getLastpnid());
			obj.put("percclazz", node.getPercclazz());
			obj.put("access", node.isAccess());
			obj.put("connected", node.isConnect());

			// Only the template's name is written, under the key "istpl".
			if (node.getIstemplate() != null)
				obj.put("istpl", node.getIstemplate().getName());

			if (node.getConfigs() != null && !node.getConfigs().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < node.getConfigs().size(); i++) {
					Nodeconfig config = node.getConfigs().get(i);
					JSONObject cfobj = new JSONObject();
					cfobj.put("id", config.getId());
					cfobj.put("name", config.getName());
					cfobj.put("height", config.getHeight());
					cfobj.put("childcount", config.getChildcount());
					cfobj.put("property", config.getProperty());
					cfobj.put("covertype", config.getCovertype());
					cfobj.put("percclazz", config.getPercclazz());
					cfobj.put("connected", config.isConnect());
					// Appends each built object through the array's getList() instead of put; the
					// other list sections of this class follow the same pattern.
					array.getList().add(cfobj);
				}

				obj.put("config", array);
			}

			if (node.getIsList() != null && !node.getIsList().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < node.getIsList().size(); i++) {
					IsView view = node.getIsList().get(i);
					JSONObject viewobj = new JSONObject();
					// Each view is copied field by field using its own field names, so the keys
					// vary per view rather than following a fixed schema.
					String[] keys = view.getFieldNames();
					for (int j = 0; j < keys.length; j++) {
						viewobj.put(keys[j], view.get(keys[j]));
					}
					array.getList().add(viewobj);
				}

				obj.put("islist", array);
			}

			if (node.getConcepts() != null && !node.getConcepts().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < node.getConcepts().size(); i++) {
					Concept concept = node.getConcepts().get(i);
					JSONObject cobj = new JSONObject();
					cobj.put("id", concept.getId());
					cobj.put("main", concept.getMain());
					cobj.put("sub", concept.getSub());
					array.getList().add(cobj);
				}

				obj.put("concept", array);
			}
			return obj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Builds the snippet object in sections: scalars, source, main structure, properties,
	 * annotations, relation values, relations, use, share and travel records. Each section is
	 * added only when its data is present and, for collections, non-empty.
	 */
	private JSONObject transInfoSnippet(Object entity) {
		try {
			if (entity == null || !(entity instanceof InfoSnippet))
				return null;
			InfoSnippet is = (InfoSnippet) entity;

			JSONObject obj = new JSONObject();
			// The "name" key carries the perception path, not a separate name field.
			obj.put("name", is.getPercpath());
			obj.put("id", is.getId());
			obj.put("status", is.getStatus());
			obj.put("label", is.getLabel());

			if (is.getSource() != null) {
				InfoSource source = is.getSource();
				JSONObject jsonSource = new JSONObject();
				jsonSource.put("srcId", source.getSrcId());
				jsonSource.put("srcChannel", source.getSrcChannel());
				jsonSource.put("srcType", source.getSrcType());
				jsonSource.put("abilityType", source.getAbilityType());
				jsonSource.put("srcData", source.getSrcData());
				obj.put("source", jsonSource);
			}

			// Unstructured data is attached only inside this branch. When the main structure is
			// null or empty, "dformat", "dsize" and "dcontent" are never written, even if
			// unstructured data exists.
			if (is.getMainstruct() != null && !is.getMainstruct().isEmpty()) {
				JSONObject contobj = new JSONObject();
				// toMainContent fills contobj and returns it. It returns null only after logging a
				// JSONException.
				contobj = toMainContent(is.getMainstruct(), contobj);
				if (is.getUnstruData() != null) {
					contobj.put("dformat", is.getUnstruData().getFormat());
					contobj.put("dsize", is.getUnstruData().getSize());
					// "dcontent" holds the value returned by BinaryObject.saveBinaryDataToCache
					// for the stored path and format. It is left out when the path is null or
					// empty.
					if ((is.getUnstruData().getPath() != null && !is.getUnstruData().getPath().isEmpty()))
						contobj.put("dcontent", BinaryObject.saveBinaryDataToCache(is.getUnstruData().getPath(),
								is.getUnstruData().getFormat()));
				}
				obj.put("mainstruct", contobj);
			}
			if (is.getProperty() != null && !is.getProperty().isEmpty()) {
				JSONObject proobj = new JSONObject();
				String[] keys = is.getProperty().getFieldNames();
				for (int i = 0; i < keys.length; i++) {
					// 跳过语义值输出
					if (keys[i].equals("semantic"))
						continue;
					proobj.put(keys[i], is.getProperty().get(keys[i]));
				}
				obj.put("property", proobj);
			}

			if (is.getAnnotations() != null && !is.getAnnotations().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getAnnotations().size(); i++) {
					Annotation anno = is.getAnnotations().get(i);
					// The object is created before the filter below, so a skipped annotation
					// simply leaves no entry in the array.
					JSONObject annoobj = new JSONObject();
					// 不传输系统标注
					if (anno.getName() == null || anno.getType() == null || anno.getType().equals(AssignType.SYSTEM))
						continue;

					annoobj.put("id", anno.getId());
					if (anno.getName() == null)
						annoobj.put("name", anno.getName());
					else
						annoobj.put("name", anno.getName().getCnName());
					if (anno.getType() == null)
						annoobj.put("type", anno.getType());
					else
						annoobj.put("type", anno.getType().getType());
					// When an annotation has no values, "val" is still an empty array, so clients
					// can always read it as a list.
					if (anno.getValues() != null && !anno.getValues().isEmpty()) {
						JSONArray array1 = new JSONArray(anno.getValues());
						annoobj.put("val", array1);
					} else {
						annoobj.put("val", new JSONArray());
					}
					array.getList().add(annoobj);
				}

				obj.put("annotation", array);
			}

			if (is.getRelationvals() != null && !is.getRelationvals().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getRelationvals().size(); i++) {
					RelationVal relationval = is.getRelationvals().get(i);
					JSONObject relvalobj = new JSONObject();

					relvalobj.put("id", relationval.getId());
					relvalobj.put("type", relationval.getType().getType());
					relvalobj.put("vtype", relationval.getVtype());
					// A null value is written as JSON NULL, and String and HashMap values are
					// copied as they are. A value of any other type leaves the "val" key unset for
					// that entry.
					if (relationval.getVal() == null) {
						relvalobj.put("val", JSONObject.NULL);
					} else if (relationval.getVal() instanceof String) {
						relvalobj.put("val", relationval.getVal());
					} else if (relationval.getVal() instanceof HashMap) {
						HashMap relation = (HashMap) relationval.getVal();
						relvalobj.put("val", relation);
					}
					relvalobj.put("inhertitle", relationval.getInhertitle());
					relvalobj.put("isauto", relationval.isIsauto());
					// Relation values of the USER_DEFINED type always report status false,
					// whatever their stored status is.
					if (relationval.getType().equals(RelationType.USER_DEFINED)) {
						relvalobj.put("status", false);
					} else {
						relvalobj.put("status", relationval.isStatus());
					}

					array.getList().add(relvalobj);
				}

				obj.put("relationval", array);
			}

			if (is.getRelations() != null && !is.getRelations().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getRelations().size(); i++) {
					Relation relation = is.getRelations().get(i);

					JSONObject relobj = new JSONObject();
					relobj.put("id", relation.getId());
					relobj.put("localtitle", relation.getLocaltitle());
					relobj.put("timeperiod", relation.getTpid());
					relobj.put("isids", relation.getIsids());
					relobj.put("grade", relation.getGrade());
					relobj.put("type", relation.getType().getType());
					relobj.put("serialno", relation.getSerialno());
					relobj.put("version", relation.getVersion());
					array.getList().add(relobj);
				}

				obj.put("relation", array);
			}

			if (is.getUserecords() != null && !is.getUserecords().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getUserecords().size(); i++) {
					UseRecord urecord = is.getUserecords().get(i);
					JSONObject uobj = new JSONObject();

					uobj.put("id", urecord.getId());
					uobj.put("dataid", urecord.getDataid());
					// A missing syscall becomes an empty string here, while a missing useFormat
					// below becomes JSON NULL; clients see different empty forms for the two
					// fields.
					if (urecord.getSyscall() != null)
						uobj.put("syscall", urecord.getSyscall().getType());
					else
						uobj.put("syscall", "");
					uobj.put("destpersonname", urecord.getDestpersonname());
					uobj.put("useapp", urecord.getUseapp());
					uobj.put("applyevent", urecord.getApplyevent());
					uobj.put("applyproc", urecord.getApplyproc());
					uobj.put("destorganization", urecord.getDestorganization());
					uobj.put("labeltime", urecord.getLabeltime());
					uobj.put("processmark", urecord.isProcessmark());
					uobj.put("useid", urecord.getUseid());
					uobj.put("usetype", urecord.getUsetype());
					// The boxed format is unboxed with intValue(), so a present value is written
					// as a plain int.
					if (urecord.getUseFormat() != null)
						uobj.put("useformat", urecord.getUseFormat().intValue());
					else
						uobj.put("useformat", JSONObject.NULL);

					array.getList().add(uobj);
				}

				obj.put("userecord", array);
			}

			if (is.getSharerecords() != null && !is.getSharerecords().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getSharerecords().size(); i++) {
					ShareRecord srecord = is.getSharerecords().get(i);
					JSONObject sobj = new JSONObject();
					sobj.put("id", srecord.getId());
					sobj.put("dataid", srecord.getDataid());
					sobj.put("personname", srecord.getPersonname());
					sobj.put("labeltime", srecord.getLabeltime());
					sobj.put("sharechannel", srecord.getSharechannel());
					// Uses the same null handling as useformat: JSON NULL when the format is
					// absent, otherwise its int value.
					if (srecord.getShareFormat() != null)
						sobj.put("shareformat", srecord.getShareFormat().intValue());
					else
						sobj.put("shareformat", JSONObject.NULL);
					sobj.put("applyevent", srecord.getApplyevent());
					sobj.put("applyproc", srecord.getApplyproc());
					sobj.put("destorganization", srecord.getDestorganization());

					array.getList().add(sobj);
				}

				obj.put("sharerecord", array);
			}

			if (is.getTravelrecords() != null && !is.getTravelrecords().isEmpty()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < is.getTravelrecords().size(); i++) {
					TravelRecord trecord = is.getTravelrecords().get(i);
					JSONObject tobj = new JSONObject();

					tobj.put("id", trecord.getId());
					tobj.put("articlecode", trecord.getArticlecode());
					tobj.put("personname", trecord.getPersonname());
					tobj.put("emailbox", trecord.getEmailbox());
					tobj.put("archivedchannel", trecord.getArchivedchannel());
					tobj.put("archivedtime", trecord.getArchivedtime());
					tobj.put("deliverytime", trecord.getDeliverytime());
					tobj.put("deliverychannel", trecord.getDeliverychannel());
					// Only the name of the archived status is written, not the status object
					// itself.
					tobj.put("archivedstatus", trecord.getArchivedstatus().getName());
					tobj.put("updatemark", trecord.isUpdatemark());

					array.getList().add(tobj);
				}

				obj.put("travelrecord", array);
			}

			return obj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Copies every field of the MainStruct into obj and returns obj. Null fields become JSON NULL.
	 * Nested MainStructs recurse into a fresh object. An ArrayList becomes an array: it is
	 * converted element by element when its first item is a MainStruct, otherwise it is wrapped as
	 * a plain collection. Dates pass through the shared date format check, and all other values
	 * are copied unchanged.
	 */
	private JSONObject toMainContent(MainStruct content, JSONObject obj) {
		try {
			String[] keys = content.getFieldNames();
			JSONObject subobj = null;
			Object val = null;
			// The scratch variables declared here are reused on each pass of the loop; every
			// branch assigns them again before use.
			ArrayList list = null;
			JSONArray array = null;
			String format = null;
			for (int i = 0; i < keys.length; i++) {
				val = content.get(keys[i]);
				if (val == null) {
					obj.put(keys[i], JSONObject.NULL);
				} else if (val instanceof MainStruct) {
					subobj = new JSONObject();
					obj.put(keys[i], toMainContent((MainStruct) val, subobj));
				} else if (val instanceof ArrayList) {
					list = (ArrayList) val;
					// An empty list leaves its key out entirely, unlike a null value, which is
					// written as JSON NULL.
					if (!list.isEmpty()) {
						// Only the first element decides the branch. For example, a list whose
						// item 0 is a MainStruct is treated as a list of MainStructs, and every
						// element is recursed into.
						if (list.get(0) instanceof MainStruct) {
							array = new JSONArray();
							for (int j = 0; j < list.size(); j++) {
								JSONObject mainobj = new JSONObject();
								array.getList().add(toMainContent((MainStruct) list.get(j), mainobj));
							}
							obj.put(keys[i], array);
						} else {
							array = new JSONArray((Collection) val);
							obj.put(keys[i], array);
						}
					}
				} else if (val instanceof Date) {
					// dates that format to a "000..." year are treated as unset
					format = Utils.getSDF().format((Date) val);
					if (format.startsWith("000"))
						obj.put(keys[i], JSONObject.NULL);
					else
						obj.put(keys[i], val);
				} else {
					obj.put(keys[i], val);
				}
			}
			return obj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Writes "id" first and then every view field under its own name. A view field named "id"
	 * would therefore overwrite the id written first.
	 */
	private JSONObject transIsView(Object entity) {
		try {
			IsView view = (IsView) entity;
			JSONObject obj = new JSONObject();
			obj.put("id", view.getId());
			// When viewfields is null or empty, the result holds only the id.
			if (view.getViewfields() != null && !view.getViewfields().isEmpty()) {
				String[] keys = view.getFieldNames();
				for (int i = 0; i < keys.length; i++) {
					obj.put(keys[i], view.get(keys[i]));
				}
			}
			return obj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Maps the user's fields onto short keys: the uid goes to "id", the login name to "lname" and
	 * the username to "uname". The other fields keep names close to their getters.
	 */
	private JSONObject transUser(Object obj) {
		try {
			JSONObject jsobj = new JSONObject();
			PipsUser user = (PipsUser) obj;
			jsobj.put("id", user.getUid());
			jsobj.put("pwd", user.getPassword());
			jsobj.put("localtime", user.getLocaltime());
			jsobj.put("regtime", user.getRegtime());
			jsobj.put("roleid", user.getRoleid());
			jsobj.put("lname", user.getLoginname());
			jsobj.put("uname", user.getUsername());
			jsobj.put("status", user.getStatus());
			jsobj.put("locktime", user.getLocktime());
			return jsobj;
		} catch (JSONException ex) {
			log.error(ex);
		}
		return null;
	}

}
