/*
 * Feeds the user-assigned annotation values of a snippet into the semantic tool's user lexicon,
 * with one AddUserAnno call for each non-null value together with the annotation's name.
 */
package com.dordenia.app.explorer.util;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 信息库业务的公共操作。
 */
public class ExplorerBusUtil {

	private static Logger log = OriLog.getLogger(ExplorerBusUtil.class);

	/**
	 * 将信息片段中用户设定的标注值加入本地用户词典，以提高分词与标注的准确度。
	 * 本地分词库不可用时不加入。
	 */
	public static void addAnnoToUserLexicon(InfoSnippet is) {
		if (is == null || is.getAnnotations() == null) {
			return;
		}
		try {
			SemanticTool tool = SemanticTool.getInstance();
			for (Annotation anno : is.getAnnotations()) {
				// Annotations without a name, or with any type other than AssignType.USER, add
				// nothing.
				if (anno.getName() == null || !AssignType.USER.equals(anno.getType())) {
					continue;
				}
				List values = anno.getValues();
				if (values == null) {
					continue;
				}
				for (Object val : values) {
					if (val != null) {
						tool.AddUserAnno(val.toString(), anno.getName());
					}
				}
			}
		} catch (LinkageError ex) {
			log.warn("本地分词库不可用，标注未加入用户词典：" + ex.getMessage());
		}
	}
}
