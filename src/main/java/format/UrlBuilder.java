package format;

public final class UrlBuilder {
    public static String formatMessage(int value, String prefix) {
        return prefix + value;
    }
}
