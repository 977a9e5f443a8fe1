/*
 * Lists the two product kinds, each paired with its string value.
 */
package app.billing2;

public enum ProductType {
    InApp("in-app"),
    Subs("subs");

    public final String value;

    ProductType(String value) {
        this.value = value;
    }
}
