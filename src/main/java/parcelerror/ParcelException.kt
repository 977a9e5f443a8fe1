/*
 * Runtime exception whose message ends with the parcel's current position and data size.
 */
package parcelerror

import android.os.Parcel

class ParcelException(message: String, parcel: Parcel) :
    RuntimeException("$message Parcel: pos=${parcel.dataPosition()} size=${parcel.dataSize()}")
