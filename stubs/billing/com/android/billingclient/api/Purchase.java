// Stand-in for Google Play Billing (not served by any registry here): only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A purchase as the store reports it. This stand-in never reports one itself.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final int purchaseState;
    private final boolean autoRenewing;
    private final String purchaseToken;

    Purchase(String productId, int purchaseState, boolean autoRenewing, String purchaseToken) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase " + productId + " state " + purchaseState;
    }
}
