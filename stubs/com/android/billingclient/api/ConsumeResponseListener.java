// Stand-in for the billing library's consume listener (a store service that cannot be reached here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
