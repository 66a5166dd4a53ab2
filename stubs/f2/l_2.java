// Stand-in for Facebook's renamed login callback (a sign-in service that cannot be reached here):
// b(result) on success, a() on cancel, c(exception) on error.
package f2;

public interface l_2<T> {
    void b(T result);

    void a();

    void c(o_2 exception);
}
