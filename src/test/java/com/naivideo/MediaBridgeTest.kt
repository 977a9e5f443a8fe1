/*
 * Drives MainActivity's media method calls under Robolectric, with ShadowMediaExtractor and
 * ShadowMediaMetadataRetriever serving tracks and frames for small files written to the cache
 * directory. Each call blocks on a Reply for a value or an error code. Tests cover thumbnails,
 * audio-track detection, remuxing into a new file, the video picker's result flow, and the upload
 * call that stores the file under the app's files directory.
 */
package com.naivideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import testutil.Reply

@RunWith(RobolectricTestRunner::class)
class MediaBridgeTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Sends the call through the activity and blocks until it replies.
     */
    private fun call(method: String, args: Map<String, Any?>? = null) = Reply().also { activity.onMethodCall(method, args, it) }.await()

    /** A video file whose tracks the extractor shadow serves. */
    private fun video(name: String, vararg mimes: String): String {
        // The file holds three bytes only; tracks come from the shadow registrations keyed by its
        // path.
        val file = File(activity.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        for (mime in mimes) {
            // Audio mimes get a 44.1 kHz stereo format, any other mime a 320x240 video format.
            val format = if (mime.startsWith("audio/")) MediaFormat.createAudioFormat(mime, 44100, 2)
            else MediaFormat.createVideoFormat(mime, 320, 240)
            // Each track carries 64 bytes of sample data, which sets the size of the remuxed
            // output.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), format, ByteArray(64) { it.toByte() })
        }
        return file.path
    }

    @Test
    fun thumbnailIsWrittenOrNullWithoutFrame() {
        val path = video("clip.mp4", "video/avc")
        // Registers a frame at time 0 for this path; blank.mp4 has no frame, so its thumbnail
        // reply is null.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val thumbnail = call("getVideoThumbnail", mapOf("path" to path)).value as String
        assertTrue(File(thumbnail).length() > 0)
        assertNull(call("getVideoThumbnail", mapOf("path" to video("blank.mp4"))).value)
    }

    @Test
    fun audioTrackIsFoundOnlyWhenPresent() {
        // Only the file registered with an audio mime reports an audio track.
        assertEquals(true, call("hasAudioTrack", mapOf("path" to video("av.mp4", "video/avc", "audio/mp4a-latm"))).value)
        assertEquals(false, call("hasAudioTrack", mapOf("path" to video("v.mp4", "video/avc"))).value)
    }

    @Test
    fun normalizeRemuxesIntoANewFile() {
        val out = call("normalizeVideoForUpload", mapOf("path" to video("in.mp4", "video/avc", "audio/mp4a-latm"))).value as String
        // The output name adds _normalized before the extension and stays in the cache directory.
        assertEquals(File(activity.cacheDir, "in_normalized.mp4").path, out)
        // Two tracks of 64 sample bytes each give 128 bytes.
        assertEquals(2L * 64, File(out).length())
        // A missing input gives a null value, not an error code.
        assertNull(call("normalizeVideoForUpload", mapOf("path" to "/missing.mp4")).value)
    }

    @Test
    fun pickedVideoIsCopiedOrReportedFailed() {
        val uri = Uri.parse("content://media/external/video/media/7")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(4, 5, 6)))
        val picked = Reply()
        activity.onMethodCall("pickVideo", null, picked)
        // The picker is started for a result with ACTION_GET_CONTENT.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Returning OK with the content URI makes the activity copy the three registered bytes
        // into a file whose path is the reply.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(byteArrayOf(4, 5, 6), File(picked.await().value as String).readBytes())
        // The pending result is cleared after each outcome, so a later pick starts clean.
        assertNull(activity.pendingPickResult)

        val cancelled = Reply()
        activity.onMethodCall("pickVideo", null, cancelled)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled pick replies with this error code instead of a path.
        assertEquals("VIDEO_PICKER_PROCESS_FAILED", cancelled.await().code)
        assertNull(activity.pendingPickResult)
    }

    @Test
    fun uploadStoresTheFileInTheBucket() {
        val path = video("up.mp4")
        val args = mapOf("path" to path, "bucket" to "media-1", "region" to "ap-shanghai", "objectKey" to "videos/up.mp4")
        // The upload reply is the file URI of the stored copy.
        val url = call("uploadToCos", args).value as String
        // The stored path is filesDir/cos/bucket/objectKey; region does not appear in it.
        val stored = File(activity.filesDir, "cos/media-1/videos/up.mp4")
        assertEquals(stored.toURI().toString(), url)
        assertArrayEquals(File(path).readBytes(), stored.readBytes())
        val missing = call("uploadToCos", args + ("path" to "/missing.mp4"))
        // A missing source file gives COS_UPLOAD_FAILED.
        assertEquals("COS_UPLOAD_FAILED", missing.code)
    }
}
