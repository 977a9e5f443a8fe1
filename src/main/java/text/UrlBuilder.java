package text;

public final class UrlBuilder {
    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
