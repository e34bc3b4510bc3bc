/*
 * Carries one income row between the income table and the income screens. The table comes from the
 * same DDL as the cost table, so the fields line up with ItemCost's one for one. currency_id and
 * currency are write-only here, with setters and no getters.
 */
package org.weldero.hf;

import java.util.Date;

/**
 * Mutable holder for one income row; each name (account, currency, category) is set beside its id
 * and nothing keeps the pair consistent.
 */
public class ItemIncome {
	private int id;
	/**
	 * Stored in a not-null integer column. The field holds its default of 0 until setUnit runs.
	 */
	private int unit;
	/**
	 * Maps to the table's data column of type date, which keeps no time of day. The moment of
	 * writing goes to the separate dt timestamp instead.
	 */
	private Date date;
	private int account_id;
	private String account;
	private int currency_id;
	private String currency;
	private int category_id;
	private String category;
	/**
	 * The column is decimal(15,2), up to 15 digits with two after the point. This double is not
	 * limited to two decimals.
	 */
	private double summa;
	private String note;
	private String uid;
	private Date dt;
	
	public ItemIncome() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getUnit() {
		return unit;
	}
	
	public void setUnit(int unit) {
		this.unit = unit;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public int getAccount_id() {
		return account_id;
	}
	
	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setCurrency_id(int currency_id) {
		this.currency_id = currency_id;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public int getCategory_id() {
		return category_id;
	}
	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public double getSumma() {
		return summa;
	}
	
	public void setSumma(double summa) {
		this.summa = summa;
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
