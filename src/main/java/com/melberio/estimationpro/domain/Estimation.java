/*
 * Represents one estimation: copied customer details, a list of line items, and discount, tax and
 * shipping objects, with money figures computed from these on demand. calculateSubTotal,
 * calculateDiscountAmount and calculateTaxAmount feed calculateFinalTotal. Each call recomputes
 * from the current items, so no computed figure is cached. The item list, discount, tax detail and
 * shipping info start null and must be set through setEstimationItems, updateDiscount,
 * setTaxDetail and setShippingInfo before the calculations run. The stored finalTotal field is
 * separate and changes only through the constructors and setFinalTotal.
 */
package com.melberio.estimationpro.domain;

import java.util.ArrayList;

public class Estimation {
    /**
     * No constructor creates this list. The reference passed to setEstimationItems is kept and
     * returned as is, so outside changes to that list show up here.
     */
    private ArrayList<EstimationItem> estimationItems;
    private String currencySymbol;
    private Discount discount;
    private TaxDetail taxDetail;
    private ShippingInfo shippingInfo;
    private int estimationId;
    private String customerName;
    private String customerAddress;
    private String customerMobile;
    private String customerEmail;
    private String estimationNo;
    private String dateCreated;
    private double finalTotal;
    private int customerId;

    private String customerTaxNo;
    private String customerCompany;

    private String estimationType;
    /**
     * Holds one of the three TAX_TYPE codes below; every constructor starts it at the general code
     * "3".
     */
    private String taxType; //IGST, CGST_SGST, General
    public static final String TAX_TYPE_IGST = "2";
    public static final String TAX_TYPE_CGST_SGST = "1";
    public static final String TAX_TYPE_GENERAL = "3";

    /**
     * Address, mobile, email, currency symbol and the four object fields stay null; only the
     * fields assigned here have values before the setters run.
     */
    public Estimation() {
        estimationId = 0;
        customerName = "";
        dateCreated = "";
        estimationNo = "";
        finalTotal = 0.00;
        customerId = 0;
        customerTaxNo = "";
        estimationType = "";
        customerCompany = "";
        taxType = TAX_TYPE_GENERAL;
    }

    /**
     * Stores the strings as given, including nulls, unlike the null-to-"" setters for company, tax
     * number and type; estimationId stays 0.
     */
    public Estimation(String customerName, String customerAddress, String customerMobile, String customerEmail,
                      String estimationNo, String dateCreated, double finalTotal, int customerId, String customerTaxNo, String estimationType, String customerCompany) {
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerMobile = customerMobile;
        this.customerEmail = customerEmail;
        this.estimationNo = estimationNo;
        this.dateCreated = dateCreated;
        this.finalTotal = finalTotal;
        this.customerId = customerId;
        this.customerTaxNo = customerTaxNo;
        this.estimationType = estimationType;
        this.customerCompany = customerCompany;
        taxType = TAX_TYPE_GENERAL;
    }

    public Estimation(int estimationId, String customerName, String customerAddress, String customerMobile, String customerEmail,
                      String estimationNo, String dateCreated, double finalTotal, int customerId, String customerTaxNo, String estimationType, String customerCompany) {
        this.estimationId = estimationId;
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerMobile = customerMobile;
        this.customerEmail = customerEmail;
        this.estimationNo = estimationNo;
        this.dateCreated = dateCreated;
        this.finalTotal = finalTotal;
        this.customerId = customerId;
        this.customerTaxNo = customerTaxNo;
        this.estimationType = estimationType;
        this.customerCompany = customerCompany;
        taxType = TAX_TYPE_GENERAL;
    }

    /**
     * Shortens the name for display: a 51-character name becomes its first 50 characters plus
     * "...", 53 in all. getCustomerFullName returns the untruncated value. customerName must be
     * non-null here.
     */
    public String getCustomerName(){
        if(customerName.length() > 50){
            return customerName.substring(0,50) + "...";
        } else{
            return customerName;
        }

    }

    /**
     * Adds raw quantities across all items, whatever each item's unit; an empty list gives 0.0.
     */
    public double getTotalQuantity(){
        double totalQuantity = 0.0;
        for(int i=0; i < estimationItems.size();i++){
            totalQuantity += estimationItems.get(i).getQuantity();
        }

        return totalQuantity;
    }

    public void addEstimationItem(EstimationItem estimationItem){
        estimationItems.add(estimationItem);
    }

    /**
     * A null type becomes "No Discount", which calculateDiscountAmount turns into zero. An
     * existing Discount is changed in place, so anyone holding the object from getDiscount sees
     * the new values.
     */
    public void updateDiscount(String discountType, double discountValue){
        if(discountType == null){
            discountType = "No Discount";
        }
        if(discount == null){
            discount = new Discount(discountType,discountValue);
        } else{
            discount.setDiscountType(discountType);
            discount.setDiscountValue(discountValue);
        }
    }

