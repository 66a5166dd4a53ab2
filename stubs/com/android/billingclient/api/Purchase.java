// Stand-in for the Google Play Billing library's purchase (a store service that cannot be reached here).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final String packageName;

    Purchase(String orderId, String purchaseToken, List<String> products, String packageName) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = products;
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPackageName() {
        return packageName;
    }
}
