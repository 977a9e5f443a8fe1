/*
 * A Function0 that builds a value chosen by kind. Kind 5 yields encoded AES key bytes; any other
 * kind throws IllegalArgumentException naming the kind.
 */
package keys;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

import kotlin.jvm.functions.Function0;

public final class KeyInitializer implements Function0 {
    public final int kind;

    public KeyInitializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 5:
                // A fresh 16-byte AES key; the lazy holder keeps one for the process.
                try {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(128);
                    return generator.generateKey().getEncoded();
                } catch (NoSuchAlgorithmException e) {
                    // A missing AES provider is rethrown unchecked, since invoke cannot declare
                    // checked exceptions.
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalArgumentException("Unknown initializer " + kind);
        }
    }
}
