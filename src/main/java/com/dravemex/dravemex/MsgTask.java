/*
 * Holds one message record with a local id, a web id, a type, a date, a topic, details, a status
 * and a sync status, read and written through plain getters and setters. The id is not assigned by
 * either constructor, so it stays 0 until setId is called. The no-argument constructor leaves
 * every other field at 0 or null.
 */
package com.dravemex.dravemex;

public class MsgTask {
	private int id;
	private int webid;
	private String msgtype;
	private String msgdate;
	private String msgtopic;
	private String msgdetails;
	private int status;
	private int syncstatus;
	
	public MsgTask() {
		this.webid = 0;
		this.msgtype = null;
		this.msgdate = null;
		this.msgtopic = null;
		this.msgdetails = null;
		this.status = 0;
		this.syncstatus = 0;
	}
	
	/**
	 * All fields except id are taken as given, with no checks, so null strings pass straight
	 * through to the getters.
	 */
	public MsgTask(int webid, String msgtype, String msgdate, String msgtopic, String msgdetails, int status, int syncstatus) {
		this.webid = webid;
		this.msgtype = msgtype;
		this.msgdate = msgdate;
		this.msgtopic = msgtopic;
		this.msgdetails = msgdetails;
		this.status = status;
		this.syncstatus = syncstatus;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getWebId() {
		return webid;
	}
	public void setWebId(int webid) {
		this.webid = webid;
	}
	
	public String getMsgType() {
		return msgtype;
	}
	public void setMsgType(String msgtype) {
		this.msgtype = msgtype;
	}
	
	public String getMsgDate() {
		return msgdate;
	}
	public void setMsgDate(String msgdate) {
		this.msgdate = msgdate;
	}
	
	public String getMsgTopic() {
		return msgtopic;
	}
	public void setMsgTopic(String msgtopic) {
		this.msgtopic = msgtopic;
	}
	
	public String getMsgDetails() {
		return msgdetails;
	}
	public void setMsgDetails(String msgdetails) {
		this.msgdetails = msgdetails;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getSyncStatus() {
		return syncstatus;
	}
	public void setSyncStatus(int syncstatus) {
		this.syncstatus = syncstatus;
	}
}
