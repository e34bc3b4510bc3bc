/*
 * Holds one exchange between two accounts as a mutable bean: each account and currency is kept
 * both as a numeric id and as a text name, next to the two amounts, the exchange rate, a
 * commission, a note, a uid and two Date values. Each accessor only reads or writes its own field,
 * with no validation and no derived values.
 */
package org.weldero.hf;

import java.util.Date;

public class ItemExchange{
	
	/**
	 * No constructor assigns the fields, so unset int and double fields read as 0 and unset String
	 * and Date fields read as null.
	 */
	private int id;
	private Date date;
	private int account_from_id;
	private String account_from;
	private int account_to_id;
	private String account_to;
	/**
	 * summa_to is never computed from summa_from, exchange or commission, so callers must set each
	 * of these values themselves.
	 */
	private double summa_from;
	private double summa_to;
	private double exchange;
	private double commission;
	private int currency_from_id;
	private String currency_from;
	private int currency_to_id;
	private String currency_to;
	private String note;
	private String uid;
	private Date dt;
    
	
	public void setId(int id){
		this.id=id;
	}
	public int getId(){
		return this.id;
	}
	
	public void setAccount_from_id(int account_from_id){
		this.account_from_id=account_from_id;
	}
	public int getAccount_from_id(){
		return this.account_from_id;
	}
	
	public void setAccount_to_id(int account_to_id){
		this.account_to_id=account_to_id;
	}
	public int getAccount_to_id(){
		return this.account_to_id;
	}
	
	/**
	 * Stores the caller's Date object itself, so later changes to that object show through
	 * getDate; setDt and getDt work the same way.
	 */
	public void setDate(Date d){
		this.date=d;
	}
	
	public Date getDate(){
		return this.date;
	}
		
	public void setSumma_from(double summ){
		this.summa_from=summ;
	}
		
	public double getSumma_from(){
		return this.summa_from;
	}
	

	public void setSumma_to(double summ){
		this.summa_to=summ;
	}
		
	public double getSumma_to(){
		return this.summa_to;
	}
	
	public void setCommission(double comm){
		this.commission=comm;
	}
		
	public double getCommission(){
		return this.commission;
	}
	
	public void setExchange(double exch){
		this.exchange=exch;
	}
		
	public double getExchange(){
		return this.exchange;
	}
	
	public String getAccount_from(){
		return account_from;
	}
	
	public void setAccount_from(String a){
		this.account_from=a;
	}	
	public String getAccount_to(){
		return account_to;
	}
	
	public void setAccount_to(String a){
		this.account_to=a;
	}	
	
	public int getCurrency_from_id(){
		return currency_from_id;
	}

	public void setCurrency_from_id(int c){
		this.currency_from_id=c;
	}	
	
	public String getCurrency_from(){
		return currency_from;
	}

	public void setCurrency_from(String c){
		this.currency_from=c;
	}		
	
	public int getCurrency_to_id(){
		return currency_to_id;
	}

	public void setCurrency_to_id(int c){
		this.currency_to_id=c;
	}	
	
	public String getCurrency_to(){
		return currency_to;
	}

	public void setCurrency_to(String c){
		this.currency_to=c;
	}			
	
	public String getNote(){
		return note;
	}

	public void setNote(String n){
		this.note=n;
	}			
	
	public String getUid(){
		return uid;
	}

	public void setUid(String u){
		this.uid=u;
	}			
	
	public Date  getDt(){
		return dt;
	}

	public void setDt(Date d){
		this.dt=d;
	}				
}
