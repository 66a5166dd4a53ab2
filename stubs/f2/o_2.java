// Stand-in for Facebook's renamed SDK exception (a sign-in service that cannot be reached here).
package f2;

public class o_2 extends RuntimeException {
    public o_2(String message) {
        super(message);
    }
}
