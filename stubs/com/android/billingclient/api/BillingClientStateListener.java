// Stand-in for the billing library's connection listener (a store service that cannot be reached here):
// onBillingSetupFinished(result) when the connection is set up, onBillingServiceDisconnected() when it drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
