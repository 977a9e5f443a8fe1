package core;

import kotlin.Result;

public final class Results {
    /** The Throwable held by a Result failure value, or null for any other value. */
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }
}
