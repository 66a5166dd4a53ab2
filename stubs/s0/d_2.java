// Stand-in for the billing library's renamed consume listener (a store service that cannot be reached here).
package s0;

import com.android.billingclient.api.BillingResult;

public interface d_2 {
    void a(BillingResult billingResult, String purchaseToken);
}
