/*
 * Carries one currency by merging a row of the currencies table with its name and charcode from
 * the per-language table, where they are keyed by pid and lang. Nothing validates the values.
 */
package org.weldero.hf.data;

import java.util.Date;

/**
 * Mutable holder for one currency row in the language it was loaded for; only id, charcode and
 * symbol are read back.
 */
public class Currency {
	private int id;
	private String name;
	private int numcode;
	private String charcode;
	private String symbol;
	private String unicode;
	/**
	 * In the table, base, active and locked are char(1) flags. ModuleDAO's seed rows mark only id
	 * 1 as base and leave every seeded currency active and unlocked.
	 */
	private boolean base;
	private boolean active;
	private boolean locked;
	private String lang;
	private String uid;
	private Date date;
	
	public Currency() {
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNumcode(int numcode) {
		this.numcode = numcode;
	}
	
	public String getCharcode() {
		return charcode;
	}
	
	public void setCharcode(String charcode) {
		this.charcode = charcode;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}
	
	public void setBase(boolean base) {
		this.base = base;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
}
