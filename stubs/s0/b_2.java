// Stand-in for the billing library's renamed connection listener (a store service that cannot be reached here):
// a(result) when the connection is set up, b() when it drops.
package s0;

import com.android.billingclient.api.BillingResult;

public interface b_2 {
    void a(BillingResult billingResult);

    void b();
}
