// Stand-in for the billing library's renamed consume parameters (a store service that cannot be reached here):
// c_2.b() makes a builder, its b(token) sets the purchase token and a() builds.
package s0;

public class c_2 {
    public final String purchaseToken;

    private c_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String purchaseToken;

        public a_2 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public c_2 a() {
            return new c_2(purchaseToken);
        }
    }
}
