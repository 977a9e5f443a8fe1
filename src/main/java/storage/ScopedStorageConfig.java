package storage;

import android.os.Build;

public final class ScopedStorageConfig {
    /** Scoped storage starts with Android 10. */
    public static final boolean enabled = Build.VERSION.SDK_INT >= 29;
}
