/*
 * Checks ParcelUtils: reading a headered object and its typed fields from a Parcel, errors for bad
 * headers, sizes and overreads, flag and byte-escape text helpers, quiet closing, view and
 * activity lookup, window metrics, and removal of the CMCD query parameter. Fields are written by
 * hand as an int header with the id in the low 16 bits and the size in the high 16, or 0xFFFF in
 * the high half followed by a separate size int.
 */
package app.parcel

import android.content.ContextWrapper
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.protobuf.ByteString
import display.DisplayHolder
import java.io.Closeable
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import parcelerror.ParcelException

@RunWith(RobolectricTestRunner::class)
class ParcelUtilsTest {
    /** Writes a field whose size follows a 0xFFFF header as its own int. */
    private fun Parcel.extended(id: Int, body: Parcel.() -> Unit) {
        // 0xFFFF in the high half marks an extended field whose size follows as its own int.
        writeInt(0xFFFF0000.toInt() or id)
        val at = dataPosition()
        // Placeholder size, patched once the body length is known.
        writeInt(0)
        body()
        val end = dataPosition()
        setDataPosition(at)
        // The size counts only the body, from the byte after the size int up to end.
        writeInt(end - at - 4)
        setDataPosition(end)
    }

    /**
     * Packs size into the high 16 bits and id into the low 16: field(1, 4) is 0x00040001.
     */
    private fun field(id: Int, size: Int) = (size shl 16) or id

    /**
     * Returns the message of the ParcelException the read must throw.
     */
    private fun failure(parcel: Parcel, read: (Parcel) -> Unit) = assertThrows(ParcelException::class.java) { read(parcel) }.message!!

    @Test
    fun readsFieldsOfAHeaderedObject() {
        val parcel = Parcel.obtain()
        // readObjectHeader accepts id 0x4F45 as an object header, as the rejection cases below
        // show with other ids.
        parcel.extended(0x4F45) {
            writeInt(field(1, 4)); writeInt(42)
            writeInt(field(2, 8)); writeLong(7L)
            extended(3) { writeString("hi") }
            // A stored 2 reads back as true.
            writeInt(field(4, 4)); writeInt(2)
            // Field 5 is never read, only skipped using the size in its header.
            writeInt(field(5, 4)); writeInt(9)
        }
        val size = parcel.dataPosition()
        parcel.setDataPosition(0)
        // Returns the end offset, which here equals everything written.
        val end = ParcelUtils.readObjectHeader(parcel)
        assertEquals(size, end)
        // Each typed read gets the header the test reads first and checks its size against the
        // type.
        assertEquals(42, ParcelUtils.readInt(parcel, parcel.readInt()))
        assertEquals(7L, ParcelUtils.readLong(parcel, parcel.readInt()))
        assertEquals("hi", ParcelUtils.readString(parcel, parcel.readInt()))
        assertTrue(ParcelUtils.readBoolean(parcel, parcel.readInt()))
        ParcelUtils.skipField(parcel, parcel.readInt())
        // Passes because the reads consumed the data exactly up to end.
        ParcelUtils.enforceDataEnd(parcel, end)
    }

    @Test
    fun rejectsBadHeadersSizesAndOverreads() {
        val parcel = Parcel.obtain().apply { writeInt(field(0x1234, 4)); writeInt(0); setDataPosition(0) }
        // field(0x1234, 4) is 0x41234, whose id is not an object header, so the read fails.
        assertEquals("Expected object header. Got 0x41234", failure(parcel) { ParcelUtils.readObjectHeader(it) }.substringBefore(" Parcel"))
        parcel.setDataPosition(0)
        parcel.writeInt(field(0x4F45, 100))
        parcel.setDataPosition(0)
        // Size 100 after the 4-byte header gives end 104, beyond the 8 bytes written, so it is
        // rejected.
        assertTrue(failure(parcel) { ParcelUtils.readObjectHeader(it) }.startsWith("Size read is invalid start=4 end=104"))
        parcel.setDataPosition(0)
        parcel.writeInt(field(1, 8))
        parcel.setDataPosition(0)
        // readInt requires size 4, so a header claiming 8 fails.
        assertTrue(failure(parcel) { ParcelUtils.readInt(it, it.readInt()) }.startsWith("Expected size 4 got 8 (0x8)"))
        // The position is already past 2, so the end check fails.
        assertTrue(failure(parcel) { ParcelUtils.enforceDataEnd(it, 2) }.startsWith("Overread allowed size end=2"))
    }

