/*
 * Supplies contact suggestions for a typed key by searching stored snippets that hold email data
 * and turning each usable address into an email ContactItem. queryDatas() screens the key first.
 * getContacts() then rebuilds the shared item list and its map back to the source snippets, using
 * isExist and getSameEmailContact to drop repeats and validateEmail to drop malformed addresses.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactDataLoader implements DataLoader<ContactItem>{
	/**
	 * Results of the latest query; it is cleared on each call, and this same list object is
	 * returned to callers.
	 */
	private List<ContactItem> item = new ArrayList<>();
	/**
	 * Source snippet of each result, used to compare update times when two snippets give the same
	 * address.
	 */
	private Map<ContactItem, InfoSnippet> mapContactItem = new HashMap<>();
	
	@Override
	public List<ContactItem> queryDatas(String key) {
		List<ContactItem> retDatas = new ArrayList<ContactItem>();
		// A key that is a single listed special character, or is empty or only dots, returns an
		// empty list without searching.
		if(!checkSpecialChars(key)){
			return retDatas;
		}
		retDatas = getContacts(key);
		return retDatas;
	}
	
	private boolean checkSpecialChars(String key) {
		boolean ret = true;
		if(key.equals("\"") || key.equals("\\") || key.equals("/") || key.equals("\b") || key.equals("\f") || key.equals("\n") || key.equals("\r") || key.equals("\t")){
			ret = false;
		} 
		if(key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*") || key.equals("@") || key.equals(".") || key.equals("%") || key.equals("^") || key.equals("|") ){
			ret = false;
		}
		if(key.replace(".", "").isEmpty()){
			ret = false;
		}
		return ret;
	}

	private List<ContactItem> getContacts(String key) {
		item.clear();
		mapContactItem.clear();
		// A snippet is used only if its emailbox, protagonist and updatedtime properties are
		// non-blank; emailbox may hold several comma-separated addresses.
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookEmailInfos(key);
		if(lookInfosnippets == null || lookInfosnippets.isEmpty())
			return item;
		for (int i = 0; i < lookInfosnippets.size(); i++) {
			InfoSnippet info = lookInfosnippets.get(i);
			Property property = info.getProperty();
			Object objEmail = property.get("emailbox");
			Object objUname = property.get("protagonist");
			Object objDate = property.get("updatedtime");
			if(objEmail == null || objEmail.toString().trim().isEmpty())
				continue;
			if(objUname == null || objUname.toString().trim().isEmpty())
				continue;
			if(objDate == null || objDate.toString().trim().isEmpty())
				continue;
			String name = objUname.toString().trim();
			List<String> listEmail = Utils.changeStringToList(objEmail.toString().trim(), ",");
			for(int j=0;j<listEmail.size();j++){
				String email = listEmail.get(j);
				if(email==null||email.trim().isEmpty())
					continue;
				email = email.trim();
				// An address is kept only when it or the protagonist name contains the key.
				if(!email.contains(key) && !name.contains(key))
					continue;
				if(!validateEmail(email))
					continue;
				if(isExist(name,email))
					continue;
				// For an address already listed under another name, the snippet with the later
				// updatedtime wins; on equal times the earlier entry stays.
				ContactItem sameEmailContact = getSameEmailContact(email);
				if(sameEmailContact!=null){
					InfoSnippet oldInfo = mapContactItem.get(sameEmailContact);
					Date oldDate = (Date) oldInfo.getProperty().get("updatedtime");
					Date newDate = (Date) objDate;
					if(newDate.after(oldDate)){
						item.remove(sameEmailContact);
						mapContactItem.remove(sameEmailContact);
					}else{
						continue;
					}
				}
				ContactItem contact = new ContactItem();
				contact.setName(objUname.toString().trim());
				contact.setChlanchor(email);
				contact.setChltype("email");
				item.add(contact);
				mapContactItem.put(contact, info);
			}
		}
		return item;
	}

	private boolean isExist(String name, String email) {
		boolean exist = false;
		for(int i=0;i<item.size();i++){
			ContactItem contact = item.get(i);
			if(contact.getName().equals(name)&&contact.getChlanchor().equals(email)){
				exist = true;
				break;
			}
		} 
		return exist;
	}

	private ContactItem getSameEmailContact(String email) {
		ContactItem ret = null;
		for(int i=0;i<item.size();i++){
			ContactItem contact = item.get(i);
			if(contact.getChlanchor().equals(email)){
				ret = contact;
				break;
			}
		}
		return ret;
	}

	private boolean validateEmail(String email) {
		// Requires word characters at the start, an @, and a domain that ends in a dot followed by
		// letters.
		String regex = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
