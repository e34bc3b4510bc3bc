/*
 * Plain mutable holder for id, date, summa, account_id, trans_id and trans_tbl, plus account and
 * note strings; every field has a getter and setter, with no validation.
 */
package org.weldero.hf.data;

import java.util.Date;

public class ItemTranstotal {
	private long id;
	private Date date;
	private double summa;
	private int account_id;
	private int trans_id;
	private String trans_tbl;
	private String account;
	private String note;
	
	/**
	 * Leaves numeric fields at zero and all references null.
	 */
	public ItemTranstotal() {
		
	}
	
	/**
	 * Sets every field except account and note, which stay null until their setters run; the
	 * parameter order puts account_id before summa.
	 */
	public ItemTranstotal(long id, Date date, int account_id, double summa, int trans_id, String trans_tbl) {
		this.id = id;
		this.date = date;
		this.account_id = account_id;
		this.summa = summa;
		this.trans_id = trans_id;
		this.trans_tbl = trans_tbl;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}
	
	public int getAccount_id() {
		return account_id;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setTrans_id(int trans_id) {
		this.trans_id = trans_id;
	}
	
	public int getTrans_id() {
		return trans_id;
	}
	
	public void setSumma(double summa) {
		this.summa = summa;
	}
	
	public double getSumma() {
		return summa;
	}	
	
	public void setTrans_tbl(String trans_tbl) {
		this.trans_tbl = trans_tbl;
	}
	
	public String getTrans_tbl() {
		return trans_tbl;
	}	
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
}
