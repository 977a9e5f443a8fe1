package app.media.bridge;

import channel.ResultCallback;

import messaging.ErrorSink;

import com.naivideo.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Clears the pending pick result and replies with the picked path, or reports an error when there is none. */
public final class PickerResult implements Function0 {
    public final String path;
    public final ErrorSink errorSink;
    public final MainActivity activity;

    public PickerResult(final String path, final ErrorSink errorSink, final MainActivity activity) {
        this.path = path;
        this.errorSink = errorSink;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // A null path reports through errorSink instead of pendingPickResult.
        if (path == null) {
            // A missing path means processing failed; report it as an error.
            errorSink.error(
                    "VIDEO_PICKER_PROCESS_FAILED",
                    "Unable to process selected video",
                    null
            );
            // Cleared on both branches so a later call cannot reply to the same pending result
            // again.
            activity.pendingPickResult = null;
        } else {
            // Read before clearing; if nothing is pending, the path is dropped without a reply.
            final ResultCallback result = activity.pendingPickResult;
            activity.pendingPickResult = null;
            if (result != null) {
                result.success(path);
            }
        }
        return Unit.INSTANCE;
    }
}
