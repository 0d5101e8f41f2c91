/*
 * Models one priced line with a quantity, a unit, tax and discount percentages, and an optional
 * code, description and brand. It derives money amounts from these on demand. Subtotal, discount
 * and tax are recomputed from price and quantity on each call, so a setter takes effect at once.
 * Rates are percentages, so 18 means 18%.
 */
package com.melberio.estimationpro.domain;

import java.text.DecimalFormat;

public class EstimationItem {
    private int itemId;
    private String itemName;
    private double quantity;
    private double price;
    private String quantityUnit;
    private double taxRate;
    private double discountRate;
    private boolean isTaxable;

    private String itemCode;
    private String itemDescription;
    private String itemBrand;


    /**
     * itemId starts at -1 and quantity at 0, so a fresh item's subtotal, discount and tax are all
     * zero; every string field starts empty rather than null.
     */
    public EstimationItem() {
        itemId = -1;
        itemName = "";
        quantity = 0;
        price = 0;
        quantityUnit = "";
        taxRate = 0;
        discountRate = 0;
        isTaxable = false;

        itemCode = "";
        itemDescription = "";
        itemBrand = "";
    }

    public String getItemName() {
        // Caps the display name at 50 characters plus an ellipsis: a 60-character name becomes its
        // first 50 characters followed by "...", 53 in all, while getItemFullName returns it
        // whole. itemName must be non-null here, since setItemName stores whatever it is given.
        return itemName.length()>50? itemName.substring(0,50)+"..." : itemName;
    }

    public String getEstimationSubTotal() {
        double subTotal = price * quantity;
        // The pattern forces two decimals with HALF_EVEN rounding and no forced integer digit:
        // 12.5 gives "12.50" and 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(subTotal);
    }

    public double calculateTaxForPerItemDiscount() {
        // Taxes what is left after this item's own discount: price 100, quantity 2, discount 10
        // and tax 18 give (200 - 20) * 18 / 100 = 32.4, where calculateTax would give 36.
        return  ((price * quantity) - calculateDiscount()) * taxRate / 100;
    }

    public double calculateDiscount() {
        return price * discountRate * quantity / 100;
    }

    public double calculateTax() {
        return price * taxRate * quantity / 100;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public String getItemBrand() {
        return itemBrand;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getItemFullName() { return itemName; }

    public int getItemId() {
        return itemId;
    }

    public double getPrice() {
        return price;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public boolean isTaxable() {
        return isTaxable;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public void setItemBrand(String itemBrand) {
        // Null becomes an empty string, as in the code and description setters, so those three
        // fields stay non-null after any setter call.
        if (itemBrand != null) {
            this.itemBrand = itemBrand;
        } else {
            this.itemBrand = "";
        }
    }

    public void setItemCode(String itemCode) {
        if (itemCode !=null ) {
            this.itemCode = itemCode;
        } else {
            this.itemCode = "";
        }
    }

    public void setItemDescription(String itemDescription) {
        if ( itemDescription != null) {
            this.itemDescription = itemDescription;
        }
        else {
            this.itemDescription = "";
        }
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public void setTaxable(boolean taxable) {
        this.isTaxable = taxable;
    }
}
