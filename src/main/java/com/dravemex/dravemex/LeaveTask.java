/*
 * Holds one leave record: the user id, from and to dates, remarks, a leave date string and an
 * integer status, plus a numeric id set separately. Plain getters and setters expose each field
 * without validation.
 */
package com.dravemex.dravemex;

public class LeaveTask {
	/**
	 * Neither constructor sets id, so it is 0 until setId is called.
	 */
	private int id;
	private String leaveuserid = null, leaveformdate = null, leavetodate = null;
	private String leaveremarks = null, leavedate = null;
	private int leavestatus = 0;

	public LeaveTask() {
		this.leaveuserid = null;
		this.leaveformdate = null;
		this.leavetodate = null;
		this.leaveremarks = null;
		this.leavedate = null;
		this.leavestatus = 0;
	}

	/**
	 * Takes every field except id, in the order user, from date, to date, remarks, leave date,
	 * status.
	 */
	public LeaveTask(String leaveuserid, String leaveformdate,
			String leavetodate, String leaveremarks, String leavedate,
			int leavestatus) {
		this.leaveuserid = leaveuserid;
		this.leaveformdate = leaveformdate;
		this.leavetodate = leavetodate;
		this.leaveremarks = leaveremarks;
		this.leavedate = leavedate;
		this.leavestatus = leavestatus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLeaveUserid() {
		return leaveuserid;
	}

	public void setLeaveUserid(String leaveuserid) {
		this.leaveuserid = leaveuserid;
	}

	/**
	 * Reads the field spelled leaveformdate, which backs the from date.
	 */
	public String getLeaveFromDate() {
		return leaveformdate;
	}

	public void setLeaveFromDate(String leaveformdate) {
		this.leaveformdate = leaveformdate;
	}

	public String getLeaveToDate() {
		return leavetodate;
	}

	public void setLeaveToDate(String leavetodate) {
		this.leavetodate = leavetodate;
	}

	public String getLeaveRemarks() {
		return leaveremarks;
	}

	public void setLeaveRemarks(String leaveremarks) {
		this.leaveremarks = leaveremarks;
	}

	public String getLeaveDate() {
		return leavedate;
	}

	public void setLeaveDate(String leavedate) {
		this.leavedate = leavedate;
	}

	public int getLeaveStatus() {
		return leavestatus;
	}

	public void setLeaveStatus(int leavestatus) {
		this.leavestatus = leavestatus;
	}
}
