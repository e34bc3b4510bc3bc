package org.weldero.hf;

/**
 * One bar of the monthly chart: the year, the month (its number as loaded, later its name), the
 * chart label mm and the month's total.
 */
public class DataBarItem {
	private int year;
	private String month;
	private String mm;
	private double summa;
	
	public DataBarItem() {
	}
	
	/**
	 * This constructor leaves mm null, and checkMonthItems builds its items with it, so those
	 * items have no mm until setMm is called.
	 */
	public DataBarItem(int year, String month, double summa) {
		this.year = year;
		this.month = month;
		this.summa = summa;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	public String getMonth() {
		return month;
	}
	
	public void setMonth(String month) {
		this.month = month;
	}
	
	public String getMm() {
		return mm;
	}
	
	public void setMm(String mm) {
		this.mm = mm;
	}
	
	public double getSumma() {
		return summa;
	}
	
	public void setSumma(double summa) {
		this.summa = summa;
	}
}
