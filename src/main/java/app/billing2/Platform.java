/*
 * Platform enum with Android as its only constant.
 */
package app.billing2;

public enum Platform {
    Android
}
