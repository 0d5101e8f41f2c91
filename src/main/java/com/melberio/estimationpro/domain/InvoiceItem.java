/*
 * One line of an invoice: price, quantity, unit, tax and discount percentages, plus a code, a
 * description and a brand. Invoice reads these through the getters and calls calculateDiscount,
 * calculateTax or calculateTaxForPerItemDiscount when its discount or tax method is per item.
 * Amounts are recomputed from the current fields on each call.
 */
package com.melberio.estimationpro.domain;

import java.text.DecimalFormat;

public class InvoiceItem {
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
     * Quantity starts at 1, so a blank line counts as one unit in Invoice.getTotalQuantity; itemId
     * starts at -1 and every string starts empty.
     */
    public InvoiceItem() {
        itemId = -1;
        itemName = "";
        quantity = 1;
        price = 0;
        quantityUnit = "";
        taxRate = 0;
        discountRate = 0;
        isTaxable = false;

        itemCode = "";
        itemDescription = "";
        itemBrand = "";
    }

    // without id
    public InvoiceItem(String itemName, double quantity, String quantityUnit, double price,
                       double taxRate, boolean isTaxable, double discountRate, String itemCode,
                       String itemDescription, String itemBrand) {
        // Copies every argument as given, with no null-to-empty handling, and leaves itemId at 0
        // rather than the -1 the no-arg constructor uses.
        this.itemName = itemName;
        this.quantity = quantity;
        this.quantityUnit = quantityUnit;
        this.price = price;
        this.taxRate = taxRate;
        this.isTaxable = isTaxable;
        this.discountRate = discountRate;
        this.itemCode = itemCode;
        this.itemDescription = itemDescription;
        this.itemBrand = itemBrand;
    }


    public String getItemName() {
        // The display name is capped at 50 characters plus "...", and itemName must be non-null
        // here.
        return itemName.length()>50? itemName.substring(0,50)+"..." : itemName;
    }

    public String getEstimationSubTotal() {
        double subTotal = price * quantity;
        // Gives two fixed decimals with HALF_EVEN rounding: price 3.333 and quantity 3 give 9.999,
        // shown as "10.00".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(subTotal);
    }

    public double calculateTaxForPerItemDiscount() {
        // Invoice uses this when both discount and tax are per item: price 50, quantity 4,
        // discount 5 and tax 12 give (200 - 10) * 12 / 100 = 22.8.
        return  ((price * quantity) - calculateDiscount()) * taxRate / 100;
    }

    public double calculateDiscount() {
        // Invoice sums this for a "Per Item" discount: 50 * 5 * 4 / 100 = 10.
        return price * discountRate * quantity / 100;
    }

    public double calculateTax() {
        // Tax on the full, undiscounted amount; Invoice uses it for per-item tax unless the
        // discount is also per item.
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
        // Null becomes an empty string, as for code and description; the other string setters
        // store null as given.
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
