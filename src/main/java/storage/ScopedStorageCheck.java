package storage;

public final class ScopedStorageCheck {
    public static final ScopedStorageCheck INSTANCE = new ScopedStorageCheck();
}
