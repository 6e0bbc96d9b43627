package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA keys from their encoded bytes.
 */
public class KeyCodec {

    private static final String KEY_ALGORITHM = "RSA";

    /** A private key from its PKCS#8 encoding. */
    public static PrivateKey toPrivateKey(byte[] encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /** A public key from its X.509 encoding. */
    public static PublicKey toPublicKey(byte[] encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
    }
}
