/*
 * Runs one of three media jobs on whatever thread executes it, chosen by kind: 0 builds a
 * thumbnail, 1 checks for an audio track, and any other value remuxes the file with the
 * "normalized" label. Each branch catches any Throwable from its work, wraps it as a Kotlin
 * failure, logs it and falls back to null or false. The reply is not sent here directly; it is
 * wrapped in a ReplyTask or BooleanReply and handed to the activity's postToMain.
 */
package app.media.bridge;

import channel.ResultCallback;

import android.media.MediaExtractor;
import android.util.Log;

import kotlin.ResultKt;
import core.Results;

import com.naivideo.MainActivity;

/** Generates a thumbnail, checks for an audio track, or normalizes a video, then posts the reply through the activity. */
public final class MediaTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final ResultCallback reply;
    public final int kind;

    public MediaTask(MainActivity activity, String path, ResultCallback reply, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
        this.reply = reply;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
            Object value;
            try {
                value = activity.createThumbnail(path);
            } catch (Throwable t) {
                // createFailure wraps the throwable so that the exceptionOrNull check below can
                // tell a failure apart from a String path.
                value = ResultKt.createFailure(t);
            }
            final Throwable ex = Results.exceptionOrNull(value);
            String thumbnail;
            if (ex == null) {
                thumbnail = (String)value;
            } else {
                Log.w("NativeBridge", "[Thumbnail] failed for " + path, ex);
                thumbnail = null;
            }
            // A failed thumbnail still produces a reply, with null, so the caller gets an answer
            // either way.
            activity.postToMain(new ReplyTask(reply, thumbnail, 0));
                return;
            }
            case 1: {
            Object value;
            try {
                final MediaExtractor extractor = new MediaExtractor();
                boolean found = false;
                try {
                    // prepareExtractor runs inside the inner try, so the finally block releases
                    // the extractor even when preparing or reading a track format throws.
                    activity.prepareExtractor(extractor, path);
                    final int trackCount = extractor.getTrackCount();
                    for (int i = 0; i < trackCount; i++) {
                        final String mime = extractor.getTrackFormat(i).getString("mime");
                        // The scan stops at the first track whose MIME type starts with "audio/".
                        // For tracks video/avc then audio/mp4a-latm, found is set at index 1,
                        // while a file with zero tracks leaves it false.
                        if (mime != null && mime.startsWith("audio/")) {
                            found = true;
                            break;
                        }
                    }
                } finally {
                    extractor.release();
                }
                value = Boolean.valueOf(found);
            } catch (Throwable t) {
                value = ResultKt.createFailure(t);
            }
            final Throwable ex = Results.exceptionOrNull(value);
            boolean hasTrack;
            if (ex == null) {
                hasTrack = ((Boolean)value).booleanValue();
            } else {
                Log.w("NativeBridge", "hasAudioTrack failed for " + path, ex);
                hasTrack = false;
            }
            activity.postToMain(new BooleanReply(reply, hasTrack));
                return;
            }
            default: {
            Object value;
            try {
                // Every kind other than 0 and 1 lands here, including negative values.
                value = activity.remuxVideo(path, "normalized", null);
            } catch (Throwable t) {
                value = ResultKt.createFailure(t);
            }
            final Throwable ex = Results.exceptionOrNull(value);
            String uploadPath;
            if (ex == null) {
                uploadPath = (String)value;
            } else {
                Log.w("NativeBridge", "normalizeVideoForUpload failed for " + path, ex);
                uploadPath = null;
            }
            activity.postToMain(new ReplyTask(reply, uploadPath, 1));
            }
        }
    }
}
