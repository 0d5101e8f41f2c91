package com.melberio.estimationpro.domain;

/**
 * The type is one of "No Discount", "Discount Percentage(%)", "Flat Amount" or "Per Item"; the
 * value is a percentage or an amount, as the type says.
 */
public class Discount {
    private String discountType;
    private double discountValue;

    public Discount(String discountType, double discountValue) {
        this.discountType = discountType;
        this.discountValue = discountValue;
    }

    public String getDiscountType() {
        return discountType;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }
}
