/*
 * Carries one transfer row between the transfer table and the transfer screens. Both account ids
 * are stored columns, while the two account names and the currency travel beside them for display.
 * currency_id can only be set, not read back, whereas currency has both accessors.
 */
package org.weldero.hf;

import java.util.Date;

/**
 * Mutable holder for one transfer between two accounts of one currency; the commission is kept
 * apart from the sum.
 */
public class ItemTransfer {
	private int id;
	private Date date;
	/**
	 * Both ids are not-null columns of the transfer table. Filter holds the same pair, and there
	 * an id of 0 means no condition, which is also this field's default.
	 */
	private int account_from_id;
	private String account_from;
	private int account_to_id;
	private String account_to;
	private double summa;
	/**
	 * A separate not-null decimal(15,2) column beside summa. The field's default of 0.0 gives a
	 * value even when setCommission never runs.
	 */
	private double commission;
	private int currency_id;
	private String currency;
	private String note;
	private String uid;
	/**
	 * The table's dt timestamp column, distinct from date, which maps to the date-only data
	 * column.
	 */
	private Date dt;
	
	public ItemTransfer() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public int getAccount_from_id() {
		return account_from_id;
	}
	
	public void setAccount_from_id(int account_from_id) {
		this.account_from_id = account_from_id;
	}
	
	public String getAccount_from() {
		return account_from;
	}
	
	public void setAccount_from(String account_from) {
		this.account_from = account_from;
	}
	
	public int getAccount_to_id() {
		return account_to_id;
	}
	
	public void setAccount_to_id(int account_to_id) {
		this.account_to_id = account_to_id;
	}
	
	public String getAccount_to() {
		return account_to;
	}
	
	public void setAccount_to(String account_to) {
		this.account_to = account_to;
	}
	
	public double getSumma() {
		return summa;
	}
	
	public void setSumma(double summa) {
		this.summa = summa;
	}
	
	public double getCommission() {
		return commission;
	}
	
	public void setCommission(double commission) {
		this.commission = commission;
	}
	
	public void setCurrency_id(int currency_id) {
		this.currency_id = currency_id;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setDt(Date dt) {
		this.dt = dt;
	}
}
