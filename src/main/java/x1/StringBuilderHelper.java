package x1;

public final class StringBuilderHelper {
    public static StringBuilder create(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
