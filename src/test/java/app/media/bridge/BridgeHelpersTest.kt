/*
 * Checks two bridge helpers: UrlCrypto round trips and its empty-string result on bad input, and
 * TypefaceFactory's foreground notification and performance points.
 */
package app.media.bridge

import android.app.Notification
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
import com.tencent.rtmp.video.ScreenCaptureService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeHelpersTest {
    @Test
    fun urlCryptoRoundTripsAndRejectsBrokenInput() {
        val url = "https://cdn.example/v?id=1&name=a b/ü"
        val sealed = UrlCrypto.encrypt(url)
        assertEquals(url, UrlCrypto.decrypt(sealed))
        // Encrypting the same URL twice gives different text, yet each result still decrypts to
        // the input.
        assertNotEquals(sealed, UrlCrypto.encrypt(url))
        // Invalid Base64 and empty input both decrypt to an empty string instead of throwing.
        assertEquals("", UrlCrypto.decrypt("not base64!"))
        assertEquals("", UrlCrypto.decrypt(""))
    }

    @Test
    fun screenCaptureRunsInTheForeground() {
        val service = Robolectric.setupService(ScreenCaptureService::class.java)
        val notification = Notification.Builder(service, "capture").setSmallIcon(android.R.drawable.ic_media_play).build()
        TypefaceFactory.startForegroundNotification(service, notification)
        assertSame(notification, shadowOf(service).lastForegroundNotification)
        assertEquals(13957237, shadowOf(service).lastForegroundNotificationId)
        assertEquals(PerformancePoint(1920, 1080, 30), TypefaceFactory.performancePoint(1920, 1080, 30))
        // With no arguments the default point is 1280x720 at 60 frames per second.
        assertEquals(PerformancePoint(1280, 720, 60), TypefaceFactory.defaultPerformancePoint())
    }
}
