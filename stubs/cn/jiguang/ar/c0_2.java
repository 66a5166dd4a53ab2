// Stand-in for a renamed JPush SDK helper (a push service that cannot be reached here); its caller shows no work.
package cn.jiguang.ar;

public class c0_2 {
    public static void a() {
    }
}
