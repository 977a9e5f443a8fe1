/*
 * Converts strings to and from a Base64 token. encrypt URL-encodes the string, encrypts it with
 * AES-CFB under a random 16-byte IV, and Base64-encodes the IV followed by the ciphertext; decrypt
 * reverses each step. Both read one key from a lazy holder, which builds it on first use and then
 * shares it.
 */
package app.media.bridge;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import keys.KeyInitializer;

public abstract class UrlCrypto {
    public static final Lazy key = LazyKt.lazy(new KeyInitializer(5));

    /** AES-decrypts then URL-decodes; returns "" on failure or for empty input. */
    public static String decrypt(final String value) {
        // The value must be non-null, since this check runs outside the try.
        if (value.length() == 0) {
            return "";
        }

        try {
            final byte[] blob = Base64.getDecoder().decode(value);

            // Bytes 0 to 15 are the IV and the rest is ciphertext. A blob shorter than 16 bytes,
            // or malformed Base64, throws into the catch and yields "".
            final byte[] iv = ArraysKt.copyOfRange(blob, 0, 16);
            final byte[] data = ArraysKt.copyOfRange(blob, 16, blob.length);

            final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) key.getValue(), "AES"), new IvParameterSpec(iv));

            final byte[] dec = cipher.doFinal(data);
            final String decoded = new String(dec, StandardCharsets.UTF_8);

            return URLDecoder.decode(decoded, StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            return "";
        }
    }

    /** URL-encodes then AES-encrypts; returns null on failure. */
    public static String encrypt(final String value) {
        try {
            final String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
            final byte[] iv = new byte[16];
            // A fresh IV on each call makes the same input encrypt to different tokens.
            new SecureRandom().nextBytes(iv);

            final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) key.getValue(), "AES"), new IvParameterSpec(iv));

            // CFB without padding keeps the ciphertext the same length as the plaintext, so 10
            // encoded bytes give 26 combined bytes and a 36-character token.
            final byte[] enc = cipher.doFinal(encoded.getBytes(StandardCharsets.UTF_8));

            // Prepend IV to the ciphertext
            final byte[] combined = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, combined, iv.length, enc.length);

            return Base64.getEncoder().encodeToString(combined);
        } catch (Exception e) {
            return null;
        }
    }
}
