/*
 * Forwards a method call's result to an underlying MethodResult and also holds unrelated static
 * helpers: parcel and proxy utilities, emoji font config lookup, hex encoding, billing request
 * parsing, cursor column readers and media asset building. Subclasses supply the method name,
 * arguments, cancel state and the target MethodResult. success and error hand straight to
 * getResult(), so it must be non-null when either is called. createAssetEntity reads a row through
 * the cursor helpers, which turn absent columns into 0, an empty string or null, and then fills
 * missing dimensions from the media file itself.
 */
package operations;

import callback.ResultCallback;

import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

import subscription.SubscriptionPropsParser;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import result.MethodResult;

import app.billing2.AndroidRequestPurchase;
import app.billing2.RequestPurchaseProps;
import app.billing2.RequestSubscriptionProps;
import app.billing2.PurchaseRequest;
import app.billing2.RequestPurchaseAndroidParams;
import app.billing2.SubscriptionAndroidParams;
import app.billing2.ApplePurchaseProps;
import app.billing2.RequestSubscriptionAndroidParams;
import app.billing2.ProductQueryType;

import purchase.AndroidPurchaseParser;
import apple.ApplePropsParser;
import storage.ScopedStorageConfig;
import entity.AssetEntity;
import android.media.ExifInterface;
import errors.ErrorReporter;

public abstract class MethodResultWrapper implements ResultCallback, MethodResult {
    /**
     * Fixed at construction; toString switches on it, and only id 9 gets a custom description.
     */
    public final int methodId;
    public MethodResultWrapper(int id) {
        methodId = id;
    }

    /**
     * No state is kept here; each call is delegated to whatever getResult() returns at that
     * moment.
     */
    @Override
    public void error(Object errorCode, String errorMessage) {
        getResult().error(errorCode, errorMessage);
    }

    @Override
    public void success(Object result) {
        getResult().success(result);
    }

    public boolean isNoResult() {
        // Only a Boolean TRUE counts, so a missing key, null, or the string "true" all give false.
        return Boolean.TRUE.equals(getArgument("noResult"));
    }

    public abstract boolean isCanceled();

    public abstract Object getArgument(String key);

    public abstract String getMethod();

    public abstract MethodResult getResult();

    @Override
    public String toString() {
        switch (methodId) {
            case 9:
                // For id 9 the text joins the method name and the raw sql and arguments values
                // with spaces; a missing argument prints as "null".
                return getMethod() + " " + getArgument("sql") + " " + getArgument("arguments");
            default:
                return super.toString();
        }
    }

