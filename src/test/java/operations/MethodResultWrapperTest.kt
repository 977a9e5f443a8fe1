/*
 * Tests the helpers of MethodResultWrapper under Robolectric, so that Parcel, PackageManager and
 * MatrixCursor work off a device. A small subclass feeds fixed arguments and a recording
 * MethodResult to the base class, which checks reply forwarding and the call description. The
 * other tests drive the hex, hash, proxy, parcel, emoji-font and media-row helpers with hand-built
 * input.
 */
package operations

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.os.Bundle
import android.os.Parcel
import java.io.File
import java.lang.reflect.InvocationHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import result.MethodResult

@RunWith(RobolectricTestRunner::class)
class MethodResultWrapperTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Arguments come from the map, the method is always query and replies go to target, so each
     * test controls what the base class reads.
     */
    private class Wrapper(id: Int, val args: Map<String, Any?>, val target: MethodResult) : MethodResultWrapper(id) {
        override fun isCanceled() = false
        override fun getArgument(key: String) = args[key]
        override fun getMethod() = "query"
        override fun getResult() = target
    }

    @Test
    fun forwardsResultsAndDescribesTheCall() {
        val seen = ArrayList<Any?>()
        val target = object : MethodResult {
            override fun error(errorCode: Any?, errorMessage: String?) { seen.add(listOf(errorCode, errorMessage)) }
            override fun success(result: Any?) { seen += result }
        }
        val sql = Wrapper(9, mapOf("sql" to "SELECT 1", "arguments" to listOf("a"), "noResult" to true), target)
        sql.success("row")
        sql.error(5, "broken")
        assertEquals(listOf("row", listOf(5, "broken")), seen)
        assertTrue(sql.isNoResult)
        // noResult counts only as a Boolean, so the string "true" leaves isNoResult false.
        assertFalse(Wrapper(1, mapOf("noResult" to "true"), target).isNoResult)
        // The description joins method, sql and arguments with spaces, and the list prints through
        // its own toString as [a].
        assertEquals("query SELECT 1 [a]", sql.toString())
        // Without a sql argument, the text starts with the class name and @, which is the shape of
        // Object.toString.
        assertTrue(Wrapper(1, emptyMap(), target).toString().startsWith("operations.MethodResultWrapperTest\$Wrapper@"))
    }

    @Test
    fun hexHashProxyAndParcelHelpers() {
        // Case is ignored on input: 0a is 10 and FF is 255, which as a signed byte is -1. Output
        // is lower case.
        assertArrayEquals(byteArrayOf(10, -1), MethodResultWrapper.hexToBytes("0aFF"))
        assertEquals("0aff", MethodResultWrapper.bytesToHex(byteArrayOf(10, -1)))
        assertEquals("Expected a string of even length", assertThrows(IllegalArgumentException::class.java) { MethodResultWrapper.hexToBytes("abc") }.message)
        assertEquals("input is not hexadecimal", assertThrows(IllegalArgumentException::class.java) { MethodResultWrapper.hexToBytes("zz") }.message)
        assertEquals(-1017931171, MethodResultWrapper.scrambleHash(1))
        var ran = false
        val proxy = MethodResultWrapper.createProxy(Runnable::class.java, InvocationHandler { _, _, _ -> ran = true; null }) as Runnable
        proxy.run()
        assertTrue(ran)
        assertNull(MethodResultWrapper.createProxy(Runnable::class.java, null))
        // The layout is flag 1 then a Bundle, then flag 0 for an absent value. The position must
        // be rewound before reading, and the reads take these entries in order.
        val parcel = Parcel.obtain()
        parcel.writeInt(1)
        Bundle().apply { putString("k", "v") }.writeToParcel(parcel, 0)
        parcel.writeInt(0)
        parcel.setDataPosition(0)
        assertEquals("v", (MethodResultWrapper.readNullableParcelable(parcel, Bundle.CREATOR) as Bundle).getString("k"))
        assertNull(MethodResultWrapper.readNullableParcelable(parcel, Bundle.CREATOR))
    }

    @Test
    fun emojiConfigComesOnlyFromASystemProvider() {
        // With no provider resolving the emoji intent, the lookup gives null.
        assertNull(MethodResultWrapper.loadDefaultEmojiConfig(context))
        val packages = shadowOf(context.packageManager)
        fun provider(name: String, flags: Int) = ResolveInfo().apply {
            providerInfo = ProviderInfo().apply {
                authority = "$name.fonts"; packageName = name; applicationInfo = ApplicationInfo().apply { this.flags = flags }
            }
        }
        for (name in listOf("fonts.user", "fonts.system")) {
            // Both packages share one signature, so only the system flag differs between the two
            // cases.
            packages.installPackage(PackageInfo().apply { packageName = name; signatures = arrayOf(Signature("0102")) })
        }
        val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        packages.addResolveInfoForIntent(intent, provider("fonts.user", 0))
        assertNull(MethodResultWrapper.loadDefaultEmojiConfig(context))
        packages.addResolveInfoForIntent(intent, provider("fonts.system", ApplicationInfo.FLAG_SYSTEM))
        assertNotNull(MethodResultWrapper.loadDefaultEmojiConfig(context))
    }

    @Test
    fun assetEntityFromAMediaStoreRow() {
        val columns = arrayOf("_id", "_data", "media_type", "mime_type", "_size", "duration", "width", "height",
            "_display_name", "date_added", "datetaken", "date_modified", "orientation", "is_favorite", "relative_path")
        val image = File(context.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1)) }
        fun row(path: String, type: Int) = MatrixCursor(columns).apply {
            addRow(arrayOf(7L, path, type, "image/jpeg", 10L, 5000L, 640, 480, "a.jpg", 100L, 0L, 200L, 90, 1, "DCIM/"))
            moveToFirst()
        }
        // For media type 1 with an existing file, every column maps into the entity, and
        // is_favorite 1 becomes true.
        val asset = MethodResultWrapper.createAssetEntity(row(image.path, 1), context, true, 0)
        assertEquals(entity.AssetEntity(7, image.path, 10, 0, 100, 640, 480, 1, "a.jpg", 200, 90, true, "DCIM/", "image/jpeg"), asset)
        // The row's duration of 5000 shows up for media type 3.
        assertEquals(5000L, MethodResultWrapper.createAssetEntity(row(image.path, 3), context, true, 0).duration)
        // For a missing path, the last two arguments decide the outcome: false with 2 gives null,
        // false with 0 still builds the entity, and true with 4 throws.
        assertNull(MethodResultWrapper.createAssetEntity(row("/missing.jpg", 1), context, false, 2))
        assertNotNull(MethodResultWrapper.createAssetEntity(row("/missing.jpg", 1), context, false, 0))
        val error = assertThrows(RuntimeException::class.java) { MethodResultWrapper.createAssetEntity(row("/missing.jpg", 1), context, true, 4) }
        assertEquals("Asset (7) does not exists at its path (/missing.jpg).", error.message)
    }
}
