/*
 * Provides static helpers, chiefly for reading length-prefixed fields from an Android Parcel. A
 * field header is an int whose upper 16 bits give the body size, or signal that the size follows
 * as a separate int. Each reader takes the size, notes the position, decodes the body with the
 * Parcel API and then jumps to the body's end, so the next field starts where the header said.
 * readObjectHeader yields an object's end offset, which enforceDataEnd checks once the fields are
 * read. Helpers for flag text, byte escaping, view search, window metrics, Activity lookup and URL
 * query cleanup sit alongside.
 */
package app.parcel

import transform.FlagTransform

import androidx.core.view.WindowInsetsCompat

import windowinsets.InsetsHelper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.google.protobuf.ByteString

import callback.DisplayCallback
import callback.ViewPredicate

import display.DisplayHolder

import java.io.Closeable
import java.io.IOException

import atomic.Container
import atomic.Entry
import atomic.Node

import parcelerror.ParcelException

/**
 * Subclasses supply the abstract members; every helper lives in the companion and is exposed to
 * Java as a static method through JvmStatic.
 */
abstract class ParcelUtils {

    public abstract fun onBytes(p0: Int, p1: Int, p2: ByteArray?)

    public abstract fun onEqualValues(p0: Container?, p1: Node?, p2: Node?): Boolean

    public abstract fun onCompare(p0: Container?, p1: Any?, p2: Any?): Boolean

    public abstract fun onThread(p0: Entry?, p1: Thread?)

    public abstract fun onContainsPair(p0: Container?, p1: Entry?, p2: Entry?): Boolean

    public abstract fun get(): Any?

    public abstract fun onPair(p0: Entry?, p1: Entry?)

    public abstract fun withName(p0: String?, p1: ((Any?) -> Any?)?): ParcelUtils?

    companion object {
        // Tests flag bits 1, 4 and 2 in that order and collects labels 1, 2 and 3 for the bits
        // that are set; FlagTransform turns the labels into text, joined by OR inside parentheses.
        // Flags 5 yields labels 1 and 2, and flags 0 yields empty parentheses.
        @JvmStatic
        fun flagsToString(flags: Int): String {
            val labels: MutableList<Int> = ArrayList<Int>()

            if (hasFlag(flags, 1)) {
                labels.add(1)
            }
            if (hasFlag(flags, 4)) {
                labels.add(2)
            }
            if (hasFlag(flags, 2)) {
                labels.add(3)
            }

            return "( " + labels.joinToString(" OR ", transform = FlagTransform(10)) + " )"
        }

        // Searches depth-first, testing a view before its children and returning true at the first
        // match; a null root, or a non-group view that fails the predicate, gives false.
        @JvmStatic
        fun findView(root: View?, predicate: ViewPredicate): Boolean {
            if (root == null) return false
            if (predicate.matches(root)) return true

            if (root is ViewGroup) {
                val group = root
                for (i in 0..<group.getChildCount()) {
                    if (findView(group.getChildAt(i), predicate)) {
                        return true
                    }
                }
            }

            return false
        }

        // Returns the offset where the object's body ends, or throws ParcelException when the low
        // 16 bits of the header int differ from the fixed marker. The size comes from readSize and
        // counts from the position after it, so start 100 with size 40 gives 140, which must not
        // pass dataSize; the end-before-start test catches a negative size or a sum that wraps.
        @JvmStatic
        @Throws(ParcelException::class)
        fun readObjectHeader(parcel: Parcel): Int {
            val n: Int = parcel.readInt()
            val m: Int = readSize(parcel, n)
            val start: Int = parcel.dataPosition()
            if (((n and 65535).toChar() != 20293.toChar())) {
                throw ParcelException(
                    ("Expected object header. Got 0x${Integer.toHexString(n)}"),
                    parcel
                )
            }
            val end = start + m
            if ((end < start) || (end > parcel.dataSize())) {
                throw ParcelException("Size read is invalid start=${start} end=${end}", parcel)
            }
            return end
        }

        // Quote, apostrophe, backslash and the usual control characters get backslash escapes,
        // printable ASCII from 32 to 126 is copied, and any other byte becomes a backslash
        // followed by three octal digits.
        @JvmStatic
        fun escapeBytes(bytes: ByteString): String {
            val builder: StringBuilder = StringBuilder(bytes.size())
            for (i in 0..<bytes.size()) {
                // byteAt returns a signed byte, so values above 127 arrive negative; the octal
                // branch masks each digit, so byte 0xC8 (-56) still prints as backslash 310.
                val b: Int = bytes.byteAt(i).toInt()
                when (b) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")

                    else -> if (b >= 32 && b <= 126) {
                        builder.append(b.toChar())
                    } else {
                        // Other bytes are written as a three-digit octal escape.
                        builder.append('\\').append((((b ushr 6) and 3) + 48).toChar()).append(
                            (((b ushr 3) and 7) + 48).toChar()
                        ).append(((b and 7) + 48).toChar())
                    }
                }
            }
            return builder.toString()
        }

