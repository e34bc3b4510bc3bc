/*
 * Holds one dated summary row with its income, its costs and the balance between them, as used for
 * the summary grid and the chart.
 */
package org.weldero.hf;

import java.util.Date;

public class ItemSummary {

    private Date date;
    private double income;
    private double costs;
    private double total;

    public ItemSummary() {

    }

    public ItemSummary(Date date, double income, double costs) {
        this.date = date;
        this.income = income;
        this.costs = costs;
        // Total is derived only here, so new ItemSummary(d, 100, 30) has total 70. The set and add
        // methods for income and costs leave total unchanged, and setTotal keeps it in step.
        this.total = income - costs;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    /**
     * Repeated calls accumulate: adding 40 and then 60 gives 100.
     */
    public void addIncome(double income) {
        this.income += income;
    }

    public double getIncome() {
        return income;
    }

    public void setCosts(double costs) {
        this.costs = costs;
    }

    public void addCosts(double costs) {
        this.costs += costs;
    }

    public double getCosts() {
        return costs;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotal() {
        return total;
    }

    @Override
	public String toString() {
        // Amounts print with two decimals, such as income = 100.00, and the decimal mark follows
        // the default locale.
        return "date = " + date +
                ", income = " + String.format("%.2f", income) +
                ", costs = " + String.format("%.2f", costs) +
                ", total = " + String.format("%.2f", total);
    }
}
