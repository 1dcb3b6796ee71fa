/*
 * Turns a string into the lowercase hex text of its SHA-256 digest over its UTF-8 bytes.
 */
package app.imageloader;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {

    public static String sha256Hex(String inputString) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] encodedHash = digest.digest(inputString.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %064x pads with zeros to 64 digits when
        // BigInteger drops leading zero bytes.
        return String.format("%064x", new BigInteger(1, encodedHash));
    }
}
