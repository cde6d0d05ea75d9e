/*
 * Lazily created singleton whose getMetaFieldDefs returns a new empty list for any category,
 * including null.
 */
package com.dordenia.app.channel.business.storage;

import java.util.ArrayList;
import java.util.List;

import com.dordenia.sysplat.common.data.MetaFieldDef;

/**
 * 元数据字段描述的仓库。MetaFieldDef.MetaFieldCategory没有定义任何类别，所以没有字段描述。
 */
public class ChannelRepository {

	private static ChannelRepository inst = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ChannelRepository getInstance() {
		if (inst == null) {
			inst = new ChannelRepository();
		}
		return inst;
	}

	public List<MetaFieldDef> getMetaFieldDefs(MetaFieldDef.MetaFieldCategory category) {
		return new ArrayList<MetaFieldDef>();
	}
}
