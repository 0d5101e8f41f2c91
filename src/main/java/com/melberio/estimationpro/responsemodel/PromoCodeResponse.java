package com.melberio.estimationpro.responsemodel;

/**
 * The server's answer to a promo code: the subscription's expiry date as yyyy-MM-dd.
 */
public class PromoCodeResponse {
    private String expiry_date;

    public String getExpiry_date() {
        return expiry_date;
    }
}
