/*
 * Carries one row of ModuleDAO's categories table. There, name is limited to 64 characters, and
 * type and unit are not-null integers. The holder enforces none of these limits.
 */
package org.weldero.hf;

import java.util.Date;

/**
 * Mutable holder for one category row; type and unit carry both the id and the localized name,
 * set separately.
 */
public class Category {
	private int id;
	private String name;
	private String note;
	private String type;
	private int type_id;
	private String unit;
	private int unit_id;
	/**
	 * Stored in the table as a char(1) flag, so whatever loads or saves the row converts it to and
	 * from this boolean.
	 */
	private boolean active;
	private String uid;
	/**
	 * Matches the dt timestamp column, which is declared not null. This field stays null until
	 * setDate runs.
	 */
	private Date date;
	
	public Category() {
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
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public int getType_id() {
		return type_id;
	}
	
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public int getUnit_id() {
		return unit_id;
	}
	
	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
}
