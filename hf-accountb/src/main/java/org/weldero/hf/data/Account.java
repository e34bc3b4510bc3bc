/*
 * Carries one account between storage and the account screens. Each getter returns what its setter
 * last stored, with no checks or conversions. The fields follow the columns of ModuleDAO's
 * accounts table. The exception is currency, a name kept beside currency_id.
 */
package org.weldero.hf.data;

import java.util.Date;

/**
 * Mutable holder for one account row with its currency, kind and bank data; every field stays at
 * its Java default until a setter runs.
 */
public class Account {
	private int id;
	private String name;
	private String note;
	/**
	 * The matching column is declared not null. ModuleDAO.updateTranstotalLastMonth starts an
	 * account's monthly totals at the first day of this date's month, so an opening of the 17th of
	 * a month gives a first zero total on the 1st of that month.
	 */
	private Date opening;
	private boolean active;
	private String currency;
	private int currency_id;
	/**
	 * The accounts table keeps type as varchar(10) not null and kind as varchar(10). The holder
	 * accepts longer strings without complaint.
	 */
	private String type;
	private String kind;
	private String bank;
	private String bank_cond;
	
	public Account() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public Date getOpening() {
		return opening;
	}
	
	public void setOpening(Date opening) {
		this.opening = opening;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public int getCurrency_id() {
		return currency_id;
	}
	
	public void setCurrency_id(int currency_id) {
		this.currency_id = currency_id;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getKind() {
		return kind;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public String getBank() {
		return bank;
	}
	
	public void setBank(String bank) {
		this.bank = bank;
	}
	
	public String getBank_cond() {
		return bank_cond;
	}
	
	public void setBank_cond(String bank_cond) {
		this.bank_cond = bank_cond;
	}
}