    public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
        // The parcel carries an int presence flag ahead of the object: nonzero means the creator
        // reads the following data, zero yields null and consumes nothing more.
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    public static Object createProxy(Class cls, InvocationHandler invocationHandler) {
        // A null handler gives a null result instead of a proxy.
        if (invocationHandler == null) {
            return null;
        }
        // Proxy.newProxyInstance accepts only interfaces, so cls must be an interface type; the
        // proxy is defined in this class's loader and routes every call to the handler.
        return cls.cast(Proxy.newProxyInstance(MethodResultWrapper.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    public static FontRequestEmojiCompatConfig loadDefaultEmojiConfig(Context context) {
        // From API 28 the helper subclass is used to fetch signing signatures; older levels use
        // the base helper.
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper signatureLoader = Build.VERSION.SDK_INT >= 28 ? new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() : new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
        PackageManager packageManager = context.getPackageManager();
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        boolean isSystemApp = false;
        // Each content provider that answers the emoji font action is a candidate; the loop keeps
        // the first whose application carries FLAG_SYSTEM and ignores the rest.
        Iterator it = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        ProviderInfo providerInfo = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProviderInfo candidate = ((ResolveInfo) it.next()).providerInfo;
            if (candidate == null) {
                continue;
            } else {
                ApplicationInfo applicationInfo = candidate.applicationInfo;
                // A candidate without applicationInfo counts as non-system and is skipped, as is
                // one with a null providerInfo.
                if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    isSystemApp = false;
                } else {
                    isSystemApp = true;
                }
                if (isSystemApp) {
                    providerInfo = candidate;
                    break;
                }
            }
        }
        FontRequest query = null;
        if (providerInfo != null) {
            try {
                String authority = providerInfo.authority;
                String packageName = providerInfo.packageName;
                // Signatures come from the provider's package; a lookup failure lands in the catch
                // below and leaves query null.
                Signature[] signatures = signatureLoader.getSigningSignatures(packageManager, packageName);
                ArrayList signatureBytes = new ArrayList();
                int length = signatures.length;
                for (int i = 0; i < length; i++) {
                    signatureBytes.add(signatures[i].toByteArray());
                }
                // All of the package's signature byte arrays go into one inner list, wrapped as a
                // single certificate set, so the font request matches that whole set.
                query = new FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(signatureBytes));
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
            }
        }
        // Null is returned both when no system provider exists and when its package lookup failed.
        if (query == null) {
            return null;
        }
        return new FontRequestEmojiCompatConfig(context, query);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length is rejected before any parsing; an empty string passes and yields an empty
        // array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Expected a string of even length");
        }
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int offset = i * 2;
            int digit = Character.digit(hex.charAt(offset), 16);
            int digit2 = Character.digit(hex.charAt(offset + 1), 16);
            if (digit == -1 || digit2 == -1) {
                throw new IllegalArgumentException("input is not hexadecimal");
            }
            // Each byte is high digit times 16 plus low digit; for "0aFf", '0' and 'a' give 10,
            // and 'F' and 'f' give 255, which casts to byte -1, so case does not matter.
            bytes[i] = (byte) ((digit * 16) + digit2);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] array) {
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // Masking with 255 makes the byte unsigned, so -1 becomes 255, which gives digits 15
            // and 15, i.e. "ff".
            int i = b & 255;
            sb.append("0123456789abcdef".charAt(i / 16));
            sb.append("0123456789abcdef".charAt(i % 16));
        }
        // Output is always lowercase with two characters per byte, and hexToBytes turns it back
        // into the same bytes.
        return sb.toString();
    }

    public static PurchaseRequest parseProductQuery(LinkedHashMap props) {
        String typeName = (String) props.get("type");
        ProductQueryType productQueryType = null;
        // A missing type is allowed and resolved below from which request map is present; an
        // unknown non-null value throws here.
        if (typeName != null) {
            // The hash narrows the candidates and equals confirms the match, so only "in-app",
            // "InApp", "all", "All", "subs" and "Subs" are accepted.
            switch (typeName.hashCode()) {
                case -1185881735:
                    if (!typeName.equals("in-app")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.InApp;
                        break;
                    }
                case 65921:
                    if (!typeName.equals("All")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.All;
                        break;
                    }
                case 96673:
                    if (!typeName.equals("all")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.All;
                        break;
                    }
                case 2588243:
                    if (!typeName.equals("Subs")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.Subs;
                        break;
                    }
                case 3541555:
                    if (!typeName.equals("subs")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.Subs;
                        break;
                    }
                case 70760092:
                    if (!typeName.equals("InApp")) {
                        break;
                    } else {
                        productQueryType = ProductQueryType.InApp;
                        break;
                    }
            }
            if (productQueryType == null) {
                throw new IllegalArgumentException("Unknown ProductQueryType value: ".concat(typeName));
            }
        }
        // May be null; it is passed on unchanged whichever request is built.
        Boolean useAlternativeBilling = (Boolean) props.get("useAlternativeBilling");
        Map requestPurchase = (Map) props.get("requestPurchase");
        // requestPurchase wins whenever present, so a map that also has requestSubscription never
        // has that part read.
        if (requestPurchase != null) {
            Map androidMap = (Map) requestPurchase.get("android");
            // Every platform sub-map is optional and becomes null when absent; "android" and
            // "google" share the Android parser, "apple" and "ios" the Apple one.
            AndroidRequestPurchase androidPurchase = androidMap != null ? AndroidPurchaseParser.parseAndroidPurchase(androidMap) : null;
            Map appleMap = (Map) requestPurchase.get("apple");
            ApplePurchaseProps applePurchase = appleMap != null ? ApplePropsParser.parseApple(appleMap) : null;
            Map googleMap = (Map) requestPurchase.get("google");
            AndroidRequestPurchase googlePurchase = googleMap != null ? AndroidPurchaseParser.parseAndroidPurchase(googleMap) : null;
            Map iosMap = (Map) requestPurchase.get("ios");
            RequestPurchaseProps requestPurchaseProps = new RequestPurchaseProps(new RequestPurchaseAndroidParams(androidPurchase, applePurchase, googlePurchase, iosMap != null ? ApplePropsParser.parseApple(iosMap) : null));
            // With no type given, a purchase defaults to InApp; an explicit All or Subs falls
            // through to the exception.
            if (productQueryType == null) {
                productQueryType = ProductQueryType.InApp;
            }
            if (productQueryType == ProductQueryType.InApp) {
                return new PurchaseRequest(requestPurchaseProps, productQueryType, useAlternativeBilling);
            }
            throw new IllegalArgumentException("type must be IN_APP when requestPurchase is provided");
        }
        Map requestSubscription = (Map) props.get("requestSubscription");
        if (requestSubscription != null) {
            Map subAndroidMap = (Map) requestSubscription.get("android");
            SubscriptionAndroidParams androidSubscription = subAndroidMap != null ? SubscriptionPropsParser.parseSubscriptionAndroid(subAndroidMap) : null;
            Map subAppleMap = (Map) requestSubscription.get("apple");
            ApplePurchaseProps appleSubscription = subAppleMap != null ? ApplePropsParser.parseApple(subAppleMap) : null;
            Map subGoogleMap = (Map) requestSubscription.get("google");
            SubscriptionAndroidParams googleSubscription = subGoogleMap != null ? SubscriptionPropsParser.parseSubscriptionAndroid(subGoogleMap) : null;
            Map subIosMap = (Map) requestSubscription.get("ios");
            RequestSubscriptionProps requestSubscriptionProps = new RequestSubscriptionProps(new RequestSubscriptionAndroidParams(androidSubscription, appleSubscription, googleSubscription, subIosMap != null ? ApplePropsParser.parseApple(subIosMap) : null));
            // With no type given, a subscription defaults to Subs; InApp or All is rejected.
            ProductQueryType subsType = ProductQueryType.Subs;
            if (productQueryType == null) {
                productQueryType = subsType;
            }
            if (productQueryType == subsType) {
                return new PurchaseRequest(requestSubscriptionProps, productQueryType, useAlternativeBilling);
            }
            throw new IllegalArgumentException("type must be SUBS when requestSubscription is provided");
        }
        // Reached only when neither requestPurchase nor requestSubscription is present.
        throw new IllegalArgumentException("RequestPurchaseProps requires requestPurchase or requestSubscription");
    }

    /**
     * A null cursor throws through the Kotlin check; an absent column reads as 0 rather than
     * failing in getInt.
     */
    public static final int getIntColumn(Cursor cursor, String name) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getInt(columnIndex);
    }

    /**
     * Same rule as getIntColumn: an absent column reads as 0L.
     */
    public static final long getLongColumn(Cursor cursor, String name) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return 0;
        }
        return cursor.getLong(columnIndex);
    }

    /**
     * Both an absent column and a SQL NULL value come back as an empty string, so callers never
     * see null.
     */
    public static final String getStringColumn(Cursor cursor, String name) {
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        Intrinsics.checkNotNullParameter(name, "columnName");
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return "";
        }
        String string = cursor.getString(columnIndex);
        if (string == null) {
            return "";
        }
        return string;
    }

    /**
     * Unlike getStringColumn this keeps null for both an absent column and a NULL value, and it
     * does no null check on its arguments.
     */
    public static final String getNullableStringColumn(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        if (columnIndex == -1) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    public static AssetEntity createAssetEntity(Cursor cursor, Context context, boolean checkIfExists, int defaultsMask) {
        // Bit 2 of the mask selects the default for checkIfExists, bit 4 enables throwing for missing files
        boolean shouldCheck = (defaultsMask & 2) != 0 ? true : checkIfExists;
        // Only bit 4 of the mask turns a missing file into an exception; otherwise such a row
        // yields null.
        boolean throwIfMissing = (defaultsMask & 4) != 0;
        Intrinsics.checkNotNullParameter(cursor, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        long id = getLongColumn(cursor, "_id");
        String path = getStringColumn(cursor, "_data");
        // A blank path skips the existence check, so rows without a file path are never rejected
        // here.
        if (shouldCheck && !StringsKt.isBlank(path) && !new File(path).exists()) {
            if (throwIfMissing) {
                throw new RuntimeException("Asset (" + id + ") does not exists at its path (" + path + ").");
            }
            return null;
        }
        // Read once, this flag picks the creation-date column, whether relative_path is read, and
        // how the metadata retriever is freed.
        boolean enabled = ScopedStorageConfig.enabled;
        long duration = 0;
        long createDate;
        if (enabled) {
            // datetaken is in milliseconds and is divided down to seconds to match date_added; for
            // example 5000 becomes 5. A missing or zero value, or anything under 1000, falls back
            // to date_added.
            createDate = getLongColumn(cursor, "datetaken") / 1000;
            if (createDate == 0) {
                createDate = getLongColumn(cursor, "date_added");
            }
        } else {
            createDate = getLongColumn(cursor, "date_added");
        }
        int mediaType = getIntColumn(cursor, "media_type");
        String mimeType = getStringColumn(cursor, "mime_type");
        long size = getLongColumn(cursor, "_size");
        // Images keep duration 0; every other media type reads the duration column, which is 0
        // when absent.
        if (mediaType != MEDIA_TYPE_IMAGE) {
            duration = getLongColumn(cursor, "duration");
        }
        int width = getIntColumn(cursor, "width");
        int height = getIntColumn(cursor, "height");
        String displayName = getStringColumn(cursor, "_display_name");
        long modifiedDate = getLongColumn(cursor, "date_modified");
        int orientation = getIntColumn(cursor, "orientation");
        // The favourite column is read only on API 30 and above; older devices always report
        // false.
        boolean isFavorite = Build.VERSION.SDK_INT >= 30 && getIntColumn(cursor, "is_favorite") == 1;
        // Null when the flag is off, so the entity carries no relative path then.
        String relativePath = enabled ? getStringColumn(cursor, "relative_path") : null;
        if (width == 0 || height == 0) {
            // Dimensions are missing in the media store, read them from the file itself
            try {
                // Non-image rows go to the first branch, where only videos are probed, so audio
                // and SVG rows keep the stored dimensions; only non-SVG images reach the EXIF
                // branch below.
                if (mediaType != MEDIA_TYPE_IMAGE || StringsKt.contains(mimeType, "svg", false)) {
                    if (mediaType == MEDIA_TYPE_VIDEO) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(path);
                            // A missing key leaves width or height at 0 and keeps the store's
                            // orientation.
                            String videoWidth = mediaMetadataRetriever.extractMetadata(METADATA_KEY_VIDEO_WIDTH);
                            if (videoWidth != null) {
                                width = Integer.parseInt(videoWidth);
                            } else {
                                width = 0;
                            }
                            String videoHeight = mediaMetadataRetriever.extractMetadata(METADATA_KEY_VIDEO_HEIGHT);
                            if (videoHeight != null) {
                                height = Integer.parseInt(videoHeight);
                            } else {
                                height = 0;
                            }
                            String rotation = mediaMetadataRetriever.extractMetadata(METADATA_KEY_VIDEO_ROTATION);
                            if (rotation != null) {
                                orientation = Integer.parseInt(rotation);
                            }
                        } finally {
                            // The finally block frees the retriever even when setDataSource or a
                            // parse throws; the flag decides between close() and release().
                            if (enabled) {
                                mediaMetadataRetriever.close();
                            } else {
                                mediaMetadataRetriever.release();
                            }
                        }
                    }
                } else {
                    // The media type maps to an asset type and then to the matching MediaStore
                    // collection, with the row id appended to form a content URI.
                    int assetType;
                    if (mediaType == MEDIA_TYPE_IMAGE) {
                        assetType = 1;
                    } else if (mediaType == MEDIA_TYPE_AUDIO) {
                        assetType = 3;
                    } else if (mediaType == MEDIA_TYPE_VIDEO) {
                        assetType = 2;
                    } else {
                        assetType = 0;
                    }
                    Uri contentUri;
                    if (assetType != 1) {
                        if (assetType != 2) {
                            if (assetType != 3) {
                                throw new RuntimeException("Unexpected asset type " + assetType);
                            }
                            contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        } else {
                            contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        }
                    } else {
                        contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    }
                    Intrinsics.checkNotNull(contentUri);
                    // Reading through the content resolver avoids depending on the _data path; a
                    // null stream leaves the dimensions as they were.
                    InputStream openInputStream = context.getContentResolver().openInputStream(contentUri);
                    if (openInputStream != null) {
                        try {
                            // EXIF width and length overwrite the zero values only when present;
                            // an image without these tags keeps the store's values.
                            ExifInterface exifReader = new ExifInterface(openInputStream);
                            String imageWidth = exifReader.getAttribute("ImageWidth");
                            if (imageWidth != null) {
                                width = Integer.parseInt(imageWidth);
                            }
                            String imageLength = exifReader.getAttribute("ImageLength");
                            if (imageLength != null) {
                                height = Integer.parseInt(imageLength);
                            }
                        } catch (Throwable th) {
                            // On failure the stream is closed with any close error suppressed, and
                            // the original error goes on to the outer catch.
                            CloseableKt.closeFinally(openInputStream, th);
                            throw th;
                        }
                        openInputStream.close();
                    }
                }
            } catch (Throwable t) {
                // Any failure while probing, including a non-numeric value in parseInt, is
                // reported and swallowed; values already assigned before the failure are kept, and
                // the entity is still built.
                ErrorReporter.report(t);
            }
        }
        // The final type code is image 1, video 2, audio 3 and 0 for anything else.
        int type = 1;
        if (mediaType != MEDIA_TYPE_IMAGE) {
            type = 3;
            if (mediaType != MEDIA_TYPE_AUDIO) {
                type = mediaType != MEDIA_TYPE_VIDEO ? 0 : 2;
            }
        }
        return new AssetEntity(id, path, size, duration, createDate, width, height, type, displayName, modifiedDate, orientation, isFavorite, relativePath, mimeType);
    }

    // Murmur3 mixing of a hash code
    public static int scrambleHash(int hashCode) {
        // Each multiply is done in long and cast back to int, which keeps the low 32 bits just as
        // a wrapping int multiply would; the middle step rotates left by 15 bits.
        return (int) (Integer.rotateLeft((int) (hashCode * -862048943L), 15) * 461845907L);
    }
}
