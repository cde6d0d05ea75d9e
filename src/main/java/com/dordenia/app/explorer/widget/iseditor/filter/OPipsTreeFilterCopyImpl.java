/*
 * Tree filter for copying. A level 3 PerPath node is kept only when the path given to the
 * constructor contains that node's percclazz; every other object passes.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

public class OPipsTreeFilterCopyImpl implements OPipsTreeFilter {
	private String path;

	public OPipsTreeFilterCopyImpl(String path) {
		this.path = path;
	}

	@Override
	public Boolean filterData(Object obj) {
		if (obj instanceof PerPath) {
			PerPath perPath = (PerPath) obj;
			String objpath = perPath.getPath();
			if (PercNodeHelper.getPathLevel(objpath) == 3) {
				// The node is looked up with an empty first argument, and its class string is then
				// matched against the stored path.
				Percnode node = OISEditorProcessor.getPercNode("", objpath,
						false, 0, 0);
				String objkey = node.getPercclazz();
				// This is a plain substring test, so path "x-ab" keeps a node whose class is "a".
				if (this.path.contains(objkey)) {
					return true;
				} else {
					return false;
				}
			}
		}

		return true;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
