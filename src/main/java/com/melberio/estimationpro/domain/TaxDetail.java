/*
 * Holds the invoice's tax method, label and rate. Invoice.calculateTaxAmount acts only on the
 * methods "On Total" and "Per Item", and any other method gives zero tax.
 */
package com.melberio.estimationpro.domain;

public class TaxDetail {
    private String taxCalculationMethod;
    private String taxLabel;       // GST, VAT, etc.
    /**
     * The percentage applied to the discounted subtotal under "On Total"; under "Per Item", each
     * item's own rate is used instead.
     */
    private double taxRate;

    public TaxDetail(String taxCalculationMethod, String taxLabel, double taxRate) {
        this.taxCalculationMethod = taxCalculationMethod;
        this.taxLabel = taxLabel;
        this.taxRate = taxRate;
    }

    public String getTaxCalculationMethod() {
        return taxCalculationMethod;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxCalculationMethod(String taxCalculationMethod) {
        this.taxCalculationMethod = taxCalculationMethod;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }
}
