// Stand-in for the Google Play Billing library's product details (a store service that cannot be reached here).
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
