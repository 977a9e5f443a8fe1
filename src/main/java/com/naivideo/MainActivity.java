/*
 * Hosts the native video bridge and the billing session. onMethodCall routes three media calls to
 * MediaTask jobs with indexes 0 to 2, and routes uploads to uploadToCos. All of this work runs on
 * one background worker thread, and replies return to the main thread through postToMain. A pick
 * spans two calls: onMethodCall stores the callback and opens the system picker. onActivityResult
 * later copies the chosen file into the cache on the worker and replies. createThumbnail,
 * prepareExtractor and remuxVideo are public media helpers.
 */
package com.naivideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.billing.BillingSession;
import app.media.bridge.CosUploadListener;
import app.media.bridge.MediaTask;
import app.media.bridge.PickerResult;
import app.media.bridge.ReplyTask;

import channel.ResultCallback;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The app's start: hosts the media bridge calls and the billing plug-in. */
public class MainActivity extends Activity {
    /**
     * Request code for the picker; onActivityResult ignores results carrying any other code.
     */
    static final int PICK_VIDEO = 1001;

    /**
     * Only one pick is tracked at a time; a new pick replaces the stored callback.
     */
    public ResultCallback pendingPickResult;
    public BillingSession billingSession;
    /**
     * A single thread, so media jobs, copies and uploads run one after another in submission
     * order.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; postToMain uses it for every reply.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so billingSession is null until onCreate has run.
        billingSession = new BillingSession(this);
    }

    public void onMethodCall(String method, Object arguments, ResultCallback result) {
        // A non-map argument gives an empty map, so path and the upload fields read as null.
        Map args = arguments instanceof Map ? (Map) arguments : Collections.emptyMap();
        String path = (String) args.get("path");
        switch (method) {
            // The three media calls differ only in the index passed to MediaTask, which runs on
            // the worker.
            case "getVideoThumbnail":
                worker.execute(new MediaTask(this, path, result, 0));
                break;
            case "hasAudioTrack":
                worker.execute(new MediaTask(this, path, result, 1));
                break;
            case "normalizeVideoForUpload":
                worker.execute(new MediaTask(this, path, result, 2));
                break;
            case "pickVideo":
                // Stored before the picker starts, because the reply can only be sent from
                // onActivityResult.
                pendingPickResult = result;
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
                break;
            case "uploadToCos":
                // The upload fields are read on the calling thread; the upload itself then
                // occupies the worker.
                worker.execute(() -> uploadToCos(path, (String) args.get("bucket"), (String) args.get("region"), (String) args.get("objectKey"), result));
                break;
            default:
                result.error("UNIMPLEMENTED", method, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO) {
            return;
        }
        // A cancelled pick or missing data leaves uri null, which skips the copy and passes a null
        // path to PickerResult.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // The callback is read on the main thread before the copy is queued.
        ResultCallback pending = pendingPickResult;
        // The copy runs on the worker; only the PickerResult action runs on the main thread.
        worker.execute(() -> postToMain(new PickerResult(uri == null ? null : copyToCache(uri), pending, this)));
    }

    /** Copies the picked video into the cache; null when it cannot be read. */
    String copyToCache(Uri uri) {
        // The name is picked_<current millis>.mp4, with .mp4 whatever the source format.
        File out = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            // A null stream from the resolver ends the copy with a null result.
            if (in == null) {
                return null;
            }
            // Copies in 8 KiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            // Any failure, such as an unreadable uri or a full disk, is logged with the uri and
            // turned into null rather than thrown.
            Log.w("NativeBridge", "pickVideo copy failed for " + uri, e);
            return null;
        }
    }

    void uploadToCos(String path, String bucket, String region, String objectKey, ResultCallback result) {
        // accessUrl, error and the latch are handed to CosUploadListener. This thread reads the
        // references only after the latch opens.
        AtomicReference accessUrl = new AtomicReference();
        AtomicReference error = new AtomicReference();
        CountDownLatch latch = new CountDownLatch(1);
        // Built from bucket and region. For example, bucket b and region r give b.cos.r followed
        // by the storage service domain.
        String host = bucket + ".cos." + region + ".myqcloud.com";
        new TransferManager(new CosXmlService(this, region)).upload(bucket, objectKey, path, null)
                .setCosXmlResultListener(new CosUploadListener(accessUrl, host, objectKey, latch, error));
        try {
            // Blocks the single worker thread until the latch opens, so queued media jobs wait
            // behind the upload.
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt is recorded as the failure, so the caller receives COS_UPLOAD_FAILED.
            error.set(e);
        }
        Throwable failure = (Throwable) error.get();
        if (failure == null) {
            // On success, the accessUrl value goes back to the caller through a ReplyTask on the
            // main thread.
            postToMain(new ReplyTask(result, (String) accessUrl.get(), 2));
        } else {
            postToMain(() -> {
                result.error("COS_UPLOAD_FAILED", failure.getMessage(), null);
                // Returns Unit.INSTANCE because postToMain takes a Kotlin Function0.
                return Unit.INSTANCE;
            });
        }
    }

    /** Writes the video's first frame as a JPEG in the cache and returns its path. */
    public String createThumbnail(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(0);
            // A null frame becomes an IllegalStateException naming the path; the retriever is
            // still released in finally.
            if (frame == null) {
                throw new IllegalStateException("No frame in " + path);
            }
            // Named after the whole source file name: a.mp4 gives thumb_a.mp4.jpg. A later call
            // for the same name overwrites it.
            File out = new File(getCacheDir(), "thumb_" + new File(path).getName() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // Written as JPEG at quality 85.
                frame.compress(Bitmap.CompressFormat.JPEG, 85, os);
            }
            return out.getPath();
        } finally {
            retriever.release();
        }
    }

    public void prepareExtractor(MediaExtractor extractor, String path) throws IOException {
        // An unreadable path throws IOException out to the caller, before any muxer exists.
        extractor.setDataSource(path);
    }

    /** Copies every track of the video into a new MP4 named with the suffix; returns its path. */
    public String remuxVideo(String path, String suffix, String outputDir) throws IOException {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The extension is cut at the last dot, and a null outputDir means the cache. Example:
        // clip.mov with suffix norm gives clip_norm.mp4. A name like .hidden, whose only dot is
        // first, is kept whole as .hidden_norm.mp4.
        File out = new File(outputDir != null ? new File(outputDir) : getCacheDir(), (dot > 0 ? name.substring(0, dot) : name) + "_" + suffix + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            prepareExtractor(extractor, path);
            // The array first records the track count and is then reused to hold the muxer's index
            // for each track.
            int[] tracks = new int[extractor.getTrackCount()];
            if (tracks.length == 0) {
                throw new IllegalStateException("No track in " + path);
            }
            // Created only after the track check, so a file with no tracks leaves no muxer to
            // release.
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Every track is added before start, as MediaMuxer requires.
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
            }
            muxer.start();
            // One 1 << 20 = 1,048,576-byte buffer is reused for every sample of every track.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Tracks are copied one at a time: each is selected alone, rewound to its start and
            // drained.
            for (int i = 0; i < tracks.length; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // readSampleData returns -1 at the end of the track, which ends the loop; the size
                // it returns goes straight into info.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    // Time and flags are copied per sample, so the output keeps the source timing
                    // and sync frames.
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(tracks[i], buffer, info);
                    extractor.advance();
                }
                // Unselecting leaves only the next track selected on the following pass.
                extractor.unselectTrack(i);
            }
            muxer.stop();
            return out.getPath();
        } finally {
            extractor.release();
            // The muxer is still null when the failure came before its creation, so only the
            // extractor needs release then.
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    public void postToMain(Function0 action) {
        // The method reference adapts Function0 to a Runnable, and the action's return value is
        // discarded.
        mainHandler.post(action::invoke);
    }
}
