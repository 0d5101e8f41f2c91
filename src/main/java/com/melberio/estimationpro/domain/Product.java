/*
 * A catalogue entry for something sold: name, unit, price, taxability, its own tax rate, code,
 * description, brand and a maximum discount percentage. It only stores values; nothing here
 * derives amounts or checks one field against another.
 */
package com.melberio.estimationpro.domain;

public class Product {
    private int productId;
    private String productName, quantityUnit;
    private boolean isTaxable;
    /**
     * productWiseTaxRate is exposed as getProductWiseTax and setProductWiseTax, without the Rate
     * suffix.
     */
    private double productPrice, productWiseTaxRate;

    private String productCode;
    private String productDescription;
    private String productBrand;
    /**
     * Stored as given; nothing in this class compares a discount with it.
     */
    private double maxDiscountAllowedPercentage;

    /**
     * Every string starts empty and every number at zero, so getters on a default product return
     * no null until a setter stores one.
     */
    public Product() {
        productId = 0;
        productName = "";
        quantityUnit = "";
        isTaxable = false;
        productPrice = 0.0;
        productWiseTaxRate = 0;

        productCode = "";
        productDescription = "";
        productBrand = "";
        maxDiscountAllowedPercentage = 0.0;
    }

    // with id
    public Product(int productId, String productName, boolean isTaxable, String quantityUnit,
                   double productPrice, double productWiseTaxRate,
                   String productCode, String productDescription, String productBrand,
                   double maxDiscountAllowedPercentage) {
        // The argument order differs from the constructor without an id: here isTaxable comes
        // before quantityUnit, and price and tax rate follow it, so positional calls must match
        // each signature.
        this.productId = productId;
        this.productName = productName;
        this.quantityUnit = quantityUnit;
        this.productPrice = productPrice;
        this.isTaxable = isTaxable;
        this.productWiseTaxRate = productWiseTaxRate;

        this.productCode = productCode;
        this.productDescription = productDescription;
        this.productBrand = productBrand;
        this.maxDiscountAllowedPercentage = maxDiscountAllowedPercentage;
    }

    // without id
    public Product(String productName, String quantityUnit, double productPrice, boolean isTaxable,
                   double productWiseTaxRate, String productCode, String productDescription,
                   String productBrand, double maxDiscountAllowedPercentage) {
        // Leaves productId at 0, and strings are stored as given, null included.
        this.productName = productName;
        this.quantityUnit = quantityUnit;
        this.productPrice = productPrice;
        this.isTaxable = isTaxable;
        this.productWiseTaxRate = productWiseTaxRate;

        this.productCode = productCode;
        this.productDescription = productDescription;
        this.productBrand = productBrand;
        this.maxDiscountAllowedPercentage = maxDiscountAllowedPercentage;
    }

    /**
     * Named getIsTaxable rather than isTaxable, and paired with setIsTaxable.
     */
    public boolean getIsTaxable() {
        return isTaxable;
    }

    public double getMaxDiscountAllowedPercentage() {
        return maxDiscountAllowedPercentage;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public double getProductWiseTax() {
        return productWiseTaxRate;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setIsTaxable(boolean status) {
        this.isTaxable = status;
    }

    public void setMaxDiscountAllowedPercentage(double discount) {
        this.maxDiscountAllowedPercentage = discount;
    }

    public void setProductBrand(String productBrand) {
        // Unlike the setters in the item classes, these string setters store null as given.
        this.productBrand = productBrand;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductId(int id) {
        this.productId = id;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductWiseTax(double productWiseTax) {
        this.productWiseTaxRate = productWiseTax;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }
}
