/*
 * Describes one messageprocess entry from the configuration: the class to dispatch to, how to
 * create it, whether it takes a packet or just an id, and a set of filter codes. shouldProcess
 * decides whether a message matches, using the type and the code.
 */
package com.jh.component;

import android.text.TextUtils;

import java.util.HashSet;

public class MessageProcessor {
	private String name;
	private String contructMethod;
	private String messageClass;
	/**
	 * Starts as empty, so a processor with no type element matches only an empty message type.
	 */
	private String messageType = "";
	private String messageFilterKey;
	
	private String pack;
	private String xns;
	private String cmd;
	
	private HashSet<String> filterSet = new HashSet<String>();

	public String getContructMethod() {
		return contructMethod;
	}

	public void setContructMethod(String contructMethod) {
		this.contructMethod = contructMethod;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashSet<String> getFilterSet() {
		return filterSet;
	}

	public String getMessageClass() {
		return messageClass;
	}

	public void setMessageClass(String messageClass) {
		this.messageClass = messageClass;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageFilterKey() {
		return messageFilterKey;
	}

	public void setMessageFilterKey(String messageFilterKey) {
		this.messageFilterKey = messageFilterKey;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getXns() {
		return xns;
	}

	public void setXns(String xns) {
		this.xns = xns;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * "|" is escaped because split takes a regular expression; "A|B" adds A and B untrimmed.
	 * Repeated calls add to the same set.
	 */
	public void parseFilter(String filterString) {
		
		if(!TextUtils.isEmpty(filterString)){
			
			if(filterString.contains("|")){
				String[] filters = filterString.split("\\|");
				for (String filter : filters){
					filterSet.add(filter);
				}
				
			}else{
				filterSet.add(filterString);
			}
		}
		
	}

	/**
	 * With messageType BUSI_MSG and filter {A,B}: type "busi_msg" with code "C" gives false, with
	 * code "A" or "" gives true, and a null type always gives false.
	 */
	public boolean shouldProcess(String type, String code) {
		if(type == null || !type.equalsIgnoreCase(messageType)){
			return false;
		}
		
		if (filterSet.size() == 0 || TextUtils.isEmpty(code) || filterSet.contains(code)) {
			return true;
		} else {
			return false;
		}
		
	}
}
