/*
 * Plain data holder for one customer. It carries the contact and tax details that match the
 * customer table's columns. It also holds totals of invoices, amounts, payments and balance due,
 * for which the customer table has no columns; callers fill these through setters. Three
 * constructors differ in whether the id is known, and only the no-argument one replaces unset
 * strings with "".
 */
package com.melberio.estimationpro.domain;

public class Customer {

    /**
     * Stays 0 unless given. The six-argument constructor also leaves it at 0, so 0 is the value
     * for any customer built without an id.
     */
    private int customerId;
    private String customerName;
    private String mobileNo;
    private String email;
    private String address;
    /**
     * These aggregates start at zero from Java defaults in every constructor and change only
     * through their setters.
     */
    private int totalInvoices;
    private double totalAmount;
    private double totalPaidAmount;
    private double totalBalanceDue;
    /**
     * Every constructor sets this to "", so it is non-null unless a caller sets null.
     */
    private String balanceDueCurrency;

    private String customerTaxNo;
    private String customerCompany;

    public Customer() {
        customerId = 0;
        customerName = "";
        mobileNo = "";
        email = "";
        address = "";
        balanceDueCurrency = "";
        customerTaxNo = "";
        customerCompany = "";
    }

    /**
     * Arguments are stored as given, so a null passed here stays null, unlike the empty-string
     * defaults of the no-argument constructor.
     */
    public Customer(String customerName, String mobileNo, String email, String address, String customerTaxNo, String customerCompany) {
        this.customerName = customerName;
        this.mobileNo = mobileNo;
        this.email = email;
        this.address = address;
        balanceDueCurrency = "";
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
    }

    /**
     * Same as the constructor above, but also records a known id.
     */
    public Customer(int customerId, String customerName, String mobileNo, String email, String address, String customerTaxNo, String customerCompany) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.mobileNo = mobileNo;
        this.email = email;
        this.address = address;
        balanceDueCurrency = "";
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
    }

    public String getAddress() {
        return address;
    }

    public String getBalanceDueCurrency() {
        return balanceDueCurrency;
    }

    public String getCustomerCompany() {
        return customerCompany;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTaxNo() {
        return customerTaxNo;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalBalanceDue() {
        return totalBalanceDue;
    }

    public int getTotalInvoices() {
        return totalInvoices;
    }

    public double getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalanceDueCurrency(String balanceDueCurrency) {
        this.balanceDueCurrency = balanceDueCurrency;
    }

    public void setCustomerCompany(String customerCompany) {
        this.customerCompany = customerCompany;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerTaxNo(String customerTaxNo) {
        this.customerTaxNo = customerTaxNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalBalanceDue(double totalBalanceDue) {
        this.totalBalanceDue = totalBalanceDue;
    }

    public void setTotalInvoices(int totalInvoices) {
        this.totalInvoices = totalInvoices;
    }

    public void setTotalPaidAmount(double totalPaidAmount) {
        this.totalPaidAmount = totalPaidAmount;
    }
}
