// Stand-in for a renamed JPush SDK helper (a push service that cannot be reached here); its caller shows no work.
package cn.jpush.android.x;

public class l_2 {
    public static void a() {
    }
}
