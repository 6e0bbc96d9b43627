package unnamed;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
