/*
 * Thin static wrappers that each make at most one platform call: building custom typeface
 * fallbacks and font families, creating codec performance points, and starting a screen-capture
 * service in the foreground. They keep no state and add no checks, so each argument reaches the
 * platform unchanged.
 */
package app.media.bridge;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.media.MediaCodecInfo;

import com.tencent.rtmp.video.ScreenCaptureService;

/** Static wrappers around platform font, media codec and foreground-service calls. */
public abstract class TypefaceFactory {
    public static Typeface.CustomFallbackBuilder customFallbackBuilder(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static FontFamily.Builder fontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint defaultPerformancePoint() {
        // The default point is 1280 by 720 pixels at 60 frames per second.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint(final int width, final int height, final int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, fps);
    }

    public static void doNothing() {
    }

    public static void addFallbackFamily(Typeface.CustomFallbackBuilder builder, FontFamily family) {
        builder.addCustomFallback(family);
    }

    public static void applySystemFallback(Typeface.CustomFallbackBuilder builder, String postScriptName) {
        builder.setSystemFallback(postScriptName);
    }

    public static void startForegroundNotification(ScreenCaptureService service, android.app.Notification notification) {
        // The notification id is fixed, so repeated calls reuse the same foreground notification,
        // and the service type declares media projection.
        service.startForeground(13957237, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static void skip() {
    }

    public static void ignore() {
    }
}
