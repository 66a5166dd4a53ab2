// Stand-in for the billing library's renamed product details listener (a store service that cannot be reached here).
package s0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface e_2 {
    void a(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
