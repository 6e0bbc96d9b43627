package unnamed;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Clase de ayuda para crear y verificar firmas
 *
 */

public class SignatureHelper {

	/**
	 * Algoritmo de firma
	 */
	private static String algorithm = decode("");

	private SignatureHelper() {
		// To prevent instantiation
	}

	/**
	 * Descifra un literal ofuscado.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 115;
				break;
			case 3:
				key = 1;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Metodo para firmar un mensaje
	 * 
	 * @param msg
	 *            : el mensaje
	 * @param privateKey
	 *            : llave privada
	 * @return String de tipo firma
	 * @throws GeneralSecurityException
	 */

	public static String sign(String msg, byte[] privateKey)
			throws GeneralSecurityException {
		Signature sig = Signature.getInstance(algorithm);
		sig.initSign(KeyCodec.toPrivateKey(privateKey));
		sig.update(msg.getBytes());
		return ByteEncoder.encode(sig.sign());
	}

	/**
	 * Metodo para verificar una firma
	 * 
	 * @param msg
	 *            : el mensaje de la firma
	 * @param signature
	 *            : la firma
	 * @param publicKey
	 *            : La llave publica
	 * @return True si la firma es valida
	 * @throws GeneralSecurityException
	 */

	public static boolean verify(String msg, byte[] signature, byte[] publicKey)
			throws GeneralSecurityException {
		Signature sig = Signature.getInstance(algorithm);
		sig.initVerify(KeyCodec.toPublicKey(publicKey));
		sig.update(msg.getBytes());
		return sig.verify(signature);
	}
}