    /**
     * Picks the method by exact string match on the discount type. With a subtotal of 200,
     * "Discount Percentage(%)" and value 10 give 20, and "Flat Amount" with 25 gives 25 whatever
     * the subtotal. "Per Item" sums each item's own discount, and any other text gives 0.
     */
    public double calculateDiscountAmount(){
        double discountAmount = 0.0;
        if(discount.getDiscountType().equals("Discount Percentage(%)")){
            discountAmount = calculateSubTotal() * discount.getDiscountValue() / 100;
        } else if(discount.getDiscountType().equals("Flat Amount")){
            discountAmount = discount.getDiscountValue();
        } else if(discount.getDiscountType().equals("Per Item")){
            for(EstimationItem e : estimationItems){
                discountAmount += e.calculateDiscount();
            }
        } else{
            //No Discount
            discountAmount = 0.0;
        }
        return discountAmount;
    }

    /**
     * Like updateDiscount, this creates the TaxDetail once and afterwards overwrites its three
     * fields on the same object.
     */
    public void setTaxDetail(String taxCalculationMethod, String taxLabel, double taxRate ){
        if (taxDetail == null){
            taxDetail = new TaxDetail(taxCalculationMethod, taxLabel, taxRate);
        }else{
            taxDetail.setTaxCalculationMethod(taxCalculationMethod);
            taxDetail.setTaxLabel(taxLabel);
            taxDetail.setTaxRate(taxRate);
        }
    }

    /**
     * Sums price times quantity before any discount or tax; items 10 x 3 and 5 x 2 give 40.
     */
    public double calculateSubTotal(){
        double subTotal = 0.0;
        for(EstimationItem e : estimationItems){
            subTotal += e.getPrice() * e.getQuantity();
        }
        return subTotal;
    }

    /**
     * "On Total" taxes the subtotal after discount: subtotal 200, discount 20 and rate 5 give (200
     * - 20) x 5 / 100 = 9. "Per Item" adds each item's own tax, using the per-item-discount
     * variant only when the discount type is "Per Item", so the discount must be set even for tax.
     * Any other method gives 0.
     */
    public double calculateTaxAmount(){
        double taxAmount = 0.0;
        if(taxDetail.getTaxCalculationMethod().equals("On Total")){
            taxAmount = (calculateSubTotal() - calculateDiscountAmount()) * taxDetail.getTaxRate() / 100;
        } else if(taxDetail.getTaxCalculationMethod().equals("Per Item")){
            if(discount.getDiscountType().equals("Per Item")){
                for(EstimationItem e : estimationItems){
                    taxAmount += e.calculateTaxForPerItemDiscount();
                }
            }else {
                for (EstimationItem e : estimationItems) {
                    taxAmount += e.calculateTax();
                }
            }
        }else{
            taxAmount = 0.0;
        }
        return taxAmount;
    }

    /**
     * Subtotal minus discount, plus shipping, plus tax. With the figures above and shipping of 15
     * that is 200 - 20 + 15 + 9 = 204. The result is only returned, never stored in the finalTotal
     * field.
     */
    public double calculateFinalTotal(){
        double finalTotal = 0.0;
        return (calculateSubTotal() - calculateDiscountAmount() + shippingInfo.getShippingAmount()+
                calculateTaxAmount() + finalTotal);
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    /**
     * Returns the full name, without the 50-character cut made by getCustomerName.
     */
    public String getCustomerFullName() {
        return customerName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getCustomerTaxNo() {
        return customerTaxNo;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public Discount getDiscount() {
        return discount;
    }

    public int getEstimationId() {
        return estimationId;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<EstimationItem> getEstimationItems() {
        return estimationItems;
    }

    public String getEstimationNo() {
        return estimationNo;
    }

    public String getEstimationType() {
        return estimationType;
    }

    /**
     * Returns the stored total, which can differ from calculateFinalTotal once items, discount,
     * tax or shipping change.
     */
    public double getFinalTotal() {
        return finalTotal;
    }

    public ShippingInfo getShippingInfo() {
        return shippingInfo;
    }

    public TaxDetail getTaxDetail() {
        return taxDetail;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    /**
     * Null becomes "", so this getter returns non-null after this setter; the constructors do not
     * apply the same rule.
     */
    public void setCustomerCompany(String customerCompany) {
        if(customerCompany != null){
            this.customerCompany = customerCompany;
        }else{
            this.customerCompany = "";
        }
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerTaxNo(String customerTaxNo) {
        if(customerTaxNo != null){
            this.customerTaxNo = customerTaxNo;
        }else{
            this.customerTaxNo = "";
        }
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setEstimationId(int estimationId) {
        this.estimationId = estimationId;
    }

    public void setEstimationItems(ArrayList<EstimationItem> estimationItems) {
        this.estimationItems = estimationItems;
    }

    public void setEstimationNo(String estimationNo) {
        this.estimationNo = estimationNo;
    }

    public void setEstimationType(String estimationType) {
        if(estimationType != null){
            this.estimationType = estimationType;
        }else{
            this.estimationType = "";
        }
    }

    public void setFinalTotal(double finalTotal) {
        this.finalTotal = finalTotal;
    }

    public void setShippingInfo(ShippingInfo shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    /**
     * Null falls back to TAX_TYPE_GENERAL, so a null argument never replaces the current value
     * with null.
     */
    public void setTaxType(String taxType) {
        if(taxType != null){
            this.taxType = taxType;
        }else{
            this.taxType = TAX_TYPE_GENERAL;
        }
    }
}
