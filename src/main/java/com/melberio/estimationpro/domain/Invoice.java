/*
 * Holds one invoice's customer details, line items, discount, tax settings, shipping and payments,
 * and computes its money totals from them. calculateSubTotal sums price times quantity.
 * calculateDiscountAmount and calculateTaxAmount pick a formula by matching exact strings stored
 * in the Discount and TaxDetail, and calculateFinalTotal combines them with shipping. The item
 * list, discount, taxDetail and shippingInfo start null, so setInvoiceItems, updateDiscount,
 * setTaxDetail and setShippingInfo must run before the calculations. The stored finalTotal, paid
 * and balanceDue are separate fields that the calculations never write.
 */
package com.melberio.estimationpro.domain;

import java.util.ArrayList;

public class Invoice {
    /**
     * Tax type codes are kept as strings; every constructor sets TAX_TYPE_GENERAL, and setTaxType
     * falls back to it on null.
     */
    public static final String TAX_TYPE_CGST_SGST = "1";
    public static final String TAX_TYPE_IGST = "2";
    public static final String TAX_TYPE_GENERAL = "3";

    private ArrayList<InvoiceItem> invoiceItems;
    private Discount discount;
    private TaxDetail taxDetail;
    private String currencySymbol;
    private ShippingInfo shippingInfo;
    private String taxType;
    private int invoiceId;
    private String customerName;
    private String customerAddress;
    private String customerMobile;
    private String customerEmail;
    private String invoiceNo;
    private String dateCreated;

    /**
     * These stored totals are set only by constructors and setters and do not follow changes to
     * the item list; getCalculatedBalanceDue reads finalTotal and paid.
     */
    private double finalTotal;
    private int customerId;
    private double paid;
    private double balanceDue;
    private int invoicePaid;

    private String customerTaxNo;
    private String customerCompany; // customer business name

    private ArrayList<Payment> paymentArrayList;


    /**
     * Leaves address, mobile, email, currency symbol, items, payments, discount, tax detail and
     * shipping null; only name, number, date, tax number, company and tax type get non-null
     * defaults.
     */
    public Invoice() {
        invoiceId = 0;
        customerName = "";
        dateCreated = "";
        invoiceNo = "";
        finalTotal = 0.0;
        customerId = 0;
        paid = 0.0;
        balanceDue = 0.0;
        invoicePaid = 0;
        customerTaxNo = "";
        customerCompany = "";
        taxType = TAX_TYPE_GENERAL;
    }

    // with id
    public Invoice(int invoiceId, String customerName, String customerAddress,
                   String customerMobile, String customerEmail, String invoiceNo, String dateCreated,
                   double finalTotal, int customerId, String customerTaxNo, String customerCompany) {
        // paid, balanceDue and invoicePaid start at zero whatever finalTotal is passed, and the
        // strings are stored as given, null included.
        this.invoiceId = invoiceId;
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerMobile = customerMobile;
        this.customerEmail = customerEmail;
        this.invoiceNo = invoiceNo;
        this.dateCreated = dateCreated;
        this.finalTotal = finalTotal;
        this.customerId = customerId;
        this.paid = 0.0;
        this.balanceDue = 0.0;
        this.invoicePaid = 0;
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
        taxType = TAX_TYPE_GENERAL;
    }

    // without invoice id
    public Invoice(String customerName, String customerAddress, String customerMobile,
                   String customerEmail, String invoiceNo, String dateCreated, double finalTotal,
                   int customerId, String customerTaxNo, String customerCompany) {
        // Works like the constructor above but leaves invoiceId at 0.
        this.customerName = customerName;
        this.customerAddress = customerAddress;
        this.customerMobile = customerMobile;
        this.customerEmail = customerEmail;
        this.invoiceNo = invoiceNo;
        this.dateCreated = dateCreated;
        this.finalTotal = finalTotal;
        this.customerId = customerId;
        this.paid = 0.0;
        this.balanceDue = 0.0;
        this.invoicePaid = 0;
        this.customerTaxNo = customerTaxNo;
        this.customerCompany = customerCompany;
        taxType = TAX_TYPE_GENERAL;
    }

    public String getCustomerName() {
        // Shortened to 50 characters plus "..." for display, while getCustomerFullName gives the
        // whole name; customerName must be non-null here.
        return customerName.length()>50? customerName.substring(0,50)+"..." : customerName;
    }

    public double getTotalQuantity() {
        double totalQuantity = 0;
        // invoiceItems must already be set through setInvoiceItems, and an empty list gives 0.
        // Quantities in different units are summed as plain numbers.
        for (int i=0; i<invoiceItems.size(); i++) {
            totalQuantity += invoiceItems.get(i).getQuantity();
        }
        return totalQuantity;
    }

    public void addInvoiceItem(InvoiceItem invoiceItem) {
        // Appends to the very list passed to setInvoiceItems, so the caller's list grows too;
        // there is no list to append to until that setter runs.
        invoiceItems.add(invoiceItem);
    }

    // calculation Methods
    public void updateDiscount(String discountType, double discountValue) {
        // A null type becomes "No Discount", which matches none of the types
        // calculateDiscountAmount checks, so it yields a zero discount.
        if (discountType == null) {
            discountType = "No Discount";
        }

        // Reuses the existing Discount object when there is one, so anyone holding the result of
        // getDiscount sees the change.
        if (discount==null) {
            this.discount = new Discount(discountType, discountValue);
        } else {
            discount.setDiscountType(discountType);
            discount.setDiscountValue(discountValue);
        }
    }

