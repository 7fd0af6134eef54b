/*
 * Holds one person-to-person message: ids for the message, sender and receiver, names, target
 * grade and section, details, a date, a reply status and date, and the owning user id. Neither
 * constructor sets uid, so it stays 0 until setuId is called. The list screen displays getuId in
 * each row and passes it on when a row is tapped. When the list screen parses a server reply, it
 * fills the message with the no-argument constructor and setters and stores the server's unqid in
 * msgid.
 */
package com.dravemex.dravemex;

public class PSmsgTask {

	private int uid, msgid, sendertype, replystatus;
	private String msgdate, sendername, senderid, receiverid, receivername, msgdetails, 
	forgrade, forsection, replydate, foruserid;
	
	/**
	 * Leaves every numeric field at 0 and every string field at null, so getters can return null
	 * until the matching setter runs.
	 */
	public PSmsgTask() {
		this.msgid = 0;
		this.msgdate = null;
		this.sendertype = 0;
		this.sendername = null;
		this.senderid = null;
		this.receiverid = null;
		this.receivername = null;
		this.forgrade = null;
		this.forsection = null;
		this.msgdetails = null;
		this.replystatus = 0;
		this.replydate = null;
		this.foruserid = null;
	}
	
	/**
	 * Takes every field except uid, in this exact order; the many adjacent String parameters make
	 * swapped arguments easy to miss.
	 */
	public PSmsgTask(int msgid, String msgdate, int sendertype, 
			String sendername, String senderid, String receiverid, 
			String receivername, String forgrade, String forsection, 
			String msgdetails, int replystatus, String replydate, String foruserid) {
		this.msgid = msgid;
		this.msgdate = msgdate;
		this.sendertype = sendertype;
		this.sendername = sendername;
		this.senderid = senderid;
		this.receiverid = receiverid;
		this.receivername = receivername;
		this.forgrade = forgrade;
		this.forsection = forsection;
		this.msgdetails = msgdetails;
		this.replystatus = replystatus;
		this.replydate = replydate;
		this.foruserid = foruserid;
	}
	
	/**
	 * Returns 0 unless setuId was called, because neither constructor assigns uid.
	 */
	public int getuId() {
		return uid;
	}
	public void setuId(int uid) {
		this.uid = uid;
	}
	
	public int getMsgId() {
		return msgid;
	}
	/**
	 * The setter names are not cased like the getters (setMsgid with getMsgId, setSenderid with
	 * getSenderId), so callers must use the spellings as they stand.
	 */
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	
	public String getMsgDate() {
		return msgdate;
	}
	public void setMsgDate(String msgdate) {
		this.msgdate = msgdate;
	}
	
	public int getSenderType() {
		return sendertype;
	}
	public void setSendertype(int sendertype) {
		this.sendertype = sendertype;
	}
	
	public String getSenderName() {
		return sendername;
	}
	public void setSenderName(String sendername) {
		this.sendername = sendername;
	}
	
	public String getSenderId() {
		return senderid;
	}
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	
	public String getReceiverId() {
		return receiverid;
	}
	public void setReceiverId(String receiverid) {
		this.receiverid = receiverid;
	}
	
	public String getReceiverName() {
		return receivername;
	}
	public void setReceiverName(String receivername) {
		this.receivername = receivername;
	}
	
	public String getForGrade() {
		return forgrade;
	}
	public void setForGrade(String forgrade) {
		this.forgrade = forgrade;
	}
	
	public String getForSection() {
		return forsection;
	}
	public void setForSection(String forsection) {
		this.forsection = forsection;
	}
	
	public String getMsgDetails() {
		return msgdetails;
	}
	public void setMsgDetails(String msgdetails) {
		this.msgdetails = msgdetails;
	}
	
	public int getReplyStatus() {
		return replystatus;
	}
	public void setReplystatus(int replystatus) {
		this.replystatus = replystatus;
	}
	
	public String getReplyDate() {
		return replydate;
	}
	public void setReplydate(String replydate) {
		this.replydate = replydate;
	}
	
	public String getForUserId() {
		return foruserid;
	}
	public void setForUserId(String foruserid) {
		this.foruserid = foruserid;
	}
	
}