        // True only when every bit of flag is set in flags; a flag of 0 always matches.
        @JvmStatic
        fun hasFlag(flags: Int, flag: Int): Boolean {
            return (flags and flag) == flag
        }

        /**
         * Close a closable without reporting an exception.
         */
        @JvmStatic
        fun closeQuietly(resource: Closeable?) {
            // Only IOException is swallowed; other exceptions still propagate, and a null resource
            // does nothing.
            try {
                resource?.close()
            } catch (ignored: IOException) {
            }
        }

        // Compares a size the caller already read with the expected one, throwing ParcelException
        // that carries both values when they differ.
        @JvmStatic
        @Throws(ParcelException::class)
        fun checkExpectedSize(parcel: Parcel, i: Int, expected: Int) {
            if (i != expected) {
                throw ParcelException(
                    "Expected size ${expected} got ${i} (0x${Integer.toHexString(i)})", parcel
                )
            }
        }

        // Reading the size can consume an extra int in the escaped case; the fixed-width readers
        // call this first so that the position then sits at the value itself.
        @JvmStatic
        @Throws(ParcelException::class)
        fun validateSize(parcel: Parcel, headerLen: Int, expectedSize: Int) {
            val size: Int = readSize(parcel, headerLen)
            if (size != expectedSize) {
                throw ParcelException(
                    "Expected size ${expectedSize} got ${size} (0x${Integer.toHexString(size)})", parcel
                )
            }
        }

        @JvmStatic
        fun describeValue(value: Any, message: String?): String {
            return "$message value: $value"
        }

