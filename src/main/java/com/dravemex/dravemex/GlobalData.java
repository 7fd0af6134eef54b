/*
 * Holds one mutable record: two ints of identity, a user id string, seven string slots, a status
 * and four numeric slots, each with its own getter and setter. Callers either build it empty and
 * fill it through setters, or pass every value except id to the full constructor. Either way id
 * changes only through setId.
 */
package com.dravemex.dravemex;

public class GlobalData {

	/**
	 * Neither constructor assigns this, so it keeps Java's default of 0 until setId is called.
	 */
	private int id;

	private int webid;

	private String scuserid;

	private String item1s;

	private String item2s;

	private String item3s;

	private String item4s;

	private String item5s;

	private String item6s;

	private String item7s;

	private int status;

	private int item6i;

	private int item7i;

	private int item8i;

	/**
	 * The only floating-point slot; the no-arg constructor writes the int literal 0, which widens
	 * to 0.0.
	 */
	private double item9d;

	/**
	 * Starts every field at zero or null, which matches Java's own defaults. id is left at its
	 * default 0.
	 */
	public GlobalData() {

		this.webid = 0;

		this.scuserid = null;

		this.item1s = null;

		this.item2s = null;

		this.item3s = null;

		this.item4s = null;

		this.item5s = null;

		this.item6s = null;

		this.item7s = null;

		this.status = 0;

		this.item6i = 0;

		this.item7i = 0;

		this.item8i = 0;
		
		this.item9d = 0;
		
	}
	
	
	

	/**
	 * Takes every field except id, in declaration order, and stores each argument as passed with
	 * no null or range checks. A caller that needs id must call setId afterwards.
	 */
	public GlobalData(int webid, String scuserid, String item1s, String item2s,
			String item3s, String item4s, String item5s, String item6s,
			String item7s, int status, int item6i, int item7i, int item8i,
			double item9d) {
		super();
		this.webid = webid;
		this.scuserid = scuserid;
		this.item1s = item1s;
		this.item2s = item2s;
		this.item3s = item3s;
		this.item4s = item4s;
		this.item5s = item5s;
		this.item6s = item6s;
		this.item7s = item7s;
		this.status = status;
		this.item6i = item6i;
		this.item7i = item7i;
		this.item8i = item8i;
		this.item9d = item9d;
	}

	// getters
	public int getId() {
		return this.id;
	}

	public int getWebId() {
		return this.webid;
	}

	public String getScUserid() {
		return this.scuserid;
	}

	public String getItem1s() {
		return this.item1s;
	}

	public String getItem2s() {
		return this.item2s;
	}

	public String getItem3s() {
		return this.item3s;
	}

	public String getItem4s() {
		return this.item4s;
	}

	public String getItem5s() {
		return this.item5s;
	}

	public String getItem6s() {
		return this.item6s;
	}

	public String getItem7s() {
		return this.item7s;
	}
	
	public int getStatus() {
		return this.status;
	}

	public int getItem6i() {
		return this.item6i;
	}

	public int getItem7i() {
		return this.item7i;
	}

	public int getItem8i() {
		return this.item8i;
	}
	
	public double getItem9d() {
		return this.item9d;
	}

	/**
	 * The only method that writes id, so this is the only way it moves off 0.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setWebId(int webid) {
		this.webid = webid;
	}

	public void setScUserid(String scuserid) {
		this.scuserid = scuserid;
	}

	public void setItem1s(String item1s) {
		this.item1s = item1s;
	}

	public void setItem2s(String item2s) {
		this.item2s = item2s;
	}

	public void setItem3s(String item3s) {
		this.item3s = item3s;
	}

	public void setItem4s(String item4s) {
		this.item4s = item4s;
	}

	public void setItem5s(String item5s) {
		this.item5s = item5s;
	}

	public void setItem6s(String item6s) {
		this.item6s = item6s;
	}
	
	public void setItem7s(String item7s) {
		this.item7s = item7s;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setItem6i(int item6i) {
		this.item6i = item6i;
	}
	
	public void setItem7i(int item7i) {
		this.item7i = item7i;
	}
	
	public void setItem8i(int item8i) {
		this.item8i = item8i;
	}

	public void setItem9d(double item9d) {
		this.item9d = item9d;
	}
}
