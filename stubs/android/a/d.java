// Stand-in for the outside analytics SDK's obfuscated event ids (android.a.d): each value equals
// its field name; nothing is decoded.
package android.a;

public final class d {
    public static final String B = "B";
    public static final String D = "D";
    public static final String E = "E";
    public static final String F = "F";
    public static final String G = "G";
    public static final String I = "I";
    public static final String R = "R";
    public static final String W = "W";
    public static final String X = "X";
    public static final String Y = "Y";
    public static final String v = "v";
    public static final String w = "w";
    public static final String x = "x";
    public static final String y = "y";

    private d() {
    }
}