    public void setTaxDetail(String taxMethod,String taxLabel, double taxrate) {
        // Creates the TaxDetail once and updates it in place afterwards, as updateDiscount does
        // for the discount.
        if (taxDetail==null) {
            this.taxDetail = new TaxDetail(taxMethod, taxLabel, taxrate);
        } else {
            taxDetail.setTaxCalculationMethod(taxMethod);
            taxDetail.setTaxLabel(taxLabel);
            taxDetail.setTaxRate(taxrate);
        }
    }

    public double calculateSubTotal() {
        double subTotal = 0.0;
        for (InvoiceItem it : invoiceItems) {
            // Gross amount before any discount or tax: items of 100 x 2 and 50 x 6 give 500.
            subTotal += it.getPrice() * it.getQuantity();
        }
        return subTotal;
    }

    public double calculateDiscountAmount() {
        double discountAmount;

        // Types are matched by exact text, case and symbols included, and discount must be set
        // first. With a subtotal of 500, "Discount Percentage(%)" at 10 gives 50, "Flat Amount" at
        // 30 gives 30, and "Per Item" sums each item's own discountRate share.
        if (discount.getDiscountType().equals("Discount Percentage(%)")) {
            discountAmount = calculateSubTotal() * discount.getDiscountValue() / 100;
        }
        else if (discount.getDiscountType().equals("Flat Amount")) {
            discountAmount = discount.getDiscountValue();
        }
        else if (discount.getDiscountType().equals("Per Item")) {
            discountAmount = 0.0;
            for (InvoiceItem it : invoiceItems) {
                discountAmount += it.calculateDiscount();
            }
        }
        else {
            // Any other type, including "No Discount", gives no discount.
            discountAmount = 0.0;
        }
        return discountAmount;
    }

    public double calculateTaxAmount() {
        double totalTax;

        // Taxes the subtotal left after the invoice discount at the single invoice rate: (500 -
        // 50) * 18 / 100 = 81. Both taxDetail and discount must be set.
        if (taxDetail.getTaxCalculationMethod().equals("On Total")) {
            totalTax = (calculateSubTotal() - calculateDiscountAmount()) * taxDetail.getTaxRate() / 100;
        }
        else if (taxDetail.getTaxCalculationMethod().equals("Per Item")) {
            totalTax = 0.0;
            // With per-item discounts, each item is taxed at its own rate on its discounted
            // amount. Otherwise items are taxed on their full amount, so a percentage or flat
            // invoice discount does not lower per-item tax.
            if (discount.getDiscountType().equals("Per Item")) {
                for (InvoiceItem it : invoiceItems) {
                    totalTax += it.calculateTaxForPerItemDiscount();
                }
            } else {
                for (InvoiceItem it : invoiceItems) {
                    totalTax += it.calculateTax();
                }
            }
        }
        else {
            // Any other method string gives zero tax.
            totalTax = 0.0;
        }
        return totalTax;
    }

    public double calculateFinalTotal() {
            // Recomputes everything on each call and does not update finalTotal: subtotal 500,
            // discount 50, shipping 20 and tax 81 give 551. shippingInfo must be set and its
            // amount non-null, since the Double is unboxed here.
            return ( (calculateSubTotal() - calculateDiscountAmount() + shippingInfo.getShippingAmount() + calculateTaxAmount() + 0.0) );

    }

    public void setBalanceDue(double balanceDue) {
        // Rounds to cents, half up: 10.126 becomes 1012.6, rounds to 1013 and is stored as 10.13.
        this.balanceDue =  Math.round(balanceDue * 100.0)/100.0;
    }

    public double getBalanceDue() {
        return balanceDue;
    }

    public double getCalculatedBalanceDue(){
        // Uses the stored finalTotal rather than calculateFinalTotal, with no rounding, unlike
        // setBalanceDue.
        return finalTotal - paid;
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

    public double getFinalTotal() {
        return finalTotal;
    }

    public int getInvoiceId() {
        return invoiceId;
    }

    public ArrayList<InvoiceItem> getInvoiceItems() {
        return invoiceItems;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public int getInvoicePaid() {
        return invoicePaid;
    }

    public double getPaid() {
        return paid;
    }

    public ArrayList<Payment> getPaymentArrayList() {
        return paymentArrayList;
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

    public void setCustomerCompany(String customerCompany) {
        // Null becomes an empty string, matching the no-arg constructor's default.
        if (customerCompany!=null) {
            this.customerCompany = customerCompany;
        }
        else {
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
        if (customerTaxNo != null) {
            this.customerTaxNo = customerTaxNo;
        }
        else {
            this.customerTaxNo = "";
        }
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setFinalTotal(double finalTotal) {
        this.finalTotal = finalTotal;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceItems(ArrayList<InvoiceItem> invoiceItemArrayList) {
        // Stores the list itself, not a copy, so later addInvoiceItem calls and all the
        // calculations work on this same list.
        this.invoiceItems = invoiceItemArrayList;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoicePaid(int invoicePaid) {
        this.invoicePaid = invoicePaid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public void setPaymentArrayList(ArrayList<Payment> paymentArrayList) {
        this.paymentArrayList = paymentArrayList;
    }

    public void setShippingInfo(ShippingInfo shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public void setTaxType(String taxType) {
        // Null falls back to TAX_TYPE_GENERAL; any other string is accepted without being checked
        // against the three constants.
        if (taxType != null) {
            this.taxType = taxType;
        } else {
            this.taxType = TAX_TYPE_GENERAL;
        }
    }
}
