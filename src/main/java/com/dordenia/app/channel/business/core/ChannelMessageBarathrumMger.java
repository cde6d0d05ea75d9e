package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;

import java.util.HashMap;
import java.util.List;

/**
 * class: ChannelMessageBarathrumMger
 * 
 * attachment of message
 *
 */
public class ChannelMessageBarathrumMger {
	
	private static ChannelMessageBarathrumMger inst = null;
	
	public synchronized static ChannelMessageBarathrumMger getInstance() {
		if(inst == null)
			inst = new ChannelMessageBarathrumMger();
		return inst;
	}

	/**
	 * Protected, so instances come from getInstance or a subclass.
	 */
	protected ChannelMessageBarathrumMger(){}
/**
 * add channel message attachment
 * @param cmb
 * @return
 * @throws Exception
 */
	public String addChnlMsgBarathrum(ChannelMessageBarathrum cmb) throws Exception {
		// A null attachment or a missing messageID returns null and saves nothing.
		if(cmb==null ||  cmb.getMessageID()==null) return null;
		// At most one attachment per messageID. A second one for the same message is refused with
		// null.
		if(msgInfoExisting(cmb)) return null;//already exists
		String id = (String) DataAccessor.getInstance().saveUpdateEntity(cmb);
		return id;
	}
	//check the saved msg is or not existing in db
	private boolean msgInfoExisting(ChannelMessageBarathrum cmb)throws Exception {
		Boolean ret = false;
		//check by message id
			ChannelMessageBarathrum cmbindb = queryChnlMsgBarathrumByMsgID(cmb.getMessageID());
			if(cmbindb!= null) 
				ret = true;
		return ret;
	}
	/**
	 * query channel message attachment by message Id
	 * @param msgID
	 * @return
	 * @throws Exception
	 */
	public ChannelMessageBarathrum queryChnlMsgBarathrumByMsgID(String msgID) throws Exception {
		HashMap<String , Object> filters = new HashMap<>();
		filters.put("messageID", msgID);
		List<ChannelMessageBarathrum> list =  queryChnlMsgBarathrum(filters);
		// Only the first match is returned. Null means none exists.
		if(list!=null && !list.isEmpty())
			return list.get(0);
		else
			return null;
	}
	
	/**
	 * query channel message attachment with condition
	 * @param query
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<ChannelMessageBarathrum> queryChnlMsgBarathrum(HashMap<String,Object> query) throws Exception {
		return (List<ChannelMessageBarathrum>)DataAccessor.getInstance().queryEntitys(ChannelMessageBarathrum.class, query);
	}
	
}
