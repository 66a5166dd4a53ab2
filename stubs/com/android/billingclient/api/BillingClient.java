// Stand-in for the Google Play Billing client (a store service that cannot be reached here). The store
// answers unpaid: a launched purchase ends with USER_CANCELED and no purchase, unless a test has called
// setNextPurchasePaid(); then the listener gets a Purchase of the product, whose token consumes once.
// Every answer comes later on the main thread; what the client is given is logged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Each connection is answered OK. Each details query gets one bare ProductDetails per requested
 * product, known or not, whereas the Play library returns details only for products the store has.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Set<String> unconsumedTokens = new HashSet<>();
    private static boolean nextPaid;
    private final PurchasesUpdatedListener listener;

    public interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; int ITEM_NOT_OWNED = 8; }

    public interface ProductType { String INAPP = "inapp"; }

    /** Only tests call this: the next launched purchase is paid. */
    public static void setNextPurchasePaid() {
        nextPaid = true;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build() checks for neither a listener nor a call to enablePendingPurchases(), unlike the
         * Play library, which throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            Log.i(TAG, "queryProductDetails " + product.productId + " " + product.productType);
            details.add(new ProductDetails(product.productId));
        }
        later(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextPaid;
        nextPaid = false;
        List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            products.add(p.productDetails.productId);
        }
        Log.i(TAG, "launchBillingFlow " + products + (paid ? " paid" : " unpaid"));
        if (!paid) {
            later(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            String token = UUID.randomUUID().toString();
            unconsumedTokens.add(token);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase("GPA." + UUID.randomUUID(), token, products, activity.getPackageName()));
            later(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean owned = unconsumedTokens.remove(params.purchaseToken);
        Log.i(TAG, "consume " + params.purchaseToken + (owned ? "" : " (not owned)"));
        later(() -> consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.purchaseToken));
    }
}
