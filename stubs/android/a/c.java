// Stand-in for the outside analytics SDK's obfuscated event ids (android.a.c): each value equals
// its field name; nothing is decoded.
package android.a;

public final class c {
    public static final String B = "B";
    public static final String D = "D";
    public static final String I = "I";
    public static final String K = "K";
    public static final String N = "N";
    public static final String O = "O";
    public static final String g = "g";
    public static final String r = "r";
    public static final String v = "v";

    private c() {
    }
}
