/*
 * Localised folder names. These same display strings are compared to decide which folder is
 * current, for example in ChannelBatchDelController's delete filters.
 */
package com.dordenia.app.channel.constant;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 沟通界面的文件夹名称（收件箱、草稿箱、垃圾箱）。
 */
public interface ChannelClientConstants {

	/**
	 * Interface constants are resolved once, when the interface is first used, so a later change
	 * of language does not update them.
	 */
	String CHNL_MAIL_TYPE_DEFAULT = UIAdapterUtil.getInstance().getLocalString("Channel_Type_Default");
	String CHNL_MAIL_TYPE_DRAFT = UIAdapterUtil.getInstance().getLocalString("Channel_Type_Draft");
	String CHNL_MAIL_TYPE_TRASHED = UIAdapterUtil.getInstance().getLocalString("Channel_Type_Trashed");

}