        // Requires a 4-byte field; any nonzero int reads as true.
        @JvmStatic
        @Throws(ParcelException::class)
        fun readBoolean(parcel: Parcel, i: Int): Boolean {
            validateSize(parcel, i, 4)
            return (parcel.readInt() != 0)
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun readInt(parcel: Parcel, i: Int): Int {
            validateSize(parcel, i, 4)
            return parcel.readInt()
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun readLong(parcel: Parcel, i: Int): Long {
            validateSize(parcel, i, 8)
            return parcel.readLong()
        }

        /**
         * Returns the field size from the upper half of the header, or reads it from the
         * parcel when the upper half is 0xFFFF.
         */
        @JvmStatic
        fun readSize(parcel: Parcel, header: Int): Int {
            // The mask test is true only when all upper 16 bits are set; otherwise shr keeps the
            // sign, so the and with 0xffff extracts the half alone, and header 0x00080002 gives
            // size 8.
            if ((header and -65536) != -65536) {
                return (header shr 16) and 0xffff
            }
            return parcel.readInt()
        }

        // Every reader below follows one pattern: take the size, note the position after it,
        // return null for size 0 without moving, decode, then set the position to start plus size.
        @JvmStatic
        @Throws(ParcelException::class)
        fun readBinder(parcel: Parcel, i: Int): IBinder? {
            val j: Int = readSize(parcel, i)
            val k: Int = parcel.dataPosition()
            if (j == 0) return null
            val iBinder: IBinder? = parcel.readStrongBinder()
            parcel.setDataPosition(k + j)
            return iBinder
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun readString(parcel: Parcel, i: Int): String? {
            val j: Int = readSize(parcel, i)
            val k: Int = parcel.dataPosition()
            if (j == 0) return null
            val s: String? = parcel.readString()
            parcel.setDataPosition(k + j)
            return s
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun readStringList(parcel: Parcel, i: Int): ArrayList<String?>? {
            val j: Int = readSize(parcel, i)
            val k: Int = parcel.dataPosition()
            if (j == 0) return null
            val list: ArrayList<String?>? = parcel.createStringArrayList()
            parcel.setDataPosition(k + j)
            return list
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun <T : Parcelable?> readParcelable(parcel: Parcel, i: Int, c: Parcelable.Creator<T?>): T? {
            val n: Int = readSize(parcel, i)
            val j: Int = parcel.dataPosition()
            if (n == 0) return null
            // The creator decodes the body; the later position reset means it need not consume
            // exactly n bytes.
            val createFromParcel: T? = c.createFromParcel(parcel)
            parcel.setDataPosition(j + n)
            return createFromParcel
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun readBundle(parcel: Parcel, i: Int): Bundle? {
            val n: Int = readSize(parcel, i)
            val j: Int = parcel.dataPosition()
            if (n == 0) return null
            val bundle: Bundle? = parcel.readBundle()
            parcel.setDataPosition(j + n)
            return bundle
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun <T : Parcelable?> readTypedArray(parcel: Parcel, i: Int, c: Parcelable.Creator<T?>): Array<T?>? {
            val n: Int = readSize(parcel, i)
            val j: Int = parcel.dataPosition()
            if (n == 0) return null
            val array: Array<T?>? = parcel.createTypedArray<T?>(c)
            parcel.setDataPosition(j + n)
            return array
        }

        @JvmStatic
        @Throws(ParcelException::class)
        fun <T : Parcelable?> readTypedList(parcel: Parcel, i: Int, c: Parcelable.Creator<T?>): ArrayList<T?>? {
            val n: Int = readSize(parcel, i)
            val j: Int = parcel.dataPosition()
            if (n == 0) return null
            val list: ArrayList<T?>? = parcel.createTypedArrayList<T?>(c)
            parcel.setDataPosition(j + n)
            return list
        }

        // Compares the current position with an end offset such as the one readObjectHeader
        // returns; stopping short of it or passing it both throw.
        @JvmStatic
        @Throws(ParcelException::class)
        fun enforceDataEnd(parcel: Parcel, i: Int) {
            if (parcel.dataPosition() != i) {
                throw ParcelException("Overread allowed size end=${i}", parcel)
            }
        }

        // Moves past a field's body without decoding it.
        @JvmStatic
        @Throws(ParcelException::class)
        fun skipField(parcel: Parcel, i: Int) {
            val n: Int = readSize(parcel, i)
            parcel.setDataPosition(parcel.dataPosition() + n)
        }

        // Reports the window's maximum size in pixels and the display density to the provider;
        // when no Activity can be found from the context, nothing happens.
        @JvmStatic
        fun applyWindowMetrics(context: Context?, provider: DisplayCallback) {
            val activity: Activity? = findActivity(context)
            if (activity != null) {
                val sdk = Build.VERSION.SDK_INT
                val maxBounds: Rect
                // From API 30 the maximum window metrics are used; older releases fall back to the
                // default display's real size, anchored at 0,0.
                if (sdk >= 30) {
                    maxBounds = activity.getSystemService(WindowManager::class.java).maximumWindowMetrics.bounds
                } else {
                    val windowManager = activity.getSystemService("window") as WindowManager
                    val display = windowManager.defaultDisplay
                    val point = Point()
                    display.getRealSize(point)
                    maxBounds = Rect(0, 0, point.x, point.y)
                }
                // The insets are computed but not used for the reported metrics.
                val insetsCompat: WindowInsetsCompat
                if (sdk >= 30) {
                    insetsCompat = InsetsHelper.currentWindowInsets(activity)
                } else {
                    insetsCompat = WindowInsetsCompat.Builder().build()
                }
                val left = maxBounds.left
                val top = maxBounds.top
                val right = maxBounds.right
                val bottom = maxBounds.bottom
                if (left > right) {
                    throw IllegalArgumentException("Left must be less than or equal to right, left: ${left}, right: ${right}")
                }
                if (top > bottom) {
                    throw IllegalArgumentException("top must be less than or equal to bottom, top: ${top}, bottom: ${bottom}")
                }
                val xPixels = Rect(left, top, right, bottom).width().toFloat()
                val yPixels = Rect(left, top, right, bottom).height().toFloat()
                // The context cannot be null here, because a null context yields no Activity and
                // skips this block; the provider must be a DisplayHolder, or the cast below
                // throws.
                val density = context!!.getResources().getDisplayMetrics().density
                (provider as DisplayHolder).displayUpdater.updateDisplayMetrics(0, xPixels, yPixels, density)
            }
        }

        // Unwraps ContextWrapper layers through their base contexts until an Activity appears; a
        // context that is neither an Activity nor a wrapper gives null.
        @JvmStatic
        fun findActivity(ctx: Context?): Activity? {
            if (ctx == null) return null
            if (ctx is Activity) return ctx as Activity?
            return if (ctx is ContextWrapper) findActivity(ctx.getBaseContext()) else null
        }

        // Returns the URI without its CMCD query parameter, keeping every other parameter and each
        // of its repeated values, in the order getQueryParameterNames and getQueryParameters give
        // them.
        @JvmStatic
        fun stripCmcdParams(url: Uri): Uri {
            // A CMCD parameter that is present with an empty value is not null, so it is still
            // stripped.
            if (url.getQueryParameter("CMCD") == null) {
                // Nothing to strip.
                return url
            }
            // clearQuery drops the whole query, so the remaining parameters are appended back one
            // by one; the path and fragment are kept unchanged.
            val strippedUrlBuilder: Uri.Builder = url.buildUpon().clearQuery()
            for (queryParameterName in url.getQueryParameterNames()) {
                if (queryParameterName == "CMCD") {
                    // Strip the CMCD query parameter.
                    continue
                }

                for (queryParameter in url.getQueryParameters(queryParameterName)) {
                    strippedUrlBuilder.appendQueryParameter(queryParameterName, queryParameter)
                }
            }
            return strippedUrlBuilder.build()
        }
    }
}
