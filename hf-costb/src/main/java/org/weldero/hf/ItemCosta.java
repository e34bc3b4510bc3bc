package org.weldero.hf;

/**
 * Fuel data of one auto cost, joined to its cost row by id and unit; -1 in price, value or
 * odometer means not set.
 */
public class ItemCosta {
	private int id;
	private int unit;
	private double oil_price;
	private double oil_value;
	private int odometer;
	
	/**
	 * A new instance starts with 0, not -1, in price, value and odometer, so a caller must set -1
	 * itself to mark them as not set.
	 */
	public ItemCosta() {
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
	
	public double getOil_price() {
		return oil_price;
	}
	
	public void setOil_price(double oil_price) {
		this.oil_price = oil_price;
	}
	
	public double getOil_value() {
		return oil_value;
	}
	
	public void setOil_value(double oil_value) {
		this.oil_value = oil_value;
	}
	
	public int getOdometer() {
		return odometer;
	}
	
	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}
}
