package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelContact;

import java.util.HashMap;
import java.util.List;

/**
 * class: ChannelContactManager 
 * 
 * Contacts Manager
 *
 */
public class ChannelContactManager {

	private static ChannelContactManager inst = null;
	
	/**
	 * Created lazily on first call. Synchronized so that concurrent first calls share one
	 * instance.
	 */
	public synchronized static ChannelContactManager getInstance() {
		if(inst==null)
			inst = new ChannelContactManager();
		return inst;
	}
	/**
	 * add channel contact
	 * @param contact
	 * @return
	 * @throws Exception
	 */
	public String addChannelContact(ChannelContact contact) throws Exception {
		// Duplicates are detected by contactId only. If a match exists, nothing is saved and null
		// is returned.
		if(contactExisting(contact))
			return null;
		String id = (String) DataAccessor.getInstance().saveUpdateEntity(contact);
		return id;
	}
    /**
     * query channel contact info by hashmap
     * @param query
     * @return
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	public List<ChannelContact> queryChannelContact(HashMap<String, Object> query)throws Exception{
		return (List<ChannelContact>) DataAccessor.getInstance().queryEntitys(ChannelContact.class, query);
	}
	/**
	 * query channel contact info by sql condition
	 * @param sqlcondition
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<ChannelContact> queryChannelContact(String sqlcondition)throws Exception{
		// Overload that takes a condition string instead of a field map. The string is handed to
		// the data accessor as is.
		return (List<ChannelContact>) DataAccessor.getInstance().queryEntitys(ChannelContact.class, sqlcondition);
	}
	/**
	 * amend channel contact info
	 * @param contact
	 * @return
	 * @throws Exception
	 */
	public String amendChannelContact(ChannelContact contact) throws Exception {
		// Unlike addChannelContact, this does not check for an existing contactId first.
		return (String) DataAccessor.getInstance().saveUpdateEntity(contact);
	}
	/**
	 * delete channel contact info
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public boolean delChannelContact(String id) throws Exception {
		return (boolean)DataAccessor.getInstance().deleteEntityByID(ChannelContact.class, id);
	}
	
	//check the old contact is or not existing in db
	private boolean contactExisting(ChannelContact contact)throws Exception {
		Boolean ret = false;
		HashMap<String , Object> filters = new HashMap<>();
		// contactId is the only key checked. Other fields of the contact play no part in detecting
		// duplicates.
		filters.put("contactId", contact.getContactId());
		List<ChannelContact> list = DataAccessor.getInstance().queryEntitys(ChannelContact.class, filters);
		if(list.size()>0)
			ret = true;
		return ret;
	}
}