    @Test
    fun textHelpers() {
        // 5 yields two labels and 7 three, matching their set bits; 0 yields empty parentheses.
        assertEquals("( 1 OR 2 )", ParcelUtils.flagsToString(5))
        assertEquals("( 1 OR 2 OR 3 )", ParcelUtils.flagsToString(7))
        assertEquals("(  )", ParcelUtils.flagsToString(0))
        assertTrue(ParcelUtils.hasFlag(7, 3))
        // 3 needs two bits, and 1 has only one of them.
        assertFalse(ParcelUtils.hasFlag(1, 3))
        val bytes = ByteString.copyFrom(byteArrayOf(34, 39, 92, 7, 10, 65, 0, 200.toByte()))
        // Quote, apostrophe, backslash, bell and newline get C-style escapes, A stays, and 0 and
        // 200 become three-digit octal.
        assertEquals("\\\"\\'\\\\\\a\\nA\\000\\310", ParcelUtils.escapeBytes(bytes))
        ParcelUtils.closeQuietly(null)
        // An IOException from close is swallowed, while other exceptions still propagate.
        ParcelUtils.closeQuietly(Closeable { throw IOException("swallowed") })
        assertThrows(IllegalStateException::class.java) { ParcelUtils.closeQuietly(Closeable { throw IllegalStateException() }) }
    }

    @Test
    fun viewsActivitiesAndWindowMetrics() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val deep = TextView(activity)
        val root = LinearLayout(activity).apply {
            addView(FrameLayout(activity).apply { addView(deep) })
            addView(TextView(activity))
        }
        val visited = ArrayList<View>()
        // The search is depth-first pre-order and stops at the first match, so the second TextView
        // is never visited.
        assertTrue(ParcelUtils.findView(root) { visited += it; it === deep })
        assertEquals(listOf(root, root.getChildAt(0), deep), visited)
        assertFalse(ParcelUtils.findView(root) { false })
        // Nested ContextWrappers are unwrapped to reach the activity; the application context
        // yields null.
        assertSame(activity, ParcelUtils.findActivity(ContextWrapper(ContextWrapper(activity))))
        assertNull(ParcelUtils.findActivity(RuntimeEnvironment.getApplication()))
        var metrics: List<Number>? = null
        ParcelUtils.applyWindowMetrics(ContextWrapper(activity), DisplayHolder { id, w, h, d -> metrics = listOf(id, w, h, d) })
        val bounds = activity.windowManager.maximumWindowMetrics.bounds
        val density = activity.resources.displayMetrics.density
        // Metrics report display 0, the maximum window bounds as floats, and the screen density.
        assertEquals(listOf(0, bounds.width().toFloat(), bounds.height().toFloat(), density), metrics)
    }

    @Test
    fun stripsOnlyTheCmcdParameter() {
        val url = Uri.parse("https://cdn.example/v.m3u8?k=1&CMCD=br%3D1&k=2&z=")
        // Only CMCD is removed; repeated k values and the empty z keep their order.
        assertEquals("https://cdn.example/v.m3u8?k=1&k=2&z=", ParcelUtils.stripCmcdParams(url).toString())
        val plain = Uri.parse("https://cdn.example/v.m3u8?k=1")
        // Without a CMCD parameter the same Uri instance comes back.
        assertSame(plain, ParcelUtils.stripCmcdParams(plain))
    }
}
