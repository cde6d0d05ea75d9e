/*
 * Fetches one node from "PIPSAccessService.getPercnode", by id or by name when no id is given, and
 * the shorter overloads default name to "" and list loading to false.
 */
package com.dordenia.pips.client;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

public class PercNodeModel {
	
	public JSONObject getPercNode(){
		return getPercNode("","",false);
	}
	
	public JSONObject getPercNode(String id){
		return getPercNode(id,"",false);
	}
	
	public JSONObject getPercNode(String id,String name){
		return getPercNode(id,name,false);
	}

	/**
	 * Never returns null: a null reply or any exception yields an empty object. A non-empty id
	 * takes priority over name, and name must not be null when id is empty.
	 */
	public JSONObject getPercNode(String id,String name,boolean haslist) {
		JSONObject node = new JSONObject();
		try{
			JSONObject request = new JSONObject();
			if(id == null||id.length()<=0){
				if(name.length()>0){
					request.put("name", name);
				}
			}else{
				request.put("id", id);
			}
			request.put("hasISList", haslist);
			
	    	JSONObject result =(JSONObject) Service.execute(
	        		"PIPSAccessService.getPercnode",request);
			if(result == null) return node;
	        org.dom4j.Element remarkbig = result.toElement("result");
	        
	        node = new JSONObject(remarkbig);
			
		}catch(java.lang.Exception ex){
			ex.printStackTrace();
		}
		return node;
	}
}
