/*
 * Holds one pie-chart slice, a category label and its summed amount, which dataPie2Objects turns
 * into a table row.
 */
package org.weldero.hf;

public class DataPieItem {

	private String category;
	private double summa;
	
	public DataPieItem() {
		super();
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
	
}
