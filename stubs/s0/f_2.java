// Stand-in for the billing library's renamed purchases-updated listener (a store service that cannot be reached here).
package s0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
