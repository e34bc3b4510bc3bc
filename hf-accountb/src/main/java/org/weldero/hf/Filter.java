package org.weldero.hf;

import java.util.Date;

/**
 * Filter state of the cost, income, transfer and exchange lists; an id of 0 or a null date means
 * no condition, and where holds the SQL condition built from the rest.
 */
public class Filter {
	/**
	 * An id of 0 is the int default, so a new Filter sets no account condition until setAccount_id
	 * runs.
	 */
	private int account_id;
	private int category_id;
	private int account_from_id;
	private int account_to_id;
	private Date date_from;
	private Date date_to;
	/**
	 * where is stored as given; none of the setters here rebuild it, so after changing an id or a
	 * date the caller must set where again.
	 */
	private String where;
	
	public Filter() {
	}
	
	public int getAccount_id() {
		return account_id;
	}
	
	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}
	
	public int getCategory_id() {
		return category_id;
	}
	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	public int getAccount_from_id() {
		return account_from_id;
	}
	
	public void setAccount_from_id(int account_from_id) {
		this.account_from_id = account_from_id;
	}
	
	public int getAccount_to_id() {
		return account_to_id;
	}
	
	public void setAccount_to_id(int account_to_id) {
		this.account_to_id = account_to_id;
	}
	
	public Date getDate_from() {
		return date_from;
	}
	
	/**
	 * The Date is stored by reference, so later changes to the caller's object show up here.
	 */
	public void setDate_from(Date date_from) {
		this.date_from = date_from;
	}
	
	public Date getDate_to() {
		return date_to;
	}
	
	public void setDate_to(Date date_to) {
		this.date_to = date_to;
	}
	
	public String getWhere() {
		return where;
	}
	
	public void setWhere(String where) {
		this.where = where;
	}
}
