/*
 * Records one payment held in an invoice's payment list: amount, date, method, an optional note
 * and an id.
 */
package com.melberio.estimationpro.domain;

public class Payment {
    private String paymentMethod;
    private int paymentId;
    private double amount;
    /**
     * The date is kept as plain text and never parsed.
     */
    private String paymentDate;
    private String paymentNote;

    /**
     * Defaults the method to "Other" and the id to 1; amount stays 0.0, and date and note stay
     * null.
     */
    public Payment() {
        paymentMethod = "Other";
        paymentId = 1;
    }

    /**
     * Leaves paymentId at 0, unlike the no-arg constructor, and stores null arguments as given.
     */
    public Payment(double amount, String paymentDate, String paymentMethod, String paymentNote) {
        this.amount = amount;
        this.paymentDate = paymentDate;
        this.paymentMethod = paymentMethod;
        this.paymentNote = paymentNote;
    }

    public double getAmount() {
        return amount;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentNote() {
        return paymentNote;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentNote(String paymentNote) {
        this.paymentNote = paymentNote;
    }
}
