/*
 * Holds the shipping charge and delivery details for an invoice. The amount is a boxed Double that
 * Invoice.calculateFinalTotal adds into the total.
 */
package com.melberio.estimationpro.domain;

public class ShippingInfo {
    private Double shippingAmount;
    private String shippingDate;
    private String shippingVia;
    private String trackingNo;
    private String FOB;

    public ShippingInfo() {
        shippingAmount = Double.valueOf(0.0);
        // The chained assignment sets all four strings to the empty string.
        shippingDate = shippingVia = trackingNo = FOB = "";
    }

    public ShippingInfo(Double shippingAmount, String shippingDate, String shippingVia, String trackingNo, String FOB) {
        // Arguments are stored as given, null included.
        this.shippingAmount = shippingAmount;
        this.shippingDate = shippingDate;
        this.shippingVia = shippingVia;
        this.trackingNo = trackingNo;
        this.FOB = FOB;
    }

    public String getFOB() {
        // The string getters turn a null field into an empty string, so callers can print them
        // directly. The amount getter does not, so a null amount passed in stays null.
        return FOB == null ? "" : FOB;
    }

    public Double getShippingAmount() {
        return shippingAmount;
    }

    public String getShippingDate() {
        return shippingDate == null ? "" : shippingDate;
    }

    public String getShippingVia() {
        return shippingVia == null ? "" : shippingVia;
    }

    public String getTrackingNo() {
        return trackingNo == null? "" : trackingNo;
    }

    public void setFOB(String FOB) {
        this.FOB = FOB;
    }

    public void setShippingAmount(Double shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public void setShippingVia(String shippingVia) {
        this.shippingVia = shippingVia;
    }

    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }
}
